/*
 * Overlays the photo with a spot-healing tool. It draws a source circle and a target circle joined
 * by an arrow, and the target circle previews the source pixels; applying copies the source region
 * onto the target through a SpotFillFilter. One-finger touches either drag the nearer circle
 * (CIRCLE_MODE) or pan a GPUImageView that shows the image underneath (ZOOM_MODE), and pinches
 * zoom that view or resize the brush. View points are mapped to bitmap pixels from the fit scale
 * set in onSizeChanged plus the shared zoomScale, panX and panY, which are also pushed to the
 * GPUImageView. Fills run on a single-thread executor under this view's lock, then refreshBitmap
 * copies the filter's image into editedBitmap and updates the GPU view and the host fragment.
 */
package com.altarel.photo.filter.editor.view.selfieviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.DoneCallback;
import app.callback.EndCallback;
import app.callback.FirstActionListener;
import app.callback.LoadCallback;

import com.lightx.jni.SpotFillFilter;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.concurrent.ExecutorService;

import app.auth.TwoFingerGestureDetector;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class HealingView extends View implements View.OnTouchListener, View.OnClickListener {

    /**
     * Chooses what a one-finger drag and a pinch act on: ZOOM_MODE pans and zooms the
     * GPUImageView, while CIRCLE_MODE moves a circle and resizes the brush.
     */
    public static enum SelectionMode {
        ZOOM_MODE,
        CIRCLE_MODE
    }

    protected Handler mainHandler;
    /**
     * RGB copy of the input bitmap that setBitmap hands to spotFillFilter as its starting image.
     */
    private Mat rgbMat;
    private TwoFingerGestureDetector scaleDetector;
    private Paint circlePaint;
    private Path circlePath;
    private Path magnifierPath;
    private PhotoEditorBaseActivity activity;
    private Bitmap bitmap;
    /**
     * Mirrors the filter's current image after every fill or undo; both the target-circle preview
     * and the magnifier sample from it.
     */
    private Bitmap editedBitmap;
    private boolean isTouching = false;
    private PointF lastTouchPoint = new PointF(0, 0);
    private PointF touchDownPoint = new PointF(0, 0);
    /**
     * Id of the finger that started the gesture; ACTION_MOVE only follows this pointer.
     */
    private int pointerId = -1;
    private int circleWidth;
    private int circleHeight;
    private float centerX = 0;
    private float centerY = 0;
    /**
     * Bitmap pixels per view pixel at zoom 1, so dividing a bitmap length by it gives view pixels;
     * onSizeChanged sets both axes to the same value.
     */
    private float bitmapToViewScaleX = 1.0f;
    private float bitmapToViewScaleY = 1.0f;
    private float zoomScale = 1f;
    /**
     * Multiplies baseRadius to give radius; circle-mode pinches keep it between minBrushScale and
     * maxBrushScale.
     */
    private float brushScale = 1f;
    /**
     * Upper bound for zoomScale; onScale clamps to it.
     */
    private float maxZoomScale = 3.0f;
    /**
     * Starts at 1 and is raised to the current zoom when a zoom gesture ends, so the brush can
     * grow as far as the image has been zoomed.
     */
    private float maxBrushScale = 1;
    private float minBrushScale = 0.5f;
    /**
     * Pan in units of half the view size, which is what setImageScaleAndTranslation receives: 1
     * shifts the image half a view width right, and positive panY shifts it up.
     */
    private float panX = 0;
    private float panY = 0;
    private int viewWidth;
    private int viewHeight;
    /**
     * Both centres are in view pixels. onSizeChanged replaces them, and ACTION_MOVE edits them in
     * place.
     */
    private PointF sourcePoint = new PointF(0, 0);
    private PointF targetPoint = new PointF(0, 0);
    /**
     * 0 when the source circle is being dragged or magnified, 1 for the target circle.
     */
    private int activeCircleIndex = 0;
    private float baseRadius = 0;
    private float radius = 0;
    /**
     * Pan shown while a zoom-mode drag is in progress; it becomes panX/panY only on ACTION_UP.
     */
    private float pendingPanX = 0;
    private float pendingPanY = 0;
    private int bitmapWidth;
    private int bitmapHeight;
    private View optionsView;
    /**
     * A single thread, so fills run one at a time in the order they are submitted.
     */
    private ExecutorService executor;
    /**
     * While true, onDraw draws nothing and applySpot does nothing.
     */
    private boolean isIdle = true;
    private GPUImageView gpuImageView;
    /**
     * Hides the magnifier; it is cleared on ACTION_DOWN and set again when a finger lifts or the
     * detector reports a tap.
     */
    private boolean cursorHidden = true;
    /**
     * Lets endFirstTouch fire at most once until undo re-arms it.
     */
    protected boolean firstTouchEnabled = true;
    private boolean firstActionPending = true;
    /**
     * Id of the one options TextView that is visible, either the help hint or the apply button.
     */
    private int activeHelpTextId = R.id.spot_help_text;
    private SelectionMode selectionMode;
    private ToolFragment fragment;

    // listeners
    private LoadCallback undoCompleteListener;
    protected DoneCallback zoomTapListener;
    protected EndCallback firstTouchListener;
    protected FirstActionListener firstActionListener;

    /**
     * Holds the edit history. fill, getImage and undo are each called while holding this view's
     * monitor, so the executor thread and the UI thread never use it at the same time.
     */
    SpotFillFilter spotFillFilter;

    public HealingView(Context context, final ToolFragment fragment, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a PhotoEditorBaseActivity, because dialogs, the inflater, the
        // display metrics and runOnUiThread all come from it.
        this.activity = (PhotoEditorBaseActivity) context;
        this.fragment = fragment;
        // Lets background work and the first-touch callbacks post back to the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());

        // Keeps onDraw running for this overlay; the image itself is rendered by the GPUImageView
        // behind it.
        setWillNotDraw(false);
        setOnTouchListener(this);
        // The detector gets every touch event first (see onTouch), so pinches and taps are handled
        // alongside the one-finger switch.
        scaleDetector = new TwoFingerGestureDetector(context, new ScaleGestureHandler());

        executor = ExecutorFactory.newSingleThreadExecutor();
    }

    /**
     * Sets up the 2 dp white outline paint and two circle paths of diameter circleWidth at the
     * view's top-left. The magnifier path is kept, but onDraw replaces circlePath on every frame.
     * It needs circleWidth, so setBitmap calls it last.
     */
    private void initPaints() {

        this.circlePaint = new Paint();
        float strokeWidth = Utils.dpToPixelsWithContext(activity, 2);

        this.circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.circlePaint.setColor(Color.argb(255, 255, 255, 255));
        this.circlePaint.setStyle(Paint.Style.STROKE);
        this.circlePaint.setStrokeWidth(strokeWidth);

        this.circlePath = new Path();
        this.circlePath.addCircle(circleWidth / 2, circleHeight / 2, circleWidth / 2, Path.Direction.CCW);

        this.magnifierPath = new Path();
        this.magnifierPath.addCircle(circleWidth / 2, circleHeight / 2, circleWidth / 2, Path.Direction.CCW);
    }

    /**
     * Clears firstActionPending and, only when a firstActionListener is set, switches the visible
     * text to the apply button on the next main-loop pass. The direct updateHelpVisibility call
     * below still shows whatever id is current.
     */
    private void showApplyState() {
        firstActionPending = false;
        if (firstActionListener != null) {
            mainHandler.post(() -> {
                activeHelpTextId = R.id.tv_apply_spot;
                updateHelpVisibility();
            });
        }
        updateHelpVisibility();
    }

    /**
     * Clears the flag before posting, so the listener fires once per arming.
     */
    private void endFirstTouch() {
        firstTouchEnabled = false;
        if (firstTouchListener != null) {
            mainHandler.post(() -> {
                firstTouchListener.onEnd();
            });
        }
    }

    /**
     * Dismisses the loading dialog at once. After 100 ms it ends the first-touch phase if that is
     * still active, then sets the view idle so the circles disappear on the next draw.
     */
    private void scheduleTouchReset() {
        activity.dismissLoadingDialog();
        mainHandler.postDelayed(() -> {
            if (firstTouchEnabled) {
                endFirstTouch();
            }
            isIdle = true;
            invalidate();
        }, 100);
    }

    /**
     * Inflates the options strip at 95 dp high and shows only the TextView that matches
     * activeHelpTextId, so a rebuilt strip keeps the current state. Only the apply text gets a
     * click listener, and that listener is this view.
     */
    private void createOptionsView() {
        LinearLayout.LayoutParams optionsParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPixelsWithContext(activity, 95));
        optionsView = activity.getLayoutInflater().inflate(R.layout.spot_view_options, null);
        optionsView.setLayoutParams(optionsParams);

        TextView helpText = optionsView.findViewById(R.id.spot_help_text);
        TextView applyText = optionsView.findViewById(R.id.tv_apply_spot);
        helpText.setVisibility(activeHelpTextId == R.id.spot_help_text ? View.VISIBLE : View.GONE);
        applyText.setVisibility(activeHelpTextId == R.id.tv_apply_spot ? View.VISIBLE : View.GONE);

        applyText.setOnClickListener(this);
    }

    private boolean canUndo() {
        return spotFillFilter != null && spotFillFilter.canUndo();
    }

    /**
     * Reads optionsView, so it can only run after getPopulatedView has built that view.
     */
    private void updateHelpVisibility() {
        TextView helpText = optionsView.findViewById(R.id.spot_help_text);
        TextView applyText = optionsView.findViewById(R.id.tv_apply_spot);
        helpText.setVisibility(activeHelpTextId == R.id.spot_help_text ? View.VISIBLE : View.GONE);
        applyText.setVisibility(activeHelpTextId == R.id.tv_apply_spot ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the activity's loading dialog while a fill is queued; scheduleTouchReset dismisses it.
     */
    private void lockEditor() {
        activity.showDefaultLoadingDialog(false);
    }

    /**
     * Copies the filter's three-channel image out under the lock and converts it to RGBA, because
     * editedBitmap is four-channel. It then hands the same bitmap to the GPUImageView and updates
     * the fragment's controls. Both Mats are released each time because they are created on every
     * call.
     */
    private void refreshBitmap() {
        Mat rgb = new Mat();
        synchronized (this) {
            spotFillFilter.getImage(rgb);
        }

        Mat rgba = new Mat();
        Imgproc.cvtColor(rgb, rgba, Imgproc.COLOR_RGB2RGBA);
        org.opencv.android.Utils.matToBitmap(rgba, editedBitmap);
        rgb.release();
        rgba.release();

        gpuImageView.resetImage(editedBitmap);
        gpuImageView.requestRender();

        refreshFragment();
    }

    /**
     * Redraws from the filter's current state and hides the circles.
     */
    public void reset() {
        refreshBitmap();
        isIdle = true;
        invalidate();
    }

    /**
     * Queues one fill from the source circle to the target circle. The job maps both centres and
     * the radius from view pixels to bitmap pixels, then refreshes the bitmap on the UI thread. It
     * does nothing while the circles are hidden.
     */
    public void applySpot() {

        if (isIdle) {
            return;
        }

        lockEditor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The displayed image centre is the view centre plus the pan; pan is in half-view
                // units, with y pointing up.
                float halfViewWidth = viewWidth / 2.0f;
                float halfViewHeight = viewHeight / 2.0f;
                float tx = centerX + panX * halfViewWidth;
                float ty = centerY - panY * halfViewHeight;
                // Left edge of the displayed bitmap in view pixels. Example: bitmap 2000×3000 in a
                // 1000×2000 view gives a fit scale of 2, so at zoom 1 with no pan the image spans
                // 1000×1500 view px and its top-left sits at (0, 250).
                float bitmapLeft = tx - bitmapWidth / 2.0f * zoomScale / bitmapToViewScaleX;
                float bitmapTop = ty - bitmapHeight / 2.0f * zoomScale / bitmapToViewScaleY;

                // Converting a view point to a bitmap pixel means subtracting the image's top-left
                // and multiplying by scale/zoom. In the example above, the view centre (500, 1000)
                // maps to (500, 750) × 2 = (1000, 1500), the bitmap centre.
                float fromX = sourcePoint.x - bitmapLeft;
                float fromY = sourcePoint.y - bitmapTop;
                fromX = fromX / zoomScale * bitmapToViewScaleX;
                fromY = fromY / zoomScale * bitmapToViewScaleY;

                float toX = targetPoint.x - bitmapLeft;
                float toY = targetPoint.y - bitmapTop;
                toX = toX / zoomScale * bitmapToViewScaleX;
                toY = toY / zoomScale * bitmapToViewScaleY;
                // Converts view lengths to bitmap lengths; it is applied to the radius so the
                // filled square matches the drawn circle.
                float scaleToBitmap = bitmapToViewScaleX / zoomScale;
                float scaleToBitmapY = bitmapToViewScaleY / zoomScale;

                // If either centre lies outside the bitmap, the job returns without filling or
                // refreshing.
                if (fromX < 0 || fromX > bitmap.getWidth() || fromY < 0 || fromY > bitmap.getHeight()) {
                    return;
                }
                if (toX < 0 || toX > bitmap.getWidth() || toY < 0 || toY > bitmap.getHeight()) {
                    return;
                }

                synchronized (HealingView.this) {
                    // Arguments are the source square (left, top, width, height) followed by the
                    // target square of the same size, each side 2 × radius in bitmap pixels,
                    // truncated to int.
                    spotFillFilter.fill(
                            (int) (fromX - radius * scaleToBitmap),
                            (int) (fromY - radius * scaleToBitmapY),
                            (int) (radius * 2 * scaleToBitmap),
                            (int) (radius * 2 * scaleToBitmapY),
                            (int) (toX - radius * scaleToBitmap),
                            (int) (toY - radius * scaleToBitmapY),
                            (int) (radius * 2 * scaleToBitmap),
                            (int) (radius * 2 * scaleToBitmapY));
                }
                // Bitmap and GPU view updates happen on the UI thread, after the fill has released
                // the lock.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshBitmap();
                    }
                });
            }
        });
        // Runs on the calling thread right after the job is queued, not when the fill ends.
        scheduleTouchReset();
    }

    public void setCircleMode() {
        this.selectionMode = SelectionMode.CIRCLE_MODE;
    }

    public void setZoomMode() {
        this.selectionMode = SelectionMode.ZOOM_MODE;
    }

    /**
     * Undo does nothing unless canUndo() reports true. When it turns false after undoing, the listener
     * fires and the first-touch flow is re-armed.
     */
    public void undo() {
        // Holding the lock for the whole sequence keeps a queued fill from landing between the
        // undo and the refresh. refreshBitmap takes the same monitor again, which Java allows
        // because the lock is reentrant.
        synchronized (this) {
            if (spotFillFilter != null && spotFillFilter.canUndo()) {
                spotFillFilter.undo();
                refreshBitmap();
                isIdle = true;
                invalidate();
                if (!spotFillFilter.canUndo()) {
                    if (undoCompleteListener != null) {
                        undoCompleteListener.onLoaded();
                    }
                    firstTouchEnabled = true;
                }
            }
        }
    }

    /**
     * The host fragment must be an EditorFragment. Its undo icon follows whether the filter still
     * has history.
     */
    public void refreshFragment() {
        ((EditorFragment) fragment).setBusy(false);
        ((EditorFragment) fragment).setApplyEnabled(true);
        ((EditorFragment) fragment).updateUndoIcon(canUndo());
    }

    /**
     * Builds a fresh options strip on each call and keeps it for later help-text updates.
     */
    public View getPopulatedView() {
        createOptionsView();
        return optionsView;
    }

    @Override
    public void onClick(View v) {
        // Applies first, then restores the hint text in place of the apply button.
        applySpot();
        activeHelpTextId = R.id.spot_help_text;
        updateHelpVisibility();
    }

    private class ScaleGestureHandler extends TwoFingerGestureDetector.EmptyGestureListener {

        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector detector) {
            // Accepting the gesture start is what lets onScale and onScaleEnd receive the pinch.
            return true;
        }

        @Override
        public boolean onScale(TwoFingerGestureDetector detector) {
            if (selectionMode == SelectionMode.ZOOM_MODE) {
                // The zoom compounds: two pinches at factor 1.5 give 2.25.
                zoomScale *= detector.getScaleFactor();
                if (zoomScale < maxZoomScale) {
                    gpuImageView.setImageScaleAndTranslation(zoomScale, panX, panY);
                    gpuImageView.requestRender();
                    // While zooming in, the brush grows by the same factor, so the circle keeps
                    // covering about the same bitmap area.
                    if (brushScale < maxZoomScale) {
                        brushScale *= detector.getScaleFactor();
                        radius = baseRadius * brushScale;
                    }
                } else {
                    // Past the limit, zoom is clamped to 3 and the brush cap is raised to match.
                    // The GPU view keeps its last valid scale.
                    zoomScale = maxZoomScale;
                    maxBrushScale = maxZoomScale;
                }

            } else {
                // Example: with maxBrushScale 2 after zooming to 2, a factor-3 pinch from
                // brushScale 1 stops at 2, i.e. a radius of 2 × baseRadius.
                brushScale *= detector.getScaleFactor();
                if (brushScale > maxBrushScale) {
                    brushScale = maxBrushScale;
                } else if (brushScale < minBrushScale) {
                    brushScale = minBrushScale;
                }
                radius = baseRadius * brushScale;
            }
            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(TwoFingerGestureDetector detector) {
            super.onScaleEnd(detector);
            if (selectionMode == SelectionMode.ZOOM_MODE) {
                // Zooming out below 1 snaps back to the fitted, unpanned image and resets the
                // brush radius and its cap, because the mapping assumes the image at least fills
                // its fit box.
                if (zoomScale < 1) {
                    zoomScale = 1;
                    panX = 0;
                    panY = 0;
                    pendingPanX = 0;
                    pendingPanY = 0;
                    maxBrushScale = 1;
                    radius = baseRadius;
                    gpuImageView.setImageScaleAndTranslation(zoomScale, 0, 0);
                } else {
                    // After a zoom-in, the brush may grow up to the new zoom level.
                    maxBrushScale = zoomScale;
                    gpuImageView.setImageScaleAndTranslation(zoomScale, panX, panY);
                }
                gpuImageView.requestRender();
            } else {
                invalidate();
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap always leaves zoom mode and shows the circles, ready to be dragged or applied.
            selectionMode = SelectionMode.CIRCLE_MODE;
            cursorHidden = true;
            isIdle = false;
            invalidate();
            if (zoomTapListener != null) {
                zoomTapListener.onDone();
            }
            return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn while idle, so the circles stay hidden until a touch or tap clears
        // isIdle.
        if (isIdle) {
            return;
        }

        canvas.drawCircle(sourcePoint.x, sourcePoint.y, radius, circlePaint);
        canvas.drawCircle(targetPoint.x, targetPoint.y, radius, circlePaint);

        // Unit vector from the source to the target. It is used to start and end the connecting
        // line on the two circle outlines rather than at their centres.
        float deltaY = targetPoint.y - sourcePoint.y;
        float deltaX = targetPoint.x - sourcePoint.x;
        float length = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        float unitY = deltaY / length;
        float unitX = deltaX / length;

        // Direction pointing back toward the source; the two arrowhead strokes fan out ±45° from
        // it at lineEnd.
        float angle = (float) Math.atan2(deltaY, deltaX) + (float) Math.PI;

        PointF lineStart = new PointF(sourcePoint.x + radius * unitX, sourcePoint.y + radius * unitY);
        PointF lineEnd = new PointF(targetPoint.x - radius * unitX, targetPoint.y - radius * unitY);
        // Draw the line
        canvas.drawLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y, circlePaint);

        //Draw the arrowheads
        float arrowSize = radius;
        // Arrowhead at targetPoint
        canvas.drawLine(lineEnd.x, lineEnd.y, lineEnd.x + arrowSize * (float) Math.cos(angle + (float) (Math.PI / 4)),
                lineEnd.y + arrowSize * (float) Math.sin(angle + (float) (Math.PI / 4)), circlePaint);
        canvas.drawLine(lineEnd.x, lineEnd.y, lineEnd.x + arrowSize * (float) Math.cos(angle - (float) (Math.PI / 4)),
                lineEnd.y + arrowSize * (float) Math.sin(angle - (float) (Math.PI / 4)), circlePaint);

        // Rebuilt each frame because the target point and the radius change with every drag or
        // pinch.
        this.circlePath = new Path();
        this.circlePath.addCircle(targetPoint.x, targetPoint.y, radius, Path.Direction.CCW);

        // Same centre as in applySpot, recomputed from the committed pan.
        float orgPosX = centerX + panX * (viewWidth / 2.0f);
        float orgPosY = centerY - panY * (viewHeight / 2.0f);
        // This is the view position of the bitmap's left edge: the displayed
        // image centre (orgPosX) minus half the displayed width. Example: a 2000 px bitmap at
        // bitmapToViewScaleX 2 and zoom 1 spans 1000 view px, so the edge sits 500 px left of the
        // centre.
        float bitmapLeft = orgPosX - (bitmapWidth / 2.0f) * zoomScale / bitmapToViewScaleX;
        float bitmapTop = orgPosY - (bitmapHeight / 2.0f) * zoomScale / bitmapToViewScaleY;

        // Source centre in bitmap pixels, found by the same mapping applySpot uses before filling.
        float fromX = sourcePoint.x - bitmapLeft;
        float fromY = sourcePoint.y - bitmapTop;
        fromX = fromX / zoomScale * bitmapToViewScaleX;
        fromY = fromY / zoomScale * bitmapToViewScaleY;

        // Clipping to the target circle makes the preview round; save and restore keep the clip
        // from affecting later drawing.
        canvas.save();
        canvas.clipPath(this.circlePath);
        float scaleToBitmap = bitmapToViewScaleX / zoomScale;
        float scaleToBitmapY = bitmapToViewScaleY / zoomScale;
        // Square of bitmap pixels around the source, of side 2 × radius in bitmap units, stretched
        // into the target circle's view-pixel square. This previews what a fill would paste there.
        Rect sourceRect = new Rect(
                (int) (fromX - radius * scaleToBitmap),
                (int) (fromY - radius * scaleToBitmapY),
                (int) (fromX + radius * scaleToBitmap),
                (int) (fromY + radius * scaleToBitmapY));
        Rect targetRect = new Rect(
                (int) (targetPoint.x - radius),
                (int) (targetPoint.y - radius),
                (int) (targetPoint.x + radius),
                (int) (targetPoint.y + radius));

        canvas.drawBitmap(editedBitmap, sourceRect, targetRect, null);
        canvas.restore();

        //draw magnified view
        if (!cursorHidden) {
            // Magnifies whichever circle is being dragged; fromX and fromY already hold the source
            // centre.
            if (activeCircleIndex == 1) {
                fromX = targetPoint.x - bitmapLeft;
                fromY = targetPoint.y - bitmapTop;
                fromX = fromX / zoomScale * bitmapToViewScaleX;
                fromY = fromY / zoomScale * bitmapToViewScaleY;
            }
            canvas.save();
            canvas.clipPath(this.magnifierPath);
            // circleWidth/2 bitmap pixels are drawn into a circleWidth view square, so each bitmap
            // pixel covers 2 view pixels. Example: on a 1080 px wide screen, 135 bitmap px fill a
            // 270 px lens.
            sourceRect = new Rect(
                    (int)fromX - circleWidth / 4,
                    (int)fromY - circleHeight / 4,
                    (int)fromX + circleWidth / 4,
                    (int)fromY + circleHeight / 4);
            targetRect = new Rect(0, 0, circleWidth, circleHeight);

            canvas.drawBitmap(editedBitmap, sourceRect, targetRect, null);
            canvas.restore();

            //draw a horizontal line
            canvas.drawLine(circleWidth / 2 - circleWidth / 12, circleHeight / 2,
                    circleWidth / 2 + circleWidth / 12, circleHeight / 2, circlePaint);
            //draw a vertical line
            canvas.drawLine(circleWidth / 2, circleHeight / 2 - circleHeight / 12, circleWidth / 2,
                    circleHeight / 2 + circleHeight / 12, circlePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Paddings are removed so that every size and the centre refer to the content area.
        float wPaddings = this.getPaddingLeft() + this.getPaddingRight();
        float hPaddings = this.getPaddingTop() + this.getPaddingBottom();
        this.viewWidth = (int)(w - wPaddings);
        this.viewHeight = (int)(h - hPaddings);
        // Each scale is bitmap size over view size, and the larger is used for both axes, so the
        // whole bitmap fits. Both rely on setBitmap having set the bitmap sizes first; with zero
        // sizes both scales are zero.
        float scaleX = (float) bitmapWidth / viewWidth;
        float scaleY = (float) bitmapHeight / viewHeight;
        this.bitmapToViewScaleX = scaleX;
        this.bitmapToViewScaleY = scaleY;
        float scale = Math.max(scaleX, scaleY);
        bitmapToViewScaleX = bitmapToViewScaleY = scale;

        this.centerX = this.viewWidth / 2;
        this.centerY = this.viewHeight / 2;
        // The brush scales with the view area. Example: 1080×1920 gives sqrt(2073600 / 90000) =
        // 4.8, so baseRadius is 38.4 px.
        float baseScale = (float) Math.sqrt((double) viewWidth * viewHeight / 90000d);
        baseRadius = baseScale * 8;
        brushScale = 1;
        radius = 1 * baseRadius;
        // Each size change puts the source at the centre and the target 3 radii right and 3 radii
        // down, e.g. 115.2 px each way in the example above.
        sourcePoint = new PointF(centerX, centerY);
        targetPoint = new PointF(sourcePoint.x + radius * 3, sourcePoint.y + radius * 3);
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Fed before the switch, so every event reaches the detector whichever branch handles it.
        scaleDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                isTouching = true;
                // Set on each new gesture, so the apply state is offered again after every
                // circle-mode drag.
                firstActionPending = true;
                cursorHidden = false;
                int index = event.getActionIndex();
                touchDownPoint = new PointF(event.getX(index), event.getY(index));
                lastTouchPoint = new PointF(event.getX(index), event.getY(index));
                pointerId = event.getPointerId(index);
                if (selectionMode == SelectionMode.CIRCLE_MODE) {
                    float x = touchDownPoint.x;
                    float y = touchDownPoint.y;
                    float sourceX = sourcePoint.x;
                    float sourceY = sourcePoint.y;
                    float targetX = targetPoint.x;
                    float targetY = targetPoint.y;
                    // Squared distances are enough to find the nearer circle. On a tie, the target
                    // is chosen.
                    float d1 = (x - sourceX) * (x - sourceX) + (y - sourceY) * (y - sourceY);
                    float d2 = (x - targetX) * (x - targetX) + (y - targetY) * (y - targetY);
                    if (d1 < d2) {
                        activeCircleIndex = 0;
                    } else {
                        activeCircleIndex = 1;
                    }
                    isIdle = false;
                }
                break;
            }
            // A second finger stops one-finger dragging so that a pinch does not also move a
            // circle or pan.
            case MotionEvent.ACTION_POINTER_DOWN:
                isTouching = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // isTouching stays false after a finger lifts, so the remaining finger cannot
                // resume a drag until the next ACTION_DOWN.
                isTouching = false;
                cursorHidden = true;
                break;

            case MotionEvent.ACTION_UP:
                // The pending pan is kept only if the gesture stayed one-finger; otherwise the
                // committed pan is unchanged.
                if (isTouching) {
                    panX = pendingPanX;
                    panY = pendingPanY;
                }
                cursorHidden = true;
                isTouching = true;
                if (selectionMode == SelectionMode.CIRCLE_MODE && firstActionPending) {
                    showApplyState();
                }
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // Only the first finger, and only while one finger is down, drives a drag.
                if (isTouching && event.getPointerCount() <= 1 && event.getActionIndex() == event.findPointerIndex(pointerId)) {
                    int x = (int) event.getX(event.findPointerIndex(pointerId));
                    int y = (int) event.getY(event.findPointerIndex(pointerId));

                    if (selectionMode == SelectionMode.ZOOM_MODE) {
                        // the pan is committed on ACTION_UP
                        pendingPanX = panX + ((x - touchDownPoint.x) / viewWidth) * 2;
                        // Measured from the touch-down point and added to the committed pan, so it
                        // does not pile up across events. Example: in a 1000 px wide view, a 250
                        // px drag right adds 0.5. The y term is inverted because positive panY
                        // moves the image up.
                        pendingPanY = panY + ((touchDownPoint.y - y) / viewHeight) * 2;
                        gpuImageView.setImageScaleAndTranslation(zoomScale, pendingPanX, pendingPanY);
                        gpuImageView.requestRender();
                    } else {
                        // Movement is taken from the previous event, so the circle follows the
                        // finger one step at a time.
                        float deltaX = x - lastTouchPoint.x;
                        float deltaY = y - lastTouchPoint.y;
                        if (activeCircleIndex == 0) {
                            sourcePoint.x += deltaX;
                            sourcePoint.y += deltaY;
                        } else {
                            targetPoint.x += deltaX;
                            targetPoint.y += deltaY;
                        }
                        lastTouchPoint = new PointF(x, y);
                    }

                    invalidate();
                }
                break;

        }
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The magnifier lens is a square a quarter of the screen width on each side.
        this.circleWidth = dm.widthPixels / 4;
        this.circleHeight = circleWidth;
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        this.selectionMode = SelectionMode.CIRCLE_MODE;

        Mat src = new Mat();
        org.opencv.android.Utils.bitmapToMat(bitmap, src);
        rgbMat = new Mat();
        // The filter receives a three-channel copy; the alpha channel is dropped.
        Imgproc.cvtColor(src, rgbMat, Imgproc.COLOR_RGBA2RGB);
        spotFillFilter = new SpotFillFilter();
        spotFillFilter.setImage(rgbMat);

        // Starts as an exact copy of the input and is afterwards refreshed only from the filter.
        editedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Utils.getBitmapConfig(bitmap));
        org.opencv.android.Utils.matToBitmap(src, editedBitmap);
        src.release();

        // Needs circleWidth, so it must follow the size computation above.
        initPaints();
    }

    public void setFirstActionListener(FirstActionListener firstActionListener) {
        this.firstActionListener = firstActionListener;
    }

    public void setFirstTouchListener(EndCallback firstTouchListener) {
        this.firstTouchListener = firstTouchListener;
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public void setUndoCompleteListener(LoadCallback undoCompleteListener) {
        this.undoCompleteListener = undoCompleteListener;
    }

    public void setZoomTapActionListener(DoneCallback zoomTapListener) {
        this.zoomTapListener = zoomTapListener;
    }
}
