/*
 * Sends the app's folder requests to the server: listing folders, reading the user quota,
 * creating, renaming and deleting folders, and moving a design into a folder. Each public method
 * builds a FeedRequestParams with an endpoint under ServerConfig.baseUrl(), a response model class
 * and the caller's callbacks, then passes it to the FeedImageLoader singleton. POST requests go
 * through requestText with a JSON body from a private builder, while the quota GET goes through
 * requestFeed without a body. Results and errors reach the caller only through the listeners it
 * passed in.
 */
package com.altarel.photo.filter.editor.managers;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import com.android.volley.Request;
import com.android.volley.Response;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.models.Base;
import com.altarel.photo.filter.editor.models.CreateFolderResponseModel;
import com.altarel.photo.filter.editor.models.FoldersResponseModel;
import com.altarel.photo.filter.editor.models.UserQuotaResponseModel;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderRequestManager {
	/**
	 * Created lazily by getInstance without locking and holds no other state.
	 */
	private static FolderRequestManager instance;

	private FolderRequestManager() {

	}

	public static FolderRequestManager getInstance() {

		if (instance == null) {
			instance = new FolderRequestManager();
		}
		return instance;
	}

	public void getFolders(Response.Listener<FoldersResponseModel> listener, Response.ErrorListener error) {

		FeedRequestParams<FoldersResponseModel> requestParams = new FeedRequestParams<>(ServerConfig.baseUrl() + "/social-1.0/project/getFolders",
				FoldersResponseModel.class, listener, error);
		requestParams.setMethod(Request.Method.POST);
		// Caching is off here. createFolder, deleteFolder and updateFolder never call
		// setShouldCache, so they keep the FeedRequestParams default.
		requestParams.setShouldCache(false);
		FeedImageLoader.getInstance().requestText(requestParams, buildFoldersBody());
	}

	public void getUserQuota(Response.Listener<UserQuotaResponseModel> listener, Response.ErrorListener error) {

		FeedRequestParams<UserQuotaResponseModel> requestParams = new FeedRequestParams<>(ServerConfig.baseUrl() + "/login-1.0/user/userQuota",
				UserQuotaResponseModel.class, listener, error);
		requestParams.setMethod(Request.Method.GET);
		requestParams.setShouldCache(false);
		// A GET with no body, so requestFeed is used instead of requestText.
		FeedImageLoader.getInstance().requestFeed(requestParams);
	}

	public void createFolder(String name, Response.Listener<CreateFolderResponseModel> listener, Response.ErrorListener error) {

		FeedRequestParams<CreateFolderResponseModel> requestParams = new FeedRequestParams<>(ServerConfig.baseUrl() + "/social-1.0/project/createFolder",
				CreateFolderResponseModel.class, listener, error);
		requestParams.setMethod(Request.Method.POST);
		FeedImageLoader.getInstance().requestText(requestParams, buildNameBody(name));
	}

	public void deleteFolder(String assetId, Response.Listener<Base> listener, Response.ErrorListener error) {

		FeedRequestParams<Base> requestParams = new FeedRequestParams<>(ServerConfig.baseUrl() + "/social-1.0/project/deleteFolder",
				Base.class, listener, error);
		requestParams.setMethod(Request.Method.POST);
		FeedImageLoader.getInstance().requestText(requestParams, buildDeleteBody(assetId));
	}

	public void updateFolder(String name, String assetId, Response.Listener<Base> listener, Response.ErrorListener error) {

		FeedRequestParams<Base> requestParams = new FeedRequestParams<>(ServerConfig.baseUrl() + "/social-1.0/project/updateFolder",
				Base.class, listener, error);
		requestParams.setMethod(Request.Method.POST);
		FeedImageLoader.getInstance().requestText(requestParams, buildUpdateBody(name, assetId));
	}

	public void moveDesignsToFolder(String folderId, String designId, Response.Listener<Base> listener, Response.ErrorListener error) {

		FeedRequestParams<Base> requestParams = new FeedRequestParams<>(ServerConfig.baseUrl() + "/social-1.0/project/moveDesignsToFolder",
				Base.class, listener, error);
		requestParams.setMethod(Request.Method.POST);
		requestParams.setShouldCache(false);
		FeedImageLoader.getInstance().requestText(requestParams, buildMoveBody(folderId, designId));
	}

	private String buildNameBody(String name) {
		JSONObject object = new JSONObject();
		try {
			// With org.json, a null name removes the key instead of failing, so the body becomes
			// an empty object.
			object.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}

	private String buildUpdateBody(String name, String assetId) {
		JSONObject object = new JSONObject();
		try {
			object.put("assetId", assetId);
			object.put("name", name);
			// The key is read from LoginManager when the body is built, so it reflects the current
			// login.
			object.put("systemRefKey", LoginManager.getInstance().getSystemRefKey());
			// Empty metadata and id lists are sent along with the new name.
			object.put("metadata", new JSONObject());
			object.put("folderIds", new JSONArray());
			object.put("designIds", new JSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}

	private String buildMoveBody(String folderId, String designId) {
		JSONObject object = new JSONObject();
		try {
			object.put("folderId", folderId);

			// The endpoint takes a list, so the single design id is wrapped in a one-element
			// array.
			JSONArray array = new JSONArray();
			array.put(designId);
			object.put("designIds", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}

	private String buildDeleteBody(String assetId) {
		JSONObject object = new JSONObject();
		try {
			object.put("assetId", assetId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}

	private String buildFoldersBody() {
		JSONObject object = new JSONObject();
		try {
			// Sends the current time in milliseconds as fromTime, along with the literal "lt"
			// under the key time.
			object.put("fromTime", Calendar.getInstance().getTimeInMillis());
			object.put("systemRefKey", LoginManager.getInstance().getSystemRefKey());
			object.put("time", "lt");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}

}
