package app.database;

/**
 * Error handler: its result comes from CacheOperations.returnEmptyArray, given the Throwable.
 */
final class ErrorFallback implements CacheOperations.Function {

    private static final ErrorFallback instance = new ErrorFallback();

    private ErrorFallback() {}

    @Override
    public Object apply(Object obj) {
        return CacheOperations.returnEmptyArray((Throwable) obj);
    }

    public static CacheOperations.Function getInstance() {
        return instance;
    }
}
