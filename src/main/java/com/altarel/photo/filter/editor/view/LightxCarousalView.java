/*
 * A horizontal RecyclerView with LinearSnapHelper that accepts only BaseCarousalAdapter.
 * setAdapter passes the edgePadding read from XML to the adapter, has it compute the item width,
 * and only then attaches it. onBindViewHolder then gives each item's root layout that width.
 * Example: a 1080 px screen with 60 px padding gives 960 px items, and the first item is 975 px
 * with a 15 px leading padding.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;

import app.model.EditorAttrs;

/**
 * Horizontal snapping list whose items are sized from the screen width minus the edge padding.
 */
public class LightxCarousalView extends RecyclerView {
    private int edgePadding;

    public LightxCarousalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Reads the edge padding attribute and sets up a horizontal layout with snapping.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The dimension at index 0 of iconAttrs is the padding. Without attrs it stays 0, so
            // items span the full screen width.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, EditorAttrs.iconAttrs, 0, 0);
            edgePadding = (int) typedArray.getDimension(0, 0.0f);
            typedArray.recycle();
        }
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new androidx.recyclerview.widget.LinearSnapHelper().attachToRecyclerView(this);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // isInstance is false for null, so setAdapter(null) throws as well.
        if (BaseCarousalAdapter.class.isInstance(adapter)) {
            BaseCarousalAdapter adapter1 = (BaseCarousalAdapter) adapter;
            adapter1.setItemPadding(edgePadding);
            // The padding must be set before computeItemWidth runs, because the width is derived
            // from it.
            adapter1.computeItemWidth();

            super.setAdapter(adapter);
        } else {
            throw new IllegalArgumentException("Only BaseCarousalAdapter is allowed here");
        }
    }

    public static abstract class CarousalViewHolder extends RecyclerView.ViewHolder {
        ViewGroup rootLayout;

        public CarousalViewHolder(View itemView) {
            super(itemView);
            // Item layouts must contain a root_layout view, because binding resizes and pads it.
            rootLayout = itemView.findViewById(R.id.root_layout);
        }
    }

    public static abstract class BaseCarousalAdapter<VH extends CarousalViewHolder> extends RecyclerView.Adapter<VH> {
        /**
         * widthPixels is read only when computeItemWidth runs, not on each bind.
         */
        private DisplayMetrics displayMetrics;
        private int itemPadding;
        private int itemWidth;

        public BaseCarousalAdapter(DisplayMetrics displayMetrics) {
            this.displayMetrics = displayMetrics;
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            int width = itemWidth;

            /**
             * The first item gets extra leading padding.
             */
            if (position == 0) {
                width += itemPadding / 4;
                // Every other position clears the padding. This is needed because recycled holders
                // may have been bound at position 0 before.
                holder.rootLayout.setPadding(itemPadding / 4, 0, 0, 0);
            } else {
                holder.rootLayout.setPadding(0, 0, 0, 0);
            }


            // The current height is kept. The width is replaced by installing new plain
            // ViewGroup.LayoutParams.
            int height = holder.rootLayout.getLayoutParams().height;
            holder.rootLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }

        void setItemPadding(int itemPadding) {
            this.itemPadding = itemPadding;
        }

        void computeItemWidth() {
            itemWidth = displayMetrics.widthPixels - 2 * itemPadding;
        }
    }
}
