/*
 * Wraps a single GPUImageLevelsFilter whose mid value is moved by a fixed 0.2, down for DARKEN and
 * up for LIGHTEN.
 */
package com.altarel.photo.filter.editor.customfilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;

public class LightAdjusmentFilter extends GPUImageFilterGroup {
    public static enum Mode {
        DARKEN,
        LIGHTEN
    }

    private float strength = 0.2f;
    
    public LightAdjusmentFilter(Mode mode) {
        GPUImageLevelsFilter levelsFilter;
        switch (mode) {
            case DARKEN:
                levelsFilter = new GPUImageLevelsFilter();
                // The input and output ranges both stay at 0 to 1. Only the mid value changes: 1.0
                // - 0.2 = 0.8 here, and 1.2 for LIGHTEN.
                levelsFilter.setMin(0.0f,
                        1.0f - strength, 1.0f, 0.0f, 1.0f);
                break;
            case LIGHTEN:
                levelsFilter = new GPUImageLevelsFilter();
                levelsFilter.setMin(0.0f,
                        1.0f + strength, 1.0f, 0.0f, 1.0f);
                break;
            default:
                // This branch leaves the levels filter at the library defaults.
                levelsFilter = new GPUImageLevelsFilter();
                break;
        }
        addFilter(levelsFilter);
    }
}
