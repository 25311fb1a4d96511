package com.altarel.photo.filter.editor.activities;

import android.content.Intent;
import android.os.Bundle;

import webview.WebViewFragment;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.SettingsBaseFragment;
import com.altarel.photo.filter.editor.fragments.SettingsFragment;

public class SettingsActivity extends SettingsBaseActivity {

    private int deeplinkId = -1;
    private String deeplinkParam1 = null;
    private String deeplinkParam2 = null;

    /**
     * Any id of 0 or more sets hasDeeplink, which makes back finish the activity instead of
     * returning to settings. A missing id stays -1.
     */
    private void loadDeeplink() {
        if (getIntent() != null) {
            deeplinkId = getIntent().getIntExtra("bundle_key_deeplink", -1);
            deeplinkParam1 = getIntent().getStringExtra("bundle_key_deeplink_extraparam1");
            deeplinkParam2 = getIntent().getStringExtra("bundle_key_deeplink_extraparam2");
        }

        if (deeplinkId > -1) {
            hasDeeplink = true;
        }

        SettingsBaseFragment fragment;
        // WebPage uses param1 as the URL and param2 as the page title. Every other id, including a
        // missing one, shows SettingsFragment.
        switch (deeplinkId) {

            case R.id.WebPage:

                fragment = new WebViewFragment();
                ((WebViewFragment) fragment).setUrl(deeplinkParam1);
                ((WebViewFragment) fragment).setTitle(deeplinkParam2);

                break;

            case R.id.SettingsPage:
            default:
                fragment = new SettingsFragment();
                break;
        }
        // param1 is also passed as the subtitle, whichever page was chosen, and is null when
        // absent.
        fragment.onSubtitleChanged(deeplinkParam1);

        attachFragment(fragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 inflates only the base layout, which already holds the content frame and toolbar.
        setContentView(-1);

        loadDeeplink();

        openLeftDrawerAnimated();
        openRightDrawer();
    }
}
