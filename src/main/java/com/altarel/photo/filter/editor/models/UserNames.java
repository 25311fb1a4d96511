/*
 * The response for a username availability check. Gson fills "body" with suggested names and an
 * exists flag, and getSuggestions exposes the suggestions.
 */
package com.altarel.photo.filter.editor.models;

import java.io.Serializable;
import java.util.ArrayList;

public class UserNames extends Base {

    @com.google.gson.annotations.SerializedName("body")
    private Body body;

    /**
     * Returns null when there is no "body". It also returns null when the body had no
     * "suggestions" list.
     */
    public ArrayList<String> getSuggestions() {
        return body != null ? body.suggestions : null;
    }

    public static class Body implements Serializable {

        @com.google.gson.annotations.SerializedName("suggestions")
        ArrayList<String> suggestions;

        @com.google.gson.annotations.SerializedName("isUserNameExists")
        boolean userNameExists;
    }
}
