/*
 * Runs a tone-curve tool: an embedded curve editor edits the RGB composite curve and the red,
 * green and blue curves, and a duo-mask GPU filter draws the result over the photo. setBitmap
 * builds the editor. getPopulatedView then loads the curve filter catalog and inflates the menu,
 * whose tab 0 shows the channel buttons and tab 1 shows the mask menu. Each edit arrives through
 * onCurveChanged, which copies all four control-point sets into the filter and asks for a render.
 * Within this class, duoMaskFilter is assigned only by applyDuoMode(true), and edits are ignored
 * while it is null. The loaded foreground mask is kept in resultBitmap and pushed into the filter
 * whenever both exist.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.callback.SaveCallback2;

import app.image.callback.BitmapLoadCallback;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.customfilter.duomaskfilters.GPUImageDuoMaskFilter;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.protools.models.Curve;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.customviews.UiControlButtons;
import com.altarel.photo.filter.editor.view.duo.DuoMaskView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CurveView extends DuoMaskView implements com.altarel.photo.filter.editor.protools.view.CurveView.CurveListener {

	/**
	 * Selected menu tab: 0 shows the curve channel strip and 1 shows the mask menu. It is kept
	 * across setupMenu calls, so a rebuilt menu reopens on the same tab.
	 */
	private int tabIndex = 0;
	/**
	 * Curve editor created in setBitmap. It stays null until then, which is why setupMenu,
	 * resetCurve and setDuoModeTab check it first.
	 */
	private com.altarel.photo.filter.editor.protools.view.CurveView curveEditor;
	private ImageView rgbButton, redButton, greenButton, blueButton;
	private ImageView resetButton;
	private LinearLayout curveContainer;

	/**
	 * View id of the highlighted channel button. updateChannelSelection compares it against the
	 * four button ids, and it starts on the RGB button.
	 */
	private int selectedChannelId = R.id.imgRgb;
	private Filters filters;
	/**
	 * Catalog items used by position: 0 RGB, 1 red, 2 green, 3 blue. The click handlers and
	 * resetCurve index it directly, so it must hold at least four items.
	 */
	private ArrayList<Filters.Filter> filterList;
	/**
	 * Filter that renders the curves. It is assigned only in applyDuoMode(true), and every use
	 * checks it for null or follows that assignment.
	 */
	GPUImageDuoMaskFilter duoMaskFilter;

	public CurveView(Context activity, ToolFragment fragment) {
		super(activity, fragment);
		// A ViewGroup skips onDraw by default; clearing this flag lets the view draw itself.
		setWillNotDraw(false);
	}

	/**
	 * Pushes the editor's current RGB, red, green and blue control points into the filter.
	 * applyDuoMode(false) then only requests a render and keeps the attached filter. Nothing
	 * happens until both the editor and the filter exist.
	 */
	private void updateFilterCurves() {
		if (curveEditor != null && duoMaskFilter != null) {

			duoMaskFilter.setRgbCompositeControlPoints(curveEditor
					.getRgbCompositeControlPoints());
			duoMaskFilter.setRedControlPoints(curveEditor
					.getRedControlPoints());
			duoMaskFilter.setGreenControlPoints(curveEditor
					.getGreenControlPoints());
			duoMaskFilter.setBlueControlPoints(curveEditor
					.getBlueControlPoints());
			applyDuoMode(false);	
		}

	}

	/**
	 * Builds the channel strip, one screen width wide and 95dp tall, wires its buttons, and
	 * replaces whatever the menu held before.
	 */
	private void addCurveView(ViewGroup menu) {
		View rootView = inflater.inflate(R.layout.view_level_curve_revamp, null);
		int width = Utils.getScreenWidth(activity);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				width, activity.getResources().getDimensionPixelSize(R.dimen.dimen_95dp));
		layoutParam.gravity = Gravity.CENTER;
		rootView.setLayoutParams(layoutParam);
		rgbButton = rootView.findViewById(R.id.imgRgb);
		redButton = rootView.findViewById(R.id.imgRed);
		greenButton = rootView.findViewById(R.id.imgGreen);
		blueButton = rootView.findViewById(R.id.imgBlue);
		resetButton = rootView.findViewById(R.id.img_Reset_Curve);
		// Must run after the four buttons are looked up, because it calls setSelected on each of
		// them.
		updateChannelSelection();

		rgbButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedChannelId = v.getId();
				updateChannelSelection();
				// The catalog entry's filter type tells the editor which curve the touches should
				// edit; RGB is item 0.
				FilterCreater.FilterType curveType = filterList.get(0).getFilterType();
				curveEditor.selectChannel(curveType);
			}
		});

		redButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedChannelId = v.getId();
				updateChannelSelection();
				FilterCreater.FilterType curveType = filterList.get(1).getFilterType();
				curveEditor.selectChannel(curveType);
			}
		});

		greenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedChannelId = v.getId();
				updateChannelSelection();
				FilterCreater.FilterType curveType = filterList.get(2).getFilterType();
				curveEditor.selectChannel(curveType);
			}
		});

		blueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedChannelId = v.getId();
				updateChannelSelection();
				FilterCreater.FilterType curveType = filterList.get(3).getFilterType();
				curveEditor.selectChannel(curveType);
			}
		});
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetCurve();
			}
		});
		// Clearing first keeps repeated switches back to tab 0 from stacking copies of the strip.
		if(menu != null) {
			menu.removeAllViews();
		}
		menu.addView(rootView);
	}

	/**
	 * Must run before the menu is used, since the channel handlers and resetCurve read filterList.
	 */
	private void loadFilters() {
		filters = FilterCatalog.getCurveFilters(activity);
		filterList = filters.getItems();
		setupMenu();
	}

	private boolean isSecondTab() {
		return tabIndex == 1;
	}

	/**
	 * Setup the filter menu
	 */
	private void setupMenu() {
		// The menu is rebuilt from a fresh inflate on each call, replacing contentView.
		contentView = inflater.inflate(R.layout.adjustment_filter_menu, null);
		final LinearLayout imageOptions = contentView
				.findViewById(R.id.imageOptions);
		// The shared menu's compare, invert and reset buttons are hidden; reset goes through the
		// fragment's own reset button bound below.
		contentView.findViewById(R.id.compare_button).setVisibility(View.GONE);
		contentView.findViewById(R.id.invert_button).setVisibility(View.GONE);
		contentView.findViewById(R.id.reset_button).setVisibility(View.GONE);
		// The editor may already exist if setBitmap ran first. If setBitmap runs later, it adds
		// the editor to this container itself, so either order ends with the editor shown.
		curveContainer = (LinearLayout) ((EditorFragment) fragment).getOptionsContainer();
		if ( curveEditor != null ) {
			curveContainer.removeAllViews();
			curveContainer.addView( curveEditor );
		}
		((EditorFragment) fragment).getResetButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						refreshDuoView();
					}
				});
		((UiControlButtons) contentView.findViewById(R.id.controlButtons))
				.setOnCheckedChangeListener(new UiControlButtons.ButtonCheckListener() {
					@Override
					public void onButtonChecked(int index) {
						tabIndex = index;
						// Tab 1 also hides the curve editor container. Any other index only
						// updates tabIndex before setDuoModeTab.
						switch (index) {
						case 0:
							addCurveView(imageOptions);
							curveContainer.setVisibility(View.VISIBLE);
							break;
						case 1:
							inflateMaskMenu(imageOptions);
							curveContainer.setVisibility(View.GONE);
							break;

						}
						// True only for tab 1. That disables curve drawing and routes touches to
						// the overlay.
						setDuoModeTab(isSecondTab());
					}
				});
		((UiControlButtons) contentView.findViewById(R.id.controlButtons)).setSelectedIndex(tabIndex);
		setDuoModeTab(isSecondTab());
	}

	/**
	 * Replaces the curve with a fresh Curve.create(), moves the selection back to the RGB channel,
	 * refreshes the buttons, and pushes the reset points into the filter.
	 */
	private void resetCurve() {
		if ( curveEditor != null) {
			curveEditor.setCurve( Curve.create());
			curveEditor.invalidate();
		}
		selectedChannelId = R.id.imgRgb;
		curveEditor.selectChannel(filterList.get(0).getFilterType());
		updateChannelSelection();
		updateFilterCurves();
	}

	private void updateChannelSelection() {
		rgbButton.setSelected(selectedChannelId == R.id.imgRgb);
		redButton.setSelected(selectedChannelId == R.id.imgRed);
		greenButton.setSelected(selectedChannelId == R.id.imgGreen);
		blueButton.setSelected(selectedChannelId == R.id.imgBlue);
	}

	@Override
	public void resetFilter(final GPUImageView imageView) {
		if (imageView != null) {
			imageView.setFilter(new GPUImageFilter());
			if (overlayView != null)
				overlayView.hideControls();
		}
	}

	@Override
	public void onDestroyTool() {
		super.onDestroyTool();
		applyDuoMode(true);
	}

	@Override
	public void onCurveChanged(Curve curve) {
		updateFilterCurves();

	}

	/**
	 * Touch start and release need no action; only curve changes update the filter.
	 */
	@Override
	public void onCurveTouched(Curve curve) {

	}

	@Override
	public void onCurveReleased(Curve curve) {

	}

	@Override
	public void finishWithCallback(boolean save, SaveCallback2 callback) {
		gpuImageView.resetImage(sourceBitmap);
		if (save) {
			GPUImageDuoMaskFilter maskFilter = (GPUImageDuoMaskFilter) overlayView.getAppliedFilter();
			if(resultBitmap != null) {
			maskFilter.setForegroundMask(resultBitmap);
			}
			gpuImageView.updateSaveFilter(maskFilter);
		}
		if(callback != null) {
			callback.onComplete();
		}
	}

	@Override
	public View getOverlappingView() {
		RelativeLayout r = new RelativeLayout(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		r.addView(overlayView);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		overlayView.setLayoutParams(params);
		addView(r);
		return this;
	}

	@Override
	public View getPopulatedView() {
		loadFilters();
		return contentView;
	}

	@Override
	public String getScreenName() {
		return activity.getResources().getString(R.string.ga_protools_curve);
	}

	@Override
	public GPUImageFilter createMaskFilter() {
		return new GPUImageDuoMaskFilter(GPUImageDuoMaskFilter.DuoMaskType.NONE);
	}

	@Override
	public void onToolOpened() {
		if (overlayView != null)
			overlayView.applyToView();
	}

	@Override
	protected void onForegroundModeSelected() {
		super.onForegroundModeSelected();
		if(resultBitmap == null) {
			activity.showDefaultLoadingDialog(false);
		} else if (duoMaskFilter != null) {
			duoMaskFilter.setForegroundMask(resultBitmap);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public boolean applyDuoMode(boolean isInDuoMode) {
		if (isInDuoMode) {
			duoMaskFilter = (GPUImageDuoMaskFilter) this.getDuoMaskFilter();
			if (resultBitmap != null) {
				duoMaskFilter.setForegroundMask(resultBitmap);
			}
			gpuImageView.setFilter(duoMaskFilter);
		} else {
			gpuImageView.requestRender();
		}
		return true;
	}
	
	@Override
	public void setBitmap(Bitmap bitmap) {
		super.setBitmap(bitmap);
		curveEditor = new com.altarel.photo.filter.editor.protools.view.CurveView(activity, this);
		curveEditor.setShouldshowOtherLine(true);
		curveEditor.setForProTools(false);
		curveEditor.setCurve(Curve.create());
		if(curveContainer != null) {
			curveContainer.removeAllViews();
			curveContainer.addView( curveEditor );
		}
	}
	
	

	@Override
	public void setDuoModeTab(boolean isDuoMode) {
		if ( curveEditor != null ) {
			curveEditor.setDrawingEnabled(!isDuoMode);
		}
		if (isDuoMode) {
			overlayView.setVisible(true);
			setOnTouchListener(overlayView);
		} else {
			overlayView.setVisible(false);
			setOnTouchListener( curveEditor);
		}
		updatePanelVisibility(isDuoMode);
	}
	
	
	@Override
	public void onRestore() {
		super.onRestore();
		TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.CURVE);

	}

	/**
	 * Receives mask bitmap load results. The dialog is dismissed on success and on error. On
	 * success the mask is stored, given to the filter if it exists, and re-rendered.
	 */
	private class BitmapCallback implements BitmapLoadCallback {

		final CurveView tool;

		BitmapCallback(CurveView tool) {
			this.tool = tool;
		}
		@Override
		public void onStarted() {

		}

		@Override
		public void onLoaded(final Bitmap bitmap) {
			tool.activity.dismissLoadingDialog();
			tool.resultBitmap = bitmap;
			if(tool.duoMaskFilter != null) {
				tool.duoMaskFilter.setForegroundMask(bitmap);
			}
			tool.applyDuoMode(false);
		}

		@Override
		public void onError(final String error) {
			tool.activity.dismissLoadingDialog();
		}
	}
}
