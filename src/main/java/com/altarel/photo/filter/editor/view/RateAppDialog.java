/*
 * Builds a title-less dialog whose layout, texts and buttons are chosen by requestCode. With -1 it
 * asks a yes/no question and opens a follow-up dialog, with code 0 on yes and 3 on no. Code 0
 * offers rate now, no thanks and remind later. Code 3 offers sending feedback by email or
 * declining. Every button writes a status number under the "PREFF_RATE_STATUS_NEW" preference and
 * then dismisses. Any other code leaves the dialog without content.
 */
package com.altarel.photo.filter.editor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.util.Utils;

/**
 * The dialog itself is the listener only for the decline button of the code 3 branch.
 */
public class RateAppDialog extends Dialog implements android.view.View.OnClickListener {

    public RateAppDialog(final Context context, final int requestCode) {
        super(context);

        // Window features must be requested before setContentView adds content, so this precedes
        // every branch.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Status values written per button: yes 0, no 3, rate 1, no thanks 2, remind later 6, send
        // feedback 4, decline feedback 5.
        if (requestCode == -1) {
            setContentView(R.layout.popup_user_feedback);

            final TextView txt_question = (TextView) findViewById(R.id.txt_question);
            final Button btnNotOk = (Button) findViewById(R.id.btn_not_ok);
            final Button btnOk = (Button) findViewById(R.id.btn_ok);

            txt_question.setText(context.getResources().getString(R.string.rate_app_text_1));
            btnNotOk.setText(context.getResources().getString(R.string.no));
            btnOk.setText(context.getResources().getString(R.string.yes));

            btnOk.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    (new RateAppDialog(context, 0)).show();
                    // Stores 0, the same number as the follow-up request code; the follow-up is
                    // shown before this dialog is dismissed.
                    PrefsHelper.putIntPref(context, "PREFF_RATE_STATUS_NEW", 0);
                    RateAppDialog.this.dismiss();
                }
            });

            btnNotOk.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    (new RateAppDialog(context, 3)).show();
                    // Stores 3, matching the feedback dialog just opened.
                    PrefsHelper.putIntPref(context, "PREFF_RATE_STATUS_NEW", 3);
                    RateAppDialog.this.dismiss();
                }
            });

        } else if (requestCode == 0) {

            setContentView(R.layout.popup_rate_app);

            final Button btnReminbleLater = (Button) findViewById(R.id.popup_remind_later_button);
            final Button btnNoThanks = (Button) findViewById(R.id.popup_no_thanks_button);
            final Button btnRate = (Button) findViewById(R.id.popup_rate_button);

            btnReminbleLater.setText(context.getResources().getString(R.string.remind_me_later));
            btnNoThanks.setText(context.getResources().getString(R.string.no_thanks));
            btnRate.setText(context.getResources().getString(R.string.rate_now));

            btnRate.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 1 is written before the store intent is started.
                    PrefsHelper.putIntPref(context, "PREFF_RATE_STATUS_NEW", 1);
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.altarel.photo.filter.editor")));
                    RateAppDialog.this.dismiss();
                }
            });

            btnNoThanks.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 2 records a refusal to rate.
                    PrefsHelper.putIntPref(context, "PREFF_RATE_STATUS_NEW", 2);
                    RateAppDialog.this.dismiss();
                }
            });

            btnReminbleLater.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 6 records a request to be reminded later.
                    PrefsHelper.putIntPref(context, "PREFF_RATE_STATUS_NEW", 6);
                    RateAppDialog.this.dismiss();
                }
            });
        } else if (requestCode == 3) {

            // Reuses the question layout of the -1 branch with feedback texts instead of yes/no.
            setContentView(R.layout.popup_user_feedback);

            final TextView txt_question = (TextView) findViewById(R.id.txt_question);
            final Button btnNotOk = (Button) findViewById(R.id.btn_not_ok);
            final Button btnOk = (Button) findViewById(R.id.btn_ok);

            txt_question.setText(context.getResources().getString(R.string.rate_app_text_3));
            btnNotOk.setText(context.getResources().getString(R.string.no_thanks));
            btnOk.setText(context.getResources().getString(R.string.send_feedback));

            // Routes to this class's onClick, which records status 5.
            btnNotOk.setOnClickListener(this);
            btnOk.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 4 is saved before the mail intent starts, so it is kept even when no
                    // app can handle the link.
                    PrefsHelper.putIntPref(context, "PREFF_RATE_STATUS_NEW", 4);
                    Uri uri = Uri.parse("mailto:support@feedback.example");
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "PhotoFilterEditor Feedback - Android");
                    // The body starts with device model, Android version and app version in
                    // parentheses, then two newlines for the user's own text.
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "(" + Utils.getDeviceModel(context) + "/ " + Utils.getAndroidVersion(context) + "/ " + Utils.getVersionName(context) + ")\n\n");

                    try {
                        context.startActivity(emailIntent);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        // no app can open the mail link
                    }
                    // Dismisses whether or not a mail app was found.
                    RateAppDialog.this.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Reads the context from the clicked view, because the constructor's context is not stored
        // in a field.
        PrefsHelper.putIntPref(v.getContext(), "PREFF_RATE_STATUS_NEW", 5);
        RateAppDialog.this.dismiss();
    }

}
