/*
 * Renders the current editor project through its GPU filter. It then either hands the result to
 * the listener or writes it as a scaled PNG or JPEG into a PhotoFilterEditor folder under the
 * public Pictures directory, and has the media scanner index the file. launch runs run on a new
 * thread, which reads the project's image URI and EXIF and asks the listener for a cached bitmap.
 * run then picks a source bitmap and passes it to processAndSave. The listener hears
 * onPictureSaveStarted first, then either onPictureCaptured or onPictureSaved with the scanned URI
 * or null.
 */
package app.filters;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.protools.view.CropView;
import com.bumptech.glide.request.RequestOptions;

import app.lantania.export.PictureSaveListener;
import app.portrait.Project2;
import filter.BlendFilter;
import filter.OverlayFilter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import photo.filter.gpu.BaseFilter;
import photo.filter.gpu.BlendEditor;
import photo.filter.gpu.PerspectiveOverlayFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.models.CustomExifInterface;

public class SaveTask implements Runnable {

    private int targetWidth;
    private int targetHeight;
    private boolean png;
    /**
     * Mode 0 delivers the rendered bitmap through onPictureCaptured and writes no file. Mode 1
     * also lets a bitmap returned by the listener skip rendering. Any other mode renders and
     * writes.
     */
    private int mode = 2;
    private Uri imageUri;
    private File outputFile;
    private PictureSaveListener listener;
    /**
     * Built in run from the source image's EXIF and null until then.
     */
    private CustomExifInterface exif = null;

    public SaveTask(int targetWidth, int targetHeight, boolean png, int mode) {

        this.mode = mode;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.png = png;

        // The file name comes from the time of construction, and the folder is created even when
        // mode 0 never writes the file.
        outputFile = createOutputFile(png);
    }

    /**
     * Renders off-screen: a PixelBuffer of the destination size drives the renderer once and its
     * pixels are read back, then the renderer image and buffer are released. CENTER_INSIDE keeps
     * the aspect ratio when sizes differ.
     */
    private Bitmap applyFilter(Bitmap hdBitmap, GPUImageFilter newFilter, int dstWidth, int dstHeight) {

        GPUImageRenderer render = new GPUImageRenderer(newFilter);
        render.setIsAlphaBlendEnabled(false);
        render.setRotation(Rotation.NORMAL, render.isFlippedHorizontally(), render.isFlippedVertically());
        render.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        PixelBuffer buffer = new PixelBuffer(dstWidth, dstHeight);
        buffer.setRenderer(render);

        // The recycle flag is true only when the input is not the app's current bitmap, so that
        // shared bitmap stays usable.
        render.setImageBitmap(hdBitmap, hdBitmap != PhotoApplication.getInstance2().getCurrentBitmap());

        Bitmap bitmap = buffer.getBitmap();

        render.deleteImage();
        buffer.destroy();

        return bitmap;
    }

    /**
     * Blocks on Glide's future until the image is decoded at w×h, so it must run off the main
     * thread. Returns null for a null URI or when loading fails or is interrupted.
     */
    public static Bitmap loadBitmap(Uri uri, int w, int h) {
        if (uri != null) {
            Future future = ((RequestBuilder) Glide.with(BaseApplication.getInstance())
                    .asBitmap()
                    .load(uri)
                    .override(w, h))
                    .apply(new RequestOptions()
                            .override(w, h)).submit();

            try {
                return (Bitmap) future.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private File createOutputFile(boolean png) {
        String ts = String.valueOf(System.currentTimeMillis());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File outputFile = new File(dir, "PhotoFilterEditor/" + ts + (png ? ".png" : ".jpg"));
        outputFile.getParentFile().mkdirs();

        return outputFile;
    }

    /**
     * Renders from a copy of the project. The overlay branch casts the renderer to
     * PerspectiveOverlayFilter, and blend filters also to BlendEditor. Any exception, including a
     * failed cast, ends in onPictureSaved(null).
     */
    private void processAndSave(Bitmap hdBitmap) {

        try {
            Project2 project = EditorViewModel.getInstance().getProject().copy();

            BaseFilter gpuFilter = project.createRenderer();
            gpuFilter.setOriginalBitmap(EditorViewModel.getInstance().getOriginalBitmap());

            // carega mask
            if (project.getFilter().isOverlay()) {

                Bitmap maskBitmap = EditorViewModel.getInstance().getFilteredBitmap();

                // In transparent mode the overlay is a blank bitmap of the same size and config.
                if (((OverlayFilter) project.getFilter()).getModel().isTransparentMode()) {
                    maskBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), maskBitmap.getConfig());
                }

                PerspectiveOverlayFilter overlayFilter = (PerspectiveOverlayFilter) gpuFilter;
                overlayFilter.setOverlayBitmap(maskBitmap);

                // carrga brush
                if (project.getFilter() instanceof BlendFilter) {
                    Bitmap brushBitmap = EditorViewModel.getInstance().getBrushBitmap();
                    BlendEditor brushFilter = (BlendEditor) gpuFilter;
                    brushFilter.setBrushBitmap(brushBitmap);
                }
            }

            // The output keeps the source size; scaling to the target size happens only in
            // writeBitmap.
            hdBitmap = applyFilter(hdBitmap, gpuFilter, hdBitmap.getWidth(), hdBitmap.getHeight());

            if (mode == 0) {
                listener.onPictureCaptured(hdBitmap);
            } else {
                writeBitmap(outputFile, hdBitmap, png, targetWidth, targetHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (listener != null) {
                listener.onPictureSaved(null);
            }
        }
    }

    /**
     * Scales to w×h and falls back to the unscaled bitmap if createScaledBitmap returns null. PNG
     * is written at quality 100 and JPEG at 95.
     */
    public void writeBitmap(final File file, Bitmap bitmap, boolean png, int w, int h) {

        FileOutputStream outputStream = null;

        try {

            if (png) {

                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);

                if (scaled != null) {
                    outputStream = new FileOutputStream(file);
                    scaled.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    scaled.recycle();
                } else {
                    outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                }

            } else  {

                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);

                if (scaled != null) {
                    outputStream = new FileOutputStream(file);
                    scaled.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                    scaled.recycle();
                } else {
                    outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                }
            }

            // write EXIF
            if (exif != null) {
                // Orientation is cleared before EXIF is copied, so viewers apply no further
                // rotation to the rendered pixels.
                exif.clearOrientation();
            }

            // EXIF is written only for JPEG output, based on the task's png flag and outputFile
            // rather than the parameters.
            if (exif != null && !this.png) {
                OpenGlUtils.writeExifInterfaceTo(outputFile, exif);
            }

            // The listener receives the content URI only after the scanner has indexed the file.
            MediaScannerConnection.scanFile(PhotoApplication.getInstance2(),
                    new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                            if (listener != null) {
                                listener.onPictureSaved(uri);
                            }
                        }
                    });

        } catch (FileNotFoundException e) {
            // Only a failure to open the file reports null here; other exceptions propagate to the
            // caller.
            e.printStackTrace();

            if (listener != null) {
                listener.onPictureSaved(null);
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setListener(PictureSaveListener listener) {
        this.listener = listener;
    }

    /**
     * Every call starts another thread that writes to the same outputFile.
     */
    public void launch() {
        new Thread(this).start();
    }

    @Override
    public void run() {

        // The shared project, not a copy, supplies the image URI here and the crop below.
        Project2 project = EditorViewModel.getInstance().getProject();

        imageUri = project.getImageUri();
        exif = new CustomExifInterface(OpenGlUtils.getExifInterface(PhotoApplication.getInstance2(), imageUri));

        Bitmap hdBitmap2 = null;
        boolean loaded = false;

        // The listener must be set before launch; it is called here on the worker thread without a
        // null check.
        Bitmap cachedBitmap = listener.onPictureSaveStarted();

        // in mode 1 a bitmap supplied by the listener is written directly
        if (mode == 1 && cachedBitmap != null) {

            writeBitmap(outputFile, cachedBitmap, png, targetWidth, targetHeight);

            return;
        }

        Bitmap doc = PhotoApplication.getInstance2().getCurrentBitmap();

        // reload the image at the target size when the current bitmap is smaller
        if (doc.getWidth() < targetWidth || doc.getHeight() < targetHeight) {
            System.currentTimeMillis();

            // Example: a 4000×3000 target with a 2000×1500 in-memory bitmap reloads the image
            // through Glide at 4000×3000, then applies the project crop before rendering.
            hdBitmap2 = loadBitmap(imageUri, targetWidth, targetHeight);

            if (hdBitmap2 != null) {
                hdBitmap2 = CropView.cropBitmap(hdBitmap2, project.getCrop());
                loaded = true;
                processAndSave(hdBitmap2);
            }
        }

        // Uses the in-memory bitmap when no reload was needed or the reload returned null.
        if (!loaded) {
            processAndSave(doc);
        }
    }
}
