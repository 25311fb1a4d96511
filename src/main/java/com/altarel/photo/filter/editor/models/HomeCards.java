/*
 * Gson response whose body lists banner cards. getBanners returns null, not an empty list, when
 * the body is missing or has no bannerCardsMappings.
 */
package com.altarel.photo.filter.editor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HomeCards extends Base {
    @SerializedName("body")
    private Body body;

    public List<Banner> getBanners() {

        return body != null ? body.bannerCardsMappings : null;
    }

    public static class Body implements Serializable {

        @SerializedName("bannerCardsMappings")
        private List<Banner> bannerCardsMappings;

    }
}
