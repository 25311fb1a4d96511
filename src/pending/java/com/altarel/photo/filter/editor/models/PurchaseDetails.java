package com.altarel.photo.filter.editor.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Purchase state of a user: store purchases, devices, PRO/ad-free attributes and subscriptions.
 */
public class PurchaseDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    @i5.c_2(value = "storePurchases")
    private ArrayList<String> storePurchases;

    @i5.c_2(value = "devices")
    private ArrayList<Device> devices;

    @i5.c_2(value = "attributes")
    private Attributes attributes;

    @i5.c_2(value = "subscriptions")
    private ArrayList<Subscriptions> subscriptions;

    public ArrayList<Device> getDevices() {
        return devices;
    }

    /**
     * Looks only at the first subscription. Gives 0 when the list is null or empty.
     */
    public long getExpiryDate() {
        long expiryDate = 0;
        if (subscriptions != null && subscriptions.size() > 0) {
            expiryDate = subscriptions.get(0).expiryDate;
        }
        return expiryDate;
    }

    public static class Device implements Serializable {
        private static final long serialVersionUID = 1L;

        @i5.c_2(value = "deviceId")
        String deviceId;
        @i5.c_2(value = "os")
        String os;
        @i5.c_2(value = "model")
        String model;
        @i5.c_2(value = "platform")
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

    /**
     * One subscription entry. lifeTime counts as lifetime only when it is exactly 1.
     */
    public static class Subscriptions implements Serializable {
        private static final long serialVersionUID = 1L;

        @i5.c_2(value = "skuId")
        String skuId;
        @i5.c_2(value = "expiryDate")
        long expiryDate;

        @i5.c_2(value = "lifeTime")
        int lifeTime;

        public boolean isLifeTime() {
            return lifeTime == 1;
        }
    }

    public static class Attributes implements Serializable {
        private static final long serialVersionUID = 1L;

        @i5.c_2(value = "ADS_FREE")
        String adsFree;

        @i5.c_2(value = "PRO")
        String pro;
    }

    /**
     * Like getExpiryDate, this checks only the first subscription. False when there are none.
     */
    public boolean hasLifeTimeSubscription() {
        boolean isLifeTime = false;
        if (subscriptions != null && subscriptions.size() > 0) {
            isLifeTime = subscriptions.get(0).isLifeTime();
        }

        return isLifeTime;
    }

    /**
     * Exact, case-sensitive match on "Y". Values such as "y" or "yes" and missing attributes all
     * give false.
     */
    public boolean isPro() {
        if (attributes != null && "Y".equals(attributes.pro)) {
            return true;
        }
        return false;
    }
}
