/*
 * Holds each vignette setting in a field, and each setter also sends it to its named uniform.
 * onInit finds the six uniform handles, and onInitialized sends all stored values again, so
 * settings made before the program existed reach the shader. The bitmap set last is kept here too,
 * so that releaseBitmap can recycle it.
 */
package app.filter2;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;

import app.model.ShaderLoader;

/**
 * Vignette around a centre, tinted with a colour and mixed with the bitmap given to setBitmap
 * (a blurred copy, for example). Radii and centre are in texture units; aspectRatio keeps the
 * vignette round on a non-square image.
 */
public class VignetteFilter extends BaseBitmapFilter {
    /**
     * Defaults: an opaque black tint, full intensity, a square aspect ratio, and a centre in the
     * middle of the texture.
     */
    private float[] vignetteColor = {0f, 0f, 0f, 1f};
    private float intensity = 1f;
    private float aspectRatio = 1f;
    private PointF center = new PointF(0.5f, 0.5f);
    /**
     * The outer radius starts at 0.75 and the inner radius at 0.3, both in texture units.
     */
    private float radius = 0.75f;
    private float innerRadius = 0.3f;
    private Bitmap bitmap;

    private int colorHandle;
    private int intensityHandle;
    private int aspectRatioHandle;
    private int centerHandle;
    private int radiusHandle;
    private int innerRadiusHandle;

    public VignetteFilter() {
        super(ShaderLoader.loadShader(7));
    }

    @Override
    public void onInit() {
        super.onInit();
        colorHandle = GLES20.glGetUniformLocation(getProgram(), "vignetteColor");
        intensityHandle = GLES20.glGetUniformLocation(getProgram(), "intensity");
        aspectRatioHandle = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        centerHandle = GLES20.glGetUniformLocation(getProgram(), "center");
        radiusHandle = GLES20.glGetUniformLocation(getProgram(), "radius");
        innerRadiusHandle = GLES20.glGetUniformLocation(getProgram(), "innerRadius");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setVignetteColor(vignetteColor);
        setIntensity(intensity);
        setAspectRatio(aspectRatio);
        setCenter(center);
        setRadius(radius);
        setInnerRadius(innerRadius);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The bitmap is kept here as well as passed on, so releaseBitmap knows which bitmap to
        // recycle.
        this.bitmap = bitmap;
        super.setBitmap(bitmap);
    }

    /** Recycles the bitmap set last; the caller sets a new one next. */
    public void releaseBitmap() {
        // A null or already recycled bitmap is skipped, so calling this twice does no harm.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Clearing the field after recycling means a second call finds nothing to recycle.
        bitmap = null;
    }

    /** RGBA in 0..1. */
    public void setVignetteColor(float[] color) {
        vignetteColor = color;
        // The array is stored as given, not copied, and onInitialized sends it again.
        setFloatVec4(colorHandle, color);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityHandle, intensity);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        setFloat(aspectRatioHandle, aspectRatio);
    }

    public void setCenter(PointF center) {
        this.center = center;
        // The centre is sent as a vec2 through setPoint; the default (0.5, 0.5) is the middle of
        // the texture.
        setPoint(centerHandle, center);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        setFloat(radiusHandle, radius);
    }

    public void setInnerRadius(float innerRadius) {
        this.innerRadius = innerRadius;
        setFloat(innerRadiusHandle, innerRadius);
    }
}
