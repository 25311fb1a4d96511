/*
 * Draws a vertical white line across the view at the last reported progress percent; each
 * onProgress call stores the value and schedules a redraw.
 */
package com.altarel.photo.filter.editor.lantania_video.videos.trim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Playback position line over the trim timeline, moved by the trimmer's progress reports.
 */
public class ProgressBarView extends View implements TrimEncoder.ProgressListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float percent;

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        // Stroke of 3 dp, converted to pixels by the screen density.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onProgress(int current, int duration, float percent) {
        this.percent = percent;
        invalidate();
    }

    public float getPercent() {
        return percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // percent runs from 0 to 100 over the full view width: 25 on a 1000 px wide view gives x =
        // 250.
        float x = getWidth() * percent / 100f;
        canvas.drawLine(x, 0, x, getHeight(), paint);
    }
}
