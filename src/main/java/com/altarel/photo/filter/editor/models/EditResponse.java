/*
 * Gson response wrapping a body that holds a User. getUser returns null when the body or its user
 * is missing, so callers must check for null.
 */
package com.altarel.photo.filter.editor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EditResponse extends Base {
    @SerializedName("body")
    private Body body;

    public EditResponse() {
    	
    }

	public User getUser() {
		return body != null ? body.user : null;
	}

	public static class Body implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("user")
		private User user;

	}

}
