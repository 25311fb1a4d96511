/*
 * Hosts a store screen. On creation it reads a content type and an optional cutout URI from the
 * launching intent, derives an analytics category from the type, and shows a RalnonixStoreFragment
 * through the base activity's fragment event path. The inherited fragment field, set through
 * setCurrentFragment, decides back handling. At the store fragment, the application's working
 * bitmap and output URI are cleared and the activity finishes; any other fragment goes back
 * itself. On restart the store fragment refreshes its cutout view.
 */
package com.altarel.photo.filter.editor.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;

import app.remote.StoreRequests;

import com.android.volley.UrlTypes;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.RalnonixStoreFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;

public class RalnonixActivity extends EditorBaseActivity implements View.OnClickListener {

    private RalnonixStoreFragment storeFragment;
    private Context context;
    private UrlTypes.TYPE type = UrlTypes.TYPE.sticker;
    /**
     * Analytics category derived from the intent's type; getClassName reports it as this screen's
     * class name.
     */
    private String storeUrl;
    private String cutoutUri;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    /**
     * Records the visible fragment so onBackPressed can choose between finishing and delegating.
     */
    @Override
    public void setCurrentFragment(ToolFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String getClassName() {
        return storeUrl;
    }

    @Override
    public void onBackPressed() {

        if (fragment instanceof RalnonixStoreFragment) {
            // Leaving the store discards the working bitmap and output URI held on the application
            // singleton.
            PhotoApplication.getInstance2().setWorkingBitmap(null);
            PhotoApplication.getInstance2().setOutputUri(null);

            finish();
        } else {
            // Any fragment other than the store steps back on its own instead of closing the
            // activity.
            fragment.goBack();

        }
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.btnCancel) {
            onBackPressed();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        this.context = this;
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        openLeftDrawerAnimated();
        openRightDrawer();
        // getSerializableExtra yields null when the intent carries no type, and that value goes
        // straight to getAnalyticsCategory.
        type = (UrlTypes.TYPE) getIntent().getSerializableExtra("type");
        cutoutUri = getIntent().getStringExtra("cutoutUri");
        storeUrl = StoreRequests.getAnalyticsCategory(this, type);

        // The store always opens on stickers, whatever type the intent carried
        UrlTypes.TYPE type = UrlTypes.TYPE.sticker;
        storeFragment = new RalnonixStoreFragment();
        Bundle largs = RalnonixStoreFragment.newArguments(type, true, cutoutUri);

        // The fragment event is named RalnonixStore when cutoutUri is null or empty and
        // RalnonixCustom otherwise; for example, cutoutUri "" gives RalnonixStore.
        storeFragment.setArguments(largs);
        ((EditorBaseActivity) context).onEditorVisibilityChanged(true);
        ((EditorBaseActivity) context).onFragmentEvent(storeFragment, (TextUtils.isEmpty(cutoutUri) ? RalnonixStoreFragment.Ralnonix.RalnonixStore : RalnonixStoreFragment.Ralnonix.RalnonixCustom).name(), false);
        Window window = getWindow();
        // Status and navigation bar colours can only be set from Lollipop on. The
        // translucent-status flag is cleared so the black status bar colour shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
            window.setNavigationBarColor(getResources().getColor(R.color.black));

        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning from another activity refreshes the cutout preview. storeFragment is assigned
        // in onCreate, which always runs before onRestart.
        storeFragment.updateCutoutView();
    }
}
