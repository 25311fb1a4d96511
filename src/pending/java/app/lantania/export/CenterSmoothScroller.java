/*
 * A RecyclerView smooth scroller that moves a target view until its center lines up with the
 * center of the visible box, at a fixed speed.
 */
package app.lantania.export;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class CenterSmoothScroller extends LinearSmoothScroller {

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics dm)
    {
        // A fixed 0.35 ms per pixel, whatever the screen density.
        return 0.35F;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // The difference between the two midpoints. A box of 0–1000 and a view at 1200–1400 give
        // 500 - 1300 = -800. snapPreference is ignored.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }

    public CenterSmoothScroller(Context context) {
        super(context);
    }
}
