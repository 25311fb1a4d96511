/*
 * Models one expanding outline, either a circle inscribed in the bounds or the bounds rectangle,
 * built once as a path around the bounds' centre. update turns elapsed time over the duration into
 * a progress value, from which the interpolators set paint alpha and a scale factor; draw scales
 * the canvas by that factor about the centre, and isAlive reports whether the duration has not yet
 * passed.
 */
package app.ripple;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.animation.Interpolator;

public class RippleShape {

    protected boolean circular = false;
    protected Rect bounds;
    protected Paint paint;
    protected Path path;
    protected int radius;
    protected int[] center;

    protected long startTime;
    protected Interpolator alphaInterpolator;
    protected Interpolator scaleInterpolator;

    protected float maxScale = 10f;
    protected float scale = 1f;

    protected long duration = 1000;

    public RippleShape(Rect bounds, boolean circular) {
        this.radius = 0;
        this.startTime = 0;
        this.bounds = bounds;
        this.circular = circular;
        this.paint = createPaint();
        this.center = new int[]{
                this.bounds.left + ((this.bounds.right - this.bounds.left) / 2),
                Math.abs(this.bounds.top + ((this.bounds.bottom - this.bounds.top) / 2))
        };
        // The centre must be set first because createPath places the circle on it; bounds (0, 0,
        // 200, 100) give centre (100, 50).
        this.path = createPath();
        this.startTime = System.currentTimeMillis();
    }

    protected Paint createPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round
        paint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
        paint.setPathEffect(new CornerPathEffect(10));   // set the path effect when they join.

        return paint;
    }

    protected Path createPath() {
        Path path = new Path();
        if (this.circular) {
            // Radius is half the shorter side, so the circle fits the bounds: 200 by 100 gives 50.
            this.radius = Math.min(this.bounds.right - this.bounds.left, Math.abs(this.bounds.bottom - this.bounds.top)) / 2;
            path.addCircle(this.center[0], this.center[1], this.radius, Path.Direction.CW);
        } else {
            path.moveTo(this.bounds.left, this.bounds.top);
            path.lineTo(this.bounds.right, this.bounds.top);
            path.lineTo(this.bounds.right, this.bounds.bottom);
            path.lineTo(this.bounds.left, this.bounds.bottom);
            path.lineTo(this.bounds.left, this.bounds.top);
        }
        return path;
    }

    public void draw(Canvas canvas) {
        // save and restore keep the scale from affecting later drawing on the same canvas, such as
        // other ripples and the snapshot.
        canvas.save();
        canvas.scale(this.scale, this.scale, this.center[0], this.center[1]);

        canvas.drawPath(this.path, this.paint);

        canvas.restore();
    }

    public boolean isAlive() {
        return System.currentTimeMillis() - this.startTime < this.duration;
    }

    public RippleShape setAlphaInterpolator(Interpolator alphaInterpolator) {
        this.alphaInterpolator = alphaInterpolator;
        return this;
    }

    public RippleShape setColor(int c) {
        this.paint.setColor(c);
        return this;
    }

    public RippleShape setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public RippleShape setMaxScale(float scale) {
        this.maxScale = scale;
        return this;
    }

    public RippleShape setScaleInterpolator(Interpolator scaleInterpolator) {
        this.scaleInterpolator = scaleInterpolator;
        return this;
    }

    public RippleShape setStrokeWidth(int width) {
        this.paint.setStrokeWidth(width);
        return this;
    }

    public void update() {
        float ellapsedTime = (float) (System.currentTimeMillis() - this.startTime);
        // Progress is 0 at creation and 1 when the duration has elapsed.
        float progressTime = ellapsedTime / (float) this.duration;

        if (this.alphaInterpolator != null) {
            float alpha = this.alphaInterpolator.getInterpolation(progressTime);
            // Alpha falls as the interpolated value rises: with an AccelerateInterpolator at
            // progress 0.5 the value is 0.25, giving 255 - 63.75 = 191.
            int intAlpha = (int) (255 - (255 * alpha));
            this.paint.setAlpha(intAlpha);
        }

        if (this.scaleInterpolator != null) {
            // Scale grows from 1 to maxScale: maxScale 3 with a linear interpolator at progress
            // 0.5 gives 1 + 2 × 0.5 = 2.
            float s = this.maxScale - 1;
            float scale = this.scaleInterpolator.getInterpolation(progressTime);
            this.scale = 1 + (s * scale);
        }
    }
}
