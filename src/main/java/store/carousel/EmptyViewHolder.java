/*
 * Wraps a view in a holder with no child references or listeners.
 */
package store.carousel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View v) {
        super(v);
    }
}
