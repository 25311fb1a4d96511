/*
 * Shows two two-way sliders, warmth and tint, for the selected layer's adjustment. This panel
 * listens to both, so SliderPanel turns their gestures into WARMTH or TINT edits when each
 * slider's parent layout has the matching id. refresh does nothing until the view is built, then
 * copies both stored values into the sliders and their number labels.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.view.LayoutInflater;
import android.view.View;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.util.FilterCreater;

import app.editor.LayerItem;

import app.databinding.ProLayoutColorBinding;

public class WarmthTintPanel extends SliderPanel {

    private ProLayoutColorBinding binding;

    private View buildView(PhotoEditorBaseActivity photoEditorBaseActivity, int fromTagId) {
        binding = ProLayoutColorBinding.inflate(LayoutInflater.from(photoEditorBaseActivity));
        binding.warmthSlider.tvTitle.setText(photoEditorBaseActivity.getString(R.string.string_adjustment_warmth));
        binding.warmthSlider.twoWaySlider.setOnSeekBarChangeListener(this);
        binding.tintSlider.tvTitle.setText(photoEditorBaseActivity.getString(R.string.string_tint));
        binding.tintSlider.twoWaySlider.setOnSeekBarChangeListener(this);
        // Called after binding is assigned, so the sliders open at the layer's current values.
        refresh();
        return binding.getRoot();
    }

    @Override
    public View createView(PhotoEditorBaseActivity photoEditorBaseActivity, int fromTagId) {
        return buildView(photoEditorBaseActivity, fromTagId);
    }

    @Override
    public void refresh() {
        if (binding != null) {
            LayerItem image = getImageEditor();
            int warmth = image.getAdjustment().getOptionValue(FilterCreater.OptionType.WARMTH);
            int tint = image.getAdjustment().getOptionValue(FilterCreater.OptionType.TINT);
            binding.warmthSlider.twoWaySlider.setProgress(warmth);
            binding.warmthSlider.tvProgress.setText(String.valueOf(warmth));
            binding.tintSlider.twoWaySlider.setProgress(tint);
            binding.tintSlider.tvProgress.setText(String.valueOf(tint));
        }
    }
}
