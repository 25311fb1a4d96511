/*
 * Renders a bitmap through a GPUImage filter offscreen and returns the result as a new bitmap,
 * through one shared instance created on first use.
 */
package app.gpu.effect;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.Rotation;

public class FilterRenderer {
    private static FilterRenderer instance = null;


    public static FilterRenderer getInstance() {
        if (instance == null)
            instance = new FilterRenderer();

        return instance;
    }

    public Bitmap renderBitmap(GPUImageFilter filter, Bitmap bitmap) {
        return renderBitmapAndRecycle(filter, bitmap, false);
    }

    /**
     * Builds a renderer for the filter with alpha blending off, normal rotation with the current
     * flips and CENTER_INSIDE scaling. It draws into a pixel buffer the size of the input and
     * reads the result back. b is passed to setImageBitmap as its recycle argument, so true lets
     * the input bitmap be recycled after upload. The filter is destroyed afterwards and cannot be
     * reused for another render.
     */
    public Bitmap renderBitmapAndRecycle(GPUImageFilter filter, Bitmap bitmap, boolean b) {
        GPUImageRenderer renderer = new GPUImageRenderer(filter);
        renderer.setIsAlphaBlendEnabled(false);
        renderer.setRotation(Rotation.NORMAL, renderer.isFlippedHorizontally(), renderer.isFlippedVertically());
        renderer.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        PixelBuffer pixelBuffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        pixelBuffer.setRenderer(renderer);
        renderer.setImageBitmap(bitmap, b);
        Bitmap result = pixelBuffer.getBitmap();

        filter.destroy();
        renderer.deleteImage();
        pixelBuffer.destroy();

        return result;

    }


}
