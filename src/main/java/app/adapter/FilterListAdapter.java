/*
 * Shows filter groups as an expandable list of group headers and filter children. It tracks one
 * selected group, one selected child index within that group, and the type of the most recently
 * clicked group. A group click expands that group, collapses other expanded groups of a different
 * type, and scrolls to it; a child click records the selection and reports it to the FilterHost.
 * Child thumbnails come through FilterThumbnailCache, either rendered from the source bitmap with
 * a GPUImage filter from the host or taken from a drawable resource. Each selection change rebinds
 * the whole list so selection styling and margins stay current.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.FilterHost;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.managers.FilterThumbnailCache;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class FilterListAdapter extends com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter<FilterListAdapter.FilterGroupViewHolder, FilterListAdapter.FilterViewHolder> implements View.OnClickListener {


    private FilterHost callback;
    private Context context;
    private LayoutInflater inflater;
    private Bitmap sourceBitmap;
    private FilterThumbnailCache thumbnailLoader;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ArrayList<Filters> filters;

    private Filters selectedFilter;
    private FilterCreater.FilterType selectedType;
    private int selectedPosition;

    /**
     * The list must hold at least one group. The first group becomes the initial selection with
     * child index 0, and an empty list throws IndexOutOfBoundsException.
     */
    public FilterListAdapter(Context context, FilterHost iFilterUpdateCallback, Bitmap bmp, ArrayList<Filters> allFilters) {
        super(allFilters);
        this.context = context;
        this.callback = iFilterUpdateCallback;
        inflater = LayoutInflater.from(context);
        sourceBitmap = bmp;
        thumbnailLoader = new FilterThumbnailCache();
        // The cache is initialised here, before any child binding can call loadThumbnail.
        thumbnailLoader.initCache();
        filters = allFilters;
        selectedFilter = allFilters.get(0);
        selectedType = allFilters.get(0).getFilterType();
        selectedPosition = 0;


    }


    /**
     * Collapses every expanded group whose type differs from groupFilter,
     * then expands groupFilter. Groups sharing groupFilter's type are never collapsed here.
     */
    private void selectFilter(Filters groupFilter) {
        if (filters != null) {
            for (int count = 0; count < filters.size(); count++) {
                Filters filters = this.filters.get(count);
                if (isGroupExpanded(filters)) {
                    if (filters.getFilterType() != groupFilter.getFilterType()) {
                        collapseGroup(filters);
                    }
                }
            }
        }
        expandGroup(groupFilter);
    }

    private void scrollToFilter(Filters selectedFilter) {
        if (this.filters != null) {
            int scroll = 0;
            // Finds the first group that shares the selected group's type; if none matches, scroll
            // stays 0. The group index i is the value passed to the layout manager as the
            // position.
            for (int i = 0; i < this.filters.size(); i++) {
                if (this.filters.get(i).getFilterType() == selectedFilter.getFilterType()) {
                    scroll = i;
                    break;
                }
            }
            if (layoutManager != null) {
                // An offset of 0 puts that position at the start edge of the list.
                layoutManager.scrollToPositionWithOffset(scroll, 0);
            }
        }
    }


    private void setThumbnail(ImageView view, Bitmap bmp) {
        view.setImageBitmap(bmp);
    }


    /**
     * selectedType is updated on every group click, whether it expands or collapses the group. It
     * feeds the selected state of group titles in onBindGroupViewHolder.
     */
    @Override
    public boolean onGroupClick(int flatPos) {
        Filters filters = (Filters) getGroup(flatPos);
        selectedType = filters.getFilterType();
        if (!isGroupExpanded(flatPos)) {
            selectFilter(filters);
            scrollToFilter(filters);
        } else {
            collapseGroup(filters);
        }
        // Full rebind so the margins and title selection of every group match the new expanded
        // states; true is returned in both branches.
        notifyDataSetChanged();
        return true;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // The cast requires a LinearLayoutManager; any other manager throws ClassCastException
        // here. toggleGroup runs only after layoutManager is assigned.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Toggles the first group's expanded state when the adapter is attached, after
        // layoutManager is available for any scrolling.
        toggleGroup(selectedFilter);
    }

    /**
     * Only child rows get this listener. Their tags carry the owning group and the child index set
     * in onBindChildViewHolder.
     */
    @Override
    public void onClick(View v) {
        Filters filter = (Filters) v.getTag();
        if (filter != null) {
            boolean isSame = false;
            // Groups are compared by reference, so isSame is true when the click lands in the
            // already selected group, even on a different child.
            if (selectedFilter != filter) {
                selectedFilter = filter;
            } else {
                isSame = true;
            }
            selectedPosition = (int) v.getTag(R.id.adapter_position);
            // The third argument is true only when the selected group changed. For example,
            // clicking child 3 in the already selected group passes index 3 and false.
            callback.onFilterUpdated(filter, (int) v.getTag(R.id.adapter_position), !isSame);
            // A full rebind moves the selected styling to the newly clicked child.
            notifyDataSetChanged();
        }
    }

    /**
     * Header holder with the group icon, a pro badge, the title and a background view; the title
     * gets the regular custom font once, at creation.
     */
    public class FilterGroupViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder {
        public ImageView filterImage, proBadge;
        public TextView titleText;
        public View background;


        public FilterGroupViewHolder(View itemView) {
            super(itemView);
            filterImage = (ImageView) itemView.findViewById(R.id.imgFilter);
            proBadge = (ImageView) itemView.findViewById(R.id.imgPro);
            ImageView sliderImage = (ImageView) itemView.findViewById(R.id.imgSlider);
            titleText = (TextView) itemView.findViewById(R.id.titleFilter);
            background = itemView.findViewById(R.id.viewBg);
            FontUtils.applyFont(itemView.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR,
                    titleText);
        }

        @Override
        public void expand() {
            super.expand();
        }
    }

    @Override
    public FilterGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_effect_listview_group_item, parent, false);
        return new FilterGroupViewHolder(view);
    }

    @Override
    public void onBindGroupViewHolder(FilterGroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        Filters filter = (Filters) group;
        holder.itemView.setTag(filter);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // The right margin is 2dp when isGroupExpanded(flatPosition) is true and 10dp otherwise.
        int right = isGroupExpanded(flatPosition) ? Utils.dpToPixelsApp(2) : Utils.dpToPixelsApp(10);
        layoutParams.setMargins(0, 0, right, 0);
        holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.generic_text_color));
        // View elevation exists only from API 21, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.itemView.setElevation(context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half));
        }

        // The pro badge shows only when nothing has been purchased and the group is expandable.
        if (PurchaseManager.getInstance().hasPurchased() || !filter.isExpandable()) {
            holder.proBadge.setVisibility(View.GONE);
        } else {
            holder.proBadge.setVisibility(View.VISIBLE);

        }

        // The title is selected only when this group's type equals the last clicked type and
        // isGroupExpanded(filter) is true.
        holder.titleText.setSelected(selectedType == filter.getFilterType() && isGroupExpanded(filter));
        holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.generic_text_color));
        // selectedIndex is used as a drawable resource ID. A value of -1 means none, and the icon
        // then falls back to a plain accent-color drawable.
        if (filter.getSelectedIndex() != -1) {
            holder.filterImage.setImageDrawable(ContextCompat.getDrawable(context, filter.getSelectedIndex()));
        } else {
            holder.filterImage.setImageDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.colorAccent)));
        }
        holder.titleText.setText(filter.getGroupTitle());
    }

    @Override
    public FilterViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.view_effect_listview_item, parent, false);
        return new FilterViewHolder(v);
    }

    @Override
    public void onBindChildViewHolder(FilterViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        Filters.Filter filter = (Filters.Filter) group.getItems().get(childIndex);
        // These two tags link binding to onClick and onThumbnailReady: the owning group and the
        // child's index within it.
        holder.itemView.setTag(group);
        holder.itemView.setTag(R.id.adapter_position, childIndex);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Each child gets a 2dp right gap, and the last child of a group gets 10dp, which
        // separates it from the next group header.
        boolean isLast = childIndex == group.getItems().size() - 1;
        layoutParams.setMargins(0, 0, Utils.dpToPixelsApp(isLast ? 10 : 2), 0);
        holder.itemView.setOnClickListener(this);
        holder.titleText.setText(filter.getName());

        // selectedPosition must be a valid index into the selected group's items. It is the child
        // index recorded by the last click and starts at 0.
        Filters.Filter channelSelectedFilter = selectedFilter.getItems().get(selectedPosition);
        // Selection is decided by filter type, so any child in any group whose type equals the
        // selected child's type is styled as selected.
        if (filter.getFilterType() == channelSelectedFilter.getFilterType()) {
            holder.titleText.setSelected(true);
        } else {
            holder.titleText.setSelected(false);
        }
        if (filter.getFilterType() == channelSelectedFilter.getFilterType()) {
            // The slider icon appears only on a selected child, and only when the host reports its
            // group as enabled.
            holder.sliderIcon.setVisibility(callback.isFilterEnabled((Filters) group) ? View.VISIBLE : View.GONE);
            holder.foreground.setSelected(true);
            holder.titleText.setSelected(true);

            FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD,
                    holder.titleText);

        } else {
            holder.sliderIcon.setVisibility(View.GONE);
            holder.foreground.setSelected(false);
            holder.titleText.setSelected(false);
            FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR,
                    holder.titleText);
        }

        // Thumbnail production goes through the cache with these two callbacks, and the finished
        // bitmap comes back with a filter type.
        thumbnailLoader.loadThumbnail(filter, new FilterThumbnailCache.
                ThumbnailCallback() {
            @Override
            public Bitmap createThumbnail() {
                // For a visible group, the source bitmap is rendered through the host's GPU filter
                // for this child's type. A failed render is printed and yields null.
                if (callback.isFilterVisible((Filters) group)) {
                    GPUImage gpuImage = new GPUImage(context);
                    gpuImage.setImage(sourceBitmap);
                    gpuImage.setFilter(callback.createFilter(filter.getFilterType()));
                    Bitmap outputBitmap = null;
                    try {
                        outputBitmap = gpuImage.getBitmapWithFilterApplied();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return outputBitmap;
                } else {
                    // Otherwise the thumbnail is the bitmap of the drawable resource at
                    // filter.getIndex(), which must be a BitmapDrawable for this cast to succeed.
                    return ((BitmapDrawable) context.getResources().getDrawable(filter.getIndex())).getBitmap();
                }
            }

            @Override
            public void onThumbnailReady(FilterCreater.FilterType filteredBitmapType, Bitmap filteredBitmap) {
                // the holder may have been rebound to another filter meanwhile
                ExpandableGroup g = (ExpandableGroup) holder.itemView.getTag();
                int pos = (int) holder.itemView.getTag(R.id.adapter_position);
                // The bitmap is applied only if the child now tagged on this holder has the same
                // filter type, so a result for a child the holder no longer shows is dropped.
                if (filteredBitmapType == ((Filters.Filter) g.getItems().get(pos)).getFilterType()) {
                    setThumbnail(holder.filterImage, filteredBitmap);
                }
            }
        });

    }

    /**
     * Child holder; foreground carries the selected state and sliderIcon the enabled indicator,
     * both set during child binding.
     */
    public class FilterViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder {

        public ImageView filterImage, sliderIcon;
        public TextView titleText;
        public View background;
        public View foreground;

        public FilterViewHolder(View itemView) {
            super(itemView);
            filterImage = (ImageView) itemView.findViewById(R.id.imgFilter);
            sliderIcon = (ImageView) itemView.findViewById(R.id.imgSlider);
            titleText = (TextView) itemView.findViewById(R.id.titleFilter);
            background = itemView.findViewById(R.id.viewBg);
            foreground = itemView.findViewById(R.id.viewForeground);
            FontUtils.applyFont(itemView.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR,
                    titleText);
        }

    }

}
