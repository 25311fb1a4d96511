/*
 * Stand-in for GPUImageHighlightShadowFilter of the customised GPUImage fork (flat package), which no registry serves:
 * it keeps its parameters and hands them to its uniforms; the shader passes the image through,
 * since nothing is drawn on this host.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {
    private int shadowsLocation;
    private float shadows;
    private int highlightsLocation;
    private float highlights;

    public GPUImageHighlightShadowFilter() {
        shadows = 0f;
        highlights = 1f;
    }

    @Override
    public void onInit() {
        super.onInit();
        shadowsLocation = GLES20.glGetUniformLocation(getProgram(), "shadows");
        highlightsLocation = GLES20.glGetUniformLocation(getProgram(), "highlights");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setShadows(shadows);
        setHighlights(highlights);
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
        setFloat(shadowsLocation, shadows);
    }

    public void setHighlights(float highlights) {
        this.highlights = highlights;
        setFloat(highlightsLocation, highlights);
    }
}
