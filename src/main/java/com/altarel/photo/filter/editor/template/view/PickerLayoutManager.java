/*
 * Linear layout manager that, once scrolling comes to rest, reports to a listener the child with
 * the largest vertical scale factor.
 */
package com.altarel.photo.filter.editor.template.view;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PickerLayoutManager extends LinearLayoutManager {
	public interface OnCenterItemListener {
		void onCenterItemSelected(View centerView);
	}
	private OnCenterItemListener listener;
	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		super.onLayoutChildren(recycler, state);
	}
	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		// Report the child with the largest vertical scale once scrolling is idle
		if (state == RecyclerView.SCROLL_STATE_IDLE && listener != null) {
			// The search starts from 0, so with scales 0.8, 1.0 and 0.8 index 1 is reported; if no
			// child has a scale above 0, child 0 is reported.
			float max = 0;
			int index = 0;
			for (int i = 0; i < getChildCount(); i++) {
				if (max < getChildAt(i).getScaleY()) {
					index = i;
					max = getChildAt(i).getScaleY();
				}
			}
			listener.onCenterItemSelected(getChildAt(index));
		}
	}
	protected PickerLayoutManager() {
		super(null);
	}
}
