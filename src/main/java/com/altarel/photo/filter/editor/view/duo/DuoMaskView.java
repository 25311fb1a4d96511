/*
 * Base for editing tools that show a filtered image through a shaped mask drawn by a
 * DuoOverlayView2. setBitmap filters the source with applyFilterToBitmap, builds a hidden overlay
 * over the result and then calls the subclass's applyDuoMode(true). setGPUImageView must therefore
 * run before setBitmap, and most other methods need setBitmap to have run. The mask menu's
 * UiControlTools reports each mode pick to modeChangeListener, which sets the overlay shape,
 * stores touchMode and refreshes the invert button and fragment UI. touchMode is then read by
 * isFillMode, updatePanelVisibility and canClose.
 */
package com.altarel.photo.filter.editor.view.duo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public abstract class DuoMaskView extends BaseToolView2 implements View.OnTouchListener {
    protected Bitmap sourceBitmap;
    protected Bitmap maskBitmap;
    public Bitmap resultBitmap;

    protected GPUImageView gpuImageView;
    protected DuoOverlayView2 overlayView;

    /**
     * Maps a menu touch mode to an overlay shape; for example TOUCH_MASKMODE_RADIAL gives
     * DUO_ELLIPSE. Any mode not listed, fill included, leaves DUO_NONE. Foreground mode runs
     * onForegroundModeSelected before the overlay is switched.
     */
    private UiControlTools.OnTouchModeListener modeChangeListener = (mode, bool) -> {
        DuoOverlayView2.DuoMode duoMode = DuoOverlayView2.DuoMode.DUO_NONE;
        switch (mode) {
            case TOUCH_MASKMODE_LINEAR:
                duoMode = DuoOverlayView2.DuoMode.DUO_LINEAR;
                break;
            case TOUCH_MASKMODE_RADIAL:
                duoMode = DuoOverlayView2.DuoMode.DUO_ELLIPSE;
                break;
            case TOUCH_MASKMODE_MIRROR:
                duoMode = DuoOverlayView2.DuoMode.DUO_MIRROR;
                break;
            case TOUCH_MASKMODE_LENS:
                duoMode = DuoOverlayView2.DuoMode.DUO_CIRCLE;
                break;
            case TOUCH_MASKMODE_RECTANGLE:
                duoMode = DuoOverlayView2.DuoMode.DUO_RECTANGLE;
                break;
            case TOUCH_MASKMODE_FOREGROUND:
                duoMode = DuoOverlayView2.DuoMode.DUO_FOREGROUND;
                onForegroundModeSelected();
                break;
            default:
                break;
        }

        // Stored before updatePanelVisibility because that method reads it through isFillMode.
        touchMode = mode;
        overlayView.setMode(duoMode);
        updatePanelVisibility(true);
        updateFragmentUi();
    };

    /**
     * Starting in fill mode keeps the invert button hidden and lets canClose pass until another
     * mode is picked.
     */
    private TouchMode touchMode = TouchMode.TOUCH_MASKMODE_FILL;
    private UiControlTools controls;

    public DuoMaskView(Context context, ToolFragment fragment) {
        super(context, fragment);
    }

    @Override
    public void onScrollEnd() {
        super.onScrollEnd();
        // controls stays null until one of the inflate methods has run.
        if (controls != null) {
            controls.rebuild();
        }
    }

    protected GPUImageFilter getDuoMaskFilter() {
        return this.overlayView.getDuoMaskFilter();
    }

    /**
     * Same menu as inflateMaskMenu, but its width is forced to the screen width and its height to
     * the 127dp dimension. If menuView is null, the view is still built and controls assigned, but
     * nothing is shown.
     */
    protected void inflateSizedMaskMenu(ViewGroup menuView) {
        View view = inflater.inflate(R.layout.view_maskmode_filter_menu, menuView, false);
        int screenWidth = Utils.getScreenWidth(activity);
        int itemHeight = activity
                .getResources().getDimensionPixelSize(R.dimen.dimen_127dp);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, itemHeight);

        view.setLayoutParams(layoutParams);
        controls = (UiControlTools) view.findViewById(R.id.maskmodeControls);
        // Selecting the stored mode before rebuild makes a re-inflated menu show the last choice.
        controls.selectTouchMode(touchMode)
                .setListener(this.modeChangeListener)
                .rebuild();

        if (menuView != null) {
            menuView.removeAllViews();
            menuView.addView(view);
        }
    }

    protected void inflateMaskMenu(ViewGroup menuView) {
        View view = inflater.inflate(R.layout.view_maskmode_filter_menu, menuView, false);
        controls = (UiControlTools) view.findViewById(R.id.maskmodeControls);
        controls.selectTouchMode(touchMode)
                .setListener(modeChangeListener)
                .rebuild();

        if (menuView != null) {
            menuView.removeAllViews();
            menuView.addView(view);
        }
    }

    protected void onForegroundModeSelected() {
        // Base does nothing; subclasses can override
    }

    protected boolean isFillMode() {
        return touchMode == TouchMode.TOUCH_MASKMODE_FILL;
    }

    protected void updatePanelVisibility(boolean animate) {
        // The button shows only when animate is true and the mode is not fill, so passing false
        // always hides it.
        boolean visible = animate && !isFillMode();
        // Only an EditorFragment that has an invert button is updated; other fragments are left
        // alone.
        if (this.fragment instanceof EditorFragment && ((EditorFragment) this.fragment).getInvertMaskButton() != null) {
            ((EditorFragment) this.fragment).updateInvertMaskIcon(this.overlayView.isMaskInverted(), visible);
            ((EditorFragment) this.fragment).getInvertMaskButton().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        maskBitmap = applyFilterToBitmap(sourceBitmap);
        int imageWidth = sourceBitmap.getWidth();
        int imageHeight = sourceBitmap.getHeight();
        // A new overlay is made on each call and takes the gpuImageView set at that moment.
        overlayView = new DuoOverlayView2(activity, fragment, this);
        overlayView.setBitmap(maskBitmap);
        overlayView.setGPUImageView(gpuImageView);
        // Stays hidden until setDuoModeTab(true) makes it visible.
        overlayView.setVisible(false);
        applyDuoMode(true);
    }

    public void setDuoModeTab(boolean bool) {
        if (bool) {
            this.overlayView.setVisible(true);
            // With the tab active the overlay gets touches; otherwise onTouch below returns false,
            // so touches are not consumed.
            setOnTouchListener(this.overlayView);
            invalidate();
        } else {
            this.overlayView.setVisible(false);
            setOnTouchListener(this);
            invalidate();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void setGPUImageView(GPUImageView imageView) {
        gpuImageView = imageView;
    }

    public void refreshDuoView() {
        if (overlayView != null && gpuImageView != null) {
            // Each call flips inversion, so two calls restore the prior state; the render request
            // redraws with the new mask.
            this.overlayView.toggleMaskInvert();
            this.gpuImageView.requestRender();
            updatePanelVisibility(true);
        }
    }

    @Override
    public boolean canClose() {
        // Without a purchase, closing is allowed only in fill, lens or linear mode; every other
        // mode returns false.
        if (!PurchaseManager.getInstance().hasPurchased()) {
            return touchMode == TouchMode.TOUCH_MASKMODE_FILL || touchMode == TouchMode.TOUCH_MASKMODE_LENS || touchMode == TouchMode.TOUCH_MASKMODE_LINEAR;
        } else {
            return true;
        }
    }

    @Override
    public View getOverlappingView() {
        addView(overlayView);
        return this;
    }

    @Override
    public View getPopulatedView() {
        return null;
    }

    public abstract GPUImageFilter createMaskFilter();

    public abstract boolean applyDuoMode(boolean mode);
}
