package com.altarel.photo.filter.editor.models;

import java.util.ArrayList;

public class StoreSearchResults extends BusinessObject {
    private static final long serialVersionUID = 1L;

    public class StoreSearchResult extends BusinessObject {
        private static final long serialVersionUID = 1L;

        @i5.c_2(value = "numCategories")
        private int numCategories;

        @i5.c_2(value = "results")
        private int results;

        @i5.c_2(value = "categories")
        private ArrayList<StoreSearchCategory> categories;

        public ArrayList<StoreSearchCategory> getCategories() {
            return categories;
        }
    }

    public class StoreSearchCategory extends BusinessObject {
        private static final long serialVersionUID = 1L;

        @i5.c_2(value = "categoryId")
        private String categoryId;

        @i5.c_2(value = "name")
        private String name;

        @i5.c_2(value = "numProducts")
        private int numProducts;

        @i5.c_2(value = "products")
        private ArrayList<Product> products;

        /**
         * getDisplayName and getName both return name.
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

    @i5.c_2(value = "body")
    private StoreSearchResult result;

    /**
     * Null when the response had no body.
     */
    public StoreSearchResult getResult() {
        return result;
    }
}
