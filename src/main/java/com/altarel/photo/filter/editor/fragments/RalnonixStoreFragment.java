/*
 * Shows template categories in a swipe-refresh list together with a card for adding or changing
 * the cutout image. onCreateView builds the views once, reads the arguments made by newArguments
 * and starts a category fetch whose result comes back to this fragment's onResponse or
 * onErrorResponse, which fill items or show an empty-state view. Later pages are requested from
 * onTabSelected through successListener and errorListener, while loadingCount adds a load-more row
 * as long as a request is pending. cutoutUri and the application's working bitmap decide whether
 * the card offers to add or to change a cutout.
 */
package com.altarel.photo.filter.editor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.action.CutoutLauncher;
import app.adapter.DelegatingAdapter;
import app.callback.ActionCallback2;
import app.callback.TabCallback;
import app.design.TemplateFeeds;
import app.remote.StoreRequests;
import app.store.ui.TemplateCategoryAdapter;
import app.ui.GenericActionBar;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.RalnonixActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.template.models.TemplateCategoryList;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.EmptyStateView;
import com.altarel.photo.filter.editor.view.stickers.StickersList;

/**
 * Lists template categories for the ralnonix and shows a card to add or change the cutout
 * image. The view tree in rootView2 is kept across view recreations, so the list and the fetched
 * data survive re-attachment.
 */
public class RalnonixStoreFragment extends PagedListFragment implements View.OnClickListener, EmptyStateView.RetryListener, TabCallback {

    private View rootView2;
    /**
     * Replaced from the arguments in onCreateView; a null value there makes typeId come from the
     * ID argument.
     */
    private UrlTypes.TYPE type = UrlTypes.TYPE.sticker;
    private boolean showActionBar = true;
    private LinearLayout emptyContainer;

    private View emptyView;
    private TemplateCategoryAdapter adapter2;
    private ProgressBar progressBar;

    private ImageView cutoutImage, addImage;
    private TextView cutoutText;
    private CardView cutoutCard;

    private String cutoutUri = "";
    /**
     * Category id for page requests: the ordinal of type, or the ID argument when type is null.
     */
    private int typeId;

    /**
     * The keys here match those read back in onCreateView and onActivityCreated, which dereference
     * getArguments() without a null check, so the fragment needs this bundle.
     */
    public static Bundle newArguments(UrlTypes.TYPE type, boolean showActionBar, String cutoutUri) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        bundle.putBoolean("SHOW_ACTION_BAR", showActionBar);
        bundle.putString("ralnonix_cutout_uri", cutoutUri);
        return bundle;
    }

    /**
     * Set by onRefresh and retry and passed on to the page request.
     */
    private boolean isRefreshing = false;
    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            // Clears the pending load-more row before recounting, so the adapter shrinks by one
            // row when nothing is appended.
            loadingCount = 0;
            if (response instanceof StickersList) {
                StickersList sListResponse = ((StickersList) response);

                if (sListResponse.getStickers() != null) {
                    items.addAll(sListResponse.getStickers());
                    adapter.updateCount(getItemCount());
                } else {
                    adapter.updateCount(getItemCount());
                }
            } else {
                adapter.updateCount(getItemCount());
            }
        }
    };

    private void fetchTemplates(boolean cutoutUri) {
        startFetch();
    }

    private void startFetch() {
        // showEmptyView does nothing while items has entries or before any error view exists, so
        // on a first load only the progress bar shows.
        showEmptyView();
        progressBar.setVisibility(View.VISIBLE);
        // This fragment implements both Volley listener interfaces; onResponse and onErrorResponse
        // below handle the result.
        TemplateFeeds.loadCategoryDetails(this, this);
    }

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Drops the pending load-more row so the list goes back to items.size() rows.
            loadingCount = 0;
            adapter.updateCount(getItemCount());
        }
    };

    private void setupRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        swipeRecyclerView.setLayoutManager(layoutManager);
        adapter = new DelegatingAdapter();
        // While items is null getItemCount is 0, so the list starts empty until onResponse updates
        // the count.
        adapter.setData(getItemCount(), this);
        adapter.setListener(this);

        swipeRecyclerView.setOnRefreshListener(this);
        swipeRecyclerView.setAdapter(adapter);
    }

    @Override
    public String getScreenName2() {
        // A non-empty name is what BaseFragment.onResume needs before it logs a screen view.
        return activity.getString(R.string.ga_ralnonix_screen);
    }

    @Override
    public void refreshViews() {
        super.refreshViews();
        refreshAdapter();
    }

    @Override
    public void goBack() {
        super.goBack();
    }

    @Override
    public void onDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onIndexChangedTo(int index) {
        super.onIndexChangedTo(index);
        onDataChanged();
    }

    @Override
    public void bindItem(int position, RecyclerView.ViewHolder holder) {
        TemplateCategoryAdapter.CategoryViewHolder vh = (TemplateCategoryAdapter.CategoryViewHolder) holder;
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
        // Only the last category gets 85dp of bottom padding; the others are reset to 0 because
        // recycled holders keep padding from earlier binds.
        if (position == items.size() - 1) {
            int px = Utils.dpToPixelsApp(85);
            vh.itemView.setPadding(0, 0, 0, px);
        } else {
            vh.itemView.setPadding(0, 0, 0, 0);
        }

        // getCategoryAt returns null for an index outside items.
        adapter2.bindCategory(holder, getCategoryAt(position));

    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return adapter2.createViewHolder2(parent, viewType);
    }

    @Override
    public void onRefresh() {
        if (Utils.isNetworkConnected()) {
            swipeRecyclerView.setRefreshing(true);
            isRefreshing = true;
            fetchTemplates(true);
        } else {
            // When offline the spinner stops at once and the host shows a generic error instead of
            // fetching.
            swipeRecyclerView.stopRefreshing();
            activity.showGenericError();
        }
    }

    @Override
    public int getItemCount() {
        // Adds loadingCount so a pending page shows one extra row, which getItemViewType types as
        // load-more; e.g. 40 items while loading gives 41.
        return items != null ? items.size() + loadingCount : 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the cutout views that updateCutoutView uses have already
        // been found.
        cutoutUri = getArguments().getString("ralnonix_cutout_uri", "");
        if (TextUtils.isEmpty(cutoutUri))
            PhotoApplication.getInstance2().setWorkingBitmap(null);
        updateCutoutView();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.changeCutoutLayout: {

                // The cutout result path goes to RalnonixActivity, with "" for an empty path.
                // SINGLE_TOP lets an instance already on top receive the intent instead of a new
                // one being stacked.
                CutoutLauncher.getInstance().launch(activity, new ActionCallback2() {
                    @Override
                    public void onComplete() {
                        String outFilePath = PhotoApplication.getInstance2().getOutputUri().getPath();
                        Intent actionIntent = new Intent(activity, RalnonixActivity.class);
                        actionIntent.putExtra("cutoutUri", TextUtils.isEmpty(outFilePath) ? "" : outFilePath);
                        actionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(actionIntent);
                    }
                });
                break;
            }
            case R.id.btnBack:
                activity.onBackPressed();
                break;
            case R.id.bottomPromotionView:
                // Purchases need a connection; offline shows a generic error instead.
                if (Utils.isNetworkConnected()) {
                    activity.startPurchaseIntent(Constants.PurchaseIntentType.BOTTOM_PROMOTION);
                } else {
                    activity.showGenericError();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // rootView2 survives view destruction, so this branch inflates and fetches only on the
        // first call; it inflates with the inflater from BaseFragment, not the parameter.
        if (rootView2 == null) {
            rootView2 = this.inflater.inflate(R.layout.fragment_product_store, container, false);

            emptyContainer = rootView2.findViewById(R.id.llEmptyContent);
            progressBar = this.rootView2.findViewById(R.id.progressBarMain);
            swipeRecyclerView = rootView2.findViewById(R.id.recyclerView);
            if (rootView2.findViewById(R.id.bottomView) != null)
                rootView2.findViewById(R.id.bottomView).setVisibility(View.GONE);


            Bundle bundle = getArguments();
            type = (UrlTypes.TYPE) bundle.getSerializable("type");
            showActionBar = bundle.getBoolean("SHOW_ACTION_BAR", true);

            cutoutUri = bundle.getString("ralnonix_cutout_uri", "");
            if (TextUtils.isEmpty(cutoutUri))
                PhotoApplication.getInstance2().setWorkingBitmap(null);

            cutoutImage = rootView2.findViewById(R.id.imgView);
            addImage = rootView2.findViewById(R.id.imgAdd);
            cutoutText = rootView2.findViewById(R.id.textCutout);
            cutoutCard = rootView2.findViewById(R.id.changeCutoutCard);

            if (type == null) {
                // With no serialized type, the numeric ID argument supplies typeId instead.
                typeId = bundle.getInt("ID");
                String typeName = bundle.getString("param");
            } else {
                typeId = type.ordinal();
                String typeName = type.name();
            }

            this.rootView2.findViewById(R.id.changeCutoutLayout).setVisibility(View.VISIBLE);
            this.rootView2.findViewById(R.id.changeCutoutLayout).setOnClickListener(this);

            Toolbar toolbar = rootView2.findViewById(R.id.toolbar);
            if (showActionBar) {
                toolbar.setContentInsetsAbsolute(0, 0);
                toolbar.setVisibility(View.VISIBLE);
                final GenericActionBar genericActionBar = new GenericActionBar(activity,
                        activity.getResources().getString(R.string.string_template), this);
                // The album button shows only for the type named backdrop.
                genericActionBar.setBtnAlbumVisibility(type != null && type.name().equals("backdrop"));
                genericActionBar.findViewById(R.id.genricActionBar).setBackgroundResource(R.color.app_default);
                toolbar.addView(genericActionBar);
            } else {
                toolbar.setVisibility(View.GONE);
            }

            // adapter2 creates and binds category rows for createItemViewHolder and bindItem, so
            // it must exist before setupRecyclerView attaches the adapter.
            adapter2 = new TemplateCategoryAdapter(activity, this, this.cutoutUri);
            setupRecyclerView();

            progressBar.setVisibility(View.VISIBLE);

            fetchTemplates(false);
        } else {
            // A view can have only one parent, so the kept tree is removed from its old container
            // before being returned; adding it again while attached throws IllegalStateException.
            if (rootView2.getParent() != null)
                ((ViewGroup) rootView2.getParent()).removeView(rootView2);
        }

        // Re-read on every view creation, including reuse, so the card reflects the current
        // arguments.
        cutoutUri = getArguments().getString("ralnonix_cutout_uri", "");
        if (TextUtils.isEmpty(cutoutUri))
            PhotoApplication.getInstance2().setWorkingBitmap(null);

        // The first-time flag is set only when a cutout path exists and a working bitmap is
        // loaded.
        if (!TextUtils.isEmpty(cutoutUri) && PhotoApplication.getInstance2().getWorkingBitmap() != null)
            PrefsHelper.putBooleanPref(activity, "PREF_CUTOUT_RALNONIX_FIRSTTIME", true);
        updateCutoutView();

        // Registers with the host each time a view is returned.
        activity.setCurrentFragment(this);

        return rootView2;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        swipeRecyclerView.stopRefreshing();
        progressBar.setVisibility(View.GONE);
        EmptyStateView noDataView = new EmptyStateView(activity, this);
        // A status above 200 while online gives the network error view, e.g. 500; a status of 200
        // or below, or being offline, gives the generic one; no response at all gives the network
        // view.
        if (error.networkResponse != null) {

            if (error.networkResponse.statusCode > 200 && Utils.isNetworkConnected()) {
                emptyView = noDataView.getNetworkErrorView();

            } else {
                emptyView = noDataView.getGenericErrorView();
            }

        } else {
            emptyView = noDataView.getNetworkErrorView();
        }
        // The error shows only while items is empty, so a failed refresh keeps the current list on
        // screen.
        showEmptyView();
    }

    @Override
    public void onResponse(Object response) {
        swipeRecyclerView.stopRefreshing();
        progressBar.setVisibility(View.GONE);
        if (response != null && response instanceof TemplateCategoryList) {
            TemplateCategoryList template = ((TemplateCategoryList) response);
            // An empty or missing list leaves items unchanged; only the spinners have been hidden.
            if (template.getArrayList() != null && template.getArrayList().size() > 0) {
                String promotionalSkuId = template.getPromotionalSkuId();

                // Replaces items rather than appending, so a refresh discards any pages added
                // through onTabSelected.
                items = template.getArrayList();
                if (items != null && items.size() > 0) {
                    clearEmptyView();
                    adapter.updateCount(getItemCount());
                } else if (items == null) {
                    EmptyStateView noDataView = new EmptyStateView(activity, this);
                    if (Utils.isNetworkConnected()) emptyView = noDataView.getGenericErrorView();
                    else
                        emptyView = noDataView.getNetworkErrorView();
                    showEmptyView();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows on every resume.
        refreshViews();
    }

    @Override
    public void retry() {

        progressBar.setVisibility(View.VISIBLE);
        clearEmptyView();
        // Marks the reload as a refresh before the error is cleared and the list is shown again.
        isRefreshing = true;
        swipeRecyclerView.setVisibility(View.VISIBLE);
        fetchTemplates(isRefreshing);
    }

    @Override
    public void onTabSelected(int pos) {
        // loads the next page once a full page of 20 real items is shown
        if (items != null && items.size() != 0 && getRealItemCount() % 20 == 0 && loadingCount <= 0) {
            // The loadingCount check blocks a second request while one is pending; e.g. with 40
            // items and none pending, this requests offset 40 and getItemCount becomes 41.
            loadingCount = 1;
            // The count change is posted to the recycler's queue instead of being made inside this
            // callback.
            swipeRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.updateCount(getItemCount());
                }
            });
            StoreRequests.fetchCategoryProductDetails(typeId, getRealItemCount(), successListener, errorListener, isRefreshing);
        }
    }

    public void clearEmptyView() {

        if (emptyContainer != null) {
            emptyContainer.removeAllViews();
            // Both clears and hides the container, so a later showEmptyView has to add the view
            // again.
            emptyContainer.setVisibility(View.GONE);
        }
    }

    public void updateCutoutView() {
        // Shows the add state when there is neither a cutout path nor an output URI, or when no
        // working bitmap exists; e.g. an empty cutoutUri with an output URI and a working bitmap
        // shows the change state with getCurrentBitmap2.
        if ((TextUtils.isEmpty(cutoutUri) && PhotoApplication.getInstance2().getOutputUri() == null)
        || PhotoApplication.getInstance2().getWorkingBitmap() == null) {
            // show add cutoutView
            addImage.setVisibility(View.VISIBLE);
            cutoutCard.setVisibility(View.GONE);
            cutoutText.setText(activity.getResources().getString(R.string.text_your_cutout));
        } else {
            //show change cutoutView
            cutoutImage.setImageBitmap(PhotoApplication.getInstance2().getCurrentBitmap2());
            addImage.setVisibility(View.GONE);
            cutoutCard.setVisibility(View.VISIBLE);
            cutoutText.setText(activity.getResources().getString(R.string.text_new_cutout));
        }
    }

    public void showEmptyView() {

        if (items != null
                && items.size() > 0)
            return;

        if (emptyView != null) {
            if (adapter != null) {
                // Sets the adapter to zero rows while the error view is shown.
                adapter.updateCount(0);
            }
            emptyContainer.removeAllViews();
            emptyContainer.addView(emptyView);
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    public void refreshAdapter() {
        // Skipped while detached; onDataChanged makes the same notify call without that check.
        if (!isDetached() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public enum Ralnonix {RalnonixCustom, RalnonixStore, RalnonixViewAll, none}
}
