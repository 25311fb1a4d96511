/*
 * Stand-in for GPUImageContrastFilter of the customised GPUImage fork (flat package), which no registry serves:
 * it keeps its parameters and hands them to its uniforms; the shader passes the image through,
 * since nothing is drawn on this host.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageContrastFilter extends GPUImageFilter {
    private int contrastLocation;
    private float contrast;

    public GPUImageContrastFilter() {
        contrast = 1.2f;
    }

    @Override
    public void onInit() {
        super.onInit();
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setContrast(contrast);
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        setFloat(contrastLocation, contrast);
    }
}
