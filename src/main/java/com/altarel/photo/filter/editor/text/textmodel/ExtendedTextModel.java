/*
 * Extends a text model so that styling can target chosen lines or words instead of the whole text.
 * The current StaticLayout is split into line models and word models, whose rects and character
 * offsets come from layout selection paths, and stored SubLineInfo snapshots restore each line's
 * style. Style setters check the lineEditActive and wordEditActive flags to write into
 * currentLineModel, currentWordModel or the base model, then trigger a rebuild. applySpans and
 * buildWordLayouts give each line its own fitted layout, rebuildSpans writes word spans into the
 * whole-text spannable, and layoutText sizes the paint to the bounding rect. toJson writes the
 * keys that the JSON constructor reads back.
 */
package com.altarel.photo.filter.editor.text.textmodel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.RelativeSizeSpan;

import com.altarel.photo.filter.editor.models.InstaModes;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.GradientTextSpan;
import com.altarel.photo.filter.editor.view.ShadowStrokeSpan;
import com.altarel.photo.filter.editor.view.ShadowTextSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import app.text.CustomTypefaceSpan;
import app.text.RenderUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtendedTextModel extends TextModel {

    /**
     * When true, initText, refreshAll and the resize-mode branches of refreshLayout and
     * refreshLayoutMode also call applySpans, so the per-line layouts are rebuilt along with the
     * whole-text layout.
     */
    private boolean sizeSyncEnabled = false;
    /**
     * One model per whitespace-separated word, in text order; rebuildSubLines and mapWordsToRects
     * walk this list with a running counter, so list position must match the word's position in
     * the text.
     */
    ArrayList<TextModel> wordModels = new ArrayList<>();
    /**
     * Rebuilt from scratch by each rebuildSubLines call, one entry per layout line that falls
     * inside the text; the stored line index is the layout line number, which can differ from the
     * list position when a layout line is skipped.
     */
    ArrayList<TextModel> lineModels = new ArrayList<>();
    /**
     * Per-line fallback styles keyed by line index, read by the sync methods for lines that do not
     * take the current line template.
     */
    HashMap<Integer, TextModel> lineStyleMap = new HashMap<>();
    /**
     * Per-word fallback styles keyed by position in wordModels, read by the sync methods for words
     * that do not take the current word template.
     */
    HashMap<Integer, TextModel> wordStyleMap = new HashMap<>();

    /**
     * Together with wordEditActive, decides where style setters write; most checks also accept the
     * matching currentTransformMode, so either one is enough to enter line handling.
     */
    private boolean lineEditActive = false;
    /**
     * Template for line editing: line-mode setters write into it and the sync methods copy its
     * style onto every selected line. Several setters dereference it without a null check, so it
     * must exist before lineEditActive is set.
     */
    TextModel currentLineModel = null;
    /**
     * Template for word editing, filled and read the same way as currentLineModel but applied to
     * selected word positions; it must exist before wordEditActive is set.
     */
    TextModel currentWordModel = null;
    private boolean wordEditActive = false;
    /**
     * Copy of currentWordModel taken by saveWordSnapshot; readCurrentModels refreshes it whenever
     * a word template is loaded.
     */
    TextModel wordSnapshot = null;
    TextModel lineSnapshot = null;
    /**
     * Three background sizes, one for each editing scope; getActiveBgSize picks one from the edit
     * flags, and all three are written to JSON.
     */
    private int textWordBgSize = 40;
    private int textLineBgSize = 40;
    private int textBgSize = 40;
    /**
     * Shadow slider values for the whole text, the line scope and the word scope, stored and
     * persisted as plain ints starting at 75.
     */
    private int textShadowProgress = 75;
    private int textWordShadowProgress = 75;
    private int textLineShadowProgress = 75;
    /**
     * Selected line indices, compared with each line model's line index. Values are boxed
     * Integers, so remove(Integer) deletes by value rather than by list position.
     */
    ArrayList<Integer> selectedLines = new ArrayList<>();
    /**
     * Selected word positions, compared with the index of a word in wordModels.
     */
    ArrayList<Integer> selectedWords = new ArrayList<>();
    /**
     * Per-line style snapshots read by rebuildSubLines using the layout line number; stays null
     * until addSubLineInfo first runs.
     */
    ArrayList<SubLineInfo> subLineInfos;
    private Context context;
    /**
     * Plain copy of the text with no spans, made by layoutText as the source of the outline
     * layout.
     */
    SpannableString spannedText;
    /**
     * Set to false by initText. When true, buildWordLayouts equalises line widths, rebuildSpans
     * ends with applySpans instead of layoutText, and setWordEditActive recomputes word rects.
     */
    private boolean autoScale;
    /**
     * Stroke-only layout of the text, rebuilt by layoutText only in resize mode while an outline
     * is set; otherwise it keeps its previous value.
     */
    private StaticLayout outlineLayout;
    private TextPaint textPaint;
    /**
     * Maps word position to a SpannableString holding that word's size and typeface spans;
     * recreated by each rebuildSpans call and read by rebuildSubLines to build word layouts.
     */
    private HashMap<Integer, SpannableString> spanCache;
    private boolean fitEnabled = true;
    private boolean centerEnabled = true;
    private boolean wrapEnabled = true;
    /**
     * Holds the dominance that this class's setDominance and getDominance use in place of the base
     * model's value.
     */
    private int textDominance = TextModel.DOMINANCE_COLOR;
    private boolean bgVisible = false;
    /**
     * One single-line layout per line model, filled by buildWordLayouts or applyLetterSpacing;
     * layoutLinesVertically and mapWordsToRects rely on it being index-aligned with lineModels.
     */
    private ArrayList<StaticLayout> lineLayouts = new ArrayList<>();
    /**
     * Layouts for words that have a spanCache entry, rebuilt by rebuildSubLines.
     */
    private ArrayList<StaticLayout> wordLayouts = new ArrayList<>();
    private ArrayList<StaticLayout> spareLayouts = new ArrayList<>();
    private boolean keepSpacing = false;
    /**
     * Sum of the heights of the first cached word layout on each line, recomputed by
     * rebuildSubLines.
     */
    private int totalTextHeight = 0;
    /**
     * View size from initText: viewWidth times ten is the width of the measuring layouts used for
     * spacing, and viewHeight scales setLineSpacingFactor.
     */
    private int viewWidth;
    private int viewHeight;
    private TextEnums.TextTransformMode lastTransformMode = TextEnums.TextTransformMode.TEXT_RESIZE_MODE;
    private TextEnums.TextTransformMode currentTransformMode = TextEnums.TextTransformMode.TEXT_RESIZE_MODE;

    /**
     * Style of one layout line saved by addSubLineInfo and applied again by rebuildSubLines to the
     * line with the same number, so line styles survive a rebuild of the line models.
     */
    public class SubLineInfo implements Serializable {
        public String fontName;
        public Rect bounds;
        public int dominance;
        private float spacingExtra;
        private float fontSpacing;
        private float spacingMultiplier;
        private Layout.Alignment alignment;
        public float fontScale = 1f;
        /**
         * Minus one is the colour value that syncWordBgs and applySpans treat as no colour set.
         */
        public int fontColor = -1;
        public TextBg bg;
        public TextGradient gradient;
        public TextShadow shadow;
        public TextOutline outline;

        /**
         * Leaves every effect null so that rebuildSubLines skips the effects this info does not
         * carry.
         */
        public SubLineInfo() {
            new ArrayList<>();
            bg = null;
            gradient = null;
            shadow = null;
            outline = null;
            Layout.Alignment defaultAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
    }

    /**
     * Creates an empty model; initText supplies the context, paint size, text, spannable, layout
     * and bounds that the refresh and layout methods read.
     */
    public ExtendedTextModel() {
    }

    /**
     * Prepares new text: sizes the paint so the longest preview chunk fits the width, lays out the
     * whole text, derives a bounding rect, optionally recreates word models, then rebuilds lines
     * and spans. retainSpacing keeps the current paint size and existing word models unless
     * regenerateWords is set; keepSpacing is stored and later passed to the colour setters.
     */
    public void initText(Context context, String text, int width, int height,
                         int centerX, int centerY, boolean retainSpacing, boolean keepSpacing,
                         boolean regenerateWords) {
        this.autoScale = false;
        this.keepSpacing = keepSpacing;
        viewWidth = width;
        viewHeight = height;
        this.context = context;
        initPaint(context);
        TextPaint textPaint = getPaint();
        // autoScale was just cleared, so the split uses the uneven allocation; the chunks serve
        // only to find the longest one to measure, not to place the final lines.
        ArrayList<Integer> splitPoints = computeSplitPoints(text, autoScale);
        ArrayList<String> lines = splitTextByPoints(text, splitPoints);
        // Seed size for proportional scaling; only the branch where retainSpacing is false uses
        // it.
        float textSize = RenderUtils.spToPx(context, 8.0F);
        String longestPreview = "";
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.length() > longestPreview.length()) longestPreview = line;
        }
        Rect previewBounds = new Rect();
        textPaint.getTextBounds(longestPreview, 0, longestPreview.length(), previewBounds);

        if (!retainSpacing) {
            // Scales the seed in proportion to the measured width: if the preview measures 250 px
            // at size s and the width is 1000 px, the new size is 4s.
            textSize = ((float) width / previewBounds.width()) * textSize;
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(longestPreview, 0, longestPreview.length(), previewBounds);
            // Then shrinks one pixel at a time until the preview leaves at least a 20 px margin
            // within the width.
            while (previewBounds.width() > (width - 20)) {
                textSize -= 1;
                textPaint.setTextSize(textSize);
                textPaint.getTextBounds(longestPreview, 0, longestPreview.length(), previewBounds);
            }
        }
        SpannableString spannable = new SpannableString(text);
        // Lays out the full text at the view width; its height sizes the bounding rect below.
        StaticLayout layout = new StaticLayout(spannable, textPaint, width, getAlignment(),
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);

        int layoutHeight = layout.getHeight();
        // The rect spans the full width, centred on centerX. Its top uses half the layout height:
        // if Utils.dpToPixelsApp returned 280, 20 and 150 for those arguments, a 2000 px view with
        // a 400 px layout would give a top of (2000 - 200 - 280) / 2 + 20 = 780 and a bottom of
        // 780 + 400 + 150 = 1330.
        int offsetLeft = centerX - (width / 2);
        int halfHeight = layoutHeight / 2;
        Utils.dpToPixelsApp(140);
        int rectTopY = (height - halfHeight - Utils.dpToPixelsApp(280)) / 2 + Utils.dpToPixelsApp(20);

        Rect rect = new Rect(offsetLeft, rectTopY, offsetLeft + width, layoutHeight + rectTopY + Utils.dpToPixelsApp(150));

        // Word models are recreated only when sizing from scratch or on request, so restyled words
        // keep their styles otherwise. The split on runs of whitespace gives each new word a scale
        // of 1; text with leading whitespace yields an empty first word.
        if (!retainSpacing || regenerateWords) {
            wordModels = new ArrayList<>();
            String[] words = text.split("\\s+");
            for (int i = 0; i < words.length; i++) {
                TextModel word = new TextModel();
                word.setText(words[i]);
                word.setFontScaleFactor(1f);
                wordModels.add(word);
            }
            setBoundingRect(rect);
        }

        // Text, spannable and layout must be set first, because rebuildSubLines reads getLayout
        // and getText to place the lines and words.
        setText(text);
        setSpannable(spannable);
        setLayout(layout);
        rebuildSubLines();

        if (sizeSyncEnabled) {
            applySpans(false);
        }

        refreshAll();
        refreshLayout();

        // Re-applies an existing background from its own drawable, fill type and fit type, then
        // forces rectangle fill. Both calls go through this class's overrides, so in an edit mode
        // they change the template instead.
        if (getBg() != null) {
            String fileName = getBg().getFillType().toString();
            InstaModes.InstaMode.FIT_TYPE fitType = getBg().getFitType();
            int drawableId = getBg().getDrawableId();
            setBgImage(drawableId, fileName, fitType);
            setBgStyle(LayerEnums.BgStyleType.BG_STYLE_RECTANGLE_FILL);
        }
    }

    /**
     * Checks only currentTransformMode; lineEditActive can be set while this returns false.
     */
    public boolean isLineEditMode() {
        return getCurrentTransformMode() == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE;
    }

    public boolean isWordEditMode() {
        return getCurrentTransformMode() == TextEnums.TextTransformMode.TEXT_WORD_EDIT_MODE;
    }

    /**
     * Runs the base handling first, then rebuilds geometry and spans through refreshAll and then
     * refreshLayout.
     */
    @Override
    public void onTextChanged() {
        super.onTextChanged();
        refreshAll();
        refreshLayout();
    }

    /**
     * No-op hook taking an index.
     */
    public void onIndexChanged(int idx) {
    }

    /**
     * Called by applySpans for each line outside line edit mode and by rebuildSpans for each word
     * outside word edit mode; it does nothing here.
     */
    public void onSpanHook() {
    }

    /**
     * Loads the typeface for a font name through FontUtils; rebuildSpans and applySpans call it
     * for every typeface span they build.
     */
    private Typeface findTypeface(String name) {
        return FontUtils.loadFontFromFile(name);
    }

    /**
     * With wordLevel true, copies the template gradient onto selected lines or words in line or
     * word editing, and falls back to the style maps for the others; with wordLevel false neither
     * loop changes anything.
     */
    private void syncGradients(boolean wordLevel) {
        int i;
        if (lineEditActive || currentTransformMode == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
            for (i = 0; i < lineModels.size(); i++) {
                TextModel line = lineModels.get(i);
                int index = line.getLineIndex();
                if (wordLevel) {
                    // apply current line style to all selected lines
                    if (selectedLines.contains(new Integer(index))) {
                        if (currentLineModel != null && currentLineModel.getGradient() != null) {
                            // The gradient is cleared first, then replaced with a field-by-field
                            // copy so the line gets its own gradient object rather than the
                            // template's. Dominance is raised to gradient only when the template
                            // is gradient-dominant and is never lowered here.
                            line.setGradientInternal(null, currentLineModel.getDominance());
                            TextGradient tempgrad = new TextGradient();
                            tempgrad.setEndColor(currentLineModel.getGradient().getEndColor());
                            tempgrad.setStartColor(currentLineModel.getGradient().getStartColor());
                            tempgrad.setStartPtFactor(currentLineModel.getGradient().getStartPtFactor());
                            tempgrad.setEndPtFactor(currentLineModel.getGradient().getEndPtFactor());
                            tempgrad.setLineOrientation(currentLineModel.getGradient().getLineOrientation());
                            tempgrad.setLineDirection(currentLineModel.getGradient().getLineDirection());
                            if (currentLineModel.getDominance() == TextModel.DOMINANCE_GRADIENT)
                                line.setDominance(TextModel.DOMINANCE_GRADIENT);
                            line.setGradientInternal(tempgrad, currentLineModel.getDominance());
                            // Skips the fallback so a selected line is not overwritten by its
                            // cached style.
                            continue;
                        }
                    }
                    // otherwise fall back to the cached style for the line
                    if (lineStyleMap.containsKey(new Integer(index))) {
                        TextModel linestore = lineStyleMap.get(new Integer(index));
                        if (linestore.getShadow() != null)
                            line.setShadowModel(linestore.getShadow());
                    }
                }
            }
        } else if (wordEditActive || currentTransformMode == TextEnums.TextTransformMode.TEXT_WORD_EDIT_MODE) {
            for (i = 0; i < wordModels.size(); i++) {
                TextModel word = wordModels.get(i);
                if (wordLevel) {
                    // apply current word style to all selected words
                    if (selectedWords.contains(new Integer(i)) && currentWordModel.getGradient() != null) {
                        TextGradient tempgrad = new TextGradient();
                        tempgrad.setEndColor(currentWordModel.getGradient().getEndColor());
                        tempgrad.setStartColor(currentWordModel.getGradient().getStartColor());
                        tempgrad.setStartPtFactor(currentWordModel.getGradient().getStartPtFactor());
                        tempgrad.setEndPtFactor(currentWordModel.getGradient().getEndPtFactor());
                        tempgrad.setLineOrientation(currentWordModel.getGradient().getLineOrientation());
                        tempgrad.setLineDirection(currentWordModel.getGradient().getLineDirection());
                        if (currentWordModel.getDominance() == TextModel.DOMINANCE_GRADIENT)
                            word.setDominance(TextModel.DOMINANCE_GRADIENT);
                        word.setGradientModel(tempgrad);
                    } else if (wordStyleMap.containsKey(new Integer(i))) {
                        TextModel wordstore = wordStyleMap.get(new Integer(i));
                        if (wordstore.getGradient() != null)
                            word.setGradientModel(wordstore.getGradient());
                    }
                }
            }
        }
    }

    /**
     * Gives each line model a single-line StaticLayout in lineLayouts, built from the line
     * spannables in iLookup (keyed by line index) and shrunk until each line fits. In auto-scale
     * mode a first pass finds the narrowest fitted line width, and every line's width multiplier
     * is set so all lines reach that common width. layoutLinesVertically then stacks the lines in
     * the bounding rect.
     */
    private void buildWordLayouts(HashMap<Integer, SpannableString> iLookup, HashMap<Integer,
            SpannableString> spareModels) {
        lineLayouts.clear();
        spareLayouts.clear();
        TextPaint defPaint = getPaint();
        int findex;
        // The whole text box width; fixedWidth starts at it and only the auto-scale pass lowers
        // it.
        int bound = getBoundingRect().width();
        float fixedWidth = bound;
        if (this.autoScale) {
            ArrayList<StaticLayout> varSizeLayouts = new ArrayList<>();
            for (findex = 0; findex < lineModels.size(); findex++) {
                // first pass for allowable text size values
                TextModel model = lineModels.get(findex);
                model.setFixedWidthMultiplier(1f);
                int idx = model.getLineIndex();

                int start = model.getStartIndexPos();
                int end = model.getEndIndexPos();
                SpannableString varSpan = new SpannableString(iLookup.get(new Integer(idx)));

                float sStart = defPaint.getTextSize();
                RelativeSizeSpan sSpan = new RelativeSizeSpan(model.getFontScaleFactor());
                // The span covers end - start characters, the same range applySpans used to cut
                // this line's text, so it covers the whole line spannable.
                varSpan.setSpan(sSpan, 0, end - start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                StaticLayout iLay = new StaticLayout(varSpan, defPaint, bound, getAlignment(),
                        getLineSpacingMultiplier(), getLineSpacingExtra(), false);

                // Lowers the size one pixel at a time, keeping the line's scale: with a paint size
                // of 40 and a scale of 1.5, the first retry uses (39 / 40) * 1.5 = 1.4625. Each
                // retry starts from a fresh copy of the lookup spannable, so this pass's size
                // spans do not pile up.
                while (iLay.getLineCount() > 1) {
                    sStart -= 1;
                    float my_multiplier = (sStart / defPaint.getTextSize()) * model.getFontScaleFactor();
                    varSpan = new SpannableString(iLookup.get(new Integer(idx)));
                    RelativeSizeSpan nSpan = new RelativeSizeSpan(my_multiplier);
                    varSpan.setSpan(nSpan, 0, end - start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    iLay = new StaticLayout(varSpan, defPaint, bound, getAlignment(),
                            getLineSpacingMultiplier(), getLineSpacingExtra(), false);
                }
                // The narrowest single-line width becomes the common target for every line.
                if (iLay.getLineCount() == 1 && iLay.getLineWidth(0) < fixedWidth)
                    fixedWidth = iLay.getLineWidth(0);

                varSizeLayouts.add(iLay);
            }
            for (findex = 0; findex < lineModels.size(); findex++) {
                TextModel model = lineModels.get(findex);
                // varSizeLayouts got exactly one entry per line model, so index findex matches. A
                // 600 px target with an 800 px line gives a multiplier of 0.75.
                model.setFixedWidthMultiplier(fixedWidth / varSizeLayouts.get(findex).getLineWidth(0));
            }
        }

        for (findex = 0; findex < lineModels.size(); findex++) {
            TextModel model = lineModels.get(findex);

            int idx = model.getLineIndex();
            // This pass changes the lookup spannable in place and then stores it on the line
            // model.
            SpannableString iSpan = iLookup.get(new Integer(idx));

            int start = model.getStartIndexPos();
            int end = model.getEndIndexPos();

            float sStart;
            sStart = defPaint.getTextSize();
            // Each line is laid out at its own rect width, not at the text box width.
            int iWidth = model.getBoundingRect().width();
            if (this.autoScale) {
                sStart = sStart * model.getFontScaleFactor();
                sStart = sStart * model.getFixedWidthMultiplier();
                RelativeSizeSpan sSpan = new RelativeSizeSpan(model.getFontScaleFactor() * model.getFixedWidthMultiplier());
                iSpan.setSpan(sSpan, 0, end - start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            StaticLayout iLay = new StaticLayout(iSpan, defPaint, iWidth, getAlignment(),
                    getLineSpacingMultiplier(), getLineSpacingExtra(), false);

            // Shrinks in half-pixel steps until the line is one line no wider than fixedWidth.
            // Every RelativeSizeSpan is removed before a new one is added, so only one size span
            // remains. In auto-scale mode sStart already includes the line's scale and multiplier;
            // otherwise it starts from the bare paint size, so with paint 40 the first step is
            // 39.5 / 40 = 0.9875, which replaces any scale span applySpans set.
            while (iLay.getLineCount() > 1 || iLay.getLineWidth(0) > fixedWidth) {
                sStart -= 0.5f;
                // scale down text until it fits on one line within the width
                CharacterStyle[] spans = iSpan.getSpans(0, end - start, CharacterStyle.class);
                for (int i = 0; i < spans.length; i++) {
                    if (spans[i].getClass() == RelativeSizeSpan.class) {
                        iSpan.removeSpan(spans[i]);
                    }
                }

                float my_multiplier = sStart / defPaint.getTextSize();
                RelativeSizeSpan sSpan = new RelativeSizeSpan(my_multiplier);
                iSpan.setSpan(sSpan, 0, end - start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                iLay = new StaticLayout(iSpan, defPaint, iWidth, getAlignment(),
                        getLineSpacingMultiplier(), getLineSpacingExtra(), false);
            }
            model.setSpannable(iSpan);
            lineLayouts.add(iLay);
            iLay.getHeight();
        }
        // Needs lineLayouts to be index-aligned with lineModels, which the loop above ensures by
        // adding one layout per model.
        layoutLinesVertically();
    }

    /**
     * Recomputes word rects from the per-line layouts, moving each line down by the total height
     * of the line rects above it, and assigns word offsets within the full text. It requires one
     * line layout per line model and at least as many word models as words. Called only from
     * setWordEditActive in auto-scale mode.
     */
    private void mapWordsToRects() {
        String iText = getText();

        int iDelta = 0; // cumulative height of the preceding lines
        int cIter = 0; // set initial character position across entire text
        int cWordIndex = 0;

        for (int k = 0; k < lineModels.size(); k++) {
            TextModel line = lineModels.get(k);
            // The trimmed line text is split the same way rebuildSubLines splits it, so word
            // counting stays in step.
            String cLineText = iText.substring(line.getStartIndexPos(), line.getEndIndexPos()).trim();
            String[] iWords = cLineText.split("\\s+");
            StaticLayout lineLayout = getLineLayouts().get(k);
            line.getBoundingRect();
            if (k > 0)
                iDelta += lineModels.get(k - 1).getBoundingRect().height();

            int cWordStart = 0;
            for (int j = 0; j < iWords.length; j++) {
                Path iPath = new Path();
                String iCurWord = iWords[j];
                int nIter = cIter + iCurWord.length();
                int nCharPos = cWordStart + iCurWord.length();
                // Selection offsets are relative to the line layout and assume one separator
                // between words: for "ab cd", word 0 covers 0 to 2 and word 1 covers 3 to 5. Two
                // spaces in a row would shift every later word left by one character.
                lineLayout.getSelectionPath(cWordStart, nCharPos, iPath);

                cWordStart = nCharPos + 1; // always increment by one to account for space
                RectF bounds = new RectF();
                iPath.computeBounds(bounds, false);
                Rect word_rect = new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
                if (k > 0) {
                    word_rect.bottom += iDelta;
                    word_rect.top += iDelta;
                }
                // get the current text model for this word and set the boundaries
                TextModel wordModel = wordModels.get(cWordIndex);
                wordModel.setBoundingRect(word_rect);
                wordModel.setText(iCurWord);
                // cIter is a position in the whole text and is not reset per line, so each line
                // break is counted as one character, the same as a space.
                wordModel.setStartIndexPos(cIter);
                wordModel.setEndIndexPos(nIter);
                wordModel.setSpannable(new SpannableString(iCurWord));
                wordModel.setLineIndex(k);
                cIter = nIter + 1; // always increment by one to account for space
                cWordIndex++;
            }
        }
    }

    /**
     * Builds a new background carrying over the colour, size, shape style, rect and style type;
     * applyStyle runs last with the same rect.
     */
    public TextBg copyBg(TextBg cBg) {
        TextBg newBg = new TextBg();
        newBg.setColor(cBg.getColor());
        newBg.setSize(cBg.getSize());
        newBg.setShapeStyle(cBg.getDrawableId(), cBg.getFillType(), cBg.getFitType());
        newBg.setRect(cBg.getRect());
        newBg.applyStyle(cBg.getStyleType(), cBg.getRect());
        return newBg;
    }

    /**
     * Builds a new shadow from the four values syncShadows also copies: both offsets, colour and
     * spread.
     */
    public TextShadow copyShadow(TextShadow cShadow) {
        TextShadow newShadow = new TextShadow();
        newShadow.setXOffsetPercent(cShadow.getXOffsetPercent());
        newShadow.setYOffsetPercent(cShadow.getYOffsetPercent());
        newShadow.setShadowColor(cShadow.getShadowColor());
        newShadow.setSpreadFactor(cShadow.getSpreadFactor());
        return newShadow;
    }

    /**
     * Builds a new outline with the same thickness and colour.
     */
    public TextOutline copyOutline(TextOutline cOutline) {
        TextOutline newOutline = new TextOutline();
        newOutline.setThickness(cOutline.getThickness());
        newOutline.setOutlineColor(cOutline.getOutlineColor());
        return newOutline;
    }

    /**
     * Builds a new gradient from the same six values that syncGradients copies field by field.
     */
    public TextGradient copyGradient(TextGradient cGrad) {
        TextGradient newGrad = new TextGradient();
        newGrad.setLineOrientation(cGrad.getLineOrientation());
        newGrad.setEndColor(cGrad.getEndColor());
        newGrad.setStartColor(cGrad.getStartColor());
        newGrad.setStartPtFactor(cGrad.getStartPtFactor());
        newGrad.setEndPtFactor(cGrad.getEndPtFactor());
        newGrad.setLineDirection(cGrad.getLineDirection());
        return newGrad;
    }

    /**
     * Stores a copy of the word template, or a blank TextModel when there is none, so the snapshot
     * is non-null after this call.
     */
    public void saveWordSnapshot() {
        TextModel tempModel = new TextModel();
        setWordSnapshot(getCurrentWordModel() != null ? copyOf(getCurrentWordModel()) : tempModel);
    }

    /**
     * Stores a copy of the line template, or a blank TextModel when there is none.
     */
    public void saveLineSnapshot() {
        TextModel tempModel = new TextModel();
        setLineSnapshot(getCurrentLineModel() != null ? copyOf(getCurrentLineModel()) : tempModel);
    }

    /**
     * Estimates the widest word to make layoutText shrink text until no word would need to break.
     * Words are ranked by character count times scale rather than by measured width; only the
     * winner is measured, at its scaled paint size, and the paint size is restored afterwards. A
     * blank or missing word measures zero width, and safeLength keeps the division defined.
     */
    private int measureLongestWordWidth() {
        String longest = "";
        int longestModelIndex = 0;
        float preWidth = 0;
        for (int m = 0; m < wordModels.size(); m++) {
            TextModel model = wordModels.get(m);
            float tWidth = model.getText().length() * model.getFontScaleFactor();
            if (tWidth > preWidth) {
                longest = model.getText();
                longestModelIndex = m;
                preWidth = tWidth;
            }
        }
        TextPaint iPaint = getPaint();
        float oStart = iPaint.getTextSize();
        // The shared paint size is changed for measuring only and restored two lines below, so
        // other layouts keep the original size.
        iPaint.setTextSize(wordModels.size() > 0 ? wordModels.get(longestModelIndex).getFontScaleFactor() * oStart : oStart);
        Rect bounds = new Rect();
        iPaint.getTextBounds(longest, 0, longest.length(), bounds);
        iPaint.setTextSize(oStart);
        int composite = bounds.width();
        // Adds half the average character width as slack: a 6-character word 300 px wide gives 300
        // + 300 / 6 / 2 = 325.
        return composite + composite / this.safeLength(longest) / 2;
    }

    /**
     * Gives 1 for an empty string so it can be used as a divisor.
     */
    private int safeLength(String mString) {
        return mString.length() == 0 ? 1 : mString.length();
    }

    /**
     * Returns ct chunk lengths in characters. The standard split uses equal integer percentages:
     * ct 3 and max 90 give weight 33 and three chunks of 29. Otherwise the first chunk gets 130
     * percent of the equal share and the rest split what remains: ct 2 and max 30 give 65 percent,
     * then 35 percent, so chunks of 19 and 10.
     */
    private ArrayList<Integer> splitWidths(boolean isStandard, int ct, int max) {
        ArrayList<Integer> splitPoints = new ArrayList<>();
        int weight = 100 / ct;
        if (isStandard) {
            for (int m = 0; m < ct; m++) {
                splitPoints.add(max * weight / 100);
            }
        } else if (ct == 1) {
            // only one line
            splitPoints.add(max);
        } else {
            // first split larger than the following ones
            int iVal = weight * 130 / 100;
            splitPoints.add(max * iVal / 100);
            int weight2 = (100 - iVal) / (ct - 1);

            for (int m = 0; m < ct - 1; m++) {
                splitPoints.add(max * weight2 / 100);
            }
        }
        return splitPoints;
    }

    /**
     * Picks the line count from the text length, capped at 5. With normalAlloc it is length / 10 +
     * 1; otherwise under 10 characters gives 1, 10 to 40 gives 2, and longer text gives length /
     * 20 + 1, so 25 characters give 2 and 100 give 6, capped to 5. The count is at least 1, so
     * splitWidths never divides by zero.
     */
    private ArrayList<Integer> computeSplitPoints(String sourceText, boolean normalAlloc) {
        // we never want more than 5 lines
        int cLen = sourceText.length();
        int cLineCt = normalAlloc ? (cLen / 10) + 1 : cLen >= 10 ? (cLen <= 40 ? 2 : (cLen / 20) + 1) : 1;
        cLineCt = cLineCt > 5 ? 5 : cLineCt;
        return splitWidths(normalAlloc, cLineCt, cLen);
    }

    /**
     * Same effect as setTransformMode.
     */
    public void setCurrentTransformMode(TextEnums.TextTransformMode tMode) {
        currentTransformMode = tMode;
    }

    /**
     * Cuts the text at the space nearest each split value, choosing the right-hand space on a tie,
     * dropping that space and continuing on the remainder. Each value is used as an index into
     * what is left, not into the original text, and the last value is not used. For "hello world"
     * with value 3, the right search finds the space at 5 and the left search finds none, so the
     * parts are "hello" and "world".
     */
    private ArrayList<String> splitTextByPoints(String sourceText, ArrayList<Integer> splitPoints) {
        // for each split point look for the nearest space on the left and on the right
        ArrayList<String> arrayResult = new ArrayList<String>();
        int i;
        int numPoints = splitPoints.size();
        sourceText.length();
        char[] cArray = sourceText.toCharArray();

        for (int k = 0; k < numPoints - 1; k++) {
            int splitPoint = splitPoints.get(k);
            int last_index = sourceText.length() - 1;
            // Keeps the start of both searches inside the remaining text.
            splitPoint = (splitPoint > last_index) ? last_index : splitPoint;

            int rightPoint = last_index; // set to last position in string if nothing else found

            // The search stops before the last index, so a trailing space is not found and
            // rightPoint keeps the last-index default.
            for (i = splitPoint; (i < last_index); i++) {
                if (cArray[i] == ' ') {
                    rightPoint = i;
                    break;
                }
            }
            int leftPoint = 0;  // set to first position in string if nothing else found

            for (i = splitPoint; (i >= 0); i--) {
                if (cArray[i] == ' ') {
                    leftPoint = i;
                    break;
                }
            }
            int nb_point;
            // A left space at index 0 cannot be told apart from the not-found default of 0, so in
            // that case the right space is used.
            if (leftPoint != 0) {  // we found a space..now compare balance
                if (rightPoint - splitPoint <= splitPoint - leftPoint) {
                    nb_point = rightPoint;
                } else
                    nb_point = leftPoint;
            } else
                nb_point = rightPoint;

            // When no right-hand space was found, the cut point moves one past the last index so
            // substring keeps the final character; next_start then reaches the end and the loop
            // stops.
            if (rightPoint == last_index)
                nb_point++; // overshoot last index to ensure full string is captured

            String partString = sourceText.substring(0, nb_point);

            // Empty parts, such as from a leading space, are not added.
            if (!partString.equals(""))
                arrayResult.add(partString);

            int next_start = nb_point + 1;
            if (next_start >= sourceText.length()) { // check if we have run out of text
                sourceText = null;
                break;
            } else {
                sourceText = sourceText.substring(next_start);
                cArray = sourceText.toCharArray();
            }
        }
        if (sourceText != null && !sourceText.equals(""))
            arrayResult.add(sourceText);
        return arrayResult;
    }

    /**
     * Grows the bounding rect evenly above and below so the stacked lines fit the new line spacing
     * in place of the current spacing extra. The difference is (lines - 1) * (new spacing -
     * current extra): three lines, spacing 50 and extra 10 give 80, so the top moves up 40 and the
     * bottom down 40. lineLayouts must not be empty; setLineSpacingFactor calls this before
     * super.setLineSpacingFactor runs.
     */
    private void adjustVerticalBounds(float lineSpacing) {
        lineLayouts.get(0).getWidth();
        Rect rect = getBoundingRect();
        int startHeight = 0;
        for (int k = 0; k < lineLayouts.size(); k++) {
            startHeight += lineLayouts.get(k).getHeight();
        }
        int endHeight = (int) ((lineLayouts.size() - 1) * getLineSpacingExtra()) + startHeight;
        int diff1 = startHeight + (int) ((lineLayouts.size() - 1) * lineSpacing) - endHeight;
        rect.top -= diff1 / 2;
        rect.bottom += diff1 / 2;
        setBoundingRect(new Rect(rect.left, rect.top, rect.right, rect.bottom));
    }

    /**
     * Applies letter spacing to the shared paint (API 21 and above), measures each line spannable
     * in a layout ten times the view width so it stays on one line, and takes the widest selection
     * width. All line layouts are rebuilt at that width, and every line rect and the outer rect
     * are widened or narrowed by half the difference on each side: a 900 px maximum against an 800
     * px rect moves each edge out by 50.
     */
    private void applyLetterSpacing(float letterSpacing) {
        int maxWordWidth = 0;
        Rect oRect = getBoundingRect();

        getSpannable();
        TextPaint iPaint = getPaint();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            iPaint.setLetterSpacing(letterSpacing);
        String iText = getText();
        for (int k = 0; k < lineModels.size(); k++) {
            TextModel line = lineModels.get(k);
            String lText = iText.substring(line.getStartIndexPos(), line.getEndIndexPos());
            int eWidth = viewWidth * 10;
            // Lines without a spannable are left out of the measurement but get a plain one before
            // the layouts are rebuilt below.
            if (line.getSpannable() != null) {
                StaticLayout iLayout = new StaticLayout(line.getSpannable(), iPaint, eWidth, this.getAlignment(),
                        this.getLineSpacingMultiplier(), this.getLineSpacingExtra(), false);
                Path cPath = new Path();
                iLayout.getSelectionPath(0, lText.length(), cPath);
                RectF cRect = new RectF();
                cPath.computeBounds(cRect, false);
                if (cRect.width() > maxWordWidth)
                    maxWordWidth = (int) cRect.width();
            }
        }
        int diff = (maxWordWidth - oRect.width()) / 2;
        lineLayouts.clear();
        for (int k = 0; k < lineModels.size(); k++) {
            TextModel line = lineModels.get(k);
            if (line.getSpannable() == null)
                line.setSpannable(new SpannableString(line.getText()));
            StaticLayout iLay = new StaticLayout(line.getSpannable(), iPaint, maxWordWidth, this.getAlignment(),
                    this.getLineSpacingMultiplier(), this.getLineSpacingExtra(), false);
            lineLayouts.add(iLay);
            Rect rect = line.getBoundingRect();
            rect.left = oRect.left - diff;
            rect.right = oRect.right + diff;
        }
        oRect.left -= diff;
        oRect.right += diff;
        setBoundingRect(new Rect(oRect.left, oRect.top, oRect.right, oRect.bottom));
    }

    /**
     * Sets letter spacing on the paint, measures each line rebuilt with the spans of the words
     * wholly inside it, then lays out the whole-text spannable at the widest line width and makes
     * that the main layout. The outer rect changes by half the difference between that width and
     * the old rect width on each side.
     */
    private void applyWordSpacing(float letterSpacing) {
        Rect oRect = getBoundingRect();

        Spannable text = getSpannable();
        TextPaint iPaint = getPaint();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            iPaint.setLetterSpacing(letterSpacing);
        String iText = getText();
        Spannable baseSpan = getSpannable();
        int maxWordWidth = 0;
        for (int k = 0; k < lineModels.size(); k++) {
            // calculate new width of lines
            TextModel line = lineModels.get(k);
            int begInd = line.getStartIndexPos();
            int endInd = line.getEndIndexPos();
            String lText = iText.substring(begInd, endInd);
            SpannableString iPan = new SpannableString(lText);
            for (int i = 0; i < wordModels.size(); i++) {
                TextModel word = wordModels.get(i);
                // Only words lying wholly within the line's character range add their spans.
                if ((word.getStartIndexPos() >= begInd) && (word.getEndIndexPos() <= endInd)) {
                    // copy relevant spans to spannable
                    CharacterStyle[] spans = baseSpan.getSpans(word.getStartIndexPos(), word.getEndIndexPos(), CharacterStyle.class);
                    for (int j = 0; j < spans.length; j++) {
                        // Each whole-text span is set again on the line copy, shifted by the
                        // line's start so it covers the same word.
                        iPan.setSpan(spans[j], word.getStartIndexPos() - begInd, word.getEndIndexPos() - begInd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
            int eWidth = viewWidth * 10;
            StaticLayout iLayout = new StaticLayout(iPan, iPaint, eWidth, this.getAlignment(),
                    this.getLineSpacingMultiplier(), this.getLineSpacingExtra(), false);
            Path cPath = new Path();
            iLayout.getSelectionPath(0, lText.length(), cPath);
            RectF cRect = new RectF();
            cPath.computeBounds(cRect, false);
            if (cRect.width() > maxWordWidth)
                maxWordWidth = (int) cRect.width();
        }

        StaticLayout iLay = new StaticLayout(text, iPaint, maxWordWidth, this.getAlignment(),
                this.getLineSpacingMultiplier(), this.getLineSpacingExtra(), false);
        int diff = (iLay.getWidth() - oRect.width()) / 2;
        oRect.left -= diff;
        oRect.right += diff;
        this.setLayout(iLay);
        setBoundingRect(new Rect(oRect.left, oRect.top, oRect.right, oRect.bottom));
    }

    /**
     * Lays out the spannable again at the rect width and changes the rect evenly above and below
     * toward the new height. Integer halving can lose a pixel: a 501 px layout in a 400 px rect
     * gives 50, so the rect becomes 500 px tall.
     */
    private void centerVertically() {
        Rect oRect = getBoundingRect();
        Spannable txtSpan = getSpannable();
        TextPaint txtPaint = getPaint();
        int width = oRect.width();
        StaticLayout txtLayout = new StaticLayout(txtSpan, txtPaint, width, this.getAlignment(),
                this.getLineSpacingMultiplier(), this.getLineSpacingExtra(), false);
        int diff = (txtLayout.getHeight() - oRect.height()) / 2;
        oRect.top -= diff;
        oRect.bottom += diff;
        setLayout(txtLayout);
        setBoundingRect(new Rect(oRect.left, oRect.top, oRect.right, oRect.bottom));
    }

    /**
     * When lines exist and nothing is selected yet, selects every even list position (0, 2, 4 and
     * so on), rebuilds through onTextChanged, and creates the line template from copy() if it is
     * missing. The keys of the map are copied into a list that is then discarded.
     */
    public void initSelectedLines(HashMap<String, String> iMap, Context context) {
        new ArrayList<String>().addAll(iMap.keySet());
        if (lineModels != null && lineModels.size() > 0) {
            if (selectedLines != null && selectedLines.size() == 0) {
                for (int i = 0; i < lineModels.size(); i++) {
                    if (i % 2 == 0) {
                        // Positions match line indices only while no layout line was skipped in
                        // rebuildSubLines.
                        selectedLines.add(new Integer(i));
                    }
                }
                onTextChanged();
                if (currentLineModel == null) {
                    currentLineModel = copy();
                }
            }
        }
    }

    /**
     * Adds the position if absent and removes it if present. remove is given a boxed Integer so it
     * deletes that value, where remove(int) would delete by list position. A missing template is
     * created before refreshAll so the span passes find one.
     */
    public void toggleLineSelection(int pos) {
        if (selectedLines.contains(pos))
            selectedLines.remove(new Integer(pos));
        else
            selectedLines.add(new Integer(pos));
        if (currentLineModel == null)
            currentLineModel = copy();
        refreshAll();
    }

    /**
     * Same default selection as initSelectedLines, but over word positions and without a refresh.
     */
    public void initSelectedWords() {
        if (wordModels != null && wordModels.size() > 0 && selectedWords.size() == 0) {
            for (int i = 0; i < wordModels.size(); i++) {
                if (i % 2 == 0) {
                    selectedWords.add(new Integer(i));
                }
            }
            if (currentWordModel == null) {
                currentWordModel = copy();
            }
        }
    }

    public void toggleWordSelection(int pos) {
        if (selectedWords.contains(pos))
            selectedWords.remove(new Integer(pos));
        else
            selectedWords.add(new Integer(pos));
        if (currentWordModel == null)
            currentWordModel = copy();
        refreshAll();
    }

    /**
     * Empties both selections but keeps the templates, so later selections still take the template
     * styles.
     */
    public void clearSelection() {
        selectedLines.clear();
        selectedWords.clear();
    }

    public ArrayList<SubLineInfo> getSubLineInfos() {
        return subLineInfos;
    }

    /**
     * Recreates the line models from the current layout and repositions the existing word models,
     * applying any saved SubLineInfo to its layout line. Word rects are moved so the layout sits
     * centred in the bounding rect. Word layouts and totalTextHeight are rebuilt from spanCache.
     * Text, layout and bounding rect must already be set.
     */
    private void rebuildSubLines() {
        Path iPath;
        String currentLineWords;

        lineModels.clear();
        if (wordLayouts == null) {
            wordLayouts = new ArrayList<>();
        }
        wordLayouts.clear();

        TextPaint iPaint = this.getPaint();
        StaticLayout newLayout = getLayout();
        String iText = getText();
        int numLines = newLayout.getLineCount();
        totalTextHeight = 0;

        Rect globalRect = this.getBoundingRect();
        int lWidth = newLayout.getWidth();
        int lHeight = newLayout.getHeight();

        // center and position all words by this text model's rectangle
        int xOrigin = globalRect.left + (globalRect.width() - lWidth) / 2;
        int yOrigin = globalRect.top + (globalRect.height() - lHeight) / 2;
        int modelIter = 0;

        for (int k = 0; k < numLines; k++) {
            newLayout.getLineTop(k);
            int lineStart = newLayout.getLineStart(k);
            int iRem = newLayout.getLineEnd(k);
            // Layout lines that fall outside the current text are skipped, so the line number k
            // can run ahead of the list position.
            if (lineStart >= iText.length() || iRem > iText.length())
                continue;
            // Trimming drops the trailing space or newline StaticLayout includes at the line end;
            // the end offset is the start plus the trimmed length.
            currentLineWords = iText.substring(lineStart, iRem).trim();
            String[] iWords = currentLineWords.split("\\s+");

            SubLineInfo nwInfo = null;
            if (subLineInfos != null && subLineInfos.size() > 0
                    && subLineInfos.size() > k) {
                nwInfo = subLineInfos.get(k);
            }

            TextModel model = new TextModel();
            // setup line model
            model.setLineIndex(k);
            model.setStartIndexPos(lineStart);
            model.setEndIndexPos(currentLineWords.length() + lineStart);
            Rect iRect = new Rect();
            // The line rect stays in layout coordinates, unlike the word rects, which are moved by
            // the origin below.
            newLayout.getLineBounds(k, iRect);
            model.setBoundingRect(iRect);
            if (nwInfo != null && nwInfo.fontName != null) {
                model.setFontFamily(nwInfo.fontName);
            }
            if (nwInfo != null && nwInfo.fontColor != model.getFontColor()) {
                model.setFontColor(nwInfo.fontColor);
            }
            if (nwInfo != null && nwInfo.fontScale != model.getFontScaleFactor()) {
                model.setFontScaleFactor(nwInfo.fontScale);
            }
            // Each saved effect is copied, so the new line model does not share it with the
            // SubLineInfo.
            if (nwInfo != null && nwInfo.shadow != null) {
                model.setShadowModel(copyShadow(nwInfo.shadow));
            }
            if (nwInfo != null && nwInfo.gradient != null) {
                // The saved gradient is applied using the whole model's dominance.
                model.setGradientInternal(copyGradient(nwInfo.gradient), getDominance());
            }
            if (nwInfo != null && nwInfo.bg != null) {
                model.setBg(copyBg(nwInfo.bg));
            }
            // A dominance of zero counts as not saved.
            if (nwInfo != null && nwInfo.dominance != 0) {
                model.setDominance(nwInfo.dominance);
            }
            // Saved bounds replace the rect taken from the layout.
            if (nwInfo != null && nwInfo.bounds != null) {
                model.setBoundingRect(nwInfo.bounds);
            }
            if (nwInfo != null && nwInfo.outline != null) {
                model.setOutline(nwInfo.outline);
            }

            lineModels.add(model);

            // build a rectangle for each word within the line, from left to right
            int pLine = -1;
            for (int j = 0; j < iWords.length; j++) {
                iPath = new Path();
                String iCurWord = iWords[j];
                // lineStart doubles as a running cursor through the line's words and moves one
                // separator character after each word.
                int nIter = lineStart + iCurWord.length();
                newLayout.getSelectionPath(lineStart, nIter, iPath);
                RectF bounds = new RectF();
                iPath.computeBounds(bounds, false);
                Rect word_rect = new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
                word_rect.offset(xOrigin, yOrigin);

                // Only words that already have a model are updated; any extra word in the layout
                // gets no model here.
                if (wordModels.size() > modelIter) {
                    TextModel wordModel = wordModels.get(modelIter);
                    wordModel.setBoundingRect(word_rect);
                    wordModel.setText(iCurWord);
                    wordModel.setStartIndexPos(lineStart);
                    wordModel.setEndIndexPos(nIter);
                    wordModel.setSpannable(new SpannableString(iCurWord));
                    wordModel.setLineIndex(k);

                    // A word gets a layout only when spanCache holds an entry; the layout uses the
                    // word's rect width, and only the first word of each line adds to
                    // totalTextHeight.
                    if (spanCache != null && spanCache.size() > modelIter) {
                        SpannableString nSpan = spanCache.get(new Integer(modelIter));
                        StaticLayout iLay = new StaticLayout(nSpan, iPaint, word_rect.width(), this.getAlignment(),
                                this.getLineSpacingMultiplier(), this.getLineSpacingExtra(), false);
                        iLay.getHeight();
                        iLay.getWidth();
                        wordModel.setSpannable(nSpan);
                        wordLayouts.add(iLay);

                        if (pLine != wordModel.getLineIndex()) {
                            totalTextHeight += iLay.getHeight();
                            pLine = wordModel.getLineIndex();
                        }
                    }
                }
                lineStart = nIter + 1; // skip the separating space
                modelIter++;
            }
        }
    }

    /**
     * Stacks the line rects, centred vertically in the bounding rect. Total height is the sum of
     * the layout heights plus the spacing extra between lines: with a top of 100, a height of 500,
     * lines of 100 and 120 px and an extra of 20, the total is 240, the first line spans 230 to
     * 330 and the second 350 to 470. lineLayouts must be index-aligned with lineModels.
     */
    private void layoutLinesVertically() {
        if (lineLayouts.size() == 0)
            return;

        int cWidth = lineLayouts.get(0).getWidth();
        int cHeight = 0;
        for (int k = 0; k < lineLayouts.size(); k++) {
            cHeight += lineLayouts.get(k).getHeight();
        }
        cHeight += (int) ((lineLayouts.size() - 1) * getLineSpacingExtra());

        Rect globalRect = this.getBoundingRect();
        int xOrigin = globalRect.left + (globalRect.width() - cWidth) / 2;
        int yOrigin = globalRect.top + (globalRect.height() - cHeight) / 2;

        for (int i = 0, tValue = yOrigin; i < lineModels.size(); i++) {
            TextModel line = lineModels.get(i);
            Rect rect = line.getBoundingRect();
            rect.top = tValue;
            rect.bottom = tValue + lineLayouts.get(i).getHeight();
            rect.left = xOrigin;
            // The right edge uses the full rect width, not the layout width.
            rect.right = this.getBoundingRect().width() + xOrigin;
            tValue = rect.bottom + (int) getLineSpacingExtra();
        }
    }

    /**
     * Public entry point to applySpans.
     */
    public void reapplySpans(boolean updateFontName) {
        applySpans(updateFontName);
    }

    /**
     * Appends each element of the named array to the list using optInt, so non-numeric entries
     * become 0. It does not clear the list first.
     */
    private void readIntArray(JSONObject tParent,
                              ArrayList<Integer> tArray,
                              String sKey) {
        if (tParent.has(sKey)) {
            JSONArray sArray = null;
            try {
                sArray = tParent.getJSONArray(sKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int pArray[] = new int[sArray.length()];
            for (int k = 0; k < sArray.length(); k++) {
                pArray[k] = sArray.optInt(k);
                tArray.add(new Integer(pArray[k]));
            }
        }
    }

    /**
     * Compares mode names without regard to case, the same names toJson writes; unknown names
     * leave the mode unchanged.
     */
    private void readTransformModes(JSONObject currentModelObject) {
        String cMode;
        if (currentModelObject.has("current_applied_transform_mode")) {
            cMode = currentModelObject.optString("current_applied_transform_mode");
            if (cMode.equalsIgnoreCase("TEXT_RESIZE_MODE"))
                setTransformMode(TextEnums.TextTransformMode.TEXT_RESIZE_MODE);
            else if (cMode.equalsIgnoreCase("TEXT_WORD_EDIT_MODE"))
                setTransformMode(TextEnums.TextTransformMode.TEXT_WORD_EDIT_MODE);
            else if (cMode.equalsIgnoreCase("TEXT_LINE_EDIT_MODE"))
                setTransformMode(TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE);
        }
        if (currentModelObject.has("last_applied_transform_mode")) {
            cMode = currentModelObject.optString("last_applied_transform_mode");
            if (cMode.equalsIgnoreCase("TEXT_RESIZE_MODE"))
                setLastTransformMode(TextEnums.TextTransformMode.TEXT_RESIZE_MODE);
            else if (cMode.equalsIgnoreCase("TEXT_WORD_EDIT_MODE"))
                setLastTransformMode(TextEnums.TextTransformMode.TEXT_WORD_EDIT_MODE);
            else if (cMode.equalsIgnoreCase("TEXT_LINE_EDIT_MODE"))
                setLastTransformMode(TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE);
        }
    }

    /**
     * Loads the dominance and the two templates. Each template has its own try block, so a missing
     * line template does not prevent loading the word template; a missing key leaves that template
     * null. A snapshot is saved right after each template loads.
     */
    private void readCurrentModels(JSONObject currentModelObject) {
        if (currentModelObject.has("text_dominance"))
            textDominance = currentModelObject.optInt("text_dominance");

        try {
            JSONObject obj = currentModelObject.getJSONObject("KEY_CURRENT_LINE_MODEL");
            currentLineModel = new TextModel(obj);
            saveLineSnapshot();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject obj;
            obj = currentModelObject.getJSONObject("KEY_CURRENT_WORD_MODEL");
            currentWordModel = new TextModel(obj);
            saveWordSnapshot();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every CharacterStyle span from the whole-text spannable, then adds spans word by
     * word for each word that has a rect. Size and typeface come from the word template for
     * selected words in word editing, and from the word otherwise, falling back to the model's
     * font. In word edit mode, stroke, shadow and gradient spans follow. Each word's size and
     * typeface spans also go into a per-word copy in spanCache.
     */
    private void rebuildSpans(boolean applyToGlobal) {
        CharacterStyle[] spans;
        Spannable iTextSpan = this.getSpannable();
        spans = iTextSpan.getSpans(0, this.getText().length(), CharacterStyle.class);
        spanCache = new HashMap<>();

        String iText = getText();
        for (int k = 0; k < spans.length; k++) {
            iTextSpan.removeSpan(spans[k]);
        }

        // apply character spans to the spannable, word by word
        for (int i = 0; i < wordModels.size(); i++) {
            TextModel word = wordModels.get(i);
            if (word.getBoundingRect() != null) { // only words with rects
                int start = word.getStartIndexPos();
                int end = word.getEndIndexPos();
                String iSubString = iText.substring(start, end);
                SpannableString iSpan = new SpannableString(iSubString);
                new SpannableString(iSubString);

                // Because && binds tighter than ||, a word uses its own style when neither the
                // flag nor the mode shows word editing, when there is no template, or when the
                // word is not selected.
                if (!wordEditActive && getCurrentTransformMode() != TextEnums.TextTransformMode.TEXT_WORD_EDIT_MODE || getCurrentWordModel() == null || !selectedWords.contains(new Integer(i))) {
                    // A size span is added only when the scale differs from 1.
                    if (word.getFontScaleFactor() != 1f) {
                        CustomSizeSpan sSpan = new CustomSizeSpan(word.getFontScaleFactor());
                        sSpan.setSizeChange(word.getFontScaleFactor());
                        iTextSpan.setSpan(sSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        iSpan.setSpan(sSpan, 0, end - start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else {
                    CustomSizeSpan sSpan = new CustomSizeSpan(getCurrentWordModel().getFontScaleFactor());
                    sSpan.setSizeChange(getCurrentWordModel().getFontScaleFactor());
                    iTextSpan.setSpan(sSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    iSpan.setSpan(sSpan, 0, end - start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                if (!wordEditActive && getCurrentTransformMode() != TextEnums.TextTransformMode.TEXT_WORD_EDIT_MODE || getCurrentWordModel() == null || !selectedWords.contains(new Integer(i))) {
                    // Typeface falls back from the word's font to the whole model's font; with
                    // neither set, no typeface span is added.
                    if (!TextUtils.isEmpty(word.getFontFamily())) {
                        // must apply typeface
                        if (!TextUtils.isEmpty(word.getFontFamily())) {
                            Typeface font = findTypeface(word.getFontFamily());
                            CustomTypefaceSpan spn = new CustomTypefaceSpan(font);
                            iTextSpan.setSpan(spn, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            iSpan.setSpan(spn, 0, end - start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    } else if (!TextUtils.isEmpty(this.getFontFamily())) {
                        Typeface font = findTypeface(this.getFontFamily());
                        CustomTypefaceSpan spn = new CustomTypefaceSpan(font);
                        iTextSpan.setSpan(spn, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        iSpan.setSpan(spn, 0, end - start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else if (!TextUtils.isEmpty(getCurrentWordModel().getFontFamily())) {
                    // given word is a selected word
                    Typeface font = findTypeface(getCurrentWordModel().getFontFamily());
                    CustomTypefaceSpan spn = new CustomTypefaceSpan(font);
                    iTextSpan.setSpan(spn, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    iSpan.setSpan(spn, 0, end - start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }

                // Effect spans are built only when currentTransformMode is word edit, whatever
                // wordEditActive says.
                if (!isWordEditMode())
                    onSpanHook();
                else if (isWordEditMode()) {
                    boolean bWordGradient = false;
                    if (currentWordModel != null && currentWordModel.getDominance() == TextModel.DOMINANCE_GRADIENT)
                        bWordGradient = true;

                    boolean bGradient = true;
                    if (word.getDominance() != TextModel.DOMINANCE_GRADIENT)
                        bGradient = false;

                    // outline and color
                    if (bWordGradient && getCurrentWordModel().getOutline() == null && getCurrentWordModel().getShadow() == null
                            || !wordEditActive && getCurrentTransformMode() != TextEnums.TextTransformMode.TEXT_WORD_EDIT_MODE || getCurrentWordModel() == null
                            || !selectedWords.contains(new Integer(i))) {
                        if (!bGradient && (word.getOutline() != null || word.getShadow() != null)) {
                            // Without an outline the stroke span gets white and thickness 0.
                            iTextSpan.setSpan(word.getOutline() != null
                                            ? new ShadowStrokeSpan(word.getOutline().getOutlineColor(), word.getOutline().getThickness(), word.getFontColor(), word.getShadow(), word.getBoundingRect())
                                            : new ShadowStrokeSpan(Color.WHITE, 0.0F, word.getFontColor(), word.getShadow(), word.getBoundingRect()),
                                    start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        } else if ((getDominance() == TextModel.DOMINANCE_COLOR || this.getOutline() != null) && !selectedWords.contains(new Integer(i))) {
                            int fontCol = selectedWords.contains(new Integer(i)) ? Color.WHITE : this.getFontColor();
                            iTextSpan.setSpan(this.getOutline() != null
                                            ? new ShadowStrokeSpan(this.getOutline().getOutlineColor(), this.getOutline().getThickness(), fontCol, this.getShadow(), word.getBoundingRect())
                                            : new ShadowStrokeSpan(Color.WHITE, 0.0F, fontCol, this.getShadow(), word.getBoundingRect()),
                                    start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    } else {
                        iTextSpan.setSpan(getCurrentWordModel().getOutline() != null
                                        ? new ShadowStrokeSpan(getCurrentWordModel().getOutline().getOutlineColor(), getCurrentWordModel().getOutline().getThickness(),
                                        getCurrentWordModel().getFontColor(), getCurrentWordModel().getShadow(), word.getBoundingRect())
                                        : new ShadowStrokeSpan(Color.WHITE, 0.0F, getCurrentWordModel().getFontColor(),
                                        getCurrentWordModel().getShadow(), word.getBoundingRect()),
                                start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    // gradient
                    if (bWordGradient && (wordEditActive || getCurrentTransformMode() == TextEnums.TextTransformMode.TEXT_WORD_EDIT_MODE)
                            && getCurrentWordModel() != null && getCurrentWordModel().getGradient() != null
                            && selectedWords.contains(new Integer(i))) {
                        iTextSpan.setSpan(getCurrentWordModel().getOutline() != null
                                        ? new GradientTextSpan(this, getCurrentWordModel().getOutline().getOutlineColor(),
                                        getCurrentWordModel().getOutline().getThickness(), word.getBoundingRect().height(),
                                        getCurrentWordModel().getGradient(), getCurrentWordModel().getShadow(), word.getBoundingRect())
                                        : new GradientTextSpan(this, Color.WHITE, -1.0F, word.getBoundingRect().height(),
                                        getCurrentWordModel().getGradient(), getCurrentWordModel().getShadow(), word.getBoundingRect()),
                                start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else if (bGradient && word.getGradient() != null && !selectedWords.contains(new Integer(i))) {
                        float bot = this.getPaint().getFontMetrics().bottom;
                        float top = this.getPaint().getFontMetrics().top;
                        iTextSpan.setSpan(word.getOutline() != null
                                        ? new GradientTextSpan(this, word.getOutline().getOutlineColor(), word.getOutline().getThickness(),
                                        word.getBoundingRect().height(), word.getGradient(), word.getShadow(), word.getBoundingRect())
                                        : new GradientTextSpan(this, Color.WHITE, -1.0F, word.getBoundingRect().height(),
                                        word.getGradient(), word.getShadow(), word.getBoundingRect()),
                                start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else if (getDominance() == TextModel.DOMINANCE_GRADIENT && getGradient() != null && !selectedWords.contains(new Integer(i))) {
                        float bot = this.getPaint().getFontMetrics().bottom;
                        float top = this.getPaint().getFontMetrics().top;
                        iTextSpan.setSpan(this.getOutline() != null
                                        ? new GradientTextSpan(this, this.getOutline().getOutlineColor(), this.getOutline().getThickness(),
                                        word.getBoundingRect().height(), this.getGradient(), this.getShadow(), word.getBoundingRect())
                                        : new GradientTextSpan(this, Color.WHITE, -1.0F, word.getBoundingRect().height(),
                                        this.getGradient(), this.getShadow(), word.getBoundingRect()),
                                start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                // The cache key is the word's position in wordModels, the key rebuildSubLines
                // looks up.
                spanCache.put(new Integer(i), iSpan);
            }
        }
        // Auto-scale text goes on to per-line layouts; otherwise the paint is sized to the
        // bounding rect.
        if (this.autoScale) {
            applySpans(false);
        } else
            layoutText();
    }

    /**
     * Builds one spannable per line from the text, adding size, shadow, stroke and gradient (line
     * edit mode only) and typeface spans, and in auto-scale mode the whole-text word spans. Styles
     * come from the line template for selected lines in line editing, or else from the line with
     * the whole model as fallback. When applyToGlobal is true the chosen scale and font are also
     * written into the line model. The results, keyed by line index, go to buildWordLayouts.
     */
    public void applySpans(boolean applyToGlobal) {
        Spannable baseSpan = this.getSpannable();
        HashMap<Integer, SpannableString> iLookup = new HashMap<>();
        HashMap<Integer, SpannableString> modelViews = new HashMap<>();
        String iText = this.getText();

        for (int k = 0; k < lineModels.size(); k++) {
            TextModel line = lineModels.get(k);
            int idx = line.getLineIndex();
            int begInd = line.getStartIndexPos();
            int endInd = line.getEndIndexPos();

            String lText = iText.substring(begInd, endInd);
            SpannableString varSpan = new SpannableString(lText);
            new SpannableString(lText);

            if (!lineEditActive && getCurrentTransformMode() != TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE || getCurrentLineModel() == null || !selectedLines.contains(new Integer(k))) {
                // A line's colour decides its scale source: with a colour set it uses its own
                // scale, and with colour -1 it takes the whole model's scale.
                if (line.getFontColor() != -1) {
                    if (line.getFontScaleFactor() != 1f) {
                        if (applyToGlobal)
                            line.setFontScaleFactor(line.getFontScaleFactor());
                        RelativeSizeSpan sSpan = new RelativeSizeSpan(line.getFontScaleFactor());
                        varSpan.setSpan(sSpan, 0, endInd - begInd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else if (this.getFontScaleFactor() != 1f) {
                    if (applyToGlobal)
                        line.setFontScaleFactor(this.getFontScaleFactor());
                    RelativeSizeSpan sSpan = new RelativeSizeSpan(this.getFontScaleFactor());
                    varSpan.setSpan(sSpan, 0, endInd - begInd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            } else if (getCurrentLineModel().getFontScaleFactor() != 1f) {
                if (applyToGlobal)
                    line.setFontScaleFactor(getCurrentLineModel().getFontScaleFactor());
                RelativeSizeSpan sSpan = new RelativeSizeSpan(getCurrentLineModel().getFontScaleFactor());
                varSpan.setSpan(sSpan, 0, endInd - begInd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // shadow
            if (!lineEditActive && getCurrentTransformMode() != TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE || getCurrentLineModel() == null || !selectedLines.contains(new Integer(k))) {
                // Shadow falls back from the line to the whole model; selected lines in line
                // editing use the template's shadow.
                if (line.getShadow() != null) {
                    if (line.getShadow() != null) {
                        varSpan.setSpan(new ShadowTextSpan(line.getShadow(), line.getBoundingRect()), 0, endInd - begInd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else if (this.getShadow() != null) {
                    varSpan.setSpan(new ShadowTextSpan(this.getShadow(), line.getBoundingRect()), 0, endInd - begInd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            } else if (getCurrentLineModel().getShadow() != null) {
                varSpan.setSpan(new ShadowTextSpan(getCurrentLineModel().getShadow(), line.getBoundingRect()), 0, endInd - begInd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            if (!isLineEditMode())
                onSpanHook();
            else if (isLineEditMode()) {
                boolean bLineGradient = false;
                if (currentLineModel != null && currentLineModel.getDominance() == TextModel.DOMINANCE_GRADIENT)
                    bLineGradient = true;

                boolean bGradient = false;
                if (line.getDominance() == TextModel.DOMINANCE_GRADIENT)
                    bGradient = true;

                // outline and color
                if (!bLineGradient && (lineEditActive || getCurrentLineModel() != null)
                        && (lineEditActive || getCurrentTransformMode() == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE)
                        && getCurrentLineModel() != null && selectedLines.contains(new Integer(k))) {
                    varSpan.setSpan(getCurrentLineModel().getOutline() != null
                                    ? new ShadowStrokeSpan(getCurrentLineModel().getOutline().getOutlineColor(), getCurrentLineModel().getOutline().getThickness(),
                                    getCurrentLineModel().getFontColor(), getCurrentLineModel().getShadow(), line.getBoundingRect())
                                    : new ShadowStrokeSpan(Color.WHITE, 0.0F, getCurrentLineModel().getFontColor(), getCurrentLineModel().getShadow(),
                                    line.getBoundingRect()),
                            0, endInd - begInd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else if (!bGradient && line.getOutline() != null) {
                    varSpan.setSpan(line.getOutline() != null
                                    ? new ShadowStrokeSpan(line.getOutline().getOutlineColor(), line.getOutline().getThickness(), line.getFontColor(), line.getShadow(),
                                    line.getBoundingRect())
                                    : new ShadowStrokeSpan(Color.WHITE, 0.0F, line.getFontColor(), line.getShadow(), line.getBoundingRect()),
                            0, endInd - begInd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else if ((getDominance() == TextModel.DOMINANCE_COLOR || this.getOutline() != null) && !selectedLines.contains(new Integer(k))) {
                    varSpan.setSpan(getOutline() != null
                                    ? new ShadowStrokeSpan(getOutline().getOutlineColor(), getOutline().getThickness(), getFontColor(), getShadow(), line.getBoundingRect())
                                    : new ShadowStrokeSpan(Color.WHITE, 0.0F, getFontColor(), getShadow(), line.getBoundingRect()),
                            0, endInd - begInd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }

                // gradient
                if (bLineGradient && (lineEditActive || getCurrentTransformMode() == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE)
                        && getCurrentLineModel() != null && getCurrentLineModel().getGradient() != null
                        && selectedLines.contains(new Integer(k))) {
                    GradientTextSpan gradientSpan;
                    if (getCurrentLineModel().getOutline() != null) {
                        gradientSpan = new GradientTextSpan(this, getCurrentLineModel().getOutline().getOutlineColor(),
                                getCurrentLineModel().getOutline().getThickness(), line.getBoundingRect().height(),
                                getCurrentLineModel().getGradient(), getCurrentLineModel().getShadow(), line.getBoundingRect());
                    } else {
                        gradientSpan = new GradientTextSpan(this, Color.WHITE, -1.0F, line.getBoundingRect().height(),
                                getCurrentLineModel().getGradient(), getCurrentLineModel().getShadow(), line.getBoundingRect());
                    }
                    varSpan.setSpan(gradientSpan, 0, endInd - begInd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else if (bGradient && line.getGradient() != null) {
                    float bot = this.getPaint().getFontMetrics().bottom;
                    float top = this.getPaint().getFontMetrics().top;
                    varSpan.setSpan(line.getOutline() != null
                                    ? new GradientTextSpan(this, line.getOutline().getOutlineColor(), line.getOutline().getThickness(),
                                    line.getBoundingRect().height(), line.getGradient(), line.getShadow(), line.getBoundingRect())
                                    : new GradientTextSpan(this, Color.WHITE, -1.0F, line.getBoundingRect().height(),
                                    line.getGradient(), line.getShadow(), line.getBoundingRect()),
                            0, endInd - begInd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else if (getDominance() == TextModel.DOMINANCE_GRADIENT && getGradient() != null && !selectedLines.contains(new Integer(k))) {
                    float bot = this.getPaint().getFontMetrics().bottom;
                    float top = this.getPaint().getFontMetrics().top;
                    varSpan.setSpan(getOutline() != null
                                    ? new GradientTextSpan(this, getOutline().getOutlineColor(), getOutline().getThickness(),
                                    line.getBoundingRect().height(), getGradient(), getShadow(), line.getBoundingRect())
                                    : new GradientTextSpan(this, Color.WHITE, -1.0F, line.getBoundingRect().height(),
                                    getGradient(), getShadow(), line.getBoundingRect()),
                            0, endInd - begInd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            // typeface
            if (!lineEditActive && getCurrentTransformMode() != TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE || getCurrentLineModel() == null || !selectedLines.contains(new Integer(k))) {
                if (!TextUtils.isEmpty(line.getFontFamily())) {
                    // must apply typeface
                    if (!TextUtils.isEmpty(line.getFontFamily())) {
                        if (applyToGlobal)
                            line.setFontFamily(line.getFontFamily());
                        Typeface font = findTypeface(line.getFontFamily());
                        CustomTypefaceSpan spn = new CustomTypefaceSpan(font);
                        // The label stores the font name on the span beside the loaded typeface.
                        spn.setLabel(line.getFontFamily());
                        varSpan.setSpan(spn, 0, endInd - begInd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else if (!TextUtils.isEmpty(this.getFontFamily())) {
                    // line defaults to the model's font
                    if (applyToGlobal)
                        line.setFontFamily(this.getFontFamily());
                    Typeface font = findTypeface(this.getFontFamily());
                    CustomTypefaceSpan spn = new CustomTypefaceSpan(font);
                    spn.setLabel(this.getFontFamily());
                    varSpan.setSpan(spn, 0, endInd - begInd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            } else if (!TextUtils.isEmpty(getCurrentLineModel().getFontFamily())) {
                if (applyToGlobal)
                    line.setFontFamily(getCurrentLineModel().getFontFamily());
                Typeface font = findTypeface(getCurrentLineModel().getFontFamily());
                CustomTypefaceSpan spn = new CustomTypefaceSpan(font);
                spn.setLabel(getCurrentLineModel().getFontFamily());
                varSpan.setSpan(spn, 0, endInd - begInd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // if auto scaling is true, word spans are superimposed on line level styles
            if (this.autoScale) {
                // Word ranges are found by stepping over the trimmed line text with one separator
                // per word, then every whole-text span in each range is copied onto the line
                // spannable, shifted to the line's start.
                String[] iWords = lText.trim().split("\\s+");
                int cLoc = begInd;
                for (int j = 0; j < iWords.length; j++) {
                    String word = iWords[j];
                    CharacterStyle[] spans;
                    int nLoc = cLoc + word.length();
                    spans = baseSpan.getSpans(cLoc, nLoc, CharacterStyle.class);
                    for (int i = 0; i < spans.length; i++) {
                        varSpan.setSpan(spans[i], cLoc - begInd, nLoc - begInd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    cLoc = nLoc + 1;
                }
            }
            // Keyed by line index, the key buildWordLayouts looks up for each line model.
            iLookup.put(new Integer(idx), varSpan);
        }

        buildWordLayouts(iLookup, modelViews);
    }

    /**
     * Sizes the shared paint to the bounding rect and makes the result the main layout. The size
     * is first scaled by rect height over layout height, so a 600 px rect and a 400 px layout at
     * size 40 give 60. It then drops one pixel at a time until the layout fits the height, and
     * again until the estimated widest word is narrower than the rect. The current layout must be
     * set with a non-zero height.
     */
    public void layoutText() {
        Rect bRect = this.getBoundingRect();
        TextPaint iPaint = this.getPaint();
        int width = bRect.width();
        int height = bRect.height();
        StaticLayout iLay = this.getLayout();
        Spannable baseSpan = this.getSpannable();
        spannedText = new SpannableString(this.getText());

        // scale the text size to the height of the bounding rect
        float ratio = (float) height / iLay.getHeight();
        float sStart = iPaint.getTextSize() * ratio;
        iPaint.setTextSize(sStart);

        StaticLayout nLay = new StaticLayout(baseSpan, iPaint, width, this.getAlignment(),
                this.getLineSpacingMultiplier(), this.getLineSpacingExtra(), false);

        int nHeight = nLay.getHeight();
        int iWidth = nLay.getWidth();

        while (nHeight > height) {
            sStart -= 1;
            iPaint.setTextSize(sStart);
            nLay = new StaticLayout(baseSpan, iPaint, width, this.getAlignment(), this.getLineSpacingMultiplier(), this.getLineSpacingExtra(), false);
            nHeight = nLay.getHeight();
        }
        // ensure we are not too wide
        int maxPreviousWidth = measureLongestWordWidth();
        // getWidth on a StaticLayout is the width it was built with, here the rect width;
        // measureLongestWordWidth reads the lowered paint size on each pass.
        while ((maxPreviousWidth) >= nLay.getWidth()) {
            sStart -= 1;
            iPaint.setTextSize(sStart);
            maxPreviousWidth = measureLongestWordWidth();
        }

        nLay = new StaticLayout(baseSpan, iPaint, width, this.getAlignment(), this.getLineSpacingMultiplier(), this.getLineSpacingExtra(), false);
        // The outline uses its own copy of the paint, drawing only strokes in the outline colour
        // and thickness with no shader, over spannedText, which has no spans.
        textPaint = new TextPaint(iPaint);
        if (currentTransformMode == TextEnums.TextTransformMode.TEXT_RESIZE_MODE && getOutline() != null) {
            textPaint.setColor(getOutline().getOutlineColor());
            textPaint.setStrokeWidth(getOutline().getThickness());
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setShader(null);
            outlineLayout = new StaticLayout(spannedText, textPaint, width, this.getAlignment(), this.getLineSpacingMultiplier(), this.getLineSpacingExtra(), false);
        }

        this.setLayout(nLay);
    }

    /**
     * With wordLevel true, gives each selected line or word its own copy of the template shadow in
     * line or word editing, and uses the style maps for the rest. In word editing, every word's
     * paint shadow layer is cleared first, whatever wordLevel is.
     */
    public void syncShadows(boolean wordLevel) {
        int i;
        if (lineEditActive || currentTransformMode == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
            for (i = 0; i < lineModels.size(); i++) {
                TextModel line = lineModels.get(i);
                int index = line.getLineIndex();
                if (wordLevel) {
                    // apply current line style to all selected lines
                    if (selectedLines.contains(new Integer(index))) {
                        if (currentLineModel != null && currentLineModel.getShadow() != null) {
                            // Clears the old shadow before the fresh copy goes in, so the line
                            // never keeps the template's shadow object.
                            line.setShadowModel(null);
                            TextShadow tempFill = new TextShadow();
                            tempFill.setShadowColor(currentLineModel.getShadow().getShadowColor());
                            tempFill.setSpreadFactor(currentLineModel.getShadow().getSpreadFactor());
                            tempFill.setXOffsetPercent(currentLineModel.getShadow().getXOffsetPercent());
                            tempFill.setYOffsetPercent(currentLineModel.getShadow().getYOffsetPercent());
                            line.setShadowModel(tempFill);
                            continue;
                        }
                    }
                    // otherwise fall back to the cached style for the line
                    if (lineStyleMap.containsKey(new Integer(index))) {
                        TextModel linestore = lineStyleMap.get(new Integer(index));
                        if (linestore.getShadow() != null)
                            line.setShadowModel(linestore.getShadow());
                    }
                }
            }
        } else if (wordEditActive || currentTransformMode == TextEnums.TextTransformMode.TEXT_WORD_EDIT_MODE) {
            for (i = 0; i < wordModels.size(); i++) {
                TextModel word = wordModels.get(i);
                TextPaint iPaint = word.getPaint();
                if (iPaint != null)
                    iPaint.clearShadowLayer();
                if (wordLevel) {
                    // apply current word style to all selected words
                    if (selectedWords.contains(new Integer(i)) && currentWordModel.getShadow() != null) {
                        word.setShadowModel(null);
                        TextShadow tempFill = new TextShadow();
                        currentWordModel.getShadow();
                        tempFill.setShadowColor(currentWordModel.getShadow().getShadowColor());
                        tempFill.setSpreadFactor(currentWordModel.getShadow().getSpreadFactor());
                        tempFill.setXOffsetPercent(currentWordModel.getShadow().getXOffsetPercent());
                        tempFill.setYOffsetPercent(currentWordModel.getShadow().getYOffsetPercent());
                        word.setShadowModel(tempFill);
                    } else if (wordStyleMap.containsKey(new Integer(i))) {
                        TextModel wordstore = wordStyleMap.get(new Integer(i));
                        if (wordstore.getShadow() != null)
                            word.setShadowModel(wordstore.getShadow());
                    }
                }
            }
        }
    }

    /**
     * Copies the template outline onto selected lines or words in line or word editing, using the
     * style maps for the rest. Outside both, with wordLevel true, the whole model's outline is
     * replaced by a copy of itself, which needs a non-null outline.
     */
    public void syncOutlines(boolean wordLevel) {
        int i;
        if (lineEditActive || currentTransformMode == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
            for (i = 0; i < lineModels.size(); i++) {
                TextModel line = lineModels.get(i);
                int index = line.getLineIndex();
                if (wordLevel) {
                    // apply current line style to all selected lines
                    if (selectedLines.contains(new Integer(index))) {
                        if (currentLineModel != null && currentLineModel.getOutline() != null) {
                            TextOutline tempFill = new TextOutline();
                            tempFill.setOutlineColor(currentLineModel.getOutline().getOutlineColor());
                            tempFill.setThickness(currentLineModel.getOutline().getThickness());
                            line.setOutline(tempFill);
                            continue;
                        }
                    }
                    // otherwise fall back to the cached style for the line
                    if (lineStyleMap.containsKey(new Integer(index))) {
                        TextModel linestore = lineStyleMap.get(new Integer(index));
                        if (linestore.getOutline() != null)
                            line.setOutline(linestore.getOutline());
                    }
                }
            }
        } else if (wordEditActive || currentTransformMode == TextEnums.TextTransformMode.TEXT_WORD_EDIT_MODE) {
            for (i = 0; i < wordModels.size(); i++) {
                TextModel word = wordModels.get(i);
                TextPaint iPaint = word.getPaint();
                if (iPaint != null)
                    iPaint.clearShadowLayer();
                if (wordLevel) {
                    // apply current word style to all selected words
                    if (selectedWords.contains(new Integer(i)) && currentWordModel.getOutline() != null) {
                        TextOutline tempFill = new TextOutline();
                        currentWordModel.getShadow();
                        tempFill.setOutlineColor(currentWordModel.getOutline().getOutlineColor());
                        tempFill.setThickness(currentWordModel.getOutline().getThickness());
                        word.setOutline(tempFill);
                    } else if (wordStyleMap.containsKey(new Integer(i))) {
                        TextModel wordstore = wordStyleMap.get(new Integer(i));
                        if (wordstore.getShadow() != null)
                            word.setOutline(wordstore.getOutline());
                    }
                }
            }
        } else {
            if (wordLevel) {
                TextOutline tempFill = new TextOutline();
                tempFill.setOutlineColor(this.getOutline().getOutlineColor());
                tempFill.setThickness(this.getOutline().getThickness());
                this.setOutline(tempFill);
            }
        }
    }

    /**
     * In line editing, selected lines take the template's font. Other lines take the whole model's
     * font only when neither edit flag is set and line editing was entered through the mode. In
     * word editing only selected words change.
     */
    public void syncFontNames(boolean wordLevel) {
        int i;
        if (lineEditActive || currentTransformMode == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
            for (i = 0; i < lineModels.size(); i++) {
                TextModel line = lineModels.get(i);
                int index = line.getLineIndex();
                if (wordLevel) {
                    // apply current line style to all selected lines
                    if (selectedLines.contains(new Integer(index))) {
                        if (currentLineModel != null && currentLineModel.getFontFamily() != null) {
                            line.setFontFamily(currentLineModel.getFontFamily());
                            continue;
                        }
                    }
                    if (!wordEditActive && !lineEditActive && getFontFamily() != null) {
                        line.setFontFamily(getFontFamily());
                    } else {
                        lineStyleMap.containsKey(new Integer(index));
                    }
                }
            }
        } else if (wordEditActive || currentTransformMode == TextEnums.TextTransformMode.TEXT_WORD_EDIT_MODE) {
            for (i = 0; i < wordModels.size(); i++) {
                TextModel word = wordModels.get(i);
                if (wordLevel) {
                    // apply current word style to all selected words
                    if (selectedWords.contains(new Integer(i))) {
                        if (currentWordModel != null && currentWordModel.getFontFamily() != null) {
                            word.setFontFamily(currentWordModel.getFontFamily());
                            continue;
                        }
                    }
                    wordStyleMap.containsKey(new Integer(i));
                }
            }
        }
    }

    /**
     * Sets font colours: selected lines or words take the template's colour through
     * setFontColorConditional, and selected lines also get colour dominance when the template has
     * it. The unselected-line fallback to the whole model's colour runs only when both flags are
     * off and reads the template's dominance, so it needs a line template. Outside editing, the
     * whole model applies its own colour again.
     */
    public void syncWordBgs(boolean wordLevel) {
        int i;
        if (lineEditActive || currentTransformMode == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
            for (i = 0; i < lineModels.size(); i++) {
                TextModel line = lineModels.get(i);
                int index = line.getLineIndex();
                if (wordLevel) {
                    // apply current line style to all selected lines
                    if (selectedLines.contains(new Integer(index))) {
                        if (currentLineModel != null && currentLineModel.getFontColor() != -1) {
                            line.setFontColorConditional(currentLineModel.getFontColor(), keepSpacing, currentLineModel.getDominance());
                            if (currentLineModel.getDominance() == TextModel.DOMINANCE_COLOR)
                                line.setDominance(TextModel.DOMINANCE_COLOR);
                            continue;
                        }
                    }
                    if (!wordEditActive && !lineEditActive && getFontColor() != -1) {
                        // outside of the edit modes sync to the model's color
                        line.setFontColorConditional(getFontColor(), keepSpacing, currentLineModel.getDominance());
                    } else {
                        lineStyleMap.containsKey(new Integer(index));
                    }
                }
            }
        } else if (wordEditActive || currentTransformMode == TextEnums.TextTransformMode.TEXT_WORD_EDIT_MODE) {
            for (i = 0; i < wordModels.size(); i++) {
                TextModel word = wordModels.get(i);
                if (wordLevel) {
                    // apply current word style to all selected words
                    if (selectedWords.contains(new Integer(i))) {
                        if (currentWordModel != null && currentWordModel.getFontColor() != -1) {
                            word.setFontColorConditional(currentWordModel.getFontColor(), keepSpacing, currentWordModel.getDominance());
                            continue;
                        }
                    }
                    wordStyleMap.containsKey(new Integer(i));
                }
            }
        } else {
            if (wordLevel && getFontColor() != -1) {
                setFontColorConditional(getFontColor(), keepSpacing, getDominance());
            }
        }
    }

    /**
     * Gives each selected line or word a fresh background built from the template's drawable,
     * fill, fit, size and colour, with its rect set to that model's own rect. Lines are forced to
     * rectangle fill while words copy the template's style type. Unselected models take a cached
     * background from the style maps.
     */
    public void syncBgStyles(boolean wordLevel) {
        int i;
        if (lineEditActive || currentTransformMode == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
            for (i = 0; i < lineModels.size(); i++) {
                TextModel line = lineModels.get(i);
                int index = line.getLineIndex();
                if (wordLevel) {
                    // apply current line style to all selected lines
                    if (selectedLines.contains(new Integer(index))) {
                        if (currentLineModel != null && currentLineModel.getBg() != null) {
                            line.setBg(null);
                            line.setBgImage(currentLineModel.getBg().getDrawableId(),
                                    currentLineModel.getBg().getFillType(), currentLineModel.getBg().getFitType());
                            line.setBgStyle(LayerEnums.BgStyleType.BG_STYLE_RECTANGLE_FILL);
                            line.getBg().setSize(currentLineModel.getBg().getSize());
                            line.getBg().setRect(line.getBoundingRect());
                            line.getBg().setColor(currentLineModel.getBg().getColor());
                            continue;
                        }
                    }
                    // otherwise fall back to the cached style for the line
                    if (lineStyleMap.containsKey(new Integer(index))) {
                        TextModel linestore = lineStyleMap.get(new Integer(index));
                        if (linestore.getBg() != null) {
                            line.setBg(linestore.getBg());
                        }
                    }
                }
            }
        } else if (wordEditActive || currentTransformMode == TextEnums.TextTransformMode.TEXT_WORD_EDIT_MODE) {
            for (i = 0; i < wordModels.size(); i++) {
                TextModel word = wordModels.get(i);
                if (wordLevel) {
                    // apply current word style to all selected words
                    if (selectedWords.contains(new Integer(i)) && currentWordModel.getBg() != null) {
                        word.setBg(null);
                        word.setBgImage(currentWordModel.getBg().getDrawableId(),
                                currentWordModel.getBg().getFillType(), currentWordModel.getBg().getFitType());
                        word.setBgStyle(currentWordModel.getBg().getStyleType());
                        word.getBg().setSize(currentWordModel.getBg().getSize());
                        word.getBg().setRect(word.getBoundingRect());
                        word.getBg().setColor(currentWordModel.getBg().getColor());
                    } else if (wordStyleMap.containsKey(new Integer(i))) {
                        TextModel wordstore = wordStyleMap.get(new Integer(i));
                        if (wordstore.getBg() != null) {
                            word.setBg(null);
                            word.setBg(wordstore.getBg());
                        }
                    }
                }
            }
        }
    }

    /**
     * Lighter rebuild chosen by mode: line edit rebuilds the per-line spans, word edit rebuilds
     * word spans then word positions, and otherwise the whole text is sized and split again.
     */
    public void refreshLayoutMode() {
        TextEnums.TextTransformMode tMode = getCurrentTransformMode();
        if (tMode == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
            applySpans(true);
            syncShadows(false);
        } else if (tMode == TextEnums.TextTransformMode.TEXT_WORD_EDIT_MODE) {
            rebuildSpans(false);
            rebuildSubLines();
        } else {
            layoutText();
            rebuildSubLines();
            // In this branch the mode is never line edit, so applySpans runs only when
            // sizeSyncEnabled is set.
            if (sizeSyncEnabled || tMode == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE)
                applySpans(true);
            // Returns to resize mode when neither edit flag is set.
            if (!lineEditActive && !wordEditActive)
                setCurrentTransformMode(TextEnums.TextTransformMode.TEXT_RESIZE_MODE);
        }
    }

    /**
     * Restores a saved model. The base fields load first, then modes and templates, then word and
     * line models, then sizes and selections; keys that are absent keep their defaults. Each
     * loaded line also becomes a SubLineInfo, so the next rebuildSubLines restores its style.
     */
    public ExtendedTextModel(JSONObject modelJson) {
        super(modelJson);
        readTransformModes(modelJson);
        readCurrentModels(modelJson);
        if (modelJson.has("KEY_SUB_TEXT_ARRAY")) {
            JSONArray subTextModels = null;
            try {
                subTextModels = modelJson.getJSONArray("KEY_SUB_TEXT_ARRAY");
                wordModels.clear();
                for (int m = 0; m < subTextModels.length(); m++) {
                    wordModels.add(new TextModel(subTextModels.getJSONObject(m)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (modelJson.has("KEY_SUB_LINE_ARRAY")) {
            JSONArray subLineModels = null;
            try {
                subLineModels = modelJson.getJSONArray("KEY_SUB_LINE_ARRAY");
                lineModels.clear();

                // Emptying the infos first keeps them index-aligned with the loaded lines, so info
                // m belongs to line m.
                clearSubLines();
                for (int m = 0; m < subLineModels.length(); m++) {
                    lineModels.add(new TextModel(subLineModels.getJSONObject(m)));
                    addSubLineInfo(lineModels.get(m));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (modelJson.has("texts_bg_size"))
            textBgSize = modelJson.optInt("texts_bg_size");

        if (modelJson.has("text_line_bg_size"))
            textLineBgSize = modelJson.optInt("text_line_bg_size");
        if (modelJson.has("text_word_bg_size"))
            textWordBgSize = modelJson.optInt("text_word_bg_size");

        if (modelJson.has("text_shadow_progress"))
            textShadowProgress = modelJson.optInt("text_shadow_progress");

        if (modelJson.has("text_line_shadow_progress"))
            textLineShadowProgress = modelJson.optInt("text_line_shadow_progress");

        if (modelJson.has("text_word_shadow_progress"))
            textWordShadowProgress = modelJson.optInt("text_word_shadow_progress");

        // Both lists start empty here, so the stored selections are restored as saved.
        readIntArray(modelJson, selectedLines, "SELECTED_LINES_ARRAY");
        readIntArray(modelJson, selectedWords, "SELECTED_WORDS_ARRAY");
    }

    public void setSizeSyncEnabled(boolean enable) {
        sizeSyncEnabled = enable;
    }

    public boolean isSizeSyncEnabled() {
        return sizeSyncEnabled;
    }

    public void setTransformMode(TextEnums.TextTransformMode iMode) {
        currentTransformMode = iMode;
    }

    public void setLastTransformMode(TextEnums.TextTransformMode iMode) {
        lastTransformMode = iMode;
    }

    public TextEnums.TextTransformMode getCurrentTransformMode() {
        return currentTransformMode;
    }

    public TextEnums.TextTransformMode getLastTransformMode() {
        return lastTransformMode;
    }

    public void setTextBgSize(int iVal) {
        textBgSize = iVal;
    }

    public int getTextBgSize() {
        return textBgSize;
    }

    public void setTextLineBgSize(int iVal) {
        textLineBgSize = iVal;
    }

    public void setTextWordBgSize(int iVal) {
        textWordBgSize = iVal;
    }

    public int getTextWordBgSize() {
        return textWordBgSize;
    }

    /**
     * When both flags are set, the line size is returned.
     */
    public int getActiveBgSize() {
        if (isLineEditActive())
            return textLineBgSize;
        if (isWordEditActive())
            return textWordBgSize;
        return textBgSize;
    }

    /**
     * Saves a line model's font, colour, scale, spacing, alignment, dominance and effects as a
     * SubLineInfo, adding it at the end, so its position follows call order. Effects are copied
     * through the copy methods; bounds are kept as getBoundingRect returns them.
     */
    public void addSubLineInfo(TextModel model) {
        if (subLineInfos == null) {
            subLineInfos = new ArrayList<>();
        }

        SubLineInfo info = new SubLineInfo();

        int idx = model.getLineIndex();
        int start = model.getStartIndexPos();
        int end = model.getEndIndexPos();

        info.fontScale = model.getFontScaleFactor();
        info.fontName = model.getFontFamily();
        info.fontColor = model.getFontColor();
        info.fontScale = model.getFontScaleFactor();
        info.spacingMultiplier = model.getLineSpacingMultiplier();
        info.spacingExtra = model.getLineSpacingExtra();
        info.fontSpacing = model.getFontSpacing();
        info.alignment = model.getAlignment();
        info.dominance = model.getDominance();

        if (model.getShadow() != null) {
            info.shadow = copyShadow(model.getShadow());
        }
        if (model.getGradient() != null) {
            info.gradient = copyGradient(model.getGradient());
        }
        if (model.getBg() != null) {
            info.bg = copyBg(model.getBg());
        }
        if (model.getBoundingRect() != null) {
            info.bounds = model.getBoundingRect();
        }
        if (model.getOutline() != null) {
            info.outline = copyOutline(model.getOutline());
        }

        subLineInfos.add(info);
    }

    public ArrayList<TextModel> getWordModels() {
        return wordModels;
    }

    public void setLineEditActive(boolean status) {
        lineEditActive = status;
    }

    public boolean isLineEditActive() {
        return lineEditActive;
    }

    public int getTextLineBgSize() {
        return textLineBgSize;
    }

    public void setTextLineShadowProgress(int iSize) {
        textLineShadowProgress = iSize;
    }

    public int getTextLineShadowProgress() {
        return textLineShadowProgress;
    }

    public void setTextShadowProgress(int iSize) {
        textShadowProgress = iSize;
    }

    public int getTextShadowProgress() {
        return textShadowProgress;
    }

    public void setTextWordShadowProgress(int iSize) {
        textWordShadowProgress = iSize;
    }

    public int getTextWordShadowProgress() {
        return textWordShadowProgress;
    }

    public Context getContext() {
        return context;
    }

    public void setLineSnapshot(TextModel savedLineModel) {
        lineSnapshot = savedLineModel;
    }

    public void setWordSnapshot(TextModel savedWordModel) {
        wordSnapshot = savedWordModel;
    }

    public void setCurrentLineModel(TextModel newLineModel) {
        currentLineModel = newLineModel;
    }

    public void setCurrentWordModel(TextModel newWordModel) {
        currentWordModel = newWordModel;
    }

    public TextModel getLineSnapshot() {
        return lineSnapshot;
    }

    public TextModel getWordSnapshot() {
        return wordSnapshot;
    }

    public TextModel getCurrentLineModel() {
        return currentLineModel;
    }

    public TextModel getCurrentWordModel() {
        return currentWordModel;
    }

    /**
     * In auto-scale mode, word rects are recomputed from the per-line layouts whenever the flag
     * changes.
     */
    public void setWordEditActive(boolean status) {
        wordEditActive = status;
        if (this.autoScale)
            mapWordsToRects();
    }

    public boolean isWordEditActive() {
        return wordEditActive;
    }

    public ArrayList<TextModel> getLineModels() {
        return lineModels;
    }

    public boolean isWordSelected(int index) {
        // contains boxes the int, so this is a lookup by value.
        if (selectedWords.contains(index))
            return true;
        return false;
    }

    public boolean isLineSelected(int index) {
        if (selectedLines.contains(index))
            return true;
        return false;
    }

    /**
     * Full rebuild for the current mode. In line and word editing the sub-lines and spans are
     * rebuilt first and then all style syncs run with wordLevel true, so values copied into the
     * models then reach the spans on the next rebuild. Any exception is printed and swallowed, so
     * a failure part way leaves the earlier steps applied.
     */
    public void refreshLayout() {
        try {
            TextEnums.TextTransformMode currentTransform = getCurrentTransformMode();
            if (currentTransform == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
                rebuildSubLines();
                applySpans(true);
                syncBgStyles(true);
                syncShadows(true);
                syncGradients(true);
                syncFontNames(true);
                syncWordBgs(true);
                syncOutlines(true);
            } else if (currentTransform == TextEnums.TextTransformMode.TEXT_WORD_EDIT_MODE) {
                rebuildSubLines();
                rebuildSpans(true);
                syncBgStyles(true);
                syncShadows(true);
                syncGradients(true);
                syncFontNames(true);
                syncWordBgs(true);
                syncOutlines(true);
            } else {
                // In resize mode, rebuildSpans already ends with layoutText unless autoScale is
                // set; the explicit layoutText then rebuildSubLines follow so the word positions
                // match the final layout.
                rebuildSpans(false);
                applySpans(false);
                layoutText();
                rebuildSubLines();
                if (sizeSyncEnabled || currentTransform == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
                    applySpans(true);
                }
                if (!lineEditActive && !wordEditActive)
                    setCurrentTransformMode(TextEnums.TextTransformMode.TEXT_RESIZE_MODE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuild used after most style changes. In an edit mode the syncs run with wordLevel false,
     * so apart from clearing word paint shadow layers in word editing they do not copy styles.
     * Otherwise the paint is sized first and rebuildSubLines reads the new layout.
     */
    public void refreshAll() {
        if (lineEditActive) {
            rebuildSubLines();
            applySpans(false);
            syncBgStyles(false);
            syncShadows(false);
            syncGradients(false);
            return;
        }
        if (wordEditActive) {
            rebuildSubLines();
            rebuildSpans(false);
            syncBgStyles(false);
            syncShadows(false);
            syncGradients(false);
            return;
        }
        layoutText();
        rebuildSubLines();
        if (sizeSyncEnabled) {
            applySpans(true);
        }
    }

    /**
     * Spans are rebuilt before the sub-lines so rebuildSubLines reads the new spanCache.
     */
    public void rebuildLayoutSpans(boolean applyGlobal) {
        rebuildSpans(applyGlobal);
        rebuildSubLines();
    }

    public ArrayList<StaticLayout> getLineLayouts() {
        return lineLayouts;
    }

    public StaticLayout getOutlineLayout() {
        return outlineLayout;
    }

    /**
     * Empties the list but keeps it, so the next addSubLineInfo adds from index 0.
     */
    public void clearSubLines() {
        ArrayList<SubLineInfo> infos = subLineInfos;
        if (infos != null)
            infos.clear();
    }

    public void setFitEnabled(boolean fitEnabled) {
        this.fitEnabled = fitEnabled;
    }

    public boolean isFitEnabled() {
        return fitEnabled;
    }

    public void setCenterEnabled(boolean centerEnabled) {
        this.centerEnabled = centerEnabled;
    }

    public boolean isCenterEnabled() {
        return centerEnabled;
    }

    public void setWrapEnabled(boolean wrapEnabled) {
        this.wrapEnabled = wrapEnabled;
    }

    public boolean isWrapEnabled() {
        return wrapEnabled;
    }

    public boolean isKeepSpacing() {
        return keepSpacing;
    }

    /**
     * Stores the spacing in the base first. Line editing (flag or mode) changes only the per-line
     * layouts; otherwise the whole-text layout is widened, then lines and spans are rebuilt.
     */
    @Override
    public void setFontSpacing(float spacing) {
        super.setFontSpacing(spacing);
        if (lineEditActive || getCurrentTransformMode() == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
            applyLetterSpacing(spacing);
        } else {
            // for word edit and regular mode find the maximum extent from left to right-most word
            applyWordSpacing(spacing);
            rebuildSubLines();
            refreshAll();
        }
    }

    /**
     * In line editing only the template's font changes before refreshAll. In word editing the
     * template's font is set, the shared paint gets the typeface as well, and spans are rebuilt,
     * with any exception ignored. Otherwise the base model takes the font.
     */
    @Override
    public void setFontFamily(String fontName) {
        if (lineEditActive) {
            TextModel model = currentLineModel;
            if (model != null)
                model.setFontFamily(fontName);
            refreshAll();
        } else if (wordEditActive) {
            if (currentWordModel != null)
                currentWordModel.setFontFamily(fontName);

            try {
                Typeface tFile = findTypeface(fontName);
                TextPaint tPaint = this.getPaint();
                tPaint.setTypeface(tFile);
                rebuildLayoutSpans(false);
            } catch (Exception e) {

            }
        } else {
            super.setFontFamily(fontName);
        }
    }

    /**
     * In an edit mode the colour goes to the template, which must exist, and the template's
     * dominance becomes colour; otherwise the base colour and this model's dominance change and a
     * full text rebuild follows.
     */
    @Override
    public void setFontColor(int fontColor) {
        if (lineEditActive) {
            currentLineModel.setFontColorWithDominance(fontColor, keepSpacing);
            currentLineModel.setDominance(TextModel.DOMINANCE_COLOR);
            refreshAll();
        } else if (wordEditActive) {
            currentWordModel.setFontColorWithDominance(fontColor, keepSpacing);
            currentWordModel.setDominance(TextModel.DOMINANCE_COLOR);
            refreshAll();
        } else {
            super.setFontColorWithDominance(fontColor, keepSpacing);
            setDominance(TextModel.DOMINANCE_COLOR);
            onTextChanged();
        }
    }

    @Override
    public void setOutlineColor(int outlineColor) {
        if (lineEditActive) {
            currentLineModel.setOutlineColor(outlineColor);
            refreshAll();
        } else if (wordEditActive) {
            currentWordModel.setOutlineColor(outlineColor);
            refreshAll();
        } else {
            super.setOutlineColor(outlineColor);
            onTextChanged();
        }
    }

    @Override
    public void setOutlineOpacity(int outlineOpacity) {
        if (lineEditActive) {
            currentLineModel.setOutlineOpacity(outlineOpacity);
            refreshAll();
        } else if (wordEditActive) {
            currentWordModel.setOutlineOpacity(outlineOpacity);
            refreshAll();
        } else {
            super.setOutlineOpacity(outlineOpacity);
            onTextChanged();
        }
    }

    @Override
    public void setOutlineThickness(int outlineThickness) {
        if (lineEditActive) {
            currentLineModel.setOutlineThickness(outlineThickness);
            refreshAll();
        } else if (wordEditActive) {
            currentWordModel.setOutlineThickness(outlineThickness);
            refreshAll();
        } else {
            super.setOutlineThickness(outlineThickness);
            onTextChanged();
        }
    }

    /**
     * Reads the outline from whichever model the edit flags select; the template must exist while
     * its flag is set.
     */
    @Override
    public float getOutlineOpacity() {
        if (lineEditActive) {
            return currentLineModel.getOutlineOpacity();
        } else if (wordEditActive) {
            return currentWordModel.getOutlineOpacity();
        } else
            return super.getOutlineOpacity();
    }

    @Override
    public float getOutlineThickness() {
        if (lineEditActive) {
            return currentLineModel.getOutlineThickness();
        } else if (wordEditActive) {
            return currentWordModel.getOutlineThickness();
        } else
            return super.getOutlineThickness();
    }

    /**
     * In an edit mode only the template's style changes; the following sync runs with wordLevel
     * false.
     */
    @Override
    public void setBgStyle(LayerEnums.BgStyleType eStyle) {
        if (lineEditActive) {
            currentLineModel.setBgStyle(eStyle);
            syncBgStyles(false);
        } else if (wordEditActive) {
            currentWordModel.setBgStyle(eStyle);
            syncBgStyles(false);
        } else
            super.setBgStyle(eStyle);
    }

    @Override
    public TextBg setBgImage(int drawableId, String fileName, InstaModes.InstaMode.FIT_TYPE fitType) {
        TextBg bModel;
        if (lineEditActive) {
            bModel = currentLineModel.setBgImage(drawableId, fileName, fitType);
            syncBgStyles(false);
        } else if (wordEditActive) {
            bModel = currentWordModel.setBgImage(drawableId, fileName, fitType);
            syncBgStyles(false);
        } else
            bModel = super.setBgImage(drawableId, fileName, fitType);
        return bModel;
    }

    @Override
    public void setDominance(int dominance) {
        textDominance = dominance;
    }

    @Override
    public int getDominance() {
        return textDominance;
    }

    public void setBgVisible(boolean visible) {
        bgVisible = visible;
    }

    public boolean isBgVisible() {
        return bgVisible;
    }

    @Override
    public void setBgColor(int color) {
        // In an edit mode only the template's background colour changes, and only when it already
        // has a background.
        if (lineEditActive) {
            for (int i = 0; i < lineModels.size(); i++) {
                lineModels.get(i).getLineIndex();
                if (currentLineModel.getBg() != null) {
                    currentLineModel.getBg().setColor(color);
                }
            }
        } else if (wordEditActive) {
            for (int i = 0; i < wordModels.size(); i++) {
                TextModel model = wordModels.get(i);
                if (currentWordModel.getBg() != null) {
                    currentWordModel.getBg().setColor(color);
                }
            }
        } else
            super.setBgColor(color);
    }

    /**
     * Line editing rebuilds through refreshAll, while word editing and whole-text editing rebuild
     * through rebuildLayoutSpans; the template must exist while its flag is set.
     */
    @Override
    public void setShadow(float offsetX, float offsetY, int shadowColor, float shadowSpread) {
        if (lineEditActive) {
            currentLineModel.setShadow(offsetX, offsetY, shadowColor, shadowSpread);
            syncShadows(false);
            refreshAll();
        } else if (wordEditActive) {
            currentWordModel.setShadow(offsetX, offsetY, shadowColor, shadowSpread);
            syncShadows(false);
            rebuildLayoutSpans(false);
        } else {
            super.setShadow(offsetX, offsetY, shadowColor, shadowSpread);
            rebuildLayoutSpans(false);
        }
    }

    @Override
    public void setShadowOffsetX(float offsetX) {
        // In an edit mode nothing changes unless the template already has a shadow.
        if (lineEditActive) {
            TextModel model = currentLineModel;
            if (model != null && model.getShadow() != null) {
                currentLineModel.getShadow().setXOffsetPercent(offsetX);
                refreshAll();
            }
        } else if (wordEditActive) {
            TextModel model = currentWordModel;
            if (model != null && model.getShadow() != null) {
                currentWordModel.getShadow().setXOffsetPercent(offsetX);
                refreshAll();
            }
        } else {
            super.setShadowOffsetX(offsetX);
            rebuildLayoutSpans(false);
        }
    }

    @Override
    public void setShadowOffsetY(float offsetY) {
        if (lineEditActive) {
            TextModel model = currentLineModel;
            if (model != null && model.getShadow() != null) {
                currentLineModel.getShadow().setYOffsetPercent(offsetY);
                refreshAll();
            }
        } else if (wordEditActive) {
            TextModel model = currentWordModel;
            if (model != null && model.getShadow() != null) {
                currentWordModel.getShadow().setYOffsetPercent(offsetY);
                rebuildLayoutSpans(false);
            }
        } else {
            super.setShadowOffsetY(offsetY);
            rebuildLayoutSpans(false);
        }
    }

    @Override
    public void setShadowColor(int shadowColor) {
        if (lineEditActive) {
            TextModel model = currentLineModel;
            if (model != null && model.getShadow() != null) {
                currentLineModel.getShadow().setShadowColor(shadowColor);
                refreshAll();
            }
        } else if (wordEditActive) {
            TextModel model = currentWordModel;
            if (model != null && model.getShadow() != null) {
                currentWordModel.getShadow().setShadowColor(shadowColor);
                rebuildLayoutSpans(false);
            }
        } else {
            super.setShadowColor(shadowColor);
            rebuildLayoutSpans(false);
        }
    }

    @Override
    public void setShadowSpread(float shadowSpread) {
        if (lineEditActive) {
            TextModel model = currentLineModel;
            if (model != null && model.getShadow() != null) {
                currentLineModel.getShadow().setSpreadFactor(shadowSpread);
                refreshAll();
            }
        } else if (wordEditActive) {
            TextModel model = currentWordModel;
            if (model != null && model.getShadow() != null) {
                currentWordModel.getShadow().setSpreadFactor(shadowSpread);
                rebuildLayoutSpans(false);
            }
        } else {
            super.setShadowSpread(shadowSpread);
            rebuildLayoutSpans(false);
        }
    }

    /**
     * The offset is stored as the gradient's line direction and dominance becomes gradient. In an
     * edit mode nothing happens unless the template already has a gradient.
     */
    @Override
    public void setGradientOffset(float offset) {
        if (lineEditActive) {
            TextModel model = currentLineModel;
            if (model != null && model.getGradient() != null) {
                currentLineModel.getGradient().setLineDirection(offset);
                currentLineModel.setDominance(TextModel.DOMINANCE_GRADIENT);
                refreshAll();
            }
        } else if (wordEditActive) {
            TextModel model = currentWordModel;
            if (model != null && model.getGradient() != null) {
                currentWordModel.getGradient().setLineDirection(offset);
                currentWordModel.setDominance(TextModel.DOMINANCE_GRADIENT);
                rebuildLayoutSpans(false);
            }
        } else {
            super.setGradientOffset(offset);
            setDominance(TextModel.DOMINANCE_GRADIENT);
            rebuildLayoutSpans(false);
        }
    }

    @Override
    public void setGradientStartColor(int startColor) {
        if (lineEditActive) {
            TextModel model = currentLineModel;
            if (model != null && model.getGradient() != null) {
                currentLineModel.getGradient().setStartColor(startColor);
                currentLineModel.setDominance(TextModel.DOMINANCE_GRADIENT);
                refreshAll();
            }
        } else if (wordEditActive) {
            TextModel model = currentWordModel;
            if (model != null && model.getGradient() != null) {
                currentWordModel.getGradient().setStartColor(startColor);
                currentWordModel.setDominance(TextModel.DOMINANCE_GRADIENT);
                rebuildLayoutSpans(false);
            }
        } else {
            // Whole-text start and end colour changes update the base and dominance but do not
            // rebuild spans here, unlike offset and opacity.
            super.setGradientStartColor(startColor);
            setDominance(TextModel.DOMINANCE_GRADIENT);
        }
    }

    @Override
    public void setGradientEndColor(int endColor) {
        if (lineEditActive) {
            TextModel model = currentLineModel;
            if (model != null && model.getGradient() != null) {
                currentLineModel.getGradient().setEndColor(endColor);
                currentLineModel.setDominance(TextModel.DOMINANCE_GRADIENT);
                refreshAll();
            }
        } else if (wordEditActive) {
            TextModel model = currentWordModel;
            if (model != null && model.getGradient() != null) {
                currentWordModel.getGradient().setEndColor(endColor);
                currentWordModel.setDominance(TextModel.DOMINANCE_GRADIENT);
                rebuildLayoutSpans(false);
            }
        } else {
            super.setGradientEndColor(endColor);
            setDominance(TextModel.DOMINANCE_GRADIENT);
        }
    }

    /**
     * The opacity value is stored as the gradient's line orientation.
     */
    @Override
    public void setGradientOpacity(float opacity) {
        if (lineEditActive) {
            TextModel model = currentLineModel;
            if (model != null && model.getGradient() != null) {
                currentLineModel.getGradient().setLineOrientation(opacity);
                currentLineModel.setDominance(TextModel.DOMINANCE_GRADIENT);
                refreshAll();
            }
        } else if (wordEditActive) {
            TextModel model = currentWordModel;
            if (model != null && model.getGradient() != null) {
                currentWordModel.getGradient().setLineOrientation(opacity);
                currentWordModel.setDominance(TextModel.DOMINANCE_GRADIENT);
                rebuildLayoutSpans(false);
            }
        } else {
            super.setGradientOpacity(opacity);
            setDominance(TextModel.DOMINANCE_GRADIENT);
            rebuildLayoutSpans(false);
        }
    }

    /**
     * The radius becomes both the start and the end point factor of the template gradient.
     */
    @Override
    public void setGradientRadius(float radius) {
        if (lineEditActive) {
            TextModel model = currentLineModel;
            if (model != null && model.getGradient() != null) {
                currentLineModel.getGradient().setStartPtFactor(radius);
                currentLineModel.getGradient().setEndPtFactor(radius);
                currentLineModel.setDominance(TextModel.DOMINANCE_GRADIENT);
                refreshAll();
            }
        } else if (wordEditActive) {
            TextModel model = currentWordModel;
            if (model != null && model.getGradient() != null) {
                currentWordModel.getGradient().setStartPtFactor(radius);
                currentWordModel.getGradient().setEndPtFactor(radius);
                currentWordModel.setDominance(TextModel.DOMINANCE_GRADIENT);
                rebuildLayoutSpans(false);
            }
        } else {
            super.setGradientRadius(radius);
            setDominance(TextModel.DOMINANCE_GRADIENT);
        }
    }

    /**
     * Edit modes set the template gradient and gradient dominance, then rebuild; the whole-text
     * branch only calls the base setter and leaves this model's dominance unchanged.
     */
    @Override
    public void setGradient(float gradientOffset, int startColor, int endColor, float radius) {
        if (lineEditActive) {
            currentLineModel.setGradient(gradientOffset, startColor, endColor, radius);
            syncGradients(false);
            currentLineModel.setDominance(TextModel.DOMINANCE_GRADIENT);
            refreshAll();
        } else if (wordEditActive) {
            currentWordModel.setGradient(gradientOffset, startColor, endColor, radius);
            syncGradients(false);
            currentWordModel.setDominance(TextModel.DOMINANCE_GRADIENT);
            rebuildLayoutSpans(false);
        } else {
            super.setGradient(gradientOffset, startColor, endColor, radius);
        }
    }

    /**
     * Spacing is half the view height times the factor: a 1600 px view and a factor of 0.1 give
     * 80. Line editing resizes the rect with adjustVerticalBounds; otherwise the text is laid out
     * again at the rect width and rebuilt. The base setter runs last.
     */
    @Override
    public void setLineSpacingFactor(float factor) {
        final float adjPower = 0.5f;
        float spacing = viewHeight * adjPower * factor;

        if (lineEditActive || getCurrentTransformMode() == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
            adjustVerticalBounds(spacing);
        } else {
            centerVertically();
            rebuildSubLines();
            refreshAll();
        }
        super.setLineSpacingFactor(factor);
    }

    /**
     * Adds word and line models, modes, templates, sizes and selections to the base JSON, under
     * the keys the JSON constructor reads.
     */
    @Override
    public JSONObject toJson() {
        JSONObject model = super.toJson();
        JSONArray sub_text_model_array = new JSONArray();
        for (TextModel word : wordModels) {
            sub_text_model_array.put(word.toJson());
        }

        JSONArray sub_line_model_array = new JSONArray();
        for (TextModel line : lineModels) {
            sub_line_model_array.put(line.toJson());
        }
        try {
            model.put("KEY_SUB_TEXT_ARRAY", sub_text_model_array);
            model.put("KEY_SUB_LINE_ARRAY", sub_line_model_array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            model.put("current_applied_transform_mode", getCurrentTransformMode().name());
            model.put("last_applied_transform_mode", getLastTransformMode().name());
            if (currentLineModel != null) {
                model.put("KEY_CURRENT_LINE_MODEL", currentLineModel.toJson());
                model.put("text_dominance", currentLineModel.getDominance());
            }
            if (currentWordModel != null)
                model.put("KEY_CURRENT_WORD_MODEL", currentWordModel.toJson());
            model.put("texts_bg_size", getTextBgSize());
            model.put("text_line_bg_size", getTextLineBgSize());
            model.put("text_word_bg_size", getTextWordBgSize());
            model.put("text_shadow_progress", getTextShadowProgress());
            model.put("text_line_shadow_progress", getTextLineShadowProgress());
            model.put("text_word_shadow_progress", getTextWordShadowProgress());
            // This write replaces the line template's dominance stored earlier under the same key.
            model.put("text_dominance", getDominance());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray sA = new JSONArray();
        for (int i = 0; i < selectedLines.size(); i++)
            sA.put(selectedLines.get(i));

        JSONArray sB = new JSONArray();
        for (int i = 0; i < selectedWords.size(); i++)
            sB.put(selectedWords.get(i));

        try {
            model.put("SELECTED_LINES_ARRAY", sA);
            model.put("SELECTED_WORDS_ARRAY", sB);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * The base handling and the new rect come first, so both rebuilds lay out against the new
     * bounds.
     */
    @Override
    public void onBoundsChanged(Rect nRect) {
        super.onBoundsChanged(nRect);
        setBoundingRect(nRect);
        refreshAll();
        refreshLayoutMode();
    }

    /**
     * Outside line and word editing, a style change applies to the whole text rather than to the
     * selected lines or words.
     */
    public boolean isApplyToAll() {
        // Checks only the edit flags, not currentTransformMode.
        return !lineEditActive && !wordEditActive;
    }

    /**
     * In word edit mode the word spans already carry the stroke, shadow and gradient, so the
     * whole-text passes stay hidden.
     */
    public boolean isEffectsHidden() {
        // Reads currentTransformMode rather than wordEditActive, so it can disagree with
        // isApplyToAll when the mode and the flags differ.
        return isWordEditMode();
    }

    /**
     * True when the text has no shadow, outline or gradient to draw.
     */
    public boolean isEffectsDisabled() {
        // Reads only the whole model's effects, not those of the line or word templates.
        return getShadow() == null && getOutline() == null && getGradient() == null;
    }
}
