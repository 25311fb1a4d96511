package app.design;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * This class is used to define space between list grid items
 *
 */

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int left;
    private int top;
    private int right;
    private int bottom;

    /**
     * This class is used to define space between list grid items
     */
    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Every item gets the right, top and bottom offsets. Left is applied once, so neighbours are
     * separated by the right offset alone.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.right = right;
        outRect.bottom = bottom;
        outRect.top = top;

        // Add left margin only for the first item
        if (parent.getChildAdapterPosition(view) == 0) {

            outRect.left = left;

        }
    }
}
