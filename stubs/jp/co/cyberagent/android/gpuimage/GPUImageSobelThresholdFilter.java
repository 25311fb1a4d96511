/*
 * Stand-in for GPUImageSobelThresholdFilter of the customised GPUImage fork (flat package), which no registry serves:
 * it keeps its parameters and hands them to its uniforms; the shader passes the image through,
 * since nothing is drawn on this host.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageSobelThresholdFilter extends GPUImageFilter {
    private int thresholdLocation;
    private float threshold;

    public GPUImageSobelThresholdFilter() {
        threshold = 0.9f;
    }

    @Override
    public void onInit() {
        super.onInit();
        thresholdLocation = GLES20.glGetUniformLocation(getProgram(), "threshold");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setThreshold(threshold);
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
        setFloat(thresholdLocation, threshold);
    }
}
