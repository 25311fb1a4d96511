/*
 * Gson model of a trending-search list; getTrendingSearches unwraps it, and each entry exposes its
 * search text.
 */
package com.altarel.photo.filter.editor.models;

import java.util.ArrayList;

public class TrendingSearchResponseModel extends Base {
    @com.google.gson.annotations.SerializedName(value = "body")
    private TrendingSearchBody body;

    private class TrendingSearchBody {
        @com.google.gson.annotations.SerializedName(value = "trendingSearches")
        private ArrayList<TrendingSearch> trendingSearches;
    }

    /**
     * Never returns null. A missing body or list yields a new empty list on each call, so adding
     * to it does not change the model, while a present list is returned itself, so changes to it
     * do.
     */
    public ArrayList<TrendingSearch> getTrendingSearches() {
        if (body == null) {
            return new ArrayList<>();
        }
        if (body.trendingSearches == null) {
            return new ArrayList<>();
        }
        return body.trendingSearches;
    }

    public class TrendingSearch {
        @com.google.gson.annotations.SerializedName(value = "id")
        private String id;
        @com.google.gson.annotations.SerializedName(value = "trendingSearch")
        private String trendingSearch;
        @com.google.gson.annotations.SerializedName(value = "bgImgUrl")
        private String bgImgUrl;

        public String getTrendingSearch() {
            return trendingSearch;
        }
    }
}
