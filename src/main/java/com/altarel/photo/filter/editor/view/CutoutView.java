/*
 * Implements the cutout tool by handing bitmap, GPU view, views, touch mode and saving to one
 * MaskEditorView2 built in the constructor. This class manages the editor fragment's containers
 * and toolbars and the two icon views around that editor. The constructor registers this object as
 * the editor's first-touch and cutout listener, and the EndCallback and RefreshCallback methods
 * lock and unlock the fragment. The compare and black-background icon views come in through
 * setters and must be set before onGpuViewAttached or resetFilter, since those dereference them.
 * Entering zoom saves the current touch mode so that leaving zoom can restore it.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.callback.EndCallback;
import app.callback.RefreshCallback;
import app.callback.SaveCallback2;
import app.callback.VisibilityCallback;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.LightxNotificationReceiver;

import animation.ViewAnimations;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CutoutView extends BaseToolView implements EndCallback, RefreshCallback
{

    /**
     * The wrapped mask editor, assigned once in the constructor and never replaced.
     */
    private MaskEditorView2 cutoutView;
    private ImageView compareView;
    private ImageView blackCompareView;
    /**
     * Touch mode saved on entering zoom and restored on leaving; it starts as FG_MODE.
     */
    private TouchMode touchMode = TouchMode.FG_MODE;
    
    public CutoutView( Context activity, ToolFragment fragment ) {
        super(activity, fragment);
        cutoutView = new MaskEditorView2(activity, null);
        cutoutView.setFirstTouchListener(this);
        cutoutView.setCutoutListener(this);
        LightxNotificationReceiver.recordUsedTool(1);
    }

    @Override
    public boolean onBackPressed2() {
        boolean handled = super.onBackPressed2();
        if ( !handled ) {
            ((EditorFragment)fragment).hideOptionsBar();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onGpuViewAttached(GPUImageView gpuImageView) {
        setCompareIcon(false);
        setBlackIcon(cutoutView.toggleFirstFilter(gpuImageView));
    }

    @Override
    public void resetFilter(GPUImageView imageView) {
        setBlackIcon(false);
        setCompareIcon(cutoutView.toggleFirstFilter(imageView));
    }
    
    @Override
    public void onToolOpened() {
        
    }
    
    @Override
    public void onEnd() {
        ((EditorFragment)fragment).setFragmentLocked(true);
        ((EditorFragment)fragment).setBottomBarVisible( false );
        ((EditorFragment)fragment).getToolContainer().setVisibility( View.GONE );
        cutoutView.refreshControls();
    }

    @Override
    public void onShow() {
        super.onShow();
        ((EditorFragment)fragment).getToolContainer().setVisibility(View.GONE);
        ((EditorFragment)fragment).getFrameContainer().setVisibility(View.GONE);
        if ( blackCompareView != null ) {
            blackCompareView.setVisibility(View.GONE);
        }
        ViewAnimations.hideLeftPanelFromFragment(fragment);
    }

    @Override
    public void onRedo() {
        cutoutView.scheduleFilterRefresh();
    }
    
    @Override
    public void toggleZoom() {
        super.toggleZoom();
        if( getIsZoom()) {
            touchMode = cutoutView.getTouchMode();
            cutoutView.setToolMode(TouchMode.TOUCH_ZOOM);
        } else {
            cutoutView.setToolMode(touchMode);
        }
    }
    
    @Override
    public void onTouchUp() {
        cutoutView.undoLastStroke();
    }
    
    @Override
    public void onScrollEnd() {
        super.onScrollEnd();
        cutoutView.resetControls();
    }

    @Override
    public View getOverlappingView() {
        return cutoutView.getOverlappingView();
    }

    
    @Override
    public View getPopulatedView() {
        return cutoutView.getPopulatedView();
    }
    
    @Override
    public String getScreenName() {
        return activity.getResources().getString(R.string.ga_creative_cutout_lasso);
    }

    @Override
    public void onRefresh() {
        ((EditorFragment)fragment).setFragmentLocked(false);
    }

    @Override
    public void saveResult( SaveCallback2 resultCallback ) {
        if ( cutoutView != null ) {
            cutoutView.applyCutoutAsync(resultCallback);
        }
    }
    
    @Override
    public void showResult() {
        if ( cutoutView.applyMaskToImage() )
        {
            cutoutView.getPopulatedView().setVisibility(View.VISIBLE);
            ((EditorFragment)fragment).getFrameContainer().setVisibility(View.GONE);
            ((EditorFragment)fragment).getToolContainer().setVisibility( View.GONE );
            ((EditorFragment)fragment).hideOptionsBar();
            ((EditorFragment)fragment).setBottomBarVisible( false );
            ((EditorFragment)fragment).setEraserButtonVisible( true );
            ((EditorFragment)fragment).setCompareControlsVisible( false );
            updateCutoutView();
        } else {
            ((EditorFragment)fragment).getFrameContainer().setVisibility(View.GONE);
            ((EditorFragment)fragment).getToolContainer().setVisibility( View.GONE );
            ((EditorFragment)fragment).showDefaultToolbars();
        }
    }
    
    @Override
    public void setCompareIcon(boolean set) {
        if (set) {
            compareView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_compare_home));
        } else {
            compareView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_compare_home_disabled));
        }
    }

    @Override
    public void setBlackIcon(boolean isFrontFilterApplied) {
        if ( isFrontFilterApplied ) {
            blackCompareView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_bg_black_selected) );
        } else {
            blackCompareView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_bg_black));
        }
    }

    public void updateCutoutView() {
        if ( cutoutView != null ) {
            cutoutView.showControlTools();
        }
    }

    @Override
    public boolean isZoomSupported() {
        return false;
    }

    @Override
    public void setBitmap( Bitmap bitmap ) {
        cutoutView.setBitmap(bitmap);
    }
    
    public void setBlackCompareView(ImageView imageView) {
        // A newly set view always starts with the unselected black-background icon.
        this.blackCompareView = imageView;
        setBlackIcon(false);
    }

    public void setCompareView( ImageView imageView ) {
        // The compare view starts hidden, with the disabled icon.
        compareView = imageView;
        compareView.setVisibility(View.GONE);
        setCompareIcon(false);
    }
    
    @Override
    public void setGPUImageView( GPUImageView gpuImageView ) {
        cutoutView.setGPUImageView(gpuImageView);
    }

    public void setIntermediateBackListener( VisibilityCallback callback ) {
        cutoutView.setBackListener(callback);
    }

    @Override
    public TouchMode getTouchMode() {
        // Falls back to FG_MODE if no editor exists.
        return cutoutView != null ? cutoutView.getTouchMode() : TouchMode.FG_MODE;
    }
    
    @Override
    public void onRestore() {
        super.onRestore();
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.CUTOUT);

    }
}
