/*
 * Gson-mapped list of recent search strings, with the JSON "id" read into searchId.
 */
package com.altarel.photo.filter.editor.template.models;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class RecentSearchData {
    @SerializedName("id")
    public String searchId;
    @SerializedName("recentSearches")
    public List<String> recentSearches;
}
