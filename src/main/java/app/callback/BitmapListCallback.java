/*
 * Batch image listener that gets either an ArrayList of Bitmaps or a VolleyError.
 */
package app.callback;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

import java.util.ArrayList;

public interface BitmapListCallback {
    void onBitmapListLoaded(ArrayList<Bitmap> bitmaps);

    void onErrorResponse(VolleyError error);
}
