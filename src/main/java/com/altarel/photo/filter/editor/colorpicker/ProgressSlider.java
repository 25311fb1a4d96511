package com.altarel.photo.filter.editor.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

import com.altarel.photo.filter.editor.feed.Enums;

/** A BaseSeekBar for sliders that report a value of their own kind (two-way, colour). */
public class ProgressSlider extends BaseSeekBar {
    public ProgressSlider(Context context, AttributeSet attrs) {
        this(context, attrs, Enums.SliderType.NORMAL);
    }

    protected ProgressSlider(Context context, AttributeSet attrs, Enums.SliderType sliderType) {
        super(context, attrs, sliderType);
    }
}
