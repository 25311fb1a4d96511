/*
 * Stand-in for com.google.firebase.crashlytics.internal.common.CommonUtils (the served crashlytics
 * needs a Firebase configuration this app has none of here): only the mapping file id lookup.
 */
package com.google.firebase.crashlytics.internal.common;

import android.content.Context;

public class CommonUtils {
    private CommonUtils() {
    }

    /** The build's mapping file id string resource, or null when the app has none. */
    public static String getMappingFileId(Context context) {
        int id = context.getResources().getIdentifier("com.google.firebase.crashlytics.mapping_file_id", "string",
                context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
