/*
 * Smooth-scrolls a RecyclerView so the target item ends up centered in the visible box, moving at
 * a fixed speed per pixel.
 */
package app.filters;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller that brings the target view to the center of the box.
 */
public class CenterSmoothScroller extends LinearSmoothScroller {

    public CenterSmoothScroller(Context context) {
        super(context);
    }


    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return 0.08f;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Moves the view's center onto the box's center: a box of 0..100 and a view at 10..30 give
        // 50 - 20 = 30.
        return (boxStart + (boxEnd - boxStart) / 2) -
                (viewStart + (viewEnd - viewStart) / 2);
    }
}
