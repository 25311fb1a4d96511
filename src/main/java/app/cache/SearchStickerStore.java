/*
 * Stores the sticker packs shown as search results in the store_search table and reads them back
 * newest first. Each row is identified by pack id plus type and marked col_entity 0. Reads prefer
 * the Gson JSON column and fall back to col_content through HexObjectReader. If any row yields no
 * object, the whole table is wiped after the read, so the next load starts from an empty cache.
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

public class SearchStickerStore extends StickerDatabaseHelper {
    public SearchStickerStore(Context context) {
        super(context);
    }

    /**
     * Deletes every row inside one transaction. If the delete throws, the transaction is never
     * marked successful, so endTransaction rolls it back.
     */
    private void clearTable() {
        SQLiteDatabase sqLiteDatabase = getDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.delete("store_search", null, null);
            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    public void clearSearchStickers() {


        clearTable();
    }

    public ArrayList<Stickers> getSearchStickers(int primaryCategoryId) {
        SQLiteDatabase sqLiteDatabase = getDatabase();

        ArrayList<Stickers> arrayList = new ArrayList<>();
        Cursor cursor = null;
        String format;
        boolean clearCache = false;
        try {

            // Passing the ordinal of UrlTypes.TYPE.all drops the type filter and returns packs of
            // every type. Any other value keeps only the rows whose col_type equals it.
            if (primaryCategoryId == UrlTypes.TYPE.all.ordinal())
                format = "SELECT * FROM store_search" + " WHERE " + "col_entity" + "=" + 0 + " ORDER BY " + "col_timestamp" + " DESC";
            else
                format = "SELECT * FROM store_search" + " WHERE col_type=" + primaryCategoryId + " AND col_entity=0" + " ORDER BY " + "col_timestamp" + " DESC";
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
                // A row with both columns empty, or whose col_content deserializes to null, is
                // skipped and flags the table for clearing. An exception from either parser
                // instead ends the loop, keeping the packs read so far and clearing nothing.
                if (categoryItem != null)
                    arrayList.add(categoryItem);
                else
                    clearCache = true;
            }
        } catch (Exception ignored) {
        } finally {
            cursor.close();
        }

        // an unreadable row invalidates the whole search cache
        if (clearCache)
            clearTable();
        return arrayList;
    }

    public boolean saveSearchSticker(Stickers stickers, int primaryCatId) {
        ArrayList<Sticker> arrayList = stickers.getStickers();
        SQLiteDatabase sqLiteDatabase = getDatabase();

        Cursor cursor = null;
        boolean isCachedItem;
        try {
            // Looks for an existing row with this id and type, which decides between update and
            // insert below.
            String format = "SELECT * FROM store_search WHERE col_id=" + stickers.getId() + " AND col_type=" + primaryCatId + " AND col_entity=0";
            cursor = sqLiteDatabase.rawQuery(format, null);
            isCachedItem = cursor.moveToFirst();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        ContentValues values = new ContentValues();
        values.put("col_content_json", new com.google.gson.Gson().toJson(stickers));
        // Reads sort by this millisecond timestamp in descending order, so a resaved pack moves to
        // the front of the results.
        values.put("col_timestamp", System.currentTimeMillis());
        values.put("col_id", stickers.getId());
        values.put("col_name", stickers.getDisplayName());
        values.put("col_type", primaryCatId);

        values.put("col_entity", 0);
        sqLiteDatabase.beginTransaction();
        try {
            if (isCachedItem)
                sqLiteDatabase.update("store_search", values, "col_id=? AND col_type=? AND col_entity=0",
                        new String[]{String.valueOf(stickers.getId()), String.valueOf(primaryCatId)});
            else
                sqLiteDatabase.insert("store_search", "col_id", values);
            // If update or insert throws, the exception is swallowed and the transaction is left
            // unmarked and rolled back; true is returned either way.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            sqLiteDatabase.endTransaction();
        }

        stickers.setStickers(arrayList);
        return true;
    }
}
