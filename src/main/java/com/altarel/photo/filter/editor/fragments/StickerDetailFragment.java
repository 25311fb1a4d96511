/*
 * Shows the stickers of one store product in a three-column grid, pages them in from the store,
 * and hands the tapped sticker back to the hosting activity as its result. onCreateView reads the
 * product and tab from the bundle built by newArguments, builds the adapter and asks for page 0.
 * Replies come back to onResponse or onErrorResponse, which either grow the list or show an error
 * view. onTabSelected asks for later pages. A tap goes through onClick and onStickerClick to
 * isStickerUnlocked, then either to returnSelectedSticker or to a purchase, login or share unlock
 * path. The page number, the refreshing and loadingMore flags and the stickers list are shared by
 * all of these callbacks.
 */
package com.altarel.photo.filter.editor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.ProductActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.managers.ShareAppResolver;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.EmptyStateView;
import com.altarel.photo.filter.editor.view.ShareOptionDialog;
import com.altarel.photo.filter.editor.view.stickers.LightxImageView;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.StickerDetailList;
import com.altarel.photo.filter.editor.view.stickers.Stickers;
import com.altarel.photo.filter.editor.view.svg.SVGImageView;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.DelegatingAdapter;
import app.auth.PremiumGate;
import app.callback.ActionCallback2;
import app.callback.BitmapErrorCallback;
import app.callback.IndexChangeCallback;
import app.callback.TabCallback;
import app.callback.ViewHolderAdapter;
import store.carousel.EmptyViewHolder;
import app.remote.StoreRequests;
import app.ui.GenericActionBar;

/**
 * The fragment is its own adapter delegate (view types, binding, view creation), click listener,
 * Volley listener and retry and refresh listener, so every callback works on the fields below.
 */
public class StickerDetailFragment extends ToolFragment
        implements Response.Listener<Object>, Response.ErrorListener, TabCallback, ViewHolderAdapter, View.OnClickListener, ActionCallback2, IndexChangeCallback, EmptyStateView.RetryListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshRecyclerView recyclerView;
    /**
     * Read from the "param" argument in onCreateView. It goes back in the result intent with the
     * loaded list attached.
     */
    private Stickers productStickers = null;
    /**
     * Replaced in onCreateView by the product's own URL type, falling back to sticker when that is
     * null. Each cell view is given this type.
     */
    private UrlTypes.TYPE urlType = UrlTypes.TYPE.sticker;
    /**
     * The last error or empty view built by a response handler. showErrorOrEmptyView does nothing
     * while it is null.
     */
    private View errorView;
    private LinearLayout emptyContentLayout, adLayout;
    private TextView bottomView;
    /**
     * Page index sent with the next request. onRefresh resets it to 0 and onTabSelected sets it to
     * the page it is given.
     */
    private int page = 0;
    private ProgressBar progressBar;
    private DelegatingAdapter adapter;
    /**
     * Null until the first non-empty response. While it is null, onCreateView starts a load.
     */
    private ArrayList<Sticker> stickers;
    /**
     * When refreshing is true, the next non-empty response replaces the list instead of appending
     * to it. loadingMore stops onTabSelected from starting a second page load until a response or
     * an error clears it.
     */
    private boolean refreshing = false, loadingMore = false;
    /**
     * Passed to PremiumGate to unlock products that are neither free nor paid and have no SKU.
     */
    private int selectedTabPosition;

    /**
     * Only page 0 passes the caller's flag through; every later page passes true. This fragment is
     * given as both listeners, so each reply arrives in onResponse or onErrorResponse.
     */
    private void loadStickers(boolean refreshing) {
        if (page == 0) {
            StoreRequests.fetchProductDetails(productStickers.getId() + "", page, this, this, refreshing);
        } else
            StoreRequests.fetchProductDetails(productStickers.getId() + "", page, this, this, true);
    }

    /**
     * Writes the primary category id onto the given Stickers object itself, using the ordinal of
     * urlType, or of sticker when urlType is null. The two keys are read back in onCreateView.
     */
    public static Bundle newArguments(Stickers stickers, int selectedTabPosition, UrlTypes.TYPE urlType) {

        Bundle args = new Bundle();
        if (urlType == null) {
            stickers.setPrimaryCategoryId(UrlTypes.TYPE.sticker.ordinal());
        } else {
            stickers.setPrimaryCategoryId(urlType.ordinal());
        }
        args.putSerializable("param", stickers);
        args.putInt("SELECTED_TAB_POSITION", selectedTabPosition);
        return args;
    }

    @Override
    public void onClick(View v) {

        // Every other view routed here is treated as a sticker cell. That includes bottomView,
        // which gets this listener only while the product is locked, so its clicks take the unlock
        // branch of onStickerClick.
        if (v.getId() == R.id.btnBack) {
            super.goBack();
        } else {
            onStickerClick(v);
        }
    }

    /**
     * When unlocked, a thumbnail that is empty or not a jpg, jpeg or png is returned at once. For
     * example, a thumbnail ending in ".png" first loads the full image from getImgUrl() and only
     * then returns. When locked, a paid product goes to purchase; otherwise the flag chooses
     * between login and the share dialog.
     */
    private void onStickerClick(final View v) {
        if (isStickerUnlocked()) {
            final Sticker sticker;
            sticker = (Sticker) v.getTag();
            String thumbUrl = sticker.getThumbUrl();
            final String url;
            if (TextUtils.isEmpty(thumbUrl)) {
                returnSelectedSticker(v);
                return;
            } else if (thumbUrl.endsWith(".jpg") || thumbUrl.endsWith(".jpeg") || thumbUrl.endsWith(".png")) {
                url = sticker.getImgUrl();
            } else {
                returnSelectedSticker(v);
                return;
            }
            // The callback does not use the bitmap it receives; returnSelectedSticker takes the
            // image from the cell view instead.
            activity.loadStickerFromUrl(url, new BitmapErrorCallback() {
                @Override
                public void onBitmapResponse(Bitmap bitmap) {
                    returnSelectedSticker(v);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    activity.dismissLoadingDialog();
                    activity.showGenericError();
                }
            });


        } else {
            if (productStickers.getProductType() == Stickers.ProductType.PAID)
                handlePurchase();
            else {
                // The same flag also chooses the bottomView text in updateUnlockButton.
                if (Constants.flagOne) {
                    activity.requireLogin(new LoginManager.LoginCallback() {
                        @Override
                        public void onUserLoaded(UserInfo userInfo) {
                            // After login the lock is checked again. isStickerUnlocked counts a
                            // logged-in user as unlocked for products that have no SKU and are not
                            // paid.
                            updateUnlockButton();
                        }


                    }, Constants.LoginIntentType.STORE_CARD);
                } else {
                    showUnlockDialog();
                }
            }
        }

    }

    /**
     * Item count comes from the list held now, so a reused view that already has stickers shows
     * them at once, and the count is 0 before the first load.
     */
    private void setupRecycler() {
        GridLayoutManager linearLayoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setOnRefreshListener(this);
        adapter = new DelegatingAdapter();
        adapter.setListener(this);
        adapter.setData(getStickerCount(), this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The checks run in order. FREE is always unlocked. With no SKU, PAID needs a general
     * purchase, and any other type needs login or a PremiumGate unlock for the tab. With a SKU,
     * only that SKU's purchase counts. For example, a non-free, non-paid product with no SKU and a
     * logged-out user is unlocked only if the tab is.
     */
    private boolean isStickerUnlocked() {
        if (productStickers.getProductType() == Stickers.ProductType.FREE) {
            return true;
        }
        if (TextUtils.isEmpty(productStickers.getSkuId())) {
            if (productStickers.getProductType() == Stickers.ProductType.PAID) {
                return PurchaseManager.getInstance().hasPurchased();
            } else
                return LoginManager.getInstance().isLoggedIn() || PremiumGate.isUnlockedFeature(selectedTabPosition);
        } else {
            return PurchaseManager.getInstance().isSkuPurchased(productStickers.getSkuId());
        }
    }


    /**
     * Offline, this shows a generic error and does nothing else. If the SKU is already bought, it
     * shows a toast and re-evaluates the button; otherwise it starts the purchase flow.
     */
    private void handlePurchase() {
        if (Utils.isNetworkConnected()) {
            if (PurchaseManager.getInstance().isSkuPurchased(productStickers.getSkuId())) {
                Toast.makeText(activity, activity.getString(R.string.already_access_to_product), Toast.LENGTH_SHORT).show();
                updateUnlockButton();
            } else
                activity.startPurchaseIntent(Constants.PurchaseIntentType.ALREADY_PURCHASED);

        } else {
            activity.showGenericError();
        }
    }

    /**
     * Unlocked hides bottomView and shows the ad layout when a paywall is due. Locked shows
     * bottomView with text chosen by SKU, paid type, promotion availability and the login flag.
     */
    private void updateUnlockButton() {
        if (isStickerUnlocked()) {
            bottomView.setVisibility(View.GONE);
            if (PurchaseManager.getInstance().shouldShowPaywall()) {
                adLayout.setVisibility(View.VISIBLE);
            }
        } else {
            bottomView.setVisibility(View.VISIBLE);
            // The SKU branch and the PAID branch pick from the same two texts, depending on
            // whether a promotion is available.
            if (!TextUtils.isEmpty(productStickers.getSkuId())) {

                List<String> skuList = new ArrayList<>();
                skuList.add(productStickers.getSkuId());
                if (PurchaseManager.getInstance().isPromotionAvailable()) {
                    PrefsHelper.getStringPref(activity, "PREF_PURCHASE_FREE_TRIAL_DAYS");
                    bottomView.setText(activity.getResources().getString(R.string.string_continue_with));
                } else {
                    bottomView.setText(activity.getResources().getString(R.string.get_lightx_pro));
                }
            } else if (productStickers.getProductType() == Stickers.ProductType.PAID) {
                if (PurchaseManager.getInstance().isPromotionAvailable()) {
                    PrefsHelper.getStringPref(activity, "PREF_PURCHASE_FREE_TRIAL_DAYS");
                    bottomView.setText(activity.getResources().getString(R.string.string_continue_with));
                } else {
                    bottomView.setText(activity.getResources().getString(R.string.get_lightx_pro));
                }
            } else if (Constants.flagOne) {
                bottomView.setText(activity.getString(R.string.login_and_unlock));
            } else {
                bottomView.setText(activity.getString(R.string.share_and_unlock));
            }
            // The listener is attached only in the locked state, so bottomView clicks reach
            // onStickerClick through onClick.
            bottomView.setOnClickListener(this);
        }
    }


    /**
     * Builds the result from the tags that bindViewHolder put on the cell, stores the cell's
     * drawing cache as the working bitmap, then finishes the activity with RESULT_OK.
     */
    private void returnSelectedSticker(View v) {
        Sticker sticker = (Sticker) v.getTag();
        ImageView stickerView = (ImageView) v;
        Bitmap bitmap = stickerView.getDrawingCache();
        PhotoApplication.getInstance2().setWorkingBitmap(bitmap);
        Intent data = new Intent();
        Object obj = v.getTag(R.id.id_position);
        // A missing, non-Integer or negative position is sent as 0. For example, a tag of 4 sends
        // 4 and a tag of -1 sends 0.
        if (obj instanceof Integer) {
            int position = (int) obj;
            if (position > -1) data.putExtra("SELECTED_STICKER_POSITION", position);
            else data.putExtra("SELECTED_STICKER_POSITION", 0);
        } else
            data.putExtra("SELECTED_STICKER_POSITION", 0);
        // The blend mode extra is added only when the tag is a FilterType, and the opacity extra
        // only when the tag is an Integer.
        obj = v.getTag(R.id.id_blendmode);
        if (obj != null) {
            if (obj instanceof FilterCreater.FilterType) {
                FilterCreater.FilterType filterType = (FilterCreater.FilterType) obj;
                Bundle bundle = new Bundle();
                bundle.putSerializable("SELECTED_STICKER_BLENDMODE", filterType);
                data.putExtras(bundle);
            }
        }
        obj = v.getTag(R.id.id_opacity);
        if (obj != null && obj instanceof Integer) {
            data.putExtra("SELECTED_STICKER_OPACITY", (int) obj);
        }
        data.putExtra("SELECTED_STICKER", sticker);
        // The full loaded list is attached to the product before it is sent, so the receiver gets
        // every sticker together with the selected one.
        productStickers.setStickers(stickers);
        data.putExtra("SELECTED_PARENT_STICKER", productStickers);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * Acts only when no stickers are held and an error view exists. It zeroes the adapter and
     * swaps the error view into the empty layout. A failed later page leaves the existing grid as
     * it is.
     */
    private void showErrorOrEmptyView() {
        if (stickers == null || stickers.size() <= 0) {
            if (errorView != null) {
                if (adapter != null) {
                    adapter.updateCount(0);
                }
                emptyContentLayout.removeAllViews();
                emptyContentLayout.addView(errorView);
                emptyContentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * If the resolver finds a target app, an option dialog is shown; otherwise the app is shared
     * directly. Both are tagged "app_" plus the activity's class name in lower case. This fragment
     * is the completion callback, and onComplete recreates the activity.
     */
    private void showUnlockDialog() {

        ShareAppResolver shareAppResolver = new ShareAppResolver(activity);
        ResolveInfo resolveInfo = shareAppResolver.getResolveInfo();
        String activityName = activity.getClassName();
        if (resolveInfo != null) {
            ShareOptionDialog window = new ShareOptionDialog(activity, resolveInfo, this, ("app_" + activityName).toLowerCase());
            window.show();
        } else {
            shareAppResolver = new ShareAppResolver(activity, ("app_" + activityName).toLowerCase());
            shareAppResolver.shareApp(activity, this);
        }
    }

    /**
     * There is one view type, so every cell comes from createViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Each cell fills its column and gets left and top margins of store_item_margin, truncated to
     * int. Sticker and frame types get a third of that as padding; for example, a 12 px margin
     * gives 4 px padding. A thumbnail URL is loaded as an image URI; otherwise a local resource is
     * loaded by variant, or by size when the variant is -1.
     */
    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
        Sticker sticker = stickers.get(position);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        int margin = (int) getResources().getDimension(R.dimen.store_item_margin);
        params.setMargins((int) getResources().getDimension(R.dimen.store_item_margin), margin, 0, 0);
        viewHolder.itemView.setLayoutParams(params);
        if (productStickers.getUrlType() != null) {
            if (UrlTypes.TYPE.sticker == productStickers.getUrlType() || UrlTypes.TYPE.frame == productStickers.getUrlType()) {
                viewHolder.itemView.setPadding(margin / 3, margin / 3, margin / 3, margin / 3);
            } else
                viewHolder.itemView.setPadding(0, 0, 0, 0);
        } else
            viewHolder.itemView.setPadding(0, 0, 0, 0);
        viewHolder.itemView.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_bg_white_alpha30));
        String thumbUrl = sticker.getThumbUrl();
        if (!TextUtils.isEmpty(thumbUrl)) {
            ((SVGImageView) viewHolder.itemView).setImageURI(thumbUrl);
        } else {
            if (sticker.getVariant() != -1)
                ((LightxImageView) viewHolder.itemView).loadResource(sticker.getVariant());
            else
                ((LightxImageView) viewHolder.itemView).loadResource(sticker.getSize());
        }
        ((ImageView) viewHolder.itemView).setScaleType(ImageView.ScaleType.FIT_CENTER);
        // These tags are read back by returnSelectedSticker. Blend mode and opacity come from the
        // product, so they are the same for every cell.
        viewHolder.itemView.setTag(R.id.id_blendmode, productStickers.getFilterType());
        viewHolder.itemView.setTag(R.id.id_opacity, productStickers.getStatus());
        viewHolder.itemView.setTag(R.id.id_position, position);
        viewHolder.itemView.setTag(sticker);
        viewHolder.itemView.setOnClickListener(this);
    }

    /**
     * Creates a new SVGImageView for each cell, typed with urlType. Its CENTER_CROP scale type is
     * replaced with FIT_CENTER when the cell is bound.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        SVGImageView imageView = new SVGImageView(activity);
        imageView.setType(urlType);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new EmptyViewHolder(imageView);
    }

    /**
     * Called when the share-to-unlock flow completes. Recreating the activity makes the lock state
     * be worked out again from scratch.
     */
    @Override
    public void onComplete() {
        activity.recreate();
    }

    /**
     * Only index 0 acts: it re-evaluates the unlock button and tells a ProductActivity host that
     * the product is done.
     */
    @Override
    public void onIndexChangedTo(int indexStoreCard) {
        if (0 == indexStoreCard) {
            updateUnlockButton();
            if (activity instanceof ProductActivity) {
                ((ProductActivity) activity).onProductDone();
            }
        }

    }

    /**
     * Online, it requests page 0 with refreshing set, so the reply replaces the list. Offline, it
     * stops the spinner and shows an error.
     */
    @Override
    public void onRefresh() {
        if (Utils.isNetworkConnected()) {
            refreshing = true;
            page = 0;
            loadStickers(refreshing);
        } else {
            recyclerView.stopRefreshing();
            activity.showGenericError();
        }
    }

    public int getStickerCount() {
        return stickers != null ? stickers.size() : 0;
    }

    /**
     * The root view is kept between calls. The first call inflates it and reads the arguments,
     * which must contain "param". Later calls detach it from its old parent before it is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_product_store, container, false);
            emptyContentLayout = rootView.findViewById(R.id.llEmptyContent);
            bottomView = rootView.findViewById(R.id.bottomView);
            progressBar = rootView.findViewById(R.id.progressBarMain);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            int margin = getResources().getDimensionPixelSize(R.dimen.store_item_margin);
            // The grid's right padding matches each cell's left margin, so the outer gaps are
            // even.
            recyclerView.setPadding(0, 0, margin, 0);
            adLayout = rootView.findViewById(R.id.adLayout);
            Bundle bundle = getArguments();
            productStickers = (Stickers) bundle.getSerializable("param");
            selectedTabPosition = bundle.getInt("SELECTED_TAB_POSITION");
            urlType = productStickers.getUrlType();
            if (urlType == null) urlType = UrlTypes.TYPE.sticker;
            Toolbar toolbar = rootView.findViewById(R.id.toolbar);
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.setVisibility(View.VISIBLE);
            // The toolbar title uses the display name, or the GA name when the display name is
            // empty.
            if (!TextUtils.isEmpty(productStickers.getDisplayName()))
                toolbar.addView(new GenericActionBar(activity, productStickers.getDisplayName(), this));
            else
                toolbar.addView(new GenericActionBar(activity, productStickers.getGaName(), this));
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, bottomView);


        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // Runs on every call, so a reused view gets a fresh adapter; the first load runs only while
        // no stickers are held.
        setupRecycler();

        // The progress bar is shown here and in retry, and hidden by both response handlers.
        if (stickers == null) {
            progressBar.setVisibility(View.VISIBLE);
            loadStickers(refreshing);
        }
        return rootView;
    }

    /**
     * Clears the spinners and loadingMore so that later pages can be asked for again; refreshing
     * is left unchanged. A status above 200 gives the network view when online and the generic
     * view when offline, any other status gives the generic view, and no response gives the
     * network view. For example, a 404 while online shows the network error view.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        recyclerView.stopRefreshing();
        progressBar.setVisibility(View.GONE);
        loadingMore = false;
        EmptyStateView emptyStateView = new EmptyStateView(activity, this);
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode > 200) {
                if (Utils.isNetworkConnected())
                    errorView = emptyStateView.getNetworkErrorView();
                else {
                    this.errorView = emptyStateView.getGenericErrorView();
                }
            } else {
                this.errorView = emptyStateView.getGenericErrorView();
            }
        } else {
            errorView = emptyStateView.getNetworkErrorView();
        }
        showErrorOrEmptyView();
    }

    /**
     * A non-empty list is appended when stickers are held and no refresh is pending; the adapter
     * is told the new size and the page. Otherwise the list is replaced and the count is reset. An
     * empty or unexpected reply picks the generic view when online and the network view when
     * offline, and leaves refreshing set.
     */
    @Override
    public void onResponse(Object o) {
        recyclerView.stopRefreshing();
        progressBar.setVisibility(View.GONE);
        loadingMore = false;
        if (o != null && o instanceof StickerDetailList) {
            StickerDetailList stickerList = (StickerDetailList) o;
            if (stickerList.getStickers() != null && stickerList.getStickers().size() > 0) {
                ArrayList<Sticker> stickerArrayList = stickerList.getStickers();
                if (stickers != null && !refreshing) {
                    stickers.addAll(stickerArrayList);
                    adapter.insertItem(stickers.size(), page);
                } else {
                    stickers = stickerArrayList;
                    adapter.updateCount(getStickerCount());
                }
                updateUnlockButton();
                refreshing = false;
            } else {
                EmptyStateView emptyStateView = new EmptyStateView(activity, this);
                if (Utils.isNetworkConnected())
                    errorView = emptyStateView.getGenericErrorView();
                else {
                    this.errorView = emptyStateView.getNetworkErrorView();
                }
                showErrorOrEmptyView();
            }
        } else {
            EmptyStateView emptyStateView = new EmptyStateView(activity, this);
            if (Utils.isNetworkConnected())
                errorView = emptyStateView.getGenericErrorView();
            else {
                this.errorView = emptyStateView.getNetworkErrorView();
            }
            showErrorOrEmptyView();
        }
    }

    /**
     * Clears the error layout and sets refreshing, so a successful reply replaces the list. page
     * is not reset, so the request asks for whichever page was last set.
     */
    @Override
    public void retry() {
        progressBar.setVisibility(View.VISIBLE);
        emptyContentLayout.setVisibility(View.GONE);
        emptyContentLayout.removeAllViews();
        refreshing = true;
        recyclerView.setVisibility(View.VISIBLE);
        loadStickers(refreshing);
    }

    /**
     * Asks for the given page only when no load is running and some stickers are held. For
     * example, 40 held stickers request the next page, but 35 do not.
     */
    @Override
    public void onTabSelected(int page) {
        if (!loadingMore) {
            if (stickers != null && stickers.size() > 0) {
                // only a full page of 20 items means another page may follow
                if (stickers.size() % 20 == 0) {
                    loadingMore = true;
                    this.page = page;
                    refreshing = false;
                    loadStickers(refreshing);
                }
            }
        }
    }
}
