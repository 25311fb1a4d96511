/*
 * Shows the user's saved collection items in a three-column grid, fetched through
 * StickerCacheManager, which calls back into onResponse or onErrorResponse as the Volley listener.
 * onCreateView builds the views once and reuses rootView4, then on every call resets the
 * selection, rebuilds the native ad manager and adapter, starts a fetch and wires the toolbar.
 * That order matters because later steps read state set by earlier ones. The adapter calls back
 * into this class for view types, holder creation and binding, while nativeAdManager decides the
 * item count and view types. A toolbar button toggles a selection mode in which taps mark
 * positions for deletion; otherwise a tap returns the picked item to the calling activity, as a
 * template or as a sticker inside a built collection, and finishes it.
 */
package com.altarel.photo.filter.editor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback.StateChangeCallback;
import app.callback.ViewHolderAdapter;
import app.callback.FontStoreController;
import app.adapter.DelegatingAdapter;
import app.view.ViewCache;
import app.cache.StickerCacheManager;
import app.store.StoreHomeFragment;
import app.store.ui.NativeAdAdapter;
import app.databinding.ItemCollectionBinding;
import app.auth.LongCacheKey;
import com.bumptech.glide.request.target.Target;
import app.design.DesignUtilsKt;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.NativeAdManager;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;
import com.altarel.photo.filter.editor.view.EmptyStateView;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.Stickers;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

import java.io.File;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.collection.CollectionItem;

public class TemplateStoreCollectionFragment
        extends BaseFragment
        implements Response.Listener<Object>,
        Response.ErrorListener,
        ViewHolderAdapter<RecyclerView.ViewHolder>,
        EmptyStateView.RetryListener,
        SwipeRefreshLayout.OnRefreshListener,
        FontStoreController {
    /**
     * Positions marked in selection mode, keyed by adapter position; a key is present only while
     * selected, since a second tap deletes it. Recreated empty on each onCreateView.
     */
    private SparseBooleanArray selectedPositions;

    private ProgressBar progressBar;
    private LinearLayout emptyContentLayout;
    private SwipeRefreshRecyclerView recyclerView;
    private DelegatingAdapter adapter;
    /**
     * Loaded collection items, indexed by the same positions the adapter binds; replaced or
     * appended in onResponse depending on isRefreshing.
     */
    private ArrayList<CollectionItem> items;
    /**
     * Whether the toolbar is shown
     */
    private boolean showActionBar = true;
    /**
     * Inflated once and kept across onCreateView calls, so its child views survive view
     * recreation; on reuse it is detached from its old parent before being returned.
     */
    private View rootView4;
    private View emptyView;
    private NativeAdManager nativeAdManager = null;
    /**
     * Only read in onResponse, where a value above zero lets the count update run even with an
     * empty list; nothing here changes it.
     */
    private int pageIndex = 0;
    /**
     * When set, the next response replaces the list instead of being appended to it.
     */
    private boolean isRefreshing = false;
    private boolean selectionMode = false;
    private StateChangeCallback selectionListener = null;

    /**
     * Shows the spinner and asks the cache manager for the collection with this fragment as
     * listener, so the result arrives in onResponse or onErrorResponse.
     */
    private void fetchCollections() {
        progressBar.setVisibility(View.VISIBLE);
        StickerCacheManager.getInstance().fetchCollection(this);
    }

    @SuppressWarnings("unused")
    public static Bundle newArguments(UrlTypes.TYPE type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        return bundle;
    }

    /**
     * Creates the manager that supplies the item count and view types. It must run before
     * setupRecyclerView, because getPageCount dereferences nativeAdManager and would throw while
     * it is still null.
     */
    private void initNativeAds() {
        nativeAdManager = new NativeAdManager(3);
        ViewCache viewCache = new ViewCache();
    }

    /**
     * Resets items to an empty list so later appends in onResponse start from nothing, and gives
     * the new adapter its initial count from getPageCount plus this fragment as its holder source.
     */
    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.VISIBLE);

        adapter = new DelegatingAdapter();
        items = new ArrayList<>();
        adapter.setData(getPageCount(), this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Set up the collection {@link Toolbar}
     */
    private void setupToolbar() {
        final Toolbar toolbar = rootView4.findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        View rightItems = LayoutInflater.from(getContext())
                .inflate(R.layout.actionbar_collection, toolbar, false);
        if (toolbar.findViewById(R.id.SelectionButton) == null)
            toolbar.addView(rightItems);
        updateSelectionButton();

        AppCompatButton selectionButton = toolbar.findViewById(R.id.SelectionButton);
        selectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling in either direction drops earlier selections, rebinds all rows to the
                // new mode and reports the mode with a count of zero.
                selectionMode = !selectionMode;
                selectedPositions.clear();
                updateSelectionButton();
                adapter.notifyDataSetChanged();
                if (selectionListener != null) {
                    selectionListener.onStateChanged(selectionMode, selectedPositions.size());
                }
            }
        });

        toolbar.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // Visibility is applied only when arguments exist; showActionBar was read from them in
        // onCreateView, defaulting to true.
        if (getArguments() != null)
            toolbar.setVisibility(showActionBar ? View.VISIBLE : View.GONE);
    }

    /**
     * Used as the empty-state action: asks the host's current fragment to switch tabs, calling
     * selectSecondTab on a ProductHomeFragment or resetTab on a StoreHomeFragment, and does
     * nothing for other fragments. The host must be an EditorBaseActivity or the cast throws.
     */
    private void notifyHostFragment() {
        if (((EditorBaseActivity) getActivity()).getCurrentFragment() instanceof
                ProductHomeFragment) {
            ((ProductHomeFragment) ((EditorBaseActivity) getActivity()).getCurrentFragment()).
                    selectSecondTab();
        } else if (((EditorBaseActivity) getActivity()).getCurrentFragment() instanceof
                StoreHomeFragment) {
            ((StoreHomeFragment) ((EditorBaseActivity) getActivity()).getCurrentFragment()).
                    resetTab();
        }
    }

    /**
     * Loads thumbUrl into iv with rounded corners, a color placeholder and a cross-fade. The
     * signature is built from the current time, so each call gets a distinct cache key. On failure
     * with a non-empty fullUrl it schedules one more load of fullUrl with a null fallback: if that
     * also fails, TextUtils.isEmpty(null) is true and nothing further is posted.
     */
    public static void loadImage(DynamicHeightImageView iv, String thumbUrl, String fullUrl) {
        // Bound to the calling thread's looper; the retry is posted to it instead of starting a
        // new load inside the failure callback.
        final Handler handler = new Handler();
        Glide.with(BaseApplication.getInstance()).load(thumbUrl)
                .apply(new RequestOptions()
                        .transform(new RoundedCorners(BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.corner_radius_8dp))))
                .placeholder(R.color.color_bg_selected)
                .signature(new LongCacheKey(Calendar.getInstance().getTimeInMillis()))
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                      Target<Drawable> target, boolean isFirstResource) {
                        if (!TextUtils.isEmpty(fullUrl)) {
                            // Retry with the fallback URL
                            Runnable runnable = () -> loadImage(iv, fullUrl, null);

                            handler.post(runnable);
                        }
                        // Returning false leaves the failure to Glide's normal handling on the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                      Target<Drawable> target, DataSource dataSource,
                                      boolean isFirstResource) {
                        // Returning false lets Glide set the drawable on the target itself.
                        return false;
                    }
                })
                .into(iv);
    }

    /**
     * Packs the chosen sticker, its parent collection, the collection's status as opacity and,
     * when present, its filter type as blend mode into a result intent, then sets RESULT_OK and
     * finishes the host activity. position is used directly as an index into
     * collection.getStickers().
     */
    private void finishWithSticker(final int position, final Stickers collection) {
        Intent intent = new Intent();
        intent.putExtra("SELECTED_STICKER_POSITION", position);
        FilterCreater.FilterType mFilterType = collection.getFilterType();
        if (mFilterType != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("SELECTED_STICKER_BLENDMODE", mFilterType);
            intent.putExtras(bundle);
        }
        intent.putExtra("SELECTED_STICKER_OPACITY", collection.getStatus());
        intent.putExtra("SELECTED_STICKER",
                (Serializable) collection.getStickers().get(position));
        intent.putExtra("SELECTED_PARENT_STICKER", collection);

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Shows Cancel in selection mode and Select otherwise, and marks the button selected.
     * Context.getColor exists only from API 23, so older devices return early and keep the default
     * text color.
     */
    private void updateSelectionButton() {
        AppCompatButton selectionButton =
                rootView4.findViewById(R.id.toolbar).findViewById(R.id.SelectionButton);
        selectionButton.setText(getString(selectionMode ? R.string.cancel : R.string.tool_select));
        rootView4.findViewById(R.id.toolbar).findViewById(R.id.SelectionButton).setSelected(selectionMode);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        int color = selectionMode ?
                getContext().getColor(R.color.pure_white) :
                getContext().getColor(R.color.accent_color_secondary);
        selectionButton.setTextColor(color);
    }

    @Override
    public void refreshViews() {
        super.refreshViews();
        // Skipped when detached; otherwise pushes the current count from nativeAdManager to the
        // adapter.
        if (!isDetached())
            adapter.updateCount(getPageCount());
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        if (holder instanceof NativeAdAdapter.NativeAdViewHolder) {
            NativeAdAdapter adAdapter = (NativeAdAdapter) holder.itemView;
            adAdapter.bindAd(position, holder);
        } else if (items.size() > position) {
            CollectionViewHolder itemHolder = (CollectionViewHolder) holder;
            itemHolder.binding.setCollection(items.get(position));
            itemHolder.binding.setPremium(selectionMode);
            itemHolder.binding.setSelected(selectedPositions.get(position));
            itemHolder.itemView.setTag(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CollectionViewHolder(ItemCollectionBinding.inflate(LayoutInflater.from(getContext())));
    }

    @SuppressWarnings("unused")
    public void exitSelectionMode() {
        if (selectionMode)
            selectionMode = false;
        adapter.notifyDataSetChanged();
        updateSelectionButton();
    }

    /**
     * Get the count of the list items to show.
     */
    public int getPageCount() {
        // The count comes from nativeAdManager, which onResponse tells the content size.
        return nativeAdManager.getItemCount();
    }

    @SuppressWarnings("unused")
    public void setSelectionListener(StateChangeCallback listener) {
        selectionListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Delegated so nativeAdManager decides which positions are ads.
        return nativeAdManager.getItemViewType(position);
    }

    @Override
    public void deleteSelectedItems() {
        if (selectedPositions.size() > 0) {
            progressBar.setVisibility(View.VISIBLE);
            for (int i = 0; i < selectedPositions.size(); i++) {
                CollectionItem removeCollection = items.get(selectedPositions.keyAt(i));
                StickerCacheManager.getInstance().removeFromCollection(removeCollection);
                File mFile = new File(removeCollection.getUrl());
                mFile.deleteOnExit();
            }
            isRefreshing = true;
            selectedPositions.clear();
            fetchCollections();
        }
    }

    /**
     * Shows/hides the empty State
     */
    public void updateEmptyState() {
        if (items != null && items.size() > 0) {
            emptyContentLayout.removeAllViews();
            emptyContentLayout.setVisibility(View.GONE);
            rootView4.findViewById(R.id.SelectionButton).setVisibility(View.VISIBLE);
        } else if (emptyView != null && items != null && items.size() == 0) {
            if (adapter != null) adapter.updateCount(0);
            emptyContentLayout.removeAllViews();
            emptyContentLayout.addView(emptyView);
            emptyContentLayout.setVisibility(View.VISIBLE);
            rootView4.findViewById(R.id.SelectionButton).setVisibility(View.GONE);
            if (selectionListener != null)
                selectionListener.onStateChanged(false, 0);
        }
    }

    @Override
    public void onRefresh() {
        if (Utils.isNetworkConnected()) {
            isRefreshing = true;
            fetchCollections();
        } else {
            recyclerView.stopRefreshing();
            activity.showGenericError();
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.SelectionButton) {
            emptyView.findViewById(R.id.select).isEnabled();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView4 == null) {
            rootView4 = inflater.inflate(R.layout.fragment_product_store, container, false);
            emptyContentLayout = rootView4.findViewById(R.id.llEmptyContent);
            progressBar = rootView4.findViewById(R.id.progressBarMain);
            recyclerView = rootView4.findViewById(R.id.recyclerView);
            showActionBar = getArguments().getBoolean("SHOW_ACTION_BAR", true);
            if (rootView4.findViewById(R.id.bottomView) != null)
                rootView4.findViewById(R.id.bottomView).setVisibility(View.GONE);
            recyclerView.setOnRefreshListener(this);
        } else if (rootView4.getParent() != null) {
            ((ViewGroup) rootView4.getParent()).removeView(rootView4);
        }
        selectedPositions = new SparseBooleanArray();
        initNativeAds();
        setupRecyclerView();
        fetchCollections();
        setupToolbar();
        return rootView4;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        recyclerView.stopRefreshing();
        progressBar.setVisibility(View.GONE);
        EmptyStateView emptyStateView = new EmptyStateView(activity, this);
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            if (networkResponse.statusCode > HttpURLConnection.HTTP_OK &&
                    Utils.isNetworkConnected()) {
                emptyView = emptyStateView.getNetworkErrorView();
            } else {
                emptyView = emptyStateView.getGenericErrorView();
            }
        } else {
            emptyView = emptyStateView.getNetworkErrorView();
        }
        updateEmptyState();
    }

    @Override
    public void onResponse(Object response) {
        progressBar.setVisibility(View.GONE);
        if (response != null && response instanceof ArrayList) {
            if (isRefreshing) {
                this.items = (ArrayList<CollectionItem>) response;
            } else {
                this.items.addAll((Collection<? extends CollectionItem>) response);
            }
        }
        if ((this.items != null && this.items.size() > 0) || pageIndex > 0) {
            nativeAdManager.setContentCount(items.size());
            adapter.updateCount(getPageCount());
        }
        isRefreshing = false;
        recyclerView.stopRefreshing();
        if (selectionListener != null)
            selectionListener.onStateChanged(selectionMode && (items.size() > 0), selectedPositions.size());
        // The empty view is rebuilt on every reply: online it is the collection view, whose action
        // calls notifyHostFragment; offline it is the network error view with retry.
        // updateEmptyState decides whether it is shown.
        if (Utils.isNetworkConnected()) {
            emptyView = new EmptyStateView(activity, this::notifyHostFragment)
                    .getCollectionView();
        } else {
            emptyView = new EmptyStateView(activity, this).getNetworkErrorView();
        }
        updateEmptyState();
    }

    @Override
    public void onResume() {
        // Re-syncs the adapter count and empty state each time the screen comes back.
        super.onResume();
        refreshViews();
        updateEmptyState();
    }

    @Override
    public void retry() {
        progressBar.setVisibility(View.VISIBLE);
        emptyContentLayout.setVisibility(View.GONE);
        emptyContentLayout.removeAllViews();
        isRefreshing = true;
        recyclerView.setVisibility(View.VISIBLE);
        fetchCollections();
    }

    @Override
    public String getScreenName2() {
        return "TemplateStoreCollectionScreen";
    }

    /**
     * An ViewHolder for showing {@link CollectionItem}
     */
    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        ItemCollectionBinding binding;

        public CollectionViewHolder(final ItemCollectionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            itemView.setOnClickListener(v -> {
                int position = (int) v.getTag();
                // In selection mode a tap flips that position in selectedPositions, rebinds only
                // that cell and reports the new count.
                if (selectionMode) {
                    if (selectedPositions.get(position))
                        selectedPositions.delete(position);
                    else
                        selectedPositions.put(position, true);
                    adapter.notifyItemChanged(position);
                    if (selectionListener != null)
                        selectionListener.onStateChanged(selectionMode, selectedPositions.size());
                } else {
                    // For template stickers, the item's URL serves as both image and thumb URL.
                    // The bitmap is decoded only to record "width-height", so 1080 by 1920 gives
                    // "1080-1920" for dimension and aspect; a null decode leaves them unset. The
                    // template goes through the application object, and the intent carries only
                    // the option type.
                    if (getArguments().getSerializable("param1") == FilterCreater.OptionType.TEMPLATE_STICKER) {
                        Intent intent = new Intent();
                        Template template = new Template();
                        template.setImgUrl(items.get(position).getUrl());
                        template.setThumbUrl(items.get(position).getUrl());

                        Bitmap bitmap = BitmapHelper.decodeScreenSized(items.get(position).getUrl(), activity);
                        if (bitmap != null) {
                            template.setDimension(bitmap.getWidth() + "-" + bitmap.getHeight());
                            template.setAspect(bitmap.getWidth() + "-" + bitmap.getHeight());
                            template.setOpacity("1.0");
                        }
                        PhotoApplication.getInstance2().setTemplate(template);
                        intent.putExtra("param2", FilterCreater.OptionType.TEMPLATE_STICKER);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        // Otherwise all items, not just the tapped one, become stickers in list
                        // order inside a collection with id -1 and the collection type's ordinal
                        // as primary category; finishWithSticker sends its status of 100 as the
                        // opacity.
                        final Stickers collection = new Stickers(-1, getString(R.string.string_collection), R.drawable.ic_collections_selected);
                        final ArrayList<Sticker> collectionItems = new ArrayList<>();
                        for (CollectionItem collectionItem :
                                items) {
                            collectionItems.add(DesignUtilsKt.toSticker(collectionItem));
                        }
                        collection.setStickers(collectionItems);
                        collection.setStatus(100);
                        collection.setPrimaryCategoryId(UrlTypes.TYPE.collection.ordinal());
                        finishWithSticker(position, collection);
                    }
                }
            });
        }
    }
}
