/*
 * Describes one image item: its type, position, width, file name, filter and blur settings, flip
 * values, aspect ratio and colour adjustments. The adjustments exist in two forms that are kept in
 * step: the pipe-delimited `adjust` string and a SyncDesignData.ImageAdjustments object. setAdjust
 * parses the string into the object right away, while getAdjustWeb builds the object lazily from
 * the string when only the string was loaded. The localPath and timestamp fields carry no
 * serialized name and are set only through their setters in this class.
 */
package com.altarel.photo.filter.editor.template.models;

import android.text.TextUtils;

import com.altarel.photo.filter.editor.models.SyncDesignData;

public class Image extends BaseModel {
    @com.google.gson.annotations.SerializedName("imageType")
    private int imageType;
    @com.google.gson.annotations.SerializedName("xPos")
    private double xPos;
    @com.google.gson.annotations.SerializedName("yPos")
    private double yPos;
    @com.google.gson.annotations.SerializedName("width")
    private double width;
    @com.google.gson.annotations.SerializedName("imgName")
    private String imgName;
    @com.google.gson.annotations.SerializedName("filter")
    private int filter;
    @com.google.gson.annotations.SerializedName("adjust")
    private String adjust;
    @com.google.gson.annotations.SerializedName("filterValue")
    private double filterValue;
    @com.google.gson.annotations.SerializedName("blurStrength")
    private double blurStrength;
    @com.google.gson.annotations.SerializedName("filterName")
    private String filterName;
    /**
     * Both flip fields default to 1, not 0, when the no-arg constructor runs and the JSON has no
     * matching key.
     */
    @com.google.gson.annotations.SerializedName("flipHorizontal")
    protected int flipHorizontal = 1;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @com.google.gson.annotations.SerializedName("imageUid")
    private int imageUid;

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setFilterValue(double filterValue) {
        this.filterValue = filterValue;
    }

    public void setFlipHorizontal(int flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public void setFlipVertical(int flipVertical) {
        this.flipVertical = flipVertical;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    @com.google.gson.annotations.SerializedName("adjustWeb")
    private SyncDesignData.ImageAdjustments adjustWeb;

    @com.google.gson.annotations.SerializedName("aspectWH")
    private double aspectWH;
    @com.google.gson.annotations.SerializedName("flipVertical")
    protected int flipVertical = 1;

    /**
     * Unlike the other fields, these two have no SerializedName annotation.
     */
    protected String localPath;
    protected long timestamp;

    /**
     * Position and width are stored as doubles and narrowed to float for the BaseModel accessors;
     * the setters take doubles.
     */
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
    public void setXPos(double xPos) {
        this.xPos = xPos;
    }

    @Override
    public void setYPos(double yPos) {
        this.yPos = yPos;
    }

    /**
     * Builds the adjustments object only when none exists yet and `adjust` is non-empty; after
     * that the cached object is returned as is. The string is split on a literal '|', which is
     * escaped because '|' is regex alternation. Exactly eight parts are needed, in order:
     * brightness, contrast, exposure, shadow, gamma, highlight, temperature, tint. For example,
     * "1|2|3|4|5|6|7|8" gives brightness "1" and tint "8". String.split drops trailing empty
     * parts, so "1|2|3|4|5|6|7|" yields seven parts and the method returns null.
     */
    public SyncDesignData.ImageAdjustments getAdjustWeb() {
        if(adjustWeb == null && !TextUtils.isEmpty(adjust)){
            String[] adjustments = adjust.split("\\|");
            if(adjustments != null && adjustments.length == 8){
                adjustWeb = new SyncDesignData.ImageAdjustments();
                adjustWeb.setBrightness(adjustments[0]);
                adjustWeb.setContrast(adjustments[1]);
                adjustWeb.setExposure(adjustments[2]);
                adjustWeb.setShadow(adjustments[3]);
                adjustWeb.setGamma(adjustments[4]);
                adjustWeb.setHighlight(adjustments[5]);
                adjustWeb.setTemperature(adjustments[6]);
                adjustWeb.setTint(adjustments[7]);
            }
        }
        return adjustWeb;
    }

    public double getAspectWH() {
        return aspectWH;
    }

    public double getBlurStrength() {
        return blurStrength;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getFilter() {
        return filter;
    }

    public String getFilterName() {
        return filterName;
    }

    public double getFilterValue() {
        return filterValue;
    }

    public int getFlipHorizontal() {
        return flipHorizontal;
    }

    public int getFlipVertical() {
        return flipVertical;
    }

    public String getImgName() {
        return imgName;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Always stores the string, then refills the adjustments object in place when the string
     * splits into eight parts. Callers that kept an earlier result of getAdjustWeb therefore see
     * the new values. An empty or wrongly sized string leaves any earlier object unchanged.
     */
    public void setAdjust(String adjust) {
        this.adjust = adjust;
        if(!TextUtils.isEmpty(adjust)){
            String[] adjustments = adjust.split("\\|");
            if(adjustments != null && adjustments.length == 8){
                if(adjustWeb == null)
                    adjustWeb = new SyncDesignData.ImageAdjustments();
                adjustWeb.setBrightness(adjustments[0]);
                adjustWeb.setContrast(adjustments[1]);
                adjustWeb.setExposure(adjustments[2]);
                adjustWeb.setShadow(adjustments[3]);
                adjustWeb.setGamma(adjustments[4]);
                adjustWeb.setHighlight(adjustments[5]);
                adjustWeb.setTemperature(adjustments[6]);
                adjustWeb.setTint(adjustments[7]);
            }
        }
    }

    public void setAspectWH(double aspectWH) {
        this.aspectWH = aspectWH;
    }

    public void setBlurStrength(double blurStrength) {
        this.blurStrength = blurStrength;
    }
}
