/*
 * Trending search data that nests itself: a response's body lists further instances of this same
 * class, so the id, bgImgUrl and trendingSearch fields serve both the outer response and each
 * listed entry.
 */
package com.altarel.photo.filter.editor.template.models;

import com.altarel.photo.filter.editor.models.Base;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TemplateTrendingSearchData extends Base {
    @SerializedName("id")
    public String trendingId;
    @SerializedName("bgImgUrl")
    public String bgImgUrl;
    @SerializedName("trendingSearch")
    public String trendingSearch;
    @SerializedName("body")
    public TrendingBody body;

    public class TrendingBody {
        @SerializedName("trendingSearches")
        public List<TemplateTrendingSearchData> trendingSearches;
    }
}
