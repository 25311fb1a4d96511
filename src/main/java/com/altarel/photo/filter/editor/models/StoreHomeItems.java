/*
 * Gson model whose body holds the list of home-screen elements and a promotional SKU id. Both
 * getters return null when the body is missing, and also when the key itself was absent.
 */
package com.altarel.photo.filter.editor.models;

import java.util.ArrayList;

public class StoreHomeItems extends BusinessObject {

    private static final long serialVersionUID = 1L;

    /**
     * An inner, non-static class, so it is tied to an enclosing StoreHomeItems instance.
     */
    public class Body extends BusinessObject {

        private static final long serialVersionUID = 1L;

        @com.google.gson.annotations.SerializedName(value = "homeScreenElements")
        private ArrayList<StoreHomeItem> elements;

        @com.google.gson.annotations.SerializedName(value = "promotionalSkuId")
        private String promotionalSkuId;
    }

    @com.google.gson.annotations.SerializedName(value = "body")
    private Body body;

    public ArrayList<StoreHomeItem> getElements() {
        if (body != null) {
            return body.elements;
        } else {
            return null;
        }
    }

    public String getPromotionalSkuId() {
        if (body != null) {
            return body.promotionalSkuId;
        } else {
            return null;
        }
    }
}
