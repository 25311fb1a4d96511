/*
 * Background image settings read by Gson from the named JSON keys, adding loop, trim start and
 * end, volume factor, active state and several flags to an Image.
 */
package com.altarel.photo.filter.editor.template.models;

import com.google.gson.annotations.SerializedName;

public class BGImage extends Image {

    @SerializedName("loop")
    private int loop;

    @SerializedName("trimStart")
    private int trimStart;

    @SerializedName("trimEnd")
    private int trimEnd;

    @SerializedName("defaultReplaced")
    private boolean defaultReplaced;

    @SerializedName("defaultPosOnce")
    private boolean defaultPosOnce;

    @SerializedName("volumeFactor")
    private int volumeFactor;

    @SerializedName("active")
    private int active;

    @SerializedName("isEditingFlow")
    private boolean editingFlow;
}
