package app.export;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.altarel.photo.filter.editor.application.PhotoApplication;

import app.lantania.export.PictureSaveListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image file reading and writing for the editor and export.
 */
public class ImageSaver {

    private File file;
    private int width;
    private int height;
    private boolean png;
    private PictureSaveListener callback;
    private int saveMode;

    public ImageSaver(File file, int width, int height) {
        this.file = file;
        this.width = width;
        this.height = height;
    }

    /** A saver with no file, for saveMode 0 (the image is only handed back). */
    public ImageSaver(int width, int height, int saveMode) {
        this(null, width, height);
        this.saveMode = saveMode;
    }

    public void setPng(boolean png) {
        this.png = png;
    }

    public void setCallback(PictureSaveListener callback) {
        this.callback = callback;
    }

    /** 1 writes the image to the file (onPictureSaved); otherwise it is only handed back (onPictureCaptured). */
    public void setSaveMode(int saveMode) {
        this.saveMode = saveMode;
    }

    /**
     * Takes the image from onPictureSaveStarted, scales it to width x height and, off the calling
     * thread, writes it as PNG or JPEG; onPictureSaved gets the file's uri, or null on failure.
     */
    public void save() {
        final Bitmap source = callback.onPictureSaveStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = source;
                if (bitmap != null && width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
                if (saveMode != 1) {
                    callback.onPictureCaptured(bitmap);
                    return;
                }
                Uri uri = null;
                if (bitmap != null) {
                    try (OutputStream out = new FileOutputStream(file)) {
                        if (bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out)) {
                            uri = Uri.fromFile(file);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                callback.onPictureSaved(uri);
            }
        }).start();
    }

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
        while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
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
