package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.model.Config;
import app.model.State;

/**
 * The cache database's operations. Each takes the open database (or a cursor) last, so the small
 * Function classes of this package can bind the other arguments and run it later.
 */
public class CacheOperations {

    public interface Function {
        Object apply(Object obj);
    }

    public interface Callable {
        Object call();
    }

    private static final String RECORDS_OF_STATE = "SELECT r.timestamp, s.name, r.value FROM records r"
            + " JOIN states s ON s._id = r.state_id";

    /**
     * Returns the row id of the state, inserting the state first when it is new.
     */
    static Long save(CacheOperations owner, State state, SQLiteDatabase db) {
        Long id = readId(db.rawQuery("SELECT _id FROM states WHERE name = ?", new String[]{state.getName()}));
        if (id != null) {
            return id;
        }
        ContentValues values = new ContentValues();
        values.put("name", state.getName());
        return db.insert("states", null, values);
    }

    /**
     * Files the config under the state, stamped with the current time; returns the record's id.
     */
    static Long save(CacheOperations owner, State state, Config config, SQLiteDatabase db) {
        long stateId = save(owner, state, db);
        ContentValues values = new ContentValues();
        values.put("state_id", stateId);
        values.put("timestamp", System.currentTimeMillis());
        values.put("value", config.getValue());
        return db.insert("records", null, values);
    }

    /**
     * The records of the state stamped at or after timestamp, oldest first.
     */
    static List<CacheRecord> load(long timestamp, State state, SQLiteDatabase db) {
        return mapRecords(db.rawQuery(RECORDS_OF_STATE + " WHERE s.name = ? AND r.timestamp >= ? ORDER BY r._id",
                new String[]{state.getName(), String.valueOf(timestamp)}));
    }

    /**
     * How many records were stamped at or after timestamp.
     */
    static Integer count(long timestamp, SQLiteDatabase db) {
        return getCount(db.rawQuery("SELECT COUNT(*) FROM records WHERE timestamp >= ?",
                new String[]{String.valueOf(timestamp)})).intValue();
    }

    static Long getCount(SQLiteDatabase db) {
        return getCount(db.rawQuery("SELECT COUNT(*) FROM records", null));
    }

    /**
     * Reads the number in the first column of the first row, and closes the cursor.
     */
    static Long getCount(Cursor cursor) {
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the rows (timestamp, state name, value) as records, and closes the cursor.
     */
    static List<CacheRecord> mapRecords(Cursor cursor) {
        List<CacheRecord> records = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                records.add(readRecord(cursor));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /**
     * Adds to records one record of the given state per row (timestamp, value).
     */
    static Object mapRecords(CacheOperations owner, List records, State state, Cursor cursor) {
        try {
            while (cursor.moveToNext()) {
                records.add(CacheRecord.create(cursor.getLong(0), state, new Config(cursor.getString(1))));
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    static CacheRecord readRecord(Cursor cursor) {
        return CacheRecord.create(cursor.getLong(0), new State(cursor.getString(1)), new Config(cursor.getString(2)));
    }

    /**
     * Puts each row (id, timestamp, state name, value) into the map under its id.
     */
    static Object readRecord(Map map, Cursor cursor) {
        try {
            while (cursor.moveToNext()) {
                map.put(cursor.getLong(0), CacheRecord.create(cursor.getLong(1),
                        new State(cursor.getString(2)), new Config(cursor.getString(3))));
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * The id in the first row, or null when there is none; closes the cursor.
     */
    static Long readId(Cursor cursor) {
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes the records filed under the state named key.
     */
    static Integer delete(String key, SQLiteDatabase db) {
        return db.delete("records", "state_id IN (SELECT _id FROM states WHERE name = ?)", new String[]{key});
    }

    static Integer clearAll(SQLiteDatabase db) {
        db.delete("states", null, null);
        return db.delete("records", null, null);
    }

    static Object suppress(Throwable error) {
        return null;
    }

    static Object returnEmptyArray(Throwable error) {
        return new Object[0];
    }
}
