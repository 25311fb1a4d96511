/*
 * Styles a line of text: font names, normalized size, letter and line spacing, alignment, alpha,
 * repeat type, outline settings, and a list of per-segment TextStyle entries. The outline setters
 * write their own field and then push the same value into every TextStyle. The outline getters
 * read from the first TextStyle when the list is non-empty and fall back to their own field
 * otherwise. getAlpha carries a one-time initialization, guarded by the `init` flag, that
 * overwrites alpha and the outline settings.
 */
package com.altarel.photo.filter.editor.template.models;

import java.util.List;

public class LineStyle extends BaseModel {

    /**
     * A percentage; getAlpha divides it by 100, so 50 gives 0.5f.
     */
    @com.google.gson.annotations.SerializedName("alpha")
    private int alpha = 100;

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setEnableOutline(boolean enableOutline) {
        this.enableOutline = enableOutline;
    }

    public void setFontFamilyName(String fontFamilyName) {
        this.fontFamilyName = fontFamilyName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontFamilyOriginal(String fontFamilyOriginal) {
        this.fontFamilyOriginal = fontFamilyOriginal;
    }

    public void setFontSizeNormalized(double fontSizeNormalized) {
        this.fontSizeNormalized = fontSizeNormalized;
    }

    public void setLetterSpacing(double letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setLineSpacing(double lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    /**
     * Loops over lineStyleArray without a null check, so the list must be set; an empty list
     * updates only this object's field.
     */
    public void setOutlineColor(String outlineColor) {
        this.outlineColor = outlineColor;
        for (TextStyle style : getLineStyleArray()) {
            style.setOutlineColor(outlineColor);
        }
    }

    /**
     * Stores a fraction here, for example 75 becomes 0.75, while each TextStyle receives the raw
     * integer 75.
     */
    public void setOutlineOpacity(int outlineOpacity) {
        this.outlineOpacity = (double) outlineOpacity / 100.0D;
        for (TextStyle style : getLineStyleArray()) {
            style.setOutlineOpacity(outlineOpacity);
        }
    }

    /**
     * The thickness string is passed to each TextStyle as its outline stroke.
     */
    public void setOutlineThickness(String outlineStroke) {
        this.outlineThickness = outlineStroke;
        for (TextStyle style : getLineStyleArray()) {
            style.setOutlineStroke(outlineStroke);
        }
    }

    @com.google.gson.annotations.SerializedName("fontFamilyName")
    private String fontFamilyName;

    public String getFontFamilyName() {
        return fontFamilyName;
    }

    @com.google.gson.annotations.SerializedName("lineStyleArray")
    private List<TextStyle> lineStyleArray;

    public List<TextStyle> getLineStyleArray() {
        return lineStyleArray;
    }

    @com.google.gson.annotations.SerializedName("fontSizeNormalized")
    private double fontSizeNormalized;

    @com.google.gson.annotations.SerializedName("letterSpacing")
    private double letterSpacing;

    @com.google.gson.annotations.SerializedName("outlineColor")
    private String outlineColor;

    @com.google.gson.annotations.SerializedName("lineSpacing")
    private double lineSpacing;

    @com.google.gson.annotations.SerializedName("outlineThickness")
    private String outlineThickness;

    @com.google.gson.annotations.SerializedName("outlineOpacity")
    private double outlineOpacity;

    @com.google.gson.annotations.SerializedName("fontFamilyOriginal")
    private String fontFamilyOriginal;

    @com.google.gson.annotations.SerializedName("repeatType")
    private int repeatType;

    @com.google.gson.annotations.SerializedName("alignment")
    private int alignment;

    @com.google.gson.annotations.SerializedName("init")
    private boolean init;

    @com.google.gson.annotations.SerializedName("enableOutline")
    private boolean enableOutline;

    @com.google.gson.annotations.SerializedName("fontName")
    private String fontName;

    public String getFontName() {
        return fontName;
    }

    public int getAlignment() {
        return alignment;
    }

    /**
     * On the first call with `init` false, this sets `init` and overwrites alpha, outline colour
     * and enableOutline, whatever values were loaded. A model loaded with alpha 40 therefore
     * returns 1.0f here. isEnableOutline returns the loaded value until this runs, and true
     * afterwards. Because `init` is serialized, a model saved after this call skips the reset when
     * it is loaded again.
     */
    public float getAlpha() {
        if (!init) {
            init = true;
            alpha = 100;
            outlineColor = "#FFFFFF";
            enableOutline = true;
        }
        return (float) (alpha) / 100;
    }

    public String getFontFamilyOriginal() {
        return fontFamilyOriginal;
    }

    public double getFontSizeNormalized() {
        return fontSizeNormalized;
    }

    public double getLetterSpacing() {
        return letterSpacing;
    }

    public double getLineSpacing() {
        return lineSpacing;
    }

    /**
     * The first TextStyle's getOutlineColorOrFont takes priority; the own outlineColor, including
     * the "#FFFFFF" set by getAlpha, is used only when the list is null or empty.
     */
    public String getOutlineColor() {
        if (getLineStyleArray() != null && getLineStyleArray().size() > 0) {
            return getLineStyleArray().get(0).getOutlineColorOrFont();
        }
        return outlineColor;
    }


    /**
     * The fallback turns the fraction back into a whole percentage string: 0.75 gives "75", and
     * the cast drops any fractional part.
     */
    public String getOutlineOpacity() {
        if (getLineStyleArray() != null && getLineStyleArray().size() > 0) {
            return getLineStyleArray().get(0).getOutlineOpacity();
        }
        return "" + (int) (outlineOpacity * 100);
    }

    /**
     * Uses the first TextStyle's outline stroke when one exists; otherwise it returns the string
     * stored by setOutlineThickness.
     */
    public String getOutlineThickness() {
        if (getLineStyleArray() != null && getLineStyleArray().size() > 0) {
            return getLineStyleArray().get(0).getOutlineStroke();
        }
        return outlineThickness;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public boolean isEnableOutline() {
        return enableOutline;
    }
}
