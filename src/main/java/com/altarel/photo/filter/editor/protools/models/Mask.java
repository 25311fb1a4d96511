/*
 * Describes a mask: a Project.MaskType, a centre point, inner and outer radii, width and height,
 * minor and major radii, an angle, an invert flag, an aspect value, a selectedColor int and
 * several factors, each serialized under its annotation key. Most methods just store and return
 * values; getAspect derives aspect from height and width, and copy carries over only type and
 * size. isInitialized is overridden so a Mask always counts as initialized.
 */
package com.altarel.photo.filter.editor.protools.models;

import android.graphics.PointF;

import com.altarel.photo.filter.editor.protools.project.Project;

import com.google.gson.annotations.SerializedName;

public class Mask extends Base  {



    @SerializedName("maskType")
    private Project.MaskType maskType;

    /**
     * Kept by reference: setCentrePoint stores the caller's PointF and getCentrePoint returns that
     * same object, so edits to it move the mask.
     */
    @SerializedName("centrePoint")
    private PointF centrePoint = new PointF(0.5f, 0.5f);

    @SerializedName("innerRadius")
    private float innerRadius = 0.5f;

    @SerializedName("outerRadius")
    private float outerRadius = 1.5f;

    @SerializedName("width")
    private float width = 100;

    @SerializedName("height")
    private float height = 100;

    @SerializedName("minorRadius")
    private float minorRadius = -1;

    @SerializedName("majorRadius")
    private float majorRadius = -1;

    @SerializedName("angle")
    private float angle=0;

    @SerializedName("invert")
    private boolean invert=false;

    @SerializedName("aspect")
    private float aspect=1.0f;

    @SerializedName("ellipseMultiplierFactor")
    private float ellipseMultiplierFactor = 1.4f;

    @SerializedName("selectedColor")
    private int selectedColor;

    @SerializedName("excludeCircleRadiusFactor")
    private float excludeCircleRadiusFactor = 0.25f;

    @SerializedName("excludeFallOffFactor")
    private float excludeFallOffFactor = 0.1f;


    /**
     * Declared transient, so neither Java serialization nor Gson's default settings write it, and
     * it is null after a load.
     */
    private transient Project.MaskType transientMaskType;

    public Mask(){
    }

    public float getAngle() {
        return angle;
    }

    /**
     * Overwrites the stored aspect with height / width whenever both are nonzero, so a value from
     * setAspect survives only while width or height is 0. Example: width 200 and height 100 give
     * 0.5; the defaults 100 and 100 give 1.0.
     */
    public float getAspect() {
        if (width != 0 && height != 0) {
            this.aspect = height / width;
        }
        return aspect;
    }

    public PointF getCentrePoint() {
        return centrePoint;
    }

    public float getEllipseMultiplierFactor() {
        return ellipseMultiplierFactor;
    }


    public float getExcludeCircleRadiusFactor() {
        return excludeCircleRadiusFactor;
    }

    public float getExcludeFallOffFactor() {
        return excludeFallOffFactor;
    }

    public float getHeight() {
        return height;
    }

    public float getInnerRadius() {
        return innerRadius;
    }

    public float getMajorRadius() {
        return majorRadius;
    }

    public Project.MaskType getMaskType() {
        return maskType;
    }

    public float getMinorRadius() {
        return minorRadius;
    }

    public float getOuterRadius() {
        return outerRadius;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public Project.MaskType getTransientMaskType() {
        return transientMaskType;
    }

    public float getWidth() {
        return width;
    }

    public boolean isInvert() {
        return invert;
    }

    public boolean isCustomized(){
        if(innerRadius != 0.5f && outerRadius != 1.5f && width != 100 && height != 100 && minorRadius != -1 && majorRadius != -1 && angle != -1 && invert && aspect != -1 && ellipseMultiplierFactor != -1.4f && selectedColor != 0 &&excludeCircleRadiusFactor != 0.25f&&excludeFallOffFactor != 0.1f) {
            return  true;
        }
        return false;
    }

    /**
     * Copies maskType, width, height and aspect; every other field, including centre point, radii,
     * angle, invert and the factors, takes its default in the copy. Aspect passes through
     * getAspect, so it is recomputed from height and width first.
     */
    public Mask copy(){
        Mask copy = new Mask();
        copy.setMaskType(getMaskType());
        copy.setWidth(getWidth());
        copy.setHeight(getHeight());
        copy.setAspect(getAspect());
        return copy;

    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    public void setCentrePoint(PointF centrePoint) {
        this.centrePoint = centrePoint;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setEllipseMultiplierFactor(float ellipseMultiplierFactor) {
        this.ellipseMultiplierFactor = ellipseMultiplierFactor;
    }


    public void setExcludeCircleRadiusFactor(float excludeCircleRadiusFactor) {
        this.excludeCircleRadiusFactor = excludeCircleRadiusFactor;
    }

    public void setExcludeFallOffFactor(float excludeFallOffFactor) {
        this.excludeFallOffFactor = excludeFallOffFactor;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setInnerRadius(float innerRadius) {
        this.innerRadius = innerRadius;
    }

    public void setInvert(boolean invert) {
        this.invert = invert;
    }

    public void setMajorRadius(float majorRadius) {
        this.majorRadius = majorRadius;
    }

    public void setMaskType(Project.MaskType maskType) {
        this.maskType = maskType;
    }

    public void setMinorRadius(float minorRadius) {
        this.minorRadius = minorRadius;
    }

    public void setOuterRadius(float outerRadius) {
        this.outerRadius = outerRadius;
    }

    public void setTransientMaskType(Project.MaskType transientMaskType) {
        this.transientMaskType = transientMaskType;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }
}
