/*
 * Links a phone credential to the current user. The API call sends the user's zzf() value with the
 * credential. dispatchResult builds a user from the stored account info, passes it with the token
 * response to the UserCallback, and completes with a zzh wrapping it.
 */
package auth.internal;

import authcore.UserCallback;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth.zzcv;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzh;
import com.google.firebase.auth.internal.zzn;

final class LinkPhoneCredentialOperation extends ApiOperation<Object, UserCallback> {
    private final PhoneAuthCredential credential;

    public LinkPhoneCredentialOperation(PhoneAuthCredential phoneAuthCredential) {
        super(2);
        // A null credential fails here rather than later inside the API call.
        this.credential = Preconditions.checkNotNull(phoneAuthCredential, "credential cannot be null");
    }

    @Override
    public final void dispatchResult() {
        zzn user = AuthApiClient.buildUser(this.app, this.accountInfo);
        this.callback.onUserUpdated(this.tokenResponse, user);
        setResult(new zzh(user));
    }

    @Override
    public final String getOperationName() {
        return "linkPhoneAuthCredential";
    }

    @Override
    public final TaskApiCall<AuthClient, Object> createTaskApiCall() {
        return TaskApiCall.<AuthClient, Object>builder().setAutoResolveMissingFeatures(false).setFeatures(!this.legacyApi && !this.skipFeatures ? new Feature[]{zze.zza} : null).run((client, source) -> {
            // Each run replaces taskCompletion with one tied to this run's TaskCompletionSource.
            this.taskCompletion = new TaskCompletion<>(this, source);
            if (this.legacyApi) {
                // Legacy services take the zzf() value and the credential as separate arguments
                // via updatePhoneNumber; others get them wrapped in a zzcv.
                client.getService().updatePhoneNumber(this.currentUser.zzf(), this.credential, this.serviceCallbacks);
                return;
            }
            client.getService().linkPhoneCredential(new zzcv(this.currentUser.zzf(), this.credential), this.serviceCallbacks);
        }).build();
    }
}
