/*
 * Groups resize presets under a header. Both the category and its items are Java Serializable, and
 * their fields are mapped by Gson keys. Each ResizeItem holds a pixel width and height, icon,
 * title, custom flag, social and format ids, and a separate wSize/hSize pair that forms its size
 * key. Equality and hashing use only width, height and the custom flag.
 */
package com.altarel.photo.filter.editor.template.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class ResizeCategory implements Serializable {
    @com.google.gson.annotations.SerializedName("header")
    private String header;
    @com.google.gson.annotations.SerializedName("metaData")
    private ArrayList<ResizeItem> metaData;

    public String getHeader() {
        return header;
    }

    /**
     * Never returns null: when "metaData" is missing it returns a new empty list each time, and
     * anything added to that list is not kept in the category.
     */
    public ArrayList<ResizeItem> getMetaData() {
        return metaData == null ? new ArrayList<>() : metaData;
    }


    public static class ResizeItem implements Serializable {
        @com.google.gson.annotations.SerializedName("w")
        private int width;
        @com.google.gson.annotations.SerializedName("h")
        private int height;
        @com.google.gson.annotations.SerializedName("icon")
        private String icon;
        @com.google.gson.annotations.SerializedName("title")
        private String title;
        @com.google.gson.annotations.SerializedName("isCustom")
        private boolean isCustom;
        @com.google.gson.annotations.SerializedName("socialId")
        private int socialId;
        @com.google.gson.annotations.SerializedName("formatId")
        private int formatId;
        @com.google.gson.annotations.SerializedName("wSize")
        private int wSize;
        @com.google.gson.annotations.SerializedName("hSize")
        private int hSize;

        /**
         * The arguments go into width and height, not wSize and hSize. After new ResizeItem(1080,
         * 1920), getSizeKey returns "0-0" until setWSize and setHSize are called.
         */
        public ResizeItem(int wSize, int hSize){
            this.width = wSize;
            this.height = hSize;
        }

        /**
         * Height over width as floats: 1080 by 1920 gives 1.7777778. A width of 0 gives Infinity,
         * or NaN when the height is also 0, rather than an exception.
         */
        public float getAspectRatio(){
            return ((float) this.height / (float) this.width);
        }

        /**
         * Built from wSize and hSize, not from the pixel width and height; for example, wSize 4
         * and hSize 5 give "4-5".
         */
        public String getSizeKey(){
            return this.wSize + "-" + this.hSize;
        }

        public int getFormatId() {
            return formatId;
        }

        public int getHeight() {
            return height;
        }

        public int getSocialId() {
            return socialId;
        }

        /**
         * Title, icon, ids, wSize and hSize are ignored, so two non-custom 1080 by 1080 items with
         * different titles are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true; // if using same object
            if (!(obj instanceof ResizeItem))
                return false;
            ResizeItem item = (ResizeItem) obj;
            return this.getWidth() == item.getWidth() &&
                    this.getHeight() == item.getHeight() &&
                    this.isCustom() == item.isCustom();
        }

        public String getTitle() {
            return title;
        }

        public int getWidth() {
            return width;
        }

        public String getIcon() {
            return icon;
        }

        /**
         * Hashes the same three fields that equals compares, which keeps equal items in the same
         * HashSet or HashMap bucket.
         */
        @Override
        public int hashCode() {
            return Objects.hash(getWidth(), getHeight(), isCustom());
        }

        public int getWSize() {
            return wSize;
        }

        public boolean isCustom() {
            return isCustom;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHSize(int hSize) {
            this.hSize = hSize;
        }

        public void setWSize(int wSize) {
            this.wSize = wSize;
        }
    }

}
