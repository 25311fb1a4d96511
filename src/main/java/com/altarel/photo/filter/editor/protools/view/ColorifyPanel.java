/*
 * Shows a single strength slider, up to 100, for the colorify effect on the selected layer, plus a
 * reset button. SliderPanel handles the slider events. toolId returns the colorify drawer id, so
 * the intensity slider maps to COLORIFY rather than FOCUS. refresh reads the layer's stored
 * intensity into the slider and its label, then passes the layer's mask parameters to the
 * controller.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.view.LayoutInflater;
import android.view.View;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.util.FilterCreater;

import app.lantania.export.EditorController;
import app.editor.LayerItem;
import app.databinding.ProLayoutSliderBinding;

public class ColorifyPanel extends SliderPanel implements View.OnClickListener {

    private ProLayoutSliderBinding binding;

    @Override
    public View createView(PhotoEditorBaseActivity activity, int id) {
        binding = ProLayoutSliderBinding.inflate(LayoutInflater.from(activity));
        binding.intensityLayout.titleText.setText(getContext().getResources().getString(R.string.string_strength));
        binding.intensityLayout.seekBar.setMaxValue(100.0F);
        binding.intensityLayout.seekBar.setValueChangeListener(this);
        binding.resetButton.setOnClickListener(this);
        binding.resetButton.setVisibility(View.VISIBLE);
        // The mask-unavailable notice is hidden for this tool.
        binding.maskNotAvailableLayout.setVisibility(View.GONE);
        refresh();
        return binding.getRoot();
    }

    @Override
    public void refresh() {
        if (binding != null) {
            LayerItem image = getImageEditor();
            int strength = image.getColorify().getValue(FilterCreater.OptionType.INTENSITY);
            // Slider and label are both set from the same stored value, so they agree after every
            // refresh.
            binding.intensityLayout.seekBar.setValue(strength).apply();
            binding.intensityLayout.progressText.setText(String.valueOf(strength));
            if (getImageEditor().isMask()) {
                EditorController.getInstance().selectOption(getImageEditor().getMaskParams());
            } else {
                EditorController.getInstance().selectOption(getImageEditor().getMaskParams());
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.reset_button) {
            // RESET goes through applyOptionPair and then resetOption; the refresh afterwards
            // rereads the intensity so the slider shows the value after the reset.
            EditorController.getInstance().applyOptionPair(FilterCreater.OptionType.COLORIFY, FilterCreater.OptionType.RESET);
            EditorController.getInstance().resetOption(FilterCreater.OptionType.COLORIFY);
            refresh();
        }
    }

    @Override
    protected int toolId() {
        return R.id.drawer_tools_colorify;
    }
}
