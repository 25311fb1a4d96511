/*
 * Shows a photo scaled to fit the view with one editable text layer on top, lets the user move,
 * resize, restyle and bend that text by touch, and renders the text alone into a bitmap. The
 * layer's text, spannable, StaticLayout, paint, box and per-word SubTextInfo list live in a
 * TextInfo, while the curve, spline points, gradient and shadow handles are fields of the view.
 * updateLayout picks setFixedWidthText, layoutPath or layoutLines from the custom style type;
 * touch handlers then change the box, path or angles and refit through fitTextToRect,
 * fitLayoutToRect, or buildArcPath with computeSpacing. onTouch sends each event to exactly one
 * handler chosen by pathEditActive and transformMode, and all handlers share lastTouchX/Y,
 * activePointerId and isTouching. setBitmap has to come before the view is first sized, a layout
 * call before touches, and computeGradientHandles before gradient mode is drawn or touched.
 */
package com.altarel.photo.filter.editor.view;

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
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import app.callback.OpacityCallback;
import app.callback.PageCallback;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.models.Metadata;
import com.altarel.photo.filter.editor.util.Utils;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

/**
 * Besides drawing and touch, the view takes outside controls: onOpacityChanged maps a 0–100 value
 * to brushRadius, onPageSelected maps one to edgeStrength, and the SeekBar callback turns progress
 * into opacity. onTouch handles this view's own events because the constructor registers the view
 * as its own listener.
 */
public class EditTextView extends View implements OpacityCallback, PageCallback, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * White stroke shared by the box outline, unselected word boxes in edit mode, the arc spokes,
     * the spline curve in path edit and the shadow distance circle.
     */
    private Paint outlinePaint;
    /**
     * Set on ACTION_DOWN in onTextTouch when the touch lands on the arc's start handle closer than
     * any corner; it and arcEndDragging are never both set, and either one clears resizeDragging.
     */
    private boolean arcStartDragging;
    private Paint selectedOutlinePaint;
    private boolean arcEndDragging;
    private Paint handlePaint;
    /**
     * Set on ACTION_DOWN when the nearest box corner lies within 2 * touchReach; moves then drag
     * the corner named by nearestCorner.
     */
    private boolean resizeDragging;
    /**
     * Set when the touch starts on the circle path's handle; moves then turn startAngle, using
     * circleDragOrigin plus the total finger offset.
     */
    private boolean circleDragging;
    /**
     * Radius of drawn handles in pixels, 4 dp; initPaints derives touchReach, touchSlop,
     * shadowBaseSize and the stroke widths from it.
     */
    private float handleSize;
    /**
     * Hit radius base: corners, arc and circle handles and spline points count as touched within
     * twice this distance, and resizing rejects boxes that are not taller than it.
     */
    private float touchReach;
    /**
     * Handle A is the start-color knob and handle B the end-color knob; onGradientTouch keeps both
     * on one line through gradientCenter, on opposite sides.
     */
    private Point gradientHandleA;
    private Point gradientHandleB;
    /**
     * Box center at the time computeGradientHandles ran; later box moves do not update it.
     */
    private Point gradientCenter;
    /**
     * True when the gesture began within 2 * touchReach of a spline point, so moves drag only
     * pathPoints[selectedPointIndex] instead of panning or doing nothing.
     */
    private boolean pathEditMode;
    /**
     * Ends of the LinearGradient axis, each gradientRadius from gradientCenter; the start stays on
     * handle A's side and the end on handle B's.
     */
    private Point gradientStart;
    /**
     * When set, onTouch sends every event to onPathEditTouch and onDraw shows only the spline and
     * its points, without text.
     */
    private boolean pathEditActive;
    private Point gradientEnd;
    private Paint startHandlePaint;
    /**
     * When set, corner and word hit tests rotate by TextInfo.rotation and onDraw rotates the
     * canvas; findSubTextAt then selects no word at all.
     */
    private boolean rotationActive;
    private Paint endHandlePaint;
    private Paint gradientLinePaint;
    /**
     * Distances of both handles from gradientCenter, captured on ACTION_DOWN, so while one handle
     * is dragged the mirrored one keeps its own length.
     */
    private float handleADistance;
    private float handleBDistance;
    /**
     * 1.05 times the distance from the box center to its farthest corner; the gradient ends stay
     * at this distance whatever the handles do.
     */
    private float gradientRadius;
    /**
     * True when handle A was the nearer one on ACTION_DOWN; decides which handle follows the
     * finger and which is mirrored.
     */
    private boolean dragFirstHandle;
    private boolean gradientDragging;
    /**
     * Pixel size of the bitmap stored by setBitmap; its squared diagonal also seeds the "nothing
     * found yet" distance in findNearestPathPoint and findNearestCorner.
     */
    private int bitmapWidth;
    /**
     * Shadow offsets handed to setShadowLayer in drawText, recomputed by updateShadowTarget from
     * the knob's direction and distance.
     */
    private float shadowDx;
    private int bitmapHeight;
    private float shadowDy;
    /**
     * Set to TOUCH_PAN by setBitmap; onTouch lets events through while it is TOUCH_PAN even when
     * interactionState is not 1.
     */
    protected TouchMode touchMode;
    /**
     * Multiplier on the shadow blur radius (handleSize * shadowScale); setShadowScaleFromOpacity
     * keeps it between 0.8 and 2.0 for opacities 0.2 to 1.0.
     */
    private float shadowScale;
    /**
     * Upper limit for the shadow knob's distance from shadowOrigin; a seventh of it is the lower
     * limit.
     */
    private int maxShadowDistance;
    /**
     * Clamped knob distance, which is also the radius of the guide circle drawn around
     * shadowOrigin in shadow mode.
     */
    private int shadowDistance;
    private Bitmap bitmap;
    /**
     * Shadow offset length at shadowOffsetRatio 1, seven handle sizes (28 dp).
     */
    private float shadowBaseSize;
    /**
     * shadowOrigin is the fixed anchor and shadowTarget the draggable knob; the knob's direction
     * from the anchor sets the shadow direction.
     */
    private Point shadowOrigin;
    private Point shadowTarget;
    /**
     * Grab radius for the gradient and shadow knobs, ten handle sizes (40 dp), wider than the 2 *
     * touchReach (40 dp as well, but compared with < on different checks) used for text handles.
     */
    private int touchSlop;
    /**
     * True while a shadow drag that started on the knob is running.
     */
    private boolean pointDragging;
    /**
     * White fill for the rectangle, segment and circle backgrounds; drawBackground copies
     * TextInfo's xfermode onto it before each draw.
     */
    private Paint backgroundFillPaint;
    /**
     * White stroke, one handle size wide, for the lines drawn above and below text in
     * BG_STYLE_LINE.
     */
    private Paint backgroundStrokePaint;
    private Paint bitmapPaint;
    /**
     * Resized copy of the bitmap made by updateScaledBitmap and drawn centered under the text.
     */
    private Bitmap scaledBitmap;
    /**
     * Arc handle positions when the gesture began; moves add the total offset from downX/downY to
     * these instead of stepping from the last event, so rounding does not build up.
     */
    private Point initialArcStart;
    /**
     * View size minus padding, set in onSizeChanged; the layout methods center new boxes in it.
     */
    private int viewWidth;
    private Point initialArcEnd;
    private int viewHeight;
    /**
     * Start point of the circle path, set by buildArcPath; the circle's drag handle is drawn and
     * hit-tested here.
     */
    private Point circleCenter;
    private ByteBuffer pixelBuffer;
    /**
     * Copy of circleCenter taken on ACTION_DOWN, the base that circle drags add the total finger
     * offset to.
     */
    private Point circleDragOrigin;
    /**
     * Bitmap width after fitting inside the view, set in onSizeChanged; default boxes are
     * fractions of it.
     */
    private float scaledWidth = 0;
    /**
     * Bitmap height after fitting inside the view, set in onSizeChanged together with scaledWidth.
     */
    private float scaledFontSize = 0;
    /**
     * Kept between 0.2 and 1.0 by progressToOpacity.
     */
    private float opacity = 1.0f;
    /**
     * After onSizeChanged both hold the same bitmap-to-view ratio, the larger of the two axes, so
     * the fitted bitmap lies wholly inside the view.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float lastTouchX = 0;     // Last processed x position
    private float lastTouchY = 0;     // Last processed y position
    /**
     * Pointer followed by the move handlers, -1 when none; it is taken from pointer 0 on
     * ACTION_DOWN, so a second finger never takes over a gesture.
     */
    private int activePointerId = -1;
    /**
     * Cleared when a second finger goes down, which makes the handlers ignore further moves until
     * the next ACTION_DOWN.
     */
    private boolean isTouching = false;
    /**
     * Tap detector for the edit and path-edit handlers: set on ACTION_DOWN, cleared by any move or
     * second finger, and ACTION_UP acts only while it is still set.
     */
    private boolean dragging = false;
    /**
     * Corner last found by findNearestCorner: 0 top-left, 1 top-right, 2 bottom-right, 3
     * bottom-left.
     */
    private int nearestCorner = 0;
    /**
     * Index into TextInfo.subTexts of the chosen word, or -1; drawBackground limits the background
     * to that word and drawText outlines it in red.
     */
    private int selectedSubText = -1;
    /**
     * Layout line holding the selected word, from updateSelectedLine; drawBackground trims line
     * spacing off the word box unless this is the last line.
     */
    private int selectedLine = -1;
    /**
     * Colors at the two ends of the gradient; they also fill knobs A and B.
     */
    private int gradientStartColor = Color.RED;
    private int gradientEndColor = Color.BLUE;
    /**
     * Scales shadowBaseSize into the offset; updateShadowTarget sets it to the raw knob distance
     * over maxShadowDistance minus 0.6, which is minScaleRatio plus half of what remains.
     */
    private float shadowOffsetRatio = 1;
    private float minScaleRatio = 0.2f;
    /**
     * Extra pixels between lines for every StaticLayout built here; drawBackground also takes it
     * off the bottom of every line but the last.
     */
    private float lineSpacingAdd = 8;
    private float lineSpacingMult = 1;
    /**
     * Chooses the handler onTouch uses and the overlays that onDraw and drawText add.
     */
    private LayerEnums.TextTransformMode transformMode = LayerEnums.TextTransformMode.TEXT_RESIZE_MODE;
    /**
     * onTouch handles events only while this is 1 or touchMode is TOUCH_PAN.
     */
    private int interactionState = 1;
    /**
     * Replaced by a fresh instance in restoreFromMetadata and getTextBitmap, so any reference kept
     * to an older TextInfo stops reflecting the layer.
     */
    private TextInfo textInfo = new TextInfo();
    /**
     * Position of the last ACTION_DOWN; arc and circle drags measure the total finger offset from
     * here.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * Curve for path styles, an arc or circle from buildArcPath or a spline from
     * rebuildSplinePath; words are drawn along it one after another.
     */
    private Path textPath = new Path();
    /**
     * Length of textPath, refreshed each time the path is rebuilt; text size and word gaps are
     * fitted to it.
     */
    private float pathLength = 0;
    /**
     * Space left between neighbouring words along the path, so that words plus gaps fill
     * pathLength.
     */
    private float pathGap = 0;
    /**
     * Start and end points of each word along textPath, rebuilt by findSegmentAt on every tap.
     */
    private ArrayList<ArrayList<Point>> segmentHandles = new ArrayList<ArrayList<Point>>();
    /**
     * Spline point nearest the last touch, or -1; set by findNearestPathPoint.
     */
    private int selectedPointIndex = -1;
    /**
     * Spline points in view coordinates; rebuildSplinePath fills four defaults when the list is
     * empty.
     */
    private ArrayList<PointF> pathPoints = new ArrayList<PointF>();
    /**
     * Share of the path length left free: fitTextSizeToWidth aims the text at 80% of the path
     * minus 20 px.
     */
    private float textPaddingRatio = 0.2f;
    /**
     * brushRadius and edgeStrength run from 1 to 20 and their progress values from 0 to 100; the
     * start value 10 maps to progress 50.
     */
    private int brushRadius;
    private int edgeStrength;
    private int brushRadiusProgress;
    private int edgeStrengthProgress;
    /**
     * Receives the view and bitmap sizes in onSizeChanged.
     */
    private ScaleUtils imageScaler;
    private Context context;

    /**
     * Added to negative atan2 results so stored angles are never negative.
     */
    private final float TWO_PI = (float) (2 * Math.PI);

    /**
     * setWillNotDraw(false) makes the framework call onDraw for this view, and the view registers
     * itself as its own touch listener; brush radius and edge strength start at 10, shown as
     * progress 50 (10 * 100 / 20).
     */
    public EditTextView(Context context) {
        super(context);
        setWillNotDraw(false);
        setOnTouchListener(this);
        brushRadius = 10;
        edgeStrength = 10;
        brushRadiusProgress = 10 * 100 / 20;
        edgeStrengthProgress = 10 * 100 / 20;
        imageScaler = new ScaleUtils();
        shadowOrigin = new Point();
        shadowTarget = new Point();
        // Stored before initPaints, which reads it to convert dp to pixels.
        this.context = context;
        initPaints();
    }

    // Splits the text near the given break positions, preferring the closest space.
    private ArrayList<String> splitIntoLines(String text, ArrayList<Integer> breakWidths) {
        ArrayList<String> lines = new ArrayList<String>();
        // Only the first count - 1 entries are cut positions, each counted from the start of the
        // text still left; the remainder after the last cut is the final line. Example: "HELLO BIG
        // WORLD" with [7, 7] cuts once near 7: spaces lie at 9 ahead and 5 behind, equally far, so
        // the forward one wins, giving "HELLO BIG" and "WORLD".
        int count = breakWidths.size();
        text.length();
        char[] chars = text.toCharArray();
        for (int i = 0; i < count - 1; i++) {
            int breakPos = breakWidths.get(i).intValue();
            int lastIndex = text.length() - 1;
            // Clamps the cut to the last character so both scans start inside the text.
            if (breakPos > lastIndex) {
                breakPos = lastIndex;
            }
            // Scans forward to the first space at or after the cut, stopping at the last character
            // if none comes.
            int nextSpace = breakPos;
            while (true) {
                if (nextSpace >= lastIndex) {
                    nextSpace = lastIndex;
                    break;
                }
                if (chars[nextSpace] == ' ') {
                    break;
                }
                nextSpace++;
            }
            int splitPos = breakPos;
            // Scans backward to a space at or before the cut; running past the start leaves 0.
            while (true) {
                if (splitPos < 0) {
                    splitPos = 0;
                    break;
                }
                if (chars[splitPos] == ' ') {
                    break;
                }
                splitPos--;
            }
            // The forward space wins when it is no farther than the backward one, and always when
            // no space lies behind.
            if (splitPos == 0 || nextSpace - breakPos <= breakPos - splitPos) {
                splitPos = nextSpace;
            }
            // When the cut is taken at the end with no space ahead, it moves one character right so
            // the last character stays in the line. An empty text therefore yields an empty list.
            if (splitPos == lastIndex) {
                splitPos++;
            }
            String line = text.substring(0, splitPos);
            // Empty pieces, which come from a cut at position 0, are dropped.
            if (!line.equals("")) {
                lines.add(line);
            }
            // Steps past the space at the cut so the next line does not begin with it.
            splitPos++;
            // The cut consumed the whole text, so nothing is left for a final line.
            if (splitPos >= text.length()) {
                text = null;
                break;
            }
            text = text.substring(splitPos);
            chars = text.toCharArray();
        }
        if (text != null && !text.equals("")) {
            lines.add(text);
        }
        return lines;
    }

    /**
     * Drags one gradient knob: the other knob and both gradient ends swing to the opposite side so
     * the axis always passes through gradientCenter; only the direction follows the finger, while
     * the gradient length stays gradientRadius.
     */
    private boolean onGradientTouch(View view, MotionEvent event) {
        // ANDing the raw action with its masked form leaves just the masked action, so a second
        // finger arrives as ACTION_POINTER_DOWN with its index bits removed.
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                isTouching = true;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                pointDragging = false;
                activePointerId = event.getPointerId(0);
                float distanceToA = distanceToPoint(lastTouchX, lastTouchY, gradientHandleA);
                float distanceToB = distanceToPoint(lastTouchX, lastTouchY, gradientHandleB);
                gradientDragging = false;
                // A drag starts only when a knob lies within touchSlop of the touch; the nearer
                // knob wins.
                if (distanceToA < touchSlop || distanceToB < touchSlop) {
                    dragFirstHandle = distanceToA < distanceToB;
                    gradientDragging = true;
                    handleADistance = (float) Math.sqrt((gradientHandleA.x - gradientCenter.x) * (gradientHandleA.x - gradientCenter.x) + (gradientHandleA.y - gradientCenter.y) * (gradientHandleA.y - gradientCenter.y));
                    handleBDistance = (float) Math.sqrt((gradientHandleB.x - gradientCenter.x) * (gradientHandleB.x - gradientCenter.x) + (gradientHandleB.y - gradientCenter.y) * (gradientHandleB.y - gradientCenter.y));
                }
                break;
            }
            // A second finger ends the gesture: with isTouching false, moves are ignored until a
            // new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_DOWN:
                isTouching = false;
                break;
            case MotionEvent.ACTION_UP:
                if (isTouching) {
                    activePointerId = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouching) {
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex != -1) {
                        int x = (int) event.getX(pointerIndex);
                        int y = (int) event.getY(pointerIndex);
                        if (gradientDragging) {
                            // Steps are measured from the last processed position and truncated to
                            // whole pixels.
                            int dX = x - (int) lastTouchX;
                            int dY = y - (int) lastTouchY;
                            if (dragFirstHandle) {
                                int newX = gradientHandleA.x + dX;
                                int newY = gradientHandleA.y + dY;
                                // Unit vector from the center to the dragged knob. Example: center
                                // (100, 100), gradientRadius 50, A moved to (100, 40) gives (0,
                                // -1), so B goes to (100, 100 + handleBDistance), gradientStart to
                                // (100, 50) and gradientEnd to (100, 150).
                                float dy = newY - gradientCenter.y;
                                float dx = newX - gradientCenter.x;
                                float d = (float) Math.sqrt(dx * dx + dy * dy);
                                float ny = dy / d;
                                float nx = dx / d;
                                gradientHandleA.x = newX;
                                gradientHandleA.y = newY;
                                // keep the other handle and the gradient ends on the same line through the center
                                gradientHandleB.x = gradientCenter.x - (int) (handleBDistance * nx);
                                gradientHandleB.y = gradientCenter.y - (int) (handleBDistance * ny);
                                gradientEnd.x = gradientCenter.x - (int) (gradientRadius * nx);
                                gradientEnd.y = gradientCenter.y - (int) (gradientRadius * ny);
                                gradientStart.x = gradientCenter.x + (int) (nx * gradientRadius);
                                gradientStart.y = gradientCenter.y + (int) (gradientRadius * ny);
                            } else {
                                // Mirror of the branch above; gradientStart still ends on knob A's
                                // side and gradientEnd on knob B's.
                                int newX = gradientHandleB.x + dX;
                                int newY = gradientHandleB.y + dY;
                                float dy = newY - gradientCenter.y;
                                float dx = newX - gradientCenter.x;
                                float d = (float) Math.sqrt(dx * dx + dy * dy);
                                float ny = dy / d;
                                float nx = dx / d;
                                gradientHandleB.x = newX;
                                gradientHandleB.y = newY;
                                gradientHandleA.x = gradientCenter.x - (int) (handleADistance * nx);
                                gradientHandleA.y = gradientCenter.y - (int) (handleADistance * ny);
                                gradientStart.x = gradientCenter.x - (int) (gradientRadius * nx);
                                gradientStart.y = gradientCenter.y - (int) (gradientRadius * ny);
                                gradientEnd.x = gradientCenter.x + (int) (nx * gradientRadius);
                                gradientEnd.y = gradientCenter.y + (int) (gradientRadius * ny);
                            }
                            // Updated only while a knob is dragged; otherwise the last position
                            // stays at the ACTION_DOWN point.
                            lastTouchX = x;
                            lastTouchY = y;
                        }
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
        }
        return true;
    }

    /**
     * Edits the spline directly: a tap with no movement adds a point, and a drag that starts
     * within 2 * touchReach of a point moves that point.
     */
    private boolean onPathEditTouch(View view, MotionEvent event) {
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                dragging = true;
                lastTouchX = event.getX();
                lastTouchY = event.getY();

                pathEditMode = false;
                activePointerId = event.getPointerId(0);
                // findNearestPathPoint also stores the hit point's index in selectedPointIndex,
                // which both the move and addPathPoint use.
                if (findNearestPathPoint(lastTouchX, lastTouchY) < touchReach * 2) {
                    pathEditMode = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = false;
                isTouching = false;
                break;
            case MotionEvent.ACTION_UP:
                // Still set only when no move or second finger came between down and up, so
                // lastTouchX/Y hold the tap position.
                if (dragging) {
                    // just add point to spline path
                    if (pathPoints.size() < 2) {
                        pathPoints.add(new PointF(lastTouchX, lastTouchY));
                    } else {
                        addPathPoint(lastTouchX, lastTouchY);
                    }
                    // A curve needs at least two points, so with fewer nothing is rebuilt or
                    // redrawn.
                    if (pathPoints.size() > 1) {
                        rebuildSplinePath();
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Any movement turns the gesture into a drag, so the following ACTION_UP adds no
                // point.
                dragging = false;
                if (isTouching) {
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex != -1) {
                        int x = (int) event.getX(pointerIndex);
                        int y = (int) event.getY(pointerIndex);
                        int dX = x - (int) lastTouchX;
                        int dY = y - (int) lastTouchY;
                        // Away from a point the move only tracks the finger and pathPoints stays
                        // unchanged.
                        if (pathEditMode) {
                            PointF point = pathPoints.get(selectedPointIndex);
                            PointF pt = new PointF(point.x + dX, point.y + dY);
                            pathPoints.set(selectedPointIndex, pt);
                        }
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                    // Runs even when the tracked pointer was not found in this event.
                    rebuildSplinePath();
                    invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * Drags the shadow knob around shadowOrigin: each step moves the knob by the finger's delta,
     * then updateShadowTarget snaps it to the allowed distance and recomputes the shadow offset.
     */
    private boolean onShadowTouch(View view, MotionEvent event) {
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                pointDragging = false;
                activePointerId = event.getPointerId(0);
                // The drag starts only when the touch is within touchSlop of the knob.
                if (distanceToPoint(lastTouchX, lastTouchY, shadowTarget) < touchSlop) {
                    pointDragging = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isTouching = false;
                break;
            case MotionEvent.ACTION_UP:
                if (isTouching) {
                    activePointerId = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouching) {
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex != -1) {
                        int x = (int) event.getX(pointerIndex);
                        int y = (int) event.getY(pointerIndex);
                        if (pointDragging) {
                            int dX = x - (int) lastTouchX;
                            int dY = y - (int) lastTouchY;
                            // The finger's delta is added to the knob's last snapped position, not
                            // to the finger's own position.
                            shadowTarget.x += dX;
                            shadowTarget.y += dY;
                            lastTouchX = x;
                            lastTouchY = y;
                            updateShadowTarget();
                        }
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
        }
        return true;
    }

    /**
     * Serves spline styles in resize mode: a drag starting within 2 * touchReach of a point moves
     * that point, any other drag moves every point and so the whole curve; each step rebuilds the
     * path and refits the text to it.
     */
    private boolean onPathPointTouch(View view, MotionEvent event) {
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                downX = event.getX();
                downY = event.getY();

                pathEditMode = false;
                activePointerId = event.getPointerId(0);

                float distance = findNearestPathPoint(lastTouchX, lastTouchY);
                if (distance < touchReach * 2) {
                    pathEditMode = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                isTouching = false;
                break;
            case MotionEvent.ACTION_UP:
                if (isTouching) {
                    activePointerId = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouching) {
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex != -1) {
                        int x = (int) event.getX(pointerIndex);
                        int y = (int) event.getY(pointerIndex);
                        int dX = x - (int) lastTouchX;
                        int dY = y - (int) lastTouchY;
                        if (pathEditMode) {
                            PointF point = pathPoints.get(selectedPointIndex);
                            PointF pt = new PointF(point.x + dX, point.y + dY);
                            pathPoints.set(selectedPointIndex, pt);
                        } else {
                            // Away from any point the whole spline pans by the same delta.
                            for (int i = 0; i < pathPoints.size(); i++) {
                                PointF point = pathPoints.get(i);
                                PointF pt = new PointF(point.x + dX, point.y + dY);
                                pathPoints.set(i, pt);
                            }
                        }
                        lastTouchX = x;
                        lastTouchY = y;

                        // rebuildSplinePath must run first, because computeSpacing fits text size
                        // and word gap to the pathLength it sets.
                        rebuildSplinePath();
                        computeSpacing();
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
        }
        return true;
    }

    /**
     * Handles the text box in resize mode for every style but splines: ACTION_DOWN decides between
     * corner resize, arc end drag, circle handle drag and plain move, and each move then rebuilds
     * the layout or the curve to match.
     */
    private boolean onTextTouch(View view, MotionEvent event) {
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                downX = event.getX();
                downY = event.getY();

                resizeDragging = false;
                circleDragging = false;

                arcStartDragging = false;
                arcEndDragging = false;
                activePointerId = event.getPointerId(0);

                // Also records in nearestCorner which corner it was, for the move step.
                float distanceToCorner = findNearestCorner(lastTouchX, lastTouchY);
                if (distanceToCorner < touchReach * 2) {
                    resizeDragging = true;
                }
                // For arcs only the nearer end handle is considered, and it beats the corner only
                // when it is closer than the corner and still within reach.
                if (isPathArc()) {
                    float distanceToHandleA = distanceToPoint(lastTouchX, lastTouchY, getTextInfo().arcStart);
                    float distanceToHandleB = distanceToPoint(lastTouchX, lastTouchY, getTextInfo().arcEnd);
                    if (distanceToHandleA < distanceToHandleB) {
                        if (distanceToHandleA < distanceToCorner && distanceToHandleA < touchReach * 2) {
                            arcStartDragging = true;
                            resizeDragging = false;
                        }
                    } else {
                        if (distanceToHandleB < distanceToCorner && distanceToHandleB < touchReach * 2) {
                            arcEndDragging = true;
                            resizeDragging = false;
                        }
                    }
                    // Snapshots are taken on every arc touch because the move step computes handle
                    // positions from them plus the total offset.
                    initialArcStart = new Point(getTextInfo().arcStart.x, getTextInfo().arcStart.y);
                    initialArcEnd = new Point(getTextInfo().arcEnd.x, getTextInfo().arcEnd.y);
                } else if (isPathCircle()) {
                    float distanceToCenter = distanceToPoint(lastTouchX, lastTouchY, circleCenter);
                    if (distanceToCenter < distanceToCorner && distanceToCenter < touchReach * 2) {
                        circleDragging = true;
                        circleDragOrigin = new Point(circleCenter.x, circleCenter.y);
                        resizeDragging = false;
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                isTouching = false;
                break;
            case MotionEvent.ACTION_UP:
                if (isTouching) {
                    // Path styles keep the dragged box; other styles shrink the box to the laid
                    // out text after a resize, centered on the old box. Example: box (100, 100,
                    // 500, 400) with a 360 x 240 layout becomes (120, 130, 480, 370).
                    if (!isPathStyle()) {
                        if (resizeDragging) {
                            // shrink the bounds to the laid out text
                            Rect bounds = getTextInfo().bounds;
                            StaticLayout layout = getTextInfo().layout;
                            int layoutWidth = layout.getWidth();
                            int layoutHeight = layout.getHeight();

                            int leftx = bounds.left + (bounds.width() - layoutWidth) / 2;
                            int topy = bounds.top + (bounds.height() - layoutHeight) / 2;
                            Rect smallerRect = new Rect(leftx, topy, leftx + layoutWidth, topy + layoutHeight);
                            getTextInfo().bounds = smallerRect;
                            invalidate();
                        }
                        // Cleared only for non-path styles; path styles keep the id until the next
                        // ACTION_DOWN replaces it.
                        activePointerId = -1;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouching) {
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex != -1) {
                        int x = (int) event.getX(pointerIndex);
                        int y = (int) event.getY(pointerIndex);
                        // dX/dY are the step from the previous event and drive resize and move;
                        // startdX/startdY are the total offset since ACTION_DOWN and drive the arc
                        // and circle drags.
                        int dX = x - (int) lastTouchX;
                        int dY = y - (int) lastTouchY;
                        int startdX = x - (int) downX;
                        int startdY = y - (int) downY;
                        Rect baseRect = getTextInfo().bounds;
                        if (resizeDragging) {
                            Rect newRect = new Rect();

                            // The chosen corner follows the delta while the opposite edges stay
                            // put; the delta is applied along screen axes even when the box is
                            // rotated.
                            if (nearestCorner == 0) {
                                newRect.left = baseRect.left + dX;
                                newRect.top = baseRect.top + dY;
                                newRect.right = baseRect.right;
                                newRect.bottom = baseRect.bottom;
                            } else if (nearestCorner == 1) {
                                newRect.left = baseRect.left;
                                newRect.bottom = baseRect.bottom;
                                newRect.right = baseRect.right + dX;
                                newRect.top = baseRect.top + dY;
                            } else if (nearestCorner == 2) {
                                newRect.left = baseRect.left;
                                newRect.top = baseRect.top;
                                newRect.right = baseRect.right + dX;
                                newRect.bottom = baseRect.bottom + dY;
                            } else if (nearestCorner == 3) {
                                newRect.right = baseRect.right;
                                newRect.top = baseRect.top;
                                newRect.left = baseRect.left + dX;
                                newRect.bottom = baseRect.bottom + dY;
                            }
                            // Rejects sizes that would collapse the box: height must exceed
                            // touchReach and width must exceed 2 * touchReach (20 dp and 40 dp).
                            if (newRect.height() > touchReach && newRect.width() > touchReach * 2) {
                                getTextInfo().bounds = newRect;
                                // Spline styles never reach this handler, so path styles here are
                                // arc and circle, and their curve is rebuilt inside the new box
                                // before the text is refit.
                                if (isPathStyle()) {
                                    buildArcPath(getTextInfo().bounds);
                                    computeSpacing();
                                } else {
                                    // Fixed-width text is re-split and sized line by line; other
                                    // styles scale the whole layout to the new height.
                                    if (isFixedWidthStyle()) {
                                        fitTextToRect();
                                    } else {
                                        fitLayoutToRect();
                                    }
                                }
                            }
                        } else if (circleDragging) {
                            // Angle from the box center to the handle's start position plus the
                            // finger's total offset. Example: center (200, 200), handle at (300,
                            // 200), finger moved (0, 100) gives atan2(100, 100) = π/4.
                            float cx = baseRect.centerX();
                            float cy = baseRect.centerY();
                            Point pt = new Point(circleDragOrigin.x + startdX, circleDragOrigin.y + startdY);
                            float dy = pt.y - cy;
                            float dx = pt.x - cx;
                            getTextInfo().startAngle = (float) Math.atan2(dy, dx);
                            getTextInfo().startAngle = getTextInfo().startAngle < 0 ? getTextInfo().startAngle + TWO_PI : getTextInfo().startAngle;
                            // leave a small gap so the circle does not close
                            getTextInfo().endAngle = getTextInfo().startAngle + 5.969026f;
                            buildArcPath(getTextInfo().bounds);
                            computeSpacing();
                        } else if (arcStartDragging || arcEndDragging) {
                            // Only the dragged end's angle changes; the other end keeps its angle,
                            // so the sweep grows or shrinks.
                            float cx = baseRect.centerX();
                            float cy = baseRect.centerY();
                            Point a = new Point(initialArcStart.x + startdX, initialArcStart.y + startdY);
                            Point b = new Point(initialArcEnd.x + startdX, initialArcEnd.y + startdY);
                            if (arcStartDragging) {
                                float dy = a.y - cy;
                                float dx = a.x - cx;
                                float angle = (float) Math.atan2(dy, dx);
                                getTextInfo().startAngle = angle < 0 ? angle + TWO_PI : angle;
                            } else {
                                float dy = b.y - cy;
                                float dx = b.x - cx;
                                getTextInfo().endAngle = (float) Math.atan2(dy, dx);
                                getTextInfo().endAngle = getTextInfo().endAngle < 0 ? getTextInfo().endAngle + TWO_PI : getTextInfo().endAngle;
                            }
                            buildArcPath(getTextInfo().bounds);
                            computeSpacing();
                        } else {
                            // A plain drag offsets the box, then the layout or curve is refit so
                            // it follows the box.
                            Rect r = new Rect(baseRect);
                            r.offset(dX, dY);
                            getTextInfo().bounds = r;
                            if (isPathStyle()) {
                                buildArcPath(getTextInfo().bounds);
                                computeSpacing();
                            } else {
                                if (isFixedWidthStyle()) {
                                    fitTextToRect();
                                } else {
                                    fitLayoutToRect();
                                }
                            }
                        }
                        // Updated in every branch so the next step is measured from this event.
                        lastTouchX = x;
                        lastTouchY = y;
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
        }
        return true;
    }

    /**
     * Styles a word by tapping: ACTION_DOWN picks the word under the finger, and ACTION_UP, if
     * nothing moved, applies a randomly chosen style to it.
     */
    private boolean onTextEditTouch(View view, MotionEvent event) {
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // Path words are picked by the nearest word end along the curve, other styles by
                // the word box that contains the touch.
                if (isPathStyle()) {
                    findSegmentAt((int) lastTouchX, (int) lastTouchY);
                } else {
                    findSubTextAt((int) lastTouchX, (int) lastTouchY);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (selectedSubText >= 0) {

                        // 0 foreground, 1 background shape, 2 font style, 3 size factor;
                        // fixed-width text draws from 0 to 2, so it never gets the size factor.
                        int selectType = new Random().nextInt(4);

                        if (isFixedWidthStyle()) {
                            selectType = new Random().nextInt(3);
                        }

                        LayerEnums.SpanStyleType styleType = LayerEnums.SpanStyleType.Span_Foreground;
                        if (selectType == 1) {
                            styleType = LayerEnums.SpanStyleType.Span_Background_Shape;
                        }
                        if (selectType == 2) {
                            styleType = LayerEnums.SpanStyleType.Span_TextFontStyle;
                        }
                        if (selectType == 3) {
                            styleType = LayerEnums.SpanStyleType.Span_TextSizeFactor;
                        }

                        // Path words are colored yellow instead, since drawPathText paints each
                        // word with its own SubTextInfo color.
                        if (isPathStyle()) {
                            getTextInfo().subTexts.get(selectedSubText).color = Color.YELLOW;
                            invalidate();
                        } else {
                            applySpanStyle(styleType);
                            invalidate();
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = false;
                break;
        }
        return true;
    }

    /**
     * All sizes derive from handleSize (4 dp): stroke 2 dp, reach touchReach 20 dp, shadow base
     * 28 dp, touchSlop 40 dp. At density 2 that is 8 px handles, 40 px reach and 80 px slop.
     */
    private void initPaints() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        handleSize = Utils.dpToPixelsWithContext(context, 4);

        ContextCompat.getColor(context, R.color.colorAccent);

        // Solid red dots for box corners, arc ends, the circle handle, spline points and the
        // shadow knobs.
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.RED);
        handlePaint.setStyle(Paint.Style.FILL);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(handleSize * 0.5f);

        // Red outline that marks the selected word in edit mode.
        selectedOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedOutlinePaint.setColor(Color.RED);
        selectedOutlinePaint.setStyle(Paint.Style.STROKE);
        selectedOutlinePaint.setStrokeWidth(handleSize * 0.5f);

        pixelBuffer = ByteBuffer.allocateDirect(8);
        pixelBuffer.put(new byte[]{
                (byte) 0xff, 0x01, (byte) 0xff,
                (byte) 0xff, 0x01, 0x01,
                0x01, (byte) 0xff});
        pixelBuffer.position(0);

        touchReach = handleSize * 5;
        shadowBaseSize = handleSize * 7;
        Color.argb(0xff, 0x00, 0x00, 0x00);

        touchSlop = (int) (handleSize * 10);
        shadowScale = 1;
        backgroundFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundFillPaint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));
        backgroundFillPaint.setStyle(Paint.Style.FILL);

        backgroundStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundStrokePaint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));
        backgroundStrokePaint.setStyle(Paint.Style.STROKE);
        backgroundStrokePaint.setStrokeWidth(handleSize);

        bitmapPaint = new Paint();
    }

    private boolean isPathArc() {
        return getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_ARC;
    }

    private boolean isPathCircle() {
        return getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_CIRCLE;
    }

    private boolean isPathSpline() {
        return getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_SPLINE;
    }

    // Rotates point around pivot by angle (radians).
    private Point rotatePoint(Point point, Point pivot, float angle) {
        // Standard 2D rotation about the pivot; with screen y pointing down, a positive angle
        // turns clockwise. Example: (110, 100) about (100, 100) by π/2 gives (100, 110). Results
        // are truncated to whole pixels.
        Point result = new Point();
        double dx = point.x - pivot.x;
        double dy = point.y - pivot.y;
        double a = angle;
        double rx = Math.cos(a) * dx - Math.sin(a) * dy;
        double ry = dx * Math.sin(a) + dy * Math.cos(a);
        result.x = (int) (rx + pivot.x);
        result.y = (int) (ry + pivot.y);
        return result;
    }

    // Splits the text into lines and gives each line its own size so that all lines fill the width.
    private void fitTextToRect() {
        Rect bounds = getTextInfo().bounds;
        TextPaint textPaint = getTextInfo().textPaint;
        String s = getTextInfo().text;
        Spannable spannable = getTextInfo().spannable;
        // 8 sp in pixels, the reference size every measurement below scales from.
        float baseSize = toScaledPixels(8.0f);
        textPaint.setTextSize(baseSize);
        int width = bounds.width();
        // Width and height fall back to 50 px when the box is smaller.
        int minSize = 50;
        int maxLineWidth;
        if (width < 50) {
            maxLineWidth = 50;
        } else {
            maxLineWidth = bounds.width();
        }
        int containerHeight = bounds.height() >= 50 ? bounds.height() : minSize;
        int layoutWidth = maxLineWidth;
        // First guess scales the size by the square root of the height ratio. Example: a 400 px
        // box and a 100 px layout at the base size give a factor of 2.
        int height = new StaticLayout(s, textPaint, layoutWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMult, lineSpacingAdd, false).getHeight();
        float containerHeightF = containerHeight;
        textPaint.setTextSize((float) Math.sqrt(containerHeightF / height) * baseSize);
        // Line count at that size, capped at the word count, sets how many lines the text is split
        // into.
        int lineCount = new StaticLayout(s, textPaint, layoutWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMult, lineSpacingAdd, false).getLineCount();
        String[] words = s.split("\\s+");
        int lines = lineCount > words.length ? words.length : lineCount;
        int length = s.length();
        // The text length stands in for containerWidth, so widths come back as character positions
        // for splitIntoLines. Example: "TAP TO ENTER TEXT" (17 chars) in three fixed-width lines
        // gets cuts of 5, giving "TAP TO", "ENTER" and "TEXT".
        ArrayList<String> s1 = splitIntoLines(s, computeSubTextWidths(getTextInfo().styleType, lines, length));
        s1.size();
        ArrayList<Float> subTextPointSize = new ArrayList<Float>();
        int totalHeight = 0;
        for (int i = 0; i < s1.size(); i++) {
            String ss = s1.get(i);
            textPaint.setTextSize(baseSize);
            Rect subrect = new Rect();
            // Each line is first scaled so its measured ink width reaches maxLineWidth, then
            // reduced a pixel at a time until it is at least 10 px narrower.
            textPaint.getTextBounds(ss, 0, ss.length(), subrect);
            float newSize = (float) maxLineWidth / subrect.width() * baseSize;
            textPaint.setTextSize(newSize);
            textPaint.getTextBounds(ss, 0, ss.length(), subrect);
            while (subrect.width() > maxLineWidth - 10) {
                newSize -= 1;
                textPaint.setTextSize(newSize);
                textPaint.getTextBounds(ss, 0, ss.length(), subrect);
            }
            // verify new size still fits on one line
            StaticLayout staticLayout = new StaticLayout(ss, textPaint, maxLineWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMult, lineSpacingAdd, false);
            while (staticLayout.getLineCount() > 1) {
                newSize -= 0.5f;
                textPaint.setTextSize(newSize);
                staticLayout = new StaticLayout(s1.get(i), textPaint, maxLineWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMult, lineSpacingAdd, false);
            }
            // Heights of the one-line layouts add up to the height of the stacked block.
            totalHeight += staticLayout.getHeight();
            subTextPointSize.add(Float.valueOf(newSize));
        }
        float heightFactor = totalHeight / containerHeightF;
        if (heightFactor > 1) {
            // text block is too tall, recompute sizes to make it smaller
            ArrayList<Integer> subTextWidth = new ArrayList<Integer>();
            // Every size shrinks by the height factor, and maxLineWidth drops to the narrowest
            // shrunk line.
            for (int i = 0; i < subTextPointSize.size(); i++) {
                float scaledSize = subTextPointSize.get(i) / heightFactor;
                textPaint.setTextSize(scaledSize);
                String ss = s1.get(i);
                Rect subrect = new Rect();
                textPaint.getTextBounds(ss, 0, ss.length(), subrect);
                if (subrect.width() < maxLineWidth) {
                    maxLineWidth = subrect.width();
                }
                subTextWidth.add(Integer.valueOf(subrect.width()));
                subTextPointSize.set(i, scaledSize);
            }
            // Each line is then rescaled to that common width, less one point, and nudged down
            // until it fits on one line.
            for (int i = 0; i < s1.size(); i++) {
                String ss = s1.get(i);
                float widthFactor = (float) maxLineWidth / subTextWidth.get(i).intValue();
                float scaledSize = subTextPointSize.get(i) * widthFactor - 1;
                textPaint.setTextSize(scaledSize);
                StaticLayout staticLayout = new StaticLayout(ss, textPaint, maxLineWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMult, lineSpacingAdd, false);
                while (staticLayout.getLineCount() > 1) {
                    scaledSize -= 0.5f;
                    textPaint.setTextSize(scaledSize);
                    staticLayout = new StaticLayout(ss, textPaint, maxLineWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMult, lineSpacingAdd, false);
                }
                subTextPointSize.set(i, scaledSize);
            }
        }
        // The smallest line size becomes the paint size and each line's span factor is its own
        // size over that, so the smallest line has factor 1. Example: sizes 40 and 60 give factors
        // 1 and 1.5.
        float finalPointSize = 10000;
        for (int i = 0; i < subTextPointSize.size(); i++) {
            if (subTextPointSize.get(i) < finalPointSize) {
                finalPointSize = subTextPointSize.get(i);
            }
        }
        textPaint.setTextSize(finalPointSize);

        // remove previous subText styling
        RelativeSizeSpan[] oldSpans = spannable.getSpans(0, s.length(), RelativeSizeSpan.class);
        for (int i = 0; i < oldSpans.length; i++) {
            spannable.removeSpan(oldSpans[i]);
        }

        ArrayList<SubTextInfo> subTextInfos = getTextInfo().subTexts;
        int pos = 0;
        // pos walks subTexts in word order; the split lines must hold the same words as subTexts,
        // or get(pos) runs past the end of the list.
        for (int i = 0; i < s1.size(); i++) {
            float fixedSubTextSize = subTextPointSize.get(i) / finalPointSize;
            String[] sa = s1.get(i).split("\\s+");
            for (int k = 0; k < sa.length; k++) {
                SubTextInfo subTextInfo = subTextInfos.get(pos);
                subTextInfo.sizeFactor = fixedSubTextSize;
                spannable.setSpan(new RelativeSizeSpan(fixedSubTextSize), subTextInfo.start, subTextInfo.end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                pos++;
            }
        }
        // Built at the final maxLineWidth, which after the height pass can be narrower than the
        // box.
        StaticLayout staticLayout = new StaticLayout(spannable, textPaint, maxLineWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMult, lineSpacingAdd, false);
        getTextInfo().spannable = spannable;
        getTextInfo().layout = staticLayout;
    }

    /**
     * The custom style picks the path: fixed width fits text into a w x h box centered in the
     * view, path styles lay words along a curve, and the rest wrap at 70% of the view width; w and
     * h matter only for fixed width.
     */
    private void updateLayout(int w, int h) {
        if (isFixedWidthStyle()) {
            setFixedWidthText(getTextInfo().text, w, h);
        } else if (isPathStyle()) {
            layoutPath(getTextInfo().text);
        } else {
            layoutLines(getTextInfo().text);
        }
        invalidate();
    }

    /**
     * Refits the text to the current pathLength and spreads the leftover length evenly between
     * words. Example: pathLength 600 and words measuring 150, 140 and 130 leave 180, so each of
     * the two gaps is 90.
     */
    private void computeSpacing() {
        TextPaint textPaint = getTextInfo().textPaint;
        fitTextSizeToWidth(getTextInfo().text, pathLength, textPaint, textPaddingRatio);
        ArrayList<SubTextInfo> subTextInfos = getTextInfo().subTexts;
        float sum = 0;
        for (int i = 0; i < subTextInfos.size(); i++) {
            SubTextInfo subTextInfo = subTextInfos.get(i);
            subTextInfo.width = textPaint.measureText(subTextInfo.text);
            sum += subTextInfo.width;
        }
        pathGap = (pathLength - sum) / (subTextInfos.size() - 1);
    }

    /**
     * Snaps the shadow knob onto a circle around shadowOrigin whose radius is the knob distance
     * clamped between a seventh of maxShadowDistance and maxShadowDistance, then sets the offset.
     * Example: origin (0, 0), knob (300, 400), max 350: d is 500, the knob moves to (210, 280),
     * shadowOffsetRatio is 500 / 350 - 0.6 ≈ 0.83, and the offset points along (0.6, 0.8).
     */
    private void updateShadowTarget() {
        float d = (float) Math.sqrt((shadowTarget.x - shadowOrigin.x) * (shadowTarget.x - shadowOrigin.x) + (shadowTarget.y - shadowOrigin.y) * (shadowTarget.y - shadowOrigin.y));
        int distance = (int) d;
        shadowDistance = distance;
        // clamp shadowDistance to maxShadowDistance
        if (distance > maxShadowDistance) {
            distance = maxShadowDistance;
        }
        shadowDistance = distance;
        shadowDistance = distance < maxShadowDistance / 7 ? maxShadowDistance / 7 : distance;
        // Uses the distance from before clamping.
        shadowOffsetRatio = d / maxShadowDistance - (minScaleRatio + (1 - minScaleRatio) / 2);
        float dy = shadowTarget.y - shadowOrigin.y;
        float dx = shadowTarget.x - shadowOrigin.x;
        d = (float) Math.sqrt(dx * dx + dy * dy);
        dx /= d;
        dy /= d;
        // project shadowTarget point onto origin circle
        shadowTarget.x = shadowOrigin.x + (int) (shadowDistance * dx);
        shadowTarget.y = shadowOrigin.y + (int) (shadowDistance * dy);
        float factor = shadowOffsetRatio;
        shadowDx = shadowBaseSize * factor * dx;
        shadowDy = shadowBaseSize * factor * dy;
    }

    private void setShadowScaleFromOpacity(float opacity) {
        // Linear map: opacity 0.2 gives 0.8 and 1.0 gives 2.0.
        shadowScale = opacity * 1.5f + 0.5f;
    }

    /**
     * Rebuilds the layout no narrower than the widest word, refreshes word boxes, then resizes the
     * box to the layout around its old center. Example: a box centered at (300, 200) and a 240 x
     * 120 layout give (180, 140, 420, 260).
     */
    private void recenterLayout() {
        StaticLayout layout = getTextInfo().layout;
        Spannable spannable = getTextInfo().spannable;
        TextPaint textPaint = getTextInfo().textPaint;
        int minLayoutWidth = getLayoutMinimumWidth();
        int width = layout.getWidth() > minLayoutWidth ? layout.getWidth() : minLayoutWidth;
        StaticLayout staticLayout = new StaticLayout(spannable, textPaint, width, Layout.Alignment.ALIGN_CENTER, lineSpacingMult, lineSpacingAdd, false);
        textInfo.layout = staticLayout;
        // Word boxes are in layout coordinates, so refreshing them before the box changes is
        // enough.
        updateSubTextBounds();
        Rect bounds = textInfo.bounds;
        int centerX = bounds.left + bounds.width() / 2;
        int centerY = bounds.top + bounds.height() / 2;
        int left = centerX - staticLayout.getWidth() / 2;
        int top = centerY - staticLayout.getHeight() / 2;
        textInfo.bounds = new Rect(left, top, staticLayout.getWidth() + left, staticLayout.getHeight() + top);
    }

    /**
     * Scales the text so the layout height matches the box, then steps down until it fits.
     * Example: a 300 px box, a 200 px layout and size 40 give a first size of 60.
     */
    private void fitLayoutToRect() {
        Rect bounds = getTextInfo().bounds;
        String s = getTextInfo().text;
        TextPaint textPaint = getTextInfo().textPaint;

        // resize text to match the container height
        int containerWidth = bounds.width();
        int containerHeight = bounds.height();

        StaticLayout layout = getTextInfo().layout;
        Spannable spannable = getTextInfo().spannable;
        float heightFactor = (float) containerHeight / layout.getHeight();
        float ipx = textPaint.getTextSize();
        float newSize = ipx * heightFactor;
        textPaint.setTextSize(newSize);

        StaticLayout staticLayout = new StaticLayout(spannable, textPaint, containerWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMult, lineSpacingAdd, false);
        int stackedTextHeight = staticLayout.getHeight();
        int maxStackedTextWidth = staticLayout.getWidth();
        // One pixel at a time until the wrapped text is no taller than the box.
        while (stackedTextHeight > containerHeight) {
            newSize -= 1f;
            textPaint.setTextSize(newSize);
            staticLayout = new StaticLayout(spannable, textPaint, containerWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMult, lineSpacingAdd, false);
            stackedTextHeight = staticLayout.getHeight();
        }

        int minLayoutWidth = getLayoutMinimumWidth();
        // staticLayout.getWidth() is the containerWidth it was built with, so this shrinks the
        // size until the widest word, with getLayoutMinimumWidth's padding, is narrower than the
        // box.
        while (minLayoutWidth >= staticLayout.getWidth()) {
            newSize -= 1;
            textPaint.setTextSize(newSize);
            minLayoutWidth = getLayoutMinimumWidth();
        }

        // Rebuilt because the loop above changed the size without making a new layout.
        staticLayout = new StaticLayout(spannable, textPaint, containerWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMult, lineSpacingAdd, false);

        getTextInfo().layout = staticLayout;
    }

    /**
     * Inserts a tapped point into the spline next to selectedPointIndex: with the curve sampled at
     * 150 points, it goes after the selected point when the tap's nearest sample lies farther
     * along than the selected point's, before it when nearer, and nowhere when both map to one
     * sample; a tap farther than 2 * touchReach from the curve is appended at the end.
     */
    private void addPathPoint(float touchX, float touchY) {
        // find insert location on path
        PathMeasure pathMeasure = new PathMeasure(textPath, false);

        pathLength = pathMeasure.getLength();
        int pp = 150;
        // Example: a 600 px curve gives a 4 px step between samples.
        float step = pathLength / pp;
        ArrayList<PointF> points2 = new ArrayList<PointF>();

        // find the sample on path nearest the selected point
        float currentPointDist = scaledWidth * scaledWidth + scaledFontSize * scaledFontSize;
        // selectedPointIndex comes from findNearestPathPoint on the preceding ACTION_DOWN and must
        // name an existing point.
        PointF selectedPoint = pathPoints.get(selectedPointIndex);
        float idxToInsertPoint = 0;
        // Both searches start from the squared diagonal of the fitted bitmap, so only samples
        // closer than that count.
        for (int i = 0; i < pp; i++) {
            float[] pos = new float[2];
            float sampleIndex = i;
            pathMeasure.getPosTan(step * sampleIndex, pos, null);
            points2.add(new PointF(pos[0], pos[1]));
            float d = (pos[0] - selectedPoint.x) * (pos[0] - selectedPoint.x) + (pos[1] - selectedPoint.y) * (pos[1] - selectedPoint.y);
            if (d < currentPointDist) {
                currentPointDist = d;
                idxToInsertPoint = sampleIndex;
            }
        }

        // find the sample on path nearest the touch point
        float minDistance = scaledWidth * scaledWidth + scaledFontSize * scaledFontSize;
        int idxToClosestPoint = 0;
        for (int i = 0; i < points2.size(); i++) {
            PointF pt = points2.get(i);
            float d = (pt.x - touchX) * (pt.x - touchX) + (pt.y - touchY) * (pt.y - touchY);
            if (d < minDistance) {
                idxToClosestPoint = i;
                minDistance = d;
            }
        }

        if ((float) Math.sqrt(minDistance) < touchReach * 2) {
            float closest = idxToClosestPoint;
            if (closest != idxToInsertPoint) {
                if (closest > idxToInsertPoint) {
                    pathPoints.add(selectedPointIndex + 1, new PointF(touchX, touchY));
                } else {
                    pathPoints.add(selectedPointIndex, new PointF(touchX, touchY));
                }
            }
        } else {
            pathPoints.add(new PointF(touchX, touchY));
        }
    }

    /**
     * Applies one random variant of the given style to the selected word's character range,
     * replacing an older span of the same class that starts at the same position, then recenters
     * the layout. The background shape switches the whole text to BG_STYLE_LINE and adds no span.
     */
    private void applySpanStyle(LayerEnums.SpanStyleType styleType) {

        TextInfo ti = textInfo;
        Spannable spannable = ti.spannable;
        String spannableString = ti.text;
        SubTextInfo subText = ti.subTexts.get(selectedSubText);
        int start = subText.start;
        int end = subText.end;
        int selectType = new Random().nextInt(3);
        CharacterStyle sp = null;
        switch (styleType) {
            case Span_Foreground:
                if (selectType == 0) {
                    sp = new ForegroundColorSpan(Color.RED);
                }
                if (selectType == 1) {
                    sp = new ForegroundColorSpan(Color.YELLOW);
                }
                if (selectType == 2) {
                    sp = new ForegroundColorSpan(Color.BLUE);
                }
                break;
            case Span_Background:
                sp = new BackgroundColorSpan(Color.GREEN);
                break;
            case Span_TextSizeFactor:
                // Also stored on the word so getLayoutMinimumWidth counts it at its enlarged size.
                subText.sizeFactor = 1.5f;
                sp = new RelativeSizeSpan(1.5f);
                break;
            case Span_TextFontStyle:
                if (selectType == 0) {
                    sp = new StyleSpan(Typeface.ITALIC);
                }
                if (selectType == 1) {
                    sp = new StyleSpan(Typeface.BOLD);
                }
                if (selectType == 2) {
                    sp = new StyleSpan(Typeface.NORMAL);
                }
                break;

            case Span_Background_Shape:
                textInfo.bgStyleType = LayerEnums.BgStyleType.BG_STYLE_LINE;
                break;
            default:
                break;
        }
        CharacterStyle[] characterStyles = spannable.getSpans(0, spannableString.length(), CharacterStyle.class);

        // With no span, as for the background shape, only the recentering below runs.
        if (sp != null) {
            for (int i = 0; i < characterStyles.length; i++) {
                // Only spans of exactly the same class at the same start are replaced, so a color
                // span and a style span can sit on the same word.
                if (spannable.getSpanStart(characterStyles[i]) == start && sp.getClass() == characterStyles[i].getClass()) {
                    spannable.removeSpan(characterStyles[i]);
                }
            }
            spannable.setSpan(sp, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Size and font changes alter line widths and word boxes, which drawing and hit tests rely
        // on.
        recenterLayout();
    }

    /**
     * Scales the paint's size in place so the whole text measures no more than width * (1 -
     * paddingFactor) - 20 px. Example: width 600 and padding 0.2 give a target of 480, a first
     * size from the ratio at 8 sp, then 1 px steps until the text is at most 460 wide.
     */
    private void fitTextSizeToWidth(String text, float width, Paint textPaint, float paddingFactor) {
        float minWidth = width - paddingFactor * width;
        float baseSize = toScaledPixels(8);
        textPaint.setTextSize(baseSize);
        float newSize = minWidth / textPaint.measureText(text) * baseSize;
        textPaint.setTextSize(newSize);
        while (textPaint.measureText(text) > minWidth - 20) {
            newSize = newSize - 1;
            textPaint.setTextSize(newSize);
        }
    }

    /**
     * Starts a fixed-width layer from scratch: new paint, spannable, word list and a w x h box
     * centered in the view, after which fitTextToRect does all sizing.
     */
    private void setFixedWidthText(String s, int w, int h) {
        TextPaint textPaint = createTextPaint();

        SpannableString spannableString = new SpannableString(s);

        String[] strArr = s.split("\\s+");

        ArrayList<SubTextInfo> subTextInfos = new ArrayList<SubTextInfo>();
        final float growthMult = 1f;
        int startPos = 0;
        // Ranges assume exactly one separator between words. Example: "TAP TO ENTER TEXT" gives
        // 0–3, 4–6, 7–12 and 13–17.
        for (int i = 0; i < strArr.length; i++) {
            SubTextInfo subTextInfo = new SubTextInfo();
            int endPos = startPos + strArr[i].length();
            subTextInfo.text = strArr[i];
            subTextInfo.sizeFactor = growthMult;
            subTextInfo.start = startPos;
            subTextInfo.end = endPos;
            startPos = endPos + 1;
            subTextInfos.add(subTextInfo);
        }

        StaticLayout staticLayout = new StaticLayout(spannableString, textPaint, w, Layout.Alignment.ALIGN_CENTER, lineSpacingMult, lineSpacingAdd, false);
        int xpos = viewWidth / 2 - w / 2;
        int ypos = viewHeight / 2 - h / 2;
        Rect r = new Rect(xpos, ypos, xpos + w, ypos + h);

        getTextInfo().text = s;
        getTextInfo().spannable = spannableString;
        getTextInfo().bounds = r;
        getTextInfo().textPaint = textPaint;
        getTextInfo().layout = staticLayout;
        // SRC makes the text replace the pixels beneath it instead of blending with them.
        getTextInfo().xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        getTextInfo().subTexts = subTextInfos;

        fitTextToRect();
    }

    /**
     * Splits each layout line into words and compares them with the selected word's text; break
     * leaves only the inner loop, so for a repeated word the last line holding it wins.
     */
    private void updateSelectedLine() {
        StaticLayout layout = getTextInfo().layout;
        String s = getTextInfo().text;

        String textToFind = getTextInfo().subTexts.get(selectedSubText).text;

        int lineCount = layout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            // does this line have the subtext we're looking for?
            String[] subTexts = s.substring(layout.getLineStart(i), layout.getLineEnd(i)).split("\\s+");
            for (int j = 0; j < subTexts.length; j++) {
                if (subTexts[j].equals(textToFind)) {
                    selectedLine = i;
                    break;
                }
            }
        }
    }

    private LayerEnums.TextStyleType getGenericShuffledStyleType() {
        Random r = new Random();
        // Values 1 to 6 pick the matching style; 0 keeps TEXT_STYLE_0.
        int sc = r.nextInt(7);
        LayerEnums.TextStyleType styleType = LayerEnums.TextStyleType.TEXT_STYLE_0;
        switch (sc) {
            case 1: {
                styleType = LayerEnums.TextStyleType.TEXT_STYLE_1;
                break;
            }
            case 2: {
                styleType = LayerEnums.TextStyleType.TEXT_STYLE_2;
                break;
            }
            case 3: {
                styleType = LayerEnums.TextStyleType.TEXT_STYLE_3;
                break;
            }
            case 4: {
                styleType = LayerEnums.TextStyleType.TEXT_STYLE_4;
                break;
            }
            case 5: {
                styleType = LayerEnums.TextStyleType.TEXT_STYLE_5;
                break;
            }
            case 6: {
                styleType = LayerEnums.TextStyleType.TEXT_STYLE_6;
                break;
            }
            case 7: {
                styleType = LayerEnums.TextStyleType.TEXT_STYLE_7;
                break;
            }
            default:
                break;
        }
        return styleType;
    }

    /**
     * Width the layout needs for its widest word: the word with the largest character count times
     * sizeFactor is measured at its scaled size, plus half an average character. Example: a
     * 5-character word measuring 200 px gives 200 + 200 / 5 / 2 = 220.
     */
    private int getLayoutMinimumWidth() {
        ArrayList<SubTextInfo> subTextInfos = getTextInfo().subTexts;
        float maxLen = 0;
        String s = "";
        int idxMaxString = 0;
        for (int i = 0; i < subTextInfos.size(); i++) {
            // Words are ranked by character count times factor, not by measured width.
            float len = subTextInfos.get(i).text.length() * subTextInfos.get(i).sizeFactor;
            if (len > maxLen) {
                s = subTextInfos.get(i).text;
                idxMaxString = i;
                maxLen = len;
            }
        }
        TextPaint textPaint = getTextInfo().textPaint;
        // compute width with the subtext size factor applied
        float oldSize = textPaint.getTextSize();
        textPaint.setTextSize(subTextInfos.get(idxMaxString).sizeFactor * oldSize);
        Rect r = new Rect();
        textPaint.getTextBounds(s, 0, s.length(), r);
        textPaint.setTextSize(oldSize);
        int width = r.width();
        // Needs at least one non-empty word; otherwise s stays empty and the division by its
        // length throws.
        return width + width / s.length() / 2;
    }

    private int getNormalizedOpacityProgress() {
        // Inverse of progressToOpacity: opacity 0.2 gives 0, 0.6 gives 50, 1.0 gives 100.
        return (int) ((opacity - 0.2f) * 100f / .8f);
    }

    private LayerEnums.TextStyleType getPathShuffledStyleType() {
        Random r = new Random();
        // 0 keeps the spline, 1 picks the circle and 2 the arc.
        int sc = r.nextInt(3);
        LayerEnums.TextStyleType styleType = LayerEnums.TextStyleType.TEXT_STYLE_PATH_SPLINE;
        switch (sc) {
            case 1: {
                styleType = LayerEnums.TextStyleType.TEXT_STYLE_PATH_CIRCLE;
                break;
            }
            case 2: {
                styleType = LayerEnums.TextStyleType.TEXT_STYLE_PATH_ARC;
                break;
            }
        }
        return styleType;
    }

    /**
     * Returns the distance from the touch to the nearest spline point and stores its index; if no
     * point is closer than the bitmap's diagonal, the index becomes -1 and that diagonal is
     * returned, which then fails the reach tests.
     */
    private float findNearestPathPoint(float touchX, float touchY) {
        int ptIndex = -1;
        float minDistance = bitmapWidth * bitmapWidth + bitmapHeight * bitmapHeight;
        for (int i = 0; i < pathPoints.size(); i++) {
            PointF point = pathPoints.get(i);
            float d = (point.x - touchX) * (point.x - touchX) + (point.y - touchY) * (point.y - touchY);
            if (d < minDistance) {
                ptIndex = i;
                minDistance = d;
            }
        }
        selectedPointIndex = ptIndex;
        return (float) Math.sqrt(minDistance);
    }

    /**
     * Places every word along textPath again with the same offsets drawPathText uses, stores its
     * start and end points, and selects the word with an end nearest the touch. index starts at 0,
     * so with any words present one is always selected.
     */
    private void findSegmentAt(int touchX, int touchY) {
        // Starting bound is twice the bitmap's area in square pixels.
        float minDistance = bitmap.getWidth() * bitmap.getHeight() + bitmap.getWidth() * bitmap.getHeight();
        selectedSubText = -1;
        int index = 0;
        segmentHandles.clear();
        PathMeasure segmentMeasure = new PathMeasure(textPath, false);
        ArrayList<SubTextInfo> segmentTexts = getTextInfo().subTexts;
        float segmentOffset = 0;
        for (int i = 0; i < segmentTexts.size(); i++) {
            float[] startPos = new float[2];
            float[] endPos = new float[2];
            segmentMeasure.getPosTan(segmentOffset, startPos, null);
            segmentMeasure.getPosTan(segmentOffset + segmentTexts.get(i).width, endPos, null);
            ArrayList<Point> handles = new ArrayList<Point>();
            handles.add(new Point((int) startPos[0], (int) startPos[1]));
            handles.add(new Point((int) endPos[0], (int) endPos[1]));
            segmentHandles.add(handles);
            segmentOffset += segmentTexts.get(i).width + pathGap;
        }
        for (int i = 0; i < segmentHandles.size(); i++) {
            ArrayList<Point> points = segmentHandles.get(i);
            Point p1 = points.get(0);
            Point p2 = points.get(1);
            float d1 = (touchX - p1.x) * (touchX - p1.x) + (touchY - p1.y) * (touchY - p1.y);
            float d2 = (touchX - p2.x) * (touchX - p2.x) + (touchY - p2.y) * (touchY - p2.y);
            if (d1 < minDistance) {
                index = i;
                minDistance = d1;
            }
            if (d2 < minDistance) {
                index = i;
                minDistance = d2;
            }
        }
        selectedSubText = index;
    }

    /**
     * Returns the distance to the nearest box corner, rotated with the box when rotationActive,
     * and stores its index in nearestCorner; if none is closer than the bitmap diagonal, corner 0
     * is kept.
     */
    private float findNearestCorner(float touchX, float touchY) {
        float minDistance = bitmapWidth * bitmapWidth + bitmapHeight * bitmapHeight;

        Rect bounds = getTextInfo().bounds;

        ArrayList<Point> corners = new ArrayList<Point>();
        corners.add(new Point(bounds.left, bounds.top));
        corners.add(new Point(bounds.right, bounds.top));
        corners.add(new Point(bounds.right, bounds.bottom));
        corners.add(new Point(bounds.left, bounds.bottom));
        // rotate corners
        if (rotationActive) {
            float angle = getTextInfo().rotation;
            Point pivot = new Point(bounds.centerX(), bounds.centerY());
            for (int i = 0; i < corners.size(); i++) {
                corners.set(i, rotatePoint(corners.get(i), pivot, angle));
            }
        }

        int corner = 0;
        for (int i = 0; i < corners.size(); i++) {
            Point pt = corners.get(i);
            float sq = (pt.x - touchX) * (pt.x - touchX) + (pt.y - touchY) * (pt.y - touchY);
            if (sq < minDistance) {
                corner = i;
                minDistance = sq;
            }
        }
        nearestCorner = corner;
        return (float) Math.sqrt(minDistance);
    }

    /**
     * Refreshes word boxes, shifts each by the layout's top-left inside the box, and selects the
     * first word whose box strictly contains the touch; a hit also updates selectedLine, and with
     * rotationActive nothing is selected.
     */
    private void findSubTextAt(int touchX, int touchY) {
        updateSubTextBounds();
        ArrayList<SubTextInfo> subTextInfos = getTextInfo().subTexts;
        StaticLayout layout = getTextInfo().layout;

        Rect r = getTextInfo().bounds;
        int layoutWidth = layout.getWidth();
        int layoutHeight = layout.getHeight();
        int leftx = r.left + (r.width() - layoutWidth) / 2;
        int topy = r.top + (r.height() - layoutHeight) / 2;
        selectedSubText = -1;
        for (int i = 0; i < subTextInfos.size(); i++) {
            SubTextInfo subTextInfo = subTextInfos.get(i);
            Rect subTextRect = new Rect(subTextInfo.bounds);
            subTextRect.offset(leftx, topy);
            ArrayList<Point> corners = new ArrayList<Point>();
            corners.add(new Point(subTextRect.left, subTextRect.top));
            corners.add(new Point(subTextRect.right, subTextRect.top));
            corners.add(new Point(subTextRect.right, subTextRect.bottom));
            corners.add(new Point(subTextRect.left, subTextRect.bottom));
            // rotate
            if (rotationActive) {
                float angle = getTextInfo().rotation;
                Point pivot = new Point(r.centerX(), r.centerY());
                for (int j = 0; j < corners.size(); j++) {
                    corners.set(j, rotatePoint(corners.get(j), pivot, angle));
                }
            }
            if (!rotationActive && touchX > subTextRect.left && touchY > subTextRect.top && touchX < subTextRect.right && touchY < subTextRect.bottom) {
                selectedSubText = i;
                break;
            }
        }
        if (selectedSubText >= 0) {
            updateSelectedLine();
        }
    }

    /**
     * Starts a path layer: default angles, a square box centered in the view, one SubTextInfo per
     * word, the curve, and then text size and word gap fitted to the curve's length.
     */
    private void layoutPath(String text) {
        float sum = 0;
        if (getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_CIRCLE) {
            // Circles start at angle 0, the positive x axis. Arcs run from 3π/4 to π/4, which
            // buildArcPath turns into a 270° clockwise sweep from lower left round to lower right,
            // leaving the opening at the bottom.
            getTextInfo().startAngle = 0;
            getTextInfo().endAngle = 5.969026f;
        } else if (getTextInfo().styleType == LayerEnums.TextStyleType.TEXT_STYLE_PATH_ARC) {
            getTextInfo().startAngle = 2.3561945f;
            getTextInfo().endAngle = 0.7853982f;
        }
        TextPaint textPaint = createTextPaint();
        // Radius is half the smaller of 80% of the fitted bitmap width and height. Example: 1000 x
        // 750 gives 800 and 600, so radius 300 and a 600 x 600 box.
        int maxWidth = (int) scaledWidth * 8 / 10;
        int maxHeight = (int) scaledFontSize * 8 / 10;
        getTextInfo().radius = (maxWidth < maxHeight ? (float) maxWidth : maxHeight) / 2.0f;
        int left = viewWidth / 2 - (int) getTextInfo().radius;
        int top = viewHeight / 2 - (int) getTextInfo().radius;
        Rect r = new Rect(left, top, (int) getTextInfo().radius * 2 + left, (int) getTextInfo().radius * 2 + top);
        String[] strArr = text.split("\\s+");
        ArrayList<SubTextInfo> subTextInfos = new ArrayList<SubTextInfo>();
        int startPos = 0;
        for (int i = 0; i < strArr.length; i++) {
            SubTextInfo subTextInfo = new SubTextInfo();
            int endPos = strArr[i].length() + startPos;
            subTextInfo.text = strArr[i];
            subTextInfo.sizeFactor = 1.0f;
            subTextInfo.start = startPos;
            subTextInfo.end = endPos;
            startPos = endPos + 1;
            subTextInfos.add(subTextInfo);
        }
        getTextInfo().subTexts = subTextInfos;
        getTextInfo().text = text;
        getTextInfo().textPaint = textPaint;
        getTextInfo().bounds = r;
        getTextInfo().bgStyleType = LayerEnums.BgStyleType.BG_STYLE_NONE;
        // Each style builds its curve and sets pathLength, which the sizing below reads.
        if (isPathArc() || isPathCircle()) {
            buildArcPath(getTextInfo().bounds);
        }
        if (isPathSpline()) {
            rebuildSplinePath();
        }
        fitTextSizeToWidth(text, pathLength, textPaint, textPaddingRatio);
        for (int i = 0; i < subTextInfos.size(); i++) {
            SubTextInfo subTextInfo = subTextInfos.get(i);
            subTextInfo.width = textPaint.measureText(subTextInfo.text);
            sum += subTextInfo.width;
        }
        pathGap = (pathLength - sum) / (subTextInfos.size() - 1);
    }

    /**
     * Lays text out as lines wrapped at 70% of the view width; the split lines only choose the
     * longest line, which sets the text size, while StaticLayout does its own wrapping.
     */
    private void layoutLines(String text) {
        ArrayList<String> lines = splitIntoLines(text, computeBreakWidths(text, getTextInfo().styleType));
        TextPaint textPaint = createTextPaint();
        float baseSize = toScaledPixels(8.0f);
        String longest = "";
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.length() > longest.length()) {
                longest = line;
            }
        }
        Rect rect = new Rect();
        textPaint.getTextBounds(longest, 0, longest.length(), rect);
        int maxWidth = viewWidth * 7 / 10;
        float newSize = (float) maxWidth / rect.width() * baseSize;
        textPaint.setTextSize(newSize);
        textPaint.getTextBounds(longest, 0, longest.length(), rect);
        // Shrinks a pixel at a time until the longest line is at least 20 px narrower than the
        // layout width.
        while (rect.width() > maxWidth - 20) {
            newSize -= 1;
            textPaint.setTextSize(newSize);
            textPaint.getTextBounds(longest, 0, longest.length(), rect);
        }
        SpannableString spannableString = new SpannableString(text);
        StaticLayout staticLayout = new StaticLayout(spannableString, textPaint, maxWidth, Layout.Alignment.ALIGN_CENTER, lineSpacingMult, lineSpacingAdd, false);
        int height = staticLayout.getHeight();
        int xpos = viewWidth / 2 - maxWidth / 2;
        int ypos = viewHeight / 2 - height / 2;
        Rect r = new Rect(xpos, ypos, maxWidth + xpos, height + ypos);
        ArrayList<SubTextInfo> subTextInfos = new ArrayList<SubTextInfo>();
        String[] strArr = text.split("\\s+");
        // Word entries get text and factor only; updateSubTextBounds fills in their ranges and
        // boxes later.
        for (int i = 0; i < strArr.length; i++) {
            SubTextInfo subTextInfo = new SubTextInfo();
            subTextInfo.text = strArr[i];
            subTextInfo.sizeFactor = 1.0f;
            subTextInfos.add(subTextInfo);
        }
        getTextInfo().text = text;
        getTextInfo().spannable = spannableString;
        getTextInfo().bounds = r;
        getTextInfo().textPaint = textPaint;
        getTextInfo().layout = staticLayout;
        getTextInfo().bgStyleType = LayerEnums.BgStyleType.BG_STYLE_NONE;
        getTextInfo().xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        getTextInfo().subTexts = subTextInfos;
    }

    // Updates each subtext's bounds and character range from the current layout.
    private void updateSubTextBounds() {
        // Words are matched to subTexts by a running index, and ranges assume one space between
        // words; subTexts must hold at least as many entries as the layout has words.
        ArrayList<SubTextInfo> subTextInfos = getTextInfo().subTexts;
        StaticLayout layout = getTextInfo().layout;
        String s = getTextInfo().text;
        int lineCount = layout.getLineCount();
        int pos = 0;
        for (int i = 0; i < lineCount; i++) {
            layout.getLineTop(i);
            int lineStart = layout.getLineStart(i);
            String[] words = s.substring(lineStart, layout.getLineEnd(i)).split("\\s+");
            for (int j = 0; j < words.length; j++) {
                Path selectionPath = new Path();
                String word = words[j];
                int wordEnd = word.length() + lineStart;
                // The box is the bounds of the selection from the word's first character to its
                // end, in layout coordinates; callers add the layout's offset inside the text box.
                layout.getSelectionPath(lineStart, wordEnd, selectionPath);
                RectF rectF = new RectF();
                selectionPath.computeBounds(rectF, false);
                Rect rect = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
                SubTextInfo subTextInfo = subTextInfos.get(pos);
                subTextInfo.bounds = rect;
                subTextInfo.text = word;
                subTextInfo.start = lineStart;
                subTextInfo.end = wordEnd;
                new SpannableString(word);
                lineStart = wordEnd + 1;
                pos++;
            }
        }
    }

    private float toScaledPixels(float size) {
        // Example: 8 sp at scaled density 2.0 gives 16 px.
        return size * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Uses the fitted size, except when the bitmap is larger than the view (scale above 1), where
     * the size is bitmap over scale rounded down to even numbers. Example: a 2000 x 1500 bitmap in
     * a 1080 x 1920 view has scale 1.85 and gives 1080 x 810.
     */
    void updateScaledBitmap() {
        int newWidth = (int) scaledWidth;
        int newHeight = (int) scaledFontSize;

        if (scaleY > 1.0) {
            newWidth = (int) ((double) bitmap.getWidth() / scaleX);
            newHeight = (int) ((double) bitmap.getHeight() / scaleY);
            if (newWidth % 2 == 1) {
                newWidth--;
            }

            if (newHeight % 2 == 1) {
                newHeight--;
            }
        }
        // Needs bitmap set and a non-zero size, so setBitmap and onSizeChanged must both have run.
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Fresh paint at 8 sp, filled, in the layer color and, when a font path is set, that typeface;
     * the layout methods resize it afterwards.
     */
    private TextPaint createTextPaint() {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(toScaledPixels(8.0f));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getTextInfo().color);
        if (!TextUtils.isEmpty(getTextInfo().fontPath)) {
            textPaint.setTypeface(Typeface.createFromFile(getTextInfo().fontPath));
        }
        return textPaint;
    }

    /**
     * Paints the chosen background for the whole box, or only around the selected word. Example:
     * for a 400 x 300 box the circle radius is 250 * 1.2 = 300 and the rectangle grows to 420 x
     * 315 around the same center.
     */
    private void drawBackground(Canvas canvas, LayerEnums.BgStyleType styleType, Rect r, int selectedSubText) {
        Rect squareBounds = r;
        int centerX = r.left + (r.right - r.left) / 2;
        int centerY = r.top + (r.bottom - r.top) / 2;
        Rect bounds = new Rect();
        float radius;
        if (selectedSubText != -1) {
            bounds = getTextInfo().subTexts.get(selectedSubText).bounds;
            // With a word selected, BG_STYLE_CIRCLE gets radius 0 and draws nothing visible.
            radius = 0;
        } else {
            radius = (float) Math.sqrt(r.width() * r.width() + r.height() * r.height()) / 2.0f * 1.2f;
            int dr = r.width() * 105 / 100;
            int dr2 = r.height() * 105 / 100;
            squareBounds = new Rect(centerX - dr / 2, centerY - dr2 / 2, dr / 2 + centerX, dr2 / 2 + centerY);
        }

        backgroundFillPaint.setXfermode(getTextInfo().xfermode);

        StaticLayout layout = getTextInfo().layout;
        int layoutWidth = layout.getWidth();
        int layoutHeight = layout.getHeight();
        // Top-left of the centered layout; word and line boxes are in layout coordinates and get
        // this offset.
        int left = r.left + (r.width() - layoutWidth) / 2;
        int top = r.top + (r.height() - layoutHeight) / 2;

        switch (styleType) {
            case BG_STYLE_RECTANGLE: {
                if (selectedSubText < 0) {
                    canvas.drawRect(squareBounds, backgroundFillPaint);
                } else {
                    Rect rt = new Rect(bounds);
                    if (selectedLine < layout.getLineCount() - 1) {
                        // outer segments require bottom padding to look correct
                        rt = new Rect(rt.left, rt.top, rt.right, rt.bottom - (int) lineSpacingAdd);
                    }
                    rt.offset(left, top);
                    canvas.drawRect(rt, backgroundFillPaint);
                }
                break;
            }
            case BG_STYLE_RECTANGLE_SEGMENTS: {
                if (selectedSubText < 0) {
                    // for each text line, draw a rect
                    int lines = layout.getLineCount();
                    for (int i = 0; i < lines; i++) {
                        int lineStart = layout.getLineStart(i);
                        // Ends before the line's last character, its space or break, except on the
                        // final line.
                        int lineEnd = layout.getLineEnd(i) - 1;
                        if (i == lines - 1) {
                            lineEnd++;
                        }
                        Path selectionPath = new Path();
                        layout.getSelectionPath(lineStart, lineEnd, selectionPath);
                        RectF lineBounds = new RectF();
                        selectionPath.computeBounds(lineBounds, false);
                        RectF rectF = new RectF(lineBounds);
                        if (i < lines - 1) {
                            // outer segments require bottom padding to look correct
                            rectF = new RectF(lineBounds.left, lineBounds.top, lineBounds.right, lineBounds.bottom - lineSpacingAdd);
                        }
                        rectF.offset(left, top);
                        canvas.drawRect(rectF, backgroundFillPaint);
                    }
                } else {
                    Rect rt = new Rect(bounds);
                    rt.offset(left, top);
                    canvas.drawRect(rt, backgroundFillPaint);
                }
                break;
            }
            case BG_STYLE_CIRCLE: {
                canvas.drawCircle(centerX, centerY, radius, backgroundFillPaint);
                break;
            }
            case BG_STYLE_LINE: {
                if (selectedSubText >= 0) {
                    Rect rt = new Rect(bounds);
                    rt.offset(left, top);
                    if (selectedLine < layout.getLineCount() - 1) {
                        rt.bottom -= (int) lineSpacingAdd;
                    }
                    canvas.drawLine(rt.left, rt.top, rt.right, rt.top, backgroundStrokePaint);
                    canvas.drawLine(rt.left, rt.bottom, rt.right, rt.bottom, backgroundStrokePaint);
                } else {
                    // for each text line, draw lines above and below
                    int lines = layout.getLineCount();
                    for (int i = 0; i < lines; i++) {
                        int lineStart = layout.getLineStart(i);
                        int lineEnd = layout.getLineEnd(i) - 1;
                        if (i == lines - 1) {
                            lineEnd++;
                        }
                        Path selectionPath = new Path();
                        layout.getSelectionPath(lineStart, lineEnd, selectionPath);
                        RectF lineBounds = new RectF();
                        selectionPath.computeBounds(lineBounds, false);
                        RectF rectF = new RectF(lineBounds);
                        if (i < lines - 1) {
                            // outer segments require bottom padding to look correct
                            rectF = new RectF(lineBounds.left, lineBounds.top, lineBounds.right, lineBounds.bottom - lineSpacingAdd);
                        }
                        rectF.offset(left, top);
                        canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.top, backgroundStrokePaint);
                        canvas.drawLine(rectF.left, rectF.bottom, rectF.right, rectF.bottom, backgroundStrokePaint);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws the layout centered in the box with the mode's effects, then the box outline, four
     * corner handles and, in edit mode, a box around each word.
     */
    private void drawText(Canvas canvas) {
        Rect r = getTextInfo().bounds;
        StaticLayout layout = getTextInfo().layout;
        int layoutWidth = layout.getWidth();
        int layoutHeight = layout.getHeight();
        int leftx = r.left + (r.width() - layoutWidth) / 2;
        int topy = r.top + (r.height() - layoutHeight) / 2;

        TextPaint textPaint = getTextInfo().textPaint;

        textPaint.setXfermode(getTextInfo().xfermode);
        // Any background forces SRC so the text replaces the background pixels.
        if (getTextInfo().bgStyleType != LayerEnums.BgStyleType.BG_STYLE_NONE) {
            textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }

        textPaint.getShader();
        if (transformMode == LayerEnums.TextTransformMode.TEXT_GRADIENT_MODE) {
            float distA = (float) Math.sqrt((gradientHandleA.x - gradientCenter.x) * (gradientHandleA.x - gradientCenter.x) + (gradientHandleA.y - gradientCenter.y) * (gradientHandleA.y - gradientCenter.y));
            float distB = (float) Math.sqrt((gradientHandleB.x - gradientCenter.x) * (gradientHandleB.x - gradientCenter.x) + (gradientHandleB.y - gradientCenter.y) * (gradientHandleB.y - gradientCenter.y));
            float radius = gradientRadius;
            // Stops come from where the knobs sit against gradientRadius: the start color holds up
            // to colorPoint and the end color from colorPoint2 on. Example: radius 100 with knob A
            // at 50 gives colorPoint 0.25; both knobs at 100 give a plain 0-to-1 ramp.
            float colorPoint = (radius - distA) / (radius * 2);
            colorPoint = colorPoint < 0 ? 0 : colorPoint;
            float colorPoint2 = (distB + radius) / (radius * 2);
            colorPoint2 = colorPoint2 > 1 ? 1 : colorPoint2;
            // Coordinates are shifted by the layout origin because the layout is drawn after
            // canvas.translate below.
            Shader sh = new LinearGradient(gradientStart.x - leftx, gradientStart.y - topy, gradientEnd.x - leftx, gradientEnd.y - topy, new int[]{gradientStartColor, gradientStartColor, gradientEndColor, gradientEndColor}, new float[]{0f, colorPoint, colorPoint2, 1f}, Shader.TileMode.CLAMP);
            textPaint.setShader(sh);
        }
        if (transformMode == LayerEnums.TextTransformMode.TEXT_SHADOW_MODE) {
            // Blur radius grows with shadowScale; the color is opaque black.
            textPaint.setShadowLayer(handleSize * shadowScale, shadowDx, shadowDy, Color.argb(0xff, 0x00, 0x00, 0x0));
        } else {
            textPaint.clearShadowLayer();
        }

        canvas.save();
        canvas.translate(leftx, topy);
        layout.draw(canvas);
        canvas.restore();

        canvas.drawRect(r, outlinePaint);

        canvas.drawCircle(r.left, r.top, handleSize, handlePaint);
        canvas.drawCircle(r.right, r.top, handleSize, handlePaint);
        canvas.drawCircle(r.right, r.bottom, handleSize, handlePaint);
        canvas.drawCircle(r.left, r.bottom, handleSize, handlePaint);

        if (transformMode == LayerEnums.TextTransformMode.TEXT_EDIT_MODE) {
            ArrayList<SubTextInfo> subTextInfos = getTextInfo().subTexts;
            for (int i = 0; i < subTextInfos.size(); i++) {
                SubTextInfo subTextInfo = subTextInfos.get(i);
                Rect subTextRect = new Rect(subTextInfo.bounds);
                subTextRect.offset(leftx, topy);
                if (i == selectedSubText) {
                    canvas.drawRect(subTextRect, selectedOutlinePaint);
                } else {
                    canvas.drawRect(subTextRect, outlinePaint);
                }
            }
        }
    }

    /**
     * Draws each word along textPath in its own color, advancing by word width plus pathGap, then
     * overlays the handles for the current path style.
     */
    private void drawPathText(Canvas canvas) {
        Rect r = getTextInfo().bounds;
        TextPaint textPaint = getTextInfo().textPaint;

        ArrayList<SubTextInfo> subTextInfos = getTextInfo().subTexts;
        float pathOffset = 0;
        // draw each word
        for (int i = 0; i < subTextInfos.size(); i++) {
            SubTextInfo subTextInfo = subTextInfos.get(i);
            String s = subTextInfo.text;
            textPaint.setColor(subTextInfo.color);
            canvas.drawTextOnPath(s, textPath, pathOffset, 0, textPaint);
            pathOffset += subTextInfo.width + pathGap;
        }

        if (isPathArc() || isPathCircle()) {
            // selection overlay
            canvas.drawRect(r, outlinePaint);
            // corner handles
            canvas.drawCircle(r.left, r.top, handleSize, handlePaint);
            canvas.drawCircle(r.right, r.top, handleSize, handlePaint);
            canvas.drawCircle(r.right, r.bottom, handleSize, handlePaint);
            canvas.drawCircle(r.left, r.bottom, handleSize, handlePaint);
        }
        if (isPathArc()) {
            // arc handles
            canvas.drawCircle(getTextInfo().arcStart.x, getTextInfo().arcStart.y, handleSize * 2, handlePaint);
            canvas.drawCircle(getTextInfo().arcEnd.x, getTextInfo().arcEnd.y, handleSize * 2, handlePaint);

            canvas.drawLine(r.centerX(), r.centerY(), getTextInfo().arcStart.x, getTextInfo().arcStart.y, outlinePaint);
            canvas.drawLine(r.centerX(), r.centerY(), getTextInfo().arcEnd.x, getTextInfo().arcEnd.y, outlinePaint);
        }
        if (isPathCircle()) {
            // circle handle
            canvas.drawCircle(circleCenter.x, circleCenter.y, handleSize * 2, handlePaint);
        }
        if (isPathSpline()) {
            // spline path handles
            for (int i = 0; i < pathPoints.size(); i++) {
                PointF pt = pathPoints.get(i);
                canvas.drawCircle(pt.x, pt.y, handleSize * 1.5f, handlePaint);
            }
        }
    }

    private void drawPathEdit(Canvas canvas) {
        // Path edit shows the bare curve and its points, without text.
        canvas.drawPath(textPath, outlinePaint);
        for (int i = 0; i < pathPoints.size(); i++) {
            PointF pt = pathPoints.get(i);
            canvas.drawCircle(pt.x, pt.y, handleSize * 1.5f, handlePaint);
        }
    }

    private float distanceToPoint(float touchX, float touchY, Point point) {
        return (float) Math.sqrt((point.x - touchX) * (point.x - touchX) + (point.y - touchY) * (point.y - touchY));
    }

    // Builds the arc/circle path between the start and end angles inside rect.
    private void buildArcPath(Rect rect) {
        // 57.295776 is 180/π, turning stored radians into the degrees addArc takes.
        float startAngle = getTextInfo().startAngle * 57.295776f;
        float endAngle = getTextInfo().endAngle * 57.295776f;
        // The sweep runs clockwise from start to end and wraps past 0°: start 135° and end 45°
        // give 360 - 90 = 270°.
        float arcAngle = startAngle >= endAngle ? 360.0f - (startAngle - endAngle) : endAngle - startAngle;

        textPath.reset();
        int centerX = rect.left + (rect.right - rect.left) / 2;
        int centerY = rect.top + (rect.bottom - rect.top) / 2;
        // The curve uses 75% of the box on each axis, around its center.
        int rectWidth = rect.width() * 75 / 100;
        int rectHeight = rect.height() * 75 / 100;
        int radiusX = rectWidth / 2;
        int radiusY = rectHeight / 2;
        Rect r = new Rect(centerX - radiusX, centerY - radiusY, centerX + radiusX, centerY + radiusY);

        textPath.addArc(new RectF(r.left, r.top, r.right, r.bottom), startAngle, arcAngle);

        PathMeasure pathMeasure = new PathMeasure(textPath, false);
        // Updates pathLength for the sizing in layoutPath and computeSpacing.
        pathLength = pathMeasure.getLength();

        float[] startPos = new float[2];
        float[] endPos = new float[2];
        pathMeasure.getPosTan(0, startPos, null);
        pathMeasure.getPosTan(pathLength, endPos, null);

        // Arc ends become the arc handles; for a circle the start point becomes circleCenter, its
        // drag handle.
        if (isPathArc()) {
            getTextInfo().arcStart = new Point((int) startPos[0], (int) startPos[1]);
            getTextInfo().arcEnd = new Point((int) endPos[0], (int) endPos[1]);
        } else if (isPathCircle()) {
            circleCenter = new Point((int) startPos[0], (int) startPos[1]);
        }
    }

    /**
     * Turns pathPoints into a smooth open curve: each segment is a cubic whose controls sit a
     * third of the way along Catmull-Rom tangents, half the span from previous to next point, with
     * one-sided tangents at both ends. Example: points (0,0), (30,0), (60,30) give the first
     * segment controls (5, 0) and (20, -5).
     */
    private void rebuildSplinePath() {
        // if no path data has been entered, create a default path
        if (pathPoints.size() == 0) {
            Rect bounds = getTextInfo().bounds;
            PointF p1 = new PointF(bounds.left, bounds.bottom);
            // The default curve runs from the box's bottom-left to its top-right through two
            // points an eighth off center.
            PointF p2 = new PointF(bounds.centerX() - bounds.width() / 8, bounds.centerY() + bounds.height() / 8);
            PointF p3 = new PointF(bounds.centerX() + bounds.width() / 8, bounds.centerY() - bounds.height() / 8);
            PointF p4 = new PointF(bounds.right, bounds.top);
            pathPoints.add(p1);
            pathPoints.add(p2);
            pathPoints.add(p3);
            pathPoints.add(p4);
        }

        textPath.reset();

        float cp1x, cp1y;
        float cp2x, cp2y;
        int length = pathPoints.size();
        for (int i = 0; i < pathPoints.size() - 1; i++) { // the -1 prevents creating the last control point
            PointF current = pathPoints.get(i);
            if (i == 0) {
                textPath.moveTo(pathPoints.get(0).x, pathPoints.get(0).y);
            }
            // Wrapped indices are only ever read by branches that do not use them, so the curve
            // stays open.
            PointF next = pathPoints.get((i + 1) % length);
            float sx, sy;
            PointF previous = pathPoints.get(i > 0 ? i - 1 : length - 1);
            if (i > 0) {
                sx = (next.x - current.x) * 0.5f + (current.x - previous.x) * 0.5f;
                sy = (next.y - current.y) * 0.5f + (current.y - previous.y) * 0.5f;
            } else {
                sx = (next.x - current.x) * 0.5f;
                sy = (next.y - current.y) * 0.5f;
            }

            cp1x = current.x + sx / 3.0f;
            cp1y = current.y + sy / 3.0f;

            PointF segmentEnd = pathPoints.get((i + 1) % length);
            PointF afterEnd = pathPoints.get((i + 1 + 1) % length);
            PointF segmentStart = pathPoints.get(i);

            if (i < length - 1 - 1) {
                sx = (afterEnd.x - segmentEnd.x) * 0.5f + (segmentEnd.x - segmentStart.x) * 0.5f;
                sy = (afterEnd.y - segmentEnd.y) * 0.5f + (segmentEnd.y - segmentStart.y) * 0.5f;
            } else {
                sx = (segmentEnd.x - segmentStart.x) * 0.5f;
                sy = (segmentEnd.y - segmentStart.y) * 0.5f;
            }

            cp2x = segmentEnd.x - sx / 3.0f;
            cp2y = segmentEnd.y - sy / 3.0f;

            textPath.cubicTo(cp1x, cp1y, cp2x, cp2y, next.x, next.y);
        }

        // With fewer than two points no segment is added and pathLength becomes 0.
        pathLength = new PathMeasure(textPath, false).getLength();
    }

    /**
     * Returns one width per line as a share of containerWidth: even shares, a narrower or wider
     * first line, or alternating one and two units. subTextCount must be at least 1 because it
     * divides 100.
     */
    private ArrayList<Integer> computeSubTextWidths(LayerEnums.TextStyleType textStyleType, int subTextCount, int containerWidth) {
        ArrayList<Integer> widths = new ArrayList<Integer>();

        int avgWidthFactor = 100 / subTextCount;
        switch (textStyleType) {
            case TEXT_STYLE_0: // single line of plain text
                // A single entry makes splitIntoLines cut nothing, so its value is never used as a
                // position.
                widths.add(100);
                break;
            case TEXT_STYLE_FIXEDWIDTH: {
                // use same width for all subtext
                for (int i = 0; i < subTextCount; i++) {
                    widths.add(containerWidth * avgWidthFactor / 100);
                }
                break;
            }
            case TEXT_STYLE_2: {
                if (subTextCount == 1) {
                    widths.add(containerWidth);
                    break;
                }
                // first line gets its own width, the rest share the remainder
                int topWidth = avgWidthFactor * 70 / 100;
                widths.add(containerWidth * topWidth / 100);
                int rest = subTextCount - 1;
                int botWidth = (100 - topWidth) / rest;
                for (int i = 0; i < rest; i++) {
                    widths.add(containerWidth * botWidth / 100);
                }
                break;
            }
            case TEXT_STYLE_3: {
                if (subTextCount == 1) {
                    widths.add(containerWidth);
                    break;
                }
                // Same scheme as above with 130% of the average share; the next two styles use 85%
                // and 115%.
                int topWidth = avgWidthFactor * 130 / 100;
                widths.add(containerWidth * topWidth / 100);
                int rest = subTextCount - 1;
                int botWidth = (100 - topWidth) / rest;
                for (int i = 0; i < rest; i++) {
                    widths.add(containerWidth * botWidth / 100);
                }
                break;
            }
            case TEXT_STYLE_4: {
                if (subTextCount == 1) {
                    widths.add(containerWidth);
                    break;
                }
                int topWidth = avgWidthFactor * 85 / 100;
                widths.add(containerWidth * topWidth / 100);
                int rest = subTextCount - 1;
                int botWidth = (100 - topWidth) / rest;
                for (int i = 0; i < rest; i++) {
                    widths.add(containerWidth * botWidth / 100);
                }
                break;
            }
            case TEXT_STYLE_5: {
                if (subTextCount == 1) {
                    widths.add(containerWidth);
                    break;
                }
                int topWidth = avgWidthFactor * 115 / 100;
                widths.add(containerWidth * topWidth / 100);
                int rest = subTextCount - 1;
                int botWidth = (100 - topWidth) / rest;
                for (int i = 0; i < rest; i++) {
                    widths.add(containerWidth * botWidth / 100);
                }
                break;
            }
            case TEXT_STYLE_6: {
                if (subTextCount == 1) {
                    widths.add(containerWidth);
                    break;
                }
                // odd lines are twice as wide as even lines
                int units = 0;
                for (int i = 0; i < subTextCount; i++) {
                    if (i % 2 == 0) {
                        units++;
                    } else {
                        units += 2;
                    }
                }
                float unitFactor = 100.0f / units;
                for (int i = 0; i < subTextCount; i++) {
                    float wff = containerWidth * unitFactor / 100.0f;
                    if (i % 2 != 0) {
                        wff *= 2;
                    }
                    widths.add((int) wff);
                }
                break;
            }
            case TEXT_STYLE_7: {
                if (subTextCount == 1) {
                    widths.add(containerWidth);
                    break;
                }
                // even lines are twice as wide as odd lines
                int units = 0;
                for (int i = 0; i < subTextCount; i++) {
                    if (i % 2 == 0) {
                        units += 2;
                    } else {
                        units++;
                    }
                }
                float unitFactor = 100.0f / units;
                for (int i = 0; i < subTextCount; i++) {
                    float wff = containerWidth * unitFactor / 100.0f;
                    if (i % 2 == 0) {
                        wff *= 2;
                    }
                    widths.add((int) wff);
                }
                break;
            }
            default: {
                // default to all lines same width
                for (int i = 0; i < subTextCount; i++) {
                    widths.add(containerWidth * avgWidthFactor / 100);
                }
                break;
            }
        }

        return widths;
    }

    /**
     * Decides how many lines the text gets, at most 5, and passes the text length as the container
     * so widths are character counts. Example: 17 characters give 2 lines in a plain style and
     * 17/10 + 1 = 2 in a shape style; 65 characters give 65/20 + 1 = 4 in a plain style.
     */
    private ArrayList<Integer> computeBreakWidths(String text, LayerEnums.TextStyleType textStyle) {
        int len = text.length();
        boolean fShape = textStyle == LayerEnums.TextStyleType.TEXT_SHAPE_CIRCLE || textStyle == LayerEnums.TextStyleType.TEXT_SHAPE_DUO_CIRCLE ||
                textStyle == LayerEnums.TextStyleType.TEXT_SHAPE_HEXAGON || textStyle == LayerEnums.TextStyleType.TEXT_SHAPE_DUO_HEXAGON ||
                textStyle == LayerEnums.TextStyleType.TEXT_SHAPE_STAMP || textStyle == LayerEnums.TextStyleType.TEXT_SHAPE_DUO_STAMP ||
                textStyle == LayerEnums.TextStyleType.TEXT_SHAPE_STYLE_LINE_DIVIDER || textStyle == LayerEnums.TextStyleType.TEXT_SHAPE_STYLE_RECTANGLE_LINE_MIX ||
                textStyle == LayerEnums.TextStyleType.TEXT_SHAPE_STYLE_BANNER_LINE_MIX ||
                textStyle == LayerEnums.TextStyleType.TEXT_STYLE_FIXEDWIDTH;
        int breakCount = 2;
        if (fShape) {
            // multiple lines
            breakCount = len / 10 + 1;
        } else {
            if (len < 10) {
                breakCount = 1; // short text uses a single line
            }
            if (len > 40) {
                breakCount = len / 20 + 1;
            }
        }
        return computeSubTextWidths(textStyle, breakCount > 5 ? 5 : breakCount, len);
    }

    public boolean isFixedWidthStyle() {
        // The custom style type chooses the layout family; styleType chooses the look inside it.
        return getTextInfo().customStyleType == LayerEnums.TextCustomStyleType.TEXT_CUSTOM_FONT_FIXEDWIDTH;
    }

    public boolean isPathStyle() {
        return getTextInfo().customStyleType == LayerEnums.TextCustomStyleType.TEXT_CUSTOM_PATH;
    }

    /**
     * Picks a random look within the current family and lays the text out again in a default box
     * of 60% by 80% of the fitted bitmap, rebuilding the word list.
     */
    public void shuffleStyle() {
        // shuffle type
        getTextInfo().styleType = getShuffledStyleType();

        // redraw text
        updateLayout((int) scaledWidth * 6 / 10, (int) scaledFontSize * 8 / 10);
    }

    /**
     * Replaces the layer with one built from metaData; a non-zero offsetX switches the box to the
     * saved box size minus the offsets, and offsetY is read only in that case.
     */
    public void restoreFromMetadata(Metadata metaData) {

        textInfo = new TextInfo();

        getTextInfo().text = metaData.text;
        getTextInfo().bgStyleType = metaData.bgStyleType;
        getTextInfo().customStyleType = metaData.textCustomStyleType;
        getTextInfo().styleType = metaData.textStyleType;
        getTextInfo().color = metaData.color;
        getTextInfo().fontPath = metaData.fontFamily;

        transformMode = LayerEnums.TextTransformMode.TEXT_RESIZE_MODE;
        int w = (int) scaledWidth * 6 / 10;
        int h = (int) scaledFontSize * 8 / 10;
        if (metaData.offsetX != 0) {
            w = metaData.boxWidth - metaData.offsetX;
            h = metaData.boxHeight - metaData.offsetY;
        }
        updateLayout(w, h);
    }

    @Override
    public void onPageSelected(int position) {
        edgeStrengthProgress = position;
        int newStrength;
        if (position == 0) {
            newStrength = 1;
        } else if (position == 100) {
            newStrength = 20;
        } else {
            newStrength = (int) Math.ceil(position * 20f / 100f);
        }
        if (edgeStrength != newStrength) {
            setEdgeStrength(newStrength);
        }
    }

    /**
     * Puts the gradient axis horizontally through the box center with knobs and ends 1.05 times
     * the half diagonal out on each side, and creates the knob paints. Example: a 400 x 300 box
     * has half diagonal 250, so the radius is 262.5 and the knobs sit 262 px left and right of
     * center.
     */
    public void computeGradientHandles() {
        ArrayList<Point> corners = new ArrayList<Point>();
        Rect bounds = getTextInfo().bounds;
        corners.add(new Point(bounds.left, bounds.top));
        corners.add(new Point(bounds.right, bounds.top));
        corners.add(new Point(bounds.right, bounds.bottom));
        corners.add(new Point(bounds.left, bounds.bottom));

        int sumX = 0;
        int sumY = 0;
        for (int i = 0; i < corners.size(); i++) {
            sumX += corners.get(i).x;
            sumY += corners.get(i).y;
        }
        int centerX = sumX / corners.size();
        int centerY = sumY / corners.size();

        gradientCenter = new Point(centerX, centerY);
        int maxDistSqr = 0;
        for (int i = 0; i < corners.size(); i++) {
            Point pt = corners.get(i);
            int distSqr = (pt.x - centerX) * (pt.x - centerX) + (pt.y - centerY) * (pt.y - centerY);
            if (distSqr > maxDistSqr) {
                maxDistSqr = distSqr;
            }
        }
        gradientRadius = (float) Math.sqrt(maxDistSqr);
        gradientRadius *= 1.05f; // extend a bit beyond the farthest corner
        int radius = (int) gradientRadius;
        gradientStart = new Point(gradientCenter.x - radius, gradientCenter.y);
        gradientEnd = new Point(gradientCenter.x + radius, gradientCenter.y);
        gradientHandleA = new Point(gradientCenter.x - radius, gradientCenter.y);
        gradientHandleB = new Point(gradientCenter.x + radius, gradientCenter.y);

        startHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        startHandlePaint.setColor(gradientStartColor);
        startHandlePaint.setStyle(Paint.Style.FILL);

        endHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        endHandlePaint.setColor(gradientEndColor);
        endHandlePaint.setStyle(Paint.Style.FILL);

        gradientLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientLinePaint.setColor(Color.WHITE);
        gradientLinePaint.setStyle(Paint.Style.STROKE);
        gradientLinePaint.setStrokeWidth(handleSize);
    }

    @Override
    public void onOpacityChanged(int value) {
        brushRadiusProgress = value;
        int newRadius;
        if (value == 0) {
            newRadius = 1;
        } else if (value == 100) {
            newRadius = 20;
        } else {
            newRadius = (int) Math.ceil(value * 20f / 100f);
        }
        if (brushRadius != newRadius) {
            setBrushRadius(newRadius);
        }
    }

    public int getBrushRadiusProgress() {
        return brushRadiusProgress;
    }

    public int getEdgeStrengthProgress() {
        return edgeStrengthProgress;
    }

    public String getSelectedBgStyle() {
        return getTextInfo().bgStyleType.name();
    }

    public String getSelectedFont() {
        return getTextInfo().fontPath;
    }

    public String getSelectedStyle() {
        return getTextInfo().customStyleType.name();
    }

    public LayerEnums.TextStyleType getShuffledStyleType() {
        // Path layers stay among path styles, since the other styles need a different layout
        // family.
        if (getTextInfo().customStyleType == LayerEnums.TextCustomStyleType.TEXT_CUSTOM_PATH) {
            // choose only from the path styles
            return getPathShuffledStyleType();
        }
        return getGenericShuffledStyleType();
    }

    /**
     * Renders the text alone into a bitmap sized to the layout, or to the bounds for path styles.
     * If no layout exists yet for a non-path style, one is built from default Metadata first.
     */
    public Bitmap getTextBitmap() {

        if (getTextInfo().layout == null && !isPathStyle()) {
            textInfo = new TextInfo();

            Metadata metaData = new Metadata();
            getTextInfo().text = metaData.text;
            getTextInfo().bgStyleType = metaData.bgStyleType;
            getTextInfo().customStyleType = metaData.textCustomStyleType;
            getTextInfo().styleType = metaData.textStyleType;
            getTextInfo().color = metaData.color;

            transformMode = LayerEnums.TextTransformMode.TEXT_RESIZE_MODE;
            int lw = (int) scaledWidth * 6 / 10;
            int lh = (int) scaledFontSize * 8 / 10;
            if (metaData.offsetX != 0) {
                lw = metaData.boxWidth - metaData.offsetX;
                lh = metaData.boxHeight - metaData.offsetY;
            }
            updateLayout(lw, lh);
        }

        StaticLayout layout = getTextInfo().layout;
        int layoutWidth = layout != null ? layout.getWidth() : 0;
        int layoutHeight = layout != null ? layout.getHeight() : 0;
        if (isPathStyle()) {
            layoutWidth = Math.abs(getTextInfo().bounds.right - getTextInfo().bounds.left);
            layoutHeight = Math.abs(getTextInfo().bounds.bottom - getTextInfo().bounds.top);
        }

        // Adds 2 px for each full 200 px on each axis, by integer division. Example: width 450
        // gives 450 + 2 * 2 = 454.
        Bitmap output = Bitmap.createBitmap(layoutWidth + layoutWidth / 200 * 2, layoutHeight + layoutHeight / 200 * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        if (getTextInfo().bgStyleType != LayerEnums.BgStyleType.BG_STYLE_NONE) {
            // Clip bounds cover the whole new bitmap, so the background fills it with no word
            // selected.
            drawBackground(canvas, getTextInfo().bgStyleType, canvas.getClipBounds(), -1);
        }
        if (isPathStyle()) {
            new Matrix();
            canvas.save();
            // Moves the box's top-left to the bitmap origin so the curve lands inside the bitmap.
            canvas.translate(-getTextInfo().bounds.left, -getTextInfo().bounds.top);
            TextPaint textPaint = getTextInfo().textPaint;
            ArrayList<SubTextInfo> subTextInfos = getTextInfo().subTexts;
            // draw each word
            float hOffset = 0;
            for (int i = 0; i < subTextInfos.size(); i++) {
                SubTextInfo subTextInfo = subTextInfos.get(i);
                String s = subTextInfo.text;
                textPaint.setColor(subTextInfo.color);
                canvas.drawTextOnPath(s, textPath, hOffset, 0, textPaint);
                hOffset += subTextInfo.width + pathGap;
            }
            canvas.restore();
        } else {
            canvas.save();
            // Non-path layouts draw from the origin, since the bitmap is sized to the layout.
            layout.draw(canvas);
            canvas.restore();
        }
        return output;
    }

    public TextInfo getTextInfo() {
        return textInfo;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getTextInfo().bounds != null) {
            if (scaledBitmap != null) {
                canvas.drawBitmap(scaledBitmap, (viewWidth - scaledWidth) / 2.0f, (viewHeight - scaledFontSize) / 2.0f, bitmapPaint);
            }
            canvas.save();
            if (rotationActive) {
                // rotate around the center of the laid out text
                Rect r = getTextInfo().bounds;
                StaticLayout layout = getTextInfo().layout;
                int layoutWidth = layout.getWidth();
                int layoutHeight = layout.getHeight();
                int leftx = r.left + (r.width() - layoutWidth) / 2;
                int topy = r.top + (r.height() - layoutHeight) / 2;
                int pivotX = leftx + layoutWidth / 2;
                int pivotY = topy + layoutHeight / 2;
                canvas.translate(pivotX, pivotY);
                // rotation is in radians and canvas.rotate takes degrees.
                canvas.rotate(getTextInfo().rotation * 180.0f / 3.1415927f);
                canvas.translate(-pivotX, -pivotY);
            }
            if (pathEditActive) {
                drawPathEdit(canvas);
            } else if (isPathStyle()) {
                drawPathText(canvas);
            } else {
                drawBackground(canvas, getTextInfo().bgStyleType, getTextInfo().bounds, selectedSubText);
                drawText(canvas);
            }
            canvas.restore();
            if (transformMode == LayerEnums.TextTransformMode.TEXT_GRADIENT_MODE) {
                canvas.drawLine(gradientHandleA.x, gradientHandleA.y, gradientHandleB.x, gradientHandleB.y, gradientLinePaint);
                canvas.drawCircle(gradientHandleA.x, gradientHandleA.y, handleSize * 2, startHandlePaint);
                canvas.drawCircle(gradientHandleB.x, gradientHandleB.y, handleSize * 2, endHandlePaint);
            }
            if (transformMode == LayerEnums.TextTransformMode.TEXT_SHADOW_MODE) {
                canvas.drawCircle(shadowOrigin.x, shadowOrigin.y, handleSize * 2, handlePaint);
                canvas.drawCircle(shadowTarget.x, shadowTarget.y, handleSize * 2, handlePaint);
                canvas.drawCircle(shadowOrigin.x, shadowOrigin.y, shadowDistance, outlinePaint);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float newOpacity = opacity = progressToOpacity(progress);
        if (transformMode == LayerEnums.TextTransformMode.TEXT_SHADOW_MODE) {
            setShadowScaleFromOpacity(newOpacity);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Padding is removed so new boxes are centered in the content area.
        this.viewWidth = (int) (w - (float) (getPaddingLeft() + getPaddingRight()));
        this.viewHeight = (int) (h - (float) (getPaddingTop() + getPaddingBottom()));

        imageScaler.setViewDimen(viewWidth, viewHeight, bitmapWidth, bitmapHeight);

        // The larger ratio wins so the whole bitmap fits. Example: 2000 x 1500 in 1080 x 1920
        // gives 1.85 and 0.78, so 1.85 and a fitted 1080 x 810.
        scaleX = (float) bitmapWidth / viewWidth;
        scaleY = (float) bitmapHeight / viewHeight;
        scaleX = Math.max(scaleX, scaleY);
        scaleY = scaleX;

        scaledFontSize = (int) (bitmapHeight / scaleX);
        scaledWidth = (int) (bitmapWidth / scaleX);

        // Reads bitmap, so setBitmap must come before the first size change.
        updateScaledBitmap();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (interactionState != 1 && touchMode != TouchMode.TOUCH_PAN) {
            return true;
        }
        if (pathEditActive) {
            return onPathEditTouch(view, event);
        }
        switch (transformMode) {
            case TEXT_RESIZE_MODE:
                if (isPathSpline()) {
                    return onPathPointTouch(view, event);
                }
                return onTextTouch(view, event);
            case TEXT_EDIT_MODE:
                return onTextEditTouch(view, event);
            case TEXT_GRADIENT_MODE:
                return onGradientTouch(view, event);
            case TEXT_SHADOW_MODE:
                return onShadowTouch(view, event);
            default:
                return true;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = BitmapHelper.limitToMegapixel(bitmap);
        touchMode = TouchMode.TOUCH_PAN;
        if (PurchaseManager.getInstance().hasPurchased()) {
            TouchMode eraseMode = TouchMode.TOUCH_MAGIC_ERASE;
        } else {
            TouchMode eraseMode = TouchMode.MANUAL_ERASE_MODE;
        }

        // Sizes come from the bitmap returned by BitmapHelper.limitToMegapixel, not from the
        // argument.
        bitmapWidth = this.bitmap.getWidth();
        bitmapHeight = this.bitmap.getHeight();
    }

    public void setBrushRadius(int radius) {
        this.brushRadius = radius;
    }

    public void setEdgeStrength(int strength) {
        this.edgeStrength = strength;
    }

    public void setFontColor(int color) {
        // Needs a layout first, since it writes to the existing textPaint.
        getTextInfo().color = color;
        getTextInfo().textPaint.setColor(color);
        invalidate();
    }

    public void setParentStyleType(LayerEnums.TextCustomStyleType type) {
        getTextInfo().customStyleType = type;
    }

    public void setSelectedFont(String fontPath) {
        getTextInfo().fontPath = fontPath;

        // The layout methods make a fresh paint through createTextPaint, which loads fontPath
        // again, so the font survives the rebuild below.
        Typeface typeface = Typeface.createFromFile(fontPath);
        getTextInfo().textPaint.setTypeface(typeface);

        // reset size
        updateLayout((int) scaledWidth * 6 / 10, (int) scaledFontSize * 8 / 10);
    }

    public void setShapeBg(LayerEnums.BgStyleType styleType) {
        getTextInfo().bgStyleType = styleType;
        invalidate();
    }

    public void setTransformMode(LayerEnums.TextTransformMode mode) {
        // Redraws only on an actual change of mode.
        if (transformMode != mode) {
            transformMode = mode;
            invalidate();
        }
    }

    /**
     * Enters sub text editing: every word gets its own box, and a tap styles the tapped word.
     */
    public void addSubText() {
        setTransformMode(LayerEnums.TextTransformMode.TEXT_EDIT_MODE);
    }

    /**
     * Leaves sub text, gradient or shadow editing, so their boxes and handles are no longer drawn.
     */
    public void resetTransformMode() {
        setTransformMode(LayerEnums.TextTransformMode.TEXT_RESIZE_MODE);
    }

    private float progressToOpacity(int progress) {
        // Example: 0 gives 0.2, 50 gives 0.6, 100 gives 1.0.
        return progress / 100f * 0.8f + 0.2f;
    }

    public void onPreviewStart() {
    }

    public void onPreviewStop() {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * One word of the layer: bounds are in layout coordinates and start/end index into
     * TextInfo.text; width is the measured width used to place words along the path; color is read
     * only by path drawing.
     */
    public class SubTextInfo implements Serializable {
        public Rect bounds;
        public String text;
        public int start;
        public int end;
        /**
         * Relative size of the word, matching any RelativeSizeSpan placed on it.
         */
        public float sizeFactor;
        public float width;
        private int color = Color.WHITE;
    }

    /**
     * Full text layer state, replaced wholesale when a layer is restored or rebuilt from defaults;
     * the defaults give a fixed-width layer with placeholder text in white.
     */
    public class TextInfo implements Serializable {
        public String fontPath;
        public Rect bounds;
        public StaticLayout layout;
        public TextPaint textPaint;
        public Spannable spannable;
        public PorterDuffXfermode xfermode;
        /**
         * Radians; onDraw converts to degrees before rotating the canvas.
         */
        public float rotation;
        public Point arcStart;
        public Point arcEnd;
        private float radius; // path arc, circle radius
        private float startAngle; // path arc, circle start angle
        private float endAngle; // path arc, circle end angle
        public LayerEnums.TextCustomStyleType customStyleType = LayerEnums.TextCustomStyleType.TEXT_CUSTOM_FONT_FIXEDWIDTH;
        public LayerEnums.TextStyleType styleType = LayerEnums.TextStyleType.TEXT_STYLE_FIXEDWIDTH;
        public LayerEnums.BgStyleType bgStyleType = LayerEnums.BgStyleType.BG_STYLE_NONE;
        public ArrayList<SubTextInfo> subTexts = new ArrayList<SubTextInfo>();
        public String text = "TAP TO ENTER TEXT";
        public int color = 0xFFFFFFFF;
    }
}
