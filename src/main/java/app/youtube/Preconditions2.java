/*
 * Static argument and state checks that return the checked value so they can be used inline. On
 * failure they throw NullPointerException, IllegalArgumentException or IllegalStateException.
 */
package app.youtube;

import android.text.TextUtils;

import java.util.Objects;

public final class Preconditions2 {
    public static <T> T checkNotNull(T t) {
        return Objects.requireNonNull(t, "null reference");
    }

    public static <T> T checkNotNullWithMessage(T t, Object msg) {
        if (t == null) {
            throw new NullPointerException(String.valueOf(msg));
        }
        return t;
    }

    public static String checkNotEmpty(String str, Object msg) {
        // Rejects both null and the empty string.
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException(String.valueOf(msg));
        }
        return str;
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
