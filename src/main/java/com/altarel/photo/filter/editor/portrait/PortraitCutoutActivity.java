/*
 * Lets the user edit a portrait cutout mask over the app's current bitmap and write the result
 * back to one of two editor targets. onCreate reads two boolean extras, builds the data-bound
 * layout and a PortraitMaskView tied to the GPU image view and the current bitmap. onComplete, the
 * completion callback registered on that mask view, loads the existing mask, wires the tool bar
 * and brush seek bar, and moves the mask view's overlapping view into layoutStart. The tick button
 * scales the mask to the current bitmap's size, stores it and finishes with RESULT_OK; cancel
 * finishes with RESULT_CANCELED and stores nothing.
 */
package com.altarel.photo.filter.editor.portrait;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.callback.CompletionCallback;
import app.callback.RefreshCallback;
import app.callback.ShowHideCallback;
import app.lantania.export.EditorController;
import app.databinding.PortraitCutoutBinding;
import app.editor.panels.PortraitMaskView;
import app.filters.EditorViewModel;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Serves as its own callbacks: RefreshCallback arrives in onRefresh, ShowHideCallback in onShow
 * and onHide, CompletionCallback in onComplete, and button clicks in onClick.
 */
public class PortraitCutoutActivity extends PhotoEditorBaseActivity implements RefreshCallback, View.OnClickListener, ShowHideCallback, CompletionCallback {
    private PortraitCutoutBinding binding;


    private PortraitMaskView maskView;
    /**
     * isLantania picks EditorController over EditorViewModel both when the mask is loaded in
     * onComplete and when it is stored in applyMask.
     */
    private boolean isLantania = false, isForBackground = false;

    private void releaseMask() {
        maskView.clearMask();
    }

    private void applyMask() {
        // Scales the mask to the exact size of the current bitmap with filtering, ignoring aspect
        // ratio: a 512x512 mask on a 1080x1440 photo becomes 1080x1440.
        Bitmap toggledMask = Bitmap.createScaledBitmap(maskView.getMaskBitmap(), PhotoApplication.getInstance2().getCurrentBitmap().getWidth(), PhotoApplication.getInstance2().getCurrentBitmap().getHeight(), true);
        if (isLantania)
            EditorController.getInstance().setCutoutMask(toggledMask, true);
        else
            EditorViewModel.getInstance().setOriginalBitmap(toggledMask, true);
        // Clears the mask view only after the scaled bitmap has been passed to its target.
        releaseMask();

        // Hands the launching intent back unchanged as the result data.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    public BaseToolView2 getToolView() {
        return maskView;
    }

    public UiControlTools getControls() {
        return binding.uiControlTools;
    }

    public void hideBrushRadius() {
        binding.brushRadiusView.setVisibility(View.GONE);
    }

    public void initPreview() {
        maskView.applyPreview(binding.gpuImageView, true);
        updateCompareIcon(maskView.isPreviewEnabled());
    }

    /**
     * true shows the plain compare icon and false the selected one; initPreview passes the mask
     * view's isPreviewEnabled.
     */
    public void updateCompareIcon(boolean b) {
        binding.imgExtra.setImageDrawable(b ? ContextCompat.getDrawable(this, R.drawable.ic_black_compare_ralnonix) :
                ContextCompat.getDrawable(this, R.drawable.ic_black_compare_ralnonix_selected));
    }

    public void setBrushRadius(int i) {
        binding.brushRadiusView.setRadius(i);
        // bringToFront keeps the radius indicator drawn above its siblings, and invalidate redraws
        // it at the new radius.
        binding.brushRadiusView.bringToFront();
        binding.brushRadiusView.invalidate();
    }

    public void showBrushRadius() {
        binding.brushRadiusView.setVisibility(View.VISIBLE);
    }

    public void setEndLayoutVisible(boolean visible) {
        // INVISIBLE keeps the end layout's space in the layout, unlike the GONE used for the brush
        // radius.
        binding.layoutEnd.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRedoEnabled(boolean enabled) {
        binding.imgCenter.setEnabled(enabled);
    }

    public void setUndoEnabled(boolean enabled) {
        binding.imgBottom.setEnabled(enabled);
    }

    /**
     * setProgress fires the seek bar listener, which exists only after onComplete has run, so the
     * radius indicator also updates.
     */
    public void setBrushProgress(int brushSize) {
        ((SeekBar) binding.layoutEnd.findViewById(R.id.seekBar)).setProgress(brushSize);
    }

    @Override
    public void attachFragment(BaseFragment fragment) {

    }

    @Override
    public void onShow() {
        // Makes the same call as releasing imgRight, undoing the preview switch-off done by
        // onHide.
        maskView.applyPreviewMode(binding.gpuImageView, false, true);
    }

    /**
     * The redo control follows canRedo and the undo control follows hasHistory. onClick checks the
     * same pair before acting, so keep them matched.
     */
    public void refreshButtons() {
        setRedoEnabled(maskView.canRedo());
        setUndoEnabled(maskView.hasHistory());
    }


    @Override
    public void onRefresh() {
        refreshButtons();
    }

    @Override
    public void onHide() {
        maskView.applyPreview(binding.gpuImageView, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCompare:
                if (maskView != null) {
                    maskView.resetFilter(binding.gpuImageView);
                }
                break;
            case R.id.btnCancel:
                // Finishes without result data and without writing any mask.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            case R.id.btnUndo:
                if (maskView != null && maskView.hasHistory())
                    maskView.onTouchUp();

                break;
            case R.id.btnRedo:
                if (maskView != null && maskView.canRedo())
                    maskView.onRedo();
                break;
            case R.id.btnTick:
                applyMask();
                break;
        }
    }

    @Override
    public void onComplete() {
        this.dismissLoadingDialog();
        maskView.setIsForBackground(isForBackground);
        // The starting mask comes from the same target that applyMask later writes to.
        Bitmap currentBitmap = BitmapHelper.normalizeBitmap(isLantania ? EditorController.getInstance().getCutoutBitmap() : EditorViewModel.getInstance().getOriginalBitmap());

        maskView.setInitialMaskBitmap(currentBitmap);
        // Button states are read after the initial mask is set, so they reflect the mask view once
        // it is loaded.
        setUndoEnabled(maskView.hasHistory());
        setRedoEnabled(maskView.canRedo());
        binding.uiControlTools.setListener(maskView);
        // The tool bar now drives the mask view and starts in magic-erase mode.
        binding.uiControlTools.selectTouchMode(TouchMode.TOUCH_MAGIC_ERASE);
        ((SeekBar) binding.layoutEnd.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // While the thumb moves, only the on-screen radius indicator changes.
                setBrushRadius(seekBar.getProgress());

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setBrushRadius(seekBar.getProgress());
                showBrushRadius();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The mask view gets the new brush size only when the drag ends.
                maskView.onBrushSizeChanged(seekBar.getProgress());
                hideBrushRadius();
            }
        });
        // Posted to the handler instead of run inline, so the overlap view is swapped in after
        // onComplete has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setOverlapView(maskView.getOverlappingView());
            }
        });

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "param1" picks the lantania target and is also bound to the layout as isFaceDetected.
        // "param2" reaches the mask view in onComplete.
        isLantania = getIntent().getBooleanExtra("param1", false);
        isForBackground = getIntent().getBooleanExtra("param2", false);

        // Inflated without a parent; setContentView attaches the root.
        binding = PortraitCutoutBinding.inflate(LayoutInflater.from(this), null, false);
        binding.setActivity(this);
        binding.setIsFaceDetected(isLantania);
        setContentView(binding.getRoot());
        // Fits the image without cropping, resets any earlier zoom, then turns zoom on.
        binding.gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        binding.gpuImageView.getGPUImage().resetZoomEffect();
        binding.gpuImageView.enableZoom(true);

        // maskView is created only here, and onComplete, onShow and onHide use it without a null
        // check, so they depend on onCreate having run.
        maskView = new PortraitMaskView(this);
        maskView.setExecuterCompleteListener(this);
        maskView.setGPUImageView(binding.gpuImageView);
        maskView.setBitmap(PhotoApplication.getInstance2().getCurrentBitmap());

        // Press-and-hold on imgRight turns the preview off while the finger is down and restores
        // preview mode on release or cancel. Returning true consumes every event, so imgRight's
        // regular click handling never runs.
        binding.imgRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (maskView != null) {
                            maskView.applyPreview(binding.gpuImageView, false);
                        }
                        return true;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        maskView.applyPreviewMode(binding.gpuImageView, false, true);

                        if (maskView != null) {
                            maskView.onHide();
                        }
                        return true;
                    }
                }


                return true;
            }
        });
        // Only lantania mode starts with the preview enabled.
        if (isLantania) {
            initPreview();
        }
        // Puts the tool bar into the "magiccutout" mode.
        binding.uiControlTools.setMode("magiccutout");
    }

    public void setOverlapView(View v) {
        setZoomableOverlapView(v);
    }

    public void setZoomableOverlapView(View v) {
        // A view can have only one parent, so v is detached from its old parent before layoutStart
        // adds it.
        if (v != null && v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        binding.layoutStart.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // layoutStart is emptied first, so it holds only v, sized to fill it.
        binding.layoutStart.removeAllViews();
        binding.layoutStart.addView(v);
    }
}
