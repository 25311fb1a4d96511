/*
 * Adds a soft glow: a blurred copy of the current config bitmap is rendered once through
 * FilterRenderer at construction and then overlaid on the input. The overlay's opacity is equal to
 * strength. HOT and COLD then append a white-balance stage and a saturation stage whose shift
 * grows with strength, while GLAMOUR keeps only the overlay.
 */
package com.altarel.photo.filter.editor.customfilter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

import app.gpu.effect.BitmapOverlayFilter;
import app.gpu.effect.FilterRenderer;

public class GlowFilter extends GPUImageFilterGroup {

    public static enum Mode {
        GLAMOUR,
        HOT,
        COLD
    }
    
    private float strength = 0.5f;

    public GlowFilter(Mode mode, float strength) {
        this.strength = strength;
        GPUImageGaussianBlurFilter gaussianBlurFilter = new GPUImageGaussianBlurFilter();
        Bitmap currentBitmap = IFilterConfig.getConfig().getCurrentBitmap();
        // scale factor of the current image relative to a 2-megapixel image
        float max = (float) Math.sqrt(2E06 / (float) (currentBitmap.getWidth() * currentBitmap.getHeight()));
        // The blur size scales with the image as 20 / max, giving 40 for an 8-megapixel image and
        // 10 for a half-megapixel one.
        gaussianBlurFilter.setBlurSize(20.0f / max);

        Bitmap renderBitmap = FilterRenderer.getInstance().renderBitmap(gaussianBlurFilter, currentBitmap);
        BitmapOverlayFilter bitmapOverlayFilter = new BitmapOverlayFilter();
        // Strength is passed straight through as the overlay opacity for the blurred copy.
        bitmapOverlayFilter.setOpacity(this.strength);
        bitmapOverlayFilter.setBitmap(renderBitmap);
        addFilter(bitmapOverlayFilter);
        switch(mode){
            case GLAMOUR:
                break;
            case HOT:
                GPUImageWhiteBalanceFilter whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
                // At strength 0.5, this gives a temperature of 6000 and a saturation of 1.25.
                whiteBalanceFilter.setTemperature(5000.0f + this.strength * 2000.0f);
                GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter(1.0f + this.strength * 0.5f);
                addFilter(whiteBalanceFilter);
                addFilter(saturationFilter);
                break;
            case COLD:
                GPUImageWhiteBalanceFilter whiteBalanceFilter2 = new GPUImageWhiteBalanceFilter();
                // At strength 0.5, this gives a temperature of 4500 and a saturation of 0.75.
                whiteBalanceFilter2.setTemperature(5000.0f - this.strength * 1000.0f);
                GPUImageSaturationFilter saturationFilter2 = new GPUImageSaturationFilter(1.0f - this.strength * 0.5f);
                addFilter(whiteBalanceFilter2);
                addFilter(saturationFilter2);
                break;
        }
    }
}
