package app.database;

import android.database.sqlite.SQLiteDatabase;

import app.model.State;

/**
 * Binds timestamp and state now, so CacheOperations.load can run later with only the database.
 */
final class PageLoadFunction implements CacheOperations.Function {
    private final long timestamp;
    private final State state;

    private PageLoadFunction(long timestamp, State state) {
        this.timestamp = timestamp;
        this.state = state;
    }

    @Override
    public Object apply(Object obj) {
        // The argument must be an SQLiteDatabase, or the cast throws ClassCastException.
        return CacheOperations.load(timestamp, state, (SQLiteDatabase) obj);
    }

    public static CacheOperations.Function create(long timestamp, State state) {
        return new PageLoadFunction(timestamp, state);
    }
}
