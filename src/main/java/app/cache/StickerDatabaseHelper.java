/*
 * Owns the SQLite database behind the sticker caches: its name, schema version 5, the three tables
 * store, store_search and collection, and the upgrade path between versions. The two store tables
 * are keyed by id plus type, and the collection table by id alone, each with ON CONFLICT REPLACE.
 * Subclasses share one open connection through getDatabase.
 */
package app.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StickerDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_ALTER_STORE_ADD_COLUMN_CONTENT_JSON = "ALTER TABLE store ADD COLUMN col_content_json TEXT;";
    private static final String DB_CREATE_COLLECTION_TABLE = "CREATE TABLE IF NOT EXISTS collection (col_id INTEGER , col_name TEXT , col_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP , col_entity INTEGER DEFAULT 0, col_content TEXT,col_content_json TEXT,PRIMARY KEY('col_id') ON CONFLICT REPLACE)";
    private static final String DB_CREATE_STORE_SEARCH_TABLE = "CREATE TABLE IF NOT EXISTS store_search (col_id INTEGER , col_name TEXT , col_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP , col_type INTEGER, col_entity INTEGER DEFAULT 0, col_content TEXT,col_content_json TEXT,PRIMARY KEY('col_id','col_type') ON CONFLICT REPLACE)";
    private static final String DB_CREATE_STORE_TABLE = "CREATE TABLE IF NOT EXISTS store (col_id INTEGER , col_name TEXT , col_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP , col_type INTEGER, col_entity INTEGER DEFAULT 0, col_content TEXT,col_content_json TEXT,PRIMARY KEY('col_id','col_type') ON CONFLICT REPLACE)";
    /**
     * Static, so every helper instance, including both store subclasses, reuses the same
     * connection once it is open.
     */
    private static SQLiteDatabase sqLiteDatabase;


    public StickerDatabaseHelper(Context context) {
        super(context, "LightxDB", null, 5);
    }

    private void createStoreSearchTable(SQLiteDatabase database) {
        database.execSQL(DB_CREATE_STORE_SEARCH_TABLE);
    }

    private void createCollectionTable(SQLiteDatabase database) {
        database.execSQL(DB_CREATE_COLLECTION_TABLE);
    }

    /**
     * Opens a writable database on the first call, and again whenever the cached one has been
     * closed; otherwise later calls return the same object.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = getWritableDatabase();
        }


        return sqLiteDatabase;
    }

    public void addContentJsonColumn(SQLiteDatabase database) {
        database.execSQL(DB_ALTER_STORE_ADD_COLUMN_CONTENT_JSON);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        database.execSQL(DB_CREATE_STORE_TABLE);
        createStoreSearchTable(database);
        createCollectionTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only the first matching branch runs. Coming from version 1, the store table also needs
        // its JSON column. From 2, store_search and collection are created, and from 3 or 4 only
        // collection. The CREATE statements use IF NOT EXISTS, so running them again leaves
        // existing tables untouched.
        if (oldVersion == 1) {
            addContentJsonColumn(database);
            createStoreSearchTable(database);
            createCollectionTable(database);
        } else if (oldVersion < 3) {
            createStoreSearchTable(database);
            createCollectionTable(database);
        } else if (oldVersion < 4) {
            createCollectionTable(database);
        } else if (oldVersion < 5) {
            createCollectionTable(database);
        }
    }
}
