/*
 * Stand-in for GPUImageVignetteFilter of the customised GPUImage fork (flat package), which no
 * registry serves: it keeps the vignette centre and colour and hands them to its uniforms; the
 * shader passes the image through, since nothing is drawn on this host.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;

public class GPUImageVignetteFilter extends GPUImageFilter {
    private int vignetteCenterLocation;
    private int vignetteColorLocation;
    private PointF vignetteCenter = new PointF(0.5f, 0.5f);
    private float[] vignetteColor = {0f, 0f, 0f};

    @Override
    public void onInit() {
        super.onInit();
        vignetteCenterLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteCenter");
        vignetteColorLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setVignetteCenter(vignetteCenter);
        setVignetteColor(vignetteColor);
    }

    public void setVignetteCenter(PointF vignetteCenter) {
        this.vignetteCenter = vignetteCenter;
        setPoint(vignetteCenterLocation, vignetteCenter);
    }

    public void setVignetteColor(float[] vignetteColor) {
        this.vignetteColor = vignetteColor;
        setFloatVec3(vignetteColorLocation, vignetteColor);
    }
}
