/*
 * Stateless shared adapter that casts its argument to Cursor and returns
 * CacheOperations.readRecord for it; getInstance always returns the same object.
 */
package app.database;

import android.database.Cursor;

final class CursorReadFunction implements CacheOperations.Function {

    private static final CursorReadFunction instance = new CursorReadFunction();

    private CursorReadFunction() {}

    @Override
    public Object apply(Object obj) {
        return CacheOperations.readRecord((Cursor) obj);
    }

    public static CacheOperations.Function getInstance() {
        return instance;
    }
}
