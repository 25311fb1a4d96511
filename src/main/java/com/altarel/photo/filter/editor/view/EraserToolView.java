/*
 * Wraps an eraser brush view (EraserToolView2) as an editor tool and forwards most tool calls to
 * it: bitmap and GPU view hand-off, touch-up, scroll-end, redo, save, undo and reset. The brush
 * view supplies both the overlay and the populated panel views, and it reports its first touch
 * back through onEnd. The current touch mode is kept in savedTouchMode, so toggling zoom can
 * switch the brush into TOUCH_ZOOM and later restore the mode that was active before. Pinch zoom
 * is declared unsupported, and resetting the GPU view gives it a plain pass-through filter.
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

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EraserToolView extends BaseToolView implements EndCallback
{
    /**
     * Mode to restore when zoom is turned off. It starts as the brush view's default brush mode
     * and is overwritten each time zoom turns on.
     */
    private TouchMode savedTouchMode;
    private EraserToolView2 brushView;

    public EraserToolView(Context context, ToolFragment fragment)
    {
        super(context, fragment);
        brushView = new EraserToolView2(context, null);
        // This tool registers as the brush view's first-touch listener, which is how onEnd below
        // gets called.
        brushView.setFirstTouchListener(this);
        this.savedTouchMode = brushView.getDefaultBrushMode();
        // Records use of this tool under the constant tool number passed here.
        LightxNotificationReceiver.recordUsedTool(6);
    }

    @Override
    public boolean onBackPressed2()
    {
        // If the base class does not consume the press, the editor fragment navigates back
        // instead, so both paths return true.
        boolean back = super.onBackPressed2();
        if(!back)
        {
            ((EditorFragment) fragment).goBack();
            return true;
        }
        return back;
    }

    @Override
    public void onGpuViewReady(GPUImageView gpuImageView)
    {
        super.onGpuViewReady(gpuImageView);
        // The erase filter is applied only after the base class has taken the GPU view.
        brushView.applyEraseFilter();
    }

    @Override
    public View getOverlappingView()
    {
        return brushView.getOverlappingView();
    }

    @Override
    public View getPopulatedView()
    {
        return brushView.getPopulatedView();
    }

    @Override
    public boolean isZoomSupported()
    {
        return false;
    }

    @Override
    public void resetFilter(GPUImageView gpuImageView)
    {
        // A bare GPUImageFilter renders the image unchanged, so resetting clears any eraser effect
        // on the GPU view.
        gpuImageView.setFilter(new GPUImageFilter());
    }

    @Override
    public String getScreenName()
    {
        return (this.activity.getResources().getString(R.string.ga_creative_eraser));
    }

    @Override
    public void onEnd()
    {
        // Casts fragment without an instanceof check, so this tool must be hosted by an
        // EditorFragment. The brush panel is shown again and the default toolbars are restored.
        brushView.getPopulatedView().setVisibility(View.VISIBLE);
        ((EditorFragment) fragment).showDefaultToolbars();
    }

    @Override
    public void onShow()
    {
        super.onShow();

        // While the eraser is shown, the fragment's tool and top containers are hidden, each only
        // if it exists.
        if(fragment instanceof EditorFragment)
        {
            if(((EditorFragment) fragment).getToolContainer() != null)
                ((EditorFragment) fragment).getToolContainer().setVisibility(View.GONE);
            if(((EditorFragment) fragment).getTopContainer() != null)
                ((EditorFragment) fragment).getTopContainer().setVisibility(View.GONE);
        }
    }

    @Override
    public void onRedo()
    {
        brushView.onRedo();
    }

    @Override
    public void toggleZoom()
    {
        super.toggleZoom();

        // If zoom has just turned on, the current brush mode is saved and TOUCH_ZOOM is set;
        // otherwise the saved mode is restored. For example, mode M becomes TOUCH_ZOOM on the
        // first toggle and M again on the second.
        if (getIsZoom())
        {
            // The mode must be read before switching; otherwise savedTouchMode would hold
            // TOUCH_ZOOM and zoom-off would never leave zoom mode.
            savedTouchMode = brushView.getTouchMode();
            brushView.setToolMode(TouchMode.TOUCH_ZOOM);
            return;
        }
        brushView.setToolMode(savedTouchMode);
    }

    @Override
    public void onTouchUp()
    {
        brushView.onTouchUp();
    }

    @Override
    public void onScrollEnd()
    {
        super.onScrollEnd();
        brushView.onScrollEnd();
    }

    /**
     * The brush view itself receives the opacity slider's changes.
     */
    public OpacityCallback getBrushSliderListener() {
        return brushView;
    }

    public int getBrushVisibility()
    {
        // Falls back to GONE when there is no brush view.
        if(brushView != null)
            return brushView.getBrushVisibility();
        return View.GONE;
    }


    @Override
    public TouchMode getDefaultTouchMode()
    {
        if(brushView != null)
            return brushView.getDefaultTouchMode();
        return brushView.getDefaultBrushMode();
    }

    public int getEdgeStrengthVisibility()
    {
        if(brushView != null)
            return brushView.getEdgeStrengthVisibility();
        return View.GONE;
    }

    @Override
    public TouchMode getTouchMode() {
        if(brushView != null)
            return brushView.getTouchMode();
        return brushView.getDefaultBrushMode();
    }

    @Override
    public void saveResult(SaveCallback2 saveCallback2)
    {
        // The brush view applies its pending changes and reports through the given callback.
        if(brushView != null)
            brushView.applyChanges(saveCallback2);
    }

    @Override
    public void onToolOpened()
    {
        if(brushView != null)
            brushView.onToolOpened();
    }

    public void resetBrush()
    {
        // Resetting only re-syncs the brush view's touch mode.
        if(brushView != null)
            brushView.syncTouchMode();
    }

    public void undoBrush()
    {
        // Undo re-syncs the brush mask onto the bitmap.
        if(brushView != null)
            brushView.syncMaskToBitmap();
    }

    @Override
    public void setBitmap(Bitmap mutableBitmap)
    {
        // The bitmap goes straight to the brush view, not the base class.
        brushView.setBitmap(mutableBitmap);
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView)
    {
        brushView.setGPUImageView(gpuImageView);
    }


    @Override
    public void onRestore()
    {
        super.onRestore();
        // After the base restore, the eraser tutorial is opened for this activity.
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.ERASER);
    }
}
