/*
 * Builds the option lists for the blend editor's menus; each call creates a fresh list, with
 * labels read from the application's resources. The main menu holds eight entries in display
 * order, with a divider entry between the tool entries and the layer actions; the distort menu
 * holds the two flips and the distort tool.
 */
package com.altarel.photo.filter.editor.blend;

import android.content.Context;

import app.editor.options2.FilterOption;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.util.FilterCreater.OptionType;

import java.util.ArrayList;
import java.util.List;

public class BlendMenuItems {

    /**
     * The divider gets an empty label and -1 as its icon; it separates the five tool entries from
     * duplicate and delete.
     */
    public static List<FilterOption> getMainMenuItems() {

        Context context = BaseApplication.getInstance();
        List<FilterOption> items = new ArrayList<>();

        items.add(new FilterOption(OptionType.BLEND, context.getResources().getString(R.string.string_blend), R.drawable.ic_blend_mode));
        items.add(new FilterOption(OptionType.BLEND_ERASER, context.getResources().getString(R.string.string_creative_eraser), R.drawable.ic_blend_eraser));
        // Unlike optionLabel, which uses string_adjustment for this option in history toasts, the
        // menu shows string_tools_adjustment.
        items.add(new FilterOption(OptionType.ADJUSTMENT, context.getResources().getString(R.string.string_tools_adjustment), R.drawable.ic_blend_adjustment));
        items.add(new FilterOption(OptionType.TRANSFORM, context.getResources().getString(R.string.string_transform), R.drawable.ic_blend_transform));
        items.add(new FilterOption(OptionType.BLEND_CROP, context.getResources().getString(R.string.string_crop), R.drawable.ic_crop_unselected));
        items.add(new FilterOption(OptionType.DIVIDER_VIEW, "", -1));
        items.add(new FilterOption(OptionType.DUPLICATE, context.getResources().getString(R.string.duplicate), R.drawable.ic_blend_duplicate));
        items.add(new FilterOption(OptionType.DELETE_LAYER, context.getResources().getString(R.string.delete), R.drawable.ic_blend_delete));

        return items;
    }


    /**
     * Same pattern for the three distort options; their labels use the same strings that
     * optionLabel gives these options in history toasts.
     */
    public static  List<FilterOption> getDistortMenuItems() {

        Context context = BaseApplication.getInstance();
        List<FilterOption> filterOptions = new ArrayList<>();

        filterOptions.add(new FilterOption(OptionType.BLEND_H_FLIP, context.getResources().getString(R.string.string_h_flip), R.drawable.ic_blend_h_flip));
        filterOptions.add(new FilterOption(OptionType.BLEND_V_FLIP, context.getResources().getString(R.string.string_v_flip), R.drawable.ic_blend_v_flip));
        filterOptions.add(new FilterOption(OptionType.BLEND_DISTORT, context.getResources().getString(R.string.string_distort), R.drawable.selector_blend_distort));

        return filterOptions;
    }
}
