/*
 * An account profile that Gson maps from camelCase JSON keys. It covers identity fields, storage
 * quota and usage, subscription state, and one int flag per login type, where the value 1 means
 * set. Its fields are package-private, so UserInfo reads and writes them directly, for example
 * profilePicUrl. The boolean helpers turn the int flags and the quota numbers into yes or no
 * answers.
 */
package com.altarel.photo.filter.editor.models;

import android.text.TextUtils;

import java.io.Serializable;

public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    @com.google.gson.annotations.SerializedName("username")
    String username;

    @com.google.gson.annotations.SerializedName("systemRefKey")
    String systemRefKey;

    @com.google.gson.annotations.SerializedName("defaultFolderId")
    String defaultFolderId;

    @com.google.gson.annotations.SerializedName("name")
    String name;

    @com.google.gson.annotations.SerializedName("profilePicUrl")
    String profilePicUrl;

    @com.google.gson.annotations.SerializedName("email")
    String email;

    @com.google.gson.annotations.SerializedName("gender")
    String gender;

    @com.google.gson.annotations.SerializedName("mobileNumber")
    String mobileNumber;

    @com.google.gson.annotations.SerializedName("dob")
    String dob;

    /**
     * Time in milliseconds, judging by the parameter name of setUpdatedTime.
     */
    @com.google.gson.annotations.SerializedName("updatedTime")
    long updatedTime;

    @com.google.gson.annotations.SerializedName("trialConsumed")
    int trialConsumed;

    @com.google.gson.annotations.SerializedName("subscribed")
    int subscribed;

    @com.google.gson.annotations.SerializedName("quota")
    long quota;

    @com.google.gson.annotations.SerializedName("usedQuota")
    long usedQuota;

    /**
     * Each of these login-type ints counts as true only when it equals exactly 1. Any other value,
     * including 0 or 2, reads as false.
     */
    @com.google.gson.annotations.SerializedName("facebookType")
    int facebookType;
    @com.google.gson.annotations.SerializedName("googleType")
    int googleType;
    @com.google.gson.annotations.SerializedName("emailType")
    int emailType;

    @com.google.gson.annotations.SerializedName("accountKitEmailType")
    int accountKitEmailType;
    @com.google.gson.annotations.SerializedName("accountKitMobileType")
    int accountKitMobileType;

    public boolean isAccountKitEmail() {
        return accountKitEmailType == 1;
    }

    public boolean isAccountKitMobile() {
        return accountKitMobileType == 1;
    }

    public boolean isEmail() {
        return emailType == 1;
    }

    public boolean isFacebook() {
        return facebookType == 1;
    }

    public boolean isGoogle() {
        return googleType == 1;
    }

    /**
     * Only Facebook and Google count as social logins. Email and account-kit logins return false
     * here.
     */
    public boolean isSocialLogin() {
        return isFacebook() || isGoogle();
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getName() {
        return name;
    }

    /**
     * Replaces every "/original/" in the URL with "/thumbnail/", so "a/original/p.jpg" becomes
     * "a/thumbnail/p.jpg". A null or empty URL is returned unchanged.
     */
    public String getThumbnailUrl() {
        return !TextUtils.isEmpty(profilePicUrl) ? profilePicUrl.replace("/original/", "/thumbnail/") : profilePicUrl;
    }

    public long getQuota() {
        return quota;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public long getUsedQuota() {
        return usedQuota;
    }

    public boolean isSubscribed() {
        return subscribed == 1;
    }

    /**
     * 52428800 is 50 * 1024 * 1024. For example, with quota 104857600 (100 MB), the limit is
     * 157286400. A usedQuota of 157286399 still passes, and 157286400 fails because the test is a
     * strict less-than.
     */
    public boolean hasQuotaRemaining() {
        // allows usage up to 50 MB beyond the quota
        return usedQuota < (quota + 52428800L);
    }

    public void setUpdatedTime(long updatedTimeInMillis) {
        this.updatedTime = updatedTimeInMillis;
    }

    /**
     * True when the account-kit mobile flag is 1 and the account-kit email flag is not 1.
     */
    public boolean isMobileOnlyAccount() {
        return (isAccountKitMobile() && !isAccountKitEmail());
    }

    public void setUsedQuota(long usedQuota) {
        this.usedQuota = usedQuota;
    }

    public void setQuota(long quota) {
        this.quota = quota;
    }

    public String getDefaultFolderId() {
        return defaultFolderId;
    }
}
