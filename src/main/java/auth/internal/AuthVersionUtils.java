/*
 * Looks up the library version registered under firebase-auth and substitutes "-1" when none is
 * known.
 */
package auth.internal;

import android.text.TextUtils;

import com.google.android.gms.common.internal.LibraryVersion;

public final class AuthVersionUtils {
    static String getVersion2() {
        return getLibraryVersion("firebase-auth");
    }

    private static String getLibraryVersion(String str) {
        String version = LibraryVersion.getInstance().getVersion(str);
        // Null, empty or "UNKNOWN" all map to "-1".
        return (TextUtils.isEmpty(version) || version.equals("UNKNOWN")) ? "-1" : version;
    }
}
