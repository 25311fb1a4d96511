/*
 * Serializable, Gson-mapped action link with an action type, a URL, a type and display text. Each
 * getter returns the raw value, which is null when its key was missing. textId is mapped but has
 * no getter.
 */
package com.altarel.photo.filter.editor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Link implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("actionType")
	private String actionType;

	@SerializedName("url")
	private String url;

	@SerializedName("type")
	private String type;
	@SerializedName("text")
	private String text;
	@SerializedName("textId")
	private String textId;


	public String getActionType() {
		return actionType;
	}

	public String getText() {
		return text;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
