/*
 * Builds a two-stage color chain, saturation followed by white balance, with both stages set in
 * the constructor by the WARM or COLD mode.
 */
package com.altarel.photo.filter.editor.customfilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

public class DailyKelvinFilter extends GPUImageFilterGroup {
    
    public enum Mode {
        WARM,
        COLD
    }
    
    public DailyKelvinFilter(Mode mode) {
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        GPUImageWhiteBalanceFilter whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
        // WARM sets saturation to 1.5 and temperature to 6500, while COLD sets 0.8 and 4500. Both
        // stages are added either way, so a mode without a case would keep the library defaults.
        switch (mode) {
            case WARM:
                saturationFilter.setSaturation(1.5f);
                whiteBalanceFilter.setTemperature(6500.0f);
                break;
            case COLD:
                saturationFilter.setSaturation(0.8f);
                whiteBalanceFilter.setTemperature(4500.0f);
                break;
        }
        addFilter(saturationFilter);
        addFilter(whiteBalanceFilter);
    }
}
