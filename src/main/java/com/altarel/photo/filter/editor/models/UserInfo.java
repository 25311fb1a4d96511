/*
 * The signed-in session model. Gson fills "body" into UserDetails, which nests the access Token,
 * the User profile, PurchaseDetails and referral info. The outer class mostly forwards reads and
 * writes into that tree. It also keeps local session values: loginMode, sessionStartTime and
 * lastSyncTime. Most getters and setters dereference userDetails and its children without null
 * checks, so the tree must be populated before they run. The exceptions are getAccessToken, the
 * two referral getters and isDeviceSubscribed, which guard against nulls. Several members of User
 * are written directly here because User's fields are package-private.
 */
package com.altarel.photo.filter.editor.models;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfo extends Base {

    private static final long serialVersionUID = 1L;

    @com.google.gson.annotations.SerializedName("body")
    private UserDetails userDetails;

    /**
     * Starts at -1 unless it is read from "loginmode" or set through setLoginMode.
     */
    @com.google.gson.annotations.SerializedName("loginmode")
    private int loginMode = -1;

    /**
     * Has no SerializedName. Callers set and read it through setSessionStartTime and
     * getSessionStartTime, and lastSyncTime is handled the same way.
     */
    private long sessionStartTime;

    private long lastSyncTime;

    /**
     * Requires userDetails and purchaseDetails to be non-null. The answer comes entirely from
     * hasLifeTimeSubscription on PurchaseDetails.
     */
    public boolean isPurchaseActive() {
        return userDetails.purchaseDetails.hasLifeTimeSubscription();
    }

    /**
     * True only when "isNewProfile" equals exactly 1.
     */
    public boolean isNewProfile() {
        return (userDetails.newProfile == 1);
    }

    /**
     * Writing 1 makes isDeviceSubscribed return true, and any other value makes it return false.
     * Needs userDetails to be non-null.
     */
    public void setDeviceSubscribed(int deviceSubscribed) {
        userDetails.deviceSubscribed = deviceSubscribed;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    /**
     * Writes straight into the package-private field of User, so userDetails.user must already
     * exist.
     */
    public void setProfilePicUrl(String profilePicUrl) {
        this.userDetails.user.profilePicUrl = profilePicUrl;
    }

    /**
     * Forwards to User.setUpdatedTime, so the value lives in the User object and getUpdatedTime
     * reads it from there.
     */
    public void setUpdatedTime(long updatedTimeInMillis) {
        this.userDetails.user.setUpdatedTime(updatedTimeInMillis);
    }

    public void setUserReferralInfo(UserReferralInfo userReferralInfo) {
        this.userDetails.userReferralInfo = userReferralInfo;
    }

    public void setPurchaseDetails(PurchaseDetails purchaseDetails) {
        userDetails.setPurchaseDetails(purchaseDetails);
    }

    public void setToken(Token token) {
        userDetails.setToken(token);
    }

    public void setSessionStartTime(long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public void setUser(User user) {
        userDetails.setUser(user);
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    /**
     * The only token getter that guards against nulls. It returns an empty string, not null, when
     * either the details or the token is missing.
     */
    public String getAccessToken() {
        if (userDetails != null && userDetails.token != null)
            return userDetails.token.accessToken;
        else
            return "";
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    /**
     * Delegates to PurchaseDetails, and throws if userDetails or purchaseDetails is null.
     */
    public ArrayList<PurchaseDetails.Device> getDevices() {
        return userDetails.purchaseDetails.getDevices();
    }

    public String getDob() {
        return userDetails.user.dob;
    }

    public String getEmail() {
        return userDetails.user.email;
    }

    /**
     * Despite the method name, returns the expiry date reported by PurchaseDetails.
     */
    public long getPurchaseTimestamp() {
        return userDetails.purchaseDetails.getExpiryDate();
    }

    public String getGender() {
        return userDetails.user.gender;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public String getName() {
        return userDetails.user.name;
    }

    public String getMobileNumber() {
        return userDetails.user.mobileNumber;
    }

    public String getProfilePicUrl() {
        return userDetails.user.profilePicUrl;
    }

    public long getUpdatedTime() {
        return userDetails.user.getUpdatedTime();
    }

    public PurchaseDetails getPurchaseDetails() {
        return userDetails.purchaseDetails;
    }

    /**
     * Returns null when either userDetails or userReferralInfo is missing. getReferralLink follows
     * the same rule.
     */
    public String getReferralCode() {
        return userDetails != null && userDetails.userReferralInfo != null
                ? userDetails.userReferralInfo.getReferralCode() : null;
    }

    public String getReferralLink() {
        return userDetails != null && userDetails.userReferralInfo != null
                ? userDetails.userReferralInfo.getReferralLink() : null;
    }

    /**
     * Unlike getAccessToken, this has no null guard, so the token must be present.
     */
    public String getRefreshToken() {
        return userDetails.token.refreshToken;
    }

    /**
     * Returns the store purchase list from PurchaseDetails.
     */
    public ArrayList<String> getPurchaseTags() {
        return userDetails.purchaseDetails.getStorePurchases();
    }

    public String getSystemRefKey() {
        return userDetails.user.systemRefKey;
    }

    public Token getToken() {
        return userDetails.token;
    }

    public long getTokenExpiry() {
        return userDetails.token.expiry;
    }

    public long getTokenIssuedTime() {
        return userDetails.token.issuedTime;
    }

    public long getSessionStartTime() {
        return this.sessionStartTime;
    }

    public User getUser() {
        return userDetails.user;
    }

    public String getUsername() {
        return userDetails.user.username;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * Null-safe. It is false when there are no details, or when deviceSubscribed is anything other
     * than 1.
     */
    public boolean isDeviceSubscribed() {
        return (userDetails != null && userDetails.deviceSubscribed == 1);
    }

    /**
     * The object parsed from "body". Its fields are package-private so that the outer class can
     * reach them without getters.
     */
    public static class UserDetails implements Serializable {

        private static final long serialVersionUID = 1L;

        @com.google.gson.annotations.SerializedName("token")
        Token token;

        @com.google.gson.annotations.SerializedName("user")
        User user;

        @com.google.gson.annotations.SerializedName("purchaseDetails")
        public PurchaseDetails purchaseDetails;

        @com.google.gson.annotations.SerializedName("isNewProfile")
        int newProfile;

        @com.google.gson.annotations.SerializedName("deviceSubscribed")
        int deviceSubscribed;

        @com.google.gson.annotations.SerializedName("userReferralInfo")
        UserReferralInfo userReferralInfo;

        public void setPurchaseDetails(PurchaseDetails purchaseDetails) {
            this.purchaseDetails = purchaseDetails;
        }

        public void setToken(Token token) {
            this.token = token;
        }

        public void setUser(User user) {
            this.user = user;
        }
    }

    /**
     * Extends Base so that it can also serve as the payload of UserTokenBody. issuedTime and
     * expiry are longs, read through getTokenIssuedTime and getTokenExpiry.
     */
    public static class Token extends Base {

        private static final long serialVersionUID = 1L;

        @com.google.gson.annotations.SerializedName("issuedTime")
        long issuedTime;

        @com.google.gson.annotations.SerializedName("accessToken")
        String accessToken;

        @com.google.gson.annotations.SerializedName("expiry")
        long expiry;

        @com.google.gson.annotations.SerializedName("refreshToken")
        String refreshToken;
    }

    /**
     * Uses snake_case keys for the link and code, unlike the camelCase keys elsewhere in this
     * file.
     */
    public static class UserReferralInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        @com.google.gson.annotations.SerializedName("referral_link")
        String referralLink;

        @com.google.gson.annotations.SerializedName("referral_code")
        String referralCode;

        @com.google.gson.annotations.SerializedName("systemRefKey")
        String systemRefKey;

        public String getReferralCode() {
            return referralCode;
        }

        public String getReferralLink() {
            return referralLink;
        }

    }
}
