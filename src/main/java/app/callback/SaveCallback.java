/*
 * Save result: success passes a path and Bitmap, failure passes an error string.
 */
package app.callback;

import android.graphics.Bitmap;

public interface SaveCallback {
    void onSaved(String path, Bitmap bitmap);

    void onError(String error);
}
