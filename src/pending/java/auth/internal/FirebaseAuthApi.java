/*
 * Registers the auth API under a fixed name with its client builder and key, and creates
 * AuthApiClient instances.
 */
package auth.internal;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class FirebaseAuthApi {
    private static final Api.AbstractClientBuilder<AuthClient, AuthApiOptions> clientBuilder = new AuthClientBuilder();
    private static final Api.ClientKey<AuthClient> clientKey = new Api.ClientKey<>();
    /**
     * Declared after clientBuilder and clientKey because static fields initialize in textual
     * order.
     */
    public static final Api<AuthApiOptions> authApi = new Api<>("InternalFirebaseAuth.FIREBASE_AUTH_API", clientBuilder, clientKey);

    public static AuthApiClient create(Context context, AuthApiOptions options) {
        return new AuthApiClient(context, options);
    }
}
