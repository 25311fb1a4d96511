package app.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Carries only the timestamp; apply expects an SQLiteDatabase and passes both to
 * OptionsDialog.count.
 */
final class CountFunction implements OptionsDialog.Function {
    private final long timestamp;

    private CountFunction(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public Object apply(Object obj) {
        return OptionsDialog.count(timestamp, (SQLiteDatabase) obj);
    }

    public static OptionsDialog.Function create(long timestamp) {
        return new CountFunction(timestamp);
    }
}
