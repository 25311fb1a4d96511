package com.altarel.photo.filter.editor.models;

import java.util.ArrayList;

public class StoreCategories extends BusinessObject {
    private static final long serialVersionUID = 1L;

    public class Body extends BusinessObject {
        @i5.c_2(value = "storeCategories")
        private ArrayList<Category> categories;
    }

    @i5.c_2(value = "body")
    private Body body;

    /**
     * Null when the body is missing. An empty list means the body came with no categories.
     */
    public ArrayList<Category> getCategories() {
        if (body != null) {
            return body.categories;
        } else {
            return null;
        }
    }
}
