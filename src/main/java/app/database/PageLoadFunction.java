package app.database;

import android.database.sqlite.SQLiteDatabase;

import app.model.State;

/**
 * Binds timestamp and state now, so OptionsDialog.load can run later with only the database.
 */
final class PageLoadFunction implements OptionsDialog.Function {
    private final long timestamp;
    private final State state;

    private PageLoadFunction(long timestamp, State state) {
        this.timestamp = timestamp;
        this.state = state;
    }

    @Override
    public Object apply(Object obj) {
        // The argument must be an SQLiteDatabase, or the cast throws ClassCastException.
        return OptionsDialog.load(timestamp, state, (SQLiteDatabase) obj);
    }

    public static OptionsDialog.Function create(long timestamp, State state) {
        return new PageLoadFunction(timestamp, state);
    }
}
