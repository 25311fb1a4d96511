/*
 * Reauthenticates the current user with any AuthCredential. The constructor converts the
 * credential and string through CredentialRequests.buildRequest into a zzdj request, and the API
 * call sends it. dispatchResult accepts the returned account only if it belongs to the same user,
 * and otherwise fails the operation.
 */
package auth.internal;

import authcore.CredentialRequests;
import authcore.UserCallback;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth.zzdj;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.internal.zzh;
import com.google.firebase.auth.internal.zzn;

final class ReauthenticateCredentialOperation extends ApiOperation<Object, UserCallback> {
    private final zzdj request;

    public ReauthenticateCredentialOperation(AuthCredential authCredential, String str) {
        super(2);
        Preconditions.checkNotNull(authCredential, "credential cannot be null");
        // zza(false) is applied to the built request before it is wrapped. The credential is
        // checked for null first, so buildRequest never sees null.
        this.request = new zzdj(CredentialRequests.buildRequest(authCredential, str).zza(false));
    }

    @Override
    public final void dispatchResult() {
        zzn user = AuthApiClient.buildUser(this.app, this.accountInfo);
        // Uids are compared ignoring case, so "AbC" and "abc" count as the same user. Any other
        // uid fails with status 17024, and then the callback is not notified and no result is set.
        if (this.currentUser.getUid().equalsIgnoreCase(user.getUid())) {
            this.callback.onUserUpdated(this.tokenResponse, user);
            setResult(new zzh(user));
            return;
        }
        setFailure(new Status(17024));
    }

    @Override
    public final String getOperationName() {
        return "reauthenticateWithCredentialWithData";
    }

    @Override
    public final TaskApiCall<AuthClient, Object> createTaskApiCall() {
        return TaskApiCall.<AuthClient, Object>builder().setAutoResolveMissingFeatures(false).setFeatures(!this.legacyApi && !this.skipFeatures ? new Feature[]{zze.zza} : null).run((client, source) -> {
            this.taskCompletion = new TaskCompletion<>(this, source);
            if (this.legacyApi) {
                client.getService().createUserWithPassword(this.request.zza(), this.serviceCallbacks);
                return;
            }
            client.getService().reauthenticateWithCredential(this.request, this.serviceCallbacks);
        }).build();
    }
}
