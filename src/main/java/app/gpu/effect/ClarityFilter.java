/*
 * Chains two stages: a soft-light blend with the given bitmap, then a sharpen of strength 0.5.
 */
package app.gpu.effect;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;

/** Local contrast: the image soft-light blended with itself, then sharpened. */
public class ClarityFilter extends GPUImageFilterGroup {
    public ClarityFilter(Bitmap bitmap) {
        GPUImageSoftLightBlendFilter softLight = new GPUImageSoftLightBlendFilter();
        softLight.setBitmap(bitmap);
        addFilter(softLight);
        // The sharpen comes last, so it also sharpens the edges that the blend brought out.
        addFilter(new GPUImageSharpenFilter(0.5f));
    }
}
