/*
 * Stand-in for GPUImage of the customised GPUImage fork (flat package), which no registry serves.
 * It holds the image, the filter and the scale type for a GPUImageRenderer and loads images from
 * a Uri; "filtered" bitmaps come back through PixelBuffer, which draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class GPUImage {
    public enum ScaleType { CENTER_INSIDE, CENTER_CROP }

    public interface OnImageLoadedListener {
        void onImageLoaded(Bitmap bitmap);
    }

    private final Context context;
    private final GPUImageRenderer renderer;
    private GPUImageFilter filter;
    private Bitmap currentBitmap;
    private ScaleType scaleType = ScaleType.CENTER_CROP;

    public GPUImage(Context context) {
        this.context = context;
        filter = new GPUImageFilter();
        renderer = new GPUImageRenderer(filter);
    }

    public GPUImageRenderer getRenderer() {
        return renderer;
    }

    public void requestRender() {
        renderer.onDrawFrame(null);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        renderer.setFilter(filter);
        requestRender();
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setImage(Bitmap bitmap) {
        currentBitmap = bitmap;
        renderer.setImageBitmap(bitmap, false);
        requestRender();
    }

    /** The fork's loader: decodes the Uri and reports the loaded bitmap, or null when it cannot be read. */
    public void setImage(Uri uri, OnImageLoadedListener listener) {
        Bitmap bitmap = null;
        try (InputStream in = "file".equals(uri.getScheme()) ? new java.io.FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri)) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            setImage(bitmap);
        }
        if (listener != null) {
            listener.onImageLoaded(bitmap);
        }
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        renderer.setScaleType(scaleType);
    }

    /** The fork's zoom reset: the image goes back to scale 1 without translation. */
    public void resetZoomEffect() {
        renderer.setScaleAndTranslation(1f, 0f, 0f);
        requestRender();
    }

    public void deleteImage() {
        renderer.deleteImage();
        currentBitmap = null;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(currentBitmap);
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        GPUImageRenderer offscreen = new GPUImageRenderer(filter);
        offscreen.setRotation(Rotation.NORMAL, renderer.isFlippedHorizontally(), !renderer.isFlippedVertically());
        offscreen.setScaleType(scaleType);
        PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        buffer.setRenderer(offscreen);
        offscreen.setImageBitmap(bitmap, false);
        Bitmap result = buffer.getBitmap();
        offscreen.deleteImage();
        buffer.destroy();
        return result;
    }
}
