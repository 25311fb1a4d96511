package com.altarel.photo.filter.editor.template.models;

import com.altarel.photo.filter.editor.models.Base;

import java.util.List;

import json.JsonKey;

/**
 * Each trending entry is itself this type, so the body nests entries of the same shape.
 */
public class TemplateTrendingSearchData extends Base {
    @JsonKey("id")
    public String trendingId;
    @JsonKey("bgImgUrl")
    public String bgImgUrl;
    @JsonKey("trendingSearch")
    public String trendingSearch;
    @JsonKey("body")
    public TrendingBody body;

    public class TrendingBody {
        @JsonKey("trendingSearches")
        public List<TemplateTrendingSearchData> trendingSearches;
    }
}
