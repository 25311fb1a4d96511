/*
 * Keeps a shared two-level cache of downloaded payloads and decoded pictures. Text and byte
 * entries live in a pruned in-memory map keyed by cache key and are mirrored as files under the
 * storage path for their URL type. loadEntry and saveResponse handle text responses and
 * loadFileEntry handles raw bytes; all three check the memory map first and fill it from disk or
 * from the network response on a miss. Decoded pictures sit in a separate concurrent map and are
 * produced on a four-thread pool by loadPictureAsync. Callers reach the single instance through
 * getInstance.
 */
package app.remote;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.UrlTypes;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.managers.StoragePaths;

import picture.PictureDecoder;
import request.CacheableRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class ImageCache {
    /**
     * Created lazily by getInstance, so every caller shares the same maps and thread pool.
     */
    private static ImageCache instance;
    private ExecutorService executor;
    private PrunedMemoryCache memoryCache;
    /**
     * Holds decoded pictures apart from the payload entries; nothing in this class removes from
     * it.
     */
    private ConcurrentHashMap<String, Picture> pictures;

    public interface ImageCallback {
        void onPictureReady(Picture picture, String key);
    }

    private ImageCache() {
        this.memoryCache = new PrunedMemoryCache();
        this.pictures = new ConcurrentHashMap();
        this.executor = ExecutorFactory.newFixedThreadPool(4);
    }

    /**
     * Stamps lastModified as now and sets both ttl and softTtl one day ahead (86,400 s × 1,000
     * ms), so each entry built from disk or the network counts as valid for a day from when it was
     * loaded.
     */
    private PayloadCacheEntry newEntry() {
        PayloadCacheEntry entry = new PayloadCacheEntry();
        entry.softTtl = System.currentTimeMillis() + 86400 * 1000;
        entry.lastModified = System.currentTimeMillis();
        entry.ttl = System.currentTimeMillis() + 86400 * 1000;
        return entry;
    }

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Loops because one read may return fewer bytes than asked; for len 10, reads of 6 then 4 end
     * with i = 10. If the stream ends after 6, the IOException reports expected 10, read 6.
     */
    private static byte[] readBytes(InputStream inputStream, int len) throws IOException {
        byte[] bytes = new byte[len];
        int i;
        int n;
        for (i = 0; i < len; i += n) {
            n = inputStream.read(bytes, i, len - i);
            if (n == -1) {
                break;
            }
        }
        if (i != len) {
            throw new IOException("Expected " + len + " bytes, read " + i + " bytes");
        }
        return bytes;
    }

    /**
     * Checks memory only; a miss returns null without looking at disk.
     */
    public PayloadCacheEntry getMemoryEntry(String url) {
        return (PayloadCacheEntry) this.memoryCache.get(url);
    }

    /**
     * Returns the text entry for the request's cache key, reading the file for its URL type on a
     * memory miss and caching what it reads; a missing file, an empty file or an exception during
     * the read leaves the result null.
     */
    public Cache.Entry loadEntry(CacheableRequest request) {
        PayloadCacheEntry entry = (PayloadCacheEntry) this.memoryCache.get(request.getCacheKey());
        if (entry == null) {
            File targetFile = StoragePaths.getInstance().getFileForType(request.getUrlType(), request.getCacheKey());
            if (targetFile.exists()) {
                try {
                    FileReader reader = new FileReader(targetFile);
                    char[] chars = new char[((int) targetFile.length())];
                    reader.read(chars);
                    String payload = new String(chars);
                    reader.close();
                    // Empty content is not cached, so the next call reads the file again.
                    if (!TextUtils.isEmpty(payload)) {
                        entry = newEntry();
                        entry.setValue(payload);
                        this.memoryCache.put(request.getCacheKey(), entry);
                    }
                } catch (Exception e) {
                }
            }
        }
        return entry;
    }

    /**
     * Follows the same lookup as loadEntry but takes the key and type directly and stores the
     * file's raw bytes in the entry's data field instead of a text value.
     */
    public Cache.Entry loadFileEntry(String key, UrlTypes.TYPE type) {
        PayloadCacheEntry entry = (PayloadCacheEntry) this.memoryCache.get(key);
        if (entry == null) {
            File targetFile = StoragePaths.getInstance().getFileForType(type, key);
            if (targetFile.exists()) {
                try {
                    entry = newEntry();
                    InputStream in = new BufferedInputStream(new FileInputStream(targetFile));
                    try {
                        entry.data = readBytes(in, (int) targetFile.length());
                    } finally {
                        in.close();
                    }
                    this.memoryCache.put(key, entry);
                } catch (Exception e) {
                }
            }
        }
        return entry;
    }

    /**
     * A cached picture goes to the callback at once on the caller's thread; otherwise the path is
     * decoded on the pool and the callback runs on a worker thread, with null if decoding yields
     * nothing. Only non-null pictures are stored, so a failed decode is tried again on the next
     * call.
     */
    public void loadPictureAsync(final String key, final String path, final ImageCallback callback) {
        final Picture picture = this.pictures.get(key);
        if (picture != null) {
            callback.onPictureReady(picture, key);
        } else {
            this.executor.submit(new Runnable() {
                @Override
                public void run() {
                    Picture picture = ImageCache.this.decodePicture(path, 0, 255);
                    if (picture != null) {
                        ImageCache.this.pictures.put(key, picture);
                    }
                    callback.onPictureReady(picture, key);
                }
            });
        }
    }

    /**
     * If memory already holds a text value for the request, that value is returned and response is
     * not read. Otherwise the body is decoded with the charset from its headers and trimmed, then
     * written to the type's file and cached if non-empty. The trimmed payload is returned even
     * when it is empty, and in that case nothing is stored.
     */
    public Object saveResponse(CacheableRequest request, NetworkResponse response) {
        try {
            String payload;
            PayloadCacheEntry entry = (PayloadCacheEntry) this.memoryCache.get(request.getCacheKey());
            if (entry == null || entry.getValue() == null) {
                payload = new String(response.data, HttpHeaderParser.parseCharset(response.headers)).trim();
                if (!TextUtils.isEmpty(payload)) {
                    File targetFile = StoragePaths.getInstance().getFileForType(request.getUrlType(), request.getCacheKey());
                    FileWriter writer = new FileWriter(targetFile);
                    writer.write(payload);
                    writer.flush();
                    writer.close();
                    entry = newEntry();
                    entry.setValue(payload);
                    this.memoryCache.put(request.getCacheKey(), entry);
                }
            } else {
                return entry.getValue();
            }
            return payload;
        } catch (Throwable th) {
            // File and charset errors reach the caller as their original exception type.
            throw sneakyThrow(th);
        }
    }

    /**
     * Returns whatever picture PictureDecoder parses for this key with the given scale arguments.
     */
    public Picture decodePicture(String key, int nScale, int rgbScale) {
        return PictureDecoder.parse(key, nScale, rgbScale).getPicture();
    }

    /**
     * Writes bmp as PNG at quality 100 to the file for type and destPath; an IOException is caught
     * here, so the caller gets no failure signal.
     */
    public void saveBitmap(UrlTypes.TYPE type, String destPath, Bitmap bmp) {
        try {
            File targetFile = StoragePaths.getInstance().getFileForType(type, destPath);
            FileOutputStream fOut = new FileOutputStream(targetFile);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
        } catch (IOException e) {
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
