package com.altarel.photo.filter.editor.protools.view;

import android.widget.SeekBar;

/**
 * A SliderPanel driven by plain SeekBars: press, change and release go through the same item
 * callbacks as the locked sliders, so a bar is told apart by its parent layout's id.
 */
public abstract class SeekBarFilterPanel extends SliderPanel implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        onItemLongPress(seekBar);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        onItemChecked(seekBar, progress, fromUser);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        onItemClick(seekBar);
    }
}
