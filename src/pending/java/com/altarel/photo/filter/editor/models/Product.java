package com.altarel.photo.filter.editor.models;

/**
 * Store product. Prices arrive both as the string price and as the numeric defaultPrice and
 * listPrice.
 */
public class Product extends BusinessObject {
    private static final long serialVersionUID = 1L;

    @i5.c_2(value = "productId")
    private int productId;

    @i5.c_2(value = "displayName")
    private String displayName;

    @i5.c_2(value = "gaName")
    private String gaName;

    @i5.c_2(value = "primaryCategoryId")
    private String primaryCategoryId;

    @i5.c_2(value = "primaryCategoryName")
    private String primaryCategoryName;

    @i5.c_2(value = "skuId")
    private String skuId;

    @i5.c_2(value = "price")
    private String price;

    @i5.c_2(value = "defaultPrice")
    private double defaultPrice;

    @i5.c_2(value = "currency")
    private String currency;

    @i5.c_2(value = "listPrice")
    private double listPrice;

    @i5.c_2(value = "discount")
    private double discount;

    @i5.c_2(value = "updatedTimestamp")
    private long updatedTimestamp;

    @i5.c_2(value = "desc")
    private String desc;

    @i5.c_2(value = "thumbUrl")
    private String thumbUrl;

    @i5.c_2(value = "subscriptionType")
    private String subscriptionType;

    @i5.c_2(value = "version")
    private String version;

    @i5.c_2(value = "trialPeriodInDays")
    private String trialPeriodInDays;

    @i5.c_2(value = "tenureMonths")
    private int tenureMonths;

    @i5.c_2(value = "promotion")
    private int promotion;

    @i5.c_2(value = "lifeTime")
    private int lifeTime;

    /**
     * The numeric product id as text, for example 42 becomes "42".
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
     * True only when lifeTime is exactly 1. Zero, a missing value or any other number gives false.
     */
    public boolean isLifeTime() {
        return lifeTime == 1;
    }

    /**
     * Replaces the discount that came with the product. Later getDiscount calls return the new
     * value.
     */
    public void setDiscount(double discount){
        this.discount = discount;
    }
    public String getThumbUrl() {
        return thumbUrl;
    }
}
