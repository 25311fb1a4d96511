/*
 * A LoginHandler for SIGNUP mode, named "signUp", whose stop, sign-in, sign-out and
 * activity-result methods all do nothing, so it contributes only its mode and name.
 */
package com.altarel.photo.filter.editor.login;

import android.app.Activity;
import android.content.Intent;

class SignUpLoginStrategy extends LoginHandler {

	@Override
	public LoginManager.LoginMode getLoginMode() {
		return LoginManager.LoginMode.SIGNUP;
	}

	@Override
	public void onStop(Activity activity) {
		//Do Nothing
	}

	@Override
	public String getLoginName() {
		return "signUp";
	}

	@Override
	public void signIn(Activity activity) {
		// Do Nothing
	}

	@Override
	public void signOut() {
		//Do Nothing
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Do nothing
	}
}
