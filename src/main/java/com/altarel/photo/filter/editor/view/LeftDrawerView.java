/*
 * Builds and runs a side-drawer panel for the host editor activity. getPopulatedView inflates the
 * layout once, caches view references, labels each menu row and routes every click to onClick,
 * which starts the matching screen, intent or login flow. refresh and updateLoginState switch the
 * header between logged-in and guest states and then call updatePremiumStatus to restyle the
 * premium row. setBlurredBitmap blurs a bitmap on a worker thread and stores it in the application
 * so updateBackground can show it. getPopulatedView must run before refresh, updateLoginState or
 * setBlurredBitmap, because the view fields are null until it does.
 */
package com.altarel.photo.filter.editor.view;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.AppLanguageActivity;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.activities.ReferAndEarnActivity;
import com.altarel.photo.filter.editor.activities.SettingsActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.BlurTransformation;
import com.altarel.photo.filter.editor.managers.ShareHelper;
import com.altarel.photo.filter.editor.managers.StackBlur;
import com.altarel.photo.filter.editor.models.GenerateReferralCodeResponseModel;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import app.analytics.AnalyticsTracker;
import app.auth.RequestSigner;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftDrawerView extends LinearLayout implements View.OnClickListener, Response.Listener<String>, Response.ErrorListener {
    /**
     * Host activity, cast from the constructor's context; package-visible so
     * LeftDrawerLogoutListener can reach it.
     */
    EditorBaseActivity activity2;
    /**
     * Inflated drawer layout; null until the first getPopulatedView call and reused on later
     * calls.
     */
    private View contentView;
    private TextView statusText;
    private TextView userNameText;
    private ImageView userImage;
    private TextView fullNameText;
    private View loggedOutLayout, loggedInLayout;

    /**
     * Premium row whose icon, texts and arrow are rewritten by updatePremiumStatus on every state
     * update.
     */
    private ViewGroup premiumMenu;
    private ViewGroup inAppMenu;
    private TextView premiumTitleText;
    private TextView premiumSubtitleText;
    /**
     * Bottom panel whose height is set to 20dp once a user with a username has loaded.
     */
    private View bottomPanel;

    public LeftDrawerView(Context context) {
        super(context);
        // The cast throws ClassCastException if the context is not an EditorBaseActivity.
        activity2 = (EditorBaseActivity) context;
    }

    private void loadImage(String url, ImageView imageView) {
        // Skips loading while the activity is not active, so Glide is never started for an
        // inactive activity. The image is center-cropped, then blurred with BlurTransformation,
        // and cross-faded in.
        if (activity2.isActivityActive()) {
            com.bumptech.glide.Glide.with(activity2).load(url)
                    .centerCrop()
                    .apply(new RequestOptions()
                            .transform(new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new BlurTransformation(activity2)))
                    )
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        }
    }

    private void loadUserInfo() {
        // The header is filled inside the login callback, so it may update after updateLoginState
        // has already switched layouts. A null user leaves the header as it was.
        activity2.requireLogin(new LoginManager.LoginCallback() {
            @Override
            public void onUserLoaded(UserInfo user) {
                if (user != null) {
                    if (!TextUtils.isEmpty(user.getUsername())) {
                        ((ConstraintLayout.LayoutParams) bottomPanel.getLayoutParams()).height = Utils.dpToPixelsApp(20);
                        userNameText.setVisibility(View.VISIBLE);
                        userNameText.setText(user.getUsername());
                        fullNameText.setText(user.getName());
                        loggedOutLayout.setVisibility(View.GONE);
                        loggedInLayout.setVisibility(View.VISIBLE);
                    } else {
                        // With an empty username only the username text is hidden; the logged-in
                        // and logged-out layouts keep their current visibility.
                        userNameText.setVisibility(View.GONE);
                    }
                    // The background is redrawn only when a blurred preview has already been
                    // cached in the application.
                    if (PhotoApplication.getInstance().getPreviewBitmap() != null) {
                        updateBackground();
                    }
                    if (!TextUtils.isEmpty(user.getProfilePicUrl())) {
                        // Looks imgUser up inside the logged-in layout, replacing the reference
                        // taken in getPopulatedView.
                        userImage = loggedInLayout.findViewById(R.id.imgUser);
                        loadImage(user.getProfilePicUrl(), userImage);
                    }
                }
            }
        }, Constants.LoginIntentType.LEFT_DRAWER_HEADER);
    }

    private void startAppUpdate() {
    }

    private void openReferAndEarn() {
        // The referral code comes from the server only when none is cached. With a code already
        // present, the screen opens at once without a network call.
        if (LoginManager.getInstance().getUserInfo() == null || TextUtils.isEmpty(LoginManager.getInstance().getUserInfo().getReferralCode())) {
            // The loading dialog is shown before the request; onResponse below and onErrorResponse
            // each dismiss it.
            activity2.showDefaultLoadingDialog(true);
            // Passes this view as the error listener, so request failures reach onErrorResponse.
            final FeedRequestParams<GenerateReferralCodeResponseModel> feedRequest = new FeedRequestParams<>(ServerConfig.baseUrl() + "/login-1.0/referral/generateReferralCode", GenerateReferralCodeResponseModel.class, new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    // Dismissed first, so the dialog closes even when the response is not the
                    // expected model and nothing else happens.
                    activity2.dismissLoadingDialog();
                    if (response instanceof GenerateReferralCodeResponseModel) {
                        GenerateReferralCodeResponseModel responseModel = (GenerateReferralCodeResponseModel) response;
                        // Success requires status 2000 and non-null referral info; any other reply
                        // shows the server's message.
                        if (responseModel.getStatusCode() == 2000 && responseModel.getUserReferralInfo() != null) {
                            // Stores the new referral info on the cached user info and then
                            // persists the user, so the next call finds the code and skips the
                            // request.
                            LoginManager.getInstance().getUserInfo().setUserReferralInfo(responseModel.getUserReferralInfo());
                            LoginManager.getInstance().updateUser(LoginManager.getInstance().getUserInfo().getUser());
                            activity2.startActivity(new Intent(activity2, ReferAndEarnActivity.class));
                        } else {
                            activity2.showErrorMessage(responseModel.getMessage());
                        }
                    }
                }
            }, this);
            feedRequest.setToBeRefreshed(true);
            feedRequest.setMethod(Request.Method.POST);
            // The POST body is a JSON object holding only systemRefKey. If put fails, the stack
            // trace is printed and the request is still sent.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("systemRefKey", RequestSigner.getSystemRefKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FeedImageLoader.getInstance().requestText(feedRequest, jsonObject.toString());
        } else {
            activity2.startActivity(new Intent(activity2, ReferAndEarnActivity.class));
        }
    }

    private void updatePremiumStatus() {

        if (PurchaseManager.getInstance().hasPurchased()) {
            statusText.setVisibility(View.GONE);
            ((ImageView) premiumMenu.findViewById(R.id.icon)).setImageResource(R.drawable.ic_pro_crown_left_drawer_blue);
            premiumMenu.setVisibility(View.VISIBLE);
            premiumTitleText.setText(activity2.getResources().getString(R.string.premium_user));
            premiumMenu.findViewById(R.id.arrowRight).setVisibility(View.GONE);
            if (PurchaseManager.getInstance().isSubscribed()) {
                premiumSubtitleText.setText(activity2.getResources().getString(R.string.string_lifetime));
            } else {
                // Subtitle is the localized label, then ": ", then the formatted remaining time.
                SpannableStringBuilder spanString = new SpannableStringBuilder(activity2.getResources().getString(R.string.string_expiring_on) + ": ");
                spanString.append(Utils.formatDate(PurchaseManager.getInstance().getRemainingTime()));
                // Bold runs from fixed index 11 to the end of the text, not from the computed end
                // of the label. For example, with a label plus ": " of 13 characters, the first
                // two characters of the date stay regular.
                spanString.setSpan(new StyleSpan(Typeface.BOLD), 11, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                premiumSubtitleText.setText(spanString);
            }
        } else {
            // The arrow shows only in the non-purchased state, matching onClick, which acts on
            // this row only before a purchase.
            premiumMenu.findViewById(R.id.arrowRight).setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            ((ImageView) premiumMenu.findViewById(R.id.icon)).setImageResource(R.drawable.ic_pro_crown_left_drawer);
            premiumTitleText.setText(activity2.getResources().getString(R.string.get_lightx_pro));
            premiumSubtitleText.setText(activity2.getResources().getString(R.string.unlimited_access));
        }
    }

    private void updateBackground() {
        // Shows the cached blurred preview, or a plain white drawable when none exists yet.
        if (PhotoApplication.getInstance().getPreviewBitmap() != null) {
            ((ImageView) contentView.findViewById(R.id.backgroundView)).setImageBitmap(PhotoApplication.getInstance().getPreviewBitmap());
        } else {
            Drawable placeHolder = new ColorDrawable(Color.WHITE);
            ((ImageView) contentView.findViewById(R.id.backgroundView)).setImageDrawable(placeHolder);
        }
    }

    public View getPopulatedView() {
        // On the first call the layout is inflated and wired; on later calls the cached view is
        // returned.
        if (this.contentView == null) {
            // Passing this as the parent with attachToRoot false gives the root layout params
            // without attaching it; the caller adds the view itself.
            this.contentView = LayoutInflater.from(activity2).inflate(R.layout.left_drawer_layout,
                    this, false);

            statusText = contentView.findViewById(R.id.tvUserStatus);
            userNameText = contentView.findViewById(R.id.tvUserName);
            userImage = contentView.findViewById(R.id.imgUser);
            fullNameText = contentView.findViewById(R.id.tvUserFullName);
            bottomPanel = contentView.findViewById(R.id.bottomPanel);
            loggedOutLayout = contentView.findViewById(R.id.layoutLoggedOut);
            loggedInLayout = contentView.findViewById(R.id.layoutLoggedIn);

            ImageView closeImage = contentView.findViewById(R.id.closeImg);

            premiumMenu = (ViewGroup) contentView.findViewById(R.id.LeftMenuPremium);
            // The same row is looked up again below as notificationsMenu, where its icon, text and
            // visibility are set.
            inAppMenu = contentView.findViewById(R.id.LeftMenuInApp);
            inAppMenu.setOnClickListener(this);
            ViewGroup settingsMenu;
            ViewGroup shareMenu;
            TextView settingsText;

            TextView shareText;
            ViewGroup referMenu;
            TextView rateMenuText;

            TextView feedbackText;
            TextView updateText;
            TextView notificationsText;

            TextView tutorialsText;
            TextView languageText;

            // Only place premiumMenu is null-checked. updatePremiumStatus and updateLoginState use
            // the row without a check.
            if (premiumMenu != null) {
                ((ImageView) premiumMenu.findViewById(R.id.icon)).setImageResource(R.drawable.ic_pro_crown_left_drawer);
                premiumTitleText = (TextView) premiumMenu.findViewById(R.id.text);
                premiumSubtitleText = (TextView) premiumMenu.findViewById(R.id.subtext);
                premiumTitleText.setText(activity2.getResources().getString(R.string.get_lightx_pro));
                premiumSubtitleText.setText(activity2.getResources().getString(R.string.unlimited_access));

                premiumMenu.setOnClickListener(this);
            }

            settingsMenu = contentView.findViewById(R.id.LeftMenuSettings);
            ((ImageView) settingsMenu.findViewById(R.id.icon)).setImageResource(R.drawable.ic_action_settings);
            settingsText = settingsMenu.findViewById(R.id.text);
            settingsText.setText(activity2.getResources().getString(R.string.settings));

            settingsMenu.setOnClickListener(this);

            shareMenu = contentView.findViewById(R.id.LeftMenuShareApp);
            ((ImageView) shareMenu.findViewById(R.id.icon)).setImageResource(R.drawable.ic_action_share);
            shareText = shareMenu.findViewById(R.id.text);
            shareText.setText(activity2.getResources().getString(R.string.share_app));

            shareMenu.setOnClickListener(this);

            referMenu = contentView.findViewById(R.id.LeftMenuRefferEarn);
            ((ImageView) referMenu.findViewById(R.id.icon)).setImageResource(R.drawable.ic_reffer_earn);
            ((TextView) referMenu.findViewById(R.id.text)).setText(activity2.getResources().getString(R.string.string_reffer_earn));

            referMenu.setOnClickListener(this);

            ViewGroup rateMenu = contentView.findViewById(R.id.LeftMenuRateApp);
            ((ImageView) rateMenu.findViewById(R.id.icon)).setImageResource(R.drawable.ic_rate_star);
            rateMenuText = rateMenu.findViewById(R.id.text);
            rateMenuText.setText(activity2.getResources().getString(R.string.rate_app));

            rateMenu.setOnClickListener(this);

            ViewGroup feedbackMenu = contentView.findViewById(R.id.LeftMenuFeedback);
            ((ImageView) feedbackMenu.findViewById(R.id.icon)).setImageResource(R.drawable.ic_feedback);
            feedbackText = feedbackMenu.findViewById(R.id.text);
            feedbackText.setText(activity2.getResources().getString(R.string.feedback));

            feedbackMenu.setOnClickListener(this);

            ViewGroup tutorialsMenu = contentView.findViewById(R.id.LeftMenuTutorials);
            ((ImageView) tutorialsMenu.findViewById(R.id.icon)).setImageResource(R.drawable.ic_tutorials_video);
            tutorialsText = tutorialsMenu.findViewById(R.id.text);
            tutorialsText.setText(activity2.getResources().getString(R.string.video_tutorials));

            tutorialsMenu.setOnClickListener(this);

            ViewGroup languageMenu = contentView.findViewById(R.id.LeftMenuLanguage);
            ((ImageView) languageMenu.findViewById(R.id.icon)).setImageResource(R.drawable.ic_language_pro);
            languageText = languageMenu.findViewById(R.id.text);
            languageText.setText(activity2.getResources().getString(R.string.string_app_language));

            languageMenu.setOnClickListener(this);

            // Same LeftMenuInApp view as inAppMenu, so it ends up with the same click listener set
            // twice.
            ViewGroup notificationsMenu = contentView.findViewById(R.id.LeftMenuInApp);
            ((ImageView) notificationsMenu.findViewById(R.id.icon)).setImageResource(R.drawable.ic_whats_new);
            notificationsText = notificationsMenu.findViewById(R.id.text);
            notificationsText.setText(activity2.getResources().getString(R.string.string_notifications));

            notificationsMenu.setOnClickListener(this);

            // The notifications row shows only while the application holds an in-app notification.
            if (PhotoApplication.getInstance2().getInAppNotification() != null) {
                notificationsMenu.setVisibility(View.VISIBLE);
            } else {
                notificationsMenu.setVisibility(View.GONE);
            }

            ViewGroup updateMenu = contentView.findViewById(R.id.LeftMenuUpdateApp);
            ((ImageView) updateMenu.findViewById(R.id.icon)).setImageResource(R.drawable.ic_drawer_update);
            updateText = updateMenu.findViewById(R.id.text);
            updateText.setText(activity2.getResources().getString(R.string.string_update_app));

            updateMenu.setOnClickListener(this);

            // The update row shows only while the application reports a pending update.
            if (PhotoApplication.getInstance2().isPendingUpdate()) {
                updateMenu.setVisibility(View.VISIBLE);
            } else {
                updateMenu.setVisibility(View.GONE);
            }

            // Header, social buttons, both login layouts and both close icons all route to
            // onClick.
            contentView.findViewById(R.id.headerLayout).setOnClickListener(this);
            contentView.findViewById(R.id.btnInstagram).setOnClickListener(this);
            contentView.findViewById(R.id.btnFacebook).setOnClickListener(this);
            contentView.findViewById(R.id.btnTwitter).setOnClickListener(this);
            contentView.findViewById(R.id.btnYoutube).setOnClickListener(this);

            contentView.findViewById(R.id.layoutLoggedOut).setOnClickListener(this);
            contentView.findViewById(R.id.layoutLoggedIn).setOnClickListener(this);

            // Each login layout holds its own closeImg. Searching inside each layout reaches both,
            // whereas contentView.findViewById would return only the first match.
            contentView.findViewById(R.id.layoutLoggedOut).findViewById(R.id.closeImg).setOnClickListener(this);
            contentView.findViewById(R.id.layoutLoggedIn).findViewById(R.id.closeImg).setOnClickListener(this);

            // Regular custom font goes to these seven text views only; the other rows keep the
            // layout's font.
            FontUtils.applyFont(activity2, FontUtils.Fonts.CUSTOM_FONT_REGULAR, statusText, userNameText,
                    settingsText, shareText, rateMenuText, feedbackText, tutorialsText);

            // Fills the header and premium row right after the first inflation.
            refresh();
        } else {
            // A View can have only one parent, so it is detached here; otherwise the caller's
            // addView would throw IllegalStateException.
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
        }
        return contentView;
    }


    @Override
    public void onResponse(String response) {
        activity2.dismissLoadingDialog();
        Toast.makeText(activity2, response, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; every registered view has a matching case.
        switch (v.getId()) {
            case R.id.LeftMenuPremium:
                // Once purchased, this click does nothing. Before that, the purchase flow starts
                // only with a network connection; otherwise a generic error is shown.
                if (!PurchaseManager.getInstance().hasPurchased()) {
                    if (Utils.isNetworkConnected()) {
                        activity2.startPurchaseIntent(Constants.PurchaseIntentType.LEFT_DRAWER);
                    } else {
                        activity2.showGenericError();
                    }
                }
                break;
            case R.id.LeftMenuUpdateApp:
                startAppUpdate();
                break;
            case R.id.LeftMenuSettings:
                Intent intent = new Intent(activity2, SettingsActivity.class);
                activity2.startActivity(intent);
                break;
            case R.id.LeftMenuInApp:
                activity2.showInAppNotificationIfAny();
                break;
            case R.id.LeftMenuShareApp:
                AnalyticsTracker.getInstance().logSimpleItem("Left Menu", "Share");
                // Plain-text ACTION_SEND goes through a chooser so the user picks the target app.
                Intent appShare = new Intent(Intent.ACTION_SEND);
                appShare.setType("text/plain");
                appShare.putExtra(Intent.EXTRA_SUBJECT,
                        "Check out PhotoFilterEditor app for Android.");
                appShare.putExtra(
                        Intent.EXTRA_TEXT,
                        "Download PhotoFilterEditor and start creating awesome photos. " +
                                "Editing photos was never so easy, fast and fun\n\nhttps://play.google.com/store/apps/details?id=com.altarel.photo.filter.editor&utm_source=photoapp_android&utm_medium=app&utm_campaign=share_app");
                activity2.startActivity(Intent.createChooser(appShare,
                        "Insert share chooser title here"));
                break;
            case R.id.LeftMenuFeedback:
                // Any exception, including ActivityNotFoundException when no app handles mailto,
                // ends in the "email not configured" toast.
                try {
                    Uri uriContact = Uri.parse("mailto:support@photoapp.example");
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uriContact);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "PhotoFilterEditor Feedback - Android");
                    // The body starts with version, device model and Android version in
                    // parentheses, followed by two blank lines for the user's message.
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "(" + Utils.getVersionName(activity2)
                            + "/ " + Utils.getDeviceModel(activity2) +
                            "/ " + Utils.getAndroidVersion(activity2) + ")\n\n");
                    activity2.startActivity(emailIntent);
                } catch (Exception e) {
                    Toast.makeText(activity2, activity2.getString(R.string.email_not_configured), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.LeftMenuTutorials:
                AnalyticsTracker.getInstance().logSimpleItem("Left Menu", "Video Tutorials");
                Intent tutorialsIntent = new Intent(activity2, LightxFragmentActivity.class);
                // The deeplink extra carries the resource id of the page LightxFragmentActivity
                // should open.
                tutorialsIntent.putExtra("bundle_key_deeplink", R.id.TutorialPage);
                tutorialsIntent.putExtra("bundle_show_actionbar", true);
                tutorialsIntent.putExtra("bundle_actionbar_title", activity2.getString(R.string.video_tutorials));
                activity2.startActivity(tutorialsIntent);
                break;
            case R.id.LeftMenuLanguage:
                Intent languageIntent = new Intent(activity2, AppLanguageActivity.class);
                activity2.startActivity(languageIntent);
                break;
            case R.id.LeftMenuRateApp:
                AnalyticsTracker.getInstance().logSimpleItem("Left Menu", "Rate");
                try {
                    activity2.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=com.altarel.photo.filter.editor")));
                } catch (android.content.ActivityNotFoundException e) {
                    // Do Nothing
                }
                break;
            case R.id.LeftMenuRefferEarn:
                // Logged-out users log in first, and the referral screen opens only if the
                // callback gets a non-null user.
                if (LoginManager.getInstance().isLoggedIn()) {
                    openReferAndEarn();
                } else {
                    activity2.requireLogin(new LoginManager.LoginCallback() {
                        @Override
                        public void onUserLoaded(UserInfo user) {
                            if (user != null) {
                                openReferAndEarn();
                            }
                        }
                    }, Constants.LoginIntentType.LEFT_DRAWER_HEADER);
                }
                break;
            case R.id.btnYoutube:
                // Each social button needs a connection. It logs an analytics event and then lets
                // ShareHelper open the network.
                if (Utils.isNetworkConnected()) {
                    AnalyticsTracker.getInstance().logSimpleItem("Left Menu", "Youtube");
                    ShareHelper.getInstance().openYouTube(activity2);
                } else {
                    activity2.showGenericError();
                }
                break;
            case R.id.btnFacebook:
                if (Utils.isNetworkConnected()) {
                    AnalyticsTracker.getInstance().logSimpleItem("Left Menu", "Facebook");
                    ShareHelper.getInstance().openFacebook(activity2);
                } else {
                    activity2.showGenericError();
                }
                break;
            case R.id.btnTwitter:
                if (Utils.isNetworkConnected()) {
                    AnalyticsTracker.getInstance().logSimpleItem("Left Menu", "Twitter");
                    ShareHelper.getInstance().openTwitter(activity2);
                } else {
                    activity2.showGenericError();
                }
                break;
            case R.id.btnInstagram:
                if (Utils.isNetworkConnected()) {
                    AnalyticsTracker.getInstance().logSimpleItem("Left Menu", "Instagram");
                    ShareHelper.getInstance().openInstagram(activity2);
                } else {
                    activity2.showGenericError();
                }
                break;
            case R.id.headerLayout:
            case R.id.layoutLoggedIn:
            case R.id.layoutLoggedOut:
                // Both branches go through requireLogin and open the profile page with request
                // code 1011, which the activity's result handling receives. Only the logged-out
                // branch adds bundle_key_from_login.
                if (LoginManager.getInstance().isLoggedIn()) {
                    activity2.requireLogin(new LoginManager.LoginCallback() {
                        @Override
                        public void onUserLoaded(UserInfo user) {
                            if (user != null) {
                                Intent intent = new Intent(activity2, LightxFragmentActivity.class);
                                intent.putExtra("bundle_key_deeplink", R.id.ProfilePage);
                                activity2.startActivityForResult(intent, 1011);
                            }
                        }
                    }, Constants.LoginIntentType.LEFT_DRAWER_HEADER);
                } else {
                    activity2.requireLogin(new LoginManager.LoginCallback() {
                        @Override
                        public void onUserLoaded(UserInfo user) {
                            if (user != null) {
                                Intent intent = new Intent(activity2, LightxFragmentActivity.class);
                                intent.putExtra("bundle_key_deeplink", R.id.ProfilePage);
                                intent.putExtra("bundle_key_from_login", true);
                                activity2.startActivityForResult(intent, 1011);
                            }
                        }
                    }, Constants.LoginIntentType.LEFT_DRAWER_HEADER);
                }
                break;
            case R.id.closeImg:
                // Close icons in both login layouts close the drawers.
                activity2.closeDrawers();
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Called for failures of the referral-code request. It dismisses the loading dialog and
        // toasts the Volley error message.
        activity2.dismissLoadingDialog();
        Toast.makeText(activity2, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public void refresh() {
        // Always requests the animated variant.
        updateLoginState(true);
    }

    public void updateLoginState(boolean isAnimated) {
        // Same view as the premiumMenu field, looked up again from contentView.
        ViewGroup premiumMenu2 = (ViewGroup) contentView.findViewById(R.id.LeftMenuPremium);
        if (LoginManager.getInstance().isLoggedIn()) {
            // loadUserInfo fills the texts asynchronously; the layout swap below happens at once.
            loadUserInfo();
            fullNameText.setVisibility(View.VISIBLE);
            loggedOutLayout.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
            // Guest state shows guest and login texts and the default avatar, and keeps the
            // premium row visible.
            fullNameText.setText(activity2.getString(R.string.string_guest_user));
            userNameText.setText(activity2.getString(R.string.login_signup));
            ImageView userImage = contentView.findViewById(R.id.imgUser);
            userImage.setImageResource(R.drawable.ic_profile_light);

            premiumMenu2.setVisibility(View.VISIBLE);
            userNameText.setVisibility(View.GONE);
            loggedOutLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
        }
        // Runs in both states, so the premium row matches the purchase state after every refresh.
        updatePremiumStatus();
    }

    public void setBlurredBitmap(final Bitmap bitmap) {
        // A cached preview is reused without blurring again. Otherwise blurring happens only for a
        // non-null bitmap on SDK levels above KitKat; in every other case the background is left
        // unchanged.
        if (PhotoApplication.getInstance().getPreviewBitmap() != null) {
            updateBackground();
        } else if (bitmap != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Thread blurThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blurring runs on a new thread so the main thread is not blocked. The result
                    // is stored in the application, where later drawers reuse it.
                    Bitmap previewBitmap = StackBlur.quickBlur(bitmap);
                    PhotoApplication.getInstance().setPreviewBitmap(previewBitmap);
                    // Views may only be touched on the main thread, so the background update is
                    // posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            updateBackground();
                        }
                    });
                }
            });
            blurThread.start();
        }
    }
}
