/*
 * Reauthenticates the current user with an email-link credential. The credential is wrapped in a
 * zzdp request and sent through linkEmail or its legacy counterpart. The returned account is
 * accepted only when its uid matches the current user's.
 */
package auth.internal;

import authcore.UserCallback;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth.zzdp;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.internal.zzh;
import com.google.firebase.auth.internal.zzn;

final class ReauthenticateEmailLinkOperation extends ApiOperation<Object, UserCallback> {
    private final zzdp request;

    public ReauthenticateEmailLinkOperation(EmailAuthCredential emailAuthCredential) {
        super(2);
        Preconditions.checkNotNull(emailAuthCredential, "credential cannot be null or empty");
        // Unlike LinkEmailCredentialOperation, the credential is wrapped as given rather than
        // bound to the current user with forUser.
        this.request = new zzdp(emailAuthCredential);
    }

    @Override
    public final void dispatchResult() {
        zzn user = AuthApiClient.buildUser(this.app, this.accountInfo);
        // On a uid match, ignoring case, the user goes to the callback with the token response and
        // becomes the zzh result; on a mismatch the operation fails with status 17024 instead.
        if (this.currentUser.getUid().equalsIgnoreCase(user.getUid())) {
            this.callback.onUserUpdated(this.tokenResponse, user);
            setResult(new zzh(user));
            return;
        }
        setFailure(new Status(17024));
    }

    @Override
    public final String getOperationName() {
        return "reauthenticateWithEmailLinkWithData";
    }

    @Override
    public final TaskApiCall<AuthClient, Object> createTaskApiCall() {
        return TaskApiCall.<AuthClient, Object>builder().setAutoResolveMissingFeatures(false).setFeatures(!this.legacyApi && !this.skipFeatures ? new Feature[]{zze.zza} : null).run((client, source) -> {
            this.taskCompletion = new TaskCompletion<>(this, source);
            if (this.legacyApi) {
                // Legacy services receive the request's zza() form.
                client.getService().signInWithEmailCredential(this.request.zza(), this.serviceCallbacks);
                return;
            }
            client.getService().linkEmail(this.request, this.serviceCallbacks);
        }).build();
    }
}
