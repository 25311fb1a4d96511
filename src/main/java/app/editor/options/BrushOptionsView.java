/*
 * Extends the slider panel with a colour scroller, which is placed in the bottom area each time
 * the panel is built. The chosen colour lives in selectedColor. Picks in the scroller update it
 * first and are then passed on to the outer listener. reset returns it to the colour given at
 * construction.
 */
package app.editor.options;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.view.FillColorPicker;

/** The doodle brush panel: the slider rows with a colour scroller below them. */
public class BrushOptionsView extends SliderBoxView {
    private final int initialColor;
    private int selectedColor;
    private FillColorPicker.ColorSelectListener colorListener;
    private View colorScroller;

    public BrushOptionsView(Context context, ToolFragment fragment, int color) {
        super(context, fragment);
        initialColor = color;
        selectedColor = color;
    }

    /** Back to the colour the panel was opened with. */
    public void reset() {
        selectedColor = initialColor;
    }

    public int getDoodleSelectedColor() {
        return selectedColor;
    }

    /** The listener hears every colour picked in the scroller, after the panel has taken it. */
    public void setColorUpdatedListener(FillColorPicker.ColorSelectListener listener) {
        colorListener = listener;
    }

    /**
     * This has no effect until getPopulatedView has created the scroller.
     */
    public void setColorScrollerVisibility(boolean visible) {
        if (colorScroller != null) {
            colorScroller.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public View getPopulatedView() {
        // The parent removes all children and creates a fresh bottom view, so every call builds a
        // new scroller and colorScroller points at the newest one.
        View view = super.getPopulatedView();
        LinearLayout bottom = getBottomView();
        colorScroller = new FillColorPicker(getContext(), fragment).bind(new FillColorPicker.ColorSelectListener() {
            @Override
            public void onColorSelected(NamedKey namedColor) {
                // Color.parseColor throws IllegalArgumentException for a value it cannot parse,
                // and in that case the outer listener is not called.
                selectedColor = Color.parseColor(namedColor.value);
                if (colorListener != null) {
                    colorListener.onColorSelected(namedColor);
                }
            }
        }, selectedColor);
        bottom.addView(colorScroller);
        return view;
    }
}
