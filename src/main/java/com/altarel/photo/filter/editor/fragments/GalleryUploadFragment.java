/*
 * Shows the signed-in user's uploaded images in a two-column staggered grid, pages them in from a
 * view model, and uploads a newly picked or captured photo. Loading starts in setupAdapter.
 * onAssetsLoaded either replaces or extends the shared projectAssets list and updates the adapter
 * count, and reaching the end of the list triggers refreshAssets for an older page. An upload runs
 * through four steps: onUriSaved rotates and resizes the image and writes a full copy and a
 * thumbnail to cache, requestPresignedUrls asks the server for upload targets, uploadAssets sends
 * each file, and checkUploadsComplete reports once every file has finished. Quota checks on
 * LoginManager decide whether the upload menu or the space-full dialog appears.
 */
package com.altarel.photo.filter.editor.fragments;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.CountedAdapter;
import app.auth.BooleanHolder;
import app.auth.DocumentFileUtils;
import app.auth.EventBusHelper;
import app.callback.BitmapErrorCallback;
import app.callback.CancelCallback;
import app.callback.ImageLoadCallback;
import app.callback.TabCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.GalleryUploadFragmentBinding;
import app.databinding.ManageAssetItemBinding;
import app.design.DesignUtilsKt;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.DesignSyncManager;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.models.PresignedUrlData;
import com.altarel.photo.filter.editor.models.ProjectAsset;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.protools.view.ToastHelper;
import com.altarel.photo.filter.editor.template.view.ManageSpaceActivity;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.FilterOptionsDialog;
import com.altarel.photo.filter.editor.view.TextInputDialog;
import com.altarel.photo.filter.editor.viewmodel.AssetViewModel;
import com.altarel.photo.filter.editor.viewmodel.DesignViewModel;
import ralnonix.EditorTitleBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryUploadFragment extends ToolFragment implements View.OnClickListener, ImageLoadCallback, SwipeRefreshLayout.OnRefreshListener {
    private GalleryUploadFragmentBinding binding;
    private CountedAdapter adapter;
    private EditorTitleBar titleBar;
    /**
     * Backing list for the grid, shared by binding, paging, opening and deletion; adapter
     * positions index straight into it.
     */
    private ArrayList<ProjectAsset> projectAssets = new ArrayList<>();
    /**
     * Selected items keyed by adapter position; a missing key reads as not selected.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();
    /**
     * Paging flags: refreshing marks a next-page load in progress so results are appended;
     * hasMoreData turns false after an empty page.
     */
    private boolean hasMoreData = true, refreshing;
    private AssetViewModel viewModel;
    /**
     * Created on first use by showUploadOptions and reused afterwards.
     */
    private FilterOptionsDialog menuDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = GalleryUploadFragmentBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();
        binding.setFragment(this);
        binding.setChecked(false);
        // The loading flag on the binding mirrors purchase state and is updated again in
        // onDataChanged.
        binding.setLoading(PurchaseManager.getInstance().hasPurchased());
        if (LoginManager.getInstance().isLoggedIn()) {
            binding.setVisible(true);
            // The enabled flag is true only when the user is logged in and has no quota remaining.
            binding.setEnabled(!LoginManager.getInstance().getUserInfo().getUser().hasQuotaRemaining());
        } else {
            binding.setVisible(false);
            binding.setEnabled(false);
        }
        binding.mediaRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        viewModel = new ViewModelProvider(this).get(AssetViewModel.class);
        binding.toolbar.setContentInsetsAbsolute(0, 0);
        // Clearing the selection and dropping the adapter makes setupAdapter build a fresh adapter
        // and observers for this new view.
        selectedPositions.clear();
        adapter = null;
        setupAdapter();
        refreshLoginState();
        return rootView;
    }

    @Override
    public String getScreenName2() {
        return activity.getString(R.string.ga_gallery_upload_screen);
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // Re-reads purchase state so the binding follows purchase changes made while the fragment
        // is alive.
        binding.setLoading(PurchaseManager.getInstance().hasPurchased());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!LoginManager.getInstance().isLoggedIn()) {
            // While logged out only the empty-state flag is refreshed, and the footer text is left
            // unchanged.
            binding.setChecked(projectAssets.size() == 0);
            return;
        }
        // The footer offers an upload when quota remains and space management when it does not.
        if (LoginManager.getInstance().isLoggedIn() && LoginManager.getInstance().getUserInfo().getUser().hasQuotaRemaining()) {
            binding.footerText.setText(activity.getResources().getString(R.string.upload_media));
        } else {
            binding.footerText.setText(activity.getResources().getString(R.string.manage_space));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so storagePermissionChanged is delivered only
        // while the fragment is started.
        EventBusHelper.getInstance().registerSafely(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.getInstance().unregisterSafely(this);
    }

    public void showUploadOptions() {
        // The upload menu is shown only to a logged-in user with quota remaining; every other case
        // gets the space-full dialog.
        if (LoginManager.getInstance().isLoggedIn() && LoginManager.getInstance().getUserInfo().getUser().hasQuotaRemaining()) {
            if (menuDialog == null) {
                menuDialog = new FilterOptionsDialog(activity, this::onMenuItemClick);
            }
            menuDialog.show();
        } else {
            showSpaceFullDialog();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.addSpace) {
            activity.startPurchaseIntent(Constants.PurchaseIntentType.UPLOAD_TEMP);
        } else if (view.getId() == R.id.login_now) {
            if (LoginManager.getInstance().isLoggedIn()) {
                // isQuotaLow(0) is the first gate, and showUploadOptions then checks
                // hasQuotaRemaining again before it opens the menu.
                if (LoginManager.getInstance().isQuotaLow(0)) {
                    showUploadOptions();
                } else {
                    showSpaceFullDialog();
                }
            } else {
                // After a successful login the grid becomes visible and setupAdapter loads the
                // first page.
                activity.requireLogin(new LoginManager.LoginCallback() {
                    @Override
                    public void onUserLoaded(UserInfo userInfo) {
                        binding.setVisible(LoginManager.getInstance().isLoggedIn());
                        setupAdapter();
                    }
                }, Constants.LoginIntentType.GALLAY_UPLOAD);
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Toast-only responses to the image-load callbacks; neither method changes any state.
        ToastHelper.showToast("Bitmap Loaded", 1000);
    }

    @Override
    public void onPathSaved(String path) {
        ToastHelper.showToast("Color Selected", 1000);
    }

    private void refreshLoginState() {
        if (LoginManager.getInstance().isLoggedIn()) {
        }
    }

    /**
     * Holder for one grid cell; its click handler reads the position that bindViewHolder stored in
     * the item view's tag.
     */
    private class AssetViewHolder extends RecyclerView.ViewHolder {
        ManageAssetItemBinding binding;

        public AssetViewHolder(ManageAssetItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.setVisible(false);
            itemView.setOnClickListener(view -> {
                final int position = (int) view.getTag();
                if (LoginManager.getInstance().isLoggedIn() && LoginManager.getInstance().getUserInfo().getUser().hasQuotaRemaining()) {
                    // Opening an asset also needs a login and remaining quota; otherwise the
                    // space-full dialog appears.
                    openAsset(projectAssets.get(position));
                } else {
                    showSpaceFullDialog();
                }
            });
        }
    }

    private void openAsset(final ProjectAsset asset) {
        // The local file is looked up by the asset's content URL, so a file already cached opens
        // without a download.
        File file = StoragePaths.getInstance().getFileForType(UrlTypes.TYPE.teplateAssets, asset.getMetadata().getContentUrl());
        if (!file.exists()) {
            // The download uses the same 2073600 figure that onUriSaved passes to resizeToPixels.
            // On success the file path is looked up again and handed to the activity; on error
            // only the loading dialog is closed.
            activity.loadFeedImageWithIndex(asset.getMetadata().getContentUrl(), UrlTypes.TYPE.teplateAssets, new BitmapErrorCallback() {
                @Override
                public void onBitmapResponse(Bitmap response) {
                    activity.dismissLoadingDialog();
                    File file = StoragePaths.getInstance().getFileForType(UrlTypes.TYPE.teplateAssets, asset.getMetadata().getContentUrl());
                    activity.onMessageShown(file.getAbsolutePath(), asset.getMetadata().getContentUrl(),0);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    activity.dismissLoadingDialog();
                }
            }, 2073600);
        } else {
            activity.onMessageShown(file.getAbsolutePath(), asset.getMetadata().getContentUrl(),0);
        }
    }

    /**
     * Adds up the "size" field of each asset JSON and returns isQuotaLow for that total. An entry
     * whose size cannot be read is logged and counted as 0. For example, sizes 500000 and 20000
     * give 520000.
     */
    private boolean hasEnoughSpace(ArrayList<JSONObject> assetJSON) {
        long bytesToCheck = 0;
        for (JSONObject jsonObject : assetJSON) {
            try {
                bytesToCheck += jsonObject.getLong("size");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return LoginManager.getInstance().isQuotaLow(bytesToCheck);
    }

    private void setupAdapter() {
        // The adapter, its listeners and the LiveData observers are set up once per view. Later calls
        // only reload the first page when logged in.
        if (adapter == null) {
            adapter = new CountedAdapter();
            // The starting count is the list size at creation; later changes arrive through
            // changeCount in onAssetsLoaded.
            adapter.setData(projectAssets.size(), new ViewHolderAdapter<AssetViewHolder>() {
                @Override
                public int getItemViewType(int i) {
                    // All cells share one view type.
                    return 0;
                }

                @Override
                public AssetViewHolder createViewHolder(ViewGroup viewGroup, int i) {
                    return new AssetViewHolder(ManageAssetItemBinding.inflate(LayoutInflater.from(getActivity()), null, false));
                }

                @Override
                public void bindViewHolder(int position, AssetViewHolder holder) {
                    ProjectAsset asset = projectAssets.get(position);
                    // The thumbnail aspect ratio is the inverse of the asset's ratio, so a ratio
                    // of 2 gives 0.5.
                    holder.binding.thumbnail.setAspectRatio(1f / (float) DesignUtilsKt.getAspectRatio(asset));
                    // The tag carries the position to the holder's click handler.
                    holder.itemView.setTag(position);
                    holder.binding.setVisible(!LoginManager.getInstance().hasActiveProduct());
                    holder.binding.setAsset(asset);
                    holder.binding.setEnabled(false);
                    holder.binding.setSelected(selectedPositions.get(position));
                }
            });
            // Loads the next page when the end of the list is reached
            adapter.setListener(new TabCallback() {
                @Override
                public void onTabSelected(int position) {
                    // Skips the request while a page is already loading or after an empty page has
                    // ended paging.
                    if (!refreshing && hasMoreData) {
                        refreshAssets();
                    }
                }
            });
            binding.mediaRecyclerView.setEnabled(true);
            // Clearing the listener first and then setting this fragment leaves a single refresh
            // listener on the list.
            binding.mediaRecyclerView.setOnRefreshListener(null);
            binding.mediaRecyclerView.setOnRefreshListener(this);
            binding.mediaRecyclerView.setAdapter(adapter);

            // The observers are tied to the view's lifecycle, so each new view needs its own,
            // which the adapter == null guard provides.
            viewModel.getDeleted().observe(getViewLifecycleOwner(), this::onSelectionCleared);
            viewModel.getAssets().observe(getViewLifecycleOwner(), this::onAssetsLoaded);
            viewModel.getFetchStatus().observe(getViewLifecycleOwner(), this::onFetchStatusChanged);
        }
        if (LoginManager.getInstance().isLoggedIn()) {
            // The current time is the paging cursor for the first page, so the newest uploads load
            // first.
            viewModel.loadUploadedAssets(activity, Calendar.getInstance().getTimeInMillis());
        }
    }

    private void onSelectionCleared(Boolean cleared) {
        // Fires when the view model reports a deletion. titleBar is created in onActivityReady,
        // which must have run before this point.
        if (cleared) {
            selectedPositions.clear();
            titleBar.setLoadingVisible(false);
            // Clearing the selection also resets the binding's position and item id and hides the
            // title-bar loading indicator, the same reset that the title bar's cancel action
            // performs.
            adapter.notifyDataSetChanged();
            binding.setPosition(0);
            binding.setItemId(0L);
        }
    }

    private void onAssetsLoaded(ArrayList assetList) {
        // When refreshing is false the result replaces the list; during paging it is appended.
        if (!refreshing) {
            projectAssets.clear();
        }
        projectAssets.addAll(assetList);
        // The merged list is sorted by ProjectAsset's natural order so that pages line up.
        Collections.sort(projectAssets);
        refreshing = false;
        // An empty page sets hasMoreData to false, which stops further end-of-list loads until a
        // reload sets it back to true.
        hasMoreData = (assetList.size() == 0 ? false : true);
        if (adapter != null) {
            adapter.changeCount(projectAssets.size());
        }
        // The empty-state flag is true when the list holds no assets.
        binding.setChecked(projectAssets.size() == 0);
    }

    @Override
    public void onUriSaved(Uri path, String format) {
        // A null Uri means nothing was picked, so the upload is abandoned.
        if (path == null) {
            return;
        }
        ExifInterface exif;
        // The screen-sized decode from the file path is tried first, and decoding through the
        // content Uri is the fallback.
        Bitmap bitmap = BitmapHelper.decodeScreenSized(path.getPath(), activity);
        if (bitmap == null) {
            bitmap = BitmapHelper.decodeUri(path, activity);
        }
        int orientation = 0;
        try {
            // The EXIF tag is read from a filesystem path resolved from the Uri; an IOException
            // here goes to the catch block before any loading dialog is shown.
            exif = new ExifInterface(DocumentFileUtils.getPathFromUri(activity, path));
            int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotation values map to angles; any other tag value leaves the
            // angle at 0.
            switch (result) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            // If neither decode worked, the method returns quietly without showing a dialog or
            // message.
            if (bitmap == null) {
                return;
            }
            // A rotation of 0 for normal, undefined or mirrored EXIF values leaves the image
            // unrotated. The original bitmap is recycled once a separate rotated copy exists.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotatedBitmap != bitmap) {
                bitmap.recycle();
            }

            activity.showDefaultLoadingDialog(true);
            final HashMap<String, Uri> imageURIs = new HashMap<>();
            final ArrayList<JSONObject> assetJSON = new ArrayList<>();

            // The uploaded copy is limited to 2073600 pixels, and its real size is recorded in its
            // JSON.
            Bitmap assetBitmap = BitmapHelper.resizeToPixels(rotatedBitmap, 2073600);
            final int assetWidth = assetBitmap.getWidth(), assetHeight = assetBitmap.getHeight();
            // The timestamp is used as the cache name, so separate uploads do not share a file
            // name.
            Uri assetURI = BitmapHelper.saveToCacheAsJpeg(activity, "" + Calendar.getInstance().getTimeInMillis(), assetBitmap, true);
            final int assetRefId1 = 1;
            // The main image has reference id 1 and parent -1; imageURIs uses the same id, as a
            // string, so that uploadAssets can match a presigned target to its file.
            assetJSON.add(DesignUtilsKt.buildAssetJson(assetURI, "IMG", assetRefId1, -1, assetWidth, assetHeight));
            imageURIs.put("" + assetRefId1, assetURI);
            // Thumbnail keeps the aspect ratio with its shorter side at 256 px
            int w = 256, h = 256;
            // The shorter side stays at 256 and the longer side is scaled with integer division.
            // For example, 1600x1200 gives w = 1600*256/1200 = 341 and h = 256, 1200x1600 gives
            // 256x341, and a square image takes the else branch and gives 256x256.
            if (assetWidth > assetHeight) {
                w = (assetWidth * h) / assetHeight;
            } else {
                h = (assetHeight * w) / assetWidth;
            }
            // The thumbnail is cut from the rotated bitmap with a pixel budget of w*h (87296 for
            // 341x256). rotatedBitmap can be recycled only after this second resize.
            Bitmap assetThumbBitmap = BitmapHelper.resizeToPixels(rotatedBitmap, w * h);
            Uri thumbURI = BitmapHelper.saveToCacheAsJpeg(activity, "Thumb_" + assetRefId1 + ".jpeg", assetThumbBitmap, true);
            rotatedBitmap.recycle();
            // The thumbnail's reference id is 101, and it names id 1 as its parent.
            final int assetRefThumbId = assetRefId1 + 100;
            assetJSON.add(DesignUtilsKt.buildAssetJson(thumbURI, "ASSET_THUMB", assetRefThumbId, assetRefId1, w, h));
            imageURIs.put("" + assetRefThumbId, thumbURI);
            // Upload success reloads the grid; any failure closes the dialog and shows a generic
            // error.
            requestPresignedUrls(assetJSON, imageURIs, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    onUploadSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onUploadError(error);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // The generic error is shown when the EXIF file cannot be read.
            activity.showErrorMessage(getString(R.string.something_went_wrong));
        }
    }

    private void refreshAssets() {
        // The list must not be empty when this runs: the cursor is the updated date of the last,
        // and after sorting the oldest-shown, asset, and an empty list would make get(-1) throw.
        refreshing = true;
        hasMoreData = true;
        if (LoginManager.getInstance().isLoggedIn()) {
            activity.showDefaultLoadingDialog(false);
            viewModel.loadUploadedAssets(activity, projectAssets.get(projectAssets.size() - 1).getUpdatedDate());
        }
    }

    private void onFetchStatusChanged(DesignViewModel.FETCH_STATUS status) {
        // Status changes during paging are ignored; otherwise they drive the loading dialog, and
        // every status stops the swipe-refresh spinner.
        if (!refreshing) {
            if (DesignViewModel.FETCH_STATUS.ERROR.equals(status)) {
                activity.dismissLoadingDialog();
            } else if (DesignViewModel.FETCH_STATUS.FETCHING.equals(status)) {
                activity.showDefaultLoadingDialog(false);
            } else if (DesignViewModel.FETCH_STATUS.SUCCESS.equals(status)) {
                activity.dismissLoadingDialog();
            }
            binding.mediaRecyclerView.stopRefreshing();
        }
    }

    private void showSpaceFullDialog() {
        final TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle(getString(R.string.upload_space_full));
        dialog.setInputText(getString(R.string.please_delete_some_old));
        dialog.setHint(getString(R.string.manage_space));
        dialog.setNegativeText(getString(R.string.message_got_it));
        dialog.setMultiLine(false);
        // The positive button opens ManageSpaceActivity, and the negative button only closes any
        // loading dialog.
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(activity, ManageSpaceActivity.class);
                activity.startActivity(intent);
            }
        });
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.dismissLoadingDialog();
            }
        });
        // The dialog is shown only while the activity is usable, and an IllegalStateException from
        // the fragment transaction is caught so that a late show does not crash.
        if (Utils.isActivityUsable(getActivity())) {
            try {
                dialog.show(getChildFragmentManager(), TextInputDialog.class.getName());
            } catch (IllegalStateException e) {

            }
        }
    }

    private void requestPresignedUrls(ArrayList<JSONObject> designData, HashMap<String, Uri> imageURIs, Response.Listener<Object> successListener, Response.ErrorListener errorListener) {
        // When the space check fails, the loading dialog shown by onUriSaved is dismissed here. A
        // failed presigned-URL request goes to onRequestError and then to errorListener, which
        // also receives upload failures.
        if (hasEnoughSpace(designData)) {
            // A successful response goes to uploadAssets along with the same imageURIs map built
            // in onUriSaved.
            postFeedRequest(ServerConfig.baseUrl() + "/service-1.0/project/generatePresignedUrls", (Response.Listener<PresignedUrlData>) response -> {
                uploadAssets(imageURIs, successListener, errorListener, response);
            }, error -> {
                onRequestError(error);
                errorListener.onErrorResponse(error);
            }, PresignedUrlData.class, designData);
        } else {
            activity.dismissLoadingDialog();
            showSpaceFullDialog();
        }
    }

    private static void onRequestError(VolleyError error) {
    }

    /**
     * Sends a POST with caching turned off. The body is built from the given asset JSON list, and
     * the response is parsed into cazz and handed to success.
     */
    public static void postFeedRequest(String url, Response.Listener<PresignedUrlData> success, Response.ErrorListener errorListener, Class<?> cazz, List<JSONObject> jsonObjects) {
        FeedRequestParams feedRequestParams = new FeedRequestParams(url, cazz,
                success, errorListener);
        feedRequestParams.setMethod(Request.Method.POST);
        feedRequestParams.setShouldCache(false);
        FeedImageLoader.getInstance().requestText(feedRequestParams, DesignUtilsKt.buildAssetsJson(jsonObjects));
    }

    private void onUploadSuccess(Object response) {
        // A finished upload reloads from the current time, so the new image appears at the top.
        // hasMoreData is reset so that paging can resume.
        activity.dismissLoadingDialog();
        ToastHelper.showToolsToast(activity.getString(R.string.image_uploaded_success), 1000, false);
        hasMoreData = true;
        viewModel.loadUploadedAssets(activity, Calendar.getInstance().getTimeInMillis());
    }

    private void onUploadError(VolleyError error) {
        // Reached both when the presigned-URL request fails and when any single file upload fails.
        activity.dismissLoadingDialog();
        activity.showErrorMessage(getString(R.string.something_went_wrong));
    }

    private void uploadAssets(final HashMap<String, Uri> imageURIs, final Response.Listener<Object> successListener, final Response.ErrorListener errorListener, PresignedUrlData presignedUrls) {
        // Maps each reference id to its upload outcome. Both the success and the error path write
        // into it and then call checkUploadsComplete, so the last upload to finish triggers the
        // report.
        final HashMap<String, Boolean> results = new HashMap<>();
        // The expected count is the number of presigned targets, not the number of files built
        // locally.
        final int count = presignedUrls.getBody().getAssets().size();
        for (final PresignedUrlData.Asset asset : presignedUrls.getBody().getAssets()) {
            // A reference id that is missing from imageURIs gives a null Uri for that upload.
            final Uri imageURI = imageURIs.get(asset.getAssetRefId());
            DesignSyncManager.getInstance().uploadFile(imageURI, asset.getMetadata().getContentUrl(), new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    results.put(asset.getAssetRefId(), true);
                    checkUploadsComplete(count, results, successListener, errorListener);
                }
            }, new ForwardingErrorListener(this, results, asset, count, successListener, errorListener));
        }
    }

    /**
     * Static entry point that forwards to the private onPartUploadError on the given fragment
     * instance.
     */
    public static void callPartUploadError(GalleryUploadFragment fragment, HashMap<String, Boolean> results, PresignedUrlData.Asset asset, int count, Response.Listener<Object> successListener, Response.ErrorListener errorListener, VolleyError error) {
        fragment.onPartUploadError(results, asset, count, successListener, errorListener, error);
    }

    private void onPartUploadError(HashMap<String, Boolean> results, PresignedUrlData.Asset asset, int count, Response.Listener<Object> successListener, Response.ErrorListener errorListener, VolleyError error) {
        // A failure is recorded as false rather than skipped, so the results map still reaches the
        // expected count and the caller is told.
        results.put(asset.getAssetRefId(), false);
        checkUploadsComplete(count, results, successListener, errorListener);
    }

    // Reports once every upload has finished; succeeds only if all of them did
    private void checkUploadsComplete(int count, HashMap<String, Boolean> results, Response.Listener<Object> successListener, Response.ErrorListener errorListener) {
        // Nothing is reported until the map holds one entry per target. For example, with a count
        // of 2, a first success gives size 1 and waits; a second failure gives size 2 and calls
        // errorListener. Targets sharing a reference id overwrite each other, so the size would
        // stay below the count.
        if (count == results.size()) {
            boolean success = true;
            for (String key : results.keySet()) {
                if (!results.get(key)) {
                    success = false;
                }
            }
            if (success) {
                successListener.onResponse("success");
            } else {
                errorListener.onErrorResponse(new VolleyError("Error"));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void storagePermissionChanged(BooleanHolder holder) {
        // Every BooleanHolder event opens the image picker, whatever the held value; the picked
        // image comes back through onUriSaved.
        activity.pickImage(this);
    }

    @Override
    public void onRefresh() {
        // Pulling to refresh rebuilds the layout manager. ViewModelProvider hands back the
        // existing AssetViewModel for this owner, and because the adapter already exists
        // setupAdapter only reloads the first page, which replaces the list since refreshing is
        // false.
        binding.mediaRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        viewModel = new ViewModelProvider(this).get(AssetViewModel.class);
        binding.toolbar.setContentInsetsAbsolute(0, 0);
        setupAdapter();
    }

    private void onMenuItemClick(View view) {
        switch (view.getId()) {
            case R.id.menuCamera:
                ((GalleryActivity) activity).setCropPending(true);
                activity.requestCameraPermission();
                break;
            case R.id.menuPhotoLibrary:
                activity.requestStoragePermission();
                break;
        }
        // The menu is dismissed after any click, including ids that match neither case.
        menuDialog.dismiss();
    }

    public void showDeleteDialog() {
        final TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle(getString(R.string.delete_project));
        dialog.setInputText(getString(R.string.project_will_deleted_permanently));
        dialog.setHint(getString(R.string.delete));
        dialog.setMultiLine(false);
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Collects the asset id of every key stored in selectedPositions, including keys
                // stored with a false value. Keys at or beyond the list size are skipped.
                ArrayList<String> deleted = new ArrayList<>();
                for (int index = 0; index < selectedPositions.size(); ++index) {
                    final int selectedIndex = selectedPositions.keyAt(index);
                    if (selectedIndex < projectAssets.size()) {
                        deleted.add(projectAssets.get(selectedIndex).getAssetId());
                    }
                }
                viewModel.deleteAssets(activity, deleted);
            }
        });
        dialog.show(getChildFragmentManager(), TextInputDialog.class.getName());
    }

    @Override
    public void onActivityReady() {
        // The title bar is built once; its cancel action clears the selection and redraws the
        // grid.
        if (titleBar == null) {
            titleBar = new EditorTitleBar(activity);
            titleBar.setCancelListener(new CancelCallback() {
                @Override
                public void onCancel() {
                    selectedPositions.clear();
                    binding.setPosition(0);
                    binding.setItemId(0L);
                    titleBar.setLoadingVisible(false);
                    adapter.notifyDataSetChanged();
                }
            });
            titleBar.setTitle(getString(R.string.select_a_upload));
            setToolbarContent(titleBar);
        }
    }

    @Override
    public void setToolbarContent(LinearLayout toolbar) {
        // Replaces whatever the toolbar held with the given layout, shows it, and records it as
        // currentLayout.
        binding.toolbar.removeAllViews();
        binding.toolbar.addView(toolbar);
        binding.toolbar.setVisibility(View.VISIBLE);
        currentLayout = toolbar;
    }
}
