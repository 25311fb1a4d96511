/*
 * A selective colour-splash editing tool that hands nearly every editor lifecycle call to the one
 * ColorSplashView it builds in its constructor. The base tool calls these overrides for bitmap
 * setup, touch, undo and redo, apply, save, zoom and back handling, and each one is passed on to
 * touchView. The mask state decides whether touch is allowed and whether there are changes. This
 * tool listens for touchView's first touch, and onEnd then tells the hosting EditorFragment that
 * the data changed.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import app.callback.EndCallback;
import app.callback.OpacityCallback;
import app.callback.SaveCallback2;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.LightxNotificationReceiver;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class SelectiveSplashView extends BaseToolView2 implements EndCallback
{
    private ColorSplashView touchView;

    public SelectiveSplashView(Context context, ToolFragment fragment)
    {
        super(context, fragment);
        // The tool starts outside zoom mode; toggleZoom later switches touchView between
        // TOUCH_ZOOM and its default mode.
        isZoom = false;
        touchView = new ColorSplashView(context, null);
        // Registering this as the first-touch listener is what lets onEnd run when touchView
        // reports the end of a touch.
        touchView.setFirstTouchListener(this);
        LightxNotificationReceiver.recordUsedTool(3);
    }

    @Override
    public boolean canTouch() {
        // Touch is allowed only while the mask is disabled; the base rule applies only when
        // touchView is null.
        if (touchView != null) {
            return touchView.isMaskDisabled();
        }

        return super.canTouch();
    }

    @Override
    public void onSaveComplete() {
        super.onSaveComplete();
        // After the base save handling, the mask state is flipped.
        if (touchView != null) {
            touchView.toggleMask();
        }
    }

    @Override
    public void onDestroyTool() {
        super.onDestroyTool();
        touchView.onCleanup();
    }

    @Override
    public void setBitmap(Bitmap bm)
    {
        touchView.setBitmap(bm);
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView)
    {
        touchView.setGPUImageView(gpuImageView);
    }

    @Override
    public void onToolOpened()
    {
        touchView.restoreFilterGroup();
    }

    @Override
    public TouchMode getDefaultTouchMode()
    {
        if (touchView != null)
        {
            // The FG_MODE fallback is used only when touchView is null.
            return touchView.getDefaultTouchMode();
        }
        return TouchMode.FG_MODE;
    }

    @Override
    public TouchMode getTouchMode()
    {
        if (touchView != null)
        {
            return touchView.getTouchMode();
        }
        return TouchMode.FG_MODE;
    }

    @Override
    public View getPopulatedView()
    {
        return touchView.getPopulatedView();
    }

    /**
     * The hosting fragment is told about a data change before the overlay view is returned, so the
     * fragment must be an EditorFragment or the cast throws ClassCastException.
     */
    @Override
    public View getOverlappingView()
    {
        ((EditorFragment) fragment).onDataChanged();
        return touchView.getOverlappingView();
    }

    @Override
    public void onTouchUp()
    {
        // Lifting the finger undoes the last mask step on touchView.
        touchView.undoMask();
    }

    @Override
    public boolean onBackPressed2() {
        // While touchView is not initialized, back is reported as unhandled (false) without asking
        // the base class.
        if (touchView != null && !touchView.isInitialized()) {
            return false;
        } else
            return super.onBackPressed2();
    }

    @Override
    public String getScreenName()
    {
        return activity.getResources().getString(R.string.ga_selective_splash);
    }

    @Override
    public void finishWithCallback(boolean apply, SaveCallback2 saveCallback)
    {

        // The apply flag is passed straight through. saveCallback is called after applySaveFilter
        // returns, and a null callback is skipped.
        if (apply) {
            touchView.applySaveFilter(true);
        } else {
            touchView.applySaveFilter(false);
        }
        if (saveCallback != null) {
            saveCallback.onComplete();
        }
    }

    @Override
    public void onScrollEnd()
    {
        super.onScrollEnd();
        if (touchView != null) {
            touchView.hideTools();
        }
    }

    /**
     * touchView itself serves as the OpacityCallback for the brush slider.
     */
    public OpacityCallback getBrushSliderListener()
    {
        return touchView;
    }

    @Override
    public void onRestore()
    {
        super.onRestore();
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.SPLASH);
    }

    /**
     * Always returns false; its only effect is to turn off the mask when it is on.
     */
    public boolean commitEdit()
    {
        if (touchView != null) {
            touchView.disableMaskIfEnabled();
        }
        return false;
    }

    @Override
    public void onRedo()
    {
        touchView.redoMask();
    }

    @Override
    public void onEnd()
    {
        // touchView toggles the splash first, so the fragment is notified of the state after the
        // toggle.
        touchView.onSplashToggled();
        ((EditorFragment) fragment).onDataChanged();
    }

    @Override
    public void onApply()
    {
        super.onApply();
        if (touchView != null) {
            // The base apply runs first, then any enabled mask is reset.
            touchView.resetMaskIfEnabled();
        }
    }

    @Override
    public void toggleZoom()
    {
        super.toggleZoom();
        // getIsZoom is read after super.toggleZoom, so it reflects the zoom state just switched
        // to.
        if (getIsZoom())
        {
            touchView.setToolMode(TouchMode.TOUCH_ZOOM);
        }
        else
        {
            touchView.setToolMode(touchView.getDefaultTouchMode());
        }
    }

    @Override
    public boolean hasChanges() {
        if (touchView != null) {
            // Changes are reported exactly when the mask is enabled, and never when touchView is
            // null.
            return touchView.isMaskEnabled();
        } else {
            return false;
        }
    }
}
