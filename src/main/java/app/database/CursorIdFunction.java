/*
 * Stateless shared adapter that casts its argument to Cursor and returns whatever
 * CacheOperations.readId yields; getInstance always hands back the same object.
 */
package app.database;

import android.database.Cursor;

final class CursorIdFunction implements CacheOperations.Function {
    private static final CursorIdFunction instance = new CursorIdFunction();

    private CursorIdFunction() {}

    @Override
    public Object apply(Object obj) {
        return CacheOperations.readId((Cursor) obj);
    }

    public static CacheOperations.Function getInstance() {
        return instance;
    }
}
