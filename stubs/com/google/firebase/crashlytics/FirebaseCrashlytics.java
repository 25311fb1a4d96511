/*
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics, a crash reporting service:
 * it reports nothing and keeps only whether collection was switched on.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Nothing is ever held back for sending here. */
    public void checkForUnsentReports() {
    }

    public void recordException(Throwable throwable) {
    }
}
