/*
 * Stand-in for GPUImageExposureFilter of the customised GPUImage fork (flat package), which no registry serves:
 * it keeps its parameters and hands them to its uniforms; the shader passes the image through,
 * since nothing is drawn on this host.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageExposureFilter extends GPUImageFilter {
    private int exposureLocation;
    private float exposure;

    public GPUImageExposureFilter() {
        exposure = 0f;
    }

    @Override
    public void onInit() {
        super.onInit();
        exposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setExposure(exposure);
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
        setFloat(exposureLocation, exposure);
    }
}
