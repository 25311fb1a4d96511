/*
 * Defines the requests an auth service accepts across a Binder boundary. Every method returns void
 * and reports its outcome only through the AuthCallbacks passed as the last argument. The newer
 * methods take a single request object, while the deprecated ones take raw strings or credential
 * objects. AuthServiceProxy marshals each call into a Parcel. The operations in this package
 * choose between a newer method and a deprecated one depending on their legacyApi flag.
 */
package auth.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.firebase_auth.zzcn;
import com.google.android.gms.internal.firebase_auth.zzcr;
import com.google.android.gms.internal.firebase_auth.zzct;
import com.google.android.gms.internal.firebase_auth.zzcv;
import com.google.android.gms.internal.firebase_auth.zzdj;
import com.google.android.gms.internal.firebase_auth.zzdn;
import com.google.android.gms.internal.firebase_auth.zzdp;
import com.google.android.gms.internal.firebase_auth.zzdr;
import com.google.android.gms.internal.firebase_auth.zzfy;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.PhoneAuthCredential;

public interface AuthService extends IInterface {
    @Deprecated
    void sendPasswordResetEmail(String str, String str2, AuthCallbacks callbacks) throws RemoteException;

    /**
     * Takes a request built from the user's zzf() value and the phone credential;
     * LinkPhoneCredentialOperation uses it when legacyApi is false.
     */
    void linkPhoneCredential(zzcv request, AuthCallbacks callbacks) throws RemoteException;

    void updateProfile(zzdr request, AuthCallbacks callbacks) throws RemoteException;

    void getAccountInfo(zzcr request, AuthCallbacks callbacks) throws RemoteException;

    void linkEmail(zzdp request, AuthCallbacks callbacks) throws RemoteException;

    void deleteAccount(zzdn request, AuthCallbacks callbacks) throws RemoteException;

    void signInWithCustomToken(zzct request, AuthCallbacks callbacks) throws RemoteException;

    void getProvidersForEmail(zzcn request, AuthCallbacks callbacks) throws RemoteException;

    void reauthenticateWithCredential(zzdj request, AuthCallbacks callbacks) throws RemoteException;

    /**
     * The legacy branches of the link and reauthenticate operations call several of these
     * deprecated methods, so removing them breaks those branches.
     */
    @Deprecated
    void createUserWithPassword(zzfy request, AuthCallbacks callbacks) throws RemoteException;

    @Deprecated
    void sendVerificationCode(String str, AuthCallbacks callbacks) throws RemoteException;

    @Deprecated
    void signInWithPhoneNumber(String str, String str2, String str3, AuthCallbacks callbacks) throws RemoteException;

    @Deprecated
    void verifyPhoneCredential(PhoneAuthCredential phoneAuthCredential, AuthCallbacks callbacks) throws RemoteException;

    @Deprecated
    void signInWithEmailCredential(EmailAuthCredential emailAuthCredential, AuthCallbacks callbacks) throws RemoteException;

    @Deprecated
    void updatePhoneNumber(String str, PhoneAuthCredential phoneAuthCredential, AuthCallbacks callbacks) throws RemoteException;

    @Deprecated
    void updateEmailWithData(String str, zzfy request, AuthCallbacks callbacks) throws RemoteException;
}
