/*
 * Sizes an image view to its drawable's width-to-height ratio. It reads the layout params to
 * decide which side is fixed, computes the other side with integer math and caps the result at the
 * max width or height. It falls back to normal measuring when there is no drawable or no positive
 * size comes out.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

public class AspectRatioImageView extends AppCompatImageView {
    public AspectRatioImageView(Context context,
                                AttributeSet attrs) {
        super(context, attrs);

        // FIT_XY stretches the drawable to fill the bounds, and onMeasure sizes those bounds to
        // the drawable's ratio.
        setScaleType(ScaleType.FIT_XY);
    }


    // Derives the missing dimension from the drawable's aspect ratio.
    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicHeight() > 0) {
            int w = getLayoutParams().width;
            int h = getLayoutParams().height;

            // Height is given, and width is 0, MATCH_PARENT, WRAP_CONTENT or 10000 and above, so
            // width follows height: a height of 300 with a 400x200 drawable gives 600.
            if (h != ViewGroup.LayoutParams.WRAP_CONTENT
                    && (w <= 0 || w >= 10000)) {
                if (w == ViewGroup.LayoutParams.WRAP_CONTENT
                        || h > 0 && h < 10000) {
                    if (h <= 0) {
                        h = MeasureSpec.getSize(heightMeasureSpec);
                    }

                    if (h > 0) {
                        w = (h * d.getIntrinsicWidth()) / d.getIntrinsicHeight();
                    }

                    // With a max width of 500, that 600 becomes 500 and the height is recomputed
                    // as 250.
                    if (w > getMaxWidth()) {
                        w = getMaxWidth();
                        h = (w * d.getIntrinsicHeight()) / d.getIntrinsicWidth();
                    }
                }
            } else {
                // Otherwise height follows the measured width: 1080 with a 400x200 drawable gives
                // 540.
                w = MeasureSpec.getSize(widthMeasureSpec);

                if (w > 0) {
                    h = (w * d.getIntrinsicHeight()) / d.getIntrinsicWidth();
                }

                if (h > getMaxHeight()) {
                    h = getMaxHeight();
                    w = (h * d.getIntrinsicWidth()) / d.getIntrinsicHeight();
                }
            }

            if (w > 0 && h > 0) {
                setMeasuredDimension(w, h);
            }
            else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
