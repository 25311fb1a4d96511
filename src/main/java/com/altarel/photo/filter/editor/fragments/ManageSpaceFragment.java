/*
 * Shows the user's uploaded assets in a two-column staggered grid, lets them toggle items into a
 * selection, shows the selection's count and total size, deletes the selection after a confirm
 * dialog, and shows a storage usage bar. setupList starts the first load with the current time as
 * the date bound. From then on, the AssetViewModel's LiveData drive the screen: assets go to
 * onAssetsLoaded, fetch status to onFetchStatusChanged, and deletion to onSelectionReset. Paging
 * goes from the adapter's end callback to onReachedEnd and then loadMore, and the loadingMore flag
 * decides whether results replace or extend the list. selectedPositions holds the selection; the
 * item click handler, bindViewHolder, getSelectedSize and the delete dialog all read it.
 */
package com.altarel.photo.filter.editor.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.models.ProjectAsset;
import com.altarel.photo.filter.editor.models.User;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;
import com.altarel.photo.filter.editor.view.TextInputDialog;
import com.altarel.photo.filter.editor.viewmodel.AssetViewModel;
import com.altarel.photo.filter.editor.viewmodel.DesignViewModel;

import app.adapter.CountedAdapter;
import app.auth.LongCacheKey;
import app.callback.CancelCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.ManageAssetItemBinding;
import app.databinding.ManageSpaceFragmentBinding;
import app.design.DesignUtilsKt;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import ralnonix.EditorTitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class ManageSpaceFragment extends ToolFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ManageSpaceFragmentBinding binding;
    private EditorTitleBar selectionBar;
    private AssetViewModel viewModel;
    private CountedAdapter adapter;
    /**
     * Backing list for the adapter; a fresh load replaces it, paging appends to it, and it is
     * re-sorted after each result.
     */
    private ArrayList<ProjectAsset> assets = new ArrayList<>();
    /**
     * Maps selected positions in assets to true; deselecting deletes the key, so size() is the
     * selection count and a missing key reads as false.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();
    /**
     * True from loadMore until the next asset result or paging error; it makes onAssetsLoaded
     * append instead of replace and hands the loading dialog to loadMore.
     */
    private boolean loadingMore;
    /**
     * Turns false once a load returns an empty list, which stops onReachedEnd from paging further.
     */
    private boolean hasMore = true;
    /**
     * Loads url into view with 8dp rounded corners, a colour placeholder and a crossfade. The
     * updatedDate signature means a cached image is reused only while the date matches. On failure
     * ThumbnailLoadListener retries with fallbackUrl through a Handler. The no-argument Handler
     * binds to the calling thread's Looper, so this must be called on a thread that has one, such
     * as the main thread.
     */
    public static void loadThumbnail(DynamicHeightImageView view, String url, final String fallbackUrl, final long updatedDate) {
        final Handler handler = new Handler();
        Glide.with(BaseApplication.getInstance())
                .load(url)
                .apply(new RequestOptions().transform(new RoundedCorners(BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.corner_radius_8dp))))
                .placeholder(R.color.content_background).signature(new LongCacheKey(updatedDate)).transition(DrawableTransitionOptions.withCrossFade()).listener(new ThumbnailLoadListener(fallbackUrl, view, updatedDate, handler)).into(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Get binding
        binding = ManageSpaceFragmentBinding.inflate(inflater, container, false);

        // Set root view
        rootView = binding.getRoot();
        binding.setFragment(this);
        binding.setBusy(false);
        // The loading flag mirrors purchase status; onDataChanged refreshes it later.
        binding.setLoading(PurchaseManager.getInstance().hasPurchased());

        // Configure recycler view
        binding.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // Get the view model
        viewModel = new ViewModelProvider(this).get(AssetViewModel.class);

        // Remove the toolbar's content insets
        binding.toolbar.setContentInsetsAbsolute(0, 0);

        // The selection is cleared before setupList so the first bind shows nothing selected.
        // setupList must follow the viewModel assignment because it observes the view model and
        // starts the first load.
        selectedPositions.clear();
        setupList();
        updateStorageUsage();
        return rootView;
    }


    /**
     * Marks a page load in progress, shows a blocking dialog and asks the view model for assets
     * bounded by the updatedDate of the last item in the sorted list. It reads the first and last
     * entries, so assets must hold at least one item; start and end are only logged.
     */
    private void loadMore() {
        loadingMore = true;
        hasMore = true;
        int size = assets.size();
        long start = assets.get(0).getUpdatedDate();
        long end = assets.get(assets.size() - 1).getUpdatedDate();
        Log.e("LoadingMore Data", "Size:" + size + ", start-" + start + ", end-" + end);
        activity.showDefaultLoadingDialog(false);
        viewModel.loadUploadedAssets(activity, assets.get(assets.size() - 1).getUpdatedDate());
    }

    /**
     * Runs only for a logged-in user whose quota is above zero, which also keeps the percentage
     * division away from zero. Example: 850 used of 1000 gives progress 85, and the empty flag
     * becomes true because 850 >= 1000 * 80 / 100 = 800. Usage above the quota is clamped to 100.
     */
    private void updateStorageUsage() {
        if (LoginManager.getInstance().isLoggedIn()) {
            User user = LoginManager.getInstance().getUserInfo().getUser();
            if (user != null && user.getQuota() > 0) {
                int progress = (int) ((user.getUsedQuota() * 100) / user.getQuota());
                if (progress > 100) {
                    progress = 100;
                }
                binding.progressBar.setMax(100);
                binding.progressBar.setProgress(progress);
                binding.setEmpty(user.getUsedQuota() >= user.getQuota() * 80 / 100);
                // total stays as the raw formatted string to parse, while totalStorage becomes the
                // displayed value.
                String total = DesignUtilsKt.formatFileSize(user.getQuota());
                String totalStorage = DesignUtilsKt.formatFileSize(user.getQuota());
                // A "number unit" string is rewritten with two decimals, for example "1.5 GB"
                // becomes "1.50 GB". String.format follows the default locale, which can emit a
                // comma as the decimal separator, so commas are turned into dots. A string with no
                // space is shown as formatted.
                if (total.split(" ").length > 1) {
                    double number = Double.parseDouble(total.split(" ")[0]);
                    totalStorage = String.format("%.2f ", number) + total.split(" ")[1];
                    if (totalStorage.contains(",")) {
                        totalStorage = totalStorage.replaceAll(",", ".");
                    }
                }
                String used = DesignUtilsKt.formatFileSize(user.getUsedQuota());
                if (used.split(" ").length > 1) {
                    double number = Double.parseDouble(used.split(" ")[0]);
                    used = String.format("%.2f ", number) + used.split(" ")[1];
                    if (used.contains(",")) {
                        used = used.replaceAll(",", ".");
                    }
                }
                binding.subtitleView.setText(getString(R.string.used_of_total, used, totalStorage));
            }
        }
    }

    /**
     * The adapter's count comes from assets.size(), and each bind reads assets at that position.
     * The position is stored as the item view's tag so the holder's click handler can find which
     * entry was tapped.
     */
    private void setupList() {
        adapter = new CountedAdapter();
        adapter.setData(assets.size(), new ViewHolderAdapter<AssetViewHolder>() {
            @Override
            public AssetViewHolder createViewHolder(ViewGroup parent, int type) {
                return new AssetViewHolder(ManageAssetItemBinding.inflate(LayoutInflater.from(getActivity()), null, false));
            }

            @Override
            public void bindViewHolder(int position, final AssetViewHolder holder) {
                ProjectAsset asset = assets.get(position);
                // The image view receives the inverse of the asset's aspect ratio.
                holder.binding.thumbnail.setAspectRatio(1.f / (float) DesignUtilsKt.getAspectRatio(asset));
                holder.itemView.setTag(position);
                holder.binding.setAsset(asset);
                holder.binding.setEnabled(true);
                holder.binding.setVisible(false);
                // The selected state is read back on every bind, so notifyItemChanged or
                // notifyDataSetChanged redraws the selection.
                holder.binding.setSelected(selectedPositions.get(position));
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }
        });

        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setEnabled(true);
        // Clearing first leaves this fragment as the only refresh listener.
        binding.recyclerView.setOnRefreshListener(null);
        binding.recyclerView.setOnRefreshListener(this);

        // The adapter's end-of-list callback drives paging through onReachedEnd.
        adapter.setListener(this::onReachedEnd);

        // All three observers follow the view lifecycle, so they stop delivering once the view is
        // destroyed.
        viewModel.getDeleted().observe(getViewLifecycleOwner(), this::onSelectionReset);

        viewModel.getAssets().observe(getViewLifecycleOwner(), this::onAssetsLoaded);

        viewModel.getFetchStatus().observe(getViewLifecycleOwner(), this::onFetchStatusChanged);

        viewModel.loadUploadedAssets(activity, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Sums the sizes of selected assets, skipping positions at or beyond the current list size, so
     * a list that shrank after selection contributes nothing for those keys.
     */
    private Long getSelectedSize() {
        int index;
        long size = 0;
        for (index = 0; index < selectedPositions.size(); index++) {
            int position = selectedPositions.keyAt(index);
            if (position < assets.size())
                size += assets.get(position).getSize();
        }
        return size;
    }

    private void onReachedEnd(int count) {
        // Prevents overlapping page requests and any paging after an empty result.
        if (!loadingMore && hasMore) {
            loadMore();
        }
    }

    /**
     * A true value follows a deletion and resets the selection state and counters, then recomputes
     * the storage bar from the current user info.
     */
    private void onSelectionReset(Boolean flag) {
        if (flag) {
            selectedPositions.clear();
            selectionBar.setLoadingVisible(false);
            binding.setItemCount(0);
            binding.setUsedSpace(0L);
            updateStorageUsage();
        }
    }

    /**
     * When not paging (first load or refresh) the result replaces the list; when paging it is
     * appended. Either way the list is re-sorted and paging ends. For example, 20 items plus a
     * page of 10 gives 30 and hasMore stays true, while an empty page sets hasMore to false.
     */
    private void onAssetsLoaded(ArrayList<ProjectAsset> list) {
        if (!loadingMore) {
            assets.clear();
        }

        assets.addAll(list);
        Collections.sort(assets);
        loadingMore = false;
        hasMore = list.size() != 0;

        if (adapter != null) {
            adapter.changeCount(assets.size());
        }

        // The busy flag is set only when the list ends up empty.
        binding.setBusy(assets.size() == 0);
        binding.recyclerView.stopRefreshing();
    }

    private void onFetchStatusChanged(DesignViewModel.FETCH_STATUS status) {
        // The dialog is only driven here for non-paging loads, except that a paging error dismisses
        // the dialog shown by loadMore and ends paging so it can be retried.
        if (loadingMore && DesignViewModel.FETCH_STATUS.ERROR.equals(status)) {
            activity.dismissLoadingDialog();
            loadingMore = false;
        } else if (!loadingMore) {
            if (DesignViewModel.FETCH_STATUS.ERROR.equals(status)) {
                activity.dismissLoadingDialog();
            } else if (DesignViewModel.FETCH_STATUS.FETCHING.equals(status)) {
                activity.showDefaultLoadingDialog(false);
            } else if (DesignViewModel.FETCH_STATUS.SUCCESS.equals(status)) {
                activity.dismissLoadingDialog();
            }
        }
        // Stopped for every status so the swipe indicator does not stay spinning after an error.
        binding.recyclerView.stopRefreshing();
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        binding.setLoading(PurchaseManager.getInstance().hasPurchased());
    }

    @Override
    public void onActivityReady() {
            // The selection bar is created once. Its cancel action clears the selection and
            // counters and redraws every item so none shows as selected.
            if (selectionBar == null) {
                selectionBar = new EditorTitleBar(activity);
                selectionBar.setCancelListener(new CancelCallback() {
                    @Override
                    public void onCancel() {
                        selectedPositions.clear();
                        binding.setItemCount(0);
                        binding.setUsedSpace(0L);
                        selectionBar.setLoadingVisible(false);
                        adapter.notifyDataSetChanged();
                    }
                });
                selectionBar.setTitle(getString(R.string.manage_space));

                setToolbarContent(selectionBar);
            }
        }

    @Override
    public void setToolbarContent(LinearLayout actionBar) {
        binding.toolbar.removeAllViews();
        binding.toolbar.addView(actionBar);
        binding.toolbar.setVisibility(View.VISIBLE);
        currentLayout = actionBar;
    }


    /**
     * Asks for confirmation. On the positive button it collects the asset ids of selected
     * positions that are still inside the list and passes them to the view model. The outcome
     * comes back through getDeleted to onSelectionReset.
     */
    public void showDeleteDialog() {
                TextInputDialog dialog = new TextInputDialog();
                dialog.setMessage(getString(R.string.delete_upload));
                dialog.setInputText(getString(R.string.sure_to_delete_selected_uploads));
                dialog.setHint(getString(R.string.delete));
                dialog.setMultiLine(false);
                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<String> keys = new ArrayList<>();
                        int i;
                        for (i = 0; i < selectedPositions.size(); i++) {
                            int index = selectedPositions.keyAt(i);
                            if (index < assets.size())
                                keys.add(assets.get(index).getAssetId());
                        }
                        viewModel.deleteAssets(activity, keys);
                    }
                });
                dialog.show(getChildFragmentManager(), TextInputDialog.class.getName());
            }


    @Override
    public void onRefresh() {
        // Repeats the onCreateView setup. ViewModelProvider returns the instance already scoped to
        // this fragment, so the existing observers stay attached.
        binding.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        viewModel = new ViewModelProvider(this).get(AssetViewModel.class);
        binding.toolbar.setContentInsetsAbsolute(0, 0);

        selectedPositions.clear();
        binding.setItemCount(0);
        binding.setUsedSpace(0L);
        // Depends on onActivityReady having already created selectionBar.
        selectionBar.setLoadingVisible(false);
        // Reloads from the current time; because paging is not in progress, onAssetsLoaded
        // replaces the list.
        viewModel.loadUploadedAssets(activity, Calendar.getInstance().getTimeInMillis());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The add-space control starts the purchase flow for extra storage.
            case R.id.addSpace:
                activity.startPurchaseIntent(Constants.PurchaseIntentType.ADD_SPACE);
                break;
        }
    }

    private class AssetViewHolder extends RecyclerView.ViewHolder {

        ManageAssetItemBinding binding;
        public AssetViewHolder(final ManageAssetItemBinding b) {
            super(b.getRoot());
            binding = b;
            // Toggles the tapped position in the selection, updates the count, the bar's loading
            // indicator and the selected size, then rebinds only that item.
            itemView.setOnClickListener(view -> {
                int position = (int) view.getTag();
                boolean selected = selectedPositions.get(position);
                if (selected) {
                    selectedPositions.delete(position);
                } else {
                    selectedPositions.put(position, true);
                }
                ManageSpaceFragment.this.binding.setItemCount(selectedPositions.size());
                selectionBar.setLoadingVisible((selectedPositions.size() > 0));
                ManageSpaceFragment.this.binding.setUsedSpace(getSelectedSize());
                adapter.notifyItemChanged(position);
            });
        }
    }
}
