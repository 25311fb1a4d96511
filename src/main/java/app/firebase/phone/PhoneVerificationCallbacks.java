/*
 * Callback base for phone-number verification. Subclasses must handle completion and failure,
 * while the timeout hook only logs an info line and the code-sent hook does nothing unless
 * overridden.
 */
package app.firebase.phone;

import com.google.android.gms.common.logging.Logger;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken;

public abstract class PhoneVerificationCallbacks {
    private static final Logger LOGGER = new Logger("PhoneAuthProvider");

    public abstract void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential);

    public abstract void onVerificationFailed(FirebaseException e);

    public void onCodeAutoRetrievalTimeOut(String str) {
        LOGGER.i("Sms auto retrieval timed-out.");
    }

    public void onCodeSent(String str, ForceResendingToken forceResendingToken) {
    }
}
