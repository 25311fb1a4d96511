/*
 * Gson model of one store home-screen element with ids, a count, a display name, a view type and
 * an optional entity reference; getId chooses between the two ids based on the view type.
 */
package com.altarel.photo.filter.editor.models;

import android.text.TextUtils;

public class StoreHomeItem extends BusinessObject {
    private static final long serialVersionUID = 1L;

    @com.google.gson.annotations.SerializedName(value = "elementId")
    private int elementId;

    @com.google.gson.annotations.SerializedName(value = "elementCount")
    private int elementCount;

    @com.google.gson.annotations.SerializedName(value = "displayName")
    private String displayName;

    @com.google.gson.annotations.SerializedName(value = "viewType")
    private String viewType;

    @com.google.gson.annotations.SerializedName(value = "entity")
    private String entity;

    @com.google.gson.annotations.SerializedName(value = "entityId")
    private String entityId;

    public StoreHomeItem(String viewType) {
        this.viewType = viewType;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    /**
     * A CAROUSEL item (matched case-insensitively) with a non-empty entityId returns that
     * entityId; for example, "carousel" with "abc" gives "abc". Any other case gives elementId as
     * text; for example, 7 gives "7".
     */
    @Override
    public String getId() {
        String id = "";
        if ("CAROUSEL".equalsIgnoreCase(viewType) && (!TextUtils.isEmpty(entityId))) {
            id = entityId;
        } else {
            id = String.valueOf(elementId);
        }
        return id;
    }

    public String getEntity() {
        return entity;
    }

    public String getViewType() {
        return viewType;
    }
}
