/*
 * Levels tool built on a duo mask view. It draws a 32-bin histogram of the working image for one
 * channel and feeds level triples from the histogram control into a duo mask filter on screen. A
 * level change goes through onLevelChanged to onCurveUpdated, which stores the lists, updates the
 * duo filter, renders a one-third-size preview through a two-filter GPU group and recomputes the
 * histogram from that preview. setBitmap seeds the histogram source, and getPopulatedView must
 * build the menu before the buttons or histogram view are used. finishWithCallback copies the last
 * levels into the saved filter.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.callback.CurveCallback;
import app.callback.SaveCallback2;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.customfilter.duomaskfilters.GPUImageDuoMaskFilter;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.protools.models.Level;
import com.altarel.photo.filter.editor.protools.view.HistogramLevelView;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater.FilterType;
import com.altarel.photo.filter.editor.view.customviews.UiControlButtons;
import com.altarel.photo.filter.editor.view.duo.DuoMaskView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.gpu.effect.FilterRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.imgproc.Imgproc;

public class LevelFilterView extends DuoMaskView implements CurveCallback, HistogramLevelView.LevelChangeListener {

    /**
     * Values of channelIndex. -1 selects a grayscale histogram, while 0 to 2 are also the channel
     * indices passed to calcHist on the RGBA Mat: red, green and blue.
     */
    private static final int type_rgb = -1;
    private static final int type_r = 0;
    private static final int type_g = 1;
    private static final int type_b = 2;
    /**
     * Tab ids compared with the id reported by the control buttons in buildAdjustmentMenu;
     * TAB_MASK turns duo mode on.
     */
    private final int TAB_LEVEL = 0;
    private final int TAB_MASK = 1;
    private View levelControlsView;
    private HistogramLevelView histogramView;
    private Filters filters;
    /**
     * One of the type_* values, deciding which channel computeHistogram measures; set by setBitmap
     * and applyFilterType.
     */
    private int channelIndex;
    private ArrayList<Filters.Filter> filterList;
    private HistogramLevelView.HistType histType = HistogramLevelView.HistType.HIST_RGB;
    private GPUImageLevelsFilter rgbLevelsFilter;
    private GPUImageLevelsFilter channelLevelsFilter;
    private Mat rgbHistMat;
    private Mat redHistMat;
    private Mat greenHistMat;
    private Mat blueHistMat;
    /**
     * Points at whichever per-channel Mat computeHistogram filled last, not a copy, so it changes
     * whenever that Mat is recomputed.
     */
    private Mat histogramMat;
    private Bitmap sourceBitmap2; // image the histogram is computed from
    Bitmap resultBitmap; // foreground mask that LevelBitmapCallback loads
    private int selectedTab = TAB_LEVEL;
    /**
     * Id of the highlighted channel button; updateChannelSelection compares each button's id
     * against it.
     */
    private int selectedButtonId = R.id.imgRgb_level;
    private ImageView rgbButton;
    private ImageView redButton;
    private ImageView greenButton;
    private ImageView blueButton;
    private ImageView resetButton;

    /**
     * The last level lists passed to onCurveUpdated, kept by reference. finishWithCallback(true)
     * reads three values from each once onCurveUpdated has run.
     */
    private ArrayList<Float> rgbMin;
    private ArrayList<Float> redMin;
    private ArrayList<Float> greenMin;
    private ArrayList<Float> blueMin;
    /**
     * Null until applyDuoMode(true) fetches it; onCurveUpdated uses it without a check, so duo
     * mode must be applied before the first level change.
     */
    GPUImageDuoMaskFilter duoMaskFilter;
    /**
     * Created on the first onCurveUpdated and reused after that with new values; it renders the
     * preview the histogram is computed from.
     */
    private GPUImageFilterGroup filterGroup;

    public LevelFilterView(Context context, ToolFragment fragment) {
        super(context, fragment);
        // Clears the flag that lets Android skip this view's onDraw.
        setWillNotDraw(false);

        // Allocated once and reused as calcHist outputs on every recompute.
        rgbHistMat = new Mat();
        redHistMat = new Mat();
        greenHistMat = new Mat();
        blueHistMat = new Mat();
    }

    /**
     * Converts sourceBitmap2 to an RGBA Mat and bins one channel, or its grayscale version in RGB
     * mode, into 32 buckets over 0 to 255. It then min-max normalises the counts to 0..1, so the
     * tallest bin becomes 1. Each bucket spans 255/32 ≈ 7.97 levels, so a pixel value of 100 lands
     * in bucket 12. With no source bitmap it returns early and leaves histogramMat and histType
     * unchanged.
     */
    private void computeHistogram() {

        if (sourceBitmap2 == null) {
            return;
        }

        Mat tmp = new Mat();
        Mat gray = new Mat();
        Utils.bitmapToMat(sourceBitmap2, tmp);
        List<Mat> channelMats = new ArrayList<Mat>();

        // Only RGB mode needs the grayscale conversion; the channel modes read the RGBA Mat
        // directly.
        switch (channelIndex) {
            case type_rgb:
                Imgproc.cvtColor(tmp, gray, Imgproc.COLOR_RGBA2GRAY);
                break;
        }

        switch (channelIndex) {
            case type_rgb:
                Imgproc.calcHist(Arrays.asList(gray), new MatOfInt(0), new Mat(), rgbHistMat, new MatOfInt(32), new MatOfFloat(0, 255));
                Core.normalize(rgbHistMat, rgbHistMat, 0, 1, Core.NORM_MINMAX);
                histogramMat = rgbHistMat;
                histType = HistogramLevelView.HistType.HIST_RGB;
                break;
            case type_r:
                // Channel 0 of the RGBA Mat is red; the green and blue cases below use 1 and 2.
                Imgproc.calcHist(Arrays.asList(tmp), new MatOfInt(0), new Mat(), redHistMat, new MatOfInt(32), new MatOfFloat(0, 255));
                Core.normalize(redHistMat, redHistMat, 0, 1, Core.NORM_MINMAX);
                histogramMat = redHistMat;
                histType = HistogramLevelView.HistType.HIST_RED;
                break;
            case type_g:
                Imgproc.calcHist(Arrays.asList(tmp), new MatOfInt(1), new Mat(), greenHistMat, new MatOfInt(32), new MatOfFloat(0, 255));
                Core.normalize(greenHistMat, greenHistMat, 0, 1, Core.NORM_MINMAX);
                histogramMat = greenHistMat;
                histType = HistogramLevelView.HistType.HIST_GREEN;
                break;
            case type_b:
                Imgproc.calcHist(Arrays.asList(tmp), new MatOfInt(2), new Mat(), blueHistMat, new MatOfInt(32), new MatOfFloat(0, 255));
                Core.normalize(blueHistMat, blueHistMat, 0, 1, Core.NORM_MINMAX);
                histogramMat = blueHistMat;
                histType = HistogramLevelView.HistType.HIST_BLUE;
                break;
        }
    }

    /**
     * Makes a scaled copy of maskBitmap the histogram source; later level changes overwrite it
     * with a rendered preview.
     */
    private void loadSourceBitmap() {
        sourceBitmap2 = com.altarel.photo.filter.editor.util.Utils.scaleToDefaultSize(maskBitmap);
    }

    /**
     * Builds the channel and reset buttons once and reuses them afterwards. On later calls the
     * cached view is first detached from its old parent, because a view can have only one parent.
     * It is then placed as the only child of optionLayout. histogramView must already be set by
     * buildAdjustmentMenu.
     */
    private void inflateLevelControls(ViewGroup optionLayout) {

        if (levelControlsView == null) {
            levelControlsView = inflater.inflate(R.layout.view_level_filter_revamp, optionLayout, false);
            histogramView.setVisibility(View.VISIBLE);
            // control buttons for filters
            rgbButton = (ImageView) levelControlsView.findViewById(R.id.imgRgb_level);
            redButton = (ImageView) levelControlsView.findViewById(R.id.imgRed_level);
            greenButton = (ImageView) levelControlsView.findViewById(R.id.imgGreen_level);
            blueButton = (ImageView) levelControlsView.findViewById(R.id.imgBlue_level);
            resetButton = (ImageView) levelControlsView.findViewById(R.id.img_Reset_level);

            updateChannelSelection();

            // Each channel button picks its filter type by position in filterList. The list from
            // FilterCatalog must therefore hold at least four entries, in RGB, red, green, blue
            // order, for the buttons to match.
            rgbButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedButtonId = v.getId();
                    updateChannelSelection();
                    FilterType lev = filterList.get(0).getFilterType();
                    applyFilterType(lev);
                }
            });

            redButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedButtonId = v.getId();
                    updateChannelSelection();
                    FilterType lev = filterList.get(1).getFilterType();
                    applyFilterType(lev);
                }
            });

            greenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedButtonId = v.getId();
                    updateChannelSelection();
                    FilterType lev = filterList.get(2).getFilterType();
                    applyFilterType(lev);
                }
            });

            blueButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedButtonId = v.getId();
                    updateChannelSelection();
                    FilterType lev = filterList.get(3).getFilterType();
                    applyFilterType(lev);
                }
            });

            // to reset levels
            resetButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetLevels();
                }
            });
        } else if (levelControlsView.getParent() != null) {
            ((ViewGroup) levelControlsView.getParent()).removeView(levelControlsView);
        }

        // A null layout leaves the controls built but not shown.
        if (optionLayout != null) {
            optionLayout.removeAllViews();
            optionLayout.addView(levelControlsView);
        }
    }

    /**
     * Loads the filter list before building the menu, since the channel buttons index into
     * filterList.
     */
    private void initMenu() {
        filters = FilterCatalog.getLevelFilters(activity);
        filterList = filters.getItems();

        buildAdjustmentMenu();
        histogramView.setLevelChangeListener(this);
        histogramView.setLevelChangeListener(this);
    }

    private boolean isDuoModeTab() {
        return selectedTab == TAB_MASK;
    }

    /**
     * Inflates the tab menu and hides its reset, compare and invert buttons. It takes the
     * histogram view and reset button from the hosting fragment, which must be an EditorFragment
     * or the casts throw.
     */
    private void buildAdjustmentMenu() {
        contentView = inflater.inflate(R.layout.adjustment_filter_menu, null);
        contentView.setBackgroundColor(Color.TRANSPARENT);
        contentView.findViewById(R.id.reset_button).setVisibility(View.GONE);
        contentView.findViewById(R.id.compare_button).setVisibility(View.GONE);
        contentView.findViewById(R.id.invert_button).setVisibility(View.GONE);

        histogramView = ((EditorFragment) fragment).getHistogramView();
        histogramView.setLevelChangeListener(this);
        // histogramMat is whatever setBitmap computed; it is still null if no bitmap was set.
        histogramView.setHistogram(histogramMat, histType);
        ((EditorFragment) fragment).getResetButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDuoView();
            }
        });

        final LinearLayout optionsLayout = (LinearLayout) contentView.findViewById(R.id.imageOptions);

        ((UiControlButtons) contentView.findViewById(R.id.controlButtons)).setOnCheckedChangeListener(new UiControlButtons.ButtonCheckListener() {
            @Override
            public void onButtonChecked(int id) {
                // A tab switch swaps the option panel content, turns duo mode on only for the mask
                // tab and shows the histogram only for the level tab.
                selectedTab = id;
                switch (selectedTab) {
                    case TAB_MASK:
                        inflateMaskMenu(optionsLayout);
                        break;
                    case TAB_LEVEL:
                        inflateLevelControls(optionsLayout);
                        break;
                }
                setDuoModeTab(isDuoModeTab());
                updatePanelVisibility(isDuoModeTab());
                histogramView.setVisibility(selectedTab == TAB_LEVEL ? View.VISIBLE : View.GONE);
            }
        });

        ((UiControlButtons) contentView.findViewById(R.id.controlButtons)).setSelectedIndex(selectedTab);
        setDuoModeTab(isDuoModeTab());
        updatePanelVisibility(isDuoModeTab());
        histogramView.setVisibility(selectedTab == TAB_LEVEL ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns to the RGB channel: recomputes the RGB histogram, highlights the RGB button and asks
     * the histogram view to reset its level handles. rgbHistMat is set in the constructor, so the
     * guard passes once the view exists.
     */
    private void resetLevels() {

        if (rgbHistMat != null) {
            applyFilterType(FilterType.LEVEL_RGB);
            rgbHistMat.empty();
            redHistMat.empty();
            greenHistMat.empty();
            blueHistMat.empty();

            computeHistogram();

            selectedButtonId = R.id.imgRgb_level;
            histType = HistogramLevelView.HistType.HIST_RGB;

            updateChannelSelection();
            histogramView.setHistogram(histogramMat, histType);
            histogramView.resetLevel();
        }
    }

    /**
     * Maps a level filter type to channelIndex and redraws the histogram for it; any other type
     * keeps the previous channel.
     */
    private void applyFilterType(FilterType filterType) {
        switch (filterType) {
            case LEVEL_RGB:
                channelIndex = type_rgb;
                break;
            case LEVEL_R:
                channelIndex = type_r;
                break;
            case LEVEL_G:
                channelIndex = type_g;
                break;
            case LEVEL_B:
                channelIndex = type_b;
                break;
        }
        computeHistogram();
        histogramView.setHistogram(histogramMat, histType);
    }

    /**
     * Highlights only the button whose id matches selectedButtonId; the buttons exist only after
     * inflateLevelControls.
     */
    private void updateChannelSelection() {
        rgbButton.setSelected(selectedButtonId == R.id.imgRgb_level);
        redButton.setSelected(selectedButtonId == R.id.imgRed_level);
        greenButton.setSelected(selectedButtonId == R.id.imgGreen_level);
        blueButton.setSelected(selectedButtonId == R.id.imgBlue_level);
    }

    @Override
    public void onShow() {
        super.onShow();
        fragment.getOptionLayout().setBackgroundColor(activity.getResources().getColor(R.color.app_default));
    }

    @Override
    public void onLevelReleased(Level level) {
    }

    @Override
    public void onLevelPressed(Level level) {

    }

    @Override
    public void onLevelChanged(Level level) {
        // The lists are cast to ArrayList, so Level must return ArrayList instances or the cast
        // throws; each list needs at least three values.
        onCurveUpdated((ArrayList<Float>) level.getRgbLevels(), (ArrayList<Float>) level.getRedLevels(), (ArrayList<Float>) level.getGreenLevels(), (ArrayList<Float>) level.getBlueLevels());
        histogramView.setHistogram(histogramMat, histType);
    }

    @Override
    public void finishWithCallback(boolean apply, SaveCallback2 callback) {
        // The on-screen image goes back to sourceBitmap whether or not the edit is applied.
        gpuImageView.resetImage(sourceBitmap);

        if (apply) {

            // The overlay's applied filter must be a GPUImageDuoMaskFilter. The last stored levels
            // are written into it; if onCurveUpdated never ran, it keeps its own levels. Only
            // rgbMin is null-checked, since onCurveUpdated sets all four lists together.
            GPUImageDuoMaskFilter filter = (GPUImageDuoMaskFilter) overlayView.getAppliedFilter();
            if (rgbMin != null) {

            float rgbMin0 = rgbMin.get(0);
            float rgbMin1 = rgbMin.get(1);
            float rgbMin2 = rgbMin.get(2);

            //Red
            float redMin0 = redMin.get(0);
            float redMin1 = redMin.get(1);
            float redMin2 = redMin.get(2);

            //Green
            float greenMin0 = greenMin.get(0);
            float greenMin1 = greenMin.get(1);
            float greenMin2 = greenMin.get(2);

            //Blue
            float blueMin0 = blueMin.get(0);
            float blueMin1 = blueMin.get(1);
            float blueMin2 = blueMin.get(2);

            filter.setLevels(rgbMin0, rgbMin1, rgbMin2, 0, 1, true);
            filter.setRedLevels(redMin0, redMin1, redMin2, 0, 1, false);
            filter.setGreenLevels(greenMin0, greenMin1, greenMin2, 0, 1, false);
            filter.setBlueLevels(blueMin0, blueMin1, blueMin2, 0, 1, false);
            }

            if (resultBitmap != null) {
                filter.setForegroundMask(resultBitmap);
            }
            gpuImageView.updateSaveFilter(filter);
        }

        // The callback runs on both apply and cancel.
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public View getPopulatedView() {
        initMenu();
        return contentView;
    }

    @Override
    public String getScreenName() {
        return activity.getResources().getString(R.string.ga_protools_level);
    }

    @Override
    public GPUImageFilter createMaskFilter() {
        return new GPUImageDuoMaskFilter(GPUImageDuoMaskFilter.DuoMaskType.NONE);
    }

    @Override
    public void onToolOpened() {
        if (overlayView != null) {
            overlayView.applyToView();
        }
    }

    @Override
    protected void onForegroundModeSelected() {
        super.onForegroundModeSelected();

        // Without a loaded mask, this shows a loading dialog that LevelBitmapCallback closes on
        // load success or error. Otherwise it hands the stored mask straight to the duo filter.
        if (resultBitmap == null) {
            activity.showDefaultLoadingDialog(false);
        } else if (duoMaskFilter != null) {
            duoMaskFilter.setForegroundMask(resultBitmap);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * With true, fetches the duo mask filter, turns on its levels, attaches the foreground mask if
     * loaded and installs it on the GPU view. With false, only a redraw is requested for values
     * already set on the installed filter. Returns true in both cases.
     */
    @Override
    public boolean applyDuoMode(boolean applyFilter) {
        if (applyFilter) {
            duoMaskFilter = (GPUImageDuoMaskFilter) getDuoMaskFilter();
            duoMaskFilter.setApplyLevels(true);

            if (resultBitmap != null) {
                duoMaskFilter.setForegroundMask(resultBitmap);
            }
            gpuImageView.setFilter(duoMaskFilter);
        } else {
            gpuImageView.requestRender();
        }

        return true;
    }

    /**
     * Each new bitmap resets the histogram source and the channel to RGB, then computes the
     * grayscale histogram; the button highlight is not changed here.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        loadSourceBitmap();

        channelIndex = type_rgb;
        histType = HistogramLevelView.HistType.HIST_RGB;
        computeHistogram();
    }

    @Override
    public void onRestore() {
        super.onRestore();
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.LEVEL);
    }

    @Override
    public void onCurveUpdated(ArrayList<Float> rgbMin, ArrayList<Float> redMin, ArrayList<Float> greenMin, ArrayList<Float> blueMin) {
        this.rgbMin = rgbMin;
        this.redMin = redMin;
        this.greenMin = greenMin;
        this.blueMin = blueMin;

        float rgbMin0 = rgbMin.get(0);
        float rgbMin1 = rgbMin.get(1);
        float rgbMin2 = rgbMin.get(2);

        //Red
        float redMin0 = redMin.get(0);
        float redMin1 = redMin.get(1);
        float redMin2 = redMin.get(2);

        //Green
        float greenMin0 = greenMin.get(0);
        float greenMin1 = greenMin.get(1);
        float greenMin2 = greenMin.get(2);

        //Blue
        float blueMin0 = blueMin.get(0);
        float blueMin1 = blueMin.get(1);
        float blueMin2 = blueMin.get(2);

        duoMaskFilter.setLevels(rgbMin0, rgbMin1, rgbMin2, 0, 1, true);
        duoMaskFilter.setRedLevels(redMin0, redMin1, redMin2, 0, 1, false);
        duoMaskFilter.setGreenLevels(greenMin0, greenMin1, greenMin2, 0, 1, false);
        duoMaskFilter.setBlueLevels(blueMin0, blueMin1, blueMin2, 0, 1, false);
        applyDuoMode(false);

        // The group is built once, an RGB levels filter followed by a per-channel one; later calls
        // only update their values.
        if (filterGroup == null) {
            filterGroup = new GPUImageFilterGroup();
            rgbLevelsFilter = new GPUImageLevelsFilter();
            rgbLevelsFilter.setMin(rgbMin0, rgbMin1, rgbMin2, 0, 1);

            channelLevelsFilter = new GPUImageLevelsFilter();
            channelLevelsFilter.setRedMin(redMin0, redMin1, redMin2, 0, 1);
            channelLevelsFilter.setGreenMin(greenMin0, greenMin1, greenMin2, 0, 1);
            channelLevelsFilter.setBlueMin(blueMin0, blueMin1, blueMin2, 0, 1);

            filterGroup.addFilter(rgbLevelsFilter);
            filterGroup.addFilter(channelLevelsFilter);

        } else {
            rgbLevelsFilter.setMin(rgbMin0, rgbMin1, rgbMin2, 0, 1);
            channelLevelsFilter.setRedMin(redMin0, redMin1, redMin2, 0, 1);
            channelLevelsFilter.setGreenMin(greenMin0, greenMin1, greenMin2, 0, 1);
            channelLevelsFilter.setBlueMin(blueMin0, blueMin1, blueMin2, 0, 1);
        }

        // A new scaled copy is made on each call. sourceBitmap2 is replaced by the rendered
        // result, so later channel switches also measure the adjusted image.
        Bitmap tempScaledSource = Bitmap.createScaledBitmap(maskBitmap, maskBitmap.getWidth() / 3, maskBitmap.getHeight() / 3, true);
        sourceBitmap2 = FilterRenderer.getInstance().renderBitmap(filterGroup, tempScaledSource);

        computeHistogram();
        histogramView.setHistogram(histogramMat, histType);
    }
}
