/*
 * Stand-in for zzcv of firebase-auth, which no registry here serves: a sign-in service. The request to link a phone credential to a user.
 */
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.firebase.auth.PhoneAuthCredential;

public class zzcv extends AbstractSafeParcelable {
    private final String idToken;
    private final PhoneAuthCredential credential;

    public zzcv(String idToken, PhoneAuthCredential credential) {
        this.idToken = idToken;
        this.credential = credential;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idToken);
        dest.writeParcelable(credential, flags);
    }
}
