/*
 * A named font category read from JSON, holding a thumbnail URL and its list of fonts.
 * containsFont searches that list for a font name.
 */
package com.altarel.photo.filter.editor.template.models;

import com.google.gson.annotations.SerializedName;
import com.altarel.photo.filter.editor.models.Base;

import java.util.List;

public class FontClass extends Base {

    @SerializedName("fontList")
    private List<FontList> fontList;

    @SerializedName("name")
    private String name;

    @SerializedName("thumburl")
    private String thumbUrl;

    @SerializedName("categoryName")
    private String categoryName;

    public String getCategoryName() {
        return categoryName;
    }

    public List<FontList> getFontList() {
        return fontList;
    }

    public String getName() {
        return name;
    }

    public String getThumbUrl2() {
        return thumbUrl;
    }

    /**
     * Compares names case-insensitively, so "Roboto" matches "roboto". A null list returns false,
     * and the first match ends the search.
     */
    public boolean containsFont(String fontName) {
        if (fontList != null) {
            for(FontList font : fontList) {
                if(font.getFontName().equalsIgnoreCase(fontName))
                    return true;
            }
        }
        return false;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setFontList(List<FontList> fontList) {
        this.fontList = fontList;
    }

    public void setName(String name) {
        this.name = name;
    }
}
