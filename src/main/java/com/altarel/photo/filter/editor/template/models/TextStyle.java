/*
 * Text style model read from JSON whose outline accessors convert units: opacity is held as a
 * 0-to-1 fraction but passed in and out as a percentage, and stroke is held as a tenth of the
 * integer string that is passed in and out.
 */
package com.altarel.photo.filter.editor.template.models;

import android.text.TextUtils;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TextStyle extends BaseModel {
    @SerializedName("outlineOpacity")
    private double outlineOpacity = 1;
    @SerializedName("fontColorOriginal")
    private String fontColorOriginal;

    @SerializedName("shapeObjects")
    private List<Shape> shapeObjects;
    @SerializedName("outlineColorAltered")
    private String outlineColorAltered;

    @SerializedName("styleId")
    private int styleId;
    @SerializedName("fontColor")
    private String fontColor;
    @SerializedName("underline")
    private boolean underline;
    @SerializedName("strike")
    private boolean strike;
    @SerializedName("zOrder")
    private int zOrder;
    @SerializedName("outlineStroke")
    private double outlineStroke;
    /**
     * With this white default, getOutlineColorOrFont falls back to fontColor only when the outline
     * color is null or empty.
     */
    @SerializedName("outlineColor")
    private String outlineColor = "#FFFFFF";

    /**
     * Parses an integer string and stores a tenth of it: "25" becomes 2.5; a non-integer string
     * such as "2.5" throws NumberFormatException.
     */
    public void setOutlineStroke(String outlineStroke) {
        this.outlineStroke = Integer.parseInt(outlineStroke) / 10.0;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getFontColorOriginal() {
        return fontColorOriginal;
    }

    public String getOutlineColorOrFont() {
        if (TextUtils.isEmpty(outlineColor)) {
            return fontColor;
        }
        return outlineColor;
    }

    public String getOutlineColorAltered() {
        return outlineColorAltered;
    }

    /**
     * Multiplies by 100 and truncates toward zero: 0.4 gives "40", and 0.257 gives "25".
     */
    public String getOutlineOpacity() {
        double val = outlineOpacity * 100;
        return (int) val + "";
    }

    /**
     * Reverses setOutlineStroke with truncation: 2.5 gives "25", and 2.57 also gives "25".
     */
    public String getOutlineStroke() {
        double progress = outlineStroke * 10;
        return (int) progress + "";
    }

    public List<Shape> getShapeObjects() {
        return shapeObjects;
    }

    public boolean isStrike() {
        return strike;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontColorOriginal(String fontColorOriginal) {
        this.fontColorOriginal = fontColorOriginal;
    }

    public void setOutlineColor(String outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setOutlineColorAltered(String outlineColorAltered) {
        this.outlineColorAltered = outlineColorAltered;
    }

    /**
     * A percentage is stored as a fraction, so 40 becomes 0.4.
     */
    public void setOutlineOpacity(int outlineOpacity) {
        this.outlineOpacity = outlineOpacity / 100.0;
    }
}
