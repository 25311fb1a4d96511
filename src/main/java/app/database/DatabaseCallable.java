/*
 * Captures a SQLiteDatabase at creation so that call, which takes no argument, can later return
 * CacheOperations.getCount for that database; unlike the Function adapters it needs no input.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

final class DatabaseCallable implements CacheOperations.Callable {

    private final SQLiteDatabase database;

    private DatabaseCallable(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public Object call() {
        return CacheOperations.getCount(database);
    }

    public static CacheOperations.Callable create(SQLiteDatabase database) {
        return new DatabaseCallable(database);
    }
}
