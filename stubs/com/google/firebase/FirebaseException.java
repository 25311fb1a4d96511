/*
 * Stand-in for com.google.firebase.FirebaseException (firebase-common, which needs a Firebase
 * configuration this app has none of here).
 */
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
