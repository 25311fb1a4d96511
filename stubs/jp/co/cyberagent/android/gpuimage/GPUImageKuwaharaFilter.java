/*
 * Stand-in for GPUImageKuwaharaFilter of the customised GPUImage fork (flat package), which no registry serves:
 * it keeps its parameters and hands them to its uniforms; the shader passes the image through,
 * since nothing is drawn on this host.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageKuwaharaFilter extends GPUImageFilter {
    private int radiusLocation;
    private int radius;

    public GPUImageKuwaharaFilter() {
        radius = 3;
    }

    @Override
    public void onInit() {
        super.onInit();
        radiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setRadius(radius);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        setInteger(radiusLocation, radius);
    }
}
