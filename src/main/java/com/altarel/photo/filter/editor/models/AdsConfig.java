/*
 * Holds the ad configuration read from JSON by Gson. The body is a list of Ads entries. The two
 * finder methods scan that list in order and return the first entry that matches, or null when the
 * list is missing or nothing matches. Each Ads entry holds the values for one ad slot: page,
 * placement, codes, type, timing and size.
 */
package com.altarel.photo.filter.editor.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AdsConfig extends BusinessObject {
    @SerializedName("description")
    private String description;

    @SerializedName("body")
    private ArrayList<Ads> body;
    @SerializedName("statusCode")
    private int statusCode;
    @SerializedName("status")
    private String status;

    /**
     * Matches by substring, not by equality, so an entry whose page is "home,editor" is returned
     * for the page "editor". Entries with a null page are skipped. A null argument makes contains
     * throw as soon as a non-null page is reached.
     */
    public Ads findAdByPage(String page) {
        if (body != null)
            for (Ads ad : body) {
                String adPage = ad.getPage();
                if (adPage != null && adPage.contains(page)) {
                    return ad;
                }
            }
        return null;
    }

    /**
     * Compares adType exactly but ignores case, so "Banner" matches "banner". The argument is the
     * receiver, so it must not be null. Entries with a null adType never match.
     */
    public Ads findAdByType(String type) {
        if (body != null)
            for (Ads ad : body) {
                if (type.equalsIgnoreCase(ad.getAdType())) {
                    return ad;
                }
            }
        return null;
    }

    /**
     * One ad slot as Gson reads it from JSON. Only the timing, type, page, server, code and size
     * values have getters.
     */
    public static class Ads extends BusinessObject {
        @SerializedName("version")
        private String version;
        @SerializedName("page")
        private String page;

        @SerializedName("status")
        private int status;
        @SerializedName("placement")
        private String placement;
        @SerializedName("adCode")
        private String adCode;
        @SerializedName("adMobCode")
        private String adMobCode;
        @SerializedName("adType")
        private String adType;
        @SerializedName("delay")
        private int delay;

        @SerializedName("timeGap")
        private int timeGap;
        @SerializedName("freq")
        private int freq;

        @SerializedName("height")
        private int height;
        @SerializedName("width")
        private int width;
        @SerializedName("platform")
        private String platform;
        @SerializedName("appName")
        private String appName;
        @SerializedName("adServer")
        private String adServer;

        @SerializedName("adId")
        private String adId;

        public int getTimeGap() {
            return timeGap;
        }

        public int getDelay() {
            return delay;
        }

        public String getAdType() {
            return adType;
        }

        public String getPage() {
            return page;
        }


        public String getAdServer() {
            return adServer;
        }

        public String getAdMobCode() {
            return adMobCode;
        }

        public String getAdCode() {
            return adCode;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

}
