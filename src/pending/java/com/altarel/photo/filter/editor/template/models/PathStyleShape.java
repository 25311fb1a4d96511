package com.altarel.photo.filter.editor.template.models;

/**
 * Placement data for a path-styled shape: offsets, scale, linked sizes, anchor and z-order.
 */
public class PathStyleShape extends BaseModel {

    @i5.c_2("xOffset")
    private double xOffset;

    @i5.c_2("yOffset")
    private double yOffset;

    @i5.c_2("aspect")
    private double aspect;

    @i5.c_2("angle")
    private double angle;

    @i5.c_2("uid")
    private int uid;

    @i5.c_2("scale")
    private double scale;

    @i5.c_2("wLinked")
    private double wLinked;

    @i5.c_2("hLinked")
    private double hLinked;

    @i5.c_2("anchorPoint")
    private int anchorPoint;

    @i5.c_2("zOrder")
    private int zOrder;



    /**
     * Both getters narrow the stored double to float.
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
