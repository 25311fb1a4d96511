package com.altarel.photo.filter.editor.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import customtabs.CustomTabsOptions;
import customtabs.CustomTabCallback;
import customtabs.CustomTabLauncher;
import webview.WebViewFragment;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.fragments.SettingsBaseFragment;
import com.altarel.photo.filter.editor.fragments.SettingsFragment;

/**
 * Base for settings-style screens. Each layout is wrapped in activity_base with a toolbar and an
 * ad container, and currentSettingsFragment, set by the pages, decides what back does.
 */
public class SettingsBaseActivity extends EditorBaseActivity {

    private LinearLayout adContainer;
    private Toolbar toolbar;
    protected SettingsBaseFragment currentSettingsFragment;
    protected Context context = null;
    protected boolean hasDeeplink = false;

    static {
        // allow vector drawables to be loaded from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Needs the views of activity_base, so it is only called from setContentView.
     */
    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }



    /**
     * Null until setContentView has run.
     */
    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public void goBack(boolean isAnimatable) {
        onBackPressed();
    }


    protected void animateEnter() {
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    public void setCurrentFragment(SettingsBaseFragment currentSettingsFragment) {

        this.currentSettingsFragment = currentSettingsFragment;
    }

    protected void animateExit() {
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_in_bottom);
    }

    @Override
    public void attachFragment(BaseFragment fragment) {
        onFragmentEvent(fragment, "", false);
    }

    @Override
    public Toolbar getToolbarQuinary() {
        return toolbar;
    }

    /**
     * Settings home finishes. A web page goes back in its own history first, then finishes if
     * opened by deeplink, and otherwise calls its goBack. Any other deeplinked page clears the
     * flag and finishes, and the rest use normal back plus the exit animation.
     */
    @Override
    public void onBackPressed() {

        if (currentSettingsFragment instanceof SettingsFragment) {

            finish();
        } else if (currentSettingsFragment instanceof WebViewFragment) {

            if (((WebViewFragment) currentSettingsFragment).canGoBack()) {
                currentSettingsFragment.goBack();

            } else if (hasDeeplink) {
                finish();
            } else {
                currentSettingsFragment.goBack();
            }
        } else if (hasDeeplink) {
            hasDeeplink = false;
            finish();
        } else {
            super.onBackPressed();
            animateExit();

        }
    }


    /**
     * context is set here, and SearchActivity casts it to Activity to finish.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        animateEnter();

        BaseApplication application = BaseApplication.getInstance();


        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The toolbar home button goes through goBack, so it follows the same rules as back.
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack(true);
                return true;
            default:
        }
        return false;
    }

    @Override
    protected void onResume() {
        // Passes this activity's local class name to setCurrentActivityName on every resume, before
        // super.onResume.
        PhotoApplication.getInstance2().setCurrentActivityName(getLocalClassName());
        super.onResume();
    }

    /**
     * activity_base is always inflated first, and any layout other than -1 goes inside
     * content_frame. The toolbar and ad container exist only after this, so subclasses must call
     * it before using getToolbarQuinary or getAdContainer.
     */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(R.layout.activity_base);
        if (layoutResId != -1) {
            getLayoutInflater().inflate(layoutResId, ((FrameLayout) findViewById(R.id.content_frame)), true);
        }
        overridePendingTransition(0, 0);
        setupToolbar();

        adContainer = (LinearLayout) findViewById(R.id.llAdView);
    }

    /**
     * Gives pages the plain framework back, skipping the rules in onBackPressed.
     */
    @Override
    public void callSuperBackPressed() {
        super.onBackPressed();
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
