/*
 * Store category read from JSON with pricing, display data and its templates in
 * storeProductImages; the list accessors treat a missing list as empty, except getTemplate, which
 * indexes it directly.
 */
package com.altarel.photo.filter.editor.template.models;

import com.altarel.photo.filter.editor.models.Base;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TemplateCategory extends Base {
    @SerializedName("productId")
    private int productId;
    @SerializedName("primaryCategoryId")
    private int primaryCategoryId;
    @SerializedName("primaryCategoryName")
    private String primaryCategoryName;
    @SerializedName("defaultPrice")
    private double defaultPrice;
    @SerializedName("listPrice")
    private double listPrice;
    @SerializedName("discount")
    private double discount;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("thumbUrl")
    private String thumbUrl;
    @SerializedName("pro")
    private int pro;
    @SerializedName("format")
    private int format;
    @SerializedName("isNew")
    private int isNew;
    @SerializedName("gaName")
    private String gaName;

    @SerializedName("storeProductImages")
    private List<Template> storeProductImages;

    /**
     * Throws when storeProductImages is null or index is outside 0 to size - 1; getTemplateCount
     * gives the valid bound.
     */
    public Template getTemplate(int index) {
        return storeProductImages.get(index);
    }

    public int getFormat() {
        return format;
    }


    public String getGaName() {
        return gaName;
    }


    public int getProductId() {
        return productId;
    }

    /**
     * A missing list yields a new empty ArrayList on each call, so adding to it stores nothing in
     * this category.
     */
    public List<Template> getTemplates() {
        if (storeProductImages == null) {
            return new ArrayList<>();
        }
        return storeProductImages;
    }


    /**
     * Only the value 1 counts as new; any other value returns false.
     */
    public boolean isNew() {
        return isNew == 1;
    }
 public int getTemplateCount() {
        if (storeProductImages != null) {
            return storeProductImages.size();
        }
        return 0;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getThumbUrl() {
        return thumbUrl;
    }
}
