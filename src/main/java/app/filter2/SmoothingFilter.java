/*
 * Keeps radius, strength, intensity and the source bitmap in fields, and each setter also sends
 * its value to a shader uniform. onInit looks up the five uniform handles. onInitialized then
 * sends every stored value again, so settings made before the GL program existed still reach the
 * shader.
 */
package app.filter2;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.model.ShaderLoader;

/**
 * Edge-preserving smoothing of the source image (setSourceBitmap): radius is the sampling reach
 * in pixels, strength how far a neighbour may differ and still be averaged, intensity how much of
 * the smoothed result is used.
 */
public class SmoothingFilter extends BaseBitmapFilter {
    /**
     * Defaults that onInitialized sends to the shader: a reach of 4 pixels, full strength and full
     * intensity.
     */
    private int radius = 4;
    private float strength = 1f;
    private float intensity = 1f;

    private int radiusHandle;
    private int strengthHandle;
    private int intensityHandle;
    private int texelWidthHandle;
    private int texelHeightHandle;
    private Bitmap source;

    public SmoothingFilter() {
        super(ShaderLoader.loadShader(8));
    }

    @Override
    public void onInit() {
        super.onInit();
        radiusHandle = GLES20.glGetUniformLocation(getProgram(), "radius");
        strengthHandle = GLES20.glGetUniformLocation(getProgram(), "strength");
        intensityHandle = GLES20.glGetUniformLocation(getProgram(), "intensity");
        texelWidthHandle = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        texelHeightHandle = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setRadius(radius);
        setStrength(strength);
        setIntensity(intensity);
        setSourceBitmap(source);
    }

    /**
     * A null bitmap is only stored, and the texel size uniforms keep whatever was last sent.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        source = bitmap;
        if (bitmap != null) {
            setBitmap(bitmap);
            // One texel in texture units lets the shader step pixel by pixel; a 1000-pixel-wide
            // source gives 1 / 1000 = 0.001.
            setFloat(texelWidthHandle, 1f / bitmap.getWidth());
            setFloat(texelHeightHandle, 1f / bitmap.getHeight());
        }
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // The int radius is sent to the shader as a float uniform.
        setFloat(radiusHandle, radius);
    }

    public void setStrength(float strength) {
        this.strength = strength;
        setFloat(strengthHandle, strength);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityHandle, intensity);
    }
}
