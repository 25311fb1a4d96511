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
 * Base class for overlay panels that add eight adjustment sliders, from brightness to tint. The
 * panel itself listens to every slider.
 */
public abstract class AdjustmentPanel extends OverlayPanel implements ItemCallback {
    private PortraitAdjustmentBinding binding;
    private int selectedOptionId = -1;

    /**
     * Copies the current filter's Adjustment into each slider and its label. It does nothing until
     * createAdjustmentView has inflated the binding.
     */
    private void syncSliderValues() {

        if(binding!=null) {
            // The current filter's object must be a RemoveBG; any other type throws
            // ClassCastException.
            RemoveBG overlay = (RemoveBG) EditorViewModel.getInstance().getCurrentFilter().f();
            Adjustment adj = overlay.getAdjustment();
            // A filter with no adjustment shows the values of a new Adjustment instead of failing
            // on null.
            if (adj == null) adj = new Adjustment();

            binding.brightnessItem.slider.setProgress(adj.getValue(FilterCreater.OptionType.BRIGHTNESS));
            binding.brightnessItem.progressText.setText(String.valueOf(adj.getValue(FilterCreater.OptionType.BRIGHTNESS)));


            binding.contrastItem.slider.setProgress(adj.getValue(FilterCreater.OptionType.CONTRAST));
            binding.contrastItem.progressText.setText(String.valueOf(adj.getValue(FilterCreater.OptionType.CONTRAST)));

            binding.exposureItem.slider.setProgress(adj.getValue(FilterCreater.OptionType.EXPOSURE));
            binding.exposureItem.progressText.setText(String.valueOf(adj.getValue(FilterCreater.OptionType.EXPOSURE)));

            binding.gammaItem.slider.setProgress(adj.getValue(FilterCreater.OptionType.GAMMA));
            binding.gammaItem.progressText.setText(String.valueOf(adj.getValue(FilterCreater.OptionType.GAMMA)));

            binding.highlightItem.slider.setProgress(adj.getValue(FilterCreater.OptionType.HIGHLIGHT));
            binding.highlightItem.progressText.setText(String.valueOf(adj.getValue(FilterCreater.OptionType.HIGHLIGHT)));

            binding.shadowItem.slider.setProgress(adj.getValue(FilterCreater.OptionType.SHADOW));
            binding.shadowItem.progressText.setText(String.valueOf(adj.getValue(FilterCreater.OptionType.SHADOW)));

            binding.warmthItem.slider.setProgress(adj.getValue(FilterCreater.OptionType.WARMTH));
            binding.warmthItem.progressText.setText(String.valueOf(adj.getValue(FilterCreater.OptionType.WARMTH)));

            binding.tintItem.slider.setProgress(adj.getValue(FilterCreater.OptionType.TINT));
            binding.tintItem.progressText.setText(String.valueOf(adj.getValue(FilterCreater.OptionType.TINT)));

        }
    }

    /**
     * A value reaches the view model only while a long press has selected a slider. Otherwise the
     * type is NONE and only the tvProgress label next to the slider changes.
     */
    @Override
    public void onItemChecked(View v, int progress, boolean fromUser) {
        FilterCreater.OptionType type = getOptionType(selectedOptionId);
        if (type != FilterCreater.OptionType.NONE)
            EditorViewModel.getInstance().setOptionIntensity(type,progress);

        ((TextView) ((View ) v.getParent()).findViewById(R.id.tvProgress)).setText(String.valueOf(progress));

    }

    public View createAdjustmentView() {
        // Inflation, titles, listeners and the first value sync happen only once. Later calls just
        // detach the kept root so it can be added again.
        if (binding == null) {
            binding = PortraitAdjustmentBinding.inflate(LayoutInflater.from(getContext()),null,false);
            binding.brightnessItem.titleText.setText(getContext().getResources().getString(R.string.string_brightness));
            binding.brightnessItem.slider.setOnSeekBarChangeListener(this);

            binding.contrastItem.titleText.setText(getContext().getResources().getString(R.string.string_contrast));
            binding.contrastItem.slider.setOnSeekBarChangeListener(this);

            binding.exposureItem.titleText.setText(getContext().getResources().getString(R.string.string_exposure));
            binding.exposureItem.slider.setOnSeekBarChangeListener(this);

            binding.gammaItem.titleText.setText(getContext().getResources().getString(R.string.string_gamma));
            binding.gammaItem.slider.setOnSeekBarChangeListener(this);

            binding.highlightItem.titleText.setText(getContext().getResources().getString(R.string.string_highlight));
            binding.highlightItem.slider.setOnSeekBarChangeListener(this);

            binding.shadowItem.titleText.setText(getContext().getResources().getString(R.string.string_shadow));
            binding.shadowItem.slider.setOnSeekBarChangeListener(this);

            binding.warmthItem.titleText.setText(getContext().getResources().getString(R.string.string_adjustment_warmth));
            binding.warmthItem.slider.setOnSeekBarChangeListener(this);

            binding.tintItem.titleText.setText(getContext().getResources().getString(R.string.string_tint));
            binding.tintItem.slider.setOnSeekBarChangeListener(this);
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
                // The shared intensity slider depends on the tool: COLORIFY for
                // drawer_tools_colorify, FOCUS for any other tool, including the default getToolId
                // of -1.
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

    @Override
    public void onItemClick(View v) {
        selectedOptionId = -1;
        FilterCreater.OptionType type = getOptionType(selectedOptionId);
        EditorViewModel.getInstance().finishOption(type);
    }

    @Override
    public void refresh() {
        syncSliderValues();
    }

    @Override
    public void onItemLongPress(View v) {
        // A long press selects the option from the id of the slider's parent layout. It opens the
        // edit before any intensity values arrive.
        selectedOptionId = ((View ) v.getParent()).getId();
        FilterCreater.OptionType type = getOptionType(selectedOptionId);
        EditorViewModel.getInstance().beginOption(type);
    }

    /**
     * -1 matches no tool id, so layoutIntensity maps to FOCUS unless a subclass overrides this.
     */
    protected int getToolId() {return -1;}
}
