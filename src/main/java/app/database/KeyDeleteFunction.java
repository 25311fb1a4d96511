/*
 * Binds one key at creation; apply casts its argument to SQLiteDatabase and returns
 * CacheOperations.delete for that key, so each key needs its own instance.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

final class KeyDeleteFunction implements CacheOperations.Function {
    private final String key;

    private KeyDeleteFunction(String key) {
        this.key = key;
    }

    @Override
    public Object apply(Object obj) {
        return CacheOperations.delete(key, (SQLiteDatabase) obj);
    }

    public static CacheOperations.Function create(String key) {
        return new KeyDeleteFunction(key);
    }
}
