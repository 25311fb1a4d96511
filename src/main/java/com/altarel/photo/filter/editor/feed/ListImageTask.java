/*
 * Loads several images in order on one worker thread, reading each from ImageCache when it holds
 * an entry. Otherwise it fetches "http" URLs over the network, decodes other strings as local
 * screen-sized images, and saves each new bitmap to the cache. The collected list is posted to the
 * main looper through ListImageDeliver.
 */
package com.altarel.photo.filter.editor.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import app.callback.BitmapListCallback;

import app.remote.ImageCache;

import com.android.volley.Cache;
import com.android.volley.UrlTypes;
import com.altarel.photo.filter.editor.managers.BitmapHelper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

class ListImageTask implements Runnable {
    ArrayList<Bitmap> bitmaps;
    final FeedImageLoader loader;
    /**
     * A raw list whose elements are cast to String on every access.
     */
    final ArrayList urls;
    final UrlTypes.TYPE type;
    final Context context;
    final BitmapListCallback listCallback;

    ListImageTask(FeedImageLoader loader, ArrayList urlArray, UrlTypes.TYPE type, Context context, BitmapListCallback imageCallback) {
        this.loader = loader;
        this.urls = urlArray;
        this.type = type;
        this.context = context;
        this.listCallback = imageCallback;
    }

    public void run() {
        this.bitmaps = new ArrayList();
        for (int i = 0; i < this.urls.size(); i++) {
            Bitmap b = null;
            Cache.Entry entry = ImageCache.getInstance().loadFileEntry((String) this.urls.get(i), this.type);
            if (entry != null) {
                Bitmap tempBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(entry.data), null, new BitmapFactory.Options());
                if (tempBitmap != null) {
                    b = this.loader.copyBitmap(tempBitmap);
                }
            } else {
                // Network images are downloaded at full size with no progress callback. Anything
                // not starting with "http" after trimming is handed to BitmapHelper as a local
                // source.
                b = ((String) this.urls.get(i)).trim().startsWith("http") ? this.loader.downloadBitmap((String) this.urls.get(i), 0, 0, null) : BitmapHelper.decodeScreenSized((String) this.urls.get(i), this.context);
                if (b != null) {
                    ImageCache.getInstance().saveBitmap(this.type, (String) this.urls.get(i), b);
                }
            }
            // Failed items are skipped rather than stored as null, so the result can be shorter
            // than urls and its positions may not match the URL indices.
            if (b != null) {
                this.bitmaps.add(b);
            }
        }
        new Handler(Looper.getMainLooper()).post(new ListImageDeliver(this));
    }
}
