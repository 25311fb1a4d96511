/*
 * Shared envelope for API responses. Gson fills the description, message, response hash, status
 * code and timestamp. Subclasses add a typed body and may override the four accessors that return
 * null here.
 */
package com.altarel.photo.filter.editor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Base implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("description")
	private String description;
    
	@SerializedName("message")
	private String message;

	@SerializedName("responseHash")
	private String responseHash;

	@SerializedName("statusCode")
	private int statusCode;
	
	@SerializedName("timestamp")
	private long timestamp;

	/**
	 * Has no SerializedName, so Gson binds it only under the key "isFromCache". Callers normally
	 * set it through setFromCache, and it defaults to false.
	 */
	private boolean isFromCache = false;

	public Base() {

	}

	/* Sub Classes should Override this Method. */
	public ArrayList<?> getArrayList() {
		// Null is the default result, so callers must handle null unless the subclass overrides
		// this method.
		return null;
	}

	/* Sub Classes should Override this Method. */
	public String getDisplayName() {
		return null;
	}

	/* Sub Classes should Override this Method. */
	public String getId() {
		return null;
	}

	/* Sub Classes should Override this Method. */
	public String getThumbUrl() {
		return null;
	}


	public String getDescription() {
		return description;
	}

	public String getMessage() {
		return message;
	}

	public String getResponseHash() {
		return responseHash;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isFromCache() {
		return isFromCache;
	}

	public void setFromCache(boolean isFromCache) {
		this.isFromCache = isFromCache;
	}

}
