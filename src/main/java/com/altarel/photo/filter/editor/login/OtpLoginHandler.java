/*
 * Builds the JSON login body for the id-and-secret modes and hands it to the listener set on
 * LoginHandler. setEmail and setOtp must both be called before signIn, and the mode picks the key
 * the id is sent under. signIn also stores a signature over the system reference key, the id and
 * the hash, which getSignature returns afterwards.
 */
package com.altarel.photo.filter.editor.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.auth.RequestSigner;

import com.altarel.photo.filter.editor.util.Utils;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Sign-in with an id (email, user name or phone) and a secret. The secret is sent only as its
 * hash. Without both, signIn reports nothing: the OTP screens send their own requests.
 */
public class OtpLoginHandler extends LoginHandler {

    /**
     * A handler built without setLoginMode sends its id under "email".
     */
    private LoginManager.LoginMode loginMode = LoginManager.LoginMode.EMAIL;
    private String email;
    private String otp;

    public void setLoginMode(LoginManager.LoginMode loginMode) {
        this.loginMode = loginMode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    @Override
    public LoginManager.LoginMode getLoginMode() {
        return loginMode;
    }

    private String idKey() {
        // USERNAME gives "username", MOBILE and ACCOUNTKIT_MOBILE give "mobile", and every other
        // mode gives "email".
        switch (loginMode) {
            case USERNAME:
                return "username";
            case MOBILE:
            case ACCOUNTKIT_MOBILE:
                return "mobile";
            default:
                return "email";
        }
    }

    @Override
    public void signIn(Activity activity) {
        if (listener == null || TextUtils.isEmpty(email) || TextUtils.isEmpty(otp)) {
            return;
        }
        String hash = RequestSigner.hashValue(otp);
        JsonObject body = new JsonObject();
        // Extras go in first, so the id, password, deviceId and systemRefKey added after them
        // replace any extra with the same key.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.addProperty(entry.getKey(), entry.getValue());
        }
        body.addProperty(idKey(), email);
        body.addProperty("password", hash);
        body.addProperty("deviceId", Utils.getDeviceId());
        body.addProperty("systemRefKey", RequestSigner.getSystemRefKey());
        // The signature is set before onSuccess, so a listener that calls getSignature inside its
        // callback gets the value for this body.
        setSignature(RequestSigner.signTripleK(RequestSigner.getSystemRefKey(), email, hash));
        listener.onSuccess(body.toString());
    }

    @Override
    public void signOut() {
        // Only the secret is cleared, so a later signIn returns at once until setOtp is called
        // again.
        otp = null;
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
