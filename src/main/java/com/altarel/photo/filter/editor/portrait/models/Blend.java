/*
 * Gson model for a blend overlay: adds a background colour string and an integer clip mode, under
 * the keys bgColor and clipMode, to the Overlay fields.
 */
package com.altarel.photo.filter.editor.portrait.models;

import com.google.gson.annotations.SerializedName;

public class Blend extends Overlay {

    @SerializedName("bgColor")
    private String bgColor;
    @SerializedName("clipMode")
    private int clipMode;

    public String getBgColor() {
        return bgColor;
    }

    public int getClipMode() {
        return clipMode;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setClipMode(int clipMode) {
        this.clipMode = clipMode;
    }
}
