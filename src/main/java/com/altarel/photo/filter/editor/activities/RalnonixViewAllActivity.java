/*
 * Shows a "view all" list in a RalnonixFragment. onCreate reads the type, a scroller-cutout flag
 * and a selected position from the launching intent, then builds the fragment's argument bundle
 * and passes it to the base activity's fragment event path. The fragment recorded through
 * setCurrentFragment decides back handling: at TemplateListFragment2 or RalnonixFragment the
 * activity finishes, otherwise the fragment goes back. The application singleton's output URI
 * supplies the cutout path, and shared editing state is cleared on exit unless the cutout came
 * from the scroller.
 */
package com.altarel.photo.filter.editor.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import app.remote.StoreRequests;

import com.android.volley.UrlTypes;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.DeeplinkManager;

import ralnonix.RalnonixFragment;
import ralnonix.TemplateListFragment2;

public class RalnonixViewAllActivity extends EditorBaseActivity implements View.OnClickListener {

    private UrlTypes.TYPE type = UrlTypes.TYPE.sticker;
    /**
     * Set from the "isCutoutHappenedOnScroller" extra; when true, back navigation keeps the
     * application's working bitmap and output URI.
     */
    private boolean isCutoutFromScroller = false;
    private String viewAllUrl;
    private Context context;
    /**
     * List position forwarded to the fragment under "param2"; it is 0 when the intent has no such
     * extra.
     */
    private int selectedPosition = 0;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    public void setCurrentFragment(ToolFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String getClassName() {
        return viewAllUrl;
    }

    @Override
    public void onBackPressed() {

        if (fragment instanceof TemplateListFragment2 || fragment instanceof RalnonixFragment) {
            // A cutout made on the scroller stays for the calling screen
            if (!isCutoutFromScroller) {
                PhotoApplication.getInstance2().setWorkingBitmap(null);
                PhotoApplication.getInstance2().setOutputUri(null);
            }

            finish();
        } else {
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
        type = (UrlTypes.TYPE) getIntent().getSerializableExtra("type");
        String cutoutUri = getIntent().getStringExtra("cutoutUri");
        viewAllUrl = StoreRequests.getAnalyticsCategory(this, type);
        isCutoutFromScroller = getIntent().getBooleanExtra("isCutoutHappenedOnScroller", false);
        selectedPosition = getIntent().getIntExtra("param2", 0);

        // Runs after the extras are read, because the bundle it builds uses selectedPosition.
        openViewAllFragment();
    }

    private void openViewAllFragment() {

        RalnonixFragment Fragment = new RalnonixFragment();
        Bundle bundle = new Bundle();
        // The pending deeplink from DeeplinkManager goes to the fragment under "param".
        bundle.putString("param", DeeplinkManager.getInstance().getDeeplink());
        bundle.putInt("param4", 101);
        bundle.putInt("param2", selectedPosition);
        // The cutout path comes from the application's output URI, not the intent. It falls back
        // to an empty string when no URI is set.
        bundle.putString("ralnonix_cutout_uri", PhotoApplication.getInstance2().getOutputUri() == null ? "" : PhotoApplication.getInstance2().getOutputUri().getPath());
        Fragment.setArguments(bundle);

        ((EditorBaseActivity) context).onFragmentEvent(Fragment, null, false);
    }
}
