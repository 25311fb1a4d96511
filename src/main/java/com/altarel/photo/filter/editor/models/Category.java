/*
 * A category with a numeric id, a display name and a thumbnail URL. It is built either by the
 * constructor or by Gson. getId converts the int id to a String to fit the String-id API of
 * BusinessObject.
 */
package com.altarel.photo.filter.editor.models;

import com.google.gson.annotations.SerializedName;

public class Category extends BusinessObject {

	private static final long serialVersionUID = 1L;

	@SerializedName("displayName")
    private String displayName;

	@SerializedName("categoryId")
    private int categoryId;

	@SerializedName("thumbUrl")
	private String thumbUrl;

	@SerializedName("gaName")
	private String gaName;

    public Category(int categoryId, String displayName) {

        this.categoryId = categoryId;
        this.displayName = displayName;

    }

	@Override
    public String getDisplayName() {

        return displayName;
    }

	@Override
    public String getId() {

        // For example, categoryId 12 gives "12". When Gson reads JSON without a categoryId, the
        // result is "0".
        return String.valueOf(categoryId);
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
