/*
 * Client-side Binder proxy for AuthService. Each method takes a fresh Parcel from the inherited
 * zza(), writes its arguments in declaration order with the callbacks always last, and sends the
 * parcel with the inherited zza(int, Parcel) under a fixed integer code. Nothing is read back, so
 * results arrive only through the AuthCallbacks object written into the parcel. The write order
 * and each method's code must match what the receiving service expects.
 */
package auth.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.firebase_auth.zzb;
import com.google.android.gms.internal.firebase_auth.zzcn;
import com.google.android.gms.internal.firebase_auth.zzcr;
import com.google.android.gms.internal.firebase_auth.zzct;
import com.google.android.gms.internal.firebase_auth.zzcv;
import com.google.android.gms.internal.firebase_auth.zzd;
import com.google.android.gms.internal.firebase_auth.zzdj;
import com.google.android.gms.internal.firebase_auth.zzdn;
import com.google.android.gms.internal.firebase_auth.zzdp;
import com.google.android.gms.internal.firebase_auth.zzdr;
import com.google.android.gms.internal.firebase_auth.zzfy;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.PhoneAuthCredential;

public final class AuthServiceProxy extends zzb implements AuthService {
    /**
     * Package-private, so instances are created only by code in this package. The descriptor
     * string passed up with the binder names the remote interface and must equal the one the
     * service declares.
     */
    AuthServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.firebase.auth.api.internal.IFirebaseAuthService");
    }

    @Override
    public final void sendPasswordResetEmail(String str, String str2, AuthCallbacks callbacks) throws RemoteException {
        Parcel parcel = zza();
        parcel.writeString(str);
        parcel.writeString(str2);
        // Plain strings go through Parcel.writeString, while the callbacks object goes through
        // zzd.zza, as in every method here.
        zzd.zza(parcel, callbacks);
        zza(8, parcel);
    }

    @Override
    public final void linkPhoneCredential(zzcv request, AuthCallbacks callbacks) throws RemoteException {
        Parcel parcel = zza();
        // Request objects and credentials are written with zzd.zza before the callbacks; swapping
        // the two calls would shift every field the receiver reads.
        zzd.zza(parcel, request);
        zzd.zza(parcel, callbacks);
        zza(124, parcel);
    }

    @Override
    public final void updateProfile(zzdr request, AuthCallbacks callbacks) throws RemoteException {
        Parcel parcel = zza();
        zzd.zza(parcel, request);
        zzd.zza(parcel, callbacks);
        zza(123, parcel);
    }

    @Override
    public final void getAccountInfo(zzcr request, AuthCallbacks callbacks) throws RemoteException {
        Parcel parcel = zza();
        zzd.zza(parcel, request);
        zzd.zza(parcel, callbacks);
        zza(111, parcel);
    }

    @Override
    public final void linkEmail(zzdp request, AuthCallbacks callbacks) throws RemoteException {
        Parcel parcel = zza();
        zzd.zza(parcel, request);
        zzd.zza(parcel, callbacks);
        zza(129, parcel);
    }

    @Override
    public final void deleteAccount(zzdn request, AuthCallbacks callbacks) throws RemoteException {
        Parcel parcel = zza();
        zzd.zza(parcel, request);
        zzd.zza(parcel, callbacks);
        zza(108, parcel);
    }

    @Override
    public final void signInWithCustomToken(zzct request, AuthCallbacks callbacks) throws RemoteException {
        Parcel parcel = zza();
        zzd.zza(parcel, request);
        zzd.zza(parcel, callbacks);
        zza(112, parcel);
    }

    @Override
    public final void getProvidersForEmail(zzcn request, AuthCallbacks callbacks) throws RemoteException {
        Parcel parcel = zza();
        zzd.zza(parcel, request);
        zzd.zza(parcel, callbacks);
        zza(101, parcel);
    }

    @Override
    public final void reauthenticateWithCredential(zzdj request, AuthCallbacks callbacks) throws RemoteException {
        Parcel parcel = zza();
        zzd.zza(parcel, request);
        zzd.zza(parcel, callbacks);
        zza(103, parcel);
    }

    @Deprecated
    @Override
    public final void createUserWithPassword(zzfy request, AuthCallbacks callbacks) throws RemoteException {
        Parcel parcel = zza();
        zzd.zza(parcel, request);
        zzd.zza(parcel, callbacks);
        // Deprecated methods use the low codes, 1 to 29 here, while the request-object methods use
        // codes 101 to 129.
        zza(3, parcel);
    }

    @Deprecated
    @Override
    public final void sendVerificationCode(String str, AuthCallbacks callbacks) throws RemoteException {
        Parcel parcel = zza();
        parcel.writeString(str);
        zzd.zza(parcel, callbacks);
        zza(1, parcel);
    }

    @Deprecated
    @Override
    public final void signInWithPhoneNumber(String str, String str2, String str3, AuthCallbacks callbacks) throws RemoteException {
        Parcel parcel = zza();
        // The three strings are written in parameter order str, str2, str3, and a Parcel is read
        // positionally, so the arguments must not be reordered.
        parcel.writeString(str);
        parcel.writeString(str2);
        parcel.writeString(str3);
        zzd.zza(parcel, callbacks);
        zza(11, parcel);
    }

    @Deprecated
    @Override
    public final void verifyPhoneCredential(PhoneAuthCredential phoneAuthCredential, AuthCallbacks callbacks) throws RemoteException {
        Parcel parcel = zza();
        zzd.zza(parcel, phoneAuthCredential);
        zzd.zza(parcel, callbacks);
        zza(23, parcel);
    }

    @Deprecated
    @Override
    public final void signInWithEmailCredential(EmailAuthCredential emailAuthCredential, AuthCallbacks callbacks) throws RemoteException {
        Parcel parcel = zza();
        zzd.zza(parcel, emailAuthCredential);
        zzd.zza(parcel, callbacks);
        // Both email-credential operations call this on their legacy path, passing the zza() form
        // of a zzdp request.
        zza(29, parcel);
    }

    @Deprecated
    @Override
    public final void updatePhoneNumber(String str, PhoneAuthCredential phoneAuthCredential, AuthCallbacks callbacks) throws RemoteException {
        Parcel parcel = zza();
        // Mixes a string and a credential: the string goes first, then the credential, then the
        // callbacks.
        parcel.writeString(str);
        zzd.zza(parcel, phoneAuthCredential);
        zzd.zza(parcel, callbacks);
        zza(24, parcel);
    }

    @Deprecated
    @Override
    public final void updateEmailWithData(String str, zzfy request, AuthCallbacks callbacks) throws RemoteException {
        Parcel parcel = zza();
        // Same layout as updatePhoneNumber, but with a zzfy request in the middle slot.
        parcel.writeString(str);
        zzd.zza(parcel, request);
        zzd.zza(parcel, callbacks);
        zza(12, parcel);
    }
}
