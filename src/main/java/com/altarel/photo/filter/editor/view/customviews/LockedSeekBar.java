/*
 * A thin subclass of LockedSeekBarPro. Its setters are overridden only to return LockedSeekBar, so
 * chained calls keep this type. It also adapts the two listener shapes: each base callback is
 * wrapped so that it forwards to the sheet's listener with this view as the argument. Setting a
 * listener replaces the one the base holds.
 */
package com.altarel.photo.filter.editor.view.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.altarel.photo.filter.editor.protools.view.LockedSeekBarPro;

/** The export sheet's locked slider: LockedSeekBarPro with the listener shapes the sheet uses. */
public class LockedSeekBar extends LockedSeekBarPro {
    /**
     * Its three methods are fed by the base's onStartTracking, onValueChanged and onStopTracking,
     * in the wrapper built by setOnValueChangeListener.
     */
    public interface OnValueChangeListener {
        void onValueChanged(LockedSeekBar seekBar, Number value);

        void onStartTrackingTouch(LockedSeekBar seekBar);

        void onStopTrackingTouch(LockedSeekBar seekBar);
    }

    public interface OnValueFinishedListener {
        void onValueFinished(LockedSeekBar seekBar, Number value);
    }

    public LockedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The override changes nothing but the return type. A chain such as
     * setMinValue(0).setMaxValue(100).setValue(50) then stays on LockedSeekBar and can end in
     * setOnValueChangeListener.
     */
    @Override
    public LockedSeekBar setMinValue(float minValue) {
        super.setMinValue(minValue);
        return this;
    }

    @Override
    public LockedSeekBar setMaxValue(float maxValue) {
        super.setMaxValue(maxValue);
        return this;
    }

    @Override
    public LockedSeekBar setValue(float value) {
        super.setValue(value);
        return this;
    }

    @Override
    public LockedSeekBar setFraction(float fraction) {
        super.setFraction(fraction);
        return this;
    }

    public LockedSeekBar setOnValueChangeListener(final OnValueChangeListener listener) {
        // Passing null hands null to the base instead of a wrapper, which clears the listener.
        // Without that, a wrapper would call methods on a null listener.
        setValueChangeListener(listener == null ? null : new ValueChangeListener() {
            @Override
            public void onStartTracking(LockedSeekBarPro seekBar) {
                listener.onStartTrackingTouch(LockedSeekBar.this);
            }

            @Override
            public void onValueChanged(LockedSeekBarPro seekBar, Number value, boolean fromUser) {
                // The base's fromUser flag is dropped here, so the listener gets every value
                // change the same way.
                listener.onValueChanged(LockedSeekBar.this, value);
            }

            @Override
            public void onStopTracking(LockedSeekBarPro seekBar) {
                listener.onStopTrackingTouch(LockedSeekBar.this);
            }
        });
        return this;
    }

    public LockedSeekBar setOnValueFinishedListener(final OnValueFinishedListener listener) {
        // As above, a null listener clears the base's finish listener rather than wrapping null.
        setValueFinishListener(listener == null ? null : new ValueFinishListener() {
            @Override
            public void onValueFinished(LockedSeekBarPro seekBar, Number value) {
                listener.onValueFinished(LockedSeekBar.this, value);
            }
        });
        return this;
    }
}
