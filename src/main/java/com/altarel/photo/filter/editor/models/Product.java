/*
 * Gson model of one store product: identifiers, display and category names, SKU, pricing,
 * subscription terms and a thumbnail. It extends BusinessObject, supplying its id and display name
 * through the overridden getId and getDisplayName, while the other getters expose parsed fields
 * directly. Price appears in two forms: price as text, and defaultPrice and listPrice as numbers.
 */
package com.altarel.photo.filter.editor.models;

public class Product extends BusinessObject {
    private static final long serialVersionUID = 1L;

    @com.google.gson.annotations.SerializedName(value = "productId")
    private int productId;

    @com.google.gson.annotations.SerializedName(value = "displayName")
    private String displayName;

    @com.google.gson.annotations.SerializedName(value = "gaName")
    private String gaName;

    @com.google.gson.annotations.SerializedName(value = "primaryCategoryId")
    private String primaryCategoryId;

    @com.google.gson.annotations.SerializedName(value = "primaryCategoryName")
    private String primaryCategoryName;

    @com.google.gson.annotations.SerializedName(value = "skuId")
    private String skuId;

    /**
     * Kept as a String, separate from the numeric defaultPrice and listPrice, so it must be parsed
     * before any arithmetic.
     */
    @com.google.gson.annotations.SerializedName(value = "price")
    private String price;

    @com.google.gson.annotations.SerializedName(value = "defaultPrice")
    private double defaultPrice;

    @com.google.gson.annotations.SerializedName(value = "currency")
    private String currency;

    @com.google.gson.annotations.SerializedName(value = "listPrice")
    private double listPrice;

    @com.google.gson.annotations.SerializedName(value = "discount")
    private double discount;

    @com.google.gson.annotations.SerializedName(value = "updatedTimestamp")
    private long updatedTimestamp;

    @com.google.gson.annotations.SerializedName(value = "desc")
    private String desc;

    @com.google.gson.annotations.SerializedName(value = "thumbUrl")
    private String thumbUrl;

    @com.google.gson.annotations.SerializedName(value = "subscriptionType")
    private String subscriptionType;

    @com.google.gson.annotations.SerializedName(value = "version")
    private String version;

    @com.google.gson.annotations.SerializedName(value = "trialPeriodInDays")
    private String trialPeriodInDays;

    @com.google.gson.annotations.SerializedName(value = "tenureMonths")
    private int tenureMonths;

    @com.google.gson.annotations.SerializedName(value = "promotion")
    private int promotion;

    @com.google.gson.annotations.SerializedName(value = "lifeTime")
    private int lifeTime;

    /**
     * Converts the numeric productId to text for BusinessObject. For example, 42 becomes "42", and
     * a product whose JSON lacks productId yields "0".
     */
    @Override
    public String getId() {
        return String.valueOf(productId);
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public double getDefaultPrice() {
        return defaultPrice;
    }

    public double getDiscount() {
        return discount;
    }

    public String getGaName() {
        return gaName;
    }

    public double getListPrice() {
        return listPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getPrimaryCategoryId() {
        return primaryCategoryId;
    }

    public String getPrimaryCategoryName() {
        return primaryCategoryName;
    }

    public String getSkuId() {
        return skuId;
    }

    public int getTenureMonths() {
        return tenureMonths;
    }

    /**
     * Only the exact value 1 counts as a lifetime product; 0, 2 or a missing key all give false.
     */
    public boolean isLifeTime() {
        return lifeTime == 1;
    }

    /**
     * Lets callers overwrite the parsed discount after deserialization.
     */
    public void setDiscount(double discount){
        this.discount = discount;
    }
    public String getThumbUrl() {
        return thumbUrl;
    }
}
