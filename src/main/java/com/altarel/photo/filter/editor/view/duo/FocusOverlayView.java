/*
 * Places a focus shape over a GPUImageView and, in eraser mode, lets the user paint a selection
 * mask; the picture comes from a GPUImageBlurRadialFilter, while this view draws guides, strokes
 * and a magnifier. The mask lives in workingMat, a one-channel Mat sized like the downscaled
 * sourceBitmap. It is copied into displayBitmap and passed to the filter by rebuildFilter,
 * together with a blurred copy of sourceBitmap. onTouch routes events to handleEraserTouch or
 * handleDuoTouch; OpenCV work runs in order on one worker thread, and fragment updates are posted
 * to the main thread. setGPUImageView and the job queued by setImage must come before the first
 * layout pass and any edit.
 */
package com.altarel.photo.filter.editor.view.duo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.callback.OpacityCallback;
import app.callback.PageCallback;
import app.callback.SaveCallback2;
import app.callback.SliderCallback;

import app.auth.PremiumGate;
import app.auth.TwoFingerGestureDetector;
import app.filter2.BlurFilter;
import app.gpu.effect.FilterRenderer;

import com.lightx.jni.EdgePreservingGrabCutPointFilter;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.customfilter.duomaskfilters.GPUImageBlurRadialFilter;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.util.Vector2D;
import com.altarel.photo.filter.editor.view.GoProWarningDialog;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Both touch routes share pointerDown, touchStart and activePointerId. The single executor keeps
 * mask jobs in the order they were queued, so a stroke's live stamps finish before the stroke
 * itself is applied.
 */
public class FocusOverlayView extends View
        implements View.OnTouchListener, UiControlTools.OnTouchModeListener, PageCallback, OpacityCallback, SliderCallback {
    /**
     * Smallest on-screen size a shape may be pinched to: clampScale divides it by the base radius
     * or half-width, so zoomScale times that base does not drop below it.
     */
    private static final int HANDLE_RADIUS = Utils.dpToPixelsApp(25);
    /**
     * Extra gap between the top or bottom edge of the shape box and its arrow handle, added in
     * updateHandles on top of the fade distance.
     */
    private static final int HANDLE_PADDING = Utils.dpToPixelsApp(10);

    /**
     * Full-size bitmap from setImage; getAppliedSaveFilter sizes the saved mask from it, while all
     * editing works on the downscaled sourceBitmap.
     */
    protected Bitmap originalBitmap;
    protected Bitmap displayBitmap;     // mask shown through the GPUImageView filter
    /**
     * Passed to the filter as a mask texture when set; applyForegroundMask requests one while this
     * is null.
     */
    protected Bitmap foregroundBitmap;
    /**
     * One-channel 8-bit mask the size of sourceBitmap, 0 where nothing is selected. setImage
     * allocates it zeroed, the filter renders into it, and it is copied into displayBitmap after
     * each edit.
     */
    protected Mat workingMat;
    /**
     * Scratch four-channel Mat used by syncDisplayBitmap below API 23; it is released after each
     * use and made again by create.
     */
    private Mat rgbaMat;
    /**
     * Screen-space points of the stroke in progress; created by setImage and emptied when
     * applyStroke hands them to the filter or a second finger lands.
     */
    private ArrayList<Point> points;
    /**
     * Time of the last magic-mode touch event in ms, compared on ACTION_DOWN to skip a stamp for a
     * quick re-tap.
     */
    private long lastTapTime;

    /**
     * Previous finger position, used as the control point of each quadTo in the stroke path.
     */
    private float lastX, lastY;

    /**
     * Mask work, the magnifier and the blurred background all use this copy; imageWidth and
     * imageHeight are its size.
     */
    private Bitmap sourceBitmap;      // downscaled copy of the original bitmap
    private Paint fgPathPaint, bgPathPaint;

    private Path strokePath;
    private Paint blackBrushPaint, whiteBrushPaint, redBrushPaint, blackHalfBrushPaint;
    private Path circlePath;
    private Paint ringPaint;

    private boolean strokeActive = false; // true while user touches canvas in eraser mode
    android.graphics.Point lastPoint;           // last screen‑space point of the finger
    private int viewWidth, viewHeight;   // current size of the on‑screen view
    private int scaledWidth, scaledHeight; // size of the image fitted into the view
    private float imageTranslateX = 0, imageTranslateY = 0;
    private float viewCenterX, viewCenterY; // center of the on‑screen view
    /**
     * Bitmap pixels per screen pixel at zoom 1; onSizeChanged sets both to the larger of the width
     * and height ratios so the image fits the view.
     */
    private float scaleX = 1, scaleY = 1;
    /*
     * Handler for updating fragment on UI thread
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    PhotoEditorBaseActivity activity;       // set once in constructor
    private ToolFragment toolFragment;
    private ExecutorService executor;
    private int imageWidth;
    private int imageHeight;
    private float aspectRatio;
    private float baseWidth, baseHeight;          // unscaled ellipse half‑axes
    private PointF centerPoint;                   // dynamic ellipse center
    private PointF normalizedCenter;              // center in normalised bitmap coordinates
    private float baseRadius;   // circle radius (px)
    /**
     * Makes onSizeChanged derive the base shape size only once, so later size changes keep the
     * user's shape.
     */
    private boolean layoutReady = false;

    // pressed edge / handle
    private boolean hitEdgeA = false, hitEdgeB = false;
    /**
     * Set by detectHit on ACTION_DOWN and read on every move to choose between resizing the width,
     * changing the fade and moving the center.
     */
    private boolean hitHandleA = false, hitHandleB = false;
    /**
     * Makes drawDuoGuides place the center at the view middle only on its first draw.
     */
    private boolean centerInitialized = false;
    private float rotation;                       // current rotation (radians)
    private float rotationDelta = 0f;            // 2‑finger rotation (radians)
    private float translateDx = 0f, translateDy = 0f; // 2‑finger drag
    /**
     * Pointer whose moves drive a drag; moves reported at another pointer index are ignored.
     */
    private int activePointerId = -1;
    private boolean pointerDown = false;
    private PointF touchStart;            // last touch position (px)
    private PointF touchDown;            // touch position when the finger went down (px)
    /**
     * Magnifier size in view pixels, set by setImage to a quarter of the source width.
     */
    private int brushSize, brushHeight;
    /**
     * Last blur slider value as a fraction, 0 to 1.
     */
    private float sliderProgress = 0.8f;
    private boolean dragging = false;
    /**
     * Outside eraser mode, onDraw draws guides only while this is true; hideGuides clears it and a
     * touch down or a mode change sets it again.
     */
    private boolean needsRedraw = true;

    /**
     * Holds the mask and its undo history. It is created by setImage's job, so methods that call
     * it without a null check need that job to have run.
     */
    protected EdgePreservingGrabCutPointFilter grabCutFilter = null;
    /**
     * Edge strength and brush radius are levels 1 to 20; the progress fields keep the 0 to 100
     * slider values they came from.
     */
    private int edgeStrength;
    private int brushRadius, brushRadiusProgress, edgeStrengthProgress;

    private Path guidePath = null;
    private boolean multiTouchActive = false; // true while 2‑finger events are happening
    private Paint ovalPaint;
    private Paint dotPaint;
    private float strokeWidth;
    /**
     * Outer radius ratios for the filter. circleScale is used in circle mode and linearScale in
     * the others, where it also sets how far the arrow handles sit; setDuoMode shifts linearScale
     * by 1 when entering or leaving line mode.
     */
    private float circleScale = 1.2f;
    private float linearScale = 1.2f;
    private float initialDrag;          // linearScale basis when drag starts

    // Handle points and edge detection
    private ArrayList<android.graphics.Point> handlePoints = new ArrayList<>();
    private android.graphics.Point edgeMidA = null, edgeMidB = null;                               // Center points of edges
    private android.graphics.Point handleA = null, handleB = null;
    private int hitRadius;               // screen‑space px for touch detection
    /**
     * Radius passed to renderMask; the smoothness slider sets it from 1 to 15.
     */
    private int smoothnessRadius = 7;
    private Mat rgbMat = null;
    private ScaleUtils scaleUtils;
    /**
     * Live pinch factor on the base sizes during a two-finger gesture; onScaleEnd folds it into
     * them and sets it back to 1, except in line mode.
     */
    private float zoomScale;
    private GPUImageView gpuImageView;

    /**
     * Last mode accepted by onTouchModeChanged; reselected in the tools when the paywall blocks a
     * magic mode.
     */
    private TouchMode requestedTouchMode;
    private BlurFilter blurFilter;
    GPUImageBlurRadialFilter radialFilter;

    private TwoFingerGestureDetector gestureDetector;
    private boolean eraserMode = false;
    /**
     * Sent to the filter on every uniform update, so it survives a filter rebuild.
     */
    private boolean invertEffects = false;
    private UiControlTools uiControlTools;
    private boolean goProShown = false;       // true when paywall shown

    /**
     * Stored as the enum ordinal; here it is only kept and returned.
     */
    private int blendMode = FilterCreater.BlendModes.BLEND_OVERLAY.ordinal();
    private float transparency = 0.7f;

    private Bitmap blurMaskBitmap;
    /**
     * Blur radius for the background copy; setCurrentSliderValue maps 0 to 100 onto 1 to 16.
     */
    private float blurRadius = 13f;


    // Rotate a point around another point by a given angle (in radians)
    private android.graphics.Point rotatePoint(android.graphics.Point point, android.graphics.Point center, float angle) {
        android.graphics.Point rotated = new android.graphics.Point();
        double centeredX = point.x - center.x;
        double centeredY = point.y - center.y;

        // Standard rotation around the center: x' = cos·x − sin·y and y' = sin·x + cos·y. Screen y
        // grows downward, so a positive angle turns clockwise on screen: (10, 0) from the center
        // at π/2 becomes (0, 10), straight below it.
        double rotatedX = Math.cos(angle) * centeredX - Math.sin(angle) * centeredY;
        double rotatedY = centeredX * Math.sin(angle) + centeredY * Math.cos(angle);

        // The int casts truncate toward zero, so rotated handles can be off by up to one pixel.
        rotated.x = (int) (rotatedX + center.x);
        rotated.y = (int) (rotatedY + center.y);
        return rotated;
    }


    /**
     * touchMode picks the tool in handleEraserTouch; lastTouchMode keeps the tool that was active
     * before TOUCH_ZOOM was chosen.
     */
    protected TouchMode touchMode;                  // Current touch mode
    protected TouchMode lastTouchMode;


    /**
     * Constructor for the FocusOverlayView.
     */
    public FocusOverlayView(Context context, ToolFragment toolFragment, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a PhotoEditorBaseActivity and the fragment an EditorFragment, or
        // these casts throw ClassCastException.
        this.activity = (PhotoEditorBaseActivity) context;
        this.toolFragment = toolFragment;

        // Enable custom drawing
        setWillNotDraw(false);
        setOnTouchListener(this);
        // One worker thread, so mask jobs run one at a time in the order queued: the image setup
        // from setImage runs before any stroke, and a stroke's live stamps run before its final
        // apply.
        executor = ExecutorFactory.newSingleThreadExecutor();
        // Set brushes
        brushRadius = 10;
        edgeStrength = 10;
        // Progress is the level on a 0 to 100 scale: 10 · 100 / 20 = 50. The slider handlers turn
        // it back with a ceiling, so 50 gives 10 again.
        brushRadiusProgress = brushRadius * 100 / 20;
        edgeStrengthProgress = edgeStrength * 100 / 20;
        scaleUtils = new ScaleUtils();
        zoomScale = 1f;
        // Circle is the starting shape; setDuoMode changes it later.
        duoMode = DuoMode.DUO_CIRCLE;
        // Initialize colors
        startColor = ContextCompat.getColor(activity,
                com.altarel.photo.filter.editor.R.color.duo_start_color);
        endColor = ContextCompat.getColor(activity,
                com.altarel.photo.filter.editor.R.color.duo_end_color);

        // initialize gesture detector
        gestureDetector = new TwoFingerGestureDetector(context, new ScaleListener());

        // Start with FG_MODE mode
        lastTouchMode = touchMode = TouchMode.FG_MODE;

        // Initialize paints
        initPaints();
        // Set up Eraser UI
        ((EditorFragment) this.toolFragment).setEraserButtonVisible(isEraserMode());
        ((EditorFragment) this.toolFragment).setInvertMaskVisible(isEraserMode());

        initOverlayPaints();
    }

    private boolean isEraserMode() {
        return eraserMode;
    }

    /**
     * Called on each ACTION_DOWN in both touch routes; onTouch enables apply again on ACTION_UP.
     */
    private void hideFragmentLayer() {
        if (toolFragment != null && ((EditorFragment) toolFragment).getSliderBox() != null) {
            ((EditorFragment) toolFragment).getSliderBox().hide();
        }
        // disable apply checkmark while editing:
        ((EditorFragment) toolFragment).setApplyEnabled(false);
    }

    private void clearStrokeAndRender() {
        if (strokePath != null) strokePath.reset();
        strokeActive = false;
        // The path and stroke flag are reset at once on the caller's thread, then the filter
        // cancels the stroke on the worker and the result is shown. It runs when a second finger
        // joins, so stamps already laid are taken back.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // run OpenCV reset off the UI thread
                grabCutFilter.cancelStroke(workingMat);
                syncDisplayBitmap();  // converts Mat → displayBitmap and calls refreshRender()
            }
        });
    }

    // --------------------------- Transform & Helpers ---------------------------
    public void toggleInvertEffects() {
        invertEffects = !invertEffects;
        // Needs radialFilter, which exists after the first rebuildFilter with apply set; the value
        // is also sent on each uniform update.
        radialFilter.setInvertEffects(invertEffects);
    }

    public boolean isInvertEffects() {
        return invertEffects;
    }

    /**
     * Swaps the selected and unselected parts of the eraser mask as one undo step, then shows it
     * as a smoothness change does. Runs on the executor after setImage.
     */
    public void invertEraserMask() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // copyMask reads the filter's own mask into workingMat first, because workingMat
                // may hold a blurred copy from the last display.
                grabCutFilter.copyMask(workingMat);
                // Bitwise not on 8-bit values: 255 becomes 0 and 200 becomes 55.
                Core.bitwise_not(workingMat, workingMat);
                grabCutFilter.setMask(workingMat);
                // Redo availability after setMask is shown in the fragment.
                postBusyState(grabCutFilter.canRedo());
                // applyBlurredMask renders the mask again with the current smoothness, so the
                // display looks as it does after a smoothness change.
                applyBlurredMask();
            }
        });
    }

    /**
     * Builds the image rectangle on screen and pulls the point inside it; the object passed in is
     * changed and returned. The left edge is the image center minus half the zoomed width: with
     * view 1080, image 2160, scaleX 2, zoom 1 and no pan, 540 − 2160 / 2 · 1 / 2 = 0.
     */
    private PointF clampCenter(PointF c) {
        float xMargin = viewCenterX + scaleUtils.getAccumulatedX() * (viewWidth / 2f); // Translate X to gpuimageview scale
        float yMargin = viewCenterY - scaleUtils.getAccumulatedY() * (viewHeight / 2f); // Translate Y to gpuimageview scale
        float left = xMargin - imageWidth / 2f * scaleUtils.getCurrentScale() / scaleX;
        float top = yMargin - imageHeight / 2f * scaleUtils.getCurrentScale() / scaleY;
        // Right and bottom add the fitted size scaledWidth and scaledHeight from onSizeChanged to
        // left and top.
        float right = left + scaledWidth;
        float bottom = top + scaledHeight;
        float cx = c.x, cy = c.y;

        if (cx < left) cx = left;
        else if (cx > right) cx = right;
        if (cy < top) cy = top;
        else if (cy > bottom) cy = bottom;

        c.x = cx;
        c.y = cy;
        return c;
    }

    private float clampScale(float s) {
        // Lower bound for zoomScale so the shape stays at least HANDLE_RADIUS across on screen:
        // were HANDLE_RADIUS 75 px and baseRadius 200 px, the minimum would be 0.375. There is no
        // upper bound.
        float min = duoMode == DuoMode.DUO_CIRCLE
                ? HANDLE_RADIUS / baseRadius
                : HANDLE_RADIUS / baseWidth;
        return s < min ? min : s;
    }

    /**
     * Recomputes handlePoints, edge midpoints and arrow handles from the center, the live
     * two-finger offset and the total rotation. Corner order is top-right, top-left, bottom-left,
     * bottom-right; edgeMidA is the left edge (corners 1 and 2) and edgeMidB the right (0 and 3),
     * and drawDuoGuides and detectHit rely on that order. Nothing changes before the center
     * exists.
     */
    private void updateHandles(float halfW, float halfH) {
        if (centerPoint == null) return;

        handlePoints.clear();
        float cx = centerPoint.x + translateDx;
        float cy = centerPoint.y + translateDy;
        android.graphics.Point centerPointInt = new android.graphics.Point((int) cx, (int) cy);
        // Top-right
        android.graphics.Point pt1 = new android.graphics.Point((int) (centerPointInt.x + halfW), (int) (centerPointInt.y - halfH));
        // Top-left
        android.graphics.Point pt2 = new android.graphics.Point((int) (centerPointInt.x - halfW), (int) (centerPointInt.y - halfH));
        // Bottom-left
        android.graphics.Point pt3 = new android.graphics.Point((int) (centerPointInt.x - halfW), (int) (centerPointInt.y + halfH));
        // Bottom-right
        android.graphics.Point pt4 = new android.graphics.Point((int) (centerPointInt.x + halfW), (int) (centerPointInt.y + halfH));

        handlePoints.add(pt1);
        handlePoints.add(pt2);
        handlePoints.add(pt3);
        handlePoints.add(pt4);

        // Rotate all handle points around the center
        for (int i = 0; i < handlePoints.size(); i++) {
            // All four corners turn around the same integer center by rotation plus the live
            // delta, so the box stays rectangular.
            android.graphics.Point rotated = rotatePoint(handlePoints.get(i), new android.graphics.Point(centerPointInt.x, centerPointInt.y), rotation + rotationDelta);
            handlePoints.set(i, rotated);
        }

        edgeMidA = new android.graphics.Point(
                (handlePoints.get(1).x + handlePoints.get(2).x) / 2,
                (handlePoints.get(1).y + handlePoints.get(2).y) / 2
        );
        edgeMidB = new android.graphics.Point(
                (handlePoints.get(0).x + handlePoints.get(3).x) / 2,
                (handlePoints.get(0).y + handlePoints.get(3).y) / 2
        );
        // Top and bottom edge midpoints serve only as the bases of the arrow handles.
        PointF edgeTop = new PointF(
                (handlePoints.get(0).x + handlePoints.get(1).x) / 2f,
                (handlePoints.get(0).y + handlePoints.get(1).y) / 2f
        );
        PointF edgeBot = new PointF(
                (handlePoints.get(2).x + handlePoints.get(3).x) / 2f,
                (handlePoints.get(2).y + handlePoints.get(3).y) / 2f
        );
        // Offset of the arrow handles along the perpendicular direction
        double offset = halfH * (linearScale - 1.0f) + HANDLE_PADDING;
        // The handle sits beyond its edge by the fade part of linearScale plus padding: halfH 100
        // and linearScale 1.2 give 20 px plus HANDLE_PADDING. The direction is the shape axis
        // turned by π/2 and negated, so at rotation 0 dx is 0 and dy is −offset, putting handleA
        // above the top edge and handleB below the bottom edge.
        float dx = -(float) (Math.cos(rotation + rotationDelta + Math.PI / 2) * offset);
        float dy = -(float) (offset * Math.sin(rotation + rotationDelta + Math.PI / 2));
        handleA = new android.graphics.Point(
                (int) (edgeTop.x + dx),
                (int) (edgeTop.y + dy)
        );
        handleB = new android.graphics.Point((int) (edgeBot.x - dx),
                (int) (edgeBot.y - dy));
    }

    /**
     * Runs on ACTION_UP in eraser mode and turns the finished stroke into a mask edit on the
     * worker. Manual modes take the stroke already painted into displayBitmap; the other modes map
     * the recorded screen points into bitmap pixels and pass them as a contour. Each branch ends
     * by showing the mask and updating the undo and redo state.
     */
    private void applyStroke() {

        if (touchMode == TouchMode.MANUAL_SELECT_MODE ||
                touchMode == TouchMode.MANUAL_ERASE_MODE) {
            // The manual stroke is already in displayBitmap, so the recorded points are dropped.
            points.clear();
            switch (touchMode) {
                case MANUAL_SELECT_MODE:
                    executor.submit(new Runnable() {
                        @Override public void run() {
                            // displayBitmap is RGBA; converting it to gray into workingMat makes
                            // the painted white or black stroke the filter's input.
                            Mat srgba = new Mat();
                            org.opencv.android.Utils.bitmapToMat(displayBitmap, srgba);
                            Imgproc.cvtColor(srgba, workingMat, Imgproc.COLOR_RGBA2GRAY);
                            srgba.release();
                            grabCutFilter.applyManualSelect(workingMat);       // << must be on worker
                            syncDisplayBitmap();
                            finishMaskEdit();
                            postEditState(true);
                            postBusyState(false);
                        }
                    });
                    break;
                case MANUAL_ERASE_MODE:
                    executor.submit(new Runnable() {
                        @Override public void run() {
                            Mat srgba = new Mat();
                            org.opencv.android.Utils.bitmapToMat(displayBitmap, srgba);
                            Imgproc.cvtColor(srgba, workingMat, Imgproc.COLOR_RGBA2GRAY);
                            srgba.release();
                            grabCutFilter.applyManualErase(workingMat);       // << must be on worker
                            syncDisplayBitmap();
                            finishMaskEdit();
                            postEditState(true);
                            postBusyState(false);
                        }
                    });
                    break;
            }
        } else {
            // Contour based modes: magic brush / erase, FG_MODE and BG_MODE
            float x00 = viewCenterX + scaleUtils.getAccumulatedX() * (viewWidth / 2f); // Translate X to gpuimageview scale
            float y00 = viewCenterY - scaleUtils.getAccumulatedY() * (viewHeight / 2f); // Translate Y to gpuimageview scale
            // Image bounds on screen at the current zoom and pan; right and bottom mirror left and
            // top around the image center.
            float left = x00 - imageWidth / 2f * scaleUtils.getCurrentScale() / scaleX;
            float top = y00 - imageHeight / 2f * scaleUtils.getCurrentScale() / scaleY;
            float right = x00 + imageWidth / 2f * scaleUtils.getCurrentScale() / scaleX;
            float bottom = y00 + imageHeight / 2f * scaleUtils.getCurrentScale() / scaleY;
            ArrayList<Point> matPoints = new ArrayList<>();

            // Short strokes are filled to about 100 points before mapping, so a quick flick still
            // gives the filter a dense contour.
            if (points.size() < 100) {
                densifyPoints();
            }
            for (int i = 0; i < points.size(); i++) {
                Point point = points.get(i);
                if (point.x < left || point.y < top || point.x > right ||
                        point.y > bottom) {
                    continue;
                }
                // Screen to bitmap: subtract the image's on-screen top-left, undo the zoom, then
                // scale to bitmap pixels. Example: left 0, zoom 1 and scaleX 2 map screen x
                // 100 to bitmap x 200. Points outside the image are skipped, not clamped.
                matPoints.add(new Point(((float) point.x - left) / scaleUtils.getCurrentScale() * scaleX,
                        ((float) point.y - top) / scaleUtils.getCurrentScale() * scaleY));
            }
            // Nothing to apply when the whole stroke lay outside the image.
            if (matPoints.size() == 0) return;
            Point[] arr = new org.opencv.core.Point[matPoints.size()];
            for (int i = 0; i < matPoints.size(); i++) {
                arr[i] = matPoints.get(i);
            }
            // The contour is final because the worker job reads it after this method has returned.
            final MatOfPoint contour = new MatOfPoint(arr);

            points.clear();
            switch (touchMode) {
                case TOUCH_MAGIC_BRUSH:
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            Mat srgba = new Mat();
                            org.opencv.android.Utils.bitmapToMat(displayBitmap, srgba);
                            Imgproc.cvtColor(srgba, workingMat, Imgproc.COLOR_RGBA2GRAY);
                            srgba.release();
                            grabCutFilter.brushContour(contour);
                            grabCutFilter.renderMask(workingMat, smoothnessRadius);
                            syncDisplayBitmap();
                            postEditState(true);
                            postBusyState(false);
                        }
                    });
                    break;
                case TOUCH_MAGIC_ERASE:
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            Mat srgba = new Mat();
                            org.opencv.android.Utils.bitmapToMat(displayBitmap, srgba);
                            Imgproc.cvtColor(srgba, workingMat, Imgproc.COLOR_RGBA2GRAY);
                            srgba.release();
                            grabCutFilter.eraseContour(contour);
                            grabCutFilter.renderMask(workingMat, smoothnessRadius);
                            syncDisplayBitmap();
                            postEditState(true);
                            postBusyState(false);
                        }
                    });
                    break;
                case FG_MODE:
                    // The loading dialog is shown before the job is queued and dismissed at its
                    // end, covering the GrabCut run.
                    activity.showDefaultLoadingDialog(true);
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            // Foreground marks go to the filter, then applyBlurredMask renders,
                            // smooths and shows the result; BG_MODE below does the same with
                            // background marks.
                            grabCutFilter.markForeground(contour);
                            applyBlurredMask();
                            postEditState(true);
                            postBusyState(false);
                            activity.dismissLoadingDialog();
                        }
                    });
                    break;
                case BG_MODE:
                    activity.showDefaultLoadingDialog(true);
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            grabCutFilter.markBackground(contour);
                            applyBlurredMask();
                            postEditState(true);
                            postBusyState(false);
                            activity.dismissLoadingDialog();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Shared tail of the manual modes: the filter renders its mask into workingMat with the
     * current smoothness, the filter uniforms are refreshed, and the undo icon and invert button
     * are shown on the main thread.
     */
    private void finishMaskEdit() {
        grabCutFilter.renderMask(workingMat, smoothnessRadius);
        refreshRender(false);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((EditorFragment) toolFragment).updateUndoIcon(true);
                ((EditorFragment) toolFragment).setInvertMaskVisible(true);
            }
        });
    }

    /**
     * Copies workingMat into displayBitmap and refreshes the render; callers run it on the worker.
     */
    private void syncDisplayBitmap() {
        // From API 23 the one-channel Mat goes straight to the bitmap; OpenCV's matToBitmap
        // accepts CV_8UC1 and fills each pixel's color channels with the gray value.
        if (Utils.isApi23OrAbove()) {
            org.opencv.android.Utils.matToBitmap(workingMat, displayBitmap);
        } else {
            // Below API 23 the gray Mat is first expanded to four channels in rgbaMat.
            rgbaMat.create(workingMat.rows(), workingMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(workingMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
            org.opencv.android.Utils.matToBitmap(rgbaMat, displayBitmap);
            rgbaMat.release();
        }
        // refresh GPUImageView once
        refreshRender(false);   // apply = false → no rebuild
    }

    /**
     * Renders the filter's mask with the current smoothness, feathers it with a 5×5 Gaussian and
     * shows it. The blur runs in place, so workingMat holds the blurred mask afterwards, and that
     * is what createScaledMask later resizes. Callers run it on the worker.
     */
    private void applyBlurredMask() {
        grabCutFilter.renderMask(workingMat, smoothnessRadius);
        // Sigma 0 makes OpenCV derive it from the kernel size: 0.3 · ((5 − 1) · 0.5 − 1) + 0.8 =
        // 1.1.
        Imgproc.GaussianBlur(
                workingMat, workingMat, new Size(5.0, 5.0), 0);
        org.opencv.android.Utils.matToBitmap(workingMat, displayBitmap);
        refreshRender(false);     // GPUImageView display refresh
        mainHandler.post(new Runnable() {                 // UI thread
            @Override
            public void run() {
                ((EditorFragment) toolFragment).updateUndoIcon(true);
                ((EditorFragment) toolFragment).setInvertMaskVisible(true);
            }
        });
    }

    /**
     * Live stamp while the finger moves in the magic modes. It queues the stamp on the
     * executor, uses the same mapping as applyStroke, and ignores points outside the image.
     */
    private void applyBrushStamp(Point point) {
        float x00 = viewCenterX + scaleUtils.getAccumulatedX() * (viewWidth / 2f); // Translate X to gpuimageview scale
        float y00 = viewCenterY - scaleUtils.getAccumulatedY() * (viewHeight / 2f); // Translate Y to gpuimageview scale
        float left = x00 - imageWidth / 2f * scaleUtils.getCurrentScale() / scaleX;
        float top = y00 - imageHeight / 2f * scaleUtils.getCurrentScale() / scaleY;
        float right = x00 + imageWidth / 2f * scaleUtils.getCurrentScale() / scaleX;
        float bottom = y00 + imageHeight / 2f * scaleUtils.getCurrentScale() / scaleY;
        if (point.x < left || point.y < top || point.x > right ||
                point.y > bottom) {
            return;
        }
        // x0 and y0 are captured by the lambdas below, which run later on the worker.
        float x0 = ((float) point.x - left) / scaleUtils.getCurrentScale() * scaleX;
        float y0 = ((float) point.y - top) / scaleUtils.getCurrentScale() * scaleY;
        switch (touchMode) {
            case TOUCH_MAGIC_BRUSH:
                executor.submit(() -> {
                    grabCutFilter.brushAt(x0, y0);
                    // After each stamp the filter's mask is copied into workingMat and shown
                    // without smoothing; the smoothed render comes in applyStroke on ACTION_UP.
                    grabCutFilter.copyMask(workingMat);
                    syncDisplayBitmap();
                });
                break;
            case TOUCH_MAGIC_ERASE:
                executor.submit(() -> {
                    grabCutFilter.eraseAt(x0, y0);
                    grabCutFilter.copyMask(workingMat);
                    syncDisplayBitmap();
                });
                break;
        }
    }

    /**
     * Initialize paint objects for drawing brushes.
     */
    private void initPaints() {
        // Path for the overlay guides
        guidePath = new Path();

        // 4 dp stroke width; the four brush paints are this times brushRadius, so their width
        // follows the brush level.
        float strokeWidth = Utils.dpToPixelsWithContext(activity, 4);
        // Foreground path paint
        fgPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fgPathPaint.setColor(Color.argb(255, 0, 0, 0));
        fgPathPaint.setStyle(Paint.Style.STROKE);
        fgPathPaint.setStrokeWidth(strokeWidth);
        // Background path paint
        bgPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPathPaint.setColor(Color.argb(255, 255, 255, 255));
        bgPathPaint.setStyle(Paint.Style.STROKE);
        bgPathPaint.setStrokeWidth(strokeWidth);
        // Red brush paint
        redBrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redBrushPaint.setColor(Color.argb(255, 255, 0, 0));
        redBrushPaint.setStyle(Paint.Style.STROKE);
        redBrushPaint.setStrokeWidth(brushRadius * strokeWidth);
        // Alpha 50 of 255 makes the red and half-black brushes about 20 percent opaque.
        redBrushPaint.setAlpha(50);
        redBrushPaint.setStrokeCap(Paint.Cap.ROUND);
        // White brush
        whiteBrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteBrushPaint.setColor(Color.argb(255, 255, 255, 255));
        whiteBrushPaint.setStyle(Paint.Style.STROKE);
        whiteBrushPaint.setStrokeWidth(brushRadius * strokeWidth);
        whiteBrushPaint.setStrokeCap(Paint.Cap.ROUND);
        // Black half-trans brush
        blackHalfBrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackHalfBrushPaint.setColor(Color.argb(255, 0, 0, 0));
        blackHalfBrushPaint.setStyle(Paint.Style.STROKE);
        blackHalfBrushPaint.setStrokeWidth(brushRadius * strokeWidth);
        blackHalfBrushPaint.setAlpha(50);
        blackHalfBrushPaint.setStrokeCap(Paint.Cap.ROUND);
        // Black solid brush
        blackBrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackBrushPaint.setColor(Color.argb(255, 0, 0, 0));
        blackBrushPaint.setStyle(Paint.Style.STROKE);
        blackBrushPaint.setStrokeWidth(brushRadius * strokeWidth);
        blackBrushPaint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke path
        strokePath = new Path();
        ringPaint = new Paint();

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(0xFFFFFFFF);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        // Circle of the brush size
        circlePath = new Path();
        circlePath.addCircle(brushSize / 2, brushHeight / 2,
                brushSize / 2, Path.Direction.CCW);
    }

    /**
     * Sends shape, fade and center to radialFilter; a and b are the on-screen half-axes.
     */
    private void updateBlurFilter(float a, float b) {
        // Inner ratio: line mode uses linearScale; circle mode uses 1 − (circleScale − 1), so 1.2
        // gives 0.8; the other modes use 1 − (linearScale − 1), so 1.5 gives 0.5. The last two are
        // raised to 0.2 when lower: linearScale 2 would give 0 and becomes 0.2.
        float axis = duoMode == DuoMode.DUO_LINEAR
                ? linearScale
                : duoMode == DuoMode.DUO_CIRCLE
                ? 1f - (circleScale - 1f) < 0.2f ? 0.2f : 1f - (circleScale - 1f)
                : 1f - (linearScale - 1f) < 0.2f ? 0.2f : 1f - (linearScale - 1f);

        radialFilter.setInnerRadiusRatio(axis);
        if (duoMode == DuoMode.DUO_LINEAR) {
            radialFilter.setOuterRadiusRatio(linearScale);
        } else if (duoMode == DuoMode.DUO_CIRCLE) {
            radialFilter.setOuterRadiusRatio(circleScale);
        } else {
            radialFilter.setOuterRadiusRatio(linearScale);
        }
        // The radii below are converted from screen to bitmap pixels by scaleX and scaleY: 200
        // screen px at scale 2 become 400.
        radialFilter.setReferenceWidth(imageWidth);
        radialFilter.setReferenceHeight(imageHeight);
        radialFilter.setARadius(a * scaleX);
        radialFilter.setBRadius(b * scaleY);
        radialFilter.setCenter(normalizedCenter);
        radialFilter.setAngle(-(rotation + rotationDelta)); // tell the GL shader how much to rotate
        radialFilter.setInvertEffects(invertEffects);
    }

    /**
     * Decides on ACTION_DOWN what a drag will change, by squared distance to each target.
     */
    private void detectHit(int x, int y) {
        // Edge midpoints exist only after updateHandles has run; before that the flags keep their
        // old values.
        if (edgeMidA == null || edgeMidB == null) return;

        hitEdgeA = false;
        hitEdgeB = false;
        hitHandleA = false;
        hitHandleB = false;
        // The circle has no handles
        if (duoMode == DuoMode.DUO_CIRCLE) return;

        // Squared distances to edge midpoints, handles and center (faster than hypot)
        int edgeADist = (x - edgeMidA.x) * (x - edgeMidA.x) + (y - edgeMidA.y) * (y - edgeMidA.y);
        // Squared distances in int: a finger 30 px from a point gives 900, and hitRadius is
        // compared squared too.
        int edgeBDist = (x - edgeMidB.x) * (x - edgeMidB.x) + (y - edgeMidB.y) * (y - edgeMidB.y);
        int handleADist = (x - handleA.x) * (x - handleA.x) + (y - handleA.y) * (y - handleA.y);
        int handleBDist = (x - handleB.x) * (x - handleB.x) + (y - handleB.y) * (y - handleB.y);
        int centerDist = (x - (int) centerPoint.x) * (x - (int) centerPoint.x) + (y - (int) centerPoint.y) * (y - (int) centerPoint.y);

        // Only ellipse and rectangle have resizable edges
        boolean hasEdges = duoMode == DuoMode.DUO_ELLIPSE || duoMode == DuoMode.DUO_RECTANGLE;
        // closest becomes the nearest edge (ellipse and rectangle only) or arrow handle; >= lets a
        // tie go to the later target.
        int closest = Integer.MAX_VALUE;
        if (hasEdges) {
            closest = edgeADist < edgeBDist ? edgeADist : edgeBDist;
        }
        if (closest >= handleADist) closest = handleADist;
        if (closest >= handleBDist) closest = handleBDist;
        // The center wins when it is the nearest target
        if (closest < centerDist) centerDist = closest;

        // Threshold for hit detection
        if (centerDist < hitRadius * hitRadius) {
            // Each target whose distance equals the winning one is marked. When the center is
            // nearest, centerDist keeps its own distance, no flag matches and the drag moves the
            // shape. With hitRadius 100, a finger 30 px from handle A and 80 px from the center
            // gives 900 < 6400 < 10000, so hitHandleA; 20 px from the center and 50 from handle A
            // keeps 400 and sets no flag. Beyond hitRadius from every target no flag is set
            // either, so the drag moves the center.
            if (hasEdges) {
                hitEdgeA = centerDist == edgeADist;
                hitEdgeB = centerDist == edgeBDist;
            }
            hitHandleA = centerDist == handleADist;
            hitHandleB = centerDist == handleBDist;
        }
    }

    /**
     * Draws the ellipse guide: the box spans halfW and halfH around the center with zoom and
     * two-finger offset applied, and the canvas, not the box, is turned around the box center.
     */
    private void drawEllipseOutline(Canvas c) {
        float halfW = baseWidth * zoomScale;
        float halfH = baseHeight * zoomScale;

        float cx = centerPoint.x + translateDx;
        float cy = centerPoint.y + translateDy;

        android.graphics.Point centerPointInt = new android.graphics.Point((int) cx, (int) cy);
        // Top-right
        android.graphics.Point pt1 = new android.graphics.Point((int) (centerPointInt.x + halfW), (int) (centerPointInt.y - halfH));
        // Top-left
        android.graphics.Point pt2 = new android.graphics.Point((int) (centerPointInt.x - halfW), (int) (centerPointInt.y - halfH));
        // Bottom-left
        android.graphics.Point pt3 = new android.graphics.Point((int) (centerPointInt.x - halfW), (int) (centerPointInt.y + halfH));
        // Bottom-right
        android.graphics.Point pt4 = new android.graphics.Point((int) (centerPointInt.x + halfW), (int) (centerPointInt.y + halfH));

        RectF box = new RectF(pt1.x, pt2.y, pt3.x, pt4.y);

        // save and restore keep the rotation from reaching the guides drawn afterwards.
        c.save();
        // Convert rotation (radians) to degrees for Canvas
        c.rotate((float) Math.toDegrees(rotation + rotationDelta), box.centerX(), box.centerY());
        c.drawOval(box, ovalPaint);
        c.restore();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Screen → Bitmap‑normalised coordinates
    // ─────────────────────────────────────────────────────────────────────────

    private PointF toNormalizedPoint(float screenX, float screenY) {
        // Maps a screen point to bitmap pixels as applyStroke does, then divides by the bitmap
        // size to get 0 to 1 for the shader. With view 1080, image 2160, scale 2, zoom 1 and no
        // pan, screen x 540 gives bitmap 1080 and u 0.5. Points off the image give values outside
        // 0 to 1, so the callers here clamp first.
        float xMargin = viewCenterX + scaleUtils.getAccumulatedX() * (viewWidth / 2f); // Translate X to gpuimageview scale
        float yMargin = viewCenterY - scaleUtils.getAccumulatedY() * (viewHeight / 2f); // Translate Y to gpuimageview scale
        float left = xMargin - imageWidth / 2f * scaleUtils.getCurrentScale() / scaleX;
        float top = yMargin - imageHeight / 2f * scaleUtils.getCurrentScale() / scaleY;
        float bitmapX = (screenX - left) / scaleUtils.getCurrentScale() * scaleX;
        float bitmapY = (screenY - top) / scaleUtils.getCurrentScale() * scaleY;

        float u = bitmapX / imageWidth;
        float v = bitmapY / imageHeight;
        return new PointF(u, v);
    }


    // ─────────────────────────────────────────────────────────────────────────
    // Utility: interpolatePoints()
    // ─────────────────────────────────────────────────────────────────────────

    private ArrayList<Point> interpolatePoints(Point start, Point end, int steps) {
        // Returns steps points from just past start up to end, rounded to two decimals, with start
        // excluded. From (0, 0) to (10, 0) with 4 steps: 2.5, 5, 7.5, 10. Equal points give an
        // empty list, and so does steps 0, since the loop does not run.
        double deltaX = (double) (end.x - start.x) / steps;
        double deltaY = (double) (end.y - start.y) / steps;
        ArrayList<Point> out = new ArrayList<>();
        if (deltaX != 0 || deltaY != 0) {
            for (int i = 1; i <= steps; i++) {
                float x = (float) (start.x + deltaX * i);
                float y = (float) (start.y + deltaY * i);
                out.add(new Point(Math.round(x * 100.0f) / 100.0, Math.round(y * 100.0f) / 100.0));
            }
        }
        return out;
    }

    /**
     * Eraser-mode touch: a pan and pinch route when TOUCH_ZOOM is chosen or two fingers are down,
     * otherwise the chosen tool records the stroke. The first switch runs for every event and
     * tracks whether the gesture became multi-touch, which overrides the tool until the last
     * finger lifts.
     */
    private boolean handleEraserTouch(View view, MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointerDown = true;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // another finger joined – session is now multi‑touch
                multiTouchActive = true;
                // A second finger ends the stroke: recorded points are dropped and the filter
                // cancels what the stamps already changed.
                points.clear();

                clearStrokeAndRender();
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // last finger lifted – end of a possible 2‑finger zoom
                if (multiTouchActive) {
                    // The final ACTION_UP of a two-finger gesture is consumed, so it applies no
                    // stroke.
                    multiTouchActive = false;
                    pointerDown = false;
                    // consume event, nothing else to process
                    return true;
                }
                break;
        }

        if (touchMode == TouchMode.TOUCH_ZOOM || multiTouchActive) {
            // The detector's pinch callback zooms the image; the code below pans with one finger.
            gestureDetector.onTouchEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    pointerDown = true;
                    // Store first touch point
                    int firstIdx = event.getActionIndex();
                    touchStart = new PointF(event.getX(firstIdx), event.getY(firstIdx));
                    activePointerId = event.getPointerId(firstIdx);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    pointerDown = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    pointerDown = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Panning needs one finger and pointerDown, which the pointer events clear, so
                    // after a pinch the image does not jump until the next ACTION_DOWN.
                    if (!pointerDown || event.getPointerCount() > 1) return true;
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    if (event.getActionIndex() != pointerIndex) return true;
                    int newX = (int) event.getX(pointerIndex);
                    int newY = (int) event.getY(pointerIndex);
                    // The pan is measured from touchStart, set only on ACTION_DOWN, so each move
                    // gives the total drag; y is flipped because the GL translation grows upward.
                    float dx = newX - touchStart.x;
                    float dy = touchStart.y - newY;
                    imageTranslateX = scaleUtils.getXTranslation(dx);
                    imageTranslateY = scaleUtils.getYTranslation(dy);

                    // GPUImageView transform
                    gpuImageView.setImageScaleAndTranslation(scaleUtils.getCurrentScale(), imageTranslateX,
                            imageTranslateY);
                    gpuImageView.requestRender();
                    break;
                case MotionEvent.ACTION_UP:
                    if (pointerDown) {
                        // The pan is committed to scaleUtils only on ACTION_UP; during the drag it
                        // is applied to the view alone.
                        scaleUtils.setCurrentTranslation(imageTranslateX, imageTranslateY);
                    }
                    pointerDown = true;
                    break;
            }
        } else {
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (touchMode) {
                case TOUCH_MAGIC_BRUSH:
                case TOUCH_MAGIC_ERASE:
                    // Each event of a magic stroke adds its point and becomes the magnifier
                    // center.
                    long now = System.currentTimeMillis();
                    points.add(new Point(x, y));
                    lastPoint = new android.graphics.Point(x, y); // stamp centre

                    strokeActive = true;
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // A touch down within 100 ms of the previous event lays no stamp, e.g.
                            // an up at 1000 ms and a down at 1050 ms.
                            if (Math.abs(now - lastTapTime) > 100L) {
                                applyBrushStamp(new Point(x, y));
                            }
                            hideFragmentLayer();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            applyBrushStamp(new Point(x, y));
                            break;

                        case MotionEvent.ACTION_UP:
                            strokeActive = false;
                            // The stroke's points go to the filter as a contour on ACTION_UP.
                            applyStroke();
                            break;
                    }
                    // Redraws the magnifier at the new finger point.
                    invalidate();
                    lastX = x;
                    lastY = y;
                    lastTapTime = now;
                    break;
                case MANUAL_SELECT_MODE:
                case MANUAL_ERASE_MODE:
                    points.add(new Point(x, y));
                    lastPoint = new android.graphics.Point(x, y); // stamp centre
                    strokeActive = true;
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // The stroke path starts anew at the finger.
                            strokePath.reset();
                            strokePath.moveTo(x, y);
                            hideFragmentLayer();
                            break;
                        case MotionEvent.ACTION_MOVE: {
                            float newX = x;
                            float newY = y;
                            float xCenter = viewCenterX + scaleUtils.getAccumulatedX() * (viewWidth / 2f); // Translate X to gpuimageview scale
                            float yCenter = viewCenterY - scaleUtils.getAccumulatedY() * (viewHeight / 2f); // Translate Y to gpuimageview scale
                            float halfW = imageWidth / 2f * scaleUtils.getCurrentScale() / scaleX;
                            float halfH = imageHeight / 2f * scaleUtils.getCurrentScale() / scaleY;
                            // ignore points outside of the image
                            if (newX < xCenter - halfW || newY < yCenter - halfH || newX > xCenter + halfW ||
                                    newY > yCenter + halfH) {
                                // A move outside the image adds nothing to the path and leaves
                                // lastX and lastY as they were, so the path resumes from the last
                                // point inside.
                                return true;
                            }
                            // Quadratic segment with the previous point as control and the
                            // midpoint of the previous and new points as end, which smooths the
                            // line between touch samples: from (0, 0) to (10, 0) the segment ends
                            // at (5, 0).
                            strokePath.quadTo(
                                    lastX, lastY,
                                    (newX + lastX) / 2f,
                                    (newY + lastY) / 2f
                            );
                            break;
                        }

                        case MotionEvent.ACTION_UP:
                            // The on-screen path is cleared; the mask keeps what drawEraserOverlay
                            // painted into displayBitmap.
                            strokePath.reset();
                            strokeActive = false;
                            applyStroke();
                            break;
                    }
                    invalidate();
                    lastX = x;
                    lastY = y;
                    break;
                // Foreground and background marking: the path is drawn on screen only, and
                // applyStroke turns the points into a contour.
                default:
                    points.add(new Point(x, y));
                    lastPoint = new android.graphics.Point(x, y);
                    strokeActive = true;
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            strokePath.reset();
                            strokePath.moveTo(x, y);
                            hideFragmentLayer();
                            break;
                        case MotionEvent.ACTION_MOVE: {
                            float newX = x;
                            Math.abs(newX - lastX);
                            float newY = y;
                            Math.abs(newY - lastY);
                            float xCenter = viewCenterX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
                            float yCenter = viewCenterY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
                            float halfW = imageWidth / 2f * scaleUtils.getCurrentScale() / scaleX;
                            float halfH = imageHeight / 2f * scaleUtils.getCurrentScale() / scaleY;
                            // ignore points outside of the image
                            if (newX < xCenter - halfW || newY < yCenter - halfH || newX > xCenter + halfW ||
                                    newY > yCenter + halfH) {
                                return true;
                            }
                            strokePath.quadTo(
                                    lastX, lastY,
                                    (newX + lastX) / 2f,
                                    (newY + lastY) / 2f
                            );
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                            strokePath.reset();
                            applyStroke();
                            strokeActive = false;
                            break;
                    }
                    invalidate();
                    lastX = x;
                    lastY = y;
                    break;
            }
        }

        return true;
    }

    /**
     * Eraser-mode drawing: manual modes paint the growing path into displayBitmap, FG and BG modes
     * draw it on screen, and while a stroke is active a magnifier of sourceBitmap around the
     * finger is drawn in the top-left corner.
     */
    private void drawEraserOverlay(Canvas canvas) {

        /* ------------------------------------------------ MASK IMAGE  */
        float bitmapScale = scaleUtils.getCurrentScale();    // zoom level
        Canvas screenCanvas = null;
        switch (touchMode) {
            case MANUAL_SELECT_MODE: {
                float xCenter = viewCenterX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);  // Translate to gpuimageview scale
                float yCenter = viewCenterY - scaleUtils.getAccumulatedY() * (viewHeight / 2f); // Translate to gpuimageview scale
                float left = xCenter - imageWidth / 2f * bitmapScale / scaleX;
                float top = yCenter - imageHeight / 2f * bitmapScale / scaleY;
                // Draw the stroke into the mask bitmap
                screenCanvas = new Canvas(displayBitmap);
                // Canvas transforms compose, so a screen point p lands at (p − left) · scaleX /
                // zoom, the same mapping as applyStroke: with left 0, scaleX 2 and zoom 1, screen
                // 100 hits bitmap 200.
                screenCanvas.scale(scaleX / bitmapScale, scaleY / bitmapScale);
                screenCanvas.translate(-left, -top);

                // The whole path is repainted each frame; opaque white over the same pixels gives
                // the same result, so repainting does not build up.
                screenCanvas.drawPath(strokePath, whiteBrushPaint);
                // Refreshes the filter so the mask change shows at once.
                refreshRender(false);
                break;
            }

            case MANUAL_ERASE_MODE: {
                float xCenter = viewCenterX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);  // Translate to gpuimageview scale
                float yCenter = viewCenterY - scaleUtils.getAccumulatedY() * (viewHeight / 2f); // Translate to gpuimageview scale
                float left = xCenter - imageWidth / 2f * bitmapScale / scaleX;
                float top = yCenter - imageHeight / 2f * bitmapScale / scaleY;
                // Draw the stroke into the mask bitmap
                screenCanvas = new Canvas(displayBitmap);
                screenCanvas.scale(scaleX / bitmapScale, scaleY / bitmapScale);
                screenCanvas.translate(-left, -top);
                screenCanvas.drawPath(strokePath, blackBrushPaint);
                refreshRender(false);
                break;
            }
            // FG and BG strokes are drawn on screen only; the mask changes in applyStroke.
            case FG_MODE:
                canvas.drawPath(strokePath, fgPathPaint);
                break;
            case BG_MODE:
                canvas.drawPath(strokePath, bgPathPaint);
                break;
        }
        /* ------------------------------------------------ MAGNIFIER  */
        if (strokeActive) {

            // GPUImageView coordinates of the image center
            float xMargin = viewCenterX + scaleUtils.getAccumulatedX() * (viewWidth / 2f); // Translate X to gpuimageview scale
            float yMargin = viewCenterY - scaleUtils.getAccumulatedY() * (viewHeight / 2f); // Translate Y to gpuimageview scale
            // Offsets
            float dx = imageWidth / 2f * bitmapScale;
            float dy = imageHeight / 2f * bitmapScale;

            // Finger position relative to the image's top-left corner
            float ex = lastPoint.x - (xMargin - dx / scaleX);
            // ex and ey are the finger's offset from the image's top-left corner in screen pixels.
            float ey = lastPoint.y - (yMargin - dy / scaleY);

            Paint paint = new Paint();
            paint.setAntiAlias(true);

            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            // Grey disc of the magnifier; SRC_IN on the next draw keeps the source image only
            // where this disc is.
            canvas.drawCircle(brushSize / 2, brushSize / 2, brushHeight / 2, paint);
            paint.setXfermode(
                    new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            // Finger position in bitmap pixels, mapped as in applyStroke.
            int srcX = (int) (ex / bitmapScale * scaleX);
            int srcY = (int) (ey / bitmapScale * scaleY);
            // A square of half the magnifier size around the finger is stretched into the full
            // magnifier, a 2× zoom: with brushSize 250, 125 source pixels fill 250.
            canvas.drawBitmap(sourceBitmap,
                    new Rect(srcX - brushSize / 4,
                            srcY - brushHeight / 4, srcX + brushSize / 4,
                            srcY + brushHeight / 4),
                    new Rect(0, 0, brushSize, brushHeight), paint);

            // Small ring at the magnifier center marks the finger spot; its radius is a seventh of
            // the magnifier size.
            canvas.drawCircle(brushSize / 2, brushSize / 2, brushSize / 7,
                    ringPaint);
        }
    }

    private void initOverlayPaints() {
        // Software layer so the shadow layer of the guides is drawn
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Set stroke width
        strokeWidth = Utils.dpToPixelsWithContext(activity, 3);

        // Initialize paints for the guides
        ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Guide lines are white and 0.85 × 3 dp wide, with a 5 px soft shadow offset 2 px right
        // and down.
        ovalPaint.setColor(Color.argb(255, 255, 255, 255));
        ovalPaint.setStyle(Paint.Style.STROKE);
        ovalPaint.setStrokeWidth(strokeWidth * 0.85f);
        ovalPaint.setShadowLayer(
                5f,
                2f,
                2f,
                ContextCompat.getColor(activity,
                        com.altarel.photo.filter.editor.R.color.black_alfa_50));
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.argb(255, 255, 255, 255));
        dotPaint.setStyle(Paint.Style.FILL);
    }

    private void densifyPoints() {
        // Insert interpolated points between the first recorded points
        int size = points.size();

        if (size > 0) {
            // step is how many points go into each gap. With 10 points step is 10: j = 0 inserts
            // 10 points after p0, then j jumps by 11 to the old p1, and so on, for 10 + 9 · 10 =
            // 100 points in all. With one point there is no pair and nothing changes.
            int step = 100 / size;
            for (int j = 0; j < 100; j += (step + 1)) {
                // Filling stops once the list has no point after j.
                if (points.size() > j + 1) {
                    points.addAll(j + 1, interpolatePoints(points.get(j), points.get(j + 1), step));
                }
            }
        }
    }

    /**
     * Value and release events need no action here; drag events carry the progress.
     */
    @Override
    public void onSliderValueChanged(Enums.SliderType sliderType, int sliderId) {
    }

    @Override
    public void onSliderReleased(Enums.SliderType sliderType, int sliderId) {
    }

    /**
     * Only slider 1 is handled: progress 0 to 100 becomes smoothness 1 to 15 with integer
     * division, e.g. 50 · 14 / 100 + 1 = 8.
     */
    @Override
    public void onSliderDragged(Enums.SliderType sliderType, int sliderId, int progress) {
        if (sliderId == 1) {
            setSmoothnessRadius(progress * 14 / 100 + 1);
        }
    }

    public void applyForegroundMask() {
        // With no foreground mask yet, one is requested; ForegroundMaskCallback hands it to the filter.
        if (foregroundBitmap == null) {
            activity.requestForegroundBitmap(sourceBitmap, new ForegroundMaskCallback(this), false);
            return;
        }

        // With a foreground bitmap already set, it goes straight to the current filter.
        if (radialFilter != null) {
            radialFilter.setMaskTexture(foregroundBitmap);
        }
    }

    /**
     * Steps the filter one edit back and shows that mask: undo, copy into workingMat, update the
     * undo and redo icons, blur 5×5 and copy to displayBitmap, then refresh on the main thread.
     * The loading dialog is shown and dismissed from within the job.
     */
    public void runGrabCutInit() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                activity.showDefaultLoadingDialog(true);
                grabCutFilter.undo();
                grabCutFilter.copyMask(workingMat);

                postEditState(grabCutFilter.canUndo());
                postBusyState(grabCutFilter.canRedo());

                // -------- BLUR & CONVERT --------------------------------
                Imgproc.GaussianBlur(workingMat, workingMat, new org.opencv.core.Size(5, 5), 0);
                org.opencv.android.Utils.matToBitmap(workingMat, displayBitmap);

                activity.dismissLoadingDialog();

                // -------- UI REFRESH ------------------------------------
                new Handler(activity.getMainLooper())
                        .post(() -> refreshRender(false));   // apply= false → no rebuild
            }
        });

    }

    /**
     * Posts redo availability to the fragment on the main thread; callers pass canRedo.
     */
    public void postBusyState(final boolean busy) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((EditorFragment) toolFragment).setRedoState(busy);
            }
        });
    }

    /**
     * Back to the fitted view with no pan; the brush radius is applied again because the filter
     * radii depend on the square root of the zoom.
     */
    public void resetZoom() {
        scaleUtils.reset();
        gpuImageView.setImageScaleAndTranslation(scaleUtils.getCurrentScale(), scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
        setBrushRadius(brushRadius);
        gpuImageView.requestRender();
    }

    /**
     * Takes a new photo: keeps the original, edits a copy capped by BitmapHelper.limitToMegapixel,
     * and on the worker builds the Mats, the blank mask and the filter, then binds the filter to
     * the view on the main thread and calls back. Later jobs on the same worker can rely on the
     * fields this job sets.
     */
    public void setImage(Bitmap bitmap, SaveCallback2 callback) {
        originalBitmap = bitmap;
        sourceBitmap = BitmapHelper.limitToMegapixel(originalBitmap);

        executor.submit(new Runnable() {
            @Override
            public void run() {

                // The magnifier is a quarter of the source width: 1000 px gives 250.
                brushSize = sourceBitmap.getWidth() / 4;
                brushHeight = brushSize;

                imageWidth = sourceBitmap.getWidth();
                imageHeight = sourceBitmap.getHeight();
                // Height over width; onSizeChanged uses it for the first ellipse height.
                aspectRatio = (float) sourceBitmap.getHeight()
                        / sourceBitmap.getWidth();

                // The shape center starts in the middle of the image.
                normalizedCenter = new PointF(0.5f, 0.5f);
                rotation = 0f;

                workingMat = new Mat();
                rgbaMat = new Mat();
                displayBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                        sourceBitmap.getHeight(), Utils.getBitmapConfig(sourceBitmap));

                Mat rgba = new Mat();
                org.opencv.android.Utils.bitmapToMat(sourceBitmap, rgba);
                rgbMat = new Mat();
                // The filter gets a three-channel copy without alpha.
                Imgproc.cvtColor(rgba, rgbMat, Imgproc.COLOR_RGBA2RGB);
                rgba.release();

                // Create drawing points list
                points = new ArrayList<>();

                workingMat = new Mat();
                rgbaMat = new Mat();
                displayBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                        sourceBitmap.getHeight(), Utils.getBitmapConfig(sourceBitmap));

                // The mask is one byte per pixel at the image size, rows first, and starts all
                // zero.
                workingMat.create(displayBitmap.getHeight(), displayBitmap.getWidth(),
                        CvType.CV_8UC1);
                rgbaMat.create(workingMat.rows(), workingMat.cols(), CvType.CV_8UC4);

                workingMat.setTo(new Scalar(0));

                // The filter is created only when none exists yet, and its image, radii and edge
                // strength are set at creation.
                if (grabCutFilter == null) {
                    grabCutFilter = new EdgePreservingGrabCutPointFilter();
                    grabCutFilter.setImage(rgbMat);
                    // The second argument is the square root of the current image zoom, as in
                    // setBrushRadius.
                    grabCutFilter.setBrushRadius(brushRadius, (float) Math.sqrt(scaleUtils.getCurrentScale()));
                    grabCutFilter.setEraseRadius(brushRadius, (float) Math.sqrt(scaleUtils.getCurrentScale()));
                    grabCutFilter.setEdgeStrength(edgeStrength);
                }

                org.opencv.android.Utils.matToBitmap(workingMat, displayBitmap);
                // Binding the filter and the callback are posted to the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshRender(true);   // binds filter + root bitmap
                        if (callback != null) callback.onComplete();
                    }
                });
            }
        });
    }

    /**
     * Callback from UiControlTools when a touch mode is selected.
     * Updates the touch mode and tracking state.
     */
    @Override
    public void onTouchModeChanged(TouchMode mode, boolean isNextClicked) {
        // isNextClicked stays true only when no paywall was shown on the previous call and the
        // tools are visible; goProShown is then cleared, so the check affects one call only.
        isNextClicked = !goProShown && uiControlTools != null
                && uiControlTools.getVisibility() == View.VISIBLE
                && isNextClicked;
        goProShown = false;
        // disable apply checkmark while editing:
        ((EditorFragment) toolFragment).setApplyEnabled(false);
        switch (mode) {
            case TOUCH_MAGIC_BRUSH:
                // Magic tools need premium; the filter switches to its brush and the seek bar
                // shows edge strength.
                if (PremiumGate.isPremium()) {
                    lastTouchMode = touchMode = TouchMode.TOUCH_MAGIC_BRUSH;
                    requestedTouchMode = mode;
                    beginBrushStroke();
                    ((EditorFragment) toolFragment).setApplyEnabled(isNextClicked);
                    ((EditorFragment) toolFragment).getSeekBar().setProgress(getEdgeStrengthProgress());
                } else {
                    // Without premium the tools go back to the last accepted mode and the paywall
                    // dialog opens; touchMode is left as it was.
                    goProShown = true;
                    uiControlTools.selectTouchMode(requestedTouchMode);
                    GoProWarningDialog d = new GoProWarningDialog(activity);
                    d.showDialog(activity,
                            GoProWarningDialog.DialogType.REFER,
                            Constants.PurchaseIntentType.CUTOUT_MAGIC_ERASE,
                            false);
                }
                break;
            case TOUCH_MAGIC_ERASE:
                if (PremiumGate.isPremium()) {
                    lastTouchMode = touchMode = TouchMode.TOUCH_MAGIC_ERASE;
                    requestedTouchMode = mode;
                    beginEraseStroke();
                    ((EditorFragment) toolFragment).setApplyEnabled(isNextClicked);
                    ((EditorFragment) toolFragment).getSeekBar().setProgress(getEdgeStrengthProgress());
                } else {
                    goProShown = true;
                    uiControlTools.selectTouchMode(requestedTouchMode);
                    GoProWarningDialog d = new GoProWarningDialog(activity);
                    d.showDialog(activity,
                            GoProWarningDialog.DialogType.REFER,
                            Constants.PurchaseIntentType.CUTOUT_MAGIC_ERASE,
                            false);
                }
                break;
            case MANUAL_SELECT_MODE:
                // Manual tools show the brush radius on the seek bar instead of edge strength.
                lastTouchMode = touchMode = TouchMode.MANUAL_SELECT_MODE;
                requestedTouchMode = mode;
                ((EditorFragment) toolFragment).setApplyEnabled(isNextClicked);
                ((EditorFragment) toolFragment).getSeekBar().setProgress(getBrushRadiusProgress());
                break;
            case MANUAL_ERASE_MODE:
                lastTouchMode = touchMode = TouchMode.MANUAL_ERASE_MODE;
                requestedTouchMode = mode;
                ((EditorFragment) toolFragment).setApplyEnabled(isNextClicked);
                ((EditorFragment) toolFragment).getSeekBar().setProgress(getBrushRadiusProgress());
                break;
            case FG_MODE:
                lastTouchMode = touchMode = TouchMode.FG_MODE;
                requestedTouchMode = mode;
                break;
            case BG_MODE:
                lastTouchMode = touchMode = TouchMode.BG_MODE;
                requestedTouchMode = mode;
                break;
            case TOUCH_ZOOM:
                // TOUCH_ZOOM keeps the previous tool in lastTouchMode and leaves
                // requestedTouchMode as it was.
                lastTouchMode = touchMode;
                touchMode = TouchMode.TOUCH_ZOOM;
                break;
        }
        // the mode change is over: the bar shows what the purchase check gives again
        ((EditorFragment) toolFragment).setApplyEnabled(true);
    }

    /**
     * Same as runGrabCutInit, but steps one edit forward with redo.
     */
    public void runGrabCutRefine() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                activity.showDefaultLoadingDialog(true);
                grabCutFilter.redo();
                grabCutFilter.copyMask(workingMat);

                postEditState(grabCutFilter.canUndo());
                postBusyState(grabCutFilter.canRedo());

                // -------- BLUR & CONVERT --------------------------------
                Imgproc.GaussianBlur(workingMat, workingMat, new org.opencv.core.Size(5, 5), 0);
                org.opencv.android.Utils.matToBitmap(workingMat, displayBitmap);

                activity.dismissLoadingDialog();

                // -------- UI REFRESH ------------------------------------
                new Handler(activity.getMainLooper())
                        .post(() -> refreshRender(false));   // apply= false → no rebuild
            }
        });
    }

    /**
     * Posts whether undo is available to the fragment's undo icon on the main thread.
     */
    public void postEditState(boolean editing) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((EditorFragment) toolFragment).updateUndoIcon(editing);
            }
        });
    }

    /**
     * Updates the filter uniforms and redraws the GPUImageView.
     */
    public void refreshRender(boolean apply) {
        // Uniform update only; the filter object and the blurred background are kept.
        rebuildFilter(apply, false);
    }

    /**
     * Builds or updates the filter for the current shape. Half-axes are the base sizes times the
     * live zoom, the circle using baseRadius for both, and the handles follow. The blurred
     * background is made once and again when bgUpdate is set. With apply a new filter of the
     * mode's type is created and set on the view; without it the existing filter gets new uniforms
     * and a render request, so apply must have been true once before.
     */
    public void rebuildFilter(boolean apply, boolean bgUpdate) {
        float w2 = 0, h2 = 0;
        // Scale ellipse width/height by zoom
        if (duoMode == DuoMode.DUO_CIRCLE) {
            w2 = baseRadius * zoomScale;
            h2 = w2;
        } else {
            w2 = baseWidth * zoomScale;
            h2 = baseHeight * zoomScale;
        }
        updateHandles(w2, h2);

        if (blurMaskBitmap == null || bgUpdate) {
            blurFilter = new BlurFilter();
            blurFilter.setRadius(blurRadius);
            // Blurred render of sourceBitmap, passed to the filter with setBitmap and kept across
            // calls.
            blurMaskBitmap = FilterRenderer
                    .getInstance()
                    .renderBitmap(
                            blurFilter,
                            sourceBitmap);
        }
        if (apply) {
            switch (duoMode) {
                case DUO_NONE:
                    radialFilter = new GPUImageBlurRadialFilter(GPUImageBlurRadialFilter.BlurType.NONE);
                    break;
                case DUO_FOREGROUND:
                    radialFilter = new GPUImageBlurRadialFilter(GPUImageBlurRadialFilter.BlurType.FOREGROUND);
                    break;
                case DUO_CIRCLE:
                    radialFilter = new GPUImageBlurRadialFilter(GPUImageBlurRadialFilter.BlurType.CIRCLE);
                    break;
                case DUO_ELLIPSE:
                    // Ellipse mode uses the RADIAL blur type.
                    radialFilter = new GPUImageBlurRadialFilter(GPUImageBlurRadialFilter.BlurType.RADIAL);
                    break;
                case DUO_RECTANGLE:
                    radialFilter = new GPUImageBlurRadialFilter(GPUImageBlurRadialFilter.BlurType.RECTANGLE);
                    break;
                case DUO_LINEAR:
                    radialFilter = new GPUImageBlurRadialFilter(GPUImageBlurRadialFilter.BlurType.LINEAR);
                    break;
                case DUO_MIRROR:
                    radialFilter = new GPUImageBlurRadialFilter(GPUImageBlurRadialFilter.BlurType.MIRROR);
                    break;
            }

            radialFilter.setBitmap(blurMaskBitmap);
            radialFilter.setMaskBitmap(displayBitmap);            // root bitmap
            // in foreground mode also pass the foreground mask
            if (duoMode == DuoMode.DUO_FOREGROUND && foregroundBitmap != null) {
                radialFilter.setMaskTexture(foregroundBitmap);    // foreground mask
            }
            updateBlurFilter(w2, h2);
            // setFilter replaces the view's filter; the uniform branch below only requests a
            // render.
            gpuImageView.setFilter(radialFilter);

        } else {   // cheap uniform update (drag/scale)
            radialFilter.setMaskBitmap(displayBitmap);            // root bitmap
            // in foreground mode also pass the foreground mask
            if (duoMode == DuoMode.DUO_FOREGROUND && foregroundBitmap != null) {
                radialFilter.setMaskTexture(foregroundBitmap);    // foreground mask
            }
            updateBlurFilter(w2, h2);
            gpuImageView.requestRender();
        }
    }

    public void refreshFilterView() {
        // Does nothing until both the view and a filter exist.
        if (gpuImageView != null && radialFilter != null) {
            gpuImageView.setFilter(radialFilter);
            refreshRender(false);
        }
    }

    /**
     * Updates the edge strength from its slider progress.
     */
    @Override
    public void onPageSelected(int position) {
        // Keeps the raw slider value for the seek bar and maps it to a level 1 to 20 with a
        // ceiling: 1 to 5 give 1, 6 gives 2, 50 gives 10 and 99 gives 20.
        edgeStrengthProgress = position;
        // Convert position to level
        int level;
        if (position == 0) {
            level = 1;
        } else if (position == 100) {
            level = 20;
        } else {
            // Map 1-100 range to 1-20 range
            level = (int) Math.ceil((position * 20f) / 100f);
        }
        // Only update if the level has actually changed
        if (edgeStrength != level) {
            // The filter is updated only when the level changes, so slider moves within one step
            // do no work.
            setEdgeStrength(level);
        }
    }

    /**
     * Updates the brush radius from its slider progress.
     */
    @Override
    public void onOpacityChanged(int opacity) {
        // Same mapping for the brush radius: 30 gives ceil(6.0) = 6 and 31 gives 7.
        brushRadiusProgress = opacity;
        // Convert 0-100 range to 1-20 range
        int level;
        if (opacity == 0) {
            level = 1;
        } else if (opacity == 100) {
            level = 20;
        } else {
            // Map 1-100 range to 1-20 range
            level = (int) Math.ceil((opacity * 20f) / 100f);
        }

        // Only update if the level has actually changed
        if (brushRadius != level) {
            // setBrushRadius updates the filter radii and the paint widths.
            setBrushRadius(level);
        }
    }

    /**
     * Builds a filter to save at full size: the mask is resized to the original bitmap, the
     * current filter is copied for it, and a fresh blurred background is rendered from
     * sourceBitmap with the current blur radius. The foreground mask is attached whenever one
     * exists, whatever the mode.
     */
    public GPUImageFilter getAppliedSaveFilter() {
        Bitmap maskBitmap = createScaledMask(originalBitmap.getWidth(),
                originalBitmap.getHeight());
        // The local copy shadows the field, so the on-screen filter is left as it is.
        GPUImageBlurRadialFilter radialFilter = this.radialFilter.copyFor(originalBitmap);
        BlurFilter newBlurFilter = new BlurFilter();
        newBlurFilter.setRadius(blurRadius);
        radialFilter.setBitmap(
                FilterRenderer
                        .getInstance()
                        .renderBitmap(
                                newBlurFilter,
                                sourceBitmap));
        radialFilter.setMaskBitmap(maskBitmap);
        if (foregroundBitmap != null) {
            radialFilter.setMaskTexture(foregroundBitmap);    // foreground mask
        }
        return radialFilter;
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

    public int getSmoothnessRadius() {
        return smoothnessRadius;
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

    /**
     * Changes the shape. linearScale drops by 1 (to at least 0.2) on entering line mode and rises
     * by 1 (to at most 2) on leaving it, so a round trip restores it unless a bound cut in: 1.2
     * goes to 0.2 and back to 1.2, but 1.1 also goes to 0.2 and back to 1.2.
     */
    public void setDuoMode(DuoMode m) {
        switch (m) {

            case DUO_CIRCLE:
                // Circle mode starts with fade ratio 1.2 each time it is chosen.
                circleScale = 1.2f;

                // Coming from linear: raise the scale again, at most 2
                if (duoMode == DuoMode.DUO_LINEAR) {
                    linearScale += 1f;
                    if (linearScale > 2f) linearScale = 2f;
                }
                break;

            case DUO_ELLIPSE:
                // Coming from linear: raise the scale again, at most 2
                if (duoMode == DuoMode.DUO_LINEAR) {
                    linearScale += 1f;
                    if (linearScale > 2f) linearScale = 2f;
                }
                break;

            case DUO_RECTANGLE:
                // Coming from linear: raise the scale again, at most 2
                if (duoMode == DuoMode.DUO_LINEAR) {
                    linearScale += 1f;
                    if (linearScale > 2f) linearScale = 2f;
                }
                break;

            case DUO_LINEAR:
                // Coming from another mode: lower the scale, at least 0.2
                if (duoMode != DuoMode.DUO_LINEAR) {
                    linearScale -= 1f;
                    if (linearScale < 0.2f) linearScale = 0.2f;
                }
                break;
            case DUO_MIRROR:
                // Coming from linear: raise the scale again, at most 2
                if (duoMode == DuoMode.DUO_LINEAR) {
                    linearScale += 1f;
                    if (linearScale > 2f) linearScale = 2f;
                }
                break;

            default:
                // Coming from linear: raise the scale again, at most 2
                if (duoMode == DuoMode.DUO_LINEAR) {
                    linearScale += 1f;
                    if (linearScale > 2f) linearScale = 2f;
                }
                break;
        }
        // Guides show again after hideGuides.
        needsRedraw = true;

        // duoMode is assigned only now because the switch above compares against the old mode.
        duoMode = m;
        // apply is true because the blur type depends on the mode.
        refreshRender(true);
        invalidate();
    }

    public void hideGuides() {
        // onDraw then draws nothing outside eraser mode until a touch down or mode change sets the
        // flag again.
        needsRedraw = false;
        invalidate();
    }

    /**
     * Draws the eraser overlay in eraser mode, otherwise the guides of the selected duo mode.
     *
     * @param canvas The Canvas on which to draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!needsRedraw && !isEraserMode()) {   // always draw in eraser mode
            return;
        }

        if (isEraserMode()) {
            drawEraserOverlay(canvas);
        } else {
            drawDuoGuides(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Drawable size inside the padding.
        viewWidth = (int) (w - (getPaddingLeft() + getPaddingRight()));
        viewHeight = (int) (h - (getPaddingTop() + getPaddingBottom()));
        // scaleUtils gets the view and image sizes; imageWidth and imageHeight come from
        // setImage's job, so it must have run by now.
        scaleUtils.setViewDimen(
                viewWidth,
                viewHeight,
                imageWidth,
                imageHeight);

        // Fit the image: both scales take the larger ratio. An image of 2000×1500 in a 1000×1000
        // view gives 2 and 1.5, so 2, and a fitted size of 1000×750.
        scaleX = (float) imageWidth / viewWidth;
        scaleY = (float) imageHeight / viewHeight;
        float scale = Math.max(scaleX, scaleY);
        scaleX = scaleY = scale;
        scaledWidth = (int) (imageWidth / scaleX);
        scaledHeight = (int) (imageHeight / scaleY);
        viewCenterX = viewWidth / 2f;
        viewCenterY = viewHeight / 2f;
        // Calculate initial ellipse dimensions once
        if (!layoutReady) {
            // First layout only: the ellipse half-width is a third of the fitted width and its
            // height follows the image aspect; the circle radius is the smaller of the two. From
            // the 1000×750 fit: 333.3, then 333.3 · 0.75 = 250, radius 250.
            baseWidth = scaledWidth / 3f;
            baseHeight = baseWidth * aspectRatio;
            baseRadius = baseWidth <= baseHeight ? baseWidth : baseHeight;
            layoutReady = true;

            // The first full filter build happens here, once sizes are known; it needs the
            // GPUImageView to be set.
            refreshRender(true);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector sees every event first, in both modes; pinch and rotation come from its
        // callbacks.
        gestureDetector.onTouchEvent(event);
        // the touch is over: the bar shows what the purchase check gives again
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            ((EditorFragment) toolFragment).setApplyEnabled(true);
        }

        // Both handlers return true, so the view keeps the whole gesture.
        return isEraserMode()
                ? handleEraserTouch(view, event)
                : handleDuoTouch(view, event);
    }

    /**
     * Switches the filter's tool; before setImage has made the filter this and beginEraseStroke do
     * nothing.
     */
    protected void beginBrushStroke() {
        if (grabCutFilter != null) {
            grabCutFilter.selectBrush();
        }
    }

    protected void beginEraseStroke() {
        if (grabCutFilter != null) {
            grabCutFilter.selectEraser();
        }
    }

    /**
     * Stores the blend mode and refreshes the render.
     */
    public void setBlendMode(int bMode) {
        this.blendMode = bMode;
        refreshRender(false);

    }

    /**
     * Sets the brush radius and updates the brush paints.
     */
    public void setBrushRadius(int brushSize) {
        // Paint widths are the level times 4 dp, so level 10 draws 40 dp wide strokes. The filter
        // radii get the square root of the image zoom as their second argument. The null checks let
        // this run before setImage has created the filter.
        this.brushRadius = brushSize;
        if (grabCutFilter != null) {
            grabCutFilter.setBrushRadius(brushSize, (float) Math.sqrt(scaleUtils.getCurrentScale()));
            grabCutFilter.setEraseRadius(
                    this.brushRadius,
                    (float) Math.sqrt(scaleUtils.getCurrentScale()));
        }

        float strokeWidth = Utils.dpToPixelsWithContext(activity, 4);

        if (blackHalfBrushPaint != null) {
            blackHalfBrushPaint.setStrokeWidth(brushSize * strokeWidth);
        }
        if (redBrushPaint != null) {
            redBrushPaint.setStrokeWidth(brushSize * strokeWidth);
        }
        if (whiteBrushPaint != null) {
            whiteBrushPaint.setStrokeWidth(brushSize * strokeWidth);
        }
        if (blackBrushPaint != null) {
            blackBrushPaint.setStrokeWidth(brushSize * strokeWidth);
        }
    }

    /**
     * Maps slider 0 to 100 onto blur radius 1 to 16, so 50 gives 8.5. It takes effect only once
     * the view and source image exist, rebuilding both the blurred background and the filter.
     */
    public void setCurrentSliderValue(int progress) {
        sliderProgress = progress / 100f;
        float radius = (sliderProgress * 15f) + 1f;
        if (gpuImageView != null && sourceBitmap != null) {
            blurRadius = radius;
            rebuildFilter(true, true);
        }
    }

    /**
     * Set edge strength of the brush.
     */
    public void setEdgeStrength(int strength) {
        // Stored even before the filter exists, and passed to it at creation in setImage.
        edgeStrength = strength;
        // Update GrabCut filter
        if (grabCutFilter != null) {
            grabCutFilter.setEdgeStrength(
                    edgeStrength);
        }
    }

    public void setEndColor(int c) {
        endColor = c;
        refreshRender(false);
    }

    /**
     * Switches between mask painting and shape editing. It needs the filter and mask from setImage
     * and a built radialFilter; undo and redo states are shown only when turning it on.
     */
    public void setEraserMode(boolean on) {
        eraserMode = on;
        radialFilter.setEraserMode(on);
        needsRedraw = true;
        ((EditorFragment) toolFragment).setEraserButtonVisible(on);
        ((EditorFragment) toolFragment).setInvertMaskVisible(on);

        if (on) {
            postEditState(grabCutFilter.canUndo());
            postBusyState(grabCutFilter.canRedo());
        }
        gpuImageView.requestRender();
        invalidate();
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * Ignored when unchanged; otherwise the mask is rendered again with the new radius on the
     * worker behind a loading dialog.
     */
    protected void setSmoothnessRadius(int smoothnessRadius) {
        if (this.smoothnessRadius == smoothnessRadius) return; // no change
        this.smoothnessRadius = smoothnessRadius;
        activity.showDefaultLoadingDialog(true);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                applyBlurredMask();
                activity.dismissLoadingDialog();
            }
        });
    }

    public void setStartColor(int c) {
        startColor = c;
        refreshRender(false);
    }

    /**
     * Set the current touch mode for brush interaction.
     */
    public void setTouchMode(TouchMode touchMode) {
        // Sets only the tool; lastTouchMode, the seek bar and the filter's brush or eraser choice
        // stay as they were.
        this.touchMode = touchMode;
    }

    public void setTransparency(float a) {
        transparency = a;
        refreshRender(false);
    }

    public void setUiControlTools(UiControlTools tools) {
        uiControlTools = tools;
    }

    /**
     * Returns the current mask resized to the given size.
     */
    public Bitmap createScaledMask(int w, int h) {
        // Prepare the output mask bitmap
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // Scale the mask into a Mat of the target size
        Mat full = new Mat();
        full.create(h,
                w,
                CvType.CV_8UC1);
        // Lanczos resize of the whole mask to w by h: a 1000×750 mask to 4000×3000 is 4× each way.
        // workingMat holds the last mask written to it, blurred when the last edit went through
        // applyBlurredMask.
        Imgproc.resize(
                workingMat,
                full,
                full.size(),
                0,
                0,
                Imgproc.INTER_LANCZOS4);

        // Copy that Mat into the new mask Bitmap
        org.opencv.android.Utils.matToBitmap(full, bmp);
        // The temporary Mat's native memory is freed at once; the bitmap goes back to the caller.
        full.release();

        return bmp;
    }

    /**
     * Shape-editing touch: ACTION_DOWN picks a target with detectHit, then moves resize an edge,
     * change the fade with a handle or move the center, and each change refreshes the filter
     * uniforms at once.
     */
    public boolean handleDuoTouch(View v, MotionEvent e) {
        switch (e.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                pointerDown = true;
                needsRedraw = true;
                // Store first touch point
                int firstIdx = e.getActionIndex();
                touchStart = new PointF(e.getX(firstIdx), e.getY(firstIdx));
                touchDown = new PointF(touchStart.x, touchStart.y);
                activePointerId = e.getPointerId(firstIdx);

                // The hit test uses the touch-down point only; the target stays fixed for the
                // whole drag.
                detectHit((int) e.getX(firstIdx), (int) e.getY(firstIdx));

                // The fade distance in pixels at the start, the base for handle drags.
                initialDrag = baseHeight * linearScale;
                hideFragmentLayer();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                pointerDown = false;                 // ignore drag for this frame
                break;

            case MotionEvent.ACTION_POINTER_UP:
                dragging = false;
                pointerDown = false;
                break;

            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // dragging is set before this check, so the guides turn white even while a second
                // finger blocks the drag.
                if (!pointerDown) return true;

                int pIdx = e.findPointerIndex(activePointerId);
                if (e.getActionIndex() != pIdx) return true; // ignore 2nd finger drags

                int ex = (int) e.getX(pIdx);
                int ey = (int) e.getY(pIdx);

                // Edges and the center move by the change since the previous event, because
                // touchStart is replaced after every move. Handles use touchDown instead.
                float ddx = ex - touchStart.x;   // movement since the last event
                float ddy = ey - touchStart.y;

                float ddx2 = ex - touchDown.x;   // movement since the finger went down
                float ddy2 = ey - touchDown.y;

                if (hitEdgeA || hitEdgeB || hitHandleA || hitHandleB) {
                    // Project movement vector onto rotation axis (in radians)
                    double projection = ddx * Math.cos(rotation + rotationDelta) + ddy * Math.sin(rotation + rotationDelta);
                    // Edge drags change the half-width by the finger's movement along the shape's
                    // own x axis. At rotation 0, moving edge A 10 px left gives projection −10 and
                    // widens by 10; the same move on edge B narrows by 10.
                    if (hitEdgeA) {
                        // The (int) cast drops the fraction of each event's projection, e.g. 0.9
                        // becomes 0.
                        baseWidth -= (int) projection;
                    } else if (hitEdgeB) {
                        baseWidth += (int) projection;
                    } else if (hitHandleA) {

                        double axisRad = rotation + rotationDelta + Math.PI / 2.0;
                        // Signed distance of the finger along the vertical axis
                        projection = ddx2 * Math.cos(axisRad) + ddy2 * Math.sin(axisRad);
                        // initialDrag was set to baseHeight * linearScale on ACTION_DOWN. The
                        // projection uses the movement since the finger went down (touchDown),
                        // so the scale is recomputed from scratch each time, not added up per
                        // event. Example: baseHeight 100 and linearScale 1.2 give initialDrag 120.
                        // With no rotation, dragging handle A 30 px upward gives projection −30,
                        // so linearScale = (120 + 30) / 100 = 1.5.
                        linearScale = (initialDrag - (float) projection) / baseHeight;
                        // Line mode allows fades down to 0.2; the other shapes keep at least 1.2.
                        if (duoMode == DuoMode.DUO_LINEAR) {
                            if (linearScale < 0.2f) {
                                linearScale = 0.2f;       // minimum fade
                            }
                        } else if (duoMode == DuoMode.DUO_CIRCLE) {
                            if (circleScale < 1.2f) {
                                circleScale = 1.2f;
                            }

                        } else {
                            if (linearScale < 1.2f) linearScale = 1.2f;
                        }

                    } else if (hitHandleB) {
                        // Handle B uses the opposite axis, so dragging it down grows the fade: at
                        // rotation 0, 30 px down gives projection −30 and, from baseHeight 100 and
                        // linearScale 1.2, (120 + 30) / 100 = 1.5.
                        double axisRad = rotation + rotationDelta - Math.PI / 2.0;
                        // Signed distance of the finger along the vertical axis
                        projection = ddx2 * Math.cos(axisRad) + ddy2 * Math.sin(axisRad);
                        linearScale = (initialDrag - (float) projection) / baseHeight;
                        if (duoMode == DuoMode.DUO_LINEAR) {
                            if (linearScale < 0.2f) {
                                linearScale = 0.2f;       // minimum fade
                            }
                        } else if (duoMode == DuoMode.DUO_CIRCLE) {
                            if (circleScale < 1.2f) {
                                circleScale = 1.2f;
                            }

                        } else {
                            if (linearScale < 1.2f) linearScale = 1.2f;
                        }
                    }
                } else if (centerPoint != null) {
                    // With no target hit, the center moves by the per-event change and is clamped
                    // to the image; the shader's normalized center follows it.
                    centerPoint.x += ddx;
                    centerPoint.y += ddy;
                    centerPoint = clampCenter(centerPoint);
                    normalizedCenter = toNormalizedPoint(centerPoint.x, centerPoint.y);
                }

                // Cheap uniform update on every move.
                refreshRender(false);
                // touchStart moves to this event so the next edge or center step is relative to
                // it.
                touchStart = new PointF(ex, ey);
                break;

            case MotionEvent.ACTION_UP:
                dragging = false;
                pointerDown = true;
                refreshRender(false);

                break;
        }
        invalidate();
        return true;
    }

    /**
     * Draws the guide for the current shape on the view's canvas; none and foreground modes draw
     * nothing.
     */
    public void drawDuoGuides(Canvas c) {
        if (duoMode == DuoMode.DUO_NONE || duoMode == DuoMode.DUO_FOREGROUND) return;

        /* Lazy one‑time centre definition */
        if (!centerInitialized) {
            // First draw: the center goes to the middle of the view, the hit radius to a tenth of
            // the fitted width (1000 px gives 100 px), and the handles are built from the base
            // sizes. It needs onSizeChanged to have run.
            centerPoint = new PointF(viewWidth / 2f, viewHeight / 2f);
            centerInitialized = true;

            // Hit radius for touch detection
            hitRadius = scaledWidth / 10;

            updateHandles(baseWidth, baseHeight);

            refreshRender(false);
        }

        // The drawn center includes the live two-finger offset, as in updateHandles.
        float cx = centerPoint.x + translateDx;
        float cy = centerPoint.y + translateDy;

        /* Colours & paints */
        ovalPaint.setColor(dragging ? Color.WHITE :
                ContextCompat.getColor(activity,
                        com.altarel.photo.filter.editor.R.color.svg_icon_color));

        dotPaint.setColor(dragging ? Color.WHITE :
                ContextCompat.getColor(activity,
                        com.altarel.photo.filter.editor.R.color.svg_icon_color));

        /* Centre dot */
        if (needsRedraw && duoMode != DuoMode.DUO_LINEAR) {
            // Center dot with a radius of 2.5 stroke widths, drawn for every shape but the line.
            c.drawCircle(cx, cy, strokeWidth * 2.5f, dotPaint);
        }

        if (duoMode == DuoMode.DUO_LINEAR) {

            /* Line through the centre */
            double len = (float) scaledWidth;

            // The line spans scaledWidth each way from the center along the shape's x axis.
            float dx = (float) (Math.cos(rotation + rotationDelta) * len);
            float dy = (float) (len * Math.sin(rotation + rotationDelta));

            c.drawLine(cx + dx, cy + dy, cx - dx, cy - dy, ovalPaint);

            // Arrow size is a 25th of the fitted width: 1000 px gives 40 px.
            double off = scaledWidth / 25f;
            // perp and perp2 point along the shape axis turned by −45° and +45°; with the tip
            // pushed off pixels outward by dx2 and dy2, they form the two arms of a chevron. At
            // rotation 0 the chevron at handle A is a ^ above it and the one at handle B a v below
            // it.
            float perpX = (float) (Math.cos(rotation + rotationDelta - Math.PI / 4) * off);
            float perpY = (float) (Math.sin(rotation + rotationDelta - Math.PI / 4) * off);
            float perpX2 = (float) (Math.cos(rotation + rotationDelta + Math.PI / 4) * off);
            float perpY2 = (float) (Math.sin(rotation + rotationDelta + Math.PI / 4) * off);

            // Perpendicular offset of the arrow tips
            float dx2 = -(float) (Math.cos(rotation + rotationDelta + Math.PI / 2) * off);
            float dy2 = -(float) (off * Math.sin(rotation + rotationDelta + Math.PI / 2));

            /* Arrow handles (A = top, B = bottom) */
            guidePath.reset();
            guidePath.moveTo(handleA.x + dx2 - perpX, handleA.y + dy2 - perpY);
            guidePath.lineTo(handleA.x + dx2, handleA.y + dy2);
            guidePath.lineTo(handleA.x + dx2, handleA.y + dy2);
            guidePath.lineTo(handleA.x + dx2 + perpX2, handleA.y + dy2 + perpY2);
            c.drawPath(guidePath, ovalPaint);

            guidePath.reset();
            guidePath.moveTo(handleB.x - dx2 + perpX, handleB.y - dy2 + perpY);
            guidePath.lineTo(handleB.x - dx2, handleB.y - dy2);
            guidePath.lineTo(handleB.x - dx2 - perpX2, handleB.y - dy2 - perpY2);
            c.drawPath(guidePath, ovalPaint);

        } else if (duoMode == DuoMode.DUO_MIRROR) {

            /* Two parallel lines through the top and bottom edges */
            double len = (float) scaledWidth;

            float dx = (float) (Math.cos(rotation + rotationDelta) * len);
            float dy = (float) (len * Math.sin(rotation + rotationDelta));

            // Top
            PointF edgeTop = new PointF(
                    (handlePoints.get(0).x + handlePoints.get(1).x) / 2f,
                    (handlePoints.get(0).y + handlePoints.get(1).y) / 2f
            );
            // Bottom
            PointF edgeBot = new PointF(
                    (handlePoints.get(2).x + handlePoints.get(3).x) / 2f,
                    (handlePoints.get(2).y + handlePoints.get(3).y) / 2f
            );

            // Mirror mode draws two long lines through the top and bottom edge midpoints of the
            // rotated box, parallel to its x axis.
            c.drawLine(edgeTop.x + dx, edgeTop.y + dy, edgeTop.x - dx, edgeTop.y - dy, ovalPaint);
            c.drawLine(edgeBot.x + dx, edgeBot.y + dy, edgeBot.x - dx, edgeBot.y - dy, ovalPaint);

            double off = scaledWidth / 25f;
            float perpX = (float) (Math.cos(rotation + rotationDelta - Math.PI / 4) * off);
            float perpY = (float) (Math.sin(rotation + rotationDelta - Math.PI / 4) * off);
            float perpX2 = (float) (Math.cos(rotation + rotationDelta + Math.PI / 4) * off);
            float perpY2 = (float) (Math.sin(rotation + rotationDelta + Math.PI / 4) * off);

            // Perpendicular offset of the arrow tips
            float dx2 = -(float) (Math.cos(rotation + rotationDelta + Math.PI / 2) * off);
            float dy2 = -(float) (off * Math.sin(rotation + rotationDelta + Math.PI / 2));

            /* Arrow handles (A = top, B = bottom) */
            guidePath.reset();
            guidePath.moveTo(handleA.x + dx2 - perpX, handleA.y + dy2 - perpY);
            guidePath.lineTo(handleA.x + dx2, handleA.y + dy2);
            guidePath.lineTo(handleA.x + dx2 + perpX2, handleA.y + dy2 + perpY2);
            c.drawPath(guidePath, ovalPaint);

            guidePath.reset();
            guidePath.moveTo(handleB.x - dx2 + perpX, handleB.y - dy2 + perpY);
            guidePath.lineTo(handleB.x - dx2, handleB.y - dy2);
            guidePath.lineTo(handleB.x - dx2 - perpX2, handleB.y - dy2 - perpY2);
            c.drawPath(guidePath, ovalPaint);

        } else if (duoMode == DuoMode.DUO_RECTANGLE) {
            // Draw rectangle with handles

            if (handlePoints.size() > 0) {
                float off = scaledWidth / 25f;

                // Draw the 4 edges of the rectangle
                guidePath.reset();
                // Closed outline through the four rotated corners in their stored order.
                guidePath.moveTo(handlePoints.get(0).x, handlePoints.get(0).y);
                guidePath.lineTo(handlePoints.get(1).x, handlePoints.get(1).y);
                guidePath.lineTo(handlePoints.get(2).x, handlePoints.get(2).y);
                guidePath.lineTo(handlePoints.get(3).x, handlePoints.get(3).y);
                guidePath.lineTo(handlePoints.get(0).x, handlePoints.get(0).y);
                c.drawPath(guidePath, ovalPaint);

                float perpX = (float) (Math.cos(rotation + rotationDelta - Math.PI / 4) * off);
                float perpY = (float) (Math.sin(rotation + rotationDelta - Math.PI / 4) * off);
                float perpX2 = (float) (Math.cos(rotation + rotationDelta + Math.PI / 4) * off);
                float perpY2 = (float) (Math.sin(rotation + rotationDelta + Math.PI / 4) * off);

                // Perpendicular offset of the arrow tips
                float dx2 = -(float) (Math.cos(rotation + rotationDelta + Math.PI / 2) * off);
                float dy2 = -(float) (Math.sin(rotation + rotationDelta + Math.PI / 2) * off);
                /* Arrow handles (A = top, B = bottom) */
                guidePath.reset();
                guidePath.moveTo(handleA.x + dx2 - perpX, handleA.y + dy2 - perpY);
                guidePath.lineTo(handleA.x + dx2, handleA.y + dy2);
                guidePath.lineTo(handleA.x + dx2 + perpX2, handleA.y + dy2 + perpY2);
                c.drawPath(guidePath, ovalPaint);

                guidePath.reset();
                guidePath.moveTo(handleB.x - dx2 + perpX, handleB.y - dy2 + perpY);
                guidePath.lineTo(handleB.x - dx2, handleB.y - dy2);
                guidePath.lineTo(handleB.x - dx2 - perpX2, handleB.y - dy2 - perpY2);
                c.drawPath(guidePath, ovalPaint);

                // Double arrows on the left and right edge midpoints
                float arrowX = (float) (Math.cos(rotation + rotationDelta + Math.PI / 2) * off);
                // At each edge midpoint the marker is a segment 2 · off long across the shape's x
                // axis, set off / 2 outward from the edge: at rotation 0, a vertical bar off / 2
                // left of edgeMidA and one off / 2 right of edgeMidB.
                float arrowY = (float) (off * Math.sin(rotation + rotationDelta + Math.PI / 2));
                float arrowLen = off / 2f;

                float arrowLX = (float) (Math.cos(rotation + rotationDelta + Math.PI) * arrowLen);
                float arrowLY = (float) (arrowLen * Math.sin(rotation + rotationDelta + Math.PI));
                c.drawLine(edgeMidA.x + arrowLX, edgeMidA.y + arrowLY, edgeMidA.x + arrowLX + arrowX, edgeMidA.y + arrowLY + arrowY, ovalPaint);
                c.drawLine(edgeMidA.x + arrowLX, edgeMidA.y + arrowLY, edgeMidA.x + arrowLX - arrowX, edgeMidA.y + arrowLY - arrowY, ovalPaint);

                c.drawLine(edgeMidB.x - arrowLX, edgeMidB.y - arrowLY, edgeMidB.x - arrowLX + arrowX, edgeMidB.y - arrowLY + arrowY, ovalPaint);
                c.drawLine(edgeMidB.x - arrowLX, edgeMidB.y - arrowLY, edgeMidB.x - arrowLX - arrowX, edgeMidB.y - arrowLY - arrowY, ovalPaint);

            }
        } else if (duoMode == DuoMode.DUO_ELLIPSE) {

            // Draw Ellipse with handles
            if (handlePoints.size() > 0) {
                float off = scaledWidth / 25f;
                float arrowX = (float) (Math.cos(rotation + rotationDelta + Math.PI / 2) * off);
                float arrowY = (float) (Math.sin(rotation + rotationDelta + Math.PI / 2) * off);
                float arrowLen = off / 2f;

                float arrowLX = (float) (Math.cos(rotation + rotationDelta + Math.PI) * arrowLen);
                float arrowLY = (float) (arrowLen * Math.sin(rotation + rotationDelta + Math.PI));

                // The outline draws with its own rotated canvas; the markers below use rotated
                // offsets instead.
                drawEllipseOutline(c);

                // Double arrows on the left and right edge midpoints
                c.drawLine(edgeMidA.x + arrowLX, edgeMidA.y + arrowLY, edgeMidA.x + arrowLX + arrowX, edgeMidA.y + arrowLY + arrowY, ovalPaint);
                c.drawLine(edgeMidA.x + arrowLX, edgeMidA.y + arrowLY, edgeMidA.x + arrowLX - arrowX, edgeMidA.y + arrowLY - arrowY, ovalPaint);

                c.drawLine(edgeMidB.x - arrowLX, edgeMidB.y - arrowLY, edgeMidB.x - arrowLX + arrowX, edgeMidB.y - arrowLY + arrowY, ovalPaint);
                c.drawLine(edgeMidB.x - arrowLX, edgeMidB.y - arrowLY, edgeMidB.x - arrowLX - arrowX, edgeMidB.y - arrowLY - arrowY, ovalPaint);
                // Offsets for the perpendicular lines forming a chevron
                float perpX = (float) (Math.cos(rotation + rotationDelta - Math.PI / 4) * off);
                float perpY = (float) (Math.sin(rotation + rotationDelta - Math.PI / 4) * off);
                float perpX2 = (float) (Math.cos(rotation + rotationDelta + Math.PI / 4) * off);
                float perpY2 = (float) (Math.sin(rotation + rotationDelta + Math.PI / 4) * off);

                // Perpendicular offset of the arrow tips
                float dx2 = -(float) (Math.cos(rotation + rotationDelta + Math.PI / 2) * off);
                float dy2 = -(float) (off * Math.sin(rotation + rotationDelta + Math.PI / 2));

                /* Arrow handles (A = top, B = bottom) */
                guidePath.reset();
                guidePath.moveTo(handleA.x + dx2 - perpX, handleA.y + dy2 - perpY);
                guidePath.lineTo(handleA.x + dx2, handleA.y + dy2);
                guidePath.lineTo(handleA.x + dx2 + perpX2, handleA.y + dy2 + perpY2);
                c.drawPath(guidePath, ovalPaint);
                guidePath.reset();
                guidePath.moveTo(handleB.x - dx2 + perpX, handleB.y - dy2 + perpY);
                guidePath.lineTo(handleB.x - dx2, handleB.y - dy2);
                guidePath.lineTo(handleB.x - dx2 - perpX2, handleB.y - dy2 - perpY2);
                c.drawPath(guidePath, ovalPaint);

            }
        } else if (duoMode == DuoMode.DUO_CIRCLE) {
            if (handlePoints.size() > 0) {
                // The circle radius includes the live pinch zoom; there are no handles to draw.
                float ellipseRadius = baseRadius * zoomScale;
                // Draw actual circle
                c.drawCircle(cx, cy, ellipseRadius, ovalPaint);
            }
        }
    }

    protected void onReady() {
    }

    // Scale, rotation and translation listener
    private class ScaleListener extends TwoFingerGestureDetector.EmptyGestureListener {
        /**
         * Focus at gesture start; the live offset is the detector's previous focus minus this.
         */
        private float prevFocusX;
        private float prevFocusY;
        /**
         * Focus at the start and at the latest event; rotationDelta is the angle between them from
         * Vector2D.angleBetween.
         */
        private Vector2D focusVector = new Vector2D();
        private Vector2D currentVector = new Vector2D();

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector detector) {
            // Shape mode records where the gesture started; eraser mode needs nothing here.
            if (!isEraserMode()) {
                prevFocusX = detector.getPrevFocusX();
                prevFocusY = detector.getPrevFocusY();
                focusVector.set(detector.getFocusX(), detector.getFocusY());
            }
            return true;
        }

        @Override
        public boolean onScale(TwoFingerGestureDetector detector) {
            // Handle zoom/rotation
            if (isEraserMode()) {
                // Eraser mode zooms the image; the view transform is updated only when scaleUtils
                // accepts the new factor.
                if (scaleUtils.updateScaleFactor(detector.getScaleFactor())) {
                    gpuImageView.setImageScaleAndTranslation(scaleUtils.getCurrentScale(), scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
                    gpuImageView.requestRender();
                }
            } else if (centerPoint != null) {
                currentVector.set(detector.getFocusX(), detector.getFocusY());
                rotationDelta = Vector2D.angleBetween(focusVector, currentVector);
                // The shape's offset is how far the focus moved since the gesture began.
                translateDx = detector.getPrevFocusX() - prevFocusX;
                translateDy = detector.getPrevFocusY() - prevFocusY;

                // Line mode ignores pinch size, but the lower bound below still applies.
                if (duoMode != DuoMode.DUO_LINEAR) {
                    zoomScale *= detector.getScaleFactor();
                }
                zoomScale = clampScale(zoomScale);
                float tmpX = centerPoint.x + translateDx;
                float tmpY = centerPoint.y + translateDy;
                // The shader center is the clamped center plus offset; centerPoint itself changes
                // only in onScaleEnd.
                PointF tmp = clampCenter(new PointF(tmpX, tmpY));
                normalizedCenter = toNormalizedPoint(tmp.x, tmp.y);
                refreshRender(false);
                invalidate();
            }
            return true;
        }

        @Override
        public void onScaleEnd(TwoFingerGestureDetector detector) {
            super.onScaleEnd(detector);
            if (isEraserMode()) {
                // Zoom below 1 snaps back to the fitted view, and the brush radius is applied
                // again for the new zoom.
                if (scaleUtils.getCurrentScale() < 1f) {
                    scaleUtils.reset();
                }
                gpuImageView.setImageScaleAndTranslation(scaleUtils.getCurrentScale(),
                        scaleUtils.getScaledXTranslation(),
                        scaleUtils.getScaledYTranslation());
                setBrushRadius(brushRadius);
                gpuImageView.requestRender();
            } else if (centerPoint != null) {
                // Commits the gesture: rotation and offset are added to the shape and the live
                // values go back to 0.
                rotation += rotationDelta;
                centerPoint.x += translateDx;
                centerPoint.y += translateDy;
                centerPoint = clampCenter(centerPoint);
                normalizedCenter = toNormalizedPoint(centerPoint.x, centerPoint.y);
                rotationDelta = 0;
                translateDx = 0;
                translateDy = 0;
                if (duoMode != DuoMode.DUO_LINEAR) {
                    // The pinch factor is folded into the base sizes: baseWidth 200 and zoomScale
                    // 1.5 give 300, and zoomScale returns to 1.
                    baseRadius *= (zoomScale);
                    baseWidth *= (zoomScale);
                    baseHeight *= (zoomScale);
                    zoomScale = 1f;
                }
                refreshRender(false);
                invalidate();
            }
        }
    }

    /**
     * Shape choices; rebuildFilter maps each to a blur type, and NONE and FOREGROUND draw no
     * guides.
     */
    public enum DuoMode {DUO_NONE, DUO_CIRCLE, DUO_ELLIPSE, DUO_LINEAR, DUO_MIRROR, DUO_RECTANGLE, DUO_FOREGROUND}

    /**
     * Current shape; set to DUO_CIRCLE in the constructor and changed through setDuoMode.
     */
    private DuoMode duoMode;

    // colours
    private int startColor, endColor;

}
