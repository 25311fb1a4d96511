/*
 * Renders one of several login screens from a single fragment class and moves between them by
 * attaching new instances with different arguments. onCreateView reads VIEW_MODE, inflates the
 * matching layout and routes its buttons to handleActionClick. That method checks input and
 * connectivity, then calls LoginManager or LoginApi. Those calls answer through anonymous
 * callbacks or through this fragment's own LoginListener methods. Each answer dismisses the shared
 * loading dialog and then shows an error, attaches the next screen or finishes the activity. The
 * options screen also lists saved accounts from the login history: onModelAdded turns a chosen
 * UserInfo into the matching flow, and onModelRemoved drops it from history.
 */
package com.altarel.photo.filter.editor.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.altarel.photo.filter.editor.activities.LoginActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.models.Base;
import com.altarel.photo.filter.editor.models.UserExist;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.pinview.PinView;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BaseCardView;

import app.auth.PasswordFieldHelper;
import app.auth.RequestSigner;
import app.callback.ModelCallback;
import app.model.UserListAdapter;
import com.altarel.photo.filter.editor.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View modes: 0 shows the login options and saved accounts. 2 is email login and 4 is email
 * update, both on the email layout. 3, 5 and 8 share the OTP layout and verify a login OTP, an
 * email-update OTP and a forgot-password OTP. 6 is mobile login. Any other value, such as 1, shows
 * the password layout. Screens move forward by attaching a new LoginFragment with VIEW_MODE and
 * related extras in its arguments; an existing instance never changes its mode.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener,LoginManager.LoginListener, ModelCallback {

    // Selects the layout shown; read from the VIEW_MODE argument
    private int viewMode=0;
    /**
     * Root of the inflated layout. Every onCreateView branch assigns it, and click handlers that
     * read fields directly use it instead of getView().
     */
    private View rootView;
    /**
     * Container for saved-account cards. It is assigned only in mode 0 when the history is
     * non-empty, and onModelRemoved redraws into it.
     */
    private LinearLayout savedAccountsLayout;
    /**
     * Assigned only in the password-layout branch of onCreateView, from the param1 argument. In
     * every other mode it stays null, so the param1 values that instance forwards to new fragments
     * are null too.
     */
    private UserExist userExist;
    @Override
    public void onClick(View v) {
        // Passes the view's id along so that onModelAdded can reuse the same branches by supplying
        // a null view and a chosen id.
        handleActionClick(v, v.getId());
    }

    /**
     * Dispatches on the clicked id. v is null when onModelAdded calls this; only the
     * toggle_password_icon branch uses v, and that caller never passes that id. Most branches
     * check connectivity first and return after the generic error, before any dialog or request
     * starts.
     */
    private void handleActionClick(final View v, final int id) {
        if (id == R.id.facebook_button) {
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            // Social login is started with this fragment registered as the listener. Its
            // onLoginInfo, showLoading, onUserUpdated and onError methods are therefore the ones
            // LoginManager can call back.
            LoginManager.getInstance().startLogin(LoginManager.LoginRequest.create(LoginManager.LoginMode.FACEBOOK).withActivity(getActivity()).withListener(this));
        } else if (id == R.id.google_button) {
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            LoginManager.getInstance().startLogin(LoginManager.LoginRequest.create(LoginManager.LoginMode.GOOGLE).withActivity(getActivity()).withListener(this));
        } else if (id == R.id.mobile_login_button) {
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            // Opens the mobile-number screen (mode 6) as a new fragment and carries the current
            // userExist along.
            LoginFragment loginFragment = new LoginFragment();
            Bundle args = new Bundle();
            args.putInt("VIEW_MODE", 6);
            args.putSerializable("param1",userExist);
            loginFragment.setArguments(args);
            activity.attachFragment(loginFragment);
        } else if (id == R.id.email_login_button) {
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            // Opens the email screen in its login variant, mode 2. Send_otp then asks for a
            // LOGIN_OTP, and success there leads to mode 3.
            LoginFragment loginFragment = new LoginFragment();
            Bundle args = new Bundle();
            args.putInt("VIEW_MODE", 2);
            args.putSerializable("param1",userExist);
            loginFragment.setArguments(args);
            activity.attachFragment(loginFragment);
        } else if (id == R.id.next_button ) {
            // Mobile OTP/Login flow
            checkMobileRegistered();
        } else if (id == R.id.verify_button) {
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            // One request object serves all three OTP modes. Its email extra comes from the
            // email_field view, while the JSON bodies below take the email from the fragment
            // arguments.
            LoginManager.LoginRequest request = LoginManager.LoginRequest.create(LoginManager.LoginMode.EMAIL_VERIFY_OTP).withListener(this).withActivity(activity);
            final String email = ((EditText) getView().findViewById(R.id.email_field)).getText().toString().trim();
            request.withExtra("email", email);
            request.withActivity(getActivity()).withListener(this);


            // Mode 5 completes an email update. The OTP from the PinView is posted with the
            // argument email, and success ends the activity with RESULT_OK and no data.
            if(viewMode==5){
                activity.showLoadingDialog(true, activity.getResources().getString(R.string.loading_message));
                // updateEmail also takes a second listener. Every method on it only dismisses the
                // loading dialog, so those paths show the user nothing further.
                LoginManager.getInstance().updateEmail(request,buildEmailOtpJson(getArguments().getString("email"),((PinView) getView().findViewById(R.id.otp_input)).getText().toString()), new LoginManager.OtpCallback() {
                    @Override
                    public void onVerified() {
                        activity.dismissLoadingDialog();
                        // Hides the keyboard before leaving the screen; the null check covers a
                        // layout without otp_input.
                        final View view = getView().findViewById(R.id.otp_input);
                        if (view != null) {
                            Utils.hideKeyboard(activity, view);
                        }
                        Toast.makeText(activity, activity.getString(R.string.email_verified_message), Toast.LENGTH_SHORT).show();
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }

                    @Override
                    public void onError(String message) {
                        activity.dismissLoadingDialog();
                        showErrorDialog(message);
                    }
                }, new LoginManager.LoginListener() {
                    @Override
                    public void onError(String message) {
                        activity.dismissLoadingDialog();
                    }

                    @Override
                    public void onLoginInfo(UserInfo user, int type) {
                        activity.dismissLoadingDialog();
                    }

                    @Override
                    public void showLoading(boolean show, String message) {
                        activity.dismissLoadingDialog();
                    }

                    @Override
                    public void onUserUpdated(UserInfo user) {
                        activity.dismissLoadingDialog();
                    }
                });
            }else if(viewMode==8){
                activity.showLoadingDialog(true, activity.getResources().getString(R.string.loading_message));
                // Mode 8 verifies a forgot-password OTP. The body carries the argument email and
                // the entered OTP, and success yields a token that is either handed to a
                // LoginFragment2 screen or returned to the caller.
                LoginManager.getInstance().verifyForgotPasswordOtp(request,buildSignupOtpJson(getArguments().getString("email"),((PinView) getView().findViewById(R.id.otp_input)).getText().toString(),getArguments().getString("username")),new LoginManager.TokenCallback() {
                    @Override
                    public void onTokenReceived(String token) {
                        activity.dismissLoadingDialog();
                        final View view = getView().findViewById(R.id.otp_input);
                        if (view != null) {
                            Utils.hideKeyboard(activity, view);
                        }
                        // isNonLogin decides where the token goes. True keeps the flow in this
                        // activity by opening LoginFragment2 with a PASSWORD_JSON bundle. False or
                        // missing returns the token and email to the calling activity through the
                        // result intent.
                        if(getArguments()!=null&&getArguments().getBoolean("isNonLogin",false)) {
                            LoginFragment2 loginFragment1 = new LoginFragment2();
                            Bundle args = new Bundle();

                            try {
                                JSONObject json = new JSONObject();

                                // loginType is the LoginMode that detectLoginMode picks for the
                                // username argument, for example MOBILE for a value the phone
                                // check accepts. A JSONException while building the object skips
                                // navigation and only prints the trace.
                                json.accumulate("loginType", detectLoginMode(getArguments().getString("username")));
                                json.accumulate("loginValue", getArguments().getString("username"));
                                json.accumulate("token", token);
                                json.accumulate("email", getArguments().getString("email"));
                                args.putString("PASSWORD_JSON", json.toString());
                                // These keys are meant for LoginFragment2; this class never reads
                                // PASSWORD_JSON, TOCKEN_ANDOR or TOCKEN itself.
                                args.putInt("VIEW_MODE", 2);
                                args.putBoolean("TOCKEN_ANDOR", true);
                                args.putString("TOCKEN", token);
                                args.putString("email", getArguments().getString("email"));
                                loginFragment1.setArguments(args);

                                activity.attachFragment(loginFragment1);
                            } catch (
                                    JSONException e) {
                                e.printStackTrace();
                            }
                        } else{
                            Intent in = new Intent();
                            in.putExtra("TOCKEN",token);
                            in.putExtra("email",getArguments().getString("email"));
                            activity.setResult(Activity.RESULT_OK,in);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        activity.dismissLoadingDialog();
                        showErrorDialog(message);
                    }
                });
            } else{
                // Any other mode, in practice 3, verifies a login OTP. This fragment is also
                // passed as the LoginListener for the call. On verification it attaches a new
                // mode-3 fragment.
                activity.showLoadingDialog(true, activity.getResources().getString(R.string.loading_message));
                LoginManager.getInstance().verifyOtp(request,buildEmailOtpJson(getArguments().getString("email"),((EditText) getView().findViewById(R.id.otp_input)).getText().toString()), new LoginManager.OtpCallback() {
                    @Override
                    public void onVerified() {
                        activity.dismissLoadingDialog();
                        final View view = getView().findViewById(R.id.otp_input);
                        if (view != null) {
                            Utils.hideKeyboard(activity, view);
                        }
                        LoginFragment loginFragment1 = new LoginFragment();
                        Bundle args = new Bundle();
                        args.putInt("VIEW_MODE", 3);
                        String userPhoneNumber=((EditText) getView().findViewById(R.id.email_field)).getText().toString();
                        args.putString("email", userPhoneNumber);
                        args.putSerializable("param1",userExist);
                        loginFragment1.setArguments(args);
                        activity.attachFragment(loginFragment1);
                    }

                    @Override
                    public void onError(String message) {
                        activity.dismissLoadingDialog();
                        showErrorDialog(message);
                    }
                },this);
            }
        } else if (id == R.id.send_otp_button) {
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            // The email must pass RequestSigner's email check before any request or loading dialog
            // starts; otherwise only the invalid-email message appears.
            if (isEmailInput()) {
                LoginManager.LoginRequest request = LoginManager.LoginRequest.create(LoginManager.LoginMode.EMAIL_GENERATE_OTP).withListener(this).withActivity(activity);
                final String email = ((EditText) getView().findViewById(R.id.email_field)).getText().toString().trim();
                request.withExtra("email", email);
                request.withActivity(getActivity()).withListener(this);
                activity.showLoadingDialog(true, activity.getResources().getString(R.string.loading_message));
                // Mode 4 asks for an UPDATE_EMAIL_OTP and continues to mode 5; mode 2 asks for a
                // LOGIN_OTP and continues to mode 3. The trimmed email goes into the next
                // fragment's arguments, where the OTP screen displays it and the verify step posts
                // it.
                LoginManager.getInstance().sendOtp(request,buildOtpRequestJson(((EditText) getView().findViewById(R.id.email_field)).getText().toString().trim()), new LoginManager.OtpCallback() {
                    @Override
                    public void onVerified() {
                        activity.dismissLoadingDialog();
                        // Skips navigation when the activity is no longer active by the time the
                        // OTP request answers. The loading dialog is dismissed either way.
                        if(activity.isActivityActive()) {
                            LoginFragment loginFragment1 = new LoginFragment();
                            Bundle args = new Bundle();
                            args.putInt("VIEW_MODE", viewMode == 4 ? 5 : 3);
                            args.putString("email", email);
                            args.putSerializable("param1", userExist);
                            loginFragment1.setArguments(args);
                            activity.attachFragment(loginFragment1);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        activity.dismissLoadingDialog();
                        showErrorDialog(message);
                    }
                });
            } else {
                activity.showErrorMessage(activity.getResources().getString(R.string.invalid_email_message));
            }
        } else if (id == R.id.signup_button) {
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            // Signup reuses this class in mode 1, which falls through to the password layout in
            // onCreateView.
            LoginFragment loginFragment1 = new LoginFragment();
            Bundle args = new Bundle();
            args.putInt("VIEW_MODE", 1);
            args.putSerializable("param1",userExist);
            loginFragment1.setArguments(args);
            activity.attachFragment(loginFragment1);
        } else if (id == R.id.signup_button) {
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            LoginFragment loginFragment1 = new LoginFragment();
            Bundle args = new Bundle();
            args.putInt("VIEW_MODE", 1);
            loginFragment1.setArguments(args);
            activity.attachFragment(loginFragment1);
        } else if (id == R.id.close_button) {
            // Close ends the whole activity, not just this screen, and sets no result.
            activity.finish();
        } else if (id == R.id.login_button) {
            // Username/password login flow
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            // Both fields are read from rootView, so this branch applies only to the password
            // layout, the one layout that registers login_button.
            final EditText edtUsername = (EditText) rootView.findViewById(R.id.email_field);
            final EditText edtPassword = (EditText) rootView.findViewById(R.id.password_field);
            final Editable editableUsername = edtUsername.getText();
            final Editable editablePassword = edtPassword.getText();

            // Order of checks: an empty username falls through to the invalid-input message at the
            // end. A username with an empty password shows password_required. Input that no login
            // mode accepts shows invalid_input.
            if (!TextUtils.isEmpty(editableUsername)) {
                final String input = editableUsername.toString().trim();
                if (TextUtils.isEmpty(editablePassword)) {
                    activity.showErrorMessage(activity.getResources().getString(R.string.password_required_message));
                    return;
                }
                final LoginManager.LoginMode mode = detectLoginMode(input);
                if (mode != null) {
                    activity.showLoadingDialog(true, activity.getResources().getString(R.string.loading_message));
                    // The existence lookup runs before any login attempt. An unknown email is
                    // offered signup, and an unknown phone number or username gets a
                    // not-registered message instead of a failed login.
                    LoginApi.checkUserExists(mode.toString(), input, new Response.Listener<UserExist>() {
                        @Override
                        public void onResponse(UserExist response) {
                            activity.dismissLoadingDialog();
                            final UserExist result = response;
                            // The response object is reused to carry the mode name and the entered
                            // id, so whatever receives it next also sees what the user typed.
                            result.setMessage(mode.toString());
                            result.setAuthToken(input);
                            // Only a status code of 2000 reaches the existence branches; any other
                            // code shows the server's description as the error.
                            if (result.getStatusCode() == 2000) {
                                if (result.isUserExist()) {
                                    // Start normal login flow with username and password
                                    LoginManager.LoginRequest request = LoginManager.LoginRequest.create(mode).withListener(LoginFragment.this).withActivity(activity);
                                    // editablePassword is the field's live Editable. The password
                                    // sent is therefore the text present when the response
                                    // arrives, not when the button was pressed.
                                    LoginManager.getInstance().startOtpLogin(request, input, editablePassword.toString());
                                } else if (mode == LoginManager.LoginMode.EMAIL) {
                                    // Offer email signup flow for new email id
                                    offerEmailSignup(input);
                                } else {
                                    activity.showErrorMessage(activity.getResources().getString(R.string.user_not_registered_message));
                                }
                                // Returning here keeps the status-code error below from also
                                // showing after a 2000 response.
                                return;
                            }
                            activity.showErrorMessage(result.getDescription());
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            activity.dismissLoadingDialog();
                            activity.showErrorMessage(activity.getResources().getString(R.string.network_error_message));
                        }
                    });
                    // The lookup answers asynchronously. Returning here keeps the trailing
                    // invalid-input message from showing while it runs.
                    return;
                } else {
                    activity.showErrorMessage(activity.getResources().getString(R.string.invalid_input_message));
                    return;
                }
            }
            activity.showErrorMessage(activity.getResources().getString(R.string.invalid_input_message));
        } else if (id == R.id.continue_button) {
            // Check the entered user before asking for a password
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            // Continue is the password layout's first step. It checks only the username, then
            // hands the confirmed user to LoginFragment2 instead of logging in here.
            final EditText edtUsername = (EditText) rootView.findViewById(R.id.email_field);
            final Editable editableUsername = edtUsername.getText();
            if (TextUtils.isEmpty(editableUsername)) {
                activity.showErrorMessage(activity.getResources().getString(R.string.invalid_input_message));
            } else {
                final LoginManager.LoginMode mode = detectLoginMode(editableUsername.toString());
                if (mode != null) {
                    activity.showLoadingDialog(true, activity.getResources().getString(R.string.loading_message));
                    LoginApi.checkUserExists(mode.toString(), editableUsername.toString(), new Response.Listener<UserExist>() {
                        @Override
                        public void onResponse(UserExist response) {
                            activity.dismissLoadingDialog();
                            final UserExist result = response;
                            result.setMessage(mode.toString());
                            result.setAuthToken(editableUsername.toString());
                            if (result.getStatusCode() == 2000) {
                                // A missing user leads to a signup offer only for email; mobile
                                // numbers and usernames get a not-registered message.
                                if (!result.isUserExist()) {
                                    if (mode == LoginManager.LoginMode.EMAIL) {
                                        // Offer email signup flow for new login id
                                        offerEmailSignup(editableUsername.toString());
                                        return;
                                    }
                                    activity.showErrorMessage(activity.getResources().getString(R.string.user_not_registered_message));
                                } else {
                                    openPasswordPage(result, editableUsername.toString());
                                }
                            } else {
                                activity.showErrorMessage(result.getDescription());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            activity.dismissLoadingDialog();
                            activity.showErrorMessage(activity.getResources().getString(R.string.network_error_message));
                        }
                    });
                } else {
                    activity.showErrorMessage(activity.getResources().getString(R.string.invalid_input_message));
                }
            }
        } else if (id == R.id.toggle_password_icon) {
            // Flips visibility of the password field and updates the tapped icon to match;
            // onCreateView starts the field hidden.
            EditText passwordEditText = (EditText) rootView.findViewById(R.id.password_field);
            PasswordFieldHelper.togglePasswordVisibility(passwordEditText, (ImageView)v);
        } else if (id == R.id.back_button) {
            // Every layout that has a back_button routes it here.
            onBackClicked(rootView);
        }
    }

    /** Starts the flow with the password page for an existing user. */
    private void openPasswordPage(UserExist result, String username) {
        // The UserExist passed as param1 already carries the mode name and entered id set by the
        // caller, next to the plain username.
        LoginFragment2 lf2 = new LoginFragment2();
        Bundle args1 = new Bundle();
        args1.putSerializable("param1",result);
        args1.putString("username",username);
        lf2.setArguments(args1);
        activity.attachFragment(lf2);
    }

    /**
     * Looks up the trimmed number typed on the mobile screen. An unregistered mobile number opens
     * a dialog whose positive button goes back, and an unregistered email or username shows
     * account_not_registered. An existing user opens the password page. Input that no mode accepts
     * shows input_required without making a request.
     */
    private void checkMobileRegistered() {
        final String input = ((TextView) getView().findViewById(R.id.email_field)).getText().toString().trim();
        final LoginManager.LoginMode mode = detectLoginMode(input);
        if (mode != null) {
            activity.showLoadingDialog(true, activity.getResources().getString(R.string.loading_message));
            LoginApi.checkUserExists(mode.toString(), input, new Response.Listener<UserExist>() {
                @Override
                public void onResponse(UserExist response) {
                    activity.dismissLoadingDialog();
                    final UserExist result = response;
                    result.setMessage(mode.toString());
                    result.setAuthToken(input);
                    if (result.getStatusCode() == 2000) {
                        if (!result.isUserExist()) {
                            if (mode == LoginManager.LoginMode.MOBILE) {
                                // Offer registration for new mobile number
                                showAccountDialog(input,true);
                                return;
                            }
                            activity.showErrorMessage(activity.getResources().getString(R.string.account_not_registered_message));
                        } else {
                            openPasswordPage(result, input);
                        }
                    } else {
                        activity.showErrorMessage(result.getDescription());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    activity.dismissLoadingDialog();
                    activity.showErrorMessage(activity.getResources().getString(R.string.network_error_message));
                }
            });
            return;
        }
        activity.showErrorMessage(activity.getResources().getString(R.string.input_required_message));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // viewMode is only ever set here, so any mode other than 0 means arguments were supplied.
        // The mode branches below rely on this when they call getArguments() without a null check.
        Bundle arguments = getArguments();
        if (arguments != null) {
            viewMode = arguments.getInt("VIEW_MODE", 0);
        }

        if (viewMode == 0) {
            rootView = inflater.inflate(R.layout.login_options_layout, container, false);

            rootView.findViewById(R.id.facebook_button).setOnClickListener(this);
            rootView.findViewById(R.id.google_button).setOnClickListener(this);
            rootView.findViewById(R.id.signup_button).setOnClickListener(this);
            rootView.findViewById(R.id.mobile_login_button).setOnClickListener(this);
            rootView.findViewById(R.id.email_login_button).setOnClickListener(this);
            rootView.findViewById(R.id.terms_text).setOnClickListener(this);

            // The history decides the first view. With any saved account the list is shown and the
            // new-account options are hidden. add_account_button switches to the options without
            // removing anything from history.
            ArrayList<UserInfo> list=LoginManager.getInstance().getLoginHistory(activity);
            if (list != null && list.size() >0) {
                // Display all saved accounts to login or option to log in to new account
                rootView.findViewById(R.id.new_account_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.saved_accounts_container).setVisibility(View.VISIBLE);
                savedAccountsLayout = (LinearLayout) rootView.findViewById(R.id.saved_accounts_list);
                showSavedAccounts(savedAccountsLayout);
                rootView.findViewById(R.id.add_account_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rootView.findViewById(R.id.new_account_layout).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.saved_accounts_container).setVisibility(View.GONE);
                    }
                });
            } else {
                rootView.findViewById(R.id.new_account_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.saved_accounts_container).setVisibility(View.GONE);
            }


            // A title appears only when the current login intent maps to one in getIntentTitle;
            // otherwise intent_title_text keeps the visibility set by the layout.
            String title = getIntentTitle();
            if (!TextUtils.isEmpty(title)) {
                if (rootView.findViewById(R.id.intent_title_text) != null) {
                    ((View)rootView.findViewById(R.id.intent_title_text)).setVisibility(View.VISIBLE);
                    ((TextView)rootView.findViewById(R.id.intent_title_text)).setText(title);
                }
            }

            TextView tvTermsAndPolicy = (TextView)rootView.findViewById(R.id.terms_text)
                    ,tvClose = (TextView)rootView.findViewById(R.id.close_button), tvEmail =(TextView)rootView.findViewById(R.id.email_field)
                    ,textTitle = (TextView)rootView.findViewById(R.id.header_text), textDesc = (TextView)rootView.findViewById(R.id.sub_header_text)
                    ,textProceed = (TextView)rootView.findViewById(R.id.footer_text);

            tvClose.setOnClickListener(this);

            // The regular font is applied to the whole tree first and the semibold calls come
            // after, so the close and email views end up semibold.
            FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, rootView);
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, tvClose);
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, tvEmail);
            String termsPrivacyText = getResources().getString(R.string.terms_and_policy_text);
            final SpannableString spannableTermsPrivacy = new SpannableString(termsPrivacyText);
            // Offsets of the two link phrases in the terms text. The added 12 and 14 are the
            // lengths of "Terms of Use" and "Privacy Policy", so each span covers exactly its
            // phrase. The phrases are searched in English, so the string resource must contain
            // them verbatim.
            final int term = termsPrivacyText.indexOf("Terms of Use");
            final int term_end = termsPrivacyText.indexOf("Terms of Use") + 12;
            final int privacy = termsPrivacyText.indexOf("Privacy Policy");
            final int privacy_end = termsPrivacyText.indexOf("Privacy Policy") + 14;
            spannableTermsPrivacy.setSpan(new UnderlineSpan(), term, term_end, 0);
            spannableTermsPrivacy.setSpan(new UnderlineSpan(), privacy, privacy_end, 0);
            // Each link opens its policy page through BaseApplication.showMessage with the device
            // locale code appended, or shows the generic error when offline.
            spannableTermsPrivacy.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (Utils.isNetworkConnected()) {
                        BaseApplication.getInstance().showMessage(activity, activity.getString(R.string.terms_of_use), "https://www.policies-host.example/feeds-1.0/home/policies?type=terms&locale="+ Utils.getLocaleCode());
                    } else {
                        activity.showGenericError();
                    }
                }
            }, term, term_end, 0);
            spannableTermsPrivacy.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (Utils.isNetworkConnected()) {
                        BaseApplication.getInstance().showMessage(activity, activity.getString(R.string.privacy_policy), "https://www.policies-host.example/feeds-1.0/home/policies?type=privacy_policy&locale="+ Utils.getLocaleCode());
                    } else {
                        activity.showGenericError();
                    }
                }
            }, privacy, privacy_end, 0);
            // White is applied across the whole text, including the underlined link phrases.
            spannableTermsPrivacy.setSpan(new ForegroundColorSpan(Color.WHITE), 0, termsPrivacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod lets the ClickableSpans receive taps; without it the phrases
            // would only appear underlined.
            tvTermsAndPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            tvTermsAndPolicy.setText(spannableTermsPrivacy);
        } else if (viewMode == 2 || viewMode == 4) { // Email log in view

            rootView = inflater.inflate(R.layout.email_login_layout, container, false);

            final TextView sendButton = (TextView)rootView.findViewById(R.id.send_otp_button);

            // Prefilled when an earlier step passed an email, such as the signup dialog for an
            // unknown address or a saved OTP-email account.
            String email = getArguments().getString("email");
            if (email != null && !TextUtils.isEmpty(email)) {
                ((TextView) rootView.findViewById(R.id.email_field)).setText(email);
            }

            ((EditText)rootView.findViewById(R.id.email_field)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // IME_ACTION_NEXT triggers the send button. Returning false leaves the
                    // keyboard's default action handling in place.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        onClick(sendButton);
                    }
                    return false;
                }
            });

            ((TextView) rootView.findViewById(R.id.title_text)).setText(getString(viewMode == 2 ? R.string.email_login_title : R.string.update_email_title));
            // The title tells login (mode 2) apart from email update (mode 4); both go through the
            // same send_otp branch when clicked.
            sendButton.setOnClickListener(this);
        } else if ( viewMode == 3|| viewMode ==5 ||viewMode ==8) { // OTP verification view
            // One OTP layout serves modes 3, 5 and 8; the verify branch in handleActionClick picks
            // the request from viewMode.
            rootView = inflater.inflate(R.layout.otp_layout, container, false);
            final TextView verifyButton = (TextView)rootView.findViewById(R.id.verify_button);
            ((View)rootView.findViewById(R.id.otp_input)).requestFocus();
            ((TextView)rootView.findViewById(R.id.otp_message_text)).setText(String.format(getString(R.string.otp_sent_to_format), getArguments().getString("email")));
            FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, rootView.findViewById(R.id.otp_message_text));
            FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, rootView.findViewById(R.id.otp_footer_text));
            ((EditText)rootView.findViewById(R.id.otp_input)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Either DONE or NEXT on the keyboard submits the OTP through the verify
                    // branch.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                        onClick(verifyButton);
                    }
                    return false;
                }
            });
            verifyButton.setOnClickListener(this);
        }  else if (viewMode == 6) { // Mobile log in view

            // On the mobile screen only IME_ACTION_DONE submits; both it and next_button lead to
            // checkMobileRegistered.
            rootView = inflater.inflate(R.layout.mobile_login_layout, container, false);
            final TextView nextButton = (TextView)rootView.findViewById(R.id.next_button);
            nextButton.setOnClickListener(this);

            EditText etInput;
            etInput = (EditText)rootView.findViewById(R.id.email_field);
            etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onClick(nextButton);
                    }
                    return false;
                }
            });
        } else {
            // Fallback for mode 1 and any unlisted mode: username and password login.
            rootView = inflater.inflate(R.layout.password_login_layout, container, false);
            final TextView loginButton = (TextView)rootView.findViewById(R.id.login_button);
            loginButton.setOnClickListener(this);
            rootView.findViewById(R.id.continue_button).setOnClickListener(this);
            rootView.findViewById(R.id.toggle_password_icon).setOnClickListener(this);
            // The password starts hidden, with the toggle icon set to match.
            PasswordFieldHelper.hidePassword((EditText)rootView.findViewById(R.id.password_field), (ImageView)rootView.findViewById(R.id.toggle_password_icon));
            FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, rootView);
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, loginButton);
            ((EditText)rootView.findViewById(R.id.password_field)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // DONE in the password field acts like pressing login_button.
                        onClick(rootView.findViewById(R.id.login_button));
                    }
                    return false;
                }
            });
            // param prefills the username; onModelAdded sets it for saved username and email
            // accounts. param1 restores the UserExist that later screens receive from this
            // instance.
            if (arguments != null) {
                String username = arguments.getString("param");
                userExist = (UserExist)arguments.getSerializable("param1");
                ((EditText)rootView.findViewById(R.id.email_field)).setText(username);
            }
        }

        // The null check lets layouts without a back_button skip this registration.
        if (rootView.findViewById(R.id.back_button) != null) {
            rootView.findViewById(R.id.back_button).setOnClickListener(this);
        }

        return rootView;
    }

    /**
     * Rebuilds the saved-account cards from scratch on each call, so it also serves as the refresh
     * after a removal. With an empty history it falls back to the new-account view and shows
     * terms_text. Each card gets its own UserListAdapter with this fragment as the ModelCallback.
     * Each also gets zero width and a weight of 1, so the cards share the layout's width equally.
     */
    private void showSavedAccounts(final LinearLayout savedAccountsLayout) {
        savedAccountsLayout.removeAllViews();
        ArrayList<UserInfo> list=LoginManager.getInstance().getLoginHistory(activity);
        if (list==null||list.size()<=0){
            rootView.findViewById(R.id.new_account_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.saved_accounts_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.terms_text).setVisibility(View.VISIBLE);
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        // At most three saved accounts are shown
        for (int i = 0; i< (list.size()>3?3: list.size()); i++) {
            RecyclerView.ViewHolder holder = new UserListAdapter.ViewHolder(new UserListAdapter(activity, this));
            ((BaseCardView)holder.itemView).bindItem(i, (Base) LoginManager.getInstance().getLoginHistory(activity).get(i),holder);
            holder.itemView.setLayoutParams(params);
            savedAccountsLayout.addView(holder.itemView);
        }
    }

    /**
     * Reads and trims the email field of the current view; only the send_otp branch calls it.
     */
    private boolean isEmailInput() {
        return RequestSigner.isEmailAddressValid(((EditText) getView().findViewById(R.id.email_field)).getText().toString().trim());
    }

    /**
     * The signup offer for an unknown email goes through the shared dialog with isNumber false.
     * Its positive button opens the email OTP screen prefilled with that address.
     */
    public void offerEmailSignup(final String email) {
        showAccountDialog(email, false);
    }

    /**
     * isNumber picks both the message and the positive action. False attaches a mode-2 email
     * fragment with the input prefilled; true only calls onBackPressed. Cancel does nothing beyond
     * the dialog's default dismissal.
     */
    public void showAccountDialog(final String input, final boolean isNumber){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.dialog_theme);
        builder.setMessage(isNumber?activity.getString(R.string.account_not_registered_message):activity.getString(R.string.account_not_found_message));
        builder.setPositiveButton(activity.getResources().getString(R.string.login_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(!isNumber) {
                    LoginFragment loginFragment = new LoginFragment();
                    Bundle args = new Bundle();
                    args.putString("email", input);
                    args.putInt("VIEW_MODE", 2);
                    args.putSerializable("param1",userExist);
                    loginFragment.setArguments(args);
                    activity.attachFragment(loginFragment);

                }else{
                    activity.onBackPressed();
                }
            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.create().show();
    }


    /**
     * Maps the login intent name from LoginManager to a title by comparing it case-insensitively
     * with the LoginIntentType names. START_PURCHASE and LINK_PURCHASE share one title, and an
     * unmatched or null intent returns null.
     */
    public String getIntentTitle() {
        String title = null;
        String loginIntent = LoginManager.getInstance().getLoginIntent();
        if (Constants.LoginIntentType.STORE_CARD.name().equalsIgnoreCase(loginIntent)) {
            title = BaseApplication.getInstance().getString(R.string.store_card_title);
        } else if (Constants.LoginIntentType.UPGRADE_PREMIUM.name().equalsIgnoreCase(loginIntent)) {
            title = BaseApplication.getInstance().getString(R.string.upgrade_premium_title);
        } else if (Constants.LoginIntentType.START_PURCHASE.name().equalsIgnoreCase(loginIntent)) {
            title = BaseApplication.getInstance().getString(R.string.purchase_title);
        } else if (Constants.LoginIntentType.LINK_PURCHASE.name().equalsIgnoreCase(loginIntent)) {
            title = BaseApplication.getInstance().getString(R.string.purchase_title);
        } else if (Constants.LoginIntentType.RESTORE_PURCHASE.name().equalsIgnoreCase(loginIntent)) {
            title = BaseApplication.getInstance().getString(R.string.restore_purchase_title);
        }
        return title;
    }

    /**
     * Drops the message without showing anything when the fragment is detached or the activity is
     * inactive. This guards against network callbacks that answer after the screen is gone.
     */
    public void showErrorDialog(String message) {
        if (getActivity() == null || !activity.isActivityActive() || !isAdded()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialog_theme);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Login result from LoginManager. Only type 1 is acted on here: it opens SignUpFragment
     * prefilled with the user's name, email and system reference key. Any other type just clears
     * the loading dialog.
     */
    @Override
    public void onLoginInfo(UserInfo user, int type) {
        activity.dismissLoadingDialog();
        if (type == 1) {
            SignUpFragment signUpFragment = new SignUpFragment();
            Bundle args = new Bundle();
            args.putString("SIGNUP_NAME", user.getName());
            args.putString("SIGNUP_EMAIL", user.getEmail());
            args.putString("SIGNUP_SYSTEM_REF_KEY", user.getSystemRefKey());
            signUpFragment.setArguments(args);
            activity.attachFragment(signUpFragment);
        }
    }

    /**
     * Body for the mode-8 forgot-password check, with the email and the OTP under the email and
     * otp keys.
     */
    private String buildSignupOtpJson(String login_value, String otp,String password) {
        JsonObject json = new JsonObject();
        json.addProperty("email", login_value);
        json.addProperty("otp", otp);
        return json.toString();
    }

    /**
     * Body for requesting an OTP: the email plus a type of UPDATE_EMAIL_OTP in mode 4 and
     * LOGIN_OTP otherwise. It must be called on the fragment whose viewMode matches the screen
     * shown.
     */
    private String buildOtpRequestJson(String login_value) {
        JsonObject json = new JsonObject();
        json.addProperty("email", login_value);
        json.addProperty("type", viewMode == 4 ? "UPDATE_EMAIL_OTP" : "LOGIN_OTP");
        return json.toString();
    }

    /**
     * Body shared by the login OTP check and the email-update check, with the email and the
     * entered OTP.
     */
    private String buildEmailOtpJson(String login_value, String otp) {
        JsonObject json = new JsonObject();
        json.addProperty("email", login_value);
        json.addProperty("otp", otp);
        return json.toString();
    }

    /**
     * Tries the phone check, then email, then alphanumeric, and returns the first match. The order
     * matters when input passes more than one check: a digits-only string the phone check accepts
     * becomes MOBILE, even if it is also alphanumeric. Null means no mode fits, and the lookup
     * paths then show an input error instead of calling the server.
     */
    private LoginManager.LoginMode detectLoginMode(final String input) {
        if (RequestSigner.isPhoneValid(input)) {
            return LoginManager.LoginMode.MOBILE;
        }

        if (RequestSigner.isEmailAddressValid(input)) {
            return LoginManager.LoginMode.EMAIL;
        }
        if (RequestSigner.isAlphanumericValid(input)) {
            return LoginManager.LoginMode.USERNAME;
        }
        return null;
    }

    /**
     * As the LoginListener, drives the shared loading dialog: true shows it with the given
     * message, and false dismisses it whatever message is passed.
     */
    @Override
    public void showLoading(boolean isLoading, String message) {
        if (isLoading) {
            activity.showLoadingDialog(Boolean.valueOf(true), message);
        } else {
            activity.dismissLoadingDialog();
        }
    }

    /**
     * A finished login or update. RESULT_OK is set only when LoginActivity was started for a
     * result, but the activity always finishes. The cast requires the host to be a LoginActivity.
     */
    @Override
    public void onUserUpdated(UserInfo user) {
        activity.dismissLoadingDialog();
        if (((LoginActivity) activity).isLoginWithResult()) {
            activity.setResult(Activity.RESULT_OK);
        }
        activity.finish();
    }


    /**
     * Turns a chosen saved account into the flow it was created with. A stored mode of -1 is
     * derived from the user's account flags. A known mode is normalized, folding MOBILE into
     * ACCOUNTKIT_MOBILE and ACCOUNTKIT_EMAIL into EMAIL_GENERATE_OTP. Models that are not
     * UserInfo, and accounts whose mode stays -1, do nothing.
     */
    @Override
    public void onModelAdded(Base model) {
        if (model != null && model instanceof UserInfo) {

            int loginMode = ((UserInfo)model).getLoginMode();
            // Flag order decides for users with several linked accounts: Facebook wins over
            // Google, then AccountKit mobile, AccountKit email and plain email.
            if (loginMode == -1) {
                if (((UserInfo)model).getUser().isFacebook()) {
                    loginMode = LoginManager.LoginMode.FACEBOOK.ordinal();
                } else if (((UserInfo)model).getUser().isGoogle()) {
                    loginMode = LoginManager.LoginMode.GOOGLE.ordinal();
                } else if (((UserInfo)model).getUser().isAccountKitMobile()) {
                    loginMode = LoginManager.LoginMode.ACCOUNTKIT_MOBILE.ordinal();
                } else if (((UserInfo)model).getUser().isAccountKitEmail()) {
                    loginMode = LoginManager.LoginMode.ACCOUNTKIT_EMAIL.ordinal();
                } else if (((UserInfo)model).getUser().isEmail()) {
                    loginMode = LoginManager.LoginMode.EMAIL_GENERATE_OTP.ordinal();
                }
            } else if (loginMode == LoginManager.LoginMode.GOOGLE.ordinal()) {
                loginMode = LoginManager.LoginMode.GOOGLE.ordinal();
            } else if (loginMode == LoginManager.LoginMode.FACEBOOK.ordinal()) {
                loginMode = LoginManager.LoginMode.FACEBOOK.ordinal();
            } else if (loginMode == LoginManager.LoginMode.ACCOUNTKIT_MOBILE.ordinal() || loginMode == LoginManager.LoginMode.MOBILE.ordinal()) {
                loginMode = LoginManager.LoginMode.ACCOUNTKIT_MOBILE.ordinal();
            } else if (loginMode == LoginManager.LoginMode.USERNAME.ordinal()) {
                loginMode = LoginManager.LoginMode.USERNAME.ordinal();
            } else if (loginMode == LoginManager.LoginMode.EMAIL.ordinal()) {
                loginMode = LoginManager.LoginMode.EMAIL.ordinal();
            } else if (loginMode == LoginManager.LoginMode.ACCOUNTKIT_EMAIL.ordinal() || loginMode == LoginManager.LoginMode.EMAIL_GENERATE_OTP.ordinal()) {
                loginMode = LoginManager.LoginMode.EMAIL_GENERATE_OTP.ordinal();
            }

            if (loginMode != -1) {
                switch (LoginManager.LoginMode.values()[loginMode]) {
                    // Username-style accounts reopen the password screen in mode 1, with the
                    // stored username prefilled.
                    case USERNAME:
                    case SIGNUP:
                    case PASSWORD: {
                        if (!Utils.isNetworkConnected()) {
                            activity.showGenericError();
                            return;
                        }
                        LoginFragment loginFragment1 = new LoginFragment();
                        Bundle args = new Bundle();
                        args.putString("param", ((UserInfo)model).getUsername());
                        args.putInt("VIEW_MODE", 1);
                        args.putSerializable("param1",userExist);
                        loginFragment1.setArguments(args);
                        activity.attachFragment(loginFragment1);
                        return;
                    }
                    // Social accounts replay the matching login button through handleActionClick,
                    // which makes its own connectivity check.
                    case FACEBOOK: {
                        handleActionClick(null, R.id.facebook_button);
                        return;
                    }
                    case GOOGLE: {
                        handleActionClick(null, R.id.google_button);
                        return;
                    }
                    // Email accounts also open the password screen, prefilled with the stored
                    // email instead of the username.
                    case EMAIL: {
                        if (!Utils.isNetworkConnected()) {
                            activity.showGenericError();
                            return;
                        }
                        LoginFragment loginFragment = new LoginFragment();
                        Bundle args = new Bundle();
                        args.putString("param", ((UserInfo)model).getEmail());
                        args.putInt("VIEW_MODE", 1);
                        args.putSerializable("param1",userExist);
                        loginFragment.setArguments(args);
                        activity.attachFragment(loginFragment);
                        return;
                    }
                    // Mobile accounts open the mobile-number screen; after normalization a stored
                    // MOBILE arrives here as ACCOUNTKIT_MOBILE.
                    case ACCOUNTKIT_MOBILE:
                    case MOBILE: {
                        handleActionClick(null, R.id.mobile_login_button);
                       return;
                    }
                    // OTP-email accounts open the email screen in mode 2, with the stored email
                    // prefilled for sending a new OTP.
                    case EMAIL_GENERATE_OTP:
                    case ACCOUNTKIT_EMAIL: {
                        if (!Utils.isNetworkConnected()) {
                            activity.showGenericError();
                            return;
                        }
                        LoginFragment loginFragment = new LoginFragment();
                        Bundle args = new Bundle();
                        args.putString("param", ((UserInfo)model).getUsername());
                        args.putInt("VIEW_MODE", 2);
                        args.putString("email",((UserInfo)model).getEmail());
                        args.putSerializable("param1",userExist);
                        loginFragment.setArguments(args);
                        activity.attachFragment(loginFragment);
                        return;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Removes the account from history and uses the returned count of accounts left. If any
     * remain, the cards are redrawn; if none remain, the new-account options come back.
     */
    @Override
    public void onModelRemoved(Base mode) {
        if (mode != null) {
            int modelsLeft = LoginManager.getInstance().removeFromHistory(activity, ((UserInfo)mode));
            if (modelsLeft>0) {
                showSavedAccounts(savedAccountsLayout);
            } else {
                rootView.findViewById(R.id.new_account_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.saved_accounts_container).setVisibility(View.GONE);
            }
        }
    }

    /**
     * LoginListener error: clears the loading dialog and shows the message as a plain error, not
     * in the dialog that the OTP callbacks use.
     */
    @Override
    public void onError(String message) {
        activity.dismissLoadingDialog();
        activity.showErrorMessage(message);
    }
}
