/*
 * Lets the user style a shape drawn over the current working bitmap, then return it to the hosting
 * ShapeActivity. onCreateView builds a ShapeBrushView from the ShapeMetadata argument and sets up
 * the toolbar and a bottom menu with color, shadow and glow entries. Each menu clears
 * controlOptionsLayout and rebuilds it: the color menu shows one tab per brush style, while shadow
 * and glow show sliders with an on/off toggle. Sliders and color pickers write straight into
 * shapeView. The view's selected control button decides where a picked color goes, so it must be
 * set before a picker is built. Next or tick renders the shape asynchronously and returns its
 * metadata with RESULT_OK; back or cancel finishes with RESULT_CANCELED.
 */
package app.shape.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.callback.BitmapCallback;
import app.callback.LayerFilterCallback;
import app.callback.SliderCallback;
import app.editor.ui.BottomViewController;
import app.ui.CutoutActionBar;

import com.google.android.material.tabs.TabLayout;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.colorpicker.BaseSeekBar;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.models.ShapeMetadata;
import com.altarel.photo.filter.editor.shape.activities.ShapeActivity;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.utils.UniqueColorList;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.FillColorPicker;
import com.altarel.photo.filter.editor.view.ShapeBrushView;
import com.altarel.photo.filter.editor.view.ShapeCoachmarkView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

public class ShapeEditFragment extends ToolFragment implements View.OnTouchListener,View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Recreated on every onCreateView; the previous instance is removed from overlapLayout first
     * so only one shape view is shown.
     */
    private ShapeBrushView shapeView=null;
    private ShapeCoachmarkView coachMarkView;
    private ShapeActivity shapeActivity;
    private LinearLayout controlOptionsLayout;
    private LinearLayout overlapLayout;
    /**
     * Read from the arguments in onCreateView; each brush-style builder overwrites brushStyle, and
     * showMenu reads it back so reopening the color menu reselects the last chosen style.
     */
    private ShapeMetadata metadata;
    private LinearLayout bottomNavLayout;
    private FrameLayout colorMenuLayout;
    /**
     * Stops the bottom menu callback from rebuilding the panel when the already active menu is
     * reported again; setupBottomNavigation resets it to the color menu.
     */
    private Enum selectedMenuType=LayerEnums.FilterType.SHAPE_MENU_COLOR;
    /**
     * Set the first time the shadow menu opens, when the shadow is switched on; later visits keep
     * whatever state the user toggled. The glow flag below works the same way.
     */
    private boolean shadowInitialized = false;
    private boolean glowInitialized = false;

    /**
     * Building this view switches both metadata and shapeView to the radial gradient style as a
     * side effect, so only selecting its tab should create it; the picker is then built for that
     * style.
     */
    private View createRadialGradientView() {
        final LinearLayout rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        int p = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half);

        metadata.brushStyle = LayerEnums.ShapeBrushStyleType.BRUSH_COLOR_RADIAL_GRADIENT;
        shapeView.setBrushStyle(metadata.brushStyle);
        rootView.addView(createColorPicker(shapeView.getBrushStyle()));
        rootView.setGravity(Gravity.CENTER);
        return rootView;

    }

    /**
     * Maps a color-mode filter type to its brush style, for example SHAPE_COLOR_LINEAR to
     * BRUSH_COLOR_GRADIENT; any other type gives null, which the tab listener treats as "leave the
     * picker as it is".
     */
    private LayerEnums.ShapeBrushStyleType brushStyleFor(FilterCreater.FilterType m) {
        switch (m) {
            case SHAPE_COLOR_STANDARD:
                return LayerEnums.ShapeBrushStyleType.BRUSH_NORMAL;

            case SHAPE_COLOR_LINEAR:
                return LayerEnums.ShapeBrushStyleType.BRUSH_COLOR_GRADIENT;

            case SHAPE_COLOR_RADIAL:
                return LayerEnums.ShapeBrushStyleType.BRUSH_COLOR_RADIAL_GRADIENT;

            case SHAPE_COLOR_NEON:
                return LayerEnums.ShapeBrushStyleType.BRUSH_NEON;

        }
        return null;
    }

    /**
     * Style must be non-null, since switching on a null enum throws; a style outside the four
     * cases returns null. setupColorTabs casts the result to LinearLayout, so each builder's root
     * view must be one. Each builder also applies its style to the shape.
     */
    private View createBrushStyleView(LayerEnums.ShapeBrushStyleType style) {

        View view = null;
        switch(style) {
            case BRUSH_NORMAL:
                view = createNormalBrushView();
                break;
            case BRUSH_COLOR_GRADIENT:
                view = createGradientView();
                break;
            case BRUSH_COLOR_RADIAL_GRADIENT:
                view = createRadialGradientView();
                break;
            case BRUSH_NEON:
                view = createNeonView();
        }
        return view;
    }

    /**
     * Adds one tab per shape color filter, each tagged with its Filter, plus a FrameLayout holding
     * the style's picker, to controlOptionsLayout; the caller must clear that layout first. The
     * picker container is created once and refilled whenever another tab is picked.
     */
    private void setupColorTabs(LayerEnums.ShapeBrushStyleType selectedStyle) {
        LinearLayout tabRootView = (LinearLayout) inflater.inflate(R.layout.view_tab_layout, null);


        final TabLayout tabLayout = (TabLayout) tabRootView.findViewById(R.id.tabLayout);

        final ArrayList<Filters.Filter> shapeColorMode = FilterCatalog.getShapeColorFilters(activity).getItems();

        // Built before the tabs, so metadata and shapeView already carry selectedStyle when the
        // loop below compares against it.
        final LinearLayout colorPickerContainer = (LinearLayout) createBrushStyleView(selectedStyle);
        // Stays 0 if no filter maps to selectedStyle; if several map to it, the last matching
        // index wins.
        int selectedIndex=0;
        // populate the available tabs
        for (int i=0; i<shapeColorMode.size(); i++) {

            Filters.Filter currentFilter = shapeColorMode.get(i);
                tabLayout.addTab(tabLayout
                        .newTab()
                        .setCustomView(createCustomTabView(currentFilter.getName())).setTag(currentFilter));
            // For example, with selectedStyle BRUSH_NEON the tab whose filter type is
            // SHAPE_COLOR_NEON becomes the initial tab, and its type becomes the shape's control
            // button, overriding anything the builder set.
            if (selectedStyle == brushStyleFor(currentFilter.getFilterType())) {
                shapeView.setSelectedControlButton( currentFilter.getFilterType());
                selectedIndex=i;
            }


        }


        // Added after the tabs exist. TabLayout selects the first tab added on its own, so that
        // automatic selection never reaches this listener.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, tab.view);
                Filters.Filter f = (Filters.Filter) tab.getTag();
                // A tab without a Filter tag, or one whose type has no brush style, keeps the
                // current picker, but updateTabs still restyles the row.
                if (f!=null) {
                    LayerEnums.ShapeBrushStyleType brushStyle = brushStyleFor(f.getFilterType());
                    if (brushStyle!=null) {
                        // Set before the view is built, so the new picker routes colors by this
                        // type; the normal-brush builder then overrides it with SHAPE_COLOR_MODE.
                        shapeView.setSelectedControlButton(f.getFilterType());
                        colorPickerContainer.removeAllViews();
                        colorPickerContainer.addView(createBrushStyleView(brushStyle));
                    }
                }
                updateTabs(tab, tabLayout, shapeColorMode);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tab.view);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });




        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tabLayout);
        // When selectedIndex is 0 the tab is already selected, so this counts as a reselection and
        // onTabSelected does not run; hence updateTabs is called directly. For any other index
        // onTabSelected also runs, rebuilding the picker for the same style.
        tabLayout.getTabAt(selectedIndex).select();
        updateTabs(tabLayout.getTabAt(selectedIndex), tabLayout, shapeColorMode);

        int padding = activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half);
        colorPickerContainer.setPadding(0, padding, 0, 0);

        controlOptionsLayout.addView(tabRootView);

        // The outer frame fills its parent so the picker container gets the space left under the
        // tab row.
        FrameLayout outerContainer = new FrameLayout(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        outerContainer.setLayoutParams(layoutParams);
        outerContainer.addView(colorPickerContainer);
        outerContainer.setForegroundGravity(Gravity.CENTER);
        controlOptionsLayout.addView(outerContainer);

    }

    /**
     * Switches the shape to neon and reuses the shared brush-options layout: its slider controls
     * neon spread and starts at the current value. Only dragging applies changes, so the shape
     * updates live while the slider moves.
     */
    private View createNeonView() {

        metadata.brushStyle = LayerEnums.ShapeBrushStyleType.BRUSH_NEON;
        shapeView.setBrushStyle(metadata.brushStyle);

        final View view = inflater.inflate(R.layout.view_shape_brush_options, null);
        final TextView tvLabel = (TextView) view.findViewById(R.id.tvSeekBar);
        final LinearLayout colorScroller = (LinearLayout) view.findViewById(R.id.colorScroller);
        final BaseSeekBar seekBar = (BaseSeekBar) view.findViewById(R.id.seekBar);
        tvLabel.setText(R.string.string_intensity);
        seekBar.setPosition(1);
        seekBar.setProgress(shapeView.getNeonSpread());

        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvLabel);

        seekBar.setOnProgressUpdateListener(new SliderCallback() {
            @Override
            public void onSliderDragged(Enums.SliderType type, int seekBarPos, int progress) {
                shapeView.setNeonSpread(progress);
            }

            @Override
            public void onSliderValueChanged(Enums.SliderType type, int seekBarPos) {

            }

            @Override
            public void onSliderReleased(Enums.SliderType type, int seekbarPosition) {
            }

        });


        // Built after the style is set, so the picker's initial color comes from the neon brush
        // color unless a shadow or glow control is selected.
        colorScroller.addView(createColorPicker(shapeView.getBrushStyle()));

        return view;
    }

    /**
     * Same as the radial builder but for the linear gradient style; it has no slider, only the
     * color picker.
     */
    private View createGradientView() {

        metadata.brushStyle = LayerEnums.ShapeBrushStyleType.BRUSH_COLOR_GRADIENT;
        shapeView.setBrushStyle(metadata.brushStyle);

        final LinearLayout rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        int p = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half);
        rootView.setGravity(Gravity.CENTER);
        rootView.addView(createColorPicker(shapeView.getBrushStyle()));

        return rootView;
    }

    /**
     * Switches the shape to the normal brush and sets SHAPE_COLOR_MODE as the control button. The
     * slider adjusts opacity live while dragged and starts from the shape's current opacity.
     */
    private View createNormalBrushView() {

        metadata.brushStyle = LayerEnums.ShapeBrushStyleType.BRUSH_NORMAL;
        shapeView.setBrushStyle(metadata.brushStyle);
        shapeView.setSelectedControlButton(FilterCreater.FilterType.SHAPE_COLOR_MODE);
        final View view = inflater.inflate(R.layout.view_shape_brush_options, null);
        final TextView tvOpacity = (TextView) view.findViewById(R.id.tvSeekBar);
        final LinearLayout colorScroller = (LinearLayout) view.findViewById(R.id.colorScroller);
        final BaseSeekBar seekBar = (BaseSeekBar) view.findViewById(R.id.seekBar);

        tvOpacity.setText(R.string.string_opacity);
        seekBar.setPosition(1);
        seekBar.setProgress(shapeView.getOpacity());

        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvOpacity);

        seekBar.setOnProgressUpdateListener(new SliderCallback() {
            @Override
            public void onSliderDragged(Enums.SliderType type, int seekBarPos, int progress) {
                shapeView.setOpacity(progress);
            }

            @Override
            public void onSliderValueChanged(Enums.SliderType type, int seekBarPos) {

            }

            @Override
            public void onSliderReleased(Enums.SliderType type, int seekbarPosition) {
            }

        });


        colorScroller.addView(createColorPicker(shapeView.getBrushStyle()));

        return view;
    }

    /**
     * Builds a FillColorPicker with an empty template list and a hidden scroller, whose menu goes
     * into colorMenuLayout. Its initial color comes from the selected control button and the style
     * captured here. The style stays fixed for this picker, but the control button is read again
     * at each pick.
     */
    private View createColorPicker(LayerEnums.ShapeBrushStyleType style) {

        FillColorPicker colorPicker = new FillColorPicker(activity);
        UniqueColorList proTemplates = new UniqueColorList();
        colorPicker.setScrollerVisible(false);
        colorPicker.setTemplates(proTemplates, new ArrayList<>());
        colorPicker.setContainer(colorMenuLayout);
        // Kept when nothing below matches: with glow selected, or with shadow selected and a
        // non-normal style. As an ARGB int, -1 is opaque white.
        int initialColor = -1;
        switch (shapeView.getSelectedControlButton()) {

            case SHAPE_EFFECT_SHADOW:
                switch (style) {
                    case BRUSH_NORMAL:
                        initialColor = shapeView.getShadowColor();
                        break;
                }
                break;
            case SHAPE_EFFECT_GLOW:
                break;

            default:
                switch (style) {
                    case BRUSH_NORMAL:
                        initialColor = shapeView.getBrushColor();
                        break;
                    case BRUSH_COLOR_GRADIENT:
                        initialColor = shapeView.getGradientColor();
                        break;
                    case BRUSH_COLOR_RADIAL_GRADIENT:
                        initialColor = shapeView.getGradientColor();
                        break;
                    case BRUSH_NEON:
                        initialColor = shapeView.getNeonBrushColor();
                        break;

                }
                break;

        }
        View colorPickerVew = colorPicker.bind(new FillColorPicker.ColorSelectListener() {
            @Override
            public void onColorSelected(NamedKey selectedColor) {
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException on anything else.
                int colorInt = Color.parseColor(selectedColor.value);
                // In the shadow panel every pick becomes the shadow color whatever the style. In
                // the glow panel picks are ignored; otherwise the captured style chooses which
                // brush color changes.
                if (shapeView.getSelectedControlButton() == FilterCreater.FilterType.SHAPE_EFFECT_SHADOW) {
                    shapeView.setShadowColor(colorInt);
                } else if (shapeView.getSelectedControlButton() != FilterCreater.FilterType.SHAPE_EFFECT_GLOW) {
                    switch (style) {
                        case BRUSH_NORMAL:
                            shapeView.setBrushColor(colorInt);
                            break;
                        case BRUSH_COLOR_GRADIENT:
                            shapeView.setGradientColor(colorInt);
                            break;
                        case BRUSH_COLOR_RADIAL_GRADIENT:
                            shapeView.setGradientColor(colorInt);
                            break;
                        case BRUSH_NEON:
                            shapeView.setNeonBrushColor(colorInt);
                            break;

                    }
                }
            }
        }, initialColor);

        colorPicker.setSelectedColor(initialColor);

        return colorPickerVew;
    }

    /**
     * Builds the glow panel: one strength slider for the enabled state and a mirror slider for the
     * disabled state, always holding the same value. The toggle swaps which one shows, flips
     * glowEnabled and updates the overlay that covers the controls while glow is off.
     */
    private View createGlowOptionsView() {
        View view = inflater.inflate(R.layout.view_shape_glow_options, null);
        final TextView tvStrengthLabel = (TextView) view.findViewById(R.id.tvStrength);
        final ImageView enableDisableToggle = (ImageView) view.findViewById(R.id.tvDisableSwitch);
        final View disabledOverlay = view.findViewById(R.id.disableOverlayView);
        updateDisableOverlay(disabledOverlay, enableDisableToggle, shapeView.getGlowEnabled());
        shapeView.setGlowEnabled(shapeView.getGlowEnabled());
        final BaseSeekBar strengthSeekBar = (BaseSeekBar) view.findViewById(R.id.strengthSeekBar);
        final BaseSeekBar disabledStrengthSeekBar = (BaseSeekBar) view.findViewById(R.id.disabledStrengthSeekBar);

        enableDisableToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Branches on the state before it is flipped: if glow is currently off it is about
                // to turn on, so the live slider is shown.
                if (shapeView.getGlowEnabled() == false) {
                    disabledStrengthSeekBar.setVisibility(View.GONE);
                    strengthSeekBar.setVisibility(View.VISIBLE);

                } else {
                    disabledStrengthSeekBar.setVisibility(View.VISIBLE);
                    strengthSeekBar.setVisibility(View.INVISIBLE);

                }
                shapeView.setGlowEnabled(!shapeView.getGlowEnabled());
                // Called after the flip so the overlay and icon reflect the new state.
                updateDisableOverlay(disabledOverlay, enableDisableToggle, shapeView.getGlowEnabled());

            }
        });

        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvStrengthLabel);


        strengthSeekBar.setOnProgressUpdateListener(new SliderCallback() {
            @Override
            public void onSliderDragged(Enums.SliderType type, int seekBarPos, int progress) {
                shapeView.setGlowStrength(progress);
                // Keeps the disabled mirror at the same value, so turning glow off shows the last
                // strength.
                disabledStrengthSeekBar.setProgress(progress);

            }

            @Override
            public void onSliderValueChanged(Enums.SliderType type, int seekBarPos) {

            }

            @Override
            public void onSliderReleased(Enums.SliderType type, int seekbarPosition) {
            }

        });

        strengthSeekBar.setPosition(1);


        // Both sliders start from the shape's current strength so the swap on toggle shows no
        // jump.
        strengthSeekBar.setProgress(shapeView.getGlowStrength());
        disabledStrengthSeekBar.setProgress(shapeView.getGlowStrength());
        // INVISIBLE keeps the live slider's layout space while disabled, whereas the mirror is
        // removed with GONE when glow is on.
        if (shapeView.getGlowEnabled() == true) {
            disabledStrengthSeekBar.setVisibility(View.GONE);
            strengthSeekBar.setVisibility(View.VISIBLE);

        } else {
            disabledStrengthSeekBar.setVisibility(View.VISIBLE);
            strengthSeekBar.setVisibility(View.INVISIBLE);

        }


        return view;
    }

    /**
     * The glow control button must be set before the panel is built so any color pick in this
     * state is ignored.
     */
    private void showGlowOptions() {

        if (controlOptionsLayout != null) {
            controlOptionsLayout.removeAllViews();
        }
        shapeView.setSelectedControlButton(FilterCreater.FilterType.SHAPE_EFFECT_GLOW);
        controlOptionsLayout.addView(createGlowOptionsView());

    }

    /**
     * Builds the shadow panel with opacity and blur sliders, each with a disabled mirror kept at
     * the same value, a toggle like the glow panel's, and a color picker. The picker routes to the
     * shadow color because showShadowOptions sets the control button first.
     */
    private View createShadowOptionsView() {
        View view = inflater.inflate(R.layout.view_shape_shadow_options, null, false);

        final TextView opacityLabel = (TextView) view.findViewById(R.id.tvOpacity);
        final TextView blurLabel = (TextView) view.findViewById(R.id.tvBlur);
        final ImageView enableDisableToggle = (ImageView) view.findViewById(R.id.tvDisableSwitch);
        final LinearLayout colorScroller = (LinearLayout) view.findViewById(R.id.colorScroller);
        final View disableOverlay = view.findViewById(R.id.disableOverlayView);
        shapeView.setShadowEnabled(shapeView.getShadowEnabled());
        final BaseSeekBar opacitySeekBar = (BaseSeekBar) view.findViewById(R.id.opacitySeekBar);
        final BaseSeekBar blurSeekBar = (BaseSeekBar) view.findViewById(R.id.blurSeekBar);
        final BaseSeekBar disabledOpacitySeekBar = (BaseSeekBar) view.findViewById(R.id.disabledOpacitySeekBar);
        final BaseSeekBar disabledBlurSeekBar = (BaseSeekBar) view.findViewById(R.id.disabledBlurSeekBar);
        // Starting look only; the updateDisableOverlay call at the end of setup replaces it with
        // the icon for the actual state.
        enableDisableToggle.setImageResource(R.drawable.ic_none_thickness);
        enableDisableToggle.setBackgroundResource(R.drawable.background_rounded_font_selected);


        enableDisableToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checks the state before flipping: if the shadow is on it is about to turn off,
                // so the disabled mirrors replace the live sliders.
                if (shapeView.getShadowEnabled()) {
                    disabledOpacitySeekBar.setVisibility(View.VISIBLE);
                    disabledBlurSeekBar.setVisibility(View.VISIBLE);
                    blurSeekBar.setVisibility(View.INVISIBLE);
                    opacitySeekBar.setVisibility(View.INVISIBLE);

                } else {

                    blurSeekBar.setVisibility(View.VISIBLE);
                    opacitySeekBar.setVisibility(View.VISIBLE);
                    disabledOpacitySeekBar.setVisibility(View.GONE);
                    disabledBlurSeekBar.setVisibility(View.GONE);

                }
                shapeView.setShadowEnabled(!shapeView.getShadowEnabled());
                updateDisableOverlay(disableOverlay, enableDisableToggle, shapeView.getShadowEnabled());

            }
        });

        // Initial visibility follows the same rule as the toggle, keyed on the current state
        // rather than the next one.
        if (shapeView.getShadowEnabled() == false) {
            disabledOpacitySeekBar.setVisibility(View.VISIBLE);
            disabledBlurSeekBar.setVisibility(View.VISIBLE);
            blurSeekBar.setVisibility(View.INVISIBLE);
            opacitySeekBar.setVisibility(View.INVISIBLE);

        } else {

            blurSeekBar.setVisibility(View.VISIBLE);
            opacitySeekBar.setVisibility(View.VISIBLE);
            disabledOpacitySeekBar.setVisibility(View.GONE);
            disabledBlurSeekBar.setVisibility(View.GONE);

        }
        updateDisableOverlay(disableOverlay, enableDisableToggle, shapeView.getShadowEnabled());

        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, opacityLabel, blurLabel);

        opacitySeekBar.setOnProgressUpdateListener(new SliderCallback() {
            @Override
            public void onSliderDragged(Enums.SliderType type, int seekBarPos, int progress) {
                shapeView.setShadowOpacity(progress);
                disabledOpacitySeekBar.setProgress(progress);

            }

            @Override
            public void onSliderValueChanged(Enums.SliderType type, int seekBarPos) {

            }

            @Override
            public void onSliderReleased(Enums.SliderType type, int seekbarPosition) {
            }

        });

        opacitySeekBar.setPosition(1);

        opacitySeekBar.setProgress(shapeView.getShadowOpacity());
        disabledOpacitySeekBar.setProgress(shapeView.getShadowOpacity());

        blurSeekBar.setOnProgressUpdateListener(new SliderCallback() {
            @Override
            public void onSliderDragged(Enums.SliderType type, int seekBarPos, int progress) {
                // The blur slider drives the shadow spread; its mirror tracks the value as it is
                // dragged.
                shapeView.setShadowSpread(progress);
                disabledBlurSeekBar.setProgress(progress);

            }

            @Override
            public void onSliderValueChanged(Enums.SliderType type, int seekBarPos) {

            }

            @Override
            public void onSliderReleased(Enums.SliderType type, int seekbarPosition) {
            }

        });

        blurSeekBar.setPosition(2);
        blurSeekBar.setProgress(shapeView.getShadowSpread());
        disabledBlurSeekBar.setProgress(shapeView.getShadowSpread());
        // Passes the current brush style, so the initial color is the shadow color only for
        // BRUSH_NORMAL and -1 for other styles; picks still go to the shadow color.
        colorScroller.addView(createColorPicker(shapeView.getBrushStyle()));
        return view;

    }

    private void showShadowOptions() {

        if (controlOptionsLayout != null) {
            controlOptionsLayout.removeAllViews();
        }
        // Must precede building the panel, since createColorPicker reads the control button to
        // choose its initial color.
        shapeView.setSelectedControlButton(FilterCreater.FilterType.SHAPE_EFFECT_SHADOW);
        controlOptionsLayout.addView(createShadowOptionsView());

    }

    /**
     * Replaced each time setupBottomNavigation builds a new menu view.
     */
    BottomViewController bottomViewController;
    private View filterMenuView;
    /**
     * The callback rebuilds the panel only when the reported type differs from selectedMenuType.
     * showMenu runs before the field is updated, so a failure while building leaves the old type
     * recorded.
     */
    private View createFilterMenuView(ViewGroup parent) {
      bottomViewController=  new BottomViewController(activity, LayerEnums.FilterType.SHAPE, new LayerFilterCallback() {
            @Override
            public void onFilterTypeChanged(LayerEnums.FilterType filterType) {

                if (selectedMenuType != filterType) {

                    showMenu(filterType);
                    selectedMenuType=filterType;
                }
            }
        });
      return bottomViewController.createShapeMenuView(parent);
    }

    /**
     * Clears the options area and rebuilds it for the given type; a type that matches none of the
     * three leaves it empty. Shadow and glow are switched on only the first time their menu opens.
     */
    private void showMenu(Enum menuType) {

        controlOptionsLayout.removeAllViews();
        if (LayerEnums.FilterType.SHAPE_MENU_COLOR.equals(menuType)) {

            // Passing the stored brush style reopens the color tabs on the last chosen style
            // instead of the first tab.
            setupColorTabs(metadata.brushStyle);

        } else if (LayerEnums.FilterType.SHAPE_MENU_SHADOW.equals(menuType)) {

            if (!shadowInitialized) {
                shadowInitialized = true;
                shapeView.setShadowEnabled(true);
            }

            showShadowOptions();

        } else if (LayerEnums.FilterType.SHAPE_MENU_GLOW.equals(menuType)) {
            if (!glowInitialized) {
                glowInitialized = true;
                shapeView.setGlowEnabled(true);
            }
            showGlowOptions();
        }

    }

    /**
     * Takes out any menu view from an earlier onCreateView, so reusing the cached rootView does
     * not add a second one. It then resets the active menu to color, attaches this fragment to the
     * activity and shows the color panel, keeping selectedMenuType and the shown panel in step.
     */
    private void setupBottomNavigation() {
        bottomNavLayout = (LinearLayout) rootView.findViewById(R.id.bottom_navigation);
        if (filterMenuView != null) {
            bottomNavLayout.removeView(filterMenuView);
        }
        filterMenuView = createFilterMenuView(bottomNavLayout);
        bottomNavLayout.addView(filterMenuView);
        selectedMenuType = LayerEnums.FilterType.SHAPE_MENU_COLOR;

        shapeActivity.attachFragment(this, true);

        showMenu(LayerEnums.FilterType.SHAPE_MENU_COLOR);
    }

    /**
     * Look for the selected tab: white text on the design-tab background. updateTabs swaps it in
     * for the chosen tab.
     */
    public View createDesignTabView(String title) {

        View tabView = LayoutInflater.from(activity).inflate(R.layout.layout_design_tab_bg, null);
        TextView tv = tabView.findViewById(R.id.tabTextView);
        ImageView proIcon = tabView.findViewById(R.id.textPro);

        tv.setText(title);
        tv.setTextColor(ContextCompat.getColor(activity, R.color.white));
        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tv);

        return tabView;
    }

    /**
     * Look for every unselected tab, with grey text; updateTabs gives each tab this view before
     * marking the chosen one.
     */
    public View createCustomTabView(String title) {

        View tabView = LayoutInflater.from(activity).inflate(R.layout.custom_tab_overlay_view, null);
        TextView tv = tabView.findViewById(R.id.tabTextView);
        ImageView proIcon = tabView.findViewById(R.id.textPro);

        tv.setText(title);
        tv.setTextColor(ContextCompat.getColor(activity, R.color.grey_color_pro));
        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tv);

        return tabView;
    }

    /**
     * Restyles the whole tab row: it hides the indicator, gives every tab the unselected view,
     * sets each tab view's margins and then gives the chosen tab the selected view. The list must
     * be in the same order as the tabs, as setupColorTabs builds them, and the chosen tab must
     * carry a Filter tag.
     */
    public void updateTabs(TabLayout.Tab tab, final TabLayout tabLayout,
                                  ArrayList<Filters.Filter> choices) {
        Filters.Filter filter = ((Filters.Filter) tab.getTag());

        tabLayout.setSelectedTabIndicatorHeight(0);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            TabLayout.Tab currentTab = tabLayout.getTabAt(i);
            // The old custom view is cleared first so the new one replaces it rather than being
            // attached alongside.
            currentTab.setCustomView(null);
            currentTab.setCustomView(createCustomTabView(choices.get(i).getName()));

            // TabLayout is a HorizontalScrollView whose only child is the strip holding the tab
            // views, so index i here is the same tab as getTabAt(i).
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            View tabView = vg.getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
            p.setMargins(0, 0, Utils.dpToPixelsWithContext(activity,0), 0);
            tabLayout.requestLayout();

        }

        tab.setCustomView(null);
        tab.setCustomView(createDesignTabView(filter.getName()));
        tabLayout.requestLayout();
    }

    /**
     * Consumes every item without acting; menu changes arrive through the BottomViewController
     * callback instead.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    /**
     * When disabled the overlay is shown with an empty click listener, which makes it clickable so
     * it takes touches meant for the sliders under it. When enabled it is removed from layout and
     * the toggle gets its enabled icon on a transparent background.
     */
    private void updateDisableOverlay(View disabledOverlay, ImageView enableDisableToggle, boolean enabled) {

        if (enabled) {
            disabledOverlay.setVisibility(View.GONE);
            enableDisableToggle.setImageResource(R.drawable.ic_none_filter);
            enableDisableToggle.setBackgroundResource(android.R.color.transparent);

        } else {
            disabledOverlay.setVisibility(View.VISIBLE);
            disabledOverlay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });

            enableDisableToggle.setImageResource(R.drawable.ic_none_thickness);
            enableDisableToggle.setBackgroundResource(R.drawable.background_rounded_font_selected);

        }
    }

    /**
     * Shows at most one hint per call. The pinch-to-change-thickness hint comes first until
     * dismissed once; after that the tap-to-fill hint shows only while the shape is unfilled and
     * has enough points. Each flag is stored only on dismiss, so a hint returns on every view
     * creation until the user dismisses it.
     */
    private void showCoachmarks() {

        if (!PrefsHelper.getBooleanPref(activity, "pref_shape_thickness_coach", false)) {

            coachMarkView.setVisibility(View.VISIBLE);
            coachMarkView.show(R.drawable.coachmark_pinch, activity.getString(R.string.change_thickness), new ShapeCoachmarkView.DismissListener() {
                @Override
                public void onDismiss() {
                    PrefsHelper.putBooleanPref(activity, "pref_shape_thickness_coach", true);
                    coachMarkView.setVisibility(View.GONE);
                }
            });

        } else if (!PrefsHelper.getBooleanPref(activity, "pref_shape_tap_coach", false) && (shapeView.isFilled() == false && shapeView.hasTooFewPoints() == false)) {
            coachMarkView.setVisibility(View.VISIBLE);
            coachMarkView.show(R.drawable.coachmark_tap, activity.getString(R.string.tap_to_fill_shape), new ShapeCoachmarkView.DismissListener() {
                @Override
                public void onDismiss() {
                    PrefsHelper.putBooleanPref(activity, "pref_shape_tap_coach", true);
                    coachMarkView.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Returning false leaves every touch unconsumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Reads shapeView, so it must run after the shape view is built. The edit button shows only
     * for custom shapes; INVISIBLE keeps its space otherwise. This fragment handles the action
     * bar's clicks as well as the edit button's.
     */
    @Override
    public void setupToolbar() {
        CutoutActionBar actionBar = new CutoutActionBar(shapeActivity, getResources().getString(R.string.edit_shape), this, this);
        actionBar.setIcons(R.drawable.ic_back_rounded, R.drawable.ic_next_rounded);
        actionBar.setEditVisibility(View.GONE);

        rootView.findViewById(R.id.btnEdit).setVisibility(shapeView.isCustomShape()?View.VISIBLE:View.INVISIBLE);
        rootView.findViewById(R.id.btnEdit).setOnClickListener(this);

        actionBar.setActionBarColor(R.color.app_default);
        actionBar.setTutorialsVisibility(View.INVISIBLE);
        actionBar.setCompareVisible(false);
        actionBar.setEdgeStrengthVisibility(View.INVISIBLE);

        shapeActivity.setActionBar(actionBar);

    }

    /**
     * Stores the metadata under the key onCreateView reads back.
     */
    public static Bundle createArguments(ShapeMetadata metadata) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("metadata", metadata);
        return bundle;
    }

    /**
     * Edit opens the custom-shape editor for custom shapes and the shape picker otherwise, each
     * seeded with the shape's current metadata. Back and cancel call beforeExit, set
     * RESULT_CANCELED and finish. Next and tick call beforeExit, then render asynchronously.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnEdit:
                if (shapeView.isCustomShape()) {
                    CustomShapeFragment fragment = new CustomShapeFragment();
                    fragment.setArguments(CustomShapeFragment.createArguments((ShapeMetadata)shapeView.getMetadataFromShapeInfo()));
                    activity.attachFragment(fragment);
                } else {

                    ShapeSelectionFragment fragment = new ShapeSelectionFragment();
                    fragment.setArguments(createArguments((ShapeMetadata)shapeView.getMetadataFromShapeInfo()));
                    activity.attachFragment(fragment);
                }
                break;
            case R.id.btnCancel:
            case R.id.btnBack:
                shapeActivity.beforeExit();
                shapeActivity.setResult(Activity.RESULT_CANCELED);

                shapeActivity.finish();

                break;
            case R.id.btnNext:
            case R.id.btnTick:
                shapeActivity.beforeExit();

                    shapeView.renderAsync(new BitmapCallback() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            // Only a non-null bitmap becomes the app's working bitmap and ends the
                            // activity with the shape metadata; a null result leaves the activity
                            // open with no result set.
                            if (bitmap!=null) {
                                PhotoApplication.getInstance2().setWorkingBitmap(bitmap);

                                Intent returnIntent = new Intent();

                                returnIntent.putExtra("param", shapeView.getMetadataFromShapeInfo());
                                shapeActivity.setResult(Activity.RESULT_OK, returnIntent);
                                shapeActivity.finish();
                            }
                        }
                    });

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class must run first because it sets up the activity field cast on the next
        // line.
        super.onCreateView(inflater, container, savedInstanceState);
        shapeActivity = (ShapeActivity) activity;
        // The inflated rootView is kept across calls; on reuse it is detached from its old parent
        // so the container can take it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_shape, container, false);
            overlapLayout = (LinearLayout) rootView.findViewById(R.id.overlap_view);
            coachMarkView = (ShapeCoachmarkView) rootView.findViewById(R.id.coachMarkView);
            controlOptionsLayout = (LinearLayout) rootView.findViewById(R.id.controlOptions);
            colorMenuLayout = (FrameLayout) rootView.findViewById(R.id.optionToolbarMenuColor);
            final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        } else {
            // Do not inflate the layout again.
            // The returned View of onCreateView will be added into the fragment.
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // Without arguments metadata keeps its previous value, which is null on a first creation.
        Bundle args = getArguments();
        if (args != null) {
            metadata = (ShapeMetadata) args.getSerializable("metadata");
        }
        // The current bitmap is capped by limitToMegapixel before the shape view draws on it.
        Bitmap cachedBitmap = BitmapHelper.limitToMegapixel(PhotoApplication.getInstance2().getCurrentBitmap());

        if (shapeView != null) {
            overlapLayout.removeView(shapeView);
        }
        // Built non-interactive at zoom 1.0 over the capped bitmap, with touch attached after the
        // other settings.
        shapeView = new ShapeBrushView(shapeActivity, this, metadata).withInteractive(false).withBitmap(cachedBitmap).withZoom(1.0f).attachTouch();
        overlapLayout.setGravity(Gravity.CENTER);
        overlapLayout.addView(shapeView);
        // Toolbar and bottom menu both read shapeView, so they follow its creation; coachmarks
        // come last, once the shape state can be queried.
        setupToolbar();
        setupBottomNavigation();

        showCoachmarks();
        return rootView;
    }
}
