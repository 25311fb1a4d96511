/*
 * Stand-in for zzh (a sign-in result) of firebase-auth, which no registry here serves: a sign-in service. It holds the user signed in.
 */
package com.google.firebase.auth.internal;

public class zzh {
    private final zzn user;

    public zzh(zzn user) {
        this.user = user;
    }

    public zzn getUser() {
        return user;
    }
}
