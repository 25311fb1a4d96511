/*
 * Static helpers that turn image files and content URIs into bitmaps sampled near screen size,
 * rescale bitmaps to fit bounds, a width or a pixel budget, draw a checkerboard backdrop, and
 * write bitmaps as PNG or JPEG into app storage or the cache. No state is kept between calls.
 * Methods that take no Context reach the application through BaseApplication.getInstance(), so
 * that instance must already exist. Decoding runs from decodeUri to decodeScreenSized to
 * decodeSampledFile, each handing the next a path and a size. The file writers delete any existing
 * file of the same name before writing, and they report failure only by returning null or by
 * printing the stack trace.
 */
package com.altarel.photo.filter.editor.managers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.util.DisplayMetrics;

import app.callback.DoneCallback;

import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.R;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapHelper {
    // Draws a two-tone checkerboard sized to the bitmap's aspect ratio within the given bounds.
    public static Bitmap createCheckerboard(Bitmap bitmap, int width, int height) {
        // A zero for either bound means the bitmap's own size is used for both sides.
        if (height == 0 || width == 0) {
            height = bitmap.getHeight();
            width = bitmap.getWidth();
        }
        float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        float widthF = width;
        float heightF = height;
        // Fits the bitmap's aspect ratio inside the bounds by shrinking whichever side would
        // overflow. For example, a 400x300 bitmap in 1000x1000 gives 1000 / 1.333 = 750, which is
        // less than 1000, so height becomes 750 and width stays 1000.
        if (widthF / aspectRatio < heightF) {
            height = Math.round(widthF / aspectRatio);
        } else {
            width = Math.round(heightF * aspectRatio);
        }
        // Odd sizes are trimmed by one pixel so both sides come out even; 751 becomes 750.
        if (width % 2 != 0) {
            width--;
        }
        if (height % 2 != 0) {
            height--;
        }
        Bitmap createBitmap = Bitmap.createBitmap(width, height, Utils.getBitmapConfig(bitmap));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(255, 74, 75, 76));
        paint.setStyle(Paint.Style.FILL);
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setColor(Color.argb(255, 60, 61, 62));
        paint2.setStyle(Paint.Style.FILL);
        // Cells are 10 dp converted to pixels, so the pattern keeps the same physical size across
        // screen densities. Cells at the right and bottom edges may reach past the bitmap and are
        // clipped by the canvas.
        int cellSize = Utils.dpToPixelsWithContext(BaseApplication.getInstance(), 10);
        Canvas canvas = new Canvas(createBitmap);
        // rowPaint starts as paint2 and is flipped before each row, so the first row starts with
        // paint. Each row then starts with the opposite color to the row above, which staggers the
        // squares.
        Paint rowPaint = paint2;
        for (int y = 0; y < height; y += cellSize) {
            if (rowPaint == paint2) {
                rowPaint = paint;
            } else {
                rowPaint = paint2;
            }
            Paint cellPaint = rowPaint;
            for (int x = 0; x < width; x += cellSize) {
                canvas.drawRect(x, y, x + cellSize, y + cellSize, cellPaint);
                if (cellPaint == paint) {
                    cellPaint = paint2;
                } else {
                    cellPaint = paint;
                }
            }
        }
        return createBitmap;
    }

    /**
     * Uses the same fit-and-even sizing as createCheckerboard, but returns a blank ARGB_8888
     * bitmap whatever the source's config.
     */
    public static Bitmap createEmptyBitmap(Bitmap bitmap, int width, int height) {
        if (height == 0 || width == 0) {
            height = bitmap.getHeight();
            width = bitmap.getWidth();
        }
        float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        float widthF = width;
        float heightF = height;
        if (widthF / aspectRatio < heightF) {
            height = Math.round(widthF / aspectRatio);
        } else {
            width = Math.round(heightF * aspectRatio);
        }
        if (width % 2 != 0) {
            width--;
        }
        if (height % 2 != 0) {
            height--;
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Scale factors are whole numbers and scaling is about the centre, so a factor of -1 mirrors
     * that axis. When both factors are 1, the same instance is returned rather than a new bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int scaleX, int scaleY) {
        if (scaleX == 1 && scaleY == 1) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Tries the content resolver's _data column first and falls back to the URI's own path, which
     * covers file URIs.
     */
    public static Bitmap decodeUri(Uri uri, Context context) {
        String path;
        if (getRealPathFromUri(uri) != null) {
            path = getRealPathFromUri(uri);
        } else {
            path = uri.getPath();
        }
        return decodeScreenSized(path, context);
    }

    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        int sampleSize;
        // This first decode only fills outWidth and outHeight and allocates no pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // When both requested sides are non-positive, the full image is decoded. Otherwise the
        // smaller of the two integer ratios is used, so neither side drops far below its request.
        // For example, 4000x3000 requested at 1080x1920 gives min(3, 1) = 1.
        if (reqWidth <= 0 && reqHeight <= 0) {
            sampleSize = 1;
        } else {
            sampleSize = Math.min(outWidth / reqWidth, outHeight / reqHeight);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // Mutable so callers can draw on the decoded bitmap or set its pixels.
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * context must be an Activity. The display's pixel size is passed as the request, so the
     * image is sampled down toward screen size.
     */
    public static Bitmap decodeScreenSized(String path, Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return decodeSampledFile(path, displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Always writes to the same working_images/image.png, so each call replaces the previous
     * working image. Returns that file's URI, or null if writing fails.
     */
    public static Uri saveWorkingImage(Bitmap bitmap) {
        String imagesDir = StoragePaths.getInstance().getImagesDir();
        File file = new File(imagesDir + "/working_images");
        file.mkdirs();
        File file2 = new File(file, "image.png");
        if (file2.exists()) {
            file2.delete();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file2);
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            return Uri.fromFile(file2);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Any failure, including a null cursor, a missing _data column or an empty result, is caught
     * and yields null. The cursor is still closed in finally.
     */
    public static String getRealPathFromUri(Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = {"_data"};
            cursor = BaseApplication.getInstance().getContentResolver().query(uri, projection, null, null, null);
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            return cursor.getString(columnIndexOrThrow);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static Bitmap normalizeBitmap(Bitmap bitmap) {
        return Utils.scaleToDefaultSize(bitmap);
    }

    public static Bitmap resizeToPixels(Bitmap bitmap, int pixelCount) {
        return Utils.scaleBitmapToPixels(bitmap, pixelCount);
    }

    /**
     * Null is passed through. Uses the same fit-and-even sizing as createCheckerboard, without the
     * zero-bounds fallback, then scales with filtering.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return bitmap;
        }
        float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        float widthF = width;
        float heightF = height;
        if (widthF / aspectRatio < heightF) {
            height = Math.round(widthF / aspectRatio);
        } else {
            width = Math.round(heightF * aspectRatio);
        }
        if (width % 2 != 0) {
            width--;
        }
        if (height % 2 != 0) {
            height--;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes into photo-cache under the app cache directory, replacing any file of the same name.
     * When asked, the bitmap is recycled only after a successful write. On failure it stays usable
     * and null is returned.
     */
    public static Uri saveToCache(Context context, String fileName, Bitmap bitmap, Bitmap.CompressFormat compressFormat, boolean recycle) {
        File file = new File(context.getCacheDir() + "/photo-cache");
        file.mkdirs();
        File file2 = new File(file, fileName);
        if (file2.exists()) {
            file2.delete();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file2);
            bitmap.compress(compressFormat, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            if (recycle) {
                bitmap.recycle();
            }
            return Uri.fromFile(file2);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Uri saveToCacheAsJpeg(Context context, String fileName, Bitmap bitmap, boolean recycle) {
        return saveToCache(context, fileName, bitmap, Bitmap.CompressFormat.JPEG, recycle);
    }

    /**
     * The target width is the default_size dimension resource in pixels, and the height follows
     * the aspect ratio.
     */
    public static Bitmap scaleToDefaultSize(Bitmap bitmap) {
        return scaleToWidth(bitmap, BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.default_size));
    }

    /**
     * Height is the width divided by the aspect ratio, truncated. For example, 800x600 scaled to
     * width 400 gives 400 / 1.333 = 300.
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        return Bitmap.createScaledBitmap(bitmap, width, (int) (width / ((float) bitmap.getWidth() / bitmap.getHeight())), true);
    }

    /**
     * Null is passed through; any other bitmap goes to Utils.scaleBitmapToPixels with a fixed
     * budget of 1228800 pixels.
     */
    public static Bitmap limitToMegapixel(Bitmap bitmap) {
        if (bitmap == null) {
            return bitmap;
        }
        return Utils.scaleBitmapToPixels(bitmap, 1228800);
    }

    /**
     * The bitmap is always recycled after a successful write, so callers must not use it
     * afterwards.
     */
    public static void saveBitmapToFile(Context context, String dirPath, String fileName, Bitmap bitmap, Bitmap.CompressFormat compressFormat) {
        writeBitmapToFile(context, dirPath, fileName, bitmap, compressFormat, true);
    }

    /**
     * Failures are only printed, so the caller cannot tell whether the file was written. With
     * recycle set, the bitmap must not be used after a successful call.
     */
    public static void writeBitmapToFile(Context context, String dirPath, String fileName, Bitmap bitmap, Bitmap.CompressFormat compressFormat, boolean recycle) {
        File file = new File(dirPath);
        file.mkdirs();
        File file2 = new File(file, fileName);
        if (file2.exists()) {
            file2.delete();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file2);
            bitmap.compress(compressFormat, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            if (recycle) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new thread for each call and returns at once. After a successful write the bitmap
     * is always recycled and the callback, if any, runs on that background thread, so UI work
     * inside it must be posted to the main thread. On failure the callback is never called.
     */
    public static void saveBitmapAsync(final String dirPath, final String fileName, final Bitmap bitmap, final Bitmap.CompressFormat compressFormat, final DoneCallback doneCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(dirPath);
                file.mkdirs();
                File file2 = new File(file, fileName);
                if (file2.exists()) {
                    file2.delete();
                }
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file2);
                    bitmap.compress(compressFormat, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    bitmap.recycle();
                    DoneCallback callback = doneCallback;
                    if (callback != null) {
                        callback.onDone();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
