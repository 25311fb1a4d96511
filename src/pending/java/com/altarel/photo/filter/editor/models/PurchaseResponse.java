package com.altarel.photo.filter.editor.models;

import java.io.Serializable;

public class PurchaseResponse extends Base {

    @i5.c_2(value = "body")
    Body body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;

        @i5.c_2(value = "user")
        User user;

        @i5.c_2(value = "purchaseDetails")
        PurchaseDetails purchaseDetails;

        @i5.c_2(value = "deviceSubscribed")
        int deviceSubscribed;

        public PurchaseDetails getPurchaseDetails() {
            return purchaseDetails;
        }

        public User getUser() {
            return user;
        }
    }

    /**
     * Returns null when the body is missing.
     */
    public User getUser() {
        User user = null;
        if (body != null) {
            user = body.getUser();
        }
        return user;
    }

    /**
     * Requires a body. The other getters here return null instead when it is absent.
     */
    public int getDeviceSubscribed() {
        return body.deviceSubscribed;
    }

    /**
     * Returns null when the body is missing.
     */
    public PurchaseDetails getPurchaseDetails() {
        PurchaseDetails purchaseDetails = null;
        if (body != null) {
            purchaseDetails = body.getPurchaseDetails();
        }
        return purchaseDetails;
    }
}
