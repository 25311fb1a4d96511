/*
 * Search suggestion response holding searchId from the JSON "id" and a body object that carries
 * the list of suggestion strings.
 */
package com.altarel.photo.filter.editor.template.models;

import com.altarel.photo.filter.editor.models.Base;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TemplateSearchSuggestionData extends Base {
    @SerializedName("id")
    public String searchId;
    @SerializedName("body")
    public SuggestionBody body;

    public class SuggestionBody {
        @SerializedName("suggestions")
        public List<String> suggestions;
    }
}
