/*
 * Delivers a ready Bitmap to the listener through one method.
 */
package app.callback;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
