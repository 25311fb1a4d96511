/*
 * Forwards view management calls to the RecyclerView.LayoutManager given at construction: adding,
 * removing, recycling, measuring, laying out and scrolling child views. Most methods pass their
 * arguments straight through to that one manager. addAndMeasureView takes a view from the
 * recycler, attaches it and measures it in one step. The two margin getters add the child's
 * margins to the decorated measured size.
 */
package com.altarel.photo.filter.editor.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wrapper that forwards calls to a RecyclerView.LayoutManager.
 */
public class LayoutHelper {

    /**
     * The one delegate shared by every method; unscrapView is the only method that never touches
     * it.
     */
    private RecyclerView.LayoutManager layoutManager;

    public LayoutHelper(final RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void addView(final View child) {
        this.layoutManager.addView(child);
    }

    public void recycleAllViews(final RecyclerView.Recycler recycler) {
        this.layoutManager.removeAndRecycleAllViews(recycler);
    }

    public void removeAndRecycleView(final View child, final RecyclerView.Recycler recycler) {
        this.layoutManager.removeAndRecycleView(child, recycler);
    }

    public void removeView(final View child) {
        this.layoutManager.removeView(child);
    }

    public View getChildAt(final int index) {
        return this.layoutManager.getChildAt(index);
    }

    public int getChildCount() {
        return this.layoutManager.getChildCount();
    }

    public int getWidth() {
        return this.layoutManager.getWidth();
    }

    public int getHeight() {
        return this.layoutManager.getHeight();
    }

    // Obtains the view for the position from the recycler, adds it and measures it
    public View addAndMeasureView(final int currentPosition, final RecyclerView.Recycler recycler) {
        View itemView = recycler.getViewForPosition(currentPosition);

        layoutManager.addView(itemView);
        // Zero used width and height means the child is measured against all the space available,
        // with its margins and item decoration insets taken into account.
        layoutManager.measureChildWithMargins(itemView, 0, 0);

        return itemView;
    }

    public int getMeasuredHeightWithMargins(final View view) {
        // The cast throws if the child's layout params are not MarginLayoutParams;
        // RecyclerView.LayoutParams extends that class, so children attached through a
        // RecyclerView pass.
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Example: a decorated measured height of 100 with top margin 8 and bottom margin 8 gives
        // 116.
        return layoutManager.getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
    }

    public int getMeasuredWidthWithMargins(final View view) {
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return layoutManager.getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
    }

    public int getDecoratedMeasuredWidth(final View view) {
        return this.layoutManager.getDecoratedMeasuredWidth(view);
    }

    public int getPaddingEnd() {
        return this.layoutManager.getPaddingEnd();
    }

    public void layoutDecorated(final View child, final int left, final int top, final int right,
                  final int bottom) {
        this.layoutManager.layoutDecorated(child, left, top, right, bottom);
    }

    public void scrollToPosition(final int position) {
        this.layoutManager.scrollToPosition(position);
    }

    public void scrollBy(final int amount) {
        // Only shifts children that are already attached, along the horizontal axis; no views are
        // added or removed here.
        this.layoutManager.offsetChildrenHorizontal(amount);
    }

    public void unscrapView(final View view, final RecyclerView.Recycler recycler) {
        // Hands the view to the recycler through recycleView alone; the layout manager is not
        // called.
        recycler.recycleView(view);
    }

    public void removeAllViews() {
        this.layoutManager.removeAllViews();
    }

    public void detachAndScrapAttachedViews(final RecyclerView.Recycler recycler) {
        this.layoutManager.detachAndScrapAttachedViews(recycler);
    }

    public void requestLayout() {
        this.layoutManager.requestLayout();
    }

    public void dispatchLayoutState(final RecyclerView.State state) {
        // Forwards to onLayoutCompleted, so callers pass the same State they were given for the
        // layout pass.
        this.layoutManager.onLayoutCompleted(state);
    }
}
