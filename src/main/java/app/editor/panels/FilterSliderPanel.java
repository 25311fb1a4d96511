/*
 * Drives editor adjustments from a locked slider by routing its tracking callbacks onto the item
 * callbacks. Starting a drag records the slider's parent layout id and begins that option. Each
 * value change pushes the number to the editor and to the row's progress label. Releasing the
 * slider finishes the option and clears the selection, so values only reach the editor between a
 * start and a stop.
 */
package app.editor.panels;

import android.view.View;
import android.widget.TextView;

import app.callback.ItemCallback;
import app.filters.EditorViewModel;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.protools.view.LockedSeekBarPro;
import com.altarel.photo.filter.editor.util.FilterCreater;

public abstract class FilterSliderPanel extends ToolPanel implements ItemCallback, LockedSeekBarPro.ValueChangeListener {
    /**
     * Id of the parent layout of the slider being dragged; -1 means none, which maps to NONE so
     * value changes only update the label.
     */
    protected int selectedId = -1;

    @Override
    public void onItemChecked(View v, int progress, boolean maxReached) {
        String value = String.valueOf(progress);
        FilterCreater.OptionType type = getOptionType(selectedId);
        if (type != FilterCreater.OptionType.NONE) {
            if (type == FilterCreater.OptionType.BLUR) {
                EditorViewModel.getInstance().setOptionValue(type, progress);
            } else {
                EditorViewModel.getInstance().setOptionIntensity(type, progress);
            }
        }
        View parent = ((View) v.getParent());
        // The progress label must be a sibling of the slider inside the same parent layout.
        TextView tvProgress = parent.findViewById(R.id.tvProgress);
        tvProgress.setText(value);
    }


    @Override
    public void onItemClick(View v) {
        // Finishes the option for the current row, then resets the selection so stray value events
        // after release edit nothing.
        EditorViewModel.getInstance().finishOption(getOptionType(selectedId));
        selectedId = -1;
    }

    @Override
    public void onStartTracking(LockedSeekBarPro slider) {
        onItemLongPress(slider);
    }

    @Override
    public void onValueChanged(LockedSeekBarPro slider, Number value, boolean maxReached) {
        onItemChecked(slider, value.intValue(), maxReached);
    }

    @Override
    public void onStopTracking(LockedSeekBarPro slider) {
        onItemClick(slider);
    }

    /**
     * Maps the selected row's layout id to its option type; the intensity row maps to BLUR, and
     * any other id, including -1, yields NONE.
     */
    public FilterCreater.OptionType getOptionType(int id) {
        switch (selectedId) {
            case R.id.layoutExposure:
                return FilterCreater.OptionType.EXPOSURE;
            case R.id.layoutContrast:
                return FilterCreater.OptionType.CONTRAST;
            case R.id.layoutWarmth:
                return FilterCreater.OptionType.WARMTH;
            case R.id.layoutTint:
                return FilterCreater.OptionType.TINT;
            case R.id.layoutGamma:
                return FilterCreater.OptionType.GAMMA;
            case R.id.layoutBrightness:
                return FilterCreater.OptionType.BRIGHTNESS;
            case R.id.layoutHighlight:
                return FilterCreater.OptionType.HIGHLIGHT;
            case R.id.layoutShadow:
                return FilterCreater.OptionType.SHADOW;
            case R.id.layoutIntensity:
                return FilterCreater.OptionType.BLUR;
        }
        return FilterCreater.OptionType.NONE;
    }

    @Override
    public void onItemLongPress(View v) {
        // The slider's parent layout id identifies the option, so each slider must sit directly
        // inside one of the mapped layouts.
        int itemId = ((View) v.getParent()).getId();
        selectedId = itemId;
        EditorViewModel.getInstance().beginOption(getOptionType(selectedId));
    }
}
