/*
 * Sets the gaps around each cell of a grid list so that every column ends up the same width. An
 * item's column is its adapter position modulo spanCount. When includeEdge is true, each cell also
 * gets outer edges and a top gap. When it is false, gaps go only between cells and between rows.
 */
package app.editor.layout;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration
{
	/**
	 * This is the divisor for every offset, so it must not be zero.
	 */
	private int spanCount;
	private int spacing;
	private boolean includeEdge;
	private boolean enabled = true;

	public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge)
	{
		this.spanCount = spanCount;
		this.spacing = spacing;
		this.includeEdge = includeEdge;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		// When disabled, outRect is left as passed in.
		if (!enabled)
			return;
		int position = parent.getChildAdapterPosition(view); // item position
		int column = position % spanCount; // item column

		// Take spanCount 3 and spacing 30. Columns 0, 1 and 2 get left 30, 20, 10 and right 10,
		// 20, 30. Each inner gap is 10+20 or 20+10, which is 30, and both outer edges are 30.
		if (includeEdge)
		{
			outRect.left = spacing - column * spacing / spanCount;
			outRect.right = (column + 1) * spacing / spanCount;

			outRect.top = spacing; // item top
		}
		else
		{
			// Take spanCount 3 and spacing 30. The lefts are 0, 10, 20 and the rights are 20, 10,
			// 0. Each inner gap is still 30, and the outer edges are 0.
			outRect.left = column * spacing / spanCount;
			outRect.right = spacing - (column + 1) * spacing / spanCount;

			// Items in the first row get no top gap, so row gaps appear only between rows.
			if (position >= spanCount)
				outRect.top = spacing; // item top
		}
	}
}
