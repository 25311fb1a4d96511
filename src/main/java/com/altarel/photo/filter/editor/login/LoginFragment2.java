/*
 * Drives the login and password-recovery screens from one fragment: the "VIEW_MODE" argument picks
 * one of four layouts, and taps on any of them go through a single onClick that branches on view
 * id. Social buttons hand a new LoginHandler to LoginManager with this fragment as its listener,
 * while the email button asks LoginManager to send a forgot-password OTP. A verified result comes
 * back through RC_AUTHORIZE or onSuccess, and each of these opens a fresh LoginFragment2 in
 * forgot-password mode with a "PASSWORD_JSON" argument. In that mode the typed password is hashed
 * into that JSON and posted to one of two reset endpoints, chosen by the "TOCKEN_ANDOR" flag.
 */
package com.altarel.photo.filter.editor.login;

import com.altarel.photo.filter.editor.constants.ServerConfig;
import com.altarel.photo.filter.editor.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.altarel.photo.filter.editor.activities.LoginActivity;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.models.Base;
import com.altarel.photo.filter.editor.models.User;
import com.altarel.photo.filter.editor.models.UserExist;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.login.LoginManager.LoginMode;

import app.auth.RequestSigner;
import app.auth.PasswordFieldHelper;
import com.altarel.photo.filter.editor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment2 extends BaseFragment
		implements View.OnClickListener, LoginManager.LoginListener,
		Response.ErrorListener, Response.Listener<String>, LoginCallback {

	/**
	 * Values of viewMode, read from the "VIEW_MODE" argument; onCreateView inflates a different
	 * layout for each one.
	 */
	private static final int VIEW_MODE_LOGIN = 0;
	private static final int VIEW_MODE_VERIFY_FORGOT_PASSWORD = 1;
	private static final int VIEW_MODE_FORGOT_PASSWORD = 2;
	private static final int VIEW_MODE_NEW_PASSWORD = 3;

	/**
	 * Request code used when LoginActivity is started after OTP verification; both
	 * onActivityResult and handleActivityResult react to it.
	 */
	private static final int RC_AUTHORIZE = 1929;

	/**
	 * Current layout mode. It keeps its default login value when the fragment has no arguments,
	 * and onDestroyView checks it again.
	 */
	private int viewMode = 0;


	private View rootView;
	/**
	 * JSON string from the "PASSWORD_JSON" argument; the reset bodies and cache keys below are all
	 * parsed from it.
	 */
	private String passwordJson;
	/**
	 * Account flags from the "param1" argument. They are consulted only when nobody is logged in,
	 * and the value may be null.
	 */
	private UserExist userExist;
	/**
	 * Holds the text typed into password_field once the reset button has validated it; the body
	 * and key builders hash this value.
	 */
	private String email;
	/**
	 * Handler chosen by the last social button tapped; each such tap replaces it.
	 */
	private LoginHandler loginHandler;


	/**
	 * Checks the logged-in user's flags first, then userExist's. It returns true when neither is
	 * available, and also for any mode not listed here, such as USERNAME. With no login and no
	 * "param1" argument, every button in the login layout is therefore enabled.
	 */
	private boolean isLoginModeEnabled(LoginMode mode) {
		if (LoginManager.getInstance().isLoggedIn()) {
			User user = LoginManager.getInstance().getUserInfo().getUser();
			if (mode == LoginMode.ACCOUNTKIT_EMAIL) {
				return user.isAccountKitEmail();
			} else if (mode == LoginMode.ACCOUNTKIT_MOBILE) {
				return user.isAccountKitMobile();
			} else if (mode == LoginMode.FACEBOOK) {
				return user.isFacebook();
			} else if (mode == LoginMode.GOOGLE) {
				return user.isGoogle();
			} else if (mode == LoginMode.EMAIL_GENERATE_OTP) {
				return user.isEmail();
			}
		} else if (userExist != null) {
			if (mode == LoginMode.ACCOUNTKIT_EMAIL) {
				return userExist.isAccountKitEmail();
			} else if (mode == LoginMode.ACCOUNTKIT_MOBILE) {
				return userExist.isAccountKitMobile();
			} else if (mode == LoginMode.FACEBOOK) {
				return userExist.isFacebook();
			} else if (mode == LoginMode.GOOGLE) {
				return userExist.isGoogle();
			} else if (mode == LoginMode.EMAIL_GENERATE_OTP) {
				return userExist.isEmail();
			}
		}
		return true;
	}

	/**
	 * Modal alert whose single OK button only dismisses it; the OTP callback uses it to show
	 * failures.
	 */
	private void showErrorDialog(String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.alert_dialog);
		builder.setMessage(errorMessage);
		builder.setPositiveButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds the OTP request body as {"email":<email>,"type":"FORGOT_PASSWORD_OTP"}.
	 */
	private String buildForgotOtpBody(String email) {
		JsonObject json = new JsonObject();
		json.addProperty("email", email);
		json.addProperty("type", "FORGOT_PASSWORD_OTP");
		return json.toString();
	}

	/**
	 * Posts the reset for fragments opened without the token flag. A status code of 2000 counts as
	 * success: the keyboard is hidden and the user returns to the login fragment inside
	 * LoginActivity, or any other host activity is closed. Any other code shows the server's
	 * description. Both outcomes dismiss the loading dialog shown first.
	 */
	private void requestForgotPassword(String url) {
		activity.showDefaultLoadingDialog(true);
		FeedRequestParams params = new FeedRequestParams<>(url,
				Base.class, new Response.Listener<Object>() {
			@Override
			public void onResponse(Object o) {
				activity.dismissLoadingDialog();
				Base base = (Base) o;
				if (base.getStatusCode() == 2000) {
					Toast.makeText(activity, activity.getResources().getString(R.string.password_reset_success), Toast.LENGTH_SHORT).show();
					Utils.hideKeyboard(activity, rootView);
					if (activity instanceof LoginActivity) {
						((LoginActivity) activity).showLoginFragment();
					} else {
						activity.finish();
					}
				} else {
					activity.showErrorMessage(base.getDescription());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				activity.dismissLoadingDialog();
				onError(activity.getResources().getString(R.string.network_error));
			}
		});
		params.setMethod(2);
		// The cache key is the signed value from buildSocialPasswordBody, which is the empty
		// string if passwordJson lacks any of the keys it reads.
		params.setCacheKey(buildSocialPasswordBody());
		// the body carries the login json with the hashed new password
		FeedImageLoader.getInstance().requestText(params, buildPasswordJson());
	}

	/**
	 * Same flow as requestForgotPassword, used when the fragment was opened with "TOCKEN_ANDOR"
	 * true; only the cache-key and body builders differ.
	 */
	private void requestForgotPasswordOtp(String url) {
		activity.showDefaultLoadingDialog(true);
		FeedRequestParams params = new FeedRequestParams<>(url,
				Base.class, new Response.Listener<Object>() {
			@Override
			public void onResponse(Object o) {
				activity.dismissLoadingDialog();
				Base base = (Base) o;
				if (base.getStatusCode() == 2000) {
					Toast.makeText(activity, activity.getResources().getString(R.string.password_reset_success), Toast.LENGTH_SHORT).show();
					Utils.hideKeyboard(activity, rootView);
					if (activity instanceof LoginActivity) {
						((LoginActivity) activity).showLoginFragment();
					} else {
						activity.finish();
					}
				} else {
					activity.showErrorMessage(base.getDescription());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				activity.dismissLoadingDialog();
				onError(activity.getResources().getString(R.string.network_error));
			}
		});
		params.setMethod(2);
		params.setCacheKey(buildLoginPasswordBody());
		FeedImageLoader.getInstance().requestText(params, buildPasswordJsonForOtp());
	}

	/**
	 * Signs socialType, socialId, the hash of the email field and token, all taken from
	 * passwordJson. If a key is missing or the JSON does not parse, JSONException is printed and
	 * the result stays the empty string.
	 */
	private String buildSocialPasswordBody() {
		String hashedPassword = "";

		try {
			JSONObject loginJson = new JSONObject(passwordJson);
			hashedPassword = RequestSigner.signFourPartsAlt(
					loginJson.getString("socialType"),
					loginJson.getString("socialId"),
					RequestSigner.hashValue(email),
					loginJson.getString("token"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return hashedPassword;
	}

	private String buildLoginPasswordBody() {
		String hashedPassword = "";

		try {
			JSONObject loginJson = new JSONObject(passwordJson);
			// The system reference key is only available after login; otherwise null goes in as
			// the first part.
			String s = LoginManager.getInstance().isLoggedIn()
					? LoginManager.getInstance().getUserInfo().getSystemRefKey()
					: null;
			// Part order is fixed: reference key, loginType, loginValue, the hashed email field,
			// then the JSON's own "email" and "token". On JSONException the empty string is
			// returned.
			hashedPassword = RequestSigner.signSixParts(
					s,
					loginJson.getString("loginType"),
					loginJson.getString("loginValue"),
					RequestSigner.hashValue(email),
					loginJson.getString("email"),
					loginJson.getString("token"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return hashedPassword;
	}

	/**
	 * Uses the same precedence as getLoginType: the logged-in username, else userExist's auth
	 * token, else the empty string.
	 */
	public Object getLoginValue() {
		if (LoginManager.getInstance().isLoggedIn()) {
			return LoginManager.getInstance().getUserInfo().getUsername();
		} else if (userExist != null) {
			return userExist.getAuthToken();
		} else {
			return "";
		}
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// LoginManager sees every result before this fragment decides anything.
		LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
		// Code 99 and RC_AUTHORIZE are reported as handled, returning true whatever their outcome;
		// every other code goes to the base class.
		if (requestCode == 99) {
			return true;
		} else if (requestCode == RC_AUTHORIZE) {
			// Only an OK result that carries a "TOCKEN" extra opens the next step; a cancelled
			// result is still consumed.
			if (resultCode == Activity.RESULT_OK &&
					data != null && data.getStringExtra("TOCKEN") != null) {
				// The new fragment receives the token twice: inside "PASSWORD_JSON" for the
				// request body, and as the "TOCKEN" argument. "TOCKEN_ANDOR" sends its reset
				// button to the OTP endpoint.
				LoginFragment2 registerFragment = new LoginFragment2();
				Bundle bundle = new Bundle();
				try {
					JSONObject params = new JSONObject();
					params.accumulate("loginType", getLoginType());
					params.accumulate("loginValue", getLoginValue());
					params.accumulate("token", data.getStringExtra("TOCKEN"));
					params.accumulate("email", data.getStringExtra("email"));
					bundle.putString("PASSWORD_JSON", params.toString());
					bundle.putInt("VIEW_MODE", VIEW_MODE_FORGOT_PASSWORD);
					bundle.putBoolean("TOCKEN_ANDOR", true);
					bundle.putString("TOCKEN", data.getStringExtra("TOCKEN"));
					bundle.putString("email", data.getStringExtra("email"));
					registerFragment.setArguments(bundle);
					activity.attachFragment(registerFragment);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return true;
		}
		return super.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies passwordJson and adds "password" as the hash of the email field. accumulate turns an
	 * existing "password" key into an array holding both values instead of replacing it. Returns
	 * null if passwordJson does not parse.
	 */
	String buildPasswordJson() {
		JSONObject resetPassword = null;
		try {
			resetPassword = new JSONObject(passwordJson);
			resetPassword.accumulate("password", RequestSigner.hashValue(email));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return resetPassword.toString();
	}

	/**
	 * Builds the OTP reset body in the same way as buildPasswordJson.
	 */
	String buildPasswordJsonForOtp() {
		JSONObject resetPassword = null;
		try {
			resetPassword = new JSONObject(passwordJson);
			resetPassword.accumulate("password", RequestSigner.hashValue(email));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return resetPassword.toString();
	}

	/**
	 * Volley string listener: it closes the loading dialog and shows the raw response text in a
	 * toast.
	 */
	@Override
	public void onResponse(String s) {
		activity.dismissLoadingDialog();
		Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Handles RC_AUTHORIZE as handleActivityResult does, but only after the base class runs and
	 * without forwarding the result to LoginManager.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_AUTHORIZE) {
			if (resultCode == Activity.RESULT_OK &&
					data != null && data.getStringExtra("TOCKEN") != null) {
				LoginFragment2 registerFragment = new LoginFragment2();
				Bundle bundle = new Bundle();
				try {
					JSONObject params = new JSONObject();
					params.accumulate("loginType", getLoginType());
					params.accumulate("loginValue", getLoginValue());
					params.accumulate("token", data.getStringExtra("TOCKEN"));
					params.accumulate("email", data.getStringExtra("email"));
					bundle.putString("PASSWORD_JSON", params.toString());
					bundle.putInt("VIEW_MODE", VIEW_MODE_FORGOT_PASSWORD);
					bundle.putBoolean("TOCKEN_ANDOR", true);
					bundle.putString("TOCKEN", data.getStringExtra("TOCKEN"));
					bundle.putString("email", data.getStringExtra("email"));
					registerFragment.setArguments(bundle);
					activity.attachFragment(registerFragment);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every clickable view wired in onCreateView arrives here, and the branch is picked by
		// view id.
		int id = v.getId();
		if (id == R.id.mobile_login_button) {
			// Each social branch checks its mode again at tap time. It then registers this
			// fragment as the handler's listener before LoginManager switches to that handler.
			if (isLoginModeEnabled(LoginMode.ACCOUNTKIT_MOBILE)) {
				loginHandler = new AccountKitMobileLoginHandler();
				loginHandler.setListener(this);
				LoginManager.getInstance().switchHandler(loginHandler, activity);
			} else {
				activity.showErrorResource(R.string.login_mode_not_allowed);
			}
		} else if (id == R.id.google_login_button) {
			if (isLoginModeEnabled(LoginMode.GOOGLE)) {
				loginHandler = new GoogleLogin();
				loginHandler.setListener(this);
				LoginManager.getInstance().switchHandler(loginHandler, activity);
			} else {
				activity.showErrorResource(R.string.login_mode_not_allowed);
			}
		} else if (id == R.id.email_submit_button) {
			// Matches the visibility rule in onCreateView: the email form works when either email
			// mode is enabled.
			if (isLoginModeEnabled(LoginMode.ACCOUNTKIT_EMAIL) ||
					isLoginModeEnabled(LoginMode.EMAIL_GENERATE_OTP)) {

				// The Editable is live, so the later onVerified callback reads whatever the field
				// holds at that moment, not the text at tap time.
				final Editable email = ((EditText) rootView.findViewById(R.id.email_field)).getText();
				if (!RequestSigner.isEmailValid(email)) {
					activity.showErrorResource(R.string.invalid_email);
					return;
				}
				// The request's own listener methods are empty; this fragment reacts to the
				// outcome through the OtpCallback passed to sendOtp.
				LoginManager.LoginRequest builder =
						LoginManager.LoginRequest.create(LoginMode.UPDATE_EMAIL)
								.withListener(new LoginManager.LoginListener() {
									@Override
									public void onUserUpdated(UserInfo userInfo) {}
									@Override
									public void onLoginInfo(UserInfo info, int resourceId) {}

									@Override
									public void onError(String errorMessage) {

									}

									@Override
									public void showLoading(boolean showLoading, String message) {

									}
								}).withActivity(activity);
				// The trimmed email goes both into the request extras and into the OTP body.
				builder.withExtra("email", email.toString().trim());
				LoginManager.getInstance().sendOtp(builder, buildForgotOtpBody(email.toString().trim()), new LoginManager.OtpCallback() {

					@Override
					public void onVerified() {
						// Inside LoginActivity the next screen is attached directly. From any
						// other host, LoginActivity is started for RC_AUTHORIZE, and its result
						// returns through the activity-result methods above. The "username"
						// argument is passed on whenever this fragment has arguments.
						if (activity instanceof LoginActivity) {
							LoginFragment loginFragment = new LoginFragment();
							Bundle bundle = new Bundle();
							bundle.putBoolean("isNonLogin", true);
							bundle.putInt("VIEW_MODE", 8);
							bundle.putString("email", email.toString().trim());
							if (getArguments() != null)
								bundle.putString("username", getArguments().getString("username"));
							loginFragment.setArguments(bundle);

							activity.attachFragment(loginFragment);
						} else {
							Intent intent = new Intent(getContext(), LoginActivity.class);
							intent.putExtra("VIEW_MODE", 5);
							intent.putExtra("isForgetPassVerify", true);
							intent.putExtra("email", email.toString().trim());

							if (getArguments() != null)
								intent.putExtra("username", getArguments().getString("username"));
							activity.startActivityForResult(intent, RC_AUTHORIZE);
						}
					}

					@Override
					public void onError(String errorMessage) {
						showErrorDialog(errorMessage);
					}
				});
			} else {
				activity.showErrorResource(R.string.login_mode_not_allowed);
			}
		} else if (id == R.id.facebook_login_button) {
			if (isLoginModeEnabled(LoginMode.FACEBOOK)) {
				loginHandler = new FacebookLogin();
				loginHandler.setListener(this);
				LoginManager.getInstance().switchHandler(loginHandler, activity);
			} else {
				activity.showErrorResource(R.string.login_mode_not_allowed);
			}
		} else if (id == R.id.password_toggle) {
			EditText editText = (EditText) rootView.findViewById(R.id.password_field);
			PasswordFieldHelper.togglePasswordVisibility(editText, (ImageView) v);
		} else if (id == R.id.confirm_password_toggle) {
			EditText editText = (EditText) rootView.findViewById(R.id.confirm_password_field);
			PasswordFieldHelper.togglePasswordVisibility(editText, (ImageView) v);
		} else if (id == R.id.new_password_toggle) {
			EditText editText = (EditText) rootView.findViewById(R.id.new_password_field);
			PasswordFieldHelper.togglePasswordVisibility(editText, (ImageView) v);
		} else if (id == R.id.reset_password_button) {
			final Editable password = ((EditText) rootView.findViewById(R.id.password_field)).getText();
			// Valid text is stored in email so the builders hash it. The "TOCKEN_ANDOR" argument,
			// which the RC_AUTHORIZE handlers set to true, selects the OTP endpoint; without it
			// the plain forgotPassword endpoint is used.
			if (RequestSigner.isPasswordValid(password)) {
				email = password.toString();
				if (getArguments() != null && getArguments().getBoolean("TOCKEN_ANDOR"))
					requestForgotPasswordOtp(ServerConfig.baseUrl() + "/login-1.0/user/forgotPasswordOTP");
				else
					requestForgotPassword(ServerConfig.baseUrl() + "/login-1.0/user/forgotPassword");
			} else {
				activity.showErrorMessage(activity.getResources().getString(R.string.invalid_password));
			}
		} else if (id == R.id.change_password_button) {
			EditText passwordView = (EditText) rootView.findViewById(R.id.new_password_field);
			EditText confirmPasswordView = (EditText) rootView.findViewById(R.id.confirm_password_field);
			final Editable password = passwordView.getText();
			final Editable confirmPassword = confirmPasswordView.getText();
			// The confirmation is checked before the new password, so an invalid confirmation is
			// reported first. Both values are hashed before they are sent.
			if (RequestSigner.isPasswordValid(confirmPassword)) {
				if (RequestSigner.isPasswordValid(password)) {
					activity.showDefaultLoadingDialog(true);
					LoginApi.updatePassword(RequestSigner.hashValue(password.toString()), RequestSigner.hashValue(confirmPassword.toString()),
							new Response.Listener<Object>() {
								@Override
								public void onResponse(Object o) {
									activity.dismissLoadingDialog();

									Base base = (Base) o;

									// The server's description is shown for every reply; only
									// status 2000 also navigates back.
									activity.showErrorMessage(base.getDescription());

									if (base.getStatusCode() == 2000) {
										onBackClicked(rootView);
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									activity.dismissLoadingDialog();
									onError(activity.getResources().getString(R.string.network_error));
								}
							});
				} else {
					activity.showErrorMessage(activity.getResources().getString(R.string.invalid_password));
				}
			} else {
				activity.showErrorMessage(activity.getResources().getString(R.string.invalid_password));
			}
		} else if (id == R.id.back_button) {
			onBackClicked(rootView);
		} else if (id == R.id.skip_login) {
			activity.finish();
		} else if (id == R.id.create_account) {
			// Attaches a fresh fragment with no arguments, which opens in login mode.
			LoginFragment2 loginFragment = new LoginFragment2();
			activity.attachFragment(loginFragment);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Without arguments, viewMode keeps its field value and passwordJson and userExist stay
		// null.
		final Bundle args = getArguments();
		if (args != null) {
			viewMode = args.getInt("VIEW_MODE", VIEW_MODE_LOGIN);
			passwordJson = args.getString("PASSWORD_JSON");

			userExist = (UserExist) args.getSerializable("param1");
		}

		switch (viewMode) {

			case VIEW_MODE_LOGIN:

				rootView = inflater.inflate(R.layout.fragment_login, container, false);

				// Each sign-in button is wired and made visible only when its mode is enabled;
				// otherwise the layout's own visibility stays in effect.
				if (isLoginModeEnabled(LoginMode.ACCOUNTKIT_MOBILE)) {
					rootView.findViewById(R.id.mobile_login_button).setOnClickListener(this);
					rootView.findViewById(R.id.mobile_login_button).setVisibility(View.VISIBLE);
				}
				if (isLoginModeEnabled(LoginMode.ACCOUNTKIT_EMAIL)) {
					rootView.findViewById(R.id.email_submit_button).setOnClickListener(this);
					rootView.findViewById(R.id.email_login_layout).setVisibility(View.VISIBLE);
				}

				// Either email mode shows the same email layout, so wiring it twice just sets the
				// same listener again.
				if (isLoginModeEnabled(LoginMode.EMAIL_GENERATE_OTP)) {
					rootView.findViewById(R.id.email_submit_button).setOnClickListener(this);
					rootView.findViewById(R.id.email_login_layout).setVisibility(View.VISIBLE);
				}
				if (isLoginModeEnabled(LoginMode.FACEBOOK)) {
					rootView.findViewById(R.id.facebook_login_button).setOnClickListener(this);
					rootView.findViewById(R.id.facebook_login_button).setVisibility(View.VISIBLE);
				}
				if (isLoginModeEnabled(LoginMode.GOOGLE)) {
					rootView.findViewById(R.id.google_login_button).setOnClickListener(this);
					rootView.findViewById(R.id.google_login_button).setVisibility(View.VISIBLE);
				}

				TextView skip_loging = (TextView) rootView.findViewById(R.id.skip_login);
				skip_loging.setOnClickListener(this);
				skip_loging.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);

				FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, skip_loging);

				TextView title = (TextView) rootView.findViewById(R.id.login_title);
				TextView subtitle = (TextView) rootView.findViewById(R.id.login_subtitle);
				TextView disclaim_login = (TextView) rootView.findViewById(R.id.login_disclaimer);

				FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, rootView);
				// This semibold call runs after the bulk regular call, so it is the last font
				// applied to the three headings.
				FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, title, subtitle, disclaim_login);

				EditText email = (EditText) rootView.findViewById(R.id.email_field);
				// Done on the keyboard acts as a tap on the submit button. Returning false leaves
				// the action unconsumed, so the default IME handling still runs.
				email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							onClick(rootView.findViewById(R.id.email_submit_button));
						}
						return false;
					}
				});

				break;
			// Verify layout: it gets the forgot-password title and hides its options block.
			case VIEW_MODE_VERIFY_FORGOT_PASSWORD:
				rootView = inflater.inflate(R.layout.fragment_verify_token, container, false);

				((TextView) rootView.findViewById(R.id.verify_title)).setText(activity.getResources().getString(R.string.verify_forgot_password_title));

				rootView.findViewById(R.id.verify_button).setOnClickListener(this);

				rootView.findViewById(R.id.verify_options).setVisibility(View.GONE);

				FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, rootView);
				break;

			// Forgot-password layout: the field starts with its text hidden, and Done acts as a
			// tap on the reset button.
			case VIEW_MODE_FORGOT_PASSWORD:
				rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

				rootView.findViewById(R.id.reset_password_button).setOnClickListener(this);
				rootView.findViewById(R.id.password_toggle).setOnClickListener(this);

				EditText editText = (EditText) rootView.findViewById(R.id.password_field);
				PasswordFieldHelper.hidePassword(editText, (ImageView) rootView.findViewById(R.id.password_toggle));

				FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, rootView);

				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							onClick(rootView.findViewById(R.id.reset_password_button));
						}
						return false;
					}
				});
				break;

			// New-password layout: the create-account link gets an underline that spans its full
			// text.
			case VIEW_MODE_NEW_PASSWORD:
				rootView = inflater.inflate(R.layout.fragment_new_password, container, false);

				rootView.findViewById(R.id.change_password_button).setOnClickListener(this);
				rootView.findViewById(R.id.new_password_toggle).setOnClickListener(this);
				rootView.findViewById(R.id.confirm_password_toggle).setOnClickListener(this);

				rootView.findViewById(R.id.create_account).setOnClickListener(this);

				TextView create_new_acc = (TextView) rootView.findViewById(R.id.create_account);

				SpannableString spanString = new SpannableString(create_new_acc.getText());
				spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);

				create_new_acc.setText(spanString);

				EditText confirmPasswordField = (EditText) rootView.findViewById(R.id.confirm_password_field);
				PasswordFieldHelper.hidePassword(confirmPasswordField, (ImageView) rootView.findViewById(R.id.confirm_password_toggle));

				// Done in the confirmation field acts as a tap on the change-password button.
				confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							onClick(rootView.findViewById(R.id.change_password_button));
						}
						return false;
					}
				});

				EditText passwordField = (EditText) rootView.findViewById(R.id.new_password_field);
				PasswordFieldHelper.hidePassword(passwordField, (ImageView) rootView.findViewById(R.id.new_password_toggle));
				FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, rootView);

				// Next is consumed by returning true when the new password is invalid, which keeps
				// focus on the field; a valid entry returns false so focus moves on.
				passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							Editable passwordText = ((EditText) rootView.findViewById(R.id.new_password_field)).getText();
							if (!RequestSigner.isPasswordValid(passwordText)) {
								activity.showErrorMessage(activity.getResources().getString(R.string.invalid_password));
								return true;
							}

						}
						return false;
					}
				});

				break;
		}

		// Not every layout has a back button, so it is wired only when one is present.
		if (rootView.findViewById(R.id.back_button) != null)
			rootView.findViewById(R.id.back_button).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void showLoading(boolean showLoading, String message) {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// LoginManager.cancelRequest is called only when leaving the forgot-password mode.
		if (viewMode == VIEW_MODE_FORGOT_PASSWORD)
			LoginManager.getInstance().cancelRequest();
	}

	/**
	 * Shared error path: it closes any loading dialog and then shows the message. Network failures
	 * arrive here with the network_error string.
	 */
	@Override
	public void onError(String errorMessage) {
		activity.dismissLoadingDialog();
		activity.showErrorMessage(errorMessage);
	}


	@Override
	public void onErrorResponse(VolleyError error) {
		activity.dismissLoadingDialog();
		onError(activity.getResources().getString(R.string.network_error));
	}

	/**
	 * Expects a JSON object string, adds loginType and loginValue to it, and opens a
	 * forgot-password fragment without "TOCKEN_ANDOR", so that fragment's reset uses the plain
	 * forgotPassword endpoint. If the text is not a JSON object, the exception is printed and
	 * nothing opens.
	 */
	@Override
	public void onSuccess(String s) {
		LoginFragment2 registerFragment = new LoginFragment2();
		Bundle bundle = new Bundle();
		try {
			JSONObject params = new JSONObject(s);
			params.accumulate("loginType", getLoginType());
			params.accumulate("loginValue", getLoginValue());
			bundle.putString("PASSWORD_JSON", params.toString());
			bundle.putInt("VIEW_MODE", VIEW_MODE_FORGOT_PASSWORD);
			registerFragment.setArguments(bundle);
			activity.attachFragment(registerFragment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A completed user update closes the loading dialog and ends the host activity.
	 */
	@Override
	public void onUserUpdated(UserInfo userInfo) {
		activity.dismissLoadingDialog();
		activity.finish();
	}

	@Override
	public void onLoginInfo(UserInfo userInfo, int loginMethod) {
	}
	/**
	 * Logged-in users report USERNAME; otherwise the value is userExist's getMessage2, or the
	 * empty string when userExist is null.
	 */
	public String getLoginType() {
		if (LoginManager.getInstance().isLoggedIn()) {
			return LoginMode.USERNAME.toString();
		} else if (userExist != null) {
			return userExist.getMessage2();
		} else {
			return "";
		}
	}
}
