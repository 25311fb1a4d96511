/*
 * Gson model of a body object holding two device-subscription counts; getSystemUserSubscription
 * reads one of them.
 */
package com.altarel.photo.filter.editor.models;

public class PurchaseAllowed extends Base {

    @com.google.gson.annotations.SerializedName(value = "body")
    private AllowanceBody body;

    public static class AllowanceBody {
        @com.google.gson.annotations.SerializedName(value = "systemUserSubscription")
        int systemUserSubscription;

        @com.google.gson.annotations.SerializedName(value = "subscribedDeviceCount")
        int subscribedDeviceCount;
    }

    /**
     * Falls back to 0 when the body is absent, the same value that a missing key inside the body
     * gives.
     */
    public int getSystemUserSubscription() {
        int value = 0;
        if (null != body)
            value = body.systemUserSubscription;
        return value;
    }
}
