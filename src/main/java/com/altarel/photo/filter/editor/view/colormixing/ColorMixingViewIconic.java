/*
 * Draws a rounded bar filled with a horizontal gradient between two colours, used as a preview of
 * the colour-mix settings. Layout places a start handle at the bar's left edge and an end handle
 * at its right edge. setColors moves the handles by fractions of the bar width, and onDraw turns
 * their positions into gradient stop ratios.
 */
package com.altarel.photo.filter.editor.view.colormixing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.altarel.photo.filter.editor.util.Utils;

public class ColorMixingViewIconic extends View {


    private PointF startPoint;
    private PointF endPoint;
    private PointF startBase;
    private PointF endBase;
    private Paint paint;

    private int viewWidth;
    private int viewHeight;
    private int viewSize;

    private int startColor = Color.BLUE;  // 0xFF0000FF
    private int endColor = Color.YELLOW;  // 0xFFFFFF00

    /**
     * The usable width inside the padding; handle fractions are multiplied by it.
     */
    private int gradientWidth;
    private int halfHeight;
    private int barHeight;
    private Context context;

    public ColorMixingViewIconic(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        final int lineWidth = Utils.dpToPixelsWithContext(context, 4);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
    }

    /**
     * Stores the colours and moves each handle to its base plus a fraction of the bar width; with
     * a 300 px bar and startPoint 0.2, the start handle sits 60 px right of its base. Before the
     * first layout the handles are null, so only the colours change.
     */
    public void setColors(int startColor, int endColor, float startPoint, float endPoint, float sampleWidth) {
        this.startColor = startColor;
        this.endColor = endColor;
        // Reposition the start and end handles
        if (this.startPoint != null) {
            this.startPoint.x = startBase.x + gradientWidth * startPoint;
        }
        if (this.endPoint != null) {
            this.endPoint.x = endBase.x + gradientWidth * endPoint;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path clipPath = new Path();
        final int radius = Utils.dpToPixelsWithContext(getContext(), 8);
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, (float) viewWidth, (float) viewHeight), radius, radius, Path.Direction.CW);
        clipPath.close();
        int restoreTo = canvas.save();
        canvas.clipPath(clipPath);
        canvas.restoreToCount(restoreTo);


        super.dispatchDraw(canvas);
    }

    /**
     * Fills the padded rounded rectangle with the solid start colour up to the start handle, a
     * blend between the two handles, and the solid end colour after the end handle; it relies on
     * onSizeChanged having created the handle points.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float startR = Color.red(startColor);
        float startG = Color.green(startColor);
        float startB = Color.blue(startColor);
        float endR = Color.red(endColor);
        float endG = Color.green(endColor);
        float endB = Color.blue(endColor);

        float startX = startPoint.x;
        float endX = endPoint.x;
        float startBaseY = startBase.y;

        int halfBarHeight = barHeight / 2;

        // Draw the gradient bar
        Path clipPath = new Path();
        final int radius = Utils.dpToPixelsWithContext(getContext(), 8);
        clipPath.reset();
        clipPath.addRoundRect(new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + viewWidth, getPaddingTop() + viewHeight),
                radius, radius, Path.Direction.CW);
        clipPath.close();
        final int restoreTo = canvas.save();

        paint.setStyle(Paint.Style.FILL);
        // Both ratios are measured from the left base, so a handle at the base gives 0 and one at
        // the right edge gives 1.
        float startRatio = (startPoint.x - startBase.x) / (float) gradientWidth;
        float endRatio = (endPoint.x - startBase.x) / (float) gradientWidth;
        // A ratio above 1 is shifted down by 1, so 1.25 becomes 0.25.
        if (endRatio > 1.0) {
            endRatio = (float) (endRatio - 1.0);
        }

        paint.setShader(new LinearGradient(
                getPaddingLeft(), getPaddingTop(), getPaddingLeft() + viewWidth, getPaddingTop(),
                new int[]{startColor, startColor, endColor, endColor},
                new float[]{0f, startRatio, endRatio, 1.0f},
                Shader.TileMode.CLAMP
        ));
        canvas.drawPath(clipPath, paint);
        canvas.restoreToCount(restoreTo);
    }

    /**
     * Recomputes the padded size and resets both handles to their bases at the vertical middle, so
     * any earlier handle positions are lost on resize.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        final float paddedViewWidth = w - (getPaddingLeft() + getPaddingRight());
        final float paddedViewHeight = h - (getPaddingTop() + getPaddingBottom());

        viewWidth = (int) paddedViewWidth;
        viewHeight = (int) paddedViewHeight;
        viewSize = viewHeight;

        // The bar fills the whole padded height.
        barHeight = viewSize;
        halfHeight = viewSize / 2;
        int smallSquare = halfHeight * 2 / 3;
        gradientWidth = viewWidth;
        startPoint = new PointF(
                getPaddingLeft(),
                getPaddingTop() + (viewSize / 2));
        startBase = new PointF(
                getPaddingLeft(),
                getPaddingTop() + (viewSize / 2));
        endPoint = new PointF(
                getPaddingLeft() + gradientWidth,
                getPaddingTop() + (viewSize / 2));
        endBase = new PointF(
                getPaddingLeft() + gradientWidth,
                getPaddingTop() + (viewSize / 2));
    }
}
