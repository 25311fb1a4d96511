/*
 * The response for a profile picture update. Gson fills "body", and getProfilePicUrl reads the new
 * URL from it.
 */
package com.altarel.photo.filter.editor.models;

import java.io.Serializable;

public class UpdateProfilePic extends Base {

    @com.google.gson.annotations.SerializedName("body")
    private Body body;

    /**
     * Returns null when the response had no "body".
     */
    public String getProfilePicUrl() {
        return body != null ? body.profilePicUrl : null;
    }

    public static class Body implements Serializable {

        @com.google.gson.annotations.SerializedName("profilePicUrl")
        private String profilePicUrl;
    }

}
