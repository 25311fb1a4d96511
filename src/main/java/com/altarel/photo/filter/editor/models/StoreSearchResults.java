/*
 * Gson model of a store search response: the body holds counts and a list of categories, and each
 * category carries its id, name, product count and a list of Product entries. Callers go from
 * getResult() to getCategories() to each category's getProducts(). Any of these can be null when
 * the JSON omits it.
 */
package com.altarel.photo.filter.editor.models;

import java.util.ArrayList;

public class StoreSearchResults extends BusinessObject {
    private static final long serialVersionUID = 1L;

    public class StoreSearchResult extends BusinessObject {
        private static final long serialVersionUID = 1L;

        /**
         * The two counts have no getters here and are filled only by parsing.
         */
        @com.google.gson.annotations.SerializedName(value = "numCategories")
        private int numCategories;

        @com.google.gson.annotations.SerializedName(value = "results")
        private int results;

        @com.google.gson.annotations.SerializedName(value = "categories")
        private ArrayList<StoreSearchCategory> categories;

        public ArrayList<StoreSearchCategory> getCategories() {
            return categories;
        }
    }

    public class StoreSearchCategory extends BusinessObject {
        private static final long serialVersionUID = 1L;

        @com.google.gson.annotations.SerializedName(value = "categoryId")
        private String categoryId;

        @com.google.gson.annotations.SerializedName(value = "name")
        private String name;

        @com.google.gson.annotations.SerializedName(value = "numProducts")
        private int numProducts;

        @com.google.gson.annotations.SerializedName(value = "products")
        private ArrayList<Product> products;

        /**
         * Returns the name field, the same value as getName, as the BusinessObject display name.
         */
        @Override
        public String getDisplayName() {
            return name;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getName() {
            return name;
        }

        public ArrayList<Product> getProducts() {
            return products;
        }
    }

    @com.google.gson.annotations.SerializedName(value = "body")
    private StoreSearchResult result;

    public StoreSearchResult getResult() {
        return result;
    }
}
