package app.gpu.effect;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

/** Bleach bypass look: most of the colour taken out and the contrast raised. */
public class BleachFilter extends GPUImageFilterGroup {
    public BleachFilter() {
        addFilter(new GPUImageSaturationFilter(0.35f));
        GPUImageContrastFilter contrast = new GPUImageContrastFilter();
        contrast.setContrast(1.4f);
        addFilter(contrast);
    }
}
