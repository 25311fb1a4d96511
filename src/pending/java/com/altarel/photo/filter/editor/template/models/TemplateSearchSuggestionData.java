package com.altarel.photo.filter.editor.template.models;

import com.altarel.photo.filter.editor.models.Base;

import java.util.List;

import json.JsonKey;

/**
 * Search suggestion response; suggestions sit under "body" and the id under "id".
 */
public class TemplateSearchSuggestionData extends Base {
    @JsonKey("id")
    public String searchId;
    @JsonKey("body")
    public SuggestionBody body;

    public class SuggestionBody {
        @JsonKey("suggestions")
        public List<String> suggestions;
    }
}
