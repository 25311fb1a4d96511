/*
 * Turns seek-bar gestures into a three-step edit in EditorController. Start of tracking records
 * the slider's parent layout id and calls beginOption. Each value change writes the value and
 * updates the label beside the slider. Stop of tracking calls notifyOptionChanged and clears the
 * id. The shared selectedId decides the option type at each step, so a value change outside a
 * tracked gesture maps to NONE and only updates the label.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.view.View;
import android.widget.TextView;

import app.callback.ItemCallback;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.util.FilterCreater;

import app.lantania.export.EditorController;

public abstract class SliderPanel extends FilterPanel implements ItemCallback, LockedSeekBarPro.ValueChangeListener {

    /**
     * Parent layout id of the slider being dragged, or -1 between gestures.
     */
    protected int selectedId = -1;

    @Override
    public void onItemChecked(View view, int value, boolean fromUser) {
        FilterCreater.OptionType optionType = optionTypeFor(selectedId);
        if (optionType != FilterCreater.OptionType.NONE) {
            // FOCUS and COLORIFY values go through setColorOrMask; every other option type goes
            // through setOptionValue.
            if (optionType == FilterCreater.OptionType.FOCUS || optionType == FilterCreater.OptionType.COLORIFY) {
                EditorController.getInstance().setColorOrMask(optionType, value);
            } else {
                EditorController.getInstance().setOptionValue(optionType, value);
            }
        }
        // The slider's parent must contain a view with id tvProgress; the label is updated even
        // when no option is selected.
        TextView tvProgress = ((View) view.getParent()).findViewById(R.id.tvProgress);
        tvProgress.setText(String.valueOf(value));
    }

    @Override
    public void onItemClick(View view) {
        EditorController.getInstance().notifyOptionChanged(optionTypeFor(selectedId));
        // Cleared after the commit, so later value changes outside a gesture are not sent to the
        // last option.
        selectedId = -1;
    }

    @Override
    public void onStartTracking(LockedSeekBarPro seek) {
        onItemLongPress(seek);
    }

    @Override
    public void onValueChanged(LockedSeekBarPro seek, Number value, boolean fromUser) {
        onItemChecked(seek, value.intValue(), fromUser);
    }

    @Override
    public void onStopTracking(LockedSeekBarPro seek) {
        onItemClick(seek);
    }

    /**
     * Subclasses return their drawer id; only the colorify id changes how the intensity slider is
     * mapped.
     */
    protected int toolId() {
        return -1;
    }

    public FilterCreater.OptionType optionTypeFor(int id) {
        switch (selectedId) {
            case R.id.layoutExposure:
                return FilterCreater.OptionType.EXPOSURE;
            case R.id.layoutBrightness:
                return FilterCreater.OptionType.BRIGHTNESS;
            case R.id.layoutContrast:
                return FilterCreater.OptionType.CONTRAST;
            case R.id.layoutHighlight:
                return FilterCreater.OptionType.HIGHLIGHT;
            case R.id.layoutShadow:
                return FilterCreater.OptionType.SHADOW;
            case R.id.layoutWarmth:
                return FilterCreater.OptionType.WARMTH;
            case R.id.layoutTint:
                return FilterCreater.OptionType.TINT;
            case R.id.layoutGamma:
                return FilterCreater.OptionType.GAMMA;
            case R.id.layoutIntensity:
                // The intensity layout serves two tools: COLORIFY when toolId is the colorify
                // drawer id, FOCUS otherwise, including the default -1.
                return toolId() == R.id.drawer_tools_colorify ? FilterCreater.OptionType.COLORIFY : FilterCreater.OptionType.FOCUS;
            default:
                return FilterCreater.OptionType.NONE;
        }
    }

    @Override
    public void onItemLongPress(View seek) {
        selectedId = ((View) seek.getParent()).getId();
        EditorController.getInstance().beginOption(optionTypeFor(selectedId));
    }
}
