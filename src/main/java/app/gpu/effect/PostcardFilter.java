/*
 * Builds a two-stage GPU filter group. The image is first overlay-blended with the given bitmap,
 * and then a tone curve narrows its range.
 */
package app.gpu.effect;

import android.graphics.Bitmap;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/** Printed-postcard look: lifted blacks and lowered whites, with the image's own overlay punch. */
public class PostcardFilter extends GPUImageFilterGroup {
    public PostcardFilter(Bitmap bitmap) {
        GPUImageOverlayBlendFilter overlay = new GPUImageOverlayBlendFilter();
        overlay.setBitmap(bitmap);
        addFilter(overlay);
        GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
        // The control points map input 0 to 0.1 and 1 to 0.9 and keep mid-grey at 0.5, so blacks
        // are lifted and whites are lowered.
        curve.setRgbCompositeControlPoints(new PointF[]{new PointF(0f, 0.1f), new PointF(0.5f, 0.5f), new PointF(1f, 0.9f)});
        addFilter(curve);
    }
}
