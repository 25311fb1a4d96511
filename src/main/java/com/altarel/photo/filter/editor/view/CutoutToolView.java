/*
 * Cutout tool screen that passes most of its work to a MagicCutoutView controller built in the
 * constructor. It keeps the host EditorFragment's tick button, hint, option panel, redo and
 * compare controls in step with that controller. The controller gets this view as its first-touch,
 * cutout and black listener, and the onEnd, onRefresh and onAction callbacks update the tick, redo
 * state and black icon. The host fragment must be an EditorFragment, since every method casts it.
 * The compare and black image views must be supplied before any icon update.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.callback.ActionCallback;
import app.callback.EndCallback;
import app.callback.RefreshCallback;
import app.callback.SaveCallback2;
import app.callback.VisibilityCallback;

import animation.ViewAnimations;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.LightxNotificationReceiver;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CutoutToolView extends BaseToolView implements EndCallback, RefreshCallback, ActionCallback {

    private TouchMode touchMode = TouchMode.FG_MODE;
    private MagicCutoutView cutoutController;
    private ImageView compareView;
    private ImageView blackView;

    public CutoutToolView(Context context, ToolFragment fragment) {
        super(context, fragment);
        this.cutoutController = new MagicCutoutView(context, null);
        this.cutoutController.setFirstTouchListener(this);
        this.cutoutController.setCutoutListener(this);
        this.cutoutController.setBlackListener(this);
        LightxNotificationReceiver.recordUsedTool(1);
    }

    @Override
    public boolean onBackPressed2() {
        // Back goes to the base class first. If the base class does not handle it, eraser mode is
        // ended as a save, or else the fragment goes back. This tool always consumes the press.
        boolean handled = super.onBackPressed2();
        if (handled) return handled;
        if (this.cutoutController.isEraserMode()) {
            onSaveComplete();
            return true;
        }
        ((EditorFragment) this.fragment).goBack();
        return true;
    }

    @Override
    public void onGpuViewAttached(GPUImageView gpuImageView) {
        // The icon is reset before the mask update, then set to whether the controller now shows
        // the mask.
        setBlackIcon(false);
        this.cutoutController.updateMaskView(gpuImageView, true);
        setBlackIcon(this.cutoutController.isMaskShown());
    }

    @Override
    public void resetFilter(GPUImageView gpuImageView) {
        this.cutoutController.updateMaskView(gpuImageView, false);
    }

    @Override
    public void onEnd() {
        ((EditorFragment) this.fragment).setToolbarTickEnabled(true);
        ((EditorFragment) this.fragment).getHintView().setVisibility(View.GONE);
        // Enables the tick, hides the hint and tells the controller that its first edit happened.
        this.cutoutController.onFirstEdit();
    }

    @Override
    public void onShow() {
        // Hides the hint, the option panel, the black button and the left panel before the
        // controller shows its own controls.
        super.onShow();
        ((EditorFragment) this.fragment).getHintView().setVisibility(View.GONE);
        ((EditorFragment) this.fragment).getOptionsContainer().setVisibility(View.GONE);
        if (this.blackView != null) {
            this.blackView.setVisibility(View.GONE);
        }
        ViewAnimations.hideLeftPanelFromFragment(this.fragment);
        this.cutoutController.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Leaving the tool hides the mask on the GPU view, then brings the black icon in line with
        // it.
        this.cutoutController.toggleMaskView(((EditorFragment) this.fragment).getGpuImageView(), false, true);
        setBlackIcon(this.cutoutController.isMaskShown());
    }

    @Override
    public void onApply() {
        super.onApply();
        // Applying flips the controller's eraser mode, and onSaveComplete flips it again, so the
        // two calls work as a pair.
        this.cutoutController.toggleEraserMode();
    }

    @Override
    public void onRedo() {
        this.cutoutController.onRedo();
    }

    @Override
    public void onAction() {
        ((EditorFragment) this.fragment).setRedoState(this.cutoutController.canRedo2());
        setBlackIcon(this.cutoutController.isMaskShown());
    }

    @Override
    public void toggleZoom() {
        // The base class flips the zoom state first. Entering zoom saves the controller's touch
        // mode and switches to TOUCH_ZOOM, and leaving zoom restores it, so FG_MODE goes to
        // TOUCH_ZOOM and back to FG_MODE.
        super.toggleZoom();
        if (getIsZoom()) {
            this.touchMode = this.cutoutController.getTouchMode();
            this.cutoutController.setToolMode(TouchMode.TOUCH_ZOOM);
            return;
        }
        this.cutoutController.setToolMode(this.touchMode);
    }

    @Override
    public boolean isZoomSupported() {
        return false;
    }

    @Override
    public void onTouchUp() {
        this.cutoutController.onTouchUp();
    }

    @Override
    public void onScrollEnd() {
        super.onScrollEnd();
        this.cutoutController.onScrollEnd();
    }

    @Override
    public View getOverlappingView() {
        return this.cutoutController.getOverlappingView();
    }

    @Override
    public View getPopulatedView() {
        return this.cutoutController.getPopulatedView();
    }

    @Override
    public void onToolOpened() {
    }

    @Override
    public String getScreenName() {
        return this.activity.getResources().getString(R.string.ga_tools_magic_cutout);
    }

    @Override
    public TouchMode getTouchMode() {
        // Falls back to FG_MODE, the same default as the saved touchMode, when no controller
        // exists.
        if (this.cutoutController != null) {
            return this.cutoutController.getTouchMode();
        }
        return TouchMode.FG_MODE;
    }

    @Override
    public void onRefresh() {
        ((EditorFragment) this.fragment).setToolbarTickEnabled(false);
    }

    @Override
    public void saveResult(SaveCallback2 callback) {
        // Without a controller nothing is saved and the callback is never called.
        if (this.cutoutController != null) {
            this.cutoutController.applyAndSave(callback);
        }
    }

    @Override
    public void showResult() {
        // When the cutout finishes, the populated view and compare controls show and the edit icon
        // turns off; otherwise the fragment handles the failure. The option panel and hint are
        // hidden either way.
        if (this.cutoutController.finishCutout()) {
            this.cutoutController.getPopulatedView().setVisibility(View.VISIBLE);
            ((EditorFragment) this.fragment).getOptionsContainer().setVisibility(View.GONE);
            ((EditorFragment) this.fragment).getHintView().setVisibility(View.GONE);
            ((EditorFragment) this.fragment).setBlackCompareVisible(true);
            ((EditorFragment) this.fragment).setCompareControlsVisible(true);
            ((EditorFragment) this.fragment).updateEditIcon(false);
            refreshCutout();
            return;
        }
        ((EditorFragment) this.fragment).getOptionsContainer().setVisibility(View.GONE);
        ((EditorFragment) this.fragment).getHintView().setVisibility(View.GONE);
        ((EditorFragment) this.fragment).onCutoutFailed();
    }

    @Override
    public void setCompareIcon(boolean enabled) {
        // compareView must have been set through setCompareView first, or this throws a
        // NullPointerException.
        if (enabled) {
            this.compareView.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.ic_action_compare_home));
        } else {
            this.compareView.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.ic_action_compare_home_disabled));
        }
    }

    @Override
    public void setBlackIcon(boolean selected) {
        // blackView must have been set through setBlackCompareView first, or this throws a
        // NullPointerException.
        if (!selected) {
            this.blackView.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.ic_action_bg_black));
        } else {
            this.blackView.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.ic_action_bg_black_selected));
        }
    }

    public void refreshCutout() {
        if (this.cutoutController != null) {
            this.cutoutController.showControlTools();
        }
    }

    public boolean isCutoutActive() {
        // False when no controller exists.
        return this.cutoutController != null && this.cutoutController.isCutoutSelected();
    }

    @Override
    public void onSaveComplete() {
        super.onSaveComplete();
        // Flips eraser mode back to match onApply; onBackPressed2 also ends eraser mode through
        // this method.
        this.cutoutController.toggleEraserMode();
    }

    @Override
    public boolean hasChanges() {
        return this.cutoutController != null && this.cutoutController.hasChanges();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.cutoutController.setBitmap(bitmap);
    }

    /**
     * Stores the black background button and shows its unselected icon.
     */
    public void setBlackCompareView(ImageView blackView) {
        this.blackView = blackView;
        setBlackIcon(false);
    }

    /**
     * Stores the compare button and shows its disabled icon.
     */
    public void setCompareView(ImageView compareView) {
        this.compareView = compareView;
        setCompareIcon(false);
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.cutoutController.setGPUImageView(gpuImageView);
    }

    public void setIntermediateBackListener(VisibilityCallback visibilityCallback) {
        this.cutoutController.setBackListener(visibilityCallback);
    }

    public void setMaskBitmap(Bitmap bitmap) {
        if (this.cutoutController != null) {
            this.cutoutController.setInitialMaskBitmap(bitmap);
        }
    }

    @Override
    public void onRestore() {
        super.onRestore();
        // After the base restore, opens the cutout tutorial for this activity.
        TutorialsManager.getInstance().openTutorial(this.activity, TutorialsManager.Type.CUTOUT);
    }

    @Override
    public boolean canClose() {
        // Asks the controller when one exists, and the base class otherwise.
        return this.cutoutController != null ? this.cutoutController.canClose() : super.canClose();
    }
}
