/*
 * Holds a swappable chain of GPUImage filters that gives one look. The constructor starts with a
 * single pass-through filter. setFilterType empties the group's list, refills it for the chosen
 * type, and rebuilds the merged list the group draws. Two helpers build the levels and
 * white-balance filters that several looks share.
 */
package app.filter.gpu;

import app.gpu.effect.BleachFilter;

import com.altarel.photo.filter.editor.customfilter.BnwFilter;
import com.altarel.photo.filter.editor.util.FilterCreater;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * The look a template layer takes from the filter strip (OptionFactory.getFilterOptions): the
 * chain of filters of the chosen type, the same looks as the selfie filters of the same names.
 * NONE, and a type with no look, pass the image through.
 */
public class BasicFilter extends GPUImageFilterGroup {
    /**
     * Only recorded for getFilterType; the chain built in setFilterType is what changes the image.
     */
    private FilterCreater.OptionType filterType = FilterCreater.OptionType.NONE;

    public BasicFilter() {
        // A pass-through, so the group has one filter to draw before any type is set.
        addFilter(new GPUImageFilter());
    }

    public FilterCreater.OptionType getFilterType() {
        return filterType;
    }

    /** Builds the chain of the look; call it before the filter is first drawn. */
    public void setFilterType(FilterCreater.OptionType type) {
        filterType = type;
        // Each case below adds at least one filter, with the default adding a pass-through, so the
        // group is never left empty.
        getFilters().clear();
        switch (type) {
            case FILTER_VIVID:
                GPUImageContrastFilter contrast = new GPUImageContrastFilter();
                // A contrast of 1.0 leaves the image unchanged, so 1.2 stretches it slightly; the
                // saturation of 1.15 likewise adds some colour.
                contrast.setContrast(1.2f);
                addFilter(contrast);
                addFilter(new GPUImageSaturationFilter(1.15f));
                break;
            case FILTER_SEPIA:
                // Grey first, then warmed to brown.
                addFilter(new GPUImageSaturationFilter(0.0f));
                addFilter(whiteBalance(7500.0f));
                break;
            case FILTER_WARM:
                // Black point 0, middle 1.2 and white point 0.9 on every channel, so inputs at 0.9
                // and above come out white.
                addFilter(levels(1.2f, 0.9f));
                break;
            case FILTER_BLEACH:
                addFilter(new BleachFilter());
                break;
            case FILTER_CLASSIC:
                addFilter(new BnwFilter(BnwFilter.Mode.MARS));
                break;
            case FILTER_DARK:
                addFilter(levels(0.8f, 1.0f));
                GPUImageHighlightShadowFilter shadow = new GPUImageHighlightShadowFilter();
                // A highlights value of 1.0 leaves the image as it is, so 0.75 pulls the
                // highlights down after the darkening levels step.
                shadow.setHighlights(0.75f);
                addFilter(shadow);
                break;
            case FILTER_AZURE:
                // 4300 sits on the opposite side of the sepia look's 7500, tinting the image the
                // other way before the levels step.
                addFilter(whiteBalance(4300.0f));
                addFilter(levels(0.8f, 1.0f));
                break;
            case FILTER_NATURE:
                GPUImageLevelsFilter nature = new GPUImageLevelsFilter();
                // Per-channel middles, red below 1 and green above 1; blue keeps the filter's
                // defaults.
                nature.setRedMin(0.0f, 0.85f, 1.0f);
                nature.setGreenMin(0.0f, 1.15f, 1.0f);
                addFilter(nature);
                break;
            case FILTER_PEACH:
                GPUImageLevelsFilter peach = new GPUImageLevelsFilter();
                peach.setGreenMin(0.0f, 0.85f, 1.0f);
                peach.setBlueMin(0.0f, 1.15f, 1.0f);
                addFilter(peach);
                break;
            default:
                addFilter(new GPUImageFilter());
                break;
        }
        // Rebuilds the group's flattened draw list from the new filters, since the direct clear
        // above left it unchanged.
        updateMergedFilters();
    }

    private static GPUImageLevelsFilter levels(float gamma, float max) {
        GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
        // Sets the same black, middle and white input points on all three channels, with the
        // output range left at 0..1.
        levels.setMin(0.0f, gamma, max);
        return levels;
    }

    private static GPUImageWhiteBalanceFilter whiteBalance(float temperature) {
        GPUImageWhiteBalanceFilter filter = new GPUImageWhiteBalanceFilter();
        filter.setTemperature(temperature);
        return filter;
    }
}
