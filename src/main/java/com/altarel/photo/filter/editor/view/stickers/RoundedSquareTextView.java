/*
 * A text view whose drawing is clipped to a rounded rectangle and which can optionally measure
 * square. The corner radius and two square flags are read from RoundedSquareTextView attributes.
 * With square_width, the height follows the width constraint, and with square_height, the width
 * follows the height constraint.
 */
package com.altarel.photo.filter.editor.view.stickers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.R;

public class RoundedSquareTextView extends AppCompatTextView {

    /**
     * Zero unless set from XML, which clips to a plain rectangle.
     */
    private int cornerRadius = 0;
    private boolean squareWidth = false;
    private boolean squareHeight = false;
    public RoundedSquareTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        Path path = new Path();
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        path.addRoundRect(new RectF(0.0f, 0.0f, width, height), (float) cornerRadius, (float) cornerRadius, Path.Direction.CW);
        // REPLACE is used only below API 28, since newer platforms reject clip ops other than
        // intersect and difference.
        if (!Utils.isApi28OrAbove()) {
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        // Restores the save count taken before clipping, so the clip does not leak into later
        // drawing.
        canvas.restoreToCount(save);
    }

    public RoundedSquareTextView(Context context, AttributeSet attrs, int defaultStyleAttr) {
        super(context, attrs, defaultStyleAttr);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundedSquareTextView, 0, 0);
            cornerRadius = array.getDimensionPixelSize(R.styleable.RoundedSquareTextView_corner_radius, 0);
            squareWidth = array.getBoolean(R.styleable.RoundedSquareTextView_square_width,false);
            squareHeight = array.getBoolean(R.styleable.RoundedSquareTextView_square_height,false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // square_width is checked first, so it wins when both flags are set. For example, a width
        // spec of exactly 100px makes the height measure against exactly 100px too.
        if(squareWidth) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else if(squareHeight){
            // Both dimensions take the height constraint, so the width matches the height.
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
