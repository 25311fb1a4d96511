package com.altarel.photo.filter.editor.models;

public class PurchaseAllowed extends Base {

    @i5.c_2(value = "body")
    private AllowanceBody body;

    public static class AllowanceBody {
        @i5.c_2(value = "systemUserSubscription")
        int systemUserSubscription;

        @i5.c_2(value = "subscribedDeviceCount")
        int subscribedDeviceCount;
    }

    /**
     * Gives 0 when the body is missing, the same value as a subscription field of 0.
     */
    public int getSystemUserSubscription() {
        int value = 0;
        if (null != body)
            value = body.systemUserSubscription;
        return value;
    }
}
