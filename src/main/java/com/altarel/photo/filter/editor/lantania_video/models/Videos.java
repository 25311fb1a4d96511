/*
 * Gson model of a stock video search response: the hits list holds Video entries, each pointing to
 * a VideoSizes set of Tag renditions. Video's helpers pick a rendition by falling back from one
 * size to the next, and each yields null when the needed parts are absent from the JSON.
 */
package com.altarel.photo.filter.editor.lantania_video.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stock video search result: the hits, each with its renditions from large to tiny.
 */
public class Videos implements Serializable {

    /**
     * Stays null when the response has no hits key, so callers check it before iterating.
     */
    @SerializedName("hits")
    private ArrayList<Video> videos;

    public ArrayList<Video> getVideos() {
        return videos;
    }

    public static class Video implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("videos")
        private VideoSizes videoSizes;

        public long getId() {
            return id;
        }

        public VideoSizes getVideoSizes() {
            return videoSizes;
        }

        /**
         * Null when there are no sizes, when neither tiny nor small exists, or when that rendition
         * has no thumbnail.
         */
        public String getThumbnailUrl() {
            Tag preview = videoSizes != null ? videoSizes.getPreviewSize() : null;
            return preview != null ? preview.getThumbnail() : null;
        }

        /**
         * The medium rendition, or the small one when there is no medium.
         */
        public Tag getDownloadSize() {
            // Without a sizes object there is nothing to fall back to; with one that has neither
            // medium nor small, the result is null as well.
            if (videoSizes == null) {
                return null;
            }
            return videoSizes.medium != null ? videoSizes.medium : videoSizes.small;
        }
    }

    /**
     * Fields are package-private so Video reads medium and small directly; each stays null when
     * its key is missing from the JSON.
     */
    public static class VideoSizes implements Serializable {
        @SerializedName("large")
        Tag large;
        @SerializedName("medium")
        Tag medium;
        @SerializedName("small")
        Tag small;
        @SerializedName("tiny")
        Tag tiny;

        /**
         * The smallest rendition, used for list thumbnails.
         */
        public Tag getPreviewSize() {
            // Falls back to small, and returns null when both are absent; large and medium are
            // never chosen here.
            return tiny != null ? tiny : small;
        }
    }

    /**
     * One rendition of a video.
     */
    public static class Tag implements Serializable {
        @SerializedName("url")
        private String url;
        @SerializedName("width")
        private int width;
        @SerializedName("height")
        private int height;
        @SerializedName("thumbnail")
        private String thumbnail;

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getThumbnail() {
            return thumbnail;
        }
    }
}
