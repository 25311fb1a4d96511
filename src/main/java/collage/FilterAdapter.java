/*
 * Binds the aspect list. Each row is a FormatView that shows the filter's name, is sized from its
 * type and CollageTool.scale, and is highlighted when its type equals the tool's selectedType.
 * Taps go to a FilterClickListener holding this adapter, which updates the tool and rebinds
 * through the shared CountedAdapter. applyFilter is the path for types that listener does not
 * handle itself.
 */
package collage;

import app.adapter.CountedAdapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.ViewHolderAdapter;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.protools.view.FormatView;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.ArrayList;

class FilterAdapter implements ViewHolderAdapter {
    final ArrayList items;
    final CollageTool collageTool;
    final CountedAdapter countedAdapter;

    FilterAdapter(CollageTool collageTool, ArrayList items, CountedAdapter countedAdapter) {
        this.collageTool = collageTool;
        this.items = items;
        this.countedAdapter = countedAdapter;
    }

    /**
     * Invalidates the drawing view if one exists, then calls refreshCollage, which rebuilds it
     * through getOverlappingView.
     */
    final void applyFilter(FilterCreater.FilterType selectedType) {
        FilterCreater.FilterType corp = FilterCreater.FilterType.TRANSFORM_CROP_CUSTOM;
        FormatView.getAspectRatio(selectedType, collageTool.scale);
        if (collageTool.collageView != null) {
            collageTool.collageView.invalidate();
        }
        collageTool.refreshCollage(selectedType);
    }

    @Override
    public void bindViewHolder(int i, RecyclerView.ViewHolder viewHolder) {
        Filters.Filter filter = (Filters.Filter) items.get(i);
        FormatView formatView = (FormatView) viewHolder.itemView;
        formatView.setTextColorList(collageTool.getContext().getResources().getColorStateList(R.color.selector_text_export_pro));
        formatView.setTitle(filter.getName());
        formatView.setImageVisibility(View.GONE);
        formatView.setFormatVisibility(View.VISIBLE);
        formatView.updateLayoutSize(filter.getFilterType(), collageTool.scale);
        // Focus and text colours are both keyed to selectedType, so after a tap only a rebind is
        // needed to move the highlight.
        formatView.setFocus(filter.getFilterType() == collageTool.selectedType);
        formatView.setTextColorList(collageTool.getContext().getResources().getColorStateList((filter.getFilterType() == collageTool.selectedType) ? R.color.color_selected : R.color.color_default));
        formatView.setTag(filter);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        FormatView formatView = new FormatView(collageTool.getContext());
        formatView.setEnabled(true);
        // Fixes the ratio preview at 28dp and the row container at 48dp, both converted to pixels.
        formatView.setFormatHeight(Utils.dpToPixelsApp(28));
        formatView.findViewById(R.id.container).getLayoutParams().height = Utils.dpToPixelsApp(48);
        formatView.setOnClickListener(new FilterClickListener(this));
        // CollageViewHolder is an inner class of CollageTool, so it needs the tool instance.
        return collageTool.new CollageViewHolder(formatView);
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }
}
