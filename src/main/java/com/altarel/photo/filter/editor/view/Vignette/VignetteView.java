/*
 * Hosts the vignette tool, wiring the editor's two-way slider and an outer/inner radio menu to a
 * VignetteOverlayView that drives the GPU preview, and sizing itself to the photo. The host sets
 * the bitmap and GPU view, then getOverlappingView builds the overlay and getPopulatedView builds
 * the slider and menu. onToolOpened, resetFilter and finishWithCallback all rely on that overlay.
 * Slider drags store one shared strength and pass it to the overlay, while a radio change replaces
 * the overlay with a new one. On finish the GPU view returns to the original bitmap and, when
 * saving, receives a separate copy of the filter.
 */
package com.altarel.photo.filter.editor.view.Vignette;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.callback.SaveCallback2;
import app.callback.SliderCallback;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.protools.view.TwoWaySlider;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BaseToolView2;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class VignetteView extends BaseToolView2 implements SliderCallback {

    public enum VignetteMode {
        MODE_OUTER,
        MODE_INNER
    }

    private TwoWaySlider slider;
    private Filters filters;
    private VignetteMode vignetteMode;
    private RadioButton outerButton, innerButton;
    private GPUImageView gpuImageView;
    private Bitmap originalBitmap, previewBitmap;
    /**
     * Photo width over height, 0 until setBitmap; only onMeasure reads it.
     */
    private float aspectRatio = 0;
    private VignetteOverlayView overlayView;
    /**
     * A single slider position that both modes share.
     */
    int sliderValue = 0;

    public VignetteView(Context context, ToolFragment toolFragment) {
        super(context, toolFragment);
    }

    private void syncModeState() {
        switch (vignetteMode) {
            case MODE_INNER:

                break;
            case MODE_OUTER:

                break;
        }
    }

    /**
     * Takes the EditorFragment's slider, shows it, restores the stored value and builds the menu;
     * the mode starts as outer each time.
     */
    private void initSlider() {
        filters = FilterCatalog.getVignetteFilters(activity);
        filters.getItems();
        slider = ((EditorFragment)fragment).getTwoWaySlider();
        slider.setVisibility(VISIBLE);
        ((EditorFragment)fragment).setSeekbarContainerVisible(true);
        slider.setOnProgressUpdateListener(this);
        slider.setProgress(sliderValue);
        vignetteMode = VignetteMode.MODE_OUTER;
        createMenuView();
    }

    /**
     * Both modes write the same field, so the strength carries over when the user switches mode.
     */
    private void storeSliderValue(int value) {
        switch (vignetteMode) {
            case MODE_OUTER:
                sliderValue = value;
                break;
            case MODE_INNER:
                sliderValue = value;
                break;
        }
    }

    /**
     * The mode is set before setBitmap because setBitmap builds the filter from it. The slider
     * value is set while no view or bitmap is attached, so it is only stored and then used by the
     * filter that setBitmap creates.
     */
    private void createOverlay() {
        overlayView = new VignetteOverlayView(activity,null);

        overlayView.setVignetteMode(VignetteMode.MODE_OUTER);
        overlayView.setCurrentSliderValue(sliderValue);

        overlayView.setGPUImageView(gpuImageView);
        overlayView.setBitmap(previewBitmap);
        addView(overlayView);
    }

    private void setFilter(int value) {
        overlayView.setCurrentSliderValue(value);
    }

    /**
     * A mode switch drops the old overlay with removeAllViews and builds a fresh one, so center,
     * radii and zoom go back to their defaults while the strength is kept from sliderValue.
     */
    private void applyFilterType(FilterCreater.FilterType type) {
        switch (type) {
            case VIGNETTE_OUTER: {
                vignetteMode = VignetteMode.MODE_OUTER;
                syncModeState();
                if (slider != null) {
                    slider.setProgress(sliderValue);
                }
                removeAllViews();
                createOverlay();

                break;
            }

            case VIGNETTE_INNER: {
                vignetteMode = VignetteMode.MODE_INNER;

                syncModeState();
                if (slider != null) {
                    slider.setProgress(sliderValue);
                }
                removeAllViews();

                // Same steps as createOverlay, except that the mode comes from vignetteMode, which
                // is MODE_INNER here.
                overlayView = new VignetteOverlayView(activity,null);

                overlayView.setVignetteMode(vignetteMode);
                overlayView.setCurrentSliderValue(sliderValue);

                overlayView.setGPUImageView(gpuImageView);
                overlayView.setBitmap(previewBitmap);
                addView(overlayView);

            }
        }
    }

    @Override
    public void onSliderValueChanged(Enums.SliderType type, int newProgress) {
    }

    /**
     * Only drags update the preview; value-changed and release events do nothing.
     */
    @Override
    public void onSliderDragged(Enums.SliderType type, int oldProgress, int newProgress) {
        storeSliderValue(newProgress);
        setFilter(newProgress);
    }

    @Override
    public void onSliderReleased(Enums.SliderType type, int newProgress) {
    }

    /**
     * Shows the unfiltered image and hides the guides; the overlay keeps its filter, so applyToGpu
     * can install it again.
     */
    @Override
    public void resetFilter(GPUImageView gpuImageView) {
        gpuImageView.setFilter(new GPUImageFilter());
        overlayView.hideGuides();
    }

    /**
     * The original bitmap is restored first. When saving, the GPU view gets a separate filter
     * built from the overlay's current settings. callback may be null.
     */
    @Override
    public void finishWithCallback(boolean save, SaveCallback2 callback) {
        gpuImageView.resetImage(originalBitmap);

        if (save) {
            gpuImageView.updateSaveFilter(overlayView.getAppliedFilter());
        }

        if(callback != null)
            callback.onComplete();
    }

    /**
     * Builds a new overlay on every call and returns this container, which holds it.
     */
    @Override
    public View getOverlappingView() {
        createOverlay();
        return this;
    }

    @Override
    public View getPopulatedView() {
        initSlider();
        return contentView;
    }

    @Override
    public String getScreenName() {
        return activity.getString(R.string.ga_vignette);
    }

    /**
     * Requires an overlay from getOverlappingView or from a mode change.
     */
    @Override
    public void onToolOpened() {
        overlayView.applyToGpu();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Until setBitmap sets aspectRatio this measures normally; otherwise it fits the photo's
     * proportions inside the offered size. A 1200 by 800 photo gives 1.5, so an offered 1080 by
     * 1920 becomes 1080 by 720 because 1080 / 1.5 = 720 is under 1920; in the other case the width
     * is derived from the height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio == 0)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            if (widthSize / aspectRatio < heightSize)
                heightSize = Math.round(widthSize / aspectRatio);
            else
                widthSize = Math.round(heightSize * aspectRatio);

            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
            );
        }
    }

    protected void createMenuView() {
        contentView = inflater.inflate(R.layout.vignette_filter_menu, null);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        contentView.setLayoutParams(params);

        RadioGroup radioGroup = contentView.findViewById(R.id.radioGroup);

        outerButton = contentView.findViewById(R.id.vignetteOuter);
        innerButton = contentView.findViewById(R.id.vignetteInner);

        // Half the screen width minus 28 dp, halved, minus 25 dp: if those convert to 84 and 75 px
        // on a 1080 px screen, the padding is (540 − 84) / 2 − 75 = 153 px.
        int padding = (Utils.getScreenWidth(getContext()) / 2 - Utils.dpToPixelsApp(28)) / 2 - Utils.dpToPixelsApp(25);

        outerButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_vignette_outer, 0, 0);
        innerButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_vignette_inner, 0, 0);

        // The padding goes on the inner button's right and the outer button's left.
        innerButton.setPadding(0, Utils.dpToPixelsApp(23), padding, Utils.dpToPixelsApp(24));
        outerButton.setPadding(padding, Utils.dpToPixelsApp(23), 0, Utils.dpToPixelsApp(24));

        // The outer button starts semibold to match the initial outer mode.
        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, outerButton);

        syncModeState();
        if (slider != null) {
            slider.setProgress(sliderValue);
        }

        // The checked button gets the semibold font and the other the regular one, then the
        // overlay is rebuilt in the chosen mode.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.vignetteInner:
                        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, innerButton);
                        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, outerButton);
                        applyFilterType(FilterCreater.FilterType.VIGNETTE_INNER);
                        break;
                    case R.id.vignetteOuter:
                        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, outerButton);
                        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, innerButton);
                        applyFilterType(FilterCreater.FilterType.VIGNETTE_OUTER);
                        break;
                }
            }
        });
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        previewBitmap = applyFilterToBitmap(bitmap);
        // Width over height, the inverse of the overlay's ratio.
        aspectRatio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    @Override
    public void onRestore() {
        super.onRestore();
        // Opens the vignette tutorial after the base class restore.
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.VIGNETTE);
    }
}
