/*
 * Receives the start, the loaded bitmap or the error message of a bitmap load.
 */
package app.image.callback;

import android.graphics.Bitmap;

public interface BitmapLoadCallback {
    void onError(String msg);

    void onLoaded(Bitmap bitmap);

    void onStarted();
}
