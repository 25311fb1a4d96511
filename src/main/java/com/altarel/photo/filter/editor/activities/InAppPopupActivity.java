/*
 * Shows an in-app onboarding popup as a fragment whose mode comes from the "bundle_key_view_type"
 * extra. Attached fragments are counted so back presses pop the stack until the last one, which
 * finishes the activity instead. The current fragment gets first chance at activity results and
 * can block back presses. Primary and secondary notification data from the application are exposed
 * only when they hold items. Links open in a Chrome Custom Tab.
 */
package com.altarel.photo.filter.editor.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import customtabs.CustomTabCallback;
import customtabs.CustomTabLauncher;
import customtabs.CustomTabsOptions;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.fragments.InAppOnboardFragment;
import com.altarel.photo.filter.editor.models.InAppNotificationData;

public class InAppPopupActivity extends PhotoEditorBaseActivity {

    private BaseFragment popupFragment;
    /**
     * fragmentCount rises on each attach and falls on each back press the fragment allows.
     */
    private int viewType, fragmentCount;

    private void showPopupFragment(int viewType) {
        InAppOnboardFragment inAppPopupFragment = new InAppOnboardFragment();
        inAppPopupFragment.setMode(viewType);
        popupFragment = inAppPopupFragment;
        attachFragment(popupFragment);
    }

    /**
     * Returns null when there is no data, no notifications, or the first group has no items. For
     * example, a first group with zero items gives null.
     */
    public InAppNotificationData getPrimaryNotification() {
        InAppNotificationData data = PhotoApplication.getInstance2().getInAppNotification();
        if (data == null || !data.hasNotifications() || data.getNotificationBody().getItems().get(0).items.size() <= 0) {
            return null;
        } else {
            return data;
        }
    }

    public InAppNotificationData getSecondaryNotification() {
        InAppNotificationData data = PhotoApplication.getInstance2().getSecondaryInAppNotification();
        if (data == null || !data.hasNotifications() || data.getNotificationBody().getItems().get(0).items.size() <= 0) {
            return null;
        } else {
            return data;
        }
    }

    /**
     * An empty tag makes the class name the tag. fragment is updated before the commit, so
     * onActivityResult and onBackPressed see the newest fragment.
     */
    @Override
    public void attachFragment(BaseFragment f) {
        fragmentCount++;
        fragment = f;
        String tag = "";
        if (TextUtils.isEmpty(tag)) tag = f.getClass().getName();
        try {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.content_frame, f, tag);
            transaction.addToBackStack(tag).commit();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results the current fragment does not handle reach the base class.
        if (!fragment.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // The fragment can veto back; a vetoed press leaves fragmentCount unchanged.
        if (fragment != null && !fragment.isBackEnabled()) return;
        // For example, with one popup attached the count drops from 1 to 0 and the activity
        // finishes, instead of popping to an empty frame.
        fragmentCount--;
        if (fragmentCount > 0)
            super.onBackPressed();
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lightx_fragment);
        getIntent().getIntExtra("bundle_key_deeplink", 0);
        this.viewType = getIntent().getIntExtra("bundle_key_view_type", 0);
        showPopupFragment(viewType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PhotoApplication.getInstance2().setSecondaryInAppNotification(null);
    }

    /**
     * The tab is warmed up with the URL before opening, with a black toolbar and shown title. The
     * name goes to the callback.
     */
    @Override
    public void openInCustomTab(String url, String name) {
        CustomTabsOptions customTabsOptions = new CustomTabsOptions.CustomTabsOptionsBuilder()
                .setShowTitle(true).setToolbarColor(ContextCompat.getColor(this, android.R.color.black)).build();
        new CustomTabLauncher().warmUp(this, url);
        CustomTabLauncher.openCustomTab(this, customTabsOptions, Uri.parse(url), new CustomTabCallback(name));
    }

}
