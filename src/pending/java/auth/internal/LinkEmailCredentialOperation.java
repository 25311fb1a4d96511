/*
 * Links an email credential to the current user. The API call sends a zzdp request built from
 * credential.forUser(currentUser). dispatchResult then turns the stored account info into a user,
 * reports it with the token response through the UserCallback, and completes with a zzh result.
 */
package auth.internal;

import authcore.UserCallback;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth.zzdp;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.internal.zzh;
import com.google.firebase.auth.internal.zzn;

final class LinkEmailCredentialOperation extends ApiOperation<Object, UserCallback> {
    private final EmailAuthCredential credential;

    public LinkEmailCredentialOperation(EmailAuthCredential emailAuthCredential) {
        super(2);
        this.credential = Preconditions.checkNotNull(emailAuthCredential, "credential cannot be null");
    }

    @Override
    public final void dispatchResult() {
        zzn user = AuthApiClient.buildUser(this.app, this.accountInfo);
        this.callback.onUserUpdated(this.tokenResponse, user);
        setResult(new zzh(user));
    }

    @Override
    public final String getOperationName() {
        return "linkEmailAuthCredential";
    }

    @Override
    public final TaskApiCall<AuthClient, Object> createTaskApiCall() {
        // Feature zze.zza is required only when neither legacyApi nor skipFeatures is set.
        // Otherwise no feature list is given, and missing features are never auto-resolved.
        return TaskApiCall.<AuthClient, Object>builder().setAutoResolveMissingFeatures(false).setFeatures(!this.legacyApi && !this.skipFeatures ? new Feature[]{zze.zza} : null).run((client, source) -> {
            this.taskCompletion = new TaskCompletion<>(this, source);
            zzdp request = new zzdp(this.credential.forUser(this.currentUser));
            if (this.legacyApi) {
                // Legacy services get the zza() form of the request through
                // signInWithEmailCredential instead of linkEmail.
                client.getService().signInWithEmailCredential(request.zza(), this.serviceCallbacks);
                return;
            }
            client.getService().linkEmail(request, this.serviceCallbacks);
        }).build();
    }
}
