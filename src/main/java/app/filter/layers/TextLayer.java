/*
 * Lays out and draws a block of text as separate lines, each with its own style, color span and
 * optional background shapes, plus shapes that sit behind the whole block. The constructor reads
 * the text and shape color dictionaries from the global canvas. It then runs initTextMetrics,
 * which derives typeface, text size, letter spacing, line spacing and alignment from the shared
 * LineStyle, and initChildren, which breaks the trimmed text into lines and builds a LineModel,
 * layout and span for each. Size, font, alignment, spacing and model setters write into the
 * LineStyle and rerun both steps, while color and outline setters only reapply spans on the
 * per-line SpannableStrings cached by line index. initTextMetrics must run before initChildren,
 * because initChildren reads the paint, fontMetrics, alignment and lineSpacing it sets.
 */
package app.filter.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import app.design.ColorUtils;
import app.editor.options2.TemplateOptionsController;

import com.altarel.photo.filter.editor.template.draw.LineModel;
import com.altarel.photo.filter.editor.template.models.GlobalCanvas;
import com.altarel.photo.filter.editor.template.models.IntPair;
import com.altarel.photo.filter.editor.template.models.LineStyle;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.models.Shape;
import com.altarel.photo.filter.editor.template.models.TextStyle;
import com.altarel.photo.filter.editor.template.models.TransformedPair;
import com.altarel.photo.filter.editor.template.project.TemplateProject;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.view.ShadowStrokeSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps lines and spanCache in step: both are rebuilt together in initChildren, and entry i of one
 * belongs to entry i of the other.
 */
public class TextLayer extends TextShape {

    /**
     * One LineModel per laid-out line, in top-to-bottom order; draw walks this list to stack the
     * lines.
     */
    private List<LineModel> lines;
    /**
     * Spannable text of each line, keyed by line index; the color, alpha and outline setters fetch
     * entries by the same index they use in lines.
     */
    private HashMap<Integer, SpannableString> spanCache;

    /**
     * Span most recently set by applyColorSpan, which removes it from the spannable it is given
     * before setting a new one.
     */
    private CharacterStyle currentSpan;
    /**
     * Stays -1 until computeFitScale stores a result.
     */
    private float textScale = -1;

    Map<String, String> textColors = new HashMap<>();
    Map<String, String> shapeColors = new HashMap<>();
    /**
     * Vertical gap that centres the stacked lines inside totalHeight; draw uses it as the first
     * downward translation.
     */
    private float lineOffset = 0;
    /**
     * Chooses which kind of color item collectEditItems reports for each line style.
     */
    private boolean editing = false;

    /**
     * Null dictionaries from the canvas are replaced by empty maps, so later containsKey, get and
     * put calls need no null checks.
     */
    public TextLayer(GlobalCanvas canvas, TransformedPair design) {
        super(canvas, design);
        textColors = canvas.getTextColorDict();
        shapeColors = canvas.getShapeColorDict();
        if (textColors == null)
            textColors = new HashMap<>();

        if (shapeColors == null)
            shapeColors = new HashMap<>();

        initTextMetrics();
        initChildren();
    }

    // Shrink text so that it fits the layer width
    private void fitTextSize(LineStyle lineStyle) {

        // Only shrinks: if the text already fits, nothing changes. Example: width 500 and measured
        // length 625 scale the stored normalized size by 0.8. Text size, letter spacing and paint
        // are then rebuilt with the same formulas initTextMetrics uses.
        int width = (int) getWidthPx();
        float length = measureTextWidth(getGlobalCanvas().getTrimmedText());
        if (length >= width) {
            float ratio = (getPlacement().first * getPlacement().scaleX) / getPlacement().second;
            lineStyle.setFontSizeNormalized(lineStyle.getFontSizeNormalized() * width / length);
            // Because ratio = first * scaleX / second, this reduces to normalized size * first *
            // scaleX * 0.5; for example 0.2 * 1000 * 1 * 0.5 gives 100 px.
            textSize = (float) (lineStyle.getFontSizeNormalized() * getPlacement().second * 0.5 * ratio);
            // Spacing in pixels divided by textSize gives the em units Paint.setLetterSpacing
            // expects; for example spacing 1 with first 1000, scaleX 1 and textSize 100 gives 1.0.
            letterSpacing = (float) lineStyle.getLetterSpacing() * (float) getPlacement().second * 0.1f * ratio / textSize;
            paint = createPaint();
        }

    }


    /**
     * Builds the paint for one line's own layout from the shared text size, typeface and letter
     * spacing plus that line's color, strike and underline.
     */
    private TextPaint createLinePaint(TextStyle lineStyle) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        if (typeface != null)
            paint.setTypeface(typeface);

        // Paint.setLetterSpacing exists only from API 21, so older devices keep the default
        // spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paint.setLetterSpacing(getLetterSpacing());
        }

        String fontColor = lineStyle.getFontColor();

        int color = Color.BLACK;
        // If the color string cannot be parsed, the stack trace is printed and the line is painted
        // black.
        try {
            color = ColorUtils.parseColorString(fontColor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        paint.setColor(color);
        paint.setStrikeThruText(lineStyle.isStrike());
        paint.setUnderlineText(lineStyle.isUnderline());
        return paint;
    }


    //Fetch line configuration based on index
    private TextStyle getLineStyleAt(int index) {
        // The repeat type decides how a line index maps onto the style list: 0 uses the first
        // style for every line, 1 reuses the last style for extra lines, 2 cycles. The list must
        // hold at least one style, because every path ends in a get.
        LineStyle lineModel = getGlobalCanvas().getLineStyle();
        List<TextStyle> lineStyles = lineModel.getLineStyleArray();
        int type = lineModel.getRepeatType();
        switch (type) {
            case 0:
                // always the first style
                index = 0;
                break;

            case 1:
                // clamp to the last style
                if (index >= lineStyles.size()) {
                    index = lineStyles.size() - 1;
                }
                break;

            case 2:
                // wrap around
                if (index > lineStyles.size()) {
                    // Example with three styles: index 4 wraps to 1, and index 3 is left unchanged
                    // here but fails the size check below and returns style 0, which is also the
                    // cyclic answer.
                    index = index % lineStyles.size();
                }
                break;

        }


        if (index < 0) {
            index = 0;
        }

        // Any unknown repeat type or index still out of range falls back to the first style.
        if (lineStyles.size() > index)
            return lineStyles.get(index);

        return lineStyles.get(0);
    }


    private void initTextMetrics() {

        LineStyle lineModel = getGlobalCanvas().getLineStyle();
        // An asset font is tried first; the named system font is the fallback.
        typeface = FontUtils.loadFontFromAsset(lineModel.getFontName());
        if (typeface == null) {
            typeface = FontUtils.loadFont(lineModel.getFontName());
        }

        // Records the font family the first time only, so later font changes keep the first value.
        if (TextUtils.isEmpty(lineModel.getFontFamilyOriginal())) {
            lineModel.setFontFamilyOriginal(lineModel.getFontName());
        }


        float ratio = (getPlacement().first * getPlacement().scaleX) / getPlacement().second;
        textSize = (float) (lineModel.getFontSizeNormalized() * getPlacement().second * 0.5 * ratio);
        letterSpacing = (float) lineModel.getLetterSpacing() * (float) getPlacement().second * 0.1f * ratio / textSize;
        paint = createPaint();

        fitTextSize(lineModel);
        // Alpha value that initChildren applies to each line layout's paint.
        unusedSize = toAlpha(getGlobalCanvas().getLineStyle().getAlpha());

        Rect localRect = new Rect();
        // Measures the cap letter K so that f spans from the top of a capital to the font's
        // descent, a height that ignores the empty space above capitals.
        paint.getTextBounds("K", 0, 1, localRect);
        fontMetrics = paint.getFontMetrics();
        float f = Math.abs(fontMetrics.ascent - localRect.top) + fontMetrics.descent;
        double LineSpacing = lineModel.getLineSpacing();
        // Stores only the extra pixels beyond one line height, plus the font leading. Example:
        // multiplier 1.5 and f = 40 give 20 extra px; multiplier 1 leaves just the leading.
        lineSpacing = new Float((LineSpacing * f) - f) + fontMetrics.leading;
        this.alignment = Layout.Alignment.ALIGN_CENTER;

        // Alignment code 0 is start, 2 is end, and any other value is centre.
        if (lineModel.getAlignment() == 0) {
            this.alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (lineModel.getAlignment() == 2) {
            this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }

        computeMaxLineWidth();


    }


    /**
     * Works out one line's final color and replaces that line's span with either an outline span
     * or a plain color span that covers the whole line.
     */
    private void applyColorSpan(LineModel model, Spannable spannable, TextStyle lineStyle) {
        LineStyle lineModel = getGlobalCanvas().getLineStyle();
        if (currentSpan != null)
            spannable.removeSpan(currentSpan);

        String colorValue = model.style.getFontColor();
        String colorRefValue = "";

        // A color key found in textColors is replaced by its mapped value; an empty or missing
        // mapping falls back to the style's own color string.
        if (textColors != null && textColors.size() > 0) {
            if (textColors.containsKey(model.style.getFontColor())) {
                colorRefValue = textColors.get(model.style.getFontColor());
            }
        }

        String textColor = colorRefValue;
        if (TextUtils.isEmpty(textColor)) {
            textColor = colorValue;
        }

        int value = 0;
        int color = ColorUtils.parseColorString(textColor);

        // Line alpha is treated as a fraction turned into a percent, for example 0.5 becomes 50,
        // which applyAlpha then writes into the color's alpha channel.
        value = (int) (lineModel.getAlpha() * 100);
        color = applyAlpha(color, value);


        // The outline path runs only when an outline color exists and outlines are enabled.
        if (!TextUtils.isEmpty(lineModel.getOutlineColor()) && lineModel.isEnableOutline()) {
            int shadowLevel = 0;
            if (lineModel.getOutlineThickness() != null)
                shadowLevel = Integer.parseInt(lineModel.getOutlineThickness()) * 4;

            int shadowColor = ColorUtils.parseColorString(lineModel.getOutlineColor());
            // A per-line altered outline color takes priority over the shared outline color.
            if (!TextUtils.isEmpty(lineStyle.getOutlineColorAltered()))
                shadowColor = ColorUtils.parseColorString(lineStyle.getOutlineColorAltered());

            if (lineModel.getOutlineOpacity() != null) {
                value = Integer.parseInt(lineModel.getOutlineOpacity());
                // Compound assignment truncates back to int, so opacity 80 at alpha 0.5 becomes
                // 40.
                value *= lineModel.getAlpha();
                shadowColor = applyAlpha(shadowColor, value);
            }
            currentSpan = new ShadowStrokeSpan(shadowColor, shadowLevel, color, null, new Rect());

            // Inclusive-inclusive flags let the span grow with text typed at either end of the
            // line.
            spannable.setSpan(currentSpan, 0, model.text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            currentSpan = new ForegroundColorSpan(color);
            spannable.setSpan(currentSpan, 0, model.text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }


    }


    @Override
    public void setEditing(boolean editing) {
        super.setEditing(editing);
        this.editing = editing;
    }

    @Override
    public float getTextScale() {
        // The base result is ignored; the scale comes from fitting the longest word to the layer
        // width.
        super.getTextScale();
        return computeFitScale();
    }

    @Override
    public float getLetterSpacing2() {
        super.getLetterSpacing2();

        float measured = measureLetterSpacing();
        //clamp letter spacing
        measured = Math.max(0.4f, measured);

        measured = Math.min(1.0f, measured);
        return measured;


    }

    @Override
    public void initChildren() {
        super.initChildren();
        // Fresh collections drop every line and cached span from the previous layout.
        lines = new ArrayList<>();
        spanCache = new HashMap<>();

        width = getWidthPx();
        height = 0;
        // Wraps at 99% of the layer width, leaving a small margin on the right.
        int w = (int) (getWidthPx() * 0.99f);

        //Compute the font height
        Paint.FontMetrics metrics = fontMetrics;
        // Full glyph height from top to bottom; the per-line shapes scale against it.
        float fontHeight = Math.abs(metrics.top - metrics.bottom);


        String trimmedString = getGlobalCanvas().getTrimmedText();
        StaticLayout staticLayout = null;
        // StaticLayout.Builder is used on API 23 and above and the constructor below that. Both
        // add lineSpacing as extra space with multiplier 1 and include font padding, so either
        // branch yields the same line breaks.
        if (Build.VERSION.SDK_INT >= 23) {

            StaticLayout.Builder builder = StaticLayout.Builder.obtain(trimmedString, 0, trimmedString.length(), (TextPaint) paint, w);
            builder.setAlignment(alignment);
            builder.setIncludePad(true);
            builder.setLineSpacing(lineSpacing, 1);

            staticLayout = builder.build();
        } else {
            staticLayout = new StaticLayout(trimmedString, (TextPaint) paint, w, alignment, 1, lineSpacing, true);
        }

        int totalLines = staticLayout.getLineCount();
        for (int i = 0; i < totalLines; i++) {
            TextStyle _lineStyle = getLineStyleAt(i);
            // Stores the line's starting color once, preferring the dictionary mapping of its font
            // color; TextUtils.isEmpty also covers the null that get returns for a missing key.
            if (TextUtils.isEmpty(_lineStyle.getFontColorOriginal())) {
                String colorValue = "";
                if (textColors != null && textColors.size() > 0) {
                    colorValue = textColors.get(_lineStyle.getFontColor());
                }

                if (TextUtils.isEmpty(colorValue)) {
                    _lineStyle.setFontColorOriginal(_lineStyle.getFontColor());
                } else {
                    _lineStyle.setFontColorOriginal(colorValue);
                }
            }
            TextPaint linePaint = createLinePaint(_lineStyle);
            LineModel lineModel = new LineModel();
            // The text between the wrap points of line i is cut out, its newline is removed, and
            // one trailing space is dropped unless it is the only character. For example "Hello "
            // becomes "Hello", while " " stays.
            lineModel.text = trimmedString.substring(staticLayout.getLineStart(i), staticLayout.getLineEnd(i));

            lineModel.text = lineModel.text.replace("\n", "");

            if (lineModel.text.endsWith(" ") && lineModel.text.length() > 1) {
                lineModel.text = lineModel.text.substring(0, lineModel.text.length() - 1);
            }


            lineModel.style = _lineStyle;
            lineModel.lineIndex = i;
            SpannableString spannableString = new SpannableString(lineModel.text);

            StaticLayout layout = null;

            // Each line is laid out again on its own with its own paint, without padding or extra
            // spacing, so its height is a single line's height.
            if (Build.VERSION.SDK_INT >= 23) {

                StaticLayout.Builder builder = StaticLayout.Builder.obtain(spannableString, 0, lineModel.text.length(), linePaint, w);
                builder.setAlignment(alignment);
                builder.setIncludePad(false);
                layout = builder.build();
            } else {
                layout = new StaticLayout(spannableString, linePaint, w, alignment, 0, 0, false);
            }

            lineModel.layout = layout;
            lineModel.layout.getPaint().setAlpha((int) unusedSize);
            // The line width comes from the overall layout, so each shape is sized to the text it
            // sits behind.
            float lineWidth = staticLayout.getLineWidth(i);
            float maxShapeHeight = lineModel.layout.getHeight();

            List<Shape> shapeList = _lineStyle.getShapeObjects();
            for (Shape shape : shapeList) {
                TransformedPair design = getPlacement().copy();
                // Scales the shape so its width equals the line width; for example line width 300
                // with first 1000 gives scaleX 0.3.
                design.scaleX = lineWidth / (float) getPlacement().first;
                design.scaleY = lineWidth / fontHeight;
                shape.setTextBG(true);
                shape.getMetaData().setAttributes(shapeColors);
                // Depth is the layer scale (the line alpha) times 100.
                int depth = (int) (getScale() * 100);
                BaseShapeItem shapeItem = TemplateProject.createShapeLayer(shape, design, depth);
                // lineHeight holds the line's left edge, which draw uses as the x offset for this
                // line's shapes.
                lineModel.lineHeight = staticLayout.getLineLeft(i);
                lineModel.words.add(shapeItem);
                // The line takes the height of the taller of its text layout and its shapes.
                maxShapeHeight = Math.max(shapeItem.getHeight(), maxShapeHeight);
            }

            height += maxShapeHeight;
            applyColorSpan(lineModel, spannableString, _lineStyle);
            lines.add(lineModel);
            // The key is the line index, matching the index the color and outline setters pass to
            // get.
            spanCache.put(new Integer(lineModel.lineIndex), spannableString);

        }

        // Adds spacing only between lines: 3 lines with spacing 10 add 20.
        height += (totalLines - 1) * lineSpacing;
        float layoutHeight = staticLayout.getHeight();
        // The block is at least as tall as the whole wrapped layout. If the summed height is 180
        // and the layout 200, lineOffset becomes 10, which centres the lines.
        float screenHeight = Math.max(height, layoutHeight);
        totalHeight = screenHeight;
        lineOffset = (screenHeight - height) / 2.0f;
        height = screenHeight;

        // compute the shape sizes
        List<Shape> shapeList = getGlobalCanvas().getShapeObjects();
        for (Shape shape : shapeList) {
            TransformedPair design = getPlacement().copy();
            float ratio = (float) w / getPlacement().first;
            design.scaleX = ratio;
            // Reduces to w / totalHeight, so the shape's height ratio follows the text block's
            // height.
            design.scaleY = (design.scaleX * design.first) / totalHeight;
            // The shape's own color attributes win; without them the canvas shape dictionary is
            // used.
            design.extras = shape.getMetaData().getAttributes() == null ? getGlobalCanvas().getShapeColorDict() : shape.getMetaData().getAttributes();
            shape.setTextBG(true);
            BaseShapeItem shapeItem = TemplateProject.createShapeLayer(shape, design, (int) (getScale() * 100));
            // The layer grows to hold its largest background shape in each dimension.
            width = shapeItem.getWidth() > width ? shapeItem.getWidth() : width;
            height = shapeItem.getHeight() > height ? shapeItem.getHeight() : height;
            children.add(shapeItem);
        }
        // getAspectRatio returns totalHeight, so this is the layer width per pixel of text height.
        scaleFactor = getWidthPx() / getAspectRatio();
    }


    // Raise letter spacing in steps until the longest word no longer fits the width
    public float measureLetterSpacing() {
        String longest = getLongestLine();
        Rect bound = new Rect();
        TextPaint paint = createPaint();
        paint.getTextBounds(longest, 0, longest.length(), bound);
        float ratio = (getPlacement().first * getPlacement().scaleX) / getPlacement().second;
        boolean validLetterSpacing = true;
        float finalLetterSpacing = 0;
        // Tries spacing steps i = 0, 5, 10 and so on (0, 0.5, 1.0 before the pixel conversion) and
        // stops at the first spacing whose width reaches the layer width. That spacing is the last
        // one assigned. An empty word skips the loop and returns 0.
        for (int i = 0; validLetterSpacing && longest.length() > 0; i += 5) {

            float letterSpacing = (i / 10.0f) * (float) getPlacement().second * 0.1f * ratio / textSize;
            paint.setLetterSpacing(letterSpacing);
            float width = paint.measureText(longest);
            validLetterSpacing = width < getWidthPx();
            finalLetterSpacing = letterSpacing;
        }
        // Takes 70% of the first spacing that no longer fits.
        finalLetterSpacing *= 0.7f;
        return finalLetterSpacing;
    }


    //Scale is taken from the line style's alpha
    @Override
    public float getScale() {
        // The line style alpha stands in for the scale whenever a line style exists; initChildren
        // multiplies it by 100 to get shape depth.
        if (getGlobalCanvas().getLineStyle() != null) {
            return getGlobalCanvas().getLineStyle().getAlpha();
        } else {
            return super.getScale();
        }
    }

    /**
     * Returns the longest single word, not a line: newlines become spaces, the text is split on
     * spaces, and ties keep the first word. Example: "a bcd ef" returns "bcd", and empty text
     * returns "".
     */
    public String getLongestLine() {

        String trimmedText = getGlobalCanvas().getTrimmedText().replaceAll("\n", " ");
        String words[] = trimmedText.split(" ");


        // The appended space makes the scan below store the last word as well.
        trimmedText = trimmedText + " ";
        String textBuffer = "";
        int wordCount = 0;
        //To detect the longest word
        for (int i = 0; i < trimmedText.length(); i++) {

            if (trimmedText.charAt(i) != ' ') {
                textBuffer += trimmedText.charAt(i);
            } else if (words.length > wordCount) {
                words[wordCount] = textBuffer;
                wordCount++;
                textBuffer = "";
            }
        }

        String shortest = words[0];
        String longest = words[0];
        for (int i = 0; i < wordCount; i++) {
            if (shortest.length() > words[i].length()) {
                shortest = words[i];
            }

            if (longest.length() < words[i].length()) {
                longest = words[i];
            }
        }

        return longest;

    }


    /**
     * alphaFactor is a percent; 100 returns the color untouched, and other values become factor *
     * 256 / 100 in the alpha channel, so 50 gives 128 with red, green and blue kept.
     */
    public int applyAlpha(int color, int alphaFactor) {
        if (alphaFactor != 100) {
            int alpha = (alphaFactor * 256) / 100;
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            color = Color.argb(alpha, red, green, blue);            // same color with the new alpha channel
        }
        return color;
    }


    @Override
    public void applyStyleChange(NamedKey named) {
        super.applyStyleChange(named);
        for (LineModel lineModel : lines) {
            // A flagged change is a text color: every line gets the new value, its layout paint,
            // the dictionary entry under named.name and a new span. Unflagged changes go to the
            // line shapes and then to the layer shapes.
            if (named.flag) {
                if (textColors.containsKey(named.name)) {
                    lineModel.style.setFontColor(named.value);
                    lineModel.layout.getPaint().setColor(ColorUtils.parseColorString(lineModel.style.getFontColor()));
                    textColors.put(named.name, named.value);
                    applyColorSpan(lineModel, spanCache.get(lines.indexOf(lineModel)), lineModel.style);
                } else {
                    lineModel.style.setFontColor(named.value);
                    lineModel.layout.getPaint().setColor(ColorUtils.parseColorString(lineModel.style.getFontColor()));
                    textColors.put(named.name, named.value);
                    applyColorSpan(lineModel, spanCache.get(lines.indexOf(lineModel)), lineModel.style);
                }
            } else if (lineModel.words != null) {
                for (BaseShapeItem item : lineModel.words)
                    item.applyStyleChange(named);
            }
        }

        if (children != null && named.flag == false) {
            for (BaseShapeItem childItem : getShapeChildren())
                childItem.applyStyleChange(named);
        }
    }

    @Override
    public void setAlignment(int type) {
        super.setAlignment(type);
        LineStyle model = getGlobalCanvas().getLineStyle();
        // Whatever is assigned here is recomputed by initTextMetrics from the model, so the code
        // stored in the LineStyle is what takes effect; codes other than 0 and 2 give centre.
        if (type == 0) {
            this.alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (type == 2) {
            this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if (type == 1) {
            this.alignment = Layout.Alignment.ALIGN_CENTER;
        }
        model.setAlignment(type);
        initTextMetrics();
        initChildren();
        notifyChanged();

    }

    @Override
    public int getOptionValue(FilterCreater.OptionType type) {
        return super.getOptionValue(type);
    }

    @Override
    public void setFontName(String name, String fontName) {
        // initTextMetrics reloads the typeface from the line style's font name, so that name must
        // be set before the rebuild.
        typeface = FontUtils.loadFontFromAsset(fontName);
        if (typeface == null) {
            typeface = FontUtils.loadFont(fontName);
        }
        LineStyle lineModel = getGlobalCanvas().getLineStyle();
        lineModel.setFontName(fontName);
        lineModel.setFontFamilyName(name);
        initTextMetrics();
        initChildren();
        computeMaxLineWidth();

        notifyChanged();
    }

    /**
     * Example: layer width 500, longest word 250 px wide and normalized size 0.2 give 0.2 * 2 *
     * 0.9 = 0.36. An empty word has zero width, and the float division then yields Infinity.
     */
    public float computeFitScale() {
        LineStyle lineModel = getGlobalCanvas().getLineStyle();
        float targetWidth = getWidthPx();
        String longest = getLongestLine();
        longest.replaceAll("\n", " ");
        Rect bounds = new Rect();
        paint.getTextBounds(longest, 0, longest.length(), bounds);
        float scaleFactor = targetWidth / bounds.width();
        textScale = (float) (lineModel.getFontSizeNormalized() * scaleFactor) * 0.9f;
        return textScale;
    }


    @Override
    public void setSizePercent(int value) {
        super.setSizePercent(value);
        LineStyle lineModel = getGlobalCanvas().getLineStyle();
        // The percent becomes a normalized size, so 25 gives 0.25; fitTextSize may shrink it again
        // during the rebuild if the text is too wide.
        float fontSize = value / 100.0f;
        lineModel.setFontSizeNormalized(fontSize);

        initTextMetrics();
        initChildren();
        computeMaxLineWidth();
        notifyChanged();
    }


    @Override
    public void setLineSpacing(float lineSpacing) {
        // Writes the value into the shared line style, then rebuilds metrics and lines, which read
        // it back.
        super.setLineSpacing(lineSpacing);
        LineStyle lineModel = getGlobalCanvas().getLineStyle();
        lineModel.setLetterSpacing(lineSpacing);
        initTextMetrics();
        initChildren();
        notifyChanged();
    }

    @Override
    public void setCharSpacing(float charSpacing) {
        // Writes into the shared line style and rebuilds, so the spacing is read back by
        // initTextMetrics.
        super.setCharSpacing(charSpacing);
        LineStyle lineModel = getGlobalCanvas().getLineStyle();
        lineModel.setLineSpacing(charSpacing);
        initTextMetrics();
        initChildren();
        notifyChanged();
    }


    @Override
    public void setAlpha2(int value) {
        super.setAlpha2(value);
        getGlobalCanvas().getLineStyle().setAlpha(value);
        // Spans are reapplied because applyColorSpan writes the line alpha into the span color;
        // updating only the paint alpha would leave span colors unchanged.
        for (LineModel lineModel : lines) {
            lineModel.layout.getPaint().setAlpha(toAlpha(getGlobalCanvas().getLineStyle().getAlpha()));
            if (lineModel.words != null && lineModel.words.size() > 0) {
                for (BaseShapeItem shapeItem : lineModel.words)
                    shapeItem.getPaint().setAlpha(toAlpha(getGlobalCanvas().getLineStyle().getAlpha()));
            }
            applyColorSpan(lineModel, spanCache.get(lines.indexOf(lineModel)), lineModel.style);

        }

        if (children != null) {
            for (BaseShapeItem shapeItem1 : getShapeChildren())
                shapeItem1.setAlpha2(value);
        }

    }


    @Override
    public void applyColorChange(NamedKey named) {
        super.applyColorChange(named);
        // Setting an outline color also turns outlines on, and each line's altered color is set so
        // that applyColorSpan prefers it.
        getGlobalCanvas().getLineStyle().setEnableOutline(true);
        getGlobalCanvas().getLineStyle().setOutlineColor(named.value);
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).style.setOutlineColorAltered(named.value);
            applyColorSpan(lines.get(i), spanCache.get(i), lines.get(i).style);
        }
    }

    @Override
    public void setOutlineOpacity(int opacity) {
        super.setOutlineOpacity(opacity);
        // Enables outlines and writes the same opacity on every pass before each line's span is
        // rebuilt.
        getGlobalCanvas().getLineStyle().setEnableOutline(true);
        for (int k = 0; k < lines.size(); k++) {
            getGlobalCanvas().getLineStyle().setOutlineOpacity(opacity);
            applyColorSpan(lines.get(k), spanCache.get(k), lines.get(k).style);
        }
    }

    @Override
    public void setOutlineThickness(int thickness) {
        super.setOutlineThickness(thickness);
        getGlobalCanvas().getLineStyle().setEnableOutline(true);
        for (int k = 0; k < lines.size(); k++) {
            LineStyle lineStyle = getGlobalCanvas().getLineStyle();
            lineStyle.setOutlineThickness(String.valueOf(thickness));
            applyColorSpan(lines.get(k), spanCache.get(k), lines.get(k).style);
            // An empty opacity defaults to 100.
            if (TextUtils.isEmpty(lineStyle.getOutlineOpacity())) {
                lineStyle.setOutlineOpacity(100);
            }
        }
    }


    @Override
    public void setModel(IntPair sizeModel) {
        super.setModel(sizeModel);
        initTextMetrics();
        initChildren();
        notifyChanged();
    }

    @Override
    public void setLayerIndex(int layerIndex) {
        super.setLayerIndex(layerIndex);
    }

    @Override
    public void setText(String fontPath) {
        super.setText(fontPath);
        getGlobalCanvas().setTextToRender(fontPath);
        fitTextSize(getGlobalCanvas().getLineStyle());
        initChildren();
        computeMaxLineWidth();
        notifyChanged();

    }

    @Override
    public float getTopPx() {
        // Matches the topOffset translation applied in draw.
        return super.getTopPx()+topOffset;
    }

    @Override
    public void onTransformChanged(float sx, float sy, int size) {
        super.onTransformChanged(sx, sy, size);
        //update the text scale
        computeFitScale();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // save and restore undo every translation below, so the canvas returns to its prior state
        // for other layers.
        canvas.save();
        canvas.translate(0, topOffset);

        // Layer shapes are drawn first so that they sit behind all the lines.
        for (BaseShapeItem shapeItem : getShapeChildren())
            shapeItem.draw(canvas);

        float offset = lineOffset;
        for (LineModel line : lines) {
            // move down by the previous line's height before drawing this line
            canvas.translate(0, offset);
            float shapeHeight = 0;
            for (BaseShapeItem shapeItem : line.words) {
                // Shifts right to the line's left edge for the shape, then shifts back so the text
                // layout draws at x 0.
                canvas.translate(line.lineHeight, 0);
                shapeItem.draw(canvas);
                shapeHeight = shapeItem.getHeight();
                canvas.translate(-line.lineHeight, 0);
            }

            line.layout.draw(canvas);
            // shapeHeight holds the last shape drawn, so with several shapes only the last one
            // counts here.
            offset = Math.max(line.layout.getHeight(), shapeHeight);
            offset += lineSpacing;
            float lineAsc = line.layout.getLineAscent(0);
            if (offset < Math.abs(lineAsc)) {
                offset = Math.abs(lineAsc);
            }
        }

        canvas.restore();
    }

    @Override
    protected void onRotationChanged(float rotation) {
        super.onRotationChanged(rotation);
        initChildren();
        float ratio = (getPlacement().first * getPlacement().scaleX) / getPlacement().second;
        // Inverts the text size formula of initTextMetrics. Example: textSize 100, first 1000 and
        // scaleX 1 give 100 / 500 = 0.2.
        float size = textSize / ((getPlacement().second * 0.5f) * ratio);
        getGlobalCanvas().getLineStyle().setFontSizeNormalized(size);
    }

    @Override
    public boolean isOutlined() {
        LineStyle lineStyle = getGlobalCanvas().getLineStyle();
        return lineStyle.isEnableOutline();
    }

    @Override
    public void collectEditItems(List<NamedKey> items) {
        super.collectEditItems(items);
        GlobalCanvas canvas = getGlobalCanvas();
        // Reports a color item only for shapes whose attribute dictionary maps their color key.
        if (canvas.getShapeObjects() != null && canvas.getShapeObjects().size() > 0) {
            for (Shape shape : canvas.getShapeObjects()) {
                Map<String, String> shapeDict = shape.getMetaData().getAttributes();
                if (shapeDict != null && shapeDict.containsKey(shape.getMetaData().getColor())) {
                    items.add(TemplateOptionsController.createColorItem(shape.getMetaData().getColor(), shapeDict.get(shape.getMetaData().getColor())));
                }
            }
        }

        if (canvas.isCanvasTypeTwo()) {
            List<TextStyle> _list = canvas.getLineStyle().getLineStyleArray();
            int i = 0;
            for (TextStyle lineItem : _list) {
                // While editing, each line style reports its outline color, altered first, falling
                // back to the original font color when there is no outline color. Otherwise it
                // reports a selected color item with the line index, using the dictionary mapping
                // when one exists.
                if (editing) {
                    String tag = getGlobalCanvas().getLineStyle().getOutlineColor();
                    if (!TextUtils.isEmpty(lineItem.getOutlineColorAltered())) {
                        tag = lineItem.getOutlineColorAltered();
                    }
                    String references = tag != null ? tag : lineItem.getFontColorOriginal();
                    String valueRef = tag != null ? tag : lineItem.getFontColorOriginal();
                    items.add(TemplateOptionsController.createColorItem(references, valueRef));
                } else {
                    if (textColors != null && textColors.containsKey(lineItem.getFontColor())) {
                        items.add(TemplateOptionsController.createSelectedColorItem(lineItem.getFontColor(), textColors.get(lineItem.getFontColor()), i));
                    } else {
                        items.add(TemplateOptionsController.createSelectedColorItem(lineItem.getFontColorOriginal(), lineItem.getFontColor(), i));
                    }
                }

                if (lineItem.getShapeObjects() != null) {
                    for (Shape shape : lineItem.getShapeObjects()) {
                        items.add(TemplateOptionsController.createColorItem(shape.getMetaData().getOriginalColor(), shape.getMetaData().getColor()));
                    }
                }


                i++;
                // a single style is used for every line, so only the first one is listed
                if (canvas.getLineStyle().getRepeatType() == 0) {
                    break;
                }
            }
        }
    }


    @Override
    public void collectStyleItems(List<NamedKey> items) {
        super.collectEditItems(items);
        GlobalCanvas canvas = getGlobalCanvas();
        // The shared outline color is listed first, then any per-line altered outline colors; null
        // styles are skipped.
        if (canvas.isCanvasTypeTwo()) {
            LineStyle model = canvas.getLineStyle();
            items.add(TemplateOptionsController.createColorItem(model.getOutlineColor(), model.getOutlineColor()));
        }

        List<TextStyle> _list = canvas.getLineStyle().getLineStyleArray();
        if (_list != null) {
            for (TextStyle lineItem : _list) {
                if (lineItem == null)
                    continue;
                if (TextUtils.isEmpty(lineItem.getOutlineColorAltered()) == false)
                    items.add(TemplateOptionsController.createColorItem(lineItem.getOutlineColorAltered(), lineItem.getOutlineColorAltered()));
            }
        }
    }


    @Override
    public void collectShapeItems(List<NamedKey> items) {
        super.collectShapeItems(items);
        GlobalCanvas canvas = getGlobalCanvas();
        if (canvas.isCanvasTypeTwo()) {

            List<TextStyle> _list = canvas.getLineStyle().getLineStyleArray();

            List<Shape> shapes = canvas.getShapeObjects();
            if (shapes != null) {
                for (Shape shape : shapes) {
                    Map<String, String> shapeDict = shape.getMetaData().getAttributes();
                    // Uses the dictionary's mapped color when present, otherwise pairs the shape's
                    // original color with its current one.
                    if (shapeDict != null && shapeDict.containsKey(shape.getMetaData().getColor())) {
                        items.add(TemplateOptionsController.createColorItem(shape.getMetaData().getColor(), shapeDict.get(shape.getMetaData().getColor())));
                    } else {
                        items.add(TemplateOptionsController.createColorItem(shape.getMetaData().getOriginalColor(), shape.getMetaData().getColor()));
                    }
                }
            }
        }
    }


    @Override
    public float getScaleFactor() {
        // Before initChildren sets scaleFactor it is 0, and 1 is returned instead so callers never
        // get a zero scale.
        return scaleFactor == 0 ? 1 : scaleFactor;
    }

    @Override
    public boolean toggleOutline(FilterCreater.OptionType type) {
        if (type == FilterCreater.OptionType.THICKNESS) {
            LineStyle lineStyle = getGlobalCanvas().getLineStyle();
            boolean enabled = !(lineStyle.isEnableOutline());
            lineStyle.setEnableOutline(enabled);
            for (int i = 0; i < lines.size(); i++) {
                // Every CharacterStyle on the line is removed, not just currentSpan, so the line
                // is left with one fresh span after the rebuild.
                CharacterStyle[] existingSpans = spanCache.get(i).getSpans(0, (lines.get(i).text.length()) - 0, CharacterStyle.class);

                for (int k = 0; k < existingSpans.length; k++) {
                    spanCache.get(i).removeSpan(existingSpans[k]);
                }
                applyColorSpan(lines.get(i), spanCache.get(i), lines.get(i).style);
            }

            // Returns the new outline state; other option types go to the base class.
            return getGlobalCanvas().getLineStyle().isEnableOutline();
        } else {
            return super.toggleOutline(type);
        }
    }

    @Override
    public float getAspectRatio() {
        // Returns the laid-out text block height from initChildren, which initChildren divides
        // into the width to get scaleFactor.
        return totalHeight;
    }

}
