/*
 * Declares the Binder-facing set of result callbacks that auth service calls report into. Each
 * method carries one shape of outcome, from token and account responses to bare success, failure,
 * status or string results. Because the interface extends IInterface, every method can throw
 * RemoteException when the cross-process call fails. Each AuthService method takes one instance as
 * the place to report its outcome.
 */
package auth.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzeh;
import com.google.android.gms.internal.firebase_auth.zzej;
import com.google.android.gms.internal.firebase_auth.zzem;
import com.google.android.gms.internal.firebase_auth.zzew;
import com.google.android.gms.internal.firebase_auth.zzff;
import com.google.android.gms.internal.firebase_auth.zzfm;
import com.google.firebase.auth.PhoneAuthCredential;

public interface AuthCallbacks extends IInterface {
    void onTokenResponse(zzfm response) throws RemoteException;

    void onAccountInfo(zzej accountInfo) throws RemoteException;

    void onSignInResult(zzff response) throws RemoteException;

    void onSignInWithData(zzff response, zzew data) throws RemoteException;

    void onSuccess() throws RemoteException;

    void onFailure() throws RemoteException;

    void onStatus(Status status) throws RemoteException;

    void onProfileResponse(zzeh response) throws RemoteException;

    void onUserResponse(zzem response) throws RemoteException;

    /**
     * Carries a status and a phone credential together in one call.
     */
    void onStatusWithCredential(Status status, PhoneAuthCredential phoneAuthCredential) throws RemoteException;

    void onSuccessWithValue(String str) throws RemoteException;

    void onFailureWithMessage(String str) throws RemoteException;

    void onPhoneCredential(PhoneAuthCredential phoneAuthCredential) throws RemoteException;

    void onStringResult(String str) throws RemoteException;

    void onComplete() throws RemoteException;
}
