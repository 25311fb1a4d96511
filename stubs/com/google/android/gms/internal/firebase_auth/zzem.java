/*
 * Stand-in for zzem of firebase-auth, which no registry here serves: a sign-in service. Only its type is used: a request
 * or response record that carries nothing here.
 */
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class zzem extends AbstractSafeParcelable {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
