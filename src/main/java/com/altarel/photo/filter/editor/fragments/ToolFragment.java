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
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import app.ui.HomeActionBar;

import java.util.concurrent.ExecutorService;

/**
 * Base for fragments hosted by EditorBaseActivity (tool screens and pages). onCreate casts the host, so any other activity
 * throws ClassCastException.
 */
public class ToolFragment extends BaseFragment {
    protected EditorBaseActivity activity;
    protected LinearLayout contentLayout;
    protected LinearLayout currentLayout = null;
    protected ExecutorService executor;
    protected LinearLayout overlapFrame;
    protected View actionBar;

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
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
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


    private ViewGroup find(int id) {
        return rootView == null ? null : (ViewGroup) rootView.findViewById(id);
    }

    public ViewGroup getTopContainer() {
        return find(R.id.topContainer);
    }

    public ViewGroup getBottomContainer() {
        return find(R.id.bottomContainer);
    }

    public ViewGroup getBottomPanel() {
        return find(R.id.bottomPanel);
    }

    /**
     * The panel along the left edge.
     */
    public ViewGroup getLeftPanel() {
        return find(R.id.leftPanel);
    }

    public ViewGroup getRightPanel() {
        return find(R.id.rightPanel);
    }

    public ViewGroup getOptionLayout() {
        return find(R.id.optionLayout);
    }

    public ViewGroup getOptionsContainer() {
        return find(R.id.optionsContainer);
    }

    public ViewGroup getPanelContainer() {
        return find(R.id.panelContainer);
    }

    public ViewGroup getContainer() {
        return find(R.id.container);
    }

    public ViewGroup getSliderContainer() {
        return find(R.id.sliderContainer);
    }

    /**
     * Shows view over the image, in place of any view shown there before.
     */
    public void addOverlappingView(View view) {
        ViewGroup frame = find(R.id.overlap_frame);
        if (frame != null) {
            frame.removeAllViews();
            detach(view);
            frame.addView(view);
        }
    }

    public void removeOverlappingView() {
        ViewGroup frame = find(R.id.overlap_frame);
        if (frame != null) {
            frame.removeAllViews();
        }
    }

    /**
     * Shows a tool's editing view (e.g. a frame being placed) in the screen's edit area.
     */
    public void addEditView(View view) {
        ViewGroup container = find(R.id.editViewContainer);
        if (container != null) {
            container.removeAllViews();
            detach(view);
            container.addView(view);
            container.setVisibility(View.VISIBLE);
        }
    }

    public void removeEditView() {
        ViewGroup container = find(R.id.editViewContainer);
        if (container != null) {
            container.removeAllViews();
        }
    }

    /**
     * Puts a tool's action bar into the activity's primary toolbar, across its whole width; the
     * home's bar (a HomeActionBar) goes into the top (quinary) toolbar, as setToolbarContent puts
     * it. The other of the two is hidden.
     */
    public void showActionBar(View actionBar) {
        boolean home = actionBar instanceof HomeActionBar;
        Toolbar toolbar = home ? getQuinaryToolbar() : getPrimaryToolbar();
        Toolbar other = home ? getPrimaryToolbar() : getQuinaryToolbar();
        if (toolbar != null && actionBar != null) {
            toolbar.removeAllViews();
            detach(actionBar);
            toolbar.addView(actionBar, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, home ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
            toolbar.setVisibility(View.VISIBLE);
            if (other != null) {
                other.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes a tool's action bar out of the primary toolbar again and shows the screen's own bar
     * (the one showToolbar gave) in its place.
     */
    public void resetActionBar() {
        Toolbar toolbar = getPrimaryToolbar();
        if (toolbar != null) {
            toolbar.removeAllViews();
            toolbar.setVisibility(View.GONE);
            showActionBar(this.actionBar);
        }
    }


    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Where a tool screen lists its tools or a tool shows its controls.
     */
    public ViewGroup getToolContainer() {
        return find(R.id.toolContainer);
    }

    /**
     * Shows a tool's view over the image in overlapFrame (set by the screen), in place of the one
     * shown there before; it covers the whole frame.
     */
    public void attachOverlay(View view) {
        if (overlapFrame != null && view != null) {
            overlapFrame.removeAllViews();
            detach(view);
            overlapFrame.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Shows a tool's panel (e.g. a filter list) in the screen's edit area.
     */
    public void attachOverlayPanel(View view) {
        if (view != null) {
            addEditView(view);
        }
    }

    public void clearToolPanel() {
        ViewGroup container = getToolContainer();
        if (container != null) {
            container.removeAllViews();
        }
        removeEditView();
    }

    /**
     * Takes the tool's views off the image again, with the options and menu that a tool puts
     * beside it (the text tool's options, the collage's menu), which would else stay on the home.
     * The shared tool row goes back to the state the first tool finds, as a tool may hide it or
     * its container or fix its height: shown in its shown container at its own height, one row
     * without tools or listener, so the home shows no row and the next tool shows its own.
     */
    public void resetViews() {
        if (overlapFrame != null) {
            overlapFrame.removeAllViews();
        }
        removeEditView();
        if (rootView != null) {
            getOptionLayout().removeAllViews();
            getContainer().removeAllViews();
        }
        if (activity instanceof LightxActivity) {
            UiControlTools row = ((LightxActivity) activity).getControlTools();
            ((LightxActivity) activity).getControlToolsContainer().setVisibility(View.VISIBLE);
            row.setVisibility(View.VISIBLE);
            row.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            row.removeAllViews();
            row.setListener(null).setModeOnly(null).rebuild();
        }
    }

    /**
     * Shows the action bar of the current tool; getActionBar gives it back.
     */
    public void showToolbar(View actionBar) {
        this.actionBar = actionBar;
        showActionBar(actionBar);
    }

    public void attachToolbar(View toolbar) {
        showActionBar(toolbar);
    }

    public View getActionBar() {
        return actionBar;
    }

    /**
     * The host's ad area, when the host has one.
     */
    public ViewGroup getAdView() {
        return activity instanceof LightxActivity ? ((LightxActivity) activity).getAdContainer() : null;
    }

    /**
     * Hooks a screen overrides when it has something to do.
     */
    public void setupToolbar() {
    }

    public void updateToolbar() {
    }

    public void refreshToolbars() {
    }

    public void refreshUi() {
    }

    public void onBitmapReady(Bitmap bitmap) {
    }

    public void onBitmapUpdated(Bitmap bitmap, boolean fromHistory) {
    }

    public void onUriSelected(Uri uri) {
    }

    public void onToolAttached() {
    }


    /**
     * Called when the purchase state changes, for screens that show pro content.
     */
    public void onPurchaseUpdated() {
    }

    /**
     * Stops a pull-to-refresh in progress.
     */
    public void cancelRefresh() {
    }

    public void onDataReady() {
    }

    public void onDataCleared() {
    }
}
