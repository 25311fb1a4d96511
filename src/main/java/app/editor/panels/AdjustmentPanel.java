/*
 * Binds eight two-way sliders to the adjustment values of the current filter's model, which is
 * cast to RemoveBG. A slider is armed by a long press: the press stores its container's id in
 * selectedOptionId and calls beginOption for the mapped option. Later progress changes send
 * setOptionIntensity for that option, and a click calls finishOption and clears the selection. The
 * slider view is inflated once and reused. refresh re-reads the model so that the sliders and
 * labels match it.
 */
package app.editor.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.callback.ItemCallback;
import app.databinding.PortraitAdjustmentBinding;
import app.filters.EditorViewModel;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.portrait.models.RemoveBG;
import com.altarel.photo.filter.editor.protools.models.Adjustment;
import com.altarel.photo.filter.editor.util.FilterCreater;

/**
 * Subclasses supply getToolId to choose what the layoutIntensity container maps to; every other
 * container maps to a fixed option.
 */
public abstract class AdjustmentPanel extends OverlayPanel implements ItemCallback {
    /**
     * Null until the first createAdjustmentView call, and syncSliderValues does nothing while it
     * is null, so a refresh before the view exists is harmless.
     */
    private PortraitAdjustmentBinding binding;
    /**
     * -1 means no slider is armed; it falls into the switch's default, giving NONE, so
     * onItemChecked skips setOptionIntensity.
     */
    private int selectedOptionId = -1;

    private void syncSliderValues() {

        if(binding!=null) {
            // The cast throws ClassCastException if the current filter's model is not a RemoveBG.
            RemoveBG overlay = (RemoveBG) EditorViewModel.getInstance().getCurrentFilter().getModel();
            Adjustment adj = overlay.getAdjustment();
            // With no stored adjustment, a fresh Adjustment supplies the values, so the sliders
            // show its defaults instead of failing on null.
            if (adj == null) adj = new Adjustment();

            // Each slider and its label are set from the same getValue call, so the number shown
            // always matches the thumb position.
            binding.brightnessItem.twoWaySlider.setProgress(adj.getValue(FilterCreater.OptionType.BRIGHTNESS));
            binding.brightnessItem.tvProgress.setText(String.valueOf(adj.getValue(FilterCreater.OptionType.BRIGHTNESS)));


            binding.contrastItem.twoWaySlider.setProgress(adj.getValue(FilterCreater.OptionType.CONTRAST));
            binding.contrastItem.tvProgress.setText(String.valueOf(adj.getValue(FilterCreater.OptionType.CONTRAST)));

            binding.exposureItem.twoWaySlider.setProgress(adj.getValue(FilterCreater.OptionType.EXPOSURE));
            binding.exposureItem.tvProgress.setText(String.valueOf(adj.getValue(FilterCreater.OptionType.EXPOSURE)));

            binding.gammaItem.twoWaySlider.setProgress(adj.getValue(FilterCreater.OptionType.GAMMA));
            binding.gammaItem.tvProgress.setText(String.valueOf(adj.getValue(FilterCreater.OptionType.GAMMA)));

            binding.highlightItem.twoWaySlider.setProgress(adj.getValue(FilterCreater.OptionType.HIGHLIGHT));
            binding.highlightItem.tvProgress.setText(String.valueOf(adj.getValue(FilterCreater.OptionType.HIGHLIGHT)));

            binding.shadowItem.twoWaySlider.setProgress(adj.getValue(FilterCreater.OptionType.SHADOW));
            binding.shadowItem.tvProgress.setText(String.valueOf(adj.getValue(FilterCreater.OptionType.SHADOW)));

            binding.warmthItem.twoWaySlider.setProgress(adj.getValue(FilterCreater.OptionType.WARMTH));
            binding.warmthItem.tvProgress.setText(String.valueOf(adj.getValue(FilterCreater.OptionType.WARMTH)));

            binding.tintItem.twoWaySlider.setProgress(adj.getValue(FilterCreater.OptionType.TINT));
            binding.tintItem.tvProgress.setText(String.valueOf(adj.getValue(FilterCreater.OptionType.TINT)));

        }
    }

    /**
     * The label is updated on every change, but the value reaches the view model only while a long
     * press has armed a slider. tvProgress is found through the slider's parent, so each row needs
     * its own tvProgress beside the slider.
     */
    @Override
    public void onItemChecked(View v, int progress, boolean fromUser) {
        FilterCreater.OptionType type = getOptionType(selectedOptionId);
        if (type != FilterCreater.OptionType.NONE)
            EditorViewModel.getInstance().setOptionIntensity(type,progress);

        ((TextView) ((View ) v.getParent()).findViewById(R.id.tvProgress)).setText(String.valueOf(progress));

    }

    /**
     * The first call inflates with a null parent, sets titles, registers this panel as every
     * slider's listener and syncs values. Later calls return the same root after detaching it from
     * its old parent, because a View already in a parent cannot be added to another.
     */
    public View createAdjustmentView() {
        if (binding == null) {
            binding = PortraitAdjustmentBinding.inflate(LayoutInflater.from(getContext()),null,false);
            binding.brightnessItem.tvTitle.setText(getContext().getResources().getString(R.string.string_brightness));
            binding.brightnessItem.twoWaySlider.setOnSeekBarChangeListener(this);

            binding.contrastItem.tvTitle.setText(getContext().getResources().getString(R.string.string_contrast));
            binding.contrastItem.twoWaySlider.setOnSeekBarChangeListener(this);

            binding.exposureItem.tvTitle.setText(getContext().getResources().getString(R.string.string_exposure));
            binding.exposureItem.twoWaySlider.setOnSeekBarChangeListener(this);

            binding.gammaItem.tvTitle.setText(getContext().getResources().getString(R.string.string_gamma));
            binding.gammaItem.twoWaySlider.setOnSeekBarChangeListener(this);

            binding.highlightItem.tvTitle.setText(getContext().getResources().getString(R.string.string_highlight));
            binding.highlightItem.twoWaySlider.setOnSeekBarChangeListener(this);

            binding.shadowItem.tvTitle.setText(getContext().getResources().getString(R.string.string_shadow));
            binding.shadowItem.twoWaySlider.setOnSeekBarChangeListener(this);

            binding.warmthItem.tvTitle.setText(getContext().getResources().getString(R.string.string_adjustment_warmth));
            binding.warmthItem.twoWaySlider.setOnSeekBarChangeListener(this);

            binding.tintItem.tvTitle.setText(getContext().getResources().getString(R.string.string_tint));
            binding.tintItem.twoWaySlider.setOnSeekBarChangeListener(this);
            syncSliderValues();
        }else {
            if (binding.getRoot().getParent() != null) {
                ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
            }
        }
        return binding.getRoot();
    }

    // Maps the id of the touched slider's container to its option; always reads the current selection
    public FilterCreater.OptionType getOptionType(int id) {
        // The switch uses the field, so callers get the armed slider's option whatever id they
        // pass.
        switch (selectedOptionId) {
            case R.id.layoutBrightness:
                return FilterCreater.OptionType.BRIGHTNESS;
            case R.id.layoutContrast:
                return FilterCreater.OptionType.CONTRAST;
            case R.id.layoutExposure:
                return FilterCreater.OptionType.EXPOSURE;
            case R.id.layoutGamma:
                return FilterCreater.OptionType.GAMMA;
            case R.id.layoutHighlight:
                return FilterCreater.OptionType.HIGHLIGHT;
            case R.id.layoutIntensity:
                // getToolId returns -1 in this class, so this case gives FOCUS unless a subclass
                // returns the colorify drawer id.
                return getToolId() == R.id.drawer_tools_colorify?FilterCreater.OptionType.COLORIFY:FilterCreater.OptionType.FOCUS;
            case R.id.layoutShadow:
                return FilterCreater.OptionType.SHADOW;
            case R.id.layoutTint:
                return FilterCreater.OptionType.TINT;
            case R.id.layoutWarmth:
                return FilterCreater.OptionType.WARMTH;
            default:
                return FilterCreater.OptionType.NONE;
        }
    }

    /**
     * The type is read before selectedOptionId is reset; reversing the two steps would pass NONE
     * to finishOption.
     */
    @Override
    public void onItemClick(View v) {
        FilterCreater.OptionType type = getOptionType(selectedOptionId);
        selectedOptionId = -1;
        EditorViewModel.getInstance().finishOption(type);
    }

    @Override
    public void refresh() {
        syncSliderValues();
    }

    /**
     * The parent's id names the row. For example, a slider inside layoutBrightness gives
     * BRIGHTNESS, so beginOption(BRIGHTNESS) runs and later progress goes to brightness until the
     * next click.
     */
    @Override
    public void onItemLongPress(View v) {
        selectedOptionId = ((View ) v.getParent()).getId();
        FilterCreater.OptionType type = getOptionType(selectedOptionId);
        EditorViewModel.getInstance().beginOption(type);
    }

    /**
     * The default -1 matches no tool id, so the intensity row resolves to FOCUS.
     */
    protected int getToolId() {return -1;}
}
