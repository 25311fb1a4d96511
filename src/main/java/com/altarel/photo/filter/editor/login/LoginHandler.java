package com.altarel.photo.filter.editor.login;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One way of signing in. A handler collects what its mode needs and reports the request body for
 * the login endpoint, named by getLoginName, through its listener.
 */
public abstract class LoginHandler {

    protected LoginCallback listener;
    protected final Map<String, String> params = new HashMap<>();
    private String signature;

    /**
     * FACEBOOK and GOOGLE use their providers, SIGNUP and the mobile modes have their own
     * handlers, and every id-and-secret mode goes through OtpLoginHandler.
     */
    public static LoginHandler createHandler(LoginManager.LoginMode mode) {
        switch (mode) {
            case FACEBOOK:
                return new FacebookLogin();
            case GOOGLE:
                return new GoogleLogin();
            case SIGNUP:
                return new SignUpLoginStrategy();
            case MOBILE:
            case ACCOUNTKIT_MOBILE:
                return new AccountKitMobileLoginHandler();
            default:
                OtpLoginHandler handler = new OtpLoginHandler();
                handler.setLoginMode(mode);
                return handler;
        }
    }

    public abstract LoginManager.LoginMode getLoginMode();

    public abstract void signIn(Activity activity);

    public abstract void signOut();

    public abstract void onStop(Activity activity);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }

    /**
     * A null map adds nothing.
     */
    public void addParams(Map<String, String> extras) {
        if (extras != null) {
            params.putAll(extras);
        }
    }

    public String getLoginName() {
        return getLoginMode().name().toLowerCase(Locale.US);
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
