/*
 * Serializable, Gson-mapped banner card that holds display fields, version numbers and a list of
 * Link actions. Only the links, user type, image URL and text have getters.
 */
package com.altarel.photo.filter.editor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Banner implements Serializable {

    private static final long serialVersionUID = 1L;


    @SerializedName("id")
    private String id;

    @SerializedName("priority")
    private int priority;

    @SerializedName("status")
    private int status;
    @SerializedName("cardType")
    private String cardType;

    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("text")
    private String text;

    @SerializedName("userType")
    private String userType;

    @SerializedName("version")
    private int version;

    @SerializedName("androidVersion")
    private int androidVersion;

    @SerializedName("iphoneVersion")
    private int iphoneVersion;

    /**
     * Each Link describes an action the banner offers. The list is null when the JSON has no
     * "links" key.
     */
    @SerializedName("links")
    private List<Link> links;
    @SerializedName("textId")
    private String textId;


    /**
     * No-argument constructor that lets Gson create an empty instance and then fill its fields
     * from JSON.
     */
    public Banner() {

    }


    public List<Link> getLinks() {

        return links;
    }

    public String getUserType() {
        return userType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }
}
