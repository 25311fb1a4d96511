/*
 * A panel for per-colour hue, saturation and luminance. Picking one of six colour swatches sets
 * optionType; updateHslUi then marks that swatch and loads its three values from the image editor
 * into the sliders and labels. Slider changes reach EditorController only between a long press,
 * which records the pressed slider's parent layout id and begins the HSL option, and the next
 * click, which clears it and reports the change. The reset swatch sends a reset for HSL and
 * returns the selection to red.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.view.LayoutInflater;
import android.view.View;

import app.callback.ItemCallback;
import app.lantania.export.EditorController;
import app.databinding.HslOptionsBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.util.FilterCreater;

public class HslToolView extends FilterPanel implements View.OnClickListener, ItemCallback {

    /**
     * Null until createView runs; refresh checks it before touching the UI.
     */
    private HslOptionsBinding binding;
    /**
     * View id of the selected swatch, compared with each swatch id in updateHslUi; starts at red
     * to match optionType.
     */
    private int selectedColorId = R.id.imgRed;
    /**
     * Holds a view id, not a position: the parent layout id of the long-pressed slider, or -1
     * while no edit is active.
     */
    private int selectedIndex = -1;
    /**
     * Colour whose three values the sliders show and edit.
     */
    private FilterCreater.OptionType optionType = FilterCreater.OptionType.RED;

    @Override
    public View createView(PhotoEditorBaseActivity activity, int toolIndex) {
        binding = HslOptionsBinding.inflate(LayoutInflater.from(activity));
        binding.hueLayout.tvTitle.setText(activity.getResources().getString(R.string.string_hue));
        // The panel listens to all three sliders; the slider's parent layout id later tells which
        // component an event belongs to.
        binding.hueLayout.twoWaySlider.setOnSeekBarChangeListener(this);
        binding.saturationLayout.tvTitle.setText(activity.getResources().getString(R.string.string_saturation));
        binding.saturationLayout.twoWaySlider.setOnSeekBarChangeListener(this);
        binding.luminanceLayout.tvTitle.setText(activity.getResources().getString(R.string.string_luminance));
        binding.luminanceLayout.twoWaySlider.setOnSeekBarChangeListener(this);

        binding.redImage.setOnClickListener(this::onClick);
        binding.orangeImage.setOnClickListener(this::onClick);
        binding.yellowImage.setOnClickListener(this::onClick);
        binding.greenImage.setOnClickListener(this::onClick);
        binding.blueImage.setOnClickListener(this::onClick);
        binding.magentaImage.setOnClickListener(this::onClick);
        binding.resetImage.setOnClickListener(this::onClick);


        // Loads the stored values for the initially selected colour before the view is returned.
        refresh();

        return binding.getRoot();
    }

    @Override
    public void refresh() {
        // The panel can be refreshed before createView has built the binding.
        if (binding != null) {
            updateHslUi();
        }
    }


    @Override
    public void onClick(View view) {
        // Stored before the switch, so a reset click briefly records the reset button's id until
        // resetHsl sets it back to red.
        selectedColorId = view.getId();
        switch (view.getId()) {
            case R.id.imgRed:
                optionType = FilterCreater.OptionType.RED;
                break;
            case R.id.imgOrange:
                optionType = FilterCreater.OptionType.ORANGE;
                break;
            case R.id.imgYellow:
                optionType = FilterCreater.OptionType.YELLOW;
                break;
            case R.id.imgGreen:
                optionType = FilterCreater.OptionType.GREEN;
                break;
            case R.id.imgBlue:
                optionType = FilterCreater.OptionType.BLUE;
                break;
            case R.id.imgMagenta:
                optionType = FilterCreater.OptionType.MAGENTA;
                break;
            case R.id.imgReset:
                resetHsl();
                break;
        }
        // Runs after every click, including reset, so the sliders show the values that remain
        // after the reset.
        updateHslUi();
    }

    private void resetHsl() {
        // The selection goes back to red before the UI refresh that follows in onClick reads it.
        EditorController.getInstance().applyOptionPair(FilterCreater.OptionType.HSL, FilterCreater.OptionType.RESET);
        selectedColorId = R.id.imgRed;
        optionType = FilterCreater.OptionType.RED;
        EditorController.getInstance().resetOption(FilterCreater.OptionType.HSL);
    }

    private void updateHslUi() {
        binding.redImage.setSelected(selectedColorId == R.id.imgRed);
        binding.orangeImage.setSelected(selectedColorId == R.id.imgOrange);
        binding.yellowImage.setSelected(selectedColorId == R.id.imgYellow);
        binding.greenImage.setSelected(selectedColorId == R.id.imgGreen);
        binding.blueImage.setSelected(selectedColorId == R.id.imgBlue);
        binding.magentaImage.setSelected(selectedColorId == R.id.imgMagenta);

        // Values come from the image editor per colour and component, not from the sliders, so the
        // UI mirrors the stored state.
        int hueProgress = getImageEditor().getHsl().getValue(optionType, FilterCreater.OptionType.HUE);
        int saturationProgress = getImageEditor().getHsl().getValue(optionType, FilterCreater.OptionType.SATURATION);
        int luminanceProgress = getImageEditor().getHsl().getValue(optionType, FilterCreater.OptionType.LUMINANCE);

        binding.hueLayout.twoWaySlider.setProgress(hueProgress);
        binding.hueLayout.tvProgress.setText(String.valueOf(hueProgress));

        binding.saturationLayout.twoWaySlider.setProgress(saturationProgress);
        binding.saturationLayout.tvProgress.setText(String.valueOf(saturationProgress));

        binding.luminanceLayout.twoWaySlider.setProgress(luminanceProgress);
        binding.luminanceLayout.tvProgress.setText(String.valueOf(luminanceProgress));
    }

    @Override
    public void onItemChecked(View view, int item, boolean isSelected) {
        // Slider changes are ignored unless a long press has started an edit.
        if (selectedIndex != -1) {

            // Maps the parent layout id: layoutHue to HUE, layoutSaturation to SATURATION and any
            // other id to LUMINANCE; item is stored as the value, and updateHslUi then reads it
            // back from the editor.
            EditorController.getInstance().setHslValue(optionType, selectedIndex == R.id.layoutHue ?
                    FilterCreater.OptionType.HUE :
                    (selectedIndex == R.id.layoutSaturation ? FilterCreater.OptionType.SATURATION : FilterCreater.OptionType.LUMINANCE), item);
            updateHslUi();
        }
    }

    @Override
    public void onItemClick(View view) {
        // Ends the edit; checked events are ignored from here until the next long press.
        selectedIndex = -1;
        EditorController.getInstance().notifyOptionChanged(FilterCreater.OptionType.HSL);
    }

    /**
     * Starts the HSL edit. The parent of view must be a View, or the cast throws.
     */
    @Override
    public void onItemLongPress(View view) {
        // This parent id is what onItemChecked maps to a component.
        selectedIndex = ((View) view.getParent()).getId();
        EditorController.getInstance().beginOption(FilterCreater.OptionType.HSL);
    }
}
