package com.altarel.photo.filter.editor.protools.models;

import i5.c_2;

import java.io.Serializable;

/**
 * Every part is null until it is set, and nothing here creates defaults. Callers must check each
 * getter for null.
 */
public class LayerData implements Serializable {
    @c_2("identifier")
    private String identifier ;

    @c_2("curve")
    private Curve curve;


    @c_2("level")
    private Level level;


    /**
     * The field is named adjust, while its accessors use Adjustment.
     */
    @c_2("adjust")
    private Adjustment adjust;


    @c_2("hsl")
    private HSL hsl;


    @c_2("balance")
    private Balance balance;


    @c_2("duo")
    private Duo duo;


    @c_2("mask")
    private Mask mask;


    @c_2("colorify")
    private Colorify colorify;


    @c_2("vignette")
    private Vignette vignette;


    @c_2("focus")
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

    /**
     * Setters store the given object itself, so later changes to that object show up in this
     * layer.
     */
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
