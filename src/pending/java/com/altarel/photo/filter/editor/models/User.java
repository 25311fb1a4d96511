package com.altarel.photo.filter.editor.models;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Fields are package-private so UserInfo reads them directly.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    @i5.c_2("username")
    String username;

    @i5.c_2("systemRefKey")
    String systemRefKey;

    @i5.c_2("name")
    String name;

    @i5.c_2("profilePicUrl")
    String profilePicUrl;

    @i5.c_2("email")
    String email;

    @i5.c_2("gender")
    String gender;

    @i5.c_2("mobileNumber")
    String mobileNumber;

    @i5.c_2("dob")
    String dob;

    @i5.c_2("updatedTime")
    long updatedTime;

    @i5.c_2("trialConsumed")
    int trialConsumed;

    @i5.c_2("subscribed")
    int subscribed;

    @i5.c_2("quota")
    long quota;

    @i5.c_2("usedQuota")
    long usedQuota;

    /**
     * Each type flag counts as true only when it equals 1; 0 and any other value read as false.
     */
    @i5.c_2("facebookType")
    int facebookType;
    @i5.c_2("googleType")
    int googleType;
    @i5.c_2("emailType")
    int emailType;

    @i5.c_2("accountKitEmailType")
    int accountKitEmailType;
    @i5.c_2("accountKitMobileType")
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

    public String getThumbnailUrl() {
        // String.replace swaps every "/original/" segment, for example "a/original/b.jpg" becomes
        // "a/thumbnail/b.jpg". Null or empty values are returned unchanged.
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

    public boolean hasQuotaRemaining() {
        // allows usage up to 50 MB beyond the quota
        return usedQuota < (quota + 52428800L);
    }

    public void setUpdatedTime(long updatedTimeInMillis) {
        this.updatedTime = updatedTimeInMillis;
    }

    /**
     * True for a mobile account-kit login with no account-kit email attached.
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
}
