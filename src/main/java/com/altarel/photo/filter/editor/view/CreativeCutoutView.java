/*
 * Wraps a CreativeFilterView that does the cutout masking, so most overrides simply forward to
 * editorView, while this class manages the compare and black-background icons and the fragment's
 * controls. The instance registers itself with editorView as its first-touch EndCallback, and
 * onEnd then reveals the control tools, the black compare icon and the options and bottom bars.
 * The compare and black image views arrive through setters after construction, and setCompareIcon
 * and setBlackIcon dereference them, so both setters must run before onGpuViewAttached or
 * resetFilter. Turning zoom on stores the current touch mode, and turning it off restores that
 * mode.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import animation.ViewAnimations;

import app.callback.EndCallback;
import app.callback.OpacityCallback;
import app.callback.SaveCallback2;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CreativeCutoutView extends BaseToolView implements EndCallback
{
    /**
     * Holds the touch mode saved while zoom is on; FG_MODE is also the fallback that getters
     * report when editorView is null.
     */
    private TouchMode touchMode = TouchMode.FG_MODE;
    private CreativeFilterView editorView;
    private ImageView compareView;
    private ImageView blackCompareView;

    public CreativeCutoutView(Context context, ToolFragment toolFragment)
    {
        super(context, toolFragment);
        // editorView is assigned only here, so the null guards further down can only matter if
        // construction failed part way.
        editorView = new CreativeFilterView(context, null);
        editorView.setFirstTouchListener(this);
    }


    @Override
    public boolean onBackPressed2()
    {
        // The base class gets the first chance at the back press; if it declines, the fragment
        // navigates back, so this method returns true in both cases.
        boolean status = super.onBackPressed2();
        if (!status)
        {
            ((EditorFragment) fragment).goBack();
            status = true;
        }
        return status;
    }

    @Override
    public void onGpuViewAttached(GPUImageView view)
    {
        setCompareIcon(false);
        // The toggle result selects the black icon: a true result shows the selected drawable, and
        // the compare icon is first reset to disabled.
        boolean shown = editorView.toggleOverlay(view);
        setBlackIcon(shown);
    }

    @Override
    public void resetFilter(GPUImageView gpuImageView)
    {
        setBlackIcon(false);
        // Mirrors onGpuViewAttached with the roles swapped: the black icon is cleared and the
        // toggle result picks the compare icon's drawable.
        boolean shown = editorView.toggleOverlay(gpuImageView);
        setCompareIcon(shown);
    }

    @Override
    public void onEnd()
    {
        editorView.showControlTools();
        ((EditorFragment) fragment).getHomeCompareButton().setVisibility(View.GONE);
        // These views are supplied later through setters, hence the null checks before changing
        // their visibility.
        if (blackCompareView != null) blackCompareView.setVisibility(View.VISIBLE);
        if (compareView != null) compareView.setVisibility(View.GONE);
        ((EditorFragment) fragment).setOptionsVisible(true);
        ((EditorFragment) fragment).setBottomBarVisible(true);
    }

    @Override
    public void onShow()
    {
        super.onShow();
        ((EditorFragment) fragment).getHomeCompareButton().setVisibility(View.GONE);
        if (blackCompareView != null) blackCompareView.setVisibility(View.GONE);
        ViewAnimations.hideLeftPanelFromFragment(fragment);
    }

    @Override
    public void onRedo()
    {
        editorView.redoMask();
    }

    @Override
    public void toggleZoom()
    {
        super.toggleZoom();
        // getIsZoom is read after super has toggled the state, so true means zoom has just been
        // turned on.
        boolean status = getIsZoom();

        if (status)
        {
            // Saving the mode before switching to TOUCH_ZOOM lets the else branch restore it, e.g.
            // FG_MODE goes to TOUCH_ZOOM and comes back as FG_MODE.
            touchMode = editorView.getTouchMode();
            editorView.setToolMode(TouchMode.TOUCH_ZOOM);
        }
        else
        {
            editorView.setToolMode(touchMode);
        }
    }

    @Override
    public void onTouchUp()
    {
        editorView.undoMask();
    }

    @Override
    public void onScrollEnd()
    {
        super.onScrollEnd();
        editorView.hideControlTools();
    }

    public OpacityCallback getBrushSliderListener()
    {
        // editorView itself is the OpacityCallback, so brush slider changes go straight to it.
        return editorView;
    }

    @Override
    public TouchMode getDefaultTouchMode()
    {
        return editorView != null ? editorView.getDefaultTouchMode() : TouchMode.FG_MODE;
    }

    @Override
    public View getOverlappingView()
    {
        return editorView.getOverlappingView();
    }

    @Override
    public View getPopulatedView()
    {
        return editorView.getPopulatedView();
    }

    @Override
    public String getScreenName()
    {
        return activity.getResources().getString(R.string.ga_creative_cutout);
    }

    @Override
    public TouchMode getTouchMode()
    {
        return editorView != null ? editorView.getTouchMode() : TouchMode.FG_MODE;
    }

    @Override
    public boolean isZoomSupported()
    {
        return false;
    }

    @Override
    public void saveResult(SaveCallback2 callback)
    {
        // Saving runs asynchronously and reports through the callback; when editorView is null,
        // nothing is started and the callback is not called.
        if (editorView != null) editorView.processAsync(callback);
    }

    @Override
    public void setCompareIcon(boolean status)
    {
        // The compare view is hidden on every call; status changes only its drawable, enabled
        // versus disabled.
        compareView.setVisibility(View.GONE);
        if (status)
        {
            compareView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_compare_home));
        }
        else
        {
            compareView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_compare_home_disabled));
        }
    }

    @Override
    public void setBlackIcon(boolean status)
    {
        if (status)
        {
            blackCompareView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_bg_black_selected));
        }
        else
        {
            blackCompareView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_bg_black));
        }
    }

    public void resetTools()
    {
        if (editorView != null) editorView.syncTouchMode();
    }

    @Override
    public void setBitmap(Bitmap b)
    {
        editorView.setBitmap(b);
    }

    public void setBlackCompareView(ImageView blackCompareView)
    {
        this.blackCompareView = blackCompareView;
        // Gives the newly attached view the unselected drawable right away.
        setBlackIcon(false);
    }

    public void setCompareView(ImageView compareView)
    {
        this.compareView = compareView;
        // Starts hidden with the disabled drawable until the overlay toggle or onEnd changes it.
        compareView.setVisibility(View.GONE);
        setCompareIcon(false);
    }

    @Override
    public void onRestore()
    {
        super.onRestore();
        // The OBJECT tutorial opens only after the base restore has finished.
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.OBJECT);
    }

    @Override
    public void setGPUImageView(GPUImageView view)
    {
        editorView.setGPUImageView(view);
    }

    @Override
    public void onToolOpened()
    {
    }
}
