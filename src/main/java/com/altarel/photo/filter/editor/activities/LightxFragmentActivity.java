package com.altarel.photo.filter.editor.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import customtabs.CustomTabsOptions;
import app.filters.PortraitCutoutFragment;
import app.onboarding.OnBoardingFragment;
import app.lantania.export.ResizeFragment;
import app.lantania.export.VideoExportFragment;
import app.store.StoreHomeFragment;
import tutorials.VideoTutorialFragment;
import app.ui.GenericActionBar;
import customtabs.CustomTabCallback;
import customtabs.CustomTabLauncher;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.fragments.ProPageFragment;
import com.altarel.photo.filter.editor.fragments.ProfileFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.view.EmailUpdateDialog;

/**
 * Hosts one full-screen page picked by the "bundle_key_deeplink" int extra. backStackCount counts
 * attached pages so that back finishes the activity when it reaches zero.
 */
public class LightxFragmentActivity extends EditorBaseActivity {


    private int deeplinkType;
    private int backStackCount;
    private ToolFragment currentFragment;

    /**
     * Unknown ids attach nothing, and the content frame stays empty. ProPageTrial is the pro page
     * titled for the trial while a promotion is available.
     */
    private void showPage(int deeplinkType) {

        switch (deeplinkType) {

            case R.id.WalkThrough:
                currentFragment = new OnBoardingFragment();
                break;

            case R.id.TutorialPage:
                currentFragment = new VideoTutorialFragment();
                break;
            case R.id.ExportVideo:
                currentFragment = new VideoExportFragment();
                break;
            case R.id.ExportVideoPortrait:
                currentFragment = new PortraitCutoutFragment();
                break;
            case R.id.Export:
                currentFragment = new ResizeFragment();

                break;
            case R.id.Store:
                currentFragment = new StoreHomeFragment();
                break;
            case R.id.ProfilePage:
                currentFragment = new ProfileFragment();
                break;
            case R.id.ProPage:
                currentFragment = ProPageFragment.newInstance(false);
                break;
            case R.id.ProPageTrial:
                currentFragment = ProPageFragment.newInstance(PurchaseManager.getInstance().isPromotionAvailable());
                break;
            default:
                break;

        }

        // currentFragment is still null when no case set a page.
        if (currentFragment != null) {
            attachFragment(currentFragment);
        }
    }

    @Override
    protected void refreshCurrentFragment() {
        super.refreshCurrentFragment();
        if (currentFragment != null) {
            currentFragment.onDataChanged();
        }
    }

    /**
     * Each call raises backStackCount, and onBackPressed lowers it, so calls and back presses must
     * stay paired. The count is raised even when the transaction throws.
     */
    @Override
    public void attachFragment(BaseFragment fragment) {
        backStackCount++;
        this.fragment = fragment;
        String tag = "";

        // tag starts empty, so this always uses the fragment's class name. Two pages of the same
        // class share a tag.
        if (TextUtils.isEmpty(tag)) {
            tag = (fragment.getClass()).getName();
        }
        // An IllegalStateException is swallowed, so the page is simply not shown.
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment, tag);
            transaction.addToBackStack(tag).commit();
        } catch (IllegalStateException exception) {
        }
    }

    /**
     * The current fragment handles the result first. The base activity sees it only when there is
     * no fragment or the fragment returns false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (fragment == null || !fragment.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A fragment with back disabled blocks back without changing the count. Otherwise, with one
     * page attached, the first back takes the count to 0 and finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (fragment != null && (!fragment.isBackEnabled())) {
            return;
        }
        backStackCount--;
        if (backStackCount > 0) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // null is passed instead of savedInstanceState, so no saved fragment state is restored.
        // showPage rebuilds the page from the intent, which matches backStackCount restarting at
        // 0.
        super.onCreate(null);
        setContentView(R.layout.layout_lightx_fragment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setContentInsetsAbsolute(0, 0);

        // Defaults to 0, which no resource id equals, so a missing extra shows no page.
        deeplinkType = getIntent().getIntExtra("bundle_key_deeplink", 0);

        boolean showActionBar = getIntent().getBooleanExtra("bundle_show_actionbar", false);


        // The custom action bar appears only when the flag is set and the title is non-empty.
        // Otherwise the toolbar is hidden.
        if (showActionBar) {

            String actionBarTitle = getIntent().getStringExtra("bundle_actionbar_title");
            if (!TextUtils.isEmpty(actionBarTitle)) {
                GenericActionBar actionBar = new GenericActionBar(this, actionBarTitle);

                Toolbar actionBarParent = (Toolbar) findViewById(R.id.toolbar);
                actionBarParent.removeAllViews();
                actionBarParent.addView(actionBar);
                actionBarParent.setVisibility(View.VISIBLE);

            } else {
                findViewById(R.id.toolbar).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.toolbar).setVisibility(View.GONE);

        }

        showPage(deeplinkType);
        openLeftDrawerAnimated();
        openRightDrawer();


        // The email prompt appears only when arriving from login, logged in, signed in socially,
        // with a null or empty email, and with no purchase intent pending.
        if (getIntent() != null && getIntent().getBooleanExtra("bundle_key_from_login", false)
                && LoginManager.getInstance().isLoggedIn()) {

            if (LoginManager.getInstance().getUserInfo().getUser() != null && LoginManager.getInstance()
                    .getUserInfo().getUser().isSocialLogin()) {

                String email = LoginManager.getInstance().getUserInfo().getUser().getEmail();
                if ((email == null || email.equalsIgnoreCase("")) && !LoginManager.getInstance().isStartPurchaseIntent())

                {

                    // Stores the previous session count: in session 7 this writes 6.
                    PrefsHelper.putIntPref(LightxFragmentActivity.this, "PREFF_SESSION_COUNTER_LAST_EMAIL_SHOW",
                            BaseApplication.sessionCount - 1);

                    EmailUpdateDialog emailUpdateDialog = new EmailUpdateDialog(LightxFragmentActivity.this);
                    // The dialog cannot be dismissed by back or by touching outside it.
                    emailUpdateDialog.setCancelable(false);
                    emailUpdateDialog.show();
                }
            }


        }

        // While logged out, and unless the page is VideoExportFragment, a subscription status
        // change asks for login with LINK_PURCHASE.
        PurchaseManager.getInstance().getSubscriptionStatus().observe(this,
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean aBoolean) {

                        if (!LoginManager.getInstance().isLoggedIn() && !(LightxFragmentActivity.this.currentFragment instanceof VideoExportFragment)) {

                            // Removing the observers first means the login request fires at most
                            // once per activity instance.
                            PurchaseManager.getInstance().getSubscriptionStatus().removeObservers(LightxFragmentActivity.this);
                            LightxFragmentActivity.this.requireLogin(new LoginManager.LoginCallback() {
                                @Override
                                public void onUserLoaded(UserInfo userInfo) {

                                }
                            }, Constants.LoginIntentType.LINK_PURCHASE);

                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onResumeEditor() {
        if (fragment != null) fragment.onResumeFragment();

    }

    /**
     * Opens url in a Custom Tab with a black toolbar and a visible title. The title is handed
     * to the callback.
     */
    @Override
    public void openInCustomTab(String url, String title) {
        CustomTabsOptions customTabsOptions = new CustomTabsOptions
                .CustomTabsOptionsBuilder()
                .setShowTitle(true)
                .setToolbarColor(ContextCompat.getColor(this, android.R.color.black))
                .build();
        CustomTabLauncher customTabLauncher = new CustomTabLauncher();
        customTabLauncher.warmUp(this, url);
        CustomTabLauncher.openCustomTab(this, customTabsOptions, Uri.parse(url),
                new CustomTabCallback(title));
    }

}
