/*
 * Stateless shared handler that casts its argument to Throwable and returns whatever
 * CacheOperations.suppress yields for it.
 */
package app.database;

final class ErrorSuppressor implements CacheOperations.Function {

    private static final ErrorSuppressor instance = new ErrorSuppressor();

    private ErrorSuppressor() {}

    @Override
    public Object apply(Object obj) {
        return CacheOperations.suppress((Throwable) obj);
    }

    public static CacheOperations.Function getInstance() {
        return instance;
    }
}
