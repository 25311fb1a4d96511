package app.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

/**
 * Cartoon look: colours reduced to fewer levels as the strength (0..1) grows, with edges drawn
 * harder by sharpening.
 */
public class SubtractSketchFilterGroup extends GPUImageFilterGroup {
    public SubtractSketchFilterGroup(float strength) {
        GPUImagePosterizeFilter posterize = new GPUImagePosterizeFilter();
        posterize.setColorLevels(Math.max(2, 12 - Math.round(strength * 10)));
        addFilter(posterize);
        addFilter(new GPUImageSharpenFilter(1f + strength * 2f));
    }
}
