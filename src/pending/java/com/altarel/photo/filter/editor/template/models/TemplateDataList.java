package com.altarel.photo.filter.editor.template.models;

import com.altarel.photo.filter.editor.models.Base;

import java.util.List;

import json.JsonKey;

public class TemplateDataList extends Base {
    @JsonKey("body")
    private TemplateDataBody body;

    /**
     * Returns null when body is absent, and the list itself may be null.
     */
    public List<Template> getTemplates() {
        if (body != null) {
            return body.templates;
        }
        return null;
    }


    public static class TemplateDataBody {
        @JsonKey("storeProductImages")
        private List<Template> templates;
    }
}
