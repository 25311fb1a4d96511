/*
 * A sticker pack record that Gson fills from a store product response, carrying display text,
 * prices, SKU, category and the pack's own Sticker list. Code can also build one from an id,
 * display name and rank and then fill it through setters. Two getters derive values instead of
 * returning fields: getProductType maps the integer "pro" flag to a ProductType, and getUrlType
 * treats primaryCategoryId as an ordinal of UrlTypes.TYPE. getId returns productId as a string.
 */
package com.altarel.photo.filter.editor.view.stickers;

import com.android.volley.UrlTypes;
import com.google.gson.annotations.SerializedName;
import com.altarel.photo.filter.editor.models.BusinessObject;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.util.ArrayList;

public class Stickers extends BusinessObject {

    private static final long serialVersionUID = 1L;

    /**
     * Derived only by getProductType from the stored pro value and never stored itself.
     */
    public enum ProductType {
        SIGNIN_UNLOCK,
        PAID,
        FREE
    }

    @Override
    public String getId() {
        return productId;
    }

    /**
     * id is stored as its decimal string, which getId returns.
     */
    public Stickers(int id, String displayName, int rank) {
        this.productId = String.valueOf(id);
        this.displayName = displayName;
        this.rank = rank;
    }


    @SerializedName(value = "productId")
    private String productId;

    @SerializedName(value = "displayName")
    private String displayName;

    @SerializedName(value = "desc")
    private String desc;

    @SerializedName(value = "defaultPrice")
    private double defaultPrice;

    @SerializedName(value = "discount")
    private double discount;

    @SerializedName(value = "thumbUrl")
    private String thumbUrl;

    @SerializedName(value="price")
    private String price;

    @SerializedName(value = "gaName")
    private String gaName;

    /**
     * Raw flag read from "pro"; getProductType turns it into a ProductType.
     */
    @SerializedName(value = "pro")
    private int productKind;

    public void setListPrice(double listPrice) {
        this.listPrice = listPrice;
    }

    @SerializedName(value = "listPrice")
    private double listPrice;

    @SerializedName(value = "lang")
    private String lang;

    @SerializedName(value = "currency")
    private String currency;

    @SerializedName(value = "version")
    private String version;

    @SerializedName(value = "skuId")
    private String skuId;

    @SerializedName(value = "primaryCategoryId")
    private int primaryCategoryId;

    @SerializedName(value = "primaryCategoryName")
    private String primaryCategoryName;

    /**
     * Filled from the "body" key, or from "storeProductImages" when that key is the one present.
     */
    @SerializedName(alternate = "storeProductImages", value = "body")
    private ArrayList<Sticker> stickers;

    /**
     * Has no SerializedName annotation and is read and written through its own getter and setter.
     */
    private FilterCreater.FilterType filterType;

    /**
     * Set by the constructor; it has a getter but no setter.
     */
    private int rank;

    private int status;

    private int opacity;

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }
    public ArrayList<Sticker> getStickers() {
        return stickers;
    }

    public FilterCreater.FilterType getFilterType() {
        return filterType;
    }

    public int getRank() {
        return rank;
    }

    public String getGaName() {
        return gaName;
    }

    public int getStatus() {
        return status;
    }

    public int getPrimaryCategoryId() {
        return primaryCategoryId;
    }

    public String getPrimaryCategoryName() {
        return primaryCategoryName;
    }

    public ProductType getProductType() {
        // For example, 0 gives FREE and 1 gives PAID; 2 and every other value, including
        // negatives, give SIGNIN_UNLOCK.
        switch (productKind) {
            case 0:
                return ProductType.FREE;
            case 1:
                return ProductType.PAID;
            case 2:
                return ProductType.SIGNIN_UNLOCK;
            default:
                return ProductType.SIGNIN_UNLOCK;
        }
    }

    public String getSkuId() {
        return skuId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public UrlTypes.TYPE getUrlType(){
        // Uses the id as an enum ordinal. With five TYPE constants, id 4 returns the fifth
        // constant and id 5 or more returns null. The id is expected to be non-negative.
        if(UrlTypes.TYPE.values().length > primaryCategoryId) {
            return UrlTypes.TYPE.values()[primaryCategoryId];
        } else {
            return null;
        }
    }

    public void setStickers(ArrayList<Sticker> stickers) {
        this.stickers = stickers;
    }

    public void setFilterType(FilterCreater.FilterType filterType) {
        this.filterType = filterType;
    }

    public void setDefaultPrice(double defaultPrice) {
        this.defaultPrice = defaultPrice;
    }

    public void setGaName(String gaName) {
        this.gaName = gaName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrimaryCategoryId(int primaryCategoryId) {
        this.primaryCategoryId = primaryCategoryId;
    }

    public void setPrimaryCategoryName(String primaryCategoryName) {
        this.primaryCategoryName = primaryCategoryName;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
