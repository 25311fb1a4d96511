/*
 * Holds a design's background and contents: a background image object, background colour and
 * altered colour, alpha, an asset name list, the design items, and ratio values. Gson fills the
 * fields by key. The accessors store and return references, so lists and objects passed in or
 * handed out are shared with this model.
 */
package com.altarel.photo.filter.editor.template.models;

import java.util.List;

public class ImageData extends BaseModel {

    @com.google.gson.annotations.SerializedName("bgImageObj")
    private BGImage bgImageObj;

    @com.google.gson.annotations.SerializedName("bgColor")
    private String bgColor;

    @com.google.gson.annotations.SerializedName("bgColorAltered")
    private String bgColorAltered;

    @com.google.gson.annotations.SerializedName("alpha")
    private double alpha;

    @com.google.gson.annotations.SerializedName("assetArray")
    private List<String> assetArray;

    @com.google.gson.annotations.SerializedName("designItems")
    private List<DesignItem> designItems;

    @com.google.gson.annotations.SerializedName("ratio")
    private double ratio;
    @com.google.gson.annotations.SerializedName("wRatio")
    private double wRatio;
    @com.google.gson.annotations.SerializedName("hRatio")
    private double hRatio;

    public List<String> getAssetArray() {
        return assetArray;
    }

    /**
     * Keeps the caller's list itself, so edits to it show up through getAssetArray.
     */
    public void setAssetArray(List<String> assetArray) {
        this.assetArray = assetArray;
    }

    /**
     * Has no setter here; the list comes from the "designItems" key and is null when that key is
     * absent.
     */
    public List<DesignItem> getDesignItems() {
        return designItems;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColorAltered(String bgColorAltered) {
        this.bgColorAltered = bgColorAltered;
    }

    public String getBgColorAltered() {
        return bgColorAltered;
    }

    public BGImage getBgImageObj() {
        return bgImageObj;
    }

    public void setBgImageObj(BGImage bgImageObj) {
        this.bgImageObj = bgImageObj;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    /**
     * wRatio and hRatio can be set here but have no getter in this class.
     */
    public void setHRatio(double hRatio) {
        this.hRatio = hRatio;
    }

    public void setWRatio(double wRatio) {
        this.wRatio = wRatio;
    }
}
