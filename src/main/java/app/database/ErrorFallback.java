package app.database;

/**
 * Error handler: its result comes from OptionsDialog.returnEmptyArray, given the Throwable.
 */
final class ErrorFallback implements OptionsDialog.Function {

    private static final ErrorFallback instance = new ErrorFallback();

    private ErrorFallback() {}

    @Override
    public Object apply(Object obj) {
        return OptionsDialog.returnEmptyArray((Throwable) obj);
    }

    public static OptionsDialog.Function getInstance() {
        return instance;
    }
}
