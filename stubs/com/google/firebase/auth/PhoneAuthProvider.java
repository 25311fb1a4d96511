/*
 * Stand-in for PhoneAuthProvider of firebase-auth, which no registry here serves: a sign-in service. Only its resend token type is used.
 */
package com.google.firebase.auth;

public class PhoneAuthProvider {
    public static class ForceResendingToken {
    }
}
