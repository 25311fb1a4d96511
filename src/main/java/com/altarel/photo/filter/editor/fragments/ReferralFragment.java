/*
 * Shows the user's referral link and the reward terms. The share button sends a text message
 * ending in the link through a system chooser, and the copy button puts the link on the clipboard
 * and shows a custom toast. The reward text uses the required sign-up count from setEarnings and
 * falls back to 3 when none has been set. setEarnings redraws at once if the view exists;
 * otherwise the next onCreateView picks the value up.
 */
package com.altarel.photo.filter.editor.fragments;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.models.ReferralEarningsReponseModel;

public class ReferralFragment extends Fragment {

    /**
     * Null until setEarnings is called; while it is null, the sign-up count shows as 3.
     */
    private ReferralEarningsReponseModel.ReferralEarnings referralEarnings = null;

    @Override
    @SuppressLint("StringFormatInvalid")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_refer_fragment, container, false);

        TextView textView = (TextView) view.findViewById(R.id.referLink);
        textView.setText(LoginManager.getInstance().getUserInfo().getReferralLink());

        view.findViewById(R.id.refer_a_friend_now).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                // The link fills the trailing %1s (a string with minimum width 1), so it ends the
                // shared message. Both message parts are joined before String.format runs, so both
                // go through the same formatting pass.
                String message = getString(R.string.refer_message) + getString(R.string.refer_message_extention) + "%1s";

                sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(message, LoginManager.getInstance().getUserInfo().getReferralLink()));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.referral_refer_a_friend)));
            }
        });

        view.findViewById(R.id.referCopy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clip label is the app name and the content is the referral link.
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.app_name), LoginManager.getInstance().getUserInfo().getReferralLink());
                clipboard.setPrimaryClip(clip);
                showToast("Copied");
            }
        });

        populateEarnings(view);
        return view;
    }

    /**
     * Inflates custom_toast as the toast view and shows it at the bottom with a y offset of 100.
     */
    private void showToast(String message) {
        View toastView = getLayoutInflater().inflate(R.layout.custom_toast, null);
        final TextView textView = (TextView) toastView.findViewById(R.id.text);
        textView.setText(message);
        Toast toast = new Toast(getContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * The one-month and fifteen-day figures are fixed; only the sign-up count changes. Example:
     * earnings that require 5 sign-ups put "5" into both sign-up strings, and with no earnings
     * both get "3".
     */
    private void populateEarnings(View view) {
        ((TextView) view.findViewById(R.id.one_month)).setText("1 " + (getString(R.string.referral_one_month)));
        ((TextView) view.findViewById(R.id.refer_days)).setText("15 " + getString(R.string.referral_fifteen_days));
        ((TextView) view.findViewById(R.id.on_every_sign_up)).setText(String.format(getString(R.string.referral_on_every_threen), referralEarnings != null ? referralEarnings.getRequiredSignUpsForReward() + "" : 3 + ""));
        ((TextView) view.findViewById(R.id.auto_claim_your)).setText(String.format(getString(R.string.referral_auto_claim_your), referralEarnings != null ? referralEarnings.getRequiredSignUpsForReward() + "" : "3"));
        ((TextView) view.findViewById(R.id.you_earn_one)).setText(String.format(getString(R.string.referral_you_earn_one_month), "1"));
    }

    /**
     * Can be called before or after the view exists; without a view, the value waits for
     * onCreateView.
     */
    public void setEarnings(ReferralEarningsReponseModel.ReferralEarnings earnings) {
        referralEarnings = earnings;
        if (getView() != null) {
            populateEarnings(getView());
        }
    }
}
