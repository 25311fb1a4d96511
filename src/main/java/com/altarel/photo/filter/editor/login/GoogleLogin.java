package com.altarel.photo.filter.editor.login;

import android.app.Activity;
import android.content.Intent;

/**
 * Stands in for Google sign-in: no provider SDK is in this build, so signing in reports that
 * the service is not available.
 */
public class GoogleLogin extends LoginHandler {

    @Override
    public LoginManager.LoginMode getLoginMode() {
        return LoginManager.LoginMode.GOOGLE;
    }

    @Override
    public void signIn(Activity activity) {
        if (listener != null) {
            listener.onError("Google sign-in is not available");
        }
    }

    @Override
    public void signOut() {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
