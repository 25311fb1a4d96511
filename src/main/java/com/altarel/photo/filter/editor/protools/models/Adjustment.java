/*
 * Holds thirteen integer image adjustments for a layer, each written to JSON under the key in its
 * SerializedName annotation. getValue lets callers read any field by FilterCreater.OptionType,
 * copy and reset act on all thirteen fields together, and hasAdjustments reports whether the tonal
 * fields differ from zero. isInitialized is overridden so an Adjustment always counts as
 * initialized, whatever the inherited flag holds.
 */
package com.altarel.photo.filter.editor.protools.models;

import com.altarel.photo.filter.editor.util.FilterCreater;

import com.google.gson.annotations.SerializedName;

public class Adjustment extends Base {



    /**
     * Renaming a field leaves stored data readable, but changing an annotation value breaks
     * reading JSON written under the old key.
     */
    @SerializedName("flipExposure")
    public int exposure;

    @SerializedName("flipGaama")
    public int gamma;

    @SerializedName("flipBrightness")
    public int brightness;

    @SerializedName("flipContrast")
    public int contrast;

    @SerializedName("flipWarmth")
    public int warmth;

    @SerializedName("flipTint")
    public int tint;


    @SerializedName("flipHue")
    public int hue;

    @SerializedName("flipSaturation")
    public int saturation;

    @SerializedName("flipGreen")
    public int green;

    @SerializedName("flipRed")
    public int red;

    @SerializedName("flipBlue")
    public int blue;

    @SerializedName("flipShadow")
    public int shadow;

    @SerializedName("flipHighlight")
    public int highlight;




    /**
     * Copies all thirteen values one by one; a new field must be added here, in reset and, where
     * it applies, in getValue, or a copy will not carry it.
     */
    public Adjustment copy(){
        Adjustment copy = new Adjustment();
        copy.brightness = brightness;
        copy.contrast = contrast;
        copy.exposure = exposure;
        copy.gamma = gamma;
        copy.hue = hue;
        copy.saturation = saturation;
        copy.tint = tint;
        copy.warmth = warmth;
        copy.red = red;
        copy.green = green;
        copy.blue = blue;
        copy.shadow = shadow;
        copy.highlight = highlight;
        return copy;
    }

    /**
     * Options not listed, such as RGB or MIDTONE, fall through to 0, the same value reset gives
     * every field.
     */
    public int getValue(FilterCreater.OptionType option) {
        switch (option){
            case EXPOSURE: return exposure;
            case BRIGHTNESS: return brightness;
            case CONTRAST: return contrast;
            case SATURATION: return saturation;
            case GREEN: return green;
            case RED: return red;
            case BLUE: return blue;
            case WARMTH: return warmth;
            case GAMMA: return gamma;
            case TINT: return tint;
            case SHADOW: return shadow;
            case HIGHLIGHT: return highlight;
            case HUE: return hue;
        }
        return 0;
    }

    /**
     * True when any of brightness, contrast, exposure, shadow, gamma, tint, highlight or warmth is
     * nonzero; hue, saturation, red, green and blue are not consulted.
     */
    public boolean hasAdjustments() {
        if(brightness != 0 ||
                contrast    != 0 ||
                exposure    != 0 ||
                shadow != 0 ||
                gamma  != 0||
                tint  != 0||
                highlight!= 0 ||
                warmth != 0) {
            return true;
        }
        return false;
    }

    public void reset() {
        exposure = 0;
        gamma = 0;
        brightness = 0;
        contrast = 0;
        warmth = 0;
        tint = 0;
        hue = 0;
        saturation = 0;
        green = 0;
        red = 0;
        blue = 0;
        shadow = 0;
        highlight = 0;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }
}
