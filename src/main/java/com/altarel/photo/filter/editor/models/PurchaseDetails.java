/*
 * Serializable Gson model of a user's purchase state: store purchase strings, registered devices,
 * feature attributes and a list of subscriptions. getExpiryDate and hasLifeTimeSubscription both
 * look only at the first subscription in the list, and isPro reads the PRO attribute.
 */
package com.altarel.photo.filter.editor.models;

import java.io.Serializable;
import java.util.ArrayList;

public class PurchaseDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    @com.google.gson.annotations.SerializedName(value = "storePurchases")
    private ArrayList<String> storePurchases;

    @com.google.gson.annotations.SerializedName(value = "devices")
    private ArrayList<Device> devices;

    @com.google.gson.annotations.SerializedName(value = "attributes")
    private Attributes attributes;

    @com.google.gson.annotations.SerializedName(value = "subscriptions")
    private ArrayList<Subscriptions> subscriptions;

    public ArrayList<Device> getDevices() {
        return devices;
    }

    /**
     * Only index 0 is consulted, and later subscriptions are ignored. A null or empty list gives
     * 0, the same as a subscription whose expiryDate key was missing.
     */
    public long getExpiryDate() {
        long expiryDate = 0;
        if (subscriptions != null && subscriptions.size() > 0) {
            expiryDate = subscriptions.get(0).expiryDate;
        }
        return expiryDate;
    }

    /**
     * One device entry; its fields are package-private and are read through the getters.
     */
    public static class Device implements Serializable {
        private static final long serialVersionUID = 1L;

        @com.google.gson.annotations.SerializedName(value = "deviceId")
        String deviceId;
        @com.google.gson.annotations.SerializedName(value = "os")
        String os;
        @com.google.gson.annotations.SerializedName(value = "model")
        String model;
        @com.google.gson.annotations.SerializedName(value = "platform")
        String platform;

        public String getDeviceId() {
            return deviceId;
        }

        public String getModel() {
            return model;
        }

        public String getOs() {
            return os;
        }

        public String getPlatform() {
            return platform;
        }
    }

    public ArrayList<String> getStorePurchases() {
        return storePurchases;
    }

    public static class Subscriptions implements Serializable {
        private static final long serialVersionUID = 1L;

        @com.google.gson.annotations.SerializedName(value = "skuId")
        String skuId;
        @com.google.gson.annotations.SerializedName(value = "expiryDate")
        long expiryDate;

        @com.google.gson.annotations.SerializedName(value = "lifeTime")
        int lifeTime;

        public boolean isLifeTime() {
            return lifeTime == 1;
        }
    }

    /**
     * Flags stored as strings; isPro compares the PRO flag against "Y".
     */
    public static class Attributes implements Serializable {
        private static final long serialVersionUID = 1L;

        @com.google.gson.annotations.SerializedName(value = "ADS_FREE")
        String adsFree;

        @com.google.gson.annotations.SerializedName(value = "PRO")
        String pro;
    }

    /**
     * Like getExpiryDate, reads only the first subscription. For example, subscriptions [lifeTime
     * 0, lifeTime 1] give false.
     */
    public boolean hasLifeTimeSubscription() {
        boolean isLifeTime = false;
        if (subscriptions != null && subscriptions.size() > 0) {
            isLifeTime = subscriptions.get(0).isLifeTime();
        }

        return isLifeTime;
    }

    public boolean isPro() {
        // The match is case-sensitive: "Y" gives true, while "y", "N", null or a missing
        // attributes object give false.
        if (attributes != null && "Y".equals(attributes.pro)) {
            return true;
        }
        return false;
    }
}
