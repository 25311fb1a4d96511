package com.altarel.photo.filter.editor.models;

import java.io.Serializable;

/**
 * getReferralInfo returns null when no body was set, so callers check before use.
 */
public class VerifyReferralCodeResponseModel extends Base {

    @i5.c_2("body")
    private ReferralInfo referralInfo;

    public ReferralInfo getReferralInfo() {
        return referralInfo;
    }

    public static class ReferralInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        @i5.c_2("referral_link")
        String referralLink;

        @i5.c_2("referral_code")
        String referralCode;

        @i5.c_2("systemRefKey")
        String systemRefKey;

        @i5.c_2("description")
        String description;

        /**
         * Registered only when the value is 1; 0 or a missing value reads false.
         */
        @i5.c_2("isDeviceRegistered")
        int deviceRegistered;

        public String getDescription() {
            return description;
        }

        public boolean isDeviceRegistered() {
            return (deviceRegistered == 1);
        }
    }
}
