/*
 * Extends the Volley cache entry with one untyped value, holding parsed text payloads.
 */
package app.remote;

import com.android.volley.Cache;

public class PayloadCacheEntry extends Cache.Entry {
    private Object value;

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
