/*
 * A single sticker image record that Gson fills from keys such as productImageId, imgUrl,
 * thumbUrl, rectPoints and repeat, or that code builds from a numeric id. getId exposes
 * productImageId, so the id keeps its string form, e.g. 42 becomes "42". getSize applies a
 * fallback for a missing size, while the other getters return the stored values unchanged.
 */
package com.altarel.photo.filter.editor.view.stickers;

import com.google.gson.annotations.SerializedName;
import com.altarel.photo.filter.editor.models.BusinessObject;

import com.altarel.photo.filter.editor.models.ModelConstants;

import java.io.Serializable;
import java.util.ArrayList;

public class Sticker extends BusinessObject {

    private static final long serialVersionUID = 1L;

    /**
     * Stores the id as its decimal string so it matches ids read from JSON; both constructors
     * leave the URLs and rectPoints null.
     */
    public Sticker(int id, String name, int size, int variant) {
        this.productImageId = String.valueOf(id);
        this.name = name;
        this.size = size;
        this.variant = variant;
    }

    /**
     * Leaves variant at its default of -1.
     */
    public Sticker(int id, String name, int size) {
        this.productImageId = String.valueOf(id);
        this.name = name;
        this.size = size;
    }

    /**
     * A size of zero or less falls back to ModelConstants.STICKER_SIZE. This includes a size absent from
     * JSON, which reads as 0.
     */
    public int getSize() {
        if(size > 0) {
            return size;
        } else {
            return ModelConstants.STICKER_SIZE;
        }
    }


    @SerializedName(value = "productImageId")
    private String productImageId;

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "imgUrl")
    private String imgUrl;

    @SerializedName(value = "thumbUrl")
    private String thumbUrl;

    @SerializedName(value = "rectPoints")
    private ArrayList<RectPoints> rectPoints;

    @SerializedName(value = "repeat")
    private int repeat;

    /**
     * Has no SerializedName annotation; getSize turns any value of zero or less into the default
     * size.
     */
    private int size;

    /**
     * Only the four-argument constructor overwrites this -1 default.
     */
    private int variant = -1;

    @Override
    public String getId() {
        return productImageId;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public ArrayList<RectPoints> getRectPoints() {
        return rectPoints;
    }

    public int getRepeat() {
        return repeat;
    }

    public int getVariant() {
        return variant;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * One rectangle with an integer width and height and an origin kept as a raw string, filled
     * from JSON keys of the same names.
     */
    public static class RectPoints implements Serializable {
        private static final long serialVersionUID = 1L;

        public int getHeight() {
            return height;
        }

        public String getOrigin() {
            return origin;
        }

        public int getWidth() {
            return width;
        }

        @SerializedName(value = "origin")
        private String origin;

        @SerializedName(value = "height")
        private int height;

        @SerializedName(value = "width")
        private int width;
    }
}
