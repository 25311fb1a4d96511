/*
 * Paints the slider's track as a left-to-right gradient between two colours with rounded corners,
 * and reports as a TWOCOLOR slider through the BaseSeekBar callbacks.
 */
package com.altarel.photo.filter.editor.colorpicker;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.altarel.photo.filter.editor.feed.Enums;

/** A slider whose track is a gradient between two colours (for example a colour balance pair). */
public class ColorGradientSlider extends ProgressSlider {
    public ColorGradientSlider(Context context, AttributeSet attrs) {
        super(context, attrs, Enums.SliderType.TWOCOLOR);
    }

    public void setGradientColors(int startColor, int endColor) {
        GradientDrawable track = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        // The corner radius is 4 dp in pixels, so at density 2.0 it is 8 px.
        track.setCornerRadius(getResources().getDisplayMetrics().density * 4);
        setProgressDrawable(track);
    }

    /**
     * Calls setGradientColors with the same arguments.
     */
    public void setColors(int startColor, int endColor) {
        setGradientColors(startColor, endColor);
    }
}
