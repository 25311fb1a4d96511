package com.altarel.photo.filter.editor.template.models;

import java.util.List;

import json.JsonKey;

/**
 * Recent search response; the "id" key maps to searchId.
 */
public class RecentSearchData {
    @JsonKey("id")
    public String searchId;
    @JsonKey("recentSearches")
    public List<String> recentSearches;
}
