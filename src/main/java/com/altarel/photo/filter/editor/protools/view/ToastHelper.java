/*
 * Builds toasts from custom layouts that hold their text in a view with id toast_message and are
 * sized to the screen width. How long each stays up is controlled by a CountDownTimer that cancels
 * the toast when it finishes. showToast and showToastWithLayout give centered toasts.
 * showToolsToast and showRedToast give top toasts with a chosen rounded background through
 * showTopToast. createToastView only builds such a view, for callers that show it themselves.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.util.Utils;

public class ToastHelper {
    /**
     * rounded is a drawable resource id used as the text background, and layoutId must contain a
     * toast_message view.
     */
    public static View createToastView(String message, int layoutId, int rounded) {
        PhotoApplication application = PhotoApplication.getInstance2();
        LayoutInflater inflater = LayoutInflater.from(application);
        View layout = inflater.inflate(layoutId, null);
        TextView tv = (TextView) layout.findViewById(R.id.toast_message);
        tv.setBackgroundResource(rounded);
        tv.setText(message);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                Utils.getScreenWidth(application),
                LinearLayout.LayoutParams.MATCH_PARENT));

        return layout;
    }

    public static void showToast(String message, long duration) {
        // Uses the undo toast layout as the default.
        showToastWithLayout(message, duration, R.layout.toast_layout_undo);
    }

    public static void showToastWithLayout(String message, long duration, int layoutId) {
        PhotoApplication application = PhotoApplication.getInstance2();
        LayoutInflater inflater = LayoutInflater.from(application);
        View layout = inflater.inflate(layoutId, null);
        final Toast toast = new Toast(application);
        TextView tv = (TextView) layout.findViewById(R.id.toast_message);
        tv.setText(message);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                Utils.getScreenWidth(application),
                LinearLayout.LayoutParams.MATCH_PARENT));
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        // onTick does nothing, so the 250 ms interval has no effect; only onFinish, after duration
        // milliseconds, matters. With no setDuration call the toast keeps its default short
        // length, so the timer can end it early but cannot keep it longer.
        CountDownTimer countDownTimer = new CountDownTimer(duration, 250) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                toast.cancel();
            }
        };
        toast.show();
        // Started right after show, so the countdown is measured from the moment the toast
        // appears.
        countDownTimer.start();
    }

    private static void showTopToast(String message, long duration, int layoutId, int rounded) {
        PhotoApplication application = PhotoApplication.getInstance2();
        LayoutInflater inflater = LayoutInflater.from(application);
        View layout = inflater.inflate(layoutId, null);
        final Toast toast = new Toast(application);
        TextView tv = (TextView) layout.findViewById(R.id.toast_message);
        tv.setBackgroundResource(rounded);
        tv.setText(message);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                Utils.getScreenWidth(application),
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Placed at the top center rather than the screen center used by showToastWithLayout.
        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
        toast.setView(layout);
        CountDownTimer countDownTimer = new CountDownTimer(duration, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                toast.cancel();
            }
        };
        toast.show();
        countDownTimer.start();
    }

    public static void showToolsToast(String message, long duration, boolean isEnabled) {
        // An enabled tool gets the grey background, a disabled one the blue.
        int rounded = isEnabled ? R.drawable.rounded_bg_grey_13dp : R.drawable.rounded_bg_blue_13dp;
        showTopToast(message, duration, R.layout.toast_layout_tools_open, rounded);
    }

    public static void showRedToast(String message, long duration) {
        // Same top toast layout as showToolsToast, with a red background.
        int rounded = R.drawable.rounded_bg_red_13dp;
        showTopToast(message, duration, R.layout.toast_layout_tools_open, rounded);
    }
}
