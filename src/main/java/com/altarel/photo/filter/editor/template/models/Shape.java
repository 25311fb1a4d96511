/*
 * Places one shape on a canvas: aspect, rotation angle, x and y offsets, scale, linked width and
 * height factors, anchor point, z order, a text-background flag, and a ShapeMetadata that
 * describes its look. Aspect, scale and both linked factors default to 1, so a shape built by the
 * no-arg constructor, including by Gson, keeps those values when the keys are absent.
 */
package com.altarel.photo.filter.editor.template.models;

public class Shape extends BaseModel {

    @com.google.gson.annotations.SerializedName("aspect")
    private double aspect = 1;

    /**
     * Stored as a float, unlike the other geometry fields, so getRotation returns it without
     * narrowing.
     */
    @com.google.gson.annotations.SerializedName("angle")
    private float angle;

    @com.google.gson.annotations.SerializedName("xOffset")
    private double xOffset;

    @com.google.gson.annotations.SerializedName("scale")
    private double scale = 1;

    @com.google.gson.annotations.SerializedName("wLinked")
    private double wLinked = 1;

    @com.google.gson.annotations.SerializedName("hLinked")
    private double hLinked = 1;

    @com.google.gson.annotations.SerializedName("yOffset")
    private double yOffset;

    @com.google.gson.annotations.SerializedName("isTextBG")
    private boolean isTextBG = false;

    /**
     * Null unless the "metaData" key was present or setMetaData was called.
     */
    @com.google.gson.annotations.SerializedName("metaData")
    private ShapeMetadata metaData;

    @com.google.gson.annotations.SerializedName("uid")
    private int uid;

    @com.google.gson.annotations.SerializedName("zOrder")
    private int zOrder;

    @com.google.gson.annotations.SerializedName("anchorPoint")
    private int anchorPoint;

    public int getAnchorPoint() {
        return anchorPoint;
    }

    public double getScale() {
        return scale;
    }

    public void setAnchorPoint(int anchorPoint) {
        this.anchorPoint = anchorPoint;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setAspect(double aspect) {
        this.aspect = aspect;
    }

    public void setMetaData(ShapeMetadata metaData) {
        this.metaData = metaData;
    }

    /**
     * The field is named isTextBG, so the setter assigns it without `this`; the getter is
     * isTextBG().
     */
    public void setTextBG(boolean textBG) {
        isTextBG = textBG;
    }

    @Override
    public float getRotation() {
        return angle;
    }

    /**
     * Narrows the double aspect, which defaults to 1, to float for the BaseModel accessor.
     */
    @Override
    public float getAspect() {
        return (float) aspect;
    }

    public ShapeMetadata getMetaData() {
        return metaData;
    }

    public double getHLinked() {
        return hLinked;
    }

    public double getWLinked() {
        return wLinked;
    }

    public double getXOffset() {
        return xOffset;
    }

    public double getYOffset() {
        return yOffset;
    }

    public int getZOrder() {
        return zOrder;
    }

    public boolean isTextBG() {
        return isTextBG;
    }
}
