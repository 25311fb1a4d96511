/*
 * Drives a RecyclerView whose item count is kept here, while view types, holder creation and
 * binding come from a ViewHolderAdapter delegate set through setData. The count setters differ
 * only in how they notify: setItemCount and setData notify nothing, refreshCount and resetCount
 * trigger a full refresh, and changeCount reports an append when the count grows. When a
 * TabCallback is set, binding the last position also reports the current count to it.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.TabCallback;
import app.callback.ViewHolderAdapter;

public class CountedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int itemCount;
    private ViewHolderAdapter delegate;
    private TabCallback listener;

    public int getCount() {
        return itemCount;
    }


    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setListener(TabCallback listener) {
        this.listener = listener;
    }

    public void setData(int itemCount, ViewHolderAdapter delegate) {
        this.itemCount = itemCount;
        this.delegate = delegate;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Falls through to RecyclerView's default, which reports no stable ID.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Requires setData to have run first; a null delegate throws NullPointerException here, in
     * binding and in holder creation.
     */
    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    public void refreshCount(int itemCount) {
        this.itemCount = itemCount;
        notifyDataSetChanged();
    }

    public void resetCount(int itemCount) {
        this.itemCount = itemCount;
        notifyDataSetChanged();
    }

    /**
     * On growth, only the new tail is reported as inserted: going from 5 to 8 reports start 5 and
     * count 3. Shrinking or an equal count does a full refresh.
     */
    public void changeCount(int itemCount) {
        int currentCount = this.itemCount;
        if(currentCount < itemCount) {
            int insertCount = itemCount - currentCount;
            this.itemCount = itemCount;
            notifyItemRangeInserted(itemCount - insertCount, insertCount);
        } else {
            this.itemCount = itemCount;
            notifyDataSetChanged();
        }
    }

    /**
     * Binding the last position, for example position 4 of 5, calls onTabSelected(5); this happens
     * on every rebind of that position, not just once.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(listener != null) {
            boolean isOneTabRemaining = position == getCount() - 1;
            if(isOneTabRemaining) {
                listener.onTabSelected(getCount());
            }
        }

        delegate.bindViewHolder(position, holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegate.createViewHolder(parent, viewType);
    }



    /**
     * Plain holder that keeps its item view in a private field.
     */
    public static class CountedViewHolder extends RecyclerView.ViewHolder {
        private View view;

        public CountedViewHolder(View itemView) {
            super(itemView);

            view = itemView;
        }

    }
}
