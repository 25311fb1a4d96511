/*
 * Card view whose height is its measured width divided by an aspect ratio, so changing the ratio
 * reshapes the card on the next layout.
 */
package com.altarel.photo.filter.editor.template.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class AspectCardView extends CardView {
	/* class instance variables */
	private float aspectRatio = 1;
	/* constructors */
	public AspectCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/* instance method */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		// The default ratio 1 gives a square; a ratio of 2 on a 300 px width gives a 150 px
		// height.
		int height = (int) (width / aspectRatio);

		setMeasuredDimension(width, height);
	}
	public void setmAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
		requestLayout();
	}
}
