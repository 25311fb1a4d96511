/*
 * Stateless shared adapter that casts its argument to Cursor and returns CacheOperations.getCount
 * for it; a non-null non-Cursor argument throws ClassCastException.
 */
package app.database;

import android.database.Cursor;

final class CursorCountFunction implements CacheOperations.Function {

    private static final CursorCountFunction instance = new CursorCountFunction();

    private CursorCountFunction() {}

    @Override
    public Object apply(Object obj) {
        return CacheOperations.getCount((Cursor) obj);
    }

    public static CacheOperations.Function getInstance() {
        return instance;
    }
}
