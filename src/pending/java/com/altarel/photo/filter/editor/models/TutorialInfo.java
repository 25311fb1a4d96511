package com.altarel.photo.filter.editor.models;

/**
 * Only the video URL and mode are exposed; the int video id stays internal.
 */
public class TutorialInfo extends Base {

    private static final long serialVersionUID = 1L;

    @i5.c_2("vId")
    private int videoId;

    @i5.c_2("vURL")
    private String videoUrl;

    @i5.c_2("vType")
    private String videoType;

    @i5.c_2("mod")
    private String mode;

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getMode() {
        return mode;
    }
}
