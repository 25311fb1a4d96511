/*
 * Builds the bottom slider panels for a photo editor's adjustment and effect tools, and turns each
 * slider value into parameters for GPU image filters. showPanel picks a panel builder by filter
 * type, and each builder registers this object as the slider callback, so drags come back through
 * onSliderDragged. That method stores the value in a field and calls the matching apply method. An
 * apply method either creates the filter through getFilter and hands it to the FilterListener with
 * setGroupFilter, or changes the existing filter in place and calls onFilterUpdated. Slider values
 * stay in fields, so a reopened panel and any filter getFilter builds start from the last value.
 */
package com.altarel.photo.filter.editor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.SliderCallback;
import app.callback.StateCallback;
import app.callback.ViewHolderAdapter;

import animation.ViewAnimations;

import app.editor.options.SliderBoxView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.customfilter.DramaFilter;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.view.HorizontalFilterScroller;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelThresholdFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import app.gpu.effect.BrushHueFilter;
import app.gpu.effect.ExposureFilter;

import app.filter.CartoonShadeFilter;
import app.filter.DistanceFilterGroup;
import app.filter.SubtractSketchFilterGroup;

import app.filter2.BlurFilter;
import app.filter2.ColorOverlayFilter;

import grayscale.GrayFilter;

/**
 * Serves as the SliderCallback for every slider it creates. One instance owns one set of filter
 * objects and slider values, and the panel field is replaced each time a panel is built.
 */
public class FilterUtils implements SliderCallback {
    /**
     * Fourteen overlay colours for the hair shades tool. The position tapped in the hair scroller
     * indexes this array directly, so it must keep the same length and order as hairDrawables.
     */
    private static final int[] hairColors = {Color.rgb(21,46,161), Color.rgb(187,0,38),
            Color.rgb(225,205,10), Color.rgb(179,105,72),Color.rgb(77,54,36), Color.rgb(26,23,36),
            Color.rgb(164,131,85), Color.rgb(231,225,197), Color.rgb(184,161,108), Color.rgb(62,28,18),
            Color.rgb(156,31,46), Color.rgb(23,23,23),Color.rgb(123,90,77), Color.rgb(49,44,41)};
    /**
     * Thumbnails listed in the hair scroller, one for each entry of hairColors at the same index.
     * The scroller's item count comes from this array, so every list position is also a valid
     * index into hairColors.
     */
    private static final int[] hairDrawables = {R.drawable.hair_color_1, R.drawable.hair_color_2,
            R.drawable.hair_color_3, R.drawable.hair_color_4,R.drawable.hair_color_5, R.drawable.hair_color_6,
            R.drawable.hair_color_7, R.drawable.hair_color_8, R.drawable.hair_color_9, R.drawable.hair_color_10,
            R.drawable.hair_color_11, R.drawable.hair_color_12,R.drawable.hair_color_13, R.drawable.hair_color_14};

    private Context context;
    private ToolFragment fragment;
    private SliderBoxView panel;
    private StateCallback sliderListener;
    private FilterListener filterListener;
    private GPUImageFilterGroup toneGroup;
    /**
     * Scratch value for the value getters. Each getter assigns it before reading it, so nothing
     * carries over from one call to the next.
     */
    private float scratch;
    private GPUImageHighlightShadowFilter highlightShadowFilter = null;
    private GPUImageLevelsFilter levelsFilter = null;
    private int shadows = 0;
    private int highlights = 0;
    /**
     * The default of -25 makes getGamma return 1 - 0.25 = 0.75 for the levels filter before the
     * gamma slider is ever moved.
     */
    private int gamma = -25;
    /**
     * Scales how far slider values bend the RGB tone curves and move the levels input range. With
     * 0.3, a shadow value of -100 raises levelMin to 0.3, and a red value of 100 moves the red
     * control point about 0.21 off the diagonal.
     */
    private float curveStrength = 0.3f;
    /**
     * levelMin and levelMax are written only by getShadowValue and getHighlightValue. levelMinOut
     * and levelMaxOut keep their initial 0 and 1, because nothing in this class assigns them.
     */
    private float levelMin = 0;
    private float levelMax = 1;
    private float levelMinOut = 0;
    private float levelMaxOut = 1f;
    private ExposureFilter lightFilter = null;
    /**
     * The default of 50 gives getExposure a value of 0.5 when the light filter is first built.
     */
    private int exposure = 50;
    private int contrast = 0;
    private int brightness = 0;
    private BrushHueFilter hueFilter = null;
    /**
     * The raw hue is passed to the hue filter unscaled by getHueRange, so the default of 180
     * reaches the filter as 180.
     */
    private int hue = 180;
    private int saturation = 50;
    private int intensity = 0;
    private int red = 50;
    private int green = 0;
    private int blue = 0;
    private int doodleSize = 1;
    private int doodleTransparency = 0;
    private GPUImageWhiteBalanceFilter whiteBalanceFilter = null;
    /**
     * The default of 50 maps to 6000 through getTemperatureKelvin, and the tint default of -50
     * maps to -100 through getTintValue.
     */
    private int temperature = 50;
    private int tint = -50;
    /**
     * Both flags are set by showPanel before it calls a builder. The builders read them to decide
     * whether to hide the cancel button and whether to call setNotifyEditor.
     */
    private boolean showExtras = false;
    private boolean showToggle = false;
    private GPUImageToneCurveFilter toneCurveFilter = null;
    /**
     * Rebuilt as new three-point arrays by updateCurvePoints. They stay null until the first RGB
     * build.
     */
    private PointF[] redCurve;
    private PointF[] greenCurve;
    private PointF[] blueCurve;
    private GrayFilter grayFilter = null;
    /**
     * Shared by the black-and-white and slate tools. Both configure this one CartoonShadeFilter,
     * so whichever update runs last decides its shade count, threshold and gray multiplier.
     */
    private CartoonShadeFilter bnwFilter = null;
    private ColorOverlayFilter colorFilter = null;
    private ColorOverlayFilter hairShadesFilter = null;
    private GPUImagePosterizeFilter posterFilter = null;
    /**
     * The water, toon and drama fields, and blurFilter, are assigned a fresh object on every build
     * instead of being created once.
     */
    private DistanceFilterGroup waterFilter = null;
    private GPUImageKuwaharaFilter oilFilter = null;
    private SubtractSketchFilterGroup toonFilter = null;
    private DramaFilter dramaFilter = null;
    private BlurFilter blurFilter = null;
    private GPUImageEmbossFilter embossFilter = null;
    private GPUImageSobelThresholdFilter sketchFilter = null;
    /**
     * Index of the chosen hair colour, used for both hairColors and hairDrawables. It is set from
     * the tapped item's tag, and 0 selects the first colour.
     */
    private int hairColorIndex = 0;
    /**
     * Used as the overlay alpha after division by 100 in updateHairFilter, so the default of 50
     * gives 0.5.
     */
    private int hairShades = 50;
    private int filterLevel = 50;
    private int grayLevel = 50;
    private int bnwLevel = 50;
    private int colorLevel = 50;
    private int slateLevel = 50;
    private int posterLevel = 50;
    private int waterLevel = 50;
    private int oilLevel = 50;
    private int toonLevel = 50;
    private int dramaLevel = 50;
    private int blurLevel = 50;
    private int sketchLevel = 50;
    private int motionLevel = 50;
    private int embossLevel = 50;


    /**
     * Private, so instances come from create. It only stores the collaborators; no filter exists
     * until a panel slider is dragged or getFilter is called.
     */
    private FilterUtils(Context context, ToolFragment fragment, final FilterListener listener, StateCallback sliderListener) {
        this.context = context;
        this.fragment = fragment;
        this.filterListener = listener;
        this.sliderListener = sliderListener;
    }

    /**
     * Builds a panel with one NORMAL_TOUCHUP slider and no inline label, titled by getSliderLabel.
     * Unlike the other builders, it always hides the cancel button, whatever showExtras is.
     */
    private View createTouchupPanel(final int sliderType, final int data) {
        Enums.SliderType type = Enums.SliderType.NORMAL_TOUCHUP;

        ArrayList<View> viewList = new ArrayList<View>(1);
        // sliderType is a Sliders ordinal. SliderFactory hands it back through onSliderDragged,
        // where it picks which field and filter to update.
        View view = SliderFactory.createSliderByType(context, type, sliderType, this,
                "", data);
        viewList.add(view);

        panel = new SliderBoxView(context, fragment);
        panel.setPaddingVertical(Utils.dpToPixelsApp(6));
        panel.hideCancelButton();
        if (showToggle) {
            panel.setNotifyEditor(showToggle);
        }
        panel.configure(getSliderLabel(sliderType), viewList, sliderListener);
        return panel.getPopulatedView();
    }

    /**
     * Two TWOWAY sliders seeded from doodleSize and doodleTransparency. This builder never hides
     * the cancel button.
     */
    private View createDoodlePanel() {
        Resources resources = context.getResources();
        ArrayList<View> viewList = new ArrayList<View>(4);
        View view;

        Enums.SliderType type = Enums.SliderType.TWOWAY;

        String label;

        label = resources.getString(R.string.doodle_size);
        view = SliderFactory.createSliderByType(context, type, Sliders.DOODLE_SIZE.ordinal(), this,
                label, doodleSize);
        viewList.add(view);

        label = resources.getString(R.string.doodle_transparency);
        view = SliderFactory.createSliderByType(context, type, Sliders.DOODLE_TRANSPARENCY.ordinal(), this,
                label, doodleTransparency);
        viewList.add(view);

        panel = new SliderBoxView(context, fragment);
        panel.setPaddingVertical(Utils.dpToPixelsApp(6));
        if (showToggle) {
            panel.setNotifyEditor(showToggle);
        }
        panel.configure(resources.getString(R.string.string_adjustment_lighting), viewList, sliderListener);
        return panel.getPopulatedView();
    }

    /**
     * One HUE slider for the hue value and two sliders running from black to a colour, for
     * saturation and intensity. All three reach applyHue through onSliderDragged, so they drive a
     * single BrushHueFilter.
     */
    private View createHuePanel() {
        Resources resources = context.getResources();
        ArrayList<View> viewList = new ArrayList<View>(3);
        View view;

        Enums.SliderType type = Enums.SliderType.HUE;

        String label;

        label = resources.getString(R.string.string_hue);
        view = SliderFactory.createSliderByType(context, type, Sliders.HUE.ordinal(), this,
                label, hue);
        viewList.add(view);

        // Black-to-red track for saturation, seeded from the saturation field.
        view = SliderFactory.createTwoColorSlider(context, Sliders.SATURATION.ordinal(), this,
                resources.getString(R.string.string_saturation), Color.BLACK, Color.RED, saturation);
        viewList.add(view);

        view = SliderFactory.createTwoColorSlider(context, Sliders.INTENSITY.ordinal(), this,
                resources.getString(R.string.string_intensity), Color.BLACK, Color.WHITE, intensity);
        viewList.add(view);

        panel = new SliderBoxView(context, fragment);
        panel.setPaddingVertical(Utils.dpToPixelsApp(6));

        panel.configure(resources.getString(R.string.string_hue), viewList, sliderListener);
        if (showExtras) {
            panel.hideCancelButton();
        }
        if (showToggle) {
            panel.setNotifyEditor(showToggle);
        }
        return panel.getPopulatedView();
    }

    /**
     * Stacks a NORMAL strength slider above a horizontal scroller of hair colour thumbnails.
     * Tapping a thumbnail sets hairColorIndex, reapplies the overlay and rebinds the list so the
     * highlight moves. The strength slider and the scroller share hairShadesFilter.
     */
    private View createHairShadesPanel(){
        final LayoutInflater inflater = LayoutInflater.from(context);
        final Resources resources = context.getResources();
        final HorizontalFilterScroller scroller = new HorizontalFilterScroller(context,fragment);
        scroller.setDataList(hairDrawables);
        scroller.setIAddListItemView(new ViewHolderAdapter() {
            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                // The adapter position indexes hairDrawables here, and the same position later
                // indexes hairColors when the item is tapped.
                int data = hairDrawables[position];
                FilterViewHolder genericViewHolder = (FilterViewHolder) holder;
                // Recycled holders keep their previous look, so both branches set the background
                // selection and the cover drawable. Only the selected item gets the
                // half-transparent black cover.
                if (hairColorIndex == position) {
                    genericViewHolder.backgroundView.setSelected(true);
                    genericViewHolder.sliderImage.setVisibility(View.GONE);
                    genericViewHolder.transparentBackground
                            .setImageDrawable(new ColorDrawable(resources.getColor(R.color.black_alpha_50)));
                } else {
                    genericViewHolder.backgroundView.setSelected(false);
                    genericViewHolder.sliderImage.setVisibility(View.GONE);
                    genericViewHolder.transparentBackground.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                genericViewHolder.filterImage.setImageDrawable(ContextCompat.getDrawable(context,data));
                genericViewHolder.titleView.setVisibility(View.GONE);
                // The tag carries the current position to the click listener. It has to be
                // refreshed on every bind, because a recycled view can show a different position
                // than when it was created.
                holder.itemView.setTag(position);
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                View inflateView = inflater.inflate(R.layout.view_mini_filter_brush_circle, parent, false);

                inflateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unboxes the Integer tag set in bindViewHolder. The listener is attached
                        // once per inflated view and relies on that tag for the current position.
                        hairColorIndex = (int)view.getTag();
                        // With the new index, this builds and pushes the overlay the first time,
                        // and recolours the existing overlay after that.
                        applyHairShades();
                        if (scroller != null) {
                            // Rebinding every item moves the selected state and the dark cover to
                            // the new hairColorIndex.
                            scroller.refreshAdapter();
                        }
                    }
                });
                return new FilterViewHolder(inflateView);
            }

            @Override
            public int getItemViewType(int position) {
                // Every item uses the same layout, so one view type is enough.
                return 0;
            }
        });
        Enums.SliderType type = Enums.SliderType.NORMAL;
        ArrayList<View> viewList = new ArrayList<View>(1);
        View view;
        String label = "";

        // The slider has an empty label and is seeded with hairShades, the overlay alpha in
        // percent.
        view = SliderFactory.createSliderByType(context, type, Sliders.HAIRSHADES.ordinal(), this,
                label, hairShades);
        viewList.add(view);
        scroller.setListPadding(24,18,20,6);
        view = scroller.getPopulatedView();
        viewList.add(view);
        panel = new SliderBoxView(context, fragment);
        panel.setPaddingVertical(Utils.dpToPixelsApp(10));
        panel.configure(resources.getString(R.string.string_shades), viewList, sliderListener);
        if (showExtras) {
            panel.hideCancelButton();
        }
        if (showToggle) {
            panel.setNotifyEditor(showToggle);
        }
        return panel.getPopulatedView();

    }

    /**
     * One HUE-style slider seeded with colorLevel. The value becomes a hue angle in getHueAngle,
     * so the slider chooses the overlay colour rather than its strength.
     */
    private View createColorPanel(final int sliderType, final int data) {
        Enums.SliderType type = Enums.SliderType.HUE;


        ArrayList<View> viewList = new ArrayList<View>(1);
        View view = SliderFactory.createSliderByType(context, type, sliderType, this,
                "", data);
        viewList.add(view);

        panel = new SliderBoxView(context, fragment);
        panel.setPaddingVertical(Utils.dpToPixelsApp(6));

        panel.configure(getSliderLabel(sliderType), viewList, sliderListener);
        if (showExtras) {
            panel.hideCancelButton();
        }
        if (showToggle) {
            panel.setNotifyEditor(showToggle);
        }
        return panel.getPopulatedView();
    }

    /**
     * Exposure, contrast and brightness sliders, all of type TWOWAY. They feed one ExposureFilter
     * through applyLight, which re-sends all three values whichever slider moved.
     */
    private View createLightPanel() {
        Resources resources = context.getResources();
        ArrayList<View> viewList = new ArrayList<View>(3);
        View view;
        String label;

        Enums.SliderType type = Enums.SliderType.TWOWAY;

        label = resources.getString(R.string.string_exposure);
        view = SliderFactory.createSliderByType(context, type, Sliders.EXPOSURE.ordinal(), this,
                label, exposure);
        viewList.add(view);

        label = resources.getString(R.string.string_contrast);
        view = SliderFactory.createSliderByType(context, type, Sliders.CONTRAST.ordinal(), this,
                label, contrast);
        viewList.add(view);

        label = resources.getString(R.string.string_brightness);
        view = SliderFactory.createSliderByType(context, type, Sliders.BRIGHTNESS.ordinal(), this,
                label, brightness);
        viewList.add(view);

        panel = new SliderBoxView(context, fragment);
        panel.setPaddingVertical(Utils.dpToPixelsApp(6));
        panel.configure(resources.getString(R.string.string_light), viewList, sliderListener);
        if (showExtras) {
            panel.hideCancelButton();
        }
        if (showToggle) {
            panel.setNotifyEditor(showToggle);
        }
        return panel.getPopulatedView();
    }

    /**
     * Each channel slider runs from the channel's complement to the channel itself, for example
     * cyan to red. The values bend the tone curves in updateCurvePoints.
     */
    private View createRgbPanel() {
        Resources resources = context.getResources();
        ArrayList<View> viewList = new ArrayList<View>(3);
        View view;

        view = SliderFactory
                .createTwoColorSlider(context, Sliders.RED.ordinal(), this, resources.getString(R.string.string_red),
                        Color.CYAN, Color.RED, red);
        viewList.add(view);

        view = SliderFactory.createTwoColorSlider(context, Sliders.GREEN.ordinal(), this,
                resources.getString(R.string.string_green), Color.MAGENTA, Color.GREEN, green);
        viewList.add(view);

        view = SliderFactory.createTwoColorSlider(context, Sliders.BLUE.ordinal(), this,
                resources.getString(R.string.string_blue), Color.YELLOW, Color.BLUE, blue);
        viewList.add(view);

        panel = new SliderBoxView(context, fragment);
        panel.setPaddingVertical(Utils.dpToPixelsApp(6));
        panel.configure(resources.getString(R.string.string_adjustment_rgb), viewList, sliderListener);
        if (showExtras) {
            panel.hideCancelButton();
        }
        if (showToggle) {
            panel.setNotifyEditor(showToggle);
        }
        return panel.getPopulatedView();
    }

    /**
     * Shadow, gamma and highlight sliders that all drive the tone group, a highlight-shadow filter
     * followed by a levels filter, through applyTone.
     */
    private View createTonePanel() {
        Resources resources = context.getResources();
        ArrayList<View> viewList = new ArrayList<View>(3);
        View view;

        Enums.SliderType type = Enums.SliderType.TWOWAY;
        String label;

        label = resources.getString(R.string.string_shadow);
        view = SliderFactory.createSliderByType(context, type, Sliders.SHADOW.ordinal(), this,
                label, shadows);
        viewList.add(view);

        label = resources.getString(R.string.string_gamma);
        view = SliderFactory.createSliderByType(context, type, Sliders.GAMMA.ordinal(), this,
                label, gamma);
        viewList.add(view);

        label = resources.getString(R.string.string_highlight);
        view = SliderFactory.createSliderByType(context, type, Sliders.HIGHLIGHT.ordinal(), this,
                label, highlights);
        viewList.add(view);

        panel = new SliderBoxView(context, fragment);
        panel.setPaddingVertical(Utils.dpToPixelsApp(6));
        panel.configure(resources.getString(R.string.string_adjustment_tone), viewList, sliderListener);

        if (showExtras) {
            panel.hideCancelButton();
        }
        if (showToggle) {
            panel.setNotifyEditor(showToggle);
        }
        return panel.getPopulatedView();
    }

    /**
     * A two-colour blue-to-yellow slider for temperature and a TWOWAY slider for tint, both
     * applied to one white balance filter.
     */
    private View createWarmthPanel() {
        Resources resources = context.getResources();
        ArrayList<View> viewList = new ArrayList<View>(2);
        View view;

        view = SliderFactory
                .createTwoColorSlider(context, Sliders.TEMPERATURE.ordinal(), this,
                        resources.getString(R.string.string_temperature), Color.BLUE, Color.YELLOW,
                        temperature);
        viewList.add(view);

        Enums.SliderType type = Enums.SliderType.TWOWAY;
        String label;

        label = resources.getString(R.string.string_tint);
        view = SliderFactory.createSliderByType(context, type, Sliders.TINT.ordinal(), this,
                label, tint);
        viewList.add(view);

        panel = new SliderBoxView(context, fragment);
        panel.setPaddingVertical(Utils.dpToPixelsApp(8));
        panel.configure(resources.getString(R.string.string_brush_warmth), viewList, sliderListener);
        if (showExtras) {
            panel.hideCancelButton();
        }
        if (showToggle) {
            panel.setNotifyEditor(showToggle);
        }
        return panel.getPopulatedView();
    }

    /**
     * Divides as a float without clamping. For example, 50 gives 0.5, -25 gives -0.25 and 150
     * would give 1.5.
     */
    public float percentToFloat(int percent) {
        return ((float) percent / 100);
    }

    private float getExposure() {
        return percentToFloat(exposure);
    }

    /**
     * Halves the fraction, so brightness 40 gives 0.2 and 100 gives 0.5.
     */
    private float getBrightness() {
        scratch = percentToFloat(brightness);
        scratch = scratch * 0.5f;
        return scratch;
    }

    /**
     * Negative values are halved before 1 is added, so the lower side moves half as fast. For
     * example, -40 gives 0.8, -100 gives 0.5, 0 gives 1.0, 60 gives 1.6 and 100 gives 2.0.
     */
    private float getContrast() {
        scratch = percentToFloat(contrast);
        if (scratch < 0) {
            scratch = (scratch * 0.5f) + 1f;
        } else {
            scratch += 1f;
        }
        return scratch;
    }

    /**
     * This has a side effect. A negative shadow also writes levelMin, which the levels filter
     * reads next. Example: shadows -40 returns -0.4 and sets levelMin to 0.3 * 0.4 = 0.12. A value
     * of zero or above resets levelMin to 0.
     */
    private float getShadowValue() {
        scratch = percentToFloat(shadows);
        if (scratch < 0f) {
            levelMin = curveStrength * Math.abs(scratch);
        } else {
            levelMin = 0;
        }
        return scratch;
    }

    /**
     * A positive highlight keeps the returned highlight at 1 and darkens through levelMax instead:
     * 30 sets levelMax to 1 - 0.3 * 0.3 = 0.91 and returns 1. Zero or below resets levelMax to 1
     * and returns the value plus 1, so -40 gives 0.6. Like getShadowValue, it writes a field that
     * the caller reads next.
     */
    private float getHighlightValue() {
        scratch = percentToFloat(highlights);
        if (scratch > 0f) {
            levelMax = 1f - curveStrength * (scratch);
            scratch = 1f;
        } else {
            levelMax = 1f;
            scratch += 1f;
        }
        return scratch;
    }

    /**
     * Positive values are added to 1 and others are subtracted from 1. For example, 50 gives 1.5,
     * 0 gives 1.0, the default -25 gives 0.75 and -100 gives 0.
     */
    private float getGamma() {
        scratch = percentToFloat(gamma);
        if (scratch > 0) {
            scratch += 1f;
        } else {
            scratch = 1 - Math.abs(scratch);
        }
        return scratch;
    }

    /**
     * Reads colorLevel, the colour tool's slider, not the hue field. It multiplies by 3.6, so 50
     * gives 180 degrees and 100 gives 360.
     */
    private float getHueAngle() {
        return colorLevel * 3.6f;
    }

    /**
     * Simplifies to (saturation + 100) / 100. For example, the default 50 gives 1.5, 0 gives 1.0
     * and -100 gives 0.
     */
    private float getSaturationValue() {
        return (((saturation + 100f) * 2f) / 200f);
    }

    /**
     * Same mapping as saturation, so the default intensity of 0 gives 1.0.
     */
    private float getIntensityValue() {
        return (((intensity + 100f) * 2f) / 200f);
    }

    public float getHueRange() {
        return hue;
    }

    /**
     * Values below zero are scaled by 1000 and values at or above zero by 2000, then 5000 is
     * added. For example, 50 gives 6000, 100 gives 7000, -50 gives 4500 and -100 gives 4000.
     */
    private float getTemperatureKelvin() {
        float value = temperature / 100.f;
        value *= value < 0 ? 1000f : 2000f;
        return value + 5000f;
    }

    /**
     * Doubles the slider value, so the default -50 gives -100 and 100 gives 200.
     */
    private float getTintValue() {
        return (tint / 100.f * 200f);
    }

    private float getRedLevel() {
        return percentToFloat(red);
    }

    private float getGreenLevel() {
        return percentToFloat(green);
    }

    private float getBlueLevel() {
        return percentToFloat(blue);
    }

    /**
     * Each channel's curve keeps its ends at (0,0) and (1,1) and adds one point pushed off
     * (0.5,0.5) at 45 degrees by curveStrength times the level. A positive level moves the point
     * up and left, and a negative one moves it down and right. For red 50 the offset is 0.3 * 0.5
     * * 0.7071, about 0.106, giving (0.394, 0.606); red -50 gives (0.606, 0.394).
     */
    private void updateCurvePoints() {
        if (getRedLevel() > 0) {
            float x = 0.5f - (curveStrength * getRedLevel() * (float) Math.cos(Math.PI / 4));
            float y = (curveStrength * getRedLevel() * (float) Math.sin(Math.PI / 4)) + 0.5f;
            redCurve = new PointF[]{
                    new PointF(0.0f, 0.0f),
                    new PointF(1.0f, 1.0f),
                    new PointF(x, y)
            };
        } else {
            // Zero falls into this branch. The absolute value is 0, so the point lands on (0.5,
            // 0.5) on the diagonal.
            float x = (curveStrength * Math.abs(getRedLevel()) * (float) Math.cos(Math.PI / 4)) + 0.5f;
            float y = 0.5f - (curveStrength * Math.abs(getRedLevel()) * (float) Math.sin(Math.PI / 4));
            redCurve = new PointF[]{
                    new PointF(0.0f, 0.0f),
                    new PointF(1.0f, 1.0f),
                    new PointF(x, y)
            };
        }

        // Same construction as red, driven by green. The default green of 0 puts its middle point
        // on the diagonal.
        if (getGreenLevel() > 0) {
            float x = 0.5f - (curveStrength * getGreenLevel() * (float) Math.cos(Math.PI / 4));
            float y = (curveStrength * getGreenLevel() * (float) Math.sin(Math.PI / 4)) + 0.5f;
            greenCurve = new PointF[]{
                    new PointF(0.0f, 0.0f),
                    new PointF(1.0f, 1.0f),
                    new PointF(x, y)
            };
        } else {
            float x = (curveStrength * Math.abs(getGreenLevel()) * (float) Math.cos(Math.PI / 4)) + 0.5f;
            float y = 0.5f - (curveStrength * Math.abs(getGreenLevel()) * (float) Math.sin(Math.PI / 4));
            greenCurve = new PointF[]{
                    new PointF(0.0f, 0.0f),
                    new PointF(1.0f, 1.0f),
                    new PointF(x, y)
            };
        }

        // Same construction again for blue. Like green, blue defaults to 0, so its middle point
        // starts at (0.5, 0.5).
        if (getBlueLevel() > 0) {
            float x = 0.5f - (curveStrength * getBlueLevel() * (float) Math.cos(Math.PI / 4));
            float y = (curveStrength * getBlueLevel() * (float) Math.sin(Math.PI / 4)) + 0.5f;
            blueCurve = new PointF[]{
                    new PointF(0.0f, 0.0f),
                    new PointF(1.0f, 1.0f),
                    new PointF(x, y)
            };
        } else {
            float x = (curveStrength * Math.abs(getBlueLevel()) * (float) Math.cos(Math.PI / 4)) + 0.5f;
            float y = 0.5f - (curveStrength * Math.abs(getBlueLevel()) * (float) Math.sin(Math.PI / 4));
            blueCurve = new PointF[]{
                    new PointF(0.0f, 0.0f),
                    new PointF(1.0f, 1.0f),
                    new PointF(x, y)
            };
        }
    }

    /**
     * Adds 1 to the fraction, so grayLevel 50 gives 1.5 and 0 gives 1.0.
     */
    private float getGrayContrast() {
        return grayLevel / 100f + 1.0f;
    }

    /**
     * Every apply method in this class except blur, toon, water and drama follows this
     * create-or-update pattern. The first call builds the filter and pushes it as the group
     * filter; later calls change it in place and only signal onFilterUpdated.
     */
    private void applyHairShades(){
        if (hairShadesFilter == null) {
            // The return value is ignored because getFilter assigns hairShadesFilter as a side
            // effect, and pushFilter reads that field on the next line. Reversing these two calls
            // would push null.
            getFilter(FilterCreater.FilterType.HAIR_SHADES);
            pushFilter(hairShadesFilter);
        } else {
            updateHairFilter();
            filterListener.onFilterUpdated();
        }
    }

    /**
     * Both branches end with the colour taken from getHueAngle. The first call sets it inside
     * getFilter; later calls recolour through updateColorFilter.
     */
    private void applyColor() {
        if (colorFilter == null) {
            getFilter(FilterCreater.FilterType.COLOR);
            pushFilter(colorFilter);
        } else {
            updateColorFilter();
            filterListener.onFilterUpdated();
        }
    }

    /**
     * The only way to get an instance. It builds a new FilterUtils each time, with no filters and
     * with the default slider values.
     */
    public static FilterUtils create(Context context, ToolFragment fragment,
                                     final FilterListener listener, StateCallback callback) {
        return new FilterUtils(context, fragment, listener, callback);
    }

    /**
     * On later calls, only the contrast is refreshed, from grayLevel through getGrayContrast.
     */
    private void applyGray() {
        if (grayFilter == null) {
            getFilter(FilterCreater.FilterType.GRAY);
            pushFilter(grayFilter);
        } else {
            grayFilter.setContrast(getGrayContrast());
            filterListener.onFilterUpdated();
        }
    }

    private void applyBnw() {
        if (bnwFilter == null) {
            getFilter(FilterCreater.FilterType.bnw);
            pushFilter(bnwFilter);
        } else {
            updateBnwFilter();
            filterListener.onFilterUpdated();
        }
    }

    /**
     * Hands a filter to the listener as the current group filter. It is used when a filter is
     * first created and for the filters that are rebuilt on every drag.
     */
    private void pushFilter(GPUImageFilter filter2) {
        filterListener.setGroupFilter(filter2);
    }

    /**
     * The three values come from hue, saturation and intensity together, so moving any one of the
     * three sliders re-sends all of them.
     */
    private void applyHue() {
        if (hueFilter == null) {
            getFilter(FilterCreater.FilterType.BRUSH_HUE);
            pushFilter(hueFilter);
        } else {
            hueFilter.reset();
            hueFilter.setHue(getHueRange());
            hueFilter.setSaturation(getSaturationValue());
            hueFilter.setIntensity(getIntensityValue());

            filterListener.onFilterUpdated();
        }
    }

    /**
     * Uses two shades, so the gray multiplier is 1 / (2 - 1) = 1, a threshold of bnwLevel / 100
     * (50 gives 0.5), and an all-zero mix colour. It configures the same object as
     * updateSlateFilter and overwrites whatever slate set.
     */
    private void  updateBnwFilter() {
        int shades = 2;
        bnwFilter.setNoOfShade(shades);
        float threshold= (bnwLevel) / 100f;
        bnwFilter.setThreshold(threshold);
        bnwFilter.setGrayMultiplier(1f / (shades - 1));
        bnwFilter.setMixColor(new float[]{0,0,0,0});
    }

    /**
     * All three setters run on every update because one filter carries exposure, brightness and
     * contrast, while each slider changes only one of the fields.
     */
    private void applyLight() {
        if (lightFilter == null) {
            getFilter(FilterCreater.FilterType.BRUSH_LIGHT);
            pushFilter(lightFilter);
        } else {
            lightFilter.setExposure(getExposure());
            lightFilter.setBrightness(getBrightness());
            lightFilter.setContrast(getContrast());

            filterListener.onFilterUpdated();
        }
    }

    /**
     * blurLevel / 4 is integer division done before the float addition. So 50 gives 12 + 2 = 14, 0
     * gives 2, and the radius only steps up every 4 slider units.
     */
    private void updateBlurFilter() {
        float minBlurRadius = 2f;
        float blurRadius = (blurLevel/4) + minBlurRadius;
        blurFilter.setBlurRadius(blurRadius);
    }

    private void updateOilRadius() {
        // Truncation makes 0 give a radius of 1, 50 give 3, 99 give 4 (4.96 truncated) and 100
        // give 5.
        oilFilter.setRadius((int)((oilLevel/100f)*4f+1f));
    }

    /**
     * Builds an HSV colour with fixed saturation 0.7 and value 1, then scales its channels to the
     * range 0 to 1 with full alpha. colorLevel 50 gives hue 180, which is about (0.3, 1, 1).
     */
    private void updateColorFilter() {
        int color = Color.HSVToColor(new float[]{getHueAngle(),0.7f,1f});
        colorFilter.setColor(new float[]{Color.red(color)/255f, Color.green(color)/255f,
                Color.blue(color)/255f, 1f});
    }


    /**
     * On later calls, only the number of colour levels is recomputed from posterLevel.
     */
    private void applyPoster() {
        if (posterFilter == null) {
            getFilter(FilterCreater.FilterType.POSTER);
            pushFilter(posterFilter);
        } else {
            updatePosterFilter();
            filterListener.onFilterUpdated();
        }
    }

    private void updateEmbossFilter(){
        // Scales to the range 0 to 4: embossLevel 50 gives 2.0 and 100 gives 4.0.
        float intensity = (embossLevel)/100f*4f;
        embossFilter.setIntensity(intensity);
    }


    /**
     * The curve points are recomputed before the branch, so both a newly built filter and an
     * existing one receive the current red, green and blue values.
     */
    private void applyRgb() {
        updateCurvePoints();

        if (toneCurveFilter == null) {
            getFilter(FilterCreater.FilterType.BRUSH_RGB);
            pushFilter(toneCurveFilter);
        } else {
            toneCurveFilter.setRedControlPoints(redCurve);
            toneCurveFilter.setGreenControlPoints(greenCurve);
            toneCurveFilter.setBlueControlPoints(blueCurve);

            filterListener.onFilterUpdated();
        }
    }

    /**
     * The RGB channels come from hairColors, scaled to the range 0 to 1, and hairShades / 100 is
     * used as alpha. For example, 50 gives 0.5, and 0 makes the overlay fully transparent.
     */
    private void updateHairFilter() {
        int color = hairColors[hairColorIndex];
        float [] colorArray = new float[]{ Color.red(color)/255f, Color.green(color)/255f,
                Color.blue(color)/255f, hairShades/100f};
        hairShadesFilter.setColor(colorArray);
    }

    /**
     * Shares bnwFilter with applyBnw. An update here changes the same CartoonShadeFilter the
     * black-and-white tool uses.
     */
    private void applySlate() {
        if (bnwFilter == null) {
            getFilter(FilterCreater.FilterType.bnw);
            pushFilter(bnwFilter);
        } else {
            updateSlateFilter();
            filterListener.onFilterUpdated();
        }
    }

    private void updatePosterFilter() {
        // Integer division groups the slider into steps of 25: 0 to 24 give 2 levels, 50 gives 4
        // and 100 gives 6.
        int posterColors = (posterLevel/25)+2;
        posterFilter.setColorLevels(posterColors);
    }

    /**
     * The shadow and highlight setters must run before setMin, because their getters write
     * levelMin and levelMax, which setMin then reads.
     */
    private void applyTone() {
        if (toneGroup == null) { // Not initialized yet
            getFilter(FilterCreater.FilterType.BRUSH_TONE);
            pushFilter(toneGroup);
        } else {
            highlightShadowFilter.setShadows(getShadowValue());
            highlightShadowFilter.setHighlights(getHighlightValue());
            levelsFilter.setMin(levelMin, getGamma(), levelMax, levelMinOut, levelMaxOut);

            filterListener.onFilterUpdated();
        }
    }

    private void updateSketchFilter() {
        // Maps the slider linearly to a range of 0.1 to 0.9: 0 gives 0.1, 50 gives 0.5 and 100
        // gives 0.9.
        float threshold = ((sketchLevel)*0.8f /100f)+0.1f;
        sketchFilter.setThreshold(threshold);
    }


    /**
     * Temperature and tint are both re-sent whichever of the two sliders moved.
     */
    private void applyWarmth() {
        if (whiteBalanceFilter == null) {
            getFilter(FilterCreater.FilterType.BRUSH_WARMTH);
            pushFilter(whiteBalanceFilter);
        } else {
            whiteBalanceFilter.setTemperature(getTemperatureKelvin());
            whiteBalanceFilter.setTint(getTintValue());
            filterListener.onFilterUpdated();
        }
    }

    private void updateSlateFilter() {
        // Integer division groups the slider into steps of 20: 0 gives 2 shades and a multiplier
        // of 1, 50 gives 4 shades and 1/3, and 100 gives 7 shades and 1/6. Unlike the
        // black-and-white tool, the threshold here stays fixed.
        int shades = (slateLevel/20)+2;
        bnwFilter.setNoOfShade(shades);
        float threshold= 0.5f;
        bnwFilter.setThreshold(threshold);
        bnwFilter.setGrayMultiplier(1f / (shades-1));
        bnwFilter.setMixColor(new float[]{0,0,0,0});
    }

    /**
     * Builds a new BlurFilter on every drag and pushes it with setGroupFilter instead of
     * onFilterUpdated. The listener therefore receives a different object each time.
     */
    private void applyBlur() {
        blurFilter = new BlurFilter();
        updateBlurFilter();
        pushFilter(blurFilter);
    }

    private void applyToon() {
        // The strength is passed to the constructor as toonLevel / 100, so each new value needs a
        // new group, which is pushed again.
        toonFilter = new SubtractSketchFilterGroup(toonLevel/100f);
        pushFilter(toonFilter);
    }

    private void applyEmboss() {
        if (embossFilter == null) {
            getFilter(FilterCreater.FilterType.EMBOSS);
            pushFilter(embossFilter);
        } else {
            updateEmbossFilter();
            filterListener.onFilterUpdated();
        }
    }

    private void applySketch(){
        if (sketchFilter == null) {
            getFilter(FilterCreater.FilterType.SKETCH);
            pushFilter(sketchFilter);
        } else {
            updateSketchFilter();
            filterListener.onFilterUpdated();
        }
    }

    private void applyOil(){
        if (oilFilter == null) {
            getFilter(FilterCreater.FilterType.OIL);
            pushFilter(oilFilter);
        } else {
            updateOilRadius();
            filterListener.onFilterUpdated();
        }
    }

    private void applyWater(){
        // Like toon, the strength is fixed at construction, so every drag builds and pushes a new
        // DistanceFilterGroup.
        waterFilter = new DistanceFilterGroup(waterLevel/100f);
        pushFilter(waterFilter);
    }

    private void applyDrama(){
        // Always uses the NORMAL_SPLASH mode, with strength dramaLevel / 100. A new instance is
        // pushed on every drag.
        dramaFilter = new DramaFilter(DramaFilter.Mode.NORMAL_SPLASH,dramaLevel/100f);
        pushFilter(dramaFilter);
    }

    //region Sliders

    private View createSingleSliderPanel(final int sliderType, final int data) {
        // Builds a panel with one NORMAL slider, used for the gray, black-and-white, slate and
        // poster tools. The slider has no inline label, and the title comes from getSliderLabel.
        Enums.SliderType type = Enums.SliderType.NORMAL;


        ArrayList<View> viewList = new ArrayList<View>(1);
        View view = SliderFactory.createSliderByType(context, type, sliderType, this,
                "", data);
        viewList.add(view);

        panel = new SliderBoxView(context, fragment);
        panel.setPaddingVertical(Utils.dpToPixelsApp(6));
        panel.configure(getSliderLabel(sliderType), viewList, sliderListener);
        if (showExtras) {
            panel.hideCancelButton();
        }
        if (showToggle) {
            panel.setNotifyEditor(showToggle);
        }
        return panel.getPopulatedView();
    }
//endregion

    //region slider callback
    @Override
    public void onSliderDragged(Enums.SliderType type, int sliderType, int value) {
        // sliderType is the Sliders ordinal given to SliderFactory when the slider was built.
        // Indexing values() with a number outside the enum throws ArrayIndexOutOfBoundsException.
        // Each case stores the value first, because the apply methods read the fields rather than
        // the argument.
        Sliders slider = Sliders.values()[sliderType];
        switch (slider) {
            case BNW:
                bnwLevel = value;
                applyBnw();
                break;
            case GRAY:
                grayLevel = value;
                applyGray();
                break;
            case COLOR:
                colorLevel = value;
                applyColor();
                break;
            case SLATE:
                slateLevel = value;
                applySlate();
                break;
            case POSTER:
                posterLevel = value;
                applyPoster();
                break;
            case WATER:
                waterLevel = value;
                applyWater();
                break;
            case OIL:
                oilLevel = value;
                applyOil();
                break;
            case TOON:
                toonLevel = value;
                applyToon();
                break;
            case DRAMA:
                dramaLevel = value;
                applyDrama();
                break;
            case BLUR:
                blurLevel = value;
                applyBlur();
                break;
            case SKETCH:
                sketchLevel = value;
                applySketch();
                break;
            case EMBOSS:
                embossLevel = value;
                applyEmboss();
                break;
            // Exposure, contrast and brightness all go to applyLight, which re-sends all three
            // values to the one ExposureFilter.
            case EXPOSURE:
                exposure = value;
                applyLight();
                break;
            case CONTRAST:
                contrast = value;
                applyLight();
                break;
            case BRIGHTNESS:
                brightness = value;
                applyLight();
                break;
            // Shadow, gamma and highlight all rebuild the tone values. A shadow change can also
            // move levelMin, and a highlight change can move levelMax.
            case SHADOW:
                shadows = value;
                applyTone();
                break;
            case GAMMA:
                gamma = value;
                applyTone();
                break;
            case HIGHLIGHT:
                highlights = value;
                applyTone();
                break;
            case HUE:
                hue = value;
                applyHue();
                break;
            case SATURATION:
                saturation = value;
                applyHue();
                break;
            case INTENSITY:
                intensity = value;
                applyHue();
                break;
            case TEMPERATURE:
                temperature = value;
                applyWarmth();
                break;
            case TINT:
                tint = value;
                applyWarmth();
                break;
            case RED:
                red = value;
                applyRgb();
                break;
            case GREEN:
                green = value;
                applyRgb();
                break;
            case BLUE:
                blue = value;
                applyRgb();
                break;
            // Only records the value, which showPanel passes back when it rebuilds the motion
            // panel. No filter is applied.
            case MOTION:
                motionLevel = value;
                break;
            case HAIRSHADES:
                hairShades = value;
                applyHairShades();
                break;
            case DOODLE_SIZE:
                break;
            case DOODLE_TRANSPARENCY:
                break;
        }
    }

    @Override
    public void onSliderReleased(Enums.SliderType type, int sliderType) {
    }

    @Override
    public void onSliderValueChanged(Enums.SliderType type, int sliderType) {

    }


    /**
     * -1 marks sliders that have no title. The adjustment sliders and every constant not in the
     * switch, such as MOTION, HAIRSHADES and the doodle sliders, return an empty string.
     */
    private String getSliderLabel(final int sliderType) {
        int id = -1;
        switch (Sliders.values()[sliderType]) {
            case EXPOSURE: break;
            case CONTRAST: break;
            case BRIGHTNESS: break;
            case SHADOW: break;
            case GAMMA: break;
            case HIGHLIGHT: break;
            case HUE: break;
            case HUE_RED: break;
            case HUE_WHITE: break;
            case SATURATION: break;
            case INTENSITY: break;
            case TEMPERATURE: break;
            case TINT: break;
            case RED: break;
            case GREEN: break;
            case BLUE: break;
            case GRAY:
                id = R.string.string_gray;
                break;
            case BNW:
                id = R.string.string_filter_bnw;
                break;
            case COLOR:
                id = R.string.string_brush_color;
                break;
            case SLATE:
                id = R.string.string_slate;
                break;
            case POSTER:
                id = R.string.string_poster;
                break;
            case WATER:
                id = R.string.string_artistic_water;
                break;
            case OIL:
                id = R.string.string_artistic_oil;
                break;
            case TOON:
                id = R.string.string_toon;
                break;
            case DRAMA:
                id = R.string.ga_bnw_drama;
                break;
            case BLUR:
                id = R.string.string_blurr;
                break;
            case SKETCH:
                id = R.string.string_sketch;
                break;
            case EMBOSS:
                id = R.string.string_emboss;
                break;
        }

        return id != -1 ? context.getString(id) : "";
    }
//endregion

    public void showPanel(FilterCreater.FilterType type, boolean showExtras, boolean showToggle) {
        // Clears the container, records the flags, builds the panel for the given type and shows
        // it with the bottom panel animation. A type with no case leaves the container empty and
        // skips the animation.
        fragment.getPanelContainer().removeAllViews();
        // The flags must be stored before the switch, because every builder reads them while it
        // configures its panel.
        this.showExtras = showExtras;
        this.showToggle = showToggle;

        View view = null;

        switch (type) {
            case HAIR_SHADES:
                view = createHairShadesPanel();
                break;
            case BRUSH_LIGHT:
                view = createLightPanel();
                break;
            case BRUSH_TONE:
                view = createTonePanel();
                break;
            case BRUSH_HUE:
                view = createHuePanel();
                break;
            case BRUSH_RGB:
                view = createRgbPanel();
                break;
            case BRUSH_WARMTH:
                view = createWarmthPanel();
                break;
            case GRAY:
                // Each single-slider case passes its stored level, so the slider reopens at the
                // last dragged value.
                view = createSingleSliderPanel(Sliders.GRAY.ordinal(), grayLevel);
                break;
            case bnw:
                view = createSingleSliderPanel(Sliders.BNW.ordinal(), bnwLevel);
                break;
            case COLOR:
                view = createColorPanel(Sliders.COLOR.ordinal(), colorLevel);
                break;
            case SLATE:
                view = createSingleSliderPanel(Sliders.SLATE.ordinal(), slateLevel);
                break;
            case POSTER:
                view = createSingleSliderPanel(Sliders.POSTER.ordinal(), posterLevel);
                break;
            case WATER:
                view = createTouchupPanel(Sliders.WATER.ordinal(), waterLevel);
                break;
            case OIL:
                view = createTouchupPanel(Sliders.OIL.ordinal(), oilLevel);
                break;
            case TOON:
                view = createTouchupPanel(Sliders.TOON.ordinal(), toonLevel);
                break;
            case drama:
                view = createTouchupPanel(Sliders.DRAMA.ordinal(), dramaLevel);
                break;
            case BLUR:
                view = createTouchupPanel(Sliders.BLUR.ordinal(), blurLevel);
                break;
            case SKETCH:
                view = createTouchupPanel(Sliders.SKETCH.ordinal(), sketchLevel);
                break;
            // MOTION gets a touchup panel, but its drags only update motionLevel.
            case MOTION:
                view = createTouchupPanel(Sliders.MOTION.ordinal(), motionLevel);
                break;
            case EMBOSS:
                view = createTouchupPanel(Sliders.EMBOSS.ordinal(), embossLevel);
                break;
            case DOODLE_SIZE:
                view = createDoodlePanel();
                break;
        }

        // view stays null only when no case matched. In that case nothing is added and the
        // container stays as cleared above.
        if (view != null) {
            fragment.getPanelContainer().removeAllViews();
            fragment.getPanelContainer().addView(view);
            ViewAnimations.showBottomPanel(fragment);
        }
    }

    /**
     * Returns the filter for a type and stores it in its field, which the apply methods read right
     * after calling. The brush filters, hair, tone, hue, RGB and warmth, get their parameters only
     * when first built. Gray, black-and-white, colour, slate, poster, oil, sketch and emboss are
     * built once but refreshed on every call. Water, toon, drama and blur are rebuilt on every
     * call.
     */
    public GPUImageFilter getFilter(FilterCreater.FilterType type) {

        switch (type) {

            // The first overlay alpha is fixed at 0.5, which matches the hairShades default of 50.
            // Later changes use hairShades / 100 through updateHairFilter.
            case HAIR_SHADES:
                if (hairShadesFilter == null) {
                    hairShadesFilter = new ColorOverlayFilter();
                    int initialShades = hairColors[hairColorIndex];
                    float [] colorArray = new float[]{ Color.red(initialShades)/255f, Color.green(initialShades)/255f,
                            Color.blue(initialShades)/255f, 0.5f};
                    hairShadesFilter.setColor(colorArray);
                }
                return hairShadesFilter;
            case BRUSH_LIGHT:
                if (lightFilter == null) {
                    lightFilter = new ExposureFilter();
                    lightFilter.setExposure(getExposure());
                    lightFilter.setBrightness(getBrightness());
                    lightFilter.setContrast(getContrast());
                }
                return lightFilter;
            case BRUSH_TONE:
                // Both inner filters are kept in their own fields so applyTone can change them
                // later without going through the group.
                if (toneGroup == null) {
                    toneGroup = new GPUImageFilterGroup();
                    if (highlightShadowFilter == null) {
                        highlightShadowFilter = new GPUImageHighlightShadowFilter();
                    }
                    if (levelsFilter == null) {
                        levelsFilter = new GPUImageLevelsFilter();
                    }

                    // These two getters write levelMin and levelMax, which setMin reads on the
                    // next line. The highlight-shadow filter is added before the levels filter,
                    // and that order sets the order of the group.
                    highlightShadowFilter.setShadows(getShadowValue());
                    highlightShadowFilter.setHighlights(getHighlightValue());
                    levelsFilter.setMin(levelMin, getGamma(), levelMax, levelMinOut, levelMaxOut);
                    toneGroup.addFilter(highlightShadowFilter);
                    toneGroup.addFilter(levelsFilter);
                }
                return toneGroup;
            case BRUSH_HUE:
                if (hueFilter == null) {
                    hueFilter = new BrushHueFilter();
                    hueFilter.setHue(getHueRange());
                    hueFilter.setSaturation(getSaturationValue());
                    hueFilter.setIntensity(getIntensityValue());
                }
                return hueFilter;
            case BRUSH_RGB:
                if (toneCurveFilter == null) {
                    updateCurvePoints();
                    toneCurveFilter = new GPUImageToneCurveFilter();
                    toneCurveFilter.setRedControlPoints(redCurve);
                    toneCurveFilter.setGreenControlPoints(greenCurve);
                    toneCurveFilter.setBlueControlPoints(blueCurve);
                }
                return toneCurveFilter;
            case BRUSH_WARMTH:
                if (whiteBalanceFilter == null) {
                    whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
                    whiteBalanceFilter.setTemperature(getTemperatureKelvin());
                    whiteBalanceFilter.setTint(getTintValue());
                }
                return whiteBalanceFilter;
            // This case and the ones after it, apart from water, toon, drama and blur, refresh
            // their parameters on every call. As a result, getFilter always returns them with the
            // current slider values.
            case GRAY:
                if (grayFilter == null) {
                    grayFilter = new GrayFilter();
                }
                grayFilter.setContrast(getGrayContrast());
                return grayFilter;
            // The bnw and SLATE cases return the same CartoonShadeFilter. The settings it carries
            // depend on which case ran last.
            case bnw:
                if (bnwFilter == null) {
                    bnwFilter = new CartoonShadeFilter();
                }
                updateBnwFilter();
                return bnwFilter;
            case COLOR:
                if (colorFilter == null) {
                    colorFilter = new ColorOverlayFilter();
                }
                updateColorFilter();
                return colorFilter;
            case SLATE:
                if (bnwFilter == null) {
                    bnwFilter = new  CartoonShadeFilter();
                }
                updateSlateFilter();
                return bnwFilter;
            case POSTER:
                if (posterFilter == null) {
                    posterFilter = new GPUImagePosterizeFilter();
                }
                updatePosterFilter();
                return posterFilter;
            case WATER:
                // The assignment expression both stores and returns the new group. A previously
                // returned instance is no longer held here.
                return  waterFilter = new DistanceFilterGroup(waterLevel/100f);
            case OIL:
                if (oilFilter == null) {
                    oilFilter = new GPUImageKuwaharaFilter();
                }
                updateOilRadius();
                return oilFilter;

            case TOON:
                return toonFilter = new SubtractSketchFilterGroup(toonLevel/100f);
            case drama:
                return dramaFilter = new DramaFilter(DramaFilter.Mode.NORMAL_SPLASH,dramaLevel/100f);
            // A new BlurFilter is built on every call, with its radius set by updateBlurFilter
            // before it is returned.
            case BLUR:
                blurFilter = new BlurFilter();
                updateBlurFilter();
                return blurFilter;
            case SKETCH:
                if (sketchFilter == null) {
                    sketchFilter = new GPUImageSobelThresholdFilter();
                }
                updateSketchFilter();
                return sketchFilter;
            case EMBOSS:
                if (embossFilter == null) {
                    embossFilter = new GPUImageEmbossFilter();
                }
                updateEmbossFilter();
                return embossFilter;
        }
        // Reached for types with no case, such as MOTION and DOODLE_SIZE, so callers can get null.
        return null;
    }

    /**
     * Ordinals of these constants serve as the integer slider ids passed through SliderFactory.
     * onSliderDragged and getSliderLabel turn them back with values(), so the order must match
     * whatever built the sliders.
     */
    public enum Sliders {
        EXPOSURE, CONTRAST, BRIGHTNESS, SHADOW, GAMMA, HIGHLIGHT,
        HUE, HUE_RED, HUE_WHITE, SATURATION, INTENSITY,
        TEMPERATURE, TINT, RED, GREEN, BLUE,
        GRAY, BNW, COLOR, SLATE, POSTER, WATER, OIL, TOON, DRAMA,
        BLUR, MOTION, SKETCH, EMBOSS,HAIRSHADES, DOODLE_SIZE,
        DOODLE_TRANSPARENCY
    }

    /**
     * setGroupFilter receives a filter object to install. onFilterUpdated signals that an already
     * installed filter had its parameters changed in place.
     */
    public interface FilterListener {
        void setGroupFilter(GPUImageFilter filter);

        void onFilterUpdated();
    }

    /**
     * An inner class, so the hair adapter can read its private views directly. It looks up the
     * child views of view_mini_filter_brush_circle once, so binds reuse them without searching
     * again.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView filterImage;
        private View backgroundView;
        private ImageView sliderImage;
        private ImageView transparentBackground;
        private TextView titleView;
        public FilterViewHolder(View itemView) {
            super(itemView);
                filterImage = (ImageView)itemView.findViewById(R.id.imgFilter);
                backgroundView = itemView.findViewById(R.id.viewBg);
                sliderImage = (ImageView)itemView.findViewById(R.id.imgSlider);
                transparentBackground = (ImageView)itemView.findViewById(R.id.viewBgTransparent);
                titleView = (TextView)itemView.findViewById(R.id.titleFilter);
        }
    }
}
