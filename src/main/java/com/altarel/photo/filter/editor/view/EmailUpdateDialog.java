/*
 * Shows a dialog that asks the user for an email address and, once they are logged in and the
 * address passes validation, requests a one-time code for an email update. The Continue click
 * first goes through the host activity's login gate. It then builds an UPDATE_EMAIL login request
 * and a JSON body and hands both to the shared LoginManager to send the code. On success it opens
 * LoginActivity with the trimmed address and closes itself; on failure it shows an alert and stays
 * open for another try. The host activity also supplies the fonts, the loading indicator and the
 * error messages.
 */
package com.altarel.photo.filter.editor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.LoginActivity;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import app.auth.RequestSigner;

public class EmailUpdateDialog extends Dialog implements View.OnClickListener {

    /**
     * Set from the constructor's context; it is the parent for alerts, the login gate and the
     * loading and error UI.
     */
    private EditorBaseActivity host;

    public EmailUpdateDialog(Context context) {
        super(context, R.style.Theme_Dialog_WHITE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The context must be an EditorBaseActivity; any other context makes this cast throw
        // ClassCastException while the dialog is being built.
        host = (EditorBaseActivity) context;
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.popup_add_email_dialog);
        findViewById(R.id.imgCancel).setOnClickListener(this);
        // When Constants.isEmailAddForced is set, the close icon is hidden.
        findViewById(R.id.imgCancel).setVisibility(Constants.isEmailAddForced ? View.GONE : View.VISIBLE);
        String fullMessage = host.getResources().getString(R.string.access_all_features_dlg);
        SpannableString ss1 = new SpannableString(fullMessage);
        // The color span covers the whole string and the bold span starts at index 11; if the
        // string is shorter than 11 characters, setSpan throws and the empty catch drops the
        // error, leaving the text unstyled.
        try {

            ss1.setSpan(new ForegroundColorSpan(host.getResources().getColor(R.color.generic_text_color)), 0, fullMessage.length(), 0);
            ss1.setSpan(new StyleSpan(Typeface.BOLD), 11, fullMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {

        }

        FontUtils.applyFont(host, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, (TextView) findViewById(R.id.tvContinue));
        FontUtils.applyFont(host, FontUtils.Fonts.CUSTOM_FONT_REGULAR, (TextView) findViewById(R.id.tvFullMessage));
        FontUtils.applyFont(host, FontUtils.Fonts.CUSTOM_FONT_REGULAR, (TextView) findViewById(R.id.subtext1), (TextView) findViewById(R.id.tvContinue));

        findViewById(R.id.btnContinue).setOnClickListener(this);

    }


    /**
     * Builds the request body for the code: for address x it gives a JSON object with email set to
     * x and type set to UPDATE_EMAIL_OTP.
     */
    private String buildOtpJson(String email) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("type", "UPDATE_EMAIL_OTP");
        return body.toString();
    }

    private boolean isValidEmail(String email) {
        return RequestSigner.isEmailAddressValid(email);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Shows an alert over the host activity with one button that closes only the alert, so this
     * dialog stays open underneath.
     */
    public void showErrorDialog(String message1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(host, R.style.CustomDialogTheme);
        builder.setMessage(message1);
        builder.setPositiveButton(getContext().getResources().getString(R.string.okay_got_it), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog show = builder.create();
        show.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnContinue: {
                // When offline, the tap shows the generic error and closes the dialog without
                // starting login.
                if (Utils.isNetworkConnected()) {
                    // The email flow runs only after the host hands back a loaded user through
                    // this callback, which may come after a login screen.
                    host.requireLogin(new LoginManager.LoginCallback() {
                        @Override
                        public void onUserLoaded(UserInfo info) {


                            // Connectivity is checked again because this callback can run well
                            // after the tap; being offline here shows the generic error but leaves
                            // the dialog open.
                            if (Utils.isNetworkConnected()) {
                                // The address is trimmed before validation; each later use reads
                                // and trims the field again instead of keeping one copy.
                                if (isValidEmail(((EditText) findViewById(R.id.et_emial)).getText().toString().trim())) {
                                    // The request carries the UPDATE_EMAIL mode, the host activity
                                    // and the address as the email extra; its listener methods do
                                    // nothing, so progress and results arrive only through the
                                    // OtpCallback below.
                                    LoginManager.LoginRequest request = LoginManager.LoginRequest.create(LoginManager.LoginMode.UPDATE_EMAIL)
                                            .withListener(new LoginManager.LoginListener() {
                                                @Override
                                                public void showLoading(boolean showLoader, String message) {

                                                }

                                                @Override
                                                public void onError(String message) {

                                                }

                                                @Override
                                                public void onLoginInfo(UserInfo info, int loginMode) {

                                                }

                                                @Override
                                                public void onUserUpdated(UserInfo info) {

                                                }
                                            })
                                            .withActivity(host);
                                    request.withExtra("email", ((EditText) findViewById(R.id.et_emial)).getText().toString().trim());
                                    // The loading indicator shown here is hidden again in both
                                    // OtpCallback branches.
                                    host.showLoadingDialog(true, host.getResources().getString(R.string.string_processing));
                                    LoginManager.getInstance().sendOtp(request, buildOtpJson(((EditText) findViewById(R.id.et_emial)).getText().toString().trim()), new LoginManager.OtpCallback() {
                                        @Override
                                        public void onVerified() {
                                            host.dismissLoadingDialog();
                                            // Passes the address to LoginActivity with VIEW_MODE 5
                                            // and the isAddEmailPopup flag, then closes this
                                            // dialog.
                                            Intent startLoginSignUp = new Intent(getContext(), LoginActivity.class);
                                            startLoginSignUp.putExtra("VIEW_MODE", 5);
                                            startLoginSignUp.putExtra("isAddEmailPopup", true);
                                            startLoginSignUp.putExtra("email", ((EditText) findViewById(R.id.et_emial)).getText().toString().trim());
                                            getContext().startActivity(startLoginSignUp);
                                            dismiss();
                                        }

                                        @Override
                                        public void onError(String message) {
                                            host.dismissLoadingDialog();
                                            // On failure the dialog stays open, so the user can
                                            // correct the address and tap Continue again.
                                            showErrorDialog(message);

                                        }
                                    });


                                } else {
                                    host.showErrorMessage(host.getResources().getString(R.string.REGISTER_USER_VIEW_CONTROLLER_VALID_EMAIL));
                                }
                            } else {
                                host.showGenericError();
                            }


                        }
                    }, Constants.LoginIntentType.UPDATE_EMAIL);
                } else {
                    host.showGenericError();
                    dismiss();
                }

                break;
            }

            // The close icon is hidden when an email is forced, so this branch runs only when the
            // icon is shown; the keyboard is hidden before dismissing.
            case R.id.imgCancel: {
                Utils.hideKeyboard(getContext(), findViewById(R.id.et_emial));
                dismiss();
                break;
            }
        }

    }

}
