/*
 * Runs the text editing screen: a TextOverlayView over the application's current bitmap, with a
 * bottom panel of text filters such as font, fill, shadow, outline, shape, spacing, alignment and
 * gradient. A BottomViewController reports each chosen filter to showMode, which clears
 * optionsContainer and builds that filter's panel. Every panel reads its starting values from the
 * overlay and writes slider and color changes straight back to it. Normal, Line and Word modes are
 * switched through setModeType, which stores modeName and rebuilds the bottom panel after a short
 * delay. The Next button serializes the text model to JSON, renders the text bitmap into the
 * application and returns it as the activity result.
 */
package com.altarel.photo.filter.editor.text;

import app.adapter.CountedAdapter;
import animation.ViewAnimations;
import app.callback.ColorIndexListener;
import app.callback.LayerFilterCallback;
import app.callback.SliderCallback;
import app.callback.ViewHolderAdapter;
import app.editor.ui.BottomViewController;
import app.editor.ui.FontManager;
import app.editor.ui.TextActionBar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.colorpicker.BaseSeekBar;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.models.InstaModes;
import com.altarel.photo.filter.editor.models.InstaModes.InstaMode;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.models.Metadata;
import com.altarel.photo.filter.editor.protools.view.TwoWaySlider;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.utils.UniqueColorList;
import com.altarel.photo.filter.editor.text.textmodel.ExtendedTextModel;
import com.altarel.photo.filter.editor.text.textmodel.LinearTextDrawModel;
import com.altarel.photo.filter.editor.text.textmodel.TextBg;
import com.altarel.photo.filter.editor.text.textmodel.TextEnums;
import com.altarel.photo.filter.editor.text.textmodel.TextOutline;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.SliderFactory;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.FillColorPicker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity owns one overlay view that every panel reads from and writes to. Panels are rebuilt
 * from scratch each time a filter type is chosen, so lasting state lives in the overlay's text
 * model rather than in the panels. A few activity fields are shared across panels: selectedColor,
 * colorScrollerLayout and the gradient swatch params.
 */
public class EditTextActivity extends PhotoEditorBaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate and attached to overlapView only after layout. Most methods use it
     * without a null check, so they must not run before onCreate.
     */
    private TextOverlayView textEditView = null;

    private Toolbar toolbar;

    /**
     * Reassigned by every createOptionPanel call, so it points at the color scroller of the most
     * recently built panel.
     */
    LinearLayout colorScrollerLayout;
    private LinearLayout overlapView;
    /**
     * Taken from the bottom action bar in setupControlOptions. showMode and showSpacingControls
     * clear it and then add the panel for the chosen filter type.
     */
    private LinearLayout optionsContainer;
    private FrameLayout colorMenuContainer;
    BottomViewController optionsController;
    /**
     * Holds the name of a Utils.ModesType value. setModeType writes it, and handleBack and
     * setupControlOptions compare it case-insensitively against Line and Word.
     */
    private String modeName = "";
    private LayoutInflater inflater;
    private ImageView imageView;
    /**
     * Filled lazily from FontManager.mapSystemFonts on the first createFontView call. Keys are
     * shown as font names, and values are the font paths passed to the overlay.
     */
    private HashMap<String, String> fontMap;
    /**
     * Set from the intent JSON in onCreate when that JSON parses. If it is still null when the
     * overlay is first laid out, a fresh empty model is created instead.
     */
    private LinearTextDrawModel textDrawModel;
    View sliderHandleView;
    TextView endText;
    TextView startText;
    private ImageView wordModeButton;
    private ImageView lineModeButton;
    /**
     * Recorded by showMode for each type it builds a panel for, so reselectCurrentFilter can
     * select it again on the controller.
     */
    private Enum currentFilterType;
    LinearLayout.LayoutParams startTextParams;
    LinearLayout.LayoutParams endTextParams;
    /**
     * Lazily loaded in createShapeView and then reused. The shape size slider in createOptionPanel
     * also reads its first entry and relies on it having been loaded.
     */
    private ArrayList<InstaMode> shapeModes;
    private TextView shapeNameText;
    private Toolbar bottomToolbar;
    private Toolbar bottomToolbarSlider;
    /**
     * The color currently chosen in the option panel. It starts at -1, which as an ARGB int is
     * opaque white. createOptionPanel overwrites it with the value matching its filter type, and
     * the solid-fill opacity slider combines it with the chosen opacity.
     */
    private int selectedColor = -1;
    /**
     * Split point of the gradient in percent, kept within 25 to 75 by the split seek bar listener.
     */
    private int gradientProgress = 0;
    private AppCompatSeekBar gradientSeekBar;


    /**
     * Last value dragged on the shadow opacity slider.
     */
    private int shadowOpacity;

    /**
     * Inflates the shadow sliders and binds three of them to the overlay: horizontal offset,
     * vertical offset and spread. Each slider holds its float value times 100, so an offset of
     * 0.35 starts the slider at 35, and dragging to 35 writes back 35 * 0.01 = 0.35. The int cast
     * truncates, so a stored 0.357 also starts at 35.
     */
    private void addShadowControls(LinearLayout layout) {
        View views = LayoutInflater.from(this).inflate(R.layout.edit_shadow_layout, layout, false);
        if (views != null) {
            TextView txtSeek1 = views.findViewById(R.id.sliderTitle);


            FontUtils.applyFontToViews(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, views);
        }
        ((BaseSeekBar) views.findViewById(R.id.sliderX))
                .setProgress((int) (textEditView.getShadowxOffset() * 100));
        ((BaseSeekBar) views.findViewById(R.id.sliderY))
                .setProgress((int) (textEditView.getShadowyOffset() * 100));
        ((BaseSeekBar) views.findViewById(R.id.sliderBlur))
                .setProgress((int) (textEditView.getShadowSpreadFactor() * 100));


        ((BaseSeekBar) views.findViewById(R.id.sliderX)).
                setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress maps linearly to the offset at one hundredth per step. The
                        // starting setProgress calls above run before any listener is attached, so
                        // opening the panel does not write values back.
                        textEditView.setShadowXOffset(progress * 0.01f);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        ((BaseSeekBar) views.findViewById(R.id.sliderY)).
                setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        textEditView.setShadowYOffset(progress * 0.01f);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });


        ((BaseSeekBar) views.findViewById(R.id.sliderBlur)).
                setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        textEditView.setShadowSpread(progress * 0.01f);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });


        // The panel is appended to the layout only after all three listeners are in place.
        layout.addView(views);
    }

    /**
     * Returns the color with its alpha taken from an opacity percentage (0-100).
     */
    public int withOpacity(int color, int opacity) {
        float alpha = Color.alpha(color) * opacity;
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // At exactly 100 the color is returned fully opaque with its RGB kept.
        if (opacity == 100) return Color.argb(255, red, green, blue);
        // Below 100 the alpha is opacity * 256 / 100 in integer arithmetic: 50 gives 12800 / 100 =
        // 128, and 0 gives 0, a fully transparent color. The incoming alpha of color is replaced,
        // not scaled. At 100 the same formula would give 256, one past the 0–255 alpha range,
        // which is why that value takes the early return.
        return Color.argb(opacity * 256 / 100, Color.red(color), Color.green(color), Color.blue(color));
    }


    /**
     * Builds the shadow sub-menu with one tab per shadow mode. Its listener swaps the container
     * between the offset and spread sliders and the shadow color panel.
     */
    private View createShadowTab() {
        View scrollView = LayoutInflater.from(this).inflate(R.layout.tab_conatainer_sub_menu_layout, null, false);

        LinearLayout container = scrollView.findViewById(R.id.container_view);
        container.removeAllViews();

        InstaModes modes = FilterCreater.buildTextShadowModes(this);

        TabLayout tabLayout = scrollView.findViewById(R.id.tabLayoutSubMenu);
        // Each tab carries its InstaMode as its tag. refreshTabs relies on tab index i matching
        // mode index i, which holds because tabs are added in list order.
        for (InstaMode mode : modes.getModes()) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(mode.getLabel())).setTag(mode));
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab f) {
                InstaMode mode = (InstaMode) f.getTag();
                // Edit mode shows the sliders and hides the disable switch that the shadow color
                // panel makes visible.
                if (LayerEnums.FilterType.TEXT_SHADOW_EDIT.equals(mode.getMode())) {
                    container.removeAllViews();
                    addShadowControls(container);
                    ImageView tvDisableSwitch = scrollView.findViewById(R.id.tvDisableSwitch);
                    tvDisableSwitch.setVisibility(View.GONE);
                } else if (LayerEnums.FilterType.TEXT_SHADOW_COLOR.equals(mode.getMode())) {
                    container.removeAllViews();
                    View view = scrollView.findViewById(R.id.colorPickerContainer);
                    ((LinearLayout) view).setTag("Shadow");
                    container.addView(createOptionPanel(LayerEnums.FilterType.TEXT_SHADOW, scrollView));
                }

                // Every selection rebuilds all tab views, so only the chosen tab uses the
                // highlighted design layout.
                refreshTabs(f, tabLayout, modes);
            }

            @Override
            public void onTabReselected(TabLayout.Tab f) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab f) {

            }


        });

        // TabLayout selects the first added tab automatically, and selecting an already selected
        // tab only reaches onTabReselected. Switching to tab 1 and back to tab 0 makes
        // onTabSelected run for tab 0, so its panel gets built. This needs at least two shadow
        // modes, because getTabAt returns null for a missing index.
        tabLayout.getTabAt(1).select();

        tabLayout.getTabAt(0).select();

        return scrollView;
    }

    /**
     * Builds the background-shape sub-menu. The add mode shows the shape picker, and the edit mode
     * shows the color and size panel for the current background.
     */
    private View createShapeTab() {
        View scrollView = LayoutInflater.from(EditTextActivity.this).inflate(R.layout.tab_conatainer_sub_menu_layout, null, false);


        LinearLayout container = scrollView.findViewById(R.id.container_view);
        container.removeAllViews();

        InstaModes modes = FilterCreater.buildTextShapeModes(this);

        TabLayout tabLayout = scrollView.findViewById(R.id.tabLayoutSubMenu);
        for (InstaMode mode : modes.getModes()) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(mode.getLabel())).setTag(mode));
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab f) {
                InstaMode mode = (InstaMode) f.getTag();
                if (LayerEnums.FilterType.TEXT_SHAPE_ADD.equals(mode.getMode())) {
                    container.removeAllViews();
                    container.addView(createShapeView());
                } else if (LayerEnums.FilterType.TEXT_SHAPE_EDIT.equals(mode.getMode())) {
                    container.removeAllViews();
                    // The current background color is read before the panel is built and written
                    // back, so opening edit mode reapplies the color already in use.
                    int color = textEditView.getCurrentTextBgColor();
                    View linearLayout = scrollView.findViewById(R.id.colorPickerContainer);
                    ((LinearLayout) linearLayout).setTag("Shape");

                    textEditView.setBgColor(color);
                    View shapePanel = createOptionPanel(LayerEnums.FilterType.TEXT_SHAPE, scrollView);

                    container.addView(shapePanel);
                }
                refreshTabs(f, tabLayout, modes);
            }

            @Override
            public void onTabReselected(TabLayout.Tab f) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab f) {

            }


        });

        // Same select-1-then-0 sequence as the shadow tab. The tab-1 branch also runs, so whatever
        // it changes on the overlay happens each time this tab is built.
        tabLayout.getTabAt(1).select();

        tabLayout.getTabAt(0).select();

        return scrollView;
    }


    /**
     * Builds the fill sub-menu and hands each mode to showModeOptions. It passes the tab's
     * container and the whole inflated layout, so the gradient controls can find parentView and
     * colorPickerContainer inside it.
     */
    private View createFillTab() {
        View scrollView = LayoutInflater.from(this).inflate(R.layout.tab_conatainer_sub_menu_layout, null, false);
        LinearLayout container = scrollView.findViewById(R.id.container_view);
        container.removeAllViews();

        TabLayout tabLayout = scrollView.findViewById(R.id.tabLayoutSubMenu);

        InstaModes modes = FilterCreater.buildTextFillModes(this);
        for (InstaMode mode : modes.getModes()) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(mode.getLabel())).setTag(mode));
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab f) {
                InstaMode mode = ((InstaMode) f.getTag());
                showModeOptions(mode, container, scrollView);
                refreshTabs(f, tabLayout, modes);
            }

            @Override
            public void onTabReselected(TabLayout.Tab f) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab f) {

            }
        });

        tabLayout.getTabAt(1).select();

        tabLayout.getTabAt(0).select();
        // After the tab sequence, the first mode's options are shown again directly. Each
        // recognised mode's branch in showModeOptions clears the container first, so the container
        // ends with a single panel for mode 0.
        showModeOptions(modes.getModes().get(0), container, scrollView);
        return scrollView;
    }


    /**
     * Creates a new BottomViewController for the text filters, starting on TEXT_FONT; its callback
     * routes every filter change to showMode. setupControlOptions must run before showMode,
     * because showMode adds panels to optionsContainer, which is only found inside the freshly
     * created action bar view.
     */
    private View createTextPanel(ViewGroup parent, boolean showActionBar) {


        optionsController = new BottomViewController(
                this,
                LayerEnums.FilterType.TEXT,
                showActionBar,
                LayerEnums.FilterType.TEXT_FONT,
                new LayerFilterCallback() {
                    @Override
                    public void onFilterTypeChanged(LayerEnums.FilterType filterType) {
                        showMode(filterType);
                    }
                }
        );


        View bottomActionBar = optionsController.createTextEditView(parent);
        setupControlOptions(bottomActionBar);
        showMode(LayerEnums.FilterType.TEXT_FONT);
        return bottomActionBar;
    }

    /**
     * Builds the outline panel without tabs, since the tab strip is hidden. It holds an opacity
     * slider, a stroke slider and the outline color panel.
     */
    private View createOutlineTab() {
        View outsetLayout = LayoutInflater.from(this).inflate(R.layout.tab_conatainer_sub_menu_layout, null, false);
        LinearLayout container = outsetLayout.findViewById(R.id.container_view);
        container.removeAllViews();

        TabLayout tabLayout = outsetLayout.findViewById(R.id.tabLayoutSubMenu);
        tabLayout.setVisibility(View.GONE);
        container.setPadding(0, Utils.dpToPixelsApp(8), 0, 0);

        View sliderView = SliderFactory.createSliderLayout(
                this,
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Reads the outline for the current edit mode on every change. When the
                        // overlay returns none, the drag is ignored.
                        TextOutline outlineInfo = textEditView
                                .getTextOutlineFromCurrentMode();

                        if (outlineInfo != null) {
                            int color = outlineInfo.getOutlineColor();
                            // The opacity is applied to the outline's current color, and
                            // withOpacity replaces the alpha rather than scaling it, so repeated
                            // drags do not compound. Dragging to 40 and then to 80 ends at alpha
                            // 80 * 256 / 100 = 204, whatever the earlier step was.
                            outlineInfo.setOutlineColor(withOpacity(color, progress));
                            outlineInfo.setOutlineOpacity(progress);
                            textEditView.setOutLineInfo(outlineInfo);
                        }


                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                }
                , "Opacity",
                (int) textEditView.getFontOutlineOpacity()
        );
        container.addView(sliderView);

        View sliderView2 = SliderFactory.createSliderLayout(
                this,
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        TextOutline outlineInfo = textEditView
                                .getTextOutlineFromCurrentMode();

                        if (outlineInfo != null) {
                            // Thickness changes only on user drags, so programmatic setProgress
                            // calls reapply the outline without rescaling it. Progress p maps to
                            // MAX_OUTLINE_THICKNESS * p / 100, so 50 gives half the maximum. The
                            // starting position uses the inverse: thickness * 100 / max.
                            if (fromUser) {
                                float size = EditTextView.MAX_OUTLINE_THICKNESS * progress;
                                size /= 100;
                                outlineInfo.setThickness(size);
                            }
                            textEditView.setOutLineInfo(outlineInfo);
                        }


                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                }
                , "Stroke",
                (int) ((textEditView.getFontOutlineThickness() * 100 / EditTextView.MAX_OUTLINE_THICKNESS))
        );

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Zero margins keep the stroke slider directly under the opacity slider.
        layoutParams.setMargins(0, 0, 0, 0);
        sliderView2.setLayoutParams(layoutParams);
        ((AppCompatSeekBar) sliderView2.findViewById(R.id.normalSlider))
                .setProgress((int) ((textEditView.getFontOutlineThickness() * 100 / EditTextView.MAX_OUTLINE_THICKNESS)));
        container.addView(sliderView2);
        View colorPanel = createOptionPanel(LayerEnums.FilterType.TEXT_OUTLINE, outsetLayout);
        // Adds top padding to the color row of the outline panel; createOptionPanel hides that
        // panel's own opacity label and bar for TEXT_OUTLINE.
        colorPanel.findViewById(R.id.colorScroller).setPadding(0, Utils.dpToPixelsApp(8), 0, 0);
        container.addView(colorPanel);
        return outsetLayout;
    }

    /**
     * Builds a horizontal list of custom style modes bound through CountedAdapter, with each
     * item's tag holding its mode. Binding highlights the item whose mode name equals
     * getSelectedStyleName, using an accent background, the shuffle icon and the overlay. A click
     * notifies the adapter, so every item is bound again.
     */
    private View createStyleView() {
        RecyclerView v = new RecyclerView(this);
        ArrayList<InstaMode> modes = FilterCreater.buildTextCustomStyleModes(this).getModes();
        LinearLayoutManager _layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        v.setLayoutManager(_layoutManager);
        CountedAdapter adapter = new CountedAdapter();
        adapter.setData(modes.size(), new ViewHolderAdapter() {
            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                ToolViewHolder itemViewHolder = (ToolViewHolder) viewHolder;
                InstaMode mode = modes.get(position);
                itemViewHolder.titleText.setText(mode.getLabel());
                itemViewHolder.itemView.setTag(mode);

                if (getSelectedStyleName() != null
                        && getSelectedStyleName().equals(mode.getMode().name())) {
                    itemViewHolder.background.setBackgroundColor(
                            getResources().getColor(R.color.colorAccent));
                    itemViewHolder.shuffleIcon.setVisibility(View.VISIBLE);
                    itemViewHolder.alphaOverlay.setVisibility(View.VISIBLE);

                } else {
                    // Non-selected items reset all three decorations, because a recycled holder
                    // may still carry the selected look from an earlier bind.
                    itemViewHolder.background.setBackgroundColor(0);
                    itemViewHolder.shuffleIcon.setVisibility(View.GONE);
                    itemViewHolder.alphaOverlay.setVisibility(View.GONE);

                }
            }


            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                View _view = inflater.inflate(R.layout.view_item_textstyle, parent, false);
                _view.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                InstaMode mode = (InstaMode) view.getTag();
                                mode.getMode().name().equals(getSelectedStyleName());
                                adapter.notifyDataSetChanged();
                            }
                        }
                );
                // Holders are ToolViewHolder instances, which is what the cast in bindViewHolder
                // expects.
                return new ToolViewHolder(EditTextActivity.this, _view);
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }
        });
        v.setAdapter(adapter);
        return v;
    }

    /**
     * When the flag is true, the overlay is hidden and the switch shows the none-filter icon on a
     * transparent background. When it is false, the overlay is shown with an empty click listener,
     * which makes it consume taps so they stop there rather than reaching views beneath, and the
     * switch gets the selected look. The same flag is then passed to applyTextSetting.
     */
    private void updateDisableSwitch(View disableOverlayView, ImageView tvDisableSwitch, boolean disabled) {
        if (disabled) {
            disableOverlayView.setVisibility(View.GONE);
            tvDisableSwitch.setImageResource(R.drawable.ic_none_filter);
            tvDisableSwitch.setBackgroundResource(android.R.color.transparent);
        } else {
            disableOverlayView.setVisibility(View.VISIBLE);
            disableOverlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            tvDisableSwitch.setImageResource(R.drawable.ic_none_thickness);
            tvDisableSwitch.setBackgroundResource(R.drawable.background_rounded_font_selected);

        }
        applyTextSetting(disabled);
    }

    /**
     * Builds the color-and-slider panel used by solid fill, shadow, shape and outline. It reads
     * the overlay's current values for the given type into the slider and selectedColor, then
     * binds a FillColorPicker whose selection writes the color back by type. Shapes get the
     * two-way size slider; the other types get the opacity slider. The view argument is the
     * enclosing tab layout, searched only in the shadow case for the disable overlay and switch.
     */
    private View createOptionPanel(LayerEnums.FilterType type, View view) {
        View view1 = inflater.inflate(R.layout.view_shape_brush_options, null);

        if (type.equals(LayerEnums.FilterType.TEXT_SHADOW)) {
            // Shadow uses its own layout, and the first inflation is dropped. Both layouts must
            // contain tvSeekBar, colorScroller, seekBar and seekBarTwoWay, which are used below
            // without null checks.
            view1 = inflater.inflate(R.layout.view_shadow_brush_options, null);
        }

        TextView tvSeekBar = view1.findViewById(R.id.tvSeekBar);
        colorScrollerLayout = view1.findViewById(R.id.colorScroller);
        BaseSeekBar seekBar = view1.findViewById(R.id.seekBar);
        BaseSeekBar disableSeekBar = view1.findViewById(R.id.disableSeekBar);

        TwoWaySlider seekBarTwoWay = view1.findViewById(R.id.seekBarTwoWay);

        tvSeekBar.setText(R.string.string_opacity);
        seekBar.setPosition(1);


        if (type.equals(LayerEnums.FilterType.TEXT_SOLID)) {
            // Solid fill reapplies the stored opacity to the font color as the panel opens, so the
            // text matches the slider from the start.
            seekBar.setProgress(textEditView.getOpacityColor());
            selectedColor = textEditView.getFontColor();
            textEditView.setFontColor(withOpacity(selectedColor, textEditView.getOpacityColor()));
        } else if (type.equals(LayerEnums.FilterType.TEXT_SHADOW)) {
            seekBar.setProgress(textEditView.getOpacityShadowProgress());
            disableSeekBar.setProgress(textEditView.getOpacityShadowProgress());

            View disableOverlayView = view.findViewById(R.id.disableOverlayView);
            ImageView tvDisableSwitch = view.findViewById(R.id.tvDisableSwitch);

            tvDisableSwitch.setVisibility(View.VISIBLE);
            // The switch starts with the selected icon; updateDisableSwitch below then sets its
            // final look from isOpacityAdjustable.
            selectedColor = textEditView.getShadowColor();


            tvDisableSwitch.setImageResource(R.drawable.ic_none_thickness);
            tvDisableSwitch.setBackgroundResource(R.drawable.background_rounded_font_selected);

            // A tap reads the flag to choose which bar to show, then calls updateDisableSwitch
            // with the negated flag. It then either restores the shadow color at the stored
            // opacity or makes it fully transparent, since withOpacity with 0 yields alpha 0.
            tvDisableSwitch.setOnClickListener(v -> {
                if (textEditView.isOpacityAdjustable()) {
                    disableSeekBar.setVisibility(View.VISIBLE);
                    seekBar.setVisibility(View.INVISIBLE);
                } else {
                    disableSeekBar.setVisibility(View.GONE);
                    seekBar.setVisibility(View.VISIBLE);
                }
                updateDisableSwitch(disableOverlayView, tvDisableSwitch, !textEditView.isOpacityAdjustable());
                if (textEditView.isOpacityAdjustable()) {
                    textEditView.setOpacityShadow(textEditView.getOpacityShadowProgress());
                    textEditView.setShadowColor(withOpacity(textEditView.getShadowColor(), textEditView.getOpacityShadowProgress()));
                } else {
                    textEditView.setShadowColor(withOpacity(textEditView.getShadowColor(), 0));
                }
            });
            // Opening the panel applies the same rule. When the flag is set, the live bar is shown
            // and the stored opacity is reapplied; otherwise the disabled bar takes its place.
            if (textEditView.isOpacityAdjustable()) {
                textEditView.setShadowColor(withOpacity(textEditView.getShadowColor(), textEditView.getOpacityShadowProgress()));
                seekBar.setVisibility(View.VISIBLE);
                disableSeekBar.setVisibility(View.GONE);
            } else {
                seekBar.setVisibility(View.GONE);
                disableSeekBar.setVisibility(View.VISIBLE);
            }

            updateDisableSwitch(disableOverlayView, tvDisableSwitch, textEditView.isOpacityAdjustable());
        } else if (type.equals(LayerEnums.FilterType.TEXT_SHAPE)) {

            // In normal mode the size slider below writes progress * 2 to the model, and a
            // positive active size is halved here: a stored 40 opens the slider at 20. Zero and
            // negative sizes pass through unchanged.
            int progress = textEditView
                    .getTextDrawModel().getTextModel().getActiveBgSize();
            if (progress > 0) progress = progress / 2;
            if (textEditView
                    .getTextDrawModel().getTextModel() != null &&
                    textEditView
                            .getTextDrawModel().getTextModel()
                            .getBg() != null) {
                selectedColor = textEditView
                        .getTextDrawModel().getTextModel().getBg().getColor();
            }
            seekBarTwoWay.setProgress(progress);
        } else if (type.equals(LayerEnums.FilterType.TEXT_OUTLINE)) {
            if (textEditView
                    .getTextOutlineFromCurrentMode() != null) {
                selectedColor = textEditView
                        .getTextOutlineFromCurrentMode().getOutlineColor();
            }
            // The outline panel hides this bar further down, but it is still set to full.
            seekBar.setProgress(100);
        } else {
            // Any other type starts at full opacity.
            seekBar.setProgress(100);

        }

        FontUtils.applyFontToViews(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvSeekBar);
        // The picker gets an empty template list and a hidden scroller, and uses
        // colorMenuContainer as its host.
        FillColorPicker bind = new FillColorPicker(this);
        {
            UniqueColorList templates = new UniqueColorList();


            bind.setScrollerVisible(false);
            bind.setTemplates(templates, new ArrayList<>());
            bind.setContainer(colorMenuContainer);


        }
        // Colors arrive as strings and are parsed with Color.parseColor, which throws
        // IllegalArgumentException for text it cannot read. Solid fill keeps the new color in
        // selectedColor and reapplies the current opacity. Shadow applies the shadow opacity to
        // the new color, and shape sets it unchanged. Outline first asks the overlay for a default
        // outline so there is one to recolor.
        View view2 = bind.bind(new FillColorPicker.ColorSelectListener() {
            @Override
            public void onColorSelected(NamedKey namedKey) {
                int color = Color.parseColor(namedKey.value);
                if (type.equals(LayerEnums.FilterType.TEXT_SOLID)) {
                    selectedColor = color;
                    seekBar.setProgress(textEditView.getOpacityColor());
                    textEditView.setFontColor(withOpacity(selectedColor, textEditView.getOpacityColor()));
                } else if (type.equals(LayerEnums.FilterType.TEXT_SHADOW)) {
                    textEditView.setShadowColor(withOpacity(
                            color,
                            textEditView.getOpacityShadowProgress()
                    ));
                } else if (type.equals(LayerEnums.FilterType.TEXT_SHAPE)) {
                    textEditView.setBgColor(color);
                } else if (type.equals(LayerEnums.FilterType.TEXT_OUTLINE)) {
                    textEditView.ensureDefaultOutline();
                    TextOutline outline = textEditView
                            .getTextOutlineFromCurrentMode();
                    if (outline != null) {
                        outline.setOutlineColor(color);
                        textEditView.setOutLineInfo(outline);
                    }
                }
            }
        }, selectedColor);
        // selectedColor was set from the overlay above for solid and shadow, and for shape and
        // outline only when the overlay has a background or outline. In every other case it keeps
        // the value left by the previous panel.
        bind.setSelectedColor(selectedColor);
        if (type.equals(LayerEnums.FilterType.TEXT_SHAPE)) {
            tvSeekBar.setText("Size");
            FontUtils.applyFont(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvSeekBar);

            seekBarTwoWay.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.GONE);

            // The two-way slider can go negative.
            seekBarTwoWay.setOnProgressUpdateListener(new SliderCallback() {
                @Override
                public void onSliderDragged(Enums.SliderType sliderType, int anchorId, int progress) {


                    // Negative progress is halved with integer division toward zero, so -40
                    // becomes -20 and -5 becomes -2. setSizeShape always receives the halved
                    // value, whether or not a background exists.
                    TextBg bg = textEditView.getCurrentTextBg();

                    // Negative (shrinking) sizes move at half speed
                    if (progress < 0) progress = (progress) / 2;
                    textEditView.setSizeShape(progress);
                    if (bg != null) {
                        ExtendedTextModel txtModel = textEditView
                                .getTextDrawModel().getTextModel();

                        // Word and line edit modes store the size on their own setting and return
                        // after invalidating. The final invalidate below is therefore reached only
                        // in normal mode or when there is no background.
                        if (textEditView.isWordEditActive()) {
                            txtModel.setTextWordBgSize(progress);
                            textEditView.invalidate();
                            return;
                        } else if (textEditView.isLineEditActive()) {
                            txtModel.setTextLineBgSize(progress);
                            textEditView.invalidate();
                            return;
                        } else {
                            // Normal mode stores double the value, matching the halving done when
                            // the panel opens, and resizes the background around the text's
                            // bounding rect.
                            txtModel.setTextBgSize(progress * 2);
                            bg.setSizeAndRect(progress,
                                    textEditView
                                            .getTextDrawModel().getTextModel().getBoundingRect());

                            // Reads the first shape mode and reapplies it only when it is the
                            // current background style.
                            InstaMode mode1 = shapeModes.get(0);

                            if (getCurrentBgStyle() != null) {
                                if (mode1.getMode() == getCurrentBgStyle()) {
                                    textEditView.applyFilterMode(mode1, mode1.getPosition());
                                }
                            }
                        }
                    }
                    textEditView.invalidate();
                }

                @Override
                public void onSliderValueChanged(Enums.SliderType sliderType, int anchorId) {

                }

                @Override
                public void onSliderReleased(Enums.SliderType sliderType, int anchorId) {

                }
            });
        } else {
            tvSeekBar.setText(R.string.string_opacity);
            seekBarTwoWay.setVisibility(View.GONE);
            seekBar.setVisibility(View.VISIBLE);

            // Opacity drags mirror their value onto disableSeekBar, so the two bars stay in step
            // when the shadow switch swaps them. Solid fill stores the opacity and applies it to
            // selectedColor. Shadow stores it, applies it to the current shadow color and records
            // it in shadowOpacity. Outline has no branch here.
            seekBar.setOnProgressUpdateListener(new SliderCallback() {
                @Override
                public void onSliderDragged(Enums.SliderType sliderType, int anchorId, int progress) {
                    if (disableSeekBar != null) {
                        disableSeekBar.setProgress(progress);
                    }
                    if (type.equals(LayerEnums.FilterType.TEXT_SOLID)) {
                        textEditView.setOpacityColor(progress);

                        textEditView.setFontColor(withOpacity(selectedColor, progress));
                    } else if (type.equals(LayerEnums.FilterType.TEXT_SHADOW)) {
                        textEditView.setOpacityShadow(progress);
                        textEditView.setShadowColor(withOpacity(
                                textEditView.getShadowColor(),
                                progress
                        ));
                        shadowOpacity = progress;
                    }
                }

                @Override
                public void onSliderValueChanged(Enums.SliderType sliderType, int anchorId) {

                }

                @Override
                public void onSliderReleased(Enums.SliderType sliderType, int anchorId) {

                }
            });
        }

        // Outline panels hide the label and the opacity bar, leaving only the color row.
        if (type.equals(LayerEnums.FilterType.TEXT_OUTLINE)) {
            tvSeekBar.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
        }

        // The picker view goes into this panel's own color scroller, the one just stored in
        // colorScrollerLayout.
        colorScrollerLayout.addView(view2);

        return view1;
    }

    /**
     * Switching visibility off and on makes the given view and startText lay out again, so new
     * weights on their layout params take effect.
     */
    private void refreshView(View view) {
        view.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        startText.setVisibility(View.GONE);
        startText.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the gradient editor: a direction slider from 0 to 360, start and end color swatches
     * whose widths show the split, and a handle seek bar for the split point. infoView is shown
     * again when a picker closes. colorPickerContainer is cleared and hidden only when it is a
     * different view from optionsContainer; showMode passes the same container for all three
     * arguments, so that clearing is skipped there.
     */
    private void createGradientControls(LinearLayout infoView, LinearLayout optionsContainer, LinearLayout colorPickerContainer) {

        View view = LayoutInflater.from(this).inflate(R.layout.gradient_view_selector_layout, null, false);
        View container = view;
        View sliderView = SliderFactory.createSliderByType(
                EditTextActivity.this,
                Enums.SliderType.NORMAL,
                0,
                new SliderCallback() {
                    @Override
                    public void onSliderDragged(Enums.SliderType sliderType, int anchorId, int progress) {
                        if (progress != 100) {
                            textEditView.setGradientDirection(progress);
                        }
                    }

                    @Override
                    public void onSliderValueChanged(Enums.SliderType sliderType, int anchorId) {

                    }

                    @Override
                    public void onSliderReleased(Enums.SliderType sliderType, int anchorId) {

                    }
                },
                getString(R.string.string_direction),
                (int) textEditView.getGradientDirection()
        );
        ((AppCompatSeekBar) sliderView.findViewById(R.id.normalSlider)).setMax(360);
        ((AppCompatSeekBar) sliderView.findViewById(R.id.normalSlider))
                .setProgress((int) textEditView.getGradientDirection());
        ((LinearLayout) container.findViewById(R.id.container_view)).addView(sliderView);


        // These fields are shared with the split listener and refreshView, and each new gradient
        // panel replaces them.
        endText = container.findViewById(R.id.endText);
        startText = container.findViewById(R.id.startText);

        gradientSeekBar = container.findViewById(R.id.seekBarHandle);

        endTextParams = (LinearLayout.LayoutParams) endText.getLayoutParams();
        // The swatches' LinearLayout params are kept so the split listener can change their
        // weights directly.
        startTextParams = (LinearLayout.LayoutParams) startText.getLayoutParams();


        container.findViewById(R.id.startText).
                setBackgroundColor(textEditView.getGradientStartColor());


        container.findViewById(R.id.startText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinearLayout) container.findViewById(R.id.colorSelectortLayout)).removeAllViews();
                // When both are the same container, clearing it would also remove the gradient
                // controls that were added to it.
                if (colorPickerContainer != optionsContainer) {
                    colorPickerContainer.removeAllViews();
                }
                // The mode buttons are hidden while a picker is open and shown again by the
                // dismiss listener.
                setButtonsVisible(false);
                FillColorPicker colorPicker = new FillColorPicker(EditTextActivity.this);
                UniqueColorList templates = new UniqueColorList();
                colorPicker.setScrollerVisible(false);
                colorPicker.setTemplates(templates, new ArrayList<>());
                colorPicker.setContainer(colorMenuContainer);
                colorPicker.setLeadingItemsHidden(true);
                // On dismiss, the picked color becomes the gradient start color and the swatch
                // background, and the views around the picker are restored.
                colorPicker.setDismissListener(new ColorIndexListener() {
                    @Override
                    public void onColorPicked(int i) {
                        textEditView.setGradientStartColor(i);
                        v.setBackgroundColor(i);
                        if (colorPickerContainer != optionsContainer) {
                            colorPickerContainer.removeAllViews();
                            colorPickerContainer.setVisibility(View.GONE);
                        }
                        infoView.setVisibility(View.VISIBLE);

                        setButtonsVisible(true);
                    }

                });

                // Live selections in the picker update the start color and the swatch at once,
                // before the picker is dismissed.
                View bind = colorPicker.bind(new FillColorPicker.ColorSelectListener() {
                    @Override
                    public void onColorSelected(NamedKey namedKey) {
                        int color = Color.parseColor(namedKey.value);
                        textEditView.setGradientStartColor(color);
                        v.setBackgroundColor(color);
                    }
                }, textEditView.getGradientStartColor());
                // Opens the picker as a dialog built around the bound view.
                colorPicker.showColorDialog(true, bind);
            }
        });
        container.findViewById(R.id.endText).
                setBackgroundColor(textEditView.getGradientEndColor());


        // Same flow as the start swatch, but for the end color; colorSelectortLayout and the
        // picker container are not cleared first.
        container.findViewById(R.id.endText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonsVisible(false);
                FillColorPicker colorPicker = new FillColorPicker(EditTextActivity.this);
                UniqueColorList templates = new UniqueColorList();
                colorPicker.setScrollerVisible(false);
                colorPicker.setTemplates(templates, new ArrayList<>());
                colorPicker.setContainer(colorMenuContainer);
                colorPicker.setLeadingItemsHidden(true);
                colorPicker.setDismissListener(new ColorIndexListener() {
                    @Override
                    public void onColorPicked(int i) {
                        textEditView.setGradientEndColor(i);
                        v.setBackgroundColor(i);
                        if (colorPickerContainer != optionsContainer) {
                            colorPickerContainer.removeAllViews();
                            colorPickerContainer.setVisibility(View.GONE);
                        }
                        infoView.setVisibility(View.VISIBLE);

                        setButtonsVisible(true);
                    }

                });

                View bind = colorPicker.bind(new FillColorPicker.ColorSelectListener() {
                    @Override
                    public void onColorSelected(NamedKey namedKey) {
                        int color = Color.parseColor(namedKey.value);
                        textEditView.setGradientEndColor(color);
                        v.setBackgroundColor(color);
                    }
                }, textEditView.getGradientEndColor());
                colorPicker.showColorDialog(true, bind);
            }
        });

        sliderHandleView = container.findViewById(R.id.sliderHandle);


        gradientSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Keep the gradient split between 25% and 75%
                        gradientProgress = progress;
                        // Values outside the range snap back by setting the bar itself: 90 becomes
                        // 75 and 10 becomes 25. setProgress from inside the listener fires it
                        // again with the clamped value, which is then within range.
                        if (gradientProgress >= 75) {
                            gradientSeekBar.setProgress(75);
                            gradientProgress = 75;
                        } else if (gradientProgress <= 25) {
                            gradientSeekBar.setProgress(25);
                            gradientProgress = 25;
                        }
                        // The bar is padded by its distance from the middle, in dp. At 60 it gets
                        // 10dp on the left, at 30 it gets 20dp on the right, and at 50 it keeps
                        // only the vertical 8dp.
                        if (gradientProgress > 50) {
                            gradientSeekBar.setPadding(Utils.dpToPixelsApp(gradientProgress - 50), Utils.dpToPixelsApp(8), 0, Utils.dpToPixelsApp(8));
                        } else if (gradientProgress < 50) {
                            gradientSeekBar.setPadding(0, Utils.dpToPixelsApp(8), Utils.dpToPixelsApp(50 - gradientProgress), Utils.dpToPixelsApp(8));
                        } else {
                            gradientSeekBar.setPadding(0, Utils.dpToPixelsApp(8), 0, Utils.dpToPixelsApp(8));
                        }

                        // The weights split the swatch row by the same percentage: at 60 the start
                        // swatch takes 60 parts and the end swatch 40. refreshView makes the new
                        // weights apply, and the overlay receives the split as a fraction, here
                        // 0.6.
                        startTextParams.weight = gradientProgress;
                        endTextParams.weight = 100 - gradientProgress;

                        refreshView(endText);
                        float gradientOrientation = ((float) gradientProgress / 100);
                        textEditView.setGradientOrientation(gradientOrientation);

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
        // Set after the listener is attached, so the stored orientation times 100 goes through the
        // same clamping and layout. A stored 0.1 opens at 25 and writes 0.25 back to the overlay.
        gradientSeekBar.setProgress((int) (textEditView.getGradientOrientation() * 100));


        optionsContainer.addView(view);
    }


    /**
     * Maps the requested mode to its name, stores it, rebuilds the bottom panel through
     * reloadPanel, and marks which of the line and word buttons is selected. Normal and UpdateText
     * select neither button; UpdateText differs from Normal only in the stored name.
     */
    private void setModeType(Utils.ModesType modeType) {

        String modeName = Utils.ModesType.Normal.name();

        boolean lineMode = false;
        boolean wordMode = false;
        if (modeType == Utils.ModesType.Line) {
            modeName = Utils.ModesType.Line.name();
            lineMode = true;
        } else if (modeType == Utils.ModesType.Word) {
            modeName = Utils.ModesType.Word.name();
            wordMode = true;
        } else if (modeType == Utils.ModesType.UpdateText) {
            modeName = Utils.ModesType.UpdateText.name();
        }
        this.modeName = modeName;
        reloadPanel(this.modeName);
        lineModeButton.setSelected(lineMode);
        wordModeButton.setSelected(wordMode);
    }

    /**
     * Swaps the bottom options area to the panel for the given filter type. When optionsContainer
     * exists, TEXT_EDIT shows the overlay's reset dialog and returns before clearing, so the
     * current panel stays on screen and currentFilterType is not changed. Other types are recorded
     * in currentFilterType before their panel is built. Types with no branch leave the area empty.
     */
    private void showMode(Enum filterType) {
        if (optionsContainer != null) {
            if (LayerEnums.FilterType.TEXT_EDIT.equals(filterType)) {
                textEditView.showResetDialog(this);
                return;
            }
            optionsContainer.removeAllViews();
        }
        currentFilterType = filterType;
        if (LayerEnums.FilterType.TEXT_SHAPE.equals(filterType)) {
            optionsContainer.addView(createShapeTab());
        } else if (LayerEnums.FilterType.TEXT_EDIT.equals(filterType)) {
            textEditView.showResetDialog(this);
        } else if (LayerEnums.FilterType.TEXT_STYLE.equals(filterType)) {
            optionsContainer.addView(createStyleView());
        } else if (LayerEnums.FilterType.TEXT_FONT.equals(filterType)) {
            optionsContainer.addView(createFontView());
        } else if (LayerEnums.FilterType.TEXT_FILL.equals(filterType)) {
            optionsContainer.addView(createFillTab());
        } else if (LayerEnums.FilterType.TEXT_SHADOW.equals(filterType)) {
            optionsContainer.addView(createShadowTab());
        } else if (LayerEnums.FilterType.TEXT_OUTLINE.equals(filterType)) {
            optionsContainer.addView(createOutlineTab());
        } else if (LayerEnums.FilterType.TEXT_SPACING.equals(filterType)) {
            // The spacing branch clears and fills the container itself.
            showSpacingControls();
        } else if (LayerEnums.FilterType.TEXT_ALLIGNMENT.equals(filterType)) {
            optionsContainer.addView(createAlignmentView());
        } else if (LayerEnums.FilterType.TEXT_GRADIENT.equals(filterType)) {
            // The same container is passed as info view, options container and picker container,
            // which makes the picker code skip its clearing steps.
            createGradientControls(optionsContainer, optionsContainer, optionsContainer);
        } else if (LayerEnums.FilterType.TEXT_FONT_SIZE.equals(filterType)) {
            // The font size slider starts at 20, and its drag, change and release callbacks are
            // all empty.
            View sizeSlider = SliderFactory.createSliderByType(this, Enums.SliderType.NORMAL, 0, new SliderCallback() {
                @Override
                public void onSliderDragged(Enums.SliderType sliderType, int anchorId, int progress) {

                }

                @Override
                public void onSliderValueChanged(Enums.SliderType sliderType, int anchorId) {

                }

                @Override
                public void onSliderReleased(Enums.SliderType sliderType, int anchorId) {

                }
            }, getString(R.string.font_size), 20);
            sizeSlider.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            optionsContainer.addView(sizeSlider);
        }
    }

    /**
     * Fills a fill sub-tab container for one mode. Solid and outline reuse createOptionPanel.
     * Gradient builds its controls into the container, using the enclosing layout's parentView as
     * info view and its colorPickerContainer as picker host. Pattern only clears the container,
     * and unrecognised modes leave it as it was.
     */
    private void showModeOptions(InstaMode mode, LinearLayout container, View parent) {
        if (LayerEnums.FilterType.TEXT_SOLID.equals(mode.getMode())) {
            container.removeAllViews();
            container.addView(createOptionPanel(LayerEnums.FilterType.TEXT_SOLID, parent));
        } else if (LayerEnums.FilterType.TEXT_GRADIENT.equals(mode.getMode())) {
            container.removeAllViews();
            createGradientControls((LinearLayout) parent.findViewById(R.id.parentView), container,
                    (LinearLayout) parent.findViewById(R.id.colorPickerContainer));
        } else if (LayerEnums.FilterType.TEXT_PATTERN.equals(mode.getMode())) {
            container.removeAllViews();
        } else if (LayerEnums.FilterType.TEXT_OUTLINE.equals(mode.getMode())) {
            container.removeAllViews();
            container.addView(createOptionPanel(LayerEnums.FilterType.TEXT_OUTLINE, parent));
        }
    }

    /**
     * Letter spacing uses a bar from 0 to 5 at one third per step, so 3 gives 1.0 and 5 about
     * 1.67; its start position is spacing times 3, truncated. Line spacing maps progress / 500, so
     * 250 gives 0.5, and it starts at the factor times 500.
     */
    private void showSpacingControls() {
        if (optionsContainer == null) {
            return;
        }
        optionsContainer.removeAllViews();
        Enums.SliderType sliderType = Enums.SliderType.NORMAL;
        View fontSpacingSlider = SliderFactory.createSliderByType(this, sliderType, 0, new SliderCallback() {
            @Override
            public void onSliderDragged(Enums.SliderType sliderType, int anchorId, int progress) {
                textEditView.setFontSpacing(progress / 3.0f);
            }

            @Override
            public void onSliderValueChanged(Enums.SliderType sliderType, int anchorId) {

            }

            @Override
            public void onSliderReleased(Enums.SliderType sliderType, int anchorId) {

            }
        }, getString(R.string.string_font_spacing), (int) (textEditView.getFontSpacing() * 3.0f));
        ((BaseSeekBar) fontSpacingSlider.findViewById(R.id.normalSlider)).setMax(5);
        View lineSpacingSlider = SliderFactory.createSliderByType(this, sliderType, 0, new SliderCallback() {
            @Override
            public void onSliderDragged(Enums.SliderType sliderType, int anchorId, int progress) {
                textEditView.setLineSpacing(progress / 500.0f);
            }

            @Override
            public void onSliderValueChanged(Enums.SliderType sliderType, int anchorId) {

            }

            @Override
            public void onSliderReleased(Enums.SliderType sliderType, int anchorId) {

            }
        }, getString(R.string.string_line_spacing), (int) (textEditView.getLineSpacingFactor() * 500.0f));
        optionsContainer.addView(fontSpacingSlider);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A top margin of 40 raw pixels, not dp, separates the two sliders.
        params.setMargins(0, 40, 0, 0);
        lineSpacingSlider.setLayoutParams(params);
        optionsContainer.addView(lineSpacingSlider);
    }

    /**
     * Writes the flag to the model setting that belongs to the active edit mode: fit in word edit,
     * centering in line edit and wrap otherwise. Word edit is checked first, so it wins if both
     * report active.
     */
    private void applyTextSetting(boolean enabled) {
        ExtendedTextModel txtModel = textEditView.getTextDrawModel().getTextModel();
        if (textEditView.isWordEditActive()) {
            txtModel.setFitEnabled(enabled);
        } else if (textEditView.isLineEditActive()) {
            txtModel.setCenterEnabled(enabled);
        } else {
            txtModel.setWrapEnabled(enabled);
        }
    }

    /**
     * Four buttons set the overlay alignment and recolor the icons. Fit uses ALIGN_NORMAL just
     * like left, so after tapping it the left item is shown as active.
     */
    private View createAlignmentView() {
        View _view = LayoutInflater.from(this).inflate(R.layout.item_alignment, null, false);
        updateAlignmentIcons(_view);
        _view.findViewById(R.id.leftAlign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textEditView.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
                updateAlignmentIcons(_view);
            }
        });
        _view.findViewById(R.id.rightAlign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textEditView.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
                updateAlignmentIcons(_view);

            }
        });
        _view.findViewById(R.id.centerAlign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textEditView.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                updateAlignmentIcons(_view);
            }
        });

        _view.findViewById(R.id.fitAlign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textEditView.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
                updateAlignmentIcons(_view);
            }
        });
        return _view;
    }

    /**
     * Builds the selected tab's look: the label in white on the design background layout.
     * createTabView builds the unselected look with a grey label, and refreshTabs swaps between
     * the two.
     */
    public View createDesignTab(String data) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_design_tab_bg, null);
        TextView tabTextView = (TextView) view.findViewById(R.id.tabTextView);
        ImageView toolImage = (ImageView) view.findViewById(R.id.textPro);
        tabTextView.setText(data);
        tabTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        FontUtils.applyFontToViews(this,
                FontUtils.Fonts.CUSTOM_FONT_REGULAR,
                tabTextView);

        return view;
    }

    public View createTabView(String data) {
        View view = LayoutInflater.from(this).inflate(R.layout.custom_tab_overlay_view, null);
        TextView tabTextView = (TextView) view.findViewById(R.id.tabTextView);
        ImageView toolImage = (ImageView) view.findViewById(R.id.textPro);
        tabTextView.setText(data);
        tabTextView.setTextColor(ContextCompat.getColor(this, R.color.grey_color_pro));
        FontUtils.applyFontToViews(this,
                FontUtils.Fonts.CUSTOM_FONT_REGULAR,
                tabTextView);

        return view;
    }

    /**
     * Resets every tab to the unselected view with a zero right margin and hides the indicator,
     * then gives the selected tab the design view. The label for tab i comes from modes entry i,
     * so the mode list must match the tabs in order and count. The margins are changed on the i-th
     * child of the TabLayout's first child, the tab strip.
     */
    public void refreshTabs(TabLayout.Tab selectedTab, TabLayout tabLayout, InstaModes modes) {
        InstaMode mode = (InstaMode) selectedTab.getTag();
        tabLayout.setSelectedTabIndicatorHeight(0);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(null);
            tab.setCustomView(createTabView(modes.getModes().get(i).getLabel()));
            ((ViewGroup.MarginLayoutParams) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i).getLayoutParams())
                    .setMargins(0, 0, Utils.dpToPixelsWithContext(this, 0), 0);
            tabLayout.requestLayout();
        }
        selectedTab.setCustomView(null);
        selectedTab.setCustomView(createDesignTab(mode.getLabel()));
        ((ViewGroup.MarginLayoutParams) selectedTab.view.getLayoutParams())
                .setMargins(0, 0, Utils.dpToPixelsWithContext(this, 0), 0);
        tabLayout.requestLayout();
    }


    /**
     * Builds the font picker: a title and a horizontal list over the font map's keys, in HashMap
     * order rather than sorted. Each item previews "Aa" in its font and shows the key as its name.
     * A tap resolves the key back to a path through fontMap, sets that path on the overlay and
     * binds the list again to move the highlight.
     */
    private View createFontView() {
        if (this.fontMap == null) {
            // Loaded once per activity; later font views reuse the same map.
            this.fontMap = FontManager.mapSystemFonts();
        }
        ArrayList<String> fontKeys = new ArrayList<>();
        fontKeys.addAll(fontMap.keySet());
        LinearLayout _view = new LinearLayout(this);

        _view.setOrientation(LinearLayout.VERTICAL);
        // The top padding is in dp, while the bottom 20 is in raw pixels.
        _view.setPadding(0, Utils.dpToPixelsApp(20), 0, 20);

        TextView tv = new TextView(this);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        _view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setPadding(Utils.dpToPixelsApp(10), 20, 10, 20);
        tv.setText(getResources().getString(R.string.string_formal));
        tv.setTextColor(getResources().getColor(R.color.svg_icon_color));
        _view.addView(tv);
        RecyclerView fontListView = new RecyclerView(this);
        LinearLayoutManager _layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        fontListView.setLayoutManager(_layoutManager);
        CountedAdapter adapter = new CountedAdapter();
        EditTextActivity activity = this;
        adapter.setData(fontKeys.size(), new ViewHolderAdapter() {
            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                TextView tvFont = viewHolder.itemView.findViewById(R.id.tvtext);
                TextView tvFontName = viewHolder.itemView.findViewById(R.id.tvtextName);
                LinearLayout root = viewHolder.itemView.findViewById(R.id.container);
                String fontPath = fontMap.get(fontKeys.get(position));
                Utils.setTextViewFont(fontPath, tvFont);
                tvFontName.setText(fontKeys.get(position));
                FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvFontName);

                int edgeMargin = Utils.dpToPixelsWithContext(EditTextActivity.this, 10);
                int gap = Utils.dpToPixelsWithContext(EditTextActivity.this, 1);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();

                // The first and last items get a 10dp outer margin and a 1dp inner one, and the
                // others get 1dp on both sides. With a single font, the first-item margins apply.
                if (position == 0) {
                    params.setMargins(edgeMargin, 0, gap, 0);
                } else if (position == fontKeys.size() - 1) {
                    params.setMargins(gap, 0, edgeMargin, 0);
                } else {
                    params.setMargins(gap, 0, gap, 0);
                }

                viewHolder.itemView.setTag(fontKeys.get(position));
                // Selection compares the stored path, not the key. Only the unselected branch sets
                // text colors, so a recycled holder shown as selected keeps the colors from its
                // last unselected bind.
                if (!TextUtils.isEmpty(getSelectedFont()) && getSelectedFont().equals(fontPath)) {
                    root.setBackgroundResource(R.drawable.background_rounded_font_selected);
                } else {
                    tvFont.setTextColor(getResources().getColor(R.color.svg_icon_color));
                    tvFontName.setTextColor(getResources().getColor(R.color.svg_icon_color));
                    root.setBackgroundResource(R.drawable.background_rounded_font);
                    root.invalidate();
                }
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                View _view2 = LayoutInflater.from(EditTextActivity.this).inflate(R.layout.view_font_selection_layout, parent, false);
                TextView tvFont = _view2.findViewById(R.id.tvtext);
                tvFont.setText("Aa");
                _view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the font key set in bindViewHolder, so this lookup returns
                        // its path.
                        textEditView.setSelectedFont(fontMap.get(_view2.getTag()));
                        adapter.notifyDataSetChanged();
                    }
                });
                return new RecyclerView.ViewHolder(_view2) {
                };
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }
        });
        fontListView.setAdapter(adapter);
        _view.addView(fontListView);

        // Runs only when the overlay reports null for its font; an empty string does not trigger
        // this default to the first key's path.
        if (getSelectedFont() == null && fontMap != null && fontMap.size() > 0) {
            String fontPath = fontMap.get(fontKeys.get(0));
            textEditView.setSelectedFont(fontPath);
        }

        return _view;
    }

    /**
     * Colors the icon and title of the active alignment white and the other two grey. ALIGN_NORMAL
     * is shown as left and ALIGN_OPPOSITE as right.
     */
    private void updateAlignmentIcons(View parent) {
        Layout.Alignment alignment = textEditView.getTextAlign();
        ((ImageView) parent.findViewById(R.id.itemIconCenter)).setColorFilter(ContextCompat.getColor(this, (alignment == Layout.Alignment.ALIGN_CENTER)
                ? R.color.white : R.color.grey_color_pro), PorterDuff.Mode.SRC_IN);

        ((ImageView) parent.findViewById(R.id.itemIconLeft)).setColorFilter(ContextCompat.getColor(this, (alignment == Layout.Alignment.ALIGN_NORMAL)
                ? R.color.white : R.color.grey_color_pro), PorterDuff.Mode.SRC_IN);

        ((ImageView) parent.findViewById(R.id.itemIconRight)).setColorFilter(ContextCompat.getColor(this, (alignment == Layout.Alignment.ALIGN_OPPOSITE)
                ? R.color.white
                : R.color.grey_color_pro), PorterDuff.Mode.SRC_IN);
        ((TextView) parent.findViewById(R.id.itemTitleLeft))
                .setTextColor(getResources().getColor((alignment == Layout.Alignment.ALIGN_NORMAL)
                        ? R.color.white
                        : R.color.grey_color_pro));
        ((TextView) parent.findViewById(R.id.itemTitleRight))
                .setTextColor(getResources().getColor((alignment == Layout.Alignment.ALIGN_OPPOSITE)
                        ? R.color.white
                        : R.color.grey_color_pro));

        ((TextView) parent.findViewById(R.id.itemTitleCenter))
                .setTextColor(getResources().getColor((alignment == Layout.Alignment.ALIGN_CENTER)
                        ? R.color.white
                        : R.color.grey_color_pro));
    }

    /**
     * Slides the top toolbar up by its height and the bottom slider out. After 300 ms on the main
     * thread, it rebuilds the bottom panel into bottomToolbarSlider and slides it back in. The new
     * panel's action bar is shown only while word or line edit is active. Calling this again
     * within the 300 ms queues a second rebuild.
     */
    private void reloadPanel(String modeName) {
        ViewAnimations.slideOut(toolbar, -(toolbar.getHeight()), true);
        ViewAnimations.slideOut(bottomToolbarSlider);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean existTxt = textEditView.isWordEditActive() || textEditView.isLineEditActive();
                // The old panel is removed before the new one is added, so the slider holds only
                // one panel.
                bottomToolbarSlider.removeAllViews();
                View view = createTextPanel(bottomToolbarSlider, existTxt);
                bottomToolbarSlider.addView(view);
                ViewAnimations.slideIn(bottomToolbarSlider);
                if (optionsController != null) {
                    optionsController.selectFilter(LayerEnums.FilterType.TEXT_FONT);
                }
                showMode(LayerEnums.FilterType.TEXT_FONT);
            }
        }, 300);
    }

    /**
     * Casts currentFilterType back to LayerEnums.FilterType. Only values passed through showMode
     * are recorded there.
     */
    public void reselectCurrentFilter() {
        // Does nothing until showMode has recorded a type and a controller exists.
        if (currentFilterType != null) {
            if (optionsController != null) {
                optionsController.selectFilter((LayerEnums.FilterType) currentFilterType);
            }
        }
    }


    /**
     * In this file it is called with false when a gradient color picker opens, and with true by
     * the picker's dismiss listener.
     */
    public void setButtonsVisible(boolean visible) {
        if (visible) {
            lineModeButton.setVisibility(View.VISIBLE);
            wordModeButton.setVisibility(View.VISIBLE);
        } else {
            wordModeButton.setVisibility(View.GONE);
            lineModeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the dimming view and the background view. The dimming view is recolored to
     * the half-transparent black resource each time it is shown.
     */
    public void setOverlayVisible(Context context, boolean visible) {
        if (visible) {
            findViewById(R.id.alphaView).setVisibility(View.VISIBLE);
            findViewById(R.id.bgView).setVisibility(View.VISIBLE);
            findViewById(R.id.alphaView).setBackgroundColor(ContextCompat.getColor(this, R.color.black_alpha_50));
        } else {
            findViewById(R.id.alphaView).setVisibility(View.GONE);
            findViewById(R.id.bgView).setVisibility(View.GONE);
        }
    }

    /**
     * Outside line and word modes, back ends the activity with result code 2115 and no data. In
     * line or word mode it returns to normal mode, syncs sub-lines, clears the selection and
     * finishes editing with false, keeping the activity open.
     */
    private void handleBack() {
        if (!modeName.equalsIgnoreCase(Utils.ModesType.Line.name()) &&
                !modeName.equalsIgnoreCase(Utils.ModesType.Word.name())) {
            setResult(2115);
            finish();
        } else {
            setModeType(Utils.ModesType.Normal);
            textEditView.syncSubLines();
            textEditView.getTextDrawModel().getTextModel()
                    .clearSelection();
            textEditView.finishEditing(false);
            lineModeButton.setSelected(false);
            wordModeButton.setSelected(false);
        }
    }

    @Override
    public void attachFragment(BaseFragment fragment) {

    }

    @Override
    public void onBackPressed() {

        handleBack();
    }

    /**
     * Sets up the views and loads a text model from the intent when the "param" extra is a
     * Metadata whose fontPath field holds the model JSON; the bitmap comes from the application. A
     * JSON error is swallowed, leaving textDrawModel null so a new model is used later. The
     * overlay is added in nested posts: first once overlapView can run queued work, then once the
     * overlay itself is attached. At that point the bitmap, the model, the panel and center
     * alignment are applied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_typo);
        // The string is the value of Context.LAYOUT_INFLATER_SERVICE.
        inflater = (LayoutInflater) getSystemService("layout_inflater");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        bottomToolbar = findViewById(R.id.bottomToolbar);
        bottomToolbarSlider = findViewById(R.id.bottomToolbarSlider);
        Toolbar tempToolbar = (Toolbar) findViewById(R.id.bottomToolbarSlider2);
        toolbar.setVisibility(View.GONE);
        overlapView = findViewById(R.id.overlap_view);
        colorMenuContainer = findViewById(R.id.optionToolbarMenuColor);


        try {
            Bundle metaData = getIntent().getExtras();
            if (getIntent().getSerializableExtra("param") instanceof Metadata) {
                Metadata data = (Metadata) getIntent().getSerializableExtra("param");
                JSONObject json = new JSONObject(data.fontPath);
                textDrawModel = new LinearTextDrawModel(json);
            }

        } catch (JSONException e) {

        }


        imageView = findViewById(R.id.img_view);

        // onResume closes the activity whenever the application holds no current bitmap.
        Bitmap bitmap = PhotoApplication.getInstance2().getCurrentBitmap();
        textEditView = new TextOverlayView(this);
        textEditView.setBitmap(bitmap);
        wordModeButton = (ImageView) findViewById(R.id.btnWordMode);
        lineModeButton = (ImageView) findViewById(R.id.btnLineMode);
        lineModeButton.setOnClickListener(this);
        wordModeButton.setOnClickListener(this);
        wordModeButton.setVisibility(View.GONE);
        lineModeButton.setVisibility(View.GONE);

        overlapView.post(new Runnable() {
            @Override
            public void run() {
                overlapView.addView(textEditView);
                textEditView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);


                        // With no incoming model, a fresh one is loaded with the overlay's current
                        // text. Otherwise the incoming model's text is copied to the overlay
                        // first, and the model is loaded with the second flag set to true.
                        if (textDrawModel == null) {
                            textDrawModel = new LinearTextDrawModel();
                            textEditView.loadTextModel(textDrawModel, false, textEditView.getTextDrawModel().text, false);
                        } else {
                            textEditView.getTextDrawModel().setText(textDrawModel.getTextModel().getText());
                            textEditView.loadTextModel(
                                    textDrawModel,
                                    true,
                                    textEditView.getTextDrawModel().text,
                                    false);
                        }

                        // This panel is added and then hidden; reloadPanel's delayed rebuild
                        // clears bottomToolbarSlider and adds its own panel.
                        bottomToolbarSlider.addView(
                                createTextPanel(bottomToolbarSlider, false));

                        textEditView
                                .setTextAlign(Layout.Alignment.ALIGN_CENTER);

                        bottomToolbarSlider.setVisibility(View.GONE);
                        wordModeButton.setVisibility(View.VISIBLE);
                        lineModeButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        setOverlayVisible(this, true);
        overlapView.setGravity(Gravity.CENTER);
        toolbar.setContentInsetsAbsolute(0, 0);
        bottomToolbar.setContentInsetsAbsolute(0, 0);
        bottomToolbarSlider.setContentInsetsAbsolute(0, 0);
        String actionbarTitle = this.getResources().getString(R.string.add_text);
        // A non-empty "title" extra replaces the default title text.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            actionbarTitle = getIntent().getStringExtra("title");
        }


        Utils.ModesType line = Utils.ModesType.Normal;
        modeName = line.name();
        // This call reaches reloadPanel, which reads toolbar's height; layout has not run yet in
        // onCreate, so that height is 0.
        setModeType(Utils.ModesType.Normal);

        // Tapping the overlay area opens the add-text dialog.
        overlapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddTextDialog(EditTextActivity.this);
            }
        });

        Window w = getWindow();

        // From Lollipop on, the status and navigation bars take the action bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(getResources().getColor(R.color.actionbar_color));
            w.setNavigationBarColor(getResources().getColor(R.color.actionbar_color));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (PhotoApplication.getInstance2().getCurrentBitmap() == null) {
            finish();
        }

    }


    /**
     * Handles the back, line, word and next buttons. In resize mode, Next serializes the model to
     * JSON, renders the text bitmap and stores it as both the working and the current bitmap. It
     * passes the "param1" flag through and returns RESULT_OK (-1). In any other transform mode,
     * Next returns to normal mode and finishes editing with true, staying on screen.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.btnBack:
                handleBack();
                break;
            case R.id.btnLineMode:
                textEditView.enterLineEditMode();
                setModeType(Utils.ModesType.Line);
                lineModeButton.setSelected(true);
                wordModeButton.setSelected(false);
                break;
            case R.id.btnWordMode:
                textEditView.enterWordEditMode();
                setModeType(Utils.ModesType.Word);
                lineModeButton.setSelected(false);
                wordModeButton.setSelected(true);

                break;

            case R.id.btnNext:
                if (textEditView.getTransformMode()
                        == TextEnums.TextTransformMode.TEXT_RESIZE_MODE) {
                    String xml = textEditView.getTextDrawModel().toJson().toString();
                    Bitmap bitmap = textEditView.getTextBitmap();
                    PhotoApplication.getInstance2().setWorkingBitmap(bitmap);
                    Intent intent = new Intent();
                    intent.putExtra("param", xml);

                    PhotoApplication.getInstance2().setCurrentBitmap2(
                            bitmap);
                    intent.putExtra("param1",
                            getIntent().getBooleanExtra("param1", false));
                    setResult(-1, intent);
                    setModeType(Utils.ModesType.Normal);
                    finish();
                } else {
                    setModeType(Utils.ModesType.Normal);
                    textEditView.finishEditing(true);
                }

                break;

        }
    }

    public void setTextContent(String content) {
        // The overlay is detached from overlapView before being added again, since
        // ViewGroup.addView throws when the child already has a parent.
        if (textEditView.getParent() == overlapView) {
            overlapView.removeView(textEditView);
        }
        overlapView.addView(textEditView);
        // Without a model, a new empty one is created, and the content reaches it only through the
        // delayed load. With a model, the content is written into both the overlay model and its
        // text model.
        if (textDrawModel == null) {

            textDrawModel = new LinearTextDrawModel();
        } else {
            textEditView.getTextDrawModel().setText(content);
            textEditView.getTextDrawModel().getTextModel().setText(content);
        }

        // After 300 ms the model is loaded with the content, with both flags true.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textEditView.loadTextModel(textDrawModel, true, content, true);
            }
        }, 300);
    }

    /**
     * Holder shared by the style and shape lists. Views missing from a layout stay null, and the
     * title font is applied only when a title view exists.
     */
    public class ToolViewHolder extends RecyclerView.ViewHolder {


        public ImageView toolImage;
        public ImageView shuffleIcon;
        public TextView titleText;
        public View background;
        public View alphaOverlay;

        public ToolViewHolder(Context context, View v) {
            super(v);
            this.toolImage = v.findViewById(R.id.toolImage);
            this.shuffleIcon = v.findViewById(R.id.imgShuffle);
            this.titleText = v.findViewById(R.id.toolTitle);
            this.background = v.findViewById(R.id.viewBg);
            this.alphaOverlay = v.findViewById(R.id.alphaView);

            if (titleText != null) {
                FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleText);
            }
        }
    }

    /**
     * Returns an empty string when no overlay exists; otherwise it returns whatever the overlay
     * reports, which may be null.
     */
    public String getSelectedFont() {
        if (textEditView != null) {
            return textEditView.getSelectedFont();
        }
        return "";
    }

    public HashMap<String, String> getFontMap() {
        return fontMap;
    }

    /**
     * Returns -1 when there is no overlay or no current background; createShapeView uses this
     * index to scroll to the chosen shape.
     */
    public int getCurrentBgIndex() {
        if (textEditView != null && textEditView.getCurrentTextBg() != null) {
            return textEditView.getCurrentTextBg().getIndex();
        }
        return -1;
    }

    /**
     * Returns null under the same conditions, and callers treat null as meaning no background.
     */
    public LayerEnums.BgStyleType getCurrentBgStyle() {
        if (textEditView != null && textEditView.getCurrentTextBg() != null) {
            return textEditView.getCurrentTextBg().getStyleType();
        }
        return null;
    }

    /**
     * createShapeView compares this id with each mode's getPosition value, which that list also
     * uses as the drawable resource for the icon.
     */
    public int getCurrentBgId() {
        if (textEditView != null && textEditView.getCurrentTextBg() != null) {
            return textEditView.getCurrentTextBg().getDrawableId();
        }
        return -1;
    }

    /**
     * Always an empty string; the style list compares it with mode names to pick the highlighted
     * item.
     */
    public String getSelectedStyleName() {
        return "";
    }

    /**
     * Always an empty string; the shape list compares it with mode names to choose the accent
     * coloring.
     */
    public String getSelectedStyleKey() {
        return "";
    }

    /**
     * Builds the shape picker: a header naming the group of the first visible shape, and a
     * horizontal list of shape modes with each item's mode as its tag. A tap applies the mode to
     * the overlay and records its list index on the returned background. It then resizes that
     * background with the active size, restores the previous color and binds the list again. On
     * open, the list scrolls to the current background and reapplies the first mode when it is the
     * current style.
     */
    private View createShapeView() {
        LinearLayout _view = new LinearLayout(this);

        _view.setOrientation(LinearLayout.VERTICAL);
        _view.setPadding(0, 0, 0, 0);

        shapeNameText = new TextView(this);
        shapeNameText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        _view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shapeNameText.setPadding(40, 20, 10, 10);
        shapeNameText.setText("Solid");
        shapeNameText.setTextColor(getResources().getColor(R.color.svg_icon_color));
        _view.addView(shapeNameText);
        RecyclerView fontListView = new RecyclerView(this);


        if (shapeModes == null) {
            shapeModes = FilterCatalog.getBackgroundShapeModes(EditTextActivity.this, false).getModes();
        }
        LinearLayoutManager _layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        fontListView.setLayoutManager(_layoutManager);
        CountedAdapter adapter = new CountedAdapter();

        fontListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Show the shape group name of the first visible item
                int mModeCount = shapeModes.size();
                int firstVisible = _layoutManager.findFirstVisibleItemPosition();
                // findFirstVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) when no item
                // is shown, hence the lower bound.
                if (firstVisible > -1 && firstVisible < mModeCount) {
                    InstaMode mode = shapeModes.get(firstVisible);
                    String name = mode.getVectorType().toString();
                    shapeNameText.setText(name);
                }
            }
        });

        adapter.setData(shapeModes.size(), new ViewHolderAdapter() {
            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                ToolViewHolder itemViewHolder = (ToolViewHolder) viewHolder;
                int edgeMargin = Utils.dpToPixelsWithContext(EditTextActivity.this, 10);
                int gap = Utils.dpToPixelsWithContext(EditTextActivity.this, 1);


                // Items are spaced with padding, not margins as in the font list: 10dp at the
                // outer ends and 1dp between items.
                if (position == 0) {
                    itemViewHolder.itemView.setPadding(edgeMargin, 0, gap, 0);
                } else if (position == shapeModes.size() - 1) {
                    itemViewHolder.itemView.setPadding(gap, 0, edgeMargin, 0);
                } else {
                    itemViewHolder.itemView.setPadding(gap, 0, gap, 0);
                }

                InstaMode mode = shapeModes.get(position);
                itemViewHolder.titleText.setText(mode.getLabel());
                itemViewHolder.toolImage.setImageDrawable(ContextCompat.getDrawable(EditTextActivity.this, mode.getPosition()));
                itemViewHolder.itemView.setTag(mode);

                if (getSelectedStyleKey() != null
                        && getSelectedStyleKey().equals(mode.getMode().name())) {
                    itemViewHolder.titleText.setTextColor(getResources().getColor(R.color.colorAccent));

                    itemViewHolder.toolImage.setColorFilter(
                            ContextCompat.getColor(EditTextActivity.this,
                                    R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                } else {
                    itemViewHolder.titleText.setTextColor(getResources().getColor(R.color.generic_text_color));

                    itemViewHolder.toolImage.setColorFilter(
                            ContextCompat.getColor(EditTextActivity.this,
                                    R.color.svg_icon_color), android.graphics.PorterDuff.Mode.SRC_IN);
                }

                FrameLayout root = viewHolder.itemView.findViewById(R.id.container);
                View separaterView = root.findViewById(R.id.separaterView);
                // A separator follows an item when the next item's vector type differs, marking
                // group boundaries; the last item never has one.
                if (shapeModes.size() > position + 1) {
                    String temp1 = shapeModes.get(position).getVectorType().toString();
                    String temp2 = shapeModes.get(position + 1).getVectorType().toString();
                    if (!temp1.equals(temp2)) {
                        separaterView.setVisibility(View.VISIBLE);
                    } else {
                        separaterView.setVisibility(View.GONE);
                    }
                } else {
                    separaterView.setVisibility(View.GONE);
                }


                // With a background, the item whose drawable id matches is highlighted; without
                // one, the first item is.
                if (getCurrentBgStyle() != null) {
                    if (getCurrentBgId() == mode.getPosition()) {
                        itemViewHolder.toolImage.setBackgroundResource(R.drawable.background_rounded_font_selected);
                    } else {
                        itemViewHolder.toolImage.setBackgroundResource(R.drawable.background_rounded_font);
                    }
                } else if (getCurrentBgStyle() == null && position == 0) {
                    itemViewHolder.toolImage.setBackgroundResource(R.drawable.background_rounded_font_selected);
                } else {
                    itemViewHolder.toolImage.setBackgroundResource(R.drawable.background_rounded_font);
                }
            }


            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                View _view2 = inflater.inflate(R.layout.view_item_textshape, parent, false);
                _view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ExtendedTextModel txtModel = textEditView.getTextDrawModel().getTextModel();
                        InstaMode mode = (InstaMode) view.getTag();
                        // The color is read before applyFilterMode so it can be put back
                        // afterwards, keeping the shape color when the shape changes.
                        int color = textEditView.getCurrentTextBgColor();
                        int pos = shapeModes.indexOf(mode);
                        TextBg bg = textEditView.applyFilterMode(mode, mode.getPosition());
                        // The list index is stored so getCurrentBgIndex can later scroll the list
                        // back to this shape.
                        bg.setIndex(pos);
                        int padding = txtModel.getActiveBgSize();


                        // Resizing uses the background's own rect and is skipped when it has none.
                        if (bg.getRect() != null) {
                            bg.setSizeAndRect(
                                    padding,
                                    bg.getRect()
                            );
                        }

                        textEditView.setBgColor(color);
                        adapter.notifyDataSetChanged();
                    }
                });
                return new ToolViewHolder(EditTextActivity.this, _view2);
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }
        });
        fontListView.setAdapter(adapter);
        _view.addView(fontListView);


        // A negative index means there is no current background, so the list stays at its start.
        int index = getCurrentBgIndex();
        if (index >= 0) {
            fontListView.getLayoutManager().scrollToPosition(index);
        }
        InstaMode mode1 = shapeModes.get(0);
        if (getCurrentBgStyle() != null) {
            if (mode1.getMode() == getCurrentBgStyle()) {
                textEditView.applyFilterMode(mode1, mode1.getPosition());
            }
        }
        return _view;
    }


    /**
     * Shows a dialog with a single text field and Add and Cancel buttons; Cancel has no listener
     * and just closes it.
     */
    private void showAddTextDialog(Context context) {
        final EditText taskEditText = new EditText(context);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Add a new task")
                .setMessage("What do you want to do next?")
                .setView(taskEditText)
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = String.valueOf(taskEditText.getText());
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
    }

    /**
     * Finds optionsContainer inside the new action bar view, then puts a TextActionBar for the
     * current mode name into the controller's bottom action bar, replacing anything already there.
     * Mode names other than Line and Word, including UpdateText, count as Normal.
     */
    private void setupControlOptions(View layout) {
        optionsContainer = layout.findViewById(R.id.controlOptions);
        String modeAction;
        if (modeName.equalsIgnoreCase(Utils.ModesType.Line.name())) {
            modeAction = Utils.ModesType.Line.name();
        } else if (modeName.equalsIgnoreCase(Utils.ModesType.Word.name())) {
            modeAction = Utils.ModesType.Word.name();
        } else {
            modeAction = Utils.ModesType.Normal.name();
        }
        TextActionBar bar = new TextActionBar(EditTextActivity.this, modeAction, this);
        if (optionsController.getBottomActionBar() != null) {
            optionsController.getBottomActionBar()
                    .removeAllViews();
            optionsController.getBottomActionBar()
                    .addView(bar);
        }
    }
}
