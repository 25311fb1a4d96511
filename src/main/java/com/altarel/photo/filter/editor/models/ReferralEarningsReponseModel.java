/*
 * Gson model of referral statistics: a body of counts for downloads, sign-ups, the sign-ups needed
 * for a reward, and rewards claimed, queued and total, plus a completion flag. getReferralEarnings
 * hands that body object to callers, who read the counts through its getters.
 */
package com.altarel.photo.filter.editor.models;

import java.io.Serializable;

public class ReferralEarningsReponseModel extends Base {
    @com.google.gson.annotations.SerializedName(value = "body")
    private ReferralEarnings body;

    /**
     * An inner, non-static class, so each instance is tied to an enclosing response object.
     */
    public class ReferralEarnings implements Serializable {
        @com.google.gson.annotations.SerializedName(value = "totalDownloads")
        private int totalDownloads;
        @com.google.gson.annotations.SerializedName(value = "totalSignUps")
        private int totalSignUps;
        @com.google.gson.annotations.SerializedName(value = "requiredSignUpsForReward")
        private int requiredSignUpsForReward;
        @com.google.gson.annotations.SerializedName(value = "claimedRewards")
        private int claimedRewards;
        @com.google.gson.annotations.SerializedName(value = "inQueueRewards")
        private int inQueueRewards;
        @com.google.gson.annotations.SerializedName(value = "allRewards")
        private int allRewards;
        @com.google.gson.annotations.SerializedName(value = "referralCompleted")
        private int referralCompleted;

        public int getAllRewards() {
            return allRewards;
        }

        public int getClaimedRewards() {
            return claimedRewards;
        }

        public int getInQueueRewards() {
            return inQueueRewards;
        }

        public int getRequiredSignUpsForReward() {
            return requiredSignUpsForReward;
        }

        public int getTotalDownloads() {
            return totalDownloads;
        }

        public int getTotalSignUps() {
            return totalSignUps;
        }

        /**
         * Only 1 means completed; any other stored value, including a missing key read as 0, gives
         * false.
         */
        public boolean isReferralCompleted() {
            return referralCompleted == 1;
        }
    }

    /**
     * Returns null when the response lacked a body.
     */
    public ReferralEarnings getReferralEarnings() {
        return this.body;
    }
}
