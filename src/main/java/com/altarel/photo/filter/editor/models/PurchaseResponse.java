/*
 * Gson model whose body bundles a User, a PurchaseDetails and a subscribed-device count; the outer
 * getters unwrap the body.
 */
package com.altarel.photo.filter.editor.models;

import java.io.Serializable;

public class PurchaseResponse extends Base {

    @com.google.gson.annotations.SerializedName(value = "body")
    Body body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;

        @com.google.gson.annotations.SerializedName(value = "user")
        User user;

        @com.google.gson.annotations.SerializedName(value = "purchaseDetails")
        PurchaseDetails purchaseDetails;

        @com.google.gson.annotations.SerializedName(value = "deviceSubscribed")
        int deviceSubscribed;

        public PurchaseDetails getPurchaseDetails() {
            return purchaseDetails;
        }

        public User getUser() {
            return user;
        }
    }

    /**
     * Returns null when the body is absent instead of throwing.
     */
    public User getUser() {
        User user = null;
        if (body != null) {
            user = body.getUser();
        }
        return user;
    }

    /**
     * Unlike the other outer getters, this reads body without a null check, so call it only once
     * the body is known to be present.
     */
    public int getDeviceSubscribed() {
        return body.deviceSubscribed;
    }

    public PurchaseDetails getPurchaseDetails() {
        PurchaseDetails purchaseDetails = null;
        if (body != null) {
            purchaseDetails = body.getPurchaseDetails();
        }
        return purchaseDetails;
    }
}
