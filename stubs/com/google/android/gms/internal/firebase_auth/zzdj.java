/*
 * Stand-in for zzdj of firebase-auth, which no registry here serves: a sign-in service. The request to re-authenticate with a credential request.
 */
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class zzdj extends AbstractSafeParcelable {
    private final zzfy request;

    public zzdj(zzfy request) {
        this.request = request;
    }

    public zzfy zza() {
        return request;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(request, flags);
    }
}
