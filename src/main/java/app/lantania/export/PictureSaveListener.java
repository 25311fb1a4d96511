/*
 * Callbacks for saving a picture, passing a Bitmap and the saved file's Uri.
 */
package app.lantania.export;

import android.graphics.Bitmap;
import android.net.Uri;

public interface PictureSaveListener {

    Bitmap onPictureSaveStarted();

    void onPictureCaptured(Bitmap bmp);

    void onPictureSaved(Uri fileUri);
}
