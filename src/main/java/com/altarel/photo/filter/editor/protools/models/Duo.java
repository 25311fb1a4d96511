/*
 * Stores a two-colour setting as start and end colour strings, a FilterCreater.FilterType blend
 * mode and an integer blend strength, serialized under their annotation keys. The field
 * initializers and reset set the same four defaults, so a new Duo and a reset one hold equal
 * content.
 */
package com.altarel.photo.filter.editor.protools.models;

import com.altarel.photo.filter.editor.util.FilterCreater;

import com.google.gson.annotations.SerializedName;

public class Duo extends Base{


    /**
     * Colour strings are stored exactly as given; no setter checks their format.
     */
    @SerializedName("startColor")
    private String startColor = "#18D6F0" ;

    @SerializedName("endColor")
    private String endColor = "#F43254";

    @SerializedName("blendMode")
    private FilterCreater.FilterType blendMode = FilterCreater.FilterType.BLEND_SOFTLIGHT;

    @SerializedName("blendStrength")
    private int blendStrength = 100;

    public static Duo create() {
        return new Duo();
    }

    public FilterCreater.FilterType getBlendMode() {
        return blendMode;
    }

    public int getBlendStrength() {
        return blendStrength;
    }

    public String getEndColor() {
        return endColor;
    }

    public String getStartColor() {
        return startColor;
    }

    /**
     * Keep these four values in step with the field initializers above, or a reset Duo will differ
     * from a fresh one.
     */
    public void reset() {
        this.startColor = "#18D6F0";
        this.endColor = "#F43254";
        this.blendMode = FilterCreater.FilterType.BLEND_SOFTLIGHT;
        this.blendStrength = 100;
    }

    public void setBlendMode(FilterCreater.FilterType blendMode) {
        this.blendMode = blendMode;
    }

    public void setBlendStrength(int blendStrength) {
        this.blendStrength = blendStrength;
    }

    public void setEndColor(String endColor) {
        this.endColor = endColor;
    }

    public void setStartColor(String startColor) {
        this.startColor = startColor;
    }
}
