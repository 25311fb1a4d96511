/*
 * Groups one layer's settings: an identifier and one model each for curve, level, adjustment, HSL,
 * balance, duo, mask, colorify, vignette and focus. Every field starts null and is filled only
 * through its setter or deserialization, so callers must handle null for any part a layer does not
 * use. Objects are kept by reference and the getters return the same objects, so edits through
 * them change the layer.
 */
package com.altarel.photo.filter.editor.protools.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LayerData implements Serializable {
    @SerializedName("identifier")
    private String identifier ;

    @SerializedName("curve")
    private Curve curve;


    @SerializedName("level")
    private Level level;


    /**
     * The JSON key is adjust while the accessors are getAdjustment and setAdjustment; renaming the
     * field leaves stored data readable, editing the annotation does not.
     */
    @SerializedName("adjust")
    private Adjustment adjust;


    @SerializedName("hsl")
    private HSL hsl;


    @SerializedName("balance")
    private Balance balance;


    @SerializedName("duo")
    private Duo duo;


    /**
     * This mask is a separate field from the mask held inside vignette; setting one does not set
     * the other.
     */
    @SerializedName("mask")
    private Mask mask;


    @SerializedName("colorify")
    private Colorify colorify;


    @SerializedName("vignette")
    private Vignette vignette;


    @SerializedName("focus")
    private Focus focus;

    public Adjustment getAdjustment() {
        return adjust;
    }

    public Balance getBalance() {
        return balance;
    }

    public Colorify getColorify() {
        return colorify;
    }

    public Curve getCurve() {
        return curve;
    }

    public Duo getDuo() {
        return duo;
    }

    public Focus getFocus() {
        return focus;
    }

    public HSL getHsl() {
        return hsl;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Level getLevel() {
        return level;
    }

    public Mask getMask() {
        return mask;
    }

    public Vignette getVignette() {
        return vignette;
    }

    public void setAdjustment(Adjustment adjustment) {
        this.adjust = adjustment;
    }

    public void setBalance(Balance balance) {
        this.balance = balance;
    }

    public void setColorify(Colorify colorify) {
        this.colorify = colorify;
    }

    public void setCurve(Curve curve) {
        this.curve = curve;
    }

    public void setDuo(Duo duo) {
        this.duo = duo;
    }

    public void setFocus(Focus focus) {
        this.focus = focus;
    }

    public void setHsl(HSL hsl) {
        this.hsl = hsl;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setMask(Mask mask) {
        this.mask = mask;
    }

    public void setVignette(Vignette vignette) {
        this.vignette = vignette;
    }
}
