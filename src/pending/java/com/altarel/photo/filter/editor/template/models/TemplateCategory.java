package com.altarel.photo.filter.editor.template.models;

import com.altarel.photo.filter.editor.models.Base;

import java.util.ArrayList;
import java.util.List;

import json.JsonKey;

/**
 * Store category of templates; the template list comes from "storeProductImages" and may be
 * absent.
 */
public class TemplateCategory extends Base {
    @JsonKey("productId")
    private int productId;
    @JsonKey("primaryCategoryId")
    private int primaryCategoryId;
    @JsonKey("primaryCategoryName")
    private String primaryCategoryName;
    @JsonKey("defaultPrice")
    private double defaultPrice;
    @JsonKey("listPrice")
    private double listPrice;
    @JsonKey("discount")
    private double discount;
    @JsonKey("displayName")
    private String displayName;
    @JsonKey("thumbUrl")
    private String thumbUrl;
    @JsonKey("pro")
    private int pro;
    @JsonKey("format")
    private int format;
    @JsonKey("isNew")
    private int isNew;
    @JsonKey("gaName")
    private String gaName;

    @JsonKey("storeProductImages")
    private List<Template> storeProductImages;

    /**
     * Throws if the list is absent or the index is out of range.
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
     * Never null; when absent, returns a fresh list, so additions to it are not kept.
     */
    public List<Template> getTemplates() {
        if (storeProductImages == null) {
            return new ArrayList<>();
        }
        return storeProductImages;
    }


    /**
     * Only 1 counts as new.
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
