/*
 * Runs the export screen for the working photo. It loads the working bitmap and shows a preview
 * sized to the chosen output shape. The user picks an aspect-ratio format from a horizontal list,
 * then sets the output size with a slider and two text fields that stay in proportion. After
 * storage permission arrives as an event, it either writes the file to Pictures or hands the
 * bitmap to the share helper. resizeMode, the slider bounds and the one-shot flags
 * ignoreTextChange and suppressUpdate are shared by the slider callbacks and the text watchers,
 * and keep each programmatic update from echoing back as user input.
 */
package app.lantania.export;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.analytics.AnalyticsTracker;
import app.auth.BooleanHolder;
import app.auth.EventBusHelper;
import app.auth.LongCacheKey;
import app.callback.BitmapErrorCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.ProExportBottomSheetBinding;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import app.export.ImageSaver;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.ShareHelper;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.models.TrimInfo;
import com.altarel.photo.filter.editor.protools.models.Crop;
import com.altarel.photo.filter.editor.protools.view.CropOverlayView;
import com.altarel.photo.filter.editor.protools.view.CropView;
import com.altarel.photo.filter.editor.protools.view.FormatView;
import com.altarel.photo.filter.editor.protools.view.LockedSeekBarPro;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResizeFragment extends ToolFragment implements View.OnClickListener, PictureSaveListener {
	/**
	 * Bitmap that is previewed and exported; it comes from PhotoApplication's working bitmap, a
	 * capture callback or a save callback, and is recycled on cancel and in onDestroyView.
	 */
	private Bitmap sourceBitmap;
	/**
	 * 1 means the slider drives the width and 2 means it drives the height; it starts at 0, which
	 * makes updateResolutionLimits pick a mode from the image shape.
	 */
	private int resizeMode;
	/**
	 * Slider bounds in pixels of whichever dimension resizeMode names.
	 */
	private int maxSlider;
	private int minSlider;
	/**
	 * Default slider position, about 1280x960 worth of pixels; applyCustomResolution also uses it
	 * as the ceiling for users who have not purchased.
	 */
	private int sliderValue;
	private ProExportBottomSheetBinding binding;
	private int currentSliderValue;
	private boolean layoutListenerAttached;
	private int exportFormatId = R.id.tv_jpeg_export_container;
	/**
	 * Set just before a programmatic setText so the next watcher callback does nothing except
	 * clear it again.
	 */
	private boolean ignoreTextChange;
	/**
	 * One-shot flag that stops the next slider or field refresh from overwriting what the user
	 * just typed; applyCustomResolution and updateResolutionFields clear it.
	 */
	private boolean suppressUpdate;
	/**
	 * Output size computed by updateResolutionFields and passed to ImageSaver or ShareHelper.
	 */
	private int exportWidth;
	private int exportHeight;
	/**
	 * Lets onValueChanged drop exactly one callback after updateResolutionLimits reconfigures the
	 * slider, but only while suppressUpdate is set.
	 */
	private boolean pendingSeekUpdate;
	private List<Filters.Filter> filters;
	private CountedAdapter filterAdapter;
	private FilterCreater.FilterType selectedFilterType = FilterCreater.FilterType.TRANSFORM_ORIGINAL;
	/**
	 * Height divided by width of the selected output shape; previewRatio keeps the source image's
	 * own height/width and does not change when a format is picked.
	 */
	private double aspectRatio = 1.0;
	private double previewRatio = 1.0;
	/**
	 * Size of the largest region of the source bitmap that has the shape given by aspectRatio.
	 */
	private float imageWidth;
	private float imageHeight;
	private CropView cropView;

	/**
	 * Compares the screen height with this fragment's view height. If the gap is no larger than
	 * the content view's top offset, or that offset is 0 and the gap fits within
	 * getKeyboardHeight, the bottom bar is shown. Otherwise the view has shrunk by more than those
	 * offsets and the bar is hidden.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			int screenHeight = Utils.getScreenHeight(getActivity());
			int activityHeight = ResizeFragment.this.getView().getHeight();
			int heightDiff = (screenHeight - activityHeight);
			View view = getActivity().getWindow().findViewById(android.R.id.content);
			int heightDifference = view.getTop();
			if (heightDiff <= heightDifference) {
				showBottomPanel();
			} else if (heightDifference == 0 && heightDiff <= getKeyboardHeight()) {
				showBottomPanel();
			} else {
				int diff = (screenHeight - activityHeight - heightDifference);
				hideBottomPanel(diff);
			}
		}
	};

	/**
	 * Remembers whether save or share was tapped while the permission request is pending; -1 means
	 * neither.
	 */
	private int pendingActionId = -1;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The root view is built once and reused when the view is recreated. A reused view must
		// first be detached from its old parent, because Android refuses to add a view that
		// already has a parent.
		super.onCreateView(inflater, container, savedInstanceState);
		if (this.rootView == null) {
			binding = ProExportBottomSheetBinding.inflate(inflater);
			this.rootView = binding.getRoot();
			Handler handler = new Handler();
			setupViews();
		} else {
			if (this.rootView.getParent() != null) {
				((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
			}
		}
		return this.rootView;
	}

	/**
	 * Must run after binding is inflated. It starts the bitmap load, wires the click handlers and
	 * attaches the two watchers that keep width and height proportional.
	 */
	private void setupViews() {
		loadSourceBitmap();
		binding.tvCustomWHExport.setText(activity.getResources().getString(R.string.custom) + " ("
				+ activity.getResources().getString(R.string.width).toLowerCase() + " x "
				+ activity.getResources().getString(R.string.height).toLowerCase() +")");
		binding.imgProExportCancel.setOnClickListener(this);
		binding.imgProExport.setOnClickListener(this);
		binding.tvJpegExportContainer.setOnClickListener(this);
		binding.tvPngExportContainer.setOnClickListener(this);
		binding.imgUpArrow.setOnClickListener(this);
		binding.imgDownArrow.setOnClickListener(this);
		binding.tvSaveExport.setOnClickListener(this);
		binding.tvShareExport.setOnClickListener(this);
		binding.imgDisableTick.setOnClickListener(this);
		binding.imgProExport.setVisibility(PurchaseManager.getInstance().hasPurchased() ? View.GONE : View.VISIBLE);

		updateExportTabs();
		if (filterAdapter == null) {
			setupFilterList();
		} else {
			filterAdapter.notifyDataSetChanged();
		}
		binding.etWidthExport.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is accepted only when it equals its own clamped value. Typing "5000"
				// against a 4000 limit rewrites the field to "4000", and that re-enters this
				// watcher and passes. A leading-zero entry such as "0100" is likewise rewritten to
				// "100". Switching to width mode recomputes the limits with suppressUpdate set, so
				// the typed numbers are kept.
				if (!ignoreTextChange) {
					int value = ResizeFragment.this.parseLimitedValue(s.toString(), true);
					if (s.toString().equalsIgnoreCase(value + "")) {
						syncDimensionFields(true);
						if (resizeMode == 1) {
							applyEnteredResolution();
						} else {
							resizeMode = 1;
							suppressUpdate = true;
							updateResolutionLimits();
							applyEnteredResolution();
						}
					} else if (value != -1) {
						ResizeFragment.this.binding.etWidthExport.setText(value + "");
					}
				} else {
					ignoreTextChange = false;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		binding.etHeightExport.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirror of the width watcher for height: accepted text switches resizeMode to 2,
				// and text over the limit is rewritten to the clamped height.
				if (!ignoreTextChange) {
					int value = ResizeFragment.this.parseLimitedValue(s.toString(), false);
					if (s.toString().equalsIgnoreCase(value + "")) {
						syncDimensionFields(false);
						if (resizeMode == 2) {
							applyEnteredResolution();
						} else {
							resizeMode = 2;
							suppressUpdate = true;
							updateResolutionLimits();
							applyEnteredResolution();
						}
					} else if (value != -1) {
						ResizeFragment.this.binding.etHeightExport.setText(value + "");
					}
				} else {
					ignoreTextChange = false;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	private void updateExportTabs() {
		binding.tvPngExport.setSelected(exportFormatId == R.id.tv_png_export_container);
		binding.imgPngExport.setSelected(exportFormatId == R.id.tv_png_export_container);
		binding.tvPngExportContainer.setSelected(exportFormatId == R.id.tv_png_export_container);
		binding.tvJpegExport.setSelected(exportFormatId == R.id.tv_jpeg_export_container);
		binding.imgJpegExport.setSelected(exportFormatId == R.id.tv_jpeg_export_container);
		binding.tvJpegExportContainer.setSelected(exportFormatId == R.id.tv_jpeg_export_container);
	}

	/**
	 * Returns the absolute distance between the content view's top and the top of the window's
	 * visible display frame.
	 */
	private int getKeyboardHeight() {
		Rect rectangle = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		int contentViewTop = rectangle.top;
		View view = window.findViewById(android.R.id.content);
		return (Math.abs(view.getTop() - contentViewTop));
	}

	/**
	 * Fits a box with height/width equal to aspectRatio inside dummyView, less a 60dp top and 32dp
	 * bottom band, and centres it vertically through the bottom margin. For example, with width
	 * 1000 and room 800: a ratio of 0.5 gives 1000x500, and a ratio of 2 gives 400x800, because
	 * 800/2 = 400 fits.
	 */
	private void layoutPreviewImage() {
		int topMargin = Utils.dpToPixelsApp(60);
		int marginBottom = Utils.dpToPixelsApp(32);
		int width = binding.dummyView.getWidth();
		int measureHeight = binding.dummyView.getHeight() - topMargin - marginBottom;
		int height = 0;
		if (aspectRatio < 1) {
			height = (int) (width * aspectRatio);
			if (height > measureHeight) {
				width = (int) (measureHeight / aspectRatio);
				height = measureHeight;
			}

		} else if (aspectRatio == 1) {
			height = Math.min(width, measureHeight);
			width = height;
		} else {
			int scaledWidth = (int) (measureHeight / aspectRatio);
			if (scaledWidth > width) {
				height = (int) (width * aspectRatio);
			} else {
				height = measureHeight;
				width = scaledWidth;
			}
		}
		androidx.constraintlayout.widget.ConstraintLayout.LayoutParams params = (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) binding.gpuimageExport.getLayoutParams();
		params.width = width;
		params.height = height;
		int yDi = (int) ((measureHeight - height) / 2.0f + marginBottom);
		params.bottomMargin = yDi;
		binding.gpuimageExport.setLayoutParams(params);
		// The signature is derived from aspectRatio, so a new format produces a new Glide cache
		// key instead of reusing the earlier centre-cropped result for the same bitmap.
		Glide.with(activity).asBitmap().load(sourceBitmap)
			.apply(new RequestOptions().transform(
					new MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
							new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.corner_radius_8dp)))))
			.signature(new LongCacheKey((long) (aspectRatio*1000)))
			.into(binding.gpuimageExport);
		// Second pass with the source's own ratio sizes overlapFrame, which holds the crop view
		// drawn over the preview.
		width = binding.dummyView.getWidth();
		measureHeight = binding.dummyView.getHeight() - topMargin - marginBottom;
		height = 0;
		if (previewRatio < 1) {
			height = (int) (width * previewRatio);
			if (height > measureHeight) {
				width = (int) (measureHeight / previewRatio);
				height = measureHeight;
			}

		} else if (previewRatio == 1) {
			height = Math.min(width, measureHeight);
			width = height;
		} else {
			int scaledWidth = (int) (measureHeight / previewRatio);
			if (scaledWidth > width) {
				height = (int) (width * previewRatio);
			} else {
				height = measureHeight;
				width = scaledWidth;
			}
		}
		ConstraintLayout.LayoutParams paramsFrame = (ConstraintLayout.LayoutParams)binding.overlapFrame.getLayoutParams();
		paramsFrame.bottomMargin = (int) (marginBottom + (measureHeight - height) / 2.0f);
		paramsFrame.height = height;
		paramsFrame.width = width;
		binding.overlapFrame.setLayoutParams(paramsFrame);
		// The old crop view no longer matches the frame. Until addCropView's posted task creates a
		// new one, exports use the whole bitmap.
		cropView = null;
	}

	private float getMaxPixelCount() {
		return IFilterConfig.MAX_SUPPORTED_RESOLUTION_WIDTH*IFilterConfig.MAX_SUPPORTED_RESOLUTION_HEIGHT;
	}

	/**
	 * Width divided by height of the output shape; an aspectRatio of 0.5 gives 2.
	 */
	private float getInverseScale() {
		double inverseScale = (1 / aspectRatio);
		return (float) inverseScale;
	}

	/**
	 * Computes three sizes that keep the image's proportions: one of about 691200 pixels (960x720)
	 * for the slider minimum, one of about 1228800 pixels (1280x960) for the default, and the
	 * image's own size for the maximum. For a 4000x3000 image, f = sqrt(12000000/691200) ≈ 4.17
	 * gives 960x720, and f ≈ 3.125 gives 1280x960. Images smaller than a target keep f at 1, so
	 * that size is the image size.
	 */
	private void updateResolutionLimits() {
		binding.resolutionSeekBar.setIsProUser(PurchaseManager.getInstance().hasPurchased());
		binding.resolutionSeekBar.setDividerHeight(getContext().getResources().getDimension(R.dimen.divider_height_1dp));
		float m = getMaxPixelCount();
		float f = (float) Math.sqrt((imageWidth * imageHeight) / 691200);
		if (!(f > 1.0f)) {
			f = 1.0f;
		}
		int widthUnit = (int)(imageWidth / f);
		int heightUnit = (int)(imageHeight / f);
		f = (float) Math.sqrt((imageWidth * imageHeight) / 1228800);
		if (!(f > 1.0f)) {
			f = 1.0f;
		}
		int widthFull = (int)(imageWidth / f);
		int heightFull = (int)(imageHeight / f);
		int heightPxMax = (int) imageHeight;
		int widthPxMax = (int) imageWidth;
		int maxPixels = IFilterConfig.MAX_SUPPORTED_RESOLUTION_HEIGHT * IFilterConfig.MAX_SUPPORTED_RESOLUTION_WIDTH;
		// Clamp the full resolution to the largest supported pixel count
		if (heightPxMax * widthPxMax > maxPixels) {
			// Keeps the height/width ratio while reducing the area to maxPixels: width =
			// sqrt(maxPixels / (h/w)) and height = width * (h/w), so their product is about
			// maxPixels.
			float scaleFactor = imageHeight / imageWidth;
			widthPxMax = (int) Math.sqrt(maxPixels / scaleFactor);
			heightPxMax = (int) (widthPxMax * scaleFactor);
		}
		if (resizeMode == 1) {
			minSlider = widthUnit;
			maxSlider = widthPxMax;
			sliderValue = widthFull;
		} else if (resizeMode == 2) {
			minSlider = heightUnit;
			maxSlider = heightPxMax;
			sliderValue = heightFull;
		}
		else {
			// With no mode chosen yet, a wide image (ratio below 1) drives by width and any other
			// drives by height; a square ratio falls back on comparing imageWidth with
			// imageHeight.
			if (aspectRatio < 1 || (aspectRatio == 1.0 && imageWidth < imageHeight)) {
				minSlider = widthUnit;
				maxSlider = widthPxMax;
				sliderValue = widthFull;
				resizeMode = 1;
			} else {
				minSlider = heightUnit;
				maxSlider = heightPxMax;
				sliderValue = heightFull;
				resizeMode = 2;
			}
		}
		currentSliderValue = sliderValue;
		// The old listener is detached before min, max and value change, so those changes are not
		// reported to it.
		binding.resolutionSeekBar.setValueChangeListener(null).apply();
		pendingSeekUpdate = true;
		if (!suppressUpdate) {
			updateResolutionFields(currentSliderValue);
		}
		// The thumb position as a fraction of the range; for example, min 960, max 4000 and value
		// 1280 give 320/3040 ≈ 0.105. An empty range gives 0, which avoids a division by zero.
		float fract = (maxSlider - minSlider > 0) ? (sliderValue - minSlider) / (float) (maxSlider - minSlider) : 0f;
		binding.resolutionSeekBar.setMinValue(minSlider).setMaxValue(maxSlider).setValue(currentSliderValue).setFraction(fract).setValueChangeListener(new LockedSeekBarPro.ValueChangeListener() {
			@Override
			public void onStartTracking(LockedSeekBarPro seekBar) {}

			@Override
			public void onValueChanged(LockedSeekBarPro seekBar, Number value, boolean fromUser) {
				currentSliderValue = value.intValue();
				if (ResizeFragment.this.pendingSeekUpdate && ResizeFragment.this.suppressUpdate) {
					ResizeFragment.this.pendingSeekUpdate = false;
					return;
				}
				updateResolutionFields(currentSliderValue);
			}
			@Override
			public void onStopTracking(LockedSeekBarPro seekBar) {}

		}).setValueFinishListener(new LockedSeekBarPro.ValueFinishListener() {
			@Override
			public void onValueFinished(LockedSeekBarPro seekBar, Number value) {
				currentSliderValue = value.intValue();
				applyCustomResolution();
			}
			}).apply();
		updateMaxExportText();
	}

	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Check if no view has focus:
		View view = activity.getCurrentFocus();
		if (view != null) {
			// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 2);
		}
	}

	private void showBottomPanel() {
		binding.bottombar.setVisibility(View.VISIBLE);
		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.scrollVIew.getLayoutParams();
		// The 70dp margin leaves room for the visible bottom bar; hideBottomPanel uses 28dp while
		// the bar is gone.
		params.bottomMargin = Utils.dpToPixelsApp(70);
	}

	private void hideBottomPanel(int diff) {
		binding.bottombar.setVisibility(View.GONE);
		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.scrollVIew.getLayoutParams();
		int space = Utils.dpToPixelsApp(28);
		params.bottomMargin = space;
	}

	/**
	 * Fixed ids handle the screen's own buttons; any other click comes from a FormatView in the
	 * format list, which carries its Filter as the view tag.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.img_down_arrow:
				rootView.findViewById(R.id.cl_custom_width_height).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.img_down_arrow).setVisibility(View.GONE);
				rootView.findViewById(R.id.img_up_arrow).setVisibility(View.VISIBLE);
				break;

			case R.id.img_up_arrow:
				hideKeyboard();
				rootView.findViewById(R.id.cl_custom_width_height).setVisibility(View.GONE);
				rootView.findViewById(R.id.img_up_arrow).setVisibility(View.GONE);
				rootView.findViewById(R.id.img_down_arrow).setVisibility(View.VISIBLE);
				break;

			// The typed size is applied only when both fields hold exactly their clamped values;
			// the tick icon and the keyboard are reset in every case.
			case R.id.img_disable_tick:
				String widthInit = binding.etWidthExport.getText().toString();
				String heightInit = binding.etHeightExport.getText().toString();
				int resizeWidth = ResizeFragment.this.parseLimitedValue(widthInit, true);
				int resizeHeight = ResizeFragment.this.parseLimitedValue(heightInit, false);
				if (widthInit.equalsIgnoreCase(""+resizeWidth)) {
					if (heightInit.equalsIgnoreCase(""+resizeHeight)) {
						applyCustomResolution();
					}
				}
				binding.imgDisableTick.setImageResource(R.drawable.ic_disable_tick_pro);
				hideKeyboard();
				break;

			case R.id.tv_jpeg_export_container:
			case R.id.tv_png_export_container:
				exportFormatId = view.getId();
				updateExportTabs();
				break;

			case  R.id.tv_save_export:
			case R.id.tv_share_export:
				// Save and share both wait for the permission result, which comes back as a
				// BooleanHolder event to storagePermissionChanged.
				pendingActionId = view.getId();
				activity.requestStoragePermission();
				break;

			case R.id.img_pro_export:
				activity.startPurchaseIntent(Constants.PurchaseIntentType.HIGH_RES);
				break;

			case R.id.img_pro_export_cancel: {
				hideKeyboard();
				activity.finish();
				// The isRecycled check also covers onDestroyView, which runs later and checks
				// again before recycling.
				if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
					this.sourceBitmap.recycle();
				}
				break;
			}

			default: {
				Filters.Filter filterEntity = (Filters.Filter) view.getTag();
				if (sourceBitmap == null) {
					break;
				}
				// For a format choice, it finds the largest region of the bitmap with the new
				// shape. With a 4000x3000 source and a resulting aspectRatio of 1: width 4000
				// gives height 4000, which exceeds 3000, so it becomes 3000x3000. The preview,
				// crop view and slider limits are then rebuilt in that order. resizeMode is left
				// as it was.
				if (filterEntity.getFilterType() != FilterCreater.FilterType.TRANSFORM_CROP) {
					selectedFilterType = filterEntity.getFilterType();
					filterAdapter.notifyDataSetChanged();
					aspectRatio = 1/FormatView.getAspectRatio(selectedFilterType, previewRatio);
					double additionalWidth = sourceBitmap.getWidth();
					double additionalHeight = additionalWidth/getInverseScale();
					if (additionalHeight > sourceBitmap.getHeight()) {
						additionalHeight = sourceBitmap.getHeight();
						additionalWidth = additionalHeight*getInverseScale();
					}
					imageWidth = (float) additionalWidth;
					imageHeight = (float) additionalHeight;
					layoutPreviewImage();
					addCropView();
					updateResolutionLimits();
				}
				else {
					// The crop tool replaces the working bitmap and reloads it; the selection is
					// cleared to null, so no format stays highlighted.
					activity.cropBitmap(sourceBitmap, new CropView.CropCallback() {
						@Override
						public void onCropApplied(Crop crop, Bitmap cropped, TrimInfo trimInfo) {
							if (cropped != null) {
								PhotoApplication.getInstance2().setWorkingBitmap(cropped);
								loadSourceBitmap();
								selectedFilterType = null;
								filterAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the app-level working bitmap as well makes the next loadSourceBitmap capture a
		// fresh one instead of receiving a recycled bitmap.
		if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
			this.sourceBitmap.recycle();
			PhotoApplication.getInstance2().setWorkingBitmap(null);
		}
	}

	/**
	 * Uses the app's working bitmap when it is usable; otherwise it asks EditorController to
	 * capture one, and nothing loads if there is no controller. Size and ratio work is queued
	 * through dummyView.post, so it runs on the main thread after the pending layout and can read
	 * dummyView's measured size.
	 */
	private void loadSourceBitmap() {
		sourceBitmap = PhotoApplication.getInstance2().getWorkingBitmap();
		if (sourceBitmap == null || sourceBitmap.isRecycled()) {
			if (EditorController.getInstance()!=null) {
				EditorController.getInstance().captureBitmap(new BitmapErrorCallback() {
					@Override
					public void onBitmapResponse(final Bitmap bitmap) {
						sourceBitmap = bitmap;
						binding.dummyView.post(new Runnable() {
							@Override
							public void run() {
								imageWidth = bitmap.getWidth();
								imageHeight = bitmap.getHeight();
								// Float division: a 4000x3000 image gives 0.75.
								aspectRatio = imageHeight/imageWidth;
								previewRatio = aspectRatio;
								layoutPreviewImage();
								updateResolutionLimits();
							}
						});
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						binding.dummyView.post(new Runnable() {
							@Override
							public void run() {
								activity.showErrorResource(R.string.something_went_wrong);
							}
						});
					}
				});
			}
		} else {
			binding.dummyView.post(new Runnable() {
				@Override
				public void run() {
					imageWidth = sourceBitmap.getWidth();
					imageHeight = sourceBitmap.getHeight();
					aspectRatio = imageHeight/imageWidth;
					previewRatio = aspectRatio;
					layoutPreviewImage();
					updateResolutionLimits();
				}
			});
		}
	}

	/**
	 * A user who has not purchased is held at sliderValue. Dragging to 3000 when sliderValue is
	 * 1280 snaps back to 1280 and shows the upgrade dialog. A pending suppressUpdate is consumed
	 * here instead of refreshing the fields.
	 */
	private void applyCustomResolution() {
		if (!PurchaseManager.getInstance().hasPurchased() && this.currentSliderValue > this.sliderValue) {
			this.currentSliderValue = this.sliderValue;
			showPremiumDialog();
		}
		binding.resolutionSeekBar.setValue(this.currentSliderValue).apply();
		if (this.suppressUpdate) {
			this.suppressUpdate = false;
		} else {
			updateResolutionFields(this.currentSliderValue);
		}
	}

	/**
	 * Maps the slider value linearly onto both dimensions from their min/max pairs. Example in
	 * width mode: min 960, max 4000, width/height 4/3 and value 1280 give a fraction of about
	 * 0.105. The heights then run from 720 to 3000, so the result is 1280x960.
	 */
	private void updateResolutionFields(float sliderValue) {
		float fract = (sliderValue - minSlider) / ((maxSlider - minSlider > 0) ? (float) (maxSlider - minSlider) : 1.0f);
		int maxWidth = 0;
		int maxHeight = 0;
		int minWidth = 0;
		int minHeight = 0;
		double scale = getInverseScale();
		if (resizeMode == 1) {
			minWidth = minSlider;
			maxWidth = maxSlider;
			minHeight = (int) (minSlider/scale);
			maxHeight = (int) (maxSlider/scale);
		} else if (resizeMode == 2) {
			minHeight = minSlider;
			maxHeight = maxSlider;
			maxWidth = (int) (maxHeight*scale);
			minWidth = (int) (minHeight*scale);
		} else if (scale > 1.0) {
			//width first
			minWidth = minSlider;
			maxWidth = maxSlider;
			minHeight = (int) (minSlider/scale);
			maxHeight = (int) (maxSlider/scale);
		} else {
				//height first
			minHeight = minSlider;
			maxHeight = maxSlider;
			maxWidth = (int) (maxHeight*scale);
			minWidth = (int) (minHeight*scale);
		}
		exportWidth = (int) (minWidth + fract * (maxWidth - minWidth));
		exportHeight = (int) (minHeight + fract * (maxHeight - minHeight));
		if (!suppressUpdate) {
			// Each watcher clears ignoreTextChange when it skips, so the flag has to be set again
			// before the second setText.
			ignoreTextChange = true;
			binding.etHeightExport.setText(exportHeight + "");
			ignoreTextChange = true;
			binding.etWidthExport.setText(exportWidth + "");
		} else {
			suppressUpdate = false;
		}
		// Reads the fields rather than exportWidth/exportHeight, so a suppressed refresh still
		// shows the user's typed numbers.
		String resolutionText = activity.getResources().getString(R.string.resolution_export) + " (" + binding.etWidthExport.getText() + " x " + binding.etHeightExport.getText() +") px";
		binding.tvResolutionExport.setText(resolutionText);
	}

	/**
	 * Puts crop at position 0 and "original" at position 1, ahead of the ratio presets. Every item
	 * view sends its clicks to this fragment's onClick. The crop item is never shown as selected.
	 */
	private void setupFilterList() {
		filters = FilterCreater.buildAspectRatioFilters(false).getItems();
		filters.add(0, new Filters.Filter(FilterCreater.FilterType.TRANSFORM_CROP,
				activity.getResources().getString(R.string.string_transform_crop), ""));
		filters.add(1, new Filters.Filter(FilterCreater.FilterType.TRANSFORM_ORIGINAL,
				activity.getResources().getString(R.string.string_original), ""));
		binding.recyExport.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		binding.recyExport.setClipToPadding(false);
		filterAdapter = new CountedAdapter();
		filterAdapter.setData(filters.size(), new ViewHolderAdapter<FilterViewHolder>() {
			@Override
			public FilterViewHolder createViewHolder(ViewGroup parent, int itemType) {
				FormatView filterView = new FormatView(activity);
				filterView.setFormatHeight(activity.getResources().getDimensionPixelSize(R.dimen.dimen_40dp));
				filterView.setEnabled(true);
				filterView.setOnClickListener(ResizeFragment.this);
				return new FilterViewHolder(filterView);
			}

			@Override
			public void bindViewHolder(int i, FilterViewHolder filterViewHolder) {
				Filters.Filter filter = filters.get(i);
				FormatView formatView = (FormatView) filterViewHolder.itemView;
				formatView.setTitle(filter.getName());
				formatView.setImageVisibility(filter.getFilterType() == FilterCreater.FilterType.TRANSFORM_CROP ? View.VISIBLE:View.GONE);
				formatView.setOriginalItemUI(filter.getFilterType() == FilterCreater.FilterType.TRANSFORM_ORIGINAL);
				formatView.setSelected(filter.getFilterType() == selectedFilterType &&
						selectedFilterType != FilterCreater.FilterType.TRANSFORM_CROP);
				formatView.updateLayoutSize(filter.getFilterType(), aspectRatio);
				formatView.setTag(filter);
			}

			@Override
			public int getItemViewType(int i) {
				return 0;
			}
		});
		binding.recyExport.setAdapter(filterAdapter);
		for (int i = 0; i < filters.size(); i++) {
			Filters.Filter filter = filters.get(i);
			if (filter.getFilterType() == selectedFilterType) {
				break;
			}
		}
	}

	/**
	 * Writes a timestamped file at the export size. This fragment is registered as the saver's
	 * callback, so the PictureSaveListener methods below supply the bitmap and receive the result.
	 */
	private void exportToFile(boolean isPNG) {
		File file = createExportFile(isPNG);
		ImageSaver saver = new ImageSaver(file, exportWidth, exportHeight);
		saver.setPng(isPNG);
		saver.setCallback(this);
		saver.setSaveMode(1);
		saver.save();
	}

	/**
	 * Cuts out the crop view's region when a crop view exists, then passes it to ShareHelper with
	 * the export size.
	 */
	private void exportToGallery(boolean isPNG) {
		Bitmap data = sourceBitmap;
		if (cropView != null) {
			Crop crop = cropView.buildCrop(cropView.getWidth(), cropView.getHeight());
			data = CropView.cropBitmap(sourceBitmap, crop);
		}
		ShareHelper.getInstance().shareImage(activity, data, isPNG, exportWidth, exportHeight);
	}

	private File createExportFile(boolean isPNG) {
		String fileName = String.valueOf(System.currentTimeMillis());
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoFilterEditor/" + fileName + (isPNG ? ".png" : ".jpg"));
		// The result of mkdirs is not checked; an existing folder is fine.
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * Delivered on the main thread, and only while the fragment is registered between onStart and
	 * onStop. pendingActionId decides between saving a file and sharing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void storagePermissionChanged(BooleanHolder holder) {
		if (holder.getValue()) {
			boolean isPNG = exportFormatId == R.id.tv_png_export_container ? true : false;
			AnalyticsTracker.getInstance().logShare(activity.getString(R.string.ga_action_export_lantania), "Photo", activity.getString(R.string.ga_dark_room),
					pendingActionId == R.id.tv_share_export, isPNG);
			if (pendingActionId == R.id.tv_save_export) {
				exportToFile(isPNG);
			} else {
				exportToGallery(isPNG);
			}
		} else {
			activity.showPermissionDeniedDialog(activity.getResources().getString(R.string.photo_editor_storage_access));
		}
	}

	/**
	 * Clamps a typed number to the largest size the slider allows. The limit for the other
	 * dimension comes from aspectRatio: in width mode, a maxSlider of 4000 and a ratio of 0.75
	 * give a maximum height of 3000, so "3500" returns 3000. Empty text returns -1.
	 */
	private int parseLimitedValue(String value, boolean isWidth) {
		int maxWidth, maxHeight;
		if (resizeMode == 1) {
			maxWidth = maxSlider;
			maxHeight = (int) (maxWidth * aspectRatio);
		} else {
			maxHeight = maxSlider;
			maxWidth = (int) (maxHeight / aspectRatio);
		}
		if (isWidth) {
			if (!TextUtils.isEmpty(value)) {
				int newVal = Integer.parseInt(value);
				if (newVal > maxWidth) {
					return maxWidth;
				}
				return newVal;
			}
		} else {
			if (!TextUtils.isEmpty(value)){
				int newVal = Integer.parseInt(value);
				if (newVal > maxHeight) {
					return maxHeight;
				}
				return newVal;
			}
		}
		return -1;
	}

	/**
	 * Shows the enabled tick to mark an unapplied edit, then fills the other field in proportion;
	 * a width of 1600 at width/height 4/3 gives a height of 1200. ignoreTextChange is set only
	 * when the text really changes, so it is never left set without a watcher callback to clear
	 * it.
	 */
	private void syncDimensionFields(boolean inWidth) {
		binding.imgDisableTick.setImageResource(R.drawable.ic_enable_tick);
		if (inWidth) {
			String value = binding.etWidthExport.getText().toString();
			if (!TextUtils.isEmpty(value)) {
				float cropWidth = Integer.parseInt(value);
				float scale = getInverseScale();
				int height = (int) (cropWidth/scale);
				if (!binding.etHeightExport.getText().toString().equalsIgnoreCase(height+"")) {
					ignoreTextChange = true;
					binding.etHeightExport.setText(height+"");
				}
			}
		} else {
			String value = binding.etHeightExport.getText().toString();
			if (!TextUtils.isEmpty(value)) {
				float cropHeight = Integer.parseInt(value);
				int value2 = (int) (cropHeight*getInverseScale());
				if (!binding.etWidthExport.getText().toString().equalsIgnoreCase(value2+"")) {
					ignoreTextChange = true;
					binding.etWidthExport.setText(value2+"");
				}
			}
		}
	}

	/**
	 * Builds the maximum-size message. Which dimension maxSlider belongs to is chosen from the
	 * output shape (wider than tall means width), not from resizeMode.
	 */
	private void updateMaxExportText() {
		int maxWidthCrop;
		int maxHeightCrop;
		float scale = this.getInverseScale();
		if (scale > 1) {
			maxWidthCrop = maxSlider;
			float inverseScaleWidth = getInverseScale();
			maxHeightCrop = (int) (maxWidthCrop/inverseScaleWidth);
		} else {
			maxHeightCrop = maxSlider;
			float inverseScaleWidth = getInverseScale();
			maxWidthCrop = (int) (maxHeightCrop*inverseScaleWidth);
		}
		binding.maxLimitMessage.setText(getString(R.string.max_width_height_export, maxWidthCrop, maxHeightCrop));
	}

	/**
	 * Moves the slider to a typed value that is above minSlider and differs from the current
	 * position. A value below minSlider moves it to minSlider, and a value equal to minSlider does
	 * nothing. suppressUpdate is set first, so the slider's response does not rewrite the fields.
	 */
	private void applyEnteredResolution() {
		if (resizeMode == 1) {
			String widthStr = binding.etWidthExport.getText().toString();
			if (!TextUtils.isEmpty(widthStr)) {
				int widthValue = Integer.parseInt(widthStr);
				if (widthValue > minSlider && widthValue != currentSliderValue) {
					this.suppressUpdate = true;
					binding.resolutionSeekBar.setValue(widthValue).apply();
				} else if (widthValue < minSlider) {
					this.suppressUpdate = true;
					binding.resolutionSeekBar.setValue(minSlider).apply();
				}
			}
		} else {
			String heightStr = binding.etHeightExport.getText().toString();
			if (!TextUtils.isEmpty(heightStr)) {
				int heightValue = Integer.parseInt(heightStr);
				if (heightValue > minSlider && heightValue != currentSliderValue) {
					this.suppressUpdate = true;
					binding.resolutionSeekBar.setValue(heightValue).apply();
				} else if (heightValue < minSlider) {
					this.suppressUpdate = true;
					binding.resolutionSeekBar.setValue(minSlider).apply();
				}
			}
		}
	}

	private void showPremiumDialog() {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity, R.style.CustomDialogTheme);
		alertDialogBuilder.setTitle(activity.getString(R.string.want_better_resolution));
		alertDialogBuilder
				.setMessage(activity.getString(R.string.go_premium_increase_resolution))
				.setPositiveButton(activity.getString(R.string.go_pro_text),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						activity.startPurchaseIntent(Constants.PurchaseIntentType.EXPORT_RESOLUTION_POPUP);
					}
				})
				.setNegativeButton(activity.getString(R.string.no_thanks),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * The build is posted so it reads overlapFrame's size after layoutPreviewImage resized it. The
	 * inner post applies the width/height ratio only once the new crop view itself has been laid
	 * out. Drawing is disabled, so the view only defines the export region.
	 */
	private void addCropView() {
		binding.overlapFrame.removeAllViews();
		binding.overlapFrame.post(new Runnable() {
			@Override
			public void run() {
				cropView = new CropView(activity, null);
				cropView.setOnBoxChangeListener(new CropOverlayView.OnCropChangeListener() {
					@Override
					public void onCropSizeChanged(int cropWidth, int cropHeight) {

					}
				});
				cropView.setDrawEnabled(false);
				cropView.setSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());
				LinearLayout.LayoutParams cropParams = new LinearLayout.LayoutParams(binding.overlapFrame.getWidth(), binding.overlapFrame.getHeight());
				cropParams.gravity = Gravity.CENTER;
				binding.overlapFrame.addView(cropView, cropParams);
				cropView.requestLayout();
				cropView.post(new Runnable() {
					@Override
					public void run() {
						cropView.applyCropRotation(imageWidth / imageHeight, false, -1, -1);
						cropView.invalidate();
					}
				});
			}
		});
	}

	@Override
	public Bitmap onPictureSaveStarted() {
		activity.showLoadingDialog(false, activity.getString(R.string.string_saving));
		if (cropView != null) {
			Crop crop = cropView.buildCrop(cropView.getWidth(), cropView.getHeight());
			return CropView.cropBitmap(sourceBitmap, crop);
		}
		return sourceBitmap;
	}

	@Override
	public void onPictureCaptured(Bitmap image) {
		activity.dismissLoadingDialog();
		sourceBitmap = image;
		binding.dummyView.post(new Runnable() {
			@Override
			public void run() {
				imageWidth = image.getWidth();
				imageHeight = image.getHeight();
				aspectRatio = imageHeight/imageWidth;
				previewRatio = aspectRatio;
				layoutPreviewImage();
				updateResolutionLimits();
			}
		});
	}

	@Override
	public void onPictureSaved(final Uri uri) {
		activity.dismissLoadingDialog();
		if (uri == null) {
			Handler handler = new Handler(activity.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					activity.showErrorResource(R.string.something_went_wrong);
				}
			});
		} else {
			Handler handler = new Handler(activity.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Utils.scanMediaFile(activity, uri.getPath());
					activity.dismissLoadingDialog();
					if (activity instanceof EditorBaseActivity) {
						activity.showSnackbar(activity.getResources().getString(R.string.image_saved));
					}
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration is paired with onStop, so permission events are handled only while the
		// fragment is started.
		EventBusHelper.getInstance().registerSafely(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBusHelper.getInstance().unregisterSafely(this);
	}

	/**
	 * The flag stops the same listener from being added again on later resumes; onPause clears it
	 * and removes the listener.
	 */
	protected void registerLayoutListener() {
		if (this.layoutListenerAttached) {
			return;
		}
		if (this.getView() != null) {
			this.getView().getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
		}
		this.layoutListenerAttached = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		registerLayoutListener();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (layoutListenerAttached) {
			layoutListenerAttached = false;
			this.getView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		}
	}

	/**
	 * Plain holder; binding and clicks are handled by the adapter callbacks in setupFilterList.
	 */
	private class FilterViewHolder extends RecyclerView.ViewHolder {

		public FilterViewHolder(View itemView) {
			super(itemView);
		}

	}

}
