/*
 * Removes all colour with saturation 0 and then applies contrast to the gray image, since a filter
 * group runs its filters in the order they were added.
 */
package grayscale;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

/** Black and white with adjustable contrast (1 leaves the contrast unchanged). */
public class GrayFilter extends GPUImageFilterGroup {
    private final GPUImageContrastFilter contrast = new GPUImageContrastFilter();

    public GrayFilter() {
        addFilter(new GPUImageSaturationFilter(0f));
        addFilter(contrast);
    }

    public void setContrast(float value) {
        contrast.setContrast(value);
    }
}
