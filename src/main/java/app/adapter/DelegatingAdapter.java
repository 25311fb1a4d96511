/*
 * Backs a RecyclerView whose item count is held here, while view types, holder creation and
 * binding are handed to the ViewHolderAdapter set through setData. updateCount does a full
 * refresh, insertItem reports a single insertion, and setData notifies nothing. A TabCallback,
 * when set, is told the count whenever the last position is bound.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.TabCallback;
import app.callback.ViewHolderAdapter;

public class DelegatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int itemCount;
    private ViewHolderAdapter delegate;
    private TabCallback listener;

    public int getCount() {
        return itemCount;
    }

    public void setListener(TabCallback listener) {
        this.listener = listener;
    }

    public void setData(int itemCount, ViewHolderAdapter delegate) {
        this.itemCount = itemCount;
        this.delegate = delegate;
    }


    public void updateCount(int itemCount) {
        this.itemCount = itemCount;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    /**
     * The caller passes both the new total and the inserted index, for example going from 4 to 5
     * items with the new one at 2. The total has to grow by exactly one to match the single-item
     * notification.
     */
    public void insertItem(int itemCount, int position) {
        this.itemCount = itemCount;
        notifyItemInserted(position);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding position count - 1 calls onTabSelected with the full count, for example 7 when
        // position 6 is bound.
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


    public static class DelegateViewHolder extends RecyclerView.ViewHolder {
        private View view;

        public DelegateViewHolder(View itemView) {
            super(itemView);

            view = itemView;
        }

    }
}
