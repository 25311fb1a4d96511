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
import res.ResId;
import res.ResLayout;
import res.ResString;
import res.ResStyle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class renders every login step. VIEW_MODE picks the layout: 0 shows the options, 2 or 4
 * email entry (4 updates the email), 3, 5 or 8 the OTP screen, 6 mobile entry, and any other value
 * the username and password screen. Moving to the next step pushes a new LoginFragment with a
 * different VIEW_MODE.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener,LoginManager.LoginListener, ModelCallback {

    // Selects the layout shown; read from the VIEW_MODE argument
    private int viewMode=0;
    /**
     * The view inflated for the current mode. Handlers look up fields in it, so a field only
     * exists if that mode's layout has it.
     */
    private View rootView8;
    private LinearLayout savedAccountsLayout;
    /**
     * Set only in the username and password layout, from the "param1" argument. It is forwarded as
     * "param1" to each fragment pushed from here, and may be null.
     */
    private UserExist userExist;
    @Override
    public void onClick(View v) {
        handleActionClick(v, v.getId());
    }

    /**
     * v is only read by the password toggle branch. The other branches go by id, which lets
     * onModelAdded call this with a null view.
     */
    private void handleActionClick(final View v, final int id) {
        if (id == ResId.facebookButton) {
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            LoginManager.getInstance().startLogin(LoginManager.LoginRequest.create(LoginManager.LoginMode.FACEBOOK).withActivity(getActivity()).withListener(this));
        } else if (id == ResId.googleButton) {
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            LoginManager.getInstance().startLogin(LoginManager.LoginRequest.create(LoginManager.LoginMode.GOOGLE).withActivity(getActivity()).withListener(this));
        } else if (id == ResId.mobileLoginButton) {
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            LoginFragment loginFragment = new LoginFragment();
            Bundle args = new Bundle();
            args.putInt("VIEW_MODE", 6);
            args.putSerializable("param1",userExist);
            loginFragment.setArguments(args);
            activity.attachFragment(loginFragment);
        } else if (id == ResId.emailLoginButton) {
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            LoginFragment loginFragment = new LoginFragment();
            Bundle args = new Bundle();
            args.putInt("VIEW_MODE", 2);
            args.putSerializable("param1",userExist);
            loginFragment.setArguments(args);
            activity.attachFragment(loginFragment);
        } else if (id == ResId.nextButton ) {
            // Mobile OTP/Login flow
            checkMobileRegistered();
        } else if (id == ResId.verifyButton) {
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            LoginManager.LoginRequest request = LoginManager.LoginRequest.create(LoginManager.LoginMode.EMAIL_VERIFY_OTP).withListener(this).withActivity(activity);
            final String email = ((EditText) getView().findViewById(ResId.emailField)).getText().toString().trim();
            request.withExtra("email", email);
            request.withActivity(getActivity()).withListener(this);


            // Mode 5 verifies an email update, reached from mode 4. Mode 8 verifies a
            // forgot-password OTP. Any other OTP mode verifies a login OTP. In all three the email
            // comes from the arguments, not from a field.
            if(viewMode==5){
                activity.showLoadingDialog(true, activity.getResources().getString(ResString.loadingMessage));
                LoginManager.getInstance().updateEmail(request,buildEmailOtpJson(getArguments().getString("email"),((PinView) getView().findViewById(ResId.otpInput)).getText().toString()), new LoginManager.OtpCallback() {
                    @Override
                    public void onVerified() {
                        activity.dismissLoadingDialog();
                        final View view = getView().findViewById(ResId.otpInput);
                        if (view != null) {
                            Utils.hideKeyboard(activity, view);
                        }
                        Toast.makeText(activity, activity.getString(ResString.emailVerifiedMessage), Toast.LENGTH_SHORT).show();
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }

                    @Override
                    public void onError(String message) {
                        activity.dismissLoadingDialog();
                        showErrorDialog(message);
                    }
                }, new LoginManager.LoginListener() {
                    // This listener only clears the loading dialog, whatever the callback.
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
                activity.showLoadingDialog(true, activity.getResources().getString(ResString.loadingMessage));
                LoginManager.getInstance().verifyForgotPasswordOtp(request,buildSignupOtpJson(getArguments().getString("email"),((PinView) getView().findViewById(ResId.otpInput)).getText().toString(),getArguments().getString("username")),new LoginManager.TokenCallback() {
                    @Override
                    public void onTokenReceived(String token) {
                        activity.dismissLoadingDialog();
                        final View view = getView().findViewById(ResId.otpInput);
                        if (view != null) {
                            Utils.hideKeyboard(activity, view);
                        }
                        // In the "isNonLogin" case, the token and login id are handed to
                        // LoginFragment2 as PASSWORD_JSON. Otherwise the token and email are
                        // returned to the caller through the activity result.
                        if(getArguments()!=null&&getArguments().getBoolean("isNonLogin",false)) {
                            LoginFragment2 loginFragment1 = new LoginFragment2();
                            Bundle args = new Bundle();

                            try {
                                JSONObject json = new JSONObject();

                                json.accumulate("loginType", detectLoginMode(getArguments().getString("username")));
                                json.accumulate("loginValue", getArguments().getString("username"));
                                json.accumulate("token", token);
                                json.accumulate("email", getArguments().getString("email"));
                                args.putString("PASSWORD_JSON", json.toString());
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
                activity.showLoadingDialog(true, activity.getResources().getString(ResString.loadingMessage));
                LoginManager.getInstance().verifyOtp(request,buildEmailOtpJson(getArguments().getString("email"),((EditText) getView().findViewById(ResId.otpInput)).getText().toString()), new LoginManager.OtpCallback() {
                    @Override
                    public void onVerified() {
                        activity.dismissLoadingDialog();
                        final View view = getView().findViewById(ResId.otpInput);
                        if (view != null) {
                            Utils.hideKeyboard(activity, view);
                        }
                        LoginFragment loginFragment1 = new LoginFragment();
                        Bundle args = new Bundle();
                        args.putInt("VIEW_MODE", 3);
                        String userPhoneNumber=((EditText) getView().findViewById(ResId.emailField)).getText().toString();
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
        } else if (id == ResId.sendOtpButton) {
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            if (isEmailInput()) {
                LoginManager.LoginRequest request = LoginManager.LoginRequest.create(LoginManager.LoginMode.EMAIL_GENERATE_OTP).withListener(this).withActivity(activity);
                final String email = ((EditText) getView().findViewById(ResId.emailField)).getText().toString().trim();
                request.withExtra("email", email);
                request.withActivity(getActivity()).withListener(this);
                activity.showLoadingDialog(true, activity.getResources().getString(ResString.loadingMessage));
                LoginManager.getInstance().sendOtp(request,buildOtpRequestJson(((EditText) getView().findViewById(ResId.emailField)).getText().toString().trim()), new LoginManager.OtpCallback() {
                    @Override
                    public void onVerified() {
                        activity.dismissLoadingDialog();
                        // The OTP response can arrive after the activity has left the foreground.
                        // Navigation happens only while it is still active.
                        if(activity.isActivityActive()) {
                            LoginFragment loginFragment1 = new LoginFragment();
                            Bundle args = new Bundle();
                            // The email-update flow (4) continues to its own OTP mode (5). Email
                            // login (2) continues to 3. buildOtpRequestJson makes the same choice
                            // for the request type.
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
                activity.showErrorMessage(activity.getResources().getString(ResString.invalidEmailMessage));
            }
        } else if (id == ResId.signupButton) {
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            LoginFragment loginFragment1 = new LoginFragment();
            Bundle args = new Bundle();
            args.putInt("VIEW_MODE", 1);
            args.putSerializable("param1",userExist);
            loginFragment1.setArguments(args);
            activity.attachFragment(loginFragment1);
        } else if (id == ResId.signupButton) {
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            LoginFragment loginFragment1 = new LoginFragment();
            Bundle args = new Bundle();
            args.putInt("VIEW_MODE", 1);
            loginFragment1.setArguments(args);
            activity.attachFragment(loginFragment1);
        } else if (id == ResId.closeButton) {
            activity.finish();
        } else if (id == ResId.loginButton) {
            // Username/password login flow
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            final EditText edtUsername = (EditText) rootView8.findViewById(ResId.emailField);
            final EditText edtPassword = (EditText) rootView8.findViewById(ResId.passwordField);
            final Editable editableUsername = edtUsername.getText();
            final Editable editablePassword = edtPassword.getText();

            // Empty username falls through to the invalid input message at the end of this branch.
            // The username is trimmed, the password is not.
            if (!TextUtils.isEmpty(editableUsername)) {
                final String input = editableUsername.toString().trim();
                if (TextUtils.isEmpty(editablePassword)) {
                    activity.showErrorMessage(activity.getResources().getString(ResString.passwordRequiredMessage));
                    return;
                }
                final LoginManager.LoginMode mode = detectLoginMode(input);
                if (mode != null) {
                    activity.showLoadingDialog(true, activity.getResources().getString(ResString.loadingMessage));
                    LoginApi.checkUserExists(mode.toString(), input, new Response.Listener<UserExist>() {
                        @Override
                        public void onResponse(UserExist response) {
                            activity.dismissLoadingDialog();
                            final UserExist result = response;
                            // The response's message and auth token fields are reused to carry the
                            // detected mode name and the typed id.
                            result.setMessage(mode.toString());
                            result.setAuthToken(input);
                            // Status 2000 is treated as success. Any other code shows the server's
                            // description instead.
                            if (result.getStatusCode() == 2000) {
                                if (result.isUserExist()) {
                                    // Start normal login flow with username and password
                                    LoginManager.LoginRequest request = LoginManager.LoginRequest.create(mode).withListener(LoginFragment.this).withActivity(activity);
                                    // editablePassword is the field's live buffer. It is read when
                                    // the response arrives, not when the button was clicked.
                                    LoginManager.getInstance().startOtpLogin(request, input, editablePassword.toString());
                                } else if (mode == LoginManager.LoginMode.EMAIL) {
                                    // Offer email signup flow for new email id
                                    offerEmailSignup(input);
                                } else {
                                    activity.showErrorMessage(activity.getResources().getString(ResString.userNotRegisteredMessage));
                                }
                                return;
                            }
                            activity.showErrorMessage(result.getDescription());
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            activity.dismissLoadingDialog();
                            activity.showErrorMessage(activity.getResources().getString(ResString.networkErrorMessage));
                        }
                    });
                    return;
                } else {
                    activity.showErrorMessage(activity.getResources().getString(ResString.invalidInputMessage));
                    return;
                }
            }
            activity.showErrorMessage(activity.getResources().getString(ResString.invalidInputMessage));
        } else if (id == ResId.continueButton) {
            // Check the entered user before asking for a password
            if (!Utils.isNetworkConnected()) {
                activity.showGenericError();
                return;
            }
            final EditText edtUsername = (EditText) rootView8.findViewById(ResId.emailField);
            final Editable editableUsername = edtUsername.getText();
            if (TextUtils.isEmpty(editableUsername)) {
                activity.showErrorMessage(activity.getResources().getString(ResString.invalidInputMessage));
            } else {
                // The username is not trimmed here, unlike the login button branch.
                final LoginManager.LoginMode mode = detectLoginMode(editableUsername.toString());
                if (mode != null) {
                    activity.showLoadingDialog(true, activity.getResources().getString(ResString.loadingMessage));
                    LoginApi.checkUserExists(mode.toString(), editableUsername.toString(), new Response.Listener<UserExist>() {
                        @Override
                        public void onResponse(UserExist response) {
                            activity.dismissLoadingDialog();
                            final UserExist result = response;
                            result.setMessage(mode.toString());
                            // editableUsername is the live field buffer. This and the reads below
                            // reflect the field at response time, which may differ from the value
                            // that was checked.
                            result.setAuthToken(editableUsername.toString());
                            if (result.getStatusCode() == 2000) {
                                // An unknown email offers signup. An unknown phone or username
                                // shows an error. An existing user moves on to the password page
                                // with the full response.
                                if (!result.isUserExist()) {
                                    if (mode == LoginManager.LoginMode.EMAIL) {
                                        // Offer email signup flow for new login id
                                        offerEmailSignup(editableUsername.toString());
                                        return;
                                    }
                                    activity.showErrorMessage(activity.getResources().getString(ResString.userNotRegisteredMessage));
                                } else {
                                    // Start flow with password enter page for already existing users
                                    LoginFragment2 lf2 = new LoginFragment2();
                                    Bundle args1 = new Bundle();
                                    args1.putSerializable("param1",result);
                                    args1.putString("username",editableUsername.toString());
                                    lf2.setArguments(args1);
                                    activity.attachFragment(lf2);
                                }
                            } else {
                                activity.showErrorMessage(result.getDescription());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            activity.dismissLoadingDialog();
                            activity.showErrorMessage(activity.getResources().getString(ResString.networkErrorMessage));
                        }
                    });
                } else {
                    activity.showErrorMessage(activity.getResources().getString(ResString.invalidInputMessage));
                }
            }
        } else if (id == ResId.togglePasswordIcon) {
            EditText passwordEditText = (EditText) rootView8.findViewById(ResId.passwordField);
            PasswordFieldHelper.togglePasswordVisibility(passwordEditText, (ImageView)v);
        } else if (id == ResId.backButton) {
            onBackClicked(rootView8);
        }
    }

    /**
     * The lookup runs on the trimmed field text. A new mobile number gets the account dialog, any
     * other unregistered id shows an error, and a non-2000 status shows the server description.
     */
    private void checkMobileRegistered() {
        final String input = ((TextView) getView().findViewById(ResId.emailField)).getText().toString().trim();
        final LoginManager.LoginMode mode = detectLoginMode(input);
        if (mode != null) {
            activity.showLoadingDialog(true, activity.getResources().getString(ResString.loadingMessage));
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
                            activity.showErrorMessage(activity.getResources().getString(ResString.accountNotRegisteredMessage));
                        }
                    } else {
                        activity.showErrorMessage(result.getDescription());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    activity.dismissLoadingDialog();
                    activity.showErrorMessage(activity.getResources().getString(ResString.networkErrorMessage));
                }
            });
            return;
        }
        // Reached when detectLoginMode returns null, which also covers an empty field.
        activity.showErrorMessage(activity.getResources().getString(ResString.inputRequiredMessage));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without arguments viewMode stays 0, the login options screen.
        Bundle arguments = getArguments();
        if (arguments != null) {
            viewMode = arguments.getInt("VIEW_MODE", 0);
        }

        if (viewMode == 0) {
            rootView8 = inflater.inflate(ResLayout.loginOptionsLayout, container, false);

            rootView8.findViewById(ResId.facebookButton).setOnClickListener(this);
            rootView8.findViewById(ResId.googleButton).setOnClickListener(this);
            rootView8.findViewById(ResId.signupButton).setOnClickListener(this);
            rootView8.findViewById(ResId.mobileLoginButton).setOnClickListener(this);
            rootView8.findViewById(ResId.emailLoginButton).setOnClickListener(this);
            rootView8.findViewById(ResId.termsText).setOnClickListener(this);

            ArrayList<UserInfo> list=LoginManager.getInstance().getLoginHistory(activity);
            // With saved accounts, those cards are shown first. "Add account" switches to the new
            // account options.
            if (list != null && list.size() >0) {
                // Display all saved accounts to login or option to log in to new account
                rootView8.findViewById(ResId.newAccountLayout).setVisibility(View.GONE);
                rootView8.findViewById(ResId.savedAccountsContainer).setVisibility(View.VISIBLE);
                savedAccountsLayout = (LinearLayout) rootView8.findViewById(ResId.savedAccountsList);
                showSavedAccounts(savedAccountsLayout);
                rootView8.findViewById(ResId.addAccountButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rootView8.findViewById(ResId.newAccountLayout).setVisibility(View.VISIBLE);
                        rootView8.findViewById(ResId.savedAccountsContainer).setVisibility(View.GONE);
                    }
                });
            } else {
                rootView8.findViewById(ResId.newAccountLayout).setVisibility(View.VISIBLE);
                rootView8.findViewById(ResId.savedAccountsContainer).setVisibility(View.GONE);
            }


            String title = getIntentTitle();
            if (!TextUtils.isEmpty(title)) {
                if (rootView8.findViewById(ResId.intentTitleText) != null) {
                    ((View)rootView8.findViewById(ResId.intentTitleText)).setVisibility(View.VISIBLE);
                    ((TextView)rootView8.findViewById(ResId.intentTitleText)).setText(title);
                }
            }

            TextView tvTermsAndPolicy = (TextView)rootView8.findViewById(ResId.termsText)
                    ,tvClose = (TextView)rootView8.findViewById(ResId.closeButton), tvEmail =(TextView)rootView8.findViewById(ResId.emailField)
                    ,textTitle = (TextView)rootView8.findViewById(ResId.headerText), textDesc = (TextView)rootView8.findViewById(ResId.subHeaderText)
                    ,textProceed = (TextView)rootView8.findViewById(ResId.footerText);

            tvClose.setOnClickListener(this);

            FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, rootView8);
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, tvClose);
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, tvEmail);
            String termsPrivacyText = getResources().getString(ResString.termsAndPolicyText);
            final SpannableString spannableTermsPrivacy = new SpannableString(termsPrivacyText);
            // The text must contain "Terms of Use" and "Privacy Policy" word for word. If either
            // phrase is missing, indexOf returns -1 and the setSpan calls below throw. The offsets
            // 12 and 14 are the lengths of the two phrases, so for example a match at index 30
            // spans 30 to 42.
            final int term = termsPrivacyText.indexOf("Terms of Use");
            final int term_end = termsPrivacyText.indexOf("Terms of Use") + 12;
            final int privacy = termsPrivacyText.indexOf("Privacy Policy");
            final int privacy_end = termsPrivacyText.indexOf("Privacy Policy") + 14;
            spannableTermsPrivacy.setSpan(new UnderlineSpan(), term, term_end, 0);
            spannableTermsPrivacy.setSpan(new UnderlineSpan(), privacy, privacy_end, 0);
            spannableTermsPrivacy.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (Utils.isNetworkConnected()) {
                        BaseApplication.getInstance().showMessage(activity, activity.getString(ResString.termsOfUse), "https://www.policies-host.example/feeds-1.0/home/policies?type=terms&locale="+ Utils.getLocaleCode());
                    } else {
                        activity.showGenericError();
                    }
                }
            }, term, term_end, 0);
            spannableTermsPrivacy.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (Utils.isNetworkConnected()) {
                        BaseApplication.getInstance().showMessage(activity, activity.getString(ResString.privacyPolicy), "https://www.policies-host.example/feeds-1.0/home/policies?type=privacy_policy&locale="+ Utils.getLocaleCode());
                    } else {
                        activity.showGenericError();
                    }
                }
            }, privacy, privacy_end, 0);
            spannableTermsPrivacy.setSpan(new ForegroundColorSpan(Color.WHITE), 0, termsPrivacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            tvTermsAndPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            tvTermsAndPolicy.setText(spannableTermsPrivacy);
        } else if (viewMode == 2 || viewMode == 4) { // Email log in view

            rootView8 = inflater.inflate(ResLayout.emailLoginLayout, container, false);

            final TextView sendButton = (TextView)rootView8.findViewById(ResId.sendOtpButton);

            // Modes 2 and 4 are only pushed with arguments set, so getArguments() is not null
            // here.
            String email = getArguments().getString("email");
            if (email != null && !TextUtils.isEmpty(email)) {
                ((TextView) rootView8.findViewById(ResId.emailField)).setText(email);
            }

            ((EditText)rootView8.findViewById(ResId.emailField)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning false lets the keyboard's default action run as well as the send.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        onClick(sendButton);
                    }
                    return false;
                }
            });

            ((TextView) rootView8.findViewById(ResId.titleText)).setText(getString(viewMode == 2 ? ResString.emailLoginTitle : ResString.updateEmailTitle));
            sendButton.setOnClickListener(this);
        } else if ( viewMode == 3|| viewMode ==5 ||viewMode ==8) { // OTP verification view
            // The OTP screen's text names the address from the "email" argument.
            rootView8 = inflater.inflate(ResLayout.otpLayout, container, false);
            final TextView verifyButton = (TextView)rootView8.findViewById(ResId.verifyButton);
            ((View)rootView8.findViewById(ResId.otpInput)).requestFocus();
            ((TextView)rootView8.findViewById(ResId.otpMessageText)).setText(String.format(getString(ResString.otpSentToFormat), getArguments().getString("email")));
            FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, rootView8.findViewById(ResId.otpMessageText));
            FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, rootView8.findViewById(ResId.otpFooterText));
            ((EditText)rootView8.findViewById(ResId.otpInput)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                        onClick(verifyButton);
                    }
                    return false;
                }
            });
            verifyButton.setOnClickListener(this);
        }  else if (viewMode == 6) { // Mobile log in view

            rootView8 = inflater.inflate(ResLayout.mobileLoginLayout, container, false);
            final TextView nextButton = (TextView)rootView8.findViewById(ResId.nextButton);
            nextButton.setOnClickListener(this);

            EditText etInput;
            etInput = (EditText)rootView8.findViewById(ResId.emailField);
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
            rootView8 = inflater.inflate(ResLayout.passwordLoginLayout, container, false);
            final TextView loginButton = (TextView)rootView8.findViewById(ResId.loginButton);
            loginButton.setOnClickListener(this);
            rootView8.findViewById(ResId.continueButton).setOnClickListener(this);
            rootView8.findViewById(ResId.togglePasswordIcon).setOnClickListener(this);
            PasswordFieldHelper.hidePassword((EditText)rootView8.findViewById(ResId.passwordField), (ImageView)rootView8.findViewById(ResId.togglePasswordIcon));
            FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, rootView8);
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, loginButton);
            ((EditText)rootView8.findViewById(ResId.passwordField)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onClick(rootView8.findViewById(ResId.loginButton));
                    }
                    return false;
                }
            });
            if (arguments != null) {
                // "param" pre-fills the username field. setText with null leaves it empty.
                String username = arguments.getString("param");
                userExist = (UserExist)arguments.getSerializable("param1");
                ((EditText)rootView8.findViewById(ResId.emailField)).setText(username);
            }
        }

        // Not every layout has a back button.
        if (rootView8.findViewById(ResId.backButton) != null) {
            rootView8.findViewById(ResId.backButton).setOnClickListener(this);
        }

        return rootView8;
    }

    /**
     * Views are cleared first, so calling this again after a removal does not duplicate cards.
     * With an empty history it falls back to the new account layout.
     */
    private void showSavedAccounts(final LinearLayout savedAccountsLayout) {
        savedAccountsLayout.removeAllViews();
        ArrayList<UserInfo> list=LoginManager.getInstance().getLoginHistory(activity);
        if (list==null||list.size()<=0){
            rootView8.findViewById(ResId.newAccountLayout).setVisibility(View.VISIBLE);
            rootView8.findViewById(ResId.savedAccountsContainer).setVisibility(View.GONE);
            rootView8.findViewById(ResId.termsText).setVisibility(View.VISIBLE);
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        // At most three saved accounts are shown
        for (int i = 0; i< (list.size()>3?3: list.size()); i++) {
            // Each card gets its own adapter with this fragment as callback. Taps and removals
            // come back through onModelAdded and onModelRemoved.
            RecyclerView.ViewHolder holder = new UserListAdapter.ViewHolder(new UserListAdapter(activity, this));
            ((BaseCardView)holder.itemView).bindItem(i, (Base) LoginManager.getInstance().getLoginHistory(activity).get(i),holder);
            holder.itemView.setLayoutParams(params);
            savedAccountsLayout.addView(holder.itemView);
        }
    }

    private boolean isEmailInput() {
        return RequestSigner.isEmailAddressValid(((EditText) getView().findViewById(ResId.emailField)).getText().toString().trim());
    }

    public void offerEmailSignup(final String email) {
        showAccountDialog(email, false);
    }

    /**
     * For a phone number, the positive button goes back. For an email, it opens the email OTP
     * screen pre-filled with that address. The negative button does nothing extra, and the dialog
     * closes on its own.
     */
    public void showAccountDialog(final String input, final boolean isNumber){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,ResStyle.dialogTheme);
        builder.setMessage(isNumber?activity.getString(ResString.accountNotRegisteredMessage):activity.getString(ResString.accountNotFoundMessage));
        builder.setPositiveButton(activity.getResources().getString(ResString.loginLabel), new DialogInterface.OnClickListener() {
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
        builder.setNegativeButton(activity.getString(ResString.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.create().show();
    }


    /**
     * Compares the stored login intent with enum names, ignoring case. Returns null when nothing
     * matches, including when no intent is stored.
     */
    public String getIntentTitle() {
        String title = null;
        String loginIntent = LoginManager.getInstance().getLoginIntent();
        if (Constants.LoginIntentType.STORE_CARD.name().equalsIgnoreCase(loginIntent)) {
            title = BaseApplication.getInstance().getString(ResString.storeCardTitle);
        } else if (Constants.LoginIntentType.UPGRADE_PREMIUM.name().equalsIgnoreCase(loginIntent)) {
            title = BaseApplication.getInstance().getString(ResString.upgradePremiumTitle);
        } else if (Constants.LoginIntentType.START_PURCHASE.name().equalsIgnoreCase(loginIntent)) {
            title = BaseApplication.getInstance().getString(ResString.purchaseTitle);
        } else if (Constants.LoginIntentType.LINK_PURCHASE.name().equalsIgnoreCase(loginIntent)) {
            title = BaseApplication.getInstance().getString(ResString.purchaseTitle);
        } else if (Constants.LoginIntentType.RESTORE_PURCHASE.name().equalsIgnoreCase(loginIntent)) {
            title = BaseApplication.getInstance().getString(ResString.restorePurchaseTitle);
        }
        return title;
    }

    public void showErrorDialog(String message) {
        // Skips the dialog when the fragment is detached or the activity is no longer active. An
        // async error can arrive after either.
        if (getActivity() == null || !activity.isActivityActive() || !isAdded()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ResStyle.dialogTheme);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(ResString.okLabel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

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

    private String buildSignupOtpJson(String login_value, String otp,String password) {
        JsonObject json = new JsonObject();
        json.addProperty("email", login_value);
        json.addProperty("otp", otp);
        return json.toString();
    }

    private String buildOtpRequestJson(String login_value) {
        JsonObject json = new JsonObject();
        json.addProperty("email", login_value);
        // The request type follows the same mode 4 rule as the next screen chosen in the send
        // handler.
        json.addProperty("type", viewMode == 4 ? "UPDATE_EMAIL_OTP" : "LOGIN_OTP");
        return json.toString();
    }

    private String buildEmailOtpJson(String login_value, String otp) {
        JsonObject json = new JsonObject();
        json.addProperty("email", login_value);
        json.addProperty("otp", otp);
        return json.toString();
    }

    /**
     * Checks run in a fixed order: phone, then email, then alphanumeric. Input that passes more
     * than one check resolves to the first match. Null means the input fits none of them.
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

    @Override
    public void showLoading(boolean isLoading, String message) {
        if (isLoading) {
            activity.showLoadingDialog(Boolean.valueOf(true), message);
        } else {
            activity.dismissLoadingDialog();
        }
    }

    @Override
    public void onUserUpdated(UserInfo user) {
        activity.dismissLoadingDialog();
        // Assumes the host is LoginActivity. Any other activity makes this cast throw. The
        // activity finishes either way, with RESULT_OK set only when a result was requested.
        if (((LoginActivity) activity).isLoginWithResult()) {
            activity.setResult(Activity.RESULT_OK);
        }
        activity.finish();
    }


    @Override
    public void onModelAdded(Base model) {
        // A saved account card was tapped. The stored login mode is first reduced to one of the
        // routes below. -1 means no mode was stored, so it is derived from the user's flags in the
        // order shown. If no flag is set it stays -1 and the tap does nothing.
        if (model != null && model instanceof UserInfo) {

            int loginMode = ((UserInfo)model).getLoginMode();
            if (loginMode == -1) {
                if (((UserInfo)model).getUser().isFacebook()) {
                    loginMode = LoginManager.LoginMode.FACEBOOK.ordinal();
                } else if (((UserInfo)model).getUser().isGoogle()) {
                    loginMode = LoginManager.LoginMode.GOOGLE.ordinal();
                } else if (((UserInfo)model).getUser().isAccountKitMobile()) {
                    loginMode = LoginManager.LoginMode.ACCOUNTKIT_MOBILE.ordinal();
                } else if (((UserInfo)model).getUser().isAccountKitEmail()) {
                    loginMode = LoginManager.LoginMode.ACCOUNTKIT_EMAIL.ordinal();
                } else if (((UserInfo)model).getUser().isEmailOtp()) {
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
                // The stored value is used as an index into values(), so it must be the ordinal of
                // the current enum order. A value outside 0..values().length-1 throws here.
                switch (LoginManager.LoginMode.values()[loginMode]) {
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
                    case FACEBOOK: {
                        // A null view is passed on purpose. The facebook, google and mobile
                        // branches of handleActionClick only use the id, never v.
                        handleActionClick(null, ResId.facebookButton);
                        return;
                    }
                    case GOOGLE: {
                        handleActionClick(null, ResId.googleButton);
                        return;
                    }
                    case EMAIL: {
                        if (!Utils.isNetworkConnected()) {
                            activity.showGenericError();
                            return;
                        }
                        LoginFragment loginFragment = new LoginFragment();
                        Bundle args = new Bundle();
                        // A saved email account opens the username and password screen with the
                        // email pre-filled.
                        args.putString("param", ((UserInfo)model).getEmail());
                        args.putInt("VIEW_MODE", 1);
                        args.putSerializable("param1",userExist);
                        loginFragment.setArguments(args);
                        activity.attachFragment(loginFragment);
                        return;
                    }
                    case ACCOUNTKIT_MOBILE:
                    case MOBILE: {
                        handleActionClick(null, ResId.mobileLoginButton);
                       return;
                    }
                    case EMAIL_GENERATE_OTP:
                    case ACCOUNTKIT_EMAIL: {
                        if (!Utils.isNetworkConnected()) {
                            activity.showGenericError();
                            return;
                        }
                        LoginFragment loginFragment = new LoginFragment();
                        Bundle args = new Bundle();
                        // Email OTP accounts open the email entry screen, with the saved email
                        // pre-filled through "email".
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

    @Override
    public void onModelRemoved(Base mode) {
        if (mode != null) {
            // The removed item is cast to UserInfo. removeFromHistory returns how many accounts
            // remain. At zero the new account options replace the empty list.
            int modelsLeft = LoginManager.getInstance().removeFromHistory(activity, ((UserInfo)mode));
            if (modelsLeft>0) {
                showSavedAccounts(savedAccountsLayout);
            } else {
                rootView8.findViewById(ResId.newAccountLayout).setVisibility(View.VISIBLE);
                rootView8.findViewById(ResId.savedAccountsContainer).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onError(String message) {
        // LoginListener failures clear the loading dialog and show the message as given.
        activity.dismissLoadingDialog();
        activity.showErrorMessage(message);
    }
}
