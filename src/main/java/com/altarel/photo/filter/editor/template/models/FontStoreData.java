/*
 * Top-level font store response read by Gson: a status string and a body whose inner Body class
 * carries the list of font store entries.
 */
package com.altarel.photo.filter.editor.template.models;

import com.google.gson.annotations.SerializedName;
import com.altarel.photo.filter.editor.models.Base;

import java.io.Serializable;
import java.util.List;

public class FontStoreData extends Base {
    @SerializedName("status")
    public String status;

    @SerializedName("body")
    public Body body;

    public class Body implements Serializable {
        @SerializedName("fontsList")
        private List<FontsList> fontsList;

        public List<FontsList> getFontsList() {
            return fontsList;
        }
    }
}
