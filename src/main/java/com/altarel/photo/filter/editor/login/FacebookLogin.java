package com.altarel.photo.filter.editor.login;

import android.app.Activity;
import android.content.Intent;

/**
 * Stands in for Facebook sign-in: no provider SDK is in this build, so signing in reports that
 * the service is not available.
 */
public class FacebookLogin extends LoginHandler {

    @Override
    public LoginManager.LoginMode getLoginMode() {
        return LoginManager.LoginMode.FACEBOOK;
    }

    @Override
    public void signIn(Activity activity) {
        if (listener != null) {
            listener.onError("Facebook sign-in is not available");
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
