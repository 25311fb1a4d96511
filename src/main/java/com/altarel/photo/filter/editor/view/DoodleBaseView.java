/*
 * Runs the doodle tool: a strip of doodle styles, an AddDoodleView drawn over the photo, and a
 * per-style panel of sliders and colours backed by a second preview doodle view. Tapping a new
 * style switches the brush and restores the default settings. Tapping the selected style again
 * builds the slider panel and opens the preview, and the panel's reset or release callback copies
 * the preview's settings back onto the main doodle view. When the result is asked for, the doodle
 * bitmap is scaled to the source and blended over it through a GPU two-input filter. setBitmap and
 * setGPUImageView must come before getOverlappingView, which creates the doodle view, and
 * getOverlappingView must come before getPopulatedView, which configures that view.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.utils.UniqueColorList;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.SliderFactory;
import com.altarel.photo.filter.editor.util.Utils;

import app.callback.BitmapCallback;
import app.callback.ClearCallback;
import app.callback.ColorIndexListener;
import app.callback.EndCallback;
import app.callback.LoadCallback;
import app.callback.SliderCallback;
import app.callback.StateCallback;
import app.callback.ViewHolderAdapter;
import app.gpu.effect.FilterRenderer;
import app.editor.options.BrushOptionsView;
import animation.ViewAnimations;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageCombineDoodleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class DoodleBaseView extends BaseToolView2 implements ViewHolderAdapter<FilterViewHolder>,
    EndCallback, LoadCallback, ClearCallback, StateCallback, SliderCallback {

    /**
     * Rebuilt by getSliderInformation on each opening of the options. It is set to null for any
     * style that has no panel.
     */
    private ArrayList<View> sliderViews;
    /**
     * Holds the style to return to when zoom is turned off, because toggleZoom clears filterType
     * while zoomed.
     */
    private FilterCreater.FilterType previousFilterType;
    /**
     * Id of the duo-colour button tapped last; applySelectedColor uses it to pick whether the
     * first or second colour changes.
     */
    private int selectedColorViewId = R.id.firstColor;
    /**
     * The fragment's options container. It is fetched in showOptionsPanel, and the panel's reset
     * and release callbacks hide it, so it must be set before either callback runs.
     */
    private LinearLayout optionsContainer;
    /**
     * bitmap is the full-size source used for the final render; previewBitmap is a scaled copy
     * used only for the style thumbnails.
     */
    private Bitmap bitmap, previewBitmap;
    /**
     * touchMode stays unset until toggleZoom runs; defaultTouchMode is brush and is restored when
     * zoom is left.
     */
    private TouchMode touchMode, defaultTouchMode;
    private View duoColorView;
    private FilterListView filterListView;
    private LinearLayout toolsLayout;
    private FilterCreater.FilterType filterType;
    private GPUImageView gpuImageView;
    /**
     * Default stroke settings. resetDoodleSettings and showOptionsPanel push them into the doodle
     * views; sliders never write back to them, but doodleColor, firstColor and secondColor are
     * updated by colour commits and picks.
     */
    private int doodleSize, doodleTransparency, distanceShape, blurRadius, doodleColor, pathInterval1, pathInterval2, pathInterval3,
        pathInterval4, firstColor, secondColor;
    private AddDoodleView doodleView;
    private Filters filterList;
    /**
     * Last dragged slider positions as fractions, value / 100. Indexes 2 and 3 are read back as
     * the initial thickness and gap for DOODLE_STYLE5.
     */
    private float[] sliderRatios;
    /**
     * Built in getSliderInformation; commitPreviewColor reads the chosen colour from it.
     */
    private BrushOptionsView sliderPanel;
    /**
     * Null until showOptionsPanel inflates the preview layout, which is why the slider and colour
     * code checks it before use.
     */
    private AddDoodleView previewDoodleView;

    public DoodleBaseView(Context context, final ToolFragment toolFragment) {
        super(context, toolFragment);

        defaultTouchMode = TouchMode.TOUCH_BRUSH;
        doodleSize = 10;
        doodleTransparency = 100;
        distanceShape = 40;
        doodleColor = Color.argb(255, 255, 255, 255);
        firstColor = Color.argb(255, 255, 0, 0);
        secondColor = Color.argb(255, 0, 255, 0);
        blurRadius = 40;
        pathInterval1 = 40;
        pathInterval2 = 10;
        pathInterval3 = 100;
        pathInterval4 = 66;
        // Both start on the same style, so leaving zoom before any style change returns to
        // DOODLE_STYLE1.
        previousFilterType = filterType = FilterCreater.FilterType.DOODLE_STYLE1;
        sliderRatios = new float[4];
        sliderPanel = null;
        previewDoodleView = null;
    }

    /**
     * Builds the slider panel for the current style and shows it in the fragment's bottom
     * container. Each slider gets a SliderPositions value as its category, which onSliderDragged
     * switches on. Most sliders start from the doodle view's current values, and a few start from
     * fields.
     */
    private void getSliderInformation() {
        Resources resources = activity.getResources();
        String title = "";
        sliderViews = new ArrayList<>();
        switch (filterType) {
            case DOODLE_STYLE1:
                title = activity.getString(R.string.ga_doodle_style1);
                Enums.SliderType normal = Enums.SliderType.NORMAL;
                // Every style gets size and opacity as categories 0 and 1; the styles differ only
                // in what they add after these.
                sliderViews.add(SliderFactory.createSliderByType(activity, normal, SliderPositions.SIZE.getValue(), this, resources.getString(R.string.string_size), doodleView.getSize()));
                sliderViews.add(SliderFactory.createSliderByType(activity, normal, SliderPositions.OPACITY.getValue(), this, resources.getString(R.string.string_opacity), doodleView.getTransparency()));
                break;
            case DOODLE_STYLE2:
                title = activity.getString(R.string.ga_doodle_style2);
                Enums.SliderType normal1 = Enums.SliderType.NORMAL;
                sliderViews.add(SliderFactory.createSliderByType(activity, normal1, SliderPositions.SIZE.getValue(), this, resources.getString(R.string.string_size), doodleView.getSize()));
                sliderViews.add(SliderFactory.createSliderByType(activity, normal1, SliderPositions.OPACITY.getValue(), this, resources.getString(R.string.string_opacity), doodleView.getTransparency()));
                break;
            case DOODLE_STYLE6:
                title = activity.getString(R.string.ga_doodle_style6);
                sliderViews.add(SliderFactory.createSliderByType(activity, Enums.SliderType.NORMAL, SliderPositions.SIZE.getValue(), this, resources.getString(R.string.string_size), doodleView.getSize()));
                sliderViews.add(SliderFactory.createSliderByType(activity, Enums.SliderType.NORMAL, SliderPositions.OPACITY.getValue(), this, resources.getString(R.string.string_opacity), doodleView.getTransparency()));
                // For DOODLE_STYLE6, the THICKNESS slider (category 3, labelled gap) drives path
                // interval 3. The GAP slider (category 4, labelled subgap) drives interval 4 and
                // starts from the field, not from the view.
                sliderViews.add(SliderFactory.createSliderByType(activity, Enums.SliderType.NORMAL, SliderPositions.THICKNESS.getValue(), this, resources.getString(R.string.string_gap), (int) doodleView.getPathInterval3()));
                sliderViews.add(SliderFactory.createSliderByType(activity, Enums.SliderType.NORMAL, SliderPositions.GAP.getValue(), this, resources.getString(R.string.string_subgap), pathInterval4));
                break;
            case DOODLE_STYLE8:
                title = activity.getString(R.string.ga_doodle_style8);
                sliderViews.add(SliderFactory.createSliderByType(activity, Enums.SliderType.NORMAL, SliderPositions.SIZE.getValue(), this, resources.getString(R.string.string_size), doodleView.getSize()));
                sliderViews.add(SliderFactory.createSliderByType(activity, Enums.SliderType.NORMAL, SliderPositions.OPACITY.getValue(), this, resources.getString(R.string.string_opacity), doodleView.getTransparency()));
                // DOODLE_STYLE8 adds the two-colour selector row in place of a third slider, and
                // the colour scroller is hidden further down.
                sliderViews.add(createDuoColorView());
                break;
            case DOODLE_STYLE3:
                title = activity.getString(R.string.ga_doodle_style3);
                Enums.SliderType normal2 = Enums.SliderType.NORMAL;
                sliderViews.add(SliderFactory.createSliderByType(activity, normal2, SliderPositions.SIZE.getValue(), this, resources.getString(R.string.string_size), doodleView.getSize()));
                sliderViews.add(SliderFactory.createSliderByType(activity, normal2, SliderPositions.OPACITY.getValue(), this, resources.getString(R.string.string_opacity), doodleView.getTransparency()));
                // The blur slider uses category 2 and starts from the blurRadius field, 40 by
                // default.
                sliderViews.add(SliderFactory.createSliderByType(activity, normal2, SliderPositions.BLUR.getValue(), this, resources.getString(R.string.string_blurr), blurRadius));
                break;
            case DOODLE_STYLE4:
                title = activity.getString(R.string.ga_doodle_style4);
                Enums.SliderType normal4 = Enums.SliderType.NORMAL;
                sliderViews.add(SliderFactory.createSliderByType(activity, normal4, SliderPositions.SIZE.getValue(), this, resources.getString(R.string.string_size), doodleView.getSize()));
                sliderViews.add(SliderFactory.createSliderByType(activity, normal4, SliderPositions.OPACITY.getValue(), this, resources.getString(R.string.string_opacity), doodleView.getTransparency()));
                break;
            case DOODLE_STYLE5: {
                title = activity.getString(R.string.ga_doodle_style5);
                Enums.SliderType normal5 = Enums.SliderType.NORMAL;
                sliderViews.add(SliderFactory.createSliderByType(activity, normal5, SliderPositions.SIZE.getValue(), this, resources.getString(R.string.string_size), doodleView.getSize()));
                sliderViews.add(SliderFactory.createSliderByType(activity, normal5, SliderPositions.OPACITY.getValue(), this, resources.getString(R.string.string_opacity), doodleView.getTransparency()));
                // DOODLE_STYLE5 starts these from the stored ratios, so a stored 0.66 shows as 66.
                sliderViews.add(SliderFactory.createSliderByType(activity, normal5, SliderPositions.THICKNESS.getValue(), this, resources.getString(R.string.string_thickness), (int) (sliderRatios[2] * 100f)));
                sliderViews.add(SliderFactory.createSliderByType(activity, normal5, SliderPositions.GAP.getValue(), this, resources.getString(R.string.string_gap), (int) (sliderRatios[3] * 100f)));
                break;
            }
            case DOODLE_STYLE7:
                title = activity.getString(R.string.ga_doodle_style7);
                Enums.SliderType normal6 = Enums.SliderType.NORMAL;
                sliderViews.add(SliderFactory.createSliderByType(activity, normal6, SliderPositions.SIZE.getValue(), this, resources.getString(R.string.string_size), doodleView.getSize()));
                sliderViews.add(SliderFactory.createSliderByType(activity, normal6, SliderPositions.OPACITY.getValue(), this, resources.getString(R.string.string_opacity), doodleView.getTransparency()));
                break;
            case DOODLE_TRIANGLE:
                title = activity.getString(R.string.ga_doodle_triangle);
                Enums.SliderType normal3 = Enums.SliderType.NORMAL;
                sliderViews.add(SliderFactory.createSliderByType(activity, normal3, SliderPositions.SIZE.getValue(), this, resources.getString(R.string.string_size), doodleView.getSize()));
                sliderViews.add(SliderFactory.createSliderByType(activity, normal3, SliderPositions.OPACITY.getValue(), this, resources.getString(R.string.string_opacity), doodleView.getTransparency()));
                // The shape styles add a distance slider (category 5) that sets the spacing
                // between stamped shapes.
                sliderViews.add(SliderFactory.createSliderByType(activity, normal3, SliderPositions.DISTANCE.getValue(), this, resources.getString(R.string.doodle_distance), (int) doodleView.getDistanceShape()));
                break;
            case DOODLE_RECTANGLE:
                title = activity.getString(R.string.ga_doodle_rectangle);
                Enums.SliderType normal7 = Enums.SliderType.NORMAL;
                sliderViews.add(SliderFactory.createSliderByType(activity, normal7, SliderPositions.SIZE.getValue(), this, resources.getString(R.string.string_size), doodleView.getSize()));
                sliderViews.add(SliderFactory.createSliderByType(activity, normal7, SliderPositions.OPACITY.getValue(), this, resources.getString(R.string.string_opacity), doodleView.getTransparency()));
                sliderViews.add(SliderFactory.createSliderByType(activity, normal7, SliderPositions.DISTANCE.getValue(), this, resources.getString(R.string.doodle_distance), (int) doodleView.getDistanceShape()));
                break;
            case DOODLE_CIRCLE:
                title = activity.getString(R.string.ga_doodle_circle);
                Enums.SliderType normal8 = Enums.SliderType.NORMAL;

                sliderViews.add(SliderFactory.createSliderByType(activity, normal8, SliderPositions.SIZE.getValue(), this, resources.getString(R.string.string_size), doodleView.getSize()));
                sliderViews.add(SliderFactory.createSliderByType(activity, normal8, SliderPositions.OPACITY.getValue(), this, resources.getString(R.string.string_opacity), doodleView.getTransparency()));
                sliderViews.add(SliderFactory.createSliderByType(activity, normal8, SliderPositions.DISTANCE.getValue(), this, resources.getString(R.string.doodle_distance), (int) doodleView.getDistanceShape()));
                break;
            case DOODLE_HEART:
                title = activity.getString(R.string.string_doodle_heart);
                normal8 = Enums.SliderType.NORMAL;

                sliderViews.add(SliderFactory.createSliderByType(activity, normal8, SliderPositions.SIZE.getValue(), this, resources.getString(R.string.string_size), doodleView.getSize()));
                sliderViews.add(SliderFactory.createSliderByType(activity, normal8, SliderPositions.OPACITY.getValue(), this, resources.getString(R.string.string_opacity), doodleView.getTransparency()));
                sliderViews.add(SliderFactory.createSliderByType(activity, normal8, SliderPositions.DISTANCE.getValue(), this, resources.getString(R.string.doodle_distance), (int) doodleView.getDistanceShape()));
                break;
            // Any style not listed gets no panel; the null list makes the method return before
            // touching the bottom container.
            default:
                sliderViews = null;
                break;
        }
        if (sliderViews == null) {
            return;
        }

        // Clears whatever an earlier tool or panel left in the bottom container before the new
        // panel is built.
        fragment.getBottomContainer().removeAllViews();
        // The panel is seeded with the doodle view's current colour, so its colour list opens on
        // the colour in use.
        sliderPanel = new BrushOptionsView(activity, fragment, doodleView.getSelectedColor());
        sliderPanel.reset();
        sliderPanel.setPadding(Utils.dpToPixelsApp(8));

        // Both callbacks copy every setting except the colour from the preview view back onto the
        // main view, re-enable drawing on it and rebuild its paint. They rely on previewDoodleView
        // and optionsContainer, which showOptionsPanel sets right after this method returns.
        sliderPanel.configure(title, sliderViews, new StateCallback() {
            @Override
            public void onReset() {
                // Reset throws away colour changes: it restores the committed doodleColor, undoing
                // any colour the list applied live.
                restorePreviewColor();
                optionsContainer.setVisibility(View.GONE);
                doodleView.setIsPreview(false);
                // Take the settings, except the colour, from the preview doodle view
                doodleView.setDoodleSize(previewDoodleView.getSize());
                doodleView.setDoodleColor(doodleColor);
                doodleView.setDoodleTransparency(previewDoodleView.getTransparency());
                doodleView.setDoodleDistanceShape((int) previewDoodleView.getDistanceShape());
                doodleView.setGaussianBlurRadius((int) previewDoodleView.getBlurRadius());
                doodleView.setPathInterval1((int) previewDoodleView.getPathInterval1());
                doodleView.setPathInterval2((int) previewDoodleView.getPathInterval2());
                doodleView.setPathInterval3((int) previewDoodleView.getPathInterval3());
                doodleView.setPathInterval4((int) previewDoodleView.getPathInterval4());
                doodleView.setDoodleFirstColor(previewDoodleView.getSelectedFirstColor());
                doodleView.setDoodleSecondColor(previewDoodleView.getSelectedSecondColor());
                doodleView.setIsDrawAllowable(true);
                doodleView.configurePaint();
            }

            @Override
            public void onRelease() {
                // Release stores the panel's colour as the committed doodleColor. The main view's
                // colour is then overwritten from the preview view on the next lines.
                commitPreviewColor();
                optionsContainer.setVisibility(View.GONE);
                doodleView.setIsPreview(false);
                doodleView.setDoodleSize(previewDoodleView.getSize());
                doodleView.setDoodleColor(previewDoodleView.getSelectedColor());
                doodleView.setDoodleTransparency(previewDoodleView.getTransparency());
                doodleView.setDoodleDistanceShape((int) previewDoodleView.getDistanceShape());
                doodleView.setGaussianBlurRadius((int) previewDoodleView.getBlurRadius());
                doodleView.setPathInterval1((int) previewDoodleView.getPathInterval1());
                doodleView.setPathInterval2((int) previewDoodleView.getPathInterval2());
                doodleView.setPathInterval3((int) previewDoodleView.getPathInterval3());
                doodleView.setPathInterval4((int) previewDoodleView.getPathInterval4());
                doodleView.setDoodleFirstColor(previewDoodleView.getSelectedFirstColor());
                doodleView.setDoodleSecondColor(previewDoodleView.getSelectedSecondColor());
                doodleView.setIsDrawAllowable(true);
                doodleView.configurePaint();
            }
        });

        final View view = sliderPanel.getPopulatedView();

        sliderPanel.setColorUpdatedListener(new FillColorPicker.ColorSelectListener() {
            @Override
            public void onColorSelected(final NamedKey namedColor) {
                // The colour arrives as a string that Color.parseColor reads; it is applied to
                // both views at once so the preview and the canvas match while the panel is open.
                int color = Color.parseColor(namedColor.value);
                doodleView.setIsPreview(false);
                previewDoodleView.setDoodleColor(color);
                doodleView.setDoodleColor(color);
            }
        });

        // getPopulatedView may return null; the panel is then not shown at all.
        if (view != null) {
            fragment.getBottomContainer().removeAllViews();
            fragment.getBottomContainer().addView(view);

            ViewAnimations.showBottomPanel(fragment);

            //The bottom view is hidden for the filter types below and shown for all others.
            if (filterType == FilterCreater.FilterType.DOODLE_STYLE1
                || filterType == FilterCreater.FilterType.DOODLE_STYLE2
                || filterType == FilterCreater.FilterType.DOODLE_STYLE4
                || filterType == FilterCreater.FilterType.DOODLE_STYLE7) {
                sliderPanel.setBottomViewVisible(false);
            } else {
                sliderPanel.setBottomViewVisible(true);
            }

            //For DOODLE_STYLE8, we do not need to show color scroller as we will use duoColor view
            if (filterType == FilterCreater.FilterType.DOODLE_STYLE8) {
                sliderPanel.setColorScrollerVisibility(false);
            } else {
                sliderPanel.setColorScrollerVisibility(true);
            }
        }
    }

    /**
     * Inflates the two-colour row only once and caches it. Later calls detach it from its old
     * parent, since a view can have only one parent and the new slider list will add it again.
     */
    private View createDuoColorView() {
        if (duoColorView == null) {
            duoColorView = inflater.inflate(R.layout.view_duo_color_select, null);
            duoColorView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDimensionPixelSize(R.dimen.dimen_40dp)));
            final TextView colorFirst = duoColorView.findViewById(R.id.firstColor);
            colorFirst.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording the tapped button's id before opening the picker is what routes
                    // the picked colour to the first or second colour.
                    selectedColorViewId = v.getId();
                    showColorPicker(doodleView.getSelectedFirstColor(), (TextView) v);
                }
            });
            TextView colorSecond = duoColorView.findViewById(R.id.secondColor);
            colorSecond.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColorViewId = v.getId();
                    showColorPicker(doodleView.getSelectedSecondColor(), (TextView) v);
                }
            });

            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, colorFirst, colorSecond);
            // The left button is rounded on its left corners and the right one on its right, so
            // the pair reads as one split control.
            styleColorButton(colorFirst, doodleView.getSelectedFirstColor(), true);
            styleColorButton(colorSecond, doodleView.getSelectedSecondColor(), false);

            // On the first build the preview view does not exist yet, because showOptionsPanel
            // runs after this; the preview then gets its colours from the fields instead.
            if (previewDoodleView != null) {
                previewDoodleView.setDoodleFirstColor(doodleView.getSelectedFirstColor());
                previewDoodleView.setDoodleSecondColor(doodleView.getSelectedSecondColor());
            }
        } else {
            if (duoColorView.getParent() != null) {
                ((ViewGroup) duoColorView.getParent()).removeView(duoColorView);
            }
        }

        return duoColorView;
    }

    /**
     * Loads the doodle styles before createMainView, which hands filterList to the list view, then
     * pushes the default settings onto the doodle view.
     */
    private void prepareFilter() {
        filterList = FilterCatalog.getDoodleFilters(activity);
        filterList.getItems();
        contentView = createMainView();
        resetDoodleSettings();
    }

    /**
     * Makes the panel's chosen colour the committed one, then hides the panel and brings the
     * editor toolbar back.
     */
    private void commitPreviewColor() {
        doodleColor = sliderPanel.getDoodleSelectedColor();
        doodleView.setDoodleColor(doodleColor);

        ViewAnimations.hideBottomPanel(fragment);
        ((EditorFragment) fragment).setToolbarVisible(true);
    }

    /**
     * Puts back the last committed colour, reversing any live colour preview, then hides the panel
     * and restores the toolbar.
     */
    private void restorePreviewColor() {
        doodleView.setDoodleColor(doodleColor);

        ViewAnimations.hideBottomPanel(fragment);
        ((EditorFragment) fragment).setToolbarVisible(true);
    }

    /**
     * Pushes the default field values onto the main view; it does nothing before
     * getOverlappingView has created that view. The first and second colours are not touched, so a
     * style change keeps them. Size and other slider values always return to the constructor
     * values, because sliders do not update the fields.
     */
    private void resetDoodleSettings() {
        if (doodleView != null) {
            doodleView.setIsPreview(false);
            doodleView.setDoodleSize(doodleSize);
            doodleView.setDoodleColor(doodleColor);
            doodleView.setDoodleTransparency(doodleTransparency);
            doodleView.setDoodleDistanceShape(distanceShape);
            doodleView.setGaussianBlurRadius(blurRadius);
            doodleView.setPathInterval1(pathInterval1);
            doodleView.setPathInterval2(pathInterval2);
            doodleView.setPathInterval3(pathInterval3);
            doodleView.setPathInterval4(pathInterval4);
        }
    }

    /**
     * Fills the fragment's options container with the preview layout. Drawing is turned on for the
     * preview view and off for the main view, so strokes go to the preview until the panel's reset
     * or release turns drawing back on for the main view.
     */
    private void showOptionsPanel() {
        View optionsView = inflater.inflate(R.layout.doodle_options_preview, null);

        LinearLayout imageOptions = optionsView.findViewById(R.id.imageOptions);
        optionsContainer = (LinearLayout) ((EditorFragment) fragment).getOptionsContainer();

        LinearLayout.LayoutParams optionsContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        optionsView.setLayoutParams(optionsContainerParams);

        optionsContainer.setVisibility(View.VISIBLE);

        previewDoodleView = optionsView.findViewById(R.id.addDoodleView);
        previewDoodleView.enablePreview();
        previewDoodleView.setIsDrawAllowable(true);
        doodleView.setIsDrawAllowable(false);
        previewDoodleView.setSubFilterType(filterType);
        // The preview starts from the field values, not from the main view, so its size and
        // intervals open at the defaults. The duo colours come from the fields that
        // applySelectedColor keeps.
        previewDoodleView.setDoodleColor(doodleColor);
        previewDoodleView.setDoodleFirstColor(firstColor);
        previewDoodleView.setDoodleSecondColor(secondColor);
        previewDoodleView.setDoodleSize(doodleSize);
        previewDoodleView.setDoodleTransparency(doodleTransparency);
        previewDoodleView.setDoodleDistanceShape(distanceShape);
        previewDoodleView.setGaussianBlurRadius(blurRadius);
        previewDoodleView.setPathInterval1(pathInterval1);
        previewDoodleView.setPathInterval2(pathInterval2);
        previewDoodleView.setPathInterval3(pathInterval3);
        previewDoodleView.setPathInterval4(pathInterval4);
        previewDoodleView.configurePaint();
        doodleView.configurePaint();
        doodleView.setSubFilterType(filterType);
        previewDoodleView.enablePreview();
        previewDoodleView.setIsDrawAllowable(true);
        doodleView.setIsDrawAllowable(false);

        // Replaces any earlier preview so only one preview view is live, then hides the toolbar
        // until commitPreviewColor or restorePreviewColor shows it again.
        optionsContainer.removeAllViews();
        optionsContainer.addView(optionsView);
        ((EditorFragment) fragment).setToolbarVisible(false);
    }

    /**
     * Gives a colour button a filled background with rounded outer corners only. With r of 8 dp in
     * pixels, the left button gets r on top-left and bottom-left and 0 elsewhere; the radii array
     * holds x and y pairs running clockwise from top-left.
     */
    private void styleColorButton(TextView button, int color, boolean isLeft) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        float r = Utils.dpToPixelsApp(8);
        if (isLeft) {
            gd.setCornerRadii(new float[]{r, r, 0, 0, 0, 0, r, r});
        } else {
            gd.setCornerRadii(new float[]{0, 0, r, r, r, r, 0, 0});
        }

        // setBackground exists only from API 16, so older devices take the deprecated call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackgroundDrawable(gd);
        } else {
            button.setBackground(gd);
        }
    }

    /**
     * Opens the full colour picker in the activity's frame container for one duo-colour button.
     * Both listeners apply the colour through updateColor, which relies on selectedColorViewId,
     * then restyle the button and update the matching colour on the preview.
     */
    private void showColorPicker(int initialColor, final TextView colorView) {
        FillColorPicker colorPicker = new FillColorPicker(activity);
        UniqueColorList paletteColors = new UniqueColorList();
        colorPicker.setScrollerVisible(false);
        colorPicker.setTemplates(paletteColors, new ArrayList<>());
        colorPicker.setContainer(((LightxActivity) activity).getFrameLayoutContainer());
        colorPicker.setLeadingItemsHidden(true);

        // The dismiss path applies the final colour and slides the picker out.
        colorPicker.setDismissListener(new ColorIndexListener() {
            @Override
            public void onColorPicked(int color) {
                updateColor(color);
                ViewAnimations.slideOut(((LightxActivity) activity).getFrameLayoutContainer());
                // setBackgroundColor is immediately replaced by the rounded drawable from
                // styleColorButton, so the corners survive.
                colorView.setBackgroundColor(color);
                styleColorButton(colorView, color, colorView.getId() == R.id.firstColor);
                if (colorView.getId() == R.id.firstColor) {
                    previewDoodleView.setDoodleFirstColor(color);
                } else {
                    previewDoodleView.setDoodleSecondColor(color);
                }
            }
        });

        // Through bind, colours are applied live while the user browses, without closing the
        // picker; initialColor preselects the button's current colour.
        colorPicker.showColorDialog(true, colorPicker.bind(new FillColorPicker.ColorSelectListener() {
            @Override
            public void onColorSelected(final NamedKey namedColor) {
                int color = Color.parseColor(namedColor.value);
                updateColor(color);
                colorView.setBackgroundColor(color);
                styleColorButton(colorView, color, colorView.getId() == R.id.firstColor);
                if (colorView.getId() == R.id.firstColor) {
                    previewDoodleView.setDoodleFirstColor(color);
                } else {
                    previewDoodleView.setDoodleSecondColor(color);
                }
            }
        }, initialColor));

        ViewAnimations.slideIn(((LightxActivity) activity).getFrameLayoutContainer());
    }

    /**
     * Left empty: all slider changes are handled while dragging.
     */
    @Override
    public void onSliderValueChanged(Enums.SliderType type, int value) {
    }

    /**
     * Applies a dragged slider value to the main view and, when open, the preview. category is the
     * SliderPositions value given to the slider, and value goes to the view unscaled, with value /
     * 100 kept as a ratio; for example 25 sets size 25 and stores 0.25.
     */
    @Override
    public void onSliderDragged(Enums.SliderType type, int category, int value) {
        switch (category) {
            case 0:
                sliderRatios[0] = value / 100f;
                doodleView.setDoodleSize(value);
                if (previewDoodleView != null) {
                    previewDoodleView.setDoodleSize(value);
                }
                break;
            case 1:
                sliderRatios[1] = value / 100f;
                doodleView.setDoodleTransparency(value);
                if (previewDoodleView != null) {
                    previewDoodleView.setDoodleTransparency(value);
                }
                break;
            case 2:
                sliderRatios[2] = value / 100f;
                doodleView.setGaussianBlurRadius(value);
                if (previewDoodleView != null) {
                    previewDoodleView.setGaussianBlurRadius(value);
                }
                break;
            // Category 3 is the THICKNESS slider: DOODLE_STYLE6 maps it to path interval 3 and
            // every other style to interval 1. Like cases 4 and 5, it stores its ratio in index 3.
            case 3:
                if (filterType == FilterCreater.FilterType.DOODLE_STYLE6) {
                    sliderRatios[3] = value / 100f;
                    doodleView.setPathInterval3(value);
                    if (previewDoodleView != null) {
                        previewDoodleView.setPathInterval3(value);
                    }
                } else {
                    sliderRatios[3] = value / 100f;
                    doodleView.setPathInterval1(value);
                    if (previewDoodleView != null) {
                        previewDoodleView.setPathInterval1(value);
                    }
                }
                break;
            // Category 4 is the GAP slider: DOODLE_STYLE6 maps it to path interval 4 and other
            // styles to interval 2.
            case 4:
                if (filterType == FilterCreater.FilterType.DOODLE_STYLE6) {
                    sliderRatios[3] = value / 100f;
                    doodleView.setPathInterval4(value);
                    if (previewDoodleView != null) {
                        previewDoodleView.setPathInterval4(value);
                    }
                } else {
                    sliderRatios[3] = value / 100f;
                    doodleView.setPathInterval2(value);
                    if (previewDoodleView != null) {
                        previewDoodleView.setPathInterval2(value);
                    }
                }
                break;
            // Category 5 is the distance slider of the shape styles.
            case 5:
                sliderRatios[3] = value / 100f;
                doodleView.setDoodleDistanceShape(value);
                if (previewDoodleView != null) {
                    previewDoodleView.setDoodleDistanceShape(value);
                }
                break;
        }
    }

    @Override
    public void onSliderReleased(Enums.SliderType type, int category) {
    }

    /**
     * Used when this view itself is the state callback: the bottom container is slid out and
     * nothing else changes.
     */
    @Override
    public void onReset() {
        ViewAnimations.slideOut(fragment.getBottomContainer());
    }

    @Override
    public void onRelease() {
        ViewAnimations.slideOut(fragment.getBottomContainer());
    }

    @Override
    public boolean canApply() {
        return true;
    }

    /**
     * Switches the doodle view to its compare display. Before getOverlappingView there is no view,
     * and the call is skipped.
     */
    @Override
    public void resetFilter(GPUImageView gpuImageView) {
        if (doodleView != null)
            doodleView.showCompare();
    }

    /**
     * Updates the fragment's undo, apply and redo controls when the doodle view reports it has
     * finished.
     */
    @Override
    public void onEnd() {
        ((EditorFragment) fragment).updateUndoIcon(true);
        ((EditorFragment) fragment).setApplyEnabled(true);
        ((EditorFragment) fragment).setRedoState(false);
    }

    /**
     * Redoes one step on the doodle view, then updates the fragment's redo state and undo icon.
     */
    @Override
    public void onRedo() {
        doodleView.redo();
        ((EditorFragment) fragment).setRedoState(true);
        ((EditorFragment) fragment).updateUndoIcon(true);
    }

    public void updateColor(int color) {
        applySelectedColor(color);
    }

    /**
     * Changes the duo colour picked by the last tapped button on the main view and also keeps it
     * in the field, so the next preview opens with it.
     */
    public void applySelectedColor(int color) {
        if (selectedColorViewId == R.id.firstColor) {
            doodleView.setDoodleFirstColor(color);
            firstColor = color;
        } else {
            doodleView.setDoodleSecondColor(color);
            secondColor = color;
        }
    }

    /**
     * Entering zoom stores the style and clears filterType, so no list item matches it and none is
     * highlighted, and switches the doodle view to zoom touch. Leaving zoom restores the saved
     * style and brush touch.
     */
    @Override
    public void toggleZoom() {
        super.toggleZoom();
        if (getIsZoom()) {
            touchMode = TouchMode.TOUCH_ZOOM;
            doodleView.setTouchMode(touchMode);
            previousFilterType = filterType;
            filterType = null;
            filterListView.notifyDataChanged();
        } else {
            filterType = previousFilterType;
            touchMode = defaultTouchMode;
            doodleView.setTouchMode(TouchMode.TOUCH_BRUSH);
            filterListView.notifyDataChanged();
        }
    }

    @Override
    public void onClear() {
        ((EditorFragment) fragment).setApplyEnabled(true);
        ((EditorFragment) fragment).setRedoState(false);
        ((EditorFragment) fragment).updateUndoIcon(true);
    }

    /**
     * Calls undo on the doodle view, then turns on the fragment's undo controls and redo state.
     */
    @Override
    public void onTouchUp() {
        doodleView.undo();
        ((EditorFragment) fragment).setUndoControlsEnabled(true);
        ((EditorFragment) fragment).setRedoState(true);
    }

    /**
     * Creates a new doodle view on every call and wires it to the current GPU view and source
     * bitmap, so both must be set first. This class receives its touch, undo and redo callbacks.
     * The container, not the doodle view, is returned.
     */
    @Override
    public View getOverlappingView() {
        ((EditorFragment) fragment).setToolbarVisible(true);
        doodleView = new AddDoodleView(activity, null);
        doodleView.setGPUImageView(gpuImageView);
        doodleView.setBitmap(bitmap);
        doodleView.setFirstTouchListener(this);
        doodleView.setUndoCompleteListener(this);
        doodleView.setRedoCompleteListener(this);

        doodleView.setTouchMode(touchMode);
        addView(doodleView);

        return this;
    }

    /**
     * Builds the style strip and then configures the paint on the doodle view, which
     * getOverlappingView must already have created.
     */
    @Override
    public View getPopulatedView() {
        prepareFilter();
        doodleView.configurePaint();

        return contentView;
    }

    @Override
    public String getScreenName() {
        return activity.getResources().getString(R.string.ga_doodle);
    }

    @Override
    public void onLoaded() {
        ((EditorFragment) fragment).setRedoState(true);
        ((EditorFragment) fragment).updateUndoIcon(false);
        ((EditorFragment) fragment).setApplyEnabled(true);
    }

    /**
     * Re-applies the doodle when the tool is opened again, if a doodle view exists.
     */
    @Override
    public void onToolOpened() {
        super.onToolOpened();
        if (doodleView != null) {
            doodleView.applyDoodle();
        }
    }

    /**
     * Each list item's tag holds its Filters.Filter. Tapping a different style switches to it with
     * default settings; tapping the selected style again opens its slider panel and preview. For
     * example, with DOODLE_STYLE1 selected, a tap on DOODLE_STYLE3 switches styles and a second
     * tap on it opens three sliders.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        final Filters.Filter filter = (Filters.Filter) v.getTag();
        // While zoomed filterType is null, so any tap takes this branch and also leaves zoom.
        if (filter.getFilterType() != filterType) {
            filterType = filter.getFilterType();
            filterListView.notifyDataChanged();

            doodleView.setSubFilterType(filterType);
            resetDoodleSettings();
            doodleView.configurePaint();
            // Zoom is cleared here, and the fragment's zoom icon follows, so that the brush touch
            // mode set below takes effect.
            isZoom = false;
            ((EditorFragment) fragment).updateZoomIcon();
            doodleView.setTouchMode(TouchMode.TOUCH_BRUSH);
        } else {
            getSliderInformation();
            showOptionsPanel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Builds the 135 dp tall style strip. This class is the list's item adapter, so
     * createViewHolder and bindViewHolder below shape every item. Thumbnails come from
     * previewBitmap, so setBitmap has to run first.
     */
    protected View createMainView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            Utils.dpToPixelsWithContext(activity, 135));
        contentView = LayoutInflater.from(activity).inflate(R.layout.view_doodle, null);
        contentView.setLayoutParams(params);

        toolsLayout = contentView.findViewById(R.id.tools);

        filterListView = new FilterListView(activity, fragment);
        filterListView.setHandleSeekBarVisibility(false);
        filterListView.setFilterList(filterList);
        filterListView.setGPUImageView(gpuImageView);
        filterListView.setOnClickListener(this);
        filterListView.setIAddListItemView(this);
        View view = filterListView.createFilterView(previewBitmap);

        toolsLayout.addView(view);

        return contentView;
    }

    @Override
    public FilterViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Every item uses the same layout, matching getItemViewType's single type 0, and routes
        // its taps to onClick.
        View filterView = inflater.inflate(R.layout.view_mini_filter_doodle, parent, false);
        filterView.setOnClickListener(this);
        return new FilterViewHolder(activity, filterView);
    }

    @Override
    public int getItemViewType(int filterType) {
        return 0;
    }

    /**
     * Scales the doodle bitmap to the source size, sets it as the second input of a combine
     * filter, and renders it over the source bitmap. The render runs only when a listener is given
     * to receive it.
     */
    @Override
    public void setResultListener(BitmapCallback listener) {
        Bitmap doodleBitmap = doodleView.getDoodleBitmap();
        Bitmap scaledDoodleBitmap = BitmapHelper.scaleToFit(doodleBitmap, bitmap.getWidth(), bitmap.getHeight());
        GPUImageTwoInputFilter doodleFilter = new GPUImageCombineDoodleFilter();
        doodleFilter.setBitmap(scaledDoodleBitmap);
        if(listener != null)
            listener.onBitmapReady(FilterRenderer.getInstance().renderBitmap(doodleFilter, bitmap));
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Keeps the full-size source for the final render and a default-size copy for thumbnails.
        this.bitmap = bitmap;
        previewBitmap = BitmapHelper.scaleToDefaultSize(bitmap);
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
    }

    /**
     * Can be called before or after the children exist, so it forwards the GPU view to whichever
     * have been created; getOverlappingView and createMainView pick it up for children made later.
     */
    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;

        if (filterListView != null) {
            filterListView.setGPUImageView(gpuImageView);
        }

        if (doodleView != null) {
            doodleView.setGPUImageView(this.gpuImageView);
        }
    }

    /**
     * Lets the list view fill the item, then marks the selected style: a clear background, a blue
     * overlay and the slider icon that hints a second tap opens the options. Other items get a
     * faint white background. Titles are always hidden.
     */
    @Override
    public void bindViewHolder(int position, FilterViewHolder holder) {
        filterListView.bindViewHolder(position, holder);
        final Filters.Filter filter = (Filters.Filter) holder.itemView.getTag();

        if (filter == null || filter.getFilterType() == filterType) {
            holder.itemView.findViewById(R.id.viewBg).setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        } else {
            holder.itemView.findViewById(R.id.viewBg).setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_bg_white_alpha30));
        }

        holder.itemView.findViewById(R.id.titleFilter).setVisibility(View.GONE);

        if (filterType == filter.getFilterType()) {
            holder.itemView.findViewById(R.id.imgSlider).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.viewBgTransparent).setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_bg_blue_alpha_70_8dp));
        } else {
            holder.itemView.findViewById(R.id.viewBgTransparent).setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            holder.itemView.findViewById(R.id.imgSlider).setVisibility(View.GONE);
        }
    }

    /**
     * Opens the doodle tutorial each time the tool is restored.
     */
    @Override
    public void onRestore() {
        super.onRestore();

        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.DOODLE);
    }

    /**
     * Slider category ids. They are passed to SliderFactory when sliders are built and switched on
     * in onSliderDragged, so a change to any number must be matched in both places.
     */
    enum SliderPositions {
        SIZE(0),
        OPACITY(1),
        BLUR(2),
        THICKNESS(3),
        GAP(4),
        DISTANCE(5);

        private final int value;

        SliderPositions(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }
}
