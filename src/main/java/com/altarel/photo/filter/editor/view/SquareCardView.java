package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class SquareCardView extends CardView {
    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The width becomes the larger side and the height is kept. 100x150 measures as 150x150,
        // and 200x150 stays 200x150.
        setMeasuredDimension(height > width ? height : width, height);
    }
}
