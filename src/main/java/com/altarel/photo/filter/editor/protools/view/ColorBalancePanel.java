/*
 * Drives color-balance editing for the selected layer: one two-color slider edits the stored value
 * for the current pair of tone range (shadow, midtone, highlight) and channel (red-cyan,
 * magenta-green, yellow-blue, or black-white). The tone comes from a radio group and the channel
 * from four image buttons. Both are held in fields that decide which stored value the slider shows
 * and writes. Slider callbacks reach EditorController as beginOption, then setOptionPair for each
 * drag step, then notifyOptionChanged on release. The binding exists only after createView, so
 * refresh does nothing before that.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.callback.SliderCallback;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;

import app.lantania.export.EditorController;
import app.editor.tools.BalanceEditor;
import app.databinding.BalanceOptionsBinding;

public class ColorBalancePanel extends FilterPanel implements View.OnClickListener, SliderCallback, RadioGroup.OnCheckedChangeListener {

    private BalanceOptionsBinding binding;
    /**
     * Together with channel, picks the stored value that the slider shows and edits;
     * resetAdjustments restores these same defaults.
     */
    private FilterCreater.OptionType tone = FilterCreater.OptionType.MIDTONE;
    private FilterCreater.OptionType channel = FilterCreater.OptionType.RED;
    /**
     * Id of the channel button shown as selected; refreshControls marks only the button whose id
     * equals it.
     */
    private int selectedControlId = R.id.imgRedCyan;

    @Override
    public void onSliderValueChanged(Enums.SliderType type, int sliderId) {
        // Opens a BALANCE edit in the controller; drag values are then written by onSliderDragged
        // and committed in onSliderReleased.
        EditorController.getInstance().beginOption(FilterCreater.OptionType.BALANCE);
    }

    private void resetAdjustments() {
        // The controller gets the RESET pair and then resetOption for BALANCE, with tone, channel
        // and selection set back to their defaults in between, so refreshControls reads the red
        // and midtone position.
        EditorController.getInstance().applyOptionPair(FilterCreater.OptionType.BALANCE, FilterCreater.OptionType.RESET);
        selectedControlId = R.id.imgRedCyan;
        channel = FilterCreater.OptionType.RED;
        tone = FilterCreater.OptionType.MIDTONE;
        EditorController.getInstance().resetOption(FilterCreater.OptionType.BALANCE);
        refreshControls();
        // Slider colors are set by hand because refreshControls never changes them. Child 1 of the
        // radio group is then checked and children 0 and 2 unchecked, which matches MIDTONE only
        // if the midtone button is the middle child. A change of checked button fires
        // onCheckedChanged, which refreshes again.
        binding.twoColorSlider.setColors(Color.CYAN, Color.RED);
        ((RadioButton) binding.llColorBalanceList.getChildAt(0)).setChecked(false);
        ((RadioButton) binding.llColorBalanceList.getChildAt(2)).setChecked(false);
        ((RadioButton) binding.llColorBalanceList.getChildAt(1)).setChecked(true);
    }

    private void updateFonts() {
        // Bolds the label of the current tone and sets the other two to regular; any tone other
        // than SHADOW or MIDTONE bolds the highlight label.
        if (tone == FilterCreater.OptionType.SHADOW) {
            FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_BOLD, binding.shadow);
            FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, binding.midtone);
            FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, binding.highlight);
        } else if (tone == FilterCreater.OptionType.MIDTONE) {
            FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, binding.shadow);
            FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_BOLD, binding.midtone);
            FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, binding.highlight);
        } else {
            FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, binding.shadow);
            FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, binding.midtone);
            FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_BOLD, binding.highlight);
        }
    }


    private void refreshControls() {
        // Only the button whose id equals selectedControlId is marked selected.
        binding.imgRedCyan.setSelected(selectedControlId == R.id.imgRedCyan);
        binding.imgMagentaGreen.setSelected(selectedControlId == R.id.imgMagentaGreen);
        binding.imgYellowBlue.setSelected(selectedControlId == R.id.imgYellowBlue);
        binding.imgBlackWhite.setSelected(selectedControlId == R.id.imgBlackWhite);
        BalanceEditor basic = getImageEditor().getBalance();
        // The slider jumps to the stored value for the current tone and channel, so switching
        // either one shows that pair's own setting instead of keeping the old position.
        binding.twoColorSlider.setProgress(basic.getModel().getCursorValue(tone, channel));
        updateFonts();
    }

    @Override
    public void onSliderDragged(Enums.SliderType type, int sliderId, int value) {
        // Each drag step writes the raw slider value for the current tone and channel pair.
        EditorController.getInstance().setOptionPair(tone, channel, value);
    }

    @Override
    public void onSliderReleased(Enums.SliderType type, int sliderId) {
        EditorController.getInstance().notifyOptionChanged(FilterCreater.OptionType.BALANCE);
    }

    @Override
    public View createView(PhotoEditorBaseActivity activity, int id) {
        // Listeners are wired before refresh, so the first refresh runs with a live binding; the
        // initial cyan-red colors match the default RED channel.
        binding = BalanceOptionsBinding.inflate(LayoutInflater.from(activity));
        binding.twoColorSlider.setOnProgressUpdateListener(this);
        binding.twoColorSlider.setPadding(0, 0, 0, 0);
        binding.twoColorSlider.setColors(Color.CYAN, Color.RED);
        binding.imgRedCyan.setOnClickListener(this::onClick);
        binding.imgMagentaGreen.setOnClickListener(this::onClick);
        binding.imgBlackWhite.setOnClickListener(this::onClick);
        binding.imgYellowBlue.setOnClickListener(this::onClick);
        binding.imgReset.setOnClickListener(this::onClick);
        binding.llColorBalanceList.setOnCheckedChangeListener(this);
        refresh();
        return binding.getRoot();
    }

    @Override
    public void refresh() {
        if (binding != null) {
            refreshControls();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // An id other than the three tone buttons leaves tone unchanged, but the controls still
        // refresh.
        if (checkedId == R.id.shadow) {
            tone = FilterCreater.OptionType.SHADOW;
        } else if (checkedId == R.id.midtone) {
            tone = FilterCreater.OptionType.MIDTONE;
        } else if (checkedId == R.id.highlight) {
            tone = FilterCreater.OptionType.HIGHLIGHT;
        }
        refreshControls();
    }

    @Override
    public void onClick(View view) {
        // Stored before the switch; the reset case then overwrites it with the red-cyan id through
        // resetAdjustments, so the reset button never stays selected.
        selectedControlId = view.getId();
        switch (view.getId()) {
            case R.id.imgBlackWhite:
                // The black-white pair maps to the RGB option type; each other pair maps to the
                // channel of its second color.
                channel = FilterCreater.OptionType.RGB;
                binding.twoColorSlider.setColors(Color.BLACK, Color.WHITE);
                break;
            case R.id.imgMagentaGreen:
                channel = FilterCreater.OptionType.GREEN;
                binding.twoColorSlider.setColors(Color.MAGENTA, Color.GREEN);
                break;
            case R.id.imgRedCyan:
                channel = FilterCreater.OptionType.RED;
                binding.twoColorSlider.setColors(Color.CYAN, Color.RED);
                break;
            case R.id.imgReset:
                resetAdjustments();
                break;
            case R.id.imgYellowBlue:
                channel = FilterCreater.OptionType.BLUE;
                binding.twoColorSlider.setColors(Color.YELLOW, Color.BLUE);
                break;
            default:
                break;
        }
        // Runs after every branch, including reset, which has already refreshed once, so buttons,
        // slider position and fonts follow the new state.
        refreshControls();
    }
}
