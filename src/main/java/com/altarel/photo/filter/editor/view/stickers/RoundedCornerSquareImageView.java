/*
 * A square image view whose drawing is clipped to a rounded rectangle that covers the whole
 * canvas. Square measuring comes from SquareImageView, and the corner radius in pixels comes from
 * the RoundedCornerView corner_radius attribute.
 */
package com.altarel.photo.filter.editor.view.stickers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.R;

public class RoundedCornerSquareImageView extends SquareImageView {

    /**
     * Kept only when there are no attributes; with attributes a missing corner_radius gives 0,
     * which means square corners.
     */
    private int cornerRadius = 8;
    public RoundedCornerSquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Restoring to this save count after drawing undoes the clips, so later drawing on the
        // canvas is not clipped.
        int save = canvas.save();
        Path path = new Path();
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        path.addRoundRect(new RectF(0.0f, 0.0f, width, height), (float) cornerRadius, (float) cornerRadius, Path.Direction.CW);
        // REPLACE is used only below API 28, because newer platforms reject clip ops other than
        // intersect and difference.
        if (!Utils.isApi28OrAbove()) {
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        // Intersects the current clip with the rounded path; on older levels the REPLACE above
        // leaves the clip as just the path.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

    public RoundedCornerSquareImageView(Context context, AttributeSet attrs, int defaultStyleAttr) {
        super(context, attrs, defaultStyleAttr);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerView, 0, 0);
            cornerRadius = array.getDimensionPixelSize(R.styleable.RoundedCornerView_corner_radius, 0);
        }
    }
}
