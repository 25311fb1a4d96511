package com.altarel.photo.filter.editor.template.models;

/**
 * Shape layer with offsets, rotation, scale and a reference to its metadata.
 */
public class Shape extends BaseModel {

    /**
     * aspect, scale, wLinked and hLinked start at 1 rather than 0. A shape built here therefore
     * has unit scale and size factors.
     */
    @i5.c_2("aspect")
    private double aspect = 1;

    @i5.c_2("angle")
    private float angle;

    @i5.c_2("xOffset")
    private double xOffset;

    @i5.c_2("scale")
    private double scale = 1;

    @i5.c_2("wLinked")
    private double wLinked = 1;

    @i5.c_2("hLinked")
    private double hLinked = 1;

    @i5.c_2("yOffset")
    private double yOffset;

    @i5.c_2("isTextBG")
    private boolean isTextBG = false;

    @i5.c_2("metaData")
    private ShapeMetadata metaData;

    @i5.c_2("uid")
    private int uid;

    @i5.c_2("zOrder")
    private int zOrder;

    @i5.c_2("anchorPoint")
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

    public void setTextBG(boolean textBG) {
        isTextBG = textBG;
    }

    /**
     * angle is already stored as a float, so no narrowing happens here.
     */
    @Override
    public float getRotation() {
        return angle;
    }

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
