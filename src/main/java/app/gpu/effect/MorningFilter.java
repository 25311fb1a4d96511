/*
 * Runs white balance, exposure and a screen blend with the given bitmap, in that order, inside one
 * group.
 */
package app.gpu.effect;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/** Warm, bright morning light: a warm white balance, a little more exposure, the image screened over itself. */
public class MorningFilter extends GPUImageFilterGroup {
    public MorningFilter(Bitmap bitmap) {
        GPUImageWhiteBalanceFilter whiteBalance = new GPUImageWhiteBalanceFilter();
        // The temperature is above GPUImage's neutral 5000, so the image shifts warmer.
        whiteBalance.setTemperature(5800.0f);
        addFilter(whiteBalance);
        GPUImageExposureFilter exposure = new GPUImageExposureFilter();
        // A small raise of 0.15 over the neutral exposure of 0.
        exposure.setExposure(0.15f);
        addFilter(exposure);
        GPUImageScreenBlendFilter screen = new GPUImageScreenBlendFilter();
        // Screen blending can only lighten, which adds to the bright look.
        screen.setBitmap(bitmap);
        addFilter(screen);
    }
}
