/*
 * Keeps two values: pendingValue, which setValue and dragging write, and value, which drives
 * drawing and the listeners. apply() copies the pending value in after clamping it. Touch events
 * map the x position straight onto the full range through moveTo. onDraw splits the track at the
 * free fraction (the whole track for pro users) and draws the thumb at the current value.
 * Listeners receive values rounded to whole numbers.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider from a minimum to a maximum value whose track is split where the free range ends
 * (setFraction): the part beyond it is drawn as locked unless the user is a pro user. Setters
 * return the bar and take effect with apply(). Listeners hear the drag start, each value, the drag
 * end and the final value.
 */
public class LockedSeekBarPro extends View {
    public interface ValueChangeListener {
        void onStartTracking(LockedSeekBarPro seekBar);

        void onValueChanged(LockedSeekBarPro seekBar, Number value, boolean fromUser);

        void onStopTracking(LockedSeekBarPro seekBar);
    }

    public interface ValueFinishListener {
        void onValueFinished(LockedSeekBarPro seekBar, Number value);
    }

    private final Paint freePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lockedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minValue = 0f;
    private float maxValue = 100f;
    private float value;
    /**
     * Held until apply(); a drag also writes it, so a later apply() keeps the dragged value unless
     * setValue was called in between.
     */
    private float pendingValue;
    private float fraction = 1f;
    private boolean proUser;
    private float dividerHeight;
    private ValueChangeListener valueChangeListener;
    private ValueFinishListener valueFinishListener;

    public LockedSeekBarPro(Context context) {
        this(context, null);
    }

    public LockedSeekBarPro(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Default track stroke width of 2 dp.
        dividerHeight = 2 * density;
        freePaint.setColor(0xFFFFFFFF);
        lockedPaint.setColor(0xFF808080);
        thumbPaint.setColor(0xFFFFFFFF);
    }

    public LockedSeekBarPro setMinValue(float minValue) {
        this.minValue = minValue;
        return this;
    }

    public LockedSeekBarPro setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public LockedSeekBarPro setValue(float value) {
        pendingValue = value;
        return this;
    }

    public LockedSeekBarPro setProgress(int progress) {
        return setValue(progress);
    }

    /** The share of the track, from the minimum, that is free. */
    public LockedSeekBarPro setFraction(float fraction) {
        this.fraction = fraction;
        return this;
    }

    public LockedSeekBarPro setIsProUser(boolean proUser) {
        this.proUser = proUser;
        return this;
    }

    public LockedSeekBarPro setDividerHeight(float dividerHeight) {
        this.dividerHeight = dividerHeight;
        return this;
    }

    public LockedSeekBarPro setValueChangeListener(ValueChangeListener listener) {
        valueChangeListener = listener;
        return this;
    }

    public LockedSeekBarPro setValueFinishListener(ValueFinishListener listener) {
        valueFinishListener = listener;
        return this;
    }

    /** Commits the value set last, clamped to the range, and reports it as not from the user. */
    public void apply() {
        value = clamp(pendingValue);
        if (valueChangeListener != null) {
            // Math.round of a float yields an int, so listeners receive an Integer.
            valueChangeListener.onValueChanged(this, Math.round(value), false);
        }
        invalidate();
    }

    public Number getSelectedMinValue() {
        return Math.round(value);
    }

    /**
     * If minValue exceeds maxValue, the result is always minValue.
     */
    private float clamp(float v) {
        return Math.max(minValue, Math.min(maxValue, v));
    }

    /**
     * The track is inset by half the view height beyond the padding on each side, which leaves
     * room for the thumb at both ends.
     */
    private float trackLeft() {
        return getPaddingLeft() + getHeight() / 2f;
    }

    private float trackWidth() {
        // Kept at least 1, so moveTo never divides by zero on a view narrower than its insets.
        return Math.max(1f, getWidth() - getPaddingRight() - getHeight() / 2f - trackLeft());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture once the drag begins.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (valueChangeListener != null) {
                    valueChangeListener.onStartTracking(this);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Takes the lift or cancel position as the last value before the stop and finish
                // callbacks run.
                moveTo(event.getX());
                if (valueChangeListener != null) {
                    valueChangeListener.onStopTracking(this);
                }
                if (valueFinishListener != null) {
                    valueFinishListener.onValueFinished(this, Math.round(value));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        // Example: with a range of 0 to 100, trackLeft 20, trackWidth 200 and x 120, share is 0.5
        // and the value is 50. Touches outside the track clamp to its ends, and the free fraction
        // plays no part here.
        float share = Math.max(0f, Math.min(1f, (x - trackLeft()) / trackWidth()));
        value = minValue + share * (maxValue - minValue);
        pendingValue = value;
        if (valueChangeListener != null) {
            valueChangeListener.onValueChanged(this, Math.round(value), true);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float left = trackLeft();
        float width = trackWidth();
        // Example: left 20, width 200 and fraction 0.3 put the split at 80; pro users see the
        // whole track as free.
        float split = proUser ? left + width : left + width * Math.max(0f, Math.min(1f, fraction));
        freePaint.setStrokeWidth(dividerHeight);
        lockedPaint.setStrokeWidth(dividerHeight);
        canvas.drawLine(left, y, split, y, freePaint);
        canvas.drawLine(split, y, left + width, y, lockedPaint);
        float range = maxValue - minValue;
        // When min equals max, the range check keeps the thumb at the left end instead of dividing
        // by zero.
        float thumb = left + (range > 0 ? width * (value - minValue) / range : 0f);
        // The thumb radius is a third of the view height.
        canvas.drawCircle(thumb, y, getHeight() / 3f, thumbPaint);
    }
}
