/*
 * Applies a smoothing filter to the regions of a bitmap marked in a painted mask, previewed on a
 * GPUImageView, and drives the editor fragment's controls around it. refreshMask builds a filter
 * group of a smoothing step (a sharpen filter on API 19 and below) followed by a
 * BackgroundMaskFilter that takes the source bitmap and the mask, and later calls only swap in the
 * current mask. One seek bar serves two modes: in mode 0 (auto) its final value becomes the
 * smoothing level, and in mode 1 (manual) it sets brush opacity. onDetach and the panel callbacks
 * flip optionsVisible, which decides whether showOptions builds the zoom/eraser/brush panel or
 * hides it. setBitmap and setGPUImageView must run before refreshMask(true), and that call must
 * come before refreshMask(false) or resetState.
 */
package app.editor.smooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.OkCancelActionBar;

import animation.ViewAnimations;

import app.callback.StateCallback;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.view.BottomTextImagePointButton;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import app.filter2.BackgroundMaskFilter;
import app.filter2.SmoothingFilter;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import app.editor.options.ManualSliderBoxView;

/**
 * Listens both to the fragment's shared seek bar and to clicks on its own mode and touch buttons,
 * so onClick and the SeekBar callbacks are the main entry points.
 */
public class SmoothToolView extends MaskBrushView implements  SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private BackgroundMaskFilter bitmapFilter;
    private GPUImageView gpuImageView;
    private GPUImageFilter smoothFilter;
    private GPUImageFilterGroup filterGroup;
    private Bitmap bitmap;
    private ManualSliderBoxView optionsPanel;
    /**
     * Only ever flipped, by onDetach and by the options panel callbacks, and never set outright,
     * so its meaning depends on how many toggles have happened.
     */
    private boolean optionsVisible;
    /**
     * Cleared by the brush and eraser buttons and set by enableBrushMode. It decides whether those
     * buttons show their bottom dot, and whether the slider stays hidden in mode 1 while the
     * options panel is open.
     */
    private boolean manualMode;
    /**
     * Only ever set to true, by enableManualMode. When the options panel is hidden and mode is 1,
     * it makes the slider visible.
     */
    private boolean autoSmoothing;
    private OkCancelActionBar brushController = null;
    /**
     * Defaults to 5, which gives a smoothing strength of 5 * 0.1 + 1.0 = 1.5, or a sharpness of 5
     * * 0.1 + 0.5 = 1.0 on the sharpen path.
     */
    private int level;

    public SmoothToolView(Context context, ToolFragment toolFragment, AttributeSet attributeSet) {
        super(context, toolFragment, attributeSet);
        // Every later cast of this field to EditorFragment throws ClassCastException if the
        // supplied ToolFragment is some other kind.
        this.editorFragment = toolFragment;

        level = 5;
    }

    private void resetControls() {
        ViewAnimations.hideBottomPanel(editorFragment);
        ((EditorFragment) editorFragment).setHeaderVisible(false);
        ((EditorFragment) editorFragment).setBottomBarVisible(false);
    }

    private void prepareView() {
        setupView();
    }

    private boolean isManualMode() {
        return manualMode;
    }

    /**
     * Fetches the secondary action bar again on each call and skips the undo/redo toggles when the
     * fragment returns none.
     */
    private void setBrushEnabled(boolean isEnabled) {
        brushController = ((EditorFragment) editorFragment).getSecondaryActionBar();
        if(brushController!=null) {
            brushController.setUndoVisibility(isEnabled);
            brushController.setRedoVisibility(isEnabled);
        }
    }

    /**
     * When the flag is set, inflates the three touch buttons with this view as their click
     * listener and wraps them in a ManualSliderBoxView. It replaces whatever the options container
     * held and slides the panel in. Otherwise it only hides the bottom panel, header and bottom
     * bar.
     */
    private void showOptions() {
        View view;

        if (isOptionsVisible()) {
            ArrayList<View> arrayList = new ArrayList<>();
            view = LayoutInflater.from(this.editorActivity).inflate(R.layout.layout_smooth_eraser_options, null, false);
            arrayList.add(view);
            view.findViewById(R.id.btnZoom).setOnClickListener(this);
            view.findViewById(R.id.btnEraser).setOnClickListener(this);
            view.findViewById(R.id.btnBrush).setOnClickListener(this);

            this.optionsPanel = new ManualSliderBoxView(this.editorActivity, this.editorFragment);
            this.optionsPanel.configure("", arrayList, new StateCallback() {
                @Override
                public void onReset() {
                    SmoothToolView.this.resetControls();

                    // Both callbacks flip the flag instead of clearing it, then push the new value
                    // to the fragment and recompute the controls.
                    SmoothToolView.this.optionsVisible = !SmoothToolView.this.optionsVisible;
                    ((EditorFragment) SmoothToolView.this.editorFragment).setOptionsVisible(SmoothToolView.this.isOptionsVisible());
                    SmoothToolView.this.updateUi();
                }

                @Override
                public void onRelease() {
                    SmoothToolView.this.resetControls();
                    SmoothToolView.this.optionsVisible = !SmoothToolView.this.optionsVisible;
                    ((EditorFragment) SmoothToolView.this.editorFragment).setOptionsVisible(SmoothToolView.this.isOptionsVisible());
                    SmoothToolView.this.updateUi();
                }
            });
            this.editorFragment.getOptionsContainer().removeAllViews();
            this.editorFragment.getOptionsContainer().addView(this.optionsPanel.getPopulatedView());
            this.optionsPanel.onLoadingChanged(false);
            ViewAnimations.showBottomPanel(this.editorFragment);
            // Runs the btnBrush branch of onClick, so the panel always opens in brush touch mode
            // with manualMode cleared.
            view.findViewById(R.id.btnBrush).performClick();
        } else {
            resetControls();
        }

    }

    /**
     * Recomputes control visibility from mode, optionsVisible, manualMode, autoSmoothing and the
     * touch mode; the seek bar container is hidden first and then shown only when one of the rules
     * below holds.
     */
    private void updateUi() {
        ((EditorFragment) this.editorFragment).setCompareControlsVisible(false);
        onSetupComplete();
        ((EditorFragment) this.editorFragment).setOptionsVisible(isOptionsVisible());
        ((EditorFragment) this.editorFragment).updateEditIcon(this.mode == 1);
        if (this.mode == 1 && isOptionsVisible() && getTouchMode() != TouchMode.TOUCH_ZOOM) {
            ((EditorFragment) this.editorFragment).setHintVisible(false);
        } else {
            ((EditorFragment) this.editorFragment).setHintVisible(false);
        }
        ((EditorFragment) this.editorFragment).setSeekbarContainerVisible(false);
        if (isOptionsVisible()) {
            EditorFragment editorFragment = (EditorFragment) this.editorFragment;
            // With the panel open, mode 0 always shows the slider. In mode 1 it appears only when
            // manualMode is false and the touch mode isn't zoom; for example, the brush button
            // clears manualMode, so the slider shows.
            boolean sliderVisible = this.mode == 0 || (this.mode == 1 && !this.manualMode && getTouchMode() != TouchMode.TOUCH_ZOOM);
            editorFragment.setSeekbarContainerVisible(sliderVisible);
            return;
        }
        EditorFragment editorFragment = (EditorFragment) this.editorFragment;
        // With the panel closed, mode 1 shows the slider only after enableManualMode has set
        // autoSmoothing.
        boolean sliderVisible = this.mode == 0 || (this.mode == 1 && this.autoSmoothing);
        editorFragment.setSeekbarContainerVisible(sliderVisible);
    }

    private void updateTouchButtons(TouchMode touchMode) {
        // Before the options panel has been built there are no buttons to update, so only the
        // general controls are refreshed.
        if (this.optionsPanel == null) {
            updateUi();
            return;
        }
        // Marks only the button matching touchMode as selected. The zoom dot is always off, and
        // the eraser or brush dot shows only for the active one while manualMode is set.
        for (View view : this.optionsPanel.getmSliderViews()) {
            if (view.findViewById(R.id.btnZoom) != null) {
                ((BottomTextImagePointButton) view.findViewById(R.id.btnZoom)).setSelected(touchMode == TouchMode.TOUCH_ZOOM);
                ((BottomTextImagePointButton) view.findViewById(R.id.btnZoom)).setBottomdotEnable(false);
            }
            if (view.findViewById(R.id.btnEraser) != null) {
                ((BottomTextImagePointButton) view.findViewById(R.id.btnEraser)).setSelected(touchMode == TouchMode.TOUCH_ERASE);
                ((BottomTextImagePointButton) view.findViewById(R.id.btnEraser)).setBottomdotEnable(touchMode == TouchMode.TOUCH_ERASE && isManualMode());
            }
            if (view.findViewById(R.id.btnBrush) != null) {
                ((BottomTextImagePointButton) view.findViewById(R.id.btnBrush)).setSelected(touchMode == TouchMode.TOUCH_BRUSH);
                ((BottomTextImagePointButton) view.findViewById(R.id.btnBrush)).setBottomdotEnable(touchMode == TouchMode.TOUCH_BRUSH && isManualMode());
            }
        }
        updateUi();
    }

    @Override
    public void onRedoVisibilityChanged(boolean enabled) {
        if (this.optionsPanel != null) {
            this.optionsPanel.setRedoVisible(enabled);
        }
    }

    @Override
    public void onUndoVisibilityChanged(boolean enabled) {
        if (this.optionsPanel != null) {
            this.optionsPanel.setUndoVisible(enabled);
        }
    }

    /**
     * Sets autoSmoothing rather than manualMode, then refreshes the buttons and visibility for the
     * current touch mode.
     */
    public void enableManualMode() {
        this.autoSmoothing = true;
        updateTouchButtons(getTouchMode());
    }

    @Override
    public void onRedoEnabledChanged(boolean enabled) {
        if (this.optionsPanel != null) {
            this.optionsPanel.setRedoEnabled(enabled);
        }
    }

    @Override
    public void onUndoEnabledChanged(boolean enabled) {
        if (this.optionsPanel != null) {
            this.optionsPanel.setUndoEnabled(enabled);
        }
    }

    @Override
    public void enableDrawing(boolean enabled) {

    }

    @Override
    protected void refreshMask(boolean newFilter) {
        // A new filter rebuilds the whole chain. The smoothing or sharpen step runs first, and the
        // mask filter then combines its output with the source bitmap according to previewBitmap.
        if (newFilter) {
            filterGroup = new GPUImageFilterGroup();
            filterGroup.enableRescale();

            // API 19 and below use a plain sharpen filter instead of the smoothing filter
            if (Build.VERSION.SDK_INT <= 19) {
                smoothFilter = new GPUImageSharpenFilter();
                ((GPUImageSharpenFilter) smoothFilter).setSharpness((((float) level) * 0.1f) + 0.5f);
            } else {
                // Radius is fixed at 4; only strength follows level, such as level 10 giving 10 *
                // 0.1 + 1.0 = 2.0.
                smoothFilter = new SmoothingFilter();
                ((SmoothingFilter) smoothFilter).setRadius(4);
                ((SmoothingFilter) smoothFilter).setStrength((((float) level) * 0.1f) + 1.0f);
                ((SmoothingFilter) smoothFilter).setSourceBitmap(bitmap);
            }
            bitmapFilter = new BackgroundMaskFilter();
            bitmapFilter.setBitmap(bitmap);
            bitmapFilter.setMask(previewBitmap);
            filterGroup.addFilter(smoothFilter);
            filterGroup.addFilter(bitmapFilter);
            gpuImageView.setFilter(filterGroup);
            return;
        }
        // Reuses the existing mask filter, so this path throws NullPointerException unless an
        // earlier call built the chain with newFilter true.
        bitmapFilter.resetMask();
        bitmapFilter.setMask(previewBitmap);
        gpuImageView.requestRender();
    }

    @Override
    public void onSetupComplete() {
        // After the base setup, syncs the fragment's undo and redo icons with the current history
        // state.
        super.onSetupComplete();
        ((EditorFragment) this.editorFragment).updateUndoIcon(canUndo());
        ((EditorFragment) this.editorFragment).setRedoState(canRedo());
    }

    @Override
    protected void cancelStroke() {
    }

    public void hideOptions() {
        // onDetach flips optionsVisible and re-runs showOptions, so calling it only while visible
        // makes the panel close.
        if (isOptionsVisible()) {
            onDetach();
        }
    }

    public void applySaveFilter() {
        // Builds a separate chain for the saved output with the same strength formula and mask,
        // but always uses SmoothingFilter, whatever the API level that the preview uses.
        GPUImageFilterGroup gPUImageFilterGroup = new GPUImageFilterGroup();

        SmoothingFilter smoothFilterS = new SmoothingFilter();
        smoothFilterS.setRadius(4);
        smoothFilterS.setStrength((((float) level) * 0.1f) + 1.0f);
        smoothFilterS.setSourceBitmap(bitmap);
        BackgroundMaskFilter bitmapFilterS = new BackgroundMaskFilter();
        bitmapFilterS.setBitmap(bitmap);
        bitmapFilterS.setMask(previewBitmap);
        gPUImageFilterGroup.addFilter(smoothFilterS);
        gPUImageFilterGroup.addFilter(bitmapFilterS);
        gpuImageView.updateSaveFilter(gPUImageFilterGroup);
    }

    public boolean isOptionsVisible() {
        return this.optionsVisible;
    }


    public void enableBrushMode() {
        this.manualMode = true;
        updateTouchButtons(getTouchMode());
    }

    protected void setupView() {
        // Rebuilds the overlay from its layout each time, replacing any earlier one together with
        // its controlTools.
        overlayView = layoutInflater.inflate(R.layout.view_layout_selfie_smooth, null, false);
        overlayView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        controlTools = (UiControlTools) overlayView.findViewById(R.id.controlTools);
        SeekBar mSmoothSlider = ((EditorFragment) editorFragment).getSeekBar();
        mSmoothSlider.setVisibility(View.VISIBLE);
        // The progress is set before the listener is registered, so this initial value doesn't
        // trigger onProgressChanged or change the brush radius.
        mSmoothSlider.setProgress(getLevel());
        mSmoothSlider.setOnSeekBarChangeListener(this);


        controlTools.setListener(this);
        controlTools.selectTouchMode(getTouchMode());
        overlayView.findViewById(R.id.smoothAuto).setOnClickListener(this);
        overlayView.findViewById(R.id.smoothManual).setOnClickListener(this);
        // Clicking smoothAuto runs onClick's auto branch. That hides controlContainer, turns off
        // the undo/redo buttons, detaches the touch view and ends in mode 0.
        setMode(0);
        overlayView.findViewById(R.id.smoothAuto).performClick();
    }

    @Override
    public int getLevel() {
        return level;
    }

    public View getPopulatedView() {
        // Inflates a fresh overlay on every call rather than caching it.
        prepareView();
        return overlayView;
    }

    @Override
    public void resetState() {
        // Reinstalls the existing filter group and refreshes only the mask, keeping the current
        // smoothing settings.
        gpuImageView.setFilter(filterGroup);
        refreshMask(false);
    }



    @Override
    public void onClick(View view) {
        // Only smoothAuto and smoothManual reach the code after the switch; the touch-mode buttons
        // return early. An unhandled id leaves newMode at 0, which detaches the touch view and sets mode
        // 0.
        int newMode = 0;
        // Only smoothAuto and smoothManual fall through to the shared code after the switch; the
        // touch-mode buttons return early.
        switch (view.getId()) {
            case R.id.btnBrush:
                this.manualMode = false;
                onTouchModeChanged(TouchMode.TOUCH_BRUSH, true);
                // The brush and eraser paths both clear manualMode before refreshing, so their
                // bottom dots are off until enableBrushMode sets it again.
                resetTouchMode();
                updateTouchButtons(TouchMode.TOUCH_BRUSH);
                return;
            case R.id.btnEraser:
                this.manualMode = false;
                onTouchModeChanged(TouchMode.TOUCH_ERASE, true);
                resetTouchMode();
                updateTouchButtons(TouchMode.TOUCH_ERASE);
                return;
            case R.id.btnZoom:
                onTouchModeChanged(TouchMode.TOUCH_ZOOM, true);
                switchToZoom();
                updateTouchButtons(TouchMode.TOUCH_ZOOM);
                return;
            case R.id.smoothAuto:
                overlayView.findViewById(R.id.controlContainer).setVisibility(View.GONE);
                overlayView.findViewById(R.id.smoothTool).setVisibility(View.VISIBLE);
                view.setSelected(true);
                ((AppCompatTextView) view).setTextColor(getResources().getColor(R.color.pure_white));
                ((AppCompatTextView) overlayView.findViewById(R.id.smoothManual)).setTextColor(getResources().getColor(R.color.color_default));
                overlayView.findViewById(R.id.smoothManual).setSelected(false);
                setBrushEnabled(false);
                newMode = 0;
                break;
            case R.id.smoothManual:
                view.setSelected(true);
                ((AppCompatTextView) view).setTextColor(getResources().getColor(R.color.pure_white));
                ((AppCompatTextView) overlayView.findViewById(R.id.smoothAuto)).setTextColor(getResources().getColor(R.color.color_default));
                overlayView.findViewById(R.id.smoothAuto).setSelected(false);
                // The manual path shows a hint asking the user to select an area before it
                // switches the brush on.
                String mMsg = editorActivity.getResources().getString(R.string.string_select_area_mesg_smooth_manual);
                ((EditorFragment) editorFragment).showToolHint(mMsg, false);
                overlayView.findViewById(R.id.controlContainer).setVisibility(View.GONE);
                overlayView.findViewById(R.id.smoothTool).setVisibility(View.VISIBLE);
                setBrushEnabled(true);
                newMode = 1;
                break;
        }
        // Mode 1 attaches the slider and the brush and marks the brush active. Anything else marks
        // it inactive and detaches the touch view from the fragment.
        if (newMode == 1) {
            ((EditorFragment) editorFragment).showDefaultSlider(this, false, false);
            resetTouchMode();
            brushActive = true;

        } else {
            brushActive = false;
            ((EditorFragment) editorFragment).detachTouchView();
        }
        setMode(newMode);
        updateUi();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((LightxActivity) editorActivity).setBrushRadius(seekBar.getProgress());
        if (fromUser && mode!=0) {
            ((LightxActivity) editorActivity).showBrushProgress();
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }


    @Override
    public void onDetach() {
        // Lets the base class detach first, then flips visibility and either builds or hides the
        // options panel.
        super.onDetach();

        this.optionsVisible = !this.optionsVisible;
        showOptions();
        updateUi();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Acts only on the final value once the drag ends. In mode 0 it becomes the smoothing
        // level, and in any other mode it becomes the brush opacity.
        if (mode == 0) {
            setLevel(seekBar.getProgress());

        } else {
            onOpacityChanged(seekBar.getProgress());
        }
        ((LightxActivity) editorActivity).hideBrushProgress();
    }

    @Override
    public void beginStroke() {

        // Notifies the touch-down listener only when the fragment is an EditorFragment and a
        // listener has been set.
        if (editorFragment != null && (editorFragment instanceof EditorFragment) && touchDownListener != null) {
            touchDownListener.onTick();
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap2) {
        // Keeps its own reference because refreshMask and applySaveFilter pass it to the smoothing
        // and mask filters.
        bitmap = bitmap2;
        super.setBitmap(bitmap2);
    }

    @Override
    public void setGPUImageView(GPUImageView imageView) {
        super.setGPUImageView(imageView);
        // The stored view is the target of setFilter, requestRender and updateSaveFilter, so it
        // must be set before any of them run.
        gpuImageView = imageView;
    }

    @Override
    public void setLevel(int level) {
        // Stores the level before the base class sees it, so getLevel and later filter builds use
        // the new value.
        this.level=level;
        super.setLevel(level);
    }
}
