/*
 * A ConstraintLayout whose onMeasure delegates to the superclass and keeps the size that
 * ConstraintLayout measured, so it sizes and places children exactly as its parent class does.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class LanguageConstraintLayout extends ConstraintLayout {

    public LanguageConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
    }
}
