/*
 * Stand-in for AuthCredential of firebase-auth, which no registry here serves: a sign-in service. A credential to sign in with.
 */
package com.google.firebase.auth;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class AuthCredential extends AbstractSafeParcelable {
}
