/*
 * Holds JSON-mapped placement data for a path-style shape: offsets, aspect, angle, uid, scale,
 * linked width and height, anchor point and z order. Only rotation and aspect are exposed, through
 * BaseModel overrides that narrow the stored doubles to float.
 */
package com.altarel.photo.filter.editor.template.models;

public class PathStyleShape extends BaseModel {

    @com.google.gson.annotations.SerializedName("xOffset")
    private double xOffset;

    @com.google.gson.annotations.SerializedName("yOffset")
    private double yOffset;

    @com.google.gson.annotations.SerializedName("aspect")
    private double aspect;

    @com.google.gson.annotations.SerializedName("angle")
    private double angle;

    @com.google.gson.annotations.SerializedName("uid")
    private int uid;

    @com.google.gson.annotations.SerializedName("scale")
    private double scale;

    @com.google.gson.annotations.SerializedName("wLinked")
    private double wLinked;

    @com.google.gson.annotations.SerializedName("hLinked")
    private double hLinked;

    @com.google.gson.annotations.SerializedName("anchorPoint")
    private int anchorPoint;

    @com.google.gson.annotations.SerializedName("zOrder")
    private int zOrder;



    /**
     * Returns the stored angle in whatever unit the JSON uses; no conversion is done.
     */
    @Override
    public float getRotation() {
        return (float) angle;
    }

    @Override
    public float getAspect() {
        return (float) aspect;
    }
}
