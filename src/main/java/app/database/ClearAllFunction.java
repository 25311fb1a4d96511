/*
 * Stateless shared adapter that casts its argument to SQLiteDatabase and returns
 * CacheOperations.clearAll for it; a non-null argument of another type throws ClassCastException.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

final class ClearAllFunction implements CacheOperations.Function {

    private static final ClearAllFunction instance = new ClearAllFunction();

    private ClearAllFunction() {}

    @Override
    public Object apply(Object obj) {
        return CacheOperations.clearAll((SQLiteDatabase) obj);
    }

    public static CacheOperations.Function getInstance() {
        return instance;
    }
}
