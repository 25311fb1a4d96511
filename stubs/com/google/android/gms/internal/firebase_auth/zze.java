/*
 * Stand-in for zze of firebase-auth, which no registry here serves: a sign-in service. The API feature that the auth calls ask for.
 */
package com.google.android.gms.internal.firebase_auth;

import com.google.android.gms.common.Feature;

public final class zze {
    public static final Feature zza = new Feature("firebase_auth", 1L);

    private zze() {
    }
}
