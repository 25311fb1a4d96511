/*
 * Gson model for an image search result. Its "hits" array becomes a list of Category entries, and
 * each entry exposes image URLs and preview dimensions.
 */
package com.altarel.photo.filter.editor.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Categories extends BusinessObject {

    @SerializedName("hits")
    private ArrayList<Category> hits;

    public ArrayList<Category> getHits() {
        return hits;
    }

    public static class Category extends BusinessObject {
        @SerializedName("webformatURL")
        private String webformatUrl;

        @SerializedName("largeImageURL")
        private String largeImageUrl;

        @SerializedName("previewWidth")
        private int previewWidth;
        @SerializedName("previewHeight")
        private int previewHeight;

        /**
         * Returns the large image URL, not the webformat URL.
         */
        public String getThumbUrl() {
            return largeImageUrl;
        }

        /**
         * Turns zero or negative heights into 1, so a missing previewHeight (default 0) gives 1.
         * Callers can then divide by it without hitting zero. For example, 0 gives 1 and 150 gives
         * 150. getPreviewWidth applies the same rule.
         */
        public int getPreviewHeight() {
            return previewHeight > 0 ? previewHeight : 1;
        }

        public int getPreviewWidth() {
            return previewWidth > 0 ? previewWidth : 1;
        }

        public String getWebformatUrl() {
            return webformatUrl;
        }
    }
}
