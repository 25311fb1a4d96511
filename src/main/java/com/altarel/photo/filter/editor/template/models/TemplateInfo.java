package com.altarel.photo.filter.editor.template.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The template an item took its style from; the key is that template's thumb url.
 */
public class TemplateInfo implements Serializable {

    @SerializedName("templateKey")
    private String templateKey;

    public TemplateInfo(String templateKey) {
        this.templateKey = templateKey;
    }

    public String getTemplateKey() {
        return templateKey;
    }
}
