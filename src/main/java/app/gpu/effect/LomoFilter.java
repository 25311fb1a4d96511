/*
 * Raises saturation, then contrast, then darkens towards the edges with a vignette, each stage
 * acting on the previous stage's output.
 */
package app.gpu.effect;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/** Lomo look: strong colour and contrast with dark corners. */
public class LomoFilter extends GPUImageFilterGroup {
    public LomoFilter() {
        // The values 1.4 here and 1.3 below are above the neutral 1 of both filters.
        addFilter(new GPUImageSaturationFilter(1.4f));
        GPUImageContrastFilter contrast = new GPUImageContrastFilter();
        contrast.setContrast(1.3f);
        addFilter(contrast);
        GPUImageVignetteFilter vignette = new GPUImageVignetteFilter();
        vignette.setVignetteCenter(new PointF(0.5f, 0.5f));
        // A black tint centred on the middle of the image gives the dark corners.
        vignette.setVignetteColor(new float[]{0f, 0f, 0f});
        addFilter(vignette);
    }
}
