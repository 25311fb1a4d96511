/*
 * Talks to the project API with JSON bodies sent as POST, through the shared FeedImageLoader. It
 * has two calls, one loading a page of uploaded assets and one deleting assets by id. Each result
 * lands in LiveData: assets holds the loaded page, deleted holds a deletion flag, and fetchStatus
 * is shared by both calls. A reply counts as a success only when its status code is 2000. Any
 * transport error sets ERROR through the one error listener built in post.
 */
package com.altarel.photo.filter.editor.viewmodel;

import com.altarel.photo.filter.editor.constants.ServerConfig;
import android.app.Activity;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.models.DeleteAssetsResponseModel;
import com.altarel.photo.filter.editor.models.GetAssetsResponseModel;
import com.altarel.photo.filter.editor.models.ProjectAsset;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Images the user uploaded for designs: pages of assets updated before a given time, and their
 * deletion. getDeleted turns true once a deletion went through.
 */
public class AssetViewModel extends ViewModel {

    /**
     * Built once, when the class loads. Each call appends its endpoint name, for example ASSET_URL
     * + "getAssets".
     */
    private static final String ASSET_URL = ServerConfig.baseUrl() + "/api-1.0/project/";

    private final MutableLiveData<ArrayList<ProjectAsset>> assets = new MutableLiveData<>();
    private final MutableLiveData<Boolean> deleted = new MutableLiveData<>();
    /**
     * Loads and deletes write the same status, so an observer cannot tell which request a
     * FETCHING, SUCCESS or ERROR belongs to.
     */
    private final MutableLiveData<DesignViewModel.FETCH_STATUS> fetchStatus = new MutableLiveData<>();

    public MutableLiveData<ArrayList<ProjectAsset>> getAssets() {
        return assets;
    }

    public MutableLiveData<Boolean> getDeleted() {
        return deleted;
    }

    public MutableLiveData<DesignViewModel.FETCH_STATUS> getFetchStatus() {
        return fetchStatus;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void post(String endpoint, Class<?> responseClass, JsonObject body, Response.Listener listener) {
        FeedRequestParams request = new FeedRequestParams(ASSET_URL + endpoint, responseClass, listener,
                (Response.ErrorListener) error -> fetchStatus.postValue(DesignViewModel.FETCH_STATUS.ERROR));
        request.setMethod(Request.Method.POST);
        // With caching off, every page request and every delete goes to the server.
        request.setShouldCache(false);
        FeedImageLoader.getInstance().requestText(request, body.toString());
    }

    /**
     * The page of assets last updated before the given time, newest first.
     */
    public void loadUploadedAssets(Activity activity, long before) {
        // LiveData.setValue must run on the main thread, so both public calls must be made from
        // it.
        fetchStatus.setValue(DesignViewModel.FETCH_STATUS.FETCHING);
        JsonObject body = new JsonObject();
        body.addProperty("updatedDate", before);
        post("getAssets", GetAssetsResponseModel.class, body, (Response.Listener<GetAssetsResponseModel>) response -> {
            // A reply with status 2000 but no body counts as ERROR. The list is copied into a new
            // ArrayList, so observers do not share the response model's list.
            if (response != null && response.getStatusCode() == 2000 && response.getBody() != null) {
                assets.setValue(new ArrayList<>(response.getBody().getProjectAssets()));
                fetchStatus.setValue(DesignViewModel.FETCH_STATUS.SUCCESS);
            } else if (response != null) {
                fetchStatus.setValue(DesignViewModel.FETCH_STATUS.ERROR);
            }
        });
    }

    /**
     * The ids go out as a JSON array; for example, ids "a" and "b" become {"assetIds":["a","b"]}.
     * An empty list sends an empty array.
     */
    public void deleteAssets(Activity activity, List<String> assetIds) {
        fetchStatus.setValue(DesignViewModel.FETCH_STATUS.FETCHING);
        JsonObject body = new JsonObject();
        JsonArray ids = new JsonArray();
        for (String id : assetIds) {
            ids.add(id);
        }
        body.add("assetIds", ids);
        post("deleteAssets", DeleteAssetsResponseModel.class, body, (Response.Listener<DeleteAssetsResponseModel>) response -> {
            // Unlike the load, this checks only the status code, not the body. The deleted flag
            // only ever becomes true in this class.
            if (response != null && response.getStatusCode() == 2000) {
                deleted.setValue(true);
                fetchStatus.setValue(DesignViewModel.FETCH_STATUS.SUCCESS);
            } else if (response != null) {
                fetchStatus.setValue(DesignViewModel.FETCH_STATUS.ERROR);
            }
        });
    }
}
