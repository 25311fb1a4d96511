/*
 * Renders a photo project's layers over a bitmap and delivers the result on a background thread
 * started by start, either as a bitmap to a listener or as a PNG or JPEG file. run asks the
 * listener for an optional cropped bitmap and reads EXIF data from the project's source URI. It
 * then either saves the cropped bitmap directly, or renders the project offscreen through
 * MaskFilterRenderer and saves or hands over that result. saveToFile scales to the configured
 * size, copies EXIF for JPEG, triggers a media scan and reports the file URI. The static helpers
 * decode, rotate and downscale images from a URI on their own.
 */
package com.altarel.photo.filter.editor.blend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;

import app.layer.Layer;
import app.project.Project2;
import app.renderer.MaskFilterRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.models.CustomExifInterface;

public class PictureSaveTask implements Runnable {

    /**
     * 0 hands the rendered bitmap to the listener. 1 saves the bitmap returned by
     * onPictureSaveStarted when it is not null. Any other value renders and saves to outputFile.
     * The constructor always overwrites the initial 2.
     */
    private int saveMode = 2;
    private boolean usePng;
    private PictureSaveListener listener;
    private Uri imageUri;
    private File outputFile;
    /**
     * Read from the source URI in run before anything is saved.
     */
    private CustomExifInterface exif = null;


    /**
     * Size every saved file is scaled to; rendering itself uses the source bitmap's size.
     */
    private int width;
    private int height;

    /**
     * When null, getBitmap falls back to the application's current bitmap, as getFilterSource
     * falls back to the BlendLayerManager project when filterSource is null.
     */
    private Bitmap customBitmap;


    private Project2 filterSource;

    public PictureSaveTask(int width, int height, int mode) {
        this.saveMode = mode;
        this.width = width;
        this.height = height;
    }

    /**
     * Draws bmp through the filter into an offscreen PixelBuffer of the given size and reads back
     * the result. The image is fitted with CENTER_INSIDE and alpha blending is off. The false
     * argument keeps the renderer from recycling bmp. The image and the buffer are freed before
     * returning.
     */
    private android.graphics.Bitmap renderFiltered(final android.graphics.Bitmap bmp, final GPUImageFilter filter, int width, int height) {
        GPUImageRenderer aRender = new GPUImageRenderer(filter);
        aRender.setIsAlphaBlendEnabled(false);
        aRender.setRotation(Rotation.NORMAL, aRender.isFlippedHorizontally(), aRender.isFlippedVertically());
        aRender.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        final PixelBuffer buffer = new PixelBuffer(width, height);
        buffer.setRenderer(aRender);

        aRender.setImageBitmap(bmp, false);
        Bitmap result = buffer.getBitmap();
        aRender.deleteImage();
        buffer.destroy();
        return result;
    }

    protected static Bitmap decodeBitmap(Uri uri, BitmapFactory.Options options) {
        try {
            InputStream stream;
            // Any scheme starting with http, https included, is opened over the network, and every
            // other scheme through the content resolver. A URI without a scheme throws inside the
            // try and yields null, as does any open or decode failure.
            if (!uri.getScheme().startsWith("http") && !uri.getScheme().startsWith("https")) {
                stream = BaseApplication.getInstance().getContentResolver().openInputStream(uri);
            } else {
                URL url = new URL(uri.toString());
                stream = url.openStream();
            }
            return BitmapFactory.decodeStream(stream, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected static int getOrientation(Uri uri) {
        return OpenGlUtils.getImageOrientation(BaseApplication.getInstance(), uri);
    }

    /**
     * Decodes in two passes, bounds only and then pixels with a sample size. It then rotates by
     * EXIF and scales to fit within maxWidth by maxHeight, keeping the aspect ratio.
     */
    public static Bitmap decodeScaled(Uri uri, int maxWidth, int maxHeight, boolean isMutable) {
        BitmapFactory.Options optionsCount = new BitmapFactory.Options();
        optionsCount.inJustDecodeBounds = true;
        decodeBitmap(uri, optionsCount);
        // Largest sample size that still keeps the image at least as big as the requested bounds
        int scale = 1;
        // Example: a 4000x3000 image with 1000x1000 bounds stops at scale 4 (1000x750), then drops
        // back to 3. If the bounds pass failed, the zero or negative sizes never enter the loop
        // and scale ends at 1.
        while (optionsCount.outWidth / scale > maxWidth || optionsCount.outHeight / scale > maxHeight) {
            scale++;
        }
        --scale;
        if (scale < 1) scale = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory rounds a sample size down to a power of two, so 3 decodes like 2.
        options.inSampleSize = scale;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inTempStorage = new byte[32 * 1024];
        options.inMutable = isMutable;
        Bitmap bitmap = decodeBitmap(uri, options);
        if (bitmap == null) return null;
        final Bitmap rotated = rotateByExif(uri, bitmap);
        float scaleX = ((float) rotated.getWidth() / maxWidth);
        float scaleY = ((float) rotated.getHeight() / maxHeight);
        // The axis with the larger ratio limits the size. Example: 1333x1000 into 1000x1000 gives
        // ratios 1.333 and 1.0, so the width becomes 1000 and the height 750. Images smaller than
        // the bounds are scaled up.
        boolean limitWidth = scaleX > scaleY;
        int width = limitWidth ? maxWidth : (int) (rotated.getWidth() / scaleY);
        int height = limitWidth ? (int) (rotated.getHeight() / scaleX) : maxHeight;
        Bitmap result = null;
        // Odd dimensions are reduced by one so both come out even.
        if (width % 2 == 1) width -= 1;
        if (height % 2 == 1) height -= 1;
        result = Bitmap.createScaledBitmap(rotated, width, height, true);
        if (result != rotated) {
            rotated.recycle();
            System.gc();
        }
        return result;
    }

    /**
     * Returns the input when the orientation is 0. Otherwise it returns a rotated copy and
     * recycles the input, so callers must keep only the returned bitmap.
     */
    public static Bitmap rotateByExif(Uri uri, Bitmap bitmap) {
        if (bitmap == null) return null;
        try {
            int rotate = getOrientation(uri);
            if (rotate == 0) return bitmap;
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Bitmap source = bitmap;
            bitmap = rotated;
            source.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Renders at the source bitmap's own size. Any exception reports a null URI to the listener
     * when one is set.
     */
    private void applyFilterAndSave(final Bitmap originalImage) {
        try {
            final Project2 project = this.getFilterSource();

            final GPUImageFilter renderer = new MaskFilterRenderer(project);


            // Queued to run on the renderer's drawing thread before drawing, so every layer is
            // sized to the source image first.
            renderer.runOnDraw(new Runnable() {
                @Override
                public void run() {
                    for (Layer layer : project.getLayers().getItems()) {
                        layer.setImageSize(originalImage.getWidth(), originalImage.getHeight());
                    }
                }
            });

            final Bitmap renderedBitmap = renderFiltered(originalImage, renderer, originalImage.getWidth(), originalImage.getHeight());
            if (this.saveMode == 0) {
                listener.onFilteredBitmap(renderedBitmap);

            } else {
                saveToFile(outputFile, renderedBitmap, usePng, width, height);
            }


        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.onPictureSaved(null);
        }
    }

    /**
     * Same scaling and encoding as saveToFile, but with no EXIF, media scan or listener callbacks.
     * PNG ignores the quality value; JPEG uses 95.
     */
    public static void saveBitmap(File outputFile, Bitmap bitmap, boolean usePng, int width, int height) {
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            if (usePng) {
                Bitmap tmp = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (tmp != null) {
                    tmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    if (tmp != bitmap)
                        tmp.recycle();
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } else {
                Bitmap tmp = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (tmp != null) {
                    tmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    if (tmp != bitmap)
                        tmp.recycle();
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap getBitmap() {
        if (customBitmap == null)
            return PhotoApplication.getInstance2().getCurrentBitmap();
        return customBitmap;
    }

    public Project2 getFilterSource() {
        if (this.filterSource == null)
            return BlendLayerManager.getInstance().getProject();
        return this.filterSource;
    }

    /**
     * The tmp != bitmap checks keep the caller's bitmap from being recycled when
     * createScaledBitmap returns its input because the size already matches.
     */
    public void saveToFile(File outputFile, Bitmap bitmap, boolean usePng, int width, int height) {
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            if (usePng) {
                Bitmap tmp = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (tmp != null) {
                    tmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    if (tmp != bitmap)
                        tmp.recycle();
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } else {
                Bitmap tmp = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (tmp != null) {
                    tmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    if (tmp != bitmap)
                        tmp.recycle();
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
            }


            // The orientation tag is cleared before the tags are written, and only JPEG output
            // receives EXIF data.
            if (this.exif != null)
                this.exif.clearOrientation();
            if (this.exif != null && !usePng)
                OpenGlUtils.writeExifInterfaceTo(this.outputFile, this.exif);
            // The listener learns of success only from the scan callback, with a file URI built
            // from the scanned path.
            MediaScannerConnection.scanFile(
                    PhotoApplication.getInstance2(),
                    new String[]{outputFile.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (listener != null)
                                listener.onPictureSaved(Uri.fromFile(new File(path)));

                        }
                    });


        } catch (IOException e) {
            // Only an IOException is caught here; other exceptions reach the caller.
            e.printStackTrace();
            if (listener != null)
                listener.onPictureSaved(null);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.customBitmap = bitmap;
    }


    public void setUsePng(boolean usePng) {
        this.usePng = usePng;
    }


    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }


    public void setListener(PictureSaveListener listener) {
        this.listener = listener;
    }

    public void setFilterSource(Project2 src) {
        this.filterSource = src;
    }

    /**
     * run and the listener calls it makes happen on the new thread, not the caller's.
     */
    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        // The listener must be set before the task runs, because it is called here without a null
        // check. Its return value is used only in mode 1.
        final Bitmap croppedBitmap = listener.onPictureSaveStarted();

        imageUri = getFilterSource().getUri();


        // A project without a source URI ends the task with a null result, and nothing is saved.
        if (imageUri == null) {
            if (listener != null) {

                listener.onPictureSaved(null);
            }
            return;
        }

        exif = new CustomExifInterface(OpenGlUtils.getExifInterface(PhotoApplication.getInstance2(), this.imageUri));
        // In mode 1 a null cropped bitmap falls through to the full render path below.
        if (this.saveMode == 1) {
            if (croppedBitmap != null) {
                saveToFile(outputFile, croppedBitmap, usePng, width, height);
                return;
            }
        }
        applyFilterAndSave(getBitmap());

    }


    /**
     * onPictureSaveStarted supplies an optional ready bitmap. onPictureSaved gets the saved file
     * URI, or null on failure. onFilteredBitmap receives the render in mode 0.
     */
    public interface PictureSaveListener {
        Bitmap onPictureSaveStarted();

        void onPictureSaved(Uri uri);

        void onFilteredBitmap(Bitmap bitmap);


    }
}
