/*
 * Lets the user outline a subject with freehand lasso loops, turns those loops into a mask, and
 * then hands refinement to the superclass's brush modes. In lasso mode, onTouch records smoothed
 * loops that onDraw paints as a red overlay. applyMaskToImage rasterises them, crops them to the
 * image's on-screen rectangle and passes the result to applyMaskBitmap, then switches to FG_MODE
 * so later touches go to the superclass. The GPU preview is a filter group of a red tone curve
 * plus a mask filter; two toggles can swap it for a checkerboard preview or a MaskFilter2 view.
 * setBitmap must run before any lasso touch, because it creates the point lists and sets the image
 * size that onSizeChanged uses.
 */
package com.altarel.photo.filter.editor.view;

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
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

import app.auth.PremiumGate;
import app.callback.EndCallback;
import app.callback.RefreshCallback;
import app.callback.SaveCallback2;
import app.callback.SliderCallback;
import app.callback.VisibilityCallback;
import app.filter2.BackgroundMaskFilter;
import app.filter2.BaseBitmapFilter;
import app.filter2.MaskFilter2;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.core.Point;

public class MaskEditorView2 extends AbstractGrabCutView implements SliderCallback, UiControlTools.OnTouchModeListener {
    /**
     * Fired once, on the main thread, when the first lasso loop of a fresh start is finished.
     */
    protected EndCallback firstTouchListener;
    /**
     * Cleared when the first loop is committed, and set again when undo removes the last loop, so
     * the listener can fire again after a full undo.
     */
    protected boolean firstTouch = true;


    /**
     * Posts the first-touch callback so it runs after the current touch event has been handled.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Checkerboard backdrop made in setBitmap, and only if the GPU view was already attached;
     * otherwise it stays null.
     */
    protected Bitmap previewBitmap;
    private BackgroundMaskFilter maskFilter;
    private GPUImageToneCurveFilter toneCurveFilter;
    private GPUImageFilterGroup filterGroup;
    /**
     * Image downscaled by setBitmap; every GPU filter and every mask size works from this copy,
     * not from the original.
     */
    private Bitmap scaledBitmap;
    /**
     * Made equal in onSizeChanged so the image keeps its aspect ratio when fitted to the view.
     */
    private float scaleX2,scaleY2;

    /**
     * Position and size of the fitted image inside the view; applyMaskToImage crops the lasso
     * drawing to this rectangle.
     */
    private int offsetX = 0, offsetY = 0;
    private int drawWidth = 0, drawHeight = 0;

    /**
     * At most one of these flags is true; both toggles clear the other flag.
     */
    private boolean firstFilterOn = false;
    private boolean secondFilterOn = false;

    private ArrayList<VisibilityCallback> backListeners = new ArrayList<>();

    private View populatedView;
    private AppCompatTextView suggestionText;
    private UiControlTools controlTools = null;
    private RefreshCallback cutoutListener;
    /**
     * Last mode that was actually accepted, used to put the selector back when a premium mode is
     * refused.
     */
    private TouchMode brushMode;

    private int strokeWidth = 30;
    private int imageWidth2, imageHeight2;
    private Paint strokePaint,overlayPaint,eraserPaint;
    private Path currentPath;
    /**
     * Committed lasso loops; strokeWidths and pathPoints hold one entry per loop at the same
     * index.
     */
    private ArrayList<Path> paths;
    private ArrayList<Float> strokeWidths;
    private float lastX2, lastY2;

    /**
     * Cached by onDraw; applyMaskToImage needs a draw pass to have happened first, or it builds a
     * zero-sized bitmap.
     */
    private int canvasWidth,canvasHeight;

    /**
     * True right after the upgrade dialog was shown, so the next mode change keeps the slider
     * hidden.
     */
    private boolean goProShown = false;

    private int quarterScreenWidth;
    private PhotoEditorBaseActivity activity8;
    private ToolFragment fragment8;

    /**
     * Raw touch points of the loop being drawn; on ACTION_UP the list moves into pathPoints and a
     * new one replaces it.
     */
    private ArrayList<Point> currentPoints;
    private ArrayList<ArrayList<Point>> pathPoints;

    /**
     * The context must be a LightxActivity, because it is cast to both activity types to reach the
     * tool fragment.
     */
    public MaskEditorView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity8 = (PhotoEditorBaseActivity) context;
        this.fragment8 = ((LightxActivity)activity8).getToolFragment();
        setWillNotDraw(false);
        setOnTouchListener(this);
        initPaints2();
    }

    private void initPaints2() {

        // strokeWidth is in dp; for example 30 dp becomes 90 px on a screen with density 3.
        float strokeWidthPx = Utils.dpToPixelsWithContext(activity8, strokeWidth);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.argb(255, 255, 0, 0));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidthPx);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        // Fills the inside of each closed loop, while strokePaint outlines it with the loop's
        // stored width.
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setStrokeWidth(2);
        overlayPaint.setColor(Color.RED);
        overlayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        overlayPaint.setAntiAlias(true);
        overlayPaint.setStrokeCap(Paint.Cap.ROUND);

        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eraserPaint.setColor(Color.argb(255, 255, 255, 255)); // White color, fully visible
        eraserPaint.setStyle(Paint.Style.STROKE); // Set style to stroke
        eraserPaint.setStrokeWidth(strokeWidthPx); // Set stroke width dynamically

        // These lists start empty, so canUndo in lasso mode starts out false.
        paths = new ArrayList<>();
        strokeWidths = new ArrayList<>();
        currentPath = new Path();
    }

    private static void doNothing() {

    }

    /**
     * Replaces the whole filter group with a single mask filter over the checkerboard, so the tone
     * curve is not applied while this preview is on.
     */
    private void applyPreviewFilter() {
        BackgroundMaskFilter filter = new BackgroundMaskFilter();
        filter.setBitmap(previewBitmap);
        filter.setMaskBitmap(overlayBitmap);
        gpuImageView.setFilter(filter);
    }

    @Override
    public void onSliderValueChanged(Enums.SliderType sliderType, int value) {

    }

    @Override
    public void onSliderDragged(Enums.SliderType sliderType, int value, int progress) {
        // The branch depends on the value argument, not on sliderType: 1 sets smoothness and 0
        // sets lasso stroke width.
        switch (value) {
            case 1:
                // Maps progress 0..100 onto radius 1..15 with integer math: 0 gives 1, 50 gives 8,
                // 100 gives 15.
                setSmoothnessRadius((progress * 14 / 100) + 1);
                break;
            case 0:
                // Halves the progress into dp: 60 gives 30 dp, and odd values truncate, so 61 also
                // gives 30; createPopulatedView reverses this with strokeWidth * 2.
                strokeWidth = progress / 2;
                strokePaint.setStrokeWidth(getStrokeWidthInPixels());
                break;
        }
    }

    @Override
    public void onSliderReleased(Enums.SliderType sliderType, int value) {

    }

    @Override
    public boolean canUndo() {
        // In lasso mode, undo only depends on committed loops; the superclass undo stack is not
        // consulted.
        if (touchMode == TouchMode.LASSO_MODE) {
            return paths.size() > 0;
        } else return super.canUndo();
    }

    @Override
    public void onStrokeBegin() {
        // Hides the slider while a stroke is drawn so it does not cover the canvas.
        if (controlTools != null) controlTools.updateBottomDots(true);
        ((EditorFragment) fragment8).setSeekbarContainerVisible(false);
    }

    @Override
    public void onTouchModeChanged(TouchMode touchMode, boolean b) {
        // Worked out before goProShown is cleared, so a change made while the upgrade dialog was
        // just shown cannot reopen the slider.
        boolean isCurrentSliderVisible = !goProShown && controlTools != null && controlTools.getVisibility() == VISIBLE && b;
        goProShown = false;
        if (controlTools != null) controlTools.updateBottomDots(false);
        switch (touchMode) {
            case FG_MODE:
                brushMode = touchMode;
                this.touchMode = TouchMode.FG_MODE;
                ((EditorFragment) fragment8).setSeekbarContainerVisible(false);
                break;
            case BG_MODE:
                brushMode = touchMode;
                this.touchMode = TouchMode.BG_MODE;
                ((EditorFragment) fragment8).setSeekbarContainerVisible(false);
                break;
            case MANUAL_SELECT_MODE:
                brushMode = touchMode;
                this.touchMode = TouchMode.MANUAL_SELECT_MODE;
                if (isCurrentSliderVisible) {
                    ((EditorFragment) fragment8).setSeekbarContainerVisible(true);
                    ((EditorFragment) fragment8).getSeekBar().setProgress(getBrushRadiusProgress());
                }
                break;
            case MANUAL_ERASE_MODE:
                brushMode = touchMode;
                this.touchMode = TouchMode.MANUAL_ERASE_MODE;
                if (isCurrentSliderVisible) {
                    ((EditorFragment) fragment8).setSeekbarContainerVisible(true);
                    ((EditorFragment) fragment8).getSeekBar().setProgress(getBrushRadiusProgress());
                }
                break;
            case TOUCH_MAGIC_ERASE:

                // Magic modes are accepted only for premium users; otherwise the mode is not
                // changed.
                if (PremiumGate.isPremium()) {
                    brushMode = touchMode;
                    this.touchMode = TouchMode.TOUCH_MAGIC_ERASE;
                    beginEraseStroke();
                    if (isCurrentSliderVisible) {
                        ((EditorFragment) fragment8).setSeekbarContainerVisible(true);
                        ((EditorFragment) fragment8).getSeekBar().setProgress(getEdgeStrengthProgress());
                    } else {
                        ((EditorFragment) fragment8).setSeekbarContainerVisible(false);
                    }
                } else {
                    ((EditorFragment) fragment8).setSeekbarContainerVisible(false);
                    // Puts the selector back on the previously accepted mode and marks the dialog
                    // as shown for the change this causes.
                    goProShown = true;
                    controlTools.selectTouchMode(brushMode);

                    new GoProWarningDialog(activity8).showDialog(activity8, GoProWarningDialog.DialogType.REFER, Constants.PurchaseIntentType.LASSO_MAGIC_ERASE, true);
                }

                break;
            case TOUCH_MAGIC_BRUSH:

                if (PremiumGate.isPremium()) {
                    brushMode = touchMode;
                    this.touchMode = TouchMode.TOUCH_MAGIC_BRUSH;
                    beginBrushStroke();
                    if (isCurrentSliderVisible) {
                        ((EditorFragment) fragment8).setSeekbarContainerVisible(true);
                        ((EditorFragment) fragment8).getSeekBar().setProgress(getEdgeStrengthProgress());
                    } else {
                        ((EditorFragment) fragment8).setSeekbarContainerVisible(false);
                    }
                } else {
                    ((EditorFragment) fragment8).setSeekbarContainerVisible(false);
                    goProShown = true;
                    controlTools.selectTouchMode(brushMode);

                    new GoProWarningDialog(activity8).showDialog(activity8, GoProWarningDialog.DialogType.REFER, Constants.PurchaseIntentType.LASSO_MAGIC_ERASE, true);
                }

                break;
        }

    }

    @Override
    protected void refreshView(boolean isNewMask) {
        // A new mask rebuilds the whole chain; otherwise only the mask bitmap of the existing
        // filter is swapped, so refreshView(true) must have run before any refreshView(false).
        if (isNewMask) {
            filterGroup = new GPUImageFilterGroup();
            filterGroup.enableRescale();

            toneCurveFilter = new GPUImageToneCurveFilter();
            // Red-channel curve that raises input 0.29 to 0.71, which brightens red midtones while
            // keeping black and white fixed.
            PointF[] controlPoints = {
                    new PointF(0.0f, 0.0f), // Start point
                    new PointF(0.29f, 0.71000004f), // Midpoint
                    new PointF(1.0f, 1.0f)  // End point
            };
            toneCurveFilter.setRedControlPoints(controlPoints);

            maskFilter = new BackgroundMaskFilter();
            maskFilter.setBitmap(scaledBitmap);
            maskFilter.setMaskBitmap(overlayBitmap);

            // The tone curve runs first, so the mask filter works on the tinted image.
            filterGroup.addFilter(toneCurveFilter);
            filterGroup.addFilter(maskFilter);

            gpuImageView.setFilter(filterGroup);

        } else {
            maskFilter.resetMask();
            maskFilter.setMaskBitmap(overlayBitmap);
            gpuImageView.requestRender();
            // An active toggle replaced the group on the GPU view, so its filter is applied again
            // with the updated mask.
            if (firstFilterOn) {
                applyPreviewFilter();
            } else if (secondFilterOn) {
                applyBitmapFilter();
            }
        }

    }

    public void resetToOriginal() {
        // Restores the scaled image and the tone-curve group; refreshView(false) then reapplies
        // whichever toggle is still on.
        gpuImageView.resetImage(scaledBitmap);
        gpuImageView.setFilter(filterGroup);
        refreshView(false);
    }

    @Override
    public void setToolMode(TouchMode value) {
        // Changes the mode only; unlike onTouchModeChanged, it does not update the slider or the
        // selector.
        touchMode = value;
    }

    public void showControlTools() {
        // controlTools and suggestionText exist only after getPopulatedView has built the panel.
        controlTools.setVisibility(View.VISIBLE);
        ((EditorFragment) fragment8).setBottomBarVisible(true);
        suggestionText.setVisibility(View.GONE);
        ((EditorFragment) fragment8).setSeekbarContainerVisible(false);
        if (controlTools != null)
            controlTools.selectTouchMode(getTouchMode());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cached for applyMaskToImage, which draws into a bitmap of this size.
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();

        switch (touchMode) {
            case LASSO_MODE:

                // Each loop is drawn with its own stored width, and then the paint goes back to
                // the current width for the loop in progress.
                for (int i = 0; i < paths.size(); i++) {
                    Path path = paths.get(i);
                    strokePaint.setStrokeWidth(strokeWidths.get(i));
                    canvas.drawPath(path, overlayPaint);
                    canvas.drawPath(path, strokePaint);
                }
                strokePaint.setStrokeWidth(getStrokeWidthInPixels());
                canvas.drawPath(currentPath, strokePaint);
                break;
        }


    }

    private void handleTouchDown(PointF point) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        float paddingFactor = getPaddingLeft() + getPaddingRight();
        float verticalPaddingFactor = getPaddingTop() + getPaddingBottom();

        viewWidth = (int) (w - paddingFactor);
        viewHeight = (int) (h - verticalPaddingFactor);
        // Example: a 1000x500 image in a 500x500 area gives scales 2 and 1; the larger, 2, is used
        // for both.
        scaleX2 = imageWidth2 / (float) viewWidth;
        scaleY2 = imageHeight2 / (float) viewHeight;

        float maxScaleFactor = Math.max(scaleX2, scaleY2);
        scaleX2 = scaleY2 = maxScaleFactor;

        // Continuing the example: the drawn size is 500x250.
        drawWidth = (int) (imageWidth2 / scaleX2);
        drawHeight = (int) (imageHeight2 / scaleY2);

        // Centres the image: offsetX 0 and offsetY (500 - 250) / 2 = 125.
        offsetX = (viewWidth - drawWidth) / 2;
        offsetY = (viewHeight - drawHeight) / 2;

    }

    public View getOverlappingView() {
        // Makes the lasso overlay translucent so the image shows through it.
        setAlpha(0.35f);
        return this;
    }

    public View getPopulatedView() {
        // Built on first request and reused afterwards.
        if (populatedView == null) {
            createPopulatedView();
        }
        return populatedView;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public float getStrokeWidthInPixels() {
        return Utils.dpToPixelsWithContext(activity8, strokeWidth);
    }

    @Override
    public TouchMode getTouchMode() {
        return touchMode;
    }

    public boolean toggleSecondFilter(GPUImageView view) {
        // Turning one preview on turns the other off; turning it off restores the original chain.
        secondFilterOn = !secondFilterOn;
        firstFilterOn = false;
        if (secondFilterOn) {
            applyBitmapFilter();
        } else resetToOriginal();
        return secondFilterOn;
    }

    public boolean toggleFirstFilter(GPUImageView view) {
        firstFilterOn = !firstFilterOn;
        secondFilterOn = false;
        if (firstFilterOn) {
            applyPreviewFilter();
        } else resetToOriginal();
        return firstFilterOn;
    }

    public void refreshControls() {
        ((EditorFragment) fragment8).setSeekbarContainerVisible(true);
        ((EditorFragment) fragment8).updateUndoIcon(canUndo());
        ((EditorFragment) fragment8).setToolbarVisible(false);
    }

    protected void createPopulatedView() {
        // Inflates the bottom panel and connects the shared seek bar to this view.
        populatedView = layoutInflater.inflate(R.layout.view_creative_filter_menu, null);
        controlTools = populatedView.findViewById(R.id.controlTools);
        controlTools.setMode("creative");
        suggestionText = populatedView.findViewById(R.id.suggestionText);
        // Checked before touchMode is forced to LASSO_MODE at the end, so it uses the mode set
        // before this call.
        if (this.touchMode == TouchMode.LASSO_MODE)
            ((EditorFragment) fragment8).getSeekBar().setProgress(strokeWidth * 2);
        ((EditorFragment) fragment8).getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                ((LightxActivity) activity8).setBrushRadius(i);
                // Lasso mode drives stroke width, magic modes drive onPageSelected, and every
                // other mode drives opacity.
                if (touchMode == TouchMode.LASSO_MODE) {
                    onSliderDragged(Enums.SliderType.NORMAL, 0, i);
                } else {
                    if (touchMode == TouchMode.TOUCH_MAGIC_ERASE || touchMode == TouchMode.TOUCH_MAGIC_BRUSH) {
                        onPageSelected(i);
                    } else {

                        onOpacityChanged(i);
                    }
                    if (seekBar.getProgress() != i && b) {
                        ((LightxActivity) activity8).showBrushProgress();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                ((LightxActivity) activity8).setBrushRadius(seekBar.getProgress());
                ((LightxActivity) activity8).showBrushProgress();


                // Pushes the current value at drag start so the brush preview matches before the
                // first change.
                if (touchMode == TouchMode.LASSO_MODE) {

                    onSliderDragged(Enums.SliderType.NORMAL, 0, seekBar.getProgress());
                } else if (touchMode == TouchMode.TOUCH_MAGIC_ERASE || touchMode == TouchMode.TOUCH_MAGIC_BRUSH) {
                    onPageSelected(seekBar.getProgress());
                } else {

                    onOpacityChanged(seekBar.getProgress());
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((LightxActivity) activity8).hideBrushProgress();
                if (touchMode == TouchMode.LASSO_MODE) {
                    onSliderDragged(Enums.SliderType.NORMAL, 0, seekBar.getProgress());
                } else if (touchMode == TouchMode.TOUCH_MAGIC_ERASE || touchMode == TouchMode.TOUCH_MAGIC_BRUSH) {
                    onPageSelected(seekBar.getProgress());
                } else {
                    onOpacityChanged(seekBar.getProgress());
                }

            }
        });
        // Fixed panel height of 135 dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPixelsApp(135));
        populatedView.setLayoutParams(layoutParams);
        suggestionText.setText(activity8.getString(R.string.cutout_help_text));
        controlTools.setListener(this);
        // The tools stay hidden and the hint stays shown until a lasso has been applied.
        controlTools.setVisibility(View.GONE);
        suggestionText.setVisibility(View.VISIBLE);
        touchMode = TouchMode.LASSO_MODE;
    }

    public void scheduleFilterRefresh() {
        // Outside lasso mode, the undone step is redone only when there is one; no completion
        // work is needed.
        if (touchMode != TouchMode.LASSO_MODE && super.canRedo()) {
            super.applyFilterAsync(MaskEditorView2::doNothing);
        }
    }

    public void undoLastStroke() {
        if (this.touchMode == TouchMode.LASSO_MODE) {
            // Pushes the current overlay to the mask filter before the lasso lists change.
            refreshView(false);
            currentPath.reset();
            // Removing the only loop clears all three parallel lists, tells the cutout listener,
            // and rearms the first-touch callback.
            if (paths.size() == 1) {
                paths.clear();
                strokeWidths.clear();
                pathPoints.clear();

                invalidate();

                if (cutoutListener != null) cutoutListener.onRefresh();
                firstTouch = true;
            } else if (paths.size() > 1) {
                // Drops the newest entry from each parallel list so the indices stay aligned.
                paths.remove(paths.size() - 1);
                strokeWidths.remove(strokeWidths.size() - 1);
                pathPoints.remove(pathPoints.size() - 1);

                invalidate();
            }
            ((EditorFragment) fragment8).updateUndoIcon(canUndo());
        } else if (super.canUndo()) {
            // Undoes one superclass mask step; once none remain, any active preview toggle is
            // switched off, which restores the normal chain.
            super.resetMaskAsync(new SaveCallback2() {
                @Override
                public void onComplete() {
                    // Qualified super call, so this checks the superclass undo stack rather than
                    // this class's lasso override.
                    if (!MaskEditorView2.super.canUndo()) {
                        if (firstFilterOn) toggleFirstFilter(gpuImageView);
                        else if (secondFilterOn) toggleSecondFilter(gpuImageView);
                    }
                }
            });
        } else {
            // No mask step is left to undo, so the editor goes back to lasso mode; committed loops
            // are kept, so onDraw shows them again.
            this.touchMode = TouchMode.LASSO_MODE;
            controlTools.setVisibility(View.GONE);
            suggestionText.setVisibility(View.VISIBLE);
            ((EditorFragment) fragment8).hideToolControls();
            ((EditorFragment) fragment8).getCompareView().setVisibility(View.GONE);
            ((EditorFragment) fragment8).getOptionsContainer().setVisibility(View.GONE);
            ((EditorFragment) fragment8).setBottomBarVisible(false);
            ((EditorFragment) fragment8).setOptionsVisible(false);
            ((EditorFragment) fragment8).setToolbarVisible(false);
            // Notifies every registered back listener, in the order they were added.
            for (int i = 0; i < backListeners.size(); i++) {
                backListeners.get(i).onVisible();
            }
            // Returns the overlay to the translucent look used while drawing lassos.
            setAlpha(0.35f);
            invalidate();
        }
    }

    public void applyBitmapFilter() {
        // Shows the overlay mask itself through MaskFilter2 in place of the filter group.
        BaseBitmapFilter filter = new MaskFilter2();
        filter.setBitmap(overlayBitmap);
        gpuImageView.setFilter(filter);
    }

    public boolean applyMaskToImage() {
        // Nothing is applied without at least one committed loop; the caller receives false.
        if (paths.size() == 0) {
            return false;
        }

        // Switched first so that the invalidate below stops onDraw from painting the lasso
        // overlay.
        touchMode = TouchMode.FG_MODE;


        // Repaints the loops off screen, the same way onDraw does, at the cached canvas size.
        Bitmap maskedImage = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(maskedImage);

        for (int i = 0; i < paths.size(); i++) {
            Path path = paths.get(i);
            strokePaint.setStrokeWidth(strokeWidths.get(i));
            canvas.drawPath(path, overlayPaint);
            canvas.drawPath(path, strokePaint);
        }
        strokePaint.setStrokeWidth(getStrokeWidthInPixels());

        // Keeps only the image's on-screen rectangle: with the earlier example, x 0, y 125, size
        // 500x250, so mask pixels line up with the fitted image.
        Bitmap croppedMask = Bitmap.createBitmap(maskedImage, offsetX, offsetY, drawWidth, drawHeight);

        // Both bitmaps are recycled once applyMaskBitmap returns.
        applyMaskBitmap(croppedMask);
        maskedImage.recycle();
        croppedMask.recycle();
        invalidate();
        // Full opacity for the refinement modes that follow.
        setAlpha(1f);
        ((EditorFragment) fragment8).setBottomBarVisible(true);
        ((EditorFragment) fragment8).setApplyVisible(true);
        return true;
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (this.touchMode == TouchMode.LASSO_MODE) {

            // Coordinates are truncated to whole pixels before they are stored or drawn.
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Every event, including down and up, adds its point to the loop being drawn.
            currentPoints.add(new Point(x, y));
            android.graphics.Point point = new android.graphics.Point(x, y);

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (touchMode == TouchMode.LASSO_MODE) {

                        // A new Path for each stroke, because committed loops keep copies and
                        // currentPath is reused.
                        currentPath = new Path();
                        currentPath.moveTo(x, y);
                    } else {
                        PointF p = new PointF(x, y);
                        handleTouchDown(p);
                    }

                    break;

                case MotionEvent.ACTION_MOVE:

                    float dx = Math.abs(x - lastX2);
                    float dy = Math.abs(y - lastY2);
                    // Smooths the stroke: the previous point is the control point and the midpoint
                    // is the end, so going from (10,10) to (20,30) adds quadTo(10,10,15,20).
                    currentPath.quadTo(lastX2, lastY2, (x + lastX2) / 2, (y + lastY2) / 2);

                    break;

                case MotionEvent.ACTION_UP:

                    // Copies the stroke into a new path and closes it, joining the end back to the
                    // start to form a fillable loop.
                    Path closedPath = new Path();
                    closedPath.addPath(currentPath);
                    closedPath.close();
                    paths.add(closedPath);
                    // Stores the width in pixels at commit time, so later slider changes do not
                    // alter this loop.
                    strokeWidths.add(getStrokeWidthInPixels());
                    currentPath.reset();
                    // Moves the point list into pathPoints, at the same index as the path, and
                    // starts a fresh list.
                    pathPoints.add(currentPoints);
                    currentPoints = new ArrayList<>();
                    if (firstTouch) {
                        firstTouch = false;
                        if (firstTouchListener != null) {
                            // Posted rather than called directly, so the listener runs after this
                            // touch event is done.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    firstTouchListener.onEnd();
                                }
                            });

                        }
                    }
                    break;
            }
            invalidate();
            lastX2 = x;
            lastY2 = y;

            return true;
        } else
            return super.onTouch(view, event);
    }

    public void resetControls() {
        if (controlTools != null)
            controlTools.rebuild();
    }

    public void setBackListener(VisibilityCallback listener) {
        backListeners.add(listener);
    }

    @Override
    public void setBitmap(Bitmap value) {
        // The unscaled input is kept as originalBitmap, while editing and display use the scaled
        // copy.
        originalBitmap = value;

        scaledBitmap = Utils.scaleToDefaultSize(value);
        enableSaveOnApply();
        int imageWidth = value.getWidth();
        int imageHeight = value.getHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        activity8.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        quarterScreenWidth = metrics.widthPixels / 4;
        imageWidth2 = scaledBitmap.getWidth();
        imageHeight2 = scaledBitmap.getHeight();

        // Each new image starts in lasso mode with empty point lists; committed paths are left as
        // they are.
        touchMode = TouchMode.LASSO_MODE;
        pathPoints = new ArrayList<>();
        currentPoints = new ArrayList<>();
        // The checkerboard and the GPU image are only prepared if setGPUImageView was called
        // before this.
        if (gpuImageView != null) {
            previewBitmap = BitmapHelper.createCheckerboard(scaledBitmap, gpuImageView.getWidth(), gpuImageView.getHeight());
            gpuImageView.resetImage(scaledBitmap);
            gpuImageView.requestRender();
        }
        // The superclass receives the scaled copy, so its masks match imageWidth2 and
        // imageHeight2.
        super.setBitmap(scaledBitmap);

    }

    public void setCutoutListener(RefreshCallback cutoutListener) {
        this.cutoutListener = cutoutListener;
    }

    public void setFirstTouchListener(EndCallback listener) {
        firstTouchListener = listener;
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        // Must be set before setBitmap for the preview bitmap to be created.
        this.gpuImageView = gpuImageView;
    }
}
