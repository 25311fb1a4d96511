/*
 * Writes a bitmap to a file as PNG or JPEG at a requested size, has the media scanner index it,
 * and reports the outcome to a listener. run does the file work on whatever thread executes it.
 * Every listener call is posted to the handler made in the constructor, so the listener runs on
 * the thread that built the saver. The start call comes first, then the scanned content URI, or
 * null when writing fails. For JPEG the given EXIF data, with orientation cleared, is written into
 * the file afterwards.
 */
package com.altarel.photo.filter.editor.managers;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;

import com.altarel.photo.filter.editor.application.PhotoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.models.CustomExifInterface;

public class PictureSaver implements Runnable {
    private boolean usePng = false;
    private int height = 100;
    private int width = 100;

    private final Handler handler;
    private final File file;
    private Bitmap bitmap;
    private final GPUImageView.OnPictureSavedListener listener;
    private CustomExifInterface exifInterface = null;

    public PictureSaver(final Bitmap bitmap, final File file, final CustomExifInterface exifInterface, final GPUImageView.OnPictureSavedListener listener, boolean usePng, int width, int height) {
        this.bitmap = bitmap;
        this.file = file;
        this.exifInterface = exifInterface;
        this.usePng = usePng;
        this.width = width;
        this.height = height;
        this.listener = listener;
        // new Handler() binds to the constructing thread's Looper, so the saver must be built on a
        // thread that has one.
        this.handler = new Handler();
    }

    private void saveBitmap(File file, Bitmap bitmap, boolean usePng, int width, int height) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (usePng) {
                // The bitmap is always scaled to width x height, even when it already has that
                // size; for 1080x1080 to 1080x1080, createScaledBitmap may return the source
                // itself.
                Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

                if (resultBitmap != null) {
                    resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    // Only a new copy is recycled; recycling the caller's bitmap would break its
                    // later use.
                    if (resultBitmap != bitmap) {
                        resultBitmap.recycle();
                    }
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } else {
                Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (resultBitmap != null) {
                    resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    if (resultBitmap != bitmap) {
                        resultBitmap.recycle();
                    }
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            }

            // The listener learns the URI only when scanning finishes, and the scan callback is
            // posted through the handler so the listener runs on the handler's thread.
            MediaScannerConnection.scanFile(PhotoApplication.getInstance(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, final Uri uri) {
                    if (listener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPictureSaved(uri);
                            }
                        });
                    }
                }
            });
        } catch (IOException e) {
            // Write failures are reported here as a null URI and not rethrown, so run carries on
            // with the EXIF steps.
            e.printStackTrace();
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPictureSaved(null);
                    }
                });
            }
        }
    }

    @Override
    public void run() {
        // Posted first, so on the handler's queue it is ahead of any save result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPictureSaveStarted();
                }
            }
        });

        try {
            saveBitmap(file, bitmap, usePng, width, height);

            if (exifInterface != null) {
                // Orientation is cleared on the given EXIF object for both formats, so the
                // caller's object is changed even when saving PNG.
                exifInterface.clearOrientation();
            }

            // EXIF is written only into JPEG output; PNG files get none.
            if (exifInterface != null && !usePng) {
                OpenGlUtils.writeExifInterfaceTo(file, exifInterface);
            }
        } catch (Exception e) {
            // Reached for failures outside saveBitmap's own IOException handling, such as writing
            // EXIF, and reports them as a null URI.
            e.printStackTrace();
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPictureSaved(null);
                    }
                });
            }
        }
    }
}
