/*
 * Shows a horizontal RecyclerView whose item count equals the length of an int array and whose
 * items are made and bound by a ViewHolderAdapter. Callers set the data list, item adapter and
 * padding in dp, then call getPopulatedView, which applies the padding and attaches a new
 * CountedAdapter on each call.
 */
package com.altarel.photo.filter.editor.view;

import app.adapter.CountedAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ViewHolderAdapter;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.Objects;

public class HorizontalFilterScroller extends BaseToolView2 {
    private CountedAdapter adapter;
    private RecyclerView recyclerView;
    private int[] dataList;
    private ViewHolderAdapter itemListener;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private LayoutInflater inflater;
    private View rootView;

    public HorizontalFilterScroller(Context context, ToolFragment toolFragment) {
        this(context, toolFragment, null);
    }

    public HorizontalFilterScroller(Context context, ToolFragment toolFragment, AttributeSet attributeSet) {
        this(context, toolFragment, attributeSet, 0);
    }

    /**
     * The context must be an EditorBaseActivity; the layout is inflated into this view, so
     * rootView is this view itself.
     */
    public HorizontalFilterScroller(Context context, ToolFragment toolFragment, AttributeSet attributeSet, int i) {
        super(context, toolFragment, attributeSet, i);
        activity = (EditorBaseActivity) context;
        inflater = LayoutInflater.from(activity);
        rootView = inflater.inflate(R.layout.custom_horizontal_scroller, this);
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    /**
     * The adapter gets only the array length and the item adapter, not the values.
     */
    private void setupRecyclerView() {
        adapter = new CountedAdapter();
        adapter.setData(dataList.length, itemListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View getPopulatedView() {
        // Throws NullPointerException if setDataList was never called; an empty array passes and
        // shows no items.
        Objects.requireNonNull(dataList, "Data List can not be empty");
        // Padding is stored in dp and converted here; with clipToPadding off, items scroll through
        // the padding area.
        recyclerView.setPadding(Utils.dpToPixelsApp(paddingLeft), Utils.dpToPixelsApp(paddingTop), Utils.dpToPixelsApp(paddingRight), Utils.dpToPixelsApp(paddingBottom));
        recyclerView.setClipToPadding(false);
        setupRecyclerView();
        return rootView;
    }

    /**
     * Does nothing before getPopulatedView has created the adapter.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Values are in dp and take effect on the next getPopulatedView call.
     */
    public void setListPadding(int pl, int pt, int pr, int pb) {
        paddingLeft = pl;
        paddingRight = pr;
        paddingTop = pt;
        paddingBottom = pb;
    }

    public void setDataList(int[] newDataList) {
        dataList = newDataList;
    }

    public void setIAddListItemView(ViewHolderAdapter adapter) {
        itemListener = adapter;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

}
