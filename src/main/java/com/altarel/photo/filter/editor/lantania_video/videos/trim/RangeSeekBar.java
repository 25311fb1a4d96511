/*
 * Draggable start and end handles, kept as percents and mapped to pixels inside a track inset by
 * one thumb width on each side. Touch handling picks the nearer handle on press, moves it while
 * keeping start ≤ end, and reports each phase to the RangeListener; without a listener, touches
 * are ignored. Drawing shades the parts outside the range and paints each handle just outside its
 * value's x.
 */
package com.altarel.photo.filter.editor.lantania_video.videos.trim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two thumbs over the trim timeline. Thumb 0 is the start and thumb 1 the end; values are percents
 * of the video length, and the start never passes the end.
 */
public class RangeSeekBar extends View {

    /**
     * Index 0 is the start and 1 the end, as percents; activeThumb indexes this array and is -1
     * while no drag is under way.
     */
    private final float[] values = {0f, 100f};
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final float thumbWidth;
    private TrimEncoder.RangeListener rangeListener;
    private ProgressBarView progressIndicator;
    private int activeThumb = -1;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = 12 * context.getResources().getDisplayMetrics().density;
        thumbPaint.setColor(Color.WHITE);
        // Semi-transparent black for the areas outside the selected range.
        shadePaint.setColor(0x99000000);
    }

    public void setRangeListener(TrimEncoder.RangeListener listener) {
        this.rangeListener = listener;
    }

    public void setProgressIndicator(ProgressBarView progressIndicator) {
        this.progressIndicator = progressIndicator;
    }

    public void setThumbValue(int thumb, float value) {
        // Clamps to 0..100 but neither orders the two values nor redraws; notifyRangeChanged or
        // invalidateRange repaint afterwards.
        values[thumb] = Math.max(0f, Math.min(100f, value));
    }

    public float getThumbValue(int thumb) {
        return values[thumb];
    }

    public void notifyRangeChanged() {
        invalidate();
    }

    /**
     * Also repaints the linked progress line, if one was set, so both layers show the new range.
     */
    public void invalidateRange() {
        if (progressIndicator != null) {
            progressIndicator.invalidate();
        }
        invalidate();
    }

    private float toX(float value) {
        // Maps 0..100 onto [thumbWidth, width - thumbWidth]: with width 1000 and thumbWidth 36,
        // value 50 gives 36 + 928 × 0.5 = 500.
        return thumbWidth + (getWidth() - 2 * thumbWidth) * value / 100f;
    }

    private float toValue(float x) {
        float track = getWidth() - 2 * thumbWidth;
        // A track of zero or less, as before layout or on a view narrower than two thumbs, gives 0
        // instead of dividing by it; otherwise x outside the track clamps to 0 or 100.
        return track <= 0 ? 0 : Math.max(0f, Math.min(100f, (x - thumbWidth) * 100f / track));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rangeListener == null) {
            return false;
        }
        float value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the start thumb: with values 20 and 80, a press at 50 is 30 from each
                // and selects thumb 0. The press itself does not move the thumb.
                activeThumb = Math.abs(value - values[0]) <= Math.abs(value - values[1]) ? 0 : 1;
                rangeListener.onRangeStart(this, activeThumb, values[activeThumb], values[1 - activeThumb]);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move with no preceding press on this view is not claimed.
                if (activeThumb < 0) {
                    return false;
                }
                // The start stops at the end and the end stops at the start, so the pair never
                // crosses while dragging.
                values[activeThumb] = activeThumb == 0 ? Math.min(value, values[1]) : Math.max(value, values[0]);
                rangeListener.onRangeDrag(this, activeThumb, values[activeThumb], values[1 - activeThumb]);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activeThumb < 0) {
                    return false;
                }
                int thumb = activeThumb;
                // Cleared before the callbacks so the drag counts as over while they run;
                // onRangeEnd always comes before onRangeReleased.
                activeThumb = -1;
                rangeListener.onRangeEnd(this, thumb, values[thumb], values[1 - thumb]);
                rangeListener.onRangeReleased(this, thumb, values[thumb], values[1 - thumb]);
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float start = toX(values[0]);
        float end = toX(values[1]);
        canvas.drawRect(0, 0, start - thumbWidth, getHeight(), shadePaint);
        canvas.drawRect(end + thumbWidth, 0, getWidth(), getHeight(), shadePaint);
        // The start handle sits left of its x and the end handle right of its x, so at 0 and 100
        // they fill the inset margins.
        canvas.drawRect(start - thumbWidth, 0, start, getHeight(), thumbPaint);
        canvas.drawRect(end, 0, end + thumbWidth, getHeight(), thumbPaint);
    }
}
