/*
 * Image request listener that gets either a Bitmap or a Volley error.
 */
package app.callback;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

public interface BitmapErrorCallback {
    void onBitmapResponse(Bitmap response);

    void onErrorResponse(VolleyError error);
}
