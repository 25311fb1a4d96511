package app.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

/**
 * Watercolour: flat patches of colour from a Kuwahara filter whose reach grows with the strength
 * (0..1), with slightly brighter colour.
 */
public class DistanceFilterGroup extends GPUImageFilterGroup {
    public DistanceFilterGroup(float strength) {
        GPUImageKuwaharaFilter kuwahara = new GPUImageKuwaharaFilter();
        kuwahara.setRadius(1 + Math.round(strength * 6));
        addFilter(kuwahara);
        addFilter(new GPUImageSaturationFilter(1.2f));
    }
}
