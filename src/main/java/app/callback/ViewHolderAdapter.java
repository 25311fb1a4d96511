/*
 * Delegate contract for a RecyclerView adapter, generic over its ViewHolder type T. It creates a
 * holder for a view type, binds a holder by position (position comes first), and maps each
 * position to a view type.
 */
package app.callback;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderAdapter <T extends RecyclerView.ViewHolder> {
    T createViewHolder(ViewGroup parent, int viewType);
    void bindViewHolder(int position, T holder);
    int getItemViewType(int position);
}
