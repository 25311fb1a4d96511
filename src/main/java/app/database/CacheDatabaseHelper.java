package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the cache database of the given name; a new version drops and recreates the tables.
 */
public class CacheDatabaseHelper extends SQLiteOpenHelper {
    private final DatabaseSchema schema = SchemaProvider.provideSchema();

    public CacheDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        schema.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        schema.drop(db);
        schema.create(db);
    }
}
