/*
 * Turns touches on an image into one of three actions: picking a colour through a magnifying lens,
 * painting or erasing a single-channel selection mask through EdgePreservingMaskFilter with
 * pinch-zoom and pan of the GPUImageView, or moving, rotating and scaling the current filter
 * through EditorViewModel. onTouch chooses among them in that priority: colour preview first, then
 * mask brushing in eraser mode, then transform. setBitmap has to run first, because it sizes the
 * image and builds the OpenCV mats and the mask filter that the brush, undo and redo paths all
 * read. setGpuImageView is likewise needed before any zoom or eraser-mode change. Each mask edit
 * copies maskMat into the single displayBitmap and hands that bitmap to
 * EditorViewModel.setBrushMask. The mapping from view to bitmap pixels combines the fit-centre
 * scale from onSizeChanged with the zoom kept in zoomFactor and ScaleUtils.
 */
package app.editor.panels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.databinding.Observable;

import com.lightx.jni.EdgePreservingMaskFilter;
import com.altarel.photo.filter.editor.activities.CutoutOrOriginalActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.util.Vector2D;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import app.auth.TwoFingerGestureDetector;
import app.filters.EditorViewModel;
import app.filters.PortraitEditFragment;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Acts as its own touch listener and receives mode changes from UiControlTools through
 * onTouchModeChanged.
 */
public class MagicBrushView extends BaseToolView2 implements View.OnTouchListener, UiControlTools.OnTouchModeListener {
    /**
     * centerX and centerY are the middle of the padded view area. visibleWidth and visibleHeight
     * are the image size on screen after fit-centre. scaleX and scaleY are bitmap pixels per view
     * pixel; onSizeChanged always sets both to the same value.
     */
    private float centerX = 0, centerY = 0, visibleWidth = 0f, visibleHeight = 0f, scaleX = 1f, scaleY = 1f;
    /**
     * previousTouchMode holds the last editing mode so toggleZoom can return to it after
     * TOUCH_ZOOM.
     */
    protected TouchMode previousTouchMode = TouchMode.TOUCH_MAGIC_ERASE, touchMode = TouchMode.TOUCH_MAGIC_ERASE;
    protected Bitmap displayBitmap;
    /**
     * sourceMat is a three-channel RGB copy of the bitmap given to the mask filter, maskMat is the
     * 8-bit single-channel mask, and displayMat is RGBA scratch space for the gray-to-RGBA
     * conversion.
     */
    protected Mat sourceMat, maskMat, displayMat;
    private boolean eraserMode;
    private int brushColor, imageWidth, imageHeight, viewWidth, viewHeight;
    /**
     * Pinch zoom factor in eraser mode, capped at 4 in onScale and snapped back to 1 in onScaleEnd
     * when it ends below 1.
     */
    private float  zoomFactor = 1f;
    /**
     * suppressSwitch only matters for the next onTouchModeChanged call, which reads it and then
     * clears it.
     */
    private boolean transformMode, previewEnabled, touchEnabled, touchActive, multiTouchActive, suppressSwitch;
    private TwoFingerGestureDetector scaleDetector;
    private Bitmap sourceBitmap;
    private EdgePreservingMaskFilter maskFilter;
    /**
     * Radius and edge strength both run from 1 to 20, and their slider progress runs from 0 to
     * 100. The default 10 gives a progress of 10 * 100 / 20 = 50.
     */
    private int brushRadius = 10, brushRadiusProgress = (brushRadius * 100) / 20, edgeStrength = 10, edgeStrengthProgress = (edgeStrength * 100) / 20;
    private GPUImageView gpuImageView;
    private ScaleUtils scaleUtils;
    /**
     * Pan offset being dragged in eraser mode; it is handed to ScaleUtils only when the finger
     * lifts.
     */
    private float translateX, translateY;
    /**
     * Pointer position at ACTION_DOWN. Pan deltas are measured from it for the whole drag, not
     * from the previous move event.
     */
    private PointF lastTouchPoint;
    private Path outlinePath;
    /**
     * Both are set to a quarter of the bitmap width in setBitmap and give the size of the outline
     * circle.
     */
    private int outlineRadius, outlineSize;
    private Paint outlinePaint;
    /**
     * Set when undo empties the undo stack. The next brush ACTION_UP clears it and posts
     * onRefreshDone to the main handler.
     */
    private boolean needsRefresh;
    private UiControlTools uiControlTools;
    /**
     * lastX and lastY are the previous pointer position for incremental transform drags.
     * aspectRatio is height / width of the bitmap and is passed to rotateAndScale.
     */
    private float lastX = 0, lastY = 0, aspectRatio = 1f;
    private int activePointerId = -1;
    private Paint brushPaint, crossPaint;
    /**
     * Passed to setMaskVisible when a mode switch comes from a user touch.
     */
    private boolean previewState;
    /**
     * Centre of the lens in view coordinates, clamped to the displayed image before each draw.
     */
    private PointF cursorPosition;
    /**
     * Lens radius (50 dp) and the width of the ring drawn around it (3 dp), converted to pixels
     * once at construction.
     */
    private final int brushCircleRadius, brushBorderWidth;
    /**
     * touchPointerId is the pointer tracked by the preview and pan handlers, and touchPoint is
     * where the colour-preview finger was last seen.
     */
    private int touchPointerId = -1;
    private PointF touchPoint = new PointF();
    /**
     * Kept in a field so that attach and detach add and remove the same callback instance.
     */
    private Observable.OnPropertyChangedCallback colorPickerCallback;

    /**
     * Wires up the two-finger detector and this view as its own touch listener, then prepares the
     * paints and lens sizes.
     */
    public MagicBrushView(Context context, ToolFragment fragmentRef) {
        super(context, fragmentRef);
        scaleDetector = new TwoFingerGestureDetector(context, new GestureHandler());
        setOnTouchListener(this);

        // Mirrors the view model's colour-picker flag into previewEnabled, which makes onTouch
        // route events to handlePreviewTouch and makes draw show the lens.
        EditorViewModel.getInstance().getColorPickerState().addOnPropertyChangedCallback(colorPickerCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                previewEnabled = EditorViewModel.getInstance().getColorPickerState().get();
            }
        });

        // The ring paint's colour is replaced with the picked colour each time drawBrushPreview
        // runs.
        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushPaint.setColor(brushColor);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(20);


        // Red fill paint used for the crosshair lines at the lens centre.
        crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crossPaint.setColor(Color.RED);
        crossPaint.setStyle(Paint.Style.FILL);
        crossPaint.setStrokeWidth(4);

        brushBorderWidth = Utils.dpToPixelsWithContext(activity, 3);
        brushCircleRadius = Utils.dpToPixelsWithContext(activity, 50);

        cursorPosition = toViewPoint(.5f, .5f);

        // Scale utils
        scaleUtils = new ScaleUtils();

    }

    @Override
    public View getPopulatedView() {
        return this;
    }

    /**
     * Registers the colour-picker callback whenever the view joins a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EditorViewModel.getInstance().getColorPickerState().addOnPropertyChangedCallback(colorPickerCallback);
    }

    /**
     * Unregisters the callback before detaching so the view model no longer calls into this view.
     */
    @Override
    protected void onDetachedFromWindow() {
        EditorViewModel.getInstance().getColorPickerState().removeOnPropertyChangedCallback(colorPickerCallback);
        super.onDetachedFromWindow();
    }

    /**
     * Computes the fit-centre mapping from the view size less padding and the image size already
     * set by setBitmap. setBitmap does not call this method itself.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Padding is subtracted so that all later mapping uses only the content area.
        float scaleWidth = getPaddingLeft() + getPaddingRight();
        float scaleHeight = getPaddingTop() + getPaddingBottom();
        viewWidth = (int) (w - scaleWidth);
        viewHeight = (int) (h - scaleHeight);

        // Init scale-utils
        scaleUtils.setViewDimen(viewWidth, viewHeight, imageWidth, imageHeight);

        //fitCenter
        scaleX = imageWidth / (float) viewWidth;
        // The larger ratio wins so the whole image fits. Example: a 2000x1000 image in a 1000x1000
        // view gives ratios 2 and 1, so the scale is 2 and the visible image is 1000x500, centred.
        scaleY = imageHeight / (float) viewHeight;
        float fitScale = Math.max(scaleX, scaleY);
        scaleX = scaleY = fitScale;
        // Truncated to whole pixels although the fields are float.
        visibleHeight = (int) (imageHeight / fitScale);
        visibleWidth = (int) (imageWidth / fitScale);
        // Integer division happens before the value is stored as float, so a 1001-pixel width
        // gives a centre of 500.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
    }

    /**
     * Gate for every touch: when neither transform nor colour preview is allowed, the event is
     * left unconsumed. Brush strokes only get past this gate as well, so eraser mode also needs
     * touchEnabled plus either transformMode or an overlay filter.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (!canTransform() && !previewEnabled()) {
            // Touch state is still reset on a new press so nothing carries over from an earlier
            // gesture.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
                resetTouchState();
            return false;
        }

        boolean handled = true;

        // The first switch keeps shared multi-touch bookkeeping, and the handler chosen below then
        // sees the same event.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                resetTouchState();
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMoved();
                break;

            // An ACTION_UP that ends a multi-touch gesture is consumed here. No handler sees it,
            // so no stroke is ended and no transform is finished.
            case MotionEvent.ACTION_UP:
                if (multiTouchActive) {
                    multiTouchActive = false;
                    touchActive = false;
                    return true;
                }
                break;
            // A second finger marks the gesture as multi-touch. In eraser mode it also cancels the
            // stroke in progress, so a pinch does not leave paint behind.
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouchActive = true;
                resetTouchState();
                if (eraserMode) applyMaskUpdate();
                break;
        }

        // Preview takes priority over eraser mode, which takes priority over transform. This order
        // decides which handler owns the event.
        if (previewEnabled()) {
            return handlePreviewTouch(event);
        } else if (isEraserMode()) {
            return handleMagicBrushTouch(event);
        } else if (canTransform()) {
            return handleTransformTouch(event);
        } else {
            return handled;
        }
    }

    private void resetTouchState() {
    }

    private void onTouchMoved() {
    }

    /**
     * Discards the filter's current stroke, then refreshes the displayed mask. It needs
     * maskFilter, so setBitmap must already have run.
     */
    private void applyMaskUpdate() {
        maskFilter.cancelStroke(maskMat);
        syncMaskToBitmap();
    }

    /**
     * Must run before any touch, undo or redo, since they all use the mats and filter built here.
     */
    @Override
    public void setBitmap(final Bitmap scaledBitmap) {
        sourceBitmap = scaledBitmap;
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();

        // Height over width, for example 500 / 1000 = 0.5 for a landscape 1000x500 image.
        aspectRatio = imageHeight / (float) imageWidth;

        // The Outline is derived from the dimensions of the image
        outlineRadius = outlineSize = (scaledBitmap.getWidth() / 4);

        // New mats are allocated on every call, so each new bitmap gets fresh buffers.
        maskMat = new Mat();
        displayMat = new Mat();
        // Sized like the bitmap and in its config. Mask updates overwrite this same bitmap in
        // place.
        displayBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Utils.getBitmapConfig(scaledBitmap));
        Mat mat = new Mat();
        // bitmapToMat produces four-channel RGBA data, and the alpha channel is dropped to RGB
        // before the filter sees it. The temporary mat is then released.
        org.opencv.android.Utils.bitmapToMat(scaledBitmap, mat);
        sourceMat = new Mat();
        Imgproc.cvtColor(mat, sourceMat, Imgproc.COLOR_RGBA2RGB);
        mat.release();

        // The filter is only created on the first call. Later calls keep the first filter and the
        // source image it was given.
        if (maskFilter == null) {
            maskFilter = new EdgePreservingMaskFilter();
            maskFilter.setSourceImage(sourceMat);
            // The second argument is the square root of the current GPU scale; at scale 4 it is 2.
            maskFilter.setBrushSize(brushRadius, (float) Math.sqrt(scaleUtils.getCurrentScale()));
            maskFilter.setEdgeStrength(edgeStrength);
        }

        // The mask is rows = height and cols = width, one byte per pixel, and the filter fills it.
        maskMat.create(displayBitmap.getHeight(), displayBitmap.getWidth(), CvType.CV_8UC1);
        maskFilter.getMask(maskMat);
        displayMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, displayMat, Imgproc.COLOR_GRAY2RGBA);
        // The mask itself is copied into displayBitmap here, and the outline is then rebuilt for
        // the new width.
        org.opencv.android.Utils.matToBitmap(maskMat, displayBitmap);
        initOutline();
        // Publishes the first mask so the editor shows it straight away.
        updateDisplay(true);
    }

    private void onRefreshDone() {
    }

    /**
     * Stores the radius and, once the filter exists, passes it on together with the square root of
     * the current zoom. Before setBitmap the value is only kept for filter creation.
     */
    public void setBrushRadius(int brushRadius) {
        this.brushRadius = brushRadius;
        if (maskFilter != null) {
            maskFilter.setBrushSize(brushRadius, (float) Math.sqrt(scaleUtils.getCurrentScale()));
        }
    }

    /**
     * Same pattern as the radius: stored always, and forwarded only once the filter exists.
     */
    public void setEdgeStrength(int edgeStrength) {
        this.edgeStrength = edgeStrength;
        if (maskFilter != null) {
            maskFilter.setEdgeStrength(edgeStrength);
        }
    }

    public boolean isTransformMode() {
        return transformMode;
    }

    public void setTransformMode(boolean transformMode) {
        this.transformMode = transformMode;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * Changing eraser mode also drops any zoom and pan, resetting ScaleUtils and the GPU view to
     * scale 1. gpuImageView must already be set.
     */
    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
        zoomFactor = 1f;
        scaleUtils.reset();
        gpuImageView.setImageScaleAndTranslation(scaleUtils.getCurrentScale(), scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
        gpuImageView.requestRender();
    }

    private void onModeChanged() {
    }

    /**
     * Transform needs touch enabled and either explicit transform mode or a current filter that
     * reports itself as an overlay.
     */
    private boolean canTransform() {
        return touchEnabled && (transformMode || EditorViewModel.getInstance().getCurrentFilter().isOverlay());
    }

    public boolean isEraserMode() {
        return eraserMode;
    }

    public boolean canUndo() {
        return maskFilter != null ? maskFilter.canRedo() : false;
    }

    /**
     * True while the mask filter has an earlier state to return to; false before setBitmap.
     */
    public boolean canUndoMask() {
        return maskFilter != null ? maskFilter.canUndo() : false;
    }

    @Override
    public TouchMode getTouchMode() {
        return touchMode;
    }

    private void setUndoEnabled(boolean canUndo) {
        ((PortraitEditFragment) fragment).setUndoEnabled(canUndo);
    }

    private void setRedoEnabled(boolean canRedo) {
        ((PortraitEditFragment) fragment).setRedoEnabled(canRedo);
    }

    /**
     * Steps the mask forward when possible and updates both buttons. The mask is then reloaded and
     * published even when nothing was redone.
     */
    @Override
    public void onRedo() {
        if (maskFilter.canRedo()) {
            maskFilter.redo();
            setUndoEnabled(maskFilter.canUndo());
            setRedoEnabled(maskFilter.canRedo());
        }

        // Requires setBitmap to have run, since maskFilter, maskMat and displayBitmap are all used
        // without null checks.
        maskFilter.getMask(maskMat);
        displayMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, displayMat, Imgproc.COLOR_GRAY2RGBA);
        org.opencv.android.Utils.matToBitmap(maskMat, displayBitmap);
        updateDisplay(false);
    }


    /**
     * In the two magic modes the slider controls edge strength. In the manual modes and zoom it
     * controls brush radius.
     */
    public void setBrushProgress(int progress) {
        if (touchMode == TouchMode.TOUCH_MAGIC_BRUSH || touchMode == TouchMode.TOUCH_MAGIC_ERASE)
            setEdgeStrengthProgress(progress);
        else
            setBrushRadiusProgress(progress);
    }

    /**
     * Maps slider progress 0..100 onto radius 1..20 by rounding up progress * 20 / 100. For
     * example 37 gives 7.4, so 8; 1 gives 0.2, so 1.
     */
    public void setBrushRadiusProgress(int progress) {
        brushRadiusProgress = progress;
        int brushRadius;
        if (progress == 0) {
            brushRadius = 1;
        } else if (progress == 100) {
            brushRadius = 20;
        } else {
            // Reached for progress between 1 and 99. Progress above 100 or below 0 would give
            // radii beyond the 1..20 range.
            brushRadius = (int) Math.ceil((progress * 20.0f) / 100);
        }

        // Progress is always stored, so the slider keeps its exact position. The filter is only
        // called when the rounded radius actually changes, for example not between 46 and 50.
        if (this.brushRadius != brushRadius) {
            setBrushRadius(brushRadius);
        }
    }

    /**
     * Same 0..100 to 1..20 mapping and rounding as the radius, applied to edge strength.
     */
    public void setEdgeStrengthProgress(int progress) {
        edgeStrengthProgress = progress;
        int edgeStrength;
        if (progress == 0) {
            edgeStrength = 1;
        } else if (progress == 100) {
            edgeStrength = 20;
        } else {
            edgeStrength = (int) Math.ceil((progress * 20.0f) / 100);
        }

        if (this.edgeStrength != edgeStrength) {
            setEdgeStrength(edgeStrength);
        }
    }

    private int getBrushRadiusProgress() {
        return brushRadiusProgress;
    }

    public int getEdgeStrengthProgress() {
        return edgeStrengthProgress;
    }

    /**
     * Reports the value the slider currently controls, chosen by the same rule as
     * setBrushProgress.
     */
    public int getSeekBarPosition() {
        if (touchMode == TouchMode.TOUCH_MAGIC_BRUSH || touchMode == TouchMode.TOUCH_MAGIC_ERASE)
            return getEdgeStrengthProgress();
        return getBrushRadiusProgress();
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public void setUiControlTools(UiControlTools uiControlTools) {
        this.uiControlTools = uiControlTools;
    }

    /**
     * Updates the current editing mode and decides whether the mask preview should show.
     */
    @Override
    public void onTouchModeChanged(TouchMode mode, boolean userTouched) {
        // The mask is only re-shown for a switch the user made while the tool panel is visible and
        // not suppressed.
        boolean enterViewMode = !suppressSwitch && uiControlTools != null && uiControlTools.getVisibility() == View.VISIBLE && userTouched;
        // The suppression flag lasts for a single call, whatever the outcome.
        suppressSwitch = false;
        if (uiControlTools != null)
            uiControlTools.setExpanded(false);

        ((PortraitEditFragment) fragment).setMaskVisible(false);

        // Each editing mode is recorded as both current and previous mode. TOUCH_ZOOM only changes
        // the current mode, so previousTouchMode still holds the last editing mode.
        switch (mode) {
            case TOUCH_MAGIC_BRUSH:
                touchMode = previousTouchMode = TouchMode.TOUCH_MAGIC_BRUSH;
                if (enterViewMode)
                    ((PortraitEditFragment) fragment).setMaskVisible(previewState);

                break;
            case TOUCH_MAGIC_ERASE:
                touchMode = previousTouchMode = TouchMode.TOUCH_MAGIC_ERASE;
                if (enterViewMode)
                    ((PortraitEditFragment) fragment).setMaskVisible(previewState);

                break;
            case MANUAL_SELECT_MODE:
                touchMode = previousTouchMode = TouchMode.MANUAL_SELECT_MODE;
                if (enterViewMode)
                    ((PortraitEditFragment) fragment).setMaskVisible(previewState);

                break;
            case MANUAL_ERASE_MODE:
                touchMode = previousTouchMode = TouchMode.MANUAL_ERASE_MODE;
                if (enterViewMode)
                    ((PortraitEditFragment) fragment).setMaskVisible(previewState);

                break;
            case TOUCH_ZOOM:
                touchMode = TouchMode.TOUCH_ZOOM;
                break;
        }
        onModeChanged();
    }

    public void toggleTransformMode() {
        transformMode = !transformMode;
    }

    public void toggleEraserMode() {
        eraserMode = !eraserMode;
        zoomFactor = 1f;
        scaleUtils.reset();
        gpuImageView.setImageScaleAndTranslation(scaleUtils.getCurrentScale(), scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
        gpuImageView.requestRender();
    }

    /**
     * Keeps touchMode in step with the base class zoom flag. Example: in MANUAL_ERASE_MODE, zoom
     * on saves MANUAL_ERASE_MODE and switches to TOUCH_ZOOM; zoom off restores MANUAL_ERASE_MODE.
     */
    @Override
    public void toggleZoom() {
        super.toggleZoom();
        // isZoom has already been flipped by super.toggleZoom().
        if (isZoom) {
            previousTouchMode = touchMode;
            touchMode = TouchMode.TOUCH_ZOOM;
        } else {
            touchMode = previousTouchMode;
        }
    }

    /**
     * Performs a mask undo when one is available and updates both buttons. It then always reloads
     * the mask into displayBitmap and publishes it.
     */
    @Override
    public void onTouchUp() {
        if (maskFilter.canUndo()) {
            maskFilter.undo();
            setUndoEnabled(maskFilter.canUndo());
            setRedoEnabled(maskFilter.canRedo());
            // When the last undo step is used up, the host activity's cutout state is reset if it
            // is a CutoutOrOriginalActivity. The flag makes the next finished stroke post
            // onRefreshDone.
            if (!maskFilter.canUndo()) {
                if (activity instanceof CutoutOrOriginalActivity) {
                    ((CutoutOrOriginalActivity) activity).resetCutoutState();
                }
                needsRefresh = true;
            }
        }
        maskFilter.getMask(maskMat);
        displayMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, displayMat, Imgproc.COLOR_GRAY2RGBA);
        org.opencv.android.Utils.matToBitmap(maskMat, displayBitmap);
        updateDisplay(false);
    }

    /**
     * Publishes the shared displayBitmap instance. Because it is reused, its pixels change in
     * place on every mask update.
     */
    private void updateDisplay(boolean b) {
        EditorViewModel.getInstance().setBrushMask(displayBitmap);
    }

    /**
     * The lens is drawn above everything the base class draws, and only while colour preview is
     * on.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (previewEnabled()) {
            drawBrushPreview(canvas);
        }
    }

    /**
     * Builds an opaque white 4 dp stroke path for a circle whose diameter is outlineRadius, placed
     * in the top-left corner.
     */
    private void initOutline() {
        outlinePaint = new Paint();
        float outlineThickness = Utils.dpToPixelsWithContext(activity, 4);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int color = Color.argb(255, 0xff, 0xff, 0xff);
        outlinePaint.setColor(color);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(outlineThickness);
        outlinePath = new Path();
        // Integer halves. For an 800-pixel-wide bitmap, outlineRadius is 200, giving centre (100,
        // 100) and radius 100.
        outlinePath.addCircle(outlineRadius / 2, outlineSize / 2, outlineRadius / 2, Path.Direction.CCW);
    }

    /**
     * Turns fractions of the image size into view pixels without the centring offset. With a
     * 2000-pixel width and scale 2, 0.5 gives 500.
     */
    private PointF toViewPoint(float mnx, float mny) {
        float mx = mnx * imageWidth / scaleX;
        float my = mny * imageHeight / scaleY;

        float x = 0 + (mx);
        float y = 0 + (my);
        return new PointF(x, y);
    }

    /**
     * Clamps a view point to the rectangle where the fitted image is drawn. maxx and maxy are in
     * fact that rectangle's left and top edges.
     */
    private PointF clampCursor(PointF cursor) {
        float minx = 0;
        float miny = 0;
        // Example: view 1000x1000 and image 2000x1000 at scale 2 give left 500 - 500 = 0 and top
        // 500 - 250 = 250, so y is held between 250 and 750.
        float maxx = centerX - imageWidth / 2f / scaleX;
        float maxy = centerY - imageHeight / 2f / scaleY;
        float x = cursor.x - 0;
        float y = cursor.y - 0;
        if (x < maxx) x = maxx;
        else if (x > maxx + visibleWidth) x = maxx + visibleWidth;
        if (y < maxy) y = maxy;
        else if (y > maxy + visibleHeight) y = maxy + visibleHeight;
        // The passed cursor is clamped in place as well
        cursor.x = x;
        // The argument is also changed, so touchPoint stays inside the image after each draw.
        cursor.y = y;
        return new PointF(x + minx, y + miny);
    }

    /**
     * Draws a magnifier showing the current bitmap around the clamped touch point, ringed in the
     * picked colour and marked with a red crosshair.
     */
    private void drawBrushPreview(Canvas canvas) {
        int alpha = Color.alpha(brushColor);
        // A picked colour with zero alpha, which pickColorAt sets for points off the image, hides
        // the lens completely.
        if (alpha > 0) {
            brushPaint.setColor(brushColor);
            cursorPosition = clampCursor(touchPoint);

            PointF circlePos = new PointF();
            circlePos.x = cursorPosition.x;
            // The lens sits one and a half radii above the finger so the finger does not cover it.
            circlePos.y = cursorPosition.y - brushCircleRadius * 3 / 2;

            // Near the top it flips below the finger. With radius 150 and cursor y 200, the upper
            // position -25 is under 150, so the lens moves to 425.
            if (circlePos.y < brushCircleRadius)
                circlePos.y = cursorPosition.y + brushCircleRadius * 3 / 2;

            // Draw circle border (behind)
            canvas.drawCircle(circlePos.x, circlePos.y, brushCircleRadius + brushBorderWidth, brushPaint);

            // Display a lens
            Path circleInner = new Path();
            circleInner.addCircle(circlePos.x, circlePos.y, brushCircleRadius, Path.Direction.CCW);
            canvas.save();
            // Clipping to the inner circle keeps the bitmap inside the round lens, with the ring
            // already drawn behind it.
            canvas.clipPath(circleInner);

            // Half-size of the sampled square in bitmap pixels. Radius times the fit scale makes
            // the lens show the image at the same scale as the fitted view.
            float halfSize = (float) (brushCircleRadius) * scaleX;

            // Lens bounds in bitmap coordinates, from the cursor less the centred image's offset,
            // clamped to the image
            float imageX = (cursorPosition.x - (centerX - imageWidth / 2f / scaleX)) * scaleX;
            // Turns the view cursor into bitmap pixels by removing the image's left/top offset and
            // multiplying by the fit scale, as pickColorAt does.
            float imageY = (cursorPosition.y - (centerY - imageHeight / 2f / scaleY)) * scaleY;
            int left = (int) (imageX - halfSize);
            int top = (int) (imageY - halfSize);
            int right = (int) (imageX + halfSize);
            int bottom = (int) (imageY + halfSize);

            // Each edge is clamped to the bitmap bounds before the square size is chosen.
            left = left < 0 ? 0 : left;
            top = top < 0 ? 0 : top;
            right = right < imageWidth ? right : imageWidth;
            bottom = bottom < imageHeight ? bottom : imageHeight;
            // The new half-size is half of the shorter clamped side, so near an image edge a
            // smaller area is sampled and shown larger in the lens.
            halfSize = (right - left < bottom - top) ? (right - left) / 2 : (bottom - top) / 2;

            // Source rect in a corresponding bitmap
            left = (int) (imageX - halfSize);
            // The square is rebuilt around the same centre using the reduced half-size.
            top = (int) (imageY - halfSize);
            right = (int) (imageX + halfSize);
            bottom = (int) (imageY + halfSize);
            // Samples the application's current bitmap, not the bitmap passed to setBitmap, and
            // scales it to fill the lens square.
            canvas.drawBitmap(PhotoApplication.getInstance().getCurrentBitmap(), new Rect(left, top, right, bottom),
                    new Rect((int) (circlePos.x - brushCircleRadius), (int) (circlePos.y - brushCircleRadius),
                    (int) (circlePos.x + brushCircleRadius), (int) (circlePos.y + brushCircleRadius)), null);
            canvas.restore();

            // Crosshair at the lens centre
            int chunk = (int) ((float) brushCircleRadius / 5);
            // Each crosshair arm is one fifth of the lens radius, split evenly on either side of
            // the centre.
            canvas.drawLine(circlePos.x - chunk / 2, circlePos.y, circlePos.x + chunk / 2, circlePos.y, crossPaint);
            canvas.drawLine(circlePos.x, circlePos.y - chunk / 2, circlePos.x, circlePos.y + chunk / 2, crossPaint);
        }
    }

    /**
     * View to bitmap takes off the centred image's offset and undoes the fit scale, with no GPU
     * zoom. Points outside the bitmap give a transparent colour; inside, alpha is forced to 0xff.
     */
    private void pickColorAt(float viewX, float viewY) {
        float x = (viewX - (centerX - imageWidth / 2f / scaleX)) * scaleX;
        float y = (viewY - (centerY - imageHeight / 2f / scaleY)) * scaleY;

        // The upper bounds are exclusive because getPixel only accepts indices below width and
        // height.
        if (x < 0 || x >= imageWidth || y < 0 || y >= imageHeight) {
            brushColor = Color.argb(0, 0xff, 0xff, 0xff);// transparent
            return;
        }

        // Reads from the application's current bitmap, which has to share the coordinate space of
        // the bitmap given to setBitmap.
        int color = PhotoApplication.getInstance().getCurrentBitmap().getPixel((int) x, (int) y);
        int r = Color.red(color);
        int b = Color.blue(color);
        brushColor = Color.argb(0xff, r, Color.green(color), b);
    }

    /**
     * Runs the colour-picker gesture: moving picks a colour and redraws the lens, and lifting the
     * finger commits the colour and leaves preview mode.
     */
    private boolean handlePreviewTouch(MotionEvent event) {
        int action = event.getAction() & event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Remembers which pointer started the pick so that moves from other fingers are
                // ignored.
                touchPointerId = event.getPointerId(event.getActionIndex());
                // Starts a COLOR option in the view model when the pick begins.
                EditorViewModel.getInstance().beginOption(FilterCreater.OptionType.COLOR);
                cursorPosition.x = event.getX();
                cursorPosition.y = event.getY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                int idx = event.findPointerIndex(touchPointerId);

                // Moves are only handled when the event's action index matches the tracked
                // pointer.
                if (event.getActionIndex() == idx) {
                    int viewX = (int) event.getX(idx);
                    int viewY = (int) event.getY(idx);
                    touchPoint.x = viewX;
                    touchPoint.y = viewY;
                    // The lens redraw clamps touchPoint, and pickColorAt stores the colour under
                    // the finger in brushColor.
                    pickColorAt(event.getX(), event.getY());
                    invalidate();
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // A second finger clears touchActive, so lifting after a two-finger touch commits
                // nothing.
                if (!touchActive) {
                    return true;
                }
                activePointerId = -1;
                // Committing turns the picker off, hands over brushColor and ends preview. The
                // invalidate removes the lens.
                EditorViewModel.getInstance().setColorPickerEnabled(false);
                EditorViewModel.getInstance().setPickedColor(brushColor);
                previewEnabled = false;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                touchActive = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = -1;
                break;
            }
        }
        return true;
    }

    /**
     * With one finger outside zoom mode, each sample is painted into the mask. Otherwise the
     * gesture pans and zooms the GPU view through scaleDetector and ScaleUtils.
     */
    private boolean handleMagicBrushTouch(MotionEvent event) {
        final Point pt = new Point();
        pt.x = (int) event.getX();
        pt.y = (int) event.getY();
        boolean handled = true;
        // A second finger, seen as multiTouchActive, or zoom mode sends events to the pan/zoom
        // branch.
        if (touchMode != TouchMode.TOUCH_ZOOM && !multiTouchActive) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    applyBrushAt(new org.opencv.core.Point(pt.x, pt.y));
                    break;
                case MotionEvent.ACTION_MOVE: {
                    applyBrushAt(new org.opencv.core.Point(pt.x, pt.y));
                    break;
                }
                case MotionEvent.ACTION_UP:
                    // Closing the stroke lets the filter record it. The undo button is then
                    // enabled and redo disabled, because new paint removes any redo path.
                    maskFilter.endStroke();
                    maskFilter.getMask(maskMat);
                    syncMaskToBitmap();
                    // The refresh flag set by an undo that emptied the stack is consumed here and
                    // handled on the main thread.
                    if (needsRefresh) {
                        needsRefresh = false;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onRefreshDone();
                            }
                        });
                    }
                    if (fragment != null) {
                        ((PortraitEditFragment) fragment).setUndoEnabled(true);
                        ((PortraitEditFragment) fragment).setRedoEnabled(false);
                    }
                    break;
            }
            invalidate();
        } else {
            // Every event is fed to the two-finger detector so pinch zoom works alongside the pan
            // below.
            scaleDetector.onTouchEvent(event);
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    touchActive = true;
                    int idx = event.getActionIndex();
                    // The drag origin is fixed at the press and is not updated on move, so each
                    // move gives the total offset since ACTION_DOWN.
                    lastTouchPoint = new PointF(event.getX(idx), event.getY(idx));
                    touchPointerId = event.getPointerId(idx);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Panning stops while more than one finger is down or after a second finger
                    // cleared touchActive.
                    if (!touchActive || event.getPointerCount() > 1) {
                        return true;
                    }
                    int idx = event.findPointerIndex(touchPointerId);
                    if (event.getActionIndex() == idx) {
                        int x = (int) event.getX(idx);
                        int y = (int) event.getY(idx);
                        float dx = x - lastTouchPoint.x;
                        // The vertical delta is reversed (start minus current), so dragging upward
                        // gives a positive value for ScaleUtils.
                        float dy = lastTouchPoint.y - y;
                        // ScaleUtils turns pixel deltas into the translation handed to the GPU
                        // view along with the current scale.
                        translateX = scaleUtils.getXTranslation(dx);
                        translateY = scaleUtils.getYTranslation(dy);
                        gpuImageView.setImageScaleAndTranslation(scaleUtils.getCurrentScale(), translateX, translateY);
                        gpuImageView.requestRender();
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                    if (touchActive) {
                        // The offset reached during the drag becomes the base for the next drag.
                        scaleUtils.setCurrentTranslation(translateX, translateY);
                    }
                    touchActive = true;
                    break;

                // Lifting or adding a finger stops the single-finger pan until the next
                // ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_UP: {
                    touchActive = false;
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    touchActive = false;
                    break;
                }
            }
        }
        return handled;
    }

    /**
     * Maps a view touch through GPU pan and zoom into bitmap pixels and applies the current mode's
     * operation there. Touches outside the displayed image are ignored.
     */
    private void applyBrushAt(final org.opencv.core.Point pt) {
        // Image centre on screen: the view centre moved by the accumulated translation times half
        // the view size, with y reversed.
        float vtX = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
        float vtY = centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
        // Corners are the centre plus or minus half the displayed image, which is the bitmap size
        // divided by the fit scale and multiplied by the GPU zoom.
        float corner00x = vtX - imageWidth / 2f * scaleUtils.getCurrentScale() / scaleX;
        float corner00y = vtY - imageHeight / 2f * scaleUtils.getCurrentScale() / scaleY;
        float corner11x = vtX + imageWidth / 2f * scaleUtils.getCurrentScale() / scaleX;
        float corner11y = vtY + imageHeight / 2f * scaleUtils.getCurrentScale() / scaleY;

        // Skipping the dirt (dots beyond the viewport)
        if (!(pt.x < corner00x || pt.y < corner00y || pt.x > corner11x || pt.y > corner11y)) {
            // Example: view 1000x1000, image 2000x1000, fit scale 2, zoom 1 and no pan give
            // corners x 0..1000, y 250..750. A touch at (600, 500) gives an offset of (600, 250).
            float px = (float) pt.x - corner00x;
            float py = (float) pt.y - corner00y;

            // Dividing out the zoom and multiplying by the fit scale gives bitmap pixels; the
            // example above reaches (1200, 500).
            float fx = (px / scaleUtils.getCurrentScale() * scaleX);
            float fy = (py / scaleUtils.getCurrentScale() * scaleY);

            // Magic
            switch (touchMode) {
                // Only the four editing modes call the filter. Zoom mode never reaches here
                // because handleMagicBrushTouch sends it to the pan branch.
                case TOUCH_MAGIC_BRUSH:
                    maskFilter.magicBrush(fx, fy);
                    break;
                case TOUCH_MAGIC_ERASE:
                    maskFilter.magicErase(fx, fy);
                    break;
                case MANUAL_SELECT_MODE:
                    maskFilter.manualSelect(fx, fy);
                    break;
                case MANUAL_ERASE_MODE:
                    maskFilter.manualErase(fx, fy);
                    break;
            }
            // The mask is copied and published after every sample, so the stroke appears while the
            // finger moves.
            maskFilter.getMask(maskMat);
            syncMaskToBitmap();
        }
    }

    /**
     * Copies maskMat into displayBitmap and publishes it.
     */
    private void syncMaskToBitmap() {
        // On API 23 and above the single-channel mask is copied straight into the bitmap.
        if (Utils.isApi23OrAbove()) {
            org.opencv.android.Utils.matToBitmap(maskMat, displayBitmap);
        } else {
            displayMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, displayMat, Imgproc.COLOR_GRAY2RGBA);
            org.opencv.android.Utils.matToBitmap(displayMat, displayBitmap);
            displayMat.release();
        }
        updateDisplay(false);
    }

    /**
     * One finger moves the current filter or overlay; two-finger rotate and scale arrive through
     * GestureHandler, fed by the detector call below.
     */
    private boolean handleTransformTouch(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                touchActive = true;
                lastX = event.getX();
                lastY = event.getY();
                activePointerId = event.getPointerId(0);
                // Each drag is bracketed by beginOption and finishOption for TRANSFORM in the view
                // model.
                EditorViewModel.getInstance().beginOption(FilterCreater.OptionType.TRANSFORM);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!touchActive) {
                    return true;
                }
                // Moves are read from the pointer that started the drag. A missing pointer index
                // (-1) skips the step.
                int idx = event.findPointerIndex(activePointerId);
                if (idx != -1) {
                    float x = event.getX(idx);
                    float y = event.getY(idx);
                    float dx = x - lastX;
                    float dy = y - lastY;

                    // Dividing by zoom keeps the image moving with the finger when zoomed in.
                    dx = dx / zoomFactor;
                    dy = dy / zoomFactor;

                    // The delta is then made a fraction of the view size. Example: 100 px at zoom
                    // 2 in a 1000 px wide view gives 0.05.
                    dx /= viewWidth;
                    dy /= viewHeight;
                    EditorViewModel.getInstance().translate(transformMode, dx, dy);
                    refreshTransform(true);
                    // lastX and lastY move to the current point, so each move sends only the step
                    // since the previous event.
                    lastX = x;
                    lastY = y;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                // After a second finger touchActive is false, so this lift does not call
                // finishOption.
                if (!touchActive) {
                    return true;
                }
                activePointerId = -1;
                EditorViewModel.getInstance().finishOption(FilterCreater.OptionType.TRANSFORM);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                touchActive = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
        }
        return true;
    }

    /**
     * Tells the view model the transform changed. A redraw is requested only for user-driven
     * changes.
     */
    private void refreshTransform(boolean userChange) {
        EditorViewModel.getInstance().notifyTransformChanged();
        if (userChange) {
            invalidate();
        }
    }

    protected boolean previewEnabled() {
        return previewEnabled;
    }

    /**
     * Two-finger handling: in eraser mode it zooms the GPU view; otherwise, when transform is
     * allowed, it rotates and scales the filter through the view model.
     */
    private class GestureHandler extends TwoFingerGestureDetector.EmptyGestureListener {
        /**
         * Previous and current pinch focus points, used to get the rotation angle of each step.
         */
        private Vector2D startPoint = new Vector2D(), currentPoint = new Vector2D();

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        /**
         * In eraser mode the first scale factor goes to ScaleUtils, and the GPU view is only
         * updated when updateScaleFactor returns true. In transform mode the focus point is stored
         * as the rotation start.
         */
        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector twoFingerGestureDetector) {
            if (isEraserMode()) {
                if (scaleUtils.updateScaleFactor(twoFingerGestureDetector.getScaleFactor())) {
                    gpuImageView.setImageScaleAndTranslation(scaleUtils.getCurrentScale(), scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
                    gpuImageView.requestRender();
                }
                return true;
            }
            if (canTransform()) {
                startPoint.set(twoFingerGestureDetector.getFocusX(), twoFingerGestureDetector.getFocusY());
            }
            return true;
        }

        /**
         * Zooms the GPU view in eraser mode, or applies incremental rotation and scale in
         * transform mode.
         */
        @Override
        public boolean onScale(TwoFingerGestureDetector twoFingerGestureDetector) {
            if (isEraserMode()) {
                // The factor is multiplied in on every step, so the zoom grows or shrinks over the
                // whole gesture.
                zoomFactor *= twoFingerGestureDetector.getScaleFactor();
                if (zoomFactor < 4f) {
                    scaleUtils.setCurrentFactor(zoomFactor);
                    gpuImageView.setImageScaleAndTranslation(zoomFactor, scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
                    gpuImageView.requestRender();
                } else {
                    // Above the cap the factor is held at 4 and the GPU view keeps its last frame.
                    // For example 3.5 * 1.2 = 4.2 is stored as 4.
                    zoomFactor = 4f;
                    scaleUtils.setCurrentFactor(zoomFactor);
                }
            } else if (canTransform()) {
                currentPoint.set(twoFingerGestureDetector.getFocusX(), twoFingerGestureDetector.getFocusY());
                // Angle from Vector2D.angleBetween between the previous and the current focus
                // point.
                float angle = Vector2D.angleBetween(startPoint, currentPoint);
                EditorViewModel.getInstance().rotateAndScale(transformMode, angle, twoFingerGestureDetector.getScaleFactor(), aspectRatio);
                // The start point moves to the current one, so each call sends only the rotation
                // since the last step.
                startPoint.set(currentPoint.x, currentPoint.y);
                refreshTransform(true);
                // The transform option is finished after every scale step, not only when the pinch
                // ends.
                EditorViewModel.getInstance().finishOption(FilterCreater.OptionType.TRANSFORM);
            }
            return true;
        }

        /**
         * When a pinch ends in eraser mode, zoom below 1 snaps back to 1 with the pan reset. The
         * GPU view is then updated.
         */
        @Override
        public void onScaleEnd(TwoFingerGestureDetector twoFingerGestureDetector) {
            super.onScaleEnd(twoFingerGestureDetector);
            if (isEraserMode()) {
                if (zoomFactor < 1) {
                    zoomFactor = 1;
                    scaleUtils.reset();
                }
                gpuImageView.setImageScaleAndTranslation(zoomFactor, scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
                // Sends the same radius again so the filter receives the square root of the new
                // scale. At scale 4 the second argument becomes 2.
                setBrushRadius(brushRadius);
                gpuImageView.requestRender();
            }
        }
    }
}
