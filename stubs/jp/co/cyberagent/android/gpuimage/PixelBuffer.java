/*
 * Stand-in for PixelBuffer of the customised GPUImage fork (flat package), which no registry
 * serves. Where the fork reads back an offscreen GL surface, this one runs the renderer's frame
 * (the filter's init, size and uniform code) and hands back the renderer's image fitted into the
 * buffer size by its scale type, without the filter's effect, since nothing is drawn.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class PixelBuffer {
    private final int width;
    private final int height;
    private GPUImageRenderer renderer;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderer(GPUImageRenderer renderer) {
        this.renderer = renderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    public Bitmap getBitmap() {
        if (renderer == null) {
            return null;
        }
        renderer.onDrawFrame(null);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap image = renderer.getImage();
        if (image != null && !image.isRecycled()) {
            new Canvas(result).drawBitmap(image, null, fit(image, renderer.getScaleType()), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return result;
    }

    private RectF fit(Bitmap image, GPUImage.ScaleType scaleType) {
        float sx = width / (float) image.getWidth();
        float sy = height / (float) image.getHeight();
        float s = scaleType == GPUImage.ScaleType.CENTER_INSIDE ? Math.min(sx, sy) : Math.max(sx, sy);
        float w = image.getWidth() * s;
        float h = image.getHeight() * s;
        return new RectF((width - w) / 2f, (height - h) / 2f, (width + w) / 2f, (height + h) / 2f);
    }

    public void destroy() {
        renderer = null;
    }
}
