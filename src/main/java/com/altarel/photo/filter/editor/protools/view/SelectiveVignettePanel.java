/*
 * Hosts one intensity slider tied to the layer's vignette editor. createView inflates the slider
 * layout, makes this panel the slider's change listener and the reset button's click listener,
 * then calls refresh to load the stored vignette value into the slider and its number. Slider
 * moves arrive at onItemChecked, which writes the value back to the vignette editor when the
 * selected slider is the intensity one and passes any other to SliderPanel. Reset goes through
 * EditorController and then re-reads the editor. refresh does nothing until createView has set
 * binding.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.databinding.ProLayoutSliderBinding;
import app.lantania.export.EditorController;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.util.FilterCreater;

/**
 * The selective vignette panel: one intensity slider writing the layer's vignette editor, and a
 * reset button.
 */
public class SelectiveVignettePanel extends SliderPanel implements View.OnClickListener {
    private ProLayoutSliderBinding binding;

    @Override
    public View createView(PhotoEditorBaseActivity activity, int toolIndex) {
        binding = ProLayoutSliderBinding.inflate(LayoutInflater.from(activity));
        binding.intensityLayout.titleText.setText(activity.getResources().getString(R.string.string_intensity));
        binding.intensityLayout.seekBar.setValueChangeListener(this);
        binding.resetButton.setOnClickListener(this);
        // The listeners are attached before this call, so the slider and its label show the
        // current intensity as soon as the view is returned.
        refresh();
        return binding.getRoot();
    }

    @Override
    public void refresh() {
        if (binding != null) {
            // The value is read back from the editor on every refresh, so the slider always
            // reflects the stored state rather than its last drawn position.
            int intensity = getImageEditor().getVignette().getOptionValue(FilterCreater.OptionType.VIGNETTE);
            binding.intensityLayout.seekBar.setMaxValue(100.0f);
            binding.intensityLayout.seekBar.setProgress(intensity).apply();
            binding.intensityLayout.progressText.setText(String.valueOf(intensity));
        }
    }

    @Override
    public FilterCreater.OptionType optionTypeFor(int id) {
        // The choice depends on selectedId, the slider the panel has marked as selected. The
        // intensity layout maps to VIGNETTE, and any other id falls to SliderPanel's mapping.
        return selectedId == R.id.layoutIntensity ? FilterCreater.OptionType.VIGNETTE : super.optionTypeFor(id);
    }

    @Override
    public void onItemChecked(View view, int value, boolean fromUser) {
        if (optionTypeFor(selectedId) == FilterCreater.OptionType.VIGNETTE) {
            getImageEditor().getVignette().setOptionValue(FilterCreater.OptionType.VIGNETTE, value);
            ((TextView) ((View) view.getParent()).findViewById(R.id.tvProgress)).setText(String.valueOf(value));
        } else {
            super.onItemChecked(view, value, fromUser);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.reset_button) {
            // After the reset the slider and label are stale, so refresh reads the reset value
            // back from the editor.
            EditorController.getInstance().resetOption(FilterCreater.OptionType.VIGNETTE);
            refresh();
        }
    }
}
