/*
 * Shows a paged list of sticker products for one store category, with a bottom banner offering the
 * paid tier. onCreateView builds the view, works out the category from the arguments and requests
 * the first page with the fragment itself as listener, so onResponse or onErrorResponse fills the
 * list or an error view. Later pages are requested from onTabSelected through successListener and
 * errorListener, which append to items. While a page is in flight, loadingCount adds one
 * placeholder row to the adapter count. Pull-to-refresh and retry request the first page again as
 * a forced reload, and each resume refreshes the banner and redraws the rows.
 */
package com.altarel.photo.filter.editor.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.EmptyStateView;
import com.altarel.photo.filter.editor.view.stickers.Stickers;
import com.altarel.photo.filter.editor.view.stickers.StickersList;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

import app.adapter.DelegatingAdapter;
import app.callback.TabCallback;
import app.remote.StoreRequests;
import app.store.ui.StickersItemView;
import app.ui.GenericActionBar;

import java.util.ArrayList;

/**
 * Acts as its own click, retry, refresh and Volley listener, and the adapter calls back into
 * bindItem and createItemViewHolder to make and fill rows.
 */
public class StickerStoreFragment2 extends PagedListFragment implements View.OnClickListener, EmptyStateView.RetryListener, TabCallback {


    /**
     * Kept across onCreateView calls, so a recreated view reuses the same widgets and settings.
     */
    private View rootView7;
    private UrlTypes.TYPE urlType = UrlTypes.TYPE.sticker;
    private boolean showActionBar = true;
    private int categoryId;
    private String categoryParam;
    /**
     * Becomes true after a refresh or retry and never goes back to false, so every later page
     * request in onTabSelected is forced as well.
     */
    private boolean forceRefresh = false;


    private LinearLayout emptyContentView;
    private ProgressBar progressBar;
    private View errorView;
    private StickersItemView viewHelper;
    /**
     * SKU from the first page's response; onClick starts a direct subscription only when it is
     * non-empty.
     */
    private String productId;



    /**
     * Arguments for a category given by id and title; onCreateView reads these keys only when no
     * "type" entry is present.
     */
    public static Bundle bundleForId(int i, String category) {
        Bundle d = new Bundle();
        d.putInt("ID", i);
        d.putString("param", category);
        return d;
    }

    /**
     * Arguments for a store type, whose ordinal and name then stand in for the category id and
     * title.
     */
    public static Bundle bundleForType(UrlTypes.TYPE i, boolean showActionBar) {
        Bundle d = new Bundle();
        d.putSerializable("type", i);
        d.putBoolean("SHOW_ACTION_BAR", showActionBar);
        return d;
    }

    /**
     * Handles each later page. It clears the placeholder row, appends the stickers and calls
     * insertPromotions before resizing the adapter. A null list or another response type only
     * removes the placeholder.
     */
    Response.Listener successListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            loadingCount = 0;
            if (response instanceof StickersList) {
                StickersList tempContent = (StickersList) response;

                if (tempContent.getStickers() != null) {
                    items.addAll(tempContent.getStickers());

                    insertPromotions();
                    adapter.updateCount(getItemCount());

                }else{
                    adapter.updateCount(getItemCount());
                }
            }else{
                adapter.updateCount(getItemCount());
            }
        }
    };

    /**
     * A failed later page only removes the placeholder row and keeps the loaded items, so a later
     * onTabSelected can request the same offset again.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingCount = 0;
            adapter.updateCount(getItemCount());
        }
    };



    /**
     * Builds a new adapter on every onCreateView; its size comes from getItemCount, and rows are
     * created and bound through this fragment.
     */
    private void setupRecycler() {
        updatePromotionBanner();
        LinearLayoutManager lm = new LinearLayoutManager(activity);
        swipeRecyclerView.setLayoutManager(lm);
        adapter = new DelegatingAdapter();

        adapter.setData(getItemCount(),this);
        adapter.setListener(this);
        swipeRecyclerView.setOnRefreshListener(this);
        swipeRecyclerView.setAdapter(adapter);
    }

    /**
     * Update the promotion banner state, visibility, etc...
     */
    private void updatePromotionBanner() {


        // Leaves the banner as it is unless the activity is active, items are loaded, the fragment
        // is attached and the layout has the banner. It therefore does nothing before the first
        // page arrives, which is why onResponse calls it again.
        if (activity == null || !activity.isActivityActive()) return;
        if (items == null || items.size() == 0) return;
        if (!isAdded() || isDetached()) return;
        if (rootView7 == null || rootView7.findViewById(R.id.bottomPromotionView) == null) return;
        View bottomPromotionView = rootView7.findViewById(R.id.bottomPromotionView);
        // Hidden for users who have purchased; others see trial wording when a promotion is
        // available and plain upgrade wording otherwise.
        if (!PurchaseManager.getInstance().hasPurchased()) {
            TextView text = (TextView) bottomPromotionView.findViewById(R.id.text);
            TextView subtext = (TextView) bottomPromotionView.findViewById(R.id.subtext);
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, text);
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, subtext);

            if (PurchaseManager.getInstance().isPromotionAvailable()) {

                PrefsHelper.getStringPref(activity, "PREF_PURCHASE_FREE_TRIAL_DAYS");
                text.setText(getString(R.string.string_continue_with));
                subtext.setText(R.string.trial_join_lightx_pro);

            } else {
                text.setText(R.string.get_lightx_pro);
                subtext.setText(R.string.unlimited_access);
            }
            bottomPromotionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startPurchaseIntent(Constants.PurchaseIntentType.STORE_PROMOTION);

                }
            });


            bottomPromotionView.setVisibility(View.VISIBLE);
            // Set last, so this fragment is the listener that receives banner taps, handled in
            // onClick.
            bottomPromotionView.setOnClickListener(this);


        } else {
            bottomPromotionView.setVisibility(View.GONE);
        }

    }

    /**
     * Runs on each resume through onResumeFragment and redraws the rows and banner without a new
     * request.
     */
    public void refreshContent() {
        updatePromotionBanner();
        if (!isDetached())
            if (adapter != null)
                adapter.notifyDataSetChanged();
    }

    @Override
    public void onResumeFragment() {
        super.onResumeFragment();
        refreshContent();
    }

    @Override
    public void onDataChanged() {

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    /**
     * Switching to this page redraws the rows and updates the banner.
     */
    @Override
    public void onIndexChangedTo(int i) {
        super.onIndexChangedTo(i);

        onDataChanged();
        updatePromotionBanner();


    }

    @Override
    public void bindItem(int position,    RecyclerView.ViewHolder holder) {
        // Casts the entry at this position to Stickers before the view helper binds it.
        viewHelper.bindStickers(holder, (Stickers) getItemAt(position));
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return viewHelper.createViewHolder2(parent, viewType);
    }


    /**
     * Without a connection the spinner stops at once and a generic error is shown. Otherwise the
     * first page is reloaded and all later page requests are forced too.
     */
    @Override
    public void onRefresh() {
        if (Utils.isNetworkConnected()) {
            swipeRecyclerView.setRefreshing(true);
            forceRefresh = true;
            fetchStickers(true);
        } else {
            swipeRecyclerView.stopRefreshing();
            activity.showGenericError();
        }
    }

    /**
     * Adds the in-flight placeholder to the loaded count: 40 items while a page loads gives 41;
     * with no list at all the count is 0.
     */
    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size() + loadingCount;
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
        // Banner taps need a connection. With a tag on the view and a promotional SKU, the user
        // must log in first, and the subscription for that SKU starts once the user is loaded.
        // Otherwise the general purchase screen opens.
        switch (view.getId()) {
            case R.id.bottomPromotionView:
                if (Utils.isNetworkConnected()) {
                    if (view.getTag() != null && !TextUtils.isEmpty(productId)) {
                        activity.requireLogin(new LoginManager.LoginCallback() {
                            @Override
                            public void onUserLoaded(UserInfo info) {
                                activity.startSubscriptionPurchase(productId, StickerStoreFragment2.this);
                            }
                        }, Constants.LoginIntentType.START_PURCHASE);
                    } else
                        activity.startPurchaseIntent(Constants.PurchaseIntentType.STORE_PROMOTION_BANNER);


                }
                else
                    activity.showGenericError();

                break;
            case R.id.btnBack:
                super.goBack();

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its settings are built only on the first call. Later calls detach the kept
        // view from its old parent before returning it, since an Android view can have only one
        // parent.
        if (rootView7 == null) {
            rootView7 = inflater.inflate(R.layout.fragment_product_store, container, false);

            emptyContentView = (LinearLayout) rootView7.findViewById(R.id.llEmptyContent);
            progressBar = (ProgressBar) rootView7.findViewById(R.id.progressBarMain);
            swipeRecyclerView = (SwipeRefreshRecyclerView) rootView7.findViewById(R.id.recyclerView);
            if (rootView7.findViewById(R.id.bottomView) != null)
                rootView7.findViewById(R.id.bottomView).setVisibility(View.GONE);
            // Expects arguments from one of the two bundle helpers; the bundle is dereferenced
            // without a null check.
            Bundle bundle = getArguments();
            urlType = (UrlTypes.TYPE) bundle.getSerializable("type");
            showActionBar = bundle.getBoolean("SHOW_ACTION_BAR", true);
            if (urlType == null) {
                categoryId = bundle.getInt("ID");
                categoryParam = bundle.getString("param");

            } else {
                // The enum's position serves as the category id and its name as the title passed
                // to the action bar.
                categoryId = urlType.ordinal();
                categoryParam = urlType.name();
            }


            Toolbar toolbar = (Toolbar) rootView7.findViewById(R.id.toolbar);

            if (showActionBar) {
                toolbar.setContentInsetsAbsolute(0, 0);

                toolbar.setVisibility(View.VISIBLE);
                GenericActionBar actionBar = new GenericActionBar(activity, categoryParam, this);
                // The album button shows only for the type named "backdrop"; categories given by
                // id never show it.
                actionBar.setBtnAlbumVisibility(urlType != null && "backdrop".equals(urlType.name()));
                toolbar.addView(actionBar);
            } else {
                toolbar.setVisibility(View.GONE);
            }

            viewHelper = new StickersItemView(activity, this);
        } else {
            if (rootView7.getParent() != null)
                ((ViewGroup) rootView7.getParent()).removeView(rootView7);
        }
        // Every call, first or repeated, rebuilds the adapter and requests the first page without
        // forcing a reload.
        setupRecycler();
        progressBar.setVisibility(View.VISIBLE);
        fetchStickers(false);
        return rootView7;
    }


    /**
     * Handles a failed first page. With an HTTP response, a status above 200 while connected picks
     * the network error view (a 404 does), and 200 or below picks the generic one. With no
     * response the network view is used, and it appears only if no items are loaded.
     */
    @Override
    public void onErrorResponse(VolleyError e) {
        swipeRecyclerView.stopRefreshing();
        progressBar.setVisibility(View.GONE);
        EmptyStateView emptyStateView = new EmptyStateView(activity, this);
        if (e.networkResponse != null) {
            if (e.networkResponse.statusCode > 200 && Utils.isNetworkConnected()) {
                errorView = emptyStateView.getNetworkErrorView();
            } else {
                errorView = emptyStateView.getGenericErrorView();
            }
        } else {
            errorView = emptyStateView.getNetworkErrorView();
        }
        showEmptyContent();
    }

    /**
     * A successful first page replaces items with the new list and stores the promotional SKU. A
     * null or empty list only hides the spinners and leaves the current items and screen as they
     * were.
     */
    @Override
    public void onResponse(Object response) {
        swipeRecyclerView.stopRefreshing();
        progressBar.setVisibility(View.GONE);
        if (response != null && response instanceof StickersList) {
            StickersList tempContent = (StickersList) response;

            if (tempContent.getStickers() != null && tempContent.getStickers().size() > 0) {
                productId = tempContent.getPromotionalSkuId();
                items = tempContent.getStickers();
                if (items != null && items.size() > 0) {
                    clearEmptyContent();
                    setupPromotions();
                    updatePromotionBanner();
                    adapter.updateCount(getItemCount());

                } else if (items == null) {

                    EmptyStateView emptyStateView = new EmptyStateView(activity, this);
                    if (Utils.isNetworkConnected()) {
                        errorView = emptyStateView.getGenericErrorView();
                    } else {
                        errorView = emptyStateView.getNetworkErrorView();
                    }
                    showEmptyContent();

                }

            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeFragment();
    }


    /**
     * Always asks for offset 0 with this fragment as listener, so results go to onResponse or
     * onErrorResponse.
     */
    private void fetchStickers(boolean forceReload) {
        StoreRequests.fetchCategoryProductDetails(categoryId, 0, this, this, forceReload);
    }

    /**
     * Called from the error view; shows the spinner again and forces this reload and every later
     * page request.
     */
    @Override
    public void retry() {
        progressBar.setVisibility(View.VISIBLE);
        clearEmptyContent();
        forceRefresh = true;
        swipeRecyclerView.setVisibility(View.VISIBLE);
        fetchStickers(forceRefresh);
    }

    @Override
    public void onTabSelected(int position) {

        if (items == null || items.size() == 0) return;

        // The loaded count is the next offset: 40 items ask from offset 40, while 35 means the
        // last page was short, so nothing is requested.
        int nextOffset = getRealItemCount();
        // another page is only requested while the loaded count fills whole pages of 20
        boolean hasMorePages = nextOffset % 20 == 0;
        if (hasMorePages) {
            // Allows only one page request at a time, since an existing placeholder means a
            // request is already in flight.
            if (loadingCount > 0) return;
            loadingCount = 1;
            // The count update is posted to the list's message queue, so it runs after this call
            // returns.
            swipeRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.updateCount(getItemCount());
                }
            });


            StoreRequests.fetchCategoryProductDetails(categoryId, getRealItemCount(), successListener, errorListener, forceRefresh);
        }


    }

    /**
     * Removes any error view and hides its container; does nothing before the view exists.
     */
    public void clearEmptyContent() {
        if (emptyContentView != null) {
            emptyContentView.removeAllViews();
            emptyContentView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the stored error view only while nothing is loaded, and shrinks the list to zero rows.
     * With items present or no error view chosen, it does nothing.
     */
    public void showEmptyContent() {
        if (items == null || items.size() <= 0) {
            if (errorView != null) {

                if (adapter != null)
                    adapter.updateCount(0);
                emptyContentView.removeAllViews();
                emptyContentView.addView(errorView);
                emptyContentView.setVisibility(View.VISIBLE);
            }

        }

    }
}
