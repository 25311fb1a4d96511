/*
 * Builds a black-and-white GPUImage filter chain for one of eight looks, chosen once in the
 * constructor. Each named look starts with a saturation filter at 0, which removes color, and then
 * appends its own stages. DRAMA (on newer API levels), VENUS and MARS also render a grayscale copy
 * of the current config bitmap through FilterRenderer at construction time and feed that copy to a
 * later stage. Because the constructor reads the bitmap's size from IFilterConfig, a current
 * bitmap must be set before construction, and the chain reflects that bitmap as it was at that
 * moment.
 */
package com.altarel.photo.filter.editor.customfilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Build;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

import app.gpu.effect.FilterRenderer;

import app.filter2.SmoothingFilter;

public class BnwFilter extends GPUImageFilterGroup {
    
    public static enum Mode {
        NORMAL,
        DRAMA,
        NOIR,
        VINTAGE,
        WASH,
        VENUS,
        MARS,
        POP
    }
    
    public BnwFilter(Mode mode) {
        // Saturation 0 gives grayscale. This one instance is added by every named case and is also
        // what FilterRenderer uses to make the grayscale copies.
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter(0.0f);
        int sdkVersion = Build.VERSION.SDK_INT;
        Bitmap currentBitmap = IFilterConfig.getConfig().getCurrentBitmap();
        // scale factor of the current image relative to a 2-megapixel image
        float max = (float) Math.sqrt(2E06 / (float) (currentBitmap.getWidth() * currentBitmap.getHeight()));
        switch (mode) {
            case NORMAL:
                addFilter(saturationFilter);
                return;
            case DRAMA:
                GPUImageFilter sharpness = new GPUImageFilterGroup();
                // On API 19 and lower, a plain sharpen at 1.25 is used. On newer versions, a
                // SmoothingFilter gets the grayscale render as its source bitmap. The empty group
                // assigned above is replaced in both branches.
                if (sdkVersion <= 19) {
                    sharpness = new GPUImageSharpenFilter(1.25f);
                } else {
                    Bitmap renderBitmap = FilterRenderer.getInstance().renderBitmap(saturationFilter, IFilterConfig.getConfig().getCurrentBitmap());
                    SmoothingFilter smoothingFilter = new SmoothingFilter();
                    // The radius scales with the image: 20 / 0.5 = 40 for the 8-megapixel example
                    // and 20 / 2 = 10 for the half-megapixel one. The int cast truncates toward
                    // zero.
                    smoothingFilter.setRadius((int) (20.0f / max));
                    smoothingFilter.setIntensity(1.5f);
                    smoothingFilter.setSourceBitmap(renderBitmap);
                    sharpness = smoothingFilter;
                }
                addFilter(saturationFilter);
                addFilter(sharpness);
                return;
            case NOIR:
                GPUImageLevelsFilter levelsFilter = new GPUImageLevelsFilter();
                // Sets an input black point of 0.2, a mid of 1.0 and a white point of 0.85 on all
                // channels. This stretches the 0.2 to 0.85 band to the full range and clips values
                // outside it.
                levelsFilter.setMin(0.2f, 1.0f, 0.85f);
                GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter();
                // Centers the vignette on the middle of the frame in normalized coordinates.
                vignetteFilter.setVignetteCenter(new PointF(0.5f, 0.5f));
                addFilter(saturationFilter);
                addFilter(levelsFilter);
                addFilter(vignetteFilter);
                return;
            case VINTAGE:
                GPUImageTwoInputFilter softLightBlendFilter = new GPUImageSoftLightBlendFilter();
                currentBitmap = IFilterConfig.getConfig().getCurrentBitmap();
                // A blank bitmap the size of the image, in ARGB_8888, is filled with one
                // semi-transparent color (alpha 76 of 255). It becomes the soft-light blend's
                // second input and tints the gray result evenly.
                Bitmap createBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(createBitmap);
                canvas.drawARGB(76, 178, 122, 89);
                canvas.drawBitmap(createBitmap, 0.0f, 0.0f, null);
                softLightBlendFilter.setBitmap(createBitmap);
                GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                // The curve maps input 0 to 0.15 and input 1 to 0.9, so blacks are lifted and
                // whites are held below full. The two inner points shape the midtones.
                toneCurveFilter.setRgbCompositeControlPoints(new PointF[]{new PointF(0.0f, 0.15f), new PointF(0.27450982f, 0.3137255f), new PointF(0.6666667f, 0.74509805f), new PointF(1.0f, 0.9f)});
                addFilter(saturationFilter);
                addFilter(softLightBlendFilter);
                addFilter(toneCurveFilter);
                return;
            case WASH:
                GPUImageToneCurveFilter toneCurveFilter2 = new GPUImageToneCurveFilter();
                // This two-point curve squeezes the output into 0.15 to 0.85: black becomes 0.15,
                // white becomes 0.85, and mid-gray 0.5 stays at 0.5.
                toneCurveFilter2.setRgbCompositeControlPoints(new PointF[]{new PointF(0.0f, 0.15f), new PointF(1.0f, 0.85f)});
                addFilter(saturationFilter);
                addFilter(toneCurveFilter2);
                return;
            case VENUS:
                // The grayscale render of the current bitmap is screen-blended over the grayscale
                // chain output, which brightens it.
                Bitmap renderBitmap2 = FilterRenderer.getInstance().renderBitmap(saturationFilter, IFilterConfig.getConfig().getCurrentBitmap());
                GPUImageTwoInputFilter screenBlendFilter = new GPUImageScreenBlendFilter();
                screenBlendFilter.setBitmap(renderBitmap2);
                addFilter(saturationFilter);
                addFilter(screenBlendFilter);
                return;
            case MARS:
                // Works the same way as VENUS but uses an overlay blend of the gray image with its
                // own gray copy.
                Bitmap renderBitmap3 = FilterRenderer.getInstance().renderBitmap(saturationFilter, IFilterConfig.getConfig().getCurrentBitmap());
                GPUImageTwoInputFilter overlayBlendFilter = new GPUImageOverlayBlendFilter();
                overlayBlendFilter.setBitmap(renderBitmap3);
                addFilter(saturationFilter);
                addFilter(overlayBlendFilter);
                return;
            case POP:
                GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
                // Applies a contrast of 1.2 on top of the grayscale stage; a value of 1.0 would
                // leave the image unchanged.
                contrastFilter.setContrast(1.2f);
                addFilter(saturationFilter);
                addFilter(contrastFilter);
                return;
            // All eight modes have cases. A mode added without a case would reach this branch and
            // leave the group with no filters.
            default:
                return;
        }
    }
}
