/*
 * Logs errors and warnings under one fixed tag; warning text is built with String.format from the
 * message and its arguments.
 */
package app.youtube;

import android.util.Log;

public final class YouTubeLogger {
    private static final String LOG_TAG = "YouTubeAndroidPlayerAPI";

    public static void logError(String message, Throwable t) {
        Log.e(LOG_TAG, message, t);
    }

    public static void logWarning(String message, Object... args) {
        Log.w(LOG_TAG, String.format(message, args));
    }

}
