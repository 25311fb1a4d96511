/*
 * Drives a skin-smoothing tool on top of the MaskBrushView brush mask. setBitmap limits the image
 * with BitmapHelper.limitToMegapixel, turns it into a three-channel RGB OpenCV Mat and gives it to
 * SmoothAndSharpFilter. refreshMask(true) runs that filter at the current level, scales the result
 * back to full size into smoothedBitmap, and pairs it with the painted mask (previewBitmap) in a
 * PassthroughFilter on the GPUImageView. In auto mode (mode 0) the shared seek bar picks the
 * level; in manual mode (mode 1) it sets opacity, and a popup of zoom, eraser and brush buttons,
 * toggled through optionsVisible by onDetach, chooses the touch tool. setBitmap and
 * setGPUImageView must run before any refreshMask or resetState call.
 */
package app.editor.smooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

import animation.ViewAnimations;

import app.callback.StateCallback;
import app.editor.options.ManualSliderBoxView;
import app.filter2.PassthroughFilter;

import com.lightx.jni.SmoothAndSharpFilter;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.view.BottomTextImagePointButton;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class SelfieSmoothView extends MaskBrushView implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Full-size input image; its width and height are the target size when the smoothed result is
     * scaled back up.
     */
    private Bitmap originalBitmap;
    private SmoothAndSharpFilter smoothAndSharpFilter;
    private PassthroughFilter smoothFilter;
    /**
     * Controls the selection dot on the eraser and brush buttons; only enableEraser sets it, and
     * clicking either button clears it.
     */
    private boolean eraseEnabled;
    /**
     * Three-channel RGB copy of the size-limited image, handed to the native filter as its source
     * and used to size each output Mat.
     */
    private Mat sourceMat;
    /**
     * Full-size smoothed image; setBitmap allocates it, and refreshMask replaces it with a scaled
     * copy whenever the level changes.
     */
    private Bitmap smoothedBitmap;
    private ManualSliderBoxView optionsPopup;
    /**
     * Flipped rather than assigned in onDetach and in both popup callbacks, so each of those calls
     * switches between the shown and hidden popup.
     */
    private boolean optionsVisible = false;
    /**
     * Smoothing strength; the seek bar shows it as progress level * 20 and sets it back as
     * progress / 20.
     */
    private int level = 5;
    /**
     * Holds the native filter output at the size-limited resolution; Utils.matToBitmap needs a
     * bitmap the same size as the Mat.
     */
    private Bitmap downscaledBitmap;
    private GPUImageView gpuImageView;
    private boolean brushEnabled;
    /**
     * Compared with level in refreshMask to decide whether to rerun the native filter; it starts
     * at 0, so the first refresh at the default level 5 computes.
     */
    private int previousLevel = 0;

    public SelfieSmoothView(Context context, ToolFragment fragment, AttributeSet attributeSet) {
        super(context, fragment, attributeSet);
    }

    /**
     * Hides the bottom options panel and tells the fragment the options are gone, without touching
     * optionsVisible.
     */
    private void hideOptionsPopup() {
        ViewAnimations.hideBottomPanel(editorFragment);
        ((EditorFragment) editorFragment).setOptionsVisible(false);
        ((EditorFragment) editorFragment).setOptionsVisible(false);
    }

    private void initView() {
        createView();
    }

    private boolean isEraseEnabled() {
        return eraseEnabled;
    }

    private void setPanelVisible(boolean show) {
        ((EditorFragment) editorFragment).updateEditIcon(show);
    }

    /**
     * Builds and shows the manual-mode tool popup when optionsVisible is true, otherwise hides it;
     * the caller must already have set optionsVisible.
     */
    private void showOptionsPopup() {
        if (isOptionsVisible()) {
            ArrayList arrayList = new ArrayList();
            View inflate = LayoutInflater.from(editorActivity).inflate(R.layout.layout_smooth_eraser_options, null, false);
            arrayList.add(inflate);
            inflate.findViewById(R.id.btnZoom).setOnClickListener(this);
            inflate.findViewById(R.id.btnEraser).setOnClickListener(this);
            inflate.findViewById(R.id.btnBrush).setOnClickListener(this);

            this.optionsPopup = new ManualSliderBoxView(this.editorActivity, this.editorFragment);

            // Release and reset act the same: close the panel, flip optionsVisible back, and
            // resync controls and undo/redo icons.
            this.optionsPopup.configure("", arrayList, new StateCallback() {
                @Override
                public void onRelease() {
                    SelfieSmoothView.this.hideOptionsPopup();
                    SelfieSmoothView.this.optionsVisible = !SelfieSmoothView.this.optionsVisible;
                    ((EditorFragment) SelfieSmoothView.this.editorFragment).setOptionsVisible(SelfieSmoothView.this.isOptionsVisible());
                    SelfieSmoothView.this.updateControls();
                    SelfieSmoothView.this.onSetupComplete();
                }

                @Override
                public void onReset() {
                    SelfieSmoothView.this.hideOptionsPopup();
                    SelfieSmoothView.this.optionsVisible = !SelfieSmoothView.this.optionsVisible;
                    ((EditorFragment) SelfieSmoothView.this.editorFragment).setOptionsVisible(SelfieSmoothView.this.isOptionsVisible());
                    SelfieSmoothView.this.updateControls();
                    SelfieSmoothView.this.onSetupComplete();
                }
            });

            // Clears the shared options container first so earlier popups do not stack under the
            // new one.
            editorFragment.getOptionsContainer().removeAllViews();
            editorFragment.getOptionsContainer().addView(optionsPopup.getPopulatedView());
            ViewAnimations.showBottomPanel(editorFragment);
            // Selects the brush tool by default, which runs the btnBrush branch of onClick.
            inflate.findViewById(R.id.btnBrush).performClick();
        } else {
            this.hideOptionsPopup();
        }

    }

    /**
     * Syncs the fragment's controls with mode, popup state and touch mode; the edit icon is on
     * only in manual mode and compare controls only in auto mode.
     */
    private void updateControls() {
        ((EditorFragment) editorFragment).setAllControlsEnabled(true);
        ((EditorFragment) editorFragment).setOptionsVisible(this.isOptionsVisible());
        ((EditorFragment) editorFragment).updateEditIcon(this.mode == 1);
        if (this.mode != 1 || !this.isOptionsVisible() || this.getTouchMode() == TouchMode.TOUCH_ZOOM) {
            ((EditorFragment) editorFragment).setHintVisible(false);
        } else {
            ((EditorFragment) editorFragment).setHintVisible(false);
        }

        ((EditorFragment) editorFragment).setCompareControlsVisible(this.mode == 0);
        // Brushing is available in auto mode, or in manual mode when the current tool allows it
        if (this.isOptionsVisible()) {
            ((EditorFragment) editorFragment).setAllControlsEnabled(this.mode == 0
                    || (this.mode == 1 && !this.eraseEnabled && this.getTouchMode() != TouchMode.TOUCH_ZOOM));
        } else {
            ((EditorFragment) editorFragment).setAllControlsEnabled(this.mode == 0
                    || (this.mode == 1 && this.brushEnabled));
        }
    }

    /**
     * Mode 1 shows the default slider and turns brushing on; any other mode turns brushing off and
     * detaches the fragment's touch view, and only then is the mode stored.
     */
    private void updateMode(int newMode) {
        if (newMode == 1) {
            ((EditorFragment) editorFragment).showDefaultSlider(this, false, false);
            this.resetTouchMode();
            this.brushActive = true;
        } else {
            this.brushActive = false;
            ((EditorFragment) editorFragment).detachTouchView();
        }

        this.setMode(newMode);
    }

    /**
     * Marks the button that matches touchMode as selected in every popup view; with no popup yet
     * it only refreshes controls. The dot shows only when eraseEnabled is true.
     */
    private void updateMode(TouchMode touchMode) {
        if (this.optionsPopup == null) {
            this.updateControls();
        } else {
            Iterator iterator = this.optionsPopup.getmSliderViews().iterator();

            while (iterator.hasNext()) {
                View view = (View) iterator.next();
                if (view.findViewById(R.id.btnZoom) != null) {
                    ((BottomTextImagePointButton) view.findViewById(R.id.btnZoom)).setSelected(touchMode == TouchMode.TOUCH_ZOOM);
                    ((BottomTextImagePointButton) view.findViewById(R.id.btnZoom)).setBottomdotEnable(false);
                }

                if (view.findViewById(R.id.btnEraser) != null) {
                    ((BottomTextImagePointButton) view.findViewById(R.id.btnEraser)).setSelected(touchMode == TouchMode.TOUCH_ERASE);
                    ((BottomTextImagePointButton) view.findViewById(R.id.btnEraser)).setBottomdotEnable(touchMode == TouchMode.TOUCH_ERASE && this.isEraseEnabled());
                }

                if (view.findViewById(R.id.btnBrush) != null) {
                    ((BottomTextImagePointButton) view.findViewById(R.id.btnBrush)).setSelected(touchMode == TouchMode.TOUCH_BRUSH);
                    ((BottomTextImagePointButton) view.findViewById(R.id.btnBrush)).setBottomdotEnable(touchMode == TouchMode.TOUCH_BRUSH && this.isEraseEnabled());
                }
            }

            this.updateControls();
        }
    }

    @Override
    public void onRedoVisibilityChanged(boolean enabled) {
        // Undo/redo state changes that arrive before the popup exists are dropped; onSetupComplete
        // reads canUndo and canRedo again later.
        if (this.optionsPopup != null) {
            this.optionsPopup.setRedoVisible(enabled);
        }

    }

    @Override
    public void onUndoVisibilityChanged(boolean enabled) {
        if (this.optionsPopup != null) {
            this.optionsPopup.setUndoVisible(enabled);
        }

    }

    /**
     * Sets brushEnabled, which lets manual mode enable controls while the popup is closed, then
     * refreshes the buttons.
     */
    public void enableBrushMode() {
        brushEnabled = true;
        updateMode(getTouchMode());
    }

    /**
     * Left empty, so calls from the base class have no effect in this tool.
     */
    @Override
    public void enableDrawing(boolean enabled) {
    }

    @Override
    protected void cancelStroke() {
    }

    @Override
    public void onRedoEnabledChanged(boolean enabled) {
        if (this.optionsPopup != null) {
            this.optionsPopup.setRedoEnabled(enabled);
        }

    }

    @Override
    public void onUndoEnabledChanged(boolean enabled) {
        if (this.optionsPopup != null) {
            this.optionsPopup.setUndoEnabled(enabled);
        }

    }

    /**
     * With newFilter, builds a fresh PassthroughFilter and recomputes the smoothed image only if
     * level moved since the last change; otherwise it keeps the current filter and swaps in the
     * updated mask. The false branch needs an earlier true call, since smoothFilter is only
     * created there.
     */
    @Override
    protected void refreshMask(boolean newFilter) {
        if (newFilter) {
            smoothFilter = new PassthroughFilter();


            Mat dst = new Mat();
            // The output Mat matches sourceMat in size and type, so it is three-channel like the
            // source.
            dst.create(sourceMat.rows(), sourceMat.cols(), sourceMat.type());
            // Only recompute the smoothed image when the level changed
            if (level!= previousLevel) {
                smoothAndSharpFilter.apply(dst, level);
                Mat mat = new Mat();
                mat.create(dst.rows(), dst.cols(), CvType.CV_8UC4);

                // Adds an alpha channel because the RGB output must become RGBA before matToBitmap
                // can write it into the ARGB bitmap.
                Imgproc.cvtColor(dst, mat, Imgproc.COLOR_RGB2RGBA);
                Utils.matToBitmap(mat, downscaledBitmap);
                // Filtering runs at the limited resolution and only the result is scaled, so a
                // 12-megapixel photo limited to about 1 megapixel is filtered at the small size
                // and then stretched back to full width and height.
                smoothedBitmap = Bitmap.createScaledBitmap(downscaledBitmap,
                        originalBitmap.getWidth(), originalBitmap.getHeight(), true);
                previousLevel = level;
            }
            smoothFilter.setBitmap(smoothedBitmap);
            smoothFilter.setMask(previewBitmap);
            gpuImageView.setFilter(smoothFilter);
        } else {
            smoothFilter.resetMask();
            smoothFilter.setMask(previewBitmap);
            gpuImageView.requestRender();
        }

    }

    /**
     * After the base setup, pushes the current undo and redo availability to the fragment's icons.
     */
    @Override
    public void onSetupComplete() {
        super.onSetupComplete();
        ((EditorFragment) editorFragment).updateUndoIcon(canUndo());
        ((EditorFragment) editorFragment).setRedoState(canRedo());
    }

    /**
     * When the popup is visible, onDetach flips optionsVisible to false and hides it; when hidden,
     * nothing happens.
     */
    public void reapplyOptions() {
        if (this.isOptionsVisible()) {
            this.onDetach();
        }

    }

    /**
     * Builds a separate filter for saving from the same smoothed bitmap and mask, so the preview
     * filter stays attached to the view.
     */
    public void saveFilter() {
        PassthroughFilter newFilter = new PassthroughFilter();
        newFilter.setBitmap(smoothedBitmap);
        newFilter.setMask(previewBitmap);
        gpuImageView.updateSaveFilter(newFilter);
    }

    public boolean isOptionsVisible() {
        return optionsVisible;
    }

    public void enableEraser() {
        eraseEnabled = true;
        updateMode(getTouchMode());
    }

    /**
     * The view is built fresh on each call to getPopulatedView; the seek bar is shared with the
     * fragment and is taken over here, so its listener becomes this view.
     */
    protected void createView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.overlayView = this.layoutInflater.inflate(R.layout.view_layout_selfie_smooth, null, false);
        this.overlayView.setLayoutParams(params);

        controlTools = (UiControlTools) overlayView.findViewById(R.id.controlTools);

        SeekBar seekSmooth = ((EditorFragment) editorFragment).getSeekBar();
        seekSmooth.setVisibility(View.VISIBLE);
        // Default level 5 puts the seek bar at 100.
        seekSmooth.setProgress(getLevel() * 20);
        seekSmooth.setOnSeekBarChangeListener(this);

        this.controlTools.setListener(this);
        this.controlTools.selectTouchMode(this.getTouchMode());


        // Starts in auto mode; the click below then applies the auto-mode UI state through
        // onClick.
        setMode(0);

        this.overlayView.findViewById(R.id.smoothAuto).setOnClickListener(this);
        this.overlayView.findViewById(R.id.smoothManual).setOnClickListener(this);

        this.overlayView.findViewById(R.id.smoothAuto).performClick();
    }

    @Override
    public int getLevel() {
        return level;
    }

    public View getPopulatedView() {
        this.initView();
        return this.overlayView;
    }

    /**
     * Reattaches the existing preview filter and reapplies the mask without rerunning the native
     * smoothing.
     */
    @Override
    public void resetState() {
        gpuImageView.setFilter(smoothFilter);
        refreshMask(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBrush:
                // Choosing brush or eraser clears eraseEnabled, so neither button shows its dot
                // until enableEraser is called again.
                this.eraseEnabled = false;
                this.onTouchModeChanged(TouchMode.TOUCH_BRUSH, true);
                this.resetTouchMode();
                this.updateMode(TouchMode.TOUCH_BRUSH);
                // Tool buttons return early because updateMode(TouchMode) has already called
                // updateControls.
                return;
            case R.id.btnEraser:
                this.eraseEnabled = false;
                this.onTouchModeChanged(TouchMode.TOUCH_ERASE, true);
                this.resetTouchMode();
                this.updateMode(TouchMode.TOUCH_ERASE);
                return;
            case R.id.btnZoom:
                this.onTouchModeChanged(TouchMode.TOUCH_ZOOM, true);
                switchToZoom();
                this.updateMode(TouchMode.TOUCH_ZOOM);
                return;
            // Auto mode: marks this tab selected, dims the other tab and switches to mode 0, which
            // detaches brushing.
            case R.id.smoothAuto:
              this.overlayView.findViewById(R.id.controlContainer).setVisibility(View.GONE);
              this.overlayView.findViewById(R.id.smoothTool).setVisibility(View.VISIBLE);
                view.setSelected(true);
               ((AppCompatTextView)view).setTextColor(this.getResources().getColor(R.color.pure_white));
                ((AppCompatTextView)this.overlayView.findViewById(R.id.smoothManual)).setTextColor(this.getResources().getColor(R.color.color_default));
              this.overlayView.findViewById(R.id.smoothManual).setSelected(false);
                this.updateMode(0);
                this.setPanelVisible(false);
                break;
            // Manual mode: shows the select-area hint, switches to mode 1 and syncs undo/redo
            // icons, since brushing now records edits.
            case R.id.smoothManual:
                view.setSelected(true);
                ((AppCompatTextView)view).setTextColor(this.getResources().getColor(R.color.pure_white));
                ((AppCompatTextView)this.overlayView.findViewById(R.id.smoothAuto)).setTextColor(this.getResources().getColor(R.color.color_default));
              this.overlayView.findViewById(R.id.smoothAuto).setSelected(false);
                String selectFaceText = this.editorActivity.getResources().getString(R.string.string_select_area_mesg_smooth_manual);
                ((EditorFragment) editorFragment).showToolHint(selectFaceText, false);
                this.overlayView.findViewById(R.id.controlContainer).setVisibility(View.GONE);
                this.overlayView.findViewById(R.id.smoothTool).setVisibility(View.VISIBLE);
                this.updateMode(1);
                this.setPanelVisible(true);
                this.onSetupComplete();
                break;
        }

        this.updateControls();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((LightxActivity) this.editorActivity).setBrushRadius(progress);
        if (fromUser && this.mode != 0) {
            ((LightxActivity) this.editorActivity).showBrushProgress();
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (this.mode != 0) {
            ((LightxActivity) this.editorActivity).showBrushProgress();
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // In auto mode the level drops to the nearest step below, for example progress 73 gives 73
        // / 20 = 3; in manual mode the raw progress becomes the opacity.
        if (this.mode == 0) {
            this.setLevel(seekBar.getProgress() / 20);
        } else {
            this.onOpacityChanged(seekBar.getProgress());
        }

        ((LightxActivity) this.editorActivity).hideBrushProgress();
    }

    /**
     * Toggles the popup: optionsVisible is flipped first so showOptionsPopup either builds it or
     * hides it, then controls and undo/redo icons are resynced.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.optionsVisible = !this.optionsVisible;
        this.showOptionsPopup();
        this.updateControls();
        this.onSetupComplete();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.originalBitmap = bitmap;
        Bitmap limitBitmap = BitmapHelper.limitToMegapixel(originalBitmap);
        downscaledBitmap = Bitmap.createBitmap(limitBitmap.getWidth(),
                limitBitmap.getHeight(), com.altarel.photo.filter.editor.util.Utils.getBitmapConfig(limitBitmap));

        // Placeholder at full size; refreshMask replaces it with a scaled copy on the first run.
        smoothedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
                originalBitmap.getHeight(), com.altarel.photo.filter.editor.util.Utils.getBitmapConfig(originalBitmap));
        smoothAndSharpFilter = new SmoothAndSharpFilter();

        Mat unselected_area = new Mat();
        // bitmapToMat yields four channels; the RGB conversion below drops alpha for the native
        // filter, and the temporary Mat is released since sourceMat holds its own data.
        Utils.bitmapToMat(limitBitmap, unselected_area);
        sourceMat = new Mat();
        Imgproc.cvtColor(unselected_area, sourceMat, Imgproc.COLOR_RGBA2RGB);
        unselected_area.release();
        smoothAndSharpFilter.setSource(sourceMat);
        super.setBitmap(bitmap);
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        super.setGPUImageView(gpuImageView);
        this.gpuImageView = gpuImageView;
    }

    @Override
    public void setLevel(int newLevel) {
        this.previousLevel = this.level;
        this.level = newLevel;
        super.setLevel(newLevel);
    }

    @Override
    public void beginStroke() {
        // Notifies the touch-down listener at the start of each stroke, only when the fragment is
        // an EditorFragment and a listener is set.
        if (this.editorFragment != null && this.editorFragment instanceof EditorFragment && this.touchDownListener != null) {
            this.touchDownListener.onTick();
        }

    }
}
