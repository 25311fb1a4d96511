/*
 * Applies three stages in order: white balance, then saturation, then a soft-light blend with the
 * given bitmap.
 */
package app.gpu.effect;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/** Cool look: a blue white balance, slightly muted colour, and the image's own soft-light contrast. */
public class ColdFilter extends GPUImageFilterGroup {
    public ColdFilter(Bitmap bitmap) {
        GPUImageWhiteBalanceFilter whiteBalance = new GPUImageWhiteBalanceFilter();
        // The temperature is below GPUImage's neutral 5000, so the image is pushed towards blue.
        whiteBalance.setTemperature(4000.0f);
        addFilter(whiteBalance);
        // This keeps 0.85 of the original saturation; a value of 1 would leave colours unchanged.
        addFilter(new GPUImageSaturationFilter(0.85f));
        GPUImageSoftLightBlendFilter softLight = new GPUImageSoftLightBlendFilter();
        softLight.setBitmap(bitmap);
        addFilter(softLight);
    }
}
