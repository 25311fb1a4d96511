package com.altarel.photo.filter.editor.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

/** The hue slider of the colour picker dialog. */
public class HueColorPickerSliderUIRevamp extends HueColorSlider {
    public HueColorPickerSliderUIRevamp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
