/*
 * Drives a teeth-brightening tool on top of the MaskBrushView brush mask: the painted mask in
 * previewBitmap feeds a BrightnessFilter on the GPUImageView. The view first shows only suggestion
 * text with controls disabled; it registers itself as the first-touch listener, and onEnd then
 * reveals the eraser options and slider and turns brushing on. The field brightness (0 to 1) links
 * the seek bar (0 to 100) to both the preview filter and the saved filter. Tool buttons and
 * strokes update button selection through updateMode, which in turn refreshes control enablement.
 */
package app.editor.smooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.callback.EndCallback;
import app.filter2.BrightnessFilter;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.view.BottomTextImagePointButton;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class SelfieTeethView extends MaskBrushView implements EndCallback, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private BrightnessFilter brightnessFilter;
    private boolean eraserEnabled;
    private GPUImageView gpuImageView;
    /**
     * Default 0.5 shows as seek bar progress 50 through getLevel.
     */
    private float brightness = 0.5f;

    public SelfieTeethView(Context context, ToolFragment fragment, AttributeSet attributeSet) {
        super(context, fragment, attributeSet);
        this.setFirstTouchListener(this);
    }

    /**
     * Leaves brushActive false so updateControls keeps controls disabled until onEnd runs.
     */
    private void createAndShowView() {
        createView();
        this.overlayView.setVisibility(View.VISIBLE);
        brushActive = false;
    }

    private boolean isEraseEnabled() {
        return eraserEnabled;
    }

    /**
     * Controls are enabled only while brushing is active and the zoom tool is not selected.
     */
    private void updateControls() {
        ((EditorFragment) editorFragment).setAllControlsEnabled(this.brushActive && this.getTouchMode() != TouchMode.TOUCH_ZOOM);
    }

    /**
     * Marks the eraser-options button that matches touchMode as selected; the dot on eraser or
     * brush shows only when eraserEnabled is true.
     */
    private void updateMode(TouchMode touchMode) {
        View smallView = this.overlayView.findViewById(R.id.eraserOptions);
        if (smallView.findViewById(R.id.btnZoom) != null) {
            ((BottomTextImagePointButton) this.overlayView.findViewById(R.id.eraserOptions).findViewById(R.id.btnZoom)).setSelected(touchMode == TouchMode.TOUCH_ZOOM);
            ((BottomTextImagePointButton) this.overlayView.findViewById(R.id.eraserOptions).findViewById(R.id.btnZoom)).setBottomdotEnable(false);
        }

        if (smallView.findViewById(R.id.btnEraser) != null) {
            ((BottomTextImagePointButton) this.overlayView.findViewById(R.id.eraserOptions).findViewById(R.id.btnEraser)).setSelected(touchMode == TouchMode.TOUCH_ERASE);
            ((BottomTextImagePointButton) this.overlayView.findViewById(R.id.eraserOptions).findViewById(R.id.btnEraser)).setBottomdotEnable(touchMode == TouchMode.TOUCH_ERASE && this.isEraseEnabled());
        }

        if (smallView.findViewById(R.id.btnBrush) != null) {
            ((BottomTextImagePointButton) this.overlayView.findViewById(R.id.eraserOptions).findViewById(R.id.btnBrush)).setSelected(touchMode == TouchMode.TOUCH_BRUSH);
            ((BottomTextImagePointButton) this.overlayView.findViewById(R.id.eraserOptions).findViewById(R.id.btnBrush)).setBottomdotEnable(touchMode == TouchMode.TOUCH_BRUSH && this.isEraseEnabled());
        }

        this.updateControls();
    }

    /**
     * Each new stroke clears eraserEnabled and refreshes the buttons, so their dots are hidden
     * while painting.
     */
    @Override
    public void beginStroke() {
        this.eraserEnabled = false;
        this.updateMode(this.getTouchMode());
    }

    @Override
    public void enableDrawing(boolean enabled) {
    }

    @Override
    protected void cancelStroke() {
    }

    /**
     * Runs after the first touch: swaps the suggestion text for the eraser options, shows the
     * slider and enables brushing.
     */
    @Override
    public void onEnd() {
        this.overlayView.setVisibility(View.VISIBLE);
        ((EditorFragment) editorFragment).setHintVisible(false);
        this.overlayView.findViewById(R.id.suggestionText).setVisibility(View.GONE);
        this.overlayView.findViewById(R.id.eraserOptions).setVisibility(View.VISIBLE);
        ((EditorFragment) editorFragment).showDefaultSlider(this, false, false);
        this.brushActive = true;
        this.updateControls();
    }

    /**
     * With newFilter, builds a fresh BrightnessFilter from the mask and current brightness;
     * otherwise it reuses the existing one, which needs an earlier true call, and only requests a
     * redraw.
     */
    @Override
    protected void refreshMask(boolean newFilter) {

        if (newFilter) {
            brightnessFilter = new BrightnessFilter();
            brightnessFilter.setBrightness(brightness);
            brightnessFilter.setBitmap(previewBitmap);

            gpuImageView.setFilter(brightnessFilter);
        } else {
            brightnessFilter.resetMask();
            brightnessFilter.setBitmap(previewBitmap);
            brightnessFilter.setBrightness(brightness);
            gpuImageView.requestRender();

        }
    }

    /**
     * A separate filter for saving, built from the same brightness and mask so the preview filter
     * stays attached.
     */
    public void saveFilter() {
        BrightnessFilter newFilter = new BrightnessFilter();
        newFilter.setBrightness(brightness);
        newFilter.setBitmap(previewBitmap);
        gpuImageView.updateSaveFilter(newFilter);
    }


    protected void createView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.overlayView = this.layoutInflater.inflate(R.layout.view_layout_selfie_teeth, null);
        this.overlayView.setLayoutParams(params);
        this.overlayView.findViewById(R.id.suggestionText).setVisibility(View.VISIBLE);
        this.overlayView.findViewById(R.id.eraserOptions).setVisibility(View.GONE);
        this.controlTools = (UiControlTools) this.overlayView.findViewById(R.id.controlTools);
        // Progress is set before the listener is attached, so this initial value does not trigger
        // onProgressChanged.
        SeekBar seekBar = ((EditorFragment) this.editorFragment).getSeekBar();
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setProgress(getLevel());
        seekBar.setOnSeekBarChangeListener(this);
        this.overlayView.findViewById(R.id.eraserOptions).findViewById(R.id.btnZoom).setOnClickListener(this);
        this.overlayView.findViewById(R.id.eraserOptions).findViewById(R.id.btnEraser).setOnClickListener(this);
        this.overlayView.findViewById(R.id.eraserOptions).findViewById(R.id.btnBrush).setOnClickListener(this);
        this.controlTools.setListener(this);
        this.controlTools.selectTouchMode(this.getTouchMode());
        ((BottomTextImagePointButton) this.overlayView.findViewById(R.id.eraserOptions).findViewById(R.id.btnBrush)).performClick();
    }

    @Override
    public int getLevel() {
        // Converts brightness to seek bar scale, for example 0.5 gives 50.
        return (int) (brightness * 100f);
    }


    public View getPopulatedView() {
        this.createAndShowView();
        return this.overlayView;
    }


    /**
     * Reattaches the existing filter and redraws without rebuilding the mask.
     */
    @Override
    public void resetState() {
        gpuImageView.setFilter(brightnessFilter);
        gpuImageView.requestRender();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBrush:
                this.eraserEnabled = false;
                this.onTouchModeChanged(TouchMode.TOUCH_BRUSH, true);
                this.resetTouchMode();
                this.updateMode(TouchMode.TOUCH_BRUSH);
                break;
            case R.id.btnEraser:
                this.eraserEnabled = false;
                this.onTouchModeChanged(TouchMode.TOUCH_ERASE, true);
                this.resetTouchMode();
                this.updateMode(TouchMode.TOUCH_ERASE);
                break;
            case R.id.btnZoom:
                this.onTouchModeChanged(TouchMode.TOUCH_ZOOM, true);
                switchToZoom();
                this.updateMode(TouchMode.TOUCH_ZOOM);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekSmooth, int progress, boolean fromUser) {
        // One progress value drives both brightness and brush radius, so dragging to 80 sets
        // brightness 0.8 and brush radius 80.
        setLevel(seekSmooth.getProgress());
        ((LightxActivity) editorActivity).setBrushRadius(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekSmooth) {
        ((LightxActivity) this.editorActivity).setBrushRadius(seekSmooth.getProgress());
        ((LightxActivity) editorActivity).showBrushProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekSmooth) {
        ((LightxActivity) editorActivity).hideBrushProgress();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        // After the base bitmap setup, the base brush is configured with fixed settings.
        super.setBrushSettings(5, 0.5F, 3f);
    }

    @Override
    public void setGPUImageView(GPUImageView imageView) {
        super.setGPUImageView(imageView);
        this.gpuImageView = imageView;
    }

    @Override
    public void setLevel(int newLevel) {
        // Integer progress maps to 0 to 1, for example 25 gives 0.25.
        brightness = newLevel / 100f;
        super.setLevel(newLevel);
    }
}
