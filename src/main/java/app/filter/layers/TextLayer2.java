/*
 * Lays out and draws a text template on Android from the word style held by the shared global
 * canvas. updateMetrics turns that style into a typeface, paint, text size, letter and line
 * spacing and alignment, and initChildren then uses those values to build a StaticLayout over the
 * trimmed text, color each space-separated word with spans and wrap word and whole-text background
 * shapes as shape layers. Most setters write their value into the word style and then call
 * updateMetrics before initChildren, and that order matters because initChildren reads the paint,
 * fontMetrics, lineSpacing and alignment that updateMetrics has just set. The word style and both
 * dictionaries come from the global canvas and are changed in place, so edits made here are
 * visible to anything else reading that canvas. draw paints the background shapes and then the
 * layout, and the collect methods turn the current colors and shapes into NamedKey items for the
 * option controller.
 */
package app.filter.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import com.altarel.photo.filter.editor.template.draw.WordModel;
import com.altarel.photo.filter.editor.template.models.GlobalCanvas;
import com.altarel.photo.filter.editor.template.models.IntPair;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.models.Shape;
import com.altarel.photo.filter.editor.template.models.TextStyle;
import com.altarel.photo.filter.editor.template.models.TransformedPair;
import com.altarel.photo.filter.editor.template.models.WordStyle;
import com.altarel.photo.filter.editor.template.project.TemplateProject;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.view.ShapeTextSpan;
import app.design.ColorUtils;
import app.editor.options2.TemplateOptionsController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TextLayer2 extends TextShape {
    /**
     * Built by initChildren and painted by draw; the constructor runs initChildren, so it is set
     * before the first draw.
     */
    private StaticLayout layout;

    /**
     * Maps a font color string to a replacement color. The constructor replaces it with the canvas
     * text color dictionary, or with an empty map when that is null.
     */
    Map<String, String> colorAliases = new HashMap<>();

    /**
     * Filled from the canvas shape color dictionary and used by collectEditItems to look up shape
     * metadata colors.
     */
    Map<String, String> fontAliases = new HashMap<>();

    /**
     * Character range of one space-separated word in the trimmed text: its start offset and its
     * length, with the single separating space left out.
     */
    class WordRange {
        public int offset;
        public int length;
    }

    private SpannableString spannableText;
    /**
     * Available width divided by the pixel width of the longest word, rewritten by both
     * computeLetterSpacing and computeFontSize.
     */
    float widthScale = 1f;
    /**
     * Stays at -1 until computeFontSize stores the normalized font size multiplied by widthScale.
     */
    private float fitSize = -1f;
    /**
     * Mirrors the flag passed to setEditing; collectEditItems uses it to choose which kind of
     * color item to emit for each word style.
     */
    private boolean editingMode = false;


    /**
     * Null dictionaries are swapped for empty maps so the later containsKey and get calls have a
     * map to work on. updateMetrics must run before initChildren because initChildren needs the
     * paint and font metrics it builds.
     */
    public TextLayer2(GlobalCanvas instance, TransformedPair transform) {
        super(instance, transform);

        colorAliases = instance.getTextColorDict();
        fontAliases = instance.getShapeColorDict();

        if (colorAliases == null) {
            colorAliases = new HashMap<>();
        }
        if (fontAliases == null) {
            fontAliases = new HashMap<>();
        }

        updateMetrics();
        initChildren();
    }

    /**
     * One model per word, rebuilt on every initChildren; applyStyleChange forwards changes to the
     * glyph layers they hold.
     */
    private List<WordModel> wordModels;

    /**
     * Row i of the map lists the word indices that use style i of the list, and the first row
     * containing the index wins. For example, with map {{0,2},{1}}, index 2 returns list.get(0)
     * and index 3 falls back to the default word style. Map entries are longs cast to int before
     * comparison.
     */
    private TextStyle findStyleForIndex(int in) {
        WordStyle wordStyle = getGlobalCanvas().getWordStyle();
        TextStyle defaultWordStyle = wordStyle.getDefaultWordStyle();
        List<TextStyle> list = wordStyle.getWordStyleArray();
        long[][] map = wordStyle.getWordStyleArrayMap();
        for (int i = 0; i < map.length; i++) {
            for (int j = 0; j < map[i].length; j++) {
                if (in == (int) map[i][j]) {
                    return list.get(i);
                }
            }
        }
        return defaultWordStyle;
    }

    private void updateMetrics() {
        WordStyle wordStyle = getGlobalCanvas().getWordStyle();

        // The asset loader is tried first and the second loader is used only when it returns null.
        typeface = FontUtils.loadFontFromAsset(wordStyle.getFontName());

        if (typeface == null) {
            typeface = FontUtils.loadFont(wordStyle.getFontName());
        }
        // The original font family is recorded only once, the first time it is found empty, so
        // later font changes do not overwrite it.
        if (android.text.TextUtils.isEmpty(wordStyle.getFontFamilyOriginal())) {
            wordStyle.setFontFamilyOriginal(wordStyle.getFontName());
        }
        // Width over height of the placement after horizontal scaling; with first 400, scaleX 1
        // and second 200 this gives 2.
        float aspectRatioF = (getPlacement().first * getPlacement().scaleX) / getPlacement().second;

        // Continuing that example with normalized size 0.5: 0.5 * 200 * 0.5 * 2 gives a text size
        // of 100 px.
        this.textSize = (float) (wordStyle.getFontSizeNormalized() * getPlacement().second * 0.5 * aspectRatioF);
        // Divided by textSize so the value is relative to the text size; a stored spacing of 1
        // gives 1 * 200 * 0.1 * 2 / 100 = 0.4.
        this.letterSpacing = (float) wordStyle.getLetterSpacing() * getPlacement().second * 0.1f * aspectRatioF / (textSize);

        paint = createPaint();


        // Word style alpha as a percentage (0.8 becomes 80), passed to applyAlpha for every span
        // color.
        this.unusedSize = wordStyle.getAlpha() * 100;

        this.fontMetrics = paint.getFontMetrics();
        Rect r = new Rect();
        // The bounds of a capital K give its top edge, which is negative above the baseline and is
        // used to correct the ascent below.
        paint.getTextBounds("K", 0, "K".length(), r);

        this.fontMetrics = paint.getFontMetrics();

        // Font height is the descent plus the gap between the ascent and the top of K.
        float fontHeight = this.fontMetrics.descent + Math.abs(this.fontMetrics.ascent - r.top);
        // Extra pixels added between lines: a multiplier of 1.2 with a font height of 50 adds 10
        // px plus the font leading, and a multiplier of 1 adds only the leading. initChildren
        // passes this to StaticLayout as spacingAdd.
        this.lineSpacing = (float) ((wordStyle.getLineSpacing() * fontHeight) - fontHeight) + (fontMetrics.leading);

        // Stored alignment 0 maps to normal and 2 to opposite; any other value, including 1, gives
        // center.
        this.alignment = Layout.Alignment.ALIGN_CENTER;
        if (wordStyle.getAlignment() == 0) {
            this.alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (wordStyle.getAlignment() == 2) {
            this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        computeMaxLineWidth();
    }

    /**
     * Attaches one ShapeTextSpan to a word. initChildren stores the word's start and end character
     * offsets in elt.wordIndex and elt.lineIndex, and those are used here as the span range. The
     * outline settings are read from fallBackStyle, while the fill color comes from elt.style.
     */
    private void applySpan(TextStyle fallBackStyle,
                           WordModel elt,
                           Spannable text,
                           Shape shape) {
        WordStyle wordStyle = getGlobalCanvas().getWordStyle();

        int start = elt.wordIndex;
        int end = elt.lineIndex;


        // With no outline color, or with outlines switched off for the word style, the span gets
        // -1 for both outline color and width and carries only the fill color.
        if (TextUtils.isEmpty(fallBackStyle.getOutlineColorOrFont())
                || !wordStyle.isEnableOutline()) {

            // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
            int fontColor = Color.parseColor(elt.style.getFontColor());
            int finalColor = applyAlpha(fontColor, (int) unusedSize);

            ShapeTextSpan span = new ShapeTextSpan(shape, getPlacement(), -1, -1.0f, finalColor, null,
                    new Rect(), (int) unusedSize);

            text.setSpan(span, start, end,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            int strokeWidth = 0;

            if (fallBackStyle.getOutlineStroke() != null) {
                // The stroke is stored as text; anything other than integer text makes
                // Integer.parseInt throw NumberFormatException.
                strokeWidth = Integer.parseInt(fallBackStyle.getOutlineStroke());
            }

            int outColor = 0;
            // Color.parseColor serves as a test here: if the outline color cannot be parsed, the
            // word gets a plain fill span and the method returns early.
            try {
                outColor = Color.parseColor(fallBackStyle.getOutlineColorOrFont());
            } catch (Exception e) {

                int fontColor = Color.parseColor(elt.style.getFontColor());
                int finalColor = applyAlpha(fontColor, (int) unusedSize);

                ShapeTextSpan span = new ShapeTextSpan(shape, getPlacement(), -1, -1.0f, finalColor, null,
                        new Rect(), (int) unusedSize);

                text.setSpan(span, start, end,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                return;
            }

            outColor = ColorUtils.parseColorString(fallBackStyle.getOutlineColorOrFont());
            // The fill color is resolved through colorAliases first, and the raw font color is
            // used only when no alias exists.
            int fontColor = ColorUtils.parseColorString(colorAliases.containsKey(elt.style.getFontColor()) ? colorAliases.get(elt.style.getFontColor()) : elt.style.getFontColor());

            fontColor = applyAlpha(fontColor, (int) unusedSize);


            int finalColor = outColor;

            // Outline alpha is the stored opacity multiplied by the word style alpha, but it is
            // raised to the text alpha when that is smaller than the stored opacity. With opacity
            // 75 and alpha 0.5, it is first int 37.5, which is 37, and then 50, because 50 < 75.
            if (fallBackStyle.getOutlineOpacity() != null) {
                finalColor = applyAlpha(ColorUtils.parseColorString(fallBackStyle.getOutlineColorOrFont()), (int) (Integer.parseInt(fallBackStyle.getOutlineOpacity()) * wordStyle.getAlpha()));
                if (unusedSize < Integer.parseInt(fallBackStyle.getOutlineOpacity())) {
                    finalColor = applyAlpha(ColorUtils.parseColorString(fallBackStyle.getOutlineColorOrFont()), (int) (unusedSize));
                }
            }

            ShapeTextSpan span = new ShapeTextSpan(shape, getPlacement(), finalColor, strokeWidth, fontColor, null,
                    new Rect(), (int) unusedSize);

            text.setSpan(span, start, end,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        }


    }

    /**
     * Index -1 sets the default word style's color. Any other index sets the font color of that
     * entry in the style list, and an index at or past the list size is ignored.
     */
    private void setWordText(int index, String fontColor, NamedKey widget) {

        WordStyle wordStyle = getGlobalCanvas().getWordStyle();

        TextStyle defaultWordStyle = wordStyle.getDefaultWordStyle();
        List<TextStyle> list = wordStyle.getWordStyleArray();
        long[][] map = wordStyle.getWordStyleArrayMap();

        if (index == -1) {
            defaultWordStyle.setFontColor(fontColor);
            return;

        }

        if (list.size() > index) {
            list.get(index).setFontColor(fontColor);
        }

    }

    /**
     * Writes the given value as the default style's outline color and fills in opacity 75 and
     * stroke "75" when either is unset.
     */
    private void applyFont(String fontName) {

        WordStyle wordStyle = getGlobalCanvas().getWordStyle();

        TextStyle defaultWordStyle = wordStyle.getDefaultWordStyle();
        List<TextStyle> list = wordStyle.getWordStyleArray();
        long[][] map = wordStyle.getWordStyleArrayMap();

        defaultWordStyle.setOutlineColor(fontName);
        if (defaultWordStyle.getOutlineOpacity() == null) {
            defaultWordStyle.setOutlineOpacity(75);
        }
        if (defaultWordStyle.getOutlineStroke() == null) {
            defaultWordStyle.setOutlineStroke("75");
        }


    }

    /**
     * Only the default word style receives the opacity; per-word styles in the list are left
     * alone.
     */
    private void applyOpacity(int opacity) {

        WordStyle wordStyle = getGlobalCanvas().getWordStyle();

        TextStyle defaultWordStyle = wordStyle.getDefaultWordStyle();
        defaultWordStyle.setOutlineOpacity(opacity);
    }

    /**
     * Sets the stroke on the default style and fills in opacity 75 and a white outline color when
     * either is missing.
     */
    private void applyThickness(String thickness) {

        WordStyle wordStyle = getGlobalCanvas().getWordStyle();

        TextStyle defaultWordStyle = wordStyle.getDefaultWordStyle();
        List<TextStyle> list = wordStyle.getWordStyleArray();
        long[][] map = wordStyle.getWordStyleArrayMap();

        defaultWordStyle.setOutlineStroke(thickness);
        if (defaultWordStyle.getOutlineOpacity() == null) {
            defaultWordStyle.setOutlineOpacity(75);
        }
        if (defaultWordStyle.getOutlineColorOrFont() == null) {
            defaultWordStyle.setOutlineColor("#ffffff");
        }


    }

    @Override
    public void setEditing(boolean b) {
        super.setEditing(b);
        editingMode = b;
    }

    /**
     * The parent's result is discarded; computeFontSize supplies the value and also updates
     * widthScale and fitSize.
     */
    @Override
    public float getTextScale() {
        super.getTextScale();

        return computeFontSize();
    }

    /**
     * The parent's result is discarded; the value comes from the letter spacing search in
     * computeLetterSpacing.
     */
    @Override
    public float getLetterSpacing2() {
        super.getLetterSpacing2();

        return computeLetterSpacing();
    }

    /**
     * width starts at the available width and height at 0, and both grow below to fit the layout
     * and the larger background shapes.
     */
    @Override
    public void initChildren() {
        super.initChildren();


        this.width = getAvailableWidth();
        this.height = 0;

        this.wordModels = new ArrayList<>();


        int textWidth = (int) getAvailableWidth();

        Paint.FontMetrics fontMetrics = this.fontMetrics;
        // Full top-to-bottom line height, used below as the divisor for each word shape's vertical
        // scale.
        float fontHeight = Math.abs(fontMetrics.top - fontMetrics.bottom);

        String trimmedText = getGlobalCanvas().getTrimmedText();


        // A fresh SpannableString on every rebuild, so spans from the previous pass are not
        // carried over.
        spannableText = new SpannableString(trimmedText);

        layout = null;

        paint.setAntiAlias(true);
        // Black is the base paint color; the per-word spans set below supply the visible colors.
        paint.setColor(Color.BLACK);

        // Line breaks and height are computed here from the plain text, before any span is added,
        // with multiplier 1 and lineSpacing as the extra gap.
        layout = new StaticLayout(spannableText, (TextPaint) paint, textWidth, alignment, 1.0F, lineSpacing, false);

        // totalHeight holds the layout height. getAspectRatio returns it, and scaleFactor
        // below is the available width divided by it.
        this.totalHeight = this.height = layout.getHeight();

        CharacterStyle[] styles = spannableText.getSpans(0, trimmedText.length(), CharacterStyle.class);

        for (int i = 0; i < styles.length; i++) {
            spannableText.removeSpan(styles[i]);
        }


        // Splitting on single spaces keeps newlines inside words, and doubled spaces give empty
        // words. For "ab cd" the ranges are (0,2) and (3,2), because each offset skips one
        // separator.
        String[] words = trimmedText.split(" ");

        int offset = 0;
        List<WordRange> wordRanges = new ArrayList<>();
        for (int i = 0; i < words.length; i++) {
            WordRange wordRange = new WordRange();
            wordRange.offset = offset;
            wordRange.length = words[i].length();

            wordRanges.add(wordRange);

            offset += words[i].length() + 1;

            // Style chosen by word position, not by character offset.
            TextStyle defaultWordStyle = findStyleForIndex(i);

            // The original color is recorded once per style: the alias of the current color if one
            // exists, otherwise the current color itself.
            if (android.text.TextUtils.isEmpty(defaultWordStyle.getFontColorOriginal())) {


                String defaultColor = "";
                // get returns null when the color has no alias, and isEmpty then treats it like
                // the empty default.
                if (colorAliases != null && colorAliases.size() > 0) {
                    defaultColor = colorAliases.get(defaultWordStyle.getFontColor());
                }

                if (android.text.TextUtils.isEmpty(defaultColor)) {
                    defaultWordStyle.setFontColorOriginal(defaultWordStyle.getFontColor());
                } else {
                    defaultWordStyle.setFontColorOriginal(defaultColor);
                }
            }


            int start = wordRanges.get(i).offset;
            int end = wordRanges.get(i).offset + wordRanges.get(i).length;


            // The alpha percentage replaces the color's own alpha unless it is 100.
            int finalColor = ColorUtils.parseColorString(defaultWordStyle.getFontColor());
            finalColor = applyAlpha(finalColor, (int) unusedSize);
            ForegroundColorSpan span = new ForegroundColorSpan(finalColor);


            spannableText.setSpan(span, start, end,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            WordStyle wordStyle = getGlobalCanvas().getWordStyle();


            WordModel wordModel = new WordModel();

            // Outline checks for every word use the default word style, not the per-word style
            // found above.
            TextStyle style = getGlobalCanvas().getWordStyle().getDefaultWordStyle();

            Rect r = new Rect();
            // Measured with the current paint, so the width follows the text size set by
            // updateMetrics.
            paint.getTextBounds(words[i], 0, words[i].length(), r);


            wordModels.add(wordModel);


            // only the first background shape of the word is used
            Iterator<Shape> shapes = defaultWordStyle.getShapeObjects().iterator();
            if (shapes.hasNext()) {
                Shape readCanvas = shapes.next();

                TransformedPair next = getPlacement().copy();

                // Horizontal scale is the word's pixel width over the placement width; a 120 px
                // word on a 400 px placement gives 0.3.
                next.scaleX = (float) r.width() / getPlacement().first;


                // Vertical scale is word width over line height; 120 / 60 gives 2.
                next.scaleY = r.width() / fontHeight;


                readCanvas.setTextBG(true);

                next.extras = readCanvas.getMetaData().getAttributes();

                // The scale percent passed in is getScale() * 100, which is the word style alpha
                // when a word style exists.
                BaseShapeItem shapeLayer = TemplateProject.createShapeLayer(readCanvas, next, (int) (getScale() * 100));

                wordModel.glyphs.add(shapeLayer);

                // wordModel is new in this pass, so the list holds only the glyph just added and
                // the body runs once.
                for (BaseShapeItem glyph : wordModel.glyphs) {


                    // wordModel.style and the range are filled in only when the default style has
                    // an outline color.
                    if (style.getOutlineColorOrFont() != null) {
                        wordModel.style = new TextStyle();

                        wordModel.style.setFontColor(defaultWordStyle.getFontColor());

                        wordModel.wordIndex = start;
                        wordModel.lineIndex = end;

                    }

                    applySpan(style,
                            wordModel,
                            spannableText,
                            readCanvas
                    );

                }
            } else {
                // When no outline color is set, "-1" and stroke "0" are written into the shared
                // default style, so the change stays in the word style after this pass.
                if (style.getOutlineColorOrFont() == null) {
                    style.setOutlineColor("-1");
                    style.setOutlineStroke("0");
                }

                if (style.getOutlineColorOrFont() != null) {
                    wordModel.style = new TextStyle();

                    wordModel.style.setFontColor(defaultWordStyle.getFontColor());

                    wordModel.wordIndex = start;
                    wordModel.lineIndex = end;

                    // Words with no background shape get a span with a null shape.
                    applySpan(style,
                            wordModel,
                            spannableText,
                            null
                    );
                }
            }

        }

        // A null typeface leaves the paint's current one in place.
        if (typeface != null) {
            paint.setTypeface(typeface);
        }

        // Whole-text background shapes. Horizontal scale is layout width over placement width, and
        // vertical scale works out to layout width over layout height. For example, width 360,
        // first 400 and totalHeight 180 give 0.9 and 2.
        for (Shape readCanvas : getGlobalCanvas().getShapeObjects()) {
            TransformedPair next = getPlacement().copy();

            next.scaleX = (float) textWidth / getPlacement().first;

            next.scaleY = next.scaleX * next.first / this.totalHeight;


            // The canvas shape color dictionary is used as extras when the shape's metadata has no
            // attributes.
            next.extras = readCanvas.getMetaData().getAttributes() == null ? getGlobalCanvas().getShapeColorDict() : readCanvas.getMetaData().getAttributes();


            readCanvas.setTextBG(true);
            BaseShapeItem shapeLayer = TemplateProject.createShapeLayer(readCanvas, next, (int) (getScale() * 100));
            // Width and height grow to the largest shape layer, so the bounds cover both the text
            // and its backgrounds.
            if (shapeLayer.getWidth() > this.width) {
                this.width = shapeLayer.getWidth();
            }
            if (shapeLayer.getHeight() > this.height) {
                this.height = shapeLayer.getHeight();
            }

            this.children.add(shapeLayer);


        }

        // Available width over layout height, for example 360 / 180 = 2; getScaleFactor treats a
        // result of 0 as 1.
        this.scaleFactor = getAvailableWidth() / getAspectRatio();

    }

    /**
     * Uses a fresh paint, so the shared paint's letter spacing is not touched. Spacing steps of
     * 0.1 are converted with the same formula as updateMetrics until the longest word measures at
     * least the available width, and the first spacing that no longer fits is returned. If even
     * step 0 is too wide, or the longest word is empty, the loop runs once and the result is 0.
     */
    public float computeLetterSpacing() {
        WordStyle wordStyle = getGlobalCanvas().getWordStyle();


        String maxWord = findLongestWord();

        maxWord.replaceAll("\n", "");


        Rect theRect = new Rect();

        TextPaint paint = createPaint();

        paint.getTextBounds(maxWord, 0, maxWord.length(), theRect);


        widthScale = getAvailableWidth() / theRect.width();


        float aspectRatioF = (getPlacement().first * getPlacement().scaleX) / getPlacement().second;


        // widen the letter spacing step by step until the longest word no longer fits
        boolean fit = true;
        int i = 0;
        float x = 0;
        while (fit) {
            x = i / 10f * getPlacement().second * 0.1f * aspectRatioF / textSize;

            paint.setLetterSpacing(x);


            fit = maxWord.length() > 0 && paint.measureText(maxWord) < getAvailableWidth();

            i++;
        }

        return x;

    }


    /**
     * When a word style exists, its alpha is returned instead of the parent's scale, and
     * initChildren multiplies it by 100 to get the scale percent for shape layers.
     */
    @Override
    public float getScale() {

        if (getGlobalCanvas().getWordStyle() != null) {
            return getGlobalCanvas().getWordStyle().getAlpha();
        }

        return super.getScale();
    }


    /**
     * Newlines become spaces. A scan over the text plus one trailing space then rebuilds the words
     * so the last word is flushed, and k counts the words written, capped at the array length from
     * split. Ties keep the earlier word because the comparison is strict: "hi there you" returns
     * "there". Empty text returns the empty string.
     */
    public String findLongestWord() {
        String str = getGlobalCanvas().getTrimmedText();
        str = str.replaceAll("\n", " ");
        String[] words = str.split(" ");


        String s = str + " ";
        String str1 = "";
        int k = 0;

        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != ' ') {
                str1 = str1 + s.charAt(i);

            } else {
                if (k < words.length) {
                    words[k] = str1;
                    k++;
                }
                str1 = "";
            }


        }


        String minWord = words[0];
        String maxWord = minWord;


        for (int i = 0; i < k; i++) {
            if (minWord.length() > words[i].length()) {
                minWord = words[i];

            }

            if (maxWord.length() < words[i].length()) {
                maxWord = words[i];


            }
        }


        // Both words are printed to standard output on every call.
        System.out.println("Smallest word: " + minWord);
        System.out.println("Largest word: " + maxWord);

        return maxWord;
    }


    /**
     * alpha is a percentage. At 100 the color is returned unchanged, keeping its own alpha;
     * otherwise its alpha becomes alpha * 256 / 100 in integer math, so 50 gives 128, 80 gives 204
     * and 0 gives 0.
     */
    public int applyAlpha(int color, int alpha) {

        // get the color alpha and multiply with the alpha factor
        int a = Math.round(Color.alpha(color) * alpha);

        // get current red, blue and green color
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        // return color with new alpha (alpha is a percentage)
        if (alpha == 100) {
            return color;
        }


        return Color.argb(alpha * 256 / 100, Color.red(color), Color.green(color), Color.blue(color));

    }


    @Override
    public void applyStyleChange(NamedKey widget) {
        super.applyStyleChange(widget);
        // A flagged widget recolors one word style, using its rank as the index and -1 for the
        // default style.
        if (widget.flag) {
            setWordText(widget.rank, widget.value, widget);
        }

        if (this.children != null) {
            for (final BaseShapeItem readItems : getShapeChildren()) {
                readItems.applyStyleChange(widget);
            }
        }


        // These glyphs belong to the current word models, which initChildren replaces at the end
        // of this method.
        for (final WordModel readItems : wordModels) {

            for (final BaseShapeItem item : readItems.glyphs) {

                item.applyStyleChange(widget);
            }


        }

        updateMetrics();
        initChildren();

    }

    /**
     * Values 0, 1 and 2 set the field directly. The stored value is then re-read by updateMetrics,
     * which turns any other value into center.
     */
    @Override
    public void setAlignment(int i) {
        super.setAlignment(i);
        WordStyle wordStyle = getGlobalCanvas().getWordStyle();
        if (i == 0) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (i == 2) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if (i == 1) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        }

        wordStyle.setAlignment(i);
        updateMetrics();
        initChildren();
        notifyChanged();

    }

    @Override
    public int getOptionValue(FilterCreater.OptionType optionType) {
        return super.getOptionValue(optionType);


    }

    /**
     * name is stored as the family name and v as the font name that updateMetrics reloads, with
     * its fallback loader used if the asset load fails.
     */
    @Override
    public void setFontName(String name, String v) {
        typeface = FontUtils.loadFontFromAsset(v);


        WordStyle wordStyle = getGlobalCanvas().getWordStyle();
        wordStyle.setFontName(v);
        wordStyle.setFontFamilyName(name);

        updateMetrics();
        initChildren();
        notifyChanged();

    }

    @Override
    public void setSizePercent(int size) {
        super.setSizePercent(size);
        WordStyle wordStyle = getGlobalCanvas().getWordStyle();
        // A percent of 150 stores a normalized size of 1.5, which updateMetrics turns into pixels.
        wordStyle.setFontSizeNormalized(size / 100f);
        updateMetrics();
        initChildren();
        computeMaxLineWidth();
        notifyChanged();
    }

    @Override
    public void setSpacing(float size) {
        super.setSpacing(size);
        WordStyle wordStyle = getGlobalCanvas().getWordStyle();
        // updateMetrics recomputes letterSpacing from the stored letter spacing, so the stored value is
        // the one that takes effect.
        this.letterSpacing = size;
        wordStyle.setLetterSpacing(size);
        updateMetrics();
        initChildren();
        notifyChanged();
    }

    /**
     * Measures the longest word with the shared paint, unlike computeLetterSpacing. With an
     * available width of 360 and a 120 px word, widthScale is 3, and a normalized size of 0.5
     * gives 1.5.
     */
    public float computeFontSize() {
        WordStyle wordStyle = getGlobalCanvas().getWordStyle();


        String maxWord = findLongestWord();

        maxWord.replaceAll("\n", "");


        Rect theRect = new Rect();


        paint.getTextBounds(maxWord, 0, maxWord.length(), theRect);


        widthScale = getAvailableWidth() / theRect.width();


        fitSize = (float) (wordStyle.getFontSizeNormalized() * widthScale);
        return fitSize;
    }

    @Override
    public void setLineSpacing(float size) {
        super.setLineSpacing(size);
        WordStyle wordStyle = getGlobalCanvas().getWordStyle();
        // updateMetrics overwrites this field from the stored value, so size works as a multiplier
        // of font height: 1.5 adds half a font height between lines.
        this.lineSpacing = size;
        wordStyle.setLineSpacing(size);
        updateMetrics();
        initChildren();
        notifyChanged();
    }

    @Override
    public void setAlpha2(int size) {
        super.setAlpha2(size);
        WordStyle wordStyle = getGlobalCanvas().getWordStyle();

        // Stored as a fraction, so 80 becomes 0.8, which updateMetrics turns back into the text
        // alpha percentage.
        wordStyle.setAlpha(size / 100f);

        if (this.children != null) {
            // Whole-text shapes get the new alpha here, and word glyphs are rebuilt by
            // initChildren using the new scale.
            for (final BaseShapeItem readItems : getShapeChildren()) {
                readItems.setAlpha2(size);
            }
        }

        updateMetrics();
        initChildren();
    }

    /**
     * Turns outlines on and writes the widget value as the default style's outline color before
     * rebuilding.
     */
    @Override
    public void applyColorChange(NamedKey widget) {
        super.applyColorChange(widget);

        WordStyle wordStyle = getGlobalCanvas().getWordStyle();
        wordStyle.setEnableOutline(true);

        applyFont(widget.value);

        updateMetrics();
        initChildren();
        notifyChanged();
    }

    /**
     * Turns outlines on and sets the default style's opacity before rebuilding.
     */
    @Override
    public void setOutlineOpacity(int opacity) {
        super.setOutlineOpacity(opacity);


        WordStyle wordStyle = getGlobalCanvas().getWordStyle();
        wordStyle.setEnableOutline(true);

        applyOpacity(opacity);

        updateMetrics();
        initChildren();
        notifyChanged();

    }

    /**
     * Turns outlines on and stores the thickness as text, which applySpan later parses back to an
     * int.
     */
    @Override
    public void setOutlineThickness(int thickness) {
        super.setOutlineThickness(thickness);

        WordStyle wordStyle = getGlobalCanvas().getWordStyle();
        wordStyle.setEnableOutline(true);

        applyThickness(String.valueOf(thickness));

        updateMetrics();
        initChildren();
        notifyChanged();
    }

    @Override
    public void setModel(IntPair ptr) {
        super.setModel(ptr);
        updateMetrics();
        initChildren();
        notifyChanged();
    }

    /**
     * The text is stored on the canvas first because initChildren reads its trimmed text from
     * there; updateMetrics is not run.
     */
    @Override
    public void setText(String x) {
        super.setText(x);
        getGlobalCanvas().setTextToRender(x);
        initChildren();
        notifyChanged();

    }


    /**
     * Adds the same topOffset that draw translates by.
     */
    @Override
    public float getTopPx() {

        return super.getTopPx() + this.topOffset;

    }

    /**
     * Each background shape is shifted back by half its linked size in placement pixels and then
     * shifted forward again, so the next shape starts from the same origin. The layout is drawn
     * last so the text sits on top, and restore undoes the topOffset translation.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);


        int save = canvas.save();
        canvas.translate(0, this.topOffset);

        for (final BaseShapeItem readItems : getShapeChildren()) {

            // A linked width of 0.1 on a 400 px placement gives 40 px, so the shape is drawn 20 px
            // to the left.
            float xOffset = (float) (readItems.getShape().getWLinked() * getPlacement().first);
            float yOffset = (float) (readItems.getShape().getHLinked() * getPlacement().second);


            float w = (xOffset) / 2.f;
            float h = (yOffset) / 2.f;


            float j = -w;
            float k = -h;

            canvas.translate(j, k);


            readItems.draw(canvas);


            canvas.translate(w, h);


        }

        layout.draw(canvas);


        canvas.restore();


    }

    @Override
    protected void onRotationChanged(float angle) {
        super.onRotationChanged(angle);

        // Only the layout and children are rebuilt; metrics are not recomputed.
        initChildren();

    }


    @Override
    public boolean isOutlined() {

        return getGlobalCanvas().getWordStyle().isEnableOutline();
    }

    /**
     * Adds one color item per canvas shape, using its alias from fontAliases when one exists. For
     * type-three canvases it then adds, for each word style, a color item tagged with that style's
     * index and an item for each of that style's shapes, and finally an item for the default style
     * tagged -1. In editing mode the word style's outline color, when set, takes the place of the
     * original font color.
     */
    @Override
    public void collectEditItems(List<NamedKey> glossary) {
        super.collectEditItems(glossary);

        GlobalCanvas canvas = getGlobalCanvas();

        if (canvas.getShapeObjects() != null) {
            if (canvas.getShapeObjects().size() > 0) {
                final List<Shape> readCanvas = canvas.getShapeObjects();


                for (final Shape readI : readCanvas) {

                    if (fontAliases != null) {
                        if (fontAliases.containsKey(readI.getMetaData().getColor())) {
                            glossary.add(TemplateOptionsController.createColorItem(
                                    readI.getMetaData().getColor(), fontAliases.get(readI.getMetaData().getColor())));
                            continue;
                        }
                    }
                    glossary.add(TemplateOptionsController.createColorItem(
                            readI.getMetaData().getOriginalColor(), readI.getMetaData().getColor()));
                }
            }
        }
        if (canvas.isCanvasTypeThree()) {
            final List<TextStyle> list = canvas.getWordStyle().getWordStyleArray();

            int i = 0;

            String destination = null;

            for (final TextStyle readStyle : list) {

                if (editingMode) {
                    destination = getGlobalCanvas().getWordStyle().getOutlineColor() != null ? getGlobalCanvas().getWordStyle().getOutlineColor() : readStyle.getFontColorOriginal();
                    glossary.add(TemplateOptionsController.createColorItemWithColor(destination,
                            getGlobalCanvas().getWordStyle().getOutlineColor() != null ? getGlobalCanvas().getWordStyle().getOutlineColor() : readStyle.getFontColorOriginal()
                            , i));

                    if (colorAliases != null) {
                        if (colorAliases.containsKey(destination)) {
                            glossary.add(TemplateOptionsController.createColorItem(destination, colorAliases.get(destination)));
                        }
                    }
                } else {
                    if (colorAliases != null) {
                        if (colorAliases.containsKey(readStyle.getFontColor())) {
                            destination = colorAliases.get(readStyle.getFontColor());
                            glossary.add(TemplateOptionsController.
                                    createSelectedColorItem(readStyle.getFontColor(), destination, i));

                        } else {
                            glossary.add(TemplateOptionsController.
                                    createSelectedColorItem(readStyle.getFontColorOriginal(), readStyle.getFontColor(), i));
                        }

                    } else {
                        glossary.add(TemplateOptionsController.
                                createSelectedColorItem(readStyle.getFontColorOriginal(), readStyle.getFontColor(), i));
                    }


                }
                {
                    final List<Shape> shapes = readStyle.getShapeObjects();

                    if (shapes != null) {

                        for (final Shape shape : shapes) {

                            glossary.add(TemplateOptionsController.createColorItem(
                                    shape.getMetaData().getOriginalColor(), shape.getMetaData().getColor()));
                        }
                    }
                }
                i++;
            }
            if (colorAliases != null) {
                if (colorAliases.containsKey(canvas.getWordStyle().getDefaultWordStyle().getFontColor())) {
                    destination = colorAliases.get(canvas.getWordStyle().getDefaultWordStyle().getFontColor());
                    glossary.add(TemplateOptionsController.
                            createSelectedColorItem(canvas.getWordStyle().getDefaultWordStyle().getFontColor(), destination, -1));

                } else {
                    glossary.add(TemplateOptionsController.
                            createSelectedColorItem(canvas.getWordStyle().getDefaultWordStyle().getFontColorOriginal(),
                                    canvas.getWordStyle().getDefaultWordStyle().getFontColor(), -1));
                }

            } else {
                glossary.add(TemplateOptionsController.
                        createSelectedColorItem(canvas.getWordStyle().getDefaultWordStyle().getFontColorOriginal(),
                                canvas.getWordStyle().getDefaultWordStyle().getFontColor(), -1));
            }


        }
    }

    /**
     * Adds the parent's edit items first. For type-three canvases it then adds one color item
     * whose two color arguments are both the default style's outline color.
     */
    @Override
    public void collectStyleItems(List<NamedKey> glossary) {
        super.collectEditItems(glossary);

        GlobalCanvas canvas = getGlobalCanvas();


        if (canvas.isCanvasTypeThree()) {
            TextStyle defaultWordStyle = canvas.getWordStyle().getDefaultWordStyle();

            String outColor = defaultWordStyle.getOutlineColorOrFont();
            String inColor = defaultWordStyle.getOutlineColorOrFont();
            glossary.add(TemplateOptionsController.createColorItem(inColor, outColor));
        }
    }

    /**
     * Only type-two canvases add items: one color item per canvas shape, from its original and
     * current metadata colors.
     */
    @Override
    public void collectShapeItems(List<NamedKey> glossary) {
        super.collectShapeItems(glossary);

        GlobalCanvas canvas = getGlobalCanvas();

        if (canvas.isCanvasTypeTwo()) {
            final List<TextStyle> list = canvas.getWordStyle().getLineStyleArray();
            {
                final List<Shape> readCanvas = canvas.getShapeObjects();

                if (readCanvas != null) {

                    for (final Shape readI : readCanvas) {

                        glossary.add(TemplateOptionsController.createColorItem(
                                readI.getMetaData().getOriginalColor(), readI.getMetaData().getColor()));
                    }
                }
            }
        }

    }

    /**
     * A scale factor of 0 is reported as 1.
     */
    @Override
    public float getScaleFactor() {
        return scaleFactor == 0 ? 1 : scaleFactor;
    }

    /**
     * Only THICKNESS flips the outline flag. The children are rebuilt without recomputing metrics,
     * and the new flag is returned.
     */
    @Override
    public boolean toggleOutline(FilterCreater.OptionType optionType) {
        if (optionType == FilterCreater.OptionType.THICKNESS) {

            getGlobalCanvas().getWordStyle().setEnableOutline(!getGlobalCanvas().getWordStyle().isEnableOutline());
            initChildren();

            return getGlobalCanvas().getWordStyle().isEnableOutline();
        }

        return super.toggleOutline(optionType);

    }

    /**
     * Returns totalHeight, which initChildren sets to the layout height in pixels.
     */
    @Override
    public float getAspectRatio() {
        return this.totalHeight;
    }


}
