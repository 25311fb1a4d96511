/*
 * Shows the portrait blur intensity slider, whose value changes go to the FilterSliderPanel base
 * through the listener set in createView, and fills the slider and its label from the model's Blur
 * intensity on refresh.
 */
package app.editor.panels;

import android.view.LayoutInflater;
import android.view.View;

import app.databinding.PortraitBlurBinding;
import app.filters.EditorViewModel;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.portrait.models.Blur;

public class BlurPanel extends FilterSliderPanel {

	private PortraitBlurBinding binding;

	@Override
	public View createView(PhotoEditorBaseActivity activity, int index) {
		binding = PortraitBlurBinding.inflate(LayoutInflater.from(activity));

		binding.layoutIntensity.titleText.setText(activity.getResources().getString(R.string.string_intensity));
		binding.layoutIntensity.seekBar.setDividerHeight(activity.getResources().getDimension(R.dimen.divider_height_1dp));
		binding.layoutIntensity.seekBar.setValueChangeListener(this);
		// Every createView inflates a fresh binding and fills it from the model straight away.
		refresh();

		return binding.getRoot();
	}

	@Override
	public void refresh() {
		if(binding != null) {
			int value = ((Blur)EditorViewModel.getInstance().getBase()).getIntensity();
			// The maximum is fixed at 100, then the stored intensity is applied and also shown as
			// plain text, so 40 shows as 40.
			binding.layoutIntensity.seekBar.setMaxValue(100f);
			binding.layoutIntensity.seekBar.setValue(value).apply();
			binding.layoutIntensity.progressText.setText(String.valueOf(value));
		}
	}
}
