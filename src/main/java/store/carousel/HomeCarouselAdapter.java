/*
 * Builds the store home row that hosts a category carousel and loads its categories from the
 * network. Creating the holder inflates the layout through a new CategoryCarouselAdapter. Binding
 * asks StoreRequests for the categories of the bound home item, with this object as both the
 * success and the error listener. A successful response passes a non-empty list to the carousel.
 * An error sets the refresh flag, so the next bind requests again with refresh on.
 */
package store.carousel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.remote.StoreRequests;
import app.store.ui.BaseItemView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.models.BusinessObject;
import com.altarel.photo.filter.editor.models.Category;
import com.altarel.photo.filter.editor.models.StoreCategories;
import com.altarel.photo.filter.editor.models.StoreHomeItem;
import com.altarel.photo.filter.editor.view.LightxCarousalView;

import java.util.ArrayList;

public class HomeCarouselAdapter extends BaseItemView implements Response.Listener<Object>, Response.ErrorListener {
    /**
     * When true, the next bind passes refresh to the fetch. It is set by the constructor,
     * setRefreshCarousel and error responses, and cleared after each bind.
     */
    private boolean needsRefresh = false;
    private View itemView = null;
    /**
     * Replaced on every inflateView call, so responses go to the instance created last.
     */
    private CategoryCarouselAdapter carouselAdapter = null;
    private RecyclerView.ViewHolder viewHolder = null;
    private int layoutId = R.layout.store_home_carousel_view;
    private View rootView = null;

    public HomeCarouselAdapter(Context activity, boolean needsRefresh) {
        super(activity);
        this.needsRefresh = needsRefresh;
    }

    // Only home items of the carousel type request their categories.
    private void loadCarousel(boolean refresh) {
        if (this.businessObject instanceof StoreHomeItem) {
            if ("CAROUSEL".equalsIgnoreCase(((StoreHomeItem) this.businessObject).getViewType())) {
                StoreRequests.fetchCategories(this.businessObject.getId(), this, this, refresh);
            }
        }
    }

    @Override
    public View inflateView(int layoutResId, ViewGroup parent) {
        // The layoutResId argument is ignored; layoutId is always inflated, and the category
        // adapter does the inflating so its carousel pager gets wired to it.
        carouselAdapter = new CategoryCarouselAdapter(activity);
        this.rootView = carouselAdapter.inflateView(layoutId, parent);
        return rootView;
    }

    @Override
    public View bindViewHolder(int position, RecyclerView.ViewHolder holder, ViewGroup parent) {
        itemView = holder.itemView;
        loadCarousel(needsRefresh);
        // Cleared after the request is issued so later binds of the same row do not ask for a
        // refresh again unless an error sets it back.
        needsRefresh = false;
        return itemView;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder2(ViewGroup parent, int viewType) {
        // The -1 layout id is never read, because inflateView always uses layoutId.
        View v = inflateView(-1, parent);
        viewHolder = new CarouselViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        needsRefresh = true;
    }

    @Override
    public void onResponse(Object response) {
        BusinessObject responseBo = (BusinessObject) response;
        ArrayList<Category> categories;
        if (responseBo != null) {
            StoreCategories cData = (StoreCategories) responseBo;
            // A null or empty category list leaves the carousel as it was.
            if (cData.getCategories() != null && cData.getCategories().size() > 0) {
                categories = cData.getCategories();

                // Skips the update when no view has been inflated yet.
                if (carouselAdapter != null) {
                    carouselAdapter.setCategories(categories);
                }
            }
        }
    }

    public void setRefreshCarousel(boolean value) {
        this.needsRefresh = value;
    }

    public class CarouselViewHolder extends RecyclerView.ViewHolder {
        public CarouselViewHolder(View v) {
            super(v);
            LightxCarousalView carousalView = (LightxCarousalView) v.findViewById(R.id.carouselPager);
        }
    }
}
