/*
 * Word-level text style read from JSON: font, spacing and outline settings, plus per-line and
 * per-word TextStyle lists and a long[][] map. getAlpha is the only member with logic, and on
 * first use it also sets outline defaults; the "init" flag keeps that from repeating once the
 * object has been serialized and read again.
 */
package com.altarel.photo.filter.editor.template.models;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class WordStyle extends BaseModel {

    @SerializedName("wordStyleArrayMap")
    private long[][] wordStyleArrayMap;
    @SerializedName("defaultWordStyle")
    private TextStyle defaultWordStyle;
    @SerializedName("fontSizeNormalized")
    private double fontSizeNormalized;
    @SerializedName("fontFamilyName")
    private String fontFamilyName;
    @SerializedName("lineStyleArray")
    private List<TextStyle> lineStyleArray;
    @SerializedName("alignment")
    private int alignment;
    /**
     * Outline thickness and opacity are kept as raw strings here, unlike the numeric outline
     * fields of TextStyle.
     */
    @SerializedName("outlineThickness")
    private String outlineThickness;
    @SerializedName("enableOutline")
    private boolean enableOutline;
    @SerializedName("outlineColor")
    private String outlineColor;
    @SerializedName("outlineOpacity")
    private String outlineOpacity;
    @SerializedName("letterSpacing")
    private double letterSpacing;
    @SerializedName("lineSpacing")
    private double lineSpacing;
    @SerializedName("alpha")
    private double alpha = 1.0;
    /**
     * Read from the JSON key "init"; false means getAlpha has not yet applied its defaults.
     */
    @SerializedName("init")
    private boolean initialized;
    @SerializedName("fontFamilyOriginal")
    private String fontFamilyOriginal;
    @SerializedName("wordStyleArray")
    private List<TextStyle> wordStyleArray;
    @SerializedName("fontName")
    private String fontName;
    @SerializedName("repeatType")
    private int repeatType;

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setAlpha(double alpha) {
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

    public int getAlignment() {
        return alignment;
    }

    /**
     * While initialized is false, the first call sets the flag and overwrites alpha with 1.0,
     * outlineColor with "#FFFFFF" and enableOutline with true, discarding values read from JSON or
     * set earlier through the setters; so getOutlineColor and isEnableOutline can return different
     * values before and after this call.
     */
    public float getAlpha() {
        if (!initialized) {
            initialized = true;
            alpha = 1.0;
            outlineColor = "#FFFFFF";
            enableOutline = true;
        }
        // Values above 1.0 are taken as percentages and the stored value is left as is:
        // setAlpha(80) keeps 80 and every call returns 0.8, while 1.0 or less is returned
        // unchanged.
        if (alpha > 1.0) {
            return (float) (alpha / 100.0);
        }
        return (float) alpha;
    }

    public TextStyle getDefaultWordStyle() {
        return defaultWordStyle;
    }

    public String getFontFamilyName() {
        return fontFamilyName;
    }

    public String getFontName() {
        return fontName;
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

    public List<TextStyle> getLineStyleArray() {
        return lineStyleArray;
    }

    public String getOutlineColor() {
        return outlineColor;
    }

    public List<TextStyle> getWordStyleArray() {
        return wordStyleArray;
    }

    /**
     * Returns the stored array itself, so writes into it change this style.
     */
    public long[][] getWordStyleArrayMap() {
        return wordStyleArrayMap;
    }

    public String getOutlineThickness() {
        return outlineThickness;
    }

    public String getOutlineOpacity() {
        return outlineOpacity;
    }

    public boolean isEnableOutline() {
        return enableOutline;
    }
}
