/*
 * Runs the adjustment tool. A horizontal row of radio tabs picks one of eleven adjustments, and
 * the fragment's shared two-way slider sets its value, which becomes a parameter on a
 * DuoMaskAdjustmentFilter drawn in the GPU image view. getPopulatedView loads the catalog entries
 * and builds a control panel whose mode buttons switch between the tab strip with the slider and a
 * mask menu. Each slider drag stores its integer in the field for the selected type, converts it
 * to the filter's scale and requests a render. Switching tabs loads that type's stored value back
 * into progress and the slider. The mask bitmap comes from resultBitmap or, when that is missing,
 * from an asynchronous foreground request answered by ImageLoadCallback.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import app.callback.SaveCallback2;
import app.callback.SliderCallback;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.customfilter.duomaskfilters.DuoMaskAdjustmentFilter;
import com.altarel.photo.filter.editor.customfilter.duomaskfilters.GPUImageDuoMaskFilter;
import com.altarel.photo.filter.editor.feed.Enums.SliderType;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.protools.view.TwoWaySlider;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.customviews.UiControlButtons;
import com.altarel.photo.filter.editor.view.duo.DuoMaskView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Implements SliderCallback so that drags on the shared TwoWaySlider taken from the EditorFragment
 * are reported straight to this view.
 */
public class AdjustmentViewFilters extends DuoMaskView
        implements SliderCallback {
    /**
     * Catalog entries for the tabs; position i in this list becomes radio id i and must match
     * AdjustmentType ordinal i.
     */
    private ArrayList<Filters.Filter> filterList;
    private Filters filters;
    private View menuView;
    /**
     * 0 shows the adjustment tabs with the slider and 1 shows the mask menu; set from the control
     * buttons.
     */
    private int mode = 0;
    private AdjustmentType adjustmentType = AdjustmentType.BRIGHTNESS;
    /**
     * Slider position of the selected type, reloaded from the matching value field by
     * syncProgressToType.
     */
    private int progress = 0;
    /**
     * Turned into a filter value by getGrayScaleVal, where 50 becomes 1.5.
     */
    private int grayScaleLevel = 50;
    /**
     * Fixed 0..1 levels ranges passed along with the gamma to setMin; only the gamma varies.
     */
    private float outputMin = 0.0F, outputMax = 1.0F, inputMin = 0.0F, inputMax = 1.0F;


    /**
     * Filter that receives every adjustment; replaced by createMaskFilter, onDoubleTap and
     * applyDuoMode(true), and it must be set before a slider drag reaches applyAdjustment.
     */
    DuoMaskAdjustmentFilter maskFilter;
    /**
     * Raw slider integers, one per type, kept so that switching tabs restores each slider
     * position; the getters below convert them to filter units.
     */
    private int exposureValue;
    private int gammaValue;
    private int brightnessValue;
    private int contrastValue;
    private int saturationValue;
    private int tintValue;
    private int warmthValue;
    private int blueValue;
    private int redValue;
    private int greenValue;
    private int hueValue;
    /**
     * Three-point curves that updateCurvePoints rebuilds together.
     */
    private PointF[] redCurve;
    private PointF[] greenCurve;
    private PointF[] blueCurve;
    /**
     * Scales how far a full channel value moves the middle point of the curve.
     */
    private float curveStrength = 0.3f;
    /**
     * Scratch value shared by getGamma, getBrightness and getContrast; each one overwrites it, so
     * it only holds a meaningful value right after one of those calls.
     */
    private float tempValue;
    private TwoWaySlider slider;


    /**
     * Declaration order is the tab order, because an ordinal doubles as the radio button id and
     * the index into filterList.
     */
    private enum AdjustmentType {
        BRIGHTNESS, CONTRAST, EXPOSURE, SATURATION, HUE, WARMTH, TINT, GAMMA, RED, GREEN, BLUE
    }

    public AdjustmentViewFilters(Context activity, ToolFragment fragment) {
        super(activity, fragment);
    }

    /**
     * Maps the checked button id straight back to AdjustmentType, so ids must stay in 0..10; it
     * then restores that type's stored value to the slider and redraws.
     */
    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            adjustmentType = AdjustmentType.values()[checkedId];
            syncProgressToType();
            if (slider!=null)
                slider.setProgress(progress);
            applyDuoMode(false);
        }
    };

    /**
     * Copies the stored value of the current type into progress; the switch covers all eleven
     * types, so progress never keeps the value of the previous tab.
     */
    private void syncProgressToType() {
        switch (adjustmentType) {
            case EXPOSURE:
                progress = exposureValue;
                break;
            case BRIGHTNESS:
                progress = brightnessValue;
                break;
            case CONTRAST:
                progress = contrastValue;
                break;
            case SATURATION:
                progress = saturationValue;
                break;
            case RED:
                progress = redValue;
                break;
            case GREEN:
                progress = greenValue;
                break;
            case BLUE:
                progress = blueValue;
                break;
            case WARMTH:
                progress = warmthValue;
                break;
            case GAMMA:
                progress = gammaValue;
                break;
            case TINT:
                progress = tintValue;
                break;
            case HUE:
                progress = hueValue;
                break;
        }
    }

    /**
     * Builds the tab strip once and caches it in menuView; later calls only move it into root.
     */
    private void buildAdjustmentMenu(ViewGroup root) {
        if (menuView == null) {
            // Passing root with false takes layout params from root without attaching the view; it
            // is added further down.
            menuView = inflater.inflate(R.layout.view_adjustment_filter_menu, root, false);
            LinearLayout options = menuView.findViewById(R.id.horizScrollLayout);
            RadioGroup group;
            {
                HorizontalScrollView scrollView = new HorizontalScrollView(activity);
                scrollView.setHorizontalScrollBarEnabled(false);
                group = new RadioGroup(activity);
                group.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPixelsApp(95)));
                group.setPadding(Utils.dpToPixelsApp(8), 0, Utils.dpToPixelsApp(8), 0);

                group.setWeightSum(filterList.size());
                group.setOrientation(LinearLayout.HORIZONTAL);

                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;

                Filters.Filter filter;
                for (int i = 0; i < filterList.size(); i++) {

                    filter = filterList.get(i);
                    View v = inflater.inflate(R.layout.view_radio_item, group, false);
                    // getIndex is used as a drawable resource id for the icon shown above the tab
                    // text.
                    Drawable icon = ContextCompat.getDrawable(activity, filter.getIndex());
                    RadioButton radioButton = v.findViewById(R.id.radioItem);
                    radioButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                    radioButton.setText(filter.getName());
                    FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, radioButton);

                    // the button id is the index of its adjustment type
                    radioButton.setId(i);

                    // The tag keeps the catalog entry with its button view.
                    v.setTag(filter);

                    v.setLayoutParams(layoutParams);

                    group.addView(v);
                }
                // The tab is checked before the listener is attached, so the initial selection
                // does not fire onCheckedChanged; the state is synced further down instead.
                group.check(adjustmentType.ordinal());
                group.setOnCheckedChangeListener(tabCheckListener);

                scrollView.addView(group);

                options.addView(scrollView);
            }
        } else {
            // A view can have only one parent, so the cached menu is detached before it is added
            // to the new root; addView would throw otherwise.
            if (menuView.getParent() != null)
                ((ViewGroup) menuView.getParent()).removeView(menuView);
        }

        // With a null root the menu is built but not shown.
        if (root != null) {
            root.removeAllViews();
            root.addView(menuView);
        }
        // Puts the slider back on the selected type's stored value every time the menu is shown.
        syncProgressToType();
        if (slider!=null)
        slider.setProgress(progress);
        applyDuoMode(false);
    }

    /**
     * filterList must be filled before setupControls, because choosing mode 0 builds the menu from
     * it.
     */
    private void loadFilters() {
        filters = FilterCatalog.getAdjustmentFilters(activity);
        filterList = filters.getItems();
        setupControls();
    }

    /**
     * Slider integers are hundredths: 40 becomes 0.4 and -25 becomes -0.25.
     */
    public float progressToValue(int progress) {
        return (float) progress / 100f;

    }

    /**
     * Gamma is 1 at zero and moves linearly either way: 40 gives 1.4 and -40 gives 0.6, while 0
     * takes the else branch and gives 1.0.
     */
    private float getGamma() {
        tempValue = progressToValue(gammaValue);
        if (tempValue > 0)
            tempValue = 1.0f + tempValue;
        else
            tempValue = 1.0f - Math.abs(tempValue);
        return tempValue;
    }

    /**
     * Half of the slider fraction: 100 gives 0.5 and -60 gives -0.3.
     */
    private float getBrightness() {
        tempValue = progressToValue(brightnessValue);
        tempValue = tempValue * 0.5f;
        return tempValue;
    }

    /**
     * Contrast sits around 1, and negative values are halved: -100 gives 0.5 and 50 gives 1.5.
     */
    private float getContrast() {
        tempValue = progressToValue(contrastValue);
        if (tempValue < 0)
            tempValue = 1.0f + (tempValue * 0.5f);
        else
            tempValue = 1.0f + tempValue;

        return tempValue;
    }

    /**
     * Works out to (value + 100) / 100: -100 gives 0, 0 gives 1 and 100 gives 2.
     */
    private float getSat() {
        float sat = saturationValue + 100f;
        return ((sat * 2f) / 200);
    }

    private float getExposure() {
        return progressToValue(exposureValue);
    }

    private float getR() {
        return progressToValue(redValue);
    }

    private float getG() {
        return progressToValue(greenValue);
    }

    private float getB() {
        return progressToValue(blueValue);
    }

    /**
     * Shifted up by 1: level 50 gives 1.5.
     */
    private float getGrayScaleVal() {
        return grayScaleLevel / 100.0f + 1.0f;
    }

    /**
     * Temperature sits around 5000, and warm values reach further than cool ones: 100 gives 7000,
     * -100 gives 4000 and 0 gives 5000.
     */
    private float getTemperatureVal() {
        float value = warmthValue / 100f;
        int end = 2000;
        if (value < 0)
            end = 1000;

        return (value * (float) end) + 5000;
    }

    /**
     * Tint is the fraction times 200: 50 gives 100 and -100 gives -200.
     */
    private float getTintVal() {
        float value = tintValue / 100f;

        return value * 200f;
    }

    // Moves the middle control point of each channel curve along the anti-diagonal.
    private void updateCurvePoints() {
        // A positive value moves the point up and to the left of the diagonal. The offset on each
        // axis is strength times value times cos 45°, so 0.5 gives about 0.106 and the point
        // (0.394, 0.606).
        if (getR() > 0) {
            float x = 0.5f - curveStrength * getR() * (float) Math.cos(Math.PI / 4f);
            float y = curveStrength * getR() * (float) Math.sin(Math.PI / 4f) + 0.5f;
            // The endpoints stay fixed at (0,0) and (1,1), and the moved point comes last in the
            // array.
            redCurve = new PointF[]{new PointF(0, 0), new PointF(1, 1), new PointF(x, y)};
        } else {
            float x = 0.5f + curveStrength * Math.abs(getR()) * (float) Math.cos(Math.PI / 4f);
            float y = 0.5f - curveStrength * Math.abs(getR()) * (float) Math.sin(Math.PI / 4f);
            redCurve = new PointF[]{new PointF(0, 0), new PointF(1, 1), new PointF(x, y)};
        }
        // Green and blue follow the same rule, each from its own value.
        if (getG() > 0) {
            float x = 0.5f - curveStrength * getG() * (float) Math.cos(Math.PI / 4f);
            float y = curveStrength * getG() * (float) Math.sin(Math.PI / 4f) + 0.5f;
            greenCurve = new PointF[]{new PointF(0, 0), new PointF(1, 1), new PointF(x, y)};
        } else {
            float x = 0.5f + curveStrength * Math.abs(getG()) * (float) Math.cos(Math.PI / 4f);
            float y = 0.5f - curveStrength * Math.abs(getG()) * (float) Math.sin(Math.PI / 4f);
            greenCurve = new PointF[]{new PointF(0, 0), new PointF(1, 1), new PointF(x, y)};
        }
        if (getB() > 0) {
            float x = 0.5f - curveStrength * getB() * (float) Math.cos(Math.PI / 4f);
            float y = curveStrength * getB() * (float) Math.sin(Math.PI / 4f) + 0.5f;
            blueCurve = new PointF[]{new PointF(0, 0), new PointF(1, 1), new PointF(x, y)};
        } else {
            float x = 0.5f + curveStrength * Math.abs(getB()) * (float) Math.cos(Math.PI / 4f);
            float y = 0.5f - curveStrength * Math.abs(getB()) * (float) Math.sin(Math.PI / 4f);
            blueCurve = new PointF[]{new PointF(0, 0), new PointF(1, 1), new PointF(x, y)};
        }
    }

    /**
     * Mode 1 is the mask menu; any other value counts as adjustment mode for the tab and panel
     * state.
     */
    private boolean isMaskMode() {
        return mode == 1;
    }

    /**
     * Inflates a new control panel into contentView, takes over the fragment's shared slider, and
     * wires up the mode buttons and the invert-mask button; the fragment must be an EditorFragment
     * or the casts fail.
     */
    private void setupControls() {
        contentView = inflater.inflate(R.layout.adjustment_filter_menu, null);

        final LinearLayout options = contentView.findViewById(R.id.imageOptions);

        final UiControlButtons controlButtons;

        slider = ((EditorFragment) fragment).getTwoWaySlider();
        slider.setVisibility(View.VISIBLE);
        // Slider drags now go to onSliderDragged in this view.
        slider.setOnProgressUpdateListener(this);

        controlButtons = contentView.findViewById(R.id.controlButtons);
        controlButtons.setOnCheckedChangeListener(new UiControlButtons.ButtonCheckListener() {
            @Override
            public void onButtonChecked(int id) {
                // The mode is stored before the switch so that isMaskMode below reflects the new
                // choice; ids other than 0 and 1 only update the tab and panel state.
                mode = id;
                switch (mode) {
                    case 0:
                        buildAdjustmentMenu(options);
                        slider.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        // INVISIBLE keeps the slider's space in the layout while the mask menu is
                        // shown.
                        slider.setVisibility(View.INVISIBLE);
                        inflateMaskMenu(options);
                        break;
                }
                setDuoModeTab(isMaskMode());
                updatePanelVisibility(isMaskMode());
            }
        });
        // Shows the stored mode on the buttons; the tab state is then set explicitly on the next
        // line.
        controlButtons.setSelectedIndex(mode);
        setDuoModeTab(isMaskMode());

        ((EditorFragment) fragment).getInvertMaskButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDuoView();
            }
        });

        updatePanelVisibility(isMaskMode());

    }


    /**
     * Stores the value under the selected type, pushes only that type's parameters to maskFilter
     * and requests a single render; maskFilter must not be null.
     */
    private void applyAdjustment(int value) {
        switch (adjustmentType) {
            case EXPOSURE:
                exposureValue = value;
                maskFilter.setExposure(getExposure());
                break;
            case BRIGHTNESS:
                brightnessValue = value;
                maskFilter.setBrightness(getBrightness());
                break;
            case CONTRAST:
                contrastValue = value;
                maskFilter.setContrast(getContrast());
                break;
            case SATURATION:
                saturationValue = value;
                maskFilter.setSaturation(getSat());
                break;
            case RED:
                redValue = value;
                // Rebuilds all three curves from the stored values, so all three are sent again
                // even though only one changed.
                updateCurvePoints();
                maskFilter.setRedControlPoints(redCurve);
                maskFilter.setGreenControlPoints(greenCurve);
                maskFilter.setBlueControlPoints(blueCurve);
                break;
            case GREEN:
                greenValue = value;
                updateCurvePoints();
                maskFilter.setRedControlPoints(redCurve);
                maskFilter.setGreenControlPoints(greenCurve);
                maskFilter.setBlueControlPoints(blueCurve);
                break;
            case BLUE:
                blueValue = value;
                updateCurvePoints();
                maskFilter.setRedControlPoints(redCurve);
                maskFilter.setGreenControlPoints(greenCurve);
                maskFilter.setBlueControlPoints(blueCurve);
                break;
            case WARMTH:
                warmthValue = value;
                // Warmth and tint share the filter's temperature and tint pair, so both current
                // values are sent together whichever one changed.
                maskFilter.setTemperature(getTemperatureVal());
                maskFilter.setTint(getTintVal());
                break;
            case GAMMA:
                gammaValue = value;
                // The gamma goes between the fixed 0..1 input range, and the 0..1 output range
                // follows it.
                maskFilter.setMin(inputMin, getGamma(), inputMax, outputMin, outputMax);
                break;
            case TINT:
                tintValue = value;
                maskFilter.setTemperature(getTemperatureVal());
                maskFilter.setTint(getTintVal());
                break;
            case HUE:
                hueValue = value;
                // getHue passes the raw integer as a float without scaling, so 30 gives 30.0.
                maskFilter.setHue(getHue());
                break;
        }

        // false only redraws with the current filter.
        applyDuoMode(false);
    }

    @Override
    public void onSliderDragged(SliderType type, int sliderIndex, int progress) {
        applyAdjustment(progress);
    }

    @Override
    public void onSliderValueChanged(SliderType type, int sliderIndex) {

    }

    @Override
    public void onSliderReleased(SliderType type, int sliderIndex) {

    }

    @Override
    public void resetFilter(GPUImageView view) {
        if (view != null) {
            view.setFilter(new GPUImageFilter());
            if (overlayView != null) {
                overlayView.hideControls();
            }
        }
    }

    @Override
    public void onDoubleTap() {
        super.onDoubleTap();
        maskFilter = (DuoMaskAdjustmentFilter) getDuoMaskFilter();
        onForegroundModeSelected();
        gpuImageView.setFilter(maskFilter);
        slider.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishWithCallback(boolean shoudlSave, SaveCallback2 callback) {
        gpuImageView.resetImage(sourceBitmap);
        if (shoudlSave) {

            // The cast throws ClassCastException if the overlay holds a filter of another type.
            GPUImageDuoMaskFilter filter = (GPUImageDuoMaskFilter) overlayView.getAppliedFilter();
            if (filter != null) {
                if (filter instanceof DuoMaskAdjustmentFilter && resultBitmap != null) {
                    ((DuoMaskAdjustmentFilter) filter).setMaskBitmap(resultBitmap);
                }
            }
            gpuImageView.updateSaveFilter(filter);
        }

        // The callback runs whether or not the result was saved, and the slider is hidden
        // afterwards; GONE also frees its layout space.
        if (callback != null)
            callback.onComplete();
        slider.setVisibility(View.GONE);
    }

    public int getBrightnessProgress() {
        return brightnessValue;
    }

    public float getHue() {
        return hueValue;
    }

    @Override
    public View getPopulatedView() {
        loadFilters();
        return contentView;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public String getScreenName() {
        return activity.getResources().getString(R.string.ga_tools_adjustment);
    }

    @Override
    public GPUImageFilter createMaskFilter() {
        maskFilter = new DuoMaskAdjustmentFilter();
        return maskFilter;
    }

    @Override
    public void onToolOpened() {
        // Applies any existing overlay again after the base class opens the tool.
        super.onToolOpened();
        if (overlayView != null)
            overlayView.applyToView();
    }

    @Override
    protected void onForegroundModeSelected() {
        // Without a foreground bitmap, one is requested asynchronously and ImageLoadCallback
        // attaches it later; otherwise the cached bitmap is attached at once.
        super.onForegroundModeSelected();
        if (resultBitmap == null) {
            activity.requestForegroundBitmap(sourceBitmap, new ImageLoadCallback(this), false);
        } else if (maskFilter != null) {
            maskFilter.setMaskBitmap(resultBitmap);
        }
    }

    @Override
    public boolean applyDuoMode(boolean createOverlay) {
        if (createOverlay) {
            maskFilter = (DuoMaskAdjustmentFilter) getDuoMaskFilter();
            gpuImageView.setFilter(maskFilter);
        } else {
            gpuImageView.requestRender();
        }
        return true;
    }

    @Override
    public void onRestore() {
        super.onRestore();
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.ADJUSTMENT);
    }


}
