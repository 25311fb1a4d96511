/*
 * Delivers bitmaps keyed by String in one Map, with no error path.
 */
package app.callback;

import android.graphics.Bitmap;

import java.util.Map;

public interface BitmapMapCallback {
    void onBitmapsLoaded(Map<String, Bitmap> maps);
}
