/*
 * Draws a seek bar over whole steps and turns touches into values. Touch x is mapped onto a track
 * that is inset by the thumb radius at both ends. The change listener is told when tracking
 * starts, each time the value changes and when tracking stops. The final-value listener then gets
 * the last value. Setters return this so calls can be chained, and apply pushes a value set in
 * code to the change listener the same way a drag does. When the user is not pro, onDraw splits
 * the track at unlockedFraction.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar over whole steps from a minimum to a maximum. For a user without the pro purchase, the
 * part of the track past the unlocked fraction is drawn as locked; the host decides what a locked
 * value means when the final value arrives.
 */
public class VideoLockedSeekBar extends View {

    /**
     * During a drag, calls come in this order: started, then changed once per new step, then
     * stopped.
     */
    public interface OnValueChangeListener {
        void onTrackingStarted(VideoLockedSeekBar seekBar);

        void onTrackingStopped(VideoLockedSeekBar seekBar);

        void onValueChanged(VideoLockedSeekBar seekBar, Number value);
    }

    /**
     * Fires once per touch, on release or cancel, with the value held at that moment, even if the
     * drag never changed it.
     */
    public interface OnFinalValueListener {
        void onFinalValue(VideoLockedSeekBar seekBar, Number value);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lockedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int minValue = 0;
    private int maxValue = 100;
    private int selectedValue = 0;
    /**
     * Used only for drawing. Touches can still select any value up to maxValue, and the host
     * decides what a value in the locked part means.
     */
    private float unlockedFraction = 1f;
    private boolean proUser;
    private OnValueChangeListener valueChangeListener;
    private OnFinalValueListener finalValueListener;

    public VideoLockedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Besides sizing the thumb, this radius insets the track at both ends, so the thumb stays
        // inside the padding at the minimum and maximum.
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.WHITE);
        trackPaint.setStrokeWidth(3 * density);
        lockedPaint.setColor(Color.GRAY);
        lockedPaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(Color.WHITE);
    }

    public VideoLockedSeekBar setMinValue(int minValue) {
        this.minValue = minValue;
        return this;
    }

    public VideoLockedSeekBar setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public VideoLockedSeekBar setSelectedValue(int value) {
        // The value is clamped to the bounds set so far, so set min and max first. For example,
        // with max 100, setSelectedValue(150) stores 100. A later setMaxValue does not clamp the
        // value again.
        this.selectedValue = Math.max(minValue, Math.min(maxValue, value));
        return this;
    }

    public int getSelectedValue() {
        return selectedValue;
    }

    public VideoLockedSeekBar setUnlockedFraction(float fraction) {
        this.unlockedFraction = fraction;
        return this;
    }

    public void setIsProUser(boolean proUser) {
        this.proUser = proUser;
        invalidate();
    }

    public VideoLockedSeekBar setOnValueChangeListener(OnValueChangeListener listener) {
        this.valueChangeListener = listener;
        return this;
    }

    public VideoLockedSeekBar setOnFinalValueListener(OnFinalValueListener listener) {
        this.finalValueListener = listener;
        return this;
    }

    /**
     * Reports the value set so far to the change listener, as a drag does, and redraws.
     */
    public void apply() {
        if (valueChangeListener != null) {
            valueChangeListener.onValueChanged(this, selectedValue);
        }
        invalidate();
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackLength() {
        // Kept to at least 1 px so valueAt does not divide by zero before layout, when the width
        // is still 0.
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    private int valueAt(float x) {
        float fraction = Math.max(0f, Math.min(1f, (x - trackStart()) / trackLength()));
        // Example: track start 20, length 200, x = 120, range 0..100 gives a fraction of 0.5 and a
        // value of 50. A touch left of the track clamps to minValue.
        return minValue + Math.round(fraction * (maxValue - minValue));
    }

    private float xOf(int value) {
        // At least 1, so min equal to max does not divide by zero.
        int range = Math.max(1, maxValue - minValue);
        return trackStart() + trackLength() * (value - minValue) / range;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false lets a disabled bar's touches go to its parent.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (valueChangeListener != null) {
                    valueChangeListener.onTrackingStarted(this);
                }
                // fall through: a tap also moves the thumb
            case MotionEvent.ACTION_MOVE: {
                int value = valueAt(event.getX());
                // Moves that stay within the same step report nothing, so the listener hears only
                // real changes.
                if (value != selectedValue) {
                    selectedValue = value;
                    if (valueChangeListener != null) {
                        valueChangeListener.onValueChanged(this, value);
                    }
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (valueChangeListener != null) {
                    valueChangeListener.onTrackingStopped(this);
                }
                if (finalValueListener != null) {
                    finalValueListener.onFinalValue(this, selectedValue);
                }
                invalidate();
                return true;
        }
        // Other actions, such as an extra pointer, are not consumed.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        float start = trackStart();
        float end = start + trackLength();
        // Example: fraction 0.3 and length 200 give a white track to start + 60 and a grey one
        // from there to the end. For a pro user the whole track is white.
        float unlockedEnd = proUser ? end : start + trackLength() * unlockedFraction;
        canvas.drawLine(start, y, unlockedEnd, y, trackPaint);
        if (unlockedEnd < end) {
            canvas.drawLine(unlockedEnd, y, end, y, lockedPaint);
        }
        // The thumb is drawn last so it sits on top of both track parts.
        canvas.drawCircle(xOf(selectedValue), y, thumbRadius, thumbPaint);
    }
}
