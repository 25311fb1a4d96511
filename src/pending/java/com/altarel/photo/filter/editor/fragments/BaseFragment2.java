package com.altarel.photo.filter.editor.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;

import app.ui.HomeActionBar;

import java.util.concurrent.ExecutorService;

/**
 * Base for fragments hosted by EditorBaseActivity. onCreate casts the host, so any other activity
 * throws ClassCastException.
 */
public class BaseFragment2 extends BaseFragment {
    protected EditorBaseActivity activity;
    protected LinearLayout contentLayout;
    protected LinearLayout currentLayout = null;
    protected ExecutorService executor;

    @Override
    public void goBack() {
        activity.callSuperBackPressed();
    }

    public LinearLayout getCurrentLayout() {
        return currentLayout;
    }

    public Toolbar getPrimaryToolbar() {
        return activity.getToolbarPrimary();
    }

    public Toolbar getSecondaryToolbar() {
        return activity.getToolbarSecondary();
    }

    public Toolbar getTertiaryToolbar() {
        return activity.getToolbarTertiary();
    }

    public Toolbar getQuaternaryToolbar() {
        return activity.getToolbarQuaternary();
    }

    public FrameLayout getFrameContainer() {
        return activity.getFrameLayoutContainer();
    }

    public Toolbar getQuinaryToolbar() {
        return activity.getToolbarQuinary();
    }

    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only while added, not being removed, not detached, and with a created view.
     */
    protected boolean isFragmentActive() {
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }

    public void clearContainer() {
        contentLayout.removeAllViews();
    }

    public void resetToolbarColors() {
        if (getTertiaryToolbar() != null) {
            getTertiaryToolbar().setBackgroundColor(activity.getResources().getColor(R.color.app_default));
        }
        if (getQuaternaryToolbar() != null) {
            getQuaternaryToolbar().setBackgroundColor(activity.getResources().getColor(R.color.app_default));
        }
    }

    /**
     * Both toolbars are emptied first. A HomeActionBar goes into the quinary toolbar and anything
     * else into the secondary one, with only that one left visible.
     */
    public void setToolbarContent(LinearLayout content) {
        if (getQuinaryToolbar() != null) {
            getQuinaryToolbar().removeAllViews();
        }
        if (getSecondaryToolbar() != null) {
            getSecondaryToolbar().removeAllViews();
        }
        if(content instanceof HomeActionBar){
            getQuinaryToolbar().addView(content);
            getQuinaryToolbar().setVisibility(View.VISIBLE);
            getSecondaryToolbar().setVisibility(View.GONE);
        }
        else {
            getSecondaryToolbar().addView(content);
            getSecondaryToolbar().setVisibility(View.VISIBLE);
            getQuinaryToolbar().setVisibility(View.GONE);
        }

        currentLayout = content;
    }

    /**
     * Requires the host to be a LightxActivity, otherwise the cast throws ClassCastException.
     */
    public void setBlendOptionContent(LinearLayout content) {
        ((LightxActivity) activity).getBlendOptionToolbar().removeAllViews();
        ((LightxActivity) activity).getBlendOptionToolbar().addView(content);
        ((LightxActivity) activity).getBlendOptionToolbar().setVisibility(View.VISIBLE);
    }

    public void setCenteredContent(View content) {
        // A view can have only one parent, so it is detached first. Without this, addView throws
        // IllegalStateException.
        if (content != null && content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns the centering rule on.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        contentLayout.setLayoutParams(params);
        contentLayout.addView(content);
    }

    public void setUiControlsContent(LinearLayout content) {
        ((LightxActivity) activity).getUiControlsToolbar().removeAllViews();
        ((LightxActivity) activity).getUiControlsToolbar().addView(content);
        ((LightxActivity) activity).getUiControlsToolbar().setVisibility(View.VISIBLE);
    }

    public void setFullContent(View content) {
        if (content != null && content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        // -1 is MATCH_PARENT in both dimensions.
        content.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        contentLayout.addView(content);
    }

    public void onBitmapLoaded(Bitmap bmp, boolean showAllTools) {
    }

    public void onUriPicked(Uri imageUri) {
    }

    public void onReselected() {
    }

    public void onResumeUpdate() {
    }

    public void onLayoutChanged() {
    }

    public void onActivityReady() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gives subclasses a hook that runs once the host activity has been created.
        onActivityReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hashCode();
        activity = (EditorBaseActivity) getActivity();
        application = BaseApplication.getInstance();
        executor = ExecutorFactory.newSingleThreadExecutor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks this fragment as the activity's current one each time its view is created, before
        // the view exists.
        activity.setCurrentFragment(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subclasses get onResumeUpdate after every resume.
        onResumeUpdate();
    }
}
