/*
 * Holds the main sticker cache. Packs and single stickers live in the store table, told apart by
 * col_entity 0 for packs and 1 for stickers, and the user's collection lives in the collection
 * table. Writes first check for an existing row, then update or insert inside a transaction. Reads
 * build objects from the Gson JSON column, fall back to col_content through HexObjectReader, and
 * return them newest first. A pack row that yields no object clears the whole store table.
 */
package app.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.volley.UrlTypes;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.Stickers;

import java.util.ArrayList;

import app.auth.HexObjectReader;
import app.collection.CollectionItem;

public class StickerStore extends StickerDatabaseHelper {
    public StickerStore(Context context) {
        super(context);
    }

    /**
     * Removes every row of store, stickers and packs alike, in one transaction that is rolled back
     * if the delete throws.
     */
    private void clearStore() {
        SQLiteDatabase sqLiteDatabase = getDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.delete("store", null, null);
            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    public void removeCollectionItem(CollectionItem collectionItem) {

        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try {
            // The cursor returned by rawQuery runs its statement only when it is first moved, so
            // the moveToFirst call below is what actually executes the DELETE.
            cursor = database.rawQuery("DELETE FROM collection WHERE col_id=" + collectionItem.getId(), null);
            cursor.moveToFirst();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


    }

    public ArrayList<CollectionItem> getCollection() {
        SQLiteDatabase sqLiteDatabase = getDatabase();

        ArrayList<CollectionItem> collectionItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only entity 1 rows are read. Here the JSON sits in col_content, whereas the store
            // tables keep it in col_content_json.
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM collection" + " WHERE " + "col_entity" + "=" + 1 + " ORDER BY " + "col_timestamp" + " DESC", null);
            while (cursor.moveToNext()) {
                String content = cursor.getString(cursor.getColumnIndex("col_content"));
                if (!TextUtils.isEmpty(content))
                    collectionItems.add(new com.google.gson.Gson().fromJson(content, CollectionItem.class));
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return collectionItems;
    }

    public ArrayList<Sticker> getStickers(int categoryId) {
        SQLiteDatabase sqLiteDatabase = getDatabase();

        ArrayList<Sticker> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String format;

            // The ordinal of UrlTypes.TYPE.all selects stickers of every type; any other id limits
            // the result to that col_type.
            if (categoryId == UrlTypes.TYPE.all.ordinal())
                format = "SELECT * FROM store" + " WHERE " + "col_entity" + "=" + 1 + " ORDER BY " + "col_timestamp" + " DESC";
            else
                format = "SELECT * FROM store" + " WHERE col_type=" + categoryId +
                        " AND col_entity=1" + " ORDER BY " + "col_timestamp" + " DESC";
            cursor = sqLiteDatabase.rawQuery(format, null);
            while (cursor.moveToNext()) {
                String content = cursor.getString(cursor.getColumnIndex("col_content"));
                String jsonContent = cursor.getString(cursor.getColumnIndex("col_content_json"));
                Sticker categoryItem = null;

                // JSON wins when present; col_content is read through HexObjectReader only when
                // the JSON column is empty.
                if (!TextUtils.isEmpty(jsonContent))
                    categoryItem = new com.google.gson.Gson().fromJson(jsonContent, Sticker.class);
                else if (!TextUtils.isEmpty(content))
                    categoryItem = (Sticker) HexObjectReader.deserialize(content);

                // Unlike getStoreStickers, a row with neither column set still adds a null entry
                // and never triggers clearing, so callers can receive nulls in the list.
                arrayList.add(categoryItem);
            }
        } catch (Exception ignored) {
        } finally {
            cursor.close();
        }

        return arrayList;
    }

    public ArrayList<Stickers> getStoreStickers(int downloadType) {
        SQLiteDatabase sqLiteDatabase = getDatabase();

        ArrayList<Stickers> arrayList = new ArrayList<>();
        Cursor cursor = null;
        String format;
        boolean clearCache = false;
        try {

            // Packs are the rows with col_entity 0; the all-type ordinal again turns off the
            // col_type filter.
            if (downloadType == UrlTypes.TYPE.all.ordinal())
                format = "SELECT * FROM store" + " WHERE " + "col_entity" + "=" + 0 + " ORDER BY " + "col_timestamp" + " DESC";
            else
                format = "SELECT * FROM store" + " WHERE col_type=" + downloadType + " AND col_entity=0" + " ORDER BY " + "col_timestamp" + " DESC";
            cursor = sqLiteDatabase.rawQuery(format, null);
            Stickers categoryItem;

            while (cursor.moveToNext()) {
                categoryItem = null;
                String content = cursor.getString(cursor.getColumnIndex("col_content"));
                String jsonContent = cursor.getString(cursor.getColumnIndex("col_content_json"));

                if (!TextUtils.isEmpty(jsonContent))
                    categoryItem = new com.google.gson.Gson().fromJson(jsonContent, Stickers.class);
                else if (!TextUtils.isEmpty(content))
                    categoryItem = (Stickers) HexObjectReader.deserialize(content);
                // A null result flags the table for clearing after the loop. A thrown parse error
                // instead ends the loop and returns the packs read so far, with no clearing.
                if (categoryItem != null)
                    arrayList.add(categoryItem);
                else
                    clearCache = true;
            }
        } catch (Exception ignored) {
        } finally {
            cursor.close();
        }

        // an unreadable row invalidates the whole store cache
        if (clearCache)
            clearStore();
        return arrayList;
    }

    public boolean saveStickers(Stickers stickers, int downloadType) {
        ArrayList<Sticker> arrayList = stickers.getStickers();
        SQLiteDatabase sqLiteDatabase = getDatabase();

        Cursor cursor = null;
        boolean isCachedItem;
        try {
            // Existence is checked per id and type, so the same pack saved under two types keeps
            // two separate rows.
            String format = "SELECT * FROM store WHERE col_id=" + stickers.getId() + " AND col_type=" + downloadType + " AND col_entity=0";
            cursor = sqLiteDatabase.rawQuery(format, null);
            isCachedItem = cursor.moveToFirst();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        ContentValues values = new ContentValues();
        // Only the JSON column is written. On insert col_content stays empty; on update any
        // earlier col_content value remains but is ignored, because reads use the JSON column
        // whenever it is set.
        values.put("col_content_json", new com.google.gson.Gson().toJson(stickers));
        // The current time in milliseconds moves the pack to the front of reads sorted by
        // timestamp descending.
        values.put("col_timestamp", System.currentTimeMillis());
        values.put("col_id", stickers.getId());
        values.put("col_name", stickers.getDisplayName());
        values.put("col_type", downloadType);

        values.put("col_entity", 0);
        sqLiteDatabase.beginTransaction();
        try {
            if (isCachedItem)
                sqLiteDatabase.update("store", values, "col_id=? AND col_type=? AND col_entity=0",
                        new String[]{String.valueOf(stickers.getId()), String.valueOf(downloadType)});
            else
                sqLiteDatabase.insert("store", "col_id", values);
            // If update or insert throws, the transaction is left unmarked and rolled back; true
            // is returned in every case.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            sqLiteDatabase.endTransaction();
        }

        // Puts back the sticker list read before serialization, so the pack's list reference is
        // the same as on entry.
        stickers.setStickers(arrayList);
        return true;
    }

    public boolean saveCollectionItem(CollectionItem item) {
        SQLiteDatabase sqLiteDatabase = getDatabase();

        Cursor cursor = null;
        boolean isCachedItem;
        try {
            // Collection rows are matched by id alone, in line with the table's single-column
            // primary key.
            String format = "SELECT * FROM collection WHERE col_id=" + item.getId() + " AND col_entity=1";
            cursor = sqLiteDatabase.rawQuery(format, null);
            isCachedItem = cursor.moveToFirst();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        ContentValues values = new ContentValues();
        // The collection table has no col_type column, so only id, name, time, entity and JSON
        // content are written. col_entity 1 is the value getCollection selects on.
        values.put("col_content", new com.google.gson.Gson().toJson(item));
        values.put("col_timestamp", System.currentTimeMillis());
        values.put("col_id", item.getId());
        values.put("col_name", item.getName());

        values.put("col_entity", 1);
        sqLiteDatabase.beginTransaction();
        try {
            if (isCachedItem)
                sqLiteDatabase.update("collection", values, "col_id=? AND col_entity=1",
                        new String[]{String.valueOf(item.getId())});
            else
                sqLiteDatabase.insert("collection", "col_id", values);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            sqLiteDatabase.endTransaction();
        }

        return true;
    }
}
