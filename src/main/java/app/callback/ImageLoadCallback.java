/*
 * Image listener with three results: a loaded Bitmap, a saved path, or a saved Uri with its path.
 */
package app.callback;

import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageLoadCallback {
    void onBitmapLoaded(Bitmap bitmap);

    void onPathSaved(String path);

    void onUriSaved(Uri uri, String path);
}
