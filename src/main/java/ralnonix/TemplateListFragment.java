/*
 * Shows one category's templates in a two-column staggered grid with pull-to-refresh and paged
 * loading. Every load runs through hideErrorView, which requests the page at pageOffset and either
 * replaces templateList or, while loadingMore, appends to it. onRefresh, onCreateView and
 * onTabSelected set refreshing, loadingMore, endReached and pageOffset before calling it. The grid
 * shows one cell per template plus a footer spinner. In the category at index 0, position 0 holds
 * a placeholder drawn as a full-width card that opens the cutout flow, and tapping any other cell
 * opens the pro dialog or downloads the template.
 */
package ralnonix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.models.TemplateCategory;
import com.altarel.photo.filter.editor.template.models.TemplateDataList;
import com.altarel.photo.filter.editor.template.view.AspectCardView;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;

import java.util.List;

import app.action.CutoutLauncher;
import app.adapter.CountedAdapter;
import app.analytics.AnalyticsTracker;
import app.callback.ViewHolderAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.databinding.ListingFragmentBinding;
import app.design.TemplateFeeds;
import com.bumptech.glide.Glide;
import app.resize.ProDialogFragment;
import app.editor.ui.FontManager;

public class TemplateListFragment<T> extends TemplateFragment {

    /**
     * Used as the placement id of every request. onCreateView replaces it with the "param4" argument
     * when that is greater than 0.
     */
    private int placementId = 101;
    /**
     * Must be set through setCategory before a load; without it, hideErrorView requests nothing.
     */
    private TemplateCategory category;
    /**
     * For categoryIndex 0, it starts with a placeholder Template added after each non-appending
     * load.
     */
    private TemplateDataList templateList;
    private int categoryIndex;
    private CountedAdapter adapter;
    /**
     * True while a next-page request is out; it makes the response append to the list and the
     * footer spinner show.
     */
    private boolean loadingMore = false;
    /**
     * Offset sent with the next request: 0 for a fresh load, otherwise the count of real templates
     * already held.
     */
    private int pageOffset;
    /**
     * True during a pull-to-refresh load, so the response or error stops the refresh spinner; it
     * is also passed to the loader.
     */
    private boolean refreshing;

    /**
     * Set once a next page comes back empty; it blocks further next-page requests until onRefresh
     * or onCreateView clears it.
     */
    private boolean endReached;

    /**
     * Templates plus footer rows: 20 templates give 21 items, and no list gives 1, just the
     * footer.
     */
    private int getAdapterItemCount() {
        return getTemplateCount() + footerCount;
    }

    private int getTemplateCount() {
        return templateList != null ? templateList.getTemplates().size() : 0;
    }

    /**
     * One trailing footer row that carries the load-more spinner.
     */
    private int footerCount = 1;

    @Override
    public void cancelRefresh() {
        super.cancelRefresh();
        // Stops the pull-to-refresh spinner when a view exists.
        if (!isDetached() && binding != null) {
            binding.photosList.stopRefreshing();
        }
    }

    private void loadFontStore() {
        // Called on each onCreateView, with no callback.
        FontManager.getInstance().loadFontStore(null);
    }


    private boolean isCutoutTutorialPending() {
        // True until the static card has been tapped once, which writes the pref as true.
        return !PrefsHelper.getBooleanPref(activity, "PREF_CUTOUT_RALNONIX_FIRSTTIME", false);
    }

    private void setupAdapter() {
        // Built once; later loads only reset the item count, which is how new pages appear.
        if (adapter == null) {
            adapter = new CountedAdapter();
            adapter.setData(getAdapterItemCount(), new ViewHolderAdapter() {
                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    // Type 0 is a template cell; any other type is the footer, split the same way
                    // as in getItemViewType.
                    if (viewType == 0) {
                        // Inflated without a parent, so bindViewHolder sets the staggered-grid
                        // layout params itself on every bind.
                        return new TemplateViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.image_item_layout, null, false));
                    } else {
                        return new ProgressViewHolder(inflater.inflate(R.layout.layout_blank_view, parent, false));
                    }
                }

                @Override
                public void bindViewHolder(final int position, RecyclerView.ViewHolder holder) {
                    // Positions past the templates belong to the footer, which spans both columns
                    // and shows its spinner only while loadingMore.
                    if (position < getTemplateCount()) {
                        // The first item of the first category shows the full-width static card
                        if (position == 0 && categoryIndex == 0) {
                            // Full span makes the card cover both columns.
                            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setFullSpan(true);
                            holder.itemView.setLayoutParams(layoutParams);
                            ((TemplateViewHolder) holder).staticImage.setVisibility(View.VISIBLE);
                            ((TemplateViewHolder) holder).image.setVisibility(View.GONE);
                            ((TemplateViewHolder) holder).cardContainer.setVisibility(View.GONE);
                            ((TemplateViewHolder) holder).itemView.findViewById(R.id.staticCardContainer)
                                    .setVisibility(View.VISIBLE);
                        } else {
                            ((TemplateViewHolder) holder).cardContainer.setVisibility(View.VISIBLE);
                            ((TemplateViewHolder) holder).itemView.findViewById(R.id.staticCardContainer)
                                    .setVisibility(View.GONE);
                            ((TemplateViewHolder) holder).staticImage.setVisibility(View.GONE);
                            ((TemplateViewHolder) holder).image.setVisibility(View.VISIBLE);
                            // Regular cells take one column. Resetting the span here matters
                            // because a recycled view may have been the full-width card.
                            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setFullSpan(false);
                            holder.itemView.setLayoutParams(layoutParams);
                        }
                        // Example: an aspect of 0.5 gives a ratio of 2 for both the card and the
                        // image.
                        final Template template = templateList.getTemplates().get(position);
                        ((TemplateViewHolder) holder).cardContainer.setmAspectRatio(1f / template.getAspect());
                        ((TemplateViewHolder) holder).image.setAspectRatio(1f / template.getAspect());
                        // The click handler reads this position tag to find the template.
                        holder.itemView.setTag(position);
                        ((TemplateViewHolder) holder).proIcon.setVisibility(template.isPro()
                                && !PurchaseManager.getInstance().hasPurchased() ? View.VISIBLE : View.GONE);
                        // Thumbnails load with corners rounded by half the horizontal margin and
                        // are cached on disk as both source and transformed result.
                        Glide.with(activity).load(template.getThumbUrl())
                                .apply(new RequestOptions().transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half)))).diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(((TemplateViewHolder) holder).image);
                    } else {
                        ((StaggeredGridLayoutManager.LayoutParams) ((ProgressViewHolder) holder).itemView.getLayoutParams()).setFullSpan(true);
                        ((ProgressViewHolder) holder).progressBar.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public int getItemViewType(int position) {
                    // Must agree with the split in bindViewHolder, since bind casts the holder
                    // using the same test.
                    if (position < getTemplateCount()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            adapter.setListener(this);
            binding.photosList.setAdapter(adapter);
        } else {
            adapter.resetCount(getAdapterItemCount());
        }
    }

    public void setCategory(TemplateCategory category) {
        this.category = category;
    }


    public void setCategoryIndex(int index) {
        categoryIndex = index;
    }

    @Override
    public void onRefresh() {
        // Only with a connection does it reset paging and reload page 0; offline, it stops the
        // spinner at once and shows the no-internet notice.
        if (Utils.isNetworkConnected()) {
            refreshing = true;
            endReached = false;
            pageOffset = 0;
            // hideErrorView performs the actual request.
            hideErrorView();
        } else {
            binding.photosList.stopRefreshing();
            activity.showNoInternet();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the grid setup runs once; a reused root is
        // detached from its old parent first.
        if (rootView == null) {
            binding = ListingFragmentBinding.inflate(inflater);
            rootView = binding.getRoot();
            binding.photosList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            binding.photosList.setOnRefreshListener(this);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // getInt returns 0 for a missing key, so without "param4" the default placement id stays.
        if (getArguments() != null && getArguments().getInt("param4") > 0) {
            placementId = getArguments().getInt("param4");
        }

        // Every view creation resets paging and reloads the first page, even when the grid was
        // built before.
        binding.progressBar.setVisibility(View.VISIBLE);
        endReached = false;
        loadingMore = false;
        pageOffset = 0;
        hideErrorView();
        loadFontStore();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebinding re-reads hasPurchased, so the pro badges follow a purchase made while this
        // screen was away.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }


    @Override
    protected void hideErrorView() {
        super.hideErrorView();
        // Without a category there is nothing to request; the base class work above has still run.
        if (category == null) {
            return;
        }
        // Requests the category's product templates from pageOffset, passing the refreshing flag
        // and the placement id to the loader.
        TemplateFeeds.loadProductTemplates(category.getProductId(),
                pageOffset, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        binding.progressBar.setVisibility(View.GONE);
                        if (refreshing) {
                            binding.photosList.stopRefreshing();
                        }

                        // Appending needs both a pending next-page request and an existing list;
                        // otherwise the page replaces the list.
                        final boolean appending = loadingMore && templateList != null;
                        if (appending) {
                            TemplateDataList dataList = (TemplateDataList) response;
                            List<Template> contents = dataList.getTemplates();

                            if (contents != null && contents.size() > 0) {
                                templateList.getTemplates().addAll(dataList.getTemplates());
                            } else {
                                // An empty next page means the category has no more templates.
                                endReached = true;
                            }
                        } else {
                            templateList = (TemplateDataList) response;
                        }
                        // The placeholder for the static card goes in front only on a fresh or
                        // refreshed first-category load, so appended pages never add a second one.
                        if (templateList.getTemplates() != null &&
                                templateList.getTemplates().size() > 0 &&
                                !appending && categoryIndex == 0) {
                            templateList.getTemplates().add(0, new Template());
                        }

                        // Flags are cleared before setupAdapter, so any footer bound afterwards
                        // hides its spinner.
                        refreshing = false;
                        loadingMore = false;
                        // The grid is only updated while the activity is active; an inactive
                        // activity gets neither the list nor the error view.
                        if (activity != null && activity.isActivityActive() && templateList != null && templateList.getTemplates() != null) {
                            setErrorVisible(false);
                            setupAdapter();
                        } else if (activity != null && activity.isActivityActive()) {
                            setErrorVisible(true);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed next page leaves the current list on screen; only fresh or
                        // refresh loads show the error view.
                        if (!loadingMore) {
                            setErrorVisible(true);
                        }
                        if (refreshing) {
                            binding.photosList.stopRefreshing();
                        }
                        refreshing = false;
                        loadingMore = false;
                        binding.progressBar.setVisibility(View.GONE);
                    }
                }, refreshing, placementId);
    }


    @Override
    protected int getLaunchRequestCode() {
        // -1 stands for no category; otherwise this is the product id, which the click handler
        // stores on the template.
        if (category == null) {
            return -1;
        }
        return category.getProductId();
    }

    @Override
    public void onTabSelected(int index) {
        List<Template> contents = templateList.getTemplates();
        // The first category's list also holds the static card's placeholder, which no page sent.
        int loaded = getTemplateCount() - (categoryIndex == 0 && getTemplateCount() > 0 ? 1 : 0);
        // Only a full page of 20 means more templates may follow
        if (!endReached && !loadingMore && contents != null && contents.size() > 0 && loaded % 20 == 0) {
            // Example: the first category with 20 fetched plus the placeholder holds 21, so loaded
            // is 20, 20 % 20 is 0, and offset 20 is requested; 35 loaded leaves 15, so nothing is
            // requested. Setting loadingMore first makes the response append.
            loadingMore = true;
            pageOffset = loaded;
            refreshing = false;
            hideErrorView();
        }
    }

    /**
     * Holder for template cells and the static card; its click handler reads the position tag set
     * while binding.
     */
    private class TemplateViewHolder extends RecyclerView.ViewHolder {

        private DynamicHeightImageView image;
        private AppCompatImageView staticImage;
        private AspectCardView cardContainer;
        private AppCompatImageView proIcon;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            staticImage = itemView.findViewById(R.id.staticImageItem);
            cardContainer = itemView.findViewById(R.id.cardContainer);
            proIcon = itemView.findViewById(R.id.proIcon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final int position = (Integer) v.getTag();
                    // The static card. The first tap calls launch and records the pref so that
                    // happens once; later taps clear the working bitmap and output uri before
                    // launchWithPath.
                    if (position == 0 && category != null && categoryIndex == 0) {
                        AnalyticsTracker.getInstance().logItemWithType("ActionTemplateSection", activity.getString(R.string.ga_ralnonix), activity.getString(R.string.ga_ralnonix));
                        if (isCutoutTutorialPending()) {
                            CutoutLauncher.getInstance().launch(activity);
                            PrefsHelper.putBooleanPref(activity, "PREF_CUTOUT_RALNONIX_FIRSTTIME", true);
                        } else {
                            PhotoApplication.getInstance2().setWorkingBitmap(null);
                            PhotoApplication.getInstance2().setOutputUri(null);
                            CutoutLauncher.getInstance().launchWithPath("", activity);
                        }
                        return;
                    }

                    final Template template = templateList.getTemplates().get(position);
                    // Tags the template with this category's product id before either path uses
                    // it.
                    template.setCategoryId(getLaunchRequestCode());
                    // Pro templates open the upsell dialog for users who have not purchased,
                    // passing the thumbnail URL as "param1" and the aspect as "param"; all other
                    // templates are logged and downloaded.
                    if (!PurchaseManager.getInstance().hasPurchased() && template.isPro()) {
                        final ProDialogFragment proDialogFragment = new ProDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("param1", template.getThumbUrl());
                        bundle.putFloat("param", template.getAspect());
                        proDialogFragment.setArguments(bundle);
                        proDialogFragment.show(getChildFragmentManager(), "TemplateProPopupDialogFragment");
                    } else {
                        AnalyticsTracker.getInstance().logItemWithValue(activity.getString(R.string.ga_action_template), category.getGaName(), activity.getString(R.string.ga_template), activity.getString(R.string.ga_static));
                        downloadTemplate(template, category.getGaName(), activity.getString(R.string.ga_template));
                    }
                }
            });
        }
    }

    /**
     * Footer holder; its progress bar is shown only while loadingMore.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

}
