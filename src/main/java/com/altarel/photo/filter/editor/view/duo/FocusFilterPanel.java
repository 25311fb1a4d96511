/*
 * Runs a two-mode focus (blur) tool panel: a focus menu where the user picks a mask shape that is
 * mapped onto a FocusOverlayView mode, and an eraser menu where a brush refines the mask. menuMode
 * holds the current mode. onSaveComplete flips it and setMenuMode pushes the matching visibility
 * and icon state to the EditorFragment. A drag slider sets the blur strength on the overlay, and
 * the fragment's seekbar sets the brush radius. initViews, reached through getPopulatedView, must
 * run before anything that touches optionsContainer or sliderControls. applyBitmap must supply the
 * source image before setResultListener renders the saved filter onto it.
 */
package com.altarel.photo.filter.editor.view.duo;

import com.altarel.photo.filter.editor.util.Utils;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.callback.BitmapCallback;
import app.callback.SaveCallback2;
import app.callback.SliderCallback;
import app.gpu.effect.FilterRenderer;
import animation.ViewAnimations;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.colorpicker.BaseSeekBar;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.feed.Enums.SliderType;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;
import com.altarel.photo.filter.editor.view.BaseToolView2;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Acts as both the blur slider callback and the brush-radius seekbar listener. It delegates the
 * drawing, masking and segmentation work to a single FocusOverlayView.
 */
public class FocusFilterPanel extends BaseToolView2 implements SliderCallback, SeekBar.OnSeekBarChangeListener {
    private Bitmap bitmap;
    private GPUImageView gpuImageView;
    private LinearLayout optionsContainer;
    private UiControlTools sliderControls;
    private UiControlTools maskModeControls;
    private LinearLayout controlToolsContainer;
    /**
     * Blur strength. It starts at 80, is updated by onSliderDragged, is pushed to the overlay in
     * getOverlappingView and seeds the blur seekbar built in onToolClosed.
     */
    private int sliderValue = 80;
    // 0: focus mask menu, 1: eraser menu
    private int menuMode = 0;
    /**
     * The last mask shape chosen in the focus menu. It starts at FILL, which hides the invert
     * button in updateFilterPanel and always passes canClose.
     */
    private TouchMode touchMode = TouchMode.TOUCH_MASKMODE_FILL;
    /**
     * Read only by initViews, to set the seekbar container's initial visibility.
     */
    private boolean sliderIsShown = false;
    /**
     * Maps each mask-mode selection to an overlay DuoMode. For example, RADIAL becomes DUO_ELLIPSE
     * and FILL falls through to DUO_NONE.
     */
    private UiControlTools.OnTouchModeListener touchModeListener = new UiControlTools.OnTouchModeListener() {
        @Override
        public void onTouchModeChanged(TouchMode touchMode, boolean scrolledToEnd) {
            FocusOverlayView.DuoMode duoMode = FocusOverlayView.DuoMode.DUO_NONE;
            switch (touchMode) {
                case TOUCH_MASKMODE_FOREGROUND:
                    duoMode = FocusOverlayView.DuoMode.DUO_FOREGROUND;
                    // Foreground mode also applies the foreground mask straight away, before the
                    // overlay's mode is switched.
                    if (FocusFilterPanel.this.focusOverlay != null) {
                        FocusFilterPanel.this.focusOverlay.applyForegroundMask();
                    }
                    break;
                case TOUCH_MASKMODE_LENS:
                    duoMode = FocusOverlayView.DuoMode.DUO_CIRCLE;
                    break;
                case TOUCH_MASKMODE_LINEAR:
                    duoMode = FocusOverlayView.DuoMode.DUO_LINEAR;
                    break;
                case TOUCH_MASKMODE_RADIAL:
                    duoMode = FocusOverlayView.DuoMode.DUO_ELLIPSE;
                    break;
                case TOUCH_MASKMODE_MIRROR:
                    duoMode = FocusOverlayView.DuoMode.DUO_MIRROR;
                    break;
                case TOUCH_MASKMODE_RECTANGLE:
                    duoMode = FocusOverlayView.DuoMode.DUO_RECTANGLE;
                    break;
                default:
                    break;
            }
            // Must be stored before updateFilterPanel runs, because isFillTouchMode reads this
            // field. canClose reads it too.
            FocusFilterPanel.this.touchMode = touchMode;
            FocusFilterPanel.this.focusOverlay.setDuoMode(duoMode);
            // Passes true because mask shapes are only picked while in focus mode.
            FocusFilterPanel.this.updateFilterPanel(true);
            FocusFilterPanel.this.updateFragmentUi();
        }
    };
    /**
     * Field initializers run after the super constructor returns, so the overlay receives whatever
     * activity and fragment the base constructor assigned.
     */
    private FocusOverlayView focusOverlay = new FocusOverlayView(this.activity, this.fragment, null);

    public FocusFilterPanel(Context context, ToolFragment fragment) {
        super(context, fragment);
    }

    private boolean isFocusMode() {
        return this.menuMode == 0;
    }

    private boolean isEraserMode() {
        return this.menuMode == 1;
    }

    private boolean isFillTouchMode() {
        return this.touchMode == TouchMode.TOUCH_MASKMODE_FILL;
    }

    /**
     * Applies a menu mode (0 for focus, 1 for eraser) to the fragment and the overlay. Any other
     * value skips both branches but is still stored.
     */
    private void setMenuMode(int menuMode) {
        if (menuMode == 0) {
            // Compares against the previous mode, since the field is only overwritten further
            // down. The eraser is turned off only when actually leaving mode 1.
            if (this.menuMode != menuMode) {
                this.focusOverlay.setEraserMode(false);
            }
            this.optionsContainer.setVisibility(View.VISIBLE);
            this.sliderControls.setVisibility(View.GONE);
            ((EditorFragment) this.fragment).setSoftnessVisible(false);
            // Rebuilds the mask menu each time focus mode is entered, reselecting the stored
            // touchMode.
            inflateMaskModeMenu();
        } else if (menuMode == 1) {
            ViewAnimations.slideIn(this.controlToolsContainer);
            ((EditorFragment) this.fragment).setSoftnessVisible(this.focusOverlay.getLastTouchMode() == TouchMode.MANUAL_ERASE_MODE || this.focusOverlay.getLastTouchMode() == TouchMode.MANUAL_SELECT_MODE);
            this.sliderControls.setVisibility(View.VISIBLE);
        }
        // Assigned before the isEraserMode calls below, so they reflect the new mode.
        this.menuMode = menuMode;
        ((EditorFragment) this.fragment).updateEraserIcon(isEraserMode(), true);
        ((EditorFragment) this.fragment).setBottomBarVisible(!isEraserMode());
        this.focusOverlay.setEraserMode(isEraserMode());
        updateFilterPanel(!isEraserMode());
        syncEraserOptions();
        syncEraserPanel();
    }

    private void syncEraserPanel() {
        ((EditorFragment) this.fragment).updateEditIcon(isEraserMode());
    }

    private void syncEraserOptions() {
        ((EditorFragment) this.fragment).setEraserButtonVisible(isEraserMode());
    }

    /**
     * Decides whether the invert button shows. It shows only in focus mode, with the UI enabled
     * and a non-FILL shape. For example, LINEAR with true calls updateEraserIcon with the
     * overlay's invert state, while FILL hides invert. The generic button is hidden in every
     * branch.
     */
    private void updateFilterPanel(boolean isFocusUiEnabled) {
        if (isFocusMode()) {
            boolean showInvertButton;
            if (isFocusUiEnabled && !isFillTouchMode()) {
                showInvertButton = true;
            } else {
                showInvertButton = false;
            }
            if (showInvertButton) {
                ((EditorFragment) this.fragment).setGenericButtonVisible(false);
                ((EditorFragment) this.fragment).updateEraserIcon(this.focusOverlay.isInvertEffects(), showInvertButton);
            } else {
                ((EditorFragment) this.fragment).setInvertVisible(false);
                ((EditorFragment) this.fragment).setGenericButtonVisible(false);
            }
        } else {
            ((EditorFragment) this.fragment).setInvertVisible(false);
            ((EditorFragment) this.fragment).setGenericButtonVisible(false);
        }
    }

    private void setFilter(int value) {
        this.focusOverlay.setCurrentSliderValue(value);
    }

    /**
     * Slides the control tools container out. The fragment state is read from isEraserMode when
     * the animation ends, not when it starts.
     */
    private void hideMenuAnimated() {
        ViewAnimations.slideOutWithListener(this.controlToolsContainer, false, 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                FocusFilterPanel.this.controlToolsContainer.setVisibility(View.GONE);
                ((EditorFragment) FocusFilterPanel.this.fragment).updateEraserIcon(FocusFilterPanel.this.isEraserMode(), true);
                ((EditorFragment) FocusFilterPanel.this.fragment).updateEditIcon(FocusFilterPanel.this.isEraserMode());
                ((EditorFragment) FocusFilterPanel.this.fragment).setUndoControlsEnabled(FocusFilterPanel.this.isEraserMode());
                ((EditorFragment) FocusFilterPanel.this.fragment).setSeekbarContainerVisible(FocusFilterPanel.this.isEraserMode());
                ((EditorFragment) FocusFilterPanel.this.fragment).getInvertButton().setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Inflates without attaching, then replaces the container's contents so that only one menu is
     * present. selectTouchMode returns the control, which is chained to set the listener.
     */
    private void inflateMaskModeMenu() {
        View view = this.inflater.inflate(R.layout.view_maskmode_filter_menu, (ViewGroup) this.optionsContainer, false);
        this.maskModeControls = (UiControlTools) view.findViewById(R.id.maskmodeControls);
        this.maskModeControls.setMode("maskmode");
        this.maskModeControls.selectTouchMode(this.touchMode).setListener(this.touchModeListener);
        LinearLayout linearLayout = this.optionsContainer;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            this.optionsContainer.addView(view);
        }
    }

    /**
     * While the left panel is open, hides the seekbar container and defers to the base class. In
     * eraser mode, back confirms the eraser through onSaveComplete and is consumed.
     */
    @Override
    public boolean onBackPressed2() {
        ToolFragment toolFragment = this.fragment;
        if (toolFragment != null && toolFragment.getLeftPanel() != null && this.fragment.getLeftPanel().getVisibility() == View.VISIBLE) {
            ((EditorFragment) this.fragment).setSeekbarContainerVisible(false);
        } else if (isEraserMode()) {
            onSaveComplete();
            return true;
        }
        return super.onBackPressed2();
    }

    /**
     * Only dragging applies the value. The changed and released callbacks at the end of the class
     * do nothing.
     */
    @Override
    public void onSliderDragged(SliderType type, int id, int value) {
        this.sliderValue = value;
        setFilter(value);
    }

    /**
     * A plain GPUImageFilter renders the image unchanged, and the overlay's guides are hidden
     * along with it.
     */
    @Override
    public void resetFilter(GPUImageView gpuImageView) {
        gpuImageView.setFilter(new GPUImageFilter());
        FocusOverlayView focusOverlayView = this.focusOverlay;
        if (focusOverlayView != null) {
            focusOverlayView.hideGuides();
        }
    }

    /**
     * In eraser mode, applying also completes the eraser step, which returns the panel to focus
     * mode.
     */
    @Override
    public void onApply() {
        super.onApply();
        if (isEraserMode()) {
            onSaveComplete();
        }
    }

    @Override
    public void onReset2() {
        super.onReset2();
        ((EditorFragment) this.fragment).setSeekbarContainerVisible(false);
        ((EditorFragment) this.fragment).setOptionsVisible(!isEraserMode());
        this.sliderControls.updateBottomDots(true);
    }

    /**
     * The redo action is routed to the overlay's grab-cut refinement.
     */
    @Override
    public void onRedo() {
        FocusOverlayView focusOverlayView = this.focusOverlay;
        if (focusOverlayView != null) {
            focusOverlayView.runGrabCutRefine();
        }
    }

    /**
     * Keeps the source bitmap so setResultListener can render the final result from it.
     */
    @Override
    public void applyBitmap(Bitmap img, SaveCallback2 callback) {
        this.bitmap = img;
        this.focusOverlay.setImage(img, callback);
    }

    /**
     * While zoom is on, the overlay takes zoom touches. Turning zoom off restores the overlay's
     * last touch mode.
     */
    @Override
    public void toggleZoom() {
        super.toggleZoom();
        if (getIsZoom()) {
            this.focusOverlay.setTouchMode(TouchMode.TOUCH_ZOOM);
        } else {
            FocusOverlayView focusOverlayView = this.focusOverlay;
            focusOverlayView.setTouchMode(focusOverlayView.getLastTouchMode());
        }
    }

    /**
     * Every touch-up starts grab-cut initialization on the overlay.
     */
    @Override
    public void onTouchUp() {
        FocusOverlayView focusOverlayView = this.focusOverlay;
        if (focusOverlayView != null) {
            focusOverlayView.runGrabCutInit();
        }
    }

    /**
     * Both control strips are rebuilt after a scroll ends, and each may be null before initViews.
     */
    @Override
    public void onScrollEnd() {
        super.onScrollEnd();
        UiControlTools uiControlTools = this.maskModeControls;
        if (uiControlTools != null) {
            uiControlTools.rebuild();
        }
        UiControlTools uiControlTools2 = this.sliderControls;
        if (uiControlTools2 != null) {
            uiControlTools2.rebuild();
        }
    }

    /**
     * A View can have only one parent, and addView throws if the overlay is still attached
     * elsewhere. It is therefore detached first, then hosted inside this panel, which is returned.
     */
    @Override
    public View getOverlappingView() {
        this.focusOverlay.setCurrentSliderValue(this.sliderValue);
        if (this.focusOverlay.getParent() != null) {
            ((ViewGroup) this.focusOverlay.getParent()).removeView(this.focusOverlay);
        }
        addView(this.focusOverlay);
        return this;
    }

    /**
     * Each call inflates fresh views through initViews.
     */
    @Override
    public View getPopulatedView() {
        initViews();
        return this.contentView;
    }

    /**
     * Reports the overlay's touch mode, not the touchMode field, which holds only the chosen mask
     * shape.
     */
    @Override
    public TouchMode getTouchMode() {
        return this.focusOverlay.getTouchMode();
    }

    @Override
    public void onToolOpened() {
        this.focusOverlay.refreshFilterView();
    }

    /**
     * If the left panel is already open, closing it is the whole action. Otherwise this builds a
     * blur seekbar panel, seeded from sliderValue, inside the left panel and shows it.
     */
    @Override
    public void onToolClosed() {
        super.onToolClosed();
        ToolFragment toolFragment = this.fragment;
        if (toolFragment != null && toolFragment.getLeftPanel() != null && this.fragment.getLeftPanel().getVisibility() == View.VISIBLE) {
            ViewAnimations.hideLeftPanel(this.fragment);
            ((EditorFragment) this.fragment).setSeekbarContainerVisible(false);
            return;
        }
        final View editingControls = LayoutInflater.from(this.activity).inflate(R.layout.view_seekbar_normal_with_bottomactionbar, (ViewGroup) null);
        editingControls.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        BaseSeekBar editSeekbar = (BaseSeekBar) editingControls.findViewById(R.id.normalSlider);
        editSeekbar.setProgress(this.sliderValue);
        editSeekbar.setOnProgressUpdateListener(this);
        TextView textView = (TextView) editingControls.findViewById(R.id.sliderTitle);
        textView.setText(this.activity.getString(R.string.string_blurr));
        FontUtils.applyFont(this.activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textView);
        // Cancel closes the panel and reapplies the current menu mode without switching it, which
        // restores the focus or eraser controls.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewAnimations.hideLeftPanel(FocusFilterPanel.this.fragment);
                ((EditorFragment) FocusFilterPanel.this.fragment).setSeekbarContainerVisible(false);
                FocusFilterPanel focusFilterPanel = FocusFilterPanel.this;
                focusFilterPanel.setMenuMode(focusFilterPanel.menuMode);
            }
        };
        editingControls.findViewById(R.id.btnCancel).setOnClickListener(listener);
        this.fragment.getLeftPanel().removeAllViews();
        this.fragment.getLeftPanel().addView(editingControls);
        ViewAnimations.showLeftPanel(this.fragment);
        ((EditorFragment) this.fragment).setSeekbarContainerVisible(true);
        ((EditorFragment) this.fragment).setInvertVisible(false);
        ((EditorFragment) this.fragment).setGenericButtonVisible(false);
    }

    /**
     * Eraser mode blocks touches here.
     */
    @Override
    public boolean canTouch() {
        return this.menuMode != 1;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Every progress step updates both the overlay brush and the activity's radius preview.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.focusOverlay.setBrushRadius(progress);
        ((LightxActivity) this.activity).setBrushRadius(progress);
    }

    /**
     * Shows the radius preview for the duration of the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ((LightxActivity) this.activity).setBrushRadius(seekBar.getProgress());
        ((LightxActivity) this.activity).showBrushProgress();
    }

    /**
     * Commits the final radius to the overlay and hides the preview.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.focusOverlay.setBrushRadius(seekBar.getProgress());
        ((LightxActivity) this.activity).hideBrushProgress();
    }

    /**
     * Toggles between the menus: 0 becomes 1 (entering the eraser) and 1 becomes 0 (leaving it).
     */
    @Override
    public void onSaveComplete() {
        super.onSaveComplete();
        this.menuMode = this.menuMode == 0 ? 1 : 0;
        ((EditorFragment) this.fragment).hideToolControls();
        ViewAnimations.hideLeftPanel(this.fragment);
        ((EditorFragment) this.fragment).setSeekbarContainerVisible(false);
        ((EditorFragment) this.fragment).setOptionsVisible(!isEraserMode());
        // Because menuMode already holds the new value, the check in setMenuMode sees no change,
        // so only its later setEraserMode call updates the overlay.
        setMenuMode(this.menuMode);
        // Leaving the eraser slides the control tools container away.
        if (!isEraserMode()) {
            hideMenuAnimated();
        }
        ((EditorFragment) this.fragment).refreshToolbars();
    }

    /**
     * Pending changes are reported only while in eraser mode.
     */
    @Override
    public boolean hasChanges() {
        return isEraserMode();
    }

    /**
     * Renders synchronously, combining the overlay's save filter with the bitmap from applyBitmap.
     * The render runs even when the callback is null.
     */
    @Override
    public void setResultListener(BitmapCallback bitmapCallback) {
        Bitmap renderBitmap = FilterRenderer.getInstance().renderBitmap(this.focusOverlay.getAppliedSaveFilter(), this.bitmap);
        if (bitmapCallback != null) {
            bitmapCallback.onBitmapReady(renderBitmap);
        }
    }

    /**
     * The view is kept so toggleInverseMode can request a redraw.
     */
    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
        this.focusOverlay.setGPUImageView(gpuImageView);
    }

    @Override
    public void onRestore() {
        super.onRestore();
        TutorialsManager.getInstance().openTutorial(this.activity, TutorialsManager.Type.FOCUS);
    }

    /**
     * Order matters here. sliderControls and optionsContainer must be set before
     * inflateMaskModeMenu and setMenuMode use them.
     */
    protected void initViews() {
        this.contentView = this.inflater.inflate(R.layout.focus_filter_menu, null);
        this.contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.controlToolsContainer = ((LightxActivity) this.activity).getControlToolsContainer();
        this.sliderControls = ((LightxActivity) this.activity).getControlTools();
        ((LinearLayout.LayoutParams) this.sliderControls.getLayoutParams()).height = Utils.dpToPixelsApp(95);
        this.sliderControls.selectTouchMode(getTouchMode());
        this.sliderControls.setMode("inversecreative");
        ((EditorFragment) this.fragment).getSeekBar().setOnSeekBarChangeListener(this);
        FocusOverlayView focusOverlayView = this.focusOverlay;
        if (focusOverlayView != null) {
            focusOverlayView.setUiControlTools(this.sliderControls);
        }
        this.optionsContainer = (LinearLayout) this.contentView.findViewById(R.id.imageOptions);
        ((EditorFragment) this.fragment).getInvertButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FocusFilterPanel.this.toggleInverseMode();
            }
        });
        inflateMaskModeMenu();
        // The overlay starts with no shape, which matches the FILL default of touchMode.
        this.focusOverlay.setDuoMode(FocusOverlayView.DuoMode.DUO_NONE);
        setMenuMode(this.menuMode);
        // Unlike the mask menu, selections from the slider controls go straight to the overlay
        // without updating the panel state.
        this.sliderControls.setListener(new UiControlTools.OnTouchModeListener() {
            @Override
            public void onTouchModeChanged(TouchMode touchMode, boolean scrolledToEnd) {
                FocusFilterPanel.this.focusOverlay.onTouchModeChanged(touchMode, scrolledToEnd);
            }
        });
        this.sliderControls.selectTouchMode(getTouchMode());
        updateFilterPanel(!isEraserMode());
        ((EditorFragment) this.fragment).setOptionsVisible(!isEraserMode());
        ((EditorFragment) this.fragment).setSeekbarContainerVisible(this.sliderIsShown);
    }

    /**
     * Without a purchase, only FILL, LENS and LINEAR allow closing. For example, an unpurchased
     * RADIAL selection returns false.
     */
    @Override
    public boolean canClose() {
        if (!PurchaseManager.getInstance().hasPurchased()) {
            TouchMode touchMode = this.touchMode;
            if (touchMode != TouchMode.TOUCH_MASKMODE_FILL && touchMode != TouchMode.TOUCH_MASKMODE_LENS
                    && touchMode != TouchMode.TOUCH_MASKMODE_LINEAR) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires both the overlay and the GPU view. Focus mode flips the invert-effects flag, eraser
     * mode inverts the eraser mask, and requestRender then redraws the result.
     */
    public void toggleInverseMode() {
        if (this.focusOverlay != null && this.gpuImageView != null) {
            if (isFocusMode()) {
                this.focusOverlay.toggleInvertEffects();
            } else {
                this.focusOverlay.invertEraserMask();
            }
            updateFilterPanel(true);
            this.gpuImageView.requestRender();
        }
    }

    /**
     * Tells the caller that this panel supplies its own UI controls.
     */
    @Override
    public boolean hasOwnUIControls() {
        return true;
    }

    /**
     * A no-op. Blur changes are handled only in onSliderDragged.
     */
    @Override
    public void onSliderValueChanged(SliderType type, int value) {
    }

    /**
     * A no-op. Releasing the slider triggers nothing beyond the last drag value.
     */
    @Override
    public void onSliderReleased(SliderType type, int value) {
    }
}
