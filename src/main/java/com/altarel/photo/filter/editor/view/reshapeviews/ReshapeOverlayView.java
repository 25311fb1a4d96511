/*
 * A photo-editor tool view that warps the image as the user drags one finger or pinches with two,
 * turning touch positions into normalized point pairs for a point-warp GPU filter. setBitmap and
 * setGPUImageView must both run before layout, touches or onToolOpened, since they supply the
 * bitmap sizes, the filter and the view it renders in. Each gesture that moved clones the filter
 * into a history list, then captures the rendered image on the executor, and that capture becomes
 * the new working bitmap. onTouchUp acts as undo: it drops the newest history entry and replays
 * the rest over the original bitmap.
 */
package com.altarel.photo.filter.editor.view.reshapeviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.ToastLayoutFactory;

import java.util.concurrent.CopyOnWriteArrayList;

import app.filter2.PointWarpFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import app.gpu.effect.FilterRenderer;

/**
 * A tool view that is its own touch listener and, through getOverlappingView, the layer placed
 * over the GPU image view.
 */
public class ReshapeOverlayView extends BaseToolView2 implements View.OnTouchListener {

	/**
	 * The Reshape mode (using two fingers or a single finger).
	 */
	private ReshapeMode mode;

	public static enum ReshapeMode {
		DRAG_MODE, PINCH_MODE
	}

	private RadioButton touchRadio, pinchRadio;

	/**
	 * Zero means no bitmap has been set yet, and onMeasure then falls back to the default
	 * measuring.
	 */
	private float aspectRatio = 0;
	private Bitmap originalBitmap;
	private Bitmap workingBitmap;
	/**
	 * Holds the latest rendered frame only until it is copied into workingBitmap and recycled.
	 */
	private Bitmap capturedBitmap;

	private int bitmapWidth, bitmapHeight;

	/**
	 * Bitmap pixels per view pixel, set in onSizeChanged; for example, a 2000-pixel-wide bitmap in
	 * a 1000-pixel-wide view gives 2.
	 */
	private float scaleX = 1.0f, scaleY = 1.0f;

	// Raw touch points in view coordinates, and the same points normalized
	// to the image's coordinate space that are handed to the filter
	private PointF touchStart, touchCurrent, secondTouchStart, secondTouchCurrent;
	private PointF scaledStart1, scaledCurrent1, scaledStart2, scaledCurrent2;

	/**
	 * The drag pointer ID.
	 *
	 */
	private int dragPointerId = -1;

	/**
	 * The pinch pointer ID.
	 */
	private int pinchPointerId = -1;

	private PointWarpFilter reshapeFilter;
	private GPUImageView gpuImageView;
	/**
	 * Clones of the filter from each committed gesture, in order. The copy-on-write list lets the
	 * executor iterate it while the main thread adds or removes entries.
	 */
	private CopyOnWriteArrayList<GPUImageFilter> filterHistory;

	/**
	 * Taps without movement leave this false, so they add no history and trigger no capture.
	 */
	private boolean moved = false;

	/**
	 * Cleared by the first touch in each mode, so switching radio buttons no longer brings back
	 * help the user has already seen.
	 */
	private boolean showTouchHelp = true;
	private boolean showPinchHelp = true;

	private String helpText ;

	/**
	 * Instantiates a new reshape overlay view.
	 *
	 * @param context the context
	 */
	public ReshapeOverlayView(Context context, ToolFragment fragment) {
		super(context, fragment);
		helpText = getResources().getString(R.string.reshape_touch_help_text);
		setWillNotDraw(false);
		setOnTouchListener(this);
	}


	private void pushFilterHistory() {
		// Cloning snapshots the current points, because updateFilterPoints(true) later replaces
		// reshapeFilter with a fresh one.
		filterHistory.add((GPUImageFilter)reshapeFilter.clone());
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (aspectRatio != 0) {
			int w = MeasureSpec.getSize(widthMeasureSpec);
			int h = MeasureSpec.getSize(heightMeasureSpec);
			// Fits the bitmap ratio inside the offered space: with 1000x1200 and ratio 1.5,
			// 1000/1.5 = 666.7 < 1200, so the height becomes 667. With 1000x500, 666.7 is not
			// below 500, so the width becomes 750.
			if (w / aspectRatio < h) {
				h = Math.round(w / aspectRatio);
			} else {
				w = Math.round(h * aspectRatio);
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Called when the view's size is changed - this will usually
		// happen the first time it is laid out

		float xPadding = getPaddingLeft() + getPaddingRight();
		float yPadding = getPaddingTop() + getPaddingBottom();

		// The view is a fixed width and height, so we calculate the scaling
		// factors for any new touch event that comes along
		scaleX = ((float)workingBitmap.getWidth()) / (int) (w - xPadding);
		scaleY = ((float)workingBitmap.getHeight()) / (int) (h - yPadding);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mode == ReshapeMode.DRAG_MODE) {
			//for drag mode, we only respond to the first dragged pointer (index id), and discard related actions from other noise
			final int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
				case MotionEvent.ACTION_DOWN: { // first finger.
					int index = event.getActionIndex();
					showTouchHelp = false;
					showHelpToast(false);

					touchStart = new PointF(event.getX(index), event.getY(index));
					// Drag mode zeroes the second pair, so the filter's second source and
					// destination both sit at the origin.
					secondTouchStart = new PointF(0,0);
					secondTouchCurrent = new PointF(0, 0);
					dragPointerId = event.getPointerId(index);
					moved = false;
					break;
				}
				case MotionEvent.ACTION_MOVE: { //first finger is already down.
					moved = true;
					int pointerIndex = event.findPointerIndex(dragPointerId);
					int  actionIndex = event.getActionIndex();
					// ACTION_MOVE carries no pointer-index bits, so getActionIndex is 0 and moves
					// are handled only while the tracked pointer sits at index 0.
					if (actionIndex != pointerIndex) {
						// we change nothing since our focus is the first dragged pointer (currentDraggedPointer)
						break;
					}
					int x = (int) event.getX(pointerIndex);
					int y = (int) event.getY(pointerIndex);
					touchCurrent = new PointF(x, y);
					updateFilterPoints(false);
					break;
				}
				case MotionEvent.ACTION_UP: {
					// Only a gesture that moved is recorded and captured.
					if (moved) {
						pushFilterHistory();
						saveReshapeAsync();
					}
					moved = false;
					break;
				}
			}
		}

		else if (mode == ReshapeMode.PINCH_MODE) {
			final int action = event.getAction() & MotionEvent.ACTION_MASK;

			switch (action) {
				case MotionEvent.ACTION_DOWN: {
					showPinchHelp = false;
					showHelpToast(false);
					int index = event.getActionIndex();
					dragPointerId = event.getPointerId(index);
					touchStart = new PointF(event.getX(index), event.getY(index));
					secondTouchStart = new PointF(0,0);
					secondTouchCurrent = new PointF(0, 0);
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// Only moves with exactly two fingers warp; with one or three fingers down,
					// moves are ignored.
					if (event.getPointerCount() != 2) break;
					int dragIndex = event.findPointerIndex(dragPointerId);
					int pinchIndex = event.findPointerIndex(pinchPointerId);
					// Either id may be -1 or belong to a lifted finger, and findPointerIndex then
					// returns a negative index.
					if (dragIndex < 0 || pinchIndex < 0) break;
					touchCurrent = new PointF(event.getX(dragIndex), event.getY(dragIndex));
					secondTouchCurrent = new PointF(event.getX(pinchIndex), event.getY(pinchIndex));
					updateFilterPoints(false);
					moved = true;
					break;
				}
				case MotionEvent.ACTION_UP: {
					dragPointerId = -1;
					if (moved) {
						pushFilterHistory();
						saveReshapeAsync();
					}
					moved = false;
					break;
				}

				// With one finger lifted, tracking falls back to the pointer at index 0 and
				// restarts from its current position. pinchPointerId is cleared, so later moves
				// stop at the two-pointer check.
				case MotionEvent.ACTION_POINTER_UP: {
					pinchPointerId = -1;
					dragPointerId = event.getPointerId(0);
					touchStart = new PointF(event.getX(0), event.getY(0));

					break;
				}

				case MotionEvent.ACTION_POINTER_DOWN: {
					// A third finger going down is ignored and does not replace the pinch pointer.
					if (event.getPointerCount() != 2) break;
					int index = event.getActionIndex();
					pinchPointerId = event.getPointerId(index);
					secondTouchStart = new PointF(event.getX(index), event.getY(index));
					break;
				}
			}
		}
		return true;
	}

	/**
	 * Update internal filter drag/pinch points based on latest information.
	 *
	 * @param reset boolean flag to clear all points to (0,0)
	 */
	private void updateFilterPoints(boolean reset) {

		// A new filter instance is created rather than the old one cleared, because clones of
		// earlier filters already sit in the history.
		if (reset) {
			reshapeFilter = new PointWarpFilter();
			reshapeFilter.setSrcPoint(new PointF(0, 0));
			reshapeFilter.setDestPoint(new PointF(0, 0));
			reshapeFilter.setSrcPoint1(new PointF(0, 0));
			reshapeFilter.setDestPoint1(new PointF(0, 0));
			gpuImageView.setFilter(reshapeFilter);
		} else {
			// View coordinates times the scale give bitmap pixels, and dividing by the bitmap size
			// gives 0..1. For example, x=250 with scaleX 2 and bitmapWidth 2000 gives 250*2/2000 =
			// 0.125.
			scaledStart1 = new PointF(touchStart.x * scaleX / bitmapWidth, touchStart.y
					* scaleY / bitmapHeight);
			scaledCurrent1 = new PointF(touchCurrent.x * scaleX / bitmapWidth, touchCurrent.y
					* scaleY / bitmapHeight);
			scaledStart2 = new PointF(secondTouchStart.x * scaleX / bitmapWidth, secondTouchStart.y
					* scaleY / bitmapHeight);
			scaledCurrent2 = new PointF(secondTouchCurrent.x * scaleX / bitmapWidth, secondTouchCurrent.y
					* scaleY / bitmapHeight);

			// The current finger positions become the filter's source points and the start
			// positions its destinations.
			reshapeFilter.setSrcPoint(scaledCurrent1);
			reshapeFilter.setDestPoint(scaledStart1);
			reshapeFilter.setSrcPoint1(scaledCurrent2);
			reshapeFilter.setDestPoint1(scaledStart2);
			gpuImageView.requestRender();
		}

	}
	private void showHelpToast(boolean isShow){
		// Searches this view's own descendants; if no view with these ids is attached, the calls
		// below throw a NullPointerException.
		TextView toastMsg = findViewById(R.id.toast_message);
		toastMsg.setText(helpText);
		findViewById(R.id.toast_root).setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	/**
	 * Switches the reshape mode for the selected filter type.
	 *
	 * @param element value from the RadioButton element
	 */
	private void applyFilterType(FilterCreater.FilterType element) {
		// Any other filter type leaves the mode unchanged.
		switch (element) {
		case RESHAPE_DRAG:
			mode = ReshapeMode.DRAG_MODE;
			scaledStart2 = new PointF(0,0);
			scaledCurrent2 = new PointF(0, 0);
			break;
		case RESHAPE_PINCH:
			mode = ReshapeMode.PINCH_MODE;
			break;
	    default:
			break;
		}
	}

	private void initMenuView() {
		createMenuView();
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		originalBitmap = bitmap;
		workingBitmap = Utils.copyBitmap(originalBitmap);
		capturedBitmap = originalBitmap;
		bitmapWidth = workingBitmap.getWidth();
		bitmapHeight = workingBitmap.getHeight();
		// These start values are in view pixels and apply only until the first touch replaces
		// them.
		touchStart = new PointF(0.5f, 0.5f);
		touchCurrent = new PointF(0.5f, 0.5f);
		secondTouchStart = new PointF(0,0);
		secondTouchCurrent = new PointF(0, 0);
		// Setting the ratio switches onMeasure to aspect-fitting.
		aspectRatio = originalBitmap.getWidth()
				/ ((float) originalBitmap.getHeight());
		filterHistory = new CopyOnWriteArrayList<GPUImageFilter>();
		mode = ReshapeMode.DRAG_MODE;
		// Needs gpuImageView already set, because the reset installs the new filter on it.
		updateFilterPoints(true);

	}

	protected void createMenuView() {
		contentView = inflater.inflate(R.layout.reshape_filter_menu, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(layoutParams);

		RadioGroup radioGroup = contentView.findViewById(R.id.radioGroup);
		touchRadio = contentView.findViewById(R.id.reshapeTouch);
		pinchRadio = contentView.findViewById(R.id.reshapePinch);

		touchRadio.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.selector_reshape_touch, 0, 0);
		pinchRadio.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.selector_reshape_pinch, 0, 0);

	  	FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, touchRadio);

		int swipe_icon_width = Utils.dpToPixelsApp(28);
		// Half the screen width per radio button, minus the icon width, halved, minus a 26dp
		// margin. The result pads the touch button from the left and the pinch button from the
		// right.
		int swipe_padding_width = (Utils.getScreenWidth(getContext()) / 2 - swipe_icon_width) / 2 - Utils.dpToPixelsApp(26);

        touchRadio.setPadding(swipe_padding_width,Utils.dpToPixelsApp(30),0,Utils.dpToPixelsApp(18));
        pinchRadio.setPadding(0,Utils.dpToPixelsApp(30),swipe_padding_width,Utils.dpToPixelsApp(18));

		// Each switch swaps the help text, shows help only if that mode's gesture has not yet been
		// used, and moves the semibold font to the chosen button.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
                    case R.id.reshapeTouch:
                        helpText = getResources().getString(R.string.reshape_touch_help_text);
                        showHelpToast(showTouchHelp);
                        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, touchRadio);
                        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, pinchRadio);
                        applyFilterType(FilterCreater.FilterType.RESHAPE_DRAG);
                        break;
					case R.id.reshapePinch:
                        helpText = getResources().getString(R.string.reshape_pinch_help_text);
                        showHelpToast(showPinchHelp);
                        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, pinchRadio);
                        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, touchRadio);
                        applyFilterType(FilterCreater.FilterType.RESHAPE_PINCH);
				 		break;
				}
			}
		});
	}

	/**
	 * Returns the view that overlaps the GPUImageView the filter is rendered in.
	 */
	@Override
	public View getOverlappingView() {
	    // Each call adds another child help view before returning this view as the overlay.
	    addView(ToastLayoutFactory.createHelpTextView(helpText, true));
		return this;
	}

	/**
	 * Builds the menu view and returns it.
	 */
	@Override
	public View getPopulatedView() {
		initMenuView();
		return contentView;
	}

	@Override
	public String getScreenName() {
		return activity.getResources().getString(R.string.ga_shape_reshape);
	}

	@Override
	public void onTouchUp() {
		// Undo with nothing recorded does nothing.
		if (filterHistory == null || filterHistory.size() <= 0) {
			return;
		}

		filterHistory.remove(filterHistory.size() - 1);

		// we could still have additional edits, just render up to the last edit
		if (filterHistory.size() == 0)	{
			((EditorFragment)fragment).updateUndoIcon(false);
			((EditorFragment)fragment).setApplyEnabled(false);

			workingBitmap = Utils.copyBitmap(originalBitmap);
			onToolOpened();
		} else {
			activity.showDefaultLoadingDialog(false);
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// Replays the history from the original: with entries [A, B], A is rendered on
					// the original and B on that result.
					workingBitmap = originalBitmap;
					for (GPUImageFilter filter : filterHistory) {
						capturedBitmap = FilterRenderer.getInstance().renderBitmap(filter, workingBitmap);
						workingBitmap = Utils.copyBitmap(capturedBitmap);
					}
					// Only the last capture is recycled here; workingBitmap is a copy of it, so it
					// stays usable.
					capturedBitmap.recycle();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							((EditorFragment)fragment).updateUndoIcon(true);
							((EditorFragment)fragment).setApplyEnabled(true);
							// Reloads the rebuilt workingBitmap into the GPU view and installs a
							// fresh warp filter.
							onToolOpened();
							activity.dismissLoadingDialog();
						}
					});
				}
			});
		}
	}

	@Override
	public void setGPUImageView(GPUImageView gpuImageView) {
		this.gpuImageView = gpuImageView;
	}

	@Override
	public void onToolOpened() {
		super.onToolOpened();
		gpuImageView.resetImage(workingBitmap);
		// A plain filter is set first, then updateFilterPoints(true) replaces it with a zeroed
		// warp filter.
		gpuImageView.setFilter(new GPUImageFilter());
		updateFilterPoints(true);
	}

	@Override
	public void onRestore(){
		super.onRestore();
		TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.RESHAPE);
	}
	/** {@inheritDoc} */
	@Override
	public void resetFilter(GPUImageView view) {
		// Restores the application's current bitmap, not this tool's working bitmap.
		view.resetImage(application.getCurrentBitmap());
		view.setFilter(new GPUImageFilter());
	}

	private void saveReshapeAsync() {
		activity.showDefaultLoadingDialog(false);
		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on the executor; if capture or copy throws, the stack trace is printed
					// and the main-thread post below is skipped.
					capturedBitmap = gpuImageView.capture();
					workingBitmap = Utils.copyBitmap(capturedBitmap);
					capturedBitmap.recycle();
				}catch (Exception e) {
					e.printStackTrace();
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						((EditorFragment) fragment).updateUndoIcon(true);
						((EditorFragment) fragment).setApplyEnabled(true);
						gpuImageView.resetImage(workingBitmap);
						// The captured image already contains this warp, so the filter is reset to
						// avoid applying it a second time on top.
						updateFilterPoints(true);
						activity.dismissLoadingDialog();
					}
				});
			}
		});
	}
}
