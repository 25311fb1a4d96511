/*
 * Drives a brush-masked creative filter preview on a GPUImageView. The working copy of the image
 * and the inherited mask bitmap feed a filter group: a red tone curve, then a background-mask
 * blend. setGPUImageView should run before setBitmap, because the scaled bitmap used by the
 * overlay path is made only when a view is attached. refreshImage(true) must run before any
 * non-rebuild refresh, since the mask filter is created there. getPopulatedView inflates the menu
 * once, wires the editor seek bar to the brush radius and sets this view as the control tools'
 * listener.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

import app.filter2.BackgroundMaskFilter;
import app.filter2.BaseBitmapFilter;
import app.filter2.MaskFilter2;

import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.feed.Enums.SliderType;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CreativeFilterView extends CutoutTouchView {
    protected Bitmap previewBitmap2; // テンポラリ画像

    /**
     * When true, a non-rebuild refresh ends by replacing the filter group with the overlay filter
     * alone; toggleOverlay flips it.
     */
    private boolean overlayEnabled = false;
    private BackgroundMaskFilter overlayFilter;

    private View populatedView;
    /**
     * Read only after overlayEnabled in refreshImage, so it picks the source filter only while the
     * overlay is off.
     */
    private boolean plainMode = false;
    private GPUImageFilterGroup filterGroup;
    private Context context;
    private ToolFragment fragment2;

    private AppCompatTextView suggestionText;

    private GPUImageToneCurveFilter toneCurveFilter;

    /**
     * Copy of the working bitmap scaled to the view size in setBitmap; it stays null if no view
     * was attached at that point.
     */
    private Bitmap filteredBitmap;

    /**
     * The context must be a LightxActivity, and the tool fragment it returns is later cast to
     * EditorFragment, so any other host fails with a ClassCastException.
     */
    public CreativeFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        fragment2 = ((LightxActivity) context).getToolFragment();
    }

    /**
     * Builds a fresh overlay filter on each call and installs it alone, so the group's tone curve
     * is not applied while it is shown.
     */
    private void applyOverlayFilter() {
        BackgroundMaskFilter f2 = new BackgroundMaskFilter();
        f2.setBitmap(this.filteredBitmap);
        f2.setMaskBitmap(previewBitmap);
        imageView.setFilter(f2);
    }

    /**
     * Needs the menu inflated first, because suggestionText is assigned only in inflateMenuView.
     */
    public void showControlTools() {
        controlTools.setVisibility(VISIBLE);
        suggestionText.setVisibility(GONE);
    }

    @Override
    public void onSegmentationReady() {
    }

    @Override
    public void onSliderReleased(SliderType sliderType, int sliderValue) {

    }

    @Override
    public void onSliderValueChanged(SliderType sliderType, int sliderValue) {

    }


    @Override
    public void updateUi() {

    }

    /**
     * Hides the editor toolbar whenever a touch begins on the image.
     */
    @Override
    public void onTouchStart() {
        if (controlTools != null) {
            controlTools.updateBottomDots(true);
        }
        ((EditorFragment) fragment2).setToolbarVisible(false);
    }


    /**
     * Inflates on the first call only; later calls return the same view.
     */
    public View getPopulatedView() {
        if (populatedView == null) {
            inflateMenuView();
        }
        return populatedView;
    }

    /**
     * A rebuild makes a new group and mask filter. Otherwise the existing mask filter reloads the
     * current mask and the view re-renders, after which the overlay or source filter may replace
     * the group.
     */
    @Override
    protected void refreshImage(boolean rebuildFilter) {
        if (rebuildFilter) {
            filterGroup = new GPUImageFilterGroup();
            filterGroup.enableRescale();

            toneCurveFilter = new GPUImageToneCurveFilter();
            // The red curve maps input 0.29 to output 0.71 and keeps 0 and 1 fixed, so red
            // midtones are lifted strongly.
            toneCurveFilter.setRedControlPoints(new PointF[]{new PointF(0.0f, 0.0f), new PointF(0.29f, 0.71000004f),
                    new PointF(1.0f, 1.0f)});


            // Blends the working copy through the mask; the add order puts it after the tone
            // curve.
            overlayFilter = new BackgroundMaskFilter();
            overlayFilter.setBitmap(previewBitmap2);
            overlayFilter.setMaskBitmap(previewBitmap);

            filterGroup.addFilter(toneCurveFilter);
            filterGroup.addFilter(overlayFilter);

           imageView.setFilter(filterGroup);
        } else {
            // overlayFilter is assigned only in the rebuild branch, so this path requires an
            // earlier rebuild.
            overlayFilter.resetMask();
            overlayFilter.setMaskBitmap(previewBitmap);
            imageView.requestRender();
            if (overlayEnabled) {
                applyOverlayFilter();
            } else if (plainMode) {
                applySourceFilter();
            }
        }

    }

    /**
     * Restores the working copy and the full filter group, then reloads the mask without
     * rebuilding.
     */
    public void resetPreview() {
        imageView.resetImage(previewBitmap2);
        imageView.setFilter(filterGroup);
        refreshImage(false);
    }

    public void syncTouchMode() {
        if (controlTools != null) {
            controlTools.selectTouchMode(this.getTouchMode());
        }
    }

    /**
     * Clears plainMode so turning the overlay off returns to the full group rather than the source
     * filter; returns the new overlay state.
     */
    public boolean toggleOverlay(GPUImageView imageView) {
        overlayEnabled = !overlayEnabled;
        plainMode = false;
        if (overlayEnabled) {
            applyOverlayFilter();
        } else {
            resetPreview();
        }
        return overlayEnabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void inflateMenuView() {
        // Fixes the menu at full width and 135 dp high.
        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPixelsApp(135));
        populatedView = layoutInflater.inflate(com.altarel.photo.filter.editor.R.layout.view_creative_filter_menu, null);
        populatedView.setLayoutParams(menuParams);
        ((EditorFragment) fragment2).getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the activity's and this view's brush radius in step with the editor seek bar.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                ((LightxActivity) context).setBrushRadius(progress);
                setBrushRadius(progress);
                if (seekBar.getProgress() != progress)
                    ((LightxActivity) context).showBrushProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                ((LightxActivity) context).setBrushRadius(seekBar.getProgress());
                setBrushRadius(seekBar.getProgress());
                ((LightxActivity) context).showBrushProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setBrushRadius(seekBar.getProgress());
                setBrushRadius(seekBar.getProgress());
                ((LightxActivity) context).hideBrushProgress();
            }
        });

        // The control tools are created here, which is why other methods check controlTools for
        // null.
        controlTools = (UiControlTools) populatedView.findViewById(com.altarel.photo.filter.editor.R.id.controlTools);
        controlTools.setMode("creative");
        suggestionText = (AppCompatTextView) populatedView.findViewById(com.altarel.photo.filter.editor.R.id.suggestionText);
        controlTools.setListener(this);
        controlTools.selectTouchMode(this.getTouchMode());
        // The menu starts with the suggestion text showing; showControlTools swaps the two.
        controlTools.setVisibility(GONE);
        suggestionText.setVisibility(VISIBLE);

        ((EditorFragment) fragment2).setToolbarTickEnabled(false);
    }





    /**
     * Shows MaskFilter2 driven by the mask bitmap alone, replacing the filter group.
     */
    public void applySourceFilter() {
        BaseBitmapFilter f = new MaskFilter2();
        f.setBitmap(previewBitmap);
        imageView.setFilter(f);
    }

    public void hideControlTools() {
        if (controlTools != null) {
            controlTools.setVisibility(GONE);
        }
    }


    @Override
    public void setBitmap(Bitmap bitmap) {
        // The original is kept and a copy becomes the working image that the view and the overlay
        // use.
        this.sourceBitmap = bitmap;
        previewBitmap2 = Utils.copyBitmap(bitmap);
        prepareWorkingImage();
        int w = this.sourceBitmap.getWidth();
        int h = this.sourceBitmap.getHeight();
        // Each new image starts in foreground touch mode.
        touchMode = TouchMode.FG_MODE;
        if (imageView != null) {
            // filteredBitmap is set only here, and only when a view is attached.
            filteredBitmap = BitmapHelper.scaleToFit(previewBitmap2, imageView.getWidth(), imageView.getHeight());
            imageView.resetImage(previewBitmap2);
            imageView.requestRender();
        }
        // The parent receives the working copy, not the original.
        super.setBitmap(previewBitmap2);
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        imageView = gpuImageView;

    }

    public View getOverlappingView() {
        return this;
    }
}
