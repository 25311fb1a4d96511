/*
 * Keeps the mask and adjustment settings in fields and mirrors them to shader uniforms. Curve
 * points become a lookup bitmap through ToneCurves.lookup, and uploadAll pushes every other field.
 * onInit looks up the uniform locations by name from NAMES, and onInitialized pushes the current
 * fields. Setters called before the GL program exists therefore only store their values, which
 * take effect at that point. Each setter stores its value and re-uploads all sixteen uniforms, and
 * clone with copyTo carries the settings to a new instance, which subclasses reuse.
 */
package com.altarel.photo.filter.editor.customfilter.duomaskfilters;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;

import app.filter2.BaseBitmapFilter;
import app.model.ShaderLoader;

import filters.ToneCurves;

/**
 * Tone curves and levels applied inside a mask: the foreground mask image, or a shape (circle,
 * radial, rectangle, linear, mirror) placed by centre, radii, angle and the inner and outer
 * radius ratios of its soft edge. invertEffects applies them outside the shape instead.
 */
public class GPUImageDuoMaskFilter extends BaseBitmapFilter implements Cloneable {
    /**
     * The shader gets the ordinal as a float, so NONE is 0 and MIRROR is 6. Reordering the
     * constants changes the number each mask type sends.
     */
    public enum DuoMaskType {
        NONE, FOREGROUND, CIRCLE, RADIAL, RECTANGLE, LINEAR, MIRROR
    }

    private DuoMaskType duoMaskType;
    private Bitmap foregroundMask;
    private PointF[] rgbComposite = ToneCurves.IDENTITY;
    private PointF[] red = ToneCurves.IDENTITY;
    private PointF[] green = ToneCurves.IDENTITY;
    private PointF[] blue = ToneCurves.IDENTITY;
    /**
     * Per-channel levels at index 0 red, 1 green and 2 blue, as setChannelLevels writes them. The
     * defaults map input 0..1 to output 0..1 with middle 1.
     */
    private float[] levelMin = {0f, 0f, 0f};
    private float[] levelMid = {1f, 1f, 1f};
    private float[] levelMax = {1f, 1f, 1f};
    private float[] outputMin = {0f, 0f, 0f};
    private float[] outputMax = {1f, 1f, 1f};
    private boolean applyLevels;
    private PointF center = new PointF(0.5f, 0.5f);
    private float width = 1f;
    private float height = 1f;
    private float angle;
    private float aRadius = 0.25f;
    private float bRadius = 0.25f;
    private float innerRadiusRatio = 0.5f;
    private float outerRadiusRatio = 1f;
    private boolean invertEffects;

    /**
     * Stays null until onInit, and uploadAll uses that to skip uploading before the program
     * exists.
     */
    private int[] handles;

    public GPUImageDuoMaskFilter(DuoMaskType duoMaskType) {
        this(ShaderLoader.loadShader(15), duoMaskType);
    }

    protected GPUImageDuoMaskFilter(String fragmentShader, DuoMaskType duoMaskType) {
        super(fragmentShader);
        this.duoMaskType = duoMaskType;
        // Builds the curve lookup bitmap from the identity points at once, so there is a curve
        // texture before any setter runs.
        updateCurves();
    }

    /**
     * uploadAll addresses handles by index, so index 0 is maskType and index 15 is invertEffects.
     * Adding or reordering a name means changing uploadAll's indices too.
     */
    private static final String[] NAMES = {"maskType", "levelMinimum", "levelMiddle", "levelMaximum",
            "minOutput", "maxOutput", "applyLevels", "center", "width", "height", "angle", "aRadius",
            "bRadius", "innerRadiusRatio", "outerRadiusRatio", "invertEffects"};

    @Override
    public void onInit() {
        super.onInit();
        handles = new int[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            handles[i] = GLES20.glGetUniformLocation(getProgram(), NAMES[i]);
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        uploadAll();
    }

    private void uploadAll() {
        if (handles == null) {
            return;
        }
        // The enum ordinal as a float: CIRCLE gives 2.0.
        setFloat(handles[0], duoMaskType.ordinal());
        setFloatVec3(handles[1], levelMin);
        setFloatVec3(handles[2], levelMid);
        setFloatVec3(handles[3], levelMax);
        setFloatVec3(handles[4], outputMin);
        setFloatVec3(handles[5], outputMax);
        // Booleans go to the shader as 1 or 0 floats.
        setFloat(handles[6], applyLevels ? 1f : 0f);
        setPoint(handles[7], center);
        setFloat(handles[8], width);
        setFloat(handles[9], height);
        setFloat(handles[10], angle);
        setFloat(handles[11], aRadius);
        setFloat(handles[12], bRadius);
        setFloat(handles[13], innerRadiusRatio);
        setFloat(handles[14], outerRadiusRatio);
        setFloat(handles[15], invertEffects ? 1f : 0f);
    }

    public void setDuoMaskType(DuoMaskType duoMaskType) {
        this.duoMaskType = duoMaskType;
        uploadAll();
    }

    public void setForegroundMask(Bitmap mask) {
        foregroundMask = mask;
        // Hands the bitmap to BaseBitmapFilter as the mask. The field keeps it so copyTo can give
        // a copy the same bitmap.
        setMaskBitmap(mask);
    }

    public void setRgbCompositeControlPoints(PointF[] points) {
        rgbComposite = points;
        updateCurves();
    }

    public void setRedControlPoints(PointF[] points) {
        red = points;
        updateCurves();
    }

    public void setGreenControlPoints(PointF[] points) {
        green = points;
        updateCurves();
    }

    public void setBlueControlPoints(PointF[] points) {
        blue = points;
        updateCurves();
    }

    private void updateCurves() {
        // Rebuilds the lookup from all four point sets each time, so changing one channel still
        // uses the current points of the others.
        setBitmap(ToneCurves.lookup(rgbComposite, red, green, blue));
    }

    /** Input black, middle and white point with the output range, for every channel (composite is true for these). */
    public void setLevels(float min, float mid, float max, float minOut, float maxOut, boolean composite) {
        // The same five values go to red, green and blue, then one upload sends them all.
        for (int channel = 0; channel < 3; channel++) {
            setChannelLevels(channel, min, mid, max, minOut, maxOut);
        }
        uploadAll();
    }

    public void setRedLevels(float min, float mid, float max, float minOut, float maxOut, boolean composite) {
        setChannelLevels(0, min, mid, max, minOut, maxOut);
        uploadAll();
    }

    public void setGreenLevels(float min, float mid, float max, float minOut, float maxOut, boolean composite) {
        setChannelLevels(1, min, mid, max, minOut, maxOut);
        uploadAll();
    }

    public void setBlueLevels(float min, float mid, float max, float minOut, float maxOut, boolean composite) {
        setChannelLevels(2, min, mid, max, minOut, maxOut);
        uploadAll();
    }

    /**
     * Writes one index of the five level arrays without uploading; callers upload afterwards.
     */
    private void setChannelLevels(int channel, float min, float mid, float max, float minOut, float maxOut) {
        levelMin[channel] = min;
        levelMid[channel] = mid;
        levelMax[channel] = max;
        outputMin[channel] = minOut;
        outputMax[channel] = maxOut;
    }

    public void setApplyLevels(boolean applyLevels) {
        this.applyLevels = applyLevels;
        uploadAll();
    }

    /**
     * The centre of whichever shape maskType selects. The given PointF object itself is stored.
     */
    public void setExcludeCirclePoint(PointF center) {
        this.center = center;
        uploadAll();
    }

    public void setWidth(float width) {
        this.width = width;
        uploadAll();
    }

    public void setHeight(float height) {
        this.height = height;
        uploadAll();
    }

    public void setAngle(float angle) {
        this.angle = angle;
        uploadAll();
    }

    public void setARadius(float aRadius) {
        this.aRadius = aRadius;
        uploadAll();
    }

    public void setBRadius(float bRadius) {
        this.bRadius = bRadius;
        uploadAll();
    }

    public void setInnerRadiusRatio(float ratio) {
        innerRadiusRatio = ratio;
        uploadAll();
    }

    public void setOuterRadiusRatio(float ratio) {
        outerRadiusRatio = ratio;
        uploadAll();
    }

    public void setInvertEffects(boolean invertEffects) {
        this.invertEffects = invertEffects;
        uploadAll();
    }

    /** A new filter with the same settings, the mask and curves included. */
    @Override
    public GPUImageDuoMaskFilter clone() {
        // This constructor loads the default shader, so a subclass with another shader builds its
        // own instance and calls copyTo, as DuoMaskAdjustmentFilter does.
        GPUImageDuoMaskFilter copy = new GPUImageDuoMaskFilter(duoMaskType);
        copyTo(copy);
        return copy;
    }

    protected void copyTo(GPUImageDuoMaskFilter copy) {
        copy.duoMaskType = duoMaskType;
        copy.rgbComposite = rgbComposite;
        copy.red = red;
        copy.green = green;
        copy.blue = blue;
        // The point arrays are assigned by reference, and updateCurves rebuilds the copy's lookup
        // from them.
        copy.updateCurves();
        // Level arrays are cloned because setChannelLevels writes into them in place. Shared
        // arrays would let one filter's level change reach the other.
        copy.levelMin = levelMin.clone();
        copy.levelMid = levelMid.clone();
        copy.levelMax = levelMax.clone();
        copy.outputMin = outputMin.clone();
        copy.outputMax = outputMax.clone();
        copy.applyLevels = applyLevels;
        // A new PointF, for the same reason as the cloned arrays.
        copy.center = new PointF(center.x, center.y);
        copy.width = width;
        copy.height = height;
        copy.angle = angle;
        copy.aRadius = aRadius;
        copy.bRadius = bRadius;
        copy.innerRadiusRatio = innerRadiusRatio;
        copy.outerRadiusRatio = outerRadiusRatio;
        copy.invertEffects = invertEffects;
        // The mask is passed on only when present, through setForegroundMask, so the copy also
        // sets it with setMaskBitmap.
        if (foregroundMask != null) {
            copy.setForegroundMask(foregroundMask);
        }
    }
}
