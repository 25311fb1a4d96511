/*
 * A single font entry read from JSON: its file name, download URL and whether it is a local font.
 */
package com.altarel.photo.filter.editor.template.models;

import com.google.gson.annotations.SerializedName;
import com.altarel.photo.filter.editor.models.Base;

public class FontList extends Base {

    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String url;

    @SerializedName("isLocal")
    private boolean local;

    public String getName() {
        return name;
    }

    public String getFontName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Local fonts show their name unchanged. Other names lose their last four characters, for
     * example "Lobster.ttf" becomes "Lobster", so they must be at least four characters long.
     */
    @Override
    public String getDisplayName() {
        if (local)
            return name;
        return name.substring(0, name.length() - 4);
    }
}
