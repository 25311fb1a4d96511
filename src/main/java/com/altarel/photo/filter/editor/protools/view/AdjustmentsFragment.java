/*
 * Builds a panel of six labelled two-way sliders for brightness, contrast, exposure, gamma,
 * highlight and shadow, and keeps them in step with the adjustment values stored on the current
 * layer. createView inflates the layout, titles each slider from string resources and registers
 * the panel as the change listener of every slider. It then calls refresh so the sliders open at
 * the stored values. refresh reads each option from getImageEditor()'s adjustment and writes it
 * into both the slider position and the number label beside it.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.util.FilterCreater;

import app.databinding.ProLightBinding;
import app.editor.LayerItem;

public class AdjustmentsFragment extends SeekBarFilterPanel {
    /**
     * Null until createView runs; refresh checks it, so a refresh before the view exists does
     * nothing.
     */
    private ProLightBinding binding;

    private View buildView(PhotoEditorBaseActivity photoEditorBaseActivity, int currentEffectId) {
        binding = ProLightBinding.inflate(LayoutInflater.from(photoEditorBaseActivity));
        binding.layoutBrightness.tvTitle.setText(photoEditorBaseActivity.getResources().getString(R.string.string_brightness));
        // The panel object is cast to a seek bar listener, so changes to all six sliders arrive at
        // this same instance.
        binding.layoutBrightness.twoWaySlider.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) this);

        binding.layoutContrast.tvTitle.setText(photoEditorBaseActivity.getResources().getString(R.string.string_contrast));
        binding.layoutContrast.twoWaySlider.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) this);

        binding.layoutExposure.tvTitle.setText(photoEditorBaseActivity.getResources().getString(R.string.string_exposure));
        binding.layoutExposure.twoWaySlider.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) this);

        binding.layoutGamma.tvTitle.setText(photoEditorBaseActivity.getResources().getString(R.string.string_gamma));
        binding.layoutGamma.twoWaySlider.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) this);

        binding.layoutHighlight.tvTitle.setText(photoEditorBaseActivity.getResources().getString(R.string.string_highlight));
        binding.layoutHighlight.twoWaySlider.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) this);

        binding.layoutShadow.tvTitle.setText(photoEditorBaseActivity.getResources().getString(R.string.string_shadow));
        binding.layoutShadow.twoWaySlider.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) this);

        // Runs only after binding is assigned, because refresh reads the sliders through it; the
        // sliders therefore show stored values before the root is returned.
        refresh();
        return binding.getRoot();
    }

    @Override
    public View createView(PhotoEditorBaseActivity photoEditorBaseActivity, int currentEffectId) {
        return buildView(photoEditorBaseActivity, currentEffectId);
    }

    @Override
    public void refresh() {
        // Skips everything while no view has been built.
        if (binding != null) {
            // The layer is read fresh on each call, so the panel follows whichever layer the
            // editor currently holds.
            LayerItem item = getImageEditor();
            int brightness = item.getAdjustment().getOptionValue(FilterCreater.OptionType.BRIGHTNESS);
            int contrast = item.getAdjustment().getOptionValue(FilterCreater.OptionType.CONTRAST);
            int exposure = item.getAdjustment().getOptionValue(FilterCreater.OptionType.EXPOSURE);
            int gamma = item.getAdjustment().getOptionValue(FilterCreater.OptionType.GAMMA);
            int highlight = item.getAdjustment().getOptionValue(FilterCreater.OptionType.HIGHLIGHT);
            int shadow = item.getAdjustment().getOptionValue(FilterCreater.OptionType.SHADOW);

            // SeekBar.setProgress reports the change to its listener with fromUser set to false,
            // so this panel's callback also runs during a refresh.
            binding.layoutBrightness.twoWaySlider.setProgress(brightness);
            binding.layoutBrightness.tvProgress.setText(String.valueOf(brightness));

            binding.layoutContrast.twoWaySlider.setProgress(contrast);
            binding.layoutContrast.tvProgress.setText(String.valueOf(contrast));

            binding.layoutExposure.twoWaySlider.setProgress(exposure);
            binding.layoutExposure.tvProgress.setText(String.valueOf(exposure));

            binding.layoutGamma.twoWaySlider.setProgress(gamma);
            binding.layoutGamma.tvProgress.setText(String.valueOf(gamma));

            binding.layoutHighlight.twoWaySlider.setProgress(highlight);
            binding.layoutHighlight.tvProgress.setText(String.valueOf(highlight));

            binding.layoutShadow.twoWaySlider.setProgress(shadow);
            binding.layoutShadow.tvProgress.setText(String.valueOf(shadow));
        }
    }
}
