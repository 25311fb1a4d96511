/*
 * Stand-in for zzn (the signed-in user) of firebase-auth, which no registry here serves: a sign-in service. Its id and its id token.
 */
package com.google.firebase.auth.internal;

public class zzn {
    private final String uid;
    private final String idToken;

    public zzn(String uid, String idToken) {
        this.uid = uid;
        this.idToken = idToken;
    }

    public String getUid() {
        return uid;
    }

    /** The user's id token, which the service's requests carry. */
    public String zzf() {
        return idToken;
    }
}
