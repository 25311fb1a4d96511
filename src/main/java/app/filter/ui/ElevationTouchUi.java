/*
 * Draws a dragged RecyclerView row lifted above its siblings and restores it afterwards, serving
 * as the drawing hooks of an item touch helper. While the row is active, onDrawOver raises its
 * elevation once, saves the old value in a view tag, and moves the row by the drag offsets.
 * clearView puts the saved elevation back, empties the tag and zeroes the translation. The tag is
 * the only state, so the one shared instance can serve any row.
 */
package app.filter.ui;

import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchUIUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;

class ElevationTouchUi implements ItemTouchUIUtil {
    static final ItemTouchUIUtil INSTANCE = new ElevationTouchUi();

    /**
     * Returns the highest elevation among the other children, never below 0. Siblings at 2 and 4
     * give 4; a list holding only the reference view gives 0.
     */
    private static float findMaxElevation(RecyclerView recyclerView, View referenceView) {
        int childCount = recyclerView.getChildCount();
        float maxElevation = 0.0f;

        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            if (child != referenceView) {
                float childElevation = ViewCompat.getElevation(child);
                if (childElevation > maxElevation) {
                    maxElevation = childElevation;
                }
            }
        }
        return maxElevation;
    }

    @Override
    public void clearView(View view) {
        // Elevation exists only from API 21, so older devices only get their translation reset.
        if (Build.VERSION.SDK_INT >= 21) {
            Object previousElevation = view.getTag(R.id.item_touch_helper_previous_elevation);
            if (previousElevation instanceof Float) {
                ViewCompat.setElevation(view, (Float) previousElevation);
            }
            view.setTag(R.id.item_touch_helper_previous_elevation, null);
        }
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
    }

    @Override
    public void onSelected(View view) {
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isExtensionActive) {
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Apply elevation when view becomes active (currently being dragged)
        if (Build.VERSION.SDK_INT >= 21 && isCurrentlyActive) {
            Object previousElevation = view.getTag(R.id.item_touch_helper_previous_elevation);
            // A null tag means this drag has not lifted the row yet. Later frames skip this block,
            // so the saved value stays the original elevation; siblings at 4 lift the row to 5.
            if (previousElevation == null) {
                // Store previous elevation and set new elevation higher than other items
                Float originalElevation = ViewCompat.getElevation(view);
                float maxElevation = findMaxElevation(recyclerView, view);
                ViewCompat.setElevation(view, maxElevation + 1.0f);
                view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
            }
        }

        // Apply translation for drag
        view.setTranslationX(dX);
        view.setTranslationY(dY);
    }
}
