package com.altarel.photo.filter.editor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Minimal Gson base carrying only responseHash. getDisplayName and getId return null unless a
 * subclass overrides them.
 */
public class BusinessObject implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("responseHash")
	private String responseHash;

	public BusinessObject() {

	}

	/* Sub Classes should Override this Method. */
	public String getDisplayName() {
		return null;
	}

	/* Sub Classes should Override this Method. */
	public String getId() {
		return null;
	}

	public String getResponseHash() {
		return responseHash;
	}

}
