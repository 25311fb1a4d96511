/*
 * A text item whose bounds come from a StaticLayout, which updateLayout rebuilds when the text,
 * font or alignment changes. Colours, stroke, shadow and opacity are read only at draw time, so
 * their setters need no relayout. drawContent paints an optional stroke pass and then a fill pass
 * over the same layout, using one shared TextPaint.
 */
package app.overlay.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.File;

/**
 * A text on the sticker canvas. Its size follows the laid-out text. Opacities are percentages
 * (0 to 100); the font is a font file path.
 */
public class TextSticker extends CanvasItem2 {
    private static final float SHADOW_RADIUS = 4f;

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;
    private String fontName;
    private int textColor = Color.BLACK;
    private int strokeColor = Color.BLACK;
    private float strokeWidth;
    private int shadowColor = Color.BLACK;
    private float shadowOpacity;
    private float opacity = 100;

    public TextSticker(Context context) {
        // The default size is 32 scaled pixels, so it follows the user's font-size setting; a
        // scaledDensity of 2 gives 64 px.
        paint.setTextSize(context.getResources().getDisplayMetrics().scaledDensity * 32);
        updateLayout();
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        // Null is stored as an empty string, so updateLayout's split and measureText always have a
        // string to work on.
        this.text = text == null ? "" : text;
        updateLayout();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Unlike setTextAlign, this only stores the alignment, and the current layout keeps the old
     * one until updateLayout runs.
     */
    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        setAlignment(alignment);
        updateLayout();
    }

    public String getFontName() {
        return fontName;
    }

    /** Uses the font file at the given path; a missing file keeps the default typeface. */
    public void setFontName(String fontName) {
        this.fontName = fontName;
        paint.setTypeface(fontName != null && new File(fontName).exists()
                ? Typeface.createFromFile(fontName) : Typeface.DEFAULT);
        updateLayout();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public float getShadowOpacity() {
        return shadowOpacity;
    }

    public void setShadowOpacity(float shadowOpacity) {
        this.shadowOpacity = shadowOpacity;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /** Lays the text out again at its natural width, after the text, font or alignment changed. */
    public void updateLayout() {
        float width = 0;
        // A limit of -1 keeps trailing empty lines. The widest line sets the layout width; for the
        // lines "Hi" and "Hello", the width is the measured width of "Hello".
        for (String line : text.split("\n", -1)) {
            width = Math.max(width, paint.measureText(line));
        }
        layout = new StaticLayout(text, paint, (int) Math.ceil(width), alignment, 1f, 0f, false);
    }

    public void resizeText() {
        updateLayout();
    }

    @Override
    public int getWidth() {
        // An empty text lays out to zero width, and the floor of 1 keeps the item's bounds from
        // collapsing for matrix mapping and hit tests.
        return Math.max(layout.getWidth(), 1);
    }

    @Override
    public int getHeight() {
        return Math.max(layout.getHeight(), 1);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (shadowOpacity > 0) {
            // Shadow opacity is a percentage turned into an alpha, so 40 gives 102. The shadow is
            // offset by half its radius down and to the right.
            int alpha = Math.round(shadowOpacity * 255 / 100);
            paint.setShadowLayer(SHADOW_RADIUS, SHADOW_RADIUS / 2, SHADOW_RADIUS / 2,
                    Color.argb(alpha, Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor)));
        } else {
            paint.clearShadowLayer();
        }
        int alpha = Math.round(opacity * 255 / 100);
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            paint.setAlpha(alpha);
            layout.draw(canvas);
            // The stroke pass carries the shadow, if there is one, and clearing it here keeps the
            // fill pass on top from casting a second shadow.
            paint.clearShadowLayer();
        }
        // setColor also resets alpha, so the opacity alpha is applied again. The paint is left in
        // fill style for the next draw.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setAlpha(alpha);
        layout.draw(canvas);
    }
}
