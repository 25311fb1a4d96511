package com.altarel.photo.filter.editor.template.models;

import java.util.List;

/**
 * Background and layout data for a design: background image or colour, alpha, assets, items and
 * size ratios.
 */
public class ImageData extends BaseModel {

    @i5.c_2("bgImageObj")
    private BGImage bgImageObj;

    @i5.c_2("bgColor")
    private String bgColor;

    @i5.c_2("bgColorAltered")
    private String bgColorAltered;

    @i5.c_2("alpha")
    private double alpha;

    @i5.c_2("assetArray")
    private List<String> assetArray;

    @i5.c_2("designItems")
    private List<DesignItem> designItems;

    /**
     * wRatio and hRatio can only be set here. ratio alone has a getter.
     */
    @i5.c_2("ratio")
    private double ratio;
    @i5.c_2("wRatio")
    private double wRatio;
    @i5.c_2("hRatio")
    private double hRatio;

    public List<String> getAssetArray() {
        return assetArray;
    }

    public void setAssetArray(List<String> assetArray) {
        this.assetArray = assetArray;
    }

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

    public void setHRatio(double hRatio) {
        this.hRatio = hRatio;
    }

    public void setWRatio(double wRatio) {
        this.wRatio = wRatio;
    }
}
