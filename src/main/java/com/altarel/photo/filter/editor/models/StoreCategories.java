/*
 * Gson model that unwraps a body object's storeCategories list; getCategories returns null when
 * either the body or the list is missing.
 */
package com.altarel.photo.filter.editor.models;

import java.util.ArrayList;

public class StoreCategories extends BusinessObject {
    private static final long serialVersionUID = 1L;

    public class Body extends BusinessObject {
        @com.google.gson.annotations.SerializedName(value = "storeCategories")
        private ArrayList<Category> categories;
    }

    @com.google.gson.annotations.SerializedName(value = "body")
    private Body body;

    public ArrayList<Category> getCategories() {
        if (body != null) {
            return body.categories;
        } else {
            return null;
        }
    }
}
