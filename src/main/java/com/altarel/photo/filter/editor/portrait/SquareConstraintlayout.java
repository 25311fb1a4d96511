package com.altarel.photo.filter.editor.portrait;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * ConstraintLayout measured with the width spec for both dimensions, so its height follows its
 * width.
 */
public class SquareConstraintlayout extends ConstraintLayout {


    public SquareConstraintlayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec); // This is the key that will make the width equivalent to its height
    }
}
