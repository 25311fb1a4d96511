/*
 * Holds every style setting of one text layer (content, font color and family, sizes, spacing,
 * alignment, and optional background, gradient, shadow and outline parts) and moves them to and
 * from JSON under fixed keys. The JSON constructor reads only the keys that are present, so absent
 * ones keep the field defaults, and toJson writes the same keys back. Style setters create a
 * missing part on first use, and gradient setters make the gradient dominant while the flag-taking
 * font color setters can switch dominance back. The TextPaint exists only after initPaint or
 * setPaint, so font color and family changes reach it only when called after that. Paint, layout
 * and spannable are never serialized. onTextChanged and onGradientColorChanged are called from
 * setters; they and onBoundsChanged are empty here so an overriding class can react.
 */
package com.altarel.photo.filter.editor.text.textmodel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.altarel.photo.filter.editor.models.InstaModes;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.util.FontUtils;

import java.io.Serializable;

import app.text.RenderUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TextModel implements Serializable, Cloneable {

    // Which fill wins when the text is drawn: the gradient or the plain font color
    public static int DOMINANCE_GRADIENT = 1;
    public static int DOMINANCE_COLOR = 2;

    private TextBg bg = null;
    private TextGradient gradient = null;
    private TextShadow shadow = null;
    private TextOutline outline = null;
    private String text = "";
    private int fontColor = Color.WHITE;
    private String fontFamily = null;

    private float fontScaleFactor = 1.f;
    private float fixedWidthMultiplier = 1.f;
    /**
     * Starts as DOMINANCE_COLOR; gradient setters switch it to DOMINANCE_GRADIENT, and
     * setDominance or the flag-taking font color setters can switch it back.
     */
    private int dominance = DOMINANCE_COLOR;
    /**
     * Zero means unset, and initPaint then falls back to 8 sp converted to pixels.
     */
    private float fontSize;
    private float fontSpacing;

    private Rect boundingRect;
    private int lineIndex = 0;
    private int startIndexPos = 0;
    private StaticLayout layout;
    private TextPaint paint;

    private int endIndexPos = 0;

    private float lineSpacingExtra = 0.0f;
    private float lineSpacingFactor = 0.0f;
    private float lineSpacingMultiplier = 1.0f;
    /**
     * Serialized by enum name and read back with valueOf.
     */
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_OPPOSITE;
    private Spannable spannable;

    public TextModel(JSONObject json) {

        Color.parseColor("#0025f5");
        // secondaryColor gets a fixed parsed default so it holds a color before any gradient
        // exists; a gradient read below replaces it with that gradient's end color.
        secondaryColor = Color.parseColor("#e93423");

        // Each key is read only if present, so an absent key leaves the field default;
        // optJSONObject yields null when the value is not a JSON object.
        if (json.has("text_bg")) {
            this.bg = new TextBg(json.optJSONObject("text_bg"));
        }
        if (json.has("text_gradient")) {
            this.gradient = new TextGradient(json.optJSONObject("text_gradient"));
        }
        if (json.has("text_shadow")) {
            this.shadow = new TextShadow(json.optJSONObject("text_shadow"));
        }
        if (json.has("text_outline")) {
            this.outline = new TextOutline(json.optJSONObject("text_outline"));
        }
        if (json.has("text_string")) {
            this.text = json.optString("text_string");
        }
        if (json.has("text_font_color")) {
            this.fontColor = json.optInt("text_font_color");
        }
        if (json.has("text_font_family")) {
            this.fontFamily = json.optString("text_font_family");
        }
        if (json.has("text_font_size")) {
            // optDouble yields NaN for a value that is not a number, and a NaN here later makes
            // toJson stop at this key.
            this.fontSize = (float) json.optDouble("text_font_size");
        }
        if (json.has("text_font_spacing")) {
            this.fontSpacing = (float) json.optDouble("text_font_spacing");
        }
        if (json.has("bounding_rect")) {
            this.boundingRect = RenderUtils.jsonToRect(json.optJSONObject("bounding_rect"));
        }
        if (json.has("line_index")) {
            this.lineIndex = json.optInt("line_index");
        }

        if (json.has("start_index_pos")) {
            this.startIndexPos = json.optInt("start_index_pos");
        }
        if (json.has("end_index_pos")) {
            this.endIndexPos = json.optInt("end_index_pos");
        }

        if (json.has("font_scale_factor")) {
            this.fontScaleFactor = (float) json.optDouble("font_scale_factor");
        }
        if (json.has("font_fixed_width_multiplier")) {
            this.fixedWidthMultiplier = (float) json.optDouble("font_fixed_width_multiplier");
        }

        if (json.has("line_spacing_extra")) {
            this.lineSpacingExtra = (float) json.optDouble("line_spacing_extra");
        }
        if (json.has("line_spacing_factor")) {
            this.lineSpacingFactor = (float) json.optDouble("line_spacing_factor");
        }
        if (json.has("line_spacing_multiplier")) {
            this.lineSpacingMultiplier = (float) json.optDouble("line_spacing_multiplier");
        }

        if (json.has("text_alignment")) {
            // valueOf throws IllegalArgumentException for a string that is not an Alignment
            // constant name, which aborts construction; toJson writes the name via toString, so
            // its own output round-trips.
            this.alignment = Layout.Alignment.valueOf(json.optString("text_alignment"));
        }
        if (json.has("text_dominance")) {
            this.dominance = json.optInt("text_dominance");
        }

        // Copies the stored gradient's end color into secondaryColor so the field matches what the
        // JSON described.
        if (this.gradient != null) {
            this.gradient.getStartColor();
            this.secondaryColor = this.gradient.getEndColor();
        }
        if (this.outline != null) {
            this.outline.getOutlineColor();
            this.outline.getThickness();
        }
    }

    /**
     * Blank model with field defaults and the same secondaryColor default as the JSON constructor;
     * it has no paint until initPaint runs.
     */
    public TextModel() {
        Color.parseColor("#0025f5");
        secondaryColor = Color.parseColor("#e93423");
    }

    /**
     * Copies only font color, family and scale factor. The new model has no paint, so
     * setFontFamily just stores the name, or leaves the family null if the source had none.
     */
    public TextModel copy() {
        TextModel textModel = new TextModel();

        textModel.setFontColor(this.getFontColor());
        textModel.setFontFamily(this.getFontFamily());
        textModel.setFontScaleFactor(this.getFontScaleFactor());

        return textModel;
    }

    /**
     * Object.clone copies fields one by one, so bg, gradient, shadow, outline, paint, layout, rect
     * and spannable objects are shared with the original, and changing one through either model
     * affects both. CloneNotSupportedException cannot arise because the class is Cloneable; it is
     * wrapped only to satisfy the checked signature.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }


    }

    /**
     * Builds a fresh TextPaint from the stored fields and replaces any previous one. Until this
     * runs or setPaint is called, getPaint returns null and setFontColor and setFontFamily change
     * only the fields.
     */
    public void initPaint(Context context) {
        TextPaint paint = new TextPaint(1);
        float textSize = RenderUtils.spToPx(context, 8.0f);
        // Example: fontSize 0 uses spToPx(context, 8), while fontSize 42 goes to setTextSize
        // directly as pixels.
        if (this.fontSize != 0.0f) {
            textSize = this.fontSize;
        }
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.fontColor);
        paint.setTextAlign(Paint.Align.LEFT);

        // setLetterSpacing exists only from API 21, so older versions skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paint.setLetterSpacing(0);
        }
        // A null or empty family keeps the paint's default typeface.
        if (!TextUtils.isEmpty(this.fontFamily)) {
            paint.setTypeface(FontUtils.loadFontFromFile(this.fontFamily));
        }
        this.paint = paint;
    }

    public TextGradient getGradient() {
        return gradient;
    }

    public TextOutline getOutline() {
        return outline;
    }

    public TextPaint getPaint() {
        return paint;
    }

    public TextShadow getShadow() {
        return shadow;
    }

    /**
     * Creates a background if needed. applyStyle gets the current bounding rect, which is null
     * until setBoundingRect or the JSON supplies one.
     */
    public void setBgStyle(LayerEnums.BgStyleType styleType) {
        if (this.bg == null) {
            this.bg = new TextBg();
        }
        bg.applyStyle(styleType, getBoundingRect());
    }

    public void setBgColor(int color) {
        if (this.bg == null) {
            this.bg = new TextBg();
        }
        bg.setColor(color);
    }

    public TextBg setBgImage(int drawable, String fillType, InstaModes.InstaMode.FIT_TYPE fitType) {
        if (this.bg == null) {
            this.bg = new TextBg();
        }

        bg.setShapeStyle(drawable, fillType, fitType);
        return bg;
    }

    /**
     * An existing background is kept in step by passing it the new rect along with its current
     * size; a model without a background just stores the rect.
     */
    public void setBoundingRect(Rect rect) {
        this.boundingRect = rect;

        if (this.getBg() != null) {
            this.getBg().setSizeAndRect(getBg().getSize(), rect);
        }

    }

    public void setDominance(int gradient) {
        this.dominance = gradient;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setEndIndexPos(int endIndexPos) {
        this.endIndexPos = endIndexPos;
    }

    public void setFontColor(int color) {
        this.fontColor = color;
        if (paint != null) {
            this.paint.setColor(color);
        }
    }

    /**
     * With gradient false, dominance is forced to DOMINANCE_COLOR; with true it is left as is, so
     * an active gradient keeps winning.
     */
    public void setFontColorWithDominance(int color, boolean gradient) {
        this.fontColor = color;
        if (paint != null) {
            this.paint.setColor(color);
        }

        if (!gradient) {
            this.setDominance(DOMINANCE_COLOR);
        }
    }

    /**
     * Switches to color only when gradient is false and the passed dominance is DOMINANCE_COLOR.
     * For example, (c, false, DOMINANCE_GRADIENT) updates the color but leaves dominance
     * unchanged.
     */
    protected void setFontColorConditional(int color, boolean gradient, int dominance) {
        this.fontColor = color;
        if (paint != null) {
            this.paint.setColor(color);
        }

        if (!gradient && dominance == DOMINANCE_COLOR) {
            this.setDominance(DOMINANCE_COLOR);
        }
    }

    /**
     * A null family only fires onTextChanged and keeps the previous family. With no paint, the
     * name is stored without notifying. If loading throws, the name stays stored, the paint keeps
     * its old typeface, and no change is signalled.
     */
    public void setFontFamily(String fontFamily) {
        if (fontFamily == null) {
            onTextChanged();
            return;
        }
        this.fontFamily = fontFamily;
        if (this.getPaint() != null) {
            try {
                Typeface font = FontUtils.loadFontFromFile(fontFamily);
                this.getPaint().setTypeface(font);
                onTextChanged();
            } catch (Exception ignored) {
            }
        }
    }

    public void setFixedWidthMultiplier(float fixedWidthMultiplier) {
        this.fixedWidthMultiplier = fixedWidthMultiplier;
    }

    /**
     * Outline setters create a TextOutline on first use. Its fields start at zero, unlike the 100
     * and 5 that the getters below report when no outline exists.
     */
    public void setOutlineColor(int color) {
        if (outline == null) {
            outline = new TextOutline();
        }
        this.outline.setOutlineColor(color);
    }

    public void setOutlineOpacity(int opacity) {
        if (outline == null) {
            outline = new TextOutline();
        }
        this.outline.setOutlineOpacity(opacity);
    }

    public void setOutlineThickness(int spread) {
        if (outline == null) {
            outline = new TextOutline();
        }
        this.outline.setThickness(spread);
    }

    public void setFontScaleFactor(float fontScaleFactor) {

        this.fontScaleFactor = fontScaleFactor;
    }

    public void setFontSpacing(float letterSpacing) {
        this.fontSpacing = letterSpacing;
    }

    /**
     * Stored as the gradient's line direction, and the gradient becomes dominant.
     */
    public void setGradientOffset(float offset) {
        if (gradient == null) {
            gradient = new TextGradient();
        }
        gradient.setLineDirection(offset);
        setDominance(DOMINANCE_GRADIENT);
    }

    /**
     * The same value goes to both the start and end point factors.
     */
    public void setGradientRadius(float radius) {
        if (gradient == null) {
            gradient = new TextGradient();
        }
        gradient.setStartPtFactor(radius);
        gradient.setEndPtFactor(radius);
        setDominance(DOMINANCE_GRADIENT);
    }

    /**
     * The color is kept as secondaryColor and also written as the gradient's end color.
     */
    public void setGradientStartColor(int secondaryColor) {
        if (gradient == null) {
            gradient = new TextGradient();
        }
        this.setSecondaryColor(secondaryColor);
        gradient.setEndColor(secondaryColor);
        setDominance(DOMINANCE_GRADIENT);
    }

    /**
     * Stored as the gradient's line orientation.
     */
    public void setGradientOpacity(float opacity) {
        if (gradient == null) {
            gradient = new TextGradient();
        }
        gradient.setLineOrientation(opacity);
        setDominance(DOMINANCE_GRADIENT);
    }

    /**
     * The hook receives the current secondaryColor, not the new color; the new color becomes the
     * gradient's start color.
     */
    public void setGradientEndColor(int color) {
        if (gradient == null) {
            gradient = new TextGradient();
        }
        this.onGradientColorChanged(secondaryColor);
        gradient.setStartColor(color);
        setDominance(DOMINANCE_GRADIENT);
    }

    public void onGradientColorChanged(int secondaryColor) {
    }

    /**
     * Writes the same keys the JSON constructor reads. Paint, layout and spannable are left out,
     * so a restored model needs initPaint again. Any JSONException is swallowed and the object
     * built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            if (bg != null) {
                json.put("text_bg", bg.toJson());
            }
            if (gradient != null) {
                json.put("text_gradient", gradient.toJson());
            }
            if (shadow != null) {
                json.put("text_shadow", shadow.toJson());
            }
            if (outline != null) {
                json.put("text_outline", outline.toJson());
            }
            json.put("text_string", text);
            json.put("text_font_color", fontColor);
            if (fontFamily != null) {
                json.put("text_font_family", fontFamily);
            }
            // JSONObject.put with a double throws for NaN or infinity, so such a value here or in
            // any later float drops that key and every key after it.
            json.put("text_font_size", fontSize);
            json.put("text_font_spacing", fontSpacing);

            if (boundingRect != null) {
                json.put("bounding_rect", RenderUtils.rectToJson(boundingRect));
            }
            json.put("line_index", lineIndex);
            json.put("start_index_pos", startIndexPos);
            json.put("end_index_pos", endIndexPos);
            json.put("font_scale_factor", fontScaleFactor);
            json.put("font_fixed_width_multiplier", fixedWidthMultiplier);
            json.put("line_spacing_extra", lineSpacingExtra);
            json.put("line_spacing_factor", lineSpacingFactor);
            json.put("line_spacing_multiplier", lineSpacingMultiplier);
            json.put("text_alignment", alignment.toString());
            json.put("text_dominance", dominance);


        } catch (JSONException ignored) {
        }
        return json;
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    /**
     * Resets the point factors to 0 and 1, uses secondaryColor as the start color and primaryColor
     * as the end color, and stores alpha as the line orientation. The secondaryColor field itself
     * is not updated.
     */
    public void setGradient(float direction, int secondaryColor, int primaryColor, float alpha) {
        if (this.gradient == null) {
            this.gradient = new TextGradient();
        }
        this.gradient.setStartPtFactor(0.0f);
        this.gradient.setEndPtFactor(1.0f);
        this.gradient.setStartColor(secondaryColor);
        this.gradient.setEndColor(primaryColor);
        this.gradient.setLineDirection(direction);
        this.gradient.setLineOrientation(alpha);
        setDominance(DOMINANCE_GRADIENT);
    }

    /**
     * Example: lineCount 4 and factor 1.5 give lineSpacingExtra 4 × 0.5 × 1.5 = 3. lineCount stays
     * 0 unless set elsewhere, which gives 0 extra, so it must be set before this call.
     */
    public void setLineSpacingFactor(float lineSpacingFactor) {
        this.lineSpacingExtra = ((float) lineCount) * 0.5f * lineSpacingFactor;
        this.lineSpacingFactor = lineSpacingFactor;
    }

    /**
     * Creates a shadow if needed and overwrites all four of its fields; the shadow setters below
     * change one field each.
     */
    public void setShadow(float xOffset, float yOffset, int primaryColor, float spread) {

        if (this.shadow == null) {
            this.shadow = new TextShadow();
        }
        this.shadow.setXOffsetPercent(xOffset);
        this.shadow.setYOffsetPercent(yOffset);
        this.shadow.setShadowColor(primaryColor);
        this.shadow.setSpreadFactor(spread);
    }

    public void setShadowColor(int primaryColor) {
        if (this.shadow == null) {
            this.shadow = new TextShadow();
        }
        this.shadow.setShadowColor(primaryColor);
    }

    public void setShadowSpread(float spread) {
        if (this.shadow == null) {
            this.shadow = new TextShadow();
        }
        this.shadow.setSpreadFactor(spread);
    }

    /**
     * Builds a new model from the argument rather than from this. The background is rebuilt
     * through setBgImage and a rectangle-fill style, and its size, rect and color are then copied
     * over. The gradient copy takes colors and point factors, the shadow copy takes all four
     * fields, and the outline copy takes color and thickness. Dominance is copied last because
     * setGradientModel forces gradient dominance, which would otherwise flip a color-dominant
     * source. Text, sizes and spacing are not copied.
     */
    public TextModel copyOf(TextModel textModel) {
        TextModel newTextModel = new TextModel();
        if (textModel.bg != null) {
            newTextModel.setBgImage(textModel.getBg().getDrawableId(), textModel.getBg().getFillType(), textModel.getBg().getFitType());
            newTextModel.setBgStyle(LayerEnums.BgStyleType.BG_STYLE_RECTANGLE_FILL);
            newTextModel.getBg().setSize(textModel.getBg().getSize());
            newTextModel.getBg().setRect(textModel.getBg().getRect());
            newTextModel.getBg().setColor(textModel.getBg().getColor());
        }

        TextGradient textGradient = new TextGradient();
        if (textModel.gradient != null) {

            textGradient.setStartColor(textModel.gradient.getStartColor());
            textGradient.setEndColor(textModel.gradient.getEndColor());
            textGradient.setStartPtFactor(textModel.gradient.getStartPtFactor());
            textGradient.setEndPtFactor(textModel.gradient.getEndPtFactor());
            newTextModel.setGradientModel(textGradient);
        }


        TextShadow textShadow = new TextShadow();
        if (textModel.shadow != null) {

            textShadow.setShadowColor(textModel.shadow.getShadowColor());
            textShadow.setSpreadFactor(textModel.shadow.getSpreadFactor());
            textShadow.setXOffsetPercent(textModel.shadow.getXOffsetPercent());
            textShadow.setYOffsetPercent(textModel.shadow.getYOffsetPercent());
            newTextModel.setShadowModel(textShadow);
        }

        TextOutline textOutline = new TextOutline();
        if (textModel.outline != null) {
            textOutline.setOutlineColor(textModel.outline.getOutlineColor());
            textOutline.setThickness(textModel.outline.getThickness());
            newTextModel.setOutline(textOutline);
        }

        newTextModel.setFontColor(textModel.getFontColor());
        newTextModel.setFontFamily(textModel.getFontFamily());
        newTextModel.setFontScaleFactor(textModel.getFontScaleFactor());
        newTextModel.setDominance(textModel.getDominance());

        return newTextModel;
    }

    public void setShadowOffsetX(float xOffset) {
        if (this.shadow == null) {
            this.shadow = new TextShadow();
        }
        this.shadow.setXOffsetPercent(xOffset);
    }

    public void setShadowOffsetY(float yOffset) {

        if (this.shadow == null) {
            this.shadow = new TextShadow();
        }
        this.shadow.setYOffsetPercent(yOffset);
    }


    public Rect getBoundingRect() {
        return boundingRect;
    }

    public void setSpannable(Spannable spannable) {
        this.spannable = spannable;
    }

    public int getDominance() {
        return dominance;
    }

    public int getEndIndexPos() {
        return endIndexPos;
    }

    public int getFontColor() {
        return fontColor;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public float getFixedWidthMultiplier() {
        return fixedWidthMultiplier;
    }

    /**
     * With no outline, reports 100 without creating one.
     */
    public float getOutlineOpacity() {
        if (outline != null) {
            return this.outline.getOutlineOpacity();
        }
        return 100.0f;
    }

    public TextBg getBg() {
        return bg;
    }

    /**
     * With no outline, reports 5 without creating one.
     */
    public float getOutlineThickness() {
        if (outline != null) {
            return this.outline.getThickness();
        }
        return 5.0f;
    }

    /**
     * Replaces the gradient and makes it dominant, whereas setGradientInternal replaces it without
     * touching dominance.
     */
    public void setGradientModel(TextGradient textGradient) {
        this.gradient = textGradient;
        setDominance(DOMINANCE_GRADIENT);
    }

    public float getFontScaleFactor() {
        return fontScaleFactor;
    }

    public void setGradientInternal(TextGradient textGradient, int startColor) {
        this.gradient = textGradient;
    }

    public float getFontSpacing() {
        return fontSpacing;
    }

    /**
     * Passing null removes the outline, and the outline getters then report their defaults.
     */
    public void setOutline(TextOutline textOutline) {
        this.outline = textOutline;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public void setPaint(TextPaint paint) {
        this.paint = paint;
    }

    public float getLineSpacingExtra() {
        return lineSpacingExtra;
    }

    public void setShadowModel(TextShadow shadow) {
        this.shadow = shadow;
    }

    public float getLineSpacingFactor() {
        return lineSpacingFactor;
    }

    public void setBg(TextBg bg) {
        this.bg = bg;
    }

    public float getLineSpacingMultiplier() {
        return lineSpacingMultiplier;
    }

    public Spannable getSpannable() {
        return spannable;
    }

    public int getStartIndexPos() {
        return startIndexPos;
    }

    public void setStartIndexPos(int startIndexPos) {
        this.startIndexPos = startIndexPos;
    }

    public StaticLayout getLayout() {
        return layout;
    }

    public void setLayout(StaticLayout layout) {
        this.layout = layout;
    }


    public String getText() {
        return text;
    }

    /**
     * Only stores the text; unlike setAlignment, it does not call onTextChanged.
     */
    public void setText(String text) {
        this.text = text;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        onTextChanged();
    }

    /**
     * Empty here; setAlignment and setFontFamily call it so an overriding class can react to those
     * changes.
     */
    public void onTextChanged() {

    }

    public void onBoundsChanged(Rect rect) {

    }

    /**
     * Set in both constructors rather than at declaration, and passed to onGradientColorChanged by
     * setGradientEndColor.
     */
    private int secondaryColor;
    protected int anchorStart = 0;
    /**
     * Read by setLineSpacingFactor; no code in this class changes it from 0.
     */
    protected int lineCount = 0;

    /**
     * Gives this model a background (created if missing) with the given colour, size and corner
     * radius.
     */
    public void initBg(int color, int size, float radius) {
        // An existing background keeps whatever else it held; only its color, size and radius
        // change.
        if (this.bg == null) {
            this.bg = new TextBg();
        }
        bg.setColor(color);
        bg.setSize(size);
        bg.setRadius(radius);
    }
}
