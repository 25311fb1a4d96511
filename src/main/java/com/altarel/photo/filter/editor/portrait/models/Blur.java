/*
 * Gson model for a portrait blur: a PortraitMask with one integer intensity, stored under the JSON
 * key intensity.
 */
package com.altarel.photo.filter.editor.portrait.models;

import com.google.gson.annotations.SerializedName;

public class Blur extends PortraitMask {
    @SerializedName("intensity")
    private int intensity;

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }
}
