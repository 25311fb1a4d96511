/*
 * Gson model for a silhouette effect: adds a colour string and an integer opacity, under the keys
 * color and opacity, to the PortraitMask fields.
 */
package com.altarel.photo.filter.editor.portrait.models;

import com.google.gson.annotations.SerializedName;

public class Silhoutte extends PortraitMask {
    @SerializedName("color")
    private String color;
    @SerializedName("opacity")
    private int opacity;

    public String getColor() {
        return color;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }
}
