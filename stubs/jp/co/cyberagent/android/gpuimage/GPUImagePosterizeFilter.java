/*
 * Stand-in for GPUImagePosterizeFilter of the customised GPUImage fork (flat package), which no registry serves:
 * it keeps its parameters and hands them to its uniforms; the shader passes the image through,
 * since nothing is drawn on this host.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImagePosterizeFilter extends GPUImageFilter {
    private int colorLevelsLocation;
    private int colorLevels;

    public GPUImagePosterizeFilter() {
        colorLevels = 10;
    }

    @Override
    public void onInit() {
        super.onInit();
        colorLevelsLocation = GLES20.glGetUniformLocation(getProgram(), "colorLevels");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setColorLevels(colorLevels);
    }

    public void setColorLevels(int colorLevels) {
        this.colorLevels = colorLevels;
        setInteger(colorLevelsLocation, colorLevels);
    }
}
