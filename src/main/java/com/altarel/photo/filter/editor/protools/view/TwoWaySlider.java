package com.altarel.photo.filter.editor.protools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.altarel.photo.filter.editor.colorpicker.ProgressSlider;
import com.altarel.photo.filter.editor.feed.Enums;

import app.callback.ItemCallback;

/**
 * Slider for values from -range to +range with 0 in the middle; the bar runs from 0 to 2 * range.
 * When symmetric, the part between the centre and the thumb is drawn filled.
 */
public class TwoWaySlider extends ProgressSlider {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int range;
    private boolean symmetric = true;

    public TwoWaySlider(Context context) {
        this(context, null);
    }

    /** The range comes from the bar's max (100 unless the layout sets android:max). */
    public TwoWaySlider(Context context, AttributeSet attrs) {
        super(context, attrs, Enums.SliderType.TWOWAY);
        fillPaint.setColor(0xFFFFFFFF);
        fillPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        setProgress(0);
    }

    @Override
    protected int toValue(int progress) {
        return progress - range;
    }

    /** The slider then runs from -max to +max. */
    @Override
    public synchronized void setMax(int max) {
        range = max;
        super.setMax(2 * max);
    }

    /** Sets the value, from -range to +range. */
    @Override
    public synchronized void setProgress(int value) {
        super.setProgress(value + range);
    }

    public void setProgress(double value) {
        setProgress((int) Math.round(value));
    }

    /** The callback's onItemChecked gets this slider, the value and whether the user moved it. */
    public void setOnSeekBarChangeListener(final ItemCallback callback) {
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                callback.onItemChecked(TwoWaySlider.this, value, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setSymmetric(boolean symmetric) {
        this.symmetric = symmetric;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (symmetric && getMax() > 0) {
            float left = getPaddingLeft();
            float width = getWidth() - left - getPaddingRight();
            float y = getHeight() / 2f;
            float centre = left + width / 2f;
            float thumb = left + width * getProgress() / getMax();
            canvas.drawLine(centre, y, thumb, y, fillPaint);
        }
    }
}
