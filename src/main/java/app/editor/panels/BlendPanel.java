/*
 * Builds and refreshes the portrait blend tool panel. It has an opacity slider, a blend-mode label
 * that opens a layer popup, and an optional color swatch row, and all three push their changes
 * into the shared EditorViewModel singleton. OverlayPanel drives loading through the list and
 * progress getters below, and onLoadFinished reveals the slider and label afterwards. The main
 * binding and the eraser options view are each inflated once and handed out again later.
 * createView, refresh and setBlendPanelVisible read the model's current base, which must be an
 * Overlay, and must be a Blend on the swatch path.
 */
package app.editor.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.BlendEraserOptionBinding;
import app.databinding.PortraitBlendBinding;
import app.design.ColorUtils;
import app.filters.EditorViewModel;
import app.filters.LayerOverlayPopup;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.portrait.models.Blend;
import com.altarel.photo.filter.editor.portrait.models.Overlay;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.view.ColorSwatchPanel;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

public class BlendPanel extends OverlayPanel implements View.OnClickListener {

	/**
	 * Inflated on the first createView and reused afterwards; refresh does nothing while it is
	 * null.
	 */
	private PortraitBlendBinding binding;
	/**
	 * Built by the first getBlendDialog call; showBlendCover does nothing until then.
	 */
	private BlendEraserOptionBinding blendDialog;

	/**
	 * Created on the first setBlendPanelVisible(true); later calls only resynchronize its
	 * selection.
	 */
	private ColorSwatchPanel blendControls;

	@Override
	protected int getLayoutResId() {
		return 22;
	}

	@Override
	protected RecyclerView getOverlayRecyclerView() {
		return binding.itemsRecycler;
	}

	@Override
	protected RecyclerView getCategoryRecyclerView() {
		return binding.titlesRecycler;
	}

	@Override

	protected ProgressBar getProgressBar() {
		return binding.progressBar;
	}

	@Override
	protected void onLoadFinished() {
		super.onLoadFinished();
		binding.seekBarLayout.setVisibility(View.VISIBLE);
		binding.overlayText.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getHeaderCount() {
		return 0;
	}

	/**
	 * Returns the same options binding on every call. An Android view can have only one parent, so
	 * a cached root still attached elsewhere is removed first and then given the new listener. If
	 * the cached root is already detached, the listener from the earlier call stays in place.
	 */
	public BlendEraserOptionBinding getBlendDialog(UiControlTools.OnTouchModeListener listener) {
		if(blendDialog == null) {
			blendDialog = BlendEraserOptionBinding.inflate(LayoutInflater.from(activity), null, false);
			blendDialog.uiControlTools.setListener(listener);
		} else if(blendDialog.getRoot().getParent() != null) {
			((ViewGroup)blendDialog.getRoot().getParent()).removeView(blendDialog.getRoot());
			blendDialog.uiControlTools.setListener(listener);
		}
		return blendDialog;
	}

	public void setBlendPanelVisible(boolean visible) {
		if(!visible) {
			binding.colorLayout.setVisibility(View.GONE);
		} else {
			if(blendControls == null) {
				blendControls = new ColorSwatchPanel(activity);
				blendControls.setTool(FilterCreater.TOOLS.P_BLEND);
				blendControls.setHasExtraItems(false);
				blendControls.setInitialColor(activity.getResources().getColor(R.color.white));
				blendControls.setContainer(((LightxActivity)activity).getFrameLayoutContainer());
				// The swatch view is added to colorLayout once. onColorSet sends the swatch value
				// to setColorText, and onOptionSelected sends it to setColor.
				binding.colorLayout.addView(blendControls.createDefaultView(new ColorSwatchPanel.ColorSelectionListener() {
					@Override
					public void onColorSet(NamedKey colorSwatch) {
						EditorViewModel.getInstance().setColorText(colorSwatch.value);
					}

					@Override
					public void onOptionSelected(NamedKey colorSwatch) {
						EditorViewModel.getInstance().setColor(colorSwatch.value);
					}
				}, activity.getResources().getColor(R.color.white)));
			} else {
				// On reopening, the starting color comes from the current Blend's background color
				// string. The value photo skips refreshSelection, and the adapter is redrawn in
				// both cases.
				String value = ((Blend)EditorViewModel.getInstance().getBase()).getBgColor();
				int colorProgress = ColorUtils.parseColorString(value);
				blendControls.setInitialColor(colorProgress);
				if(!"photo".equalsIgnoreCase(value)){
					blendControls.refreshSelection();
				}
				blendControls.getAdapter().notifyDataSetChanged();
			}
			binding.colorLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes the cached options view's seek bar container visible; with no options view built yet,
	 * this does nothing.
	 */
	public void showBlendCover(boolean show) {
		if(blendDialog != null) {
			blendDialog.seekBarContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View createView(PhotoEditorBaseActivity activity, int index) {
		this.activity = activity;
		if(binding == null) {
			binding = PortraitBlendBinding.inflate(LayoutInflater.from(activity));
			binding.colorLayout.setOnClickListener(this);
		}
		// Each call rereads the base, so the slider and label show the latest opacity and blend
		// mode.
		overlay = (Overlay) EditorViewModel.getInstance().getBase();
		binding.sliderLayout.normalSlider.setProgress(overlay.getOpacity());
		binding.overlayText.setText(overlay.getBlendModeType().getName());
		showProgress(false);

		binding.overlayText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.setSelected(true);
				LayerOverlayPopup layerOverlayPopup = new LayerOverlayPopup();
				layerOverlayPopup.showLayerPopup(view, FilterCreater.TOOLS.P_BLEND, BlendPanel.this);
			}
		});

		// A drag runs beginOption on touch down, setOptionValue on every change and finishOption
		// on release. fromUser is not checked, so programmatic setProgress calls, such as the one
		// in refresh, also push a value.
		binding.sliderLayout.normalSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				EditorViewModel.getInstance().setOptionValue(FilterCreater.OptionType.OPACITY, progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				EditorViewModel.getInstance().beginOption(FilterCreater.OptionType.OPACITY);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				EditorViewModel.getInstance().finishOption(FilterCreater.OptionType.OPACITY);
			}
		});

		// The cached root may still sit in its previous container; detaching it lets the caller
		// add it again without Android rejecting a view that already has a parent.
		if(binding.getRoot().getParent() != null) {
			((ViewGroup)binding.getRoot().getParent()).removeView(binding.getRoot());
		}
		return binding.getRoot();
	}

	/**
	 * Empties and hides the activity's frame container, the same container the swatch panel was
	 * given; the activity must be a LightxActivity.
	 */
	@Override
	public void onReset() {
		((LightxActivity)activity).getFrameLayoutContainer().removeAllViews();
		((LightxActivity)activity).getFrameLayoutContainer().setVisibility(View.GONE);
	}

	@Override
	public void refresh() {
		if(binding != null) {
			overlay = (Overlay) EditorViewModel.getInstance().getBase();
			binding.sliderLayout.normalSlider.setProgress(overlay.getOpacity());
			binding.overlayText.setText(overlay.getBlendModeType().getName());
			applyOverlay(overlay, true);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on colorLayout are ignored. Any other clicked view must carry a BlendModes tag;
		// otherwise the cast throws, or getName throws on a null tag. The label and the model are
		// updated together.
		if(v.getId() != R.id.colorLayout) {
			FilterCreater.BlendModes blend = (FilterCreater.BlendModes)v.getTag();
			binding.overlayText.setText(blend.getName());
			EditorViewModel.getInstance().setBlendMode(blend);
		}
	}

}
