/*
 * Creates the AuthClientImpl for the auth API from the connection pieces handed in by the Google
 * API framework.
 */
package auth.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

final class AuthClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        // The options object is cast to AuthApiOptions, so passing any other options type throws
        // ClassCastException.
        return new AuthClientImpl(context, looper, clientSettings, (AuthApiOptions) obj, connectionCallbacks, onConnectionFailedListener);
    }
}
