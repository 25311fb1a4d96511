/*
 * Stand-in for MultiFactorInfo of firebase-auth, which no registry here serves: a sign-in service. A second sign-in factor of a user.
 */
package com.google.firebase.auth;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class MultiFactorInfo extends AbstractSafeParcelable {
}
