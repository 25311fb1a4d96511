/*
 * Stand-in for com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView, a list library that no
 * registry serves: a SwipeRefreshLayout holding one RecyclerView, with the list calls passed on to
 * it and its padding applied to the list.
 */
package com.recyclercontrols.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshRecyclerView extends SwipeRefreshLayout {
    private final RecyclerView recyclerView;

    public SwipeRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setClipToPadding(false);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    public void stopRefreshing() {
        setRefreshing(false);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (recyclerView == null) {
            super.setPadding(left, top, right, bottom);
        } else {
            recyclerView.setPadding(left, top, right, bottom);
        }
    }
}
