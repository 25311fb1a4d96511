/*
 * Draws a row of resolution labels spread evenly across the view width, with one label per step of
 * a seek bar. The label at currentPosition is drawn bold and white, and the others are semibold
 * grey. setMax picks the label set and setCurrentSeekBarPosition picks the highlight. Paints are
 * built in onSizeChanged only once both sides are positive, so onDraw draws nothing before the
 * first non-empty layout.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;


import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.colorpicker.DrawableBitmapHelper;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

public class ResolutionLabelView extends View
{
	private Paint textPaint;
	private Paint titlePaint;

	private int viewWidth;
	private int viewHeight;
	private String[] labels;
	private int currentPosition = 0;

	/**
	 * Starts at 14 and is replaced in initPaints by 14sp converted to pixels.
	 */
	int textSize = 14;

	Paint accentPaint = new Paint();


	/**
	 * Labels past this index are checked against the purchase state when drawn.
	 */
	int proStartIndex = 2;

	public ResolutionLabelView(Context context)
	{
		super(context);
	}

	private void initPaints()
	{
		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		this.textPaint.setTextSize(textSize);
		this.textPaint.setColor(getResources().getColor(R.color.white));


		this.titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.titlePaint.setTextSize(textSize);
		this.titlePaint.setColor(getResources().getColor(R.color.white));
		this.titlePaint.setStyle(Paint.Style.FILL);
		accentPaint.setStyle(Paint.Style.FILL);
		accentPaint.setColor(getResources().getColor(R.color.colorAccent));

		int w = Utils.dpToPixelsApp(28);
		DrawableBitmapHelper.drawableToBitmap(getResources().getDrawable(R.drawable.ic_pro_export), w, (int) (72 * w / 116f));


	}

	public int getCurrentSeekBarPosition()
	{
		return currentPosition;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Once the paints exist, labels must already have been set through setMax.
		if(this.textPaint != null)
		{
			int maxIndex = labels.length - 1;

			this.textPaint.setColor(getResources().getColor(R.color.generic_text_color));

			// The labels' baseline sits at four of these units, which is 20dp.
			int unit = Utils.dpToPixelsApp(5);
			Utils.dpToPixelsApp(2);
			for(int i = 0; i <= maxIndex; i++)
			{
				// Label i is anchored at i/maxIndex of the width. The first is left-aligned, the
				// last ends at the right edge, and the others are centered. With 4 labels on a
				// 300px view, the anchors are 0, 100, 200 and 300, and "720p" starts at 200 minus
				// half its width.
				float xVal = (float) i / maxIndex;
				xVal *= viewWidth;

				String text = labels[i];
				if(i > 0)
				{
					float  w = this.textPaint.measureText(text);
					if(i == maxIndex)
					{
						xVal -= w;
					}
					else
					{
						xVal -= w/2;
					}
				}

				if(i == currentPosition)
				{
					this.textPaint.setColor(getResources().getColor(R.color.white));
					this.textPaint.setTypeface(FontUtils.getBoldFont());
				}
				else
				{
					this.textPaint.setColor(getResources().getColor(R.color.grey_color_pro));
					this.textPaint.setTypeface(FontUtils.getSemiboldFont());

				}
				// The size is set again on each pass, together with the per-label color and
				// typeface.
				this.textPaint.setTextSize(textSize);

				if(i > proStartIndex && !PurchaseManager.getInstance().hasPurchased())
				{
					canvas.drawText(text, xVal , unit*4, this.textPaint);
				}
				else
					canvas.drawText(text, xVal , unit*4, this.textPaint);


			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		viewHeight = h;
		viewWidth = w;

		// Paints are rebuilt on every positive resize.
		if(viewWidth > 0 && viewHeight > 0)
			initPaints();
	}

	public void setCurrentSeekBarPosition(int position)
	{
		currentPosition = position;
	}

	/**
	 * A max of 2 to 5 gives max + 1 labels. Any other value leaves the labels as they were.
	 */
	public void setMax(int max)
	{
		if (max == 5)
			labels = new String[]{"360p", "480p", "720p", "1080p", "1440p", "4K"};
		else if (max == 4)
			labels = new String[]{"360p", "480p", "720p", "1080p", "1440p"};
		else if (max == 3)
			labels = new String[]{"360p", "480p", "720p", "1080p"};
		else if (max == 2)
			labels = new String[]{"360p", "480p", "720p"};
	}
}
