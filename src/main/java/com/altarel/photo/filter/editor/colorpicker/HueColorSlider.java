/*
 * Maps progress straight to hue in whole degrees, 0 to 360, over a rainbow track, and setHue
 * rounds a float hue onto that scale.
 */
package com.altarel.photo.filter.editor.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.altarel.photo.filter.editor.feed.Enums;

/** A slider over the hue circle: values are hue degrees from 0 to 360 on a rainbow track. */
public class HueColorSlider extends BaseSeekBar {
    public HueColorSlider(Context context, AttributeSet attrs) {
        super(context, attrs, Enums.SliderType.HUE);
        setMax(360);
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            // Seven stops at 0, 60, …, 360 degrees with full saturation and value; the last stop
            // equals the first (red), so the track ends where it starts.
            colors[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
    }

    public void setHue(float hue) {
        setProgress(Math.round(hue));
    }
}
