/*
 * Describes how a shape looks: its SVG source and altered copy, name, colours, alpha, type code,
 * paddings, outline and stroke widths, flip values, SVG flags, and two attribute maps. Several
 * getters derive their result instead of returning a field. The paddings add a shared value to an
 * axis value, opacity and stroke are chosen by svgFill, strokes are scaled into whole steps, and
 * getColor1 writes white into an empty color1.
 */
package com.altarel.photo.filter.editor.template.models;

import android.text.TextUtils;

import java.util.Map;

public class ShapeMetadata extends BaseModel {

    @com.google.gson.annotations.SerializedName("svgString")
    private String svgString;

    @com.google.gson.annotations.SerializedName("svgStringAltered")
    private String svgStringAltered;

    @com.google.gson.annotations.SerializedName("name")
    private String name;

    @com.google.gson.annotations.SerializedName("color")
    private String color;

    @com.google.gson.annotations.SerializedName("color1")
    private String color1;

    /**
     * The non-zero defaults (alpha 1, hideOutline true, outlineOpacity 1, both flips 1) apply when
     * the no-arg constructor runs and the key is absent.
     */
    @com.google.gson.annotations.SerializedName("alpha")
    private double alpha = 1;

    @com.google.gson.annotations.SerializedName("type")
    private int type;

    @com.google.gson.annotations.SerializedName("padding")
    private double padding;

    @com.google.gson.annotations.SerializedName("xPadding")
    private double xPadding;

    @com.google.gson.annotations.SerializedName("yPadding")
    private double yPadding;

    @com.google.gson.annotations.SerializedName("originalColor")
    private String originalColor;

    @com.google.gson.annotations.SerializedName("hideOutline")
    private boolean hideOutline = true;

    /**
     * Two overloads write the same field; a float argument widens to double, so both store the
     * same value.
     */
    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public String getColor1Altered() {
        return color1Altered;
    }

    public void setColor1(String color1) {
        this.color1 = color1;
    }

    public void setFlipHorizontal(int flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public void setFlipVertical(int flipVertical) {
        this.flipVertical = flipVertical;
    }

    public void setHideOutline(boolean hideOutline) {
        this.hideOutline = hideOutline;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalColor(String originalColor) {
        this.originalColor = originalColor;
    }

    @com.google.gson.annotations.SerializedName("outlineStroke")
    private double outlineStroke = 0;

    @com.google.gson.annotations.SerializedName("outlineOpacity")
    private double outlineOpacity = 1;

    public void setOutlineOpacity(double oulineOpacity) {
        this.outlineOpacity = oulineOpacity;
    }

    public void setOutlineStroke(double outlineStroke) {
        this.outlineStroke = outlineStroke;
    }

    @com.google.gson.annotations.SerializedName("isSocial")
    private boolean isSocial;

    @com.google.gson.annotations.SerializedName("svgPathReversed")
    private boolean svgPathReversed;

    /**
     * attributes and extraAttributes carry no SerializedName annotation and are changed here only
     * through their setters, which keep the caller's map.
     */
    private Map<String, String> attributes;

    @com.google.gson.annotations.SerializedName("color1Altered")
    private String color1Altered;

    @com.google.gson.annotations.SerializedName("svgFill")
    private boolean svgFill;

    @com.google.gson.annotations.SerializedName("svgMaintainAspect")
    private boolean svgMaintainAspect;

    private Map<String, String> extraAttributes;

    public void setExtraAttributes(Map<String, String> extraAttributes) {
        this.extraAttributes = extraAttributes;
    }

    @com.google.gson.annotations.SerializedName("stroke")
    private double stroke;

    public void setStroke(double stroke) {
        this.stroke = stroke;
    }

    public void setSvgMaintainAspect(boolean svgMaintainAspect) {
        this.svgMaintainAspect = svgMaintainAspect;
    }

    public void setSvgString(String svgString) {
        this.svgString = svgString;
    }

    public void setSvgStringAltered(String svgStringAltered) {
        this.svgStringAltered = svgStringAltered;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSvgString() {
        return svgString;
    }

    public String getSvgStringAltered() {
        return svgStringAltered;
    }

    public int getType() {
        return type;
    }

    /**
     * Adds the shared padding to the axis padding: padding 4 and xPadding 2 give 6; the vertical
     * version uses yPadding the same way.
     */
    public double getHorizontalPadding() {
        return this.padding + this.xPadding;
    }

    public double getVerticalPadding() {
        return this.padding + this.yPadding;
    }

    public boolean isHideOutline() {
        return hideOutline;
    }

    /**
     * These compare the raw type code; any other value makes both false.
     */
    public boolean isTypeThree() {
        return type == 3;
    }

    public boolean isTypeZero() {
        return type == 0;
    }

    public boolean isSvgFill() {
        return svgFill;
    }

    public boolean isSvgMaintainAspect() {
        return svgMaintainAspect;
    }

    public double getAlpha() {
        return alpha;
    }

    public String getColor() {
        return color;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    @com.google.gson.annotations.SerializedName("flipHorizontal")
    protected int flipHorizontal = 1;

    public int getFlipHorizontal() {
        return flipHorizontal;
    }

    @com.google.gson.annotations.SerializedName("flipVertical")
    protected int flipVertical = 1;

    public int getFlipVertical() {
        return flipVertical;
    }


    public String getName() {
        return name;
    }

    public String getOriginalColor() {
        return originalColor;
    }

    /**
     * When color1 is null or empty, writes "#ffffff" into the field before returning it. After the
     * first call the stored value stays white, including when the model is serialized again.
     */
    public String getColor1() {
        if (TextUtils.isEmpty(color1)) {
            color1 = "#ffffff";
        }
        return color1;
    }

    /**
     * With svgFill set, the outline opacity is used, which defaults to 1; otherwise alpha is used.
     */
    public double getEffectiveOpacity() {
        return svgFill ? outlineOpacity : alpha;
    }

    /**
     * Multiplies by 10 and truncates toward zero: an outlineStroke of 1.25 gives 12.
     */
    public int getOutlineStrokeTenths() {
        return (int) (this.outlineStroke * 10);
    }

    /**
     * Chooses between the same two sources as getEffectiveOpacity: outlineStroke when svgFill is
     * set, and stroke otherwise.
     */
    public double getEffectiveStroke() {
        return svgFill ? outlineStroke : stroke;
    }

    public Map<String, String> getExtraAttributes() {
        return extraAttributes;
    }

    /**
     * Scales stroke by 15 and subtracts 1 from the truncated value. A stroke of 1 gives 15, then
     * 14; a stroke of 0.05 gives 0.75, which is below 1, so the result is 0. Zero and negative
     * strokes also give 0.
     */
    public int getStrokeSteps() {
        float progress = (float) (stroke * 15);
        return progress >= 1 ? (int) progress - 1 : 0;
    }
}
