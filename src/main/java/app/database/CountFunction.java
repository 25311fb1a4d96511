package app.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Carries only the timestamp; apply expects an SQLiteDatabase and passes both to
 * CacheOperations.count.
 */
final class CountFunction implements CacheOperations.Function {
    private final long timestamp;

    private CountFunction(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public Object apply(Object obj) {
        return CacheOperations.count(timestamp, (SQLiteDatabase) obj);
    }

    public static CacheOperations.Function create(long timestamp) {
        return new CountFunction(timestamp);
    }
}
