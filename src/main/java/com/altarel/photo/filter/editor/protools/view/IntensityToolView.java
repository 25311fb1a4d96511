/*
 * Slider panel for the intensity value of the focus effect, with a maximum of 100 and a reset
 * button; refresh reads the stored value from the image editor into the seek bar and its label.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.view.LayoutInflater;
import android.view.View;

import app.lantania.export.EditorController;
import app.databinding.ProLayoutSliderBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.util.FilterCreater;

public class IntensityToolView extends SliderPanel implements View.OnClickListener {

    private ProLayoutSliderBinding binding;

    @Override
    public View createView(PhotoEditorBaseActivity activity, int toolIndex) {
        binding = ProLayoutSliderBinding.inflate(LayoutInflater.from(activity));
        binding.intensityLayout.titleText.setText(activity.getResources().getString(R.string.string_intensity));
        // The panel handles both the slider's value changes and the reset click.
        binding.intensityLayout.seekBar.setValueChangeListener(this);
        binding.resetButton.setOnClickListener(this);

        refresh();
        return binding.getRoot();
    }

    @Override
    public void refresh() {
        if (binding != null) {
            // Reads the stored value, so the slider matches editor state after a reset.
            int intensity = getImageEditor().getFocus().getValue(FilterCreater.OptionType.INTENSITY);
            binding.intensityLayout.seekBar.setMaxValue(100.0f);
            binding.intensityLayout.seekBar.setProgress(intensity).apply();
            binding.intensityLayout.progressText.setText(String.valueOf(intensity));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.reset_button) {
            // Resets focus in the editor, then refresh reloads the value that remains.
            EditorController.getInstance().applyOptionPair(FilterCreater.OptionType.FOCUS, FilterCreater.OptionType.RESET);
            EditorController.getInstance().resetOption(FilterCreater.OptionType.FOCUS);
            refresh();
        }
    }

    @Override
    protected int toolId() {
        // The same id ProToolsPanel maps to this class.
        return R.id.drawer_tools_focus;
    }
}
