package com.altarel.photo.filter.editor.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

/** The colour picker's hue slider; its thumb shows the picked colour. */
public class HueColorPickerProSlider extends HueColorSlider {
    public HueColorPickerProSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the colour on the thumb and moves the thumb to the colour's hue. */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        setHue(hsv[0]);
        if (getThumb() != null) {
            getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
