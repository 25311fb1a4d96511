/*
 * Stateless shared adapter that casts its argument to Cursor and returns
 * CacheOperations.mapRecords for it; one instance serves every caller.
 */
package app.database;

import android.database.Cursor;

final class CursorMapper implements CacheOperations.Function {

    private static final CursorMapper instance = new CursorMapper();

    private CursorMapper() {}

    @Override
    public Object apply(Object obj) {
        return CacheOperations.mapRecords((Cursor) obj);
    }

    public static CacheOperations.Function getInstance() {
        return instance;
    }
}
