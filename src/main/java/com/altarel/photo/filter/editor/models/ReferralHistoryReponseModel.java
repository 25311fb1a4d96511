/*
 * Gson model of referral history: a body with a reward total and a list of referral subscription
 * entries, each holding text, status, date strings, a day count and a colorCode. sortSubscriptions
 * reorders that list by colorCode, and callers read it through getReferralSubscriptions.
 */
package com.altarel.photo.filter.editor.models;

import java.io.Serializable;
import java.util.ArrayList;

public class ReferralHistoryReponseModel extends Base {
    @com.google.gson.annotations.SerializedName(value = "body")
    private ReferralHistory body;

    public class ReferralHistory implements Serializable {
        @com.google.gson.annotations.SerializedName(value = "allRewards")
        private int allRewards;
        @com.google.gson.annotations.SerializedName(value = "referralSubscriptions")
        private ArrayList<ReferralSubscription> referralSubscriptions;

        public ArrayList<ReferralSubscription> getReferralSubscriptions() {
            return referralSubscriptions;
        }

        /**
         * Moves every entry with colorCode 2 to the front by inserting each one at index 0, so
         * that group ends up in reverse of its original order while the other entries keep theirs.
         * For example, A(1), B(2), C(0), D(2) becomes D, B, A, C. A second call reverses the
         * colorCode 2 group again.
         */
        public void sortSubscriptions() {
            if (referralSubscriptions != null) {
                ArrayList<ReferralSubscription> subscriptions = new ArrayList<>();
                for (ReferralSubscription referralSubscription : referralSubscriptions) {
                    if (referralSubscription.colorCode == 2)
                        subscriptions.add(0, referralSubscription);
                    else
                        subscriptions.add(referralSubscription);
                }
                // Replaces the field with the new list, so a list obtained earlier from
                // getReferralSubscriptions keeps the old order.
                referralSubscriptions = subscriptions;
            }
        }
    }

    public class ReferralSubscription implements Serializable {
        @com.google.gson.annotations.SerializedName(value = "sequence")
        private String sequence;
        @com.google.gson.annotations.SerializedName(value = "text")
        private String text;
        @com.google.gson.annotations.SerializedName(value = "subText")
        private String subText;
        @com.google.gson.annotations.SerializedName(value = "status")
        private String status;
        @com.google.gson.annotations.SerializedName(value = "startDate")
        private String startDate;
        @com.google.gson.annotations.SerializedName(value = "endDate")
        private String endDate;
        @com.google.gson.annotations.SerializedName(value = "subscriptionDays")
        private int subscriptionDays;
        @com.google.gson.annotations.SerializedName(value = "colorCode")
        private int colorCode;

        public int getColorCode() {
            return colorCode;
        }

        public String getSequence() {
            return sequence;
        }

        public String getStatus() {
            return status;
        }

        public String getSubText() {
            return subText;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Returns null when the response lacked a body.
     */
    public ReferralHistory getReferralHistory() {
        return this.body;
    }
}
