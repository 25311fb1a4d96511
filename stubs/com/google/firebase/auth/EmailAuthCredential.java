/*
 * Stand-in for EmailAuthCredential of firebase-auth, which no registry here serves: a sign-in service. An email credential: address and password or sign-in link.
 */
package com.google.firebase.auth;

import android.os.Parcel;

import com.google.firebase.auth.internal.zzn;

public class EmailAuthCredential extends AuthCredential {
    private final String email;
    private final String secret;
    private String idToken;

    public EmailAuthCredential(String email, String secret) {
        this.email = email;
        this.secret = secret;
    }

    /** A copy bound to the signed-in user, for linking to that account. */
    public EmailAuthCredential forUser(zzn user) {
        EmailAuthCredential bound = new EmailAuthCredential(email, secret);
        bound.idToken = user.zzf();
        return bound;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(secret);
        dest.writeString(idToken);
    }
}
