package com.altarel.photo.filter.editor.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

import com.altarel.photo.filter.editor.protools.view.TwoWaySlider;

/** The template editor's two-way slider: angles from -180 to 180 unless setMax changes the range. */
public class TwoWayTemplateSlider extends TwoWaySlider {
    public TwoWayTemplateSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(180);
        setProgress(0);
    }
}
