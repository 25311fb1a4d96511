/*
 * Edits a cutout mask by brush and lasso and previews it on a GPUImageView through swappable
 * filter chains. The mask lives in the inherited maskFilter history. After each history step it is
 * copied into workMat and written into displayBitmap. renderPreview then feeds displayBitmap to
 * rebuildFilters, which either builds the tone-curve plus BackgroundMaskFilter group or swaps that
 * group's mask. showingOriginal, previousShowingOriginal and overlayToggled decide which chain is
 * on screen, and refreshFilter and onGpuViewReady flip them. The seek bar, touch-mode callbacks
 * and eraser-mode toggling keep the host activity's buttons in step, and saveCutout re-renders the
 * full-size source through the mask.
 */
package com.altarel.photo.filter.editor.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.callback.EndCallback;
import app.callback.SaveCallback2;
import app.callback.SliderCallback;
import app.callback.VisibilityCallback;
import app.filter2.BackgroundMaskFilter;
import app.filter2.BaseBitmapFilter;
import app.filter2.MaskFilter2;

import com.altarel.photo.filter.editor.activities.CutoutOrOriginalActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import animation.ViewAnimations;

/**
 * Brush view that edits a cutout mask over a GPU preview. originalBitmap keeps the full-size
 * source for saving. workingBitmap is the scaled working copy used for all editing and previews.
 */
public class MagicCutoutView2 extends BaseBrushView implements SliderCallback {
	/**
	 * Set by setSourceBitmap through Utils.scaleToDefaultSize. PreviewRunnable skips its mask
	 * request while this is still null.
	 */
	Bitmap workingBitmap;
	private Paint strokePaint, fillPaint;
	/**
	 * Checkerboard sized to the GPU view; applyScaledFilter draws the mask over it. It is built
	 * only if gpuImageView was set before setSourceBitmap.
	 */
	protected Bitmap scaledBitmap;
	/**
	 * Empty bitmap of the GPU view's size that rebuildFilters uses as the mask when useDrawnMask
	 * is false.
	 */
	protected Bitmap scaledOriginal;
	/**
	 * Created only by rebuildFilters(true, ...). Later calls with firstRun false reuse it, so
	 * renderPreview(true) must have run first.
	 */
	private BackgroundMaskFilter maskFilter4;
	private GPUImageToneCurveFilter toneCurveFilter;
	private GPUImageFilterGroup filterGroup;
	private boolean zoomEnabled;
	/**
	 * Read by setupControls and setSourceBitmap to start on manual erase, and by
	 * MaskLoadCallbackImpl to skip the upgrade dialog, so setRalnonix must be called before those.
	 */
	boolean ralnonixMode=false;
	/**
	 * Brush width in dp. The seek bar holds twice this value: onSliderDragged halves progress, and
	 * setupControls sets progress to strokeWidth * 2. For example, progress 60 gives 30 dp.
	 */
	private int strokeWidth = 30;
	protected Handler mainHandler2 = new Handler(Looper.getMainLooper());
	/**
	 * showingOriginal true means the checkerboard chain (applyScaledFilter) is shown and false
	 * means the tone-curve group. overlayToggled true means the mask-only filter is shown.
	 */
	private boolean showingOriginal = true, previousShowingOriginal = true, overlayToggled = false;
	/**
	 * setBackListener appends to this list, so a listener added twice is stored twice.
	 */
	private ArrayList<VisibilityCallback> backListeners = new ArrayList<VisibilityCallback>();
	private boolean eraserMode = false;
	protected ViewGroup toolsLayout = null;
	CutoutOrOriginalActivity activity7;

	/**
	 * activity7 is assigned before initPaints because the paint width is converted to pixels
	 * through it.
	 */
	public MagicCutoutView2(CutoutOrOriginalActivity activity3, AttributeSet attrs) {
		super(activity3, null, attrs);
		activity7 = activity3;
		setWillNotDraw(false);
		setOnTouchListener(this);
		initPaints();
	}

	private void initPaints() {
		// This local pixel width shadows the dp field of the same name.
		float strokeWidth = Utils.dpToPixelsWithContext(activity7,
				this.strokeWidth);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(Color.argb(255, 255, 0, 0));

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);

		strokePaint.setStrokeCap(Paint.Cap.ROUND);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStrokeWidth(2);
		fillPaint.setColor(Color.RED);
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setAntiAlias(true);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * Mirrors eraserMode into the activity's edit-tool selection and compare bar.
	 */
	private void updateActivityState() {
		activity7.setEditToolSelected(isEraserMode());
		activity7.setCompareBarVisible(isEraserMode());
	}

	@Override
	public void onSliderValueChanged(Enums.SliderType sliderType, int sliderIndex) {

	}

	@Override
	public void onSliderDragged(Enums.SliderType sliderType, int sliderIndex,
			int currentProgress) {
		// Only slider index 0, the brush width, is handled. Integer halving drops odd remainders,
		// so progress 61 also gives 30 dp before strokePaint is set to the pixel width.
		switch (sliderIndex) {
		case 0:
			strokeWidth = currentProgress / 2;
			strokePaint.setStrokeWidth(getStrokeWidthInPixels());
			break;
		}
	}

	@Override
	public void onSliderReleased(Enums.SliderType sliderType, int sliderIndex) {

	}

	/**
	 * Reloads the scaled bitmap, installs the tone-curve group, then swaps its mask: refresh true
	 * uses the drawn mask and false the blank scaledOriginal. filterGroup must already exist from
	 * rebuildFilters(true, ...).
	 */
	public void applyFilterGroup(boolean refresh) {
		gpuImageView.resetImage(workingBitmap);
		gpuImageView.setFilter(filterGroup);
		rebuildFilters(false, refresh);

	}

	@Override
	public void onShow() {

	}

	@Override
	public void onGpuViewReady(GPUImageView gpuImageView) {
		// Each call flips overlayToggled, so calls alternate between the mask-only filter and the
		// tone-curve group. Either way, the checkerboard preview is marked as not showing.
		overlayToggled = !overlayToggled;
		showingOriginal = false;
		if (overlayToggled) {
			applyMaskFilter();

		} else {
			applyFilterGroup(true);
		}

	}

	public void setMaskFromBitmap(Bitmap mask) {
		// Converts the RGBA mask to gray in workMat and pushes it onto the history. It then reads
		// the current mask back into workMat and writes it into displayBitmap, which must match
		// workMat's size for matToBitmap.
		Mat tmp = new Mat();
		org.opencv.android.Utils.bitmapToMat(mask, tmp);
		Imgproc.cvtColor(tmp, workMat, Imgproc.COLOR_RGBA2GRAY);
		maskFilter.pushMask(workMat);
		maskFilter.getMask(workMat);
		org.opencv.android.Utils.matToBitmap(workMat, this.displayBitmap);
		renderPreview(false);
		dismissLoading();
	}

	@Override
	public View getPopulatedView() {
		return null;
	}

	@Override
	public void resetFilter(GPUImageView gpuImageView) {
		super.resetFilter(gpuImageView);
		updateView(this.gpuImageView, false);

	}

	/**
	 * Renders the image through the current mask and hands the capture to the
	 * application before notifying the callback.
	 */
	public void saveCutout(SaveCallback2 callback) {
		gpuImageView.resetImage(originalBitmap);
		new GPUImageToneCurveFilter()
				.setRedControlPoints(new PointF[] { new PointF(0.0f, 0.0f),
						new PointF(0.29f, 0.71000004f), new PointF(1.0f, 1.0f) });
		// The mask is requested at the source's full width and height so it lines up with
		// originalBitmap, which was loaded into the GPU view just above.
		Bitmap mask = createScaledBitmap(originalBitmap.getWidth(),
				originalBitmap.getHeight());
		GPUImageFilterGroup group = new GPUImageFilterGroup();
		// Save chain without the tone curve. The background is an empty bitmap of the GPU view's
		// size, and the mask is the full-size one.
		BackgroundMaskFilter saveFilter = new BackgroundMaskFilter();
		saveFilter.setBitmap(BitmapHelper.createEmptyBitmap(workingBitmap,
				gpuImageView.getWidth(), gpuImageView.getHeight()));
		saveFilter.setMaskBitmap(mask);
		group.addFilter(saveFilter);
		gpuImageView.updateSaveFilter(group);
		// If capture() throws InterruptedException, setWorkingBitmap is skipped but the callback
		// still fires.
		try {
			PhotoApplication.getInstance2().setWorkingBitmap(gpuImageView.capture());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (callback != null) {
			callback.onComplete();
		}
	}

	/**
	 * Besides GPU-view zoom, disabling also detaches the touch listener, so onTouch is no longer
	 * called.
	 */
	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
		gpuImageView.enableZoom(zoomEnabled);
		if (zoomEnabled) {
			setOnTouchListener(this);
		} else {
			setOnTouchListener(null);
		}
	}

	/**
	 * Once the slide-out ends, this hides both panels and turns eraser mode off, letting
	 * setEraserMode refresh the activity buttons. It resets the activity's swipe state when there
	 * is nothing to undo.
	 */
	public void hideToolsAnimated() {
		ViewAnimations.slideOutWithListener(toolsLayout, false, 0,
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						toolsLayout.setVisibility(View.GONE);
						uiControls.setVisibility(View.GONE);

						setEraserMode(false);
						activity7.setDoubleTickEnabled(false);
						setEraserMode(isEraserMode());
						updateActivityState();
						if (!canUndo())
							activity7.resetSwipeStateOnMainThread();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
	}

	@Override
	public void onFirstEdit() {
		activity7.setCompareButtonEnabled(canUndo());
		activity7.setDoubleTickVisible(hasMask());
	}

	void dismissLoading() {
		activity7.dismissLoadingDialog();
	}

	public void applyCurrentTool() {
		uiControls.applyTouchMode(defaultTouchMode, true);
	}

	public boolean isEraserMode() {
		return eraserMode;
	}

	/**
	 * Steps the history forward when possible and updates the save and history enable states.
	 * Whether or not a redo happened, the current mask is copied to workMat and displayBitmap and
	 * the preview is rebuilt.
	 */
	@Override
	public void onRedo() {
		if (maskFilter.canRedo()) {
			maskFilter.redo();

			postSaveEnabled(maskFilter.canUndo());
			postHistoryEnabled(maskFilter.canRedo());
			if (previousShowingOriginal != showingOriginal) {
				refreshFilter(gpuImageView, false, false);
			}

		}
		maskFilter.getMask(workMat);
		rgbaMat.create(workMat.rows(), workMat.cols(), CvType.CV_8UC4);
		Imgproc.cvtColor(workMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
		org.opencv.android.Utils.matToBitmap(workMat, this.displayBitmap);
		if (!showingOriginal)
			resetFilter(gpuImageView);
		renderPreview(false);

	}

	public boolean hasMask() {
		return maskFilter.canRedo();
	}

	public boolean canUndo() {
		return maskFilter.canUndo();
	}

	public boolean isShowingOriginal() {
		return showingOriginal;
	}

	public void updateView(GPUImageView gpuImageView2, boolean switchViews) {
		refreshFilter(gpuImageView2, switchViews, false);
	}

	/**
	 * Toggles eraserMode. Entering it slides the tool panel in and applies setEraserMode. Leaving
	 * it saves the current tool in defaultTouchMode, switches to lasso and hides the panel through
	 * hideToolsAnimated.
	 */
	@Override
	public void onSaveComplete() {
		eraserMode = !eraserMode;
		activity7.showCompareView();
		if (eraserMode) {
			uiControls.updateBottomDots(false);
		}

		// There are three cases. Entering from lasso restores defaultTouchMode. Leaving saves the
		// tool and forces lasso in both the UI and touchMode. Entering from another tool
		// re-applies that tool.
		if (eraserMode && this.touchMode == TouchMode.LASSO_MODE) {
			uiControls.applyTouchMode(this.defaultTouchMode, true);
		} else if (!eraserMode) {
			defaultTouchMode = this.touchMode;
			uiControls.applyTouchMode(TouchMode.LASSO_MODE, true);
			touchMode=TouchMode.LASSO_MODE;
		}else {
			uiControls.applyTouchMode(touchMode, true);
		}

		activity7.setEditToolSelected(eraserMode);
		activity7.setDoubleTickEnabled(false);
		activity7.setCompareLayoutEnabled(true);
		// The seek bar shows brush radius here; onTouchModeChanged switches it to edge strength
		// for the magic tools.
		activity7.getIntensitySeekBar().setProgress(
				this.getBrushRadiusProgress());
		activity7.hideOverlayPanel();

		if (!eraserMode) {

			activity7.setCompareButtonVisible(true);
			hideToolsAnimated();
		} else {

			ViewAnimations.slideIn(toolsLayout);
			uiControls.setVisibility(View.VISIBLE);
			activity7.setCompareBarVisible(eraserMode);
			activity7.setActionsEnabled(false);
			setEraserMode(eraserMode);

		}
		if (fragment != null)
			((EditorFragment) fragment).refreshToolbars();
	}

	@Override
	public void onTouchModeChanged(TouchMode touchMode2, boolean force) {
		// Brush and magic modes also become defaultTouchMode, which onSaveComplete restores later.
		// Brush modes load radius into the seek bar and magic modes load edge strength. TOUCH_ZOOM
		// changes only touchMode and hides the compare bar.
		switch (touchMode2) {
			case MANUAL_ERASE_MODE:
				this.touchMode = defaultTouchMode = TouchMode.MANUAL_ERASE_MODE;
				activity7.getIntensitySeekBar().setProgress(
						this.getBrushRadiusProgress());
				activity7.setCompareBarVisible(true);
				break;
			case MANUAL_SELECT_MODE:
				this.touchMode = defaultTouchMode = TouchMode.MANUAL_SELECT_MODE;
				activity7.getIntensitySeekBar().setProgress(
						this.getBrushRadiusProgress());
				activity7.setCompareBarVisible(true);
				break;
			case TOUCH_MAGIC_ERASE:
			this.touchMode = defaultTouchMode = TouchMode.TOUCH_MAGIC_ERASE;
				activity7.getIntensitySeekBar().setProgress(
						this.getEdgeStrengthProgress());
				activity7.setCompareBarVisible(true);
				break;
			case TOUCH_MAGIC_BRUSH:
				touchMode = defaultTouchMode = TouchMode.TOUCH_MAGIC_BRUSH;
				activity7.getIntensitySeekBar().setProgress(
						this.getEdgeStrengthProgress());
				activity7.setCompareBarVisible(true);
				break;
			case TOUCH_ZOOM:
				activity7.setCompareBarVisible(false);
				touchMode = TouchMode.TOUCH_ZOOM;

			default:
				break;
		}
	}

	// Toggles between the original preview and the masked preview.
	public void refreshFilter(GPUImageView gpuImageView2, boolean switchViews,
							  boolean switchRenderedImages) {
		// With switchViews false and showingOriginal true, previousShowingOriginal becomes true
		// and showingOriginal false, so applyFilterGroup(false) installs the group with the blank
		// mask. From the masked state it returns to previousShowingOriginal, reloading the drawn
		// mask if switchRenderedImages is set.
		if (!switchViews) {
			if (showingOriginal) {
				this.previousShowingOriginal = showingOriginal;
				showingOriginal = !showingOriginal;

			} else {
				showingOriginal = previousShowingOriginal;
				if (switchRenderedImages)
					switchViews = true;
			}
		} else {
			// With switchViews true, both flags flip together to the same new value.
			previousShowingOriginal = showingOriginal = !showingOriginal;

		}
		// Clearing overlayToggled here makes the next onGpuViewReady show the mask-only filter.
		overlayToggled = false;

		if (showingOriginal) {
			applyScaledFilter();
		} else {
			applyFilterGroup(switchViews);
		}

	}

	/**
	 * Waits 100 ms before PreviewRunnable requests the automatic mask. MaskLoadCallbackImpl then
	 * shows the upgrade dialog to non-purchasers when mode is 0.
	 */
	public void schedulePreview(int mode) {
		postDelayed(new PreviewRunnable(this, mode), 100);
	}

	/**
	 * Takes the bottom panel and tool controls from the activity. It wires the shared intensity
	 * seek bar, whose meaning depends on touchMode at each event: brush width in lasso, edge
	 * strength through onPageSelected for the magic tools, and onOpacityChanged otherwise.
	 */
	public void setupControls() {
		toolsLayout = activity7.getBottomPanel();
		uiControls = activity7.getUiControlTools();
		uiControls.setVisibility(View.GONE);
		uiControls.setExpanded(true);
		uiControls.setMode("magiccutout");
		uiControls.setListener(this);
		// Ralnonix mode starts on manual erase; otherwise the view starts on lasso.
		this.touchMode=ralnonixMode? TouchMode.MANUAL_ERASE_MODE:TouchMode.LASSO_MODE;
		if (this.ralnonixMode) {
			uiControls.selectTouchMode(touchMode);
		}
		// In lasso the bar shows the brush width doubled, undoing the halving in onSliderDragged.
		if (touchMode == TouchMode.LASSO_MODE) {
			activity7.getIntensitySeekBar().setProgress(
					strokeWidth * 2);
		}

		activity7.getIntensitySeekBar().setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (touchMode == TouchMode.LASSO_MODE) {
							onSliderDragged(Enums.SliderType.NORMAL, 0,
									seekBar.getProgress());
						} else {
								if (touchMode == TouchMode.TOUCH_MAGIC_ERASE
										|| touchMode == TouchMode.TOUCH_MAGIC_BRUSH)
									onPageSelected(seekBar.getProgress());
								else
									onOpacityChanged(seekBar.getProgress());
								activity7.hideOverlayPanel();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						if (touchMode == TouchMode.LASSO_MODE) {
							onSliderDragged(Enums.SliderType.NORMAL, 0,
									seekBar.getProgress());
						} else {
								activity7
										.setOverlayRadius(seekBar.getProgress());
								if (touchMode == TouchMode.TOUCH_MAGIC_ERASE
										|| touchMode == TouchMode.TOUCH_MAGIC_BRUSH)
									onPageSelected(seekBar.getProgress());
								else
									onOpacityChanged(seekBar.getProgress());
								activity7.showOverlayPanel();
						}
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {
						if (touchMode == TouchMode.LASSO_MODE) {
							onSliderDragged(Enums.SliderType.NORMAL, 0,
									progress);
						} else {
								activity7.setOverlayRadius(progress);
								if (touchMode == TouchMode.TOUCH_MAGIC_ERASE
										|| touchMode == TouchMode.TOUCH_MAGIC_BRUSH)
									onPageSelected(progress);
								else
									onOpacityChanged(progress);
								if (seekBar.getProgress() != progress
										&& fromUser)
									activity7.showOverlayPanel();
						}
					}
				});
	}

	public void resetMask(boolean reset) {
		// Replaces displayBitmap with a new blank bitmap of the working size, then
		// renderPreview(true) rebuilds the whole filter group around it.
		gpuImageView.clearImage();
		gpuImageView.resetImage(workingBitmap);
		this.displayBitmap = Bitmap.createBitmap(workingBitmap.getWidth(),
				workingBitmap.getHeight(), Utils.getBitmapConfig(workingBitmap));
		renderPreview(true);
		gpuImageView.resetImage(workingBitmap);
		gpuImageView.requestRender();

	}

	public void setSourceBitmap(Bitmap sourceBitmap, boolean save) {
		// Keeps the full-size source for saveCutout and derives the scaled working copy. Without
		// an attached GPU view, scaledBitmap and scaledOriginal stay unset. Ralnonix mode or save
		// starts the base on manual erase and otherwise on lasso, while defaultTouchMode becomes
		// manual erase.
		originalBitmap = sourceBitmap;
		workingBitmap = Utils.scaleToDefaultSize(sourceBitmap);
		if (gpuImageView != null) {
			scaledBitmap = BitmapHelper.createCheckerboard(workingBitmap,
					gpuImageView.getWidth(), gpuImageView.getHeight());
			scaledOriginal = BitmapHelper.createEmptyBitmap(workingBitmap,
					gpuImageView.getWidth(), gpuImageView.getHeight());
			gpuImageView.resetImage(workingBitmap);
			gpuImageView.requestRender();
		}
		super.initWithBitmap(workingBitmap,
				ralnonixMode || save ? TouchMode.MANUAL_ERASE_MODE : TouchMode.LASSO_MODE);
		defaultTouchMode = TouchMode.MANUAL_ERASE_MODE;

	}

	public Bitmap getMaskBitmap() {
		return displayBitmap;
	}

	public void applyMaskFilter() {
		// Shows the mask alone through a new MaskFilter2 over displayBitmap, replacing the current
		// chain.
		BaseBitmapFilter baseFilter = new MaskFilter2();
		baseFilter.setBitmap(displayBitmap);
		gpuImageView.setFilter(baseFilter);

	}

	/**
	 * firstRun builds the tone curve followed by the mask filter. It must run before any other
	 * call, because the else branch uses maskFilter4. Later calls only swap the mask: useDrawnMask true
	 * uses displayBitmap, false uses the blank scaledOriginal.
	 */
	public void rebuildFilters(boolean firstRun, boolean useDrawnMask) {
		if (firstRun) {
			filterGroup = new GPUImageFilterGroup();
			filterGroup.enableRescale();
			toneCurveFilter = new GPUImageToneCurveFilter();
			toneCurveFilter
					.setRedControlPoints(new PointF[] { new PointF(0.0f, 0.0f),
							new PointF(0.29f, 0.71000004f), new PointF(1.0f, 1.0f) });
			maskFilter4 = new BackgroundMaskFilter();
			maskFilter4.setBitmap(workingBitmap);
			maskFilter4.setMaskBitmap(this.displayBitmap);
			filterGroup.addFilter(toneCurveFilter);
			filterGroup.addFilter(maskFilter4);
			gpuImageView.setFilter(filterGroup);
		} else {
			maskFilter4.resetMask();
			if (useDrawnMask) {
				maskFilter4.setMaskBitmap(this.displayBitmap);
			} else {

				maskFilter4.setMaskBitmap(scaledOriginal);
			}
			// After the mask swap, the group re-renders and is then replaced by the checkerboard
			// or mask-only chain when that preview is active.
			gpuImageView.requestRender();
			if (showingOriginal) {

				applyScaledFilter();
			} else if (overlayToggled) {

				applyMaskFilter();
			}
		}
	}

	public void applyScaledFilter() {
		// A new filter is built each call: the checkerboard background with the drawn mask
		// applied, which is the showingOriginal state in refreshFilter.
		BackgroundMaskFilter bgFilter = new BackgroundMaskFilter();
		bgFilter.setBitmap(scaledBitmap);
		bgFilter.setMaskBitmap(this.displayBitmap);
		gpuImageView.setFilter(bgFilter);

	}

	public float getStrokeWidthInPixels() {
		return Utils.dpToPixelsWithContext(activity7,this.strokeWidth);
	}

	@Override
	public TouchMode getTouchMode() {
		return touchMode;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// In lasso mode, or with zoom off, events are consumed without reaching the base brush
		// handling.
		if (touchMode == TouchMode.LASSO_MODE || !zoomEnabled) {
			return true;
		}
		return super.onTouch(v, event);
	}

	@Override
	public void onTouchUp() {
		// Steps the history back when possible and refreshes the save and history buttons. When
		// nothing is left to undo while the checkerboard shows, refreshFilter switches to the
		// masked preview, and the current mask is then copied into displayBitmap and rendered.
		if (maskFilter.canUndo()) {
			maskFilter.undo();
			postSaveEnabled(maskFilter.canUndo());
			postHistoryEnabled(maskFilter.canRedo());
			if (!maskFilter.canUndo() && showingOriginal)
				refreshFilter(gpuImageView, false, false);
		}
		maskFilter.getMask(workMat);
		rgbaMat.create(workMat.rows(), workMat.cols(), CvType.CV_8UC4);
		Imgproc.cvtColor(workMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
		org.opencv.android.Utils.matToBitmap(workMat, this.displayBitmap);
		renderPreview(false);
	}

	@Override
	public void onStrokeStart() {
		// uiControls is null until setupControls runs.
		if (uiControls != null) {
			uiControls.updateBottomDots(true);
		}
		activity7.setCompareBarVisible(false);
	}

	@Override
	public void onScrollEnd() {
		if (uiControls != null)
			uiControls.rebuild();
	}

	public void setFirstTouchListener(EndCallback firstTouchListener) {

	}

	@Override
	public boolean hasChanges() {
		// Reports changes from the eraser-mode flag, not from the mask history.
		return isEraserMode();
	}

	public void setBackListener(VisibilityCallback listener) {
		this.backListeners.add(listener);
	}

	public void setEraserMode(boolean eraserMode) {
		// Besides storing the flag, this refreshes the activity's compare button, double tick,
		// compare tutorial and slider value, then redraws.
		this.eraserMode = eraserMode;
		activity7.setCompareButtonEnabled(canUndo());
		activity7.setDoubleTickVisible(hasMask());
		activity7.setCompareTutorialVisible(this.eraserMode);
		activity7.setCompareTutorialVisible(this.eraserMode);
		this.activity7.onSliderChanged(this,
				getBrushRadiusProgress(), true);
		this.invalidate();

	}

	@Override
	public void setGPUImageView(GPUImageView gpuImageView) {
		this.gpuImageView = gpuImageView;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public void setInitialMaskBitmap(Bitmap mask) {
		setMaskFromBitmap(mask);
		invalidate();
		// Restores full opacity after getOverlappingView dimmed the view to 0.35.
		setAlpha(1);
		this.activity7.setActionsEnabled(true);
		this.activity7.setCompareState(true);
	}

	public void setRalnonix(boolean ralnonixMode) {
		this.ralnonixMode = ralnonixMode;
	}

	public int getBitmapResolution() {
		// Pixel count of the working copy; for example, 1000 by 800 gives 800000.
		return workingBitmap.getWidth() * workingBitmap.getHeight();
	}

	public void setToolMode(TouchMode mode) {
		touchMode = mode;
	}

	public Bitmap getInvertedMask() {
		// Sized to workMat when it holds data, otherwise to the working bitmap. The inverted Mat
		// is released after copying.
		Bitmap bitmap = (workMat.cols() > 0 && workMat.rows() > 0) ? Bitmap
				.createBitmap(workMat.cols(), workMat.rows(), Utils.getBitmapConfig(workingBitmap))
				: Bitmap.createBitmap(workingBitmap.getWidth(), workingBitmap
				.getHeight(), Utils.getBitmapConfig(workingBitmap));
		Mat inverted = getInvertedMaskMat();
		org.opencv.android.Utils.matToBitmap(inverted, bitmap);
		inverted.release();
		return bitmap;
	}

	public Mat getInvertedMaskMat() {
		// Returns a new Mat that the caller must release. For an 8-bit mask, bitwise_not maps 255
		// to 0 and 0 to 255.
		Mat inverted = new Mat();
		Core.bitwise_not(workMat, inverted);
		return inverted;
	}

	@Override
	public View getOverlappingView() {
		// Returning the view also dims it to 35% opacity as a side effect.
		setAlpha(.35f);
		return this;
	}

	@Override
	public void renderPreview(boolean previewOnly) {
		// previewOnly true rebuilds the whole filter group, while false only swaps in the drawn
		// mask.
		rebuildFilters(previewOnly, true);

	}

}
