/*
 * An abstract Android view where the user marks the subject of a photo with touch strokes, keeps a
 * grayscale selection mask, and turns that mask into a cut-out bitmap. setBitmap builds a
 * downscaled working image, a one-channel mask Mat, a preview bitmap and the native grab-cut
 * filter. onTouch collects points for the current TouchMode, and on lift applyStroke maps them
 * from view to image coordinates and passes a contour to the filter. Filter and mask work runs as
 * tasks on one single-thread executor; each task writes the mask into previewBitmap and posts UI
 * updates to the main thread. Pinch zoom and pan change zoomFactor and the ScaleUtils translation,
 * which every view-to-image mapping below reads.
 */
package com.altarel.photo.filter.editor.view;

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
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import app.callback.EndCallback;
import app.callback.OpacityCallback;
import app.callback.PageCallback;
import app.callback.SaveCallback2;
import app.callback.SliderCallback;
import app.auth.PremiumGate;

import com.lightx.jni.EdgePreservingGrabCutPointFilter;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.feed.Enums.SliderType;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Subclasses supply refreshImage, updateUi, onTouchStart and onSegmentationReady; this class feeds
 * them mask changes and mode changes.
 */
public abstract class CutoutTouchView extends View implements View.OnTouchListener, OpacityCallback, PageCallback, UiControlTools.OnTouchModeListener, SliderCallback {

	/**
	 * Chooses the onTouch branch, the applyStroke case and the onDraw case. setBitmap sets it to
	 * FG_MODE, so setBitmap must run before the first draw or touch.
	 */
	protected TouchMode touchMode;
	protected TouchMode defaultTouchMode = TouchMode.FG_MODE;
	/**
	 * Last mode that onTouchModeChanged accepted; when a premium-only mode is refused, the control
	 * tools are reselected to this mode.
	 */
	protected TouchMode previousTouchMode;
	/**
	 * sourceBitmap is kept from the first setBitmap call and is only read after that.
	 * previewBitmap is the mask drawn as an image, at the downscaled size.
	 */
	protected Bitmap sourceBitmap, previewBitmap;
	/**
	 * Both are built by prepareWorkingImage: a full-size RGB copy of sourceBitmap and a downscaled
	 * copy of it. processAsync releases both once refinement is done.
	 */
	private Mat workingMat, fullSizeMat;
	/**
	 * mask has one 8-bit channel, is the same size as downscaledBitmap and is 0 where nothing is
	 * selected. inputMat is the RGB copy of downscaledBitmap that the filter segments.
	 */
	private Mat mask, inputMat;
	/**
	 * Scratch 4-channel Mat, used only when refreshPreview converts the gray mask below API 23.
	 */
	private Mat rgbaMat;
	/**
	 * Last touch position in view pixels; onDraw uses it to centre the magnifier.
	 */
	android.graphics.Point cursorPoint;
	/**
	 * Copy of the current bitmap limited in megapixels; its size sets imageWidth, imageHeight,
	 * mask and previewBitmap.
	 */
	private Bitmap downscaledBitmap;
	protected GPUImageView imageView;
	private PhotoEditorBaseActivity activity;
	private Paint
			foregroundPaint, backgroundPaint,
			translucentRedPaint, translucentBlackPaint,
			blackStrokePaint, whiteStrokePaint;
	private Paint cursorPaint;
	private Path strokePath;
	/**
	 * Created once, by the first setBitmap call, and then used only from executor tasks and from
	 * the setters that push radius and strength to it.
	 */
	protected EdgePreservingGrabCutPointFilter grabCutFilter;
	private ToolFragment fragment;
	/**
	 * viewWidth and viewHeight are the view size minus padding. imageWidth and imageHeight are the
	 * size of downscaledBitmap, in the pixel space of the mask.
	 */
	private int viewWidth, viewHeight, imageWidth, imageHeight;
	private int cursorWidth, cursorHeight;
	private float
			lastTouchX, lastTouchY;
	/**
	 * Time of the last magic-brush event; an ACTION_DOWN within 100 ms of it does not place a dab.
	 */
	private long lastTouchTime;
	private boolean showCursor = false;
	/**
	 * The progress value is kept consistent with the 1..20 radius range: radius 10 gives 10*100/20
	 * = 50 on the slider.
	 */
	private int brushRadius = 10, brushRadiusProgress = (brushRadius * 100) / (int) 20;
	/**
	 * Same mapping as the brush radius: strength 10 shows as progress 50.
	 */
	private int edgeStrength = 10, edgeStrengthProgress = (edgeStrength * 100) / (int) 20;
	/**
	 * Passed to grabCutFilter.renderMask; onSliderDragged sets it in the range 1..15.
	 */
	private int smoothnessRadius = 7;
	/**
	 * translationX/Y hold the latest pan as returned by ScaleUtils; centerX/Y are the centre of
	 * the padded view area.
	 */
	private float translationX = 0, translationY = 0, centerX = 0, centerY = 0;
	private float zoomFactor = 1; // fractional zoom
	/**
	 * onSizeChanged sets both to the same larger image/view ratio, so the image keeps its aspect
	 * ratio and fits inside the view.
	 */
	private float fitScaleX = 1, fitScaleY = 1; // scale values to fit image to view
	private ScaleGestureDetector scaleDetector;
	private PointF pointerDownPoint = new PointF(0, 0);
	/**
	 * isZooming is set by a second finger and makes all touches go to the zoom branch until the
	 * next ACTION_UP; isTouching tells whether a one-finger pan is active.
	 */
	private boolean isTouching = false, isZooming = false;
	private ScaleUtils scaleUtils;
	/**
	 * Id of the pointer that started a pan; -1 until the first ACTION_DOWN in the zoom branch.
	 */
	private int activePointerId = -1;
	protected LayoutInflater layoutInflater = null;
	protected UiControlTools controlTools = null;
	protected RelativeLayout containerLayout = null;
	/**
	 * Cleared by the first mask refresh, so the first-touch callbacks are posted only once.
	 */
	protected boolean isFirstDraw = true;
	/**
	 * Main-thread handler; executor tasks use it to reach the listener and fragment.
	 */
	protected Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Touch positions of the current stroke in view pixels. setBitmap creates the list;
	 * applyStroke and refineMask empty it.
	 */
	private ArrayList<Point> touchPoints;
	protected EndCallback firstTouchListener;
	/**
	 * False until the first onSizeChanged, which is the only pass that does not call refreshImage.
	 */
	private boolean hasSized = false;
	/**
	 * Once disableSmoothing sets it, no later code clears it; undo and redo then skip the blur and
	 * save the cut-out image.
	 */
	private boolean smoothingDisabled = false;
	/**
	 * True right after a premium-only mode was refused; the next onTouchModeChanged call then does
	 * not show the seek bar.
	 */
	private boolean goProShown = false;
	/**
	 * A single worker thread runs the tasks one at a time in the order they are submitted, so
	 * setImage on the filter runs before any stroke task.
	 */
	private ExecutorService executor;

	/**
	 * Must be inflated with an activity that is both a PhotoEditorBaseActivity and an
	 * EditorBaseActivity, because both casts run here.
	 */
	public CutoutTouchView(Context context, AttributeSet attrs) {

		super(context, attrs);

		activity = (PhotoEditorBaseActivity) context;
		layoutInflater = LayoutInflater.from(activity);
		
		executor = ExecutorFactory.newSingleThreadExecutor();
		fragment = ((EditorBaseActivity) activity).getToolFragment();

		// Without this a plain View skips onDraw, and neither the strokes nor the magnifier would
		// show.
		setWillNotDraw(false);
		setOnTouchListener(this);
		initPaints();
		scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener());
		scaleUtils = new ScaleUtils();
	}

	/**
	 * Writes mask into previewBitmap and asks the subclass to redraw; the first call also posts
	 * the first-touch listener and the undo-icon update.
	 */
	private void refreshPreview() {
		// This runs from executor tasks. The listener and fragment calls below are therefore
		// posted to the main thread.
		if (Utils.isApi23OrAbove())
			org.opencv.android.Utils.matToBitmap(mask, previewBitmap);
		else {
			// Below API 23 the gray mask is first expanded to four channels. rgbaMat is released
			// after each use, so create allocates it again on the next call.
			rgbaMat.create(mask.rows(), mask.cols(), CvType.CV_8UC4);
			Imgproc.cvtColor(mask, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
			org.opencv.android.Utils.matToBitmap(rgbaMat, previewBitmap);
			rgbaMat.release();
		}

		// refreshImage runs on the executor thread here; unlike the listener calls, it is not
		// posted.
		refreshImage(false);

		// Only the first mask refresh notifies the listener, so it runs once per view instance.
		if (isFirstDraw) {

			isFirstDraw = false;

			if (firstTouchListener != null)
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						firstTouchListener.onEnd();
						((EditorFragment) fragment).updateUndoIcon(true);
						((EditorFragment) fragment).setHintVisible(false);
					}
				});
		}
	}

	/**
	 * Renders the filter's mask into mask at smoothnessRadius, blurs it with a 5x5 Gaussian unless
	 * smoothing is disabled, and publishes it to previewBitmap.
	 */
	private void smoothMask() {
		grabCutFilter.renderMask(mask, smoothnessRadius);
		if (!smoothingDisabled) // do not smooth but refresh the preview on disable of smoothing
			Imgproc.GaussianBlur(mask, mask, new Size(5, 5), 0);
		org.opencv.android.Utils.matToBitmap(mask, previewBitmap);
		refreshImage(false);

		// This first-refresh path turns redo off, where refreshPreview and refreshMask hide the
		// hint.
		if (isFirstDraw) {

			isFirstDraw = false;

			if (firstTouchListener != null)

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						firstTouchListener.onEnd();
						((EditorFragment) fragment).updateUndoIcon(true);
						((EditorFragment) fragment).setRedoState(false);
					}
				});
		}
	}

	/**
	 * Places one magic brush or erase dab at a view point; the point is mapped into mask pixels
	 * here, on the UI thread, before the task is queued.
	 */
	private void applyMagicStroke(Point point) {

		// find touched point on mask mat
		float scrollX = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
		// The Y term is subtracted because the pan's vertical delta is negated when it is captured
		// in onTouch.
		float scrollY = centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
		// left/top is the image's top-left corner on screen. Example: view 1080x1920, image
		// 800x600, zoom 1, no pan: fit = max(0.741, 0.3125) = 0.741, so the half-width on screen
		// is 400/0.741 = 540, left = 540-540 = 0, and top = 960-405 = 555.
		float left = scrollX - ((imageWidth / 2f) * zoomFactor / fitScaleX);
		float top = scrollY - ((imageHeight / 2f) * zoomFactor / fitScaleY);

		// Touches outside the image rectangle on screen are dropped, so the filter only gets
		// coordinates inside the mask.
		if (point.x < left || point.y < top) return;

		if (point.x > scrollX + ((imageWidth / 2f) * zoomFactor / fitScaleX) ||
				point.y > scrollY + (imageHeight / 2f) * zoomFactor / fitScaleY) return;

		// Continuing the example, a touch at (540, 960) maps to ((540-0)/1*0.741,
		// (960-555)/1*0.741) = (400, 300), the centre of an 800x600 mask.
		final float x = (((float) point.x - left) / zoomFactor) * fitScaleX;
		final float y = (((float) point.y - top) / zoomFactor) * fitScaleY;
		// The mode is copied now, so a queued task uses the mode that was active at touch time
		// even if touchMode changes before the task runs.
		final TouchMode mode = touchMode;

		// Each move event queues its own task; the single-thread executor applies the dabs in
		// touch order, and each one copies the mask out and refreshes the preview.
		executor.submit(new Runnable() {
			@Override
			public void run() {
				switch (mode) {

					case TOUCH_MAGIC_BRUSH:

						grabCutFilter.brushAt(x, y);
						grabCutFilter.copyMask(mask);
						refreshPreview();
						break;

					case TOUCH_MAGIC_ERASE:

						grabCutFilter.eraseAt(x, y);
						grabCutFilter.copyMask(mask);
						refreshPreview();
						break;
				}
			}
		});
	}

	/**
	 * downscale the source image to about 1.2 megapixels with even dimensions
	 */
	protected void prepareWorkingImage() {

		Mat rgbaMat = new Mat();

		fullSizeMat = new Mat();
		workingMat = new Mat();

		org.opencv.android.Utils.bitmapToMat(sourceBitmap, rgbaMat);

		Imgproc.cvtColor(rgbaMat, fullSizeMat, Imgproc.COLOR_RGBA2RGB);

		rgbaMat.release();

		// Target pixel count. scale is the linear factor: a 4000x3000 source gives
		// sqrt(12e6/1.2288e6) = 3.125, so the target is 1280x960.
		float megaPixel = 1.2288e+6f;

		double scale = Math.sqrt((fullSizeMat.cols() * fullSizeMat.rows()) / megaPixel);
		int targetWidth = fullSizeMat.cols();
		int targetHeight = fullSizeMat.rows();

		if (scale > 1) {

			targetWidth = (int) (fullSizeMat.cols() / scale);
			targetHeight = (int) (fullSizeMat.rows() / scale);

			// Odd sizes are rounded up by one. When scale <= 1 the image keeps its own size, which
			// may be odd.
			if ((targetWidth % 2) == 1) // make the size even number
				targetWidth++;

			if ((targetHeight % 2) == 1)
				targetHeight++;
		}

		// workingMat has the target size; fullSizeMat stays at full size for the final resize in
		// processAsync.
		Imgproc.resize(fullSizeMat, workingMat, new Size(targetWidth, targetHeight));
	}

	/**
	 * Returns a copy of bitmap whose per-pixel alpha comes from mask. Both bitmaps must have the
	 * same width and height, because the mask is read with bitmap's w and h.
	 */
	public static Bitmap applyMaskBitmap(Bitmap bitmap, Bitmap mask, int maskedColor) {

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		// The copy gives the output a mutable ARGB_8888 bitmap; every one of its pixels is
		// overwritten by setPixels below.
		Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		output.setHasAlpha(true);

		int[] pixelsMainBitmap = new int[w * h];
		bitmap.getPixels(pixelsMainBitmap, 0, w, 0, 0, w, h);

		int[] pixelsMask = new int[w * h];
		mask.getPixels(pixelsMask, 0, w, 0, 0, w, h);

		// For each pixel i, the mask pixel decides whether the source pixel becomes fully
		// transparent or takes the mask's low byte as its alpha.
		for (int i = 0; i < pixelsMainBitmap.length; i++) {

			int alpha = pixelsMask[i];

			if (alpha == maskedColor) {
				// Pixels whose mask colour is exactly maskedColor (Color.BLACK in the calls here)
				// become transparent black.
				pixelsMainBitmap[i] = 0x00000000;
				continue;
			}

			// Shifting by 24 moves the mask's blue byte into the alpha byte; in a gray mask that
			// byte is the gray level. Example: mask 0xFF808080 gives 0x80FFFFFF.
			alpha <<= 24;
			alpha = alpha | 0x00FFFFFF;

			int tempColor = pixelsMainBitmap[i];

			// ANDing keeps the source RGB and lowers its alpha to at most the mask level:
			// 0xFF112233 & 0x80FFFFFF = 0x80112233.
			tempColor = tempColor & alpha;

			pixelsMainBitmap[i] = tempColor;
		}

		output.setPixels(pixelsMainBitmap, 0, w, 0, 0, w, h);

		return output;
	}

	/**
	 * interpolate points on the line between two points
	 * @return the interpolated points after p1, up to and including p2
	 */
	private ArrayList<Point> interpolatePoints(Point p1, Point p2, int interpolateCount) {

		// Step sizes split the segment into interpolateCount equal parts. Example: (0,0) to (10,5)
		// with count 5 gives steps (2,1) and the points (2,1), (4,2), ..., (10,5).
		double dx = p2.x - p1.x;
		double dy = p2.y - p1.y;
		double stepX = dx / interpolateCount;
		double stepY = dy / interpolateCount;

		ArrayList<Point> inbetweenPoints = new ArrayList<>();

		// Identical endpoints give an empty list, so nothing is inserted for a repeated touch.
		if (stepX == 0 && stepY == 0) {
			return inbetweenPoints; // touched on the same point
		}

		for (int i = 1; i <= interpolateCount; i++) {

			float px = (float) (p1.x + i * stepX);
			float py = (float) (p1.y + i * stepY);

			// Coordinates are rounded to two decimal places.
			double roundOffX = Math.round(px * 100) / 100.0;
			double roundOffY = Math.round(py * 100) / 100.0;

			inbetweenPoints.add(new Point(roundOffX, roundOffY));
		}

		return inbetweenPoints;
	}

	/**
	 * interpolate touched points on path
	 */
	private void interpolateTouchPath() {

		// Pads a short stroke to about 100 points by inserting evenly spaced points between
		// neighbours.
		final int interpolationTotal = 100; //interpolate with total 100 points
		int size = touchPoints.size();

		if (size > 0) {
			// Example: 4 points give step 25. The loop visits i = 0, 26, 52 and 78; each visit
			// inserts 25 points after index i, which moves the next original point to exactly
			// i+26.
			int interpolationStep = interpolationTotal / size; // divide the path with the given points

			// The stride step+1 skips over the points just inserted, so each visit lands on the
			// next original point.
			for (int i = 0; i < interpolationTotal; i += interpolationStep + 1) {
				if (touchPoints.size() > i + 1) {
					ArrayList<Point> diagonalPixels =
							interpolatePoints(touchPoints.get(i), touchPoints.get(i + 1), interpolationStep);

					// With 4 points, after three inserts the list has 79 entries, and at i = 78
					// there is no i+1, so the loop ends.
					touchPoints.addAll(i + 1, diagonalPixels);
				}
			}
		}
	}

	/**
	 * clear the current stroke and update the mask from the filter
	 */
	private void refineMask() {

		// Runs when a second finger lands: the stroke in progress is dropped on screen and in
		// touchPoints, and the filter's open stroke is cancelled into mask on the executor.
		if (strokePath != null) strokePath.reset();

		if (touchPoints != null) touchPoints.clear();

		showCursor = false;

		executor.submit(new Runnable() {
			@Override
			public void run() {
				grabCutFilter.cancelStroke(mask);
				refreshPreview();
			}
		});
	}

	/**
	 * finish the processing
	 */
	private void finishProcessing() {

		// Called at the end of executor tasks. All three updates are posted to the main thread in
		// this order, so the undo and redo icons change before onSegmentationReady runs.
		notifyUndoState(true);
		notifyRedoState(false);

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onSegmentationReady();
			}
		});
	}

	/**
	 * apply user selected brush, eraser or grabcut stroke
	 */
	private void applyStroke() {

		// Turns the finished stroke into a filter operation. Manual modes skip the point mapping
		// because onDraw has already painted their path into previewBitmap.
		ArrayList<Point> inputPoints = null;

		// Points are interpolated, mapped from view to mask pixels as in applyMagicStroke, and
		// points outside the image are skipped.
		if (touchMode != TouchMode.MANUAL_SELECT_MODE && touchMode != TouchMode.MANUAL_ERASE_MODE) {
			inputPoints = new ArrayList<>();

			// find touched point on mask mat
			float scrollX = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
			float scrollY = centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
			float left = (scrollX - ((imageWidth / 2f) * zoomFactor / fitScaleX));
			float top = (scrollY - ((imageHeight / 2f) * zoomFactor / fitScaleY));

			// check for interpolating path
			if (touchPoints.size() < 100)
				interpolateTouchPath();

			// touchPoints may now hold the inserted points too, so the contour follows the path
			// more densely.
			for (int i = 0; i < touchPoints.size(); i++) {

				Point p = touchPoints.get(i);

				if (p.x < left || p.y < top) continue;

				if (p.x > scrollX + ((imageWidth / 2f) * zoomFactor / fitScaleX) ||
						p.y > scrollY + (imageHeight / 2f) * zoomFactor / fitScaleY) continue;

				float x = (((float) p.x - left) / zoomFactor) * fitScaleX;
				float y = (((float) p.y - top) / zoomFactor) * fitScaleY;

				inputPoints.add(new Point(x, y));
			}

			// If no point lands on the image, nothing is queued and this method returns here.
			if (inputPoints.size() == 0) return;
		}

		// The list is cleared before the tasks run; each task holds its own MatOfPoint built from
		// the mapped points.
		touchPoints.clear();

		int count = 0;

		Point[] pointList;

		MatOfPoint contour = null;

		// Each case queues a single task. The magic and manual cases first load previewBitmap into
		// mask so that the mask matches what the user sees.
		switch (touchMode) {

			case TOUCH_MAGIC_BRUSH:

				count = inputPoints.size();
				pointList = new Point[count];

				for (int i = 0; i < count; i++)
					pointList[i] = (Point) inputPoints.get(i);

				contour = new MatOfPoint(pointList);

				final MatOfPoint mag_contour = contour;

				executor.submit(new Runnable() {
					@Override
					public void run() {
						// The gray conversion makes the mask match the preview, including dabs
						// from this stroke, before the filter takes the whole contour.
						Mat rgbaMat = new Mat();
						org.opencv.android.Utils.bitmapToMat(previewBitmap, rgbaMat);
						Imgproc.cvtColor(rgbaMat, mask, Imgproc.COLOR_RGBA2GRAY);
						rgbaMat.release();

						// apply selection on the mask
						grabCutFilter.brushContour(mag_contour);
						// renderMask overwrites mask from the filter state at the current
						// smoothness, and refreshPreview then publishes it.
						grabCutFilter.renderMask(mask, smoothnessRadius);
						refreshPreview();
						finishProcessing();
					}
				});
				break;

			case TOUCH_MAGIC_ERASE:

				count = inputPoints.size();
				pointList = new Point[count];

				for (int i = 0; i < count; i++)
					pointList[i] = (Point) inputPoints.get(i);

				contour = new MatOfPoint(pointList);

				final MatOfPoint mag_erase_contour = contour;

				executor.submit(new Runnable() {
					@Override
					public void run() {
						Mat rgbaMat = new Mat();
						org.opencv.android.Utils.bitmapToMat(previewBitmap, rgbaMat);

						Imgproc.cvtColor(rgbaMat, mask, Imgproc.COLOR_RGBA2GRAY);

						rgbaMat.release();

						// apply selection on the mask
						grabCutFilter.eraseContour(mag_erase_contour);

						grabCutFilter.renderMask(mask, smoothnessRadius);
						refreshPreview();
						finishProcessing();
					}
				});
				break;

			case FG_MODE:

				count = inputPoints.size();
				pointList = new Point[count];

				for (int i = 0; i < count; i++)
					pointList[i] = (Point) inputPoints.get(i);

				contour = new MatOfPoint(pointList);

				// The loading dialog is shown on the UI thread before the task is queued; the task
				// dismisses it after the mask has been smoothed and published.
				activity.showDefaultLoadingDialog(true);

				final MatOfPoint fg_contour = contour;

				// markForeground runs on the whole contour; smoothMask then renders and blurs the
				// result.
				executor.submit(new Runnable() {
					@Override
					public void run() {
						grabCutFilter.markForeground(fg_contour);
						smoothMask();
						finishProcessing();
						activity.dismissLoadingDialog();
					}
				});

				break;

			case BG_MODE:

				count = inputPoints.size();
				pointList = new Point[count];

				for (int i = 0; i < count; i++)
					pointList[i] = (Point) inputPoints.get(i);

				contour = new MatOfPoint(pointList);

				activity.showDefaultLoadingDialog(true);

				final MatOfPoint bg_contour = contour;

				executor.submit(new Runnable() {
					@Override
					public void run() {
						grabCutFilter.markBackground(bg_contour);
						smoothMask();
						finishProcessing();
						activity.dismissLoadingDialog();
					}
				});

				break;

			// The white path drawn into previewBitmap by onDraw becomes the selection once the
			// bitmap is read back into mask as gray.
			case MANUAL_SELECT_MODE:

				executor.submit(new Runnable() {

					@Override
					public void run() {

						Mat rgbaMat = new Mat();
						org.opencv.android.Utils.bitmapToMat(previewBitmap, rgbaMat);
						Imgproc.cvtColor(rgbaMat, mask, Imgproc.COLOR_RGBA2GRAY);
						rgbaMat.release();

						// The filter takes the hand-painted mask; refreshMask then renders it back
						// at smoothnessRadius.
						grabCutFilter.applyManualSelect(mask);
						refreshPreview();

						refreshMask();
						finishProcessing();
					}
				});
				break;

			// Same as manual select, but the path was drawn in black, so the read-back mask has
			// those pixels cleared.
			case MANUAL_ERASE_MODE:

				executor.submit(new Runnable() {
					@Override
					public void run() {

						Mat rgbaMat = new Mat();
						org.opencv.android.Utils.bitmapToMat(previewBitmap, rgbaMat);

						Imgproc.cvtColor(rgbaMat, mask, Imgproc.COLOR_RGBA2GRAY);
						rgbaMat.release();

						grabCutFilter.applyManualErase(mask);
						refreshPreview();

						refreshMask();
						finishProcessing();
					}
				});
				break;
		}
	}

	/**
	 * Renders the filter's mask into mask and redraws the image without writing previewBitmap,
	 * then fires the first-touch callbacks once.
	 */
	private void refreshMask() {

		grabCutFilter.renderMask(mask, smoothnessRadius);
		refreshImage(false);

		if (isFirstDraw) {

			isFirstDraw = false;

			if (firstTouchListener != null)

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						firstTouchListener.onEnd();
						((EditorFragment) fragment).updateUndoIcon(true);
						((EditorFragment) fragment).setHintVisible(false);
					}
				});
		}
	}

	@Override
	public void onSliderDragged(SliderType sliderType, int sliderId, int progress) {

		if (sliderId == 1) {
			// Maps slider progress 0..100 to a radius of 1..15 with integer division: 0 gives 1,
			// 50 gives 8, 100 gives 15.
			int radius = ((progress * 14) / 100) + 1;
			setSmoothnessRadius(radius);
		}
	}

	/**
	 * initialize the color used in the drawing
	 */
	protected void initPaints() {

		// Stroke widths are in pixels: outline paints use 4 dp, brush paints use brushRadius times
		// 4 dp, so the default radius 10 draws 40 dp wide.
		float width = Utils.dpToPixelsWithContext(activity, 4);

		foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		foregroundPaint.setColor(Color.argb(255, 255, 255, 255));
		foregroundPaint.setStyle(Paint.Style.STROKE);
		foregroundPaint.setStrokeWidth(width);

		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(Color.argb(255, 0, 0, 0));
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(width);

		translucentRedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		translucentRedPaint.setColor(Color.argb(255, 255, 0, 0));
		translucentRedPaint.setStyle(Paint.Style.STROKE);
		translucentRedPaint.setStrokeWidth(brushRadius * width);
		// Alpha 50 of 255 leaves the red and black brush paints mostly see-through.
		translucentRedPaint.setAlpha(50);
		translucentRedPaint.setStrokeCap(Paint.Cap.ROUND);

		whiteStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whiteStrokePaint.setColor(Color.argb(255, 255, 255, 255));
		whiteStrokePaint.setStyle(Paint.Style.STROKE);
		whiteStrokePaint.setStrokeWidth(brushRadius * width);
		whiteStrokePaint.setStrokeCap(Paint.Cap.ROUND);

		translucentBlackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		translucentBlackPaint.setColor(Color.argb(255, 0, 0, 0));
		translucentBlackPaint.setStyle(Paint.Style.STROKE);
		translucentBlackPaint.setStrokeWidth(brushRadius * width);
		translucentBlackPaint.setAlpha(50);
		translucentBlackPaint.setStrokeCap(Paint.Cap.ROUND);

		blackStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blackStrokePaint.setColor(Color.argb(255, 0, 0, 0));
		blackStrokePaint.setStyle(Paint.Style.STROKE);
		blackStrokePaint.setStrokeWidth(brushRadius * width);
		blackStrokePaint.setStrokeCap(Paint.Cap.ROUND);

		// One path is shared by every drawing mode; onTouch resets it at the start and end of each
		// stroke.
		strokePath = new Path();

		cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		cursorPaint.setColor(Color.argb(255, 255, 255, 255));
		cursorPaint.setStyle(Paint.Style.STROKE);
		cursorPaint.setStrokeWidth(width);
	}

	/**
	 * Builds the cut-out from the downscaled image and stores it as the application's working
	 * bitmap.
	 */
	protected void saveMaskedImage() {

		Mat maskedImage = new Mat();
		maskedImage.create(inputMat.rows(), inputMat.cols(), CvType.CV_8UC3);
		maskedImage.setTo(new Scalar(0, 0, 0));

		// Pixels where mask is non-zero are copied from inputMat; all others stay black.
		inputMat.copyTo(maskedImage, mask);

		Bitmap scaledBitmap = Bitmap.createBitmap(downscaledBitmap.getWidth(), downscaledBitmap.getHeight(),
				Utils.getBitmapConfig(downscaledBitmap));

		org.opencv.android.Utils.matToBitmap(maskedImage, scaledBitmap, true);

		// previewBitmap supplies the alpha, so pixels that are black in the preview become
		// transparent and the others keep the mask level as alpha.
		Bitmap finalBitmap = applyMaskBitmap(scaledBitmap, previewBitmap, Color.BLACK);

		PhotoApplication.getInstance2().setWorkingBitmap(finalBitmap);

		maskedImage.release();
	}

	/**
	 * perform pixel segmentation on the whole image
	 */
	public void processAsync(final SaveCallback2 callback) {

		// Refines the selection at full resolution on a new thread, outside the executor, and
		// reports to callback from that thread.
		activity.showDefaultLoadingDialog(false);


		new Thread(new Runnable() {
			@Override
			public void run() {

				Mat labValues = new Mat();
				Mat preparedMat = new Mat();

				// Builds fullSizeMat and workingMat from sourceBitmap; both are released below
				// once refinement is done.
				prepareWorkingImage();

				// w holds the row count and h the column count, matching Mat.create(rows, cols),
				// so preparedMat has the full image size.
				int w = fullSizeMat.rows();
				int h = fullSizeMat.cols();

				preparedMat.create(w, h, CvType.CV_8UC1);
				w = workingMat.rows();
				h = workingMat.cols();
				labValues.create(w, h, CvType.CV_8UC1);

				preparedMat.setTo(new Scalar(0, 0, 0));

				// The filter writes the refined mask into labValues at the working size.
				if (grabCutFilter != null) grabCutFilter.refineMask(labValues, workingMat);

				fullSizeMat.release();
				workingMat.release();

				// Bicubic resize brings the working-size mask up to the full source size.
				Imgproc.resize(labValues, preparedMat, preparedMat.size(), 0, 0, Imgproc.INTER_CUBIC);

				Bitmap scaledBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
						Utils.getBitmapConfig(sourceBitmap));

				org.opencv.android.Utils.matToBitmap(preparedMat, scaledBitmap);

				preparedMat.release();
				labValues.release();

				// The full-size mask acts as alpha for sourceBitmap; black mask pixels become
				// transparent.
				Bitmap finalBitmap = applyMaskBitmap(sourceBitmap, scaledBitmap, Color.BLACK);

				imageView.setImage(finalBitmap);
				PhotoApplication.getInstance2().setWorkingBitmap(finalBitmap);

				scaledBitmap.recycle();

				activity.dismissLoadingDialog();

				// The callback runs on this background thread, after the loading dialog has been
				// dismissed.
				if (callback != null) callback.onComplete();
			}
		}).start();
	}

	@Override
	public void onTouchModeChanged(TouchMode mode, boolean visible) {

		// Handles a tool selection: premium-gated modes may be refused, and a mode that is
		// accepted becomes touchMode, previousTouchMode and defaultTouchMode.
		boolean showPager = false;

		// The seek bar is shown only when the controls are visible, the caller passes visible, and
		// the previous call did not refuse a premium mode.
		if (!goProShown && controlTools != null && controlTools.getVisibility() == View.VISIBLE && visible) {
			showPager = true;
		}

		// Cleared on every call, so a refusal suppresses the seek bar only for the next call.
		goProShown = false;

		if (controlTools != null) controlTools.updateBottomDots(false);

		((EditorFragment) fragment).setSeekbarContainerVisible(false);

		switch (mode) {

			case TOUCH_MAGIC_BRUSH:

				// Magic brush and erase need premium; without it touchMode stays as it was.
				if (PremiumGate.isPremium()) {

					previousTouchMode = mode;
					touchMode = TouchMode.TOUCH_MAGIC_BRUSH;
					defaultTouchMode = TouchMode.TOUCH_MAGIC_BRUSH;

					beginBrushStroke();

					if (showPager) {

						((EditorFragment) fragment).getSeekBar().setProgress(getEdgeStrengthProgress());
						((EditorFragment) fragment).setSeekbarContainerVisible(true);
					} // showPager - true

				} else {

					// The control tools go back to the last accepted mode and the upgrade dialog
					// is shown.
					goProShown = true;
					controlTools.selectTouchMode(previousTouchMode);

					GoProWarningDialog warningDialog = new GoProWarningDialog(activity);

					warningDialog.showDialog(activity, GoProWarningDialog.DialogType.REFER,
							Constants.PurchaseIntentType.CUTOUT_MAGIC_ERASE, true);

				} // isPremium

				break;

			case TOUCH_MAGIC_ERASE:

				if (PremiumGate.isPremium()) {

					previousTouchMode = mode;
					touchMode = TouchMode.TOUCH_MAGIC_ERASE;
					defaultTouchMode = TouchMode.TOUCH_MAGIC_ERASE;

					beginEraseStroke();

					if (showPager) {

						((EditorFragment) fragment).getSeekBar().setProgress(getEdgeStrengthProgress());
						((EditorFragment) fragment).setSeekbarContainerVisible(true);

					} // showPager - true

				} else {

					goProShown = true;
					controlTools.selectTouchMode(previousTouchMode);

					GoProWarningDialog warningDialog = new GoProWarningDialog(activity);

					warningDialog.showDialog(activity, GoProWarningDialog.DialogType.REFER,
							Constants.PurchaseIntentType.CUTOUT_MAGIC_ERASE, true);

				} // isPremium

				break;

			case MANUAL_SELECT_MODE:

				// Manual modes show the seek bar with the brush radius progress; the magic modes
				// show the edge strength progress instead.
				previousTouchMode = mode;
				touchMode = TouchMode.MANUAL_SELECT_MODE;
				defaultTouchMode = TouchMode.MANUAL_SELECT_MODE;

				if (showPager) {

					((EditorFragment) fragment).getSeekBar().setProgress(getBrushRadiusProgress());
					((EditorFragment) fragment).setSeekbarContainerVisible(true);
				} // showPager - true

				break;

			case MANUAL_ERASE_MODE:

				previousTouchMode = mode;
				touchMode = TouchMode.MANUAL_ERASE_MODE;
				defaultTouchMode = TouchMode.MANUAL_ERASE_MODE;

				if (showPager) {

					((EditorFragment) fragment).getSeekBar().setProgress(getBrushRadiusProgress());
					((EditorFragment) fragment).setSeekbarContainerVisible(true);
				} // showPager - true

				break;

			case FG_MODE:

				previousTouchMode = mode;
				touchMode = TouchMode.FG_MODE;
				defaultTouchMode = TouchMode.FG_MODE;

				((EditorFragment) fragment).setSeekbarContainerVisible(false);

				break;

			case BG_MODE:

				previousTouchMode = mode;
				touchMode = TouchMode.BG_MODE;
				defaultTouchMode = TouchMode.BG_MODE;

				((EditorFragment) fragment).setSeekbarContainerVisible(false);

				break;

			// Zoom changes only touchMode, so previousTouchMode and defaultTouchMode still hold
			// the last drawing mode.
			case TOUCH_ZOOM:

				touchMode = mode;
				break;
		}

		// updateUi is skipped for zoom, so the drawing tool's UI state stays as it was.
		if (mode != TouchMode.TOUCH_ZOOM) {

			updateUi();
		}
	}

	/**
	 * disable smoothing of the mask
	 */
	public void disableSmoothing() {
		// This class never resets the flag.
		smoothingDisabled = true;
	}

	protected void beginBrushStroke() {
		if (grabCutFilter != null)
			grabCutFilter.selectBrush();
	}

	protected void beginEraseStroke() {
		if (grabCutFilter != null)
			grabCutFilter.selectEraser();
	}

	/**
	 * update the mask from the filter's history state and refresh the preview
	 */
	public void undoMask() {

		// Runs on the executor after any queued strokes: steps the filter back, copies its mask,
		// updates the undo and redo icons, blurs unless smoothing is off, and redraws on the main
		// thread.
		executor.submit(new Runnable() {
			@Override
			public void run() {

				activity.showDefaultLoadingDialog(true);
				grabCutFilter.undo();

				grabCutFilter.copyMask(mask);

				notifyUndoState(grabCutFilter.canUndo());
				notifyRedoState(grabCutFilter.canRedo());

				// smooth
				if (!smoothingDisabled)
					Imgproc.GaussianBlur(mask, mask, new Size(5, 5), 0);

				org.opencv.android.Utils.matToBitmap(mask, previewBitmap);

				// With smoothing off, the stored cut-out image is rebuilt after every undo.
				if (smoothingDisabled) saveMaskedImage();

				activity.dismissLoadingDialog();

				new Handler(activity.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						refreshImage(false);
					}
				});
			}
		});
	}

	/**
	 * canRedo drives the redo button and notifyUndoState drives undo. Both post to the main thread
	 * because executor tasks call them.
	 */
	public void notifyRedoState(final boolean canRedo) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				((EditorFragment) fragment).setRedoState(canRedo);
			}
		});
	}

	@Override
	public void onPageSelected(int position) {

		// Progress is stored as given, so the seek bar shows the same value when it is shown
		// again.
		edgeStrengthProgress = position;

		int newStrength;

		// Maps 0..100 to 1..20: 1 gives ceil(0.2) = 1, 50 gives 10, 99 gives ceil(19.8) = 20.
		if (position == 0) newStrength = 1;    // maintain minimum value
		else if (position == 100) newStrength = 20;    // maintain maximum value
		else newStrength = (int) Math.ceil(position * 20f / 100);  // scale to the range 1..20

		// The filter is updated only when the strength actually changes.
		if (edgeStrength != newStrength)
			setEdgeStrength(newStrength);
	}

	@Override
	public void onOpacityChanged(int progress) {

		brushRadiusProgress = progress;

		// This local shadows the field; the field is compared and updated through this and
		// setBrushRadius.
		int brushRadius = 0;

		if (progress == 0)
			brushRadius = 1;
		else if (progress == 100)
			brushRadius = 20;
		else
			brushRadius = (int) Math.ceil(progress * 20f / 100);

		// Same mapping as edge strength: progress 37 gives ceil(7.4) = 8.
		if (this.brushRadius != brushRadius) setBrushRadius(brushRadius);
	}

	/**
	 * Mirror of undoMask: steps the filter forward and publishes the mask in the same order.
	 */
	public void redoMask() {

		executor.submit(new Runnable() {
			@Override
			public void run() {

				activity.showDefaultLoadingDialog(true);

				grabCutFilter.redo();
				grabCutFilter.copyMask(mask);

				notifyUndoState(grabCutFilter.canUndo());
				notifyRedoState(grabCutFilter.canRedo());

				// smooth
				if (!smoothingDisabled)
					Imgproc.GaussianBlur(mask, mask, new Size(5, 5), 0);

				org.opencv.android.Utils.matToBitmap(mask, previewBitmap);

				if (smoothingDisabled) saveMaskedImage();

				activity.dismissLoadingDialog();

				new Handler(activity.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						refreshImage(false);
					}
				});
			}
		});
	}

	public int getBrushRadiusProgress() {
		return brushRadiusProgress;
	}

	public TouchMode getDefaultTouchMode() {
		return defaultTouchMode;
	}

	public int getEdgeStrengthProgress() {
		return edgeStrengthProgress;
	}

	public int getSmoothnessRadius() {
		return smoothnessRadius;
	}

	public TouchMode getTouchMode() {
		return touchMode;
	}

	public void notifyUndoState(final boolean canUndo) {

		// Posted for the same reason as notifyRedoState: executor tasks call it.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				((EditorFragment) fragment).updateUndoIcon(canUndo);
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Manual modes paint into previewBitmap, not onto the screen canvas, so the stroke becomes
		// part of the mask image.
		super.onDraw(canvas);

		float left, top, xTranslation, yTranslation;

		switch (touchMode) {

			case MANUAL_SELECT_MODE:
				float scrollX = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
				float scrollY = centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
				left = (scrollX - ((imageWidth / 2f) * zoomFactor / fitScaleX));
				top = (scrollY - ((imageHeight / 2f) * zoomFactor / fitScaleY));

				// Scaling by fit/zoom and then translating by -left,-top maps a view point p to
				// (p-left)*fit/zoom, the same mapping applyStroke uses.
				Canvas tempCanvas = new Canvas(previewBitmap);
				tempCanvas.scale(fitScaleX / zoomFactor, fitScaleY / zoomFactor);
				tempCanvas.translate(-left, -top);
				tempCanvas.drawPath(strokePath, whiteStrokePaint);
				refreshImage(false);
				break;

			case MANUAL_ERASE_MODE:
				scrollX = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
				scrollY = centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
				left = (scrollX - ((imageWidth / 2f) * zoomFactor / fitScaleX));
				top = (scrollY - ((imageHeight / 2f) * zoomFactor / fitScaleY));

				tempCanvas = new Canvas(previewBitmap);
				tempCanvas.scale(fitScaleX / zoomFactor, fitScaleY / zoomFactor);
				tempCanvas.translate(-left, -top);
				tempCanvas.drawPath(strokePath, blackStrokePaint);
				refreshImage(false);
				break;

			// Foreground and background strokes are only drawn as 4 dp lines on screen; the mask
			// changes when applyStroke runs.
			case FG_MODE:
				canvas.drawPath(strokePath, foregroundPaint);
				break;

			case BG_MODE:
				canvas.drawPath(strokePath, backgroundPaint);
				break;
		}

		// Draws a magnifier in the top-left corner, taken from downscaledBitmap around the touch
		// point.
		if (showCursor) {

			int bitmapWidth = cursorWidth, bitmapHeight = cursorHeight;

			float scrollX = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
			float scrollY = centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);

			left = (scrollX - ((imageWidth / 2f) * zoomFactor / fitScaleX));
			top = (scrollY - ((imageHeight / 2f) * zoomFactor / fitScaleY));

			// left/top become the touch offset from the image corner, and are then converted to
			// mask pixels (sx, tx).
			left = cursorPoint.x - left;
			top = cursorPoint.y - top;

			xTranslation = (int) ((left / zoomFactor) * fitScaleX);
			yTranslation = (int) ((top / zoomFactor) * fitScaleY);

			int sx = (int) xTranslation;
			int tx = (int) yTranslation;

			// A filled gray circle the size of the cursor is drawn first, and the bitmap is then
			// drawn with SRC_IN.
			final int color = 0xff424242;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawCircle(bitmapWidth / 2, bitmapWidth / 2, bitmapHeight / 2, paint);
			// The same paint is reused for the bitmap, so the bitmap is drawn in SRC_IN mode over
			// the gray circle.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			// magnified region of the image around the touched point
			Rect dRect = new Rect(sx - (bitmapWidth / 4), tx - (bitmapHeight / 4),
					sx + (bitmapWidth / 4), tx + (bitmapHeight / 4));
			// The source rectangle is half the cursor size and the target is the full cursor size,
			// so it is a 2x zoom: with a cursor of 270 px, a 135x135 area fills 270x270.
			Rect cRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
			canvas.drawBitmap(downscaledBitmap, dRect, cRect, paint);

			// The small ring marks the touch point at the centre of the magnifier; the cursor is
			// square, so width is used for both axes.
			canvas.drawCircle(bitmapWidth / 2, bitmapWidth / 2, bitmapWidth / 7, cursorPaint);
		}
	}

	/**
	 * Called after every mode change except zoom.
	 */
	public abstract void updateUi();

	/**
	 * Called on ACTION_DOWN in every drawing mode.
	 */
	public abstract void onTouchStart();

	/**
	 * Empty here; subclasses may override it.
	 */
	public void onCleanup() {
	}

	/**
	 * refresh the displayed image
	 */
	protected abstract void refreshImage(final boolean rebuildFilter);

	/**
	 * Posted to the main thread after each stroke task finishes.
	 */
	public abstract void onSegmentationReady();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

		// Padding is removed so that the fit and the centre refer to the area where the content is
		// drawn.
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int verticalPadding = getPaddingTop() + getPaddingBottom();

		viewWidth = (int) (w - horizontalPadding);
		viewHeight = (int) (h - verticalPadding);
		// ScaleUtils gets the view and image sizes so it can convert pan deltas into GL
		// translations.
		scaleUtils.setViewDimen(viewWidth, viewHeight, imageWidth, imageHeight);

		float scaleX = ((float) imageWidth / (float) viewWidth);
		float scaleY = ((float) imageHeight / (float) viewHeight);
		// The larger ratio makes the whole image fit. Example: 800x600 in 1080x1920 gives
		// max(0.741, 0.3125) = 0.741 for both axes.
		fitScaleX = Math.max(scaleX, scaleY);
		fitScaleY = Math.max(scaleX, scaleY);

		centerX = (viewWidth / 2);
		centerY = (viewHeight / 2);

		// The first size pass does not refresh the image; later passes refresh it with
		// rebuildFilter true.
		if (hasSized)
			refreshImage(true);
		hasSized = true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// This first switch runs in every mode and tracks multi-touch before the mode branches
		// below.
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;

		switch (actionCode) {
			case MotionEvent.ACTION_DOWN:

				isTouching = true;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:

				isZooming = true;

				// A second finger cancels the stroke in progress and moves the gesture to zoom.
				refineMask();

				invalidate();
				break;

			// The final lift after a pinch is consumed here, so no stroke is applied for it.
			case MotionEvent.ACTION_UP:
				if (isZooming) {
					isZooming = false;
					isTouching = false;
					return true;
				}

				break;
		}

		// TOUCH_ZOOM mode and an active pinch both pass events to the scale detector and handle
		// one-finger panning.
		if (touchMode == TouchMode.TOUCH_ZOOM || isZooming) {

			scaleDetector.onTouchEvent(event);

			switch (actionCode) {

				// The pan origin and the pointer id are recorded so that later moves are measured
				// from this down point.
				case MotionEvent.ACTION_DOWN:

					isTouching = true;
					int index = event.getActionIndex();
					pointerDownPoint = new PointF(event.getX(index), event.getY(index));
					activePointerId = event.getPointerId(index);
					break;

				case MotionEvent.ACTION_POINTER_DOWN:

					isTouching = false;
					break;

				case MotionEvent.ACTION_POINTER_UP:

					isTouching = false;
					break;

				case MotionEvent.ACTION_MOVE:

					// Moves are ignored during a pinch or after a second finger, and also unless
					// the action index equals the index of the tracked pointer.
					if (!isTouching || event.getPointerCount() > 1)
						return true;

					int pointerIndex = event.findPointerIndex(activePointerId);

					if (event.getActionIndex() != pointerIndex)
						return true;

					int x1 = (int) event.getX(pointerIndex);
					int y1 = (int) event.getY(pointerIndex);
					// Deltas are measured from the down point, not from the previous move;
					// ScaleUtils turns them into an absolute translation.
					float _deltaX = x1 - pointerDownPoint.x;
					float _deltaY = (-1) * (y1 - pointerDownPoint.y); // since gl
					// graphics
					// coordinates
					// are
					// inverted

					translationX = scaleUtils.getXTranslation(_deltaX);
					// Only the displayed image moves here; the translation is stored in ScaleUtils
					// on lift.
					translationY = scaleUtils.getYTranslation(_deltaY);

					imageView.setImageScaleAndTranslation(zoomFactor, translationX, translationY);
					imageView.requestRender();
					break;

				case MotionEvent.ACTION_UP:

					// On lift the pan becomes the base for the next pan and for the view-to-image
					// mappings.
					if (isTouching)
						scaleUtils.setCurrentTranslation(translationX, translationY);
					isTouching = true;
					break;
			}

			return true;

		} // isZooming

		else if (touchMode == TouchMode.MANUAL_SELECT_MODE ||
				touchMode == TouchMode.MANUAL_ERASE_MODE) { // freehand
			// selection

			int x = (int) event.getX(), y = (int) event.getY();

			// Every event point is recorded, but in manual modes applyStroke only clears them; the
			// mask comes from previewBitmap.
			touchPoints.add(new Point(x, y));

			// The magnifier follows the finger while the stroke lasts.
			cursorPoint = new android.graphics.Point(x, y);
			showCursor = true;

			switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:

					strokePath.reset();
					strokePath.moveTo(x, y);

					onTouchStart();

					break;

				case MotionEvent.ACTION_MOVE:

					float scrollX = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
					float scrollY = centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
					float left = (scrollX - ((imageWidth / 2f) * zoomFactor / fitScaleX));
					float top = (scrollY - ((imageHeight / 2f) * zoomFactor / fitScaleY));

					// Moves outside the image return early, so they add no curve segment and do
					// not update lastTouchX/Y.
					if (x < left || y < top) return true;

					if (x > scrollX + ((imageWidth / 2f) * zoomFactor / fitScaleX) ||
							y > scrollY + (imageHeight / 2f) * zoomFactor / fitScaleY) return true;

					// Each segment is a curve through the previous point to the midpoint, which
					// smooths the freehand line.
					strokePath.quadTo(
							lastTouchX,
							lastTouchY,
							(x + lastTouchX) / 2,
							(y + lastTouchY) / 2);

					break;

				case MotionEvent.ACTION_UP:

					// The path is reset before applyStroke because onDraw has already painted it
					// into previewBitmap.
					strokePath.reset();

					showCursor = false;
					applyStroke();

					break;
			}

			// The redraw makes onDraw paint the growing path into the preview.
			invalidate();

			lastTouchX = x;
			lastTouchY = y;
		}

		else if (touchMode == TouchMode.TOUCH_MAGIC_BRUSH ||
				touchMode == TouchMode.TOUCH_MAGIC_ERASE) {

			// Magic modes place dabs as the finger moves and then apply the whole path as a
			// contour on lift.
			final int touchX = (int) event.getX(), touchY = (int) event.getY();
			final long currentTime = System.currentTimeMillis();

			touchPoints.add(new Point(touchX, touchY));

			cursorPoint = new android.graphics.Point(touchX, touchY);
			showCursor = true;

			switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:

					// A down within 100 ms of the previous magic event places no dab; a later down
					// places one at once.
					if (Math.abs(currentTime - lastTouchTime) > 100) {

						applyMagicStroke(new Point(touchX, touchY));
					}

					onTouchStart();

					break;

				// Every move queues one dab task, so long strokes queue many tasks on the
				// executor.
				case MotionEvent.ACTION_MOVE:

					applyMagicStroke(new Point(touchX, touchY));

					break;

				case MotionEvent.ACTION_UP:

					showCursor = false;
					// The same points, now including the dab positions, go to the filter as one
					// contour.
					applyStroke(); // apply the final stroke on mask

					break;
			}

			invalidate();

			lastTouchX = touchX;
			lastTouchY = touchY;
			// The timestamp is updated on every event, including ACTION_UP.
			lastTouchTime = currentTime;
		}

		else { // foreground / background selection

			// Foreground and background strokes are collected here and passed to the grab-cut
			// filter only on lift.
			int x = (int) event.getX(), y = (int) event.getY();

			touchPoints.add(new Point(x, y));

			cursorPoint = new android.graphics.Point(x, y);
			showCursor = true;

			switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:

					strokePath.reset();
					strokePath.moveTo(x, y);

					onTouchStart();

					break;

				case MotionEvent.ACTION_MOVE:

					float dx = Math.abs(x - lastTouchX);
					float dy = Math.abs(y - lastTouchY);

					float scrollX = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
					float scrollY = centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
					float left = (scrollX - ((imageWidth / 2f) * zoomFactor / fitScaleX));
					float top = (scrollY - ((imageHeight / 2f) * zoomFactor / fitScaleY));

					// Moves outside the image return early; the point was already added to
					// touchPoints, and applyStroke filters it out later.
					if (x < left || y < top ||
							x > scrollX + ((imageWidth / 2f) * zoomFactor / fitScaleX) ||
							y > scrollY + (imageHeight / 2f) * zoomFactor / fitScaleY) return true;

					strokePath.quadTo(
							lastTouchX,
							lastTouchY,
							(x + lastTouchX) / 2,
							(y + lastTouchY) / 2);

					break;

				case MotionEvent.ACTION_UP:

					strokePath.reset();
					// applyStroke reads touchPoints, which still hold the whole stroke; only the
					// drawn path was reset.
					applyStroke();

					showCursor = false;

					break;
			}

			invalidate();

			lastTouchX = x;
			lastTouchY = y;
		}

		return true; // processed
	}

	/**
	 * set current image
	 */
	public void setBitmap(Bitmap bitmap) {

		// Only the first bitmap is kept as sourceBitmap; later calls replace only the downscaled
		// working image.
		if (sourceBitmap == null) sourceBitmap = bitmap;
		downscaledBitmap = BitmapHelper.limitToMegapixel(bitmap);
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The magnifier is a square a quarter of the screen width wide, e.g. 270 px on a 1080 px
		// wide screen.
		int subSize = metrics.widthPixels / 4;
		cursorWidth = subSize;
		cursorHeight = subSize;

		imageWidth = downscaledBitmap.getWidth();
		imageHeight = downscaledBitmap.getHeight();

		// Each new bitmap starts in foreground mode, whatever tool was active before.
		touchMode = TouchMode.FG_MODE;

		Mat rgbaMat = new Mat();

		org.opencv.android.Utils.bitmapToMat(downscaledBitmap, rgbaMat);
		inputMat = new Mat();

		Imgproc.cvtColor(rgbaMat, inputMat, Imgproc.COLOR_RGBA2RGB);

		rgbaMat.release();

		// The filter is created and given an image only on the first call; later calls keep the
		// existing filter.
		if (grabCutFilter == null) {

			grabCutFilter = new EdgePreservingGrabCutPointFilter();

			// setImage is queued on the executor, so it runs before any stroke task submitted
			// later.
			executor.submit(new Runnable() {
				@Override
				public void run() {
					grabCutFilter.setImage(inputMat);
					// Brush size is passed with sqrt(zoomFactor) as the second argument: at zoom 4
					// that value is 2.
					grabCutFilter.setBrushRadius(brushRadius, ((float) Math.sqrt(zoomFactor)));
					grabCutFilter.setEraseRadius(brushRadius, ((float) Math.sqrt(zoomFactor)));
					grabCutFilter.setEdgeStrength(edgeStrength);
				}
			});
		}

		// A new mask and scratch Mat are allocated at the downscaled size on each call.
		mask = new Mat();
		this.rgbaMat = new Mat();
		previewBitmap = Bitmap.createBitmap(downscaledBitmap.getWidth(), downscaledBitmap.getHeight(),
				Utils.getBitmapConfig(downscaledBitmap));

		mask.create(previewBitmap.getHeight(), previewBitmap.getWidth(), CvType.CV_8UC1);
		this.rgbaMat.create(mask.rows(), mask.cols(), CvType.CV_8UC4);
		// An all-zero mask means nothing is selected yet, and the preview starts black.
		mask.setTo(new Scalar(0)); // initialize with black

		org.opencv.android.Utils.matToBitmap(mask, previewBitmap);

		touchPoints = new ArrayList<Point>();

		// true asks the subclass to rebuild its filter for the new image.
		refreshImage(true);
	}

	/**
	 * set the brush radius
	 */
	public void setBrushRadius(int radius) {

		brushRadius = radius;

		if (grabCutFilter != null) {
			// Called again from onScaleEnd, so the filter's radius follows the zoom level.
			grabCutFilter.setBrushRadius(radius, ((float) Math.sqrt(zoomFactor)));
			grabCutFilter.setEraseRadius(brushRadius, ((float) Math.sqrt(zoomFactor)));
		}

		// The on-screen brush widths stay at brushRadius times 4 dp, matching initPaints.
		final float width = Utils.dpToPixelsWithContext(activity, 4);

		if (translucentBlackPaint != null)
			translucentBlackPaint.setStrokeWidth(brushRadius * width);

		if (translucentRedPaint != null)
			translucentRedPaint.setStrokeWidth(brushRadius * width);

		if (whiteStrokePaint != null)
			whiteStrokePaint.setStrokeWidth(brushRadius * width);

		if (blackStrokePaint != null)
			blackStrokePaint.setStrokeWidth(brushRadius * width);
	}

	/**
	 * set the edgestrength using the passed strength
	 */
	public void setEdgeStrength(int strength) {

		// The value is kept even when the filter does not exist yet; setBitmap's setup task passes
		// it to the filter later.
		edgeStrength = strength;

		if (grabCutFilter != null)
			grabCutFilter.setEdgeStrength(edgeStrength);
	}

	/**
	 * set a listener notified after the first mask update
	 */
	public void setFirstTouchListener(EndCallback listener) {
		firstTouchListener = listener;
	}

	/**
	 * @param value smoothness radius, 1 to 15 from the slider
	 */
	protected void setSmoothnessRadius(int value) {

		// Re-smoothing runs only when the value changes; it redraws the mask on the executor
		// behind a loading dialog.
		if (smoothnessRadius != value) {

			smoothnessRadius = value;

			activity.showDefaultLoadingDialog(true);

			executor.submit(new Runnable() {
				@Override
				public void run() {
					smoothMask();
					activity.dismissLoadingDialog();
				}
			});
		}
	}

	/**
	 * set the touch mode
	 */
	public void setToolMode(TouchMode mode) {
		// Unlike onTouchModeChanged, this does not change previousTouchMode or defaultTouchMode
		// and does not call updateUi.
		touchMode = mode;
	}

	/**
	 * Pinch handler that multiplies zoomFactor and keeps it between 1 and 4 once the gesture ends.
	 */
	private class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true lets the detector go on to deliver onScale calls.
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			// Factors multiply across events: two steps of 1.1 take zoom 1.0 to 1.21.
			zoomFactor *= detector.getScaleFactor();

			// Below the 4x cap the new scale is shown at once; during the gesture it may drop
			// below 1.
			if (zoomFactor < 4f) {

				scaleUtils.setCurrentFactor(zoomFactor);

				imageView.setImageScaleAndTranslation(zoomFactor, scaleUtils.getScaledXTranslation(),
						scaleUtils.getScaledYTranslation());
				imageView.requestRender();
			}

			else {

				// At the cap the zoom is held at 4 and the image is not re-rendered for that step.
				zoomFactor = 4f;
				scaleUtils.setCurrentFactor(zoomFactor);
			}

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

			super.onScaleEnd(detector);

			// Zooming out past 1x snaps back to 1 and clears the pan, so the image fits the view
			// again.
			if (zoomFactor < 1f) {
				zoomFactor = 1f;
				scaleUtils.reset();
			}

			imageView.setImageScaleAndTranslation(zoomFactor, scaleUtils.getScaledXTranslation(),
					scaleUtils.getScaledYTranslation());
			// Brush sizes are recomputed for the final zoom, since the filter's radius depends on
			// sqrt(zoomFactor).
			setBrushRadius(brushRadius);
			imageView.requestRender();
		}
	}

}
