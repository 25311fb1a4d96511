/*
 * A view laid over a GPUImageView that lets the user place and shape a two-colour gradient or blur
 * region (circle, ellipse, rectangle, linear, mirror) and paint a mask that limits where it shows.
 * onTouch sends each event to the two-finger detector and then to handleBrushTouch in eraser mode
 * or handleDrawTouch otherwise. handleBrushTouch maps view points to bitmap pixels and feeds
 * EdgePreservingMaskFilter. handleDrawTouch and TransformGestureListener move, resize, rotate and
 * spread the shape. Both paths end in refresh/updateFilter, which recomputes handles and pushes
 * center, radii, angle, colours and the mask into the current GPU filter. gpuImageView is read on
 * every refresh, so setGPUImageView must come before setBitmap and before the first size change.
 */
package com.altarel.photo.filter.editor.view.duo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.auth.PremiumGate;
import app.auth.TwoFingerGestureDetector;
import app.callback.OpacityCallback;
import app.callback.PageCallback;
import app.filter2.BaseBitmapFilter;
import app.filter2.BlurFilter;
import app.gpu.effect.FilterRenderer;

import com.lightx.jni.EdgePreservingMaskFilter;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.customfilter.duomaskfilters.GPUImageBlurRadialFilter;
import com.altarel.photo.filter.editor.customfilter.duomaskfilters.GPUImageDuoRadialFilter;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.util.Vector2D;
import com.altarel.photo.filter.editor.view.GoProWarningDialog;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class DuoOverlayView extends View
        implements View.OnTouchListener,
        UiControlTools.OnTouchModeListener,
        PageCallback,
        OpacityCallback {

    /**
     * Smallest shape radius a pinch may reach, in view pixels. clampScale divides it by the base
     * radius to get the lowest allowed pinchScale.
     */
    private static final int MIN_RADIUS_PX = Utils.dpToPixelsApp(25);

    /**
     * Extra distance in view pixels that updateHandles adds past the spread distance when placing
     * handleA and handleB.
     */
    private static final int HANDLE_OFFSET_PX = Utils.dpToPixelsApp(10);

    /**
     * Used only while useBlurFilter is set. updateFilter replaces it with a new instance of the
     * matching blur type whenever it is asked to rebuild.
     */
    private GPUImageBlurRadialFilter blurFilter;

    // View size without padding and the displayed bitmap size inside it
    private int viewWidth;
    private int viewHeight;
    /**
     * Size of the whole bitmap on screen at zoom 1: bitmap dimensions divided by the larger of the
     * bitmap-to-view ratios, set in onSizeChanged.
     */
    private int fittedWidth;
    private int fittedHeight;

    /**
     * Shared path reused for every handle arrow in drawOverlay; each use starts with reset so
     * earlier segments are not redrawn.
     */
    private Path outlinePath;
    /**
     * Base stroke width, 3 dp. The outline uses 0.85 of it and the center dot radius is 2.5 times
     * it.
     */
    private float strokeWidth;
    /**
     * Can be null; onTouchModeChanged checks it before use, but onTouchStarted calls it in eraser
     * mode without a check.
     */
    private UiControlTools controlTools;

    // Actual bitmap pixel dimensions
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Half-width of the shape in view pixels before pinchScale is applied. The first onSizeChanged
     * sets it to a third of fittedWidth; side drags and committed pinches change it.
     */
    private float baseRadiusX;
    /**
     * Cached blur of sourceBitmap used by the blur filter. updateFilter renders it again only when
     * it is null or regenerateBlur is true.
     */
    private Bitmap blurredBitmap;
    /**
     * Half-height of the shape in view pixels. It starts at aspectRatio times baseRadiusX and is
     * the divisor that turns a spread-handle drag into linearScale.
     */
    private float baseRadiusY;
    private BlurFilter blurParams;
    /**
     * Radius used in circle mode for both axes. It starts at the smaller of the two base radii and
     * grows or shrinks only through a committed pinch.
     */
    private float circleRadius;
    /**
     * Committed shape angle in radians. Drawing and filters use rotation + rotationDelta; filters
     * receive it negated.
     */
    private float rotation;
    /**
     * Copy of inputBitmap capped by BitmapHelper.limitToMegapixel. Preview, mask and coordinate
     * mapping work at this size, while saving scales the mask back to inputBitmap.
     */
    private Bitmap sourceBitmap;
    private GPUImageView gpuImageView;
    /**
     * Last touch mode that was accepted. When a premium mode is refused, controlTools is told to
     * select this mode again.
     */
    private TouchMode touchModeRequest;

    // Stroke and paint objects
    private Paint outlinePaint;
    /**
     * Fill for the center dot; its colour is swapped with the outline colour while the shape is
     * being moved.
     */
    private Paint fillPaint;

    // Shape center in view coordinates
    private PointF center;
    // Shape center relative to the bitmap, in [0,1]
    private PointF normalizedCenter;

    protected Bitmap inputBitmap;
    /**
     * Single-channel 8-bit mask the size of sourceBitmap. maskFilter.getMask writes into it and
     * syncMaskBitmap or the undo/redo paths copy it into maskBitmap.
     */
    protected Mat maskMat;
    /**
     * Scratch four-channel buffer for grayscale-to-RGBA conversion of maskMat.
     */
    private Mat rgbaMat;
    /**
     * Bitmap form of maskMat with the dimensions of sourceBitmap. It is the mask texture handed to
     * the duo filter's setBitmap or the blur filter's setMaskBitmap.
     */
    protected Bitmap maskBitmap;
    /**
     * A quarter of the source width; with circleHeight it sizes circlePath in initCirclePath.
     */
    private int circleWidth;
    private int circleHeight;
    /**
     * Grab distance for handles in view pixels, set to fittedWidth / 10 on the first draw.
     * updateHitFlags compares squared distances, so fittedWidth 1000 gives 100 px, compared as
     * 10000.
     */
    private int hitRadius;
    private Paint circlePaint;
    private Path circlePath;

    // Last touch position
    private PointF touchStart;
    // Touch position at ACTION_DOWN
    private PointF touchStartCopy;
    /**
     * baseRadiusY * linearScale captured on touch-down. Spread-handle moves measure the total drag
     * against this fixed value, so rounding does not build up between events.
     */
    private float baseOffset;
    /**
     * Source height divided by width. It sets the first baseRadiusY so the starting shape matches
     * the image proportions.
     */
    private float aspectRatio;
    private GPUImageDuoRadialFilter duoFilter;

    /**
     * Midpoints of the rotated left and right sides, used for width hit tests and side ticks. They
     * stay null until updateHandles runs with a center set.
     */
    private Point sideAMid = null;
    private Point sideBMid = null;
    /**
     * Spread handles placed outside the top and bottom edges of the rotated box; they are
     * recomputed on every refresh.
     */
    private Point handleA = null;
    private Point handleB = null;

    /**
     * Hit flags set on ACTION_DOWN by updateHitFlags. They decide whether a move changes the
     * width, the spread or, when all are false, the position.
     */
    private boolean hitSideA = false;
    private boolean hitSideB = false;
    private boolean hitHandleA = false;
    private boolean hitHandleB = false;
    /**
     * False until the first drawOverlay, which places the shape at the view center and sizes
     * hitRadius.
     */
    private boolean initialized = false;
    /**
     * Rotation added by the running pinch. onScaleEnd folds it into rotation and resets it to 0.
     */
    private float rotationDelta = 0f;
    /**
     * Translation added by the running pinch, measured between focus points. onScaleEnd adds it to
     * center and zeroes it.
     */
    private float dragDx = 0f;
    private float dragDy = 0f;
    /**
     * Pointer that started the gesture; move events from any other pointer index are ignored.
     */
    private int activePointerId = -1;
    /**
     * True while a one-finger drag is allowed. A second finger clears it so the shape or image
     * does not jump when fingers are lifted one by one.
     */
    private boolean touchActive = false;
    /**
     * Last slider value as a fraction of 100. The default 0.8 matches the default blurRadius of 13
     * under setCurrentSliderValue's mapping.
     */
    private float sliderFraction = 0.8f;
    /**
     * True during a drag; drawOverlay uses it to swap the outline and dot colours.
     */
    private boolean moved = false;
    private boolean showGuide = true;
    /**
     * Spread ratio passed to the filters. In linear mode it is floored at 0.2; in ellipse,
     * rectangle and mirror modes handle drags floor it at 1.2. switchMode moves it by 1 when
     * entering or leaving linear mode.
     */
    private float linearScale = 1.2f;
    /**
     * Outer ratio in circle mode; the inner ratio is 2 - circleScale, floored at 0.2.
     */
    private float circleScale = 1.2f;

    /**
     * Rotated corners of the shape's box in the order top-right, top-left, bottom-left,
     * bottom-right. updateHandles and drawOverlay rely on this order for side and edge midpoints.
     */
    private ArrayList<Point> cornerPoints = new ArrayList<>();

    /**
     * Blend mode stored as an enum ordinal and passed straight to the duo filter.
     */
    private int blendMode = FilterCreater.BlendModes.BLEND_OVERLAY.ordinal();
    private float transparency = 0.7f;
    /**
     * Edge-aware mask painter. setBitmap creates it on first use and fills it fully at 255; undo
     * and redo history live in it.
     */
    protected EdgePreservingMaskFilter maskFilter = null;
    /**
     * Three-channel RGB copy of sourceBitmap, given to maskFilter as its source image.
     */
    private Mat grayMat = null;
    /**
     * When set, touches paint the mask instead of moving the shape and onDraw draws no overlay.
     */
    private boolean eraserMode = false;
    /**
     * Set when a second finger lands during brush painting. Painting is skipped until the next
     * ACTION_UP clears it.
     */
    private boolean zooming = false;
    /**
     * Pan computed during a one-finger move in zoom mode. It is committed to scaleUtils only on
     * ACTION_UP.
     */
    private float translateX = 0.0f;
    private float translateY = 0.0f;
    /**
     * Center of the padded view area; zoom panning is added on top of it to find where the image
     * sits.
     */
    private float centerX = 0.0f;
    private float centerY = 0.0f;
    /**
     * Bitmap pixels per view pixel at zoom 1. onSizeChanged sets both to the larger ratio so the
     * image keeps its proportions.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    /**
     * Main-thread handler so undo and redo icon updates reach the fragment on the UI thread.
     */
    protected Handler mainHandler;
    /**
     * Inverts the gradient or blur area inside the filter. inverted below tracks the mask
     * inversion instead.
     */
    private boolean invertEffect;
    private boolean inverted;
    private boolean useBlurFilter;
    /**
     * Blur strength for the blur bitmap, 13 by default; setCurrentSliderValue maps 0..100 onto
     * 1..16.
     */
    private float blurRadius;
    /**
     * Lets onSizeChanged set the starting radii only once, so later layout passes keep the user's
     * shape.
     */
    private boolean sizeInitialized;
    /**
     * Set when a premium mode is refused. The next onTouchModeChanged call treats the slider as
     * closed and clears it.
     */
    private boolean proPromptPending;
    private PhotoEditorBaseActivity activity;
    private ToolFragment editorFragment;
    /**
     * Brush radius and edge strength each use 1..20. The matching progress fields hold the 0..100
     * seekbar positions they came from.
     */
    private int brushRadius;
    private int edgeStrength;
    private int brushRadiusProgress;
    private int edgeStrengthProgress;
    /**
     * Holds zoom and pan for the GPU image. Brush mapping and brush size read its current scale
     * and accumulated offsets.
     */
    private ScaleUtils scaleUtils;
    /**
     * Scale from the running pinch, applied on top of the base radii. onScaleEnd bakes it into
     * them and resets it to 1 except in linear mode.
     */
    private float pinchScale;
    private DuoMode duoMode;
    private int startColor;
    private int endColor;
    private TwoFingerGestureDetector gestureDetector;
    /**
     * Current touch tool. lastTouchMode keeps the last painting tool, because switching to
     * TOUCH_ZOOM changes only touchMode.
     */
    protected TouchMode touchMode;
    protected TouchMode lastTouchMode;

    /**
     * context must be a PhotoEditorBaseActivity and editorFragment an EditorFragment, because both
     * are cast without checks here and in later calls. Brush radius and edge strength start at 10
     * out of 1..20, so both progress values start at 10 * 100 / 20 = 50.
     */
    public DuoOverlayView(Context context, ToolFragment editorFragment, AttributeSet attrs) {
        super(context, attrs);
        TouchMode initialMode = TouchMode.TOUCH_PAN;
        mainHandler = new Handler(Looper.getMainLooper());
        invertEffect = false;
        inverted = false;
        useBlurFilter = false;
        blurRadius = 13.0f;
        sizeInitialized = false;
        proPromptPending = false;
        activity = (PhotoEditorBaseActivity) context;
        this.editorFragment = editorFragment;
        // Without this a plain View skips onDraw and the overlay would never appear.
        setWillNotDraw(false);
        setOnTouchListener(this);
        brushRadius = 10;
        edgeStrength = 10;
        brushRadiusProgress = 10 * 100 / 20;
        edgeStrengthProgress = 10 * 100 / 20;
        scaleUtils = new ScaleUtils();
        pinchScale = 1.0f;
        duoMode = DuoMode.DUO_CIRCLE;
        startColor = ContextCompat.getColor(activity, R.color.duo_start_color);
        endColor = ContextCompat.getColor(activity, R.color.duo_end_color);
        // Fed every event from onTouch; its listener handles two-finger zoom in eraser mode and
        // shape rotate, move and scale otherwise.
        gestureDetector = new TwoFingerGestureDetector(context, new TransformGestureListener());
        TouchMode defaultMode;
        // Premium users start in the magic erase tool; others start in manual erase.
        if (PremiumGate.isPremium()) {
            defaultMode = TouchMode.TOUCH_MAGIC_ERASE;
        } else {
            defaultMode = TouchMode.MANUAL_ERASE_MODE;
        }
        touchMode = defaultMode;
        lastTouchMode = defaultMode;
        ((EditorFragment) this.editorFragment).updateEditIcon(isEraserMode());
        ((EditorFragment) this.editorFragment).updateEditIcon(isEraserMode());
        // Paints have to exist before any draw, so they are built at the end of construction.
        initPaints();
    }

    /**
     * Copies maskMat into maskBitmap and refreshes the filter so the preview shows the new mask.
     * API 23 and up pass the single-channel Mat to matToBitmap directly; older ones expand to RGBA
     * in rgbaMat first and release it afterwards.
     */
    private void syncMaskBitmap() {
        if (Utils.isApi23OrAbove()) {
            org.opencv.android.Utils.matToBitmap(maskMat, maskBitmap);
        } else {
            rgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
            org.opencv.android.Utils.matToBitmap(rgbaMat, maskBitmap);
            rgbaMat.release();
        }
        refresh(false);
    }

    // Paints the mask at a view point when it lies inside the displayed bitmap
    private void applyBrushAt(org.opencv.core.Point point) {
        // Paints the mask at a view point that lies on the displayed image. The image center in
        // view space is the view center moved by scaleUtils' accumulated pan in half-view units. Y
        // is subtracted, matching the flipped Y delta given to scaleUtils in handleBrushTouch.
        float viewCenterX = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2.0f);
        float viewCenterY = centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2.0f);
        // Left and top edges of the image on screen: half the bitmap size divided by scaleX gives
        // half the fitted size, then current zoom scales it. A 2000 px wide bitmap in a 1000 px
        // view gives scaleX 2, so at zoom 1 the left edge is 500 - 500 = 0.
        float left = viewCenterX - bitmapWidth / 2.0f * scaleUtils.getCurrentScale() / scaleX;
        float top = viewCenterY - bitmapHeight / 2.0f * scaleUtils.getCurrentScale() / scaleY;
        double x = point.x;
        // Points outside the displayed image are dropped without touching the mask or redrawing.
        if (!(x < left) && !(point.y < top)
                && !(x > viewCenterX + bitmapWidth / 2.0f * scaleUtils.getCurrentScale() / scaleX)
                && !(point.y > viewCenterY + bitmapHeight / 2.0f * scaleUtils.getCurrentScale() / scaleY)) {
            float offsetX = (float) point.x - left;
            float offsetY = (float) point.y - top;
            // Back to bitmap pixels: divide the screen offset by zoom, then multiply by scaleX. An
            // offset of 250 view px at zoom 1 with scaleX 2 lands at bitmap x 500.
            float imageX = offsetX / scaleUtils.getCurrentScale() * scaleX;
            float imageY = offsetY / scaleUtils.getCurrentScale() * scaleY;
            // The tool picks the mask operation. Other modes change nothing, but the mask is still
            // read back and pushed below.
            switch (touchMode) {
                case TOUCH_MAGIC_BRUSH:
                    maskFilter.magicBrush(imageX, imageY);
                    break;
                case TOUCH_MAGIC_ERASE:
                    maskFilter.magicErase(imageX, imageY);
                    break;
                case MANUAL_SELECT_MODE:
                    maskFilter.manualSelect(imageX, imageY);
                    break;
                case MANUAL_ERASE_MODE:
                    maskFilter.manualErase(imageX, imageY);
                    break;
                default:
                    break;
            }
            // Reads the updated mask back after every dab so the preview follows the finger.
            maskFilter.getMask(maskMat);
            syncMaskBitmap();
        }
    }

    /**
     * Builds circlePaint, a white 4 dp anti-aliased stroke, and circlePath, a circle of radius
     * circleWidth / 2 centered in a circleWidth by circleHeight box.
     */
    private void initCirclePath() {
        outlinePath = new Path();
        circlePaint = new Paint();
        float paintStrokeWidth = Utils.dpToPixelsWithContext(activity, 4);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.argb(255, 255, 255, 255));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(paintStrokeWidth);
        circlePath = new Path();
        circlePath.addCircle(circleWidth / 2, circleHeight / 2, circleWidth / 2, Path.Direction.CCW);
    }

    private void applyBlurFilterParams(float radiusX, float radiusY) {
        // Linear mode gives both ratios linearScale. Circle mode uses inner 2 - circleScale,
        // floored at 0.2: circleScale 1.2 gives 0.8 to 1.2 and 1.9 gives 0.2 to 1.9. Other modes
        // use the same rule with linearScale.
        if (duoMode == DuoMode.DUO_LINEAR) {
            blurFilter.setInnerRadiusRatio(linearScale);
            blurFilter.setOuterRadiusRatio(linearScale);
        } else if (duoMode == DuoMode.DUO_CIRCLE) {
            float innerRatio = (1f - (circleScale - 1)) < 0.2f ? 0.2f : (1f - (circleScale - 1));
            blurFilter.setInnerRadiusRatio(innerRatio);
            blurFilter.setOuterRadiusRatio(circleScale);
        } else {
            float innerRatio = (1f - (linearScale - 1)) < 0.2f ? 0.2f : (1f - (linearScale - 1));
            blurFilter.setInnerRadiusRatio(innerRatio);
            blurFilter.setOuterRadiusRatio(linearScale);
        }

        // Radii are converted from view to bitmap pixels with scaleX and scaleY. The angle is
        // negated before it goes to the shader.
        blurFilter.setReferenceWidth(bitmapWidth);
        blurFilter.setReferenceHeight(bitmapHeight);
        blurFilter.setARadius(radiusX * scaleX);
        blurFilter.setBRadius(radiusY * scaleY);
        blurFilter.setCenter(normalizedCenter);
        blurFilter.setAngle(-(rotation + rotationDelta));
        blurFilter.setInvertEffects(invertEffect);
    }

    /**
     * Same ratio rules as applyBlurFilterParams, plus colours, blend mode, transparency and the
     * invert flag for the duo shader.
     */
    private void applyDuoFilterParams(float radiusX, float radiusY) {
        if (duoMode == DuoMode.DUO_LINEAR) {
            duoFilter.setInnerRadiusRatio(linearScale);
            duoFilter.setOuterRadiusRatio(linearScale);
        } else if (duoMode == DuoMode.DUO_CIRCLE) {
            float innerRatio = (1f - (circleScale - 1)) < 0.2f ? 0.2f : (1f - (circleScale - 1));
            duoFilter.setInnerRadiusRatio(innerRatio);
            duoFilter.setOuterRadiusRatio(circleScale);
        } else {
            float innerRatio = (1f - (linearScale - 1)) < 0.2f ? 0.2f : (1f - (linearScale - 1));
            duoFilter.setInnerRadiusRatio(innerRatio);
            duoFilter.setOuterRadiusRatio(linearScale);
        }

        // Colours go to the shader as RGBA floats in 0..1 with alpha forced to 1, so 255 red
        // becomes 1.0.
        duoFilter.setStartColor(new float[]{Color.red(startColor) / 255.0f, Color.green(startColor) / 255.0f, Color.blue(startColor) / 255.0f, 1.0f});
        duoFilter.setEndColor(new float[]{Color.red(endColor) / 255.0f, Color.green(endColor) / 255.0f, Color.blue(endColor) / 255.0f, 1.0f});
        duoFilter.setWidth(bitmapWidth);
        duoFilter.setHeight(bitmapHeight);
        duoFilter.setARadius(radiusX * scaleX);
        duoFilter.setBRadius(radiusY * scaleY);
        duoFilter.setCenter(normalizedCenter);
        duoFilter.setAngle(-(rotation + rotationDelta));
        duoFilter.setBlendMode(blendMode);
        duoFilter.setTransparency(transparency);
        duoFilter.setEffectEnabled(invertEffect);
    }

    // Checks which handle or side is within touch range
    private void updateHitFlags(int tx, int ty) {
        // Until updateHandles has run there are no handle positions, so the flags keep their
        // previous values.
        if (sideAMid == null || sideBMid == null) return;
        hitSideA = false;
        hitSideB = false;
        hitHandleA = false;
        hitHandleB = false;
        // Circle mode has no handles; all flags stay false and any touch drags the shape.
        if (duoMode == DuoMode.DUO_CIRCLE) return;
        // Squared integer distances avoid square roots; they are compared with hitRadius squared
        // further down.
        int distA = (tx - sideAMid.x) * (tx - sideAMid.x) + (ty - sideAMid.y) * (ty - sideAMid.y);
        int distB = (tx - sideBMid.x) * (tx - sideBMid.x) + (ty - sideBMid.y) * (ty - sideBMid.y);
        int distHA = (tx - handleA.x) * (tx - handleA.x) + (ty - handleA.y) * (ty - handleA.y);
        int distHB = (tx - handleB.x) * (tx - handleB.x) + (ty - handleB.y) * (ty - handleB.y);
        int distC = (tx - (int) center.x) * (tx - (int) center.x) + (ty - (int) center.y) * (ty - (int) center.y);
        int minDist = Integer.MAX_VALUE;
        // Side midpoints count only for ellipse and rectangle. Linear and mirror compete with the
        // two spread handles only.
        if (duoMode == DuoMode.DUO_ELLIPSE || duoMode == DuoMode.DUO_RECTANGLE) minDist = distA < distB ? distA : distB;
        if (minDist >= distHA) minDist = distHA;
        if (minDist >= distHB) minDist = distHB;
        // The center competes too. If it is nearest, no flag is set and the touch moves the shape:
        // 30 px from the center and 50 px from handleA means a drag.
        int nearest = distC;
        if (minDist < nearest) {
            nearest = minDist;
        }
        // A flag is set only when the winner is within hitRadius. Equal distances can set two
        // flags; handleDrawTouch checks side A, then side B, then handle A.
        if (nearest < hitRadius * hitRadius) {
            if (duoMode == DuoMode.DUO_ELLIPSE || duoMode == DuoMode.DUO_RECTANGLE) {
                hitSideA = (nearest == distA);
                hitSideB = (nearest == distB);
            }
            hitHandleA = (nearest == distHA);
            hitHandleB = (nearest == distHB);
        }
    }

    private void drawEllipse(Canvas canvas) {
        // Uses pinchScale and the drag offset so the ellipse follows a running pinch before it is
        // committed.
        float radiusX = baseRadiusX * pinchScale;
        float radiusY = baseRadiusY * pinchScale;
        Point c = new Point((int) (center.x + dragDx), (int) (center.y + dragDy));
        Point topRight = new Point((int) (c.x + radiusX), (int) (c.y - radiusY));
        Point topLeft = new Point((int) (c.x - radiusX), (int) (c.y - radiusY));
        Point bottomLeft = new Point((int) (c.x - radiusX), (int) (c.y + radiusY));
        Point bottomRight = new Point((int) (c.x + radiusX), (int) (c.y + radiusY));
        RectF oval = new RectF(topRight.x, topLeft.y, bottomLeft.x, bottomRight.y);
        // The canvas is rotated around the oval's center, with the angle converted from radians to
        // degrees, and then restored so later outline and handle drawing is not rotated twice.
        canvas.save();
        canvas.rotate((float) Math.toDegrees(rotation + rotationDelta), oval.centerX(), oval.centerY());
        canvas.drawOval(oval, outlinePaint);
        canvas.restore();
    }

    // Converts view coordinates to normalized [0,1]
    private PointF toNormalizedPoint(float vx, float vy) {
        // Converts a view point to a fraction of the bitmap using the same placement as
        // applyBrushAt, then divides by bitmap size. A point at the image center gives (0.5, 0.5);
        // points off the image fall outside 0..1, so callers clamp first.
        float viewCenterX = centerX + (scaleUtils.getAccumulatedX() * (viewWidth / 2.0f));
        float viewCenterY = centerY - (scaleUtils.getAccumulatedY() * (viewHeight / 2.0f));
        float bLeft = viewCenterX - ((bitmapWidth / 2.0f) * scaleUtils.getCurrentScale() / scaleX);
        float bTop = viewCenterY - ((bitmapHeight / 2.0f) * scaleUtils.getCurrentScale() / scaleY);
        float ix = ((vx - bLeft) / scaleUtils.getCurrentScale()) * scaleX;
        float iy = ((vy - bTop) / scaleUtils.getCurrentScale()) * scaleY;
        return new PointF(ix / bitmapWidth, iy / bitmapHeight);
    }

    private boolean handleBrushTouch(View v, MotionEvent event) {
        // Sets the pinch and touch state first; the second switch below uses it to choose between
        // painting and panning.
        switch (event.getAction() & 0xFF) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                break;

            case MotionEvent.ACTION_UP:
                // Lifting the last finger after a pinch only ends the pinch; the stroke is not
                // finished and the mask is not read back.
                if (zooming) {
                    zooming = false;
                    touchActive = false;
                    return true;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger marks a pinch and calls resetMask, which passes the stroke to
                // cancelStroke and pushes the mask again.
                zooming = true;
                resetMask();
                break;
        }

        // Painting happens only outside zoom mode and outside a pinch; otherwise the event pans
        // the image.
        if (touchMode != TouchMode.TOUCH_ZOOM && !zooming) {
            int tx = (int) event.getX();
            int ty = (int) event.getY();
            new Point(tx, ty);

            switch (event.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN: {
                    applyBrushAt(new org.opencv.core.Point(tx, ty));
                    onTouchStarted();
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    applyBrushAt(new org.opencv.core.Point(tx, ty));
                    break;
                }

                // Finishing a stroke commits it in maskFilter, reads the mask back and updates the
                // undo and redo icons.
                case MotionEvent.ACTION_UP:
                    maskFilter.endStroke();
                    maskFilter.getMask(maskMat);
                    syncMaskBitmap();
                    notifyRedoState(maskFilter.canRedo());
                    notifyUndoState(maskFilter.canUndo());
                    break;
            }
            invalidate();
        } else {
            // Zoom mode: one finger pans the image; a pinch reaches the gesture listener.
            gestureDetector.onTouchEvent(event);

            switch (event.getAction() & 0xFF) {
                case MotionEvent.ACTION_DOWN: {
                    touchActive = true;
                    int idx = event.getActionIndex();
                    touchStart = new PointF(event.getX(idx), event.getY(idx));
                    activePointerId = event.getPointerId(idx);
                    break;
                }

                case MotionEvent.ACTION_POINTER_DOWN:
                    touchActive = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Panning follows one finger only, and only while touchActive has not been
                    // cleared by a second pointer.
                    if (!touchActive || event.getPointerCount() > 1) return true;

                    int moveIdx = event.findPointerIndex(activePointerId);

                    if (event.getActionIndex() != moveIdx) return true;

                    int mx = (int) event.getX(moveIdx);
                    int my = (int) event.getY(moveIdx);

                    // Delta is measured from touch-down, because touchStart is not updated on
                    // move. Y is flipped before it goes to scaleUtils.
                    float tx = mx - touchStart.x;
                    float ty = touchStart.y - my;

                    translateX = scaleUtils.getXTranslation(tx);
                    translateY = scaleUtils.getYTranslation(ty);

                    // The GPU view gets the current zoom and the pending pan. scaleUtils keeps its
                    // committed pan until ACTION_UP.
                    gpuImageView.setImageScaleAndTranslation(
                            scaleUtils.getCurrentScale(), translateX, translateY
                    );
                    gpuImageView.requestRender();
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    touchActive = false;
                    break;

                // The pan is committed only if the gesture stayed single-finger; touchActive is
                // then set back to true for the next touch.
                case MotionEvent.ACTION_UP:
                    if (touchActive) {
                        scaleUtils.setCurrentTranslation(translateX, translateY);
                    }
                    touchActive = true;
                    break;
            }
        }
        return true;
    }

    private void initPaints() {
        // Software layer for this view so the outline's shadow layer is drawn.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        strokeWidth = Utils.dpToPixelsWithContext(activity, 3);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.argb(255, 255, 255, 255));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidth * 0.85f);
        // Soft dark shadow so the white outline stays visible on light images.
        outlinePaint.setShadowLayer(5, 2, 2,
                ContextCompat.getColor(activity, R.color.black_alfa_50));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.argb(255, 255, 255, 255));
        fillPaint.setStyle(Paint.Style.FILL);
    }

    private boolean isEraserMode() {
        return eraserMode;
    }

    /**
     * Hides the slider box when a touch starts. In eraser mode it also updates the bottom dots and
     * hides the seekbar container.
     */
    private void onTouchStarted() {
        if (editorFragment != null && ((EditorFragment) editorFragment).getSliderBox() != null) {
            ((EditorFragment) editorFragment).getSliderBox().hide();
            if (isEraserMode()) {
                controlTools.updateBottomDots(true);
                ((EditorFragment) editorFragment).setSeekbarContainerVisible(false);
            }
        }
    }

    /**
     * Cancels the running stroke via maskFilter and pushes the mask again.
     */
    private void resetMask() {
        maskFilter.cancelStroke(maskMat);
        syncMaskBitmap();
    }

    // Clamps touch point to displayed bitmap bounds
    private PointF clampToBounds(PointF touch) {
        // Clamps a point to the displayed image, using the same placement as applyBrushAt.
        float viewCenterX = centerX + (scaleUtils.getAccumulatedX() * (viewWidth / 2.0f));
        float viewCenterY = centerY - (scaleUtils.getAccumulatedY() * (viewHeight / 2.0f));
        float bLeft = viewCenterX - ((bitmapWidth / 2.0f) * scaleUtils.getCurrentScale() / scaleX);
        float bTop = viewCenterY - ((bitmapHeight / 2.0f) * scaleUtils.getCurrentScale() / scaleY);
        // Displayed size: bitmap size divided by scaleX or scaleY, times zoom, which equals
        // fittedWidth or fittedHeight at zoom 1.
        float shownWidth = bitmapWidth * scaleUtils.getCurrentScale() / scaleX;
        float shownHeight = bitmapHeight * scaleUtils.getCurrentScale() / scaleY;
        float clampedX = touch.x < bLeft ? bLeft : (touch.x > bLeft + shownWidth ? bLeft + shownWidth : touch.x);
        float clampedY = touch.y < bTop ? bTop : (touch.y > bTop + shownHeight ? bTop + shownHeight : touch.y);
        // The passed point is changed in place and returned, so passing center moves center
        // itself.
        touch.x = clampedX;
        touch.y = clampedY;
        return touch;
    }

    private float clampScale(float s) {
        // Only a lower bound. With MIN_RADIUS_PX 50 and circleRadius 200, pinchScale cannot drop
        // below 0.25. Modes other than circle use baseRadiusX.
        float min = (float) MIN_RADIUS_PX / (duoMode == DuoMode.DUO_CIRCLE ? circleRadius : baseRadiusX);
        return s < min ? min : s;
    }

    /**
     * Rotates point about pivot by angle radians with the standard 2D rotation. In y-down screen
     * space a positive angle turns clockwise. The result is truncated to whole pixels.
     */
    private Point rotatePoint(Point point, Point pivot, float angle) {
        Point rotated = new Point();
        double dx = point.x - pivot.x;
        double dy = point.y - pivot.y;
        double radians = angle;
        double rx = Math.cos(radians) * dx - Math.sin(radians) * dy;
        double ry = dx * Math.sin(radians) + dy * Math.cos(radians);
        rotated.x = (int) (rx + pivot.x);
        rotated.y = (int) (ry + pivot.y);
        return rotated;
    }

    // Updates corner points, side midpoints, and handle positions from rotation + delta
    private void updateHandles(float rx, float ry) {
        // Recomputes corners, side midpoints and handle positions from the current angle. Nothing
        // happens before the first drawOverlay sets center.
        if (center == null) return;
        cornerPoints.clear();
        // Adds the running drag so handles move with a pinch before it is committed.
        Point c = new Point((int) (center.x + dragDx), (int) (center.y + dragDy));

        Point topRight = new Point((int) (c.x + rx), (int) (c.y - ry));
        Point topLeft = new Point((int) (c.x - rx), (int) (c.y - ry));
        Point bottomLeft = new Point((int) (c.x - rx), (int) (c.y + ry));
        Point bottomRight = new Point((int) (c.x + rx), (int) (c.y + ry));

        cornerPoints.add(topRight);
        cornerPoints.add(topLeft);
        cornerPoints.add(bottomLeft);
        cornerPoints.add(bottomRight);

        // Rotate each corner around center by (rotation + delta)
        for (int i = 0; i < cornerPoints.size(); i++) {
            // Each corner is rotated about the box center by the live angle, rotation +
            // rotationDelta.
            Point rp = rotatePoint(cornerPoints.get(i), new Point(c.x, c.y), rotation + rotationDelta);
            cornerPoints.set(i, rp);
        }

        // Side midpoints (between adjacent corners)
        sideAMid = new Point((cornerPoints.get(1).x + cornerPoints.get(2).x) / 2, (cornerPoints.get(1).y + cornerPoints.get(2).y) / 2);
        sideBMid = new Point((cornerPoints.get(0).x + cornerPoints.get(3).x) / 2, (cornerPoints.get(0).y + cornerPoints.get(3).y) / 2);

        // Edge midpoints for handle placement
        PointF edgeMidTop = new PointF((cornerPoints.get(0).x + cornerPoints.get(1).x) / 2f, (cornerPoints.get(0).y + cornerPoints.get(1).y) / 2f);
        PointF edgeMidBottom = new PointF((cornerPoints.get(2).x + cornerPoints.get(3).x) / 2f, (cornerPoints.get(2).y + cornerPoints.get(3).y) / 2f);

        // Handle distance past the edge grows with the spread: ry 100 and linearScale 1.2 give 20
        // + HANDLE_OFFSET_PX. In linear mode linearScale is below 1, so the term is negative and
        // handles sit inside the box edges.
        double handleOff = ry * (linearScale - 1f) + HANDLE_OFFSET_PX;

        // Offset along the rotated vertical axis, negated. At rotation 0, cos(pi/2) is 0 and
        // sin(pi/2) is 1, so handleA moves up by handleOff and handleB down by the same amount.
        float hdx = -(float) (Math.cos(rotation + rotationDelta + Math.PI / 2) * handleOff);
        float hdy = -(float) (handleOff * Math.sin(rotation + rotationDelta + Math.PI / 2));

        handleA = new Point((int) (edgeMidTop.x + hdx), (int) (edgeMidTop.y + hdy));
        handleB = new Point((int) (edgeMidBottom.x - hdx), (int) (edgeMidBottom.y - hdy));
    }

    /**
     * Puts the current filter back on the GPU view, blur or duo depending on useBlurFilter, then
     * pushes the latest parameters. It does nothing until a view and a filter exist.
     */
    public void refreshFilter() {
        if (gpuImageView != null && (duoFilter != null || blurFilter != null)) {
            if (useBlurFilter) {
                gpuImageView.setFilter(blurFilter);
            } else {
                gpuImageView.setFilter(duoFilter);
            }
            refresh(false);
        }
    }

    public void switchMode(DuoMode mode) {
        // Linear mode stores the spread ratio 1 lower than the other modes. Leaving linear adds 1,
        // capped at 2.0; entering it subtracts 1, floored at 0.2. An ellipse at 1.2 becomes linear
        // at 0.2, and back again at 1.2.
        switch (mode) {
            case DUO_CIRCLE:
                if (duoMode == DuoMode.DUO_LINEAR) {
                    float circleLinearValue = linearScale + 1;
                    linearScale = circleLinearValue > 2.0f ? 2.0f : circleLinearValue;
                }
                // Each switch to circle mode starts circleScale at 1.2.
                circleScale = 1.2f;
                break;
            case DUO_ELLIPSE:
                if (duoMode == DuoMode.DUO_LINEAR) {
                    float circleLinearValue = linearScale + 1;
                    linearScale = circleLinearValue > 2.0f ? 2.0f : circleLinearValue;
                }
                break;
            case DUO_RECTANGLE:
                if (duoMode == DuoMode.DUO_LINEAR) {
                    float circleLinearValue = linearScale + 1;
                    linearScale = circleLinearValue > 2.0f ? 2.0f : circleLinearValue;
                }
                break;
            case DUO_LINEAR:
                if (duoMode != DuoMode.DUO_LINEAR) {
                    float linearScaleReverse = linearScale - 1;
                    linearScale = linearScaleReverse < 0.2f ? 0.2f : linearScaleReverse;
                }
                break;
            case DUO_MIRROR:
                if (duoMode == DuoMode.DUO_LINEAR) {
                    float circleLinearValue = linearScale + 1;
                    linearScale = circleLinearValue > 2.0f ? 2.0f : circleLinearValue;
                }
                break;
            default:
                break;
        }
        // The guide is shown again and refresh(true) builds a new filter of the new shape type.
        showGuide = true;
        duoMode = mode;
        refresh(true);
        invalidate();
    }

    /**
     * Hides the overlay until the next touch-down or mode switch sets showGuide again.
     */
    public void hideGuide() {
        showGuide = false;
        invalidate();
    }

    /**
     * Only stores the choice. It takes effect when updateFilter next builds filters or
     * refreshFilter runs.
     */
    public void setBlurMode(boolean useBlur) {
        this.useBlurFilter = useBlur;
    }

    @Override
    public void onTouchModeChanged(TouchMode mode, boolean sliderVisible) {
        // Read before proPromptPending is cleared, so the call right after a refused premium tool
        // treats the slider as closed. The seekbar opens only if controlTools is shown and the
        // caller says the slider is visible.
        boolean sliderOpen = !proPromptPending && controlTools != null
                && controlTools.getVisibility() == View.VISIBLE && sliderVisible;
        proPromptPending = false;

        switch (mode) {

            // Magic tools need premium. Without it touchMode stays as it was, controlTools is
            // asked to select the previously accepted mode and the purchase dialog opens.
            case TOUCH_MAGIC_BRUSH:
                if (PremiumGate.isPremium()) {
                    touchModeRequest = mode;
                    lastTouchMode = touchMode = TouchMode.TOUCH_MAGIC_BRUSH;
                    // Magic tools show the edge-strength seekbar value; manual tools show brush
                    // radius.
                    if (sliderOpen) {
                        ((EditorFragment) editorFragment)
                                .getSeekBar()
                                .setProgress(getEdgeStrengthProgress());
                        ((EditorFragment) editorFragment).setSeekbarContainerVisible(true);
                    }
                } else {
                    proPromptPending = true;
                    if (controlTools != null) controlTools.selectTouchMode(touchModeRequest);
                    new GoProWarningDialog(activity)
                            .showWithSource(activity, Constants.PurchaseIntentType.MAGIC_ERASE.name() + " - Duo", true);
                }
                break;

            case TOUCH_MAGIC_ERASE:
                if (PremiumGate.isPremium()) {
                    touchModeRequest = mode;
                    lastTouchMode = touchMode = TouchMode.TOUCH_MAGIC_ERASE;
                    if (sliderOpen) {
                        ((EditorFragment) editorFragment)
                                .getSeekBar()
                                .setProgress(getEdgeStrengthProgress());
                        ((EditorFragment) editorFragment).setSeekbarContainerVisible(true);
                    }
                } else {
                    proPromptPending = true;
                    if (controlTools != null) controlTools.selectTouchMode(touchModeRequest);
                    new GoProWarningDialog(activity)
                            .showWithSource(activity, Constants.PurchaseIntentType.MAGIC_ERASE.name() + " - Duo", true);
                }
                break;

            case MANUAL_SELECT_MODE:
                touchModeRequest = mode;
                lastTouchMode = touchMode = TouchMode.MANUAL_SELECT_MODE;
                if (sliderOpen) {
                    ((EditorFragment) editorFragment)
                            .getSeekBar()
                            .setProgress(getBrushRadiusProgress());
                    ((EditorFragment) editorFragment).setSeekbarContainerVisible(true);
                }
                break;

            case MANUAL_ERASE_MODE:
                touchModeRequest = mode;
                lastTouchMode = touchMode = TouchMode.MANUAL_ERASE_MODE;
                if (sliderOpen) {
                    ((EditorFragment) editorFragment)
                            .getSeekBar()
                            .setProgress(getBrushRadiusProgress());
                    ((EditorFragment) editorFragment).setSeekbarContainerVisible(true);
                }
                break;

            case TOUCH_ZOOM:
                // Zoom changes only touchMode, so lastTouchMode still holds the last painting
                // tool.
                touchMode = TouchMode.TOUCH_ZOOM;
                ((EditorFragment) editorFragment).setSeekbarContainerVisible(false);
                break;

            default:
                break;
        }
    }

    /**
     * Resizes the mask to width by height with Lanczos interpolation and returns it as a new
     * ARGB_8888 bitmap, for example at full inputBitmap size when saving.
     */
    public Bitmap createMaskBitmap(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Mat scaledMask = new Mat();
        scaledMask.create(height, width, CvType.CV_8UC1);
        Imgproc.resize(this.maskMat, scaledMask, scaledMask.size(), 0.0, 0.0, Imgproc.INTER_LANCZOS4);
        org.opencv.android.Utils.matToBitmap(scaledMask, bmp);
        scaledMask.release();
        return bmp;
    }

    // Moves the shape, resizes it or changes its gradient spread, depending on what was touched
    public boolean handleDrawTouch(View v, MotionEvent ev) {
        // Moves the shape, resizes it or changes its gradient spread, depending on what was
        // touched on ACTION_DOWN.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                showGuide = true;
                int actionIndex = ev.getActionIndex();
                touchStart = new PointF(ev.getX(actionIndex), ev.getY(actionIndex));
                // A second copy of the start point is kept because touchStart moves with every
                // event, while spread handles need the total drag.
                touchStartCopy = new PointF(touchStart.x, touchStart.y);
                activePointerId = ev.getPointerId(actionIndex);
                updateHitFlags((int) ev.getX(actionIndex), (int) ev.getY(actionIndex));
                // Captures the current spread distance so handle moves are measured from where the
                // touch began.
                baseOffset = baseRadiusY * linearScale;
                onTouchStarted();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Any second finger stops one-finger editing; two-finger changes arrive through
                // TransformGestureListener.
                touchActive = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                moved = false;
                touchActive = false;
                break;
            case MotionEvent.ACTION_MOVE:
                moved = true;
                if (!touchActive) return true;

                int moveIndex = ev.findPointerIndex(activePointerId);
                // Only moves from the pointer that started the gesture are used.
                if (ev.getActionIndex() != moveIndex) return true;

                int currentX = (int) ev.getX(moveIndex);
                int currentY = (int) ev.getY(moveIndex);

                // Delta since the last move event
                float dx = currentX - touchStart.x;
                float dy = currentY - touchStart.y;
                // Delta since touch-down (for the spread handles)
                float longDx = currentX - touchStartCopy.x;
                float longDy = currentY - touchStartCopy.y;

                if (!hitSideA && !hitSideB && !hitHandleA && !hitHandleB) {
                    // Nothing was hit: move the whole shape by the step since the last event, keep
                    // it on the image and update the filter center.
                    if (center != null) {
                        // Drag entire effect
                        center.x += dx;
                        center.y += dy;
                        center = clampToBounds(center);
                        normalizedCenter = toNormalizedPoint(
                                center.x,
                                center.y
                        );
                    }
                } else {
                    // Side handles change the width, the outer handles change the gradient spread
                    double proj2 = dx * Math.cos(rotation + rotationDelta) + dy * Math.sin(rotation + rotationDelta);

                    if (hitSideA) {
                        // Each step is truncated to whole pixels before it changes the radius.
                        baseRadiusX -= ((int) proj2);
                    } else if (hitSideB) {
                        baseRadiusX += ((int) proj2);
                    } else {
                        double proj1;
                        if (hitHandleA) {
                            // Projects the total drag onto the rotated downward axis. With
                            // baseRadiusY 100 and linearScale 1.2, baseOffset is 120; dragging
                            // handleA 30 px up gives proj -30 and linearScale (120 + 30) / 100 =
                            // 1.5.
                            proj1 = longDx * Math.cos(rotation + rotationDelta + Math.PI / 2) + longDy * Math.sin(rotation + rotationDelta + Math.PI / 2);
                            linearScale = (baseOffset - (float) proj1) / baseRadiusY;

                            // Floors depend on mode: linear stops at 0.2, circle floors
                            // circleScale at 1.2, the rest stop at 1.2.
                            if (duoMode == DuoMode.DUO_LINEAR) {
                                linearScale = linearScale < 0.2f ? 0.2f : linearScale;
                            } else if (duoMode == DuoMode.DUO_CIRCLE) {
                                circleScale = circleScale < 1.2f ? 1.2f : circleScale;
                            } else {
                                linearScale = linearScale < 1.2f ? 1.2f : linearScale;
                            }
                        } else {
                            // handleB uses the opposite axis, so dragging it down widens the
                            // spread the way dragging handleA up does.
                            proj1 = longDx * Math.cos(rotation + rotationDelta - Math.PI / 2) + longDy * Math.sin(rotation + rotationDelta - Math.PI / 2);
                            linearScale = (baseOffset - (float) proj1) / baseRadiusY;

                            if (duoMode == DuoMode.DUO_LINEAR) {
                                linearScale = linearScale < 0.2f ? 0.2f : linearScale;
                            } else if (duoMode == DuoMode.DUO_CIRCLE) {
                                circleScale = circleScale < 1.2f ? 1.2f : circleScale;
                            } else {
                                linearScale = linearScale < 1.2f ? 1.2f : linearScale;
                            }
                        }
                    }
                }
                // Pushes the new geometry to the filter, then moves touchStart so the next step is
                // measured from here.
                refresh(false);
                touchStart = new PointF(currentX, currentY);
                break;
            case MotionEvent.ACTION_UP:
                moved = false;
                // Resets touchActive so the next touch can drag even if a second finger cleared it
                // earlier.
                touchActive = true;
                refresh(false);
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    // Draws the shape outline and its handles
    public void drawOverlay(Canvas canvas) {
        // DUO_NONE draws no guide.
        if (duoMode == DuoMode.DUO_NONE) return;
        if (!initialized) {
            // The first draw places the shape at the view center and sizes hitRadius from
            // fittedWidth.
            center = new PointF(viewWidth / 2f, viewHeight / 2f);
            initialized = true;
            hitRadius = fittedWidth / 10;
            updateHandles(baseRadiusX, baseRadiusY);
            refresh(false);
        }
        // Drawing includes the running pinch drag, so the guide moves before onScaleEnd commits
        // it.
        float cx = center.x + dragDx, cy = center.y + dragDy;

        // Outline and dot swap between white and the icon colour while a drag is active.
        outlinePaint.setColor(moved
                ? Color.WHITE
                : ContextCompat.getColor(activity, R.color.svg_icon_color));
        fillPaint.setColor(!moved
                ? ContextCompat.getColor(activity, R.color.svg_icon_color)
                : Color.WHITE);

        // Linear mode has no center dot; the line through the center marks it.
        if (showGuide && duoMode != DuoMode.DUO_LINEAR) {
            canvas.drawCircle(cx, cy, strokeWidth * 2.5f, fillPaint);
        }

        if (duoMode == DuoMode.DUO_LINEAR) {
            // Draw the center line for linear gradient
            double axis = (float) fittedWidth;
            float edx = (float) (Math.cos(rotation + rotationDelta) * axis);
            float edy = (float) (axis * Math.sin(rotation + rotationDelta));
            canvas.drawLine(cx + edx, cy + edy, cx - edx, cy - edy, outlinePaint);

            // Draw the arrow handles
            double handleLen = fittedWidth / 25f;
            float adx = (float) (Math.cos(rotation + rotationDelta - Math.PI / 4) * handleLen);
            float ady = (float) (Math.sin(rotation + rotationDelta - Math.PI / 4) * handleLen);
            float bdx = (float) (Math.cos(rotation + rotationDelta + Math.PI / 4) * handleLen);
            float bdy = (float) (Math.sin(rotation + rotationDelta + Math.PI / 4) * handleLen);
            float ndx = -(float) (Math.cos(rotation + rotationDelta + Math.PI / 2) * handleLen);
            float ndy = -(float) (handleLen * Math.sin(rotation + rotationDelta + Math.PI / 2));

            outlinePath.reset();
            outlinePath.moveTo(handleA.x + ndx - adx, handleA.y + ndy - ady);
            outlinePath.lineTo(handleA.x + ndx, handleA.y + ndy);
            Path polyA = outlinePath;
            Point hA = handleA;
            polyA.lineTo(hA.x + ndx, hA.y + ndy);
            polyA.lineTo(hA.x + ndx + bdx, hA.y + ndy + bdy);
            canvas.drawPath(outlinePath, outlinePaint);

            outlinePath.reset();
            outlinePath.moveTo(handleB.x - ndx + adx, handleB.y - ndy + ady);
            outlinePath.lineTo(handleB.x - ndx, handleB.y - ndy);
            Path polyB = outlinePath;
            Point hB = handleB;
            polyB.lineTo(hB.x - ndx - bdx, hB.y - ndy - bdy);
            canvas.drawPath(outlinePath, outlinePaint);

        } else if (duoMode == DuoMode.DUO_MIRROR) {
            // Draw two parallel gradient lines for mirror mode
            double axis = (float) fittedWidth;
            float edx = (float) (Math.cos(rotation + rotationDelta) * axis);
            float edy = (float) (axis * Math.sin(rotation + rotationDelta));
            PointF topEdge = new PointF((cornerPoints.get(0).x + cornerPoints.get(1).x) / 2f, (cornerPoints.get(0).y + cornerPoints.get(1).y) / 2f);
            PointF botEdge = new PointF((cornerPoints.get(2).x + cornerPoints.get(3).x) / 2f, (cornerPoints.get(2).y + cornerPoints.get(3).y) / 2f);
            canvas.drawLine(topEdge.x + edx, topEdge.y + edy, topEdge.x - edx, topEdge.y - edy, outlinePaint);
            canvas.drawLine(botEdge.x + edx, botEdge.y + edy, botEdge.x - edx, botEdge.y - edy, outlinePaint);

            double handleLen = fittedWidth / 25f;
            float adx = (float) (Math.cos(rotation + rotationDelta - Math.PI / 4) * handleLen);
            float ady = (float) (Math.sin(rotation + rotationDelta - Math.PI / 4) * handleLen);
            float bdx = (float) (Math.cos(rotation + rotationDelta + Math.PI / 4) * handleLen);
            float bdy = (float) (Math.sin(rotation + rotationDelta + Math.PI / 4) * handleLen);
            float ndx = -(float) (Math.cos(rotation + rotationDelta + Math.PI / 2) * handleLen);
            float ndy = -(float) (handleLen * Math.sin(rotation + rotationDelta + Math.PI / 2));

            outlinePath.reset();
            outlinePath.moveTo(handleA.x + ndx - adx, handleA.y + ndy - ady);
            outlinePath.lineTo(handleA.x + ndx, handleA.y + ndy);
            Path polyA = outlinePath;
            Point hA2 = handleA;
            polyA.lineTo(hA2.x + ndx + bdx, hA2.y + ndy + bdy);
            canvas.drawPath(outlinePath, outlinePaint);

            outlinePath.reset();
            outlinePath.moveTo(handleB.x - ndx + adx, handleB.y - ndy + ady);
            outlinePath.lineTo(handleB.x - ndx, handleB.y - ndy);
            Path polyB = outlinePath;
            Point hB2 = handleB;
            polyB.lineTo(hB2.x - ndx - bdx, hB2.y - ndy - bdy);
            canvas.drawPath(outlinePath, outlinePaint);

        } else if (duoMode == DuoMode.DUO_RECTANGLE) {
            if (cornerPoints.size() > 0) {
                // Handle length scales with the image: fittedWidth 1000 gives 40 px arrows.
                float lenH = fittedWidth / 25f;

                // Outline through the four rotated corners in stored order, closing back at the
                // first.
                outlinePath.reset();
                outlinePath.moveTo(cornerPoints.get(0).x, cornerPoints.get(0).y);
                outlinePath.lineTo(cornerPoints.get(1).x, cornerPoints.get(1).y);
                outlinePath.lineTo(cornerPoints.get(2).x, cornerPoints.get(2).y);
                outlinePath.lineTo(cornerPoints.get(3).x, cornerPoints.get(3).y);
                outlinePath.lineTo(cornerPoints.get(0).x, cornerPoints.get(0).y);
                canvas.drawPath(outlinePath, outlinePaint);

                double len = lenH;
                float adx = (float) (Math.cos(rotation + rotationDelta - Math.PI / 4) * len);
                float ady = (float) (Math.sin(rotation + rotationDelta - Math.PI / 4) * len);
                float bdx = (float) (Math.cos(rotation + rotationDelta + Math.PI / 4) * len);
                float bdy = (float) (Math.sin(rotation + rotationDelta + Math.PI / 4) * len);
                float ndx = -(float) (Math.cos(rotation + rotationDelta + Math.PI / 2) * len);
                float ndy = -(float) (Math.sin(rotation + rotationDelta + Math.PI / 2) * len);

                outlinePath.reset();
                outlinePath.moveTo(handleA.x + ndx - adx, handleA.y + ndy - ady);
                outlinePath.lineTo(handleA.x + ndx, handleA.y + ndy);
                Path polyA2 = outlinePath;
                Point hA3 = handleA;
                polyA2.lineTo(hA3.x + ndx + bdx, hA3.y + ndy + bdy);
                canvas.drawPath(outlinePath, outlinePaint);

                outlinePath.reset();
                outlinePath.moveTo(handleB.x - ndx + adx, handleB.y - ndy + ady);
                outlinePath.lineTo(handleB.x - ndx, handleB.y - ndy);
                Path polyB2 = outlinePath;
                Point hB3 = handleB;
                polyB2.lineTo(hB3.x - ndx - bdx, hB3.y - ndy - bdy);
                canvas.drawPath(outlinePath, outlinePaint);

                float hNdx = (float) (Math.cos(rotation + rotationDelta + Math.PI / 2) * len);
                float hNdy = (float) (len * Math.sin(rotation + rotationDelta + Math.PI / 2));
                // Side ticks are moved half a handle length along the shape axis, left of side A
                // and right of side B, and then drawn across that axis.
                double handleThickness = lenH / 2f;
                float thDx = (float) (Math.cos(rotation + rotationDelta + Math.PI) * handleThickness);
                float thDy = (float) (handleThickness * Math.sin(rotation + rotationDelta + Math.PI));

                canvas.drawLine(sideAMid.x + thDx, sideAMid.y + thDy, sideAMid.x + thDx + hNdx, sideAMid.y + thDy + hNdy, outlinePaint);
                canvas.drawLine(sideAMid.x + thDx, sideAMid.y + thDy, sideAMid.x + thDx - hNdx, sideAMid.y + thDy - hNdy, outlinePaint);
                canvas.drawLine(sideBMid.x - thDx, sideBMid.y - thDy, sideBMid.x - thDx + hNdx, sideBMid.y - thDy + hNdy, outlinePaint);
                canvas.drawLine(sideBMid.x - thDx, sideBMid.y - thDy, sideBMid.x - thDx - hNdx, sideBMid.y - thDy - hNdy, outlinePaint);
            }
        } else if (duoMode == DuoMode.DUO_ELLIPSE) {
            if (cornerPoints.size() > 0) {
                float lenH = fittedWidth / 25f;
                double len = lenH;
                float hsDx = (float) (Math.cos(rotation + rotationDelta + Math.PI / 2) * len);
                float hsDy = (float) (Math.sin(rotation + rotationDelta + Math.PI / 2) * len);
                double handleThickness = lenH / 2f;
                float thDx = (float) (Math.cos(rotation + rotationDelta + Math.PI) * handleThickness);
                float thDy = (float) (handleThickness * Math.sin(rotation + rotationDelta + Math.PI));

                // The ellipse is drawn into a rotated canvas, while ticks and arrows below use the
                // precomputed rotated points.
                drawEllipse(canvas);

                canvas.drawLine(sideAMid.x + thDx, sideAMid.y + thDy, sideAMid.x + thDx + hsDx, sideAMid.y + thDy + hsDy, outlinePaint);
                canvas.drawLine(sideAMid.x + thDx, sideAMid.y + thDy, sideAMid.x + thDx - hsDx, sideAMid.y + thDy - hsDy, outlinePaint);
                canvas.drawLine(sideBMid.x - thDx, sideBMid.y - thDy, sideBMid.x - thDx + hsDx, sideBMid.y - thDy + hsDy, outlinePaint);
                canvas.drawLine(sideBMid.x - thDx, sideBMid.y - thDy, sideBMid.x - thDx - hsDx, sideBMid.y - thDy - hsDy, outlinePaint);

                float adx = (float) (Math.cos(rotation + rotationDelta - Math.PI / 4) * len);
                float ady = (float) (Math.sin(rotation + rotationDelta - Math.PI / 4) * len);
                float bdx = (float) (Math.cos(rotation + rotationDelta + Math.PI / 4) * len);
                float bdy = (float) (Math.sin(rotation + rotationDelta + Math.PI / 4) * len);
                float ndx = -(float) (Math.cos(rotation + rotationDelta + Math.PI / 2) * len);
                float ndy = -(float) (len * Math.sin(rotation + rotationDelta + Math.PI / 2));

                outlinePath.reset();
                outlinePath.moveTo(handleA.x + ndx - adx, handleA.y + ndy - ady);
                outlinePath.lineTo(handleA.x + ndx, handleA.y + ndy);
                Path polyA = outlinePath;
                Point hA = handleA;
                polyA.lineTo(hA.x + ndx + bdx, hA.y + ndy + bdy);
                canvas.drawPath(outlinePath, outlinePaint);

                outlinePath.reset();
                outlinePath.moveTo(handleB.x - ndx + adx, handleB.y - ndy + ady);
                outlinePath.lineTo(handleB.x - ndx, handleB.y - ndy);
                Path polyB = outlinePath;
                Point hB = handleB;
                polyB.lineTo(hB.x - ndx - bdx, hB.y - ndy - bdy);
                canvas.drawPath(outlinePath, outlinePaint);
            }
        } else if (duoMode == DuoMode.DUO_CIRCLE && cornerPoints.size() > 0) {
            // Circle radius includes the running pinch scale. The cornerPoints check ensures
            // updateHandles has run at least once.
            canvas.drawCircle(cx, cy, circleRadius * pinchScale, outlinePaint);
        }
    }

    /**
     * Flips the invert flag and applies it to the current filter only. It requests no render, so
     * the change shows on the next refresh.
     */
    public void toggleInvertEffect() {
        boolean invert = !invertEffect;
        invertEffect = invert;
        if (useBlurFilter) {
            blurFilter.setInvertEffects(invert);
        } else {
            duoFilter.setEffectEnabled(invert);
        }
    }

    /**
     * Inverts the painted mask inside maskFilter and pushes it to the preview; the inverted flag
     * tracks the state for callers.
     */
    protected void toggleInvertMask() {
        inverted ^= true;
        maskFilter.invertMask(maskMat);
        syncMaskBitmap();
    }

    public boolean isInvertEffect() {
        return invertEffect;
    }

    public boolean isInverted() {
        return inverted;
    }

    /**
     * Steps back one mask edit if possible and updates both icons. The mask is read back and the
     * preview refreshed even when there was nothing to undo.
     */
    public void undoMask() {
        if (maskFilter.canUndo()) {
            maskFilter.undo();
            notifyRedoState(maskFilter.canRedo());
            notifyUndoState(maskFilter.canUndo());
        }
        maskFilter.getMask(maskMat);
        rgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
        org.opencv.android.Utils.matToBitmap(maskMat, this.maskBitmap);
        refresh(false);
    }

    /**
     * Posts to the main thread, so stroke code may call it from any thread.
     */
    public void notifyUndoState(final boolean canUndo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((EditorFragment) editorFragment).updateUndoIcon(canUndo);
            }
        });
    }

    /**
     * Resets zoom and pan. Brush size is set again because setBrushRadius scales it by the square
     * root of the current zoom.
     */
    public void resetZoom() {
        scaleUtils.reset();
        gpuImageView.setImageScaleAndTranslation(
                scaleUtils.getCurrentScale(),
                scaleUtils.getScaledXTranslation(),
                scaleUtils.getScaledYTranslation());
        setBrushRadius(brushRadius);
        gpuImageView.requestRender();
    }

    @Override
    public void onPageSelected(int position) {
        // Maps 0..100 to 1..20: 0 gives 1, 100 gives 20, 50 gives ceil(10.0) = 10, 1 gives
        // ceil(0.2) = 1. The filter is updated only when the value changes.
        edgeStrengthProgress = position;
        int newStrength = position == 0 ? 1 : position == 100 ? 20 : (int) Math.ceil(position * 20.0f / 100.0f);
        if (edgeStrength != newStrength) {
            setEdgeStrength(newStrength);
        }
    }

    @Override
    public void onOpacityChanged(int progress) {
        brushRadiusProgress = progress;
        int newRadius = progress == 0 ? 1 : progress == 100 ? 20 : (int) Math.ceil(progress * 20f / 100.0f);
        if (brushRadius != newRadius) {
            setBrushRadius(newRadius);
        }
    }

    /**
     * Builds a filter for saving at inputBitmap size. The mask is resized to full resolution. In
     * blur mode a copy of the blur filter gets a new blur of sourceBitmap at the current
     * blurRadius; otherwise a copy of the duo filter gets the mask.
     */
    public GPUImageFilter getAppliedSaveFilter() {
        Bitmap maskBitmap = createMaskBitmap(inputBitmap.getWidth(), inputBitmap.getHeight());
        if (useBlurFilter) {
            GPUImageBlurRadialFilter blurFilter = this.blurFilter.copyFor(inputBitmap);
            BlurFilter saveBlurParams = new BlurFilter();
            saveBlurParams.setBlurRadius(blurRadius);
            blurFilter.setBitmap(FilterRenderer.getInstance().renderBitmap(saveBlurParams, sourceBitmap));
            blurFilter.setMaskBitmap(maskBitmap);
            return blurFilter;
        }
        BaseBitmapFilter baseBitmapFilter = this.duoFilter.copyForBitmap(inputBitmap);
        baseBitmapFilter.setBitmap(maskBitmap);
        return baseBitmapFilter;
    }

    public int getBlendMode() {
        return blendMode;
    }

    public int getBrushRadiusProgress() {
        return brushRadiusProgress;
    }

    public int getEdgeStrengthProgress() {
        return edgeStrengthProgress;
    }

    public int getEndColor() {
        return endColor;
    }

    public TouchMode getLastTouchMode() {
        return lastTouchMode;
    }

    public int getStartColor() {
        return startColor;
    }

    public TouchMode getTouchMode() {
        return touchMode;
    }

    public float getTransparency() {
        return transparency;
    }

    public int getmBrushRadius() {
        return brushRadius;
    }

    /**
     * Same flow as undoMask, one step forward.
     */
    public void redoMask() {
        if (maskFilter.canRedo()) {
            maskFilter.redo();
            notifyRedoState(maskFilter.canRedo());
            notifyUndoState(maskFilter.canUndo());
        }
        maskFilter.getMask(maskMat);
        rgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
        org.opencv.android.Utils.matToBitmap(maskMat, maskBitmap);
        refresh(false);
    }

    public void notifyRedoState(final boolean redoable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((EditorFragment) editorFragment).setRedoState(redoable);
            }
        });
    }

    /**
     * Pushes current parameters without building a new filter or blur.
     */
    public void refresh(boolean replaceFilter) {
        updateFilter(replaceFilter, false);
    }

    public void updateFilter(boolean replaceFilter, boolean regenerateBlur) {
        float radiusX, radiusY;

        // Circle mode uses circleRadius for both axes; other modes use the two base radii. Each is
        // multiplied by the running pinchScale.
        radiusX = pinchScale * (duoMode == DuoMode.DUO_CIRCLE ? circleRadius : baseRadiusX);
        radiusY = pinchScale * (duoMode == DuoMode.DUO_CIRCLE ? circleRadius : baseRadiusY);

        // Handles are recomputed first so hit tests and drawing match the parameters sent below.
        updateHandles(radiusX, radiusY);

        // Rendering the blur is the costly step, so it runs only when no blur exists yet or the
        // caller asks for a new one.
        if (useBlurFilter && (blurredBitmap == null || regenerateBlur)) {
            blurParams = new BlurFilter();
            blurParams.setBlurRadius(blurRadius);
            blurredBitmap = FilterRenderer.getInstance().renderBitmap(
                    blurParams,
                    sourceBitmap);
        }

        // A rebuild creates a new filter of the shape's type. DUO_NONE makes a NONE blur only in
        // blur mode; in duo mode it keeps the current duo filter.
        if (replaceFilter) {
            switch (duoMode) {
                case DUO_NONE:
                    if (useBlurFilter) {
                        blurFilter = new GPUImageBlurRadialFilter(GPUImageBlurRadialFilter.BlurType.NONE);
                    }
                    break;
                case DUO_CIRCLE:
                    if (useBlurFilter) {
                        blurFilter = new GPUImageBlurRadialFilter(GPUImageBlurRadialFilter.BlurType.CIRCLE);
                    } else duoFilter = new GPUImageDuoRadialFilter(GPUImageDuoRadialFilter.DuoType.CIRCLE);
                    break;
                case DUO_ELLIPSE:
                    if (useBlurFilter) {
                        blurFilter = new GPUImageBlurRadialFilter(GPUImageBlurRadialFilter.BlurType.RADIAL);
                    } else duoFilter = new GPUImageDuoRadialFilter(GPUImageDuoRadialFilter.DuoType.RADIAL);
                    break;
                case DUO_RECTANGLE:
                    if (useBlurFilter) {
                        blurFilter = new GPUImageBlurRadialFilter(GPUImageBlurRadialFilter.BlurType.RECTANGLE);
                    } else duoFilter = new GPUImageDuoRadialFilter(GPUImageDuoRadialFilter.DuoType.RECTANGLE);
                    break;
                case DUO_LINEAR:
                    if (useBlurFilter) {
                        blurFilter = new GPUImageBlurRadialFilter(GPUImageBlurRadialFilter.BlurType.LINEAR);
                    } else duoFilter = new GPUImageDuoRadialFilter(GPUImageDuoRadialFilter.DuoType.LINEAR);
                    break;
                case DUO_MIRROR:
                    if (useBlurFilter) {
                        blurFilter = new GPUImageBlurRadialFilter(GPUImageBlurRadialFilter.BlurType.MIRROR);
                    } else duoFilter = new GPUImageDuoRadialFilter(GPUImageDuoRadialFilter.DuoType.MIRROR);
                    break;
                default:
                    break;
            }
            // A newly built filter needs its source images before its parameters, and is then
            // attached to the GPU view.
            if (useBlurFilter) {
                blurFilter.setBitmap(blurredBitmap);
                blurFilter.setMaskBitmap(maskBitmap);
                applyBlurFilterParams(radiusX, radiusY);
                gpuImageView.setFilter(blurFilter);
            } else {
                duoFilter.setBitmap(maskBitmap);
                applyDuoFilterParams(radiusX, radiusY);
                gpuImageView.setFilter(duoFilter);
            }
        } else {
            // Without a rebuild the existing filter gets the fresh mask and parameters and one
            // render is requested.
            if (useBlurFilter) {
                blurFilter.setMaskBitmap(maskBitmap);
                applyBlurFilterParams(radiusX, radiusY);
            } else {
                duoFilter.setBitmap(maskBitmap);
                applyDuoFilterParams(radiusX, radiusY);
            }
            gpuImageView.requestRender();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showGuide) {
            return;
        }
        if (isEraserMode()) {
            return;
        }
        drawOverlay(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float horizontalPadding = getPaddingLeft() + getPaddingRight();
        float verticalPadding = getPaddingTop() + getPaddingBottom();
        viewWidth = (int) (width - horizontalPadding);
        viewHeight = (int) (height - verticalPadding);
        scaleUtils.setViewDimen(viewWidth, viewHeight, bitmapWidth, bitmapHeight);
        scaleX = (float) bitmapWidth / viewWidth;
        scaleY = (float) bitmapHeight / viewHeight;
        float max = Math.max(scaleX, scaleY);
        scaleX = max;
        scaleY = max;
        fittedWidth = (int) (bitmapWidth / max);
        fittedHeight = (int) (bitmapHeight / max);
        centerX = viewWidth / 2.0f;
        centerY = viewHeight / 2.0f;
        if (!sizeInitialized) {
            float radiusX = fittedWidth / 3.0f;
            baseRadiusX = radiusX;
            float radiusY = aspectRatio * radiusX;
            baseRadiusY = radiusY;
            circleRadius = radiusX <= radiusY ? radiusX : radiusY;
            sizeInitialized = true;
            refresh(true);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return isEraserMode() ? handleBrushTouch(v, ev) : handleDrawTouch(v, ev);
    }

    /**
     * Prepares all bitmap-sized state: a capped working copy, dimensions, a mask Mat and bitmap of
     * the same size, and the RGB source for the mask painter. maskFilter is created only on the
     * first call and starts fully filled at 255. It ends with a rebuild, so gpuImageView must
     * already be set.
     */
    public void setBitmap(Bitmap inputBitmap) {
        this.inputBitmap = inputBitmap;
        sourceBitmap = BitmapHelper.limitToMegapixel(inputBitmap);
        circleWidth = sourceBitmap.getWidth() / 4;
        circleHeight = circleWidth;
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
        aspectRatio = (float) sourceBitmap.getHeight() / sourceBitmap.getWidth();
        normalizedCenter = new PointF(0.5f, 0.5f);
        rotation = 0.0f;
        maskMat = new Mat();
        rgbaMat = new Mat();
        maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Utils.getBitmapConfig(sourceBitmap));
        Mat sourceMat = new Mat();
        org.opencv.android.Utils.bitmapToMat(sourceBitmap, sourceMat);
        grayMat = new Mat();
        Imgproc.cvtColor(sourceMat, grayMat, Imgproc.COLOR_RGBA2RGB);
        sourceMat.release();
        if (maskFilter == null) {
            maskFilter = new EdgePreservingMaskFilter();
            maskFilter.setSourceImage(grayMat);
            maskFilter.fillMask(255);
            maskFilter.setBrushSize(brushRadius, (float) Math.sqrt(scaleUtils.getCurrentScale()));
            maskFilter.setEdgeStrength(edgeStrength);
        }
        // rows = height and cols = width, matching the bitmap layout that matToBitmap expects.
        maskMat.create(maskBitmap.getHeight(), maskBitmap.getWidth(), CvType.CV_8UC1);
        maskFilter.getMask(maskMat);
        rgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
        org.opencv.android.Utils.matToBitmap(maskMat, maskBitmap);
        initCirclePath();
        refresh(true);
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
        refresh(false);
    }

    /**
     * Brush size passed to maskFilter is scaled by the square root of the current zoom, so it is
     * set again after each zoom change.
     */
    public void setBrushRadius(int brushRadius) {
        this.brushRadius = brushRadius;
        EdgePreservingMaskFilter maskFilter = this.maskFilter;
        if (maskFilter != null) {
            maskFilter.setBrushSize(brushRadius, (float) Math.sqrt(scaleUtils.getCurrentScale()));
        }
    }

    public void setCurrentSliderValue(int value) {
        // Maps the slider to a blur radius: 0 gives 1, 100 gives 16, 80 gives 13. Before the GPU
        // view and source exist only sliderFraction is stored. Otherwise the blur is rendered
        // again and the filter rebuilt.
        sliderFraction = value / 100.0f;
        float radius = sliderFraction * 15.0f + 1.0f;
        if (gpuImageView != null && sourceBitmap != null) {
            blurRadius = radius;
            updateFilter(true, true);
        }
    }

    /**
     * Stores the strength and passes it to maskFilter once that exists.
     */
    public void setEdgeStrength(int edgeStrength) {
        this.edgeStrength = edgeStrength;
        EdgePreservingMaskFilter maskFilter = this.maskFilter;
        if (maskFilter != null) {
            maskFilter.setEdgeStrength(edgeStrength);
        }
    }

    public void setEndColor(int color) {
        endColor = color;
        refresh(false);
    }

    /**
     * Passes the flag to whichever filter is current and updates the edit icon. Entering eraser
     * mode also refreshes undo and redo icons from maskFilter.
     */
    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
        if (useBlurFilter) {
            blurFilter.setEraserMode(eraserMode);
        } else duoFilter.setEraserMode(eraserMode);

        ((EditorFragment) editorFragment).updateEditIcon(eraserMode);
        ((EditorFragment) editorFragment).updateEditIcon(eraserMode);

        if (eraserMode) {
            notifyRedoState(maskFilter.canRedo());
            notifyUndoState(maskFilter.canUndo());
        }
        gpuImageView.requestRender();
        invalidate();
    }

    public void setGPUImageView(GPUImageView gpuImageViewIn) {
        this.gpuImageView = gpuImageViewIn;
    }

    public void setStartColor(int color) {
        startColor = color;
        refresh(false);
    }

    public void setTouchMode(TouchMode touchMode) {
        this.touchMode = touchMode;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
        refresh(false);
    }

    public void setUiControlTools(UiControlTools tools) {
        controlTools = tools;
    }

    /**
     * Uses the FilterType ordinal as the blend mode value sent to the duo filter.
     */
    public void setBlendMode(FilterCreater.FilterType type) {
        blendMode = type.ordinal();
        refresh(false);
    }

    // Pinch zooms the image in eraser mode, otherwise rotates, moves and scales the shape
    private class TransformGestureListener extends TwoFingerGestureDetector.EmptyGestureListener {
        /**
         * Focus point when the pinch began. During onScale the drag is the previous focus minus
         * this point.
         */
        private float focusX;
        private float focusY;
        /**
         * Start focus, compared with the current focus to get rotationDelta.
         */
        private Vector2D startVector = new Vector2D();
        private Vector2D currentVector = new Vector2D();

        /**
         * In eraser mode, zoom below 1 snaps back to the reset state and brush size follows the
         * final zoom. Otherwise the pinch's rotation, drag and, except in linear mode, scale are
         * folded into the committed shape and the running values are cleared.
         */
        @Override
        public void onScaleEnd(TwoFingerGestureDetector detector) {
            super.onScaleEnd(detector);
            if (DuoOverlayView.this.isEraserMode()) {
                if (DuoOverlayView.this.scaleUtils.getCurrentScale() < 1.0f) {
                    DuoOverlayView.this.scaleUtils.reset();
                }
                DuoOverlayView.this.gpuImageView.setImageScaleAndTranslation(
                        DuoOverlayView.this.scaleUtils.getCurrentScale(),
                        DuoOverlayView.this.scaleUtils.getScaledXTranslation(),
                        DuoOverlayView.this.scaleUtils.getScaledYTranslation()
                );
                DuoOverlayView.this.setBrushRadius(DuoOverlayView.this.brushRadius);
                DuoOverlayView.this.gpuImageView.requestRender();
            } else if (DuoOverlayView.this.center != null) {
                DuoOverlayView.this.rotation += DuoOverlayView.this.rotationDelta;

                DuoOverlayView.this.center.x = DuoOverlayView.this.center.x + DuoOverlayView.this.dragDx;
                DuoOverlayView.this.center.y = DuoOverlayView.this.center.y + DuoOverlayView.this.dragDy;

                // The committed center is kept on the image and the filter gets its normalized
                // position.
                DuoOverlayView.this.center =
                        DuoOverlayView.this.clampToBounds(DuoOverlayView.this.center);
                DuoOverlayView.this.normalizedCenter =
                        DuoOverlayView.this.toNormalizedPoint(DuoOverlayView.this.center.x,
                                DuoOverlayView.this.center.y);

                DuoOverlayView.this.rotationDelta = 0f;
                DuoOverlayView.this.dragDx = 0f;
                DuoOverlayView.this.dragDy = 0f;

                // Linear mode leaves pinchScale as is, matching onScale, which does not multiply
                // it in that mode.
                if (DuoOverlayView.this.duoMode != DuoMode.DUO_LINEAR) {
                    DuoOverlayView.this.circleRadius *= DuoOverlayView.this.pinchScale;
                    DuoOverlayView.this.baseRadiusX *= DuoOverlayView.this.pinchScale;
                    DuoOverlayView.this.baseRadiusY *= DuoOverlayView.this.pinchScale;
                    DuoOverlayView.this.pinchScale = 1f;
                }

                DuoOverlayView.this.refresh(false);
                DuoOverlayView.this.invalidate();
            }
        }

        /**
         * In eraser mode the pinch zooms the image; the GPU view is updated only when
         * updateScaleFactor returns true. Otherwise it previews rotation, drag and scale without
         * moving center itself.
         */
        @Override
        public boolean onScale(TwoFingerGestureDetector detector) {
            if (DuoOverlayView.this.isEraserMode()) {
                if (DuoOverlayView.this.scaleUtils.updateScaleFactor(detector.getScaleFactor())) {
                    DuoOverlayView.this.gpuImageView.setImageScaleAndTranslation(
                            DuoOverlayView.this.scaleUtils.getCurrentScale(),
                            DuoOverlayView.this.scaleUtils.getScaledXTranslation(),
                            DuoOverlayView.this.scaleUtils.getScaledYTranslation()
                    );
                    DuoOverlayView.this.gpuImageView.requestRender();
                }
            } else if (DuoOverlayView.this.center != null) {
                currentVector.set(detector.getFocusX(), detector.getFocusY());
                DuoOverlayView.this.rotationDelta = Vector2D.angleBetween(startVector, currentVector);

                DuoOverlayView.this.dragDx = detector.getPrevFocusX() - focusX;
                DuoOverlayView.this.dragDy = detector.getPrevFocusY() - focusY;

                if (DuoOverlayView.this.duoMode != DuoMode.DUO_LINEAR) {
                    DuoOverlayView.this.pinchScale *= detector.getScaleFactor();
                }
                // clampScale runs in every mode, so pinchScale cannot drop below the MIN_RADIUS_PX
                // limit.
                DuoOverlayView.this.pinchScale = DuoOverlayView.this.clampScale(DuoOverlayView.this.pinchScale);
                float newX = DuoOverlayView.this.center.x + DuoOverlayView.this.dragDx;
                float newY = DuoOverlayView.this.center.y + DuoOverlayView.this.dragDy;
                // A copy is clamped here so the preview center stays on the image while center is
                // left unchanged.
                PointF clamped = DuoOverlayView.this.clampToBounds(new PointF(newX, newY));
                DuoOverlayView.this.normalizedCenter =
                        DuoOverlayView.this.toNormalizedPoint(clamped.x, clamped.y);

                DuoOverlayView.this.refresh(false);
                DuoOverlayView.this.invalidate();
            }
            return true;
        }

        /**
         * Start focus points are recorded only outside eraser mode, since eraser pinches only
         * zoom.
         */
        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector detector) {
            if (!DuoOverlayView.this.isEraserMode()) {
                focusX = detector.getPrevFocusX();
                focusY = detector.getPrevFocusY();
                startVector.set(detector.getFocusX(), detector.getFocusY());
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return true;
        }
    }

    /**
     * DUO_NONE hides the guide. The other values choose both the filter type in updateFilter and
     * how drawOverlay draws the guide.
     */
    public enum DuoMode {
        DUO_NONE,
        DUO_CIRCLE,
        DUO_ELLIPSE,
        DUO_LINEAR,
        DUO_MIRROR,
        DUO_RECTANGLE
    }
}
