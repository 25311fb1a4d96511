/*
 * Stand-in for GPUImageGaussianBlurFilter of the customised GPUImage fork (flat package), which no registry serves:
 * it keeps its parameters and hands them to its uniforms; the shader passes the image through,
 * since nothing is drawn on this host.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {
    private int blurSizeLocation;
    private float blurSize;

    public GPUImageGaussianBlurFilter() {
        blurSize = 1f;
    }

    @Override
    public void onInit() {
        super.onInit();
        blurSizeLocation = GLES20.glGetUniformLocation(getProgram(), "blurSize");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setBlurSize(blurSize);
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
        setFloat(blurSizeLocation, blurSize);
    }
}
