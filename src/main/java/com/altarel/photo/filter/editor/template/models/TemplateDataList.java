/*
 * Response whose body holds a list of templates read from the "storeProductImages" key.
 */
package com.altarel.photo.filter.editor.template.models;

import com.altarel.photo.filter.editor.models.Base;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TemplateDataList extends Base {
    @SerializedName("body")
    private TemplateDataBody body;

    /**
     * Returns null when body is missing, and the list inside body may be null too, so callers must
     * check before iterating.
     */
    public List<Template> getTemplates() {
        if (body != null) {
            return body.templates;
        }
        return null;
    }


    public static class TemplateDataBody {
        @SerializedName("storeProductImages")
        private List<Template> templates;
    }
}
