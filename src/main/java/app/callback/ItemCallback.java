/*
 * Item events: click and long press with the View, and a checked change with its position.
 */
package app.callback;

import android.view.View;

public interface ItemCallback {
    void onItemClick(View view);
    void onItemLongPress(View view);
    void onItemChecked(View view, int position, boolean isChecked);
}
