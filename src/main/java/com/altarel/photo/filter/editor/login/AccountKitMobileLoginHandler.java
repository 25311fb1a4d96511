/*
 * Login handler tied to the ACCOUNTKIT_MOBILE mode: getLoginMode reports that mode, while the
 * sign-in, sign-out, activity-result and stop callbacks have empty bodies, so none of them does
 * any work in this class.
 */
package com.altarel.photo.filter.editor.login;

import android.app.Activity;
import android.content.Intent;

import com.altarel.photo.filter.editor.login.LoginManager.LoginMode;

public class AccountKitMobileLoginHandler extends LoginHandler {
    @Override
    public LoginMode getLoginMode() {
        return LoginMode.ACCOUNTKIT_MOBILE;
    }

    @Override
    public void signIn(Activity activity) {

    }

    @Override
    public void signOut() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStop(Activity activity) {

    }
}
