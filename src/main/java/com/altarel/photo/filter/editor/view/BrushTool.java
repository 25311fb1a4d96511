/*
 * Implements a colour-balance tool that edits tone curves for the red, green, blue and composite
 * channels and renders them through a duo-mask GPU filter. Channel buttons and the slider feed
 * onSliderDragged, which moves one control point of one curve in updateCurves, then pushes all
 * four curves to the filter and re-renders. Slider positions are kept per tone and per channel in
 * three int arrays, so switching tone or channel restores the slider. setupMenu builds a tabbed
 * menu: tab 0 shows the balance panel and tab 1 the mask size menu. finishWithCallback copies the
 * curves onto the overlay's applied filter when the result is kept.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.callback.SaveCallback2;
import app.callback.SliderCallback;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.colorpicker.ColorGradientSlider;
import com.altarel.photo.filter.editor.customfilter.duomaskfilters.GPUImageDuoMaskFilter;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.customviews.UiControlButtons;
import com.altarel.photo.filter.editor.view.duo.DuoMaskView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class BrushTool extends DuoMaskView implements SliderCallback {
    /**
     * Assigned by applyDuoMode(true), and read by applyControlPoints and BitmapCallback. It is
     * package-private so the callback can give it the foreground mask.
     */
    GPUImageDuoMaskFilter duoMaskFilter;
    /**
     * Base positions on the curve diagonal for each tone. resetDefaults sets them to 0.5, 0.2 and
     * 0.8, and each adjustment is computed from these, not from the current curve point.
     */
    private float midPoint;
    private float shadowPoint;
    private float highlightPoint;

    /**
     * Six-point curves built by createPointFArray. updateCurves writes into these arrays in place,
     * so a change to one tone of one channel keeps the earlier changes to the others.
     */
    private PointF[] rgbCurve;
    private PointF[] redCurve;
    private PointF[] blueCurve;
    private PointF[] greenCurve;

    /**
     * Scale factors that turn the slider fraction into a point shift. The constructor overwrites
     * them through resetDefaults, giving 0.25, 0.2 and 0.25.
     */
    private float midtoneStrength = 0.2f;
    private float highlightStrength = 0.2f;
    private float shadowStrength = 0.2f;
    /**
     * Slider progress divided by 100, set in onSliderDragged.
     */
    private float adjustAmount = 0;

    private ColorGradientSlider colorSlider;
    private RadioGroup toneRadioGroup;
    private ImageView redCyanView;
    private ImageView magentaGreenView;
    private ImageView yellowBlueView;
    private ImageView blackWhiteView;
    private ImageView resetView;
    private ArrayList<Filters.Filter> filterList;
    private Filters filters;
    /**
     * Last slider progress for each tone, indexed by channel 0 to 3 as returned by
     * getSelectedColorIndex.
     */
    private int[] shadowValues = {0, 0, 0, 0};
    private int[] midtoneValues = {0, 0, 0, 0};
    private int[] highlightValues = {0, 0, 0, 0};
    /**
     * colorIndex picks the curve and toneIndex the point that updateCurves moves. tabIndex 1 means
     * the mask tab is active. selectedToneIndex is the checked radio position, restored when the
     * panel is rebuilt.
     */
    private int colorIndex = 0;
    private int toneIndex = 0;
    private int tabIndex = 0;
    private int selectedToneIndex = 0;
    /**
     * View id of the chosen channel button. onClick stores any clicked id here, including the
     * reset button's, which resetAll then replaces.
     */
    private int selectedColorId = R.id.imgRedCyan;

    public BrushTool(Context context, ToolFragment toolFragment) {
        super(context, toolFragment);
        FilterCreater.OptionType optionType = FilterCreater.OptionType.MIDTONE;
        FilterCreater.OptionType colorType = FilterCreater.OptionType.RED;
        resetDefaults();
    }

    /**
     * Builds an identity curve whose points sit on the diagonal: index 1 is the shadow point, 2
     * the midtone, 4 the highlight, and 3 stays fixed at 0.55. With the defaults it gives (0,0),
     * (0.2,0.2), (0.5,0.5), (0.55,0.55), (0.8,0.8) and (1,1).
     */
    private PointF[] createPointFArray() {
        return new PointF[]{
                new PointF(0, 0),
                new PointF(shadowPoint, shadowPoint),
                new PointF(0.5f, 0.5f),
                new PointF(0.55f, 0.55f),
                new PointF(highlightPoint, highlightPoint),
                new PointF(1.0f, 1.0f)
        };
    }

    /**
     * Moves one control point of the curve picked by colorIndex, according to toneIndex and
     * adjustAmount, then pushes every curve to the filter. A positive amount puts the point above
     * the diagonal. A zero or negative amount puts it below, and stores adjustAmount as its
     * absolute value.
     */
    private void updateCurves() {
        PointF[] curve = null;

        // The red-cyan button maps to redCurve, magenta-green to greenCurve, yellow-blue to
        // blueCurve and black-white to rgbCurve. Any other index gets a fresh array that no field
        // holds, so its change reaches no filter.
        switch (colorIndex) {
            case 0:
                curve = redCurve;
                break;
            case 1:
                curve = greenCurve;
                break;
            case 2:
                curve = blueCurve;
                break;
            case 3:
                curve = rgbCurve;
                break;
            default:
                curve = createPointFArray();
                break;
        }

        switch (toneIndex) {
            case 0:
                float point = 0;

                // Example with the defaults and progress 40: x = 0.25 * 0.4 * cos(60°) = 0.05, so
                // the shadow point becomes (0.15, 0.2).
                if (adjustAmount > 0) {
                    float x = (float) (shadowStrength * adjustAmount * Math.cos(Math.PI / 3));
                    point = shadowPoint - x;
                    curve[1] = new PointF(point, shadowPoint - 0);

                } else {
                    // With progress -40: v = 0.25 * 0.4 = 0.1, giving (0.2, 0.1), which lowers the
                    // output in the shadows.
                    float x = Math.abs(adjustAmount);
                    adjustAmount = x;
                    float v = shadowStrength * x;
                    point = shadowPoint - v;
                    curve[1] = new PointF(shadowPoint - 0, point);
                }

                break;
            case 1:
                float xPoint = 0;
                float yPoint = 0;

                // With progress 40: shift = 0.25 * 0.4 * sin(60°) ≈ 0.087, so the midtone point
                // becomes (0.5, 0.587).
                if (adjustAmount > 0) {
                    float shift = (float) (midtoneStrength * adjustAmount * Math.sin(Math.PI / 3));
                    xPoint = midPoint - 0;
                    yPoint = midPoint + shift;

                    curve[2] = new PointF(xPoint, yPoint);
                } else {
                    // The lowering side uses sin(45°) instead: progress -40 gives shift ≈ 0.071
                    // and the point (0.5, 0.429).
                    float x = Math.abs(adjustAmount);
                    adjustAmount = x;

                    float shift = (float) (midtoneStrength * x * Math.sin(Math.PI / 4));
                    xPoint = midPoint + 0;
                    yPoint = midPoint - shift;

                    curve[2] = new PointF(xPoint, yPoint);
                }

                break;
            case 2:
                float pointX = 0;
                float pointY = 0;
                // With progress 40: shift = 0.2 * 0.4 = 0.08, so the highlight point becomes (0.8,
                // 0.88).
                if (adjustAmount > 0) {
                    float shift = highlightStrength * adjustAmount;
                    pointY = highlightPoint + shift;
                    pointX = highlightPoint - 0;
                    curve[4] = new PointF(pointX, pointY);
                } else {
                    // Here the x coordinate moves instead: progress -40 gives 0.2 * 0.4 * cos(45°)
                    // ≈ 0.057 and the point (0.857, 0.8).
                    float x = Math.abs(adjustAmount);
                    adjustAmount = x;

                    float shift = (float) (highlightStrength * x * Math.cos(Math.PI / 4));
                    pointX = highlightPoint + shift;
                    pointY = (highlightPoint);

                    curve[4] = new PointF(pointX, pointY);
                }
                break;
        }

        applyControlPoints();
    }

    /**
     * Sends all four curves, not only the edited one, then applyDuoMode(false) re-renders the
     * current filter. It needs duoMaskFilter already assigned by applyDuoMode(true).
     */
    private void applyControlPoints() {
        duoMaskFilter.setRgbCompositeControlPoints(rgbCurve);
        duoMaskFilter.setRedControlPoints(redCurve);
        duoMaskFilter.setGreenControlPoints(greenCurve);
        duoMaskFilter.setBlueControlPoints(blueCurve);
        applyDuoMode(false);
    }

    /**
     * Replaces all four curves with new identity arrays, dropping every adjustment. The new arrays
     * reach the filter only when applyControlPoints runs.
     */
    private void resetControlPoints() {
        rgbCurve = createPointFArray();
        redCurve = createPointFArray();
        greenCurve = createPointFArray();
        blueCurve = createPointFArray();
    }

    /**
     * Rebuilds the balance panel each time tab 0 is chosen and attaches it to panelHost in place
     * of its current content. filterList must hold at least three items: shadow, midtone and
     * highlight, in that order.
     */
    private void showBalanceControls(ViewGroup panelHost) {
        View panelView = inflater.inflate(R.layout.view_color_balance_revamp, null);
        int displayWidth = Utils.getScreenWidth(activity);
        panelView.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, activity.getResources().getDimensionPixelSize(R.dimen.dimen_127dp)));

        colorSlider = panelView.findViewById(R.id.twoColorSlider);
        colorSlider.setPadding(0, 0, 0, 0);
        // Red-cyan is the starting channel, matching the performClick below.
        colorSlider.setGradientColors(Color.CYAN, Color.RED);
        colorSlider.setOnProgressUpdateListener(this);

        redCyanView = panelView.findViewById(R.id.imgRedCyan);
        magentaGreenView = panelView.findViewById(R.id.imgMagentaGreen);
        blackWhiteView = panelView.findViewById(R.id.imgBlackWhite);
        yellowBlueView = panelView.findViewById(R.id.imgYellowBlue);
        resetView = panelView.findViewById(R.id.imgReset);

        redCyanView.setOnClickListener(this);
        magentaGreenView.setOnClickListener(this);
        blackWhiteView.setOnClickListener(this);
        yellowBlueView.setOnClickListener(this);
        resetView.setOnClickListener(this);

        toneRadioGroup = panelView.findViewById(R.id.llColorBalanceList);
        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, toneRadioGroup);

        RadioButton shadowButton = toneRadioGroup.findViewById(R.id.shadow);
        RadioButton midtoneButton = toneRadioGroup.findViewById(R.id.midtone);
        RadioButton highlightButton = toneRadioGroup.findViewById(R.id.highlight);

        shadowButton.setChecked(true);
        // The tags hold each tone's filter type. The listener below reads the types from
        // filterList by index instead.
        shadowButton.setTag(filterList.get(0).getFilterType());
        midtoneButton.setTag(filterList.get(1).getFilterType());
        highlightButton.setTag(filterList.get(2).getFilterType());

        // Maps the checked button to tone index 0 to 2 and sets only that button in the semibold
        // font. It then passes the matching filter type to selectToneFromFilter, which updates
        // toneIndex and the slider.
        toneRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedIndex = 0;
                switch (checkedId) {
                    case R.id.shadow:
                        selectedIndex = 0;
                        break;
                    case R.id.midtone:
                        selectedIndex = 1;
                        break;
                    case R.id.highlight:
                        selectedIndex = 2;
                        break;
                }

                if (selectedIndex == 0) {
                    FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, shadowButton);
                } else {
                    FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, shadowButton);
                }

                if (selectedIndex == 1) {
                    FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, midtoneButton);
                } else {
                    FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, midtoneButton);
                }

                if (selectedIndex == 2) {
                    FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, highlightButton);
                } else {
                    FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, highlightButton);
                }

                selectedToneIndex = selectedIndex;
                FilterCreater.FilterType filterType = filterList.get(selectedIndex).getFilterType();
                selectToneFromFilter(filterType);
            }

        });

        // Restores the tone that was checked before the panel was rebuilt, taking the children to
        // be in shadow, midtone, highlight order. Checking a different button fires the listener
        // above.
        RadioButton firstToneButton = (RadioButton) toneRadioGroup.getChildAt(selectedToneIndex);
        firstToneButton.setChecked(true);

        if (panelHost != null) {
            panelHost.removeAllViews();
        }

        panelHost.addView(panelView);
        // Runs onClick for red-cyan, so selectedColorId and the slider gradient start on that
        // channel each time the panel is shown.
        redCyanView.performClick();
        // Sets toneIndex and the slider position directly, because a RadioGroup fires no change
        // event when the restored button was already checked.
        selectToneFromFilter(filterList.get(selectedToneIndex).getFilterType());
    }

    /**
     * Loads the colour-balance filter list before setupMenu, which needs it through
     * showBalanceControls.
     */
    private void loadFilters() {
        filters = FilterCatalog.getColorBalanceFilters(activity);
        filterList = filters.getItems();
        setupMenu();
    }

    /**
     * Restores the base points, curves, indices and strengths. It is called from the constructor
     * and from resetAll, and leaves the stored slider values and the views untouched.
     */
    private void resetDefaults() {
        highlightPoint = 0.8f;
        midPoint = 0.5f;
        shadowPoint = 0.2f;
        resetControlPoints();

        colorIndex = 0;
        toneIndex = 0;
        adjustAmount = 0;

        midtoneStrength = 0.25f;
        highlightStrength = 0.2f;
        shadowStrength = 0.25f;
    }

    @Override
    public void finishWithCallback(boolean applyToPhoto, SaveCallback2 saveCallback2) {
        gpuImageView.resetImage(sourceBitmap);
        if (applyToPhoto) {
            GPUImageDuoMaskFilter appliedDuoMaskFilter = (GPUImageDuoMaskFilter) overlayView.getAppliedFilter();
            appliedDuoMaskFilter.setRgbCompositeControlPoints(rgbCurve);
            appliedDuoMaskFilter.setRedControlPoints(redCurve);
            appliedDuoMaskFilter.setGreenControlPoints(greenCurve);
            appliedDuoMaskFilter.setBlueControlPoints(blueCurve);

            if (resultBitmap != null) {
                appliedDuoMaskFilter.setForegroundMask(resultBitmap);
            }
            gpuImageView.updateSaveFilter(appliedDuoMaskFilter);
        }

        if (saveCallback2 != null) {
            saveCallback2.onComplete();
        }
    }

    @Override
    public View getPopulatedView() {
        loadFilters();
        return contentView;
    }

    @Override
    public String getScreenName() {
        return activity.getResources().getString(R.string.ga_protools_balance);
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

    /**
     * Tab 1 is the mask tab; every other tab counts as balance mode.
     */
    private boolean isDuoMode() {
        return (tabIndex == 1);
    }

    /**
     * Inflates the adjustment menu, hides its compare, invert and reset buttons, and wires the
     * tabs. It casts fragment to EditorFragment, so the tool must be hosted by one. The host's
     * invert-mask button triggers refreshDuoView.
     */
    private void setupMenu() {
        contentView = inflater.inflate(R.layout.adjustment_filter_menu, null);
        contentView.setBackgroundColor(Color.TRANSPARENT);
        final LinearLayout panelHost = contentView.findViewById(R.id.imageOptions);
        contentView.findViewById(R.id.compare_button).setVisibility(View.GONE);
        contentView.findViewById(R.id.invert_button).setVisibility(View.GONE);
        contentView.findViewById(R.id.reset_button).setVisibility(View.GONE);

        ((EditorFragment) fragment).getInvertMaskButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDuoView();
            }
        });

        ((UiControlButtons) contentView.findViewById(R.id.controlButtons)).setOnCheckedChangeListener(new UiControlButtons.ButtonCheckListener() {
            @Override
            public void onButtonChecked(int tabIndex) {
                // Stores the tab before the UI is rebuilt, so isDuoMode reflects it. Tab 0 shows
                // the balance panel, tab 1 the mask size menu, and other tabs only update the mask
                // state.
                BrushTool.this.tabIndex = tabIndex;
                if (tabIndex != 0) {
                    if (tabIndex == 1) {
                        inflateSizedMaskMenu(panelHost);
                    }
                } else {
                    showBalanceControls(panelHost);
                }

                setDuoModeTab(isDuoMode());
                updatePanelVisibility(isDuoMode());
            }
        });

        ((UiControlButtons) contentView.findViewById(R.id.controlButtons)).setSelectedIndex(tabIndex);
        // Applied here directly as well, so the mask-tab state and the invert button match
        // tabIndex when the menu first appears.
        setDuoModeTab(isDuoMode());
        updatePanelVisibility(isDuoMode());
    }

    /**
     * Clears every adjustment: the base values, the stored slider values, the tone and channel
     * selection, and the slider position and gradient. updateCurves then runs with adjustAmount 0,
     * which leaves the shadow point at (0.2, 0.2) and pushes the identity curves to the filter.
     */
    private void resetAll() {
        resetDefaults();
        selectedToneIndex = 0;
        shadowValues = new int[]{0, 0, 0, 0};
        midtoneValues = new int[]{0, 0, 0, 0};
        highlightValues = new int[]{0, 0, 0, 0};

        RadioButton firstButton = (RadioButton) toneRadioGroup.getChildAt(0);
        firstButton.setChecked(true);
        selectedColorId = R.id.imgRedCyan;

        updateChannelSelection();
        updateSliderProgress();

        colorSlider.setProgress(0);
        FilterCreater.OptionType colorType = FilterCreater.OptionType.RED;
        colorSlider.setGradientColors(Color.CYAN, Color.RED);
        resetControlPoints();

        updateCurves();
        onToolOpened();
    }

    /**
     * Shows the stored progress for the current tone and channel. Nothing changes when no channel
     * is selected (index -1).
     */
    private void updateSliderProgress() {
        int[] valueArray = null;
        switch (toneIndex) {
            case 0:
                valueArray = shadowValues;
                break;
            case 1:
                valueArray = midtoneValues;
                break;
            case 2:
                valueArray = highlightValues;
                break;
        }

        int colorIndex = getSelectedColorIndex();
        if (colorIndex != -1) {
            colorSlider.setProgress(valueArray[colorIndex]);
        }
    }

    /**
     * A filter type outside the three cases leaves toneIndex as it is; the slider is refreshed
     * either way.
     */
    private void selectToneFromFilter(FilterCreater.FilterType filterType) {
        switch (filterType) {
            case COLOR_BALANCE_SHADOW:
                this.toneIndex = 0;
                break;
            case COLOR_BALANCE_MIDTONE:
                this.toneIndex = 1;
                break;
            case COLOR_BALANCE_HIGHLIGHT:
                this.toneIndex = 2;
                break;
        }
        updateSliderProgress();
    }

    /**
     * Highlights only the channel button whose id equals selectedColorId. The reset button has no
     * selected state.
     */
    private void updateChannelSelection() {
        redCyanView.setSelected(selectedColorId == R.id.imgRedCyan);
        magentaGreenView.setSelected(selectedColorId == R.id.imgMagentaGreen);
        yellowBlueView.setSelected(selectedColorId == R.id.imgYellowBlue);
        blackWhiteView.setSelected(selectedColorId == R.id.imgBlackWhite);
    }

    /**
     * Records the progress for the current tone, so updateSliderProgress can restore it later.
     */
    private void storeToneValue(int colorIndex, int progress) {
        switch (toneIndex) {
            case 0:
                shadowValues[colorIndex] = progress;
                break;
            case 1:
                midtoneValues[colorIndex] = progress;
                break;
            case 2:
                highlightValues[colorIndex] = progress;
                break;
        }
    }

    /**
     * Returns -1 for any id other than the four channel buttons.
     */
    private int getSelectedColorIndex() {
        int colorIndex = -1;
        switch (selectedColorId) {
            case R.id.imgRedCyan:
                colorIndex = 0;
                break;
            case R.id.imgMagentaGreen:
                colorIndex = 1;
                break;
            case R.id.imgYellowBlue:
                colorIndex = 2;
                break;
            case R.id.imgBlackWhite:
                colorIndex = 3;
                break;
        }
        return colorIndex;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Paints the option layout in the primary colour after the base class has shown the tool.
        fragment.getOptionLayout().setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onDestroyTool() {
        super.onDestroyTool();
        // Runs after the base class teardown and reinstalls the duo filter on the view through
        // applyDuoMode(true).
        applyDuoMode(true);
    }

    @Override
    protected void onForegroundModeSelected() {
        super.onForegroundModeSelected();
        if (resultBitmap != null) {
            if (duoMaskFilter != null) {
                duoMaskFilter.setForegroundMask(resultBitmap);
            }
        } else {
            activity.requestForegroundBitmap(sourceBitmap, new com.altarel.photo.filter.editor.view.BitmapCallback(this), false);
        }
    }

    @Override
    public void onClick(View view) {
        selectedColorId = view.getId();
        // Each channel button sets the slider's two end colours. The curve to edit is chosen
        // later, in onSliderDragged, from selectedColorId.
        switch (view.getId()) {
            case R.id.imgRedCyan: {
                FilterCreater.OptionType colorType = FilterCreater.OptionType.RED;
                colorSlider.setGradientColors(Color.CYAN, Color.RED);
                break;
            }
            case R.id.imgMagentaGreen: {
                FilterCreater.OptionType colorType = FilterCreater.OptionType.GREEN;
                colorSlider.setGradientColors(Color.MAGENTA, Color.GREEN);
                break;
            }
            case R.id.imgYellowBlue: {
                FilterCreater.OptionType colorType = FilterCreater.OptionType.BLUE;
                colorSlider.setGradientColors(Color.YELLOW, Color.BLUE);
                break;
            }
            case R.id.imgBlackWhite: {
                FilterCreater.OptionType colorType = FilterCreater.OptionType.RGB;
                colorSlider.setGradientColors(Color.BLACK, Color.WHITE);
                break;
            }
            case R.id.imgReset:
                resetAll();
                break;
        }
        updateChannelSelection();
    }

    @Override
    public void onSliderValueChanged(Enums.SliderType sliderType, int value) {

    }

    @Override
    public void onSliderDragged(Enums.SliderType sliderType, int value, int progress) {
        // Example: progress 40 gives adjustAmount 0.4, and the channel comes from the last clicked
        // button. The value is stored only for a valid channel, but updateCurves runs either way.
        this.colorIndex = getSelectedColorIndex();
        this.adjustAmount = (float) progress / 100;

        if (colorIndex != -1) {
            storeToneValue(colorIndex, progress);
        }

        updateCurves();
    }

    @Override
    public void onSliderReleased(Enums.SliderType sliderType, int value) {

    }

    @Override
    public void onRestore() {
        super.onRestore();
        // Opens the balance tutorial after the base class restore.
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.BALANCE);
    }

    @Override
    protected void updatePanelVisibility(boolean showOnlyPanel) {
        // The invert-mask button shows only in the mask tab and outside fill mode. Hosts that are
        // not an EditorFragment, or that have no such button, are skipped.
        boolean showPanel = showOnlyPanel && !isFillMode();
        if (fragment instanceof EditorFragment && ((EditorFragment) fragment).getInvertMaskButton() != null) {
            ((EditorFragment) fragment).updateInvertMaskIcon(overlayView.isMaskInverted(), showPanel);
            ((EditorFragment) fragment).getInvertMaskButton().setVisibility(showPanel ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean applyDuoMode(boolean previewOnly) {
        // With true, fetches the duo filter, turns levels off, attaches any cached foreground mask
        // and installs the filter on the view. With false, it only asks the view to render the
        // current filter again. It returns true in both cases.
        if (previewOnly) {
            duoMaskFilter = (GPUImageDuoMaskFilter) getDuoMaskFilter();
            duoMaskFilter.setApplyLevels(false);
            if (resultBitmap != null) {
                duoMaskFilter.setForegroundMask(resultBitmap);
            }
            gpuImageView.setFilter(duoMaskFilter);
        } else {
            gpuImageView.requestRender();
        }

        return true;
    }
}
