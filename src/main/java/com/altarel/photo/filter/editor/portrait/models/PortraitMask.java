/*
 * Base Gson model for portrait effects: it extends Base with two strings under the keys
 * baseTransform and maskImageUri, and only baseTransform has accessors.
 */
package com.altarel.photo.filter.editor.portrait.models;

import com.google.gson.annotations.SerializedName;
import com.altarel.photo.filter.editor.protools.models.Base;

public class PortraitMask extends Base {

    @SerializedName("baseTransform")
    private String baseTransform;
    @SerializedName("maskImageUri")
    private String maskImageUri;

    public String getBaseTransform() {
        return baseTransform;
    }

    public void setBaseTransform(String baseTransform) {
        this.baseTransform = baseTransform;
    }
}
