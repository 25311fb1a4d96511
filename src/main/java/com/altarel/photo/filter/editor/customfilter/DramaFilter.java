/*
 * Builds a tone stage followed by a detail stage. Their strength comes from the constructor
 * argument, and their pixel sizes scale with the current config bitmap, which is read once at
 * construction. The tone stage is picked by mode (highlight/shadow, or a gamma above or below 1).
 * The detail stage is a GPUImageSharpenFilter on API 19 and lower, and otherwise a SmoothingFilter
 * that takes the current bitmap as its source. NORMAL_SPLASH adds only the detail stage.
 */
package com.altarel.photo.filter.editor.customfilter;

import android.graphics.Bitmap;
import android.os.Build;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

import app.filter2.SmoothingFilter;

public class DramaFilter extends GPUImageFilterGroup {
    
    public static enum Mode {
        NORMAL,
        BRIGHT,
        DARK,
        NORMAL_SPLASH
    }

    /**
     * The field keeps the argument, but the constructor's own calculations use the parameter
     * directly.
     */
    private float strength = 0.5f;
    
    public DramaFilter(Mode mode, float strength) {
        GPUImageFilter sharpen;
        int sdkVersion = Build.VERSION.SDK_INT;
        GPUImageFilter sharpen2;
        // The detail stage's type is fixed here by API level. Each mode below tests the same
        // condition before casting, so each cast matches the object created here.
        if (sdkVersion <= 19) {
            sharpen = new GPUImageSharpenFilter();
            sharpen2 = sharpen;
        } else {
            sharpen2 = new SmoothingFilter();
        }
        
        this.strength = strength;
        
        Bitmap currentBitmap = IFilterConfig.getConfig().getCurrentBitmap();
        // scale factor of the current image relative to a 2-megapixel image
        float max = (float) Math.sqrt(2E06 / (float) (currentBitmap.getWidth() * currentBitmap.getHeight()));
        GPUImageFilter filter;
        switch (mode) {
            case NORMAL:
                GPUImageHighlightShadowFilter hsFilter = new GPUImageHighlightShadowFilter();
                filter = hsFilter;
                // At strength 0.5, shadows come out as 0.15 and highlights as 0.85.
                hsFilter.setShadows(0.3f * strength);
                hsFilter.setHighlights(1.0f - 0.3f * strength);
                // The same detail settings repeat in every mode. For an 8-megapixel image (max
                // 0.5) at strength 0.5, sharpness is 2 × 0.5 + 1 = 2, intensity is 2 × 0.5 + 2 =
                // 3, and radius is (int)(0.5 × 20) + 10 = 20.
                if (sdkVersion <= 19) {
                    ((GPUImageSharpenFilter) sharpen2).setSharpness((1.0f / max) * strength + 1.0f);
                } else {
                    SmoothingFilter smoothingFilter = (SmoothingFilter) sharpen2;
                    smoothingFilter.setIntensity((1.0f / max) * strength + 2.0f);
                    smoothingFilter.setRadius((int) (strength * (10.0f / max)) + 10);
                    smoothingFilter.setSourceBitmap(currentBitmap);
                }
                break;
            case NORMAL_SPLASH:
                GPUImageFilter saturationFilter = new GPUImageFilter();
                if (sdkVersion <= 19) {
                    ((GPUImageSharpenFilter) sharpen2).setSharpness((1.0f / max) * strength + 1.0f);
                    filter = saturationFilter;
                } else {
                    SmoothingFilter smoothingFilter2 = (SmoothingFilter) sharpen2;
                    smoothingFilter2.setIntensity((1.0f / max) * strength + 2.0f);
                    smoothingFilter2.setRadius((int) (strength * (10.0f / max)) + 10);
                    smoothingFilter2.setSourceBitmap(currentBitmap);
                    filter = saturationFilter;
                }
                break;
            case BRIGHT:
                GPUImageGammaFilter gammaFilter = new GPUImageGammaFilter();
                // Gamma is 1 plus half the strength, so strength 0.5 gives 1.25.
                gammaFilter.setGamma(1.0f + strength * 0.5f);
                filter = gammaFilter;
                if (sdkVersion <= 19) {
                    ((GPUImageSharpenFilter) sharpen2).setSharpness((1.0f / max) * strength + 1.0f);
                } else {
                    SmoothingFilter smoothingFilter3 = (SmoothingFilter) sharpen2;
                    smoothingFilter3.setIntensity((1.0f / max) * strength + 2.0f);
                    smoothingFilter3.setRadius((int) (strength * (10.0f / max)) + 10);
                    smoothingFilter3.setSourceBitmap(currentBitmap);
                    filter = gammaFilter;
                }
                break;
            case DARK:
                GPUImageGammaFilter gammaFilter2 = new GPUImageGammaFilter();
                // Gamma is 1 minus half the strength, so strength 0.5 gives 0.75.
                gammaFilter2.setGamma(1.0f - strength * 0.5f);
                filter = gammaFilter2;
                if (sdkVersion <= 19) {
                    ((GPUImageSharpenFilter) sharpen2).setSharpness((1.0f / max) * strength + 1.0f);
                } else {
                    SmoothingFilter smoothingFilter4 = (SmoothingFilter) sharpen2;
                    smoothingFilter4.setIntensity((1.0f / max) * strength + 2.0f);
                    smoothingFilter4.setRadius((int) (strength * (10.0f / max)) + 10);
                    smoothingFilter4.setSourceBitmap(currentBitmap);
                    filter = gammaFilter2;
                }
                break;
            default:
                // A pass-through filter keeps `filter` assigned on every path, which the compiler
                // requires before the filter is used below.
                filter = new GPUImageFilter();
                break;
        }
        // NORMAL_SPLASH skips the tone stage, so its group holds only the detail stage.
        if (mode != Mode.NORMAL_SPLASH) {
            addFilter(filter);
        }
        // The detail stage is always added last, after any tone stage.
        addFilter(sharpen2);
    }
}
