/*
 * A tutorial video record that Gson maps from short keys such as "vURL" and "mod". Only its URL
 * and mode are exposed.
 */
package com.altarel.photo.filter.editor.models;

public class TutorialInfo extends Base {

    private static final long serialVersionUID = 1L;

    @com.google.gson.annotations.SerializedName("vId")
    private int videoId;

    @com.google.gson.annotations.SerializedName("vURL")
    private String videoUrl;

    @com.google.gson.annotations.SerializedName("vType")
    private String videoType;

    @com.google.gson.annotations.SerializedName("mod")
    private String mode;

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getMode() {
        return mode;
    }
}
