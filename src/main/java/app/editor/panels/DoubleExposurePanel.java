/*
 * Drives the double exposure tool panel. OverlayPanel loads the overlay lists through the getters
 * here. createView inflates a fresh binding on every call and wires its opacity slider and
 * blend-mode title to EditorViewModel. The panel is handed to LayerOverlayPopup as its click
 * listener, and onClick applies the tagged blend mode. The model's base must be an Overlay
 * whenever createView or refresh runs.
 */
package app.editor.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.PortraitDoubleExposureBinding;
import app.filters.EditorViewModel;
import app.filters.LayerOverlayPopup;

import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.portrait.models.Overlay;
import com.altarel.photo.filter.editor.util.FilterCreater;

public class DoubleExposurePanel extends OverlayPanel implements View.OnClickListener {

	private PortraitDoubleExposureBinding binding;

	@Override
	protected int getLayoutResId() {
		return 20;
	}

	@Override
	protected RecyclerView getOverlayRecyclerView() {
		return binding.overlayItemsList;
	}

	@Override
	protected RecyclerView getCategoryRecyclerView() {
		return binding.overlayTitleList;
	}

	@Override

	protected ProgressBar getProgressBar() {
		return binding.progressBar;
	}

	/**
	 * The slider and title are revealed only after the base class finishes its loading work.
	 */
	@Override
	protected void onLoadFinished() {
		super.onLoadFinished();
		binding.seekBarContainer.setVisibility(View.VISIBLE);
		binding.overlayTitle.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getHeaderCount() {
		return 0;
	}

	@Override
	public View createView(PhotoEditorBaseActivity activity, int index) {
		this.activity = activity;
		binding = PortraitDoubleExposureBinding.inflate(LayoutInflater.from(activity));
		overlay = (Overlay) EditorViewModel.getInstance().getBase();
		binding.sliderLayout.seekBar.setProgress(overlay.getOpacity());
		binding.overlayTitle.setText(overlay.getBlendModeType().getName());
		showProgress(false);

		binding.overlayTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.setSelected(true);
				LayerOverlayPopup layerOverlayPopup = new LayerOverlayPopup();
				layerOverlayPopup.showLayerPopup(view, FilterCreater.TOOLS.P_DOUBLE_EXP, DoubleExposurePanel.this);
			}
		});

		// The binding is new on each createView, so these listeners go onto fresh views every
		// time. Touch start, each change and release map to beginOption, setOptionValue and
		// finishOption.
		binding.sliderLayout.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
		return binding.getRoot();
	}

	/**
	 * Does nothing before the first createView. After that it rereads the Overlay, and its
	 * setProgress call also reaches setOptionValue through the slider listener, since fromUser is
	 * ignored.
	 */
	@Override
	public void refresh() {
		if(binding != null) {
			overlay = (Overlay) EditorViewModel.getInstance().getBase();
			binding.sliderLayout.seekBar.setProgress(overlay.getOpacity());
			binding.overlayTitle.setText(overlay.getBlendModeType().getName());
			applyOverlay(overlay, true);
		}
	}

	@Override
	public void onClick(View v) {
		// Every clicked view routed here must be tagged with a BlendModes value. There is no
		// colorLayout check here, so any other tag fails the cast.
		FilterCreater.BlendModes blend = (FilterCreater.BlendModes)v.getTag();
		binding.overlayTitle.setText(blend.getName());
		EditorViewModel.getInstance().setBlendMode(blend);
	}
}
