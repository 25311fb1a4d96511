/*
 * The response to a referral code check. Gson fills "body" into ReferralInfo, which carries the
 * referral link, code, reference key, a description and a device-registered flag sent as an int.
 * Callers take the nested object from getReferralInfo and query it directly.
 */
package com.altarel.photo.filter.editor.models;

import java.io.Serializable;

public class VerifyReferralCodeResponseModel extends Base {

    @com.google.gson.annotations.SerializedName("body")
    private ReferralInfo referralInfo;

    /**
     * Returns null when the response had no "body".
     */
    public ReferralInfo getReferralInfo() {
        return referralInfo;
    }

    public static class ReferralInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        @com.google.gson.annotations.SerializedName("referral_link")
        String referralLink;

        @com.google.gson.annotations.SerializedName("referral_code")
        String referralCode;

        @com.google.gson.annotations.SerializedName("systemRefKey")
        String systemRefKey;

        @com.google.gson.annotations.SerializedName("description")
        String description;

        /**
         * Sent as an int rather than a boolean. isDeviceRegistered turns it into a boolean.
         */
        @com.google.gson.annotations.SerializedName("isDeviceRegistered")
        int deviceRegistered;

        public String getDescription() {
            return description;
        }

        /**
         * True only for exactly 1. Values such as 0 or 2 give false.
         */
        public boolean isDeviceRegistered() {
            return (deviceRegistered == 1);
        }
    }
}
