/*
 * A GPUImage filter group applied in order. Saturation is cut to 0.6, a tone curve narrows the
 * range and lowers blue, and a soft-light blend then mixes in the given bitmap as the second
 * input.
 */
package effect;

import android.graphics.Bitmap;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/** Faded memory: washed-out colour, warm faded tones, softened by the image's own soft light. */
public class MemoryFilter extends GPUImageFilterGroup {
    public MemoryFilter(Bitmap bitmap) {
        addFilter(new GPUImageSaturationFilter(0.6f));
        GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
        // Maps input 0 to 0.15 and input 1 to 0.9, which squeezes the tonal range to 0.75 of its
        // width.
        curve.setRgbCompositeControlPoints(new PointF[]{new PointF(0f, 0.15f), new PointF(1f, 0.9f)});
        // Blue is held below the composite at both ends, 0.1 to 0.85, which tints the image away
        // from blue.
        curve.setBlueControlPoints(new PointF[]{new PointF(0f, 0.1f), new PointF(1f, 0.85f)});
        addFilter(curve);
        GPUImageSoftLightBlendFilter softLight = new GPUImageSoftLightBlendFilter();
        softLight.setBitmap(bitmap);
        addFilter(softLight);
    }
}
