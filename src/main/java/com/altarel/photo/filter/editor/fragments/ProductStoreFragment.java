/*
 * Shows a three-column store grid of sticker packs, with full-width header rows and ad rows, that
 * StickerCacheManager fills for one UrlTypes category. onCreateView builds the views, creates the
 * NativeAdManager and the DelegatingAdapter, and starts a fetch. The fetch result comes back
 * through onResponse or onErrorResponse, which update the item count and choose the empty-state
 * view. NativeAdManager maps each adapter position to a header, ad or content slot; the fragment,
 * acting as ViewHolderAdapter, creates and binds the matching holders. The refreshRequested flag,
 * set by pull-to-refresh and retry, decides whether fetched stickers replace the list or are
 * appended to it.
 */
package com.altarel.photo.filter.editor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.DelegatingAdapter;
import app.callback.ViewHolderAdapter;
import app.cache.StickerCacheManager;
import app.store.StoreHomeFragment;
import app.store.ui.NativeAdAdapter;
import app.view.ViewCache;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.NativeAdManager;
import com.altarel.photo.filter.editor.models.AdsConfig;
import com.altarel.photo.filter.editor.store.view.PurchasedPacksAdapter;
import com.altarel.photo.filter.editor.store.view.StickerCardAdapter;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BaseCardView;
import com.altarel.photo.filter.editor.view.EmptyStateView;
import com.altarel.photo.filter.editor.view.HeaderTextAdapter;
import com.altarel.photo.filter.editor.view.LoginCardAdapter;
import com.altarel.photo.filter.editor.view.stickers.Stickers;
import com.altarel.photo.filter.editor.view.stickers.StickersList;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

import java.util.ArrayList;

public class ProductStoreFragment extends BaseFragment implements Response.Listener<Object>, Response.ErrorListener,
        ViewHolderAdapter, EmptyStateView.RetryListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Category to fetch; read from the "type" argument and falling back to all when that is
     * missing or null.
     */
    private UrlTypes.TYPE urlType = UrlTypes.TYPE.all;
    private boolean forceRefresh = false;
    private View rootView;
    private PurchasedPacksAdapter storeView;
    private View errorView;
    /**
     * Content items; position N among the content slots maps to stickers.get(N).
     */
    private ArrayList<Stickers> stickers;
    private ProgressBar progressBar;
    private LinearLayout emptyContentView;
    private SwipeRefreshRecyclerView recyclerView;

    private AdsConfig.Ads ads;

    private NativeAdManager adManager = null;

    private ViewCache adHelper = null;
    private DelegatingAdapter adapter;
    /**
     * Number of header rows, recomputed by updateHeaders; at least 1 because the plain HEADER is
     * always added.
     */
    private int headerCount = 0;

    /**
     * Asynchronous: this fragment is the listener for both calls, so the spinner shown here is
     * hidden in onResponse or onErrorResponse.
     */
    private void loadStickers() {
        progressBar.setVisibility(View.VISIBLE);
        if (forceRefresh) {
            StickerCacheManager.getInstance().fetchStickers(this, urlType.ordinal());
        } else {
            StickerCacheManager.getInstance().fetchStoreStickers(this, urlType.ordinal());
        }

    }

    /**
     * Builds only the argument Bundle, not the fragment; onCreateView reads the "type" key stored
     * here.
     */
    public static Bundle newInstance(UrlTypes.TYPE type) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("type", type);
        return arguments;
    }


    /**
     * The order matters: updateHeaders calls adManager.setHeaders, so the manager must exist
     * first. adHelper is later handed to every ad view holder.
     */
    private void initAdManager() {
        adManager = new NativeAdManager(3);
        updateHeaders();
        adHelper = new ViewCache();
    }

    private void initRecyclerView() {
        // Three columns; the span lookup below lets ads and headers take all three while each
        // sticker takes one.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new DelegatingAdapter();
        // Starts each view creation with an empty list, so non-refresh responses append to a list
        // that exists.
        stickers = new ArrayList<>();

        // Registers this fragment as the adapter's callback for view types, holder creation and
        // binding.
        adapter.setData(getItemCount(), this);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                if (adapter != null) {
                    // Item view types are ContentType ordinals, so indexing values() recovers the
                    // enum constant.
                    NativeAdManager.ContentType type = NativeAdManager.ContentType.values()[adapter.getItemViewType(pos)];
                    switch (type) {
                        // headers and ads take the full row
                        case AD:
                        case HEADER_LOGIN:
                        case HEADER_MY_PRODUCTS:
                        case HEADER:
                            return layoutManager.getSpanCount();
                        case CONTENT:
                            return 1;
                        default:
                            break;
                    }
                }
                return -1;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Headers are chosen from login and purchase state: logged out gives [HEADER_LOGIN, HEADER]
     * (headerCount 2); logged in without a purchase but with purchase tags gives
     * [HEADER_MY_PRODUCTS, HEADER]; otherwise only [HEADER] (headerCount 1). The plain HEADER is
     * always last.
     */
    private void updateHeaders() {
        ArrayList<Integer> headerList = new ArrayList<>();
        if (!LoginManager.getInstance().isLoggedIn()) {
            headerList.add(NativeAdManager.ContentType.HEADER_LOGIN.ordinal());
        } else {
            if (!PurchaseManager.getInstance().hasPurchased()) {
                ArrayList<String> packs = LoginManager.getInstance().getUserInfo().getPurchaseTags();
                if (packs != null && packs.size() > 0) {
                    headerList.add(NativeAdManager.ContentType.HEADER_MY_PRODUCTS.ordinal());
                }
            }
        }

        if (storeView != null) {
            storeView.reset();
        }

        headerList.add(NativeAdManager.ContentType.HEADER.ordinal());
        headerCount = headerList.size();
        adManager.setHeaders(headerList);
    }

    @Override
    public void refreshViews() {
        super.refreshViews();
        // A detached fragment is left untouched.
        if (isDetached()) return;

        updateHeaders();

        // The count is re-read from the ad manager because the header list may have changed size.
        adapter.updateCount(getItemCount());
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder vh) {
        if (vh instanceof StickerCardAdapter.StickerCardViewHolder) {
            // Converts the adapter position, which also counts header and ad rows, to an index
            // into stickers.
            int pos = adManager.getContentPosition(position);
            BaseCardView view = (BaseCardView) vh.itemView;
            view.bindBusinessItem(pos, stickers.get(pos), vh);
            return;
        }

        if (vh instanceof NativeAdAdapter.NativeAdViewHolder) {
            NativeAdAdapter nativeAd1 = (NativeAdAdapter) vh.itemView;
            nativeAd1.bindAd(position, vh);
            return;
        }

        if (vh instanceof PurchasedPacksAdapter.PurchasedPacksHolder) {
            storeView.bindView(vh);
        }

        if (vh instanceof LoginCardAdapter.LoginCardHolder) {
            LoginCardAdapter adapter = (LoginCardAdapter) vh.itemView;
            adapter.bindLoginHolder(vh);
        } else if (vh instanceof HeaderTextAdapter.HeaderViewHolder) {
            HeaderTextAdapter itemView = (HeaderTextAdapter) vh.itemView;
            String carouselTitle = activity.getString(R.string.string_history);

            // Shown next to the title as the number of loaded stickers, 0 when the list is null or
            // empty.
            int carouselCount = stickers != null && stickers.size() > 0 ? stickers.size() : 0;

            itemView.bindHeader(vh, carouselTitle, carouselCount);
        }
    }

    public int getItemCount() {
        return adManager.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which returns ContentType ordinals set up by
        // NativeAdManager and updateHeaders.
        NativeAdManager.ContentType type = NativeAdManager.ContentType.values()[viewType];
        switch (type) {
            case AD:
                NativeAdAdapter adapter = new NativeAdAdapter(activity, adHelper, com.altarel.photo.filter.editor.blend.BlendLayerManager.class.getName(), ads);
                return new NativeAdAdapter.NativeAdViewHolder(adapter);

            case HEADER_LOGIN:
                LoginCardAdapter loginButtonAdapter = new LoginCardAdapter(activity);
                return new LoginCardAdapter.LoginCardHolder(loginButtonAdapter);

            case HEADER_MY_PRODUCTS:
                return storeView.createViewHolder2(parent, viewType);

            case HEADER:
                HeaderTextAdapter headerTextAdapter = new HeaderTextAdapter(activity);
                return new HeaderTextAdapter.HeaderViewHolder(headerTextAdapter);

            case CONTENT:
                return new StickerCardAdapter.StickerCardViewHolder( new StickerCardAdapter(activity));
            default:
                break;
        }
        // Reached only for a ContentType with no case above.
        return null;

    }

    /**
     * With stickers loaded the empty area is cleared and hidden. Otherwise the stored errorView is
     * shown, and the list count dropped to 0, only when storeView is pending or a logged-in user
     * has an empty list. While errorView is still null, as before the first response, nothing
     * changes.
     */
    public void refreshEmptyView() {
        if (stickers != null && stickers.size() > 0) {
            emptyContentView.removeAllViews();
            emptyContentView.setVisibility(View.GONE);
            return;
        }

        if (errorView != null) {
            if (storeView.isPending()
                    || (stickers != null && stickers.size() == 0 && LoginManager.getInstance().isLoggedIn())) {
                if (adapter != null) adapter.updateCount(0);
                emptyContentView.removeAllViews();
                emptyContentView.addView(errorView);
                emptyContentView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override

    public int getItemViewType(int position) {
        return adManager.getItemViewType(position);
    }


    /**
     * Set before a refresh or retry fetch and cleared in onResponse; true means the next result
     * replaces stickers instead of being appended.
     */
    private boolean refreshRequested = false;

    @Override
    public void onRefresh() {
        if (Utils.isNetworkConnected()) {
            refreshRequested = true;
            loadStickers();
        } else {
            // Without a network no fetch starts, so the pull-to-refresh spinner must be stopped
            // here.
            recyclerView.stopRefreshing();
            activity.showGenericError();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated root is kept across view re-creation and built only once, along with the
        // category and storeView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_product_store, container, false);
            emptyContentView = (LinearLayout) rootView.findViewById(R.id.llEmptyContent);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarMain);
            recyclerView = (SwipeRefreshRecyclerView) rootView.findViewById(R.id.recyclerView);
            // Right padding of a third of the item margin.
            recyclerView.setPadding(0, 0,this.getResources().getDimensionPixelSize(R.dimen.store_item_margin) / 3, 0);

            if (rootView.findViewById(R.id.bottomView) != null)
                rootView.findViewById(R.id.bottomView).setVisibility(View.GONE);
            recyclerView.setOnRefreshListener(this);

            Bundle bundle = getArguments();

            if (bundle != null)
                urlType = ((UrlTypes.TYPE) bundle.getSerializable("type"));

            if (urlType == null)
                urlType = UrlTypes.TYPE.all;

            storeView = new PurchasedPacksAdapter(activity, this, urlType);
        } else if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);

        // Runs on every call, so each new view starts with fresh headers, a fresh adapter and a
        // new fetch.
        initAdManager();
        initRecyclerView();
        loadStickers();
        return rootView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        recyclerView.stopRefreshing();
        progressBar.setVisibility(View.GONE);

        EmptyStateView errorViewFactory = new EmptyStateView(activity, this);

        if (error.networkResponse != null) {
            int statusCode = error.networkResponse.statusCode;
            // With a response, a status above 200 while online gives the network error view (for
            // example 404 or 500), and anything else gives the generic one; no response at all
            // also gives the network error view.
            if (statusCode > 200 && Utils.isNetworkConnected()) {
                errorView = errorViewFactory.getNetworkErrorView();
            } else {
                errorView = errorViewFactory.getGenericErrorView();
            }
        } else {
            errorView = errorViewFactory.getNetworkErrorView();
        }

        // The chosen view is shown only if refreshEmptyView's conditions hold.
        refreshEmptyView();
    }

    @Override
    public void onResponse(Object response) {
        progressBar.setVisibility(View.GONE);

        if (response != null) {
            // The cache may deliver either a StickersList wrapper or a bare ArrayList of Stickers,
            // so both forms are handled.
            if (response instanceof StickersList) {
                if (refreshRequested) {
                    this.stickers = ((StickersList) response).getStickers();
                } else {
                    this.stickers.addAll(((StickersList) response).getStickers());
                }
            } else if (response instanceof ArrayList) {
                if (refreshRequested) {
                    this.stickers = (ArrayList<Stickers>) response;
                } else {
                    this.stickers.addAll((ArrayList<Stickers>) response);
                }
            }
        }

        // Because updateHeaders always leaves headerCount at 1 or more, this block runs after
        // every response, updating the content slot count and the adapter size.
        if ((stickers != null && stickers.size() > 0) || headerCount > 0) {
            adManager.setContentCount(stickers.size());
            adapter.updateCount(getItemCount());
        }

        refreshRequested = false;
        recyclerView.stopRefreshing();

        // The next empty state is prepared ahead of time: online, a no-download view whose retry
        // resets the tab on the current host fragment; offline, a network error view whose retry
        // refetches here.
        if (Utils.isNetworkConnected()){
            errorView =  new EmptyStateView(activity, new EmptyStateView.RetryListener() {
                @Override
                public void retry() {
                    if (((EditorBaseActivity) getActivity()).getCurrentFragment() instanceof ProductHomeFragment) {
                        ((ProductHomeFragment) ((EditorBaseActivity) getActivity()).getCurrentFragment()).selectFirstTab();
                    } else if (((EditorBaseActivity) getActivity()).getCurrentFragment() instanceof StoreHomeFragment) {
                        ((StoreHomeFragment) ((EditorBaseActivity) getActivity()).getCurrentFragment()).resetTab();
                    }
                }
            }).getNoDownloadView();
        } else {
            errorView = new EmptyStateView(activity, this).getNetworkErrorView();
        }
        // Displays that view only when the list is still empty.
        refreshEmptyView();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Login or purchase state may have changed while the fragment was away, so the headers and
        // item count are recomputed before the empty state is checked again.
        refreshViews();
        refreshEmptyView();
    }

    @Override
    public void retry() {
        progressBar.setVisibility(View.VISIBLE);
        emptyContentView.setVisibility(View.GONE);
        emptyContentView.removeAllViews();
        // Makes the next response replace the list rather than append to it.
        refreshRequested = true;
        recyclerView.setVisibility((View.VISIBLE));
        loadStickers();
    }
}
