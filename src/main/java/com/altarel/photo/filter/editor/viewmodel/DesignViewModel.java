/*
 * Combines a local list of designs with calls to the project API. The screen fills the list
 * through addDesigns and edits it in place. loadDesigns and loadFolderAssets publish each fetched
 * page through designPage and their progress through fetchStatus. The updatedDate of the last held
 * design is the cursor for the next page, so each page must be added before the next load.
 * deleteDesign and renameDesign report only to listeners the caller passes in, and they leave the
 * local list and fetchStatus as they are.
 */
package com.altarel.photo.filter.editor.viewmodel;

import com.altarel.photo.filter.editor.constants.ServerConfig;
import android.app.Activity;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.models.Base;
import com.altarel.photo.filter.editor.models.Design;
import com.altarel.photo.filter.editor.models.FolderAssetResponseModel;
import com.altarel.photo.filter.editor.models.MyDesignsResponseModel;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's designs kept on the server: pages are fetched newest first and handed out through
 * getDesignPage; the screen adds each page to the list held here.
 */
public class DesignViewModel extends ViewModel {

    /**
     * AssetViewModel uses the same enum for its own status.
     */
    public enum FETCH_STATUS {FETCHING, SUCCESS, ERROR}

    private static final String PROJECT_URL = ServerConfig.baseUrl() + "/api-1.0/project/";

    /**
     * The order matters: pageStart reads the last element as the paging cursor.
     */
    private final ArrayList<Design> designs = new ArrayList<>();
    /**
     * Holds only the most recent page, not the whole list; addDesigns is what builds the list up.
     */
    private final MutableLiveData<ArrayList<Design>> designPage = new MutableLiveData<>();
    private final MutableLiveData<FETCH_STATUS> fetchStatus = new MutableLiveData<>();

    public MutableLiveData<ArrayList<Design>> getDesignPage() {
        return designPage;
    }

    public MutableLiveData<FETCH_STATUS> getFetchStatus() {
        return fetchStatus;
    }

    public int getDesignCount() {
        return designs.size();
    }

    public Design getDesign(int position) {
        // ArrayList.get throws for any position outside 0 to getDesignCount() - 1.
        return designs.get(position);
    }

    public void addDesigns(List<Design> page) {
        if (page != null) {
            designs.addAll(page);
        }
    }

    /**
     * Both this and removeDesign match by equals, which is object identity unless Design overrides
     * it.
     */
    public int indexOfDesign(Design design) {
        return designs.indexOf(design);
    }

    public void removeDesign(Design design) {
        designs.remove(design);
    }

    public void clearDesigns() {
        designs.clear();
    }

    /**
     * Drops every held design with this asset id.
     */
    public void copyText(String assetId) {
        // The loop runs backwards, so removing index i does not shift elements that have not been
        // checked yet. A forward loop would skip the element right after each removal.
        for (int i = designs.size() - 1; i >= 0; i--) {
            if (designs.get(i).getAssetId().equals(assetId)) {
                designs.remove(i);
            }
        }
    }

    /**
     * A design that is not in the list is ignored, and nothing is sent to the server.
     */
    public void applyNewName(Design design, String name) {
        int index = designs.indexOf(design);
        if (index != -1) {
            designs.get(index).setName(name);
        }
    }

    /**
     * The page after the oldest design held, or the first page when none is held or a refresh is
     * asked for.
     */
    private long pageStart(boolean refresh) {
        // A refresh does not empty the list; clearDesigns does that separately. For example, if
        // the last held design has updatedDate 1000, the next page is requested with 1000.
        if (refresh || designs.isEmpty()) {
            return System.currentTimeMillis();
        }
        return designs.get(designs.size() - 1).getUpdatedDate();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void post(String endpoint, Class<?> responseClass, JsonObject body, Response.Listener listener, Response.ErrorListener errorListener) {
        FeedRequestParams request = new FeedRequestParams(PROJECT_URL + endpoint, responseClass, listener, errorListener);
        request.setMethod(Request.Method.POST);
        request.setShouldCache(false);
        FeedImageLoader.getInstance().requestText(request, body.toString());
    }

    /**
     * Shared by both loads. It sets the status with postValue.
     */
    private final Response.ErrorListener onFetchError = error -> fetchStatus.postValue(FETCH_STATUS.ERROR);

    public void loadDesigns(Activity activity, boolean refresh) {
        fetchStatus.setValue(FETCH_STATUS.FETCHING);
        JsonObject body = new JsonObject();
        // The body is {"updatedDate": cursor}, with the cursor taken from pageStart.
        body.addProperty("updatedDate", pageStart(refresh));
        post("getDesigns", MyDesignsResponseModel.class, body, (Response.Listener<MyDesignsResponseModel>) response -> {
            if (response != null && response.getStatusCode() == 2000 && response.getBody() != null) {
                designPage.setValue(new ArrayList<>(response.getBody().getDesigns()));
                fetchStatus.setValue(FETCH_STATUS.SUCCESS);
            } else if (response != null) {
                fetchStatus.setValue(FETCH_STATUS.ERROR);
            }
        }, onFetchError);
    }

    public void loadFolderAssets(Activity activity, String folderId, boolean refresh) {
        fetchStatus.setValue(FETCH_STATUS.FETCHING);
        JsonObject body = new JsonObject();
        body.addProperty("folderId", folderId);
        // Folder assets use the same cursor, taken from the designs list, and they are published
        // through the same designPage.
        body.addProperty("updatedDate", pageStart(refresh));
        post("getFolderAssets", FolderAssetResponseModel.class, body, (Response.Listener<FolderAssetResponseModel>) response -> {
            if (response != null && response.getStatusCode() == 2000 && response.getBody() != null) {
                designPage.setValue(new ArrayList<>(response.getBody().getProjectAssets()));
                fetchStatus.setValue(FETCH_STATUS.SUCCESS);
            } else if (response != null) {
                fetchStatus.setValue(FETCH_STATUS.ERROR);
            }
        }, onFetchError);
    }

    /**
     * The design stays in the local list and fetchStatus is not touched. The caller's listeners
     * handle the reply, and removeDesign updates the list.
     */
    public void deleteDesign(Design design, Response.Listener<Base> listener, Response.ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        body.addProperty("assetId", design.getAssetId());
        post("deleteDesign", Base.class, body, listener, errorListener);
    }

    /**
     * This only renames on the server, using the design's asset id; applyNewName updates the local
     * copy.
     */
    public void updateDesign(Design design, String name, Response.Listener<Base> listener, Response.ErrorListener errorListener) {
        renameDesign(design.getAssetId(), name, listener, errorListener);
    }

    public void renameDesign(String assetId, String name, Response.Listener<Base> listener, Response.ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        body.addProperty("assetId", assetId);
        body.addProperty("name", name);
        // The body is {"assetId": id, "name": name}, with the reply passed to the caller's
        // listeners.
        post("renameDesign", Base.class, body, listener, errorListener);
    }
}
