/*
 * Keeps Volley cache entries in memory in an access-ordered LinkedHashMap and counts entries
 * rather than bytes. Once the count reaches 29, each put first drops up to eleven of the least
 * recently used entries. Every public method is synchronized on the cache object.
 */
package app.remote;

import com.android.volley.Cache;
import com.android.volley.VolleyLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PrunedMemoryCache implements Cache {

    private final Map<String, Entry> entries;

    /**
     * Counts stored entries, one per key, and is kept in step with the map by put, removeEntry,
     * pruneOldEntries and clear.
     */
    private long totalSize;

    public PrunedMemoryCache() {
        // The true flag orders the map by access, so iteration starts from the least recently read
        // or written key, and get counts as an access.
        entries = new LinkedHashMap<String, Entry>(16, .75f, true);
        totalSize = 0;
    }

    /**
     * Skips pruning until totalSize + 1 reaches 30. Example: with 29 entries, putting a new key
     * removes 11 of them, leaving 18, and the new entry brings the count to 19.
     */
    private void pruneOldEntries() {
        long pruneSize = 30;

        if (this.totalSize + 1 < pruneSize) {
            return;
        }

        if (VolleyLog.DEBUG) {
            VolleyLog.v("Pruning old cache entries.");
        }

        int pruneIterations = 0;
        for (Iterator<Map.Entry<String, Entry>> iterator = entries.entrySet()
                .iterator(); iterator.hasNext(); ) {
            iterator.next();
            iterator.remove();
            totalSize -= 1;

            // The counter is checked after each removal, so the loop removes eleven entries before
            // breaking, or fewer if the map runs out.
            if (++pruneIterations > 10) {
                break;
            }
        }

    }

    /**
     * The count is lowered only when the key was present, so removing an unknown key leaves it
     * unchanged.
     */
    private void removeEntry(String key) {
        Entry entry = entries.get(key);
        if (entry != null) {
            totalSize -= 1;
            entries.remove(key);
        }
    }

    @Override
    public synchronized void clear() {
        entries.clear();
        totalSize = 0;
    }

    @Override
    public synchronized Cache.Entry get(String key) {
        return entries.get(key);
    }

    /**
     * Returns null rather than an empty list when the cache is empty; otherwise it returns a new
     * list of keys in access order.
     */
    public synchronized List<String> getKeysList() {
        if (null == entries || entries.size() <= 0) {
            return null;
        }

        List<String> keys = new ArrayList<String>();
        keys.addAll(this.entries.keySet());

        return keys;
    }

    @Override
    public synchronized void initialize() {

    }

    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        Entry entry = get(key);

        if (entry != null) {
            entry.softTtl = 0;
            if (fullExpire) {
                entry.ttl = 0;
            }

            // Storing the entry again through put can prune before the reinsert; the count stays
            // correct because put increments only when the key was absent.
            put(key, entry);
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        pruneOldEntries();
        if (entries.put(key, entry) == null) {
            totalSize += 1;
        }
    }

    @Override
    public synchronized void remove(String key) {
        removeEntry(key);
    }
}
