/*
 * Stand-in for PixelBuffer of the customised GPUImage fork (flat package), which no registry
 * serves. Where the fork reads back an offscreen GL surface, this one runs the renderer's frame
 * (the filter's init, size and uniform code) and hands back the renderer's image fitted into the
 * buffer size by its scale type, without the filter's effect, since nothing is drawn.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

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
        return renderer.frame(width, height);
    }

    public void destroy() {
        renderer = null;
    }
}
