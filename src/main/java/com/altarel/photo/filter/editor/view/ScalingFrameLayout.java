/*
 * Frame layout that can draw at a chosen scale. When given a width-to-height ratio, it measures
 * itself to the largest size of that ratio that fits the space offered. setScale only triggers a
 * redraw, while setRatio triggers a new measure.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ScalingFrameLayout extends FrameLayout {

    private float scale = 1.0F;

    private float ratio = 0.0F;

    public ScalingFrameLayout(Context context) {
        super(context);

        // A ViewGroup skips onDraw by default, so every constructor makes this call for the scaled
        // onDraw to run.
        setWillNotDraw(false);
    }

    public float getScale() {
        return scale;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.scale(scale, scale);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(ratio!=0){
            int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            // Ratio is width over height. With 1000x800 offered and ratio 1.5, the height 1000/1.5
            // = 667 fits, giving 1000x667. With ratio 0.5 the height 2000 does not fit, so the
            // width becomes 800*0.5 = 400, giving 400x800.
            float suggestedHeightRatio=maxWidth / ratio;
            float suggestedWidthRatio= maxHeight*ratio;
            if(suggestedHeightRatio<maxHeight){
                maxHeight=Math.round(suggestedHeightRatio) ;
            }
            else {
                maxWidth=Math.round(suggestedWidthRatio);
            }
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY));
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }


    }

    public void setRatio(float ratio){
        this.ratio=ratio;
        requestLayout();
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    public ScalingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public ScalingFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setWillNotDraw(false);
    }
}
