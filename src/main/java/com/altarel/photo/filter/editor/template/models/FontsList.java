/*
 * One font store entry read from JSON, holding an id, a display name, a primary category and its
 * font classes. It overrides Base's getId and getDisplayName to return its own fontId and
 * displayName fields. The JSON key "id" is mapped to fontId, so the store id passes through Base's
 * accessor.
 */
package com.altarel.photo.filter.editor.template.models;

import com.google.gson.annotations.SerializedName;
import com.altarel.photo.filter.editor.models.Base;

import java.util.List;

public class FontsList extends Base {

    @SerializedName("id")
    private String fontId;

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("primaryCategoryId")
    private int primaryCategoryId;

    @SerializedName("primaryCategoryName")
    private String primaryCategoryName;

    @SerializedName("fontClass")
    private List<FontClass> fontClasses;

    @SerializedName("gaName")
    private String gaName;

    public List<FontClass> getFontClasses() {
        return fontClasses;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFontClasses(List<FontClass> fontClasses) {
        this.fontClasses = fontClasses;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getId() {
        return fontId;
    }
}
