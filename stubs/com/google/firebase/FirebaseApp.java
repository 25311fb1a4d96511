/*
 * Stand-in for com.google.firebase.FirebaseApp. The served firebase-common needs the project's
 * Firebase configuration to start, which this app has none of here; this one only marks the app
 * as started.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
