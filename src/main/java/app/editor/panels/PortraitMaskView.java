/*
 * Edits a portrait cutout mask with brush gestures drawn over a GPUImageView and previews the
 * result through GPU filters. setBitmap scales the photo down and, when the GPU view is already
 * set, builds the foreground and empty backing images. loadMask turns a mask bitmap into a
 * single-channel OpenCV Mat, which seeds maskFilter's history and is copied into displayBitmap.
 * Every render passes through applyFilterGroup, which either builds the tone-curve plus
 * BackgroundMaskFilter chain or reuses it. The shared flags previewEnabled, savedPreview and
 * toggled decide whether the masked foreground preview, a plain MaskFilter2 view or the chain is
 * finally shown.
 */
package app.editor.panels;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.callback.EndCallback;
import app.callback.SliderCallback;
import app.callback.VisibilityCallback;
import app.filter2.BackgroundMaskFilter;
import app.filter2.BaseBitmapFilter;
import app.filter2.MaskFilter2;

import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.portrait.PortraitCutoutActivity;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BaseBrushView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class PortraitMaskView extends BaseBrushView implements SliderCallback {
	/**
	 * In dp; converted to pixels for the paints.
	 */
	private static final int DEFAULT_BRUSH_WIDTH = 30;

	protected Bitmap foregroundBitmap;
	protected Bitmap backgroundBitmap;
	private int strokeWidth = DEFAULT_BRUSH_WIDTH;

	private Handler handler = new Handler(Looper.getMainLooper());

	private Paint brushPaint;
	private Paint fillPaint;
	private Paint eraserPaint;

	private GPUImageToneCurveFilter toneCurveFilter;
	private BackgroundMaskFilter backgroundMaskFilter;
	private GPUImageFilterGroup filterGroup;

	private boolean isForBackground;
	private boolean previewEnabled = true;
	/**
	 * Preview state to return to after applyPreviewMode turns the preview off without a toggle.
	 */
	private boolean savedPreview = true;
	/**
	 * Flipped by onGpuViewReady to alternate between the plain mask view and the chain; cleared by
	 * applyPreviewMode.
	 */
	private boolean toggled = false;

	private ArrayList<VisibilityCallback> backListeners = new ArrayList<VisibilityCallback>();

	/**
	 * Pixel budget for the scaled source: 960 × 720 = 691,200 pixels.
	 */
	private int maxPixels = 960 * 720;

	public PortraitMaskView(PhotoEditorBaseActivity activity) {
		super(activity, null, null);
		setWillNotDraw(false);
		setOnTouchListener(this);
		initPaints();
	}

	private void initPaints() {
		// Brush and eraser start at the same width in pixels; later slider drags update only the
		// brush.
		float strokeWidthPixels = Utils.dpToPixelsWithContext(activity, strokeWidth);
		this.brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.brushPaint.setColor(Color.argb(255, 255, 0, 0));
		this.brushPaint.setStyle(Paint.Style.STROKE);
		this.brushPaint.setStrokeWidth(strokeWidthPixels);
		this.brushPaint.setStrokeCap(Paint.Cap.ROUND);

		this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.fillPaint.setStrokeWidth(2.0f);
		this.fillPaint.setColor(-65536);
		this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.fillPaint.setAntiAlias(true);
		this.fillPaint.setStrokeCap(Paint.Cap.ROUND);

		this.eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.eraserPaint.setColor(Color.argb(255, 255, 255, 255));
		this.eraserPaint.setStyle(Paint.Style.STROKE);
		this.eraserPaint.setStrokeWidth(strokeWidthPixels);
	}

	void updateActivity() {
		activity.dismissLoadingDialog();
	}

	@Override
	public void onFirstEdit() {
	}

	@Override
	public void onSliderDragged(Enums.SliderType sliderType, int progress, int progress2) {
		// Only a first value of 0 is handled. The second value is halved into dp, so 60 gives a 30
		// dp width, which is then converted to pixels for the brush.
		if (progress == 0) {
			strokeWidth = progress2 / 2;
			this.brushPaint.setStrokeWidth(getStrokeWidthInPixels());
		}

	}

	public boolean canUndo() {
		return maskFilter.canUndo();
	}

	@Override
	public boolean canRedo() {
		return maskFilter.canRedo();
	}

	@Override
	public void onGpuViewReady(GPUImageView gpuImageView) {
		// Each call switches the preview off and alternates outputs. The first call shows
		// MaskFilter2 over displayBitmap, and the next restores the chain with the edited mask.
		toggled = !toggled;
		previewEnabled = false;
		if (toggled) {
			applyMaskFilter();
		} else {
			restoreFilterGroup(true);
		}

	}

	/**
	 * loadMask sets the starting mask as the only state, so there has been an edit only when more
	 * than one state exists.
	 */
	public boolean hasHistory() {
		return maskFilter.getStateCount() > 1;
	}

	@Override
	public void onSliderValueChanged(Enums.SliderType sliderType, int progress) {
	}

	@Override
	public void onSliderReleased(Enums.SliderType sliderType, int progress) {
	}

	@Override
	public void resetFilter(GPUImageView gpuImageView) {
		super.resetFilter(gpuImageView);
		applyPreview(this.gpuImageView, false);
	}

	public boolean isPreviewEnabled() {
		return previewEnabled;
	}

	public void applyPreview(GPUImageView gpuImageView, boolean toggle) {
		this.applyPreviewMode(gpuImageView, toggle, false);
	}

	/**
	 * With toggle false and the preview on, savedPreview becomes true, the preview turns off, and
	 * the chain is restored with backgroundBitmap as mask. A second call with toggle false brings
	 * the preview back from savedPreview and shows the masked foreground. With toggle true, the
	 * preview is flipped and the new state is remembered.
	 */
	public void applyPreviewMode(GPUImageView gpuImageView, boolean toggle, boolean showSecondary) {
		if (!toggle) {
			if (previewEnabled) {
				savedPreview = previewEnabled;
				previewEnabled = !previewEnabled;
			} else {
				previewEnabled = savedPreview;
				toggle = showSecondary;
			}
		} else {
			previewEnabled = !previewEnabled;
			savedPreview = previewEnabled;
		}

		toggled = false;
		if (previewEnabled) {
			applyMaskPreview();
		} else {
			restoreFilterGroup(toggle);
		}
	}

	/**
	 * Magic brush and magic erase send the value to onPageSelected; every other mode sends it to
	 * onOpacityChanged.
	 */
	public void onBrushSizeChanged(int progress) {
		if (touchMode == TouchMode.TOUCH_MAGIC_BRUSH || touchMode == TouchMode.TOUCH_MAGIC_ERASE) {
			onPageSelected(progress);
		} else {
			onOpacityChanged(progress);
		}
	}

	public void applyMaskFilter() {
		BaseBitmapFilter filter = new MaskFilter2();
		filter.setBitmap(displayBitmap);
		this.gpuImageView.setFilter(filter);
	}

	/**
	 * shouldApply true builds and installs a new chain: a red tone curve followed by the
	 * background mask filter. false reuses backgroundMaskFilter, so it needs an earlier true call.
	 * maskChanged chooses between the edited displayBitmap and backgroundBitmap as the mask.
	 */
	public void applyFilterGroup(boolean shouldApply, boolean maskChanged) {
		if (shouldApply) {
			filterGroup = new GPUImageFilterGroup();
			filterGroup.enableRescale();
			toneCurveFilter = new GPUImageToneCurveFilter();
			toneCurveFilter.setRedControlPoints(new PointF[]{new PointF(0.0f, 0.0f), new PointF(0.29f, 0.71000004f), new PointF(1.0f, 1.0f)});
			backgroundMaskFilter = new BackgroundMaskFilter();
			backgroundMaskFilter.setBitmap(sourceBitmap);
			backgroundMaskFilter.setMaskBitmap(displayBitmap);
			backgroundMaskFilter.setForBackground(isForBackground);
			filterGroup.addFilter(toneCurveFilter);
			filterGroup.addFilter(backgroundMaskFilter);
			gpuImageView.setFilter(filterGroup);
		} else {
			// Reuse path: the mask is reset and reloaded into the existing filter and the view
			// re-renders. Then the preview, or the plain mask filter, replaces the chain on screen
			// if it is active.
			backgroundMaskFilter.resetMask();
			backgroundMaskFilter.setForBackground(isForBackground);
			if (maskChanged) {
				backgroundMaskFilter.setMaskBitmap(displayBitmap);
			} else {
				backgroundMaskFilter.setMaskBitmap(backgroundBitmap);
			}
			gpuImageView.requestRender();
			if (previewEnabled) {
				applyMaskPreview();
			} else if (toggled) {
				applyMaskFilter();
			}
		}
	}

	public void applyMaskPreview() {
		// A new filter on each call masks foregroundBitmap with the edited mask in displayBitmap.
		BackgroundMaskFilter filter = new BackgroundMaskFilter();
		filter.setBitmap(foregroundBitmap);
		filter.setForBackground(isForBackground);
		filter.setMaskBitmap(displayBitmap);
		gpuImageView.setFilter(filter);
	}

	@Override
	public void onRedo() {
		if (maskFilter.canRedo()) {
			maskFilter.redo();
			postSaveEnabled(hasHistory());
			postHistoryEnabled(maskFilter.canRedo());
			// A mismatch here means the preview is off while savedPreview is still on, so this
			// call turns the preview back on.
			if (savedPreview != previewEnabled) {
				applyPreviewMode(gpuImageView, false, false);
			}
		}
		// After the history step, the current mask is read into workMat and copied into
		// displayBitmap before rendering.
		maskFilter.getMask(workMat);
		rgbaMat.create(workMat.rows(), workMat.cols(), CvType.CV_8UC4);
		Imgproc.cvtColor(workMat, rgbaMat, Imgproc.COLOR_GRAY2BGRA);
		org.opencv.android.Utils.matToBitmap(workMat, displayBitmap);
		// resetFilter also runs applyPreview with toggle false, which can switch the preview back
		// on from savedPreview.
		if (!previewEnabled) {
			resetFilter(gpuImageView);
		}
		renderPreview(false);
	}

	@Override
	public void onTouchModeChanged(TouchMode mode, boolean isPrevious) {
		((PortraitCutoutActivity) activity).setEndLayoutVisible(false);
		// Controls are disabled on every mode change, and onStrokeStart enables them again.
		if (activity instanceof PortraitCutoutActivity) {
			((PortraitCutoutActivity) activity).getControls().setEnabled(false);
		}
		// On the background, erase and select swap their roles
		if (isForBackground) {
			if (mode == TouchMode.MANUAL_ERASE_MODE) {
				mode = TouchMode.MANUAL_SELECT_MODE;
			} else if (mode == TouchMode.MANUAL_SELECT_MODE) {
				mode = TouchMode.MANUAL_ERASE_MODE;
			} else if (mode == TouchMode.TOUCH_MAGIC_ERASE) {
				mode = TouchMode.TOUCH_MAGIC_BRUSH;
			} else if (mode == TouchMode.TOUCH_MAGIC_BRUSH) {
				mode = TouchMode.TOUCH_MAGIC_ERASE;
			}
		}

		// Modes not listed leave touchMode unchanged. Zoom sets only touchMode and keeps
		// defaultTouchMode. The brush modes set both and show the end layout, with the slider
		// preset to the brush radius for manual modes and to the edge strength for magic modes.
		switch (mode) {
			case TOUCH_ZOOM: {
				touchMode = TouchMode.TOUCH_ZOOM;
				break;
			}
			case MANUAL_SELECT_MODE: {
				defaultTouchMode = TouchMode.MANUAL_SELECT_MODE;
				touchMode = defaultTouchMode;
				((PortraitCutoutActivity) activity).setEndLayoutVisible(true);
				((PortraitCutoutActivity) activity).setBrushProgress(getBrushRadiusProgress());
				break;
			}
			case MANUAL_ERASE_MODE: {
				defaultTouchMode = TouchMode.MANUAL_ERASE_MODE;
				touchMode = defaultTouchMode;
				((PortraitCutoutActivity) activity).setEndLayoutVisible(true);
				((PortraitCutoutActivity) activity).setBrushProgress(getBrushRadiusProgress());
				break;
			}
			case TOUCH_MAGIC_BRUSH: {
				defaultTouchMode = TouchMode.TOUCH_MAGIC_BRUSH;
				touchMode = defaultTouchMode;
				((PortraitCutoutActivity) activity).setEndLayoutVisible(true);
				((PortraitCutoutActivity) activity).setBrushProgress(getEdgeStrengthProgress());
				break;
			}
			case TOUCH_MAGIC_ERASE: {
				defaultTouchMode = TouchMode.TOUCH_MAGIC_ERASE;
				touchMode = defaultTouchMode;
				((PortraitCutoutActivity) activity).setEndLayoutVisible(true);
				((PortraitCutoutActivity) activity).setBrushProgress(getEdgeStrengthProgress());
				break;
			}
		}
	}

	@Override
	public void onTouchUp() {
		if (hasHistory()) {
			maskFilter.undo();
			postSaveEnabled(hasHistory());
			postHistoryEnabled(maskFilter.canRedo());
			hasHistory();
		}
		// Every touch-up reads the current mask into workMat and re-renders with the existing
		// chain.
		maskFilter.getMask(workMat);
		rgbaMat.create(workMat.rows(), workMat.cols(), CvType.CV_8UC4);
		Imgproc.cvtColor(workMat, rgbaMat, Imgproc.COLOR_GRAY2BGRA);
		org.opencv.android.Utils.matToBitmap(workMat, this.displayBitmap);
		renderPreview(false);
	}

	/**
	 * Reverses the start of onTouchModeChanged: the end layout stays hidden and the activity's
	 * controls are enabled.
	 */
	@Override
	public void onStrokeStart() {
		((PortraitCutoutActivity) activity).setEndLayoutVisible(false);

		if (activity instanceof PortraitCutoutActivity) {
			((PortraitCutoutActivity) activity).getControls().setEnabled(true);
		}
	}

	/**
	 * Every caller here passes false, so the existing chain is reused with displayBitmap as the
	 * mask; true would rebuild the chain.
	 */
	@Override
	public void renderPreview(boolean restoreSaved) {
		applyFilterGroup(restoreSaved, true);
	}

	public void restoreFilterGroup(boolean maskChanged) {
		// The GPU view gets the scaled source and the stored chain back, so the chain must already
		// exist, and then the mask is reloaded through the reuse path.
		this.gpuImageView.resetImage(sourceBitmap);
		this.gpuImageView.setFilter(filterGroup);
		applyFilterGroup(false, maskChanged);
	}

	/**
	 * The mask is converted to single-channel gray in workMat and becomes the history base. It is
	 * then copied to displayBitmap and rendered, and the loading dialog closes last. Rendering
	 * reuses backgroundMaskFilter, so the filter chain must already exist.
	 */
	public void loadMask(Bitmap maskBitmap) {
		Mat grayMat = new Mat();
		org.opencv.android.Utils.bitmapToMat(maskBitmap, grayMat);
		Imgproc.cvtColor(grayMat, workMat, Imgproc.COLOR_RGBA2GRAY);
		maskFilter.setSourceImage(workMat);
		maskFilter.setMask(workMat);
		org.opencv.android.Utils.matToBitmap(workMat, displayBitmap);
		renderPreview(false);
		updateActivity();
	}

	public int getBitmapResolution() {
		// Pixel count of the scaled source, e.g. 960 × 720 gives 691,200; needs setBitmap to have
		// run.
		return sourceBitmap.getWidth() * sourceBitmap.getHeight();
	}

	public Bitmap getMaskBitmap() {
		return displayBitmap;
	}

	/**
	 * Frees the native working masks once the scaled mask has been handed on; the screen closes
	 * right after, so nothing reads them again.
	 */
	public void clearMask() {
		workMat.release();
		rgbaMat.release();
	}

	public void setInitialMaskBitmap(final Bitmap maskBitmap) {
		loadMask(maskBitmap);
		// Opacity goes back to full in case getOverlappingView has dimmed the view.
		invalidate();
		setAlpha(1f);
	}

	public int getStrokeWidth() {
		return this.strokeWidth;
	}

	public float getStrokeWidthInPixels() {
		return Utils.dpToPixelsWithContext(activity, strokeWidth);
	}

	@Override
	public View getPopulatedView() {
		return null;
	}

	@Override
	public TouchMode getTouchMode() {
		return touchMode;
	}

	@Override
	public View getOverlappingView() {
		// Dims this view to 35% opacity as a side effect before returning it; setInitialMaskBitmap
		// sets it back to 1.
		setAlpha(0.35f);
		return this;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouch(View view, MotionEvent me) {
		// In lasso mode, touches are consumed here and never reach the base brush handling.
		if (touchMode == TouchMode.LASSO_MODE) {
			return true;
		}
		return super.onTouch(view, me);
	}

	@Override
	public void onScrollEnd() {
	}

	/**
	 * Listeners accumulate, and adding the same one twice keeps both entries.
	 */
	public void setBackListener(VisibilityCallback backListener) {
		this.backListeners.add(backListener);
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		// A null bitmap is ignored and leaves the earlier state intact.
		if (bitmap == null) {
			return;
		}
		this.originalBitmap = bitmap;
		bitmap = Utils.scaleBitmapToPixels(this.originalBitmap, maxPixels);
		this.sourceBitmap = bitmap;

		// The backing images are sized from the GPU view, so setGPUImageView must run first;
		// without it they are not built.
		if (gpuImageView != null) {
			foregroundBitmap = BitmapHelper.createCheckerboard(bitmap, gpuImageView.getWidth(), gpuImageView.getHeight());
			backgroundBitmap = BitmapHelper.createEmptyBitmap(sourceBitmap, gpuImageView.getWidth(), gpuImageView.getHeight());
			gpuImageView.resetImage(sourceBitmap);
			gpuImageView.requestRender();
		}
		// The base is initialised in lasso mode, while the mode to fall back to is manual erase.
		super.initWithBitmap(bitmap, TouchMode.LASSO_MODE);
		defaultTouchMode = TouchMode.MANUAL_ERASE_MODE;
	}

	public void setFirstTouchListener(EndCallback firstTouchListener) {
	}

	@Override
	public void setGPUImageView(GPUImageView imageView) {
		this.gpuImageView = imageView;
	}

	/**
	 * backgroundMaskFilter must already exist, built by applyFilterGroup(true, …), or this throws
	 * NullPointerException.
	 */
	public void setIsForBackground(final boolean isForBackground) {
		this.isForBackground = isForBackground;
		this.backgroundMaskFilter.setForBackground(isForBackground);
	}

	public void setToolMode(TouchMode touchMode) {
		this.touchMode = touchMode;
	}
}
