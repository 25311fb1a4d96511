package app.database;

/**
 * Error handler: apply casts its argument to Throwable, so only errors belong here.
 */
final class ErrorSuppressor implements OptionsDialog.Function {

    private static final ErrorSuppressor instance = new ErrorSuppressor();

    private ErrorSuppressor() {}

    @Override
    public Object apply(Object obj) {
        return OptionsDialog.suppress((Throwable) obj);
    }

    public static OptionsDialog.Function getInstance() {
        return instance;
    }
}
