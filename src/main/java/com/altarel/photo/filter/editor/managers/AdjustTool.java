/*
 * Builds GPUImage filters for editor tools and scales a sharpen filter from a percentage.
 * createFilterWithParams maps each FilterType to a new filter instance and reads numeric settings
 * only for the lighting type; createFilter calls it with no parameters. SharpnessWrapper wraps an
 * existing filter. When that filter is a GPUImageSharpenFilter, adjust turns a percentage into a
 * sharpness value on it; otherwise every call does nothing and isSupported reports false, so
 * callers can check support before showing a control.
 */
package com.altarel.photo.filter.editor.managers;

import android.content.Context;

import app.filter2.RotationFilter;
import app.gpu.blend.HardLightBlendFilter;
import app.gpu.blend.LightenBlendFilter;
import app.gpu.blend.DodgeBlendFilter;
import app.gpu.blend.OverlayBlendFilter;
import app.gpu.blend.ScreenBlendFilter;
import app.gpu.blend.HueBlendFilter;
import app.gpu.blend.MultiplyBlendFilter;
import app.gpu.blend.SoftLightBlendFilter;
import app.gpu.blend.BurnBlendFilter;
import app.gpu.blend.ColorBlendFilter;
import app.gpu.blend.ExclusionBlendFilter;
import app.gpu.blend.DarkenBlendFilter;
import app.gpu.blend.LuminosityBlendFilter;
import app.gpu.effect.ExposureFilter;

import com.altarel.photo.filter.editor.customfilter.GlowFilter;
import com.altarel.photo.filter.editor.util.FilterCreater;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

public class AdjustTool {

    public static class SharpnessWrapper {

        private final Adjuster<? extends GPUImageFilter> adjuster;



        /**
         * The adjuster keeps the given filter object itself, so adjust changes the filter already
         * in the caller's chain.
         */
        public SharpnessWrapper(GPUImageFilter currentFilter) {

            if (currentFilter instanceof GPUImageSharpenFilter) {

                adjuster = new SharpnessAdjuster().setFilter(currentFilter);
            }
            else {
                adjuster = null;
            }
        }

        public void adjust(final int percentage) {

            if (adjuster != null) {

                adjuster.adjust(percentage);
            }
        }

        public boolean isSupported() {

            return adjuster != null;
        }

        private abstract class Adjuster<T extends GPUImageFilter> {

            private T filter;

            public abstract void adjust(final int percentage);

            public Adjuster<T> setFilter(final GPUImageFilter filter) {

                this.filter = (T) filter;

                return this;
            }

            public T getFilter() {

                return filter;
            }


            /**
             * Maps 0..100 linearly onto start..end; values outside 0..100 are not clamped and run
             * past the ends.
             */
            protected float interpolate(final int percentage, final float start, final float end) {

                return (end - start) * percentage / 100.0f + start;
            }
        }

        private class SharpnessAdjuster extends Adjuster<GPUImageSharpenFilter> {

            @Override
            public void adjust(int percentage) {

                // Percentage 0 gives -4.0, 50 gives 0.0, and 75 gives 8 * 75 / 100 - 4 = 2.0.
                getFilter().setSharpness(interpolate(percentage, -4.0f, 4.0f));
            }
        }
    }

    public static GPUImageFilter createFilter(Context context, FilterCreater.FilterType filterType) {

        // Because params is null, ADJUSTMENT_LIGHTING cannot be built this way, since that case
        // reads params[0].
        return createFilterWithParams(context, filterType, (Object[]) null);
    }

    public static GPUImageFilter createFilterWithParams(Context context, FilterCreater.FilterType filterType, Object... params) {

        switch (filterType) {

            // Needs at least three params, each a boxed Float, in the order exposure, highlights,
            // vignette; a missing or differently typed value throws.
            case ADJUSTMENT_LIGHTING:
                float exposureValue = (float)params[0];
                float highlightsValue = (float)params[1];
                float vignetteValue = (float)params[2];
                return new ExposureFilter(exposureValue, highlightsValue, vignetteValue);

            // All brush types share one glow filter setup in HOT mode with 0.6f, and each call
            // makes a new instance.
            case BRUSH:
            case BRUSH_LIGHT:
            case BRUSH_HUE:
            case BRUSH_RGB:
            case BRUSH_TONE:
            case BRUSH_WARMTH:
                return new GlowFilter(GlowFilter.Mode.HOT, 0.6f);

            // BLEND_NORMAL yields a RotationFilter rather than a blend filter.
            case BLEND_NORMAL:
                return new RotationFilter();
            case BLEND_MULTIPLY:
                return new MultiplyBlendFilter();
            case BLEND_SCREEN:
                return new ScreenBlendFilter();
            case BLEND_OVERLAY:
                return new OverlayBlendFilter();
            case BLEND_SOFTLIGHT:
                return new SoftLightBlendFilter();
            case BLEND_HARDLIGHT:
                return new HardLightBlendFilter();
            case BLEND_DARKEN:
                return new DarkenBlendFilter();
            case BLEND_LIGHTEN:
                return new LightenBlendFilter();
            case BLEND_DODGE:
                return new DodgeBlendFilter();
            case BLEND_BURN:
                return new BurnBlendFilter();
            case BLEND_EXCLUSION:
                return new ExclusionBlendFilter();
            case BLEND_LUMINOSITY:
                return new LuminosityBlendFilter();
            case BLEND_COLOR:
                return new ColorBlendFilter();
            case BLEND_HUE:
                return new HueBlendFilter();

            // Any other type gets a base GPUImageFilter, which passes the image through unchanged.
            default:
                return new GPUImageFilter();
        }
    }
}
