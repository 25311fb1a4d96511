/*
 * Options carrying one API key for the auth API. Equality and hash use only the key, and copies
 * are rebuilt through AuthApiOptionsBuilder.
 */
package auth.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

public final class AuthApiOptions extends BaseOptions implements Api.ApiOptions.HasOptions {
    private final String apiKey;

    AuthApiOptions(String str) {
        // Throws on a null or empty key, so getApiKey never returns one.
        this.apiKey = Preconditions.checkNotEmpty(str, "A valid API key must be provided");
    }

    public final String getApiKey() {
        return this.apiKey;
    }

    @Override
    public final Object clone() {
        return new AuthApiOptionsBuilder(this.apiKey).build();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AuthApiOptions)) {
            return false;
        }
        return Objects.equal(this.apiKey, ((AuthApiOptions) obj).apiKey);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.apiKey);
    }

    @Override
    public final BaseOptions copy() {
        // The cast always holds because clone returns what AuthApiOptionsBuilder.build creates.
        return (AuthApiOptions) clone();
    }
}
