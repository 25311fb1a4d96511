/*
 * Gives the shared crop screen its views from the bottom-crop layout binding. bindLayout inflates
 * the binding and sets it as the content view, and it must run before any getter, because each
 * getter reads from that binding. This screen has no two-way slider and no reset button, so those
 * getters return null; needsTransform is off and usesTransformFilters is on.
 */
package com.altarel.photo.filter.editor.blend;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.protools.view.CropActivity;
import com.altarel.photo.filter.editor.protools.view.TwoWaySlider;
import app.databinding.ActivityCropBottomBinding;

public class CropActivityBottom extends CropActivity {

    private ActivityCropBottomBinding binding;

    @Override
    protected ImageView getImageView() {
        return binding.gpuimage;
    }

    @Override
    protected boolean needsTransform() {
        return false;
    }

    @Override
    protected LinearLayout getOverlapFrame() {
        return binding.overlapFrame;
    }

    @Override
    protected TextView getCropSizeText() {
        return binding.tvCropSize;
    }

    @Override
    protected ImageView getCancelButton() {
        return binding.imgCancelCropExport;
    }

    @Override
    protected ImageView getSaveButton() {
        return binding.imgSaveCropExport;
    }


    @Override
    protected TwoWaySlider getTwoWaySlider() {
        return null;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return binding.recyCropExport;
    }

    @Override
    protected ImageView getResetButton() {
        return null;
    }

    @Override
    protected boolean usesTransformFilters() {
        return true;
    }


    /**
     * The binding field is assigned only here, so it stays null until this runs.
     */
    @Override
    protected void bindLayout() {
        binding = ActivityCropBottomBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
    }
}
