/*
 * Interactive Android view that lays out, draws and edits one block of text over a scaled, dimmed
 * photo. All text state sits in one TextInfo: layout methods fill its paint, box, words and lines,
 * plus the layouts list for multi-line fixed-width text or textPath with per-word widths and gaps
 * for path text, and onDraw reads them back. onTouch routes events to a handler picked by
 * transformMode and style type; handlers move the box, its corners, arc ends or path points, or
 * toggle word and line selections, then re-run layout and invalidate. Style setters change the
 * whole text in TEXT_RESIZE_MODE; in word and line edit modes they record a pending style in
 * spanStyles or the selected* fields and apply it to the selected words or lines as spans.
 */
package com.altarel.photo.filter.editor.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import app.callback.OpacityCallback;
import app.callback.PageCallback;

import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

/**
 * The view is its own touch listener, seek bar listener and receiver of the opacity and page
 * callbacks, so slider and touch input all arrive through methods of this class.
 */
public class EditTextView extends View implements OpacityCallback, PageCallback, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Stroke width given to every OutlineInfo that getmOutlineInfo creates on demand; being a
     * mutable static, a change here reaches every instance of the view.
     */
    public static int defaultOutlineWidth = 20;
    /**
     * Outline thickness at the stroke slider's 100%; the default width sits at its middle.
     */
    public static final int MAX_OUTLINE_THICKNESS = 40;
    private Paint borderPaint;
    /**
     * Upper limit for path text size when alignment is not FONT_ALIGNMENT_FIT; setFontSize
     * interpolates it between lowerFontSize and maxFontSize.
     */
    private float minFontSize;
    /**
     * Handle circle radius in pixels, 4dp from the constructor; touch radii, arc handle sizes and
     * shadow blur radii are all multiples of it.
     */
    private float handleRadius;
    private float maxFontSize;
    /**
     * Corner picked by nearestCornerDistance: 0 top-left, 1 top-right, 2 bottom-right, 3
     * bottom-left, the order onResizeTouch tests when resizing.
     */
    private int cornerIndex;
    /**
     * Distance along textPath, in pixels, where the first word is drawn; layoutPathText sets it
     * from the alignment.
     */
    private int textStartOffset;
    /**
     * Word index chosen by the last press in word edit mode, or -1 when findWordAt hit nothing.
     */
    private int selectedIndex;
    /**
     * Width the whole path text occupies at the size measurePathText settled on; layoutPathText
     * spreads what the words leave unused into letterSpacingPx.
     */
    private int measuredPathWidth;
    /**
     * Indices into TextInfo.words that the user has toggled on; pending styles and the selected*
     * infos apply only to these words.
     */
    private ArrayList<Integer> selectedIndices;
    /**
     * Minimum gap in degrees between the two arc ends; an arc end dragged this close to the other
     * end stops the gesture.
     */
    private float angleTolerance;
    /**
     * Indices into TextInfo.lines toggled on in line edit mode.
     */
    private ArrayList<Integer> selectedLines;
    /**
     * onTouch ignores every event unless this is 1 or touchMode is TOUCH_PAN.
     */
    private int pointerCount;
    /**
     * Styles waiting to be applied to selected words or lines: Integer colours for foreground and
     * background, a Typeface for the font family and a Float relative size.
     */
    private Map<LayerEnums.SpanStyleType, Object> spanStyles;
    private TextInfo textInfo;
    /**
     * Saved per-line styles keyed by line index; where present they replace the line's own
     * SubLineInfo when drawing and decide which spans survive when line spans are replaced or
     * removed.
     */
    private HashMap<Integer, SubLineInfo> lineStyles;
    /**
     * Copies of arcStart and arcEnd taken on the press, so arc end rotation follows the whole
     * finger displacement since the press rather than summing per-move steps.
     */
    private Point startPoint;
    /**
     * One StaticLayout per line in multi-line layouts, in the same order as TextInfo.lines;
     * several methods index both lists together with one counter.
     */
    private ArrayList<StaticLayout> layouts;
    private Point startPoint2;
    private Spannable spannable;
    /**
     * Position where the circle path starts; dragging it rotates the circle text.
     */
    private Point arcHandle;
    private boolean multiLine;
    private Point rotationStartPoint;
    /**
     * Pickup radius for corners, arc handles and path points; most hit tests compare against twice
     * this value.
     */
    private float touchRadius;
    /**
     * Set on the press when it grabs arcStart; with rotatingHandleB it makes moves change an arc
     * angle instead of moving the box.
     */
    private boolean rotatingHandleA;
    /**
     * One of the gradient handles, kept on a straight line through pivot with handleB, handleC and
     * handleD; onGradientTouch moves one and repositions the rest.
     */
    private Point handleA;
    private boolean rotatingHandleB;
    private Point handleB;
    /**
     * True while a corner drag resizes the text box; release then shrinks the box back to the laid
     * out text.
     */
    private boolean resizing;
    /**
     * Centre that the gradient handles turn around.
     */
    private Point pivot;
    /**
     * True while the circle start handle is dragged.
     */
    private boolean rotatingArc;
    private Point handleD;
    /**
     * Finger position at the press; unlike touchX and touchY it is not updated during moves, so
     * deltas from it measure the whole gesture.
     */
    private float downX;
    private Point handleC;
    private float downY;
    private Paint gradientStartPaint;
    /**
     * Guide path that path text is drawn along; rebuilt by updateArcPath, updateLinePath or
     * updateSplinePath.
     */
    private Path textPath;
    private Paint gradientEndPaint;
    /**
     * Length of textPath in pixels, refreshed whenever the path is rebuilt or measured.
     */
    private float pathLength;
    private Paint outlinePaint;
    /**
     * Gap in pixels added after each word along the path; layoutPathText computes it and truncates
     * it to whole pixels.
     */
    private float letterSpacingPx;
    /**
     * Distances from pivot to handleA, handleB and handleC; handle drags keep these lengths and
     * only change the direction.
     */
    private float handleAArm;
    /**
     * For each word, in word order, the path positions where it starts and ends; findNearestHandle
     * hit-tests path words against them.
     */
    private ArrayList<ArrayList<Point>> tangentPoints;
    private float handleBArm;
    /**
     * Index of the path point nearest the last touch, set by nearestPathPointDistance; -1 when
     * there are no points.
     */
    private int selectedPointIndex;
    private float handleCArm;
    /**
     * Control points for line and spline paths in view coordinates; taps add points and drags move
     * one or all of them.
     */
    private ArrayList<PointF> pathPoints;
    private boolean draggingPoint;
    /**
     * Fraction of pathLength that measurePathText keeps free of text.
     */
    private float spacingFactor;
    private boolean rotationEnabled;
    /**
     * Size of sourceBitmap; its diagonal also bounds the initial search distance in
     * nearestPathPointDistance and nearestCornerDistance.
     */
    private int bitmapWidth;
    private boolean handleASelected;
    private int bitmapHeight;
    private boolean dragging;
    /**
     * Touch mode set to TOUCH_PAN by setBitmap; together with pointerCount it gates onTouch.
     */
    protected TouchMode touchMode;
    /**
     * Signed distance ratio of the shadow handle, computed by updateHandlePosition from the
     * unclamped distance.
     */
    private float progressRatio;
    private float minRatio;
    /**
     * Longest allowed distance of the shadow handle from anchorPoint.
     */
    private int maxLength;
    private int clampedLength;
    /**
     * Fixed end of the shadow handle; dragPoint is the draggable end, which updateHandlePosition
     * keeps between maxLength / 7 and maxLength away from here.
     */
    private Point anchorPoint;
    private Bitmap sourceBitmap;
    private Point dragPoint;
    /**
     * Brush radius and edge strength in the range 1..20, mapped from slider progress kept in
     * brushRadius and edgeStrength (0..100).
     */
    private int brushRadiusValue;
    private int handleTouchRadius;
    private int edgeStrengthValue;
    private boolean shadowDragging;
    private int edgeStrength;
    private Paint bgPaint;
    private int brushRadius;
    /**
     * Extra pixels between lines, passed as spacingadd to each StaticLayout and added between
     * stacked line layouts; setLineSpacing derives it from the view height.
     */
    private float lineSpacingPx;
    private ScaleUtils scaleUtils;
    /**
     * Multiplier passed as spacingmult to every StaticLayout built for the text.
     */
    private float lineSpacingMultiplier;
    /**
     * Bitmap size fitted inside the view at the shared scale, computed in onSizeChanged; the drawn
     * photo, the initial path radius and the default text box follow it.
     */
    private float scaledWidth;
    /**
     * Pending background for the current selection; while non-null it overrides the background of
     * selected words or lines at draw time, as selectedGradient, selectedOutline and
     * selectedShadow do for their styles.
     */
    private BGInfo selectedBg;
    private float scaledHeight;
    private GradientInfo selectedGradient;
    /**
     * Overlay opacity between 0.2 and 1.0, mapped from the seek bar by progressToOpacity.
     */
    private float opacity;
    private OutlineInfo selectedOutline;
    /**
     * Source bitmap pixels per view pixel; onSizeChanged sets both axes to the larger ratio so the
     * bitmap keeps its aspect.
     */
    private float scaleX;
    private ShadowInfo selectedShadow;
    private float scaleY;
    private Paint bitmapPaint;
    private float touchX;
    /**
     * Scaled copy of sourceBitmap drawn behind the text.
     */
    private Bitmap backgroundBitmap;
    private float touchY;
    /**
     * Decides which touch handler runs and whether style setters change the whole text or only the
     * selection.
     */
    private LayerEnums.TextTransformMode transformMode;
    /**
     * Pointer id followed during moves; -1 when no gesture is tracked.
     */
    private int pointerId;
    private Context context;
    /**
     * Cleared by a second finger or by a blocked arc rotation; moves and releases do nothing while
     * it is false.
     */
    private boolean gestureActive;
    /**
     * Last font size slider value over 100.
     */
    private float fontScale;
    /**
     * True while a press still counts as a tap: any move or second finger clears it.
     */
    private boolean tapActive;
    /**
     * Letter spacing in ems, the slider value over 100.
     */
    private float letterSpacing;
    private int viewWidth;
    /**
     * Last line spacing slider value.
     */
    private float lineSpacingPercent;
    private int viewHeight;
    /**
     * Alignment of path text; layoutPathText and setupPathText switch on it, so it must be set
     * before path text is laid out.
     */
    private LayerEnums.FontAlignmentType alignment;
    /**
     * Yellow stroke for frames, guide paths and selection underlines.
     */
    private Paint guidePaint;
    /**
     * Lower bound for the path font size interpolation in setFontSize.
     */
    private float lowerFontSize;

    /**
     * Creates the view without a photo; setBitmap can supply one later.
     */
    public EditTextView(Context context) {
        this(context, null);
    }

    /**
     * Builds paints and empty containers; with a bitmap, the source and its size fields are set
     * right away.
     */
    public EditTextView(Context context, Bitmap bitmap) {
        super(context);
        edgeStrength = 0;
        this.context = context;

        // Fresh TextInfo holding placeholder text; spannable starts as a plain copy of it and
        // later holds word-level spans in fixed-width mode.
        textInfo = new TextInfo();
        spannable = new SpannableString(textInfo.text);

        tangentPoints = new ArrayList<>();

        // The view listens to its own touches, so all input enters through onTouch.
        setOnTouchListener(this);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // setBitmap only fills the source bitmap and its size here; the scaled copy is made in
        // onSizeChanged.
        if (bitmap != null) {
            setBitmap(bitmap);
        }

        spanStyles = new HashMap<LayerEnums.SpanStyleType, Object>();
        selectedIndices = new ArrayList<Integer>();
        lineStyles = new HashMap<>();
        selectedLines = new ArrayList<>();

        anchorPoint = new Point();
        dragPoint = new Point();

        rotatingArc = false;
        rotatingHandleA = false;
        rotatingHandleB = false;
        pointerId = -1;

        textPath = new Path();
        pathPoints = new ArrayList<PointF>();
        selectedPointIndex = -1;

        handleA = new Point();
        handleB = new Point();
        handleC = new Point();
        handleD = new Point();

        pivot = new Point();

        startPoint = new Point();
        startPoint2 = new Point();
        arcHandle = new Point();

        rotationStartPoint = new Point();

        layouts = new ArrayList<StaticLayout>();

        guidePaint = new Paint();
        basePaint(guidePaint);

        guidePaint.setColor(Color.YELLOW);
        guidePaint.setStrokeWidth(isPathMode() ? 2 : 2);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint(borderPaint);

        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);

        bgPaint = new Paint();
        basePaint(bgPaint);
        bgPaint.setStyle(Paint.Style.FILL);

        bitmapPaint = new Paint();
        basePaint(bitmapPaint);
        bitmapPaint.setAlpha(150);

        gradientStartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientStartPaint.setStyle(Paint.Style.FILL);

        gradientEndPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientEndPaint.setStyle(Paint.Style.FILL);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.FILL);

        // With 4dp handles the corner and point pickup radius is 20dp and the gradient and shadow
        // handle radius 40dp.
        handleRadius = Utils.dpToPixelsWithContext(context, 4);
        touchRadius = handleRadius * 5;
        handleTouchRadius = (int) (handleRadius * 10);

        // In the layout editor the view has no real size yet, so a 100 by 100 box gives a preview.
        if (isInEditMode()) {//for preview debugging
            viewWidth = 100;
            viewHeight = 100;
            setupSingleText(textInfo.text, viewWidth, viewHeight);
        }
    }

    /**
     * Shared setup for outline paints: antialiasing, bitmap filtering and stroke style.
     */
    private void basePaint(Paint tPaint) {
        tPaint.setAntiAlias(true);
        tPaint.setFilterBitmap(true);
        tPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Underlines the selection: whole line layouts in line edit mode, otherwise the selected
     * words, with moveX and moveY being the layout origin in view coordinates.
     */
    private void drawSelectedLineMarks(Canvas canvas, int moveX, int moveY) {
        ArrayList<Rect> blobRects = new ArrayList<Rect>();
        int index = 0;

        if (transformMode == LayerEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
            int totalHeight = 0;

            for (int i = 0; i < layouts.size(); i++) {
                totalHeight += layouts.get(i).getHeight();
            }

            // Stack height is all line heights plus one lineSpacingPx per gap; two 100 pixel lines
            // with 20 pixels spacing give 220.
            int cumulativeHeight = (int) (totalHeight + (layouts.size() - 1) * lineSpacingPx);

            Rect textBounds = getTextInfo().bounds;
            // cy starts so the stack is centred in the box: a 300 pixel box with a 220 pixel stack
            // starts at 40, then advances by each line height plus spacing.
            int cy = (textBounds.height() - cumulativeHeight) / 2;
            for (int i = 0; i < layouts.size(); i++) {
                StaticLayout textLayout = layouts.get(i);

                float x = textBounds.left + (textBounds.width() - textLayout.getWidth()) / 2;
                float y = textBounds.top + cy;

                cy = (int) (cy + (textLayout.getHeight() + lineSpacingPx));

                int left = (int) x;
                int top = (int) y;
                Rect lineBounds = new Rect(left, top, textLayout.getWidth() + left, textLayout.getHeight() + top);

                if (selectedLines.contains(new Integer(i))) {
                    blobRects.add(lineBounds);
                }
            }
        } else {
            // Word bounds are relative to the layout, so they are moved by the layout origin
            // passed in.
            ArrayList<SubTextInfo> words = getTextInfo().words;

            for (int i = 0; i < words.size(); i++) {
                SubTextInfo details = words.get(i);

                Rect wordBounds = new Rect(details.bounds);
                wordBounds.offset(moveX, moveY);

                // The first word has no predecessor to join.
                if (i == 0) {
                    if (selectedIndices.contains(i)) {
                        blobRects.add(wordBounds);
                    }
                } else if (selectedIndices.contains(i)) {
                    int previous = i - 1;
                    SubTextInfo prevDetails = words.get(previous);

                    // neighbouring selected words on the same line share one underline
                    if (selectedIndices.contains(previous) && prevDetails.lineIndex == details.lineIndex) {
                        // The previous selected word added or extended the last rectangle, so that
                        // rectangle is widened to this word's right edge; words 2 and 3 selected
                        // on one line give one rectangle.
                        Rect prevBounds = blobRects.get(blobRects.size() - 1);

                        Rect newBounds = new Rect(prevBounds.left, prevBounds.top, wordBounds.right, wordBounds.bottom);

                        if (blobRects.size() > 0) {
                            blobRects.remove(blobRects.size() - 1);
                        }

                        blobRects.add(newBounds);
                    } else {
                        blobRects.add(wordBounds);
                    }
                }
            }
        }

        // Each rectangle is drawn as a single line along its bottom edge.
        for (; index < blobRects.size(); index++) {
            Rect wordBounds = blobRects.get(index);
            float left = wordBounds.left;
            int bottom = wordBounds.bottom;
            canvas.drawLine(left, bottom, wordBounds.right, bottom, guidePaint);
        }
    }

    /**
     * Only BG_STYLE_RECTANGLE draws anything; other styles leave the canvas untouched.
     */
    private void drawBackground(Canvas canvas, BGInfo info, Rect textBounds) {
        switch (info.style) {
            case BG_STYLE_RECTANGLE:
                bgPaint.setColor(info.color);
                canvas.drawRect(textBounds, bgPaint);
                break;
            default:
                break;
        }
    }

    /**
     * Repaints one word of a fixed-width line with a gradient: the whole line layout is drawn
     * again, clipped to the word's horizontal span, so only that word shows the new shader.
     */
    private void drawGradientWord(SubTextInfo details, int i, Canvas canvas, Layout textLayout, int moveX, int moveY) {
        TextPaint textPaint = getTextInfo().paint;

        Rect wordRect = new Rect(details.bounds);

        GradientInfo info;
        // selectedGradient applies only to selected words and only when set; otherwise the word's
        // own gradient is used, and a null result skips the word.
        if (!selectedIndices.contains(new Integer(i)) || (info = selectedGradient) == null) {
            info = details.gradientInfo;
        }

        if (info != null) {
            textPaint.setShader(createGradientShader(wordRect, info, 0, 0));

            canvas.save();
            canvas.translate(moveX, moveY);

            int left = wordRect.left;
            // The clip's vertical range runs from 0 to the word's height, in the line layout's
            // translated coordinates.
            canvas.clipRect(left, 0, wordRect.width() + left, wordRect.height());
            textLayout.draw(canvas);
            canvas.restore();
        }

        textPaint.clearShadowLayer();
    }

    /**
     * Repaints one word with a shadow the same way drawGradientWord applies a gradient: the line
     * layout is redrawn clipped to the word.
     */
    private void drawShadowWord(SubTextInfo details, int i, Canvas canvas, Layout textLayout, int moveX, int moveY) {
        TextPaint textPaint = getTextInfo().paint;
        Rect textBox = getTextInfo().bounds;

        Rect wordRect = new Rect(details.bounds);

        ShadowInfo info;
        if (!selectedIndices.contains(new Integer(i)) || (info = selectedShadow) == null) {
            info = details.shadowInfo;
        }

        if (info != null) {
            // Shadow offset is a fraction of the text box width, used for both x and y: a 400
            // pixel box with offsetX 0.02 shifts the shadow 8 pixels.
            float offset = textBox.width() * info.offsetX;

            textPaint.setShadowLayer(handleRadius * info.radius, offset, offset, info.color);

            canvas.save();
            canvas.translate(moveX, moveY);

            int left = wordRect.left;
            canvas.clipRect(left, 0, wordRect.width() + left, wordRect.height());
            textLayout.draw(canvas);
            canvas.restore();
        }

        textPaint.clearShadowLayer();
    }

    /**
     * Draws non-path text centred in its box with whole-text, per-line and per-word gradients and
     * shadows, then the frame, corner handles and selection marks.
     */
    private void drawText(Canvas canvas) {
        Rect textBounds = getTextInfo().bounds;
        StaticLayout myLayout = getTextInfo().layout;

        int w;
        int h;

        // Fixed-width text is sized from the first line layout's width and the summed line
        // heights; otherwise the single layout gives the size.
        if (isFixedWidth()) {
            w = layouts.get(0).getWidth();

            h = 0;

            for (int i = 0; i < layouts.size(); i++) {
                h += layouts.get(i).getHeight();
            }
        } else {
            w = myLayout.getWidth();
            h = myLayout.getHeight();
        }

        // Layout origin that centres the text in its box; word rectangles are offset by this
        // later.
        int x = textBounds.left + (textBounds.width() - w) / 2;
        int y = textBounds.top + (textBounds.height() - h) / 2;

        TextPaint textPaint = getTextInfo().paint;
        if (getTextInfo().gradientInfo != null) {
            // The whole-text shader is offset by the origin because it is built in box coordinates
            // while the layout draws translated.
            textPaint.setShader(createGradientShader(textBounds, getTextInfo().gradientInfo, x, y));
        } else {
            textPaint.setShader(null);
        }

        if (getTextInfo().shadowInfo != null) {
            applyShadow(textBounds, getTextInfo().shadowInfo);
        } else {
            textPaint.clearShadowLayer();
        }

        // Multi-line text draws each line layout separately, stacked with lineSpacingPx between
        // lines and each line centred horizontally.
        if (multiLine) {
            int cumulativeHeight = 0;

            for (int i = 0; i < layouts.size(); i++) {
                cumulativeHeight += layouts.get(i).getHeight();
            }

            cumulativeHeight = (int) (cumulativeHeight + (layouts.size() - 1) * lineSpacingPx);

            int cy = (textBounds.height() - cumulativeHeight) / 2;

            ArrayList<SubLineInfo> lines = getTextInfo().lines;

            ArrayList<SubTextInfo> words = getTextInfo().words;

            for (int i = 0; i < layouts.size(); i++) {
                StaticLayout textLayout = layouts.get(i);

                float a = textBounds.left + (textBounds.width() - textLayout.getWidth()) / 2;
                float b = textBounds.top + cy;

                cy = (int) (cy + (textLayout.getHeight() + lineSpacingPx));

                // lineBounds is read from the computed line before a lineStyles entry may replace
                // details, so saved styles change the look but not the area.
                SubLineInfo details = lines.get(i);
                Rect lineBounds = details.bounds;

                if (lineStyles.containsKey(new Integer(i))) {
                    details = lineStyles.get(new Integer(i));
                }

                // Shader precedence for a line: selectedGradient when the line is selected, then
                // the line's or saved style's gradient, then the whole-text gradient, else none.
                GradientInfo info = details.gradientInfo;
                if (selectedGradient != null && selectedLines.contains(new Integer(i))) {
                    info = selectedGradient;
                }

                if (info != null) {
                    textPaint.setShader(createGradientShader(lineBounds, info, 0, 0));
                } else if (getTextInfo().gradientInfo != null) {
                    textPaint.setShader(createGradientShader(lineBounds, getTextInfo().gradientInfo, 0, 0));
                } else {
                    textPaint.setShader(null);
                }

                // Shadow precedence mirrors the gradient, without a whole-text fallback: the
                // selected shadow for selected lines, else the line's own; a null result clears
                // the layer.
                ShadowInfo shadowInfo = details.shadowInfo;
                if (selectedShadow != null && selectedLines.contains(new Integer(i))) {
                    shadowInfo = selectedShadow;
                }

                if (shadowInfo != null) {
                    applyShadow(lineBounds, shadowInfo);
                } else {
                    textPaint.clearShadowLayer();
                }

                canvas.save();
                canvas.translate(a, b);
                textLayout.draw(canvas);
                canvas.restore();

                // Word-level shadows and gradients on fixed-width text are painted over the line
                // just drawn, at the line's origin.
                if (isFixedWidth() && spannable != null) {
                    for (int j = 0; j < words.size(); j++) {
                        SubTextInfo wordDetails = words.get(j);

                        if (wordDetails.lineIndex == i) {
                            int moveX = (int) a;
                            int moveY = (int) b;

                            drawShadowWord(wordDetails, j, canvas, textLayout, moveX, moveY);
                            drawGradientWord(wordDetails, j, canvas, textLayout, moveX, moveY);
                        }
                    }
                }
            }
        } else {
            // Single-layout text: draw it once, then overlay word gradients and shadows clipped to
            // each word.
            canvas.save();
            canvas.translate(x, y);
            myLayout.draw(canvas);
            canvas.restore();

            drawGradientLayout(canvas, x, y);
            drawShadowLayout(canvas, x, y);
        }

        // Frame and four corner handles mark the box that onResizeTouch lets the user drag.
        canvas.drawRect(textBounds, guidePaint);

        canvas.drawCircle(textBounds.left, textBounds.top, handleRadius, borderPaint);
        canvas.drawCircle(textBounds.right, textBounds.top, handleRadius, borderPaint);
        canvas.drawCircle(textBounds.right, textBounds.bottom, handleRadius, borderPaint);
        canvas.drawCircle(textBounds.left, textBounds.bottom, handleRadius, borderPaint);

        // Selection marks appear only in word and line edit modes.
        if (transformMode == LayerEnums.TextTransformMode.TEXT_WORD_EDIT_MODE
                || transformMode == LayerEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
            drawSelectedLineMarks(canvas, x, y);
        }
    }

    /**
     * Draws text along textPath word by word: each word's spans set typeface, size and colour, the
     * selection may override its shadow and gradient, and paint values are put back after each
     * word.
     */
    private void drawPathText(Canvas canvas) {
        Rect textBounds = getTextInfo().bounds;
        TextPaint textPaint = getTextInfo().paint;
        ArrayList<SubTextInfo> wordLines = getTextInfo().words;
        Spannable textSpannable = getTextInfo().spannable;

        if (!textPath.isEmpty()) {
            // Paint values saved here are restored after each word so one word's spans do not
            // carry into the next.
            float origSize = textPaint.getTextSize();
            Typeface tf = textPaint.getTypeface();
            int oldColor = textPaint.getColor();

            float startHOffset = textStartOffset;

            boolean hasShadowLayer;
            // The whole-text shadow offset on paths is fixed at twice handleRadius on both axes,
            // not a fraction of the box as in applyShadow.
            if (getTextInfo().shadowInfo != null) {
                ShadowInfo info = getTextInfo().shadowInfo;
                float radius = handleRadius;
                float offset = radius * 2.0F;
                textPaint.setShadowLayer(radius * info.radius, offset, offset, info.color);
                hasShadowLayer = true;
            } else {
                textPaint.clearShadowLayer();
                hasShadowLayer = false;
            }

            Shader shaderTemp;
            // The whole-text gradient spans the path's bounding box; shaderTemp keeps it to
            // restore after a word uses its own gradient.
            if (getTextInfo().gradientInfo != null) {
                GradientInfo info = getTextInfo().gradientInfo;
                RectF box = new RectF();
                textPath.computeBounds(box, false);
                shaderTemp = createGradientShader(new Rect((int) box.left, (int) box.top, (int) box.right, (int) box.bottom), info, 0, 0);
                textPaint.setShader(shaderTemp);
            } else {
                textPaint.setShader(null);
                shaderTemp = null;
            }

            for (int i = 0; i < wordLines.size(); i++) {
                SubTextInfo wordLine = wordLines.get(i);

                String word = wordLine.text;

                // Spans overlapping the word are matched by exact class, so subclasses of these
                // span types have no effect here.
                CharacterStyle[] test = textSpannable.getSpans(wordLine.start, wordLine.end, CharacterStyle.class);
                for (int k = 0; k < test.length; k++) {
                    if (test[k].getClass() == FontFamilySpan.class) {
                        textPaint.setTypeface(((FontFamilySpan) test[k]).getTypeface());
                    }
                    if (test[k].getClass() == RelativeSizeSpan.class) {
                        textPaint.setTextSize(((RelativeSizeSpan) test[k]).getSizeChange() * origSize);
                    }
                    if (test[k].getClass() == ForegroundColorSpan.class) {
                        textPaint.setColor(((ForegroundColorSpan) test[k]).getForegroundColor());
                    }
                }

                ShadowInfo shadowInfo;
                if (!selectedIndices.contains(new Integer(i)) || (shadowInfo = selectedShadow) == null) {
                    shadowInfo = wordLine.shadowInfo;
                }

                if (shadowInfo != null) {
                    float radius = handleRadius;
                    float offset = radius * 2.0F;
                    textPaint.setShadowLayer(radius * shadowInfo.radius, offset, offset, shadowInfo.color);
                }

                Path pathTemp = new Path();
                // The word's stretch of the path, from its start offset to start plus its measured
                // width, gives the box for its gradient and the selection mark.
                new PathMeasure(textPath, false).getSegment(startHOffset, wordLine.width + startHOffset, pathTemp, true);

                RectF box = new RectF();
                pathTemp.computeBounds(box, false);

                Rect pathBounds = new Rect((int) box.left, (int) box.top, (int) box.right, (int) box.bottom);

                GradientInfo gInfo;
                if (!selectedIndices.contains(new Integer(i)) || (gInfo = selectedGradient) == null) {
                    gInfo = wordLine.gradientInfo;
                }
                if (gInfo != null) {
                    textPaint.setShader(createGradientShader(pathBounds, gInfo, 0, 0));
                }

                canvas.drawTextOnPath(word, textPath, startHOffset, 0.0F, textPaint);

                // Selected words get their path segment drawn as a mark.
                if (selectedIndices.contains(new Integer(i))) {
                    // mark the selected word below its segment of the path
                    pathTemp.offset(5.0F, 5.0F);
                    canvas.drawPath(pathTemp, guidePaint);
                }

                // The next word starts after this word's measured width plus the gap from
                // layoutPathText, matching updatePathOffsets.
                startHOffset += wordLine.width + letterSpacingPx;

                textPaint.setColor(oldColor);
                textPaint.setTypeface(tf);
                textPaint.setTextSize(origSize);

                // When the whole text has no shadow, any word shadow is cleared before the next
                // word; when it has one, the paint's current shadow layer is kept.
                if (!hasShadowLayer) {
                    textPaint.clearShadowLayer();
                }

                textPaint.setShader(shaderTemp);
            }
        }

        // Arc and circle text show the box frame and corner handles, since those styles are
        // resized like a box.
        if (isPathArc() || isPathCircle()) {
            canvas.drawRect(textBounds, guidePaint);

            canvas.drawCircle(textBounds.left, textBounds.top, handleRadius, borderPaint);
            canvas.drawCircle(textBounds.right, textBounds.top, handleRadius, borderPaint);
            canvas.drawCircle(textBounds.right, textBounds.bottom, handleRadius, borderPaint);
            canvas.drawCircle(textBounds.left, textBounds.bottom, handleRadius, borderPaint);
        }

        // Arc ends get larger handles joined to the box centre by guide lines; onResizeTouch
        // rotates them.
        if (isPathArc()) {
            canvas.drawCircle(getTextInfo().arcStart.x, getTextInfo().arcStart.y, handleRadius * 2.0F, borderPaint);
            canvas.drawCircle(getTextInfo().arcEnd.x, getTextInfo().arcEnd.y, handleRadius * 2.0F, borderPaint);

            canvas.drawLine(textBounds.centerX(), textBounds.centerY(), getTextInfo().arcStart.x, getTextInfo().arcStart.y, guidePaint);
            canvas.drawLine(textBounds.centerX(), textBounds.centerY(), getTextInfo().arcEnd.x, getTextInfo().arcEnd.y, guidePaint);
        }

        if (isPathCircle()) {
            canvas.drawCircle(arcHandle.x, arcHandle.y, handleRadius * 2.0F, borderPaint);
        }

        // Spline control points are marked so they can be dragged in onSplineTouch.
        if (getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_SPLINE) {
            for (int i = 0; i < pathPoints.size(); i++) {
                PointF point = pathPoints.get(i);
                canvas.drawCircle(point.x, point.y, handleRadius * 1.5F, borderPaint);
            }
        }
    }

    /**
     * For line and curve styles, shows the guide path and its control points beneath the text.
     */
    private void drawPathGuide(Canvas canvas) {
        canvas.drawPath(textPath, guidePaint);
        for (int i = 0; i < pathPoints.size(); i++) {
            PointF p = pathPoints.get(i);
            canvas.drawCircle(p.x, p.y, handleRadius * 1.5F, borderPaint);
        }
    }

    /**
     * Single-layout counterpart of drawGradientWord: each word with a gradient, selected words
     * preferring selectedGradient, is repainted by redrawing the layout clipped to that word's
     * rectangle.
     */
    private void drawGradientLayout(Canvas canvas, int moveX, int moveY) {
        ArrayList<SubTextInfo> words = getTextInfo().words;
        StaticLayout textLayout = getTextInfo().layout;
        TextPaint textPaint = getTextInfo().paint;

        for (int i = 0; i < words.size(); i++) {
            SubTextInfo details = words.get(i);
            Rect wordRect = new Rect(details.bounds);

            GradientInfo info = null;
            if (selectedIndices.contains(new Integer(i)) && selectedGradient != null) {
                info = selectedGradient;
            } else if (details.gradientInfo != null) {
                info = details.gradientInfo;
            }

            if (info != null) {
                textPaint.setShader(createGradientShader(wordRect, info, 0, 0));

                canvas.save();
                canvas.translate(moveX, moveY);

                int left = wordRect.left;
                // Unlike drawGradientWord, this clip starts at the word's own top, since word
                // rectangles here are relative to the single layout's top.
                canvas.clipRect(left, wordRect.top, wordRect.width() + left, wordRect.top + wordRect.height());
                textLayout.draw(canvas);
                canvas.restore();
            }
        }

        // The shader is cleared so later drawing with this paint is not tinted.
        textPaint.setShader(null);
    }

    /**
     * Single-layout counterpart of drawShadowWord, using selectedShadow for selected words.
     */
    private void drawShadowLayout(Canvas canvas, int moveX, int moveY) {
        ArrayList<SubTextInfo> words = getTextInfo().words;
        StaticLayout textLayout = getTextInfo().layout;
        TextPaint textPaint = getTextInfo().paint;
        Rect textBox = getTextInfo().bounds;

        for (int i = 0; i < words.size(); i++) {
            SubTextInfo details = words.get(i);
            Rect wordRect = new Rect(details.bounds);

            ShadowInfo info = null;
            if (selectedIndices.contains(new Integer(i)) && selectedShadow != null) {
                info = selectedShadow;
            } else if (details.shadowInfo != null) {
                info = details.shadowInfo;
            }

            if (info != null) {
                float offset = textBox.width() * info.offsetX;

                textPaint.setShadowLayer(handleRadius * info.radius, offset, offset, info.color);

                canvas.save();
                canvas.translate(moveX, moveY);

                int left = wordRect.left;
                canvas.clipRect(left, wordRect.top, wordRect.width() + left, wordRect.top + wordRect.height());
                textLayout.draw(canvas);
                canvas.restore();
            }
        }

        textPaint.clearShadowLayer();
    }

    /**
     * Straight-line distance from (x, y) to the point.
     */
    private float distanceTo(float x, float y, Point point) {
        int px = point.x;
        int py = point.y;
        return (float) Math.sqrt((px - x) * (px - x) + (py - y) * (py - y));
    }

    /**
     * Returns the index of the first line whose rectangle, moved to the layout origin, holds (x,
     * y) strictly inside, or -1.
     */
    private int findLineAt(int x, int y) {
        ArrayList<SubLineInfo> lines = getTextInfo().lines;
        Rect textBounds = getTextInfo().bounds;

        int w, h;

        if (isFixedWidth()) {
            w = layouts.get(0).getWidth();

            h = 0;

            for (int i = 0; i < layouts.size(); i++) {
                h += layouts.get(i).getHeight();
            }
        } else {
            StaticLayout textLayout = getTextInfo().layout;
            w = textLayout.getWidth();
            h = textLayout.getHeight();
        }

        int left = textBounds.left + (textBounds.width() - w) / 2;
        int top = textBounds.top + (textBounds.height() - h) / 2;

        int index = -1;
        for (int i = 0; i < lines.size(); i++) {
            SubLineInfo details = lines.get(i);

            Rect lineBounds = new Rect(details.bounds);

            lineBounds.offset(left, top);

            if (x > lineBounds.left && y > lineBounds.top && x < lineBounds.right && y < lineBounds.bottom) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Rebuilds textPath as an arc or full circle from TextInfo's start and end angles, which are
     * in radians and multiplied by 180/pi for addArc's degrees.
     */
    private void updateArcPath(Rect textBounds) {
        float sa = getTextInfo().startAngle * 57.295776F;
        float ea = getTextInfo().endAngle * 57.295776F;

        // Sweep runs clockwise from start to end and wraps through 0: start 135 and end 45 degrees
        // give 360 - 90 = 270.
        float sweep = sa >= ea ? 360.0F - (sa - ea) : ea - sa;

        textPath.reset();

        int cx = textBounds.left + (textBounds.right - textBounds.left) / 2;
        int cy = textBounds.top + (textBounds.bottom - textBounds.top) / 2;

        // the arc uses 75% of the box
        int width = textBounds.width() * 75 / 100;
        int height = textBounds.height() * 75 / 100;

        int halfWidth = width / 2;
        int halfHeight = height / 2;

        Rect newBounds = new Rect(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);

        textPath.addArc(new RectF(newBounds.left, newBounds.top, newBounds.right, newBounds.bottom), sa, sweep);
        // Both ends of the arc are read back with PathMeasure so the handles sit exactly where the
        // path starts and ends.
        PathMeasure m = new PathMeasure(textPath, false);
        pathLength = m.getLength();

        float[] a = new float[2];
        float[] b1 = new float[2];
        m.getPosTan(0.0F, a, null);
        m.getPosTan(pathLength, b1, null);

        // Arc text keeps both ends as handles; circle text only its start.
        if (isPathArc()) {
            getTextInfo().arcStart = new Point((int) a[0], (int) a[1]);
            getTextInfo().arcEnd = new Point((int) b1[0], (int) b1[1]);
        } else if (isPathCircle()) {
            arcHandle = new Point((int) a[0], (int) a[1]);
        }
    }

    /**
     * Joins the control points with straight segments in list order; fewer than two points leave a
     * path without length.
     */
    private void updateLinePath() {
        textPath.reset();
        for (int i = 0; i < pathPoints.size(); i++) {
            if (i == 0) {
                textPath.moveTo(pathPoints.get(0).x, pathPoints.get(0).y);
            } else {
                textPath.lineTo(pathPoints.get(i).x, pathPoints.get(i).y);
            }
        }

        pathLength = new PathMeasure(textPath, false).getLength();
    }

    /**
     * Builds a smooth curve through the control points with one cubic segment per neighbouring
     * pair, each control handle set from the surrounding points in the Catmull-Rom manner; fewer
     * than two points leave the path empty.
     */
    private void updateSplinePath() {
        textPath.reset();

        int size = pathPoints.size();

        for (int i = 0; i < pathPoints.size() - 1; i++) {

            PointF p1 = pathPoints.get(i);

            if (i == 0) {
                textPath.moveTo(pathPoints.get(0).x, pathPoints.get(0).y);
            }

            // Wrapped indices only feed branches that the i > 0 and i < size - 2 tests allow, so
            // the curve never closes back on itself.
            int ip1 = (i + 1) % size;
            int im1 = (i - 1 + size) % size;
            PointF p1m1 = pathPoints.get(im1);
            PointF nextPoint = pathPoints.get(ip1);

            PointF c1;

            if (i > 0) {
                float deltaXNext = nextPoint.x - p1.x;
                float deltaXPrev = p1.x - p1m1.x;
                float deltaYNext = nextPoint.y - p1.y;
                float deltaYPrev = p1.y - p1m1.y;
                // Inner start handle: p1 plus one sixth of the chord from the previous to the next
                // point; the first segment uses only the next point.
                c1 = new PointF(p1.x + (deltaXNext * 0.5f + deltaXPrev * 0.5f) / 3f,
                        p1.y + (deltaYNext * 0.5f + deltaYPrev * 0.5f) / 3f);
            } else {
                float deltaXNext = nextPoint.x - p1.x;
                float deltaYNext = nextPoint.y - p1.y;

                c1 = new PointF(p1.x + (deltaXNext * 0.5f) / 3f,
                        p1.y + (deltaYNext * 0.5f) / 3f);
            }

            PointF p2 = pathPoints.get(ip1);

            int ip2 = (i + 2) % size;
            PointF p0 = pathPoints.get(i);
            PointF nextp2 = pathPoints.get(ip2);

            PointF c2;

            // End handle: p2 minus one sixth of the chord from p1 to the point after p2; the last
            // segment uses only p1. Points (0,0), (60,0), (120,60) give the first segment an end
            // handle at (40,-10).
            if (i < pathPoints.size() - 1 - 1) {
                float deltaXNext = nextp2.x - p2.x;
                float deltaXPrev = p2.x - p0.x;
                float deltaYNext = nextp2.y - p2.y;
                float deltaYPrev = p2.y - p0.y;
                c2 = new PointF(p2.x - (deltaXNext * 0.5f + deltaXPrev * 0.5f) / 3f,
                        p2.y - (deltaYNext * 0.5f + deltaYPrev * 0.5f) / 3f);
            } else {
                float deltaNextXPrev = p2.x - p0.x;
                float deltaNextYPrev = p2.y - p0.y;

                c2 = new PointF(p2.x - (deltaNextXPrev * 0.5f) / 3f,
                        p2.y - (deltaNextYPrev * 0.5f) / 3f);
            }

            textPath.cubicTo(c1.x, c1.y,
                    c2.x, c2.y,
                    p2.x, p2.y);
        }

        pathLength = new PathMeasure(textPath, false).getLength();
    }

    /**
     * Returns target character counts per line for a style and line count; splitTextToLines uses
     * each as a break position in the text still to split. nSplits must be at least 1 since it
     * divides 100.
     */
    private ArrayList<Integer> computeWordWidths(LayerEnums.TextStyleType styleType, int nSplits, int textLength) {
        ArrayList<Integer> wordLineWidths = new ArrayList<Integer>();
        // val is each line's equal share in percent, rounded down: 3 lines give 33.
        int val = 100 / nSplits;
        switch (styleType) {
            // A single entry means splitTextToLines makes no break at all.
            case TEXT_STYLE_0:
                wordLineWidths.add(100);
                break;
            case TEXT_STYLE_FIXEDWIDTH:
                for (int i = 0; i < nSplits; i++) {
                    wordLineWidths.add(textLength * val / 100);
                }
                break;
            case TEXT_STYLE_2:
                if (nSplits == 1) {
                    wordLineWidths.add(textLength);
                } else {
                    int val1 = val * 70 / 100;
                    wordLineWidths.add(textLength * val1 / 100);
                    int val2 = (100 - val1) / (nSplits - 1);
                    for (int i = 0; i < nSplits - 1; i++) {
                        wordLineWidths.add(textLength * val2 / 100);
                    }
                }
                break;
            case TEXT_STYLE_3:
                if (nSplits == 1) {
                    wordLineWidths.add(textLength);
                } else {
                    int val1 = val * 130 / 100;
                    wordLineWidths.add(textLength * val1 / 100);
                    int val2 = (100 - val1) / (nSplits - 1);
                    for (int i = 0; i < nSplits - 1; i++) {
                        wordLineWidths.add(textLength * val2 / 100);
                    }
                }
                break;
            case TEXT_STYLE_4:
                if (nSplits == 1) {
                    wordLineWidths.add(textLength);
                } else {
                    int val1 = val * 85 / 100;
                    wordLineWidths.add(textLength * val1 / 100);
                    int val2 = (100 - val1) / (nSplits - 1);
                    for (int i = 0; i < nSplits - 1; i++) {
                        wordLineWidths.add(textLength * val2 / 100);
                    }
                }
                break;
            case TEXT_STYLE_5:
                if (nSplits == 1) {
                    wordLineWidths.add(textLength);
                } else {
                    int val1 = val * 115 / 100;
                    wordLineWidths.add(textLength * val1 / 100);
                    int val2 = (100 - val1) / (nSplits - 1);
                    for (int i = 0; i < nSplits - 1; i++) {
                        wordLineWidths.add(textLength * val2 / 100);
                    }
                }
                break;
            // Styles 6 and 7 alternate weights 1 and 2, style 6 starting light and style 7 heavy:
            // style 6 with 3 lines of 30 characters sums weights to 4 and gives 7, 15, 7.
            case TEXT_STYLE_6:
                if (nSplits == 1) {
                    wordLineWidths.add(textLength);
                } else {
                    int sum = 0;
                    for (int i = 0; i < nSplits; i++) {
                        if (i % 2 == 0) sum += 1;
                        else sum += 2;
                    }
                    float val1 = 100.0f / sum;
                    for (int i = 0; i < nSplits; i++) {
                        float val2 = textLength * val1 / 100.0f;
                        if (i % 2 != 0) {
                            val2 *= 2;
                        }
                        wordLineWidths.add((int) val2);
                    }
                }
                break;
            case TEXT_STYLE_7:
                if (nSplits == 1) {
                    wordLineWidths.add(textLength);
                } else {
                    int sum = 0;
                    for (int i = 0; i < nSplits; i++) {
                        if (i % 2 == 0) sum += 2;
                        else sum += 1;
                    }
                    float val1 = 100.0f / sum;
                    for (int i = 0; i < nSplits; i++) {
                        float val2 = textLength * val1 / 100.0f;
                        if (i % 2 == 0) {
                            val2 *= 2;
                        }
                        wordLineWidths.add((int) val2);
                    }
                }
                break;
            default:
                for (int i = 0; i < nSplits; i++) {
                    wordLineWidths.add(textLength * val / 100);
                }
                break;
        }

        return wordLineWidths;
    }

    /**
     * Picks how many lines the text gets from its length and style and returns their target
     * widths.
     */
    private ArrayList<Integer> computeWordWidthsForText(String text, LayerEnums.TextStyleType styleType) {
        int splits = 2;

        int l = text.length();

        // Shape styles and fixed width use one line per 10 characters; others use 1 line under 10
        // characters, 2 up to 40 and one per 20 above, so 25 characters give 2 and 65 give 4;
        // every result is capped at 5.
        if (styleType == LayerEnums.TextStyleType.TEXT_SHAPE_CIRCLE ||
                styleType == LayerEnums.TextStyleType.TEXT_SHAPE_DUO_CIRCLE ||
                styleType == LayerEnums.TextStyleType.TEXT_SHAPE_HEXAGON ||
                styleType == LayerEnums.TextStyleType.TEXT_SHAPE_DUO_HEXAGON ||
                styleType == LayerEnums.TextStyleType.TEXT_SHAPE_STAMP ||
                styleType == LayerEnums.TextStyleType.TEXT_SHAPE_DUO_STAMP ||
                styleType == LayerEnums.TextStyleType.TEXT_SHAPE_STYLE_LINE_DIVIDER ||
                styleType == LayerEnums.TextStyleType.TEXT_SHAPE_STYLE_RECTANGLE_LINE_MIX ||
                styleType == LayerEnums.TextStyleType.TEXT_SHAPE_STYLE_BANNER_LINE_MIX ||
                styleType == LayerEnums.TextStyleType.TEXT_STYLE_FIXEDWIDTH) {

            splits = 1 + l / 10;
        } else {
            if (l < 10) {
                splits = 1;
            }
            if (l > 40) {
                splits = 1 + l / 20;
            }
        }

        if (splits > 5) {
            splits = 5;
        }

        return computeWordWidths(styleType, splits, l);
    }

    /**
     * Cuts the text at the space nearest each target position, measured from the start of what
     * remains after the previous cut; the space itself is dropped and empty pieces are skipped.
     */
    private ArrayList<String> splitTextToLines(String text, ArrayList<Integer> wordLineWidths) {
        ArrayList<String> mLineSplits = new ArrayList<String>();
        int nSplits = wordLineWidths.size();

        text.length();
        char[] c = text.toCharArray();

        for (int i = 0; i < nSplits - 1; i++) {
            int val1 = wordLineWidths.get(i).intValue();
            int last = text.length() - 1;

            // Targets past the end are held at the last character so both searches stay in range.
            if (val1 > last) {
                val1 = last;
            }

            // nearest space after the target position
            int start1 = val1;
            while (true) {
                if (start1 >= last) {
                    start1 = last;
                    break;
                }
                if (c[start1] == ' ') {
                    break;
                }
                start1++;
            }

            // nearest space before the target position
            int start2 = val1;
            while (true) {
                if (start2 < 0) {
                    start2 = 0;
                    break;
                }
                if (c[start2] == ' ') {
                    break;
                }
                start2--;
            }

            // Ties, and a backward search that reached 0, go to the forward space: in HELLO BIG
            // WORLD with target 7 the spaces at 9 and 5 tie, so the first line becomes HELLO BIG.
            if (start2 == 0 || start1 - val1 <= val1 - start2) {
                start2 = start1;
            }

            // When no space lies ahead, the cut moves past the last character so the whole
            // remainder becomes one line and splitting ends.
            if (start2 == last) {
                start2++;
            }

            String lineSegment = text.substring(0, start2);
            if (!lineSegment.equals("")) {
                mLineSplits.add(lineSegment);
            }

            // Skips the space at the cut; reaching the end means nothing is left for a trailing
            // line.
            start2++;
            if (start2 >= text.length()) {
                text = null;
                break;
            }
            text = text.substring(start2);
            c = text.toCharArray();
        }

        if (text != null && !text.equals("")) {
            mLineSplits.add(text);
        }

        return mLineSplits;
    }

    /**
     * Drag handler for the gradient handles: the press grabs the nearer of handleA and handleB
     * within handleTouchRadius, and moves set the line's direction from the dragged handle while
     * every handle keeps its distance from pivot.
     */
    private boolean onGradientTouch(View v, MotionEvent event) {
        final int action = event.getAction();

        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                gestureActive = true;
                touchX = event.getX();
                touchY = event.getY();
                shadowDragging = false;

                pointerId = event.getPointerId(0);

                float a = (float) Math.sqrt(
                        (touchX - handleA.x) * (touchX - handleA.x) + (touchY - handleA.y) * (touchY - handleA.y));
                float b = (float) Math.sqrt(
                        (touchX - handleB.x) * (touchX - handleB.x) + (touchY - handleB.y) * (touchY - handleB.y));

                dragging = false;
                if (a < handleTouchRadius || b < handleTouchRadius) {
                    // Ties go to handleB.
                    handleASelected = a < b;
                    dragging = true;

                    // Arm lengths are taken at the press so later moves only turn the handle line.
                    handleAArm = (float) Math.sqrt(
                            (handleA.x - pivot.x) * (handleA.x - pivot.x) + (handleA.y - pivot.y) * (handleA.y - pivot.y));
                    handleBArm = (float) Math.sqrt(
                            (handleB.x - pivot.x) * (handleB.x - pivot.x) + (handleB.y - pivot.y) * (handleB.y - pivot.y));
                }
                break;
            }

            // A second finger ends the gesture; moves are ignored until the next press.
            case MotionEvent.ACTION_POINTER_DOWN:
                gestureActive = false;
                break;

            case MotionEvent.ACTION_UP:
                if (!gestureActive) {
                    break;
                }
                pointerId = -1;
                break;

            case MotionEvent.ACTION_CANCEL:
                pointerId = -1;
                break;

            case MotionEvent.ACTION_MOVE: {
                if (!gestureActive) {
                    break;
                }
                final int pointerIndex = event.findPointerIndex(pointerId);
                // The tracked pointer may have lifted while others remain down.
                if (pointerIndex == -1) {
                    break;
                }

                final int moveX = (int) event.getX(pointerIndex);
                final int moveY = (int) event.getY(pointerIndex);

                if (dragging) {
                    int deltaX = moveX - (int) touchX;
                    int deltaY = moveY - (int) touchY;

                    // the dragged handle sets the direction, the others follow it through the pivot
                    if (handleASelected) {
                        int newAX = handleA.x + deltaX;
                        int newAY = handleA.y + deltaY;
                        // Direction from pivot to the moved handle as sine and cosine: pivot
                        // (100,100) and handleA at (160,180) give cos 0.6 and sin 0.8, so a 50
                        // pixel handleB arm puts handleB at (70,60).
                        float newAWorldSlope = newAY - pivot.y;
                        float newAWorldRun = newAX - pivot.x;
                        float newADist = (float) Math.sqrt(newAWorldRun * newAWorldRun + newAWorldSlope * newAWorldSlope);
                        float newASin = newAWorldSlope / newADist;
                        float newACos = newAWorldRun / newADist;

                        handleA.x = newAX;
                        handleA.y = newAY;

                        // handleB and handleC go to the opposite side of pivot, handleD to the
                        // same side as handleA.
                        handleB.x = pivot.x - (int) (handleBArm * newACos);
                        handleB.y = pivot.y - (int) (handleBArm * newASin);

                        handleC.x = pivot.x - (int) (handleCArm * newACos);
                        handleC.y = pivot.y - (int) (handleCArm * newASin);

                        handleD.x = pivot.x + (int) (newACos * handleCArm);
                        handleD.y = pivot.y + (int) (handleCArm * newASin);
                    } else {
                        // Mirror case: handleB leads, handleA and handleD go opposite it and
                        // handleC to its side.
                        int newBX = handleB.x + deltaX;
                        int newBY = handleB.y + deltaY;
                        float newBWorldSlope = newBY - pivot.y;
                        float newBWorldRun = newBX - pivot.x;
                        float newBDist = (float) Math.sqrt(newBWorldRun * newBWorldRun + newBWorldSlope * newBWorldSlope);
                        float newBSin = newBWorldSlope / newBDist;
                        float newBCos = newBWorldRun / newBDist;

                        handleB.x = newBX;
                        handleB.y = newBY;

                        handleA.x = pivot.x - (int) (handleAArm * newBCos);
                        handleA.y = pivot.y - (int) (handleAArm * newBSin);

                        handleD.x = pivot.x - (int) (handleCArm * newBCos);
                        handleD.y = pivot.y - (int) (handleCArm * newBSin);

                        handleC.x = pivot.x + (int) (newBCos * handleCArm);
                        handleC.y = pivot.y + (int) (handleCArm * newBSin);
                    }

                    // The touch reference follows the finger so each move applies only the new
                    // delta.
                    touchX = moveX;
                    touchY = moveY;
                }
                invalidate();
                break;
            }
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Toggles selection of the tapped line: a press and release with no move and no second finger,
     * hit-tested at the press position.
     */
    private boolean onLineEditTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tapActive = true;
                touchX = event.getX();
                touchY = event.getY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                tapActive = false;
                break;

            case MotionEvent.ACTION_MOVE:
                tapActive = false;
                break;

            case MotionEvent.ACTION_UP:
                if (tapActive) {
                    int index = findLineAt((int) touchX, (int) touchY);
                    if (index != -1) {
                        // Deselecting strips the pending styles from that line before the selected
                        // lines are laid out again.
                        if (selectedLines.contains(new Integer(index))) {
                            selectedLines.remove(new Integer(index));
                            removeLineSpans(index);
                            applySpansToSelectedLines();
                        } else {
                            selectedLines.add(new Integer(index));
                            applySpansToSelectedLines();
                        }
                        invalidate();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Touch handler for line and curve path styles: a tap adds a control point and a drag moves
     * either the point grabbed at the press or all points, rebuilding path and word layout as it
     * goes.
     */
    private boolean onArcTouch(View v, MotionEvent event) {
        final int action = event.getAction();

        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tapActive = true;
                gestureActive = true;
                touchX = event.getX();
                touchY = event.getY();
                draggingPoint = false;

                pointerId = event.getPointerId(0);

                // nearestPathPointDistance also records which point was grabbed in
                // selectedPointIndex.
                if (nearestPathPointDistance(touchX, touchY) < touchRadius * 2.0F) {
                    draggingPoint = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                tapActive = false;
                gestureActive = false;
                break;

            case MotionEvent.ACTION_UP:
                if (tapActive) {
                    // The first two taps just append; later taps go through addPathPoint, which
                    // may insert beside the grabbed point.
                    if (pathPoints.size() < 2) {
                        pathPoints.add(new PointF(touchX, touchY));
                    } else {
                        addPathPoint(touchX, touchY);
                    }

                    // A path needs at least two points before it can carry text.
                    if (pathPoints.size() > 1) {
                        if (getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_LINE) {
                            updateLinePath();
                        } else {
                            updateSplinePath();
                        }
                        layoutPathText();
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                tapActive = false;
                if (!gestureActive) {
                    break;
                }
                final int pointerIndex = event.findPointerIndex(pointerId);
                if (pointerIndex != -1) {
                    final int moveX = (int) event.getX(pointerIndex);
                    final int moveY = (int) event.getY(pointerIndex);

                    int deltaX = moveX - (int) touchX;
                    int deltaY = moveY - (int) touchY;

                    if (draggingPoint) {
                        PointF point = pathPoints.get(selectedPointIndex);
                        PointF newPoint = new PointF(point.x + deltaX, point.y + deltaY);
                        pathPoints.set(selectedPointIndex, newPoint);
                    } else {
                        // Dragging away from every point translates the whole path.
                        for (int i = 0; i < pathPoints.size(); i++) {
                            PointF point = pathPoints.get(i);
                            PointF newPoint = new PointF(point.x + deltaX, point.y + deltaY);
                            pathPoints.set(i, newPoint);
                        }
                    }
                    touchX = moveX;
                    touchY = moveY;
                }

                if (pathPoints.size() > 1) {
                    if (getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_LINE) {
                        updateLinePath();
                    } else {
                        updateSplinePath();
                    }
                    layoutPathText();
                }

                invalidate();
                break;
        }
        return true;
    }

    /**
     * Drag handler for the shadow handle: only a press within handleTouchRadius of dragPoint moves
     * it, and each move is constrained by updateHandlePosition.
     */
    private boolean onShadowTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gestureActive = true;
                touchX = event.getX();
                touchY = event.getY();
                shadowDragging = false;

                pointerId = event.getPointerId(0);

                float distance = (float) Math.sqrt(
                        (touchX - dragPoint.x) * (touchX - dragPoint.x) + (touchY - dragPoint.y) * (touchY - dragPoint.y));
                if (distance < handleTouchRadius) {
                    shadowDragging = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                gestureActive = false;
                break;

            case MotionEvent.ACTION_UP:
                if (!gestureActive) {
                    break;
                }
                pointerId = -1;
                break;

            case MotionEvent.ACTION_CANCEL:
                pointerId = -1;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!gestureActive) {
                    break;
                }
                final int pointerIndex = event.findPointerIndex(pointerId);
                if (pointerIndex == -1) {
                    break;
                }

                final int moveX = (int) event.getX(pointerIndex);
                final int moveY = (int) event.getY(pointerIndex);

                if (shadowDragging) {
                    int deltaX = moveX - (int) touchX;
                    int deltaY = moveY - (int) touchY;

                    dragPoint.x += deltaX;
                    dragPoint.y += deltaY;

                    touchX = moveX;
                    touchY = moveY;
                    updateHandlePosition();
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Touch handler for spline paths: drags move the point grabbed at the press or the whole path;
     * unlike onArcTouch, taps add no points.
     */
    private boolean onSplineTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gestureActive = true;
                touchX = event.getX();
                touchY = event.getY();

                downX = event.getX();
                downY = event.getY();
                draggingPoint = false;

                pointerId = event.getPointerId(0);

                if (nearestPathPointDistance(touchX, touchY) < touchRadius * 2.0F) {
                    draggingPoint = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                gestureActive = false;
                break;

            case MotionEvent.ACTION_UP:
                if (!gestureActive) {
                    break;
                }
                pointerId = -1;
                break;

            case MotionEvent.ACTION_CANCEL:
                pointerId = -1;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!gestureActive) {
                    break;
                }
                final int pointerIndex = event.findPointerIndex(pointerId);
                if (pointerIndex == -1) {
                    break;
                }

                final int moveX = (int) event.getX(pointerIndex);
                final int moveY = (int) event.getY(pointerIndex);

                int deltaX = moveX - (int) touchX;
                int deltaY = moveY - (int) touchY;

                if (draggingPoint) {
                    PointF point = pathPoints.get(selectedPointIndex);
                    PointF newPoint = new PointF(point.x + deltaX, point.y + deltaY);
                    pathPoints.set(selectedPointIndex, newPoint);
                } else {
                    for (int i = 0; i < pathPoints.size(); i++) {
                        PointF point = pathPoints.get(i);
                        PointF newPoint = new PointF(point.x + deltaX, point.y + deltaY);
                        pathPoints.set(i, newPoint);
                    }
                }
                touchX = moveX;
                touchY = moveY;

                // Path styles other than PATH_LINE rebuild as a spline.
                if (getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_LINE) {
                    updateLinePath();
                } else {
                    updateSplinePath();
                }
                layoutPathText();
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Main handler for resize mode: a press near a corner resizes, near an arc end rotates that
     * end, near the circle handle rotates the circle, and anywhere else drags the box; path text
     * is laid out again on each move, normal text is tightened on release.
     */
    private boolean onResizeTouch(View v, MotionEvent event) {
        final int action = event.getAction();

        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                gestureActive = true;
                touchX = event.getX();
                touchY = event.getY();
                downX = event.getX();
                downY = event.getY();

                resizing = false;
                rotatingArc = false;
                rotatingHandleA = false;
                rotatingHandleB = false;
                pointerId = event.getPointerId(0);

                // Sets cornerIndex to the nearest corner as a side effect.
                float distance = nearestCornerDistance(touchX, touchY);

                if (distance < touchRadius * 2.0F) {
                    resizing = true;
                }

                // An arc handle wins over the corner only when it is both closer than the nearest
                // corner and within pickup range.
                if (isPathArc()) {
                    float length1 = distanceTo(touchX, touchY, getTextInfo().arcStart);
                    float length2 = distanceTo(touchX, touchY, getTextInfo().arcEnd);

                    if (length1 < length2) {
                        if (length1 < distance && length1 < touchRadius * 2.0F) {
                            rotatingHandleA = true;
                            resizing = false;
                        }
                    } else if (length2 < distance && length2 < touchRadius * 2.0F) {
                        rotatingHandleB = true;
                        resizing = false;
                    }
                    // Both arc ends are saved so rotation is computed from the press position plus
                    // the total displacement.
                    startPoint = new Point(getTextInfo().arcStart.x, getTextInfo().arcStart.y);
                    startPoint2 = new Point(getTextInfo().arcEnd.x, getTextInfo().arcEnd.y);
                } else if (isPathCircle()) {
                    float length1 = distanceTo(touchX, touchY, arcHandle);

                    if (length1 < distance && length1 < touchRadius * 2.0F) {
                        rotatingArc = true;
                        rotationStartPoint = new Point(arcHandle.x, arcHandle.y);
                        resizing = false;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN:
                gestureActive = false;
                break;

            case MotionEvent.ACTION_UP: {
                // Release does nothing for path text or after the gesture was stopped; only normal
                // text is tightened to its layout.
                if (!gestureActive || isPathMode()) {
                    break;
                }

                if (resizing) {
                    // shrink the box back around the laid out text
                    Rect textBounds = getTextInfo().bounds;
                    new Rect();

                    // Fixed-width text: the box becomes the first line's width by the stacked line
                    // heights with spacing, centred on the old box centre, and line rectangles are
                    // restacked.
                    if (isFixedWidth()) {
                        int w = (int) layouts.get(0).getLineWidth(0);

                        int h = 0;
                        for (int i = 0; i < layouts.size(); i++) {
                            h += layouts.get(i).getHeight();
                        }

                        h = (int) (h + (layouts.size() - 1) * lineSpacingPx);

                        int cx = textBounds.left + (textBounds.width() - w) / 2;
                        int cy = textBounds.top + (textBounds.height() - h) / 2;

                        getTextInfo().bounds = new Rect(cx, cy, w + cx, h + cy);

                        updateWordRects();
                    } else {
                        // Single layout: the box shrinks or grows to the layout's size around the
                        // old centre.
                        StaticLayout textLayout = getTextInfo().layout;
                        int w = textLayout.getWidth();
                        int h = textLayout.getHeight();

                        int cx = textBounds.left + (textBounds.width() - w) / 2;
                        int cy = textBounds.top + (textBounds.height() - h) / 2;

                        getTextInfo().bounds = new Rect(cx, cy, w + cx, h + cy);
                    }

                    invalidate();
                }
                pointerId = -1;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                pointerId = -1;
                break;

            case MotionEvent.ACTION_MOVE: {
                if (!gestureActive) {
                    break;
                }
                final int pointerIndex = event.findPointerIndex(pointerId);
                if (pointerIndex == -1) {
                    break;
                }

                final int moveX = (int) event.getX(pointerIndex);
                final int moveY = (int) event.getY(pointerIndex);

                int deltaX = moveX - (int) touchX;
                int deltaY = moveY - (int) touchY;

                int deltaDownX = moveX - (int) downX;
                int deltaDownY = moveY - (int) downY;

                Rect textBounds = getTextInfo().bounds;

                // Only the grabbed corner moves; corner 2 dragged by (10, 5) grows the right and
                // bottom edges by those amounts.
                if (resizing) {
                    Rect newBounds = new Rect();
                    if (cornerIndex == 0) {
                        newBounds.left = textBounds.left + deltaX;
                        newBounds.top = textBounds.top + deltaY;
                        newBounds.right = textBounds.right;
                        newBounds.bottom = textBounds.bottom;
                    } else if (cornerIndex == 1) {
                        newBounds.left = textBounds.left;
                        newBounds.bottom = textBounds.bottom;
                        newBounds.right = textBounds.right + deltaX;
                        newBounds.top = textBounds.top + deltaY;
                    } else if (cornerIndex == 2) {
                        newBounds.left = textBounds.left;
                        newBounds.top = textBounds.top;
                        newBounds.right = textBounds.right + deltaX;
                        newBounds.bottom = textBounds.bottom + deltaY;
                    } else if (cornerIndex == 3) {
                        newBounds.right = textBounds.right;
                        newBounds.top = textBounds.top;
                        newBounds.left = textBounds.left + deltaX;
                        newBounds.bottom = textBounds.bottom + deltaY;
                    }

                    // A new box is taken only if it stays taller than touchRadius and wider than
                    // twice it, 20dp and 40dp with default handles.
                    if (newBounds.height() > touchRadius && newBounds.width() > touchRadius * 2.0F) {
                        getTextInfo().bounds = newBounds;

                        // After a resize the text is fitted again: path text rebuilds its arc,
                        // fixed-width text recomputes sizes, lines and word boxes, other text
                        // refits its size and lines.
                        if (isPathMode()) {
                            updateArcPath(getTextInfo().bounds);
                            layoutPathText();
                        } else if (isFixedWidth()) {
                            fitTextToBounds();
                            applySpansToLines();
                            if (spannable != null) {
                                updateSubTextRects();
                            }
                        } else {
                            fitTextSize();
                            computeLines();
                            if (!lineStyles.isEmpty()) {
                                applySpansToLines();
                            }
                        }
                    }
                } else if (rotatingArc) {
                    float pivotX = textBounds.centerX();
                    float pivotY = textBounds.centerY();

                    Point newPoint = new Point(rotationStartPoint.x + deltaDownX, rotationStartPoint.y + deltaDownY);
                    float y1 = newPoint.y - pivotY;
                    float x1 = newPoint.x - pivotX;

                    getTextInfo().startAngle = (float) Math.atan2(y1, x1);
                    getTextInfo().startAngle = getTextInfo().startAngle < 0.0F ? getTextInfo().startAngle + 6.2831855F : getTextInfo().startAngle;
                    getTextInfo().endAngle = getTextInfo().startAngle + 6.2517695F;

                    updateArcPath(getTextInfo().bounds);
                    layoutPathText();
                } else if (!rotatingHandleA && !rotatingHandleB) {
                    // move box
                    Rect newBounds = new Rect(textBounds);
                    newBounds.offset(deltaX, deltaY);

                    getTextInfo().bounds = newBounds;

                    if (isPathMode()) {
                        updateArcPath(getTextInfo().bounds);
                        layoutPathText();
                    } else if (!isFixedWidth()) {
                        fitTextSize();
                    }
                } else {
                    float pivotX = textBounds.centerX();
                    float pivotY = textBounds.centerY();

                    Point newPoint = new Point(startPoint.x + deltaDownX, startPoint.y + deltaDownY);
                    Point newPoint2 = new Point(startPoint2.x + deltaDownX, startPoint2.y + deltaDownY);

                    // Arc end rotation: the angle from the box centre to the dragged end, wrapped
                    // to 0..2 pi, is kept only when it stays more than angleTolerance degrees from
                    // the other end; otherwise the gesture stops.
                    if (rotatingHandleA) {
                        float a1 = (float) Math.atan2(newPoint.y - pivotY, newPoint.x - pivotX);
                        if (a1 < 0.0F) {
                            a1 += 6.2831855F;
                        }

                        float degrees = a1 * 57.295776F;
                        float delt = getTextInfo().endAngle * 57.295776F - degrees;
                        // With angleTolerance 10 and the end at 45 degrees, a start moved to 50
                        // degrees differs by 5, so gestureActive is cleared and further moves are
                        // ignored until the next press.
                        if (!(Math.abs(delt) > angleTolerance) && !(Math.abs(delt) > 360.0F - angleTolerance)) {
                            gestureActive = false;
                        } else {
                            getTextInfo().startAngle = a1;
                        }
                    } else {
                        float a2 = (float) Math.atan2(newPoint2.y - pivotY, newPoint2.x - pivotX);
                        if (a2 < 0.0F) {
                            a2 += 6.2831855F;
                        }

                        float delt = 57.295776F * a2 - getTextInfo().startAngle * 57.295776F;
                        if (!(Math.abs(delt) > angleTolerance) && !(Math.abs(delt) > 360.0F - angleTolerance)) {
                            gestureActive = false;
                        } else {
                            getTextInfo().endAngle = a2;
                        }
                    }

                    updateArcPath(getTextInfo().bounds);
                    layoutPathText();
                }

                // touchX and touchY move with the finger for the incremental resize and drag
                // deltas; rotation uses downX and downY instead.
                touchX = moveX;
                touchY = moveY;
                invalidate();
                break;
            }
        }
        return true;
    }

    /**
     * Tap handler for word selection: the press picks a word, by nearest word end on a path or by
     * hit test otherwise, and the release toggles it if nothing moved.
     */
    private boolean onWordEditTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tapActive = true;
                touchX = event.getX();
                touchY = event.getY();
                if (isPathMode()) {
                    findNearestHandle((int) touchX, (int) touchY);
                } else {
                    findWordAt((int) touchX, (int) touchY);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                tapActive = false;
                break;

            case MotionEvent.ACTION_MOVE:
                tapActive = false;
                break;

            case MotionEvent.ACTION_UP:
                // selectedIndex below 0 means the press missed every word.
                if (tapActive && selectedIndex >= 0) {
                    if (selectedIndices.contains(selectedIndex)) {
                        selectedIndices.remove(new Integer(selectedIndex));
                        removeWordSpans(selectedIndex);
                    } else {
                        selectedIndices.add(new Integer(selectedIndex));
                        applySpansToSelectedWords();
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }

    private boolean isPathArc() {
        return getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_ARC;
    }

    /**
     * Decides where a tapped point goes on an existing path: beside the grabbed point when the tap
     * lies on the path, at the end otherwise.
     */
    private void addPathPoint(float x, float y) {
        PathMeasure m = new PathMeasure(textPath, false);
        pathLength = m.getLength();

        // The path is sampled at 150 evenly spaced distances; the photo's diagonal squared bounds
        // both nearest-sample searches.
        int smp = 150;
        float dist = pathLength / smp;
        ArrayList<PointF> points = new ArrayList<PointF>();

        float minDist = scaledWidth * scaledWidth + scaledHeight * scaledHeight;

        PointF selectedPoint = pathPoints.get(selectedPointIndex);
        float selectedSample = 0.0F;

        // sample the path and find the sample nearest to the selected point
        for (int i = 0; i < smp; i++) {
            float[] pos = new float[2];
            float sample = i;
            m.getPosTan(dist * sample, pos, null);
            points.add(new PointF(pos[0], pos[1]));
            float a = (pos[0] - selectedPoint.x) * (pos[0] - selectedPoint.x)
                    + (pos[1] - selectedPoint.y) * (pos[1] - selectedPoint.y);
            if (a < minDist) {
                minDist = a;
                selectedSample = sample;
            }
        }

        float minTouchDist = scaledWidth * scaledWidth + scaledHeight * scaledHeight;
        int touchSample = 0;

        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            float a = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
            if (a < minTouchDist) {
                touchSample = i;
                minTouchDist = a;
            }
        }

        // a tap on the path inserts before or after the selected point, otherwise it appends
        if ((float) Math.sqrt(minTouchDist) < touchRadius * 2.0F) {
            float sample = touchSample;
            if (sample != selectedSample) {
                if (sample > selectedSample) {
                    pathPoints.add(selectedPointIndex + 1, new PointF(x, y));
                } else {
                    pathPoints.add(selectedPointIndex, new PointF(x, y));
                }
            }
        } else {
            pathPoints.add(new PointF(x, y));
        }
    }

    private boolean isPathCircle() {
        return getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_CIRCLE;
    }

    /**
     * Rebuilds all line layouts from scratch: every span is stripped from the whole-text
     * spannable, saved line styles are set again over their lines, word spans from the field
     * spannable are copied onto per-line strings, then layoutLines builds the layouts.
     */
    private void applySpansToLines() {
        ArrayList<SubLineInfo> lines = getTextInfo().lines;
        Spannable finalSpannable = getTextInfo().spannable;

        HashMap<Integer, SpannableString> spans = new HashMap<Integer, SpannableString>();

        String text = getTextInfo().text;

        TextPaint textPaint = getTextInfo().paint;

        // Removing every span first keeps the whole-text spannable from piling up duplicates
        // across calls.
        CharacterStyle[] lowerSpans = finalSpannable.getSpans(0, getTextInfo().text.length(), CharacterStyle.class);
        for (int j = 0; j < lowerSpans.length; j++) {
            finalSpannable.removeSpan(lowerSpans[j]);
        }

        for (int i = 0; i < lines.size(); i++) {
            SubLineInfo lineDetails = lines.get(i);
            int identifier = lineDetails.index;
            int start = lineDetails.start;
            int end = lineDetails.end;
            String line = text.substring(start, end);

            SpannableString lineSpannable = new SpannableString(line);

            if (lineStyles.containsKey(new Integer(identifier))) {
                SubLineInfo style = lineStyles.get(new Integer(identifier));

                ArrayList<LayerEnums.SpanStyleType> styles = style.styles;
                for (int j = 0; j < styles.size(); j++) {
                    CharacterStyle o;
                    switch (styles.get(j)) {
                        case Span_Foreground:
                            o = new ForegroundColorSpan(style.foregroundColor);
                            break;
                        case Span_Background:
                            o = new BackgroundColorSpan(style.backgroundColor);
                            break;
                        case Span_TextFontFamily:
                            o = new FontFamilySpan(style.typeface);
                            break;
                        case Span_TextSizeFactor:
                            o = new RelativeSizeSpan(style.sizeFactor);
                            break;
                        default:
                            o = null;
                            break;
                    }

                    // Each style span is set on both the whole text and the line's own string, at
                    // the line's range in each.
                    finalSpannable.setSpan(o, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    lineSpannable.setSpan(o, 0, end - start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            if (spannable != null) {
                // Word offsets advance by word length plus one, assuming words in the line are
                // separated by single characters.
                String[] words = line.trim().split("\\s+");
                int cnt = start;
                for (int j = 0; j < words.length; j++) {
                    int wordEnd = words[j].length() + cnt;

                    CharacterStyle[] wordSpans = spannable.getSpans(cnt, wordEnd, CharacterStyle.class);
                    for (int k = 0; k < wordSpans.length; k++) {
                        lineSpannable.setSpan(wordSpans[k], cnt - start, wordEnd - start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    cnt = wordEnd + 1;
                }
            }
            // Keyed by the line's index, which is how layoutLines looks the strings up.
            spans.put(new Integer(identifier), lineSpannable);
        }

        layoutLines(spans);
    }

    /**
     * Applies the pending spanStyles to every selected line and rebuilds layouts; unselected lines
     * keep their current spans except size spans.
     */
    private void applySpansToSelectedLines() {
        ArrayList<SubLineInfo> lines = getTextInfo().lines;

        HashMap<Integer, SpannableString> spans = new HashMap<Integer, SpannableString>();

        String text = getTextInfo().text;
        Spannable finalSpannable = getTextInfo().spannable;
        for (int i = 0; i < selectedLines.size(); i++) {
            int index = selectedLines.get(i).intValue();

            SubLineInfo lineDetails = lines.get(index);
            boolean hasStyle = lineStyles.containsKey(new Integer(index));

            CharacterStyle o = null;
            SubLineInfo style;
            if (hasStyle) {
                style = lineStyles.get(new Integer(index));
            } else {
                style = null;
            }

            int start = lineDetails.start;
            int end = lineDetails.end;

            String line = text.substring(start, end).trim();

            SpannableString lineSpannable = new SpannableString(line);

            for (Map.Entry<LayerEnums.SpanStyleType, Object> entry : spanStyles.entrySet()) {
                switch (entry.getKey()) {
                    case Span_Foreground:
                        o = new ForegroundColorSpan(((Integer) entry.getValue()).intValue());
                        break;
                    case Span_Background:
                        o = new BackgroundColorSpan(((Integer) entry.getValue()).intValue());
                        break;
                    case Span_TextFontFamily:
                        o = new FontFamilySpan((Typeface) entry.getValue());
                        break;
                    case Span_TextSizeFactor:
                        o = new RelativeSizeSpan(((Float) entry.getValue()).floatValue());
                        break;
                    default:
                        break;
                }

                // Existing spans of the same class on the line are removed when the line has no
                // saved style or their value differs from the saved one, so saved line styles
                // survive and others are replaced.
                CharacterStyle[] test = finalSpannable.getSpans(start, end, CharacterStyle.class);

                for (int k = 0; k < test.length; k++) {
                    if (o.getClass() == test[k].getClass()) {
                        if (style == null) {
                            finalSpannable.removeSpan(test[k]);
                        } else {
                            if (test[k].getClass() == ForegroundColorSpan.class
                                    && ((ForegroundColorSpan) test[k]).getForegroundColor() != style.foregroundColor) {
                                finalSpannable.removeSpan(test[k]);
                            }
                            if (test[k].getClass() == BackgroundColorSpan.class
                                    && ((BackgroundColorSpan) test[k]).getBackgroundColor() != style.backgroundColor) {
                                finalSpannable.removeSpan(test[k]);
                            }
                            if (test[k].getClass() == FontFamilySpan.class
                                    && ((FontFamilySpan) test[k]).getTypeface() != style.typeface) {
                                finalSpannable.removeSpan(test[k]);
                            }
                        }
                    }
                }

                // The new span is set on the whole text and on the trimmed line copy, using the
                // untrimmed line length.
                finalSpannable.setSpan(o, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                lineSpannable.setSpan(o, 0, end - start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            spans.put(new Integer(index), lineSpannable);
        }
        for (int i = 0; i < lines.size(); i++) {
            SubLineInfo lineDetails = lines.get(i);

            int start = lineDetails.start;
            int end = lineDetails.end;

            String line = text.substring(start, end).trim();

            SpannableString lineSpannable = new SpannableString(line);

            // Unselected lines copy spans from the whole text; RelativeSizeSpan is skipped because
            // layoutLines sets its own size spans.
            if (!selectedLines.contains(new Integer(lineDetails.index))) {
                CharacterStyle[] test = finalSpannable.getSpans(start, end, CharacterStyle.class);
                for (int k = 0; k < test.length; k++) {
                    if (test[k].getClass() != RelativeSizeSpan.class) {
                        lineSpannable.setSpan(test[k], 0, end - start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                spans.put(new Integer(i), lineSpannable);
            }
        }

        layoutLines(spans);
    }

    /**
     * Applies the pending spanStyles to every selected word and lays the text out again;
     * fixed-width text keeps word spans in the field spannable, other text in TextInfo's
     * spannable.
     */
    private void applySpansToSelectedWords() {
        ArrayList<SubTextInfo> words = getTextInfo().words;

        Spannable finalSpannable = getTextInfo().spannable;
        if (isFixedWidth()) {
            finalSpannable = spannable;
        }

        for (int i = 0; i < selectedIndices.size(); i++) {
            SubTextInfo details = words.get(selectedIndices.get(i).intValue());

            int start = details.start;
            int end = details.end;
            CharacterStyle o = null;

            for (Map.Entry<LayerEnums.SpanStyleType, Object> entry : spanStyles.entrySet()) {
                switch (entry.getKey()) {
                    case Span_Foreground:
                        o = new ForegroundColorSpan(((Integer) entry.getValue()).intValue());
                        break;
                    case Span_Background:
                        o = new BackgroundColorSpan(((Integer) entry.getValue()).intValue());
                        break;
                    case Span_TextFontFamily:
                        o = new FontFamilySpan((Typeface) entry.getValue());
                        break;
                    case Span_TextSizeFactor:
                        o = new RelativeSizeSpan(((Float) entry.getValue()).floatValue());
                        break;
                    default:
                        break;
                }

                // Same-class spans over the word are removed when their value differs from the
                // word's stored one, and size spans always, so each word ends with one new span of
                // each pending type.
                CharacterStyle[] test = finalSpannable.getSpans(start, end, CharacterStyle.class);
                for (int k = 0; k < test.length; k++) {
                    if (o.getClass() == test[k].getClass()) {
                        if (test[k].getClass() == ForegroundColorSpan.class
                                && ((ForegroundColorSpan) test[k]).getForegroundColor() != details.foregroundColor) {
                            finalSpannable.removeSpan(test[k]);
                        }
                        if (test[k].getClass() == BackgroundColorSpan.class
                                && ((BackgroundColorSpan) test[k]).getBackgroundColor() != details.backgroundColor) {
                            finalSpannable.removeSpan(test[k]);
                        }
                        if (test[k].getClass() == FontFamilySpan.class
                                && ((FontFamilySpan) test[k]).getTypeface() != details.typeface) {
                            finalSpannable.removeSpan(test[k]);
                        }
                        if (test[k].getClass() == RelativeSizeSpan.class) {
                            finalSpannable.removeSpan(test[k]);
                        }
                    }
                }

                finalSpannable.setSpan(o, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        // The relayout depends on the mode, as in layoutText.
        if (isPathMode()) {
            layoutPathText();
        } else if (isFixedWidth()) {
            applySpansToLines();
        } else {
            fitLayout();
        }
    }

    /**
     * Path styles driven by control points; arc and circle paths come from angles instead.
     */
    private boolean isPathType() {
        return getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_SPLINE
                || getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_LINE
                || getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_CURVE;
    }

    /**
     * Lays out fixed-width text in a w by h box centred in the view: words are recorded with their
     * character ranges, a first layout is built, and fitTextToBounds computes the line sizes.
     */
    private void setupSingleText(String text, int w, int h) {
        TextPaint textPaint = createTextPaint();

        SpannableString finalSpannable = new SpannableString(text);

        String[] words = text.split("\\s+");

        ArrayList<SubTextInfo> wordLines = new ArrayList<SubTextInfo>();
        int cnt = 0;
        for (int num = 0; num < words.length; num++) {
            SubTextInfo wordsElement = new SubTextInfo();

            int wordEnd = words[num].length() + cnt;

            wordsElement.text = words[num];
            wordsElement.sizeFactor = 1.0F;
            wordsElement.start = cnt;
            wordsElement.end = wordEnd;

            // The next word starts one character after this one, so ranges match the text only
            // when words are separated by single whitespace characters.
            cnt = wordEnd + 1;

            wordLines.add(wordsElement);
        }

        // This layout at the box width only seeds TextInfo.layout; fixed-width drawing uses the
        // per-line layouts.
        StaticLayout myLayout = new StaticLayout(finalSpannable, textPaint, w, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingPx, false);

        int l = viewWidth / 2 - w / 2;
        int t = viewHeight / 2 - h / 2;

        Rect box = new Rect(l, t, w + l, h + t);

        getTextInfo().text = text;
        getTextInfo().spannable = finalSpannable;
        getTextInfo().bounds = box;
        getTextInfo().paint = textPaint;
        getTextInfo().layout = myLayout;
        getTextInfo().xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        getTextInfo().words = wordLines;

        fitTextToBounds();
    }

    /**
     * Scans the layout line by line, comparing each line's words with the selected word's text.
     */
    private void findSelectedWordLine() {
        StaticLayout textLayout = getTextInfo().layout;
        String text = getTextInfo().text;
        String word = getTextInfo().words.get(selectedIndex).text;

        int lines = textLayout.getLineCount();

        for (int i = 0; i < lines; i++) {
            String[] words = text.substring(textLayout.getLineStart(i), textLayout.getLineEnd(i)).split("\\s+");
            for (int num = 0; num < words.length && !words[num].equals(word); num++) {
            }
        }
    }

    /**
     * Builds one StaticLayout per line from the per-line spannables in spans, keyed by line index,
     * then restacks the line rectangles; fixed-width text first computes a scale per line so every
     * line reaches the same width.
     */
    private void layoutLines(HashMap<Integer, SpannableString> spans) {
        layouts.clear();
        ArrayList<SubLineInfo> lines = getTextInfo().lines;
        TextPaint textPaint = getTextInfo().paint;
        int width = getTextInfo().bounds.width();
        float minLineWidth = width;

        if (isFixedWidth()) {
            // shrink each line to a single row, then scale all lines to the narrowest width
            ArrayList<StaticLayout> fittedLayouts = new ArrayList<>();
            for (int i = 0; i < lines.size(); i++) {
                SubLineInfo details = lines.get(i);
                details.scale = 1.0F;
                int identifier = details.index;
                int start = details.start;
                int end = details.end;
                SpannableString lineSpannable = new SpannableString(spans.get(new Integer(identifier)));
                float textSize = textPaint.getTextSize();
                int length = end - start;
                lineSpannable.setSpan(new RelativeSizeSpan(details.sizeFactor), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                StaticLayout lineLayout = new StaticLayout(lineSpannable, textPaint, width, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingPx, false);
                while (lineLayout.getLineCount() > 1) {
                    textSize -= 1.0F;
                    float factor = textSize / textPaint.getTextSize() * details.sizeFactor;
                    SpannableString resized = new SpannableString(spans.get(new Integer(identifier)));
                    resized.setSpan(new RelativeSizeSpan(factor), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    lineLayout = new StaticLayout(resized, textPaint, width, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingPx, false);
                }

                if (lineLayout.getLineCount() == 1 && lineLayout.getLineWidth(0) < minLineWidth) {
                    minLineWidth = lineLayout.getLineWidth(0);
                }
                fittedLayouts.add(lineLayout);
            }

            for (int i = 0; i < lines.size(); i++) {
                lines.get(i).scale = minLineWidth / fittedLayouts.get(i).getLineWidth(0);
            }
        }

        // Second pass builds the final layouts, shrinking by 0.5 pixel steps while a line wraps or
        // is wider than the target; without fixed width the target is the box width.
        for (int i = 0; i < lines.size(); i++) {
            SubLineInfo details = lines.get(i);
            int identifier = details.index;
            SpannableString lineSpannable = spans.get(new Integer(identifier));
            int start = details.start;
            int end = details.end;
            float textSize = textPaint.getTextSize();
            int lineWidth = lines.get(i).bounds.width();

            if (isFixedWidth()) {
                float scaledSize = details.sizeFactor * textSize;
                textSize = details.scale * scaledSize;
                lineSpannable.setSpan(new RelativeSizeSpan(details.sizeFactor * details.scale), 0, end - start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            StaticLayout lineLayout = new StaticLayout(lineSpannable, textPaint, lineWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingPx, false);
            while (lineLayout.getLineCount() > 1 || lineLayout.getLineWidth(0) > minLineWidth) {
                textSize -= 0.5F;
                int length = end - start;
                // Old size spans are removed so only the newest size applies.
                CharacterStyle[] existing = lineSpannable.getSpans(0, length, CharacterStyle.class);
                for (int k = 0; k < existing.length; k++) {
                    if (existing[k].getClass() == RelativeSizeSpan.class) {
                        lineSpannable.removeSpan(existing[k]);
                    }
                }
                lineSpannable.setSpan(new RelativeSizeSpan(textSize / textPaint.getTextSize()), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                lineLayout = new StaticLayout(lineSpannable, textPaint, lineWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingPx, false);
            }

            // The styled line text is kept for layoutWithLetterSpacing to rebuild from.
            details.spannedText = lineSpannable;
            layouts.add(lineLayout);
            lineLayout.getHeight();
        }

        updateWordRects();
    }

    /**
     * Restacks line rectangles from the top with lineSpacingPx between them, then grows or shrinks
     * the text box equally above and below to the stack's height.
     */
    private void updateLineRects() {
        ArrayList<SubLineInfo> lines = getTextInfo().lines;

        int cumulative = 0;
        for (int i = 0; i < lines.size(); i++) {
            Rect lineBounds = lines.get(i).bounds;
            lineBounds.top = cumulative;
            lineBounds.bottom = cumulative + layouts.get(i).getHeight();
            lineBounds.left = 0;
            lineBounds.right = getTextInfo().bounds.width();

            cumulative = lineBounds.bottom + (int) lineSpacingPx;
        }

        int h = lines.get(lines.size() - 1).bounds.bottom - lines.get(0).bounds.top;
        Rect textBounds = getTextInfo().bounds;
        // A 260 pixel stack in a 200 pixel box gives expandY 30, moving the top up and the bottom
        // down by 30; a shorter stack gives a negative value and shrinks the box.
        int expandY = (h - textBounds.height()) / 2;

        textBounds.top -= expandY;
        textBounds.bottom += expandY;
    }

    /**
     * Random style for non-path text; nextInt(7) yields 0 to 6, and 0 keeps TEXT_STYLE_0.
     */
    private LayerEnums.TextStyleType getGenericShuffledStyleType() {
        LayerEnums.TextStyleType styleType = LayerEnums.TextStyleType.TEXT_STYLE_0;

        int number = new Random().nextInt(7);
        switch (number) {
            case 1:
                styleType = LayerEnums.TextStyleType.TEXT_STYLE_1;
                break;
            case 2:
                styleType = LayerEnums.TextStyleType.TEXT_STYLE_2;
                break;
            case 3:
                styleType = LayerEnums.TextStyleType.TEXT_STYLE_3;
                break;
            case 4:
                styleType = LayerEnums.TextStyleType.TEXT_STYLE_4;
                break;
            case 5:
                styleType = LayerEnums.TextStyleType.TEXT_STYLE_5;
                break;
            case 6:
                styleType = LayerEnums.TextStyleType.TEXT_STYLE_6;
                break;
            case 7:
                styleType = LayerEnums.TextStyleType.TEXT_STYLE_7;
                break;
            default:
                break;
        }
        return styleType;
    }

    /**
     * Width needed for the longest word, longest by characters times size factor, measured at that
     * factor plus half its average character width: a 120 pixel word of 6 characters needs 130.
     * There must be at least one non-empty word.
     */
    private int getLayoutMinimumWidth() {
        ArrayList<SubTextInfo> lines = getTextInfo().words;
        String maxwordLine = "";
        float maxWordSize = 0;

        int index = 0;

        for (int i = 0; i < lines.size(); i++) {
            float siz = lines.get(i).text.length() * lines.get(i).sizeFactor;
            if (siz > maxWordSize) {
                maxwordLine = lines.get(i).text;
                index = i;
                maxWordSize = siz;
            }
        }

        TextPaint textPaint = getTextInfo().paint;

        float currentSize = textPaint.getTextSize();
        // The paint size is changed only for the measurement and restored at once.
        textPaint.setTextSize(lines.get(index).sizeFactor * currentSize);

        Rect bounds = new Rect();
        textPaint.getTextBounds(maxwordLine, 0, maxwordLine.length(), bounds);
        textPaint.setTextSize(currentSize);

        int w = bounds.width();
        return w + w / maxwordLine.length() / 2;
    }

    /**
     * Inverse of progressToOpacity: opacity 0.6 gives progress 50.
     */
    private int getNormalizedOpacityProgress() {
        return (int) ((opacity - 0.2f) * 100 / 0.8f);
    }

    /**
     * Random path style: 0 gives spline, 1 circle, 2 arc.
     */
    private LayerEnums.TextStyleType getPathShuffledStyleType() {
        LayerEnums.TextStyleType styleType = LayerEnums.TextStyleType.TEXT_STYLE_PATH_SPLINE;

        int number = new Random().nextInt(3);
        switch (number) {
            case 1:
                styleType = LayerEnums.TextStyleType.TEXT_STYLE_PATH_CIRCLE;
                break;
            case 2:
                styleType = LayerEnums.TextStyleType.TEXT_STYLE_PATH_ARC;
                break;
            default:
                break;
        }
        return styleType;
    }

    /**
     * Returns the distance to the nearest control point and stores its index in
     * selectedPointIndex; with no points the index is -1 and the photo's diagonal is returned.
     */
    private float nearestPathPointDistance(float x, float y) {
        float shortestDistance = bitmapWidth * bitmapWidth + bitmapHeight * bitmapHeight;
        int selectIndex = -1;

        for (int i = 0; i < pathPoints.size(); i++) {
            PointF point = pathPoints.get(i);
            float px = point.x;
            float py = point.y;
            float a = (px - x) * (px - x) + (py - y) * (py - y);
            if (a < shortestDistance) {
                selectIndex = i;
                shortestDistance = a;
            }
        }
        selectedPointIndex = selectIndex;
        return (float) Math.sqrt(shortestDistance);
    }

    /**
     * Restacks the line rectangles from the top with lineSpacingPx between them and at the box
     * width, without changing the box; word rectangles are not touched.
     */
    private void updateWordRects() {
        ArrayList<SubLineInfo> lines = getTextInfo().lines;

        int cumulative = 0;
        for (int i = 0; i < lines.size(); i++) {
            Rect lineBounds = lines.get(i).bounds;
            lineBounds.top = cumulative;
            lineBounds.bottom = cumulative + layouts.get(i).getHeight();
            lineBounds.left = 0;
            lineBounds.right = getTextInfo().bounds.width();

            cumulative = lineBounds.bottom + (int) lineSpacingPx;
        }
    }

    /**
     * Picks the path word whose start or end point lies nearest (x, y) and stores its index in
     * selectedIndex; the index defaults to 0 when nothing is nearer than the initial bound.
     */
    private void findNearestHandle(int x, int y) {
        float shortestDistance = sourceBitmap.getWidth() * sourceBitmap.getHeight() + sourceBitmap.getWidth() * sourceBitmap.getHeight();
        selectedIndex = -1;
        int nearestIndex = 0;

        for (int i = 0; i < tangentPoints.size(); i++) {
            ArrayList<Point> coordinates = tangentPoints.get(i);
            Point point1 = coordinates.get(0);
            Point point2 = coordinates.get(1);

            float distance1 = (x - point1.x) * (x - point1.x) + (y - point1.y) * (y - point1.y);
            float distance2 = (x - point2.x) * (x - point2.x) + (y - point2.y) * (y - point2.y);

            if (distance1 < shortestDistance) {
                nearestIndex = i;
                shortestDistance = distance1;
            }
            if (distance2 < shortestDistance) {
                nearestIndex = i;
                shortestDistance = distance2;
            }
        }
        selectedIndex = nearestIndex;
    }

    /**
     * Strips the pending style spans from one line's range in the whole-text spannable, keeping
     * spans that match the line's saved style; used when a line is deselected.
     */
    private void removeLineSpans(int index) {
        Spannable finalSpannable = getTextInfo().spannable;
        SubLineInfo lineDetails = getTextInfo().lines.get(index);
        boolean hasStyle = lineStyles.containsKey(new Integer(index));

        CharacterStyle o = null;
        SubLineInfo line;
        if (hasStyle) {
            line = lineStyles.get(new Integer(index));
        } else {
            line = null;
        }

        int start = lineDetails.start;
        int end = lineDetails.end;

        for (Map.Entry<LayerEnums.SpanStyleType, Object> entry : spanStyles.entrySet()) {
            switch (entry.getKey()) {
                case Span_Foreground:
                    o = new ForegroundColorSpan(((Integer) entry.getValue()).intValue());
                    break;
                case Span_Background:
                    o = new BackgroundColorSpan(((Integer) entry.getValue()).intValue());
                    break;
                case Span_TextFontFamily:
                    o = new FontFamilySpan((Typeface) entry.getValue());
                    break;
                case Span_TextSizeFactor:
                    o = new RelativeSizeSpan(((Float) entry.getValue()).floatValue());
                    break;
                default:
                    break;
            }

            CharacterStyle[] test = finalSpannable.getSpans(start, end, CharacterStyle.class);

            for (int k = 0; k < test.length; k++) {
                if (o.getClass() == test[k].getClass()) {
                    if (line == null) {
                        finalSpannable.removeSpan(test[k]);
                    } else {
                        if (test[k].getClass() == ForegroundColorSpan.class
                                && ((ForegroundColorSpan) test[k]).getForegroundColor() != line.foregroundColor) {
                            finalSpannable.removeSpan(test[k]);
                        }
                        if (test[k].getClass() == BackgroundColorSpan.class
                                && ((BackgroundColorSpan) test[k]).getBackgroundColor() != line.backgroundColor) {
                            finalSpannable.removeSpan(test[k]);
                        }
                        if (test[k].getClass() == FontFamilySpan.class
                                && ((FontFamilySpan) test[k]).getTypeface() != line.typeface) {
                            finalSpannable.removeSpan(test[k]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the distance from (x, y) to the nearest box corner, turned with the text when
     * rotationEnabled, and stores that corner's index in cornerIndex.
     */
    private float nearestCornerDistance(float x, float y) {
        float shortestDistance = bitmapWidth * bitmapWidth + bitmapHeight * bitmapHeight;

        Rect textRect = getTextInfo().bounds;
        ArrayList<Point> corners = new ArrayList<Point>();
        corners.add(new Point(textRect.left, textRect.top));
        corners.add(new Point(textRect.right, textRect.top));
        corners.add(new Point(textRect.right, textRect.bottom));
        corners.add(new Point(textRect.left, textRect.bottom));

        if (rotationEnabled) {
            float totalTheta = getTextInfo().rotation;
            Point rotationCenter = new Point(textRect.centerX(), textRect.centerY());

            for (int i = 0; i < corners.size(); i++) {
                corners.set(i, rotatePoint(corners.get(i), rotationCenter, totalTheta));
            }
        }

        // Defaults to corner 0 when no corner beats the initial bound.
        int selectIndex = 0;
        for (int i = 0; i < corners.size(); i++) {
            Point point = corners.get(i);

            int px = point.x;
            int py = point.y;
            float a = (px - x) * (px - x) + (py - y) * (py - y);

            if (a < shortestDistance) {
                selectIndex = i;
                shortestDistance = a;
            }
        }
        cornerIndex = selectIndex;

        return (float) Math.sqrt(shortestDistance);
    }

    /**
     * Removes the pending style spans from a deselected word, keeping spans that match the word's
     * stored values, restores its own size factor, and lays the text out again.
     */
    private void removeWordSpans(int index) {
        ArrayList<SubTextInfo> words = getTextInfo().words;
        Spannable finalSpannable = getTextInfo().spannable;

        if (isFixedWidth()) {
            finalSpannable = spannable;
        }

        SubTextInfo details = words.get(index);

        int start = details.start;
        int end = details.end;

        CharacterStyle o = null;

        for (Map.Entry<LayerEnums.SpanStyleType, Object> entry : spanStyles.entrySet()) {
            switch (entry.getKey()) {
                case Span_Foreground:
                    o = new ForegroundColorSpan(((Integer) entry.getValue()).intValue());
                    break;
                case Span_Background:
                    o = new BackgroundColorSpan(((Integer) entry.getValue()).intValue());
                    break;
                case Span_TextFontFamily:
                    o = new FontFamilySpan((Typeface) entry.getValue());
                    break;
                case Span_TextSizeFactor:
                    o = new RelativeSizeSpan(((Float) entry.getValue()).floatValue());
                    break;
                default:
                    break;
            }

            CharacterStyle[] test = finalSpannable.getSpans(start, end, CharacterStyle.class);
            for (int k = 0; k < test.length; k++) {
                if (o.getClass() == test[k].getClass()) {
                    if (test[k].getClass() == ForegroundColorSpan.class
                            && ((ForegroundColorSpan) test[k]).getForegroundColor() != details.foregroundColor) {
                        finalSpannable.removeSpan(test[k]);
                    }
                    if (test[k].getClass() == BackgroundColorSpan.class
                            && ((BackgroundColorSpan) test[k]).getBackgroundColor() != details.backgroundColor) {
                        finalSpannable.removeSpan(test[k]);
                    }
                    if (test[k].getClass() == FontFamilySpan.class
                            && ((FontFamilySpan) test[k]).getTypeface() != details.typeface) {
                        finalSpannable.removeSpan(test[k]);
                    }
                    if (test[k].getClass() == RelativeSizeSpan.class) {
                        finalSpannable.removeSpan(test[k]);
                    }
                }
            }
            // restore the word's own size factor
            if (o.getClass() == RelativeSizeSpan.class) {
                finalSpannable.setSpan(new RelativeSizeSpan(details.sizeFactor), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        if (isPathMode()) {
            layoutPathText();
        } else if (isFixedWidth()) {
            applySpansToLines();
        } else {
            fitLayout();
        }
    }

    /**
     * Hit-tests (x, y) against word rectangles moved to the layout origin and stores the first hit
     * in selectedIndex, or -1.
     */
    private void findWordAt(int x, int y) {
        ArrayList<SubTextInfo> words = getTextInfo().words;
        StaticLayout textLayout = getTextInfo().layout;
        Rect textBounds = getTextInfo().bounds;

        int w, h;

        if (isFixedWidth()) {
            w = layouts.get(0).getWidth();

            h = 0;

            for (int i = 0; i < layouts.size(); i++) {
                h += layouts.get(i).getHeight();
            }
        } else {
            w = textLayout.getWidth();
            h = textLayout.getHeight();
        }

        int left = textBounds.left + (textBounds.width() - w) / 2;
        int top = textBounds.top + (textBounds.height() - h) / 2;

        selectedIndex = -1;
        for (int i = 0; i < words.size(); i++) {
            SubTextInfo details = words.get(i);

            Rect wordBounds = new Rect(details.bounds);
            wordBounds.offset(left, top);

            ArrayList<Point> corners = new ArrayList<Point>();
            corners.add(new Point(wordBounds.left, wordBounds.top));
            corners.add(new Point(wordBounds.right, wordBounds.top));
            corners.add(new Point(wordBounds.right, wordBounds.bottom));
            corners.add(new Point(wordBounds.left, wordBounds.bottom));

            if (rotationEnabled) {
                float totalTheta = getTextInfo().rotation;
                Point rotationCenter = new Point(textBounds.centerX(), textBounds.centerY());
                for (int j = 0; j < corners.size(); j++) {
                    corners.set(j, rotatePoint(corners.get(j), rotationCenter, totalTheta));
                }
            }

            if (!rotationEnabled && x > wordBounds.left && y > wordBounds.top &&
                    x < wordBounds.right && y < wordBounds.bottom) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex >= 0) {
            findSelectedWordLine();
        }
    }

    /**
     * Rotates a point around center by theta radians and truncates to whole pixels: (10, 0) about
     * the origin by pi/2 gives (0, 10).
     */
    private Point rotatePoint(Point point, Point center, float theta) {
        Point rotated = new Point();
        double dx = point.x - center.x;
        double dy = point.y - center.y;
        double angle = theta;
        double rx = Math.cos(angle) * dx - Math.sin(angle) * dy;
        double ry = dx * Math.sin(angle) + dy * Math.cos(angle);
        rotated.x = (int) (rx + center.x);
        rotated.y = (int) (ry + center.y);
        return rotated;
    }

    /**
     * Records each path word's start and end positions using the same offsets drawPathText uses,
     * so findNearestHandle matches what is drawn.
     */
    private void updatePathOffsets() {
        tangentPoints.clear();

        ArrayList<SubTextInfo> wordLineWidths = getTextInfo().words;

        float offset = textStartOffset;
        PathMeasure m = new PathMeasure(textPath, false);
        pathLength = m.getLength();
        for (int i = 0; i < wordLineWidths.size(); i++) {
            float wordWidth = wordLineWidths.get(i).width;

            float[] a = new float[2];
            float[] b = new float[2];

            m.getPosTan(offset, a, null);
            m.getPosTan(offset + wordWidth, b, null);

            offset += wordWidth + letterSpacingPx;

            ArrayList<Point> coordinates = new ArrayList<Point>();
            coordinates.add(new Point((int) a[0], (int) a[1]));
            coordinates.add(new Point((int) b[0], (int) b[1]));

            tangentPoints.add(coordinates);
        }
    }

    /**
     * Sizes fixed-width text to fill its box: estimate a size from the box height, split the text
     * into lines by style, size each line to the box width, shrink all lines if together they are
     * too tall, then store each line's size relative to the smallest.
     */
    private void fitTextToBounds() {
        Rect textBounds = getTextInfo().bounds;
        TextPaint textPaint = getTextInfo().paint;
        String text = getTextInfo().text;
        Spannable finalSpannable = getTextInfo().spannable;

        layouts.clear();
        float defaultSize = spToPixels(8.0F);

        textPaint.setTextSize(defaultSize);

        // Boxes narrower or shorter than 50 pixels are treated as 50.
        int minSide = 50;

        int finalWidth;
        if (textBounds.width() < 50) {
            finalWidth = 50;
        } else {
            finalWidth = textBounds.width();
        }
        int finalHeight = textBounds.height() >= 50 ? textBounds.height() : minSide;

        // first fit the whole text into the bounding box
        StaticLayout textLayout = new StaticLayout(text, textPaint, finalWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, 0.0F, false);
        int h = textLayout.getHeight();
        // Size scales with the square root of the height ratio, since glyphs grow in both
        // directions: a 400 pixel box over a 100 pixel single-line layout doubles the size.
        textPaint.setTextSize((float) Math.sqrt((float) (finalHeight - (textLayout.getLineCount() - 1) * (int) lineSpacingPx) / h) * defaultSize);

        // The line count at the estimated size, never more than the word count, decides how many
        // lines the style splits into.
        int maxLines = new StaticLayout(text, textPaint, finalWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, 0.0F, false).getLineCount();
        String[] words = text.split("\\s+");
        maxLines = maxLines > words.length ? words.length : maxLines;

        int textLen = text.length();
        ArrayList<String> mLineSplits = splitTextToLines(text, computeWordWidths(getTextInfo().styleType, maxLines, textLen));

        int lineTotal = mLineSplits.size();

        ArrayList<Float> totalSizes = new ArrayList<Float>();

        float minSize = 1000.0F;
        int totalHeight = 0;

        for (int i = 0; i < mLineSplits.size(); i++) {
            String mLineSplit = mLineSplits.get(i);
            textPaint.setTextSize(defaultSize);
            Rect lineBounds = new Rect();
            textPaint.getTextBounds(mLineSplit, 0, mLineSplit.length(), lineBounds);
            // Each line starts at the size that makes it as wide as the box, steps down 1 pixel
            // until it is at least 10 pixels narrower, then 0.5 pixel while it still wraps.
            float newfontSize = (float) finalWidth / lineBounds.width() * defaultSize;
            textPaint.setTextSize(newfontSize);
            textPaint.getTextBounds(mLineSplit, 0, mLineSplit.length(), lineBounds);

            while (lineBounds.width() > finalWidth - 10) {
                newfontSize -= 1.0F;
                textPaint.setTextSize(newfontSize);
                textPaint.getTextBounds(mLineSplit, 0, mLineSplit.length(), lineBounds);
            }

            StaticLayout testLayout = new StaticLayout(mLineSplit, textPaint, finalWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingPx, false);
            while (testLayout.getLineCount() > 1) {
                newfontSize -= 0.5F;
                textPaint.setTextSize(newfontSize);
                testLayout = new StaticLayout(mLineSplits.get(i), textPaint, finalWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingPx, false);
            }

            totalHeight += testLayout.getHeight();
            totalSizes.add(Float.valueOf(newfontSize));
            if (newfontSize < minSize) {
                minSize = newfontSize;
            }
        }

        // Ratio of the summed line heights to the height left after spacing: 600 over 400 gives
        // 1.5, so every size is divided by 1.5.
        float expandY = (float) totalHeight / (finalHeight - (lineTotal - 1) * (int) lineSpacingPx);
        if (expandY > 1.0F) {
            // lines are too tall together: shrink them, then widen each to the narrowest line
            ArrayList<Integer> extraWidths = new ArrayList<Integer>();
            for (int i = 0; i < totalSizes.size(); i++) {
                float size = totalSizes.get(i) / expandY;
                textPaint.setTextSize(size);
                String mLineSplit = mLineSplits.get(i);

                Rect lineBounds = new Rect();
                textPaint.getTextBounds(mLineSplit, 0, mLineSplit.length(), lineBounds);
                if (lineBounds.width() < finalWidth) {
                    finalWidth = lineBounds.width();
                }

                extraWidths.add(Integer.valueOf(lineBounds.width()));
                totalSizes.set(i, size);

                if (size < minSize) {
                    minSize = size;
                }
            }

            // Each line is scaled to the narrowest line's width, less one pixel of size.
            for (int i = 0; i < mLineSplits.size(); i++) {
                float extraWidth = (float) finalWidth / extraWidths.get(i).intValue();
                totalSizes.set(i, totalSizes.get(i) * extraWidth - 1.0F);
            }
        }

        // The paint keeps the smallest size; each line's sizeFactor is its own size over this, so
        // the smallest line has 1.
        textPaint.setTextSize(minSize);

        ArrayList<SubLineInfo> lines = getTextInfo().lines;
        lines.clear();
        layouts.clear();
        multiLine = true;

        int cnt = 0;
        for (int i = 0; i < mLineSplits.size(); i++) {
            float percent = totalSizes.get(i) / minSize;
            String mLineSplit = mLineSplits.get(i).trim();

            SubLineInfo lineDetails = new SubLineInfo();
            lineDetails.index = i;
            lineDetails.start = cnt;
            // Line ranges assume one separator between lines after trimming.
            lineDetails.end = cnt + mLineSplit.length();

            lineDetails.sizeFactor = percent;
            // Line rectangles are placeholders until layoutLines restacks them.
            lineDetails.bounds = new Rect(0, 0, finalWidth, finalWidth);

            lines.add(lineDetails);

            cnt = lineDetails.end + 1;
        }
    }

    /**
     * Builds a horizontal gradient through the rect's centre, reaching half the diagonal each way:
     * start colour up to startPosition, a blend to endPosition, end colour after. moveX and moveY
     * shift it into a translated canvas.
     */
    private Shader createGradientShader(Rect rect, GradientInfo gradientInfo, int moveX, int moveY) {
        int centerX = rect.left + (rect.right - rect.left) / 2;
        int centerY = rect.top + (rect.bottom - rect.top) / 2;

        Point newPoint = new Point(centerX, centerY);

        // A 300 by 400 rect has a 500 pixel diagonal, so the gradient runs 250 pixels each side of
        // centre.
        int maxDiagLen = (int) (Math.sqrt(rect.width() * rect.width() + rect.height() * rect.height()) / 2.0);

        Point gradientStart = new Point(newPoint.x - maxDiagLen, newPoint.y);
        Point gradientEnd = new Point(newPoint.x + maxDiagLen, newPoint.y);

        int[] colors = {gradientInfo.startColor, gradientInfo.startColor, gradientInfo.endColor, gradientInfo.endColor};
        float[] positions = new float[]{0.0F, gradientInfo.startPosition, gradientInfo.endPosition, 1.0F};

        return new LinearGradient(gradientStart.x - moveX, gradientStart.y - moveY, gradientEnd.x - moveX, gradientEnd.y - moveY,
                colors, positions, Shader.TileMode.CLAMP);
    }

    /**
     * Initial layout for the current mode, followed by a redraw.
     */
    private void layoutText(int w, int h) {
        if (isFixedWidth()) {
            setupSingleText(getTextInfo().text, w, h);
            applySpansToLines();
        } else if (isPathMode()) {
            setupPathText(getTextInfo().text);
        } else {
            layoutStaticText(getTextInfo().text, w);
            computeLines();
        }
        invalidate();
    }

    /**
     * Sets a shadow on the text paint with both offsets proportional to the box width: a 500 pixel
     * box with offsets 0.02 shifts it 10 pixels each way; blur is handleRadius times info.radius.
     */
    private void applyShadow(Rect textBounds, ShadowInfo info) {
        TextPaint textPaint = getTextInfo().paint;
        float x = textBounds.width() * info.offsetX;
        float y = textBounds.width() * info.offsetY;

        textPaint.setShadowLayer(handleRadius * info.radius, x, y, info.color);
    }

    /**
     * Applies letter spacing to multi-line text: each line's natural width is measured, every line
     * layout is rebuilt at the widest width, and the box and line rectangles widen equally on both
     * sides.
     */
    private void layoutWithLetterSpacing() {
        int maxWidth = 0;

        Rect textBounds = getTextInfo().bounds;
        Spannable finalSpannable = getTextInfo().spannable;
        TextPaint textPaint = getTextInfo().paint;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textPaint.setLetterSpacing(letterSpacing);
        }

        ArrayList<SubLineInfo> lines = getTextInfo().lines;

        String text = getTextInfo().text;

        for (int i = 0; i < lines.size(); i++) {
            SubLineInfo line = lines.get(i);
            String lineString = text.substring(line.start, line.end);

            // A layout ten times the view width keeps the line on one row, so the selection path
            // measures its natural width.
            StaticLayout myLayout = new StaticLayout(line.spannedText, textPaint, viewWidth * 10, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingPx, false);

            Path path = new Path();
            myLayout.getSelectionPath(0, lineString.length(), path);
            RectF box = new RectF();
            path.computeBounds(box, false);

            if (box.width() > maxWidth) {
                maxWidth = (int) box.width();
            }
        }

        // A widest line of 600 in a 500 pixel box gives expand 50 on each side; narrower lines
        // give a negative value and shrink the box.
        int expand = (maxWidth - textBounds.width()) / 2;

        layouts.clear();

        for (int i = 0; i < lines.size(); i++) {
            SubLineInfo line = lines.get(i);
            StaticLayout myLayout = new StaticLayout(line.spannedText, textPaint, maxWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingPx, false);

            layouts.add(myLayout);
            Rect bounds = line.bounds;
            bounds.left = textBounds.left - expand;
            bounds.right = textBounds.right + expand;
        }

        textBounds.left -= expand;
        textBounds.right += expand;
    }

    /**
     * Finds the text size at which the whole spannable fits the path length less the spacingFactor
     * share, and stores the width it then occupies in measuredPathWidth.
     */
    private void measurePathText() {
        float maxWidth = pathLength - spacingFactor * pathLength;

        TextPaint textPaint = getTextInfo().paint;
        Spannable textSpannable = getTextInfo().spannable;
        String text = getTextInfo().text;

        float maxSize = spToPixels(8.0F);

        textPaint.setTextSize(maxSize);
        // A layout twice the available width lets the text be measured as one row.
        int layoutWidth = (int) maxWidth * 2;
        StaticLayout testLayout = new StaticLayout(textSpannable, textPaint, layoutWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        Path linePath = new Path();
        testLayout.getSelectionPath(0, text.length(), linePath);
        RectF box = new RectF();
        linePath.computeBounds(box, false);

        // Proportional estimate: text 200 pixels wide at the base size on an 800 pixel budget gets
        // four times that size.
        float fittedSize = maxWidth / (int) box.width() * maxSize;

        float newSize;
        // Except for FIT alignment the size is capped at minFontSize.
        if (alignment != LayerEnums.FontAlignmentType.FONT_ALIGNMENT_FIT) {
            newSize = minFontSize;
            if (!(fittedSize > newSize)) {
                newSize = fittedSize;
            }
        } else {
            newSize = fittedSize;
        }

        textPaint.setTextSize(newSize);
        new StaticLayout(textSpannable, textPaint, layoutWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false)
                .getSelectionPath(0, text.length(), linePath);
        linePath.computeBounds(box, false);

        // Steps down 1 pixel until the text is at least 20 pixels narrower than the budget; a zero
        // width stops the loop.
        while (box.width() > maxWidth - 20 && box.width() > 0) {
            newSize -= 1.0F;
            textPaint.setTextSize(newSize);
            new StaticLayout(textSpannable, textPaint, layoutWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false)
                    .getSelectionPath(0, text.length(), linePath);
            linePath.computeBounds(box, false);
        }

        measuredPathWidth = (int) box.width();
    }

    /**
     * Re-measures path text after a change: fixes the size, measures each word with its own font
     * and size spans, spreads the leftover width between words and sets the start offset from the
     * alignment.
     */
    private void layoutPathText() {
        TextPaint paint = getTextInfo().paint;

        String text = getTextInfo().text;

        measurePathText();

        ArrayList<SubTextInfo> wordLineWidths = getTextInfo().words;
        Spannable spannableText = getTextInfo().spannable;

        Typeface tf = paint.getTypeface();
        float origSize = paint.getTextSize();

        float total = 0.0F;

        for (int i = 0; i < wordLineWidths.size(); i++) {
            SubTextInfo line = wordLineWidths.get(i);
            String word = line.text;

            // The paint is reset per word so one word's spans do not carry into the next.
            paint.setTypeface(tf);
            paint.setTextSize(origSize);

            CharacterStyle[] test = spannableText.getSpans(line.start, line.end, CharacterStyle.class);
            for (int k = 0; k < test.length; k++) {
                if (test[k].getClass() == FontFamilySpan.class) {
                    paint.setTypeface(((FontFamilySpan) test[k]).getTypeface());
                }
                if (test[k].getClass() == RelativeSizeSpan.class) {
                    paint.setTextSize(((RelativeSizeSpan) test[k]).getSizeChange() * origSize);
                }
            }

            total += line.width = paint.measureText(word);
        }

        // spread the remaining measured width evenly between words
        float extra = measuredPathWidth - total;

        // A measured width of 700 with words totalling 600 across 3 words gives a gap of 50
        // between each pair.
        letterSpacingPx = (int) (extra / (wordLineWidths.size() - 1.0F));

        // Centre and right alignment place the measured run in the middle or at the end of the
        // path; left and FIT start at 0.
        switch (alignment) {
            case FONT_ALIGNMENT_LEFT:
                textStartOffset = 0;
                break;
            case FONT_ALIGNMENT_CENTRE:
                textStartOffset = (int) (pathLength - total - extra) / 2;
                break;
            case FONT_ALIGNMENT_RIGHT:
                textStartOffset = (int) (pathLength - total - extra);
                break;
            case FONT_ALIGNMENT_FIT:
                textStartOffset = 0;
                break;
            default:
                break;
        }

        updatePathOffsets();
    }

    /**
     * Fills fixed-width word rectangles from the per-line layouts: each word's selection box in
     * its line layout, pushed down by the heights of the line rectangles above, plus its character
     * range in the whole text.
     */
    private void updateSubTextRects() {
        String text = getTextInfo().text;
        ArrayList<SubLineInfo> lines = getTextInfo().lines;
        ArrayList<SubTextInfo> words = getTextInfo().words;

        int offset = 0;
        int num = 0;
        int wordIndex = 0;

        for (int i = 0; i < lines.size(); i++) {
            SubLineInfo lineDetails = lines.get(i);

            String[] wordsInLine = text.substring(lineDetails.start, lineDetails.end).trim().split("\\s+");

            StaticLayout textLayout = layouts.get(i);

            if (i > 0) {
                offset += lines.get(i - 1).bounds.height();
            }

            int index = 0;
            for (int pos = 0; pos < wordsInLine.length; pos++) {
                Path path = new Path();

                String word = wordsInLine[pos];

                int wordEnd = word.length() + num;

                // Word positions inside the line layout advance by the word length plus one
                // separator.
                int p1 = index + word.length();
                textLayout.getSelectionPath(index, p1, path);
                index = p1 + 1;

                RectF box = new RectF();
                path.computeBounds(box, false);

                Rect wordBox = new Rect((int) box.left, (int) box.top, (int) box.right, (int) box.bottom);

                if (i > 0) {
                    wordBox.bottom += offset;
                    wordBox.top += offset;
                }

                SubTextInfo wordDetails = words.get(wordIndex);
                wordDetails.bounds = wordBox;
                wordDetails.text = word;
                wordDetails.start = num;
                wordDetails.end = wordEnd;
                new SpannableString(word);
                wordDetails.lineIndex = i;

                num = wordEnd + 1;
                wordIndex++;
            }
        }
    }

    /**
     * Keeps the shadow handle on its ray from anchorPoint but between maxLength / 7 and maxLength
     * away: with maxLength 140 a distance of 10 becomes 20 and 200 becomes 140.
     */
    private void updateHandlePosition() {
        int dx = dragPoint.x - anchorPoint.x;
        int dy = dragPoint.y - anchorPoint.y;

        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        int len = (int) distance;
        clampedLength = len;

        if (len > maxLength) {
            len = maxLength;
        }

        clampedLength = len;
        clampedLength = len < maxLength / 7 ? maxLength / 7 : len;

        progressRatio = distance / maxLength - (minRatio + (1.0F - minRatio) / 2.0F);

        float deltaY = dragPoint.y - anchorPoint.y;
        float deltaX = dragPoint.x - anchorPoint.x;
        float d = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        dragPoint.x = anchorPoint.x + (int) (clampedLength * (deltaX / d));
        dragPoint.y = anchorPoint.y + (int) (clampedLength * (deltaY / d));
    }

    /**
     * Lays out new path text: sets default angles for circle and arc, sizes a square box in the
     * view's centre, records words with their ranges, builds the path for the style and measures
     * words and gaps.
     */
    private void setupPathText(String text) {
        float total = 0.0F;

        // The circle starts at angle 0; the arc runs from 3 pi/4 to pi/4, 135 to 45 degrees, which
        // updateArcPath turns into a 270 degree sweep.
        if (getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_CIRCLE) {
            getTextInfo().startAngle = 0.0F;
            getTextInfo().endAngle = 6.2517695F;
        } else if (getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_ARC) {
            getTextInfo().startAngle = 2.3561945F;
            getTextInfo().endAngle = 0.7853982F;
        }

        TextPaint textPaint = createTextPaint();

        // The radius is half the smaller of 80 percent of the scaled photo's sides.
        int w = (int) scaledWidth * 8 / 10;
        int h = (int) scaledHeight * 8 / 10;
        getTextInfo().radius = (w < h ? (float) w : h) / 2.0F;

        int l = viewWidth / 2 - (int) getTextInfo().radius;
        int t = viewHeight / 2 - (int) getTextInfo().radius;

        Rect box = new Rect(l, t, (int) getTextInfo().radius * 2 + l, (int) getTextInfo().radius * 2 + t);
        String[] words = text.split("\\s+");

        ArrayList<SubTextInfo> wordLineWidths = new ArrayList<SubTextInfo>();
        int cnt = 0;
        for (int i = 0; i < words.length; i++) {
            SubTextInfo info = new SubTextInfo();
            int end = words[i].length() + cnt;

            info.text = words[i];
            info.sizeFactor = 1.0F;
            info.start = cnt;
            info.end = end;

            cnt = end + 1;
            wordLineWidths.add(info);
        }
        // TextInfo's words are replaced before the path is built, so drawing and hit tests use
        // these records.
        getTextInfo().words = wordLineWidths;
        getTextInfo().text = text;
        getTextInfo().paint = textPaint;
        getTextInfo().bounds = box;
        getTextInfo().bgStyleType = LayerEnums.BgStyleType.BG_STYLE_NONE;
        getTextInfo().spannable = new SpannableString(text);

        if (isPathArc() || isPathCircle()) {
            updateArcPath(getTextInfo().bounds);
        }

        if (isPathType()) {
            if (getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_LINE) {
                updateLinePath();
            } else {
                updateSplinePath();
            }
        }

        // Control-point styles have no path until points are added, so measuring stops here.
        if (textPath.isEmpty()) {
            return;
        }

        measurePathText();

        for (int i = 0; i < wordLineWidths.size(); i++) {
            SubTextInfo line = wordLineWidths.get(i);
            total += line.width = textPaint.measureText(line.text);
        }

        float extra = measuredPathWidth - total;

        // Gap between words as in layoutPathText; textStartOffset is left as it was.
        letterSpacingPx = (int) (extra / (wordLineWidths.size() - 1.0F));
        switch (alignment) {
            case FONT_ALIGNMENT_CENTRE: {
                int centreOffset = (int) (pathLength - total - extra) / 2;
                break;
            }
            default:
                break;
        }

        updatePathOffsets();
    }

    /**
     * Lays out non-fixed-width text: the style's split picks the longest line, the paint is sized
     * so that line fits w less 20 pixels, and one layout of the whole text at width w, centred in
     * the view, becomes the text box.
     */
    private void layoutStaticText(String text, int w) {
        ArrayList<String> mLineSplits = splitTextToLines(text, computeWordWidthsForText(text, getTextInfo().styleType));

        TextPaint textPaint = createTextPaint();

        float defaultSize = spToPixels(8.0F);

        String maxLine = "";

        for (int i = 0; i < mLineSplits.size(); i++) {
            String line = mLineSplits.get(i);
            if (line.length() > maxLine.length()) {
                maxLine = line;
            }
        }

        Rect bounds = new Rect();
        textPaint.getTextBounds(maxLine, 0, maxLine.length(), bounds);

        // Starting from 8sp, the size scales by w over the longest line's width, then steps down 1
        // pixel until it fits.
        float newSize = (float) w / bounds.width() * defaultSize;
        textPaint.setTextSize(newSize);

        textPaint.getTextBounds(maxLine, 0, maxLine.length(), bounds);
        while (bounds.width() > w - 20) {
            newSize -= 1.0F;
            textPaint.setTextSize(newSize);
            textPaint.getTextBounds(maxLine, 0, maxLine.length(), bounds);
        }

        SpannableString finalSpannable = new SpannableString(text);

        // The layout wraps the full text at width w by itself; the splits only chose the size.
        StaticLayout myLayout = new StaticLayout(finalSpannable, textPaint, w, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingPx, false);
        int h = myLayout.getHeight();

        int l = viewWidth / 2 - w / 2;
        int t = viewHeight / 2 - h / 2;

        Rect box = new Rect(l, t, w + l, h + t);

        ArrayList<SubTextInfo> wordLines = new ArrayList<SubTextInfo>();
        String[] words = text.split("\\s+");

        // Words get only their text here; computeLines fills ranges and rectangles.
        for (int num = 0; num < words.length; num++) {
            SubTextInfo wordsElement = new SubTextInfo();
            wordsElement.text = words[num];
            wordsElement.sizeFactor = 1.0F;
            wordLines.add(wordsElement);
        }

        getTextInfo().text = text;
        getTextInfo().spannable = finalSpannable;
        getTextInfo().bounds = box;
        getTextInfo().paint = textPaint;
        getTextInfo().layout = myLayout;
        getTextInfo().bgStyleType = LayerEnums.BgStyleType.BG_STYLE_NONE;
        getTextInfo().xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        getTextInfo().words = wordLines;
    }

    /**
     * Rebuilds the single layout at the current width or the longest word's width, whichever is
     * larger, recomputes lines and words, and re-centres the box on its old centre at the new
     * layout's size.
     */
    private void fitLayout() {
        StaticLayout testLayout = getTextInfo().layout;
        Spannable finalSpannable = getTextInfo().spannable;
        TextPaint textPaint = getTextInfo().paint;

        int minimumWidth = getLayoutMinimumWidth();
        int requiredWidth = testLayout != null && testLayout.getWidth() > minimumWidth ? testLayout.getWidth() : minimumWidth;

        StaticLayout myLayout = new StaticLayout(finalSpannable, textPaint, requiredWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingPx, false);
        textInfo.layout = myLayout;

        computeLines();

        Rect textBounds = textInfo.bounds;

        int textCenterX = textBounds.left + textBounds.width() / 2;
        int textCenterY = textBounds.top + textBounds.height() / 2;

        int cx = textCenterX - myLayout.getWidth() / 2;
        int cy = textCenterY - myLayout.getHeight() / 2;

        textInfo.bounds = new Rect(cx, cy, myLayout.getWidth() + cx, myLayout.getHeight() + cy);
    }

    /**
     * Derives line and word records from the single layout: each line's range and rectangle, each
     * word's selection box and range; words beyond the existing list are not recorded.
     */
    private void computeLines() {
        ArrayList<SubTextInfo> words = getTextInfo().words;
        ArrayList<SubLineInfo> lines = getTextInfo().lines;
        lines.clear();

        StaticLayout textLayout = getTextInfo().layout;
        String text = getTextInfo().text;

        int lineCount = textLayout.getLineCount();

        int cnt = 0;
        for (int i = 0; i < lineCount; i++) {
            textLayout.getLineTop(i);
            int start = textLayout.getLineStart(i);

            String line = text.substring(start, textLayout.getLineEnd(i)).trim();

            String[] wordsInLine = line.split("\\s+");

            SubLineInfo lineDetails = new SubLineInfo();
            lineDetails.index = i;
            lineDetails.start = start;
            // The line end is its start plus the trimmed text's length.
            lineDetails.end = line.length() + start;

            Rect lineBounds = new Rect();
            textLayout.getLineBounds(i, lineBounds);

            getTextInfo().bounds.width();
            textLayout.getLineBottom(i);
            textLayout.getLineTop(i);

            lineDetails.bounds = lineBounds;

            lines.add(lineDetails);

            for (int num = 0; num < wordsInLine.length; num++) {
                Path path = new Path();

                String word = wordsInLine[num];

                int wordEnd = word.length() + start;
                textLayout.getSelectionPath(start, wordEnd, path);

                RectF box = new RectF();
                path.computeBounds(box, false);

                Rect wordBox = new Rect((int) box.left, (int) box.top, (int) box.right, (int) box.bottom);

                // Word boxes on every line but the last are cut short by lineSpacingPx so they
                // leave out the gap below the line.
                if (i < lineCount - 1) {
                    wordBox.bottom = (int) (wordBox.bottom - lineSpacingPx);
                }

                if (cnt < words.size()) {
                    SubTextInfo wordDetails = words.get(cnt);

                    wordDetails.bounds = wordBox;
                    wordDetails.text = word;
                    wordDetails.start = start;
                    wordDetails.end = wordEnd;
                    new SpannableString(word);
                    wordDetails.lineIndex = i;
                }

                // The next word starts one character after this one.
                start = wordEnd + 1;
                cnt++;
            }
        }
    }

    /**
     * Fits the single layout to the box: scale the size by the height ratio, step down 1 pixel
     * until the layout fits the height, then until the longest word is narrower than the box, and
     * rebuild.
     */
    private void fitTextSize() {
        Rect textBounds = getTextInfo().bounds;
        String text = getTextInfo().text;
        TextPaint textPaint = getTextInfo().paint;

        int textBoxWidth = textBounds.width();
        int textBoxHeight = textBounds.height();

        StaticLayout textLayout = getTextInfo().layout;
        Spannable textSpannable = getTextInfo().spannable;

        // A 200 pixel box over a 100 pixel layout doubles the size before the stepping starts.
        float ratio = (float) textBoxHeight / textLayout.getHeight();
        float newSize = textPaint.getTextSize() * ratio;

        textPaint.setTextSize(newSize);
        StaticLayout testLayout = new StaticLayout(textSpannable, textPaint, textBoxWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingPx, false);
        int testHeight = testLayout.getHeight();
        testLayout.getWidth();

        while (testHeight > textBoxHeight) {
            newSize -= 1.0F;
            textPaint.setTextSize(newSize);
            testLayout = new StaticLayout(textSpannable, textPaint, textBoxWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingPx, false);
            testHeight = testLayout.getHeight();
        }

        int reqWidth = getLayoutMinimumWidth();

        // testLayout is built at the box width, so the longest word must end up narrower than the
        // box.
        while (reqWidth >= testLayout.getWidth()) {
            newSize -= 1.0F;
            textPaint.setTextSize(newSize);

            reqWidth = getLayoutMinimumWidth();
        }

        getTextInfo().layout = new StaticLayout(textSpannable, textPaint, textBoxWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingPx, false);
    }

    /**
     * 8sp at a scaled density of 2 gives 16 pixels.
     */
    private float spToPixels(float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Letter spacing for single-layout text: measures each line unwrapped with its word spans,
     * rebuilds the layout at the widest width and widens the box equally on both sides.
     */
    private void layoutWithLetterSpacingAndWidth() {
        int maxWidth = 0;

        Rect textBounds = getTextInfo().bounds;
        Spannable finalSpannable = getTextInfo().spannable;
        TextPaint textPaint = getTextInfo().paint;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textPaint.setLetterSpacing(letterSpacing);
        }

        ArrayList<SubLineInfo> lines = getTextInfo().lines;

        String text = getTextInfo().text;

        ArrayList<SubTextInfo> words = getTextInfo().words;
        Spannable finalSpan = getTextInfo().spannable;

        for (int i = 0; i < lines.size(); i++) {
            SubLineInfo line = lines.get(i);
            int start = line.start;
            int end = line.end;
            String lineString = text.substring(start, end);

            SpannableString lineSpannable = new SpannableString(lineString);
            for (int j = 0; j < words.size(); j++) {
                SubTextInfo wordDetails = words.get(j);
                if (wordDetails.start >= start && wordDetails.end <= end) {
                    CharacterStyle[] test = finalSpan.getSpans(wordDetails.start, wordDetails.end, CharacterStyle.class);
                    for (int k = 0; k < test.length; k++) {
                        lineSpannable.setSpan(test[k], wordDetails.start - start, wordDetails.end - start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }

            StaticLayout myLayout = new StaticLayout(lineSpannable, textPaint, viewWidth * 10, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingPx, false);

            Path path = new Path();
            myLayout.getSelectionPath(0, lineString.length(), path);
            RectF box = new RectF();
            path.computeBounds(box, false);

            if (box.width() > maxWidth) {
                maxWidth = (int) box.width();
            }
        }

        StaticLayout myLayout = new StaticLayout(finalSpannable, textPaint, maxWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingPx, false);

        int expand = (myLayout.getWidth() - textBounds.width()) / 2;

        textBounds.left -= expand;
        textBounds.right += expand;

        getTextInfo().layout = myLayout;
    }

    /**
     * Rebuilds the single layout at the box width and stretches the box equally up and down to its
     * height.
     */
    private void layoutVertical() {
        Rect textBounds = getTextInfo().bounds;
        Spannable finalSpannable = getTextInfo().spannable;
        TextPaint textPaint = getTextInfo().paint;

        int w = textBounds.width();
        StaticLayout myLayout = new StaticLayout(finalSpannable, textPaint, w, Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingPx, false);

        int expand = (myLayout.getHeight() - textBounds.height()) / 2;

        textBounds.top -= expand;
        textBounds.bottom += expand;

        getTextInfo().layout = myLayout;
    }

    /**
     * Makes the scaled copy of the photo; when the bitmap is larger than the view (scale above 1),
     * each side becomes the source side over the scale, rounded down to even so 1001 becomes 1000.
     */
    private void updateScaledBitmap() {
        int newWidth = (int) scaledWidth;
        int newHeight = (int) scaledHeight;

        if (scaleY > 1.0) {
            newWidth = (int) ((double) sourceBitmap.getWidth() / scaleX);
            newHeight = (int) ((double) sourceBitmap.getHeight() / scaleY);

            // keep both dimensions even
            if (newWidth % 2 == 1) {
                newWidth--;
            }

            if (newHeight % 2 == 1) {
                newHeight--;
            }
        }

        if (sourceBitmap != null) {
            backgroundBitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, true);
        }
    }

    /**
     * New text paint at 8sp, filled, left aligned, in the text colour, with no letter spacing and
     * the chosen font file when one is set.
     */
    private TextPaint createTextPaint() {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setTextSize(spToPixels(8.0F));
        textPaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(getTextInfo().color);
        textPaint.setTextAlign(Paint.Align.LEFT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textPaint.setLetterSpacing(0.0F);
        }

        if (!TextUtils.isEmpty(getTextInfo().fontPath)) {
            textPaint.setTypeface(Typeface.createFromFile(getTextInfo().fontPath));
        }

        return textPaint;
    }

    /**
     * Draws backgrounds under the text: the whole box, then per-line backgrounds in multi-line
     * mode, then per-word backgrounds, merging neighbours on one line that look the same.
     */
    private void drawBackgrounds(Canvas canvas) {
        BGInfo info = getTextInfo().bgInfo;
        Rect textBounds = getTextInfo().bounds;

        if (info != null) {
            drawBackground(canvas, info, textBounds);
        }

        // Word backgrounds are skipped for multi-line text unless it is fixed width with word
        // spans.
        Boolean drawWordBackgrounds = Boolean.TRUE;
        if (multiLine && (!isFixedWidth() || spannable == null)) {
            drawWordBackgrounds = Boolean.FALSE;
        }

        int index = 0;
        if (multiLine) {
            ArrayList<SubLineInfo> lines = getTextInfo().lines;

            int cumulativeHeight = 0;

            for (int i = 0; i < layouts.size(); i++) {
                cumulativeHeight += layouts.get(i).getHeight();
            }

            cumulativeHeight = (int) (cumulativeHeight + (layouts.size() - 1) * lineSpacingPx);

            Rect lineArea = getTextInfo().bounds;
            int cy = (lineArea.height() - cumulativeHeight) / 2;

            synchronized (layouts) {
                for (int i = 0; i < layouts.size(); i++) {
                    StaticLayout textLayout = layouts.get(i);
                    SubLineInfo details = lines.get(i);

                    // Line placement repeats drawText's stacking so backgrounds sit exactly under
                    // each line.
                    float a = lineArea.left + (lineArea.width() - textLayout.getWidth()) / 2;
                    float b = lineArea.top + cy;

                    cy = (int) (cy + (textLayout.getHeight() + lineSpacingPx));

                    int left = (int) a;
                    int top = (int) b;
                    Rect lineBounds = new Rect(left, top, textLayout.getWidth() + left, textLayout.getHeight() + top);

                    if (lineStyles.containsKey(new Integer(i))) {
                        details = lineStyles.get(new Integer(i));
                    }

                    BGInfo bgInfo;
                    // selectedBg replaces the background of selected lines; otherwise a saved line
                    // style or the line's own bgInfo applies.
                    if (!selectedLines.contains(new Integer(i)) || (bgInfo = selectedBg) == null) {
                        bgInfo = details.bgInfo;
                    }

                    if (bgInfo != null) {
                        drawBackground(canvas, bgInfo, lineBounds);
                    }
                }
            }
        }

        if (drawWordBackgrounds) {
            StaticLayout textLayout = getTextInfo().layout;
            int w;
            int h;

            if (isFixedWidth()) {
                w = layouts.get(0).getWidth();

                h = 0;

                for (int i = 0; i < layouts.size(); i++) {
                    h += layouts.get(i).getHeight();
                }
            } else {
                w = textLayout.getWidth();
                h = textLayout.getHeight();
            }

            int x = textBounds.left + (textBounds.width() - w) / 2;
            int y = textBounds.top + (textBounds.height() - h) / 2;

            ArrayList<SubTextInfo> words = getTextInfo().words;

            ArrayList<BGInfo> bgInfos = new ArrayList<>();
            ArrayList<Rect> bgRects = new ArrayList<>();

            for (int i = 0; i < words.size(); i++) {
                SubTextInfo details = words.get(i);

                Rect wordBounds = new Rect(details.bounds);
                wordBounds.offset(x, y);

                BGInfo bgInfo;
                // Same precedence for words: selectedBg for selected words, else the word's own
                // background.
                if (!selectedIndices.contains(new Integer(i)) || (bgInfo = selectedBg) == null) {
                    bgInfo = details.bgInfo;
                }

                if (bgInfo != null) {
                    if (bgRects.size() == 0) {
                        bgRects.add(wordBounds);
                        bgInfos.add(bgInfo);
                    } else {
                        int previous = i - 1;
                        SubTextInfo prevDetails = words.get(previous);

                        // A word after one with no background and no selection starts a new
                        // rectangle.
                        if (prevDetails.bgInfo == null && !selectedIndices.contains(new Integer(previous))) {
                            bgRects.add(wordBounds);
                            bgInfos.add(bgInfo);
                        } else {
                            BGInfo prevInfo = bgInfos.get(bgInfos.size() - 1);
                            // merge with the previous word's background when it looks the same on the same line
                            if (prevDetails.lineIndex == details.lineIndex
                                    && prevInfo.style == bgInfo.style
                                    && prevInfo.color == bgInfo.color
                                    && prevInfo.opacity == bgInfo.opacity) {
                                Rect prevBounds = bgRects.get(bgRects.size() - 1);

                                Rect newBounds = new Rect(prevBounds.left, prevBounds.top, wordBounds.right, wordBounds.bottom);

                                if (bgRects.size() > 0) {
                                    bgRects.remove(bgRects.size() - 1);
                                }

                                bgRects.add(newBounds);

                                if (bgInfos.size() > 0) {
                                    bgInfos.remove(bgInfos.size() - 1);
                                }

                                bgInfos.add(bgInfo);
                            } else {
                                bgRects.add(wordBounds);
                                bgInfos.add(bgInfo);
                            }
                        }
                    }
                }
            }

            for (; index < bgRects.size(); index++) {
                drawBackground(canvas, bgInfos.get(index), bgRects.get(index));
            }
        }
    }

    /**
     * Fixed-width mode means multi-line layout with one StaticLayout per line in layouts.
     */
    public boolean isFixedWidth() {
        return getTextInfo().customStyleType == LayerEnums.TextCustomStyleType.TEXT_CUSTOM_FONT_FIXEDWIDTH;
    }

    /**
     * Custom styles that put the text on a path.
     */
    public boolean isPathMode() {
        LayerEnums.TextCustomStyleType customStyleType = getTextInfo().customStyleType;
        return customStyleType == LayerEnums.TextCustomStyleType.TEXT_CUSTOM_PATH
                || customStyleType == LayerEnums.TextCustomStyleType.TEXT_CUSTOM_ARC_PATH
                || customStyleType == LayerEnums.TextCustomStyleType.TEXT_CUSTOM_CIRCULAR_PATH
                || customStyleType == LayerEnums.TextCustomStyleType.TEXT_CUSTOM_LINE_PATH
                || customStyleType == LayerEnums.TextCustomStyleType.TEXT_CUSTOM_CURVE_PATH;
    }

    /**
     * Maps slider progress 0..100 to edge strength 1..20 by rounding up a fifth: 37 gives 8; the
     * setter runs only on a change.
     */
    @Override
    public void onOpacityChanged(int value) {
        edgeStrength = value;
        int strength;
        if (value == 0) {
            strength = 1;
        } else if (value == 100) {
            strength = 20;
        } else {
            strength = (int) Math.ceil(value * 20.0F / 100.0F);
        }

        if (edgeStrengthValue != strength) {
            setEdgeStrength(strength);
        }
    }

    /**
     * Same mapping as onOpacityChanged, for the brush radius.
     */
    @Override
    public void onPageSelected(int value) {
        brushRadius = value;
        int radius;
        if (value == 0) {
            radius = 1;
        } else if (value == 100) {
            radius = 20;
        } else {
            radius = (int) Math.ceil(value * 20.0F / 100.0F);
        }

        if (brushRadiusValue != radius) {
            setBrushRadius(radius);
        }
    }

    public int getBrushRadiusProgress() {
        return brushRadius;
    }

    public int getEdgeStrengthProgress() {
        return edgeStrength;
    }

    public LayerEnums.FontAlignmentType getEditTextAlignment() {
        return alignment;
    }

    /**
     * Font size slider value, 0..100.
     */
    public int getFontSize() {
        return (int) (fontScale * 100.0F);
    }

    public int getFontSpacing() {
        return (int) (letterSpacing * 100.0F);
    }

    public int getLineSpacing() {
        return (int) lineSpacingPercent;
    }

    /**
     * Requires a whole-text background to be set.
     */
    public String getSelectedBgStyle() {
        return getTextInfo().bgInfo.style.name();
    }

    public String getSelectedFont() {
        return getTextInfo().fontPath;
    }

    public String getSelectedStyle() {
        return getTextInfo().customStyleType.name();
    }

    /**
     * Resize mode returns the whole-text shadow, creating a default one first; other modes return
     * the pending selection shadow. Defaults are offsets of 0.02, black, and a blur of half
     * handleRadius.
     */
    public ShadowInfo getShadowInfo() {
        if (transformMode == LayerEnums.TextTransformMode.TEXT_RESIZE_MODE) {
            if (getTextInfo().shadowInfo == null) {
                ShadowInfo info = new ShadowInfo();
                info.offsetX = 0.02F;
                info.offsetY = 0.02F;
                info.color = Color.BLACK;
                info.radius = 0.5F;

                setShadowInfo(info);
            }
            // setShadowInfo stored a copy, so the returned object is the one drawing reads;
            // changing its fields changes the shadow.
            return getTextInfo().shadowInfo;
        }
        if (selectedShadow == null) {
            ShadowInfo info = new ShadowInfo();
            info.offsetX = 0.02F;
            info.offsetY = 0.02F;
            info.color = Color.BLACK;
            info.radius = 0.5F;

            setShadowInfo(info);
        }
        return selectedShadow;
    }

    /**
     * Path custom styles map to their path style; others get a random generic style.
     */
    public LayerEnums.TextStyleType getShuffledStyleType() {
        LayerEnums.TextStyleType style;

        switch (getTextInfo().customStyleType) {
            case TEXT_CUSTOM_PATH:
                style = LayerEnums.TextStyleType.TEXT_STYLE_PATH_SPLINE;
                break;
            case TEXT_CUSTOM_CIRCULAR_PATH:
                style = LayerEnums.TextStyleType.TEXT_STYLE_PATH_CIRCLE;
                break;
            case TEXT_CUSTOM_ARC_PATH:
                style = LayerEnums.TextStyleType.TEXT_STYLE_PATH_ARC;
                break;
            case TEXT_CUSTOM_LINE_PATH:
                style = LayerEnums.TextStyleType.TEXT_STYLE_PATH_LINE;
                break;
            case TEXT_CUSTOM_CURVE_PATH:
                style = LayerEnums.TextStyleType.TEXT_STYLE_PATH_CURVE;
                break;
            default:
                style = getGenericShuffledStyleType();
                break;
        }

        return style;
    }

    /**
     * Renders the text alone into a new bitmap: normal text draws its layout at the origin, path
     * text its words along the path moved so the box's top-left is the origin; backgrounds are
     * drawn first when set.
     */
    public Bitmap getTextBitmap() {
        // Without a layout, text state is reset from TextMetadata's fields and laid out in resize
        // mode, in a box 60 by 80 percent of the scaled photo, or the metadata's box size when its
        // originX is non-zero.
        if (getTextInfo().layout == null && !isPathMode()) {
            textInfo = new TextInfo();
            TextMetadata metadata = new TextMetadata();

            getTextInfo().text = metadata.text;
            getTextInfo().bgStyleType = metadata.bgStyle;
            getTextInfo().customStyleType = metadata.customStyle;
            getTextInfo().styleType = metadata.textStyle;
            getTextInfo().color = metadata.textColor;
            getTextInfo().color = metadata.textColor;

            transformMode = LayerEnums.TextTransformMode.TEXT_RESIZE_MODE;
            int w = (int) scaledWidth * 6 / 10;
            int h = (int) scaledHeight * 8 / 10;

            int left = metadata.originX;
            if (left != 0) {
                w = metadata.boxWidth;
                h = metadata.boxHeight;
            }

            layoutText(w, h);
        }

        StaticLayout textLayout = getTextInfo().layout;
        Rect textBounds = getTextInfo().bounds;

        // Path text has no layout, so its bitmap takes the box size.
        int textBitmapWidth = isPathMode() ? 0 : textLayout.getWidth();
        int textBitmapHeight = isPathMode() ? 0 : textLayout.getHeight();

        if (isPathMode()) {
            textBitmapWidth = Math.abs(getTextInfo().bounds.right - getTextInfo().bounds.left);
            textBitmapHeight = Math.abs(getTextInfo().bounds.bottom - getTextInfo().bounds.top);
        }

        // Adds 2 pixels per full 200 pixels of each side: 1000 gives 1010.
        Bitmap finalBitmap = Bitmap.createBitmap(textBitmapWidth + textBitmapWidth / 200 * 2,
                textBitmapHeight + textBitmapHeight / 200 * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);

        if (getTextInfo().bgInfo != null) {
            drawBackgrounds(canvas);
        }

        if (isPathMode()) {
            Matrix layoutTransform = new Matrix();

            TextPaint textPaint = getTextInfo().paint;
            ArrayList<SubTextInfo> wordLines = getTextInfo().words;

            // Path words start at offset 0 here, not at textStartOffset, each coloured by its
            // stored foreground colour.
            float startHOffset = 0.0F;

            canvas.save();
            canvas.translate(-textBounds.left, -textBounds.top);
            for (int i = 0; i < wordLines.size(); i++) {
                SubTextInfo wordLine = wordLines.get(i);

                String word = wordLine.text;

                textPaint.setColor(wordLine.foregroundColor);

                canvas.drawTextOnPath(word, textPath, startHOffset, 0.0F, textPaint);

                startHOffset += wordLine.width + letterSpacingPx;
            }
            canvas.restore();
        } else {
            canvas.save();
            textLayout.draw(canvas);
            canvas.restore();
        }

        return finalBitmap;
    }

    public TextInfo getTextInfo() {
        return textInfo;
    }

    public GradientInfo getmCurrentGradientInfo() {
        if (transformMode == LayerEnums.TextTransformMode.TEXT_RESIZE_MODE) {
            if (getTextInfo().gradientInfo == null) {
                GradientInfo info = new GradientInfo();
                info.startColor = getTextInfo().color;
                info.endColor = getTextInfo().color;
                info.startPosition = 0.0F;
                info.endPosition = 1.0F;
                info.angle = 0.0F;

                setGradientInfo(info);
            }
            return getTextInfo().gradientInfo;
        }
        if (selectedGradient == null) {
            GradientInfo info = new GradientInfo();
            info.startColor = getTextInfo().color;
            info.endColor = getTextInfo().color;
            info.startPosition = 0.0F;
            info.endPosition = 1.0F;
            info.angle = 0.0F;

            setGradientInfo(info);
        }
        return selectedGradient;
    }

    public OutlineInfo getmOutlineInfo() {
        if (transformMode == LayerEnums.TextTransformMode.TEXT_RESIZE_MODE) {
            if (getTextInfo().outlineInfo == null) {
                OutlineInfo info = new OutlineInfo();
                info.color = Color.BLACK;
                info.width = defaultOutlineWidth;

                setOutLineInfo(info);
            }
            return getTextInfo().outlineInfo;
        }
        if (selectedOutline == null) {
            OutlineInfo info = new OutlineInfo();
            info.color = Color.BLACK;
            info.width = defaultOutlineWidth;

            setOutLineInfo(info);
        }
        return selectedOutline;
    }

    /**
     * Draws the dimmed photo centred, then the text, turned about its layout centre when
     * rotationEnabled.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getTextInfo().bounds != null) {
            if (backgroundBitmap != null) {
                bitmapPaint.setAlpha(150);
                canvas.drawBitmap(backgroundBitmap, (viewWidth - scaledWidth) / 2.0F, (viewHeight - scaledHeight) / 2.0F, bitmapPaint);
            }

            canvas.save();
            // rotate the text as a whole around its centre
            if (rotationEnabled) {
                Rect newBounds = getTextInfo().bounds;
                StaticLayout myLayout = getTextInfo().layout;

                int w = myLayout.getWidth();
                int h = myLayout.getHeight();

                int x = newBounds.left + (newBounds.width() - w) / 2;
                int y = newBounds.top + (newBounds.height() - h) / 2;

                int cx = x + w / 2;
                int cy = y + h / 2;

                canvas.translate(cx, cy);
                // rotation is in radians and canvas.rotate takes degrees.
                canvas.rotate(getTextInfo().rotation * 180.0F / 3.1415927F);
                canvas.translate(-cx, -cy);
            }

            if (isPathMode()) {
                if (getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_CURVE
                        || getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_LINE) {
                    drawPathGuide(canvas);
                }

                drawPathText(canvas);
            } else {
                drawBackgrounds(canvas);
                drawText(canvas);
            }

            canvas.restore();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Progress 50 gives opacity 0.6.
        opacity = progressToOpacity(i);
        if (transformMode == LayerEnums.TextTransformMode.TEXT_SHADOW_MODE) {
            applyShadowProgress(opacity);
        }
        invalidate();
    }

    /**
     * Fits the bitmap inside the padded view: both scales take the larger ratio, so a 2000 by 1000
     * bitmap in a 1000 by 800 view uses 2 and shows at 1000 by 500.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float paddingX = getPaddingLeft() + getPaddingRight();
        float paddingY = getPaddingTop() + getPaddingBottom();
        viewWidth = (int) (w - paddingX);
        viewHeight = (int) (h - paddingY);

        if (scaleUtils != null) {
            scaleUtils.setViewDimen(viewWidth, viewHeight, bitmapWidth, bitmapHeight);
        }
        scaleX = (float) bitmapWidth / viewWidth;
        scaleY = (float) bitmapHeight / viewHeight;

        float maxScale = Math.max(scaleX, scaleY);
        scaleX = maxScale;
        scaleY = maxScale;

        scaledHeight = (int) (bitmapHeight / maxScale);
        scaledWidth = (int) (bitmapWidth / maxScale);

        updateScaledBitmap();
    }

    /**
     * Routes each event to the handler for the current transform mode; resize mode splits by style
     * type because line, curve and spline paths are edited through their points.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Events are dropped unless pointerCount is 1 or panning is on.
        if (pointerCount != 1 && touchMode != TouchMode.TOUCH_PAN) {
            return true;
        }

        switch (transformMode) {
            case TEXT_RESIZE_MODE:
                if (getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_LINE ||
                        getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_CURVE) {
                    return onArcTouch(view, event);
                } else if (getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_SPLINE) {
                    return onSplineTouch(view, event);
                } else {
                    return onResizeTouch(view, event);
                }
            case TEXT_WORD_EDIT_MODE:
                return onWordEditTouch(view, event);
            case TEXT_LINE_EDIT_MODE:
                return onLineEditTouch(view, event);
            case TEXT_GRADIENT_MODE:
                return onGradientTouch(view, event);
            case TEXT_SHADOW_MODE:
                return onShadowTouch(view, event);
            default:
                return true;
        }
    }

    public void setAlignMent(LayerEnums.FontAlignmentType align) {
        alignment = align;
        invalidate();
    }

    /**
     * Stores the size-limited bitmap and its dimensions; the scaled copy waits for onSizeChanged.
     */
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = BitmapHelper.limitToMegapixel(bitmap);
        touchMode = TouchMode.TOUCH_PAN;
        TouchMode eraseMode = PurchaseManager.getInstance().hasPurchased()
                ? TouchMode.TOUCH_MAGIC_ERASE
                : TouchMode.MANUAL_ERASE_MODE;

        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
    }

    public void setBrushRadius(int value) {
        brushRadiusValue = value;
    }

    public void setEdgeStrength(int value) {
        edgeStrengthValue = value;
    }

    /**
     * Resize mode recolours the whole text; edit modes store a pending foreground colour and apply
     * it to the current selection.
     */
    public void setFontColor(int color) {
        if (transformMode == LayerEnums.TextTransformMode.TEXT_RESIZE_MODE) {
            getTextInfo().color = color;
            getTextInfo().paint.setColor(color);
        } else {
            if (spanStyles.containsKey(LayerEnums.SpanStyleType.Span_Foreground)) {
                spanStyles.remove(LayerEnums.SpanStyleType.Span_Foreground);
            }

            spanStyles.put(LayerEnums.SpanStyleType.Span_Foreground, new Integer(color));

            if (transformMode == LayerEnums.TextTransformMode.TEXT_WORD_EDIT_MODE) {
                applySpansToSelectedWords();
            }

            if (transformMode == LayerEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
                applySpansToSelectedLines();
            }
        }
        invalidate();
    }

    /**
     * Resize mode with path text moves minFontSize between lowerFontSize and maxFontSize: 20 and
     * 60 at slider 50 give 40. Edit modes store a size factor of 1 plus the slider fraction, 1.0
     * to 2.0.
     */
    public void setFontSize(int fontSize) {
        fontScale = fontSize / 100.0F;
        if (transformMode == LayerEnums.TextTransformMode.TEXT_RESIZE_MODE) {
            if (isPathMode()) {
                minFontSize = (maxFontSize - lowerFontSize) * fontScale + lowerFontSize;
                layoutPathText();
            }
        } else {
            if (spanStyles.containsKey(LayerEnums.SpanStyleType.Span_TextSizeFactor)) {
                spanStyles.remove(LayerEnums.SpanStyleType.Span_TextSizeFactor);
            }
            spanStyles.put(LayerEnums.SpanStyleType.Span_TextSizeFactor, new Float(fontScale + 1.0F));

            if (transformMode == LayerEnums.TextTransformMode.TEXT_WORD_EDIT_MODE) {
                applySpansToSelectedWords();
            }

            if (transformMode == LayerEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
                applySpansToSelectedLines();
            }
        }

        invalidate();
    }

    /**
     * Letter spacing in ems, the slider over 100; the relayout depends on whether the text is
     * multi-line, on a path or a single layout.
     */
    public void setFontSpacing(int spacing) {
        letterSpacing = spacing / 100.0F;

        if (multiLine) {
            layoutWithLetterSpacing();
        } else if (isPathMode()) {
            TextPaint textPaint = getTextInfo().paint;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textPaint.setLetterSpacing(letterSpacing);
            }
            layoutPathText();
        } else {
            layoutWithLetterSpacingAndWidth();
            computeLines();
        }

        invalidate();
    }

    /**
     * Resize mode stores a copy as the whole-text gradient; edit modes keep the given object
     * itself as the selection gradient.
     */
    public void setGradientInfo(GradientInfo info) {
        if (transformMode == LayerEnums.TextTransformMode.TEXT_RESIZE_MODE) {
            getTextInfo().gradientInfo = copyGradientInfo(info);
        } else {
            selectedGradient = info;
        }

        if (gradientStartPaint == null) {
            gradientStartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            gradientStartPaint.setStyle(Paint.Style.FILL);
        }

        gradientStartPaint.setColor(info.startColor);

        if (gradientEndPaint == null) {
            gradientEndPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            gradientEndPaint.setStyle(Paint.Style.FILL);
        }

        gradientEndPaint.setColor(info.endColor);

        invalidate();
    }

    /**
     * Spacing in pixels is the slider percent of 1.5 times the view height: 10 on an 800 pixel
     * view gives 120.
     */
    public void setLineSpacing(int spacing) {
        float percent = spacing;
        lineSpacingPercent = percent;
        lineSpacingPx = viewHeight * 1.5F * (percent / 100.0F);

        if (multiLine) {
            updateLineRects();
        } else {
            layoutVertical();
            computeLines();
        }

        invalidate();
    }

    /**
     * Resize mode stores a copy for the whole text; edit modes keep the given object for the
     * selection. Either way outlinePaint takes its colour.
     */
    public void setOutLineInfo(OutlineInfo info) {
        if (transformMode == LayerEnums.TextTransformMode.TEXT_RESIZE_MODE) {
            getTextInfo().outlineInfo = copyOutlineInfo(info);

            if (outlinePaint == null) {
                outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                outlinePaint.setStyle(Paint.Style.FILL);
            }

            outlinePaint.setColor(info.color);
        } else {
            selectedOutline = info;

            if (outlinePaint == null) {
                outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                outlinePaint.setStyle(Paint.Style.FILL);
            }

            outlinePaint.setColor(info.color);
        }

        invalidate();
    }

    /**
     * Only the fixed-width custom style turns on multi-line layout.
     */
    public void setParentStyleType(LayerEnums.TextCustomStyleType parentStyle) {
        getTextInfo().customStyleType = parentStyle;
        if (parentStyle == LayerEnums.TextCustomStyleType.TEXT_CUSTOM_FONT_FIXEDWIDTH) {
            multiLine = true;
        } else {
            multiLine = false;
        }
    }

    /**
     * Resize mode sets the font on the paint and lays everything out again; edit modes store it as
     * a pending span font for the selection.
     */
    public void setSelectedFont(String fontPath) {
        if (transformMode == LayerEnums.TextTransformMode.TEXT_RESIZE_MODE) {
            getTextInfo().fontPath = fontPath;

            Typeface tf = Typeface.createFromFile(fontPath);
            getTextInfo().paint.setTypeface(tf);

            if (multiLine) {
                applySpansToLines();
            } else {
                fitLayout();
            }
        } else {
            if (spanStyles.containsKey(LayerEnums.SpanStyleType.Span_TextFontFamily)) {
                spanStyles.remove(LayerEnums.SpanStyleType.Span_TextFontFamily);
            }

            Typeface tf = Typeface.createFromFile(fontPath);
            spanStyles.put(LayerEnums.SpanStyleType.Span_TextFontFamily, tf);

            if (transformMode == LayerEnums.TextTransformMode.TEXT_WORD_EDIT_MODE) {
                applySpansToSelectedWords();
            }

            if (transformMode == LayerEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
                applySpansToSelectedLines();
            }
        }
        invalidate();
    }

    /**
     * Both branches store a copy, so later changes to info are not seen.
     */
    public void setShadowInfo(ShadowInfo info) {
        if (transformMode == LayerEnums.TextTransformMode.TEXT_RESIZE_MODE) {
            getTextInfo().shadowInfo = copyShadowInfo(info);
        } else {
            selectedShadow = copyShadowInfo(info);
        }

        invalidate();
    }

    /**
     * New backgrounds start opaque: black for the whole text in resize mode, red as the pending
     * selection background otherwise.
     */
    public void setShapeBg(LayerEnums.BgStyleType style) {
        BGInfo info = new BGInfo();
        info.style = style;
        info.color = Color.BLACK;
        info.opacity = 1.0F;

        if (transformMode == LayerEnums.TextTransformMode.TEXT_RESIZE_MODE) {
            getTextInfo().bgInfo = info;
            getTextInfo().bgStyleType = style;
        } else {
            info.color = Color.RED;
            selectedBg = info;
            getTextInfo().bgStyleType = style;
        }

        invalidate();
    }

    /**
     * Redraws only when the mode actually changes.
     */
    public void setTransformMode(LayerEnums.TextTransformMode mode) {
        if (transformMode != mode) {
            transformMode = mode;
            invalidate();
        }
    }

    /**
     * Field-by-field copy so stored gradients are not shared with callers.
     */
    public GradientInfo copyGradientInfo(GradientInfo gradientInfo) {
        GradientInfo info = new GradientInfo();
        info.angle = gradientInfo.angle;
        info.startColor = gradientInfo.startColor;
        info.endColor = gradientInfo.endColor;
        info.startPosition = gradientInfo.startPosition;
        info.endPosition = gradientInfo.endPosition;
        return info;
    }

    public OutlineInfo copyOutlineInfo(OutlineInfo outlineInfo) {
        OutlineInfo info = new OutlineInfo();
        info.width = outlineInfo.width;
        info.color = outlineInfo.color;
        return info;
    }

    public ShadowInfo copyShadowInfo(ShadowInfo shadowInfo) {
        ShadowInfo info = new ShadowInfo();
        info.offsetX = shadowInfo.offsetX;
        info.offsetY = shadowInfo.offsetY;
        info.color = shadowInfo.color;
        info.radius = shadowInfo.radius;
        return info;
    }

    /**
     * Maps 0..100 to 0.2..1.0.
     */
    private float progressToOpacity(int progress) {
        return progress / 100.0F * 0.8F + 0.2F;
    }

    private void applyShadowProgress(float opacity) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * One line of laid out text: character range in TextInfo.text, rectangle relative to the text
     * box, size factor relative to the paint size and fitting scale from layoutLines, plus
     * optional saved styles.
     */
    public class SubLineInfo implements Serializable {
        public Rect bounds;
        public int index;
        public Typeface typeface;
        public int start;
        public int end;
        /**
         * Styled line text used to build the line's layout.
         */
        public SpannableString spannedText;
        public float sizeFactor = 1.0F;
        /**
         * Fixed-width scale that makes this line as wide as the narrowest line.
         */
        public float scale = 1.0F;
        public int foregroundColor = -1;
        public int backgroundColor = 0;
        /**
         * Style kinds that applySpansToLines recreates over the line from this record's values.
         */
        private ArrayList<LayerEnums.SpanStyleType> styles = new ArrayList<>();
        public BGInfo bgInfo = null;
        public GradientInfo gradientInfo = null;
        public ShadowInfo shadowInfo = null;
    }

    /**
     * One word: its text, character range, line index, rectangle relative to the layout origin,
     * measured width along a path, size factor and optional styles.
     */
    public class SubTextInfo implements Serializable {
        public Rect bounds;
        public String text;
        public int start;
        public int end;
        public int lineIndex;
        /**
         * Width measured by layoutPathText; path drawing advances by it.
         */
        public float width;
        public float sizeFactor = 1.0F;
        public Typeface typeface = null;
        /**
         * Values that span removal compares against, so spans equal to these survive a deselect.
         */
        private int foregroundColor = -1;
        private int backgroundColor = 0;
        public BGInfo bgInfo = null;
        public GradientInfo gradientInfo = null;
        public ShadowInfo shadowInfo = null;
    }

    /**
     * Whole-text state shared by layout, touch and drawing code.
     */
    public class TextInfo implements Serializable {
        public LayerEnums.BgStyleType bgStyleType;
        public String fontPath;
        public Rect bounds;
        public StaticLayout layout;
        public TextPaint paint;
        public Spannable spannable;
        public PorterDuffXfermode xfermode;
        /**
         * Rotation in radians, used when rotationEnabled.
         */
        public float rotation;
        public Point arcStart;
        public Point arcEnd;
        private float radius;
        /**
         * Arc angles in radians, measured around the box centre.
         */
        private float startAngle;
        private float endAngle;
        public LayerEnums.TextCustomStyleType customStyleType = LayerEnums.TextCustomStyleType.TEXT_CUSTOM_FIXEDFONT;
        public LayerEnums.TextStyleType styleType = LayerEnums.TextStyleType.TEXT_STYLE_3;
        public ArrayList<SubTextInfo> words;
        public ArrayList<SubLineInfo> lines;
        public String text;
        public int color;
        public BGInfo bgInfo;
        public GradientInfo gradientInfo;
        public ShadowInfo shadowInfo;
        public OutlineInfo outlineInfo;

        public TextInfo() {
            LayerEnums.BgStyleType type = LayerEnums.BgStyleType.BG_STYLE_NONE;
            words = new ArrayList<>();
            lines = new ArrayList<>();
            text = "TAP TO ENTER TEXT";
            color = -1;
            bgInfo = null;
            gradientInfo = null;
            shadowInfo = null;
            outlineInfo = null;
        }
    }

    public class OutlineInfo implements Serializable {
        public float width;
        public int color;
    }

    public static class ShadowInfo implements Serializable {
        public float offsetX;
        public float offsetY;
        public float radius;
        public int color;
    }

    public static class GradientInfo implements Serializable {
        public float startPosition;
        public float endPosition;
        public int startColor;
        public int endColor;
        public float angle;
    }

    /**
     * Background style and colour for the box, a line or a word; drawBackgrounds merges neighbours
     * only when style, colour and opacity all match.
     */
    public class BGInfo implements Serializable {
        public LayerEnums.BgStyleType style;
        public int color = -65536;
        public float opacity = 1.0F;
    }

    /**
     * Span that switches the typeface for its range and fakes the styles the previous typeface had
     * but the new one lacks.
     */
    public class FontFamilySpan extends MetricAffectingSpan {
        private final Typeface typeface;

        public FontFamilySpan(Typeface typeface) {
            this.typeface = typeface;
        }

        private void apply(Paint paint) {
            Typeface current = paint.getTypeface();
            // fake the styles the new typeface lacks
            int missingStyle = (current != null ? current.getStyle() : 0) & ~typeface.getStyle();
            // Bit 1 is Typeface.BOLD and bit 2 Typeface.ITALIC; italic is faked with a -0.25 skew.
            if ((missingStyle & 1) != 0) {
                paint.setFakeBoldText(true);
            }
            if ((missingStyle & 2) != 0) {
                paint.setTextSkewX(-0.25F);
            }
            paint.setTypeface(typeface);
        }

        public Typeface getTypeface() {
            return typeface;
        }

        /**
         * Applied both when measuring and when drawing, so layouts account for the new font.
         */
        @Override
        public void updateDrawState(TextPaint paint) {
            apply(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint);
        }
    }
}
