/*
 * Stand-in for GPUImageGammaFilter of the customised GPUImage fork (flat package), which no registry serves:
 * it keeps its parameters and hands them to its uniforms; the shader passes the image through,
 * since nothing is drawn on this host.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageGammaFilter extends GPUImageFilter {
    private int gammaLocation;
    private float gamma;

    public GPUImageGammaFilter() {
        gamma = 1.2f;
    }

    @Override
    public void onInit() {
        super.onInit();
        gammaLocation = GLES20.glGetUniformLocation(getProgram(), "gamma");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setGamma(gamma);
    }

    public void setGamma(float gamma) {
        this.gamma = gamma;
        setFloat(gammaLocation, gamma);
    }
}
