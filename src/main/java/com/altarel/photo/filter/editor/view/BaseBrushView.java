/*
 * Turns touch strokes into an 8-bit mask held by an EdgePreservingMaskFilter, shows that mask
 * while editing, and finally cuts the original photo out with it. initWithBitmap must run first:
 * it records the image size, creates workMat, rgbaMat and displayBitmap, and builds the filter on
 * its first call. In drawing modes onTouch hands each view-space touch point to applyBrushStroke,
 * which maps it into image pixels, calls the filter for the current TouchMode, reads the mask back
 * into workMat and copies it to displayBitmap before the subclass's renderPreview. In TOUCH_ZOOM
 * mode touches instead pinch and pan the GPUImageView through the shared ScaleUtils. Undo, redo
 * and stroke end post button states either to the EditorFragment or to the host activity when no
 * fragment is set.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.callback.CompletionCallback;
import app.callback.OpacityCallback;
import app.callback.PageCallback;
import app.callback.SaveCallback2;
import app.auth.PremiumGate;

import com.lightx.jni.EdgePreservingMaskFilter;
import com.altarel.photo.filter.editor.activities.CutoutOrOriginalActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.portrait.PortraitCutoutActivity;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

abstract public class BaseBrushView extends BaseToolView2 implements View.OnTouchListener, OpacityCallback,
    PageCallback, UiControlTools.OnTouchModeListener
{
    /**
     * Host activity taken from the constructor's context; the cast there throws ClassCastException
     * if the view is built with any other context.
     */
    protected PhotoEditorBaseActivity activity3;
    protected UiControlTools uiControls;
    /**
     * sourceBitmap is the bitmap given to initWithBitmap and fixes the mask size; originalBitmap
     * is the full-size image applyChanges cuts out; displayBitmap has the source size and receives
     * every copy of workMat.
     */
    protected Bitmap sourceBitmap;
    protected Bitmap originalBitmap;
    protected Bitmap displayBitmap;

    /**
     * Source image size in pixels, set by initWithBitmap; onSizeChanged divides by the view size
     * using these, so its fit scale is only right if initWithBitmap ran before layout.
     */
    protected int imageWidth;
    protected int imageHeight;

    /**
     * defaultTouchMode remembers the last drawing mode, so toggleZoom can return to it after
     * TOUCH_ZOOM.
     */
    protected TouchMode touchMode;
    protected TouchMode defaultTouchMode = TouchMode.MANUAL_ERASE_MODE;

    protected GPUImageView gpuImageView;
    /**
     * workMat is the single-channel CV_8UC1 mask at source size; rgbaMat is scratch space for
     * gray-to-RGBA conversion.
     */
    protected Mat workMat;
    protected Mat rgbaMat;

    /**
     * View size minus padding, set in onSizeChanged and used to map touches into image space.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * True from a drawing touch until ACTION_UP or resetStroke; whenever it is true, onTouch has
     * also set touchPoint.
     */
    private boolean touching = false;

    /**
     * pointerDown is set by a second finger and blocks drawing until the next ACTION_UP; dragging
     * gates single-finger panning in zoom mode.
     */
    private boolean pointerDown = false;
    private boolean dragging = false;
    /**
     * Position of the zoom-mode ACTION_DOWN; it is not updated on move, so each pan delta is the
     * total distance from the start of the drag.
     */
    private PointF lastTouch = new PointF(0.0f, 0.0f);
    // The ‘active pointer’ is the one currently moving our object.
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * Cursor size, a quarter of the source width (a 1200 px wide image gives 300), set before
     * initCursor builds its circle.
     */
    private int cursorWidth;
    private int cursorHeight;

    private Paint circlePaint;
    private Path circlePath;

    /**
     * Translation last sent to gpuImageView during a pan; committed to zoomUtils on ACTION_UP.
     */
    private float translateX = 0.0f;
    private float translateY = 0.0f;

    /**
     * Image pixels per view pixel at fit; both axes take the larger ratio so the whole image fits,
     * e.g. a 2000x1000 image in a 1000x1000 view gives 2 and 1, so both become 2. centerX/centerY
     * are the view centre.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float centerX = 0.0f;
    private float centerY = 0.0f;

    /**
     * Set false by the first finished stroke and reset to true by onTouchUp once nothing is left
     * to undo.
     */
    protected boolean firstEdit = true;

    /**
     * Bound to the main looper, so posted runnables reach UI widgets from any thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    // mask
    protected EdgePreservingMaskFilter maskFilter = null;
    /**
     * Last drawing touch in view coordinates.
     */
    Point touchPoint;
    /**
     * RGB copy of the source bitmap given to the filter as its source image.
     */
    private Mat colorMat = null;

    protected boolean hasChanges = false;

    /**
     * Run at the end of initWithBitmap, so it must be registered before that call to fire.
     */
    private CompletionCallback completeListener;

    /**
     * Brush radius and edge strength in the range 1 to 20 as mapped by onOpacityChanged and
     * onPageSelected.
     */
    private int brushRadius;
    private int edgeStrength;

    /**
     * Seek bar positions from 0 to 100 matching the values above; the constructor's 10 maps to 10
     * * 100 / 20 = 50.
     */
    private int brushRadiusProgress;
    private int edgeStrengthProgress;

    /**
     * zoomUtils holds the pinch scale and pan shared by the gesture code, applyBrushStroke and
     * setBrushRadius.
     */
    protected ScaleUtils zoomUtils;
    private ScaleGestureDetector scaleDetector;

    /**
     * Starts with radius and strength 10, i.e. progress 50, which the seek-bar mappings turn back
     * into 10 (ceil(20 * 50 / 100)).
     */
    public BaseBrushView(Context context, ToolFragment fragment, AttributeSet attrs)
    {
        super(context, fragment, attrs);

        isZoom = false;
        activity3 = (PhotoEditorBaseActivity)context;

        // Without this a view that draws nothing by default would skip onDraw.
        setWillNotDraw(false);
        setOnTouchListener(this);

        brushRadius = 10;

        edgeStrength = 10;

        brushRadiusProgress = brushRadius * 100 / 20;
        edgeStrengthProgress = edgeStrength * 100 / 20;

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        zoomUtils = new ScaleUtils();
    }

    /**
     * Feeds pinch factors into zoomUtils and pushes the resulting scale and translation to
     * gpuImageView only when updateScaleFactor reports a change.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // Returning true lets the detector go on sending onScale events for this gesture.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            if (zoomUtils.updateScaleFactor(detector.getScaleFactor()))
            {
                gpuImageView.setImageScaleAndTranslation(zoomUtils.getCurrentScale(),
                    zoomUtils.getScaledXTranslation(), zoomUtils.getScaledYTranslation());
                gpuImageView.requestRender();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            super.onScaleEnd(detector);

            // A pinch that ends below scale 1 snaps back to the default scale and translation.
            if (zoomUtils.getCurrentScale() < 1.0f)
            {
                zoomUtils.reset();
            }

            gpuImageView.setImageScaleAndTranslation(zoomUtils.getCurrentScale(),
                zoomUtils.getScaledXTranslation(), zoomUtils.getScaledYTranslation());

            // The filter's brush size depends on the square root of the zoom scale, so it is
            // refreshed once the pinch settles.
            setBrushRadius(brushRadius);
            gpuImageView.requestRender();
        }
    }

    /**
     * BrushFilterView uses maskFilter.getSmoothMask(); every other subclass uses maskFilter.getRefinedMask().
     */
    public void applyEdgeMask()
    {
        // Both calls take workMat; applyChanges calls this on its worker thread right before
        // resizing workMat to the original size.
        if (this instanceof BrushFilterView) {
            maskFilter.getSmoothMask(workMat);
        } else {
            maskFilter.getRefinedMask(workMat);
        }
    }

    /**
     * Passes workMat to invertMask and then shows workMat through updateBitmapFromMat.
     */
    protected void resetMask()
    {
        maskFilter.invertMask(workMat);
        updateBitmapFromMat();
    }

    /**
     * From API 23 the gray mat is copied straight into displayBitmap; below that it is first
     * expanded to RGBA in rgbaMat, which is released after each use. Ends by re-rendering the
     * preview.
     */
    private void updateBitmapFromMat()
    {
        if (Utils.isApi23OrAbove()) {
            org.opencv.android.Utils.matToBitmap(workMat, displayBitmap);
        } else {
            rgbaMat.create(workMat.rows(), workMat.cols(), CvType.CV_8UC4);

            Imgproc.cvtColor(workMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
            org.opencv.android.Utils.matToBitmap(rgbaMat, displayBitmap);
            rgbaMat.release();
        }

        renderPreview(false);
    }

    /**
     * Same copy as updateBitmapFromMat after re-reading the mask, but without renderPreview, so
     * the caller must render.
     */
    public void updateMaskBitmap()
    {
        maskFilter.getMask(workMat);
        if (Utils.isApi23OrAbove()) {
            org.opencv.android.Utils.matToBitmap(workMat, displayBitmap);
        } else {
            rgbaMat.create(workMat.rows(), workMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(workMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
            org.opencv.android.Utils.matToBitmap(rgbaMat, displayBitmap);
            rgbaMat.release();
        }
    }

    /**
     * Maps a view-space touch into source pixels. Example: view 1000x1000, image 2000x1000, scaleX
     * 2, zoom 1, no pan: bx1 = 500 - 1000/2 = 0, by1 = 500 - 500/2 = 250, so the image spans y 250
     * to 750; a touch at (500,500) gives (500,250) and then (1000,500), the image centre.
     */
    private void applyBrushStroke(org.opencv.core.Point point) {
        // Image center in view coordinates, shifted by the current pan
        float offsetCenterX = centerX + (zoomUtils.getAccumulatedX() * (float) (viewWidth / 2.0f));
        float offsetCenterY = centerY - (zoomUtils.getAccumulatedY() * (float) (viewHeight / 2.0f));

        float bx1 = (offsetCenterX - (((float) (imageWidth / 2.0f) * zoomUtils.getCurrentScale()) / scaleX));
        float by1 = (offsetCenterY - (((float) (imageHeight / 2.0f) * zoomUtils.getCurrentScale()) / scaleY));
        // Touches outside the displayed image rectangle are dropped with no filter call and no
        // mask refresh.
        if ((point.x < bx1) || (point.y < by1) || (point.x > (offsetCenterX + ((float) (imageWidth / 2.0f) * zoomUtils.getCurrentScale()) / scaleX))
                || (point.y > (offsetCenterY + ((float) (imageHeight / 2.0f) * zoomUtils.getCurrentScale()) / scaleY))) {
            return;
        }
        float imageX = (float) point.x - bx1;
        float imageY = (float) point.y - by1;

        // Undo the zoom, then multiply by the fit ratio to reach source pixels.
        float scaleX2 = (imageX / zoomUtils.getCurrentScale() * scaleX);
        float scaleY2 = (imageY / zoomUtils.getCurrentScale() * scaleY);
        // TOUCH_ZOOM and any other mode leave the mask untouched but it is still re-read and shown
        // below.
        switch (touchMode) {
            case TOUCH_MAGIC_BRUSH:
                maskFilter.magicBrush(scaleX2, scaleY2);
                break;
            case TOUCH_MAGIC_ERASE:
                maskFilter.magicErase(scaleX2, scaleY2);
                break;
            case MANUAL_SELECT_MODE:
                maskFilter.manualSelect(scaleX2, scaleY2);
                break;
            case MANUAL_ERASE_MODE:
                maskFilter.manualErase(scaleX2, scaleY2);
                break;
            default:
                break;
        }

        maskFilter.getMask(workMat);
        updateBitmapFromMat();
    }

    /**
     * first is true only for the call from initWithBitmap.
     */
    abstract protected void renderPreview(boolean first);

    /**
     * White anti-aliased 4 dp ring the size of the cursor box, centred in that box; needs
     * cursorWidth from initWithBitmap.
     */
    private void initCursor()
    {
        circlePaint = new Paint();
        float strokeWidth = Utils.dpToPixelsWithContext(activity3, 4);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.argb(255, 255, 255, 255));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);

        circlePath = new Path();
        circlePath.addCircle(cursorWidth/2, cursorHeight/2, cursorWidth/2, Path.Direction.CCW);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (touching == true) {
            int x = touchPoint.x - cursorWidth/2;
            int y = touchPoint.y - cursorHeight/2 + cursorHeight;
        }
    }

    /**
     * Recomputes the fit scale and view centre on each layout; touch mapping in applyBrushStroke
     * relies on these.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Account for padding
        float xPad = (float)(getPaddingLeft() + getPaddingRight());
        float yPad = (float)(getPaddingTop() + getPaddingBottom());

        viewWidth = (int)((float)w - xPad);
        viewHeight = (int)((float)h - yPad);

        zoomUtils.setViewDimen(viewWidth, viewHeight, imageWidth, imageHeight);

        scaleX = imageWidth / (float)viewWidth;
        scaleY = imageHeight / (float)viewHeight;
        scaleX = Math.max(scaleX, scaleY);
        scaleY = scaleX;

        // Integer division happens before the float conversion, so an odd size such as 1001 gives
        // a centre of 500.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
    }

    /**
     * Called on ACTION_DOWN after the first dab of a stroke has been applied.
     */
    public abstract void onStrokeStart();

    /**
     * The first switch runs in every mode: a second finger sets pointerDown and cancels the
     * current stroke, and the later ACTION_UP only clears the flags and returns, so endStroke is
     * not called for that stroke. Moves in between are ignored for drawing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                dragging = true;
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (pointerDown) {
                    pointerDown = false;
                    dragging = false;
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                pointerDown = true;
                resetStroke();
                break;
            }
        }

        // Drawing branch; event coordinates are view coordinates despite the local names.
        if (touchMode != TouchMode.TOUCH_ZOOM && !pointerDown) {
            int imageX = (int)event.getX();
            int imageY = (int)event.getY();

            touchPoint = new Point(imageX, imageY);
            touching = true;

            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                {
                    applyBrushStroke(new org.opencv.core.Point(imageX, imageY));
                    onStrokeStart();
                    break;
                }

                case MotionEvent.ACTION_UP:
                {
                    touching = false;

                    // After maskFilter.endStroke(), the mask is re-read into workMat and pushed to the
                    // display before the edit controls are updated.
                    maskFilter.endStroke();
                    maskFilter.getMask(workMat);

                    updateBitmapFromMat();

                    if (firstEdit) {
                        firstEdit = false;
                        // Posted, so onFirstEdit runs after this touch event has been handled.
                        // firstEdit becomes true again in onTouchUp once maskFilter.canUndo() reports
                        // false.
                        handler.post(new Runnable(){
                            public void run() {
                                onFirstEdit();
                            }
                        });
                    }

                    // A new stroke invalidates redo and makes undo available.
                    if (fragment != null) {
                        ((EditorFragment)fragment).setRedoState(false);
                        ((EditorFragment)fragment).updateUndoIcon(true);
                    } else {
                        if (activity3 instanceof CutoutOrOriginalActivity) {
                            ((CutoutOrOriginalActivity) activity3).setDoubleTickVisible(false);
                            ((CutoutOrOriginalActivity) activity3).setCompareButtonEnabled(true);
                        } else if (activity3 instanceof PortraitCutoutActivity) {
                            ((PortraitCutoutActivity) activity3).setUndoEnabled(true);
                            ((PortraitCutoutActivity) activity3).setRedoEnabled(false);
                        }
                    }

                    break;
                }

                // Each move applies one dab at the event's current point only.
                case MotionEvent.ACTION_MOVE:
                {
                    applyBrushStroke(new org.opencv.core.Point(imageX, imageY));
                    break;
                }
            }
            invalidate();
        } else {
            // Zoom branch: the pinch detector sees every event before the pan logic.
            scaleDetector.onTouchEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    dragging = true;

                    final int pointerIndex = event.getActionIndex();
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);

                    // Remember where we started (for dragging)
                    lastTouch = new PointF(x, y);
                    // Save the ID of this pointer (in case of dragging)
                    activePointerId = event.getPointerId(pointerIndex);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Only move if the ScaleGestureDetector isn't processing a gesture.
                    if (dragging && event.getPointerCount() <= 1) {
                        // Find the index of the active pointer and fetch its position
                        final int pointerIndex = event.findPointerIndex(activePointerId);
                        // For ACTION_MOVE getActionIndex() is 0, so panning proceeds only while
                        // the active pointer sits at index 0.
                        if (event.getActionIndex() != pointerIndex) {
                            return true;
                        }

                        final int x = (int) event.getX(pointerIndex);
                        final int y = (int) event.getY(pointerIndex);

                        // Calculate the distance moved
                        final float dx = x - lastTouch.x;
                        final float dy = y - lastTouch.y;

                        // zoomUtils turns the total drag into a translation; y is negated before
                        // it is passed.
                        translateX = zoomUtils.getXTranslation(dx);
                        translateY = zoomUtils.getYTranslation(dy * -1.0f);

                        gpuImageView.setImageScaleAndTranslation(zoomUtils.getCurrentScale(), translateX, translateY);
                        gpuImageView.requestRender();
                    }
                    break;
                }

                // Commits the pan so the next drag starts from it, and re-enables dragging for the
                // next gesture.
                case MotionEvent.ACTION_UP: {
                    if (dragging) {
                        zoomUtils.setCurrentTranslation(translateX, translateY);
                    }
                    dragging = true;
                    break;
                }

                // A second finger stops panning until the next ACTION_DOWN so it does not fight
                // the pinch.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    dragging = false;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    dragging = false;
                    break;
                }
            }
        }

        // Every event is consumed.
        return true;
    }

    /**
     * This base never shows the edge-strength control; the brush control is shown only in the two
     * manual modes.
     */
    public int getEdgeStrengthVisibility() { return View.GONE; }
    public int getBrushVisibility() { return (touchMode == TouchMode.MANUAL_SELECT_MODE ||
        touchMode == TouchMode.MANUAL_ERASE_MODE) ? View.VISIBLE : View.GONE; }
    public int getBrushRadiusProgress() { return brushRadiusProgress; }
    public int getEdgeStrengthProgress() { return edgeStrengthProgress; }

    @Override
    public TouchMode getTouchMode() { return touchMode; }

    @Override
    public TouchMode getDefaultTouchMode() { return defaultTouchMode; }

    /**
     * Does the heavy work off the main thread. The loading dialog is dismissed and
     * callback.onComplete() runs on that worker thread, not the main thread.
     */
    protected void applyChanges(final SaveCallback2 callback)
    {
        activity3.showDefaultLoadingDialog(false);

        new Thread(new Runnable() {
            @Override
            public void run()
            {
                // Without a filter workMat is used as it stands.
                if (maskFilter != null) {
                    applyEdgeMask();
                }

                org.opencv.android.Utils.matToBitmap(workMat, displayBitmap);
                // The mask is resized from source size to the original bitmap's size, e.g. a
                // 1000x750 mask to a 4000x3000 photo, with Lanczos interpolation.
                Bitmap mask = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),Bitmap.Config.ARGB_8888);
                Mat scaledMat = new Mat();
                scaledMat.create(originalBitmap.getHeight(), originalBitmap.getWidth(), CvType.CV_8UC1);
                Imgproc.resize(workMat, scaledMat, scaledMat.size(), 0, 0, Imgproc.INTER_LANCZOS4);
                org.opencv.android.Utils.matToBitmap(scaledMat, mask);
                // Mask pixels equal to opaque black become fully transparent; the result replaces
                // the working bitmap held by PhotoApplication.
                Bitmap resultBitmap = applyAlphaMask(originalBitmap, mask, Color.BLACK);
                PhotoApplication.getInstance2().setWorkingBitmap(resultBitmap);
                scaledMat.release();
                mask.recycle();

                activity3.dismissLoadingDialog();
                if (callback != null) callback.onComplete();
            }
        }).start();
    }

    /**
     * Returns the current mask resized to width x height as a gray ARGB bitmap; the caller owns
     * it.
     */
    public Bitmap createScaledBitmap(int width, int height)
    {
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Mat scaledMat = new Mat();
        scaledMat.create(height, width, CvType.CV_8UC1);
        Imgproc.resize(workMat, scaledMat, scaledMat.size(), 0, 0, Imgproc.INTER_LANCZOS4);
        org.opencv.android.Utils.matToBitmap(scaledMat, resultBitmap);
        scaledMat.release();
        return resultBitmap;
    }

    /**
     * Works on a mutable ARGB copy; the mask must be at least as large as bitmap or getPixels
     * throws. A pixel equal to maskColor becomes 0; otherwise the mask's low byte is shifted into
     * the alpha position and ANDed in: mask 0xFF808080 gives 0x80FFFFFF, so pixel 0xFF123456
     * becomes 0x80123456.
     */
    public static Bitmap applyAlphaMask(Bitmap bitmap, Bitmap mask, int maskColor)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap tmpbitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        tmpbitmap.setHasAlpha(true);

        int [] pixels =  new int [width * height];
        bitmap.getPixels (pixels, 0, width, 0, 0, width, height);

        int [] maskPixels =  new int [width * height];
        mask.getPixels (maskPixels, 0, width, 0, 0, width, height);

        for (int i=0; i<pixels.length; i++)
        {
            if (maskPixels[i] == maskColor) {
                pixels[i] = 0;
            } else {
                pixels[i] &= 0xffffff | (maskPixels[i] << 24);
            }
        }

        tmpbitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return tmpbitmap;
    }

    /**
     * Drops the stroke in progress through cancelStroke and shows the resulting mask.
     */
    private void resetStroke()
    {
        touching = false;
        maskFilter.cancelStroke(workMat);
        updateBitmapFromMat();
    }

    /**
     * Re-reads the mask only when a filter exists, but always pushes workMat to the display and
     * re-renders.
     */
    protected void syncMaskToBitmap()
    {
        if (maskFilter != null) {
            maskFilter.getMask(workMat);
        }

        updateBitmapFromMat();
    }

    /**
     * Posted to the main thread after the first finished stroke since the last full undo.
     */
    public abstract void onFirstEdit();

    /**
     * Magic modes need PremiumGate or a BackdropEditView; otherwise a warning dialog opens and the
     * mode stays as it was. Magic modes put edge-strength progress on the seek bar, manual modes
     * brush-radius progress. TOUCH_ZOOM hides the bar and changes only touchMode, leaving
     * defaultTouchMode for toggleZoom.
     */
    @Override
    public void onTouchModeChanged(TouchMode touchMode, boolean isLimitedMode)
    {
        switch (touchMode) {
            case TOUCH_MAGIC_BRUSH: {
                if (PremiumGate.isPremium()
                    || (this instanceof BackdropEditView)) {

                    // The chained assignment sets the current and remembered mode together.
                    defaultTouchMode = this.touchMode = TouchMode.TOUCH_MAGIC_BRUSH;
                    if (fragment != null) {
                        ((EditorFragment)fragment).getSeekBar().setProgress(getEdgeStrengthProgress());
                        ((EditorFragment)fragment).setSeekbarContainerVisible(true);
                    } else {
                        if (activity3 instanceof CutoutOrOriginalActivity) {
                            ((CutoutOrOriginalActivity) activity3).getIntensitySeekBar().setProgress(getEdgeStrengthProgress());
                            ((CutoutOrOriginalActivity) activity3).setCompareBarVisible(true);
                        }
                    }
                } else {
                    new GoProWarningDialog(activity3).showDialog(activity3,
                        GoProWarningDialog.DialogType.REFER, Constants.PurchaseIntentType.ERASER_MAGIC_ERASE, false);
                }
                break;
            }

            case TOUCH_MAGIC_ERASE: {
                if (PremiumGate.isPremium()
                    || (this instanceof BackdropEditView)) {
                    defaultTouchMode = this.touchMode = TouchMode.TOUCH_MAGIC_ERASE;

                    if (fragment != null) {
                        ((EditorFragment)fragment).getSeekBar().setProgress(getEdgeStrengthProgress());
                        ((EditorFragment)fragment).setSeekbarContainerVisible(true);
                    } else {
                        if (activity3 instanceof CutoutOrOriginalActivity) {
                            ((CutoutOrOriginalActivity) activity3).getIntensitySeekBar().setProgress(getEdgeStrengthProgress());
                            ((CutoutOrOriginalActivity) activity3).setCompareBarVisible(true);
                        }
                    }
                } else {
                    new GoProWarningDialog(activity3).showDialog(activity3,
                        GoProWarningDialog.DialogType.REFER, Constants.PurchaseIntentType.ERASER_MAGIC_ERASE, false);
                }
                break;
            }

            case MANUAL_SELECT_MODE: {
                defaultTouchMode = this.touchMode = TouchMode.MANUAL_SELECT_MODE;
                if (fragment != null) {
                    ((EditorFragment)fragment).getSeekBar().setProgress(getBrushRadiusProgress());
                    ((EditorFragment)fragment).setSeekbarContainerVisible(true);
                } else {
                    if (activity3 instanceof CutoutOrOriginalActivity) {
                        ((CutoutOrOriginalActivity) activity3).getIntensitySeekBar().setProgress(getBrushRadiusProgress());
                        ((CutoutOrOriginalActivity) activity3).setCompareBarVisible(true);
                    }
                }
                break;
            }

            case MANUAL_ERASE_MODE: {
                defaultTouchMode = this.touchMode = TouchMode.MANUAL_ERASE_MODE;
                if (fragment != null) {
                    ((EditorFragment)fragment).getSeekBar().setProgress(getBrushRadiusProgress());
                    ((EditorFragment)fragment).setSeekbarContainerVisible(true);
                } else {
                    if (activity3 instanceof CutoutOrOriginalActivity) {
                        ((CutoutOrOriginalActivity) activity3).getIntensitySeekBar().setProgress(getBrushRadiusProgress());
                        ((CutoutOrOriginalActivity) activity3).setCompareBarVisible(true);
                    }
                }
                break;
            }

            case TOUCH_ZOOM: {
                if (fragment != null) {
                    ((EditorFragment) fragment).setSeekbarContainerVisible(false);
                } else {
                    if (activity3 instanceof CutoutOrOriginalActivity) {
                        ((CutoutOrOriginalActivity) activity3).setCompareBarVisible(false);
                    }
                }

                this.touchMode = TouchMode.TOUCH_ZOOM;
                break;
            }
        }
    }

    /**
     * After the parent flips the zoom flag, zoom on selects TOUCH_ZOOM and zoom off returns to the
     * last drawing mode.
     */
    @Override
    public void toggleZoom()
    {
        super.toggleZoom();

        if (getIsZoom()) {
            this.touchMode = TouchMode.TOUCH_ZOOM;
        } else {
            this.touchMode = defaultTouchMode;
        }
    }

    @Override
    public void onTouchUp()
    {
        // Steps the filter back one history entry when possible; the mask is re-read and shown
        // below even when nothing was undone.
        if (maskFilter.canUndo()) {
            maskFilter.undo();
            // Button states are read from maskFilter after undo() and posted, because the buttons
            // live on the main thread.
            postSaveEnabled(maskFilter.canUndo());
            postHistoryEnabled(maskFilter.canRedo());

            if (maskFilter.canUndo() == false) {
                // When maskFilter.canUndo() turns false, eraser and backdrop views call fillMask(255) again, as
                // at setup. Compare is switched off, and firstEdit is reset so the next stroke
                // triggers onFirstEdit.
                if (this instanceof EraserToolView2 || this instanceof BackdropEditView) {
                    maskFilter.fillMask(255);
                }

                if (fragment != null) {
                    ((EditorFragment) fragment).updateCompareIcon();
                }
                else {
                    if (activity3 instanceof CutoutOrOriginalActivity) {
                        ((CutoutOrOriginalActivity) activity3).setCompareState(false);
                    }
                }
                firstEdit = true;
            }
        }

        maskFilter.getMask(workMat);
        rgbaMat.create(workMat.rows(), workMat.cols(), CvType.CV_8UC4);

        Imgproc.cvtColor(workMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
        org.opencv.android.Utils.matToBitmap(workMat, displayBitmap);
        renderPreview(false);
    }

    /**
     * Steps forward one history entry when possible; unlike onTouchUp it never changes firstEdit
     * or the initial mask.
     */
    @Override
    public void onRedo()
    {
        if (this.maskFilter.canRedo()) {
            maskFilter.redo();
            postSaveEnabled(maskFilter.canUndo());
            postHistoryEnabled(maskFilter.canRedo());
        }

        maskFilter.getMask(workMat);
        rgbaMat.create(workMat.rows(), workMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(workMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
        org.opencv.android.Utils.matToBitmap(workMat, displayBitmap);
        renderPreview(false);
    }

    /**
     * Posts the redo state: the fragment's redo button, or setDoubleTickVisible on
     * CutoutOrOriginalActivity, or setRedoEnabled on PortraitCutoutActivity.
     */
    public void postHistoryEnabled(final boolean enabled) {
        handler.post(new Runnable() {
            public void run() {
                if (fragment != null) {
                    ((EditorFragment) fragment).setRedoState(enabled);

                } else {
                    if (activity3 instanceof CutoutOrOriginalActivity) {
                        ((CutoutOrOriginalActivity) activity3).setDoubleTickVisible(enabled);
                    } else if (activity3 instanceof PortraitCutoutActivity) {
                        ((PortraitCutoutActivity) activity3).setRedoEnabled(enabled);
                    }
                }
            }
        });
    }

    /**
     * Posts the undo state: the fragment's undo icon, or the compare button on
     * CutoutOrOriginalActivity, or setUndoEnabled on PortraitCutoutActivity.
     */
    public void postSaveEnabled(final boolean enabled) {
        handler.post(new Runnable() {
            public void run() {
                if (fragment != null) {
                    ((EditorFragment) fragment).updateUndoIcon(enabled);

                } else {
                    if (activity3 instanceof CutoutOrOriginalActivity) {
                        ((CutoutOrOriginalActivity) activity3).setCompareButtonEnabled(enabled);
                    } else if (activity3 instanceof PortraitCutoutActivity) {
                        ((PortraitCutoutActivity) activity3).setUndoEnabled(enabled);
                    }
                }
            }
        });
    }

    public Bitmap getOriginalBitmap()
    {
        return originalBitmap;
    }

    /**
     * Starts in TOUCH_MAGIC_BRUSH without the premium check that onTouchModeChanged applies.
     */
    @Override
    public void setBitmap(Bitmap bitmap)
    {
        initWithBitmap(bitmap, TouchMode.TOUCH_MAGIC_BRUSH);
    }

    /**
     * The filter gets the radius plus the square root of the zoom scale, e.g. scale 4 passes 2;
     * before the filter exists only the field changes and initWithBitmap applies it later.
     */
    public void setBrushRadius(int radius)
    {
        brushRadius = radius;
        if (maskFilter != null) {
            maskFilter.setBrushSize(radius, (float)Math.sqrt(zoomUtils.getCurrentScale()));
        }
    }

    public void setEdgeStrength(int strength)
    {
        edgeStrength = strength;
        if (maskFilter != null) {
            maskFilter.setEdgeStrength(strength);
        }
    }

    /**
     * Maps progress 0 to 100 onto strength 1 to 20: 0 gives 1, 100 gives 20, others ceil(20p /
     * 100), so 37 gives 8 and 3 gives 1. The filter is only updated when the value changes.
     */
    @Override
    public void onPageSelected(int position)
    {
        edgeStrengthProgress = position;
        int strength;
        if (position == 0) {
            strength = 1;
        } else if (position == 100) {
            strength = 20;
        } else {
            strength = (int)Math.ceil((20.0f * position) / 100.0f);
        }

        if (edgeStrength != strength) {
            setEdgeStrength(strength);
        }
    }

    /**
     * Same mapping for the brush radius: 50 gives 10, 1 gives 1; unchanged radii skip
     * setBrushRadius.
     */
    @Override
    public void onOpacityChanged(int alpha)
    {
        brushRadiusProgress = alpha;
        int radius;
        if (alpha == 0) {
            radius = 1;
        } else if (alpha == 100) {
            radius = 20;
        } else {
            radius = (int)Math.ceil((20.0f * alpha) / 100.0f);
        }

        if (brushRadius != radius) {
            setBrushRadius(radius);
        }
    }

    @Override
    public void setGPUImageView(GPUImageView view)
    {
        this.gpuImageView = view;
    }

    /**
     * Order matters: sizes and mats are set up, the filter is created once and fed colorMat,
     * workMat is sized before getMask fills it, then the cursor and first preview are built and
     * completeListener runs.
     */
    public void initWithBitmap(Bitmap bitmap, TouchMode defaultTouchMode)
    {
        this.sourceBitmap = bitmap;
        cursorWidth = cursorHeight = bitmap.getWidth() / 4;
        imageWidth = this.sourceBitmap.getWidth();
        imageHeight = this.sourceBitmap.getHeight();
        this.touchMode = defaultTouchMode;
        this.defaultTouchMode = defaultTouchMode;

        workMat = new Mat();
        rgbaMat = new Mat();
        // Same size and config as the input, ready for matToBitmap copies of workMat.
        displayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Utils.getBitmapConfig(bitmap));

        Mat loadMat = new Mat();
        org.opencv.android.Utils.bitmapToMat(bitmap, loadMat);

        colorMat = new Mat();
        // Alpha is dropped here; only the first call passes colorMat to maskFilter.setSourceImage().
        Imgproc.cvtColor(loadMat, colorMat, Imgproc.COLOR_RGBA2RGB);
        loadMat.release();

        // Later calls reuse the existing filter and its mask and history; only the first call
        // applies subclass setup and brush settings.
        if (maskFilter == null)
        {
            maskFilter = new EdgePreservingMaskFilter();
            maskFilter.setSourceImage(colorMat);

            // EraserToolView2 and BackdropEditView start from fillMask(255); onTouchUp repeats
            // this when history empties.
            if (this instanceof EraserToolView2 || this instanceof BackdropEditView) {
                maskFilter.fillMask(255);
            }
            if (this instanceof BrushFilterView) {
                maskFilter.setFilled(false);
            }
            maskFilter.setBrushSize(brushRadius, (float)Math.sqrt(zoomUtils.getCurrentScale()));
            maskFilter.setEdgeStrength(edgeStrength);
        }

        // workMat must exist at source size before the filter writes the mask into it.
        workMat.create(displayBitmap.getHeight(), displayBitmap.getWidth(), CvType.CV_8UC1);

        maskFilter.getMask(workMat);
        rgbaMat.create(workMat.rows(), workMat.cols(), CvType.CV_8UC4);

        Imgproc.cvtColor(workMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);

        org.opencv.android.Utils.matToBitmap(workMat, displayBitmap);

        initCursor();
        renderPreview(true);

        if (completeListener != null) {
            completeListener.onComplete();
        }
    }

    /**
     * Stores the callback run at the end of initWithBitmap.
     */
    public void setExecuterCompleteListener(CompletionCallback callback)
    {
        completeListener = callback;
    }
}
