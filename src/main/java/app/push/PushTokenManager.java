package app.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.altarel.photo.filter.editor.managers.PrefsHelper;

/**
 * Utility class that keeps the push registration token stored in the shared prefs.
 */
public class PushTokenManager {
	private static PushTokenManager instance;

	public static PushTokenManager getInstance() {
		if (instance == null) {
			instance = new PushTokenManager();
		}
		return instance;
	}

	/**
	 * Compares the token we currently have with the one we have in the shared prefs. If forced or if
	 * they are different, stores the current token in the shared prefs.
	 */
	public void syncToken( Context context, boolean forcePush) {
		FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
		String token = instance.getToken();

		String currentRegistrationToken =
				PrefsHelper.getStringPref(context, "pref_key_registration_token");
		// When forcePush is set the token is written as is, even if empty; otherwise only a
		// non-empty token that differs from the stored one, ignoring case, replaces it.
		if (forcePush || !TextUtils.isEmpty(token) &&
				!token.equalsIgnoreCase(currentRegistrationToken)) {
			PrefsHelper.putStringPref(context, "pref_key_registration_token", token);
		}
	}
}
