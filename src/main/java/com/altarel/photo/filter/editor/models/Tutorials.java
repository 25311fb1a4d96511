/*
 * The response wrapper for a tutorial list. Gson fills the nested "body" object, and getArrayList
 * hands its "videos" list to callers through Base.
 */
package com.altarel.photo.filter.editor.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Tutorials extends Base {

    private static final long serialVersionUID = 1L;

    @com.google.gson.annotations.SerializedName("body")
    private Body body;

    /**
     * An inner class, so each Body instance is tied to an enclosing Tutorials.
     */
    public class Body implements Serializable {
        private static final long serialVersionUID = 1L;

        @com.google.gson.annotations.SerializedName("videos")
        private ArrayList<Tutorial> videos;
    }

    /**
     * Returns null when the response had no "body". It also returns null when the body had no
     * "videos".
     */
    @Override
    public ArrayList<?> getArrayList() {
        return body != null ? body.videos : null;
    }
}
