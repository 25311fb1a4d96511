/*
 * Stand-in for PhoneAuthCredential of firebase-auth, which no registry here serves: a sign-in service. A phone credential: verification id and SMS code.
 */
package com.google.firebase.auth;

import android.os.Parcel;

public class PhoneAuthCredential extends AuthCredential {
    private final String verificationId;
    private final String smsCode;

    public PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(verificationId);
        dest.writeString(smsCode);
    }
}
