package com.altarel.photo.filter.editor.models;

/**
 * Tutorial entry; getId() reports the video id rather than any inherited value.
 */
public class Tutorial extends Base {

    private static final long serialVersionUID = 1L;

    @i5.c_2("videoId")
    private String videoId;

    @i5.c_2("deepLink")
    private String deepLink;

    /**
     * Separate from deepLink; the two keys differ only in letter case.
     */
    @i5.c_2("deeplinkUrl")
    private String deeplinkUrl;

    @i5.c_2("imgUrl")
    private String imgUrl;

    @i5.c_2("text")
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

    @Override
    public String getId() {
        return videoId;
    }
}
