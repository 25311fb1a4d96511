/*
 * A GPUImage filter group applied in order. A white-balance shift comes first, then a tone curve
 * that lifts the blacks and pulls blue down, then an overlay blend with the given bitmap as its
 * second input.
 */
package effect;

import android.graphics.Bitmap;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/** Old-print nostalgia: warm cast, yellowed highlights and faded shadows, with the image's overlay contrast. */
public class NostalgiaFilter extends GPUImageFilterGroup {
    public NostalgiaFilter(Bitmap bitmap) {
        GPUImageWhiteBalanceFilter whiteBalance = new GPUImageWhiteBalanceFilter();
        whiteBalance.setTemperature(6500.0f);
        addFilter(whiteBalance);
        GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
        // Maps input 0 to 0.12 and input 1 to 0.95, lifting the shadows while barely lowering the
        // highlights.
        curve.setRgbCompositeControlPoints(new PointF[]{new PointF(0f, 0.12f), new PointF(1f, 0.95f)});
        // Blue ends at 0.8 while the composite ends at 0.95, so the highlights lose blue and turn
        // yellower.
        curve.setBlueControlPoints(new PointF[]{new PointF(0f, 0.05f), new PointF(1f, 0.8f)});
        addFilter(curve);
        GPUImageOverlayBlendFilter overlay = new GPUImageOverlayBlendFilter();
        // The caller's bitmap is the overlay's second input, so the result depends on which image
        // is passed in.
        overlay.setBitmap(bitmap);
        addFilter(overlay);
    }
}
