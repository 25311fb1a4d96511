/*
 * A GPU filter whose shader source comes from ShaderLoader with key 11. It looks up four uniforms
 * after init and uploads the stored values once the program is ready. Each setter both stores its
 * value and uploads it, so values set before init are kept and then sent by onInitialized.
 */
package app.filter;

import android.opengl.GLES20;

import app.filter2.BaseBitmapFilter;
import app.model.ShaderLoader;

/**
 * Reduces the image to a few grey shades: grey is quantised into noOfShade levels, each step worth
 * grayMultiplier, shifted by threshold, and mixed with mixColor (RGBA in 0..1).
 */
public class CartoonShadeFilter extends BaseBitmapFilter {
    private float grayMultiplier = 1f;
    private int noOfShade = 2;
    private float threshold = 0.5f;
    private float[] mixColor = {0f, 0f, 0f, 0f};

    private int grayMultiplierHandle;
    private int noOfShadeHandle;
    private int thresholdHandle;
    private int mixColorHandle;

    public CartoonShadeFilter() {
        super(ShaderLoader.loadShader(11));
    }

    @Override
    public void onInit() {
        super.onInit();
        // glGetUniformLocation returns -1 for any uniform the shader does not declare.
        grayMultiplierHandle = GLES20.glGetUniformLocation(getProgram(), "grayMultiplier");
        noOfShadeHandle = GLES20.glGetUniformLocation(getProgram(), "noOfShade");
        thresholdHandle = GLES20.glGetUniformLocation(getProgram(), "threshold");
        mixColorHandle = GLES20.glGetUniformLocation(getProgram(), "mixColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored values, including any that were set before the handles existed.
        setGrayMultiplier(grayMultiplier);
        setNoOfShade(noOfShade);
        setThreshold(threshold);
        setMixColor(mixColor);
    }

    public void setGrayMultiplier(float grayMultiplier) {
        this.grayMultiplier = grayMultiplier;
        setFloat(grayMultiplierHandle, grayMultiplier);
    }

    public void setNoOfShade(int noOfShade) {
        this.noOfShade = noOfShade;
        // The count is uploaded as a float uniform, so the shader has to declare noOfShade as a
        // float.
        setFloat(noOfShadeHandle, noOfShade);
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
        setFloat(thresholdHandle, threshold);
    }

    public void setMixColor(float[] mixColor) {
        // The array is kept by reference, not copied, and it needs four elements for setFloatVec4.
        this.mixColor = mixColor;
        setFloatVec4(mixColorHandle, mixColor);
    }
}
