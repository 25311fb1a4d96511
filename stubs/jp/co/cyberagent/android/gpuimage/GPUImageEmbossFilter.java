/*
 * Stand-in for GPUImageEmbossFilter of the customised GPUImage fork (flat package), which no registry serves:
 * it keeps its parameters and hands them to its uniforms; the shader passes the image through,
 * since nothing is drawn on this host.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageEmbossFilter extends GPUImageFilter {
    private int intensityLocation;
    private float intensity;

    public GPUImageEmbossFilter() {
        intensity = 1f;
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityLocation, intensity);
    }
}
