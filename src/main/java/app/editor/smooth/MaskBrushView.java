/*
 * Lets the user paint or erase a grayscale mask over a photo shown in a GPUImageView, with pinch
 * zoom and one-finger panning. setBitmap must run first: it builds the native GaussianMaskFilter,
 * the OpenCV Mats and the preview bitmap, and setMode then fills the mask white (mode 0) or clears
 * it. onTouch sends zoom-mode and multi-finger events to a ScaleGestureDetector and pan code. All
 * other events go to paintAt, which maps the point into bitmap pixels and asks the filter to brush
 * or erase. applyMask then copies the filter's mask into previewBitmap and calls the subclass's
 * refreshMask. Undo and redo also go through the filter, and button states are posted to the
 * EditorFragment on the main thread.
 */
package app.editor.smooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.callback.EndCallback;
import app.callback.LoadCallback;
import app.callback.OpacityCallback;
import app.callback.TickCallback;

import com.lightx.jni.GaussianMaskFilter;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public abstract class MaskBrushView
        extends View
        implements View.OnTouchListener, OpacityCallback, UiControlTools.OnTouchModeListener {
    /**
     * Source bitmap size, set in setBitmap; onSizeChanged divides by the view size using these, so
     * if they are still zero then, scaleX and scaleY come out zero.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * Minimum per-axis distance, in view pixels, between painted points for soft brushes; derived
     * in onSizeChanged and capped at 2.
     */
    private float moveThreshold;

    private Bitmap sourceBitmap;
    private TouchMode touchMode;
    private TouchMode defaultTouchMode;
    private GPUImageView gpuImageView;

    /**
     * Owns the editable mask and its undo/redo history; created once, in the first setBitmap call.
     */
    private GaussianMaskFilter maskFilter;
    /**
     * Single-channel 8-bit copy of the mask, refilled from the filter or set directly by
     * fillMaskWhite and clearMask.
     */
    private Mat maskMat;
    private Mat overlayMat;
    /**
     * Receives the mask pixels for subclasses to use in refreshMask; same size and config as the
     * source bitmap.
     */
    protected Bitmap previewBitmap;

    /**
     * Pinch zoom factor; onScale caps it at 4 and onScaleEnd raises anything below 1 back to 1.
     */
    private float zoomScale = 1;
    private boolean touching = false;
    private PointF lastPoint = new PointF(0, 0);
    /**
     * Pointer whose movement drives panning; captured on ACTION_DOWN in the zoom branch.
     */
    private int activePointerId = -1;
    /**
     * Pan computed during the current drag; committed to scaleUtils on ACTION_UP so the next drag
     * starts from it.
     */
    private float translationX = 0;
    private float translationY = 0;
    private float centerX = 0;
    private float centerY = 0;
    /**
     * Bitmap pixels per view pixel at zoom 1; onSizeChanged forces both to the larger ratio so the
     * image fits the view.
     */
    private float scaleX = 1;
    private float scaleY = 1;

    /**
     * Brush cursor box, a quarter of the display width, set in setBitmap and used by
     * initBrushCursor.
     */
    private int cursorWidth;
    private int cursorHeight;
    private Paint brushPaint;
    private Path cursorPath;

    /**
     * Makes firstTouchListener fire once; setMode and a redo that empties the redo stack set it
     * back to true.
     */
    protected boolean firstTouchPending = true;
    protected EndCallback firstTouchListener;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A feather below 1 turns on the move threshold; once setBrushSettings runs, brushFeatherScale
     * replaces zoomScale in the filter parameters.
     */
    private float brushFeather = 1.0f, brushFeatherScale = 1.0f;
    private boolean hasFeatherScale = false;
    private int brushRadius, eraseRadius;

    /**
     * Mode 0 fills the mask white and makes paintAt ignore touches; any other value clears the
     * mask and allows painting.
     */
    protected int mode = 0;
    protected View overlayView = null;
    protected PhotoEditorBaseActivity editorActivity;
    protected ToolFragment editorFragment;
    protected UiControlTools controlTools = null;
    private ScaleUtils scaleUtils;
    private ScaleGestureDetector scaleDetector;
    private boolean multiTouch = false;
    /**
     * Single-thread executor, so mask refreshes submitted by the methods below run one at a time,
     * in submission order.
     */
    private ExecutorService executor;
    protected boolean brushActive = false;

    protected TickCallback touchDownListener;
    protected LayoutInflater layoutInflater;

    public MaskBrushView(
            Context context,
            ToolFragment toolFragment,
            AttributeSet attrs
    ) {
        // Starts both radii at 10; setWillNotDraw(false) lets onDraw run, and the view handles its
        // own touches.
        super(context, attrs);
        editorActivity = (PhotoEditorBaseActivity) context;
        editorFragment = toolFragment;
        layoutInflater = LayoutInflater.from(context);
        setWillNotDraw(false);
        setOnTouchListener(this);
        brushRadius = 10;
        eraseRadius = 10;
        scaleUtils = new ScaleUtils();
        scaleDetector = new ScaleGestureDetector(context, new ZoomListener());
        executor = ExecutorFactory.newSingleThreadExecutor();
    }

    public abstract void beginStroke();

    /**
     * Drops the stroke in progress from the filter and republishes the mask; used when a second
     * finger lands, so a dab made by the first finger does not stay.
     */
    private void revertMask() {
        touching = false;
        if (maskFilter != null) {
            maskFilter.cancelStroke(maskMat);
            applyMask();
        }
    }

    /**
     * Sets the local mask to 255 at preview size and writes it to previewBitmap; the filter's own
     * mask is not changed here. For SelfieSmoothView and SmoothToolView, the refresh runs on the
     * executor behind a loading dialog, and the first-touch callback fires after it.
     */
    private void fillMaskWhite() {
        maskMat.create(previewBitmap.getHeight(), previewBitmap.getWidth(), CvType.CV_8UC1);
        maskMat.setTo(new Scalar(255));

        overlayMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, overlayMat, Imgproc.COLOR_GRAY2BGRA);
        Utils.matToBitmap(maskMat, previewBitmap);

        initBrushCursor();
        if (this instanceof SelfieSmoothView || this instanceof SmoothToolView) {
            editorActivity.showDefaultLoadingDialog(false);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    refreshMask(true);
                    notifyFirstTouch();
                    editorActivity.dismissLoadingDialog();
                }
            });
        }
        else {
            refreshMask(true);
            notifyFirstTouch();
        }
    }

    /**
     * Pulls the current mask from the filter. On API 23 or above the gray Mat goes straight into
     * the bitmap; below that it goes through a BGRA copy, which is released afterwards.
     * refreshMask(false) then lets the subclass redraw.
     */
    private void applyMask() {
        maskFilter.getMask(maskMat);
        if (com.altarel.photo.filter.editor.util.Utils.isApi23OrAbove()) {
            Utils.matToBitmap(maskMat, previewBitmap);
        } else {
            overlayMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, overlayMat, Imgproc.COLOR_GRAY2BGRA);
            Utils.matToBitmap(overlayMat, previewBitmap);
            overlayMat.release();
        }
        refreshMask(false);
    }

    /**
     * Same steps as fillMaskWhite but fills with 0 and does not fire the first-touch callback.
     */
    private void clearMask() {
        maskMat.create(previewBitmap.getHeight(), previewBitmap.getWidth(), CvType.CV_8UC1);
        maskMat.setTo(new Scalar(0));
        overlayMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, overlayMat, Imgproc.COLOR_GRAY2BGRA);
        Utils.matToBitmap(maskMat, previewBitmap);

        initBrushCursor();

        if (this instanceof SelfieSmoothView || this instanceof SmoothToolView) {
            editorActivity.showDefaultLoadingDialog(false);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    refreshMask(true);
                    editorActivity.dismissLoadingDialog();
                }
            });
        }
        else {
            refreshMask(true);
        }
    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void onUndoEnabledChanged(boolean enabled) {
    }

    public void onRedoVisibilityChanged(boolean enabled) {
    }

    public void onUndoVisibilityChanged(boolean enabled) {
    }

    public void onRedoEnabledChanged(boolean enabled) {
    }

    @Override
    public void onTouchModeChanged(TouchMode mode, boolean on) {
        switch (mode) {
            case TOUCH_BRUSH:
                defaultTouchMode = touchMode = TouchMode.TOUCH_BRUSH;
                enableDrawing(on);
                break;
            case TOUCH_ERASE:
                defaultTouchMode = touchMode = TouchMode.TOUCH_ERASE;
                enableDrawing(on);
                break;
            case TOUCH_ZOOM:
                touchMode = TouchMode.TOUCH_ZOOM;
                break;
        }
    }

    @Override
    public void onOpacityChanged(int opacity) {
        int brushSize = 1;
        if (opacity == 0) {
            brushSize = 1;
        } else if (opacity == 100) {
            brushSize = 20;
        } else {
            brushSize = (int) Math.ceil((float) opacity * 20 / 100);
        }
        setBrushRadius(brushSize);
        setEraseRadius(brushSize);
    }

    protected abstract void cancelStroke();
    protected abstract void refreshMask(boolean clear);

    public TouchMode getDefaultTouchMode() {
        return defaultTouchMode;
    }

    public abstract int getLevel();

    public int getMode() {
        return mode;
    }

    public TouchMode getTouchMode() {
        return touchMode;
    }

    public abstract void resetState();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w - (getPaddingLeft() + getPaddingRight());
        viewHeight = h - (getPaddingTop() + getPaddingBottom());
        scaleUtils.setViewDimen(viewWidth, viewHeight, bitmapWidth, bitmapHeight);
        scaleX = (float) bitmapWidth / viewWidth;
        scaleY = (float) bitmapHeight / viewHeight;
        scaleX = scaleY = Math.max(scaleX, scaleY);
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        moveThreshold = bitmapWidth > bitmapHeight ? bitmapWidth / 100 : bitmapHeight / 100;
        moveThreshold /= scaleX;
        moveThreshold = moveThreshold > 2 ? 2 : moveThreshold;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Masking to the low byte drops the pointer index, so POINTER_DOWN and POINTER_UP match
        // whichever finger they come from.
        int action = event.getAction() & 0xFF;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
                // When a multi-finger gesture ends, the last UP returns early. The paint branch's
                // UP handling (maskFilter.endStroke(), undo/redo buttons, first-touch callback) is skipped
                // for it.
                if (multiTouch) {
                    multiTouch = false;
                    touching = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                // By operator precedence, the mask reverts unless the view is a SmoothToolView or
                // SelfieSmoothView in mode 0.
                if (!(this instanceof SmoothToolView) && !(this instanceof SelfieSmoothView) || mode != 0)
                    revertMask();
                break;
        }

        // A second pointer outside zoom mode cancels the subclass's stroke; for SelfieTeethView
        // this also uses up the one-time first-touch callback.
        if (event.getPointerCount() > 1) {
            if (touchMode != TouchMode.TOUCH_ZOOM) {
                cancelStroke();
                if (firstTouchPending && this instanceof SelfieTeethView) {
                    firstTouchPending = false;
                    if (firstTouchListener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                firstTouchListener.onEnd();
                            }
                        });
                    }
                }
                invalidate();
            }
        }

        // Zoom mode and any gesture that has had a second finger go to scale and pan handling; all
        // other events paint.
        if (touchMode == TouchMode.TOUCH_ZOOM || multiTouch) {
            scaleDetector.onTouchEvent(event);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    int pointerIndex = event.getActionIndex();
                    lastPoint = new PointF(event.getX(pointerIndex),
                            event.getY(pointerIndex));
                    activePointerId = event.getPointerId(pointerIndex);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    touching = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Pans only while a single finger is down; dx and dy are taken from the DOWN
                    // position, which is not updated on move, so each step sets the total drag
                    // offset, and dy has its sign reversed relative to dx.
                    if (touching && event.getPointerCount() == 1) {
                        int pointerIndex1 = event.findPointerIndex(activePointerId);
                        if (event.getActionIndex() != pointerIndex1)
                            break;
                        int touchX = (int) event.getX(pointerIndex1);
                        int touchY = (int) event.getY(pointerIndex1);
                        float dx = touchX - lastPoint.x;
                        float dy = lastPoint.y - touchY;
                        translationX = scaleUtils.getXTranslation(dx);
                        translationY = scaleUtils.getYTranslation(dy);
                        gpuImageView.setImageScaleAndTranslation(zoomScale, translationX, translationY);
                        gpuImageView.requestRender();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Commits the pan only if the drag was not broken by a second finger.
                    if (touching)
                        scaleUtils.setCurrentTranslation(translationX, translationY);
                    if (multiTouch)
                        multiTouch = false;
                    touching = true;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    touching = false;
                    break;
            }
        } else {
            // View coordinates are truncated to whole pixels before painting.
            int viewX = (int) event.getX();
            int viewY = (int) event.getY();
            Point screenPoint = new Point(viewX, viewY);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    lastPoint = new PointF(viewX, viewY);
                    // The first dab is painted before beginStroke is called.
                    paintAt(new Point(viewX, viewY));
                    beginStroke();
                    break;
                case MotionEvent.ACTION_UP:
                    // Closes the stroke in the filter's history, which is what undo and redo then
                    // step through.
                    maskFilter.endStroke();
                    if (firstTouchPending && !multiTouch) {
                        firstTouchPending = false;
                        if (firstTouchListener != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    firstTouchListener.onEnd();
                                }
                            });
                        }
                    }

                    // Passes canRedo to updateUndoIcon and canUndo to setRedoState, the same
                    // pairing that notifyRedoAvailable and notifyUndoAvailable use; skipped for
                    // SmoothToolView, SelfieSmoothView and SelfieTeethView in mode 0.
                    if (!multiTouch && (!(this instanceof SmoothToolView) && !(this instanceof SelfieSmoothView) && !(this instanceof SelfieTeethView) || mode != 0)) {
                        ((EditorFragment) editorFragment).updateUndoIcon(maskFilter.canRedo());
                        ((EditorFragment) editorFragment).setRedoState(maskFilter.canUndo());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // soft brushes skip points closer than the threshold to the last painted one
                    if (brushFeather < 1 && touchMode == TouchMode.TOUCH_BRUSH) {
                        // Example with threshold 2 and last point (100,100): (101,102) is skipped,
                        // while (103,100) is painted and becomes the new last point. Hard brushes
                        // paint on every MOVE.
                        if (Math.abs(lastPoint.x - screenPoint.x) > moveThreshold || Math.abs(lastPoint.y - screenPoint.y) > moveThreshold) {
                            paintAt(screenPoint);
                            lastPoint = new PointF(viewX, viewY);
                        }
                    } else {
                        paintAt(screenPoint);
                    }
                    break;
            }

            // Redraws after each painting event.
            invalidate();
        }

        return true;
    }

    // Maps a view point onto the bitmap under the current zoom and pan, then paints or erases there.
    private void paintAt(Point screenPoint) {
        // Mode 0 never paints.
        if (mode == 0)
            return;
        // x0 and y0 are the image centre in view pixels: the accumulated pan, in half-view units,
        // moves the view centre.
        float x0 = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2.0f);
        float y0 = centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2.0f);
        // Half the bitmap in view pixels at the current zoom. With a bitmap 2000 wide, scaleX 2, a
        // view 1000 wide, zoom 1 and no pan, left is 0 and a touch at x 250 maps to bitmap x 500.
        // At zoom 2, left is -500 and the same touch maps to 750.
        float left = x0 - (bitmapWidth / 2.0f * zoomScale / scaleX);
        float top = y0 - (bitmapHeight / 2.0f * zoomScale / scaleY);

        // Touches outside the displayed image are ignored.
        if (screenPoint.x < left || screenPoint.y < top
                || screenPoint.x > x0 + (bitmapWidth / 2.0f * zoomScale / scaleX)
                || screenPoint.y > y0 + (bitmapHeight / 2.0f * zoomScale / scaleY))
            return;

        float x = ((float) screenPoint.x - left) / zoomScale * scaleX;
        float y = ((float) screenPoint.y - top) / zoomScale * scaleY;

        switch (touchMode) {
            case TOUCH_BRUSH:
                maskFilter.brush(x, y, brushFeather);
                break;
            case TOUCH_ERASE:
                maskFilter.erase(x, y, brushFeather);
                break;
        }

        // Every dab copies the whole mask into the preview and calls refreshMask.
        applyMask();
    }

    /**
     * Builds a white, antialiased 4dp outline circle centred in the cursor box, with radius half
     * its width.
     */
    private void initBrushCursor() {
        brushPaint = new Paint();
        float strokeWidth = com.altarel.photo.filter.editor.util.Utils.dpToPixelsWithContext(editorActivity, 4);
        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushPaint.setColor(Color.argb(255, 255, 255, 255));
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(strokeWidth);

        cursorPath = new Path();
        cursorPath.addCircle(cursorWidth / 2,
                cursorHeight / 2,
                cursorWidth / 2,
                Path.Direction.CCW
        );
    }

    /**
     * Posts the callback to the main thread because this can run on the executor; it fires once
     * until firstTouchPending is reset.
     */
    private void notifyFirstTouch() {
        if (firstTouchPending) {
            firstTouchPending = false;
            if (firstTouchListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        firstTouchListener.onEnd();
                    }
                });
            }
        }
    }

    public void onDetach() {
    }

    public void onSetupComplete() {
    }

    /**
     * Returns to the last brush or erase mode and syncs the tool bar if one is attached.
     */
    public void resetTouchMode() {
        touchMode = defaultTouchMode;
        if (controlTools != null)
            controlTools.selectTouchMode(touchMode);
    }

    /**
     * The Mats and the preview bitmap are rebuilt on each call. The filter is created and sized
     * only on the first call; later calls keep the existing filter and its size. Its second
     * parameter is the square root of brushFeatherScale, or of zoomScale if none was set; for
     * example, 4 gives 2.
     */
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        editorActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        cursorHeight = cursorWidth = displaymetrics.widthPixels / 4;
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
        defaultTouchMode = touchMode = TouchMode.TOUCH_BRUSH;

        maskMat = new Mat();
        overlayMat = new Mat();
        previewBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), com.altarel.photo.filter.editor.util.Utils.getBitmapConfig(bitmap));

        if (maskFilter == null) {
            maskFilter = new GaussianMaskFilter();
            maskFilter.setSize(bitmap.getWidth(), bitmap.getHeight());
            if (hasFeatherScale) {
                maskFilter.setBrushParams(brushRadius, (float) Math.sqrt(brushFeatherScale));
                maskFilter.setEraseParams(eraseRadius, (float) Math.sqrt(brushFeatherScale));
            } else {
                maskFilter.setBrushParams(brushRadius, (float) Math.sqrt(zoomScale));
                maskFilter.setEraseParams(eraseRadius, (float) Math.sqrt(zoomScale));
            }
        }
    }

    /**
     * Stores the radius even when there is no filter yet, so setBitmap can apply it later.
     */
    public void setBrushRadius(int radius) {
        brushRadius = radius;
        if (maskFilter != null) {
            if (hasFeatherScale) {
                maskFilter.setBrushParams(radius, (float) Math.sqrt(brushFeatherScale));
            } else {
                maskFilter.setBrushParams(radius, (float) Math.sqrt(zoomScale));
            }
        }
    }

    /**
     * hasFeatherScale stays true from now on, so zoom changes stop changing the filter parameters.
     */
    public void setBrushSettings(int radius, float feather, float scaleFactor) {
        brushFeather = feather;
        hasFeatherScale = true;
        brushFeatherScale = scaleFactor;
        setBrushRadius(radius);
        setEraseRadius(radius);
    }

    public void setEraseRadius(int radius) {
        eraseRadius = radius;
        if (maskFilter != null) {
            if (hasFeatherScale) {
                maskFilter.setEraseParams(radius, (float) Math.sqrt(brushFeatherScale));
            } else {
                maskFilter.setEraseParams(radius, (float) Math.sqrt(zoomScale));
            }
        }
    }

    public void setFirstTouchListener(EndCallback listener) {
        firstTouchListener = listener;
    }

    public void setGPUImageView(GPUImageView imageView) {
        gpuImageView = imageView;
    }

    /**
     * Only reruns refreshMask(true); the level argument is not read in this class.
     */
    public void setLevel(int level) {
        if (this instanceof SelfieSmoothView || this instanceof SmoothToolView) {
            editorActivity.showDefaultLoadingDialog(false);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    refreshMask(true);
                    editorActivity.dismissLoadingDialog();
                }
            });
        }
        else {
            refreshMask(true);
        }
    }

    /**
     * Needs setBitmap to have run, since both branches use maskMat and previewBitmap; it also
     * makes the first-touch callback fire again.
     */
    public void setMode(int mode) {
        this.mode = mode;
        firstTouchPending = true;
        if (mode == 0) {
            fillMaskWhite();
        } else {
            clearMask();
        }
    }

    public void setTouchDownListener(TickCallback listener) {
        touchDownListener = listener;
    }

    /**
     * Without a filter there is no history, so both checks return false.
     */
    protected boolean canUndo() {
        if (maskFilter != null) {
            return maskFilter.canUndo();
        }
        return false;
    }

    protected boolean canRedo() {
        if (maskFilter != null) {
            return maskFilter.canRedo();
        }
        return false;
    }

    public abstract void enableDrawing(boolean b);

    /**
     * Changes only the current mode; the default stays, so resetTouchMode can return to it.
     */
    public void switchToZoom() {
        touchMode = TouchMode.TOUCH_ZOOM;
        if (controlTools != null)
            controlTools.selectTouchMode(touchMode);
    }

    /**
     * Steps the filter back one stroke, posts the new button states, copies the mask into the
     * preview and refreshes the subclass; nothing happens if there is nothing to undo.
     */
    public void undo() {
       if (maskFilter != null) {
            if (maskFilter.canUndo()) {
                maskFilter.undo();
                maskFilter.getMask(maskMat);
                notifyRedoAvailable(maskFilter.canRedo());
                notifyUndoAvailable(maskFilter.canUndo());
                overlayMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
                Imgproc.cvtColor(maskMat, overlayMat, Imgproc.COLOR_GRAY2BGRA);
                Utils.matToBitmap(maskMat, previewBitmap);
                refreshMask(false);
            }
        }
    }

    public void setUndoCompleteListener(LoadCallback listener) {
    }

    public void redo() {
        if (maskFilter != null) {
            if (maskFilter.canRedo()) {
                maskFilter.redo();
                maskFilter.getMask(maskMat);
                notifyRedoAvailable(maskFilter.canRedo());
                notifyUndoAvailable(maskFilter.canUndo());
                overlayMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
                Imgproc.cvtColor(maskMat, overlayMat, Imgproc.COLOR_GRAY2BGRA);
                Utils.matToBitmap(maskMat, previewBitmap);
                refreshMask(false);
                // Once the redo stack is empty, the first-touch callback is allowed to fire again.
                if (!maskFilter.canRedo())
                    firstTouchPending = true;
            }
        }
    }

    /**
     * Posts to the main thread so it can be called from the executor; it expects editorFragment to
     * be an EditorFragment.
     */
    public void notifyUndoAvailable(final boolean available){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((EditorFragment) editorFragment).setRedoState(available);
            }
        });
    }

    public void notifyRedoAvailable(final boolean available){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((EditorFragment) editorFragment).updateUndoIcon(available);
            }
        });
    }
    /**
     * Example: at zoom 3.5, a factor of 1.2 gives 4.2, which is clamped to 4 without a render for
     * that event. When the gesture ends, a zoom below 1 snaps back to 1 and the pan is reset.
     * Radii are resent so zoom-based parameters follow the new zoom.
     */
    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomScale = zoomScale * detector.getScaleFactor();
            if (zoomScale < 4.0f) {
                gpuImageView.setImageScaleAndTranslation(zoomScale, scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
                gpuImageView.requestRender();
            } else {
                zoomScale = 4.0f;
            }
            scaleUtils.setCurrentFactor(zoomScale);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            if (zoomScale < 1) {
                zoomScale = 1;
                scaleUtils.reset();
                gpuImageView.setImageScaleAndTranslation(zoomScale, 0, 0);
            } else {
                gpuImageView.setImageScaleAndTranslation(zoomScale, scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
            }
            if (!hasFeatherScale) {
                setBrushRadius(brushRadius);
                setEraseRadius(eraseRadius);
            }
            gpuImageView.requestRender();
        }

    }
}
