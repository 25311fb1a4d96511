/*
 * A tutorial video entry filled by Gson from camelCase keys. Its id comes from "videoId" rather
 * than from anything kept in Base.
 */
package com.altarel.photo.filter.editor.models;

public class Tutorial extends Base {

    private static final long serialVersionUID = 1L;

    @com.google.gson.annotations.SerializedName("videoId")
    private String videoId;

    @com.google.gson.annotations.SerializedName("deepLink")
    private String deepLink;

    /**
     * "deeplinkUrl" is a separate JSON key from "deepLink" just above, so the two fields are
     * filled independently.
     */
    @com.google.gson.annotations.SerializedName("deeplinkUrl")
    private String deeplinkUrl;

    @com.google.gson.annotations.SerializedName("imgUrl")
    private String imgUrl;

    @com.google.gson.annotations.SerializedName("text")
    private String text;

    public String getDeepLink() {
        return deepLink;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getText() {
        return text;
    }

    /**
     * Overrides Base.getId so that callers asking any Base for an id get the video id from
     * "videoId".
     */
    @Override
    public String getId() {
        return videoId;
    }
}
