package app.filter2;

import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;

/** Gaussian blur whose strength the tools set under three names; all set the blur size. */
public class BlurFilter extends GPUImageGaussianBlurFilter {
    public void setBlurRadius(float radius) {
        setBlurSize(radius);
    }

    public void setRadius(float radius) {
        setBlurSize(radius);
    }
}
