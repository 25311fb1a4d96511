/*
 * Stand-in for PhoneMultiFactorInfo of firebase-auth, which no registry here serves: a sign-in service. A phone number enrolled as a second factor.
 */
package com.google.firebase.auth;

import android.os.Parcel;

public class PhoneMultiFactorInfo extends MultiFactorInfo {
    private final String uid;
    private final String displayName;
    private final long enrollmentTimestamp;
    private final String phoneNumber;

    public PhoneMultiFactorInfo(String uid, String displayName, long enrollmentTimestamp, String phoneNumber) {
        this.uid = uid;
        this.displayName = displayName;
        this.enrollmentTimestamp = enrollmentTimestamp;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(displayName);
        dest.writeLong(enrollmentTimestamp);
        dest.writeString(phoneNumber);
    }
}
