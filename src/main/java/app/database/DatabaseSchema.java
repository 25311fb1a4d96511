package app.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * The tables of the cache: one row per state, and the records filed under it.
 */
public class DatabaseSchema {

    public void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE states (_id INTEGER PRIMARY KEY, name TEXT NOT NULL UNIQUE)");
        db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY, state_id INTEGER NOT NULL,"
                + " timestamp INTEGER NOT NULL, value TEXT)");
    }

    public void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS records");
        db.execSQL("DROP TABLE IF EXISTS states");
    }
}
