/*
 * Category list response whose body wraps the store categories and a promotional SKU id; the
 * guarded getters give 0, null or an empty list when body or its list is missing.
 */
package com.altarel.photo.filter.editor.template.models;

import com.altarel.photo.filter.editor.models.Base;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TemplateCategoryList extends Base {
    @SerializedName("body")
    private CategoryListBody body;


    /**
     * Unlike the other getters this does not check body, so it throws when body or its list is
     * null or index is out of range.
     */
    public TemplateCategory getCategory(int index) {
        return body.storeProducts.get(index);
    }

    public String getPromotionalSkuId() {
        if (body != null) {
            return body.promotionalSkuId;
        }
        return null;
    }

    public int getCount() {
        if (body != null && body.storeProducts != null) {
            return body.storeProducts.size();
        }
        return 0;
    }

    @Override
    public ArrayList<TemplateCategory> getArrayList() {
        if (body != null && body.storeProducts != null) {
            // The cast holds because Gson fills a List field with an ArrayList by default; the
            // stored list itself is returned, so changes to it change this object.
            return (ArrayList<TemplateCategory>) body.storeProducts;
        }
        return new ArrayList<>();
    }

    public static class CategoryListBody {
        @SerializedName("storeProducts")
        private List<TemplateCategory> storeProducts;
        @SerializedName("promotionalSkuId")
        private String promotionalSkuId;

    }
}
