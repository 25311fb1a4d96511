package com.altarel.photo.filter.editor.models;

import java.io.Serializable;

public class UpdateProfilePic extends Base {

    @i5.c_2("body")
    private Body body;

    public String getProfilePicUrl() {
        // Null when no body was set, as well as when the URL is absent.
        return body != null ? body.profilePicUrl : null;
    }

    public static class Body implements Serializable {

        @i5.c_2("profilePicUrl")
        private String profilePicUrl;
    }

}
