/*
 * Hosts the photo editor screen. onCreate sets the layout, installs the security provider, starts
 * the force-update check, sets analytics user properties, observes purchase state and routes the
 * launch intent to onboarding, home, editor or an image open. The toolbars and containers are
 * bound in init(), which onFragmentEvent calls when the first EditorFragment is attached, and the
 * getters hand those views to fragments. Back presses and activity results go, in a fixed order,
 * to the drawers, the editor's open tool view or the current fragment. In-app notifications are
 * fetched from the server or restored from cached JSON, and both paths set the shared static
 * PhotoApplication.isLegacyMode.
 */
package com.altarel.photo.filter.editor.activities;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import app.analytics.AnalyticsTracker;
import appupdate.UpdateState;
import customtabs.CustomTabsOptions;
import app.callback.IndexChangeCallback;
import customtabs.CustomTabCallback;
import customtabs.CustomTabLauncher;
import app.onboarding.OnBoardingFragment;
import app.remote.StoreRequests;
import app.auth.ForceUpdateChecker;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.util.DrawerMenu;
import com.altarel.photo.filter.editor.fragments.HomeFragment2;
import com.altarel.photo.filter.editor.fragments.ToolsDrawerFragment;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.DeeplinkManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.BranchFreshInstallData;
import com.altarel.photo.filter.editor.models.GenerateReferralCodeResponseModel;
import com.altarel.photo.filter.editor.models.InAppNotificationData;
import com.altarel.photo.filter.editor.protools.LantaNiaFragment;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BrushRadiusProgressView;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.GalleryScrollView;
import com.altarel.photo.filter.editor.view.LayerEditView;
import com.altarel.photo.filter.editor.view.LayerToolView;
import com.altarel.photo.filter.editor.view.LayerView;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LightxActivity extends EditorBaseActivity implements IndexChangeCallback, ForceUpdateChecker.UpdateListener {

    /**
     * Created in init and re-synced after every toggleDrawer call; null before init.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * All toolbars and containers below are bound by findViewById in init and stay null until it
     * runs.
     */
    private Toolbar toolbar;
    private Toolbar topToolbar;
    private Toolbar uiControlsToolbar;
    private Toolbar bottomToolbar;
    private Toolbar bottomToolbarSlider;
    private Toolbar bottomToolbarSlider2;
    private Toolbar blendOptionToolbar;
    private LinearLayout adContainer;
    private FrameLayout colorPickerContainer;
    /**
     * Index passed to selectEditorTool when the drawer finishes closing while pendingDrawerOpen is
     * true; -1 means none.
     */
    private int pendingIndex=-1;
    /**
     * Checked and cleared in onDrawerClosed, so a deferred tool selection runs at most once per
     * drawer close.
     */
    private boolean pendingDrawerOpen=false;
    private Object pendingState;
    /**
     * May stay null when the layout has no brushProgress view, so every method that uses it checks
     * for null first.
     */
    private BrushRadiusProgressView brushProgress = null;
    private BranchFreshInstallData installData = null;
    protected UiControlTools controlTools = null;
    protected LinearLayout controlToolsContainer = null;
    protected LinearLayout blendOptionMainContainer = null;
    protected LinearLayout blendOptionContainer = null;
    @Override
    protected void refreshCurrentFragment() {
        super.refreshCurrentFragment();
        if(leftDrawerFragment != null) {
            leftDrawerFragment.releaseView();
        }
    }
    /**
     * Stores the install data in LoginManager, then POSTs a JSON body to the referral
     * captureAppInstall endpoint. The body is {"data":{current_user_channel,
     * current_branch_user_name, current_device_id}, "url": referring link}.
     */
    private void reportAppInstall(final BranchFreshInstallData data) {
        LoginManager.getInstance().setBranchData(data);
        final FeedRequestParams<GenerateReferralCodeResponseModel> feedRequestParams = new FeedRequestParams<>(ServerConfig.baseUrl() + "/andor-login-1.0/referral/captureAppInstall", GenerateReferralCodeResponseModel.class, new Response.Listener<Object>() {
            @Override
            public void onResponse(final Object o) {
                if (o instanceof GenerateReferralCodeResponseModel) {
                    ((GenerateReferralCodeResponseModel) o).getMessage().equals("SUCCESS");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
            }
        });
        feedRequestParams.setToBeRefreshed(true);
        feedRequestParams.setMethod(Request.Method.POST);
        // The inner object is declared outside the try, so a JSONException only prints its trace
        // and the request below still goes out with the fields added before the failure.
        JSONObject jsonObject2 = null;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject2 = new JSONObject();
            jsonObject2.put("current_user_channel",data.getCurrentUserChannel());
            jsonObject2.put("current_branch_user_name",data.getCurrentBranchUserName());
            jsonObject2.put("current_device_id",data.getCurrentDeviceId());
            jsonObject.put("data", jsonObject2);
            jsonObject.put("url",data.getReferringLink());
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        FeedImageLoader.getInstance().requestText(feedRequestParams, jsonObject.toString());
    }
    private void incrementLaunchCount() {
        // The interstitial check runs before BaseApplication.sessionCount is incremented.
        this.showProInterstitialIfEligible();
        ++BaseApplication.sessionCount;
    }
    /**
     * Restores the notification that fetchInAppNotification cached under
     * PREFERENCE_WHATS_NEW_JSON; an empty or missing pref leaves isLegacyMode unchanged.
     */
    private void showCachedWhatsNew() {
        final String stringPref = PrefsHelper.getStringPref(this, "PREFERENCE_WHATS_NEW_JSON");
        if (!TextUtils.isEmpty(stringPref)) {
            final InAppNotificationData in_app_Data = new Gson().fromJson(stringPref, InAppNotificationData.class);
            // The assignment sets isLegacyMode to hasNotifications() and tests that same value, so
            // the notification is installed only when it has notifications.
            if (PhotoApplication.isLegacyMode = in_app_Data.hasNotifications()) {
                PhotoApplication.getInstance2().setInAppNotification(in_app_Data);
            }
        }
    }

    /**
     * Inside the editor the navigation button acts as back. Elsewhere it toggles the drawer on
     * side Gravity.END, the same side onBackPressed closes first.
     */
    private void toggleDrawer() {
        if (isEditorFragmentShown()==true) {
            onBackPressed();
        }
        else if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        }
        else {
            drawerLayout.openDrawer(Gravity.END);
        }
        // Runs after any of the three branches so the toggle icon matches the drawer's new state.
        drawerToggle.syncState();
    }
    private void openImageUri(Uri data) {
        // The application's current bitmap is cleared before the filter fragment is opened for the
        // Uri with -1 as its second argument.
        PhotoApplication.getInstance2().setCurrentBitmap(null);
        showFilterFragment(data,-1);
    }
    /**
     * Routes the activity intent, but only once onboarding is done. The order is: content data
     * Uri, then ACTION_SEND image, then ACTION_SEND_MULTIPLE image, then the deeplink path when
     * the "param" extra is false or missing, and otherwise an EditorFragment built from the
     * extras. enableInApp decides the final notification fetch. The early returns after an image
     * open skip that fetch.
     */
    private void handleIncomingIntent(boolean enableInApp) {
        if (PrefsHelper.getBooleanPref(this, "PREF_ONBORADING_DONE", false)==true) {
            final Intent intent = this.getIntent();
            final String action = intent.getAction();
            final String type = intent.getType();
            // Only the "content" scheme is opened directly; a data Uri with any other scheme falls
            // through to the action checks.
            if (intent.getData() != null && "content".equalsIgnoreCase(intent.getData().getScheme()) == true) {
                openImageUri(intent.getData());
                enableInApp=false;
            }
            else if ("android.intent.action.SEND".equals(action) != false && type != null) {
                // A non-image type or a null stream extra falls through to the home screen with
                // tag "Splash" and no notification fetch.
                if (type.startsWith("image/")) {
                    final Uri uri = intent.getParcelableExtra("android.intent.extra.STREAM");
                    if (uri != null) {
                        openImageUri(uri);
                        return;
                    }
                }
                onFragmentEvent(new HomeFragment2(),"Splash", true);
                enableInApp=false;
            }
            else if ("android.intent.action.SEND_MULTIPLE".equals(action) != false && type != null) {
                if (type.startsWith("image/")) {
                    // Only the first Uri of the list is opened; an empty or null list falls
                    // through to the home screen.
                    ArrayList streamUris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                    if (streamUris != null && streamUris.size() > 0) {
                        openImageUri((Uri)streamUris.get(0));
                        return;
                    }
                }
                onFragmentEvent(new HomeFragment2(),"Splash", true);
                enableInApp=false;
            }
            else if (intent.getBooleanExtra("param", false) == false) {
                DeeplinkManager.getInstance().parseIntent(intent);
                if (fragment instanceof EditorFragment) {
                    // The editor reloads when the deeplink names a tool or when no deeplink is
                    // pending. A pending deeplink without a tool id leaves the editor as it is.
                    if(DeeplinkManager.getInstance().getToolId(this)!=-1 || !DeeplinkManager.getInstance().hasPendingDeeplink()) {
                        this.fragment.getArguments().putInt("FILTER_ID", DeeplinkManager.getInstance().getToolId(this));
                        ((EditorFragment) this.fragment).loadInitialState();
                    }
                } else {
                    int filterId = DeeplinkManager.getInstance().getToolId(this);
                    // Example: launched from onCreate (true) with no tool id (-1) and no pending
                    // deeplink, enableInApp stays true and notifications are fetched. A tool id of
                    // 5, or a pending deeplink, turns it false.
                    if (enableInApp && filterId == -1) {
                        enableInApp = true;
                    } else {
                        enableInApp = false;
                    }
                    // another deeplink is waiting to be handled
                    if (filterId == -1 && DeeplinkManager.getInstance().hasPendingDeeplink()) {
                        enableInApp = false;
                    }
                    onFragmentEvent(new HomeFragment2(),"Splash", true);
                }
            }
            else {
                // Reached when "param" is true, and the whole extras bundle becomes the editor's
                // arguments.
                final EditorFragment fragment = new EditorFragment();
                fragment.setArguments(intent.getExtras());
                this.attachFragment(fragment);
            }
            if (enableInApp != false) {
                this.fetchInAppNotification();
            }
        }
        else {
            // First run: onboarding is shown with createArguments(true, true) and the launch is
            // counted. The intent's data and actions are not examined on this path.
            final OnBoardingFragment onBoardingFragment = new OnBoardingFragment();
            onBoardingFragment.setArguments(OnBoardingFragment.createArguments(true, true));
            this.attachFragment(onBoardingFragment);
            PrefsHelper.putBooleanPref(this, "PREFF_WHATS_NEW_MASKMODE_SHOWN", true);
            this.incrementLaunchCount();
        }
    }
    // due when never issued or more than two days ago
    private boolean isUpdateCheckDue() {
        final long longPref = PrefsHelper.getLongPref(this, "APP_UPDATE_ISSUED_TIME", 0L);
        // Example: stored one day ago gives 86400000 ms, which is below 172800000 (48 hours), so
        // the check is not due; the 0 default counts as never issued.
        return longPref == 0L || System.currentTimeMillis() - longPref > 172800000L;
    }

    private void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Any exception from parsing or starting the activity, such as no app being able to
            // handle the URL, is printed and swallowed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void onRestartClicked(View v) {
    }
    private void installSecurityProvider() {
        try {
            // A repairable failure asks Play services for an error dialog for its status code, and
            // an unavailable Play services is only logged. In both cases onCreate carries on.
            ProviderInstaller.installIfNeeded(this);
        }
        catch (GooglePlayServicesRepairableException ex) {
            GooglePlayServicesUtil.getErrorDialog(ex.getConnectionStatusCode(), this, 0);
        }
        catch (GooglePlayServicesNotAvailableException ex2) {
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }

    @Override
    public void attachFragment(BaseFragment fragment) {

        // Goes through onFragmentEvent with an empty tag and no hiding, so the editor init check
        // below still applies.
        onFragmentEvent(fragment,"",false);
    }

    @Override
    public void onFragmentEvent(BaseFragment fragment, String shouldHideTagPrevious, boolean shouldHideTagCurrent) {
        if(fragment instanceof EditorFragment) {
            // A null top toolbar means init has not run yet. It is called before super so the
            // views exist by the time the base class attaches the editor.
            if (this.getToolbarQuinary() == null) {
                this.init();
            }
        }
        super.onFragmentEvent(fragment, shouldHideTagPrevious, shouldHideTagCurrent);
    }

    /**
     * A successful response sets isLegacyMode from hasNotifications(). The first item's
     * displayType then decides what happens: 1 installs the primary notification, caches its JSON
     * for showCachedWhatsNew and counts the launch; 2 installs the secondary notification uncached
     * and counts the launch; any other type does neither. An error clears isLegacyMode and counts
     * the launch.
     */
    public void fetchInAppNotification() {
        StoreRequests.fetchInAppNotifications(new Response.Listener() {
            @Override
            public void onResponse( final Object o) {
                if (o!=null) {
                    final InAppNotificationData in_app_Data = (InAppNotificationData)o;
                    PhotoApplication.isLegacyMode = in_app_Data.hasNotifications();
                    final String json = new Gson().toJson(o);
                    if (PhotoApplication.isLegacyMode) {
                        // Expects at least one item whenever hasNotifications() is true, since
                        // only index 0 is read.
                        if ((in_app_Data.getNotificationBody()).getItems().get(0).displayType == 1) {
                            PhotoApplication.getInstance2().setInAppNotification(in_app_Data);
                            PrefsHelper.putStringPref(LightxActivity.this, "PREFERENCE_WHATS_NEW_JSON", json);
                            LightxActivity.this.incrementLaunchCount();
                        }
                        else if ((in_app_Data.getNotificationBody()).getItems().get(0).displayType == 2) {
                            PhotoApplication.getInstance2().setSecondaryInAppNotification(in_app_Data);
                            LightxActivity.this.incrementLaunchCount();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                PhotoApplication.isLegacyMode = false;
                LightxActivity.this.incrementLaunchCount();
            }
        }, false);
    }
    @Override
    public void onIndexChangedTo(int index) {

    }
    /**
     * The numbered toolbar getters map as follows: primary is bottomToolbar, secondary is toolbar,
     * tertiary is bottomToolbarSlider, quaternary is bottomToolbarSlider2 and quinary is
     * topToolbar. Each returns null before init.
     */
    @Override
    public Toolbar getToolbarPrimary() {
        return bottomToolbar;
    }

    public ViewGroup getAdContainer() {
        return this.adContainer;
    }
    @Override
    public Toolbar getToolbarSecondary() {
        return toolbar;
    }

    public LinearLayout getBlendOptionContainer() {
        return this.blendOptionContainer;
    }
    @Override
    public Toolbar getToolbarTertiary() {
        return bottomToolbarSlider;
    }
    public LinearLayout getBlendOptionMainContainer() {
        return this.blendOptionMainContainer;
    }
    @Override
    public Toolbar getToolbarQuaternary() {
        return this.bottomToolbarSlider2;
    }

    public Toolbar getBlendOptionToolbar() {
        return blendOptionToolbar;
    }

    public void onFailure(int i1, Throwable throwable) {

    }

    /**
     * Returns the color picker container, which onCreate binds after the intent has been handled,
     * not init.
     */
    @Override
    public FrameLayout getFrameLayoutContainer() {
        return colorPickerContainer;
    }

    public Object getPendingState() {
        return this.pendingState;
    }

    public Toolbar getUiControlsToolbar() {
        return uiControlsToolbar;
    }

    /**
     * Expects the activity_lightx layout to be set already; a missing view makes the
     * setContentInsetsAbsolute calls throw. Besides its own fields, it also assigns the inherited
     * layoutInflater and drawerLayout.
     */
    public void init() {
        layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        this.topToolbar = this.findViewById(R.id.topToolbar);
        this.uiControlsToolbar = this.findViewById(R.id.uiControlsToolbar);
        this.controlToolsContainer = this.findViewById(R.id.controlToolsContainer);
        this.blendOptionMainContainer = this.findViewById(R.id.blendOptionMainContainer);
        this.blendOptionContainer = this.findViewById(R.id.blendOptionContainer);
        this.toolbar = this.findViewById(R.id.toolbar);
        this.bottomToolbar = this.findViewById(R.id.bottomToolbar);
        this.bottomToolbarSlider = this.findViewById(R.id.bottomToolbarSlider);
        this.bottomToolbarSlider2 = this.findViewById(R.id.bottomToolbarSlider2);
        this.blendOptionToolbar = this.findViewById(R.id.blendOptionToolbar);
        this.adContainer = this.findViewById(R.id.llAdView);
        this.drawerLayout = this.findViewById(R.id.DrawerLayout);
        this.brushProgress = this.findViewById(R.id.brushProgress);
        final LinearLayout editToolsContainer=(LinearLayout)this.findViewById(R.id.editToolsContainer);
        this.controlTools = (UiControlTools) this.findViewById(R.id.controlTools);
        this.topToolbar.setContentInsetsAbsolute(0, 0);
        this.toolbar.setContentInsetsAbsolute(0, 0);
        this.bottomToolbar.setContentInsetsAbsolute(0, 0);
        this.uiControlsToolbar.setContentInsetsAbsolute(0, 0);
        this.bottomToolbarSlider.setContentInsetsAbsolute(0, 0);
        this.bottomToolbarSlider2.setContentInsetsAbsolute(0, 0);
        this.blendOptionToolbar.setContentInsetsAbsolute(0, 0);
        // The top toolbar must be the support action bar before getSupportActionBar() is read on
        // the next line.
        this.setSupportActionBar(this.topToolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Overrides onDrawerOpened and onDrawerClosed only to add behaviour to onDrawerClosed after the base call.
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.topToolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerOpened(final View view) {
                super.onDrawerOpened(view);
            }

            @Override
            public void onDrawerClosed(final View view) {
                super.onDrawerClosed(view);
                // run the action that was deferred until the drawer closed
                if (LightxActivity.this.pendingDrawerOpen) {
                    LightxActivity.this.pendingDrawerOpen = false;
                    LightxActivity.this.selectEditorTool(LightxActivity.this.pendingIndex);
                }
            }
        };
        // Set after the toggle is built, because that constructor installs its own navigation
        // listener on the toolbar. This replaces it, so clicks go through toggleDrawer instead.
        topToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDrawer();
            }
        });
        // Registering the toggle as the drawer listener is what makes onDrawerClosed run the
        // deferred tool selection.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public Toolbar getToolbarQuinary() {
        return this.topToolbar;
    }

    public UiControlTools getControlTools() {
        return this.controlTools;
    }

    public LinearLayout getControlToolsContainer() {
        return controlToolsContainer;
    }


    public void showUpdateSnackbar(final UpdateState obj) {
        // Only a downloaded update gets a snackbar; it is shown for 8000 ms over the content view
        // and its RESTART action calls onRestartClicked.
        if (obj.isDownloaded()) {
            final Snackbar snackbar = Snackbar.make(this.getWindow().getDecorView().findViewById(android.R.id.content), "An update has just been downloaded.", 8000);
            snackbar.setAction("RESTART", new View.OnClickListener() {
                public final void onClick(View v) {
                    LightxActivity.this.onRestartClicked(v);
                }
            });
            snackbar.show();
        }
    }

    @Override
    public void showUpdate(String url, String version, String whatsnew) {
        // Nothing is built when isActivityActive() is false. The Update button passes the url to
        // openUrl, and the negative button only dismisses the dialog.
        if(isActivityActive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
            AlertDialog dialog;
            builder.setTitle(version)
                    .setMessage(whatsnew)
                    .setPositiveButton("Update",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openUrl(url);
                                }
                            })
                    .setNegativeButton("No, thanks",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // User cancelled the dialog
                                }
                            });
            dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // On cancel or result code 1, the current time is stored under APP_UPDATE_ISSUED_TIME,
        // which isUpdateCheckDue reads. This if is separate from the chain below, so unless 1033
        // equals inAppRequestCode or 1032, the result also reaches super.onActivityResult.
        if (requestCode == 1033) {
            if (resultCode == RESULT_CANCELED) {
                if(Constants.forcedUpdateVersion>318L){
                }
                PrefsHelper.putLongPref(this, "APP_UPDATE_ISSUED_TIME", System.currentTimeMillis());
            }
            else if (resultCode != RESULT_OK && resultCode == 1) {
                if(Constants.forcedUpdateVersion>318L){
                }
                PrefsHelper.putLongPref(this, "APP_UPDATE_ISSUED_TIME", System.currentTimeMillis());
            }
        }
        if (requestCode == this.inAppRequestCode) {
            // isLegacyMode is cleared for any result of this request, including a cancel.
            PhotoApplication.isLegacyMode = false;
            if (resultCode == RESULT_OK) {

                // Expects non-null data with a "param2" extra. "inapp" makes data the activity
                // intent and re-runs routing with no notification fetch; any value except "cancel"
                // starts data as a new activity.
                if (data.getStringExtra("param2").equalsIgnoreCase("inapp")) {
                    this.setIntent(data);
                    this.handleIncomingIntent(false);
                } else if (!data.getStringExtra("param2").equalsIgnoreCase("cancel")) {
                    this.startActivity(data);
                }
            }
        }
        else if (requestCode == 1032 && resultCode == RESULT_OK) {
            // Trim results are forwarded only when a LantaNiaFragment is current. Missing extras
            // default to 0.
            if(fragment instanceof LantaNiaFragment) {
                LantaNiaFragment videoEditorFragment = (LantaNiaFragment) fragment;
                videoEditorFragment.trimVideo(data.getIntExtra("param1", 0), data.getIntExtra("param2", 0));
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back is consumed in this order: the drawer on side Gravity.END, the one on side Gravity.START, layer
     * edit mode, the tool view's own handling, then the fragment.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        }
        else if(drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);

        }

        else {
            if(fragment instanceof EditorFragment) {
                BaseToolView2 baseToolView2 = ((EditorFragment)fragment).getOpenBaseToolView();
                // A layer view in mask mode is saved and left open instead of going back; the cast
                // expects both types to be LayerEditView.
                if((baseToolView2 instanceof LayerToolView || baseToolView2 instanceof LayerView)) {
                    LayerEditView layerEditView = (LayerEditView)baseToolView2;
                    if(layerEditView.isMaskMode()) {
                        layerEditView.onSaveComplete();
                        return;
                    }
                }
                // An open tool view handles back first, and the fragment goes back only when there
                // is no tool view or its onBackPressed2 returns false.
                if(!(baseToolView2!=null&&baseToolView2.onBackPressed2())) {
                    fragment.goBack();
                }
                return;
            }
            if(fragment instanceof HomeFragment2) {
                fragment.goBack();
                return;
            } else if(fragment.toString().startsWith("b1")){
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                return;
            }
            fragment.goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null means the base class restores no saved state, such as fragments, after
        // recreation, and the launch intent is routed afresh.
        super.onCreate(null);
        // Without the native libraries no layout is set and none of this setup runs; only
        // showCachedWhatsNew below does.
        if(PhotoApplication.nativeLibsLoaded) {
            this.setContentView(R.layout.activity_lightx);
            enableHighResolutionOptions();
            installSecurityProvider();
            if (this.getIntent() != null && this.getIntent().getDataString() != null) {
                final String dataString = this.getIntent().getDataString();
            }
            // This activity is the listener, so an available update arrives through showUpdate.
            ForceUpdateChecker.with(this).setListener(this).check();
            AnalyticsTracker.getInstance().setUserProperties(Utils.getTotalMemoryLabel(), LoginManager.getInstance().isLoggedIn(), PurchaseManager.getInstance().hasPurchased());
            this.observePurchaseState();
            // Runs before colorPickerContainer is bound, so getFrameLayoutContainer returns null
            // to anything that calls it during this routing.
            this.handleIncomingIntent(true);
            this.colorPickerContainer = this.findViewById(R.id.colorPickerContainer);
            if(Constants.forcedUpdateVersion<=318L && isUpdateCheckDue()){
            }
        }
        // Runs whether or not the native libraries loaded, and before any fetch started above has
        // answered.
        this.showCachedWhatsNew();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the name that onResume set.
        PhotoApplication.getInstance2().setCurrentActivityName("");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void openInCustomTab(String url, String title) {
        // Shows the title on a black toolbar, warms the tab up for the url, then opens it with a
        // callback that holds the title.
        CustomTabsOptions customTabsOptions=new CustomTabsOptions.CustomTabsOptionsBuilder().setShowTitle(true).setToolbarColor(ContextCompat.getColor(this,android.R.color.black)).build();
        new CustomTabLauncher().warmUp(this,url);
        CustomTabLauncher.openCustomTab(this, customTabsOptions, Uri.parse(url), new CustomTabCallback(title));
    }

    @Override
    protected void onResume() {
        // The current activity name is recorded before the base resume runs.
        PhotoApplication.getInstance2().setCurrentActivityName(this.getLocalClassName());
        super.onResume();
        // When the paywall should not be shown, the ad container is emptied and the gallery's ad
        // view is hidden.
        if(!PurchaseManager.getInstance().shouldShowPaywall()){
            if(this.getAdContainer()!=null) {
                this.getAdContainer().removeAllViews();
            }
            GalleryScrollView.getInstance(this).hideAdView();
        }
        // The left drawer view is released on every resume, matching refreshCurrentFragment and
        // purchase changes.
        if(leftDrawerFragment!=null) leftDrawerFragment.releaseView();
    }

    @Override
    protected void onStart() {
        if(this.getIntent()!=null) {
            Uri uri = this.getIntent().getData();
        }
        super.onStart();
    }

    public void hideBrushProgress() {
        View view = brushProgress;
        if (view != null) view.setVisibility(View.GONE);
    }

    public void observePurchaseState() {
        // The observer is bound to this activity's lifecycle, so LiveData stops delivering after
        // destroy. Each purchase change releases the left drawer view, and a second call would add
        // a second observer.
        PurchaseManager.getInstance().getPurchaseLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if(leftDrawerFragment!=null) leftDrawerFragment.releaseView();
            }
        });
    }
    @Override
    public void onResumeEditor() {
        super.onResumeEditor();

    }
    public void showTemplateDrawer(int tab) {

        HomeFragment2 homeFragment = new HomeFragment2();
        Bundle params = new Bundle();
        // The tab index and the drawer_template id are passed as strings under "param" and
        // "param1", and the fragment's class name is used as the tag.
        params.putString("param", "" + tab);
        params.putString("param1", String.valueOf(R.id.drawer_template));
        homeFragment.setArguments(params);
        onFragmentEvent(homeFragment, HomeFragment2.class.getName(), true);
    }

    public void showBottomSheet() {
        if (Utils.isActivityUsable(this)==true) {
            this.setFragmentOptions(false);
            ToolsDrawerFragment toolsDrawerFragment = new ToolsDrawerFragment();
            if (!(fragment instanceof EditorFragment)) {
                // Outside the editor the sheet opens in gallery mode.
                toolsDrawerFragment.setGalleryMode(true);
            }
            toolsDrawerFragment.show(getSupportFragmentManager(), "bottom_sheet");
            if (fragment instanceof EditorFragment) {
                ((EditorFragment) fragment).setAllControlsEnabled(false);
            }
        }

    }


    public void setBrushRadius(int brushRadius) {
        if (brushProgress != null) {
            brushProgress.setRadius(brushRadius);
            // Brought to the front and invalidated so the new radius is drawn above sibling views.
            brushProgress.bringToFront();
            brushProgress.invalidate();
        }
    }

    /**
     * Opens the tool picked in the tools sheet in the editor.
     */
    public void applyEditorAdjustment(DrawerMenu.DrawerItem item) {
        if (fragment instanceof EditorFragment) {
            ((EditorFragment) fragment).openDrawerItem(item);
        }
    }

    /**
     * Toggles the editor's tools button to menuOption and always re-enables all controls; it has
     * no effect unless an EditorFragment is current.
     */
    public void setFragmentOptions(boolean menuOption) {
        if (fragment instanceof EditorFragment) {
            ((EditorFragment) fragment).setToolsButtonEnabled(menuOption);
            ((EditorFragment) fragment).setAllControlsEnabled(true);
        }
    }
    public void showBrushProgress() {
        View view = this.brushProgress;
        if (view != null) view.setVisibility(View.VISIBLE);
    }
}
