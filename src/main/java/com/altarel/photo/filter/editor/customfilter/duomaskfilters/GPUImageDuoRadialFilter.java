/*
 * Draws a two-colour shaped mask over a bitmap on the GPU, with the shape chosen by a DuoType and
 * the rest set through shader uniforms. Each setter keeps its value in a field and pushes it to
 * the uniform whose location onInit looked up by name. onInitialized then replays every stored
 * field, so values set before the program existed reach the shader. copyForBitmap builds a new
 * filter for another bitmap, scaling the two radii by that bitmap's size relative to the stored
 * width and height.
 */
package com.altarel.photo.filter.editor.customfilter.duomaskfilters;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;

import app.filter2.BaseBitmapFilter;
import app.model.ShaderLoader;

public class GPUImageDuoRadialFilter extends BaseBitmapFilter {
    /**
     * setDuoType sends the ordinal as a float, so reordering these constants changes the number
     * the shader receives; NONE also forces the invertEffects uniform to 0.
     */
    public enum DuoType {
        NONE,
        CIRCLE,
        RADIAL,
        LINEAR,
        MIRROR,
        RECTANGLE
    }

    /**
     * Each Location field holds a uniform handle from onInit, and each paired value field keeps
     * the last value so onInitialized and copyForBitmap can reapply or copy it.
     */
    private int widthLocation;
    private int heightLocation;
    private float width;
    private float height;

    private int excludeCirclePointLocation;
    /**
     * Stored by reference, so a copy made by copyForBitmap shares this PointF object.
     */
    private PointF center;

    private int aRadiusLocation;
    private int bRadiusLocation;
    private float aRadius;
    private float bRadius;

    private int cosThetaLocation;
    private int sinThetaLocation;
    /**
     * In radians; the shader receives only its cosine and sine. The default is about pi/4, which
     * is 45 degrees.
     */
    private float angle;

    private int innerRadiusRatioLocation;
    private float innerRadiusRatio;

    private int outerRadiusRatioLocation;
    private float outerRadiusRatio;

    private int startColorLocation;
    private int endColorLocation;
    private float[] startColor;
    private float[] endColor;

    private int blendModeLocation;
    /**
     * Sent with setFloat, so it is kept as a float.
     */
    private float blendMode;

    private int transparencyLocation;
    private float transparency;

    private int duoTypeLocation;
    private DuoType duoType;

    private int eraserModeLocation;
    private float eraserMode;

    /**
     * Defaults to off. NONE always sends 0 whatever this holds.
     */
    private boolean effectEnabled = false;
    private int invertEffectsLocation;

    public GPUImageDuoRadialFilter(DuoType duoType) {
        super(ShaderLoader.loadShader(2));
        this.center = new PointF(0.5f, 0.5f);
        this.innerRadiusRatio = 0.5f;
        this.outerRadiusRatio = 1.5f;
        // Width and height are the reference size for copyForBitmap's radius scaling.
        this.width = 100;
        this.height = 100;
        this.aRadius = 50;
        this.bRadius = 50;
        this.angle = 0.7853982f;
        this.startColor = new float[]{1,1, 1, 1};
        this.endColor = new float[]{0,0, 0, 1};
        this.transparency = 0.7f;
        this.blendMode = 3;
        this.duoType = DuoType.RADIAL;
        this.eraserMode = 0;

        this.duoType = duoType;
    }

    /**
     * Colour arrays are passed by reference, not copied. Eraser mode is not carried over, and
     * onInitialized resets it to off.
     */
    public GPUImageDuoRadialFilter copyForBitmap(Bitmap bitmap) {
        GPUImageDuoRadialFilter filter = new GPUImageDuoRadialFilter(duoType);
        filter.setWidth(bitmap.getWidth());
        filter.setHeight(bitmap.getHeight());

        // Float division: with the default 100x100 size, a 400x200 bitmap gives ratioX 4 and
        // ratioY 2, so radii of 50 become 200 and 100. A stored width or height of 0 yields
        // Infinity or NaN.
        float ratioX = bitmap.getWidth() / width;
        float ratioY = bitmap.getHeight() / height;

        filter.setInnerRadiusRatio(innerRadiusRatio);
        filter.setOuterRadiusRatio(outerRadiusRatio);
        filter.setStartColor(startColor);
        filter.setEndColor(endColor);
        filter.setARadius(aRadius * ratioX);
        filter.setBRadius(bRadius * ratioY);
        // Unlike the radii, the center is passed on unscaled.
        filter.setCenter(center);
        filter.setAngle(angle);
        filter.setBlendMode(blendMode);
        filter.setTransparency(transparency);
        filter.setEffectEnabled(effectEnabled);
        return filter;
    }

    @Override
    public void onInit() {
        super.onInit();

        // Runs after super.onInit so getProgram is available. A name the shader lacks returns -1,
        // and OpenGL ES ignores uniform writes to location -1.
        excludeCirclePointLocation = GLES20.glGetUniformLocation(getProgram(), "excludeCirclePoint");
        widthLocation = GLES20.glGetUniformLocation(getProgram(), "width");
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");
        aRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "aRadius");
        bRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "bRadius");
        cosThetaLocation = GLES20.glGetUniformLocation(getProgram(), "costheta");
        sinThetaLocation = GLES20.glGetUniformLocation(getProgram(), "sintheta");
        innerRadiusRatioLocation = GLES20.glGetUniformLocation(getProgram(), "innerRadiusRatio");
        outerRadiusRatioLocation = GLES20.glGetUniformLocation(getProgram(), "outerRadiusRatio");
        startColorLocation = GLES20.glGetUniformLocation(getProgram(), "startColor");
        endColorLocation = GLES20.glGetUniformLocation(getProgram(), "endColor");
        blendModeLocation = GLES20.glGetUniformLocation(getProgram(), "blendMode");
        transparencyLocation = GLES20.glGetUniformLocation(getProgram(), "transparency");
        duoTypeLocation = GLES20.glGetUniformLocation(getProgram(), "duoType");
        eraserModeLocation = GLES20.glGetUniformLocation(getProgram(), "eraserMode");
        invertEffectsLocation = GLES20.glGetUniformLocation(getProgram(), "invertEffects");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        // Replays the stored values now that the uniform locations are known.
        setCenter(center);
        setWidth(width);
        setHeight(height);
        setAngle(angle);
        setARadius(aRadius);
        setBRadius(bRadius);
        setInnerRadiusRatio(innerRadiusRatio);
        setOuterRadiusRatio(outerRadiusRatio);
        setStartColor(startColor);
        setEndColor(endColor);
        setBlendMode(blendMode);
        setTransparency(transparency);
        setDuoType(duoType);
        setEraserMode(false);
        // NONE never enables the effect, even if effectEnabled was true.
        setEffectEnabled(duoType == DuoType.NONE ? false : effectEnabled);
    }

    public void setCenter(PointF center) {
        this.center = center;
        setPoint(excludeCirclePointLocation, this.center);
    }

    public void setWidth(float width) {
        this.width = width;
        setFloat(widthLocation, width);
    }

    public void setHeight(float height) {
        this.height = height;
        setFloat(heightLocation, height);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        // Cosine and sine are computed on the CPU once per change rather than per pixel.
        setFloat(cosThetaLocation, (float)Math.cos(this.angle));
        setFloat(sinThetaLocation, (float)Math.sin(this.angle));
    }

    public void setARadius(float aRadius) {
        this.aRadius = aRadius;
        setFloat(aRadiusLocation, aRadius);
    }

    public void setBRadius(float bRadius) {
        this.bRadius = bRadius;
        setFloat(bRadiusLocation, bRadius);
    }

    public void setInnerRadiusRatio(float radius) {
        this.innerRadiusRatio = radius;
        setFloat(innerRadiusRatioLocation, innerRadiusRatio);
    }

    public void setOuterRadiusRatio(float radius) {
        this.outerRadiusRatio = radius;
        setFloat(outerRadiusRatioLocation, outerRadiusRatio);
    }

    public void setStartColor(float[] startColor) {
        this.startColor = startColor;
        setFloatVec4(startColorLocation, startColor);
    }

    public void setEndColor(float[] endColor) {
        this.endColor = endColor;
        setFloatVec4(endColorLocation, endColor);
    }

    public void setBlendMode(float blendMode) {
        this.blendMode = blendMode;
        setFloat(blendModeLocation, this.blendMode);
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
        setFloat(transparencyLocation, this.transparency);
    }

    public void setDuoType(DuoType duoType) {
        this.duoType = duoType;
        // For example, RADIAL sends 2.0.
        setFloat(duoTypeLocation, this.duoType.ordinal());
        // The invertEffects value depends on duoType, so it is pushed again after a type change.
        setEffectEnabled(effectEnabled);
    }

    public void setEraserMode(boolean value) {
        this.eraserMode = value ? 1 : 0;
        setFloat(eraserModeLocation, this.eraserMode);
    }

    public void setEffectEnabled(boolean enabled) {
        this.effectEnabled = enabled;
        // The shader receives 1 only when the type is not NONE and enabled is true. For example,
        // CIRCLE with enabled sends 1, and NONE with enabled sends 0.
        setFloat(invertEffectsLocation, duoType == DuoType.NONE ? 0  : (enabled ? 1 : 0));
    }
}
