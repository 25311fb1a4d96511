/*
 * Draws a ring-shaped progress arc that starts at 12 o'clock and fills clockwise for positive
 * progress or counterclockwise for negative progress, as a fraction of max. setProgress clamps the
 * value, reports it to the optional listener and calls invalidate, so onDraw repaints from the
 * stored fields. The selected flag picks the arc color between the primary and background colors.
 */
package com.altarel.photo.filter.editor.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularTwowayProgressBar extends View {
	public interface ProgressChangeListener {
		/**
		 * Called whenever the progress is set.
		 *
		 * @param progress
		 *            The current progress.
		 * @param rate
		 *            The ratio of the progress to the maximum.
		 */
		public void onProgressChanged(int progress, int max, float rate);
	}

	// The width of the progress ring
	private float circleWidth;
	private int max;
	private int progress;
	private Paint paint;
	
	private RectF arcBounds;

	// Background color
	private int backgroundColor;

	// Primary color
	private int primaryColor;

	private ProgressChangeListener progressListener;

	// is selected
	private boolean selected;

	public CircularTwowayProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.max = 100;
		this.progress = 1;
		this.paint = new Paint();
		this.arcBounds = new RectF();
		this.backgroundColor = Color.parseColor("#67697C");
		this.primaryColor = Color.parseColor("#626ADF");
		selected = false;
		this.circleWidth = 8.0f;
	}
	
	private float getRateOfProgress() {
		// Multiplying by 1.0f makes the division floating-point and keeps the sign; for example,
		// progress -25 with max 100 gives -0.25, which becomes a sweep of -90 degrees in onDraw.
		return 1.0f * progress / max;
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int x = this.getWidth();
		int y = this.getHeight();

		int centerX = x / 2;
		int centerY = y / 2;
		// The smaller half-dimension is used so the ring fits the shorter side; a 200x120 view
		// gives radius 60.
		int radius = (centerX < centerY ? centerX : centerY);
		float half = this.circleWidth / 2;

		/*********** Draw the arc for progress ***********/
		paint.setColor(backgroundColor);
		paint.setDither(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setAlpha(112);
		paint.setStrokeWidth(half);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(selected == true ? primaryColor : backgroundColor);
		paint.setStrokeWidth(this.circleWidth);
		paint.setAlpha(225);
		// The bounds are inset by half the stroke width because the stroke is centered on the
		// path, which keeps the whole ring inside the view.
		arcBounds.top = centerY - radius + half;
		arcBounds.bottom = centerY + radius - half;
		arcBounds.left = centerX - radius + half;
		arcBounds.right = centerX + radius - half;
		paint.setStrokeCap(Paint.Cap.ROUND);
		// The arc starts at -90 degrees (the top), and a negative sweep draws counterclockwise.
		canvas.drawArc(arcBounds, -90, 360 * getRateOfProgress(), false, paint);

		canvas.save();
	}

	@Override
	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public void setCircleWidth(float width) {
		this.circleWidth = width;
	}

	public void setMax(int max) {
		// A negative max is stored as 0.
		this.max = max < 0 ? 0 : max;
	}

	public void setOnProgressChangeListener(ProgressChangeListener listener) {
		this.progressListener = listener;
	}

	public void setPrimaryColor(int primaryColor) {
		this.primaryColor = primaryColor;
	}

	public void setProgress(int progress) {
		// Progress is clamped to [-max, max]: with max 100, 150 becomes 100 and -150 becomes -100,
		// and the listener receives the clamped value.
		if (progress > max)
			progress = max;
		if (progress < -max)
			progress = -max;
		this.progress = progress;
		if (progressListener != null) {
			progressListener.onProgressChanged(progress, max, getRateOfProgress());
		}
		invalidate();
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		invalidate();
	}

}
