/*
 * Finds font files in a fixed list of folders and maps each readable font's name to its file path.
 * It also keeps a store of font categories as JSON in shared preferences. mapSystemFonts hands
 * each file to one TtfNameReader, which parses just enough of the file header and name table to
 * return a string or null. The store lives in a lazily created single instance: saveFontClass and
 * removeFontClass each reload it from preferences, edit one category's list and write it back.
 * loadFontStore serves it from memory, then from preferences, and failing both from a bundled raw
 * resource that it then persists.
 */
package app.editor.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.template.models.FontClass;
import com.altarel.photo.filter.editor.template.models.FontStoreData;
import com.altarel.photo.filter.editor.template.models.FontsList;
import com.altarel.photo.filter.editor.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontManager {
    public static final String FONTS_DIR = "app.fonts.dir";
    private static FontManager instance;
    /**
     * Last store read or loaded; each save or remove replaces it with a fresh parse of the
     * preferences, so changes made to this object without being written back are lost.
     */
    private FontStoreData fontStoreData;
    /**
     * Font name to FontClass, built only from the first category's list in the stored config;
     * saveFontClass consults it to skip fonts already present there.
     */
    private Map<String, FontClass> fontsByKey;

    /**
     * Maps each font name found to its file path. A later directory overwrites an earlier one for
     * the same name, and an empty result returns null rather than an empty map. The last directory
     * is the FONTS_DIR setting (like app.server.url), for a host without a device's font folders.
     */
    public static HashMap<String, String> mapSystemFonts() {
        String[] systemFontDirs = {"/system/fonts", "/system/font", "/data/fonts", System.getProperty(FONTS_DIR, "")};
        HashMap<String, String> result = new HashMap<>();
        // One reader is reused for every file; each readFontFamily call replaces and closes its
        // file field.
        TtfNameReader reader = new TtfNameReader();
        for (String dirPath : systemFontDirs) {
            File dir = new File(dirPath);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // readFontFamily returns null when the file can't be opened, has an
                        // unaccepted version or has no matching name record, so such files add
                        // nothing to the map.
                        String name = reader.readFontFamily(file.getAbsolutePath());
                        if (name != null)
                            result.put(name, file.getAbsolutePath());
                    }
                }
            }
        }
        return result.isEmpty() ? null : result;
    }

    // Reads the full font name (name ID 4, Macintosh platform) from the "name" table of a TrueType file.
    static class TtfNameReader {
        /**
         * Read by all the helpers below, which read from this file's current position.
         */
        private RandomAccessFile file = null;

        /**
         * Big-endian 16-bit read from the in-memory table, e.g. bytes 0x01 0x02 at offset give
         * 258.
         */
        private int readUInt16At(byte[] data, int offset) {
            return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
        }

        /**
         * A short read becomes an IOException, which readFontFamily catches and turns into a null
         * result.
         */
        private void readFully(byte[] buffer) {
            try {
                if (file.read(buffer) != buffer.length)
                    throw new IOException();
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * An IOException here is rethrown unchanged through sneakyThrow, so readFontFamily's catch
         * of IOException still handles it.
         */
        private int readUInt8() {
            try {
                return file.read() & 0xFF;
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        // Rethrows a checked exception without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
            // The cast to T is erased, so the original exception object is thrown as it is; the
            // RuntimeException return type only lets callers write throw.
            throw (T) t;
        }

        private int readUInt32() {
            // Java evaluates the operands left to right, so the four bytes are consumed in file
            // order and combined big-endian: 00 01 00 00 gives 0x00010000. Values from 0x80000000
            // up come back negative.
            return ((readUInt8() << 24) | (readUInt8() << 16) |
                    (readUInt8() << 8) | readUInt8());
        }

        private int readUInt16() {
            return (readUInt8() << 8) | readUInt8();
        }

        public String readFontFamily(String fontFilePath) {
            try {
                file = new RandomAccessFile(fontFilePath, "r");
                // The file starts with a 4-byte version; any value other than the two accepted
                // ones ends the parse with null.
                int version = readUInt32();
                if (version != 0x74727565 && version != 0x00010000)
                    return null;

                // Number of table records that follow; the three 16-bit fields after it are read
                // only to move past them.
                int tableCount = readUInt16();
                readUInt16();
                readUInt16();
                readUInt16();

                // Each record is 16 bytes: a tag, a skipped 32-bit field, then the table's offset
                // and length measured from the start of the file.
                for (int i = 0; i < tableCount; i++) {
                    int tableName = readUInt32();
                    readUInt32();
                    int tableOffset = readUInt32();
                    int tableLength = readUInt32();
                    // On the matching tag the whole table is loaded into memory so its records can
                    // be read by offset.
                    if (tableName == 0x6e616d65) {
                        byte[] nameTable = new byte[tableLength];
                        file.seek(tableOffset);
                        readFully(nameTable);
                        // Within the table, offset 2 holds the record count and offset 4 the start
                        // of string storage relative to the table; records begin at offset 6 and
                        // are 12 bytes each.
                        int count = readUInt16At(nameTable, 2);
                        int stringOffset = readUInt16At(nameTable, 4);
                        for (int j = 0; j < count; j++) {
                            // Example: record j = 2 starts at 6 + 24 = 30, with its platform at
                            // 30, name ID at 36, length at 38 and string offset at 40.
                            int record = 6 + j * 12;
                            int platformID = readUInt16At(nameTable, record);
                            int nameID = readUInt16At(nameTable, record + 6);
                            if (nameID == 4 && platformID == 1) {
                                int nameLength = readUInt16At(nameTable, record + 8);
                                int nameOffset = readUInt16At(nameTable, record + 10);
                                // Record offsets are relative to string storage, so the storage
                                // start is added; e.g. storage at 100 and a record offset of 20
                                // give byte 120 of the table.
                                nameOffset += stringOffset;
                                // The string must end before the table's final byte, or the next
                                // record is tried. The bytes are decoded with the platform's
                                // default charset.
                                if (nameOffset >= 0 && nameOffset + nameLength < nameTable.length)
                                    return new String(nameTable, nameOffset, nameLength);
                            }
                        }
                    }
                }
            } catch (IOException ignore) {
            } finally {
                // Closes the file whether the parse returned a name, returned null or threw; an
                // error on close is ignored.
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException ignore) {}
                }
            }
            // Reached when no record matched or an IOException was caught.
            return null;
        }
    }

    /**
     * Created on the first call; every later call returns the same object, so fontStoreData and
     * fontsByKey are shared by all callers.
     */
    public static FontManager getInstance() {
        if (instance == null)
            instance = new FontManager();
        return instance;
    }

    /**
     * Receives the store from loadFontStore. It is called directly on the caller's thread when a
     * cached store exists, and otherwise posted to the main thread.
     */
    public interface FontStoreCallback {
        void onFontStoreLoaded(FontStoreData fontStore);
    }

    public interface FontSelectionListener {
        void onItemClick(View view);
        void onItemChanged(int pos);
        void onSelectionCleared();
    }

    /**
     * Parses the bundled JSON config. Returns null when the content is empty, or when reading or
     * parsing throws, in which case the error is printed.
     */
    private FontStoreData loadFontStoreFromRaw() {
        try {
            InputStream inputStream = PhotoApplication.getInstance2()
                    .getResources()
                    .openRawResource(R.raw.local_fonts_config_category);
            String content = Utils.readStreamToString(inputStream);
            if (!TextUtils.isEmpty(content)) {
                return new Gson().fromJson(content, FontStoreData.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveFontClass(FontClass font, android.content.Context context) {
        // The store is re-read from preferences on every save, replacing whatever is held in
        // memory.
        String config = PrefsHelper.getStringPref(
                PhotoApplication.getInstance2(),
                "PREFERENCE_FONT_MANAGER_CONFIG");
        if (!TextUtils.isEmpty(config)) {
            fontStoreData = new Gson().fromJson(config, FontStoreData.class);
            Map<String, FontClass> map = new HashMap<>();
            if (fontStoreData != null && fontStoreData.body != null) {
                // Only the first category's fonts go into the lookup, so the duplicate check below
                // covers only that category.
                for (FontClass item : fontStoreData.body.getFontsList().get(0).getFontClasses()) {
                    map.put(item.getName(), item);
                }
            }
            fontsByKey = map;
        } else {
            fontStoreData = new FontStoreData();
            fontsByKey = new HashMap<>();
        }

        // Skips a font already in the first category; otherwise edits the first category whose
        // display name equals the font's category name. Example: a font saved earlier into the
        // second category misses this map, so saving it again finds its old entry there, removes
        // it and appends the new one at the end.
        if (!fontsByKey.containsKey(font.getName()) && fontStoreData.body != null) {
            for (FontsList fl : fontStoreData.body.getFontsList()) {
                if (fl.getDisplayName().equals(font.getCategoryName())) {
                    FontClass existing = null;
                    for (FontClass fc : fl.getFontClasses()) {
                        if (fc.getName().equals(font.getName())) {
                            existing = fc;
                            break;
                        }
                    }
                    if (existing != null) {
                        if (fl.getFontClasses().contains(existing)) {
                            fl.getFontClasses().remove(existing);
                        }
                        fl.getFontClasses().add(font);
                        fontsByKey.put(font.getName(), font);
                    } else {
                        fl.getFontClasses().add(font);
                        fontsByKey.put(font.getName(), font);
                    }
                    // Only the first category with a matching name is edited.
                    break;
                }
            }
        }

        // This modifier set replaces Gson's default of static and transient, so protected fields
        // are left out of the saved JSON and transient ones are written. Reads use plain Gson, so
        // protected values loaded from the raw config don't survive a save.
        String serialized = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
                .create()
                .toJson(fontStoreData);
        PrefsHelper.putStringPref(
                PhotoApplication.getInstance2(),
                "PREFERENCE_FONT_MANAGER_CONFIG",
                serialized);
    }

    public void removeFontClass(FontClass font, android.content.Context context) {
        String config = PrefsHelper.getStringPref(
                PhotoApplication.getInstance2(),
                "PREFERENCE_FONT_MANAGER_CONFIG");
        if (!TextUtils.isEmpty(config)) {
            // Same reload as in saveFontClass: the in-memory store becomes the preference copy
            // before editing.
            fontStoreData = new Gson().fromJson(config, FontStoreData.class);
            Map<String, FontClass> map = new HashMap<>();
            if (fontStoreData != null && fontStoreData.body != null) {
                for (FontClass item : fontStoreData.body.getFontsList().get(0).getFontClasses()) {
                    map.put(item.getName(), item);
                }
            }
            fontsByKey = map;
        } else {
            fontStoreData = new FontStoreData();
            fontsByKey = new HashMap<>();
        }
        if (fontStoreData != null && fontStoreData.body != null) {
            for (FontsList fl : fontStoreData.body.getFontsList()) {
                // Matches are collected first and removed after the inner loop, because removing
                // from a list while iterating over it breaks the iteration. A new list per
                // category means categories with another name lose nothing.
                List<FontClass> toRemove = new ArrayList<>();
                if (fl.getDisplayName().equals(font.getCategoryName())) {
                    for (FontClass fc : fl.getFontClasses()) {
                        // Every entry with the font's name in the matching category is removed,
                        // duplicates included.
                        if (fc.getName().equals(font.getName())) {
                            toRemove.add(fc);
                        }
                    }
                }
                fl.getFontClasses().removeAll(toRemove);
            }
        }

        String serialized = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
                .create()
                .toJson(fontStoreData);
        PrefsHelper.putStringPref(
                PhotoApplication.getInstance2(),
                "PREFERENCE_FONT_MANAGER_CONFIG",
                serialized);
    }

    public void loadFontStore(FontStoreCallback callback) {
        // A cached store with a body is handed over synchronously. With a null callback this
        // shortcut is skipped and the preferences are read again.
        if (fontStoreData != null && fontStoreData.body != null && callback != null) {
            callback.onFontStoreLoaded(fontStoreData);
            return;
        }
        String config = PrefsHelper.getStringPref(
                PhotoApplication.getInstance2(),
                "PREFERENCE_FONT_MANAGER_CONFIG");
        boolean performFallback = true;
        if (!TextUtils.isEmpty(config)) {
            // The parse is kept even when it has no body; the fallback below then replaces it.
            fontStoreData = new Gson().fromJson(config, FontStoreData.class);
            if (fontStoreData != null && fontStoreData.body != null) {
                performFallback = false;
                Handler handler = new Handler(Looper.getMainLooper());
                // The posted lambda reads the field when it runs, so the callback gets any store
                // assigned between posting and running.
                handler.post(() -> {
                    if (callback != null) {
                        callback.onFontStoreLoaded(fontStoreData);
                    }
                });
            }
        }
        if (performFallback) {
            // No usable saved config: load the bundled one in the background and persist it.
            ExecutorFactory.newSingleThreadExecutor().submit(() -> {
                FontStoreData data = loadFontStoreFromRaw();
                // If the raw config can't be loaded, nothing is saved and the callback is never
                // called.
                if (data != null) {
                    fontStoreData = data;
                    // Saving here means the next call finds the config in preferences and skips
                    // the raw resource.
                    String serialized = new GsonBuilder()
                            .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
                            .create()
                            .toJson(data);
                    PrefsHelper.putStringPref(
                            PhotoApplication.getInstance2(),
                            "PREFERENCE_FONT_MANAGER_CONFIG",
                            serialized);
                    // Loading ran on the executor's thread, so the callback is posted to run on
                    // the main thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        if (callback != null) {
                            callback.onFontStoreLoaded(data);
                        }
                    });
                }
            });
        }
    }
}
