package com.altarel.photo.filter.editor.models;

import java.util.ArrayList;

public class TrendingSearchResponseModel extends Base {
    @i5.c_2(value = "body")
    private TrendingSearchBody body;

    private class TrendingSearchBody {
        @i5.c_2(value = "trendingSearches")
        private ArrayList<TrendingSearch> trendingSearches;
    }

    /**
     * Never returns null. When data is missing it returns a new empty list each time, so additions
     * to it are not kept. Otherwise it returns the live list.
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
        @i5.c_2(value = "id")
        private String id;
        @i5.c_2(value = "trendingSearch")
        private String trendingSearch;
        @i5.c_2(value = "bgImgUrl")
        private String bgImgUrl;

        public String getTrendingSearch() {
            return trendingSearch;
        }
    }
}
