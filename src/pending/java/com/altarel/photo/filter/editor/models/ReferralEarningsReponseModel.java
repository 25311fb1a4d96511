package com.altarel.photo.filter.editor.models;

import java.io.Serializable;

/**
 * Referral counters for the current user, held under the response body.
 */
public class ReferralEarningsReponseModel extends Base {
    @i5.c_2(value = "body")
    private ReferralEarnings body;

    /**
     * Inner, non-static class, so instances belong to an enclosing response.
     */
    public class ReferralEarnings implements Serializable {
        @i5.c_2(value = "totalDownloads")
        private int totalDownloads;
        @i5.c_2(value = "totalSignUps")
        private int totalSignUps;
        @i5.c_2(value = "requiredSignUpsForReward")
        private int requiredSignUpsForReward;
        @i5.c_2(value = "claimedRewards")
        private int claimedRewards;
        @i5.c_2(value = "inQueueRewards")
        private int inQueueRewards;
        @i5.c_2(value = "allRewards")
        private int allRewards;
        @i5.c_2(value = "referralCompleted")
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
         * True only when referralCompleted is exactly 1.
         */
        public boolean isReferralCompleted() {
            return referralCompleted == 1;
        }
    }

    /**
     * Null when the response had no body.
     */
    public ReferralEarnings getReferralEarnings() {
        return this.body;
    }
}
