/*
 * Loads one image on a worker thread: a cached entry in ImageCache is decoded and copied.
 * Otherwise the URL is downloaded with progress reporting and the result is saved to the cache,
 * resized first when a target size is set. The bitmap field is then read by SingleImageDeliver on
 * the main looper.
 */
package com.altarel.photo.filter.editor.feed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import app.callback.BitmapErrorCallback;
import app.callback.IndexCallback;

import app.remote.ImageCache;

import com.android.volley.Cache;
import com.android.volley.UrlTypes;
import com.altarel.photo.filter.editor.managers.BitmapHelper;

import java.io.ByteArrayInputStream;

class SingleImageTask implements Runnable {
    Bitmap bitmap;
    final FeedImageLoader loader;
    final String url;
    final UrlTypes.TYPE type;
    final IndexCallback indexCallback;
    /**
     * -1, as passed by loadImage, means cache the bitmap at its downloaded size; any other value
     * is handed to BitmapHelper.resizeToPixels.
     */
    final int targetPixels;
    final BitmapErrorCallback bitmapCallback;

    SingleImageTask(FeedImageLoader loader, String url, UrlTypes.TYPE type, IndexCallback indexCallback, int targetPixels, BitmapErrorCallback bitmapCallback) {
        this.loader = loader;
        this.url = url;
        this.type = type;
        this.indexCallback = indexCallback;
        this.targetPixels = targetPixels;
        this.bitmapCallback = bitmapCallback;
    }

    public void run() {
        Cache.Entry entry = ImageCache.getInstance().loadFileEntry(this.url, this.type);
        if (entry != null) {
            Bitmap tempBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(entry.data), null, new BitmapFactory.Options());
            if (tempBitmap != null) {
                this.bitmap = this.loader.copyBitmap(tempBitmap);
            }
        } else {
            // Downloaded at full size; the 0 width skips subsampling in downloadBitmap.
            this.bitmap = this.loader.downloadBitmap(this.url, 0, 0, this.indexCallback);
            if (this.bitmap != null) {
                // Only the cached copy is resized; the bitmap delivered to the callback stays at
                // its downloaded size.
                if (this.targetPixels != -1) {
                    ImageCache.getInstance().saveBitmap(this.type, this.url, BitmapHelper.resizeToPixels(this.bitmap, this.targetPixels));
                } else {
                    ImageCache.getInstance().saveBitmap(this.type, this.url, this.bitmap);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new SingleImageDeliver(this));
    }
}
