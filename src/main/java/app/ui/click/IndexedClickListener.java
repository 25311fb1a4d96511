package app.ui.click;

import android.view.View;

/**
 * The click listener a binding sets on its views: it tells the binding which of its views
 * (sourceId) was clicked.
 */
public final class IndexedClickListener implements View.OnClickListener {

    public interface IndexClickCallback {
        void onIndexClick(int sourceId, View view);
    }

    private final IndexClickCallback callback;
    private final int sourceId;

    public IndexedClickListener(IndexClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback.onIndexClick(sourceId, view);
    }
}
