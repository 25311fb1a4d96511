/*
 * One placed element of a design, read from JSON. It wraps either a BoxItem (itemType 0) or a
 * CanvasItem (itemType 1) and carries its own position, width, angle, aspect, z-order, flip, lock
 * and visibility. setBox and setCanvas set the type, reset the width to 0.5 and copy the child's
 * aspect. The canvas alpha helpers convert between percentages and the canvas's stored fractions.
 * deepCopy duplicates the element by round-tripping it through JSON.
 */
package com.altarel.photo.filter.editor.template.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;

import java.lang.reflect.Modifier;

public class DesignItem extends BaseModel {

    @SerializedName("aspect")
    private double aspect;

    @SerializedName("angle")
    private double angle;

    @SerializedName("box")
    private BoxItem box;

    @SerializedName("canvas")
    private CanvasItem canvas;

    @SerializedName("index")
    private int index = 0;

    @SerializedName("inputScale")
    private float inputScale = 1f;

    @SerializedName("isVisible")
    private boolean visible = true;

    @SerializedName("isLocked")
    private boolean locked = false;

    @SerializedName("xPos")
    private double xPos;

    @SerializedName("yPos")
    private double yPos;

    @SerializedName("width")
    private double width;

    @SerializedName("designZOrder")
    private int zOrder;

    @SerializedName("designEntityId")
    private int entityId;

    @SerializedName("pro")
    private int pro = 0;

    @SerializedName("itemType")
    private int itemType;

    @SerializedName("vFlipped")
    private boolean vFlipped = false;

    @SerializedName("hFlipped")
    private boolean hFlipped = false;

    @SerializedName("isUserAdded")
    private boolean userAdded = false;

    @SerializedName("templateInfo")
    private TemplateInfo templateInfo;

    public TemplateInfo getTemplateInfo() {
        return templateInfo;
    }

    public void setTemplateInfo(TemplateInfo templateInfo) {
        this.templateInfo = templateInfo;
    }

    public boolean isUserAdded() {
        return userAdded;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isHFlipped() {
        return hFlipped;
    }

    public boolean isVFlipped() {
        return vFlipped;
    }

    /**
     * Does nothing when the item holds no box; otherwise the box rescales its images using the
     * current project.
     */
    public void scaleBoxImages(double oldWidth, double newWidth, float canvasRatio) {
        if (getBox() != null)
            getBox().scaleImages(oldWidth, newWidth, canvasRatio);
    }

    public void setAspect(double aspect) {
        this.aspect = aspect;
    }

    public void setBox(BoxItem box) {
        // item type 0 marks a box, 1 a canvas
        this.itemType = 0;
        // Any earlier width is replaced with half the canvas width.
        this.width = 0.5;
        this.box = box;
        // BoxItem does not override getAspect, so this takes BaseModel's value of 1. The box must
        // be non-null because it is read here.
        this.aspect = box.getAspect();
    }

    public void setCanvas(CanvasItem canvas) {
        this.itemType = 1;
        this.width = 0.5;
        this.canvas = canvas;
        // Unlike a box, a canvas returns its own stored aspect, narrowed to float.
        this.aspect = canvas.getAspect();
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setInputScale(float inputScale) {
        this.inputScale = inputScale;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    public void setUserAdded(boolean userAdded) {
        this.userAdded = userAdded;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHFlipped(boolean isHFlipped) {
        this.hFlipped = isHFlipped;
    }

    public void setVFlipped(boolean isVFlipped) {
        this.vFlipped = isVFlipped;
    }

    public void toggleLocked() {
        this.locked = !this.locked;
    }

    public void toggleVisible() {
        this.visible = !this.visible;
    }

    /**
     * For example, 75 is stored on the canvas as 0.75; the call is ignored when there is no
     * canvas.
     */
    public void setCanvasAlpha(int canvasAlpha) {
        if (getCanvas() != null)
            getCanvas().setAlpha(canvasAlpha / 100.0);
    }

    public void setCanvasBgShapeAlpha(int canvasBgShapeAlpha) {
        if (getCanvas() != null) {
            getCanvas().setBgShapeAlpha(canvasBgShapeAlpha);
        }
    }

    @Override
    public float getRotation() {
        return (float) angle;
    }

    @Override
    public float getAspect() {
        return (float) this.aspect;
    }

    @Override
    public float getWidth() {
        return (float) width;
    }

    @Override
    public float getXPos() {
        return (float) xPos;
    }

    @Override
    public float getYPos() {
        return (float) yPos;
    }

    @Override
    public void setAngle(double angle) {
        this.angle = angle;
    }

    @Override
    public void setXPos(double xPos) {
        this.xPos = xPos;
    }

    @Override
    public void setYPos(double yPos) {
        this.yPos = yPos;
    }

    /**
     * Writes this item to JSON with a default Gson and parses it back into a new DesignItem.
     * Anything Gson does not write is missing or at its default in the copy. The parse skips
     * static and protected fields and registers ArrayAdapterFactory for reading.
     */
    public DesignItem deepCopy() {
        String copy = new Gson().toJson(this);
        return new GsonBuilder().
                excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).
                registerTypeAdapterFactory(new ArrayAdapterFactory()).
                create().fromJson(copy, DesignItem.class);
    }

    /* Getters */
    public BoxItem getBox() {
        return box;
    }

    public CanvasItem getCanvas() {
        return canvas;
    }

    public int getEntityId() {
        return entityId;
    }

    public int getZOrder() {
        return zOrder;
    }

    public int getIndex() {
        return index;
    }

    public float getInputScale() {
        return inputScale;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Converts the canvas's fraction back to a percentage, truncating, and reports 100 when there
     * is no canvas.
     */
    public int getCanvasAlpha() {
        if (getCanvas() != null)
            return (int) (getCanvas().getAlpha() * 100.0);
        return 100;
    }

    public int getPro() {
        return pro;
    }

    /**
     * Reports fully opaque (100) when there is no canvas.
     */
    public int getCanvasBgShapeAlpha() {
        if (getCanvas() != null)
            return getCanvas().getBgShapeAlpha();
        return 100;
    }

    /* Extras */
    public boolean isBox() {
        // itemType is set by setBox, setCanvas, setItemType or the JSON; any value other than 0 or
        // 1 makes both checks false.
        return itemType == 0;
    }

    public boolean isCanvas() {
        return itemType == 1;
    }

    public boolean isLocked() {
        return locked;
    }
}
