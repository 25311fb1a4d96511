package app.filter2;

import android.opengl.GLES20;

import app.model.ShaderLoader;

/** Tints the image with one colour (RGBA in 0..1; alpha is the strength), through the mask where one is set. */
public class ColorOverlayFilter extends BaseBitmapFilter {
    private float[] color = {1f, 1f, 1f, 0f};
    private int colorHandle;

    public ColorOverlayFilter() {
        super(ShaderLoader.loadShader(10));
    }

    @Override
    public void onInit() {
        super.onInit();
        colorHandle = GLES20.glGetUniformLocation(getProgram(), "color");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setColor(color);
    }

    public void setColor(float[] color) {
        this.color = color;
        setFloatVec4(colorHandle, color);
    }
}
