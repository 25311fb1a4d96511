package com.altarel.photo.filter.editor.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;

/**
 * A screen that hosts tools. Tools put their panels into the containers of the screen's layout
 * (found by id in rootView; null when the layout has none) and their action bar into the
 * activity's primary toolbar.
 */
public abstract class ToolFragment extends BaseFragment {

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
     * Puts a tool's action bar into the activity's primary toolbar.
     */
    public void showActionBar(View actionBar) {
        Toolbar toolbar = getPrimaryToolbar();
        if (toolbar != null && actionBar != null) {
            toolbar.removeAllViews();
            detach(actionBar);
            toolbar.addView(actionBar);
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes a tool's action bar out of the primary toolbar again.
     */
    public void resetActionBar() {
        Toolbar toolbar = getPrimaryToolbar();
        if (toolbar != null) {
            toolbar.removeAllViews();
            toolbar.setVisibility(View.GONE);
        }
    }

    private Toolbar getPrimaryToolbar() {
        return activity instanceof EditorBaseActivity ? ((EditorBaseActivity) activity).getToolbarPrimary() : null;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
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

    public void onResumeFragment() {
    }
}
