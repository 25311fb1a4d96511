/*
 * Builds AuthApiOptions from an API key, rejecting a null or empty key already at construction.
 */
package auth.internal;

import com.google.android.gms.common.internal.Preconditions;

public final class AuthApiOptionsBuilder {
    private String apiKey;

    public AuthApiOptionsBuilder(String str) {
        this.apiKey = Preconditions.checkNotEmpty(str);
    }

    public final AuthApiOptions build() {
        return new AuthApiOptions(this.apiKey);
    }
}
