/*
 * Lets the user drag on the image to shift its perspective horizontally or vertically, one axis
 * per drag. setBitmap builds the RGB source Mat, a reusable destination Mat, the result bitmap and
 * a PerspectiveTransform, and derives the offset limits and the touch-to-offset scale. onTouch
 * records the drag; moves re-render on the UI thread when memory allows, and release renders on a
 * worker thread and folds the drag into the running totals. finishWithCallback re-applies the
 * final offset to the full source bitmap. setBitmap and setGPUImageView must both run before the
 * first touch.
 */
package ui.perspective;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.callback.SaveCallback2;

import app.databinding.PerspectiveMenuBinding;

import com.lightx.jni.PerspectiveTransform;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BaseToolView2;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class PerspectiveView extends BaseToolView2 implements View.OnTouchListener {

	private GPUImageView gpuImageView;
	/**
	 * sourceBitmap is kept for the final apply; scaledBitmap is what applyFilterToBitmap returned,
	 * and every preview Mat and resultBitmap match its size, with resultBitmap reused as the
	 * target of each render.
	 */
	private Bitmap sourceBitmap, scaledBitmap, resultBitmap;
	private Mat srcMat;
	private Mat dstMat;
	private PerspectiveTransform transform;
	/**
	 * Offset committed by finished drags, in the same units as maxOffsetX/Y and clamped to plus or
	 * minus those limits by commitDrag.
	 */
	private float totalOffsetX = 0;
	private float totalOffsetY = 0;
	private float maxOffsetX, maxOffsetY;
	/**
	 * Committed total plus the drag in progress; finishWithCallback applies these values, not the
	 * totals.
	 */
	private float offsetX, offsetY;
	private PerspectiveMenuBinding controlsBinding;
	/**
	 * Zero until setBitmap runs, and onMeasure passes the parent's specs through unchanged while
	 * it is zero.
	 */
	private float aspectRatio = 0;
	private PointF downPoint, movePoint;
	/**
	 * Converts touch pixels into offset units; with a 1000 px wide bitmap, maxOffsetX is 100 and
	 * scaleX is 0.1, so a 200 px drag shifts by 20 and a full-width drag reaches the limit.
	 */
	private float scaleX, scaleY;
	/**
	 * Decided once at construction; when false, moves show no preview and only the release
	 * renders.
	 */
	private boolean liveUpdate;
	/**
	 * Makes the first render swap the suggestion text for the angle read-outs.
	 */
	private boolean firstMove = true;
	private View populatedView;

	public PerspectiveView(Context context, ToolFragment fragment) {
		super(context, fragment);
		setWillNotDraw(false);
		setOnTouchListener(this);

		activity.getResources();
		liveUpdate = Utils.hasEnoughMemory(activity, 1.0F);
	}

	/**
	 * Shows the angle values and hides the suggestion and the editor hint; it does nothing until
	 * getPopulatedView has created the binding.
	 */
	private void resetControls() {
		if (controlsBinding != null) {
			controlsBinding.viewMain.setVisibility(View.VISIBLE);
			controlsBinding.suggestionText.setVisibility(View.GONE);

			EditorFragment editorFragment = (EditorFragment) fragment;
			editorFragment.setHintVisible(false);
		}
	}

	/**
	 * Computes the offset like renderPreviewNow but runs the full warp on a new thread, keeping
	 * the loading dialog up until the result is posted back to the main thread.
	 */
	private void renderPreviewAsync() {
		float offx = movePoint.x - downPoint.x;
		float offy = movePoint.y - downPoint.y;

		// Only the dominant axis counts: a drag of (30, -10) keeps x and zeroes y, and a tie keeps
		// y.
		if (Math.abs(offx) > Math.abs(offy)) {
			offy = 0;
		} else {
			offx = 0;
		}

		offx *= scaleX;
		offy *= scaleY;

		// The totals are only read here; commitDrag is what adds the drag to them.
		offsetX = totalOffsetX + offx;
		offsetY = totalOffsetY + offy;

		if (offsetX > maxOffsetX)
			offsetX = maxOffsetX;
		else if (offsetX < -maxOffsetX)
			offsetX = -maxOffsetX;

		if (offsetY > maxOffsetY)
			offsetY = maxOffsetY;
		else if (offsetY < -maxOffsetY)
			offsetY = -maxOffsetY;

		if (firstMove) {
			firstMove = false;
			resetControls();
		}

		if (controlsBinding != null) {
			// Shown as a percent of the limit, from -100 to 100; an offset of 50 with a limit of
			// 100 shows "50".
			controlsBinding.horizontalAngle.setText("" + (int) ((offsetX * 100) / maxOffsetX));
			controlsBinding.verticalAngle.setText("" + (int) ((offsetY * 100) / maxOffsetY));
		}

		// Copies the offsets so the worker thread renders this release's values even if a new
		// touch changes the fields.
		final float finalOffsetX = offsetX;
		final float finalOffsetY = offsetY;
		activity.showDefaultLoadingDialog(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses warp, whereas drags use warpPreview.
				transform.setShift(finalOffsetX, finalOffsetY);
				transform.warp(dstMat);
				Mat bitmapMat = new Mat();
				Imgproc.cvtColor(dstMat, bitmapMat, Imgproc.COLOR_RGB2RGBA);
				org.opencv.android.Utils.matToBitmap(bitmapMat, resultBitmap);
				// The image view and the dialog are touched only from the main looper.
				new Handler(activity.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						gpuImageView.resetImage(resultBitmap);
						gpuImageView.requestRender();
						// Released after matToBitmap has copied its pixels into resultBitmap.
						bitmapMat.release();
						activity.dismissLoadingDialog();
					}
				});
			}
		}).start();
	}

	/**
	 * Same offset computation as renderPreviewAsync, but renders synchronously with warpPreview;
	 * onTouch calls it per qualifying move when liveUpdate is set.
	 */
	private void renderPreviewNow() {
		float offx = movePoint.x - downPoint.x;
		float offy = movePoint.y - downPoint.y;

		if (Math.abs(offx) > Math.abs(offy)) {
			offy = 0;
		} else {
			offx = 0;
		}

		offx *= scaleX;
		offy *= scaleY;

		offsetX = totalOffsetX + offx;
		offsetY = totalOffsetY + offy;

		if (offsetX > maxOffsetX)
			offsetX = maxOffsetX;
		else if (offsetX < -maxOffsetX)
			offsetX = -maxOffsetX;

		if (offsetY > maxOffsetY)
			offsetY = maxOffsetY;
		else if (offsetY < -maxOffsetY)
			offsetY = -maxOffsetY;

		if (firstMove) {
			firstMove = false;
			resetControls();
		}

		if (controlsBinding != null) {
			controlsBinding.horizontalAngle.setText("" + (int) ((offsetX * 100) / maxOffsetX));
			controlsBinding.verticalAngle.setText("" + (int) ((offsetY * 100) / maxOffsetY));
		}

		transform.setShift(offsetX, offsetY);
		transform.warpPreview(dstMat);
		Mat bitmapMat = new Mat();
		Imgproc.cvtColor(dstMat, bitmapMat, Imgproc.COLOR_RGB2RGBA);
		org.opencv.android.Utils.matToBitmap(bitmapMat, resultBitmap);

		gpuImageView.resetImage(resultBitmap);
		gpuImageView.requestRender();
		bitmapMat.release();
	}

	/**
	 * Builds the controls with the values hidden and the suggestion shown until the first render.
	 */
	private View createControls() {
		controlsBinding = PerspectiveMenuBinding.inflate(LayoutInflater.from(activity), null, false);
		controlsBinding.horizontal.setText(activity.getString(R.string.horizontal) + ":");
		controlsBinding.vertical.setText(activity.getString(R.string.vertical) + ":");
		controlsBinding.viewMain.setVisibility(View.GONE);
		controlsBinding.suggestionText.setVisibility(View.VISIBLE);
		controlsBinding.getRoot().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return controlsBinding.getRoot();
	}

	/**
	 * Adds this drag to the totals along its dominant axis only, clamps them, and enables the
	 * toolbar tick so the result can be applied.
	 */
	private void commitDrag() {
		float offx = movePoint.x - downPoint.x;
		float offy = movePoint.y - downPoint.y;

		if (Math.abs(offx) > Math.abs(offy)) {
			totalOffsetX += offx * scaleX;
		} else {
			totalOffsetY += offy * scaleY;
		}

		if (totalOffsetX > maxOffsetX)
			totalOffsetX = maxOffsetX;
		else if (totalOffsetX < -maxOffsetX)
			totalOffsetX = -maxOffsetX;

		if (totalOffsetY > maxOffsetY)
			totalOffsetY = maxOffsetY;
		else if (totalOffsetY < -maxOffsetY)
			totalOffsetY = -maxOffsetY;

		EditorFragment editorFragment = (EditorFragment) fragment;
		editorFragment.setToolbarTickEnabled(true);
	}

	/**
	 * Shows the application's current bitmap under a plain pass-through filter.
	 */
	@Override
	public void resetFilter(GPUImageView gpuImageView) {
		Bitmap currentBitmap = application.getCurrentBitmap();
		gpuImageView.resetImage(currentBitmap);
		gpuImageView.setFilter(new GPUImageFilter());
	}

	@Override
	public void finishWithCallback(boolean apply, SaveCallback2 callback) {
		// Without apply, the image is left as it is and only the callback runs.
		if (apply) {
			Mat src = new Mat();
			org.opencv.android.Utils.bitmapToMat(sourceBitmap, src);
			Mat dst = new Mat();
			Imgproc.cvtColor(src, dst, Imgproc.COLOR_RGBA2RGB);
			src.release();
			Mat warpTempDst = new Mat();
			// The warp target must already have the source's size and type.
			warpTempDst.create(dst.rows(), dst.cols(), dst.type());
			Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Utils.getBitmapConfig(sourceBitmap));

			PerspectiveTransform srcTransform = new PerspectiveTransform();
			srcTransform.setSource(dst);

			// The preview offset becomes a fraction of its limit and is then scaled to the
			// source's limit: offset 50 of 100 on a 4000 px wide source gives 0.5 × 400 = 200.
			float scaleX = dst.cols() / 10.f;
			float scaleY = dst.rows() / 10.f;

			srcTransform.setShift(offsetX * scaleX / maxOffsetX, offsetY * scaleY / maxOffsetY);
			srcTransform.warp(warpTempDst);
			Mat resultMat = new Mat();
			Imgproc.cvtColor(warpTempDst, resultMat, Imgproc.COLOR_RGB2RGBA);
			org.opencv.android.Utils.matToBitmap(resultMat, result);
			resultMat.release();
			gpuImageView.resetImage(result);
		}

		// The callback fires whether or not the change was applied.
		if (callback != null)
			callback.onComplete();
	}

	@Override
	public View getPopulatedView() {
		// Each call inflates a new binding and replaces controlsBinding.
		populatedView = createControls();
		return populatedView;
	}

	@Override
	public String getScreenName() {
		Resources resources = activity.getResources();
		return resources.getString(R.string.ga_shape_perspective);
	}

	@Override
	public void onToolOpened() {
		super.onToolOpened();
		// Shows the last rendered result again, which is blank until a render has run.
		gpuImageView.resetImage(resultBitmap);
		gpuImageView.requestRender();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fits the bitmap's aspect ratio inside the given size: a 1080×1920 view with ratio 1.5
		// has an aspect of 0.5625, so height becomes 720.
		if (aspectRatio != 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			float viewAspect = width / (float) height;

			if (viewAspect < aspectRatio)
				height = Math.round(width / aspectRatio);
			else
				width = Math.round(height * aspectRatio);

			int newWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int newHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			super.onMeasure(newWidthSpec, newHeightSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public View getOverlappingView() {
		return this;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		// The mask drops the pointer-index bits so only the action type is matched.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downPoint = new PointF(x, y);
				movePoint = new PointF(x, y);
				break;

			case MotionEvent.ACTION_UP:
				movePoint = new PointF(x, y);
				// Rendering first means the preview uses the old totals plus this drag, before
				// commitDrag adds it.
				renderPreviewAsync();
				commitDrag();
				break;

			case MotionEvent.ACTION_MOVE:
				// The 5 px threshold limits re-renders, and movePoint moves only once it is
				// passed.
				if (Math.abs(movePoint.x - x) > 5 || Math.abs(movePoint.y - y) > 5) {
					movePoint = new PointF(x, y);

					if (liveUpdate)
						renderPreviewNow();
				}
				break;
		}

		// Consuming every event keeps the later MOVE and UP events of the gesture coming here.
		return true;
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		this.sourceBitmap = bitmap;
		this.scaledBitmap = applyFilterToBitmap(bitmap);

		Mat src = new Mat();
		org.opencv.android.Utils.bitmapToMat(scaledBitmap, src);

		this.srcMat = new Mat();
		Imgproc.cvtColor(src, srcMat, Imgproc.COLOR_RGBA2RGB);
		src.release();
		this.dstMat = new Mat();
		dstMat.create(srcMat.rows(), srcMat.cols(), srcMat.type());
		this.resultBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Utils.getBitmapConfig(scaledBitmap));

		transform = new PerspectiveTransform();
		transform.setSource(srcMat);

		// Shifts are limited to one tenth of each dimension of the preview Mat.
		maxOffsetX = srcMat.cols() / (float) 10;
		maxOffsetY = srcMat.rows() / (float) 10;
		scaleX = (maxOffsetX / scaledBitmap.getWidth());
		scaleY = (maxOffsetY / scaledBitmap.getHeight());
		aspectRatio = scaledBitmap.getWidth() / (float) scaledBitmap.getHeight();
	}

	@Override
	public void setGPUImageView(GPUImageView gpuImageView) {
		this.gpuImageView = gpuImageView;
	}

	@Override
	public void onRestore() {
		super.onRestore();
		// Opens the perspective tutorial after the base restore.
		TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.PERSPECTIVE);
	}
}
