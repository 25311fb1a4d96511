/*
 * Stand-in for zzdp of firebase-auth, which no registry here serves: a sign-in service. The request to link an email credential.
 */
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.firebase.auth.EmailAuthCredential;

public class zzdp extends AbstractSafeParcelable {
    private final EmailAuthCredential credential;

    public zzdp(EmailAuthCredential credential) {
        this.credential = credential;
    }

    public EmailAuthCredential zza() {
        return credential;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(credential, flags);
    }
}
