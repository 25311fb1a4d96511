/*
 * Serves one thumbnail Bitmap per filter type, keyed by the type's name. A cached thumbnail goes
 * to the callback at once on the calling thread. Otherwise a new thread asks the callback to build
 * one, and the result is cached and delivered on the main thread. initCache must run before
 * loadThumbnail, since the cache field starts null.
 */
package com.altarel.photo.filter.editor.managers;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;

public class FilterThumbnailCache {

    private androidx.collection.LruCache<String, Bitmap> cache;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public void loadThumbnail(Filters.Filter item, ThumbnailCallback callback) {
        // Check if thumbnail is in cache
        if (cache.get(item.getFilterType().name()) != null) {
            callback.onThumbnailReady(item.getFilterType(), cache.get(item.getFilterType().name()));
            return;
        }

        // Otherwise create the thumbnail on a background thread
        Thread thread = new Thread(new ThumbnailTask(item.getFilterType(), callback));
        thread.start();
    }

    public void initCache() {
        cache = Utils.createBitmapCache(100);
    }

    private class ThumbnailTask implements Runnable {
        private FilterCreater.FilterType filterType;
        private ThumbnailCallback callback;

        private ThumbnailTask(FilterCreater.FilterType filterType, ThumbnailCallback callback) {
            this.filterType = filterType;
            this.callback = callback;
        }

        @Override
        public void run() {
            // createThumbnail runs on this background thread, not the main thread.
            Bitmap bitmap = callback.createThumbnail();

            // Handle result on main thread
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null thumbnail is neither cached nor reported, so the callback gets no
                    // call for that request.
                    if (bitmap != null && cache != null) {
                        cache.put(filterType.name(), bitmap);
                        callback.onThumbnailReady(filterType, bitmap);
                    }
                }
            });
        }
    }

    public interface ThumbnailCallback {
        void onThumbnailReady(FilterCreater.FilterType filterType, Bitmap bitmap);
        Bitmap createThumbnail();
    }
}
