package app.export;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.altarel.photo.filter.editor.application.PhotoApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image file reading and writing for the editor and export.
 */
public class ImageSaver {

    /**
     * Decodes the image at the uri on the calling thread and scales it to width x height; null
     * when it can't be read.
     */
    public static Bitmap loadScaledBitmap(Uri uri, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(uri, options);
        if (bitmap == null || width <= 0 || height <= 0 || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static Bitmap decode(Uri uri, BitmapFactory.Options options) {
        try (InputStream in = PhotoApplication.getInstance2().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
