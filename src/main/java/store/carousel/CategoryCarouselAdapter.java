/*
 * Shows store categories as a carousel of pages and opens a sticker store screen when one is
 * tapped. Inflating the view builds a CarouselAdapter from the display metrics, starting with zero
 * items, and attaches it to the carousel pager. That CarouselAdapter receives this object as its
 * ViewHolderAdapter, which creates and binds each page. setCategories later supplies the list and
 * redraws the pager. Each bound image carries its Category as a tag, and onClick reads that tag
 * back.
 */
package store.carousel;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CarouselAdapter;
import app.callback.ViewHolderAdapter;
import app.store.ui.BaseItemView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.StickerStoreFragment2;
import com.altarel.photo.filter.editor.models.BusinessObject;
import com.altarel.photo.filter.editor.models.Category;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.view.LightxCarousalView;

import java.util.ArrayList;

public class CategoryCarouselAdapter extends BaseItemView implements ViewHolderAdapter {
    /**
     * Stays null until setCategories runs; bindViewHolder indexes into it by carousel position.
     */
    private ArrayList<Category> categories = null;
    /**
     * Created only in inflateView, so setCategories must not run before the view has been
     * inflated.
     */
    private CarouselAdapter carouselAdapter = null;

    public CategoryCarouselAdapter(Context activity) {
        super(activity);
    }

    @Override
    public int getItemViewType(int position) {
        // Every carousel page uses the same layout, so a single view type of 0 is reported for all
        // positions.
        return 0;
    }

    private DisplayMetrics getDisplayMetrics() {
        // Fills a fresh DisplayMetrics object from the default display of the activity's window
        // manager.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        Category category = this.categories.get(position);

        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_BOLD, categoryViewHolder.text);

        // A null or empty display name hides both the caption and its mask, so the page shows only
        // the image; otherwise both are made visible again and the caption is set, which matters
        // for recycled holders.
        if (!TextUtils.isEmpty(category.getDisplayName())) {
            categoryViewHolder.text.setVisibility(View.VISIBLE);
            categoryViewHolder.mask.setVisibility(View.VISIBLE);
            categoryViewHolder.text.setText(category.getDisplayName());
        } else {
            categoryViewHolder.text.setVisibility(View.GONE);
            categoryViewHolder.mask.setVisibility(View.GONE);
        }

        activity.loadImage(categoryViewHolder.image, category.getThumbUrl());

        // onClick reads this Category tag back; without it, taps on the image do nothing.
        categoryViewHolder.image.setTag(category);
        categoryViewHolder.image.setOnClickListener(this);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.store_carousel_view_item, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public View inflateView(int layoutResId, ViewGroup parent) {
        View view = super.inflateView(layoutResId, parent);

        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, view);

        DisplayMetrics displayMetrics = getDisplayMetrics();
        carouselAdapter = new CarouselAdapter(displayMetrics);
        // Starts with a count of zero; setCategories supplies the real count once data arrives.
        carouselAdapter.setData(this, 0);
        LightxCarousalView carouselView = (LightxCarousalView) view.findViewById(R.id.carouselPager);
        carouselView.setAdapter(carouselAdapter);

        return view;
    }

    /**
     * Replaces the list, resets the carousel's item count to its size, then redraws. A null list
     * throws on size(), and a call before inflateView throws because carouselAdapter is still
     * null.
     */
    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
        carouselAdapter.setData(this, categories.size());
        carouselAdapter.notifyDataSetChanged();
    }

    /**
     * Holds a page's thumbnail, its caption text and the mask that is shown or hidden together
     * with the caption.
     */
    public static class CategoryViewHolder extends LightxCarousalView.CarousalViewHolder {
        ImageView image;
        View mask;
        TextView text;

        public CategoryViewHolder(View v) {
            super(v);
            this.image = (ImageView) v.findViewById(R.id.carouselImage);
            this.mask = v.findViewById(R.id.carousel_mask);
            this.text = (TextView) v.findViewById(R.id.carouselText);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Only views tagged with a Category open the store; the id string must parse as an int,
        // otherwise parseInt throws NumberFormatException.
        BusinessObject tag = (BusinessObject) v.getTag();
        if (tag != null && tag instanceof Category) {
            StickerStoreFragment2 stickerStoreFragment = new StickerStoreFragment2();
            // The fragment gets the numeric category id and display name through bundleForId
            // before it is attached.
            stickerStoreFragment.setArguments(StickerStoreFragment2.bundleForId(Integer.parseInt
                    (tag.getId()), tag.getDisplayName()));
            activity.attachFragment(stickerStoreFragment);
        }

    }
}
