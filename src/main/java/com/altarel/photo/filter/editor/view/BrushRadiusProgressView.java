/*
 * Draws a brush size preview: a translucent dark rounded rectangle filling the view, with a filled
 * accent circle centred in it that grows with the stored radius.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.util.Utils;

public class BrushRadiusProgressView extends View {

    private Context context = null;
    private Paint backgroundPaint;
    private Paint circlePaint;

    /**
     * Brush size in the caller's units, converted to a circle size in onDraw.
     */
    private int radius = 5;

    public BrushRadiusProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushRadiusProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();

    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(context.getResources().getColor(R.color.black_alpha_80));

        circlePaint = new Paint();
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(context.getResources().getColor(R.color.colorAccent_alpha_70));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 10, 10, backgroundPaint);
        // The circle radius in dp is (int)(radius * 0.35 + 5), so the default 5 gives 6 dp and 100
        // gives 40 dp. The centre uses integer division, so odd sizes round down.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (Utils.dpToPixelsWithContext(context, (int) (radius * 0.35f + 5f))), circlePaint);
    }

    /**
     * Only stores the value; the circle changes the next time the view is drawn.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }
}
