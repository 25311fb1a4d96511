/*
 * Holds a vignette's intensity, the FilterCreater.OptionType kept in selectedIndex (OUTER by
 * default) and a Mask, all serialized under their annotation keys. The mask starts null and is set
 * through setMask or deserialization.
 */
package com.altarel.photo.filter.editor.protools.models;

import com.altarel.photo.filter.editor.util.FilterCreater;

import com.google.gson.annotations.SerializedName;

public class Vignette extends Base {



    @SerializedName("mask")
    private Mask mask;

    @SerializedName("intensity")
    private int intensity = 0;

    @SerializedName("selectedIndex")
    private FilterCreater.OptionType selectedIndex = FilterCreater.OptionType.OUTER;


    public Vignette(){
    }

    public int getIntensity() {
        return intensity;
    }

    public Mask getMask() {
        return mask;
    }

    public FilterCreater.OptionType getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Requires a non-null mask, since it calls mask.copy(); the replacement keeps only type,
     * width, height and aspect, and every other mask setting returns to its default.
     */
    public void reset() {
        this.intensity = 0;
        this.mask = mask.copy();
        this.selectedIndex = FilterCreater.OptionType.OUTER;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setMask(Mask mask) {
        this.mask = mask;
    }

    public void setSelectedIndex(FilterCreater.OptionType selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
