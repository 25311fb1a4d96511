/*
 * Drives the bottom-panel editor for text stickers on a sticker canvas. buildPanel sets up the
 * color picker and the footer add-text button, then builds the layer panel, whose filter-type
 * callbacks, like row and button clicks, route through selectControl. selectControl records the
 * chosen control id in selectedControl, clears controlsContainer and fills it with a font list,
 * stroke, opacity/shadow or color panel. Slider and color callbacks then read selectedControl to
 * decide which property of the canvas's current TextSticker to change, and refresh or invalidate
 * the canvas. Each edit is skipped when the canvas reports no current sticker.
 */
package app.overlay.text;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.LayerFilterCallback;
import app.callback.ProgressCallback;
import app.callback.SliderCallback;
import app.callback.ViewHolderAdapter;
import app.editor.ui.BottomViewController;
import app.editor.ui.FontManager;
import app.editor.ui.TextActionBar;

import com.google.android.material.tabs.TabLayout;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.colorpicker.BaseSeekBar;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.protools.view.ToastHelper;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.utils.UniqueColorList;
import com.altarel.photo.filter.editor.template.view.TemplateColorDialog;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.SliderFactory;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.FillColorPicker;

import java.util.ArrayList;
import java.util.HashMap;

public class TextOverlayEditor implements View.OnClickListener, View.OnTouchListener, ViewHolderAdapter, ProgressCallback, SliderCallback, FillColorPicker.ColorSelectListener {

    /**
     * Source of the sticker every edit applies to; getCurrentText casts its current sticker to
     * TextSticker on each call rather than caching it.
     */
    private StickerView stickerCanvas;

    /**
     * Last non-edit type reported by the layer panel, used to ignore a repeated report of the same
     * type; the initial constant differs from each TEXT_ type in the switch, so the first of those
     * always passes.
     */
    private Enum currentFilterType = LayerEnums.FilterType.SHAPE_MENU_COLOR;
    private ImageView footerView;
    private FillColorPicker colorPicker;
    private View rootView;
    /**
     * Id of the control whose panel is showing, or -1 for none; the color and opacity callbacks
     * branch on it at the moment they fire.
     */
    private int selectedControl = -1;
    /**
     * Id of the view currently marked selected, kept so setSelectedControl can unmark it before
     * marking the next one.
     */
    private int lastSelectedControl = -1;
    private LinearLayout controlsContainer;
    private BottomViewController layerPanel;
    private Filters filters;
    private Filters.Filter selectedFilter;
    /**
     * True from construction until the first selectControl, so the initial automatic selection
     * does not show the select-text toast.
     */
    boolean initialized;
    /**
     * Maps font display names to font paths; loaded lazily by buildFontPanel or applyDefaultFont
     * and then reused.
     */
    private HashMap<String, String> fontMap;
    private Context context;

    public void setBusy(boolean isBusy) {
    }

    /**
     * Only stores the context and canvas; the panels are built later by buildPanel, which casts
     * the context to the hosting activity.
     */
    public TextOverlayEditor(Context context, StickerView stickerView, boolean apply) {
        // This listener is created but never attached to a view
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (getCurrentText() != null) {
                    selectControl(id);
                } else if (id == R.id.addText) {
                    addText();
                } else {
                    Toast.makeText(TextOverlayEditor.this.context, "Select Text to Edit", Toast.LENGTH_SHORT).show();
                    setSelectedControl(-1);
                }
            }
        };
        this.initialized = true;
        this.context = context;
        stickerCanvas = stickerView;
    }

    /**
     * Unmarks the previously marked control, then marks the new one; clearSelection passes -1,
     * which records -1 so the next call has nothing to unmark.
     */
    private void setSelectedControl(int id) {
        if (lastSelectedControl != -1) {
            if (rootView.findViewById(lastSelectedControl) != null) {
                rootView.findViewById(lastSelectedControl).setSelected(false);
            }
        }
        if (rootView.findViewById(id) != null) {
            rootView.findViewById(id).setSelected(true);
        }
        // Edit text is a one-shot action, so it is not recorded; lastSelectedControl keeps
        // pointing at the previously chosen tool.
        if (id != R.id.editText) {
            lastSelectedControl = id;
        }
    }

    /**
     * Builds a vertical panel holding a "Basic" label above a horizontal list of all fonts;
     * clicking a row stores that font's path on the current sticker and rebinds the list so the
     * highlight moves.
     */
    private View buildFontPanel() {
        if (fontMap == null) {
            fontMap = FontManager.mapSystemFonts();
        }
        // Order follows the map's key iteration, not sorting; applyDefaultFont builds its list the
        // same way from the same map, so position 0 here is the font it assigns by default.
        ArrayList<String> fontNames = new ArrayList<>();
        fontNames.addAll(fontMap.keySet());

        LinearLayout tabContainerContent = new LinearLayout(context);
        tabContainerContent.setOrientation(LinearLayout.VERTICAL);
        tabContainerContent.setPadding(0, Utils.dpToPixelsApp(10), 0, 0);

        TextView basic = new TextView(context);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        basic.setLayoutParams(params);
        tabContainerContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the left padding is converted from dp; the top, right and bottom values are raw
        // pixels.
        basic.setPadding(Utils.dpToPixelsApp(10), 20, 10, 20);
        basic.setText("Basic");
        FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, basic);
        basic.setTextColor(context.getResources().getColor(R.color.svg_icon_color));
        tabContainerContent.addView(basic);

        RecyclerView recyclerView = new RecyclerView(context);

        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);

        CountedAdapter countedAdapter = new CountedAdapter();
        // Local copy captured by the anonymous adapter below; both it and the outer field refer to
        // the same context.
        final Context context = this.context;
        countedAdapter.setData(fontNames.size(),  new ViewHolderAdapter() {
            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                TextView tvtext = holder.itemView.findViewById(R.id.tvtext);
                TextView tvFontName = holder.itemView.findViewById(R.id.tvtextName);
                LinearLayout container = holder.itemView.findViewById(R.id.container);
                // Rows are keyed by display name but compared and stored by path, since the
                // sticker holds the path.
                String fontPath = fontMap.get(fontNames.get(position));
                Utils.setTextViewFont(fontPath, tvtext);
                tvFontName.setText(fontNames.get(position));
                FontUtils.applyFontToViews(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvFontName);

                int pd_10 = Utils.dpToPixelsWithContext(TextOverlayEditor.this.context, 10);
                int pd_1 = Utils.dpToPixelsWithContext(TextOverlayEditor.this.context, 1);

                // Outer rows get a wider outer margin: with 5 fonts, row 0 gets 10dp left and 1dp
                // right, row 4 gets 1dp left and 10dp right, rows 1 to 3 get 1dp on each side.
                // With a single font, the first branch wins.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                if (position == 0) {
                    params.setMargins(pd_10, 0, pd_1, 0);
                } else if (position == fontNames.size() - 1) {
                    params.setMargins(pd_1, 0, pd_10, 0);
                } else {
                    params.setMargins(pd_1, 0, pd_1, 0);
                }
                // The display name is read back by the click listener to look up the font path.
                holder.itemView.setTag(fontNames.get(position));

                // A row is highlighted when its path equals the sticker's font. When the sticker
                // has no font, or no sticker is selected (getFontName then returns ""), row 0 is
                // highlighted instead, matching what applyDefaultFont assigns.
                if (!TextUtils.isEmpty(getFontName()) && getFontName().equals(fontPath)) {
                    container.setBackgroundResource(R.drawable.background_rounded_font_selected);
                } else {
                    tvtext.setTextColor(TextOverlayEditor.this.context.getResources().getColor(R.color.svg_icon_color));
                    tvFontName.setTextColor(TextOverlayEditor.this.context.getResources().getColor(R.color.svg_icon_color));
                    container.setBackgroundResource(R.drawable.background_rounded_font);
                    if (TextUtils.isEmpty(getFontName()) && position == 0) {
                        container.setBackgroundResource(R.drawable.background_rounded_font_selected);
                    }
                    container.invalidate();
                }
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type) {
                View fontItem = LayoutInflater.from(TextOverlayEditor.this.context).inflate(R.layout.view_font_selection_layout, parent, false);
                TextView tvtext = fontItem.findViewById(R.id.tvtext);
                tvtext.setText("Aa");

                // Stores the path for the clicked row's tag and redraws the canvas;
                // notifyDataSetChanged runs even without a sticker and rebinds every row so the
                // highlight follows getFontName.
                fontItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (getCurrentText() != null) {
                            getCurrentText().setFontName(fontMap.get(v.getTag()));
                            stickerCanvas.refresh();
                        }
                        countedAdapter.notifyDataSetChanged();
                    }
                });
                // RecyclerView.ViewHolder is abstract, so an anonymous subclass wraps the inflated
                // row; bindViewHolder looks the row's views up by id each time.
                return new RecyclerView.ViewHolder(fontItem) {
                    {
                        TextView icon = fontItem.findViewById(R.id.tvtext);
                    }
                };
            }

            @Override
            public int getItemViewType(int i) {
                return 0;
            }
        });

        recyclerView.setAdapter(countedAdapter);
        tabContainerContent.addView(recyclerView);
        // Gives a current sticker without a font the first font, so the sticker agrees with the
        // row highlighted when the list binds.
        applyDefaultFont(getCurrentText());
        return tabContainerContent;
    }

    private View buildEditorPanel() {
        LinearLayout tabContainerContent = new LinearLayout(context);
        tabContainerContent.addView(buildRootView());
        return tabContainerContent;
    }

    /**
     * Maps each layer-panel type to a control id and selects it; any type not listed falls back to
     * the color control. TEXT_EDIT is never stored, so it can fire repeatedly, while reporting the
     * type already stored does nothing.
     */
    private View createLayerPanel(ViewGroup container) {
        layerPanel = new BottomViewController(context,
                LayerEnums.FilterType.TEXT, new LayerFilterCallback() {
            @Override
            public void onFilterTypeChanged(LayerEnums.FilterType type) {
                if (currentFilterType != type) {
                    int id = R.id.changeColor;
                    switch (type) {
                        case TEXT_EDIT:
                            id = R.id.editText;
                            break;
                        case TEXT_TRANSPARENCY:
                            id = R.id.changeTransparency;
                            break;
                        case TEXT_FONT:
                            id = R.id.changeFont;
                            break;
                        case TEXT_SHADOW:
                            id = R.id.changeShadow;
                            break;
                        case TEXT_OUTLINE:
                            id = R.id.changeStroke;
                            break;
                    }

                    selectControl(id);
                    if (type != LayerEnums.FilterType.TEXT_EDIT) {
                        currentFilterType = type;
                    }
                }
            }
        });

        // buildRootView passes null here, so the view is created without a parent.
        return layerPanel.createFreestyleView(container);
    }

    /**
     * Builds a stroke panel with a thickness slider above a stroke color picker; the slider writes
     * the width as progress / 20, so progress 40 gives width 2.0.
     */
    private View buildStrokePanel() {
        View tabContainerContent = LayoutInflater.from(context).inflate(R.layout.tab_conatainer_sub_menu_layout, null, false);
        LinearLayout tabContainerContent_ = tabContainerContent.findViewById(R.id.container_view);
        tabContainerContent_.removeAllViews();
        TabLayout tabLayout = tabContainerContent.findViewById(R.id.tabLayoutSubMenu);
        tabLayout.setVisibility(View.GONE);
        // Slider steps are twentieths of the stroke width
        View sliderLayout = SliderFactory.createSliderLayout(context, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (getCurrentText() != null) {

                    getCurrentText().setStrokeWidth((float) progress / 20f);
                    stickerCanvas.refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        }, context.getString(R.string.string_thickness), getCurrentText() == null ? 0 : (int) (getCurrentText().getStrokeWidth() * 20));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, Utils.dpToPixelsApp(24));
        sliderLayout.setLayoutParams(layoutParams);
        BaseSeekBar thikness = sliderLayout.findViewById(R.id.normalSlider);
        // Sets the same starting value on the slider control found inside the built layout.
        thikness.setProgress(getCurrentText() != null ? (int) (getCurrentText().getStrokeWidth() * 20) : 0);
        tabContainerContent_.addView(sliderLayout);
        View view = null;
        // The picker reports back through onColorChanged and onColorSelected, which reach the
        // stroke branch because selectedControl is already changeStroke. With no sticker it starts
        // on white.
        view = colorPicker.bind(this, getCurrentText() != null ? getCurrentText().getStrokeColor() : Color.WHITE);
        view.setPadding(0, 0, 0, 0);
        tabContainerContent_.addView(view);
        return tabContainerContent;
    }

    /**
     * Serves both the shadow and the transparency controls, choosing by selectedControl, which
     * selectControl sets before calling. Only the shadow variant gets a title and a shadow color
     * picker.
     */
    private View buildOpacityPanel() {
        View shadowOptionsView = LayoutInflater.from(context).inflate(R.layout.tab_conatainer_sub_menu_layout, null, false);
        LinearLayout tabContainerContent_ = shadowOptionsView.findViewById(R.id.container_view);
        tabContainerContent_.removeAllViews();
        TabLayout tabLayout = shadowOptionsView.findViewById(R.id.tabLayoutSubMenu);
        String title = "";
        int progress = 0;
        tabLayout.setVisibility(View.GONE);
        if (getCurrentText() != null) {
            if (selectedControl == R.id.changeShadow) {

                // Opacity is stored as a float and truncated for the slider, so 127.8 shows as
                // 127.
                progress = (int) getCurrentText().getShadowOpacity();

                title = context.getString(R.string.string_opacity);
            } else {

                progress = (int) getCurrentText().getOpacity();
            }

        }
        View sliderLayout = SliderFactory.createSliderLayout(context, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (getCurrentText() != null) {
                    // selectedControl is read when the slider moves rather than captured when the
                    // panel is built.
                    if (selectedControl == R.id.changeShadow) {
                        getCurrentText().setShadowOpacity(progress);
                    } else {
                        getCurrentText().setOpacity(progress);
                    }
                    stickerCanvas.refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        }, title, progress);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, Utils.dpToPixelsApp(24));
        sliderLayout.setLayoutParams(layoutParams);
        BaseSeekBar opacity = sliderLayout.findViewById(R.id.normalSlider);
        // Opacity runs from 0 to 255. Progress is set again after the max because a progress bar
        // clamps progress to its current max, which could have cut a value such as 200 when it was
        // first passed in.
        opacity.setMax(255);
        opacity.setProgress(progress);
        tabContainerContent_.addView(sliderLayout);
        View view = null;
        if (selectedControl == R.id.changeShadow) {
            view = colorPicker.bind(this, getCurrentText() != null ? getCurrentText().getShadowColor() : Color.WHITE);
            view.setPadding(0, 0, 0, 0);
            tabContainerContent_.addView(view);
        }

        return shadowOptionsView;
    }

    /**
     * Central dispatcher for every control id. It records the id, clears the panel area and builds
     * the matching panel, or runs a one-shot action, then moves the highlight. Edit text leaves
     * the current panel and selectedControl untouched. Ids with no case, such as changeBorder or
     * -1, are still recorded but leave the area empty.
     */
    private void selectControl(int id) {
        if (id != R.id.editText) {
            controlsContainer.removeAllViews();
            selectedControl = id;
        }
        // The toast shows only when nothing is selected and this is not the first call made during
        // setup.
        if (stickerCanvas.getCurrentSticker() == null && !initialized) {
            ToastHelper.showToolsToast(context.getResources().getString(R.string.string_select_text_to_edit), 2500L, false);
        }
        // Cleared here, so only the first call ever skips the toast.
        initialized = false;
        switch (id) {
            case R.id.changeFont:
                controlsContainer.addView(buildFontPanel());
                break;
            case R.id.changeStroke:
                String title = context.getResources().getString(R.string.string_thickness);
                String colorTitle = context.getResources().getString(R.string.string_brush_color);
                String ga_label = context.getResources().getString(R.string.ga_thickness);
                String ga_label1 = context.getResources().getString(R.string.ga_color);
                controlsContainer.addView(buildStrokePanel());
                break;
            case R.id.changeShadow:
                controlsContainer.addView(buildOpacityPanel());
                break;
            case R.id.changeTransparency:
                controlsContainer.addView(buildOpacityPanel());
                break;
            case R.id.changeColor:
                View colorPickerView = null;
                // The picker starts on the sticker's text color, or white when none is selected;
                // chosen colors come back through onColorChanged or onColorSelected.
                colorPickerView = colorPicker.bind(this, getCurrentText() != null ? getCurrentText().getTextColor() : Color.WHITE);
                colorPickerView.setPadding(0, Utils.dpToPixelsApp(10), 0, 0);

                controlsContainer.addView(colorPickerView);
                break;
            case R.id.bringFront:
                if (stickerCanvas != null) {
                    stickerCanvas.bringStickerForward();

                }

                break;
            case R.id.sendToBack:
                if (stickerCanvas != null) {
                    stickerCanvas.sendStickerBackward();

                }

                break;
            case R.id.addText:
            case R.id.btnAddText:
                // addText calls selectControl(changeFont) itself. That inner call overwrites
                // selectedControl with changeFont and builds the font panel; this outer call then
                // highlights the addText view.
                addText();
                break;
            case R.id.editText:
                if (stickerCanvas.getCurrentSticker() != null) {
                    // The current sticker is cast to TextSticker before being handed to the canvas
                    // for text editing.
                    stickerCanvas.editText((TextSticker) stickerCanvas.getCurrentSticker());
                }
                break;
        }
        // rootView is assigned only after buildPanel's build returns, so the first selection made
        // during setup skips the highlight.
        if (rootView != null) {
            setSelectedControl(id);
        }
    }

    /**
     * Needs layerPanel set by createLayerPanel first. It takes the panel area from the layer view
     * and replaces the layer panel's bottom action bar contents with a TextActionBar built with
     * this editor.
     */
    private void bindControls(View parent) {
        controlsContainer = parent.findViewById(R.id.controlOptions);
        TextActionBar bar = new TextActionBar(context, LayerEnums.FilterType.TEXT.name(), this);
        if (layerPanel.getBottomActionBar() != null) {
            layerPanel.getBottomActionBar().removeAllViews();
            layerPanel.getBottomActionBar().addView(bar);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Binds a filter row: filterItem.getIndex() is used as the thumbnail's drawable resource, and
     * the selector shows when the row's type equals selectedFilter's. The tag lets onClick route
     * the row through its filter branch.
     */
    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        FilterViewHolder holder1 = (FilterViewHolder) holder;
        Filters.Filter filterItem = filters.getItems().get(position);
        holder1.titleView.setVisibility(View.GONE);

            holder1.thumbnailView.setImageResource(filterItem.getIndex());

        if (selectedFilter != null && filterItem.getFilterType() == selectedFilter.getFilterType()) {
            holder1.selectorView.setVisibility(View.VISIBLE);
        } else {
            holder1.selectorView.setVisibility(View.INVISIBLE);
        }
        holder1.itemView.setTag(filters.getItems().get(position));
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Each row gets this editor as its click listener, so taps arrive in onClick.
        View view = LayoutInflater.from(context).inflate(R.layout.view_text_item, parent, false);
        view.setOnClickListener(this);
        return new FilterViewHolder(view);
    }

    /**
     * Applies a picked color to the text, stroke or shadow, depending on selectedControl. Both
     * changeStroke and changeBorder target the stroke. The shadow branch changes only the color,
     * so the stored shadow opacity stays as it was.
     */
    @Override
    public void onColorChanged(int progress) {

        if (getCurrentText() != null && selectedControl != -1) {
            if (selectedControl == R.id.changeColor) {
                getCurrentText().setTextColor(progress);
                stickerCanvas.invalidate();

            } else if (selectedControl == R.id.changeStroke || selectedControl == R.id.changeBorder) {

                getCurrentText().setStrokeColor(progress);

                stickerCanvas.invalidate();

            } else if (selectedControl == R.id.changeShadow) {
                int opacity = (int) getCurrentText().getShadowOpacity();
                getCurrentText().setShadowColor(progress);
                stickerCanvas.invalidate();

            }
        }
    }

    /**
     * Creates a white, centered sticker holding the placeholder string and gives it the default
     * font before adding it to the canvas, then opens the font panel.
     */
    public void addText() {
        TextSticker textSticker = new TextSticker(context);
        textSticker.setText(context.getString(R.string.enter_text_here));
        textSticker.setTextColor(Color.WHITE);
        textSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
        textSticker.updateLayout();
        applyDefaultFont(textSticker);
        stickerCanvas.addSticker(textSticker);
        selectControl(R.id.changeFont);
    }

    /**
     * Entry point. The context must be the hosting activity and its current fragment an
     * EditorFragment, or the casts throw. The color picker and filters are prepared before the
     * panel tree is built, because selectControl may bind the picker while building.
     */
    public View buildPanel(ViewGroup frameLayoutFilterContainer) {
        filters = FilterCatalog.getTextFilters(context);
        colorPicker = new FillColorPicker(context);

        UniqueColorList uniqueColorList = new UniqueColorList();

        colorPicker.setScrollerVisible(false);
        // The picker starts with an empty unique-color list and an empty template list.
        colorPicker.setTemplates(uniqueColorList, new ArrayList<>());
        colorPicker.setContainer(((LightxActivity) context).getFrameLayoutContainer());
        colorPicker.setDialogType(TemplateColorDialog.DialogType.FreeHand);
        colorPicker.setColorListener(this);

        footerView = ((EditorFragment) ((LightxActivity) context).getCurrentFragment()).getAddTextButton();

        footerView.setVisibility(View.VISIBLE);
        ((EditorFragment) ((LightxActivity) context).getCurrentFragment()).getAddTextButton().setOnClickListener(this);
        // rootView is assigned only after buildEditorPanel returns, so selections made during the
        // build see it as null.
        frameLayoutFilterContainer.addView(rootView = buildEditorPanel());

        return rootView;
    }

    /**
     * Returns the current sticker's stored font path, or "" when no sticker is selected;
     * buildFontPanel compares this against row paths.
     */
    public String getFontName() {
        return getCurrentText() != null ? getCurrentText().getFontName() : "";
    }

    /**
     * Routes filter-row taps by the filter tag and button taps by view id. The STROKE filter maps
     * to changeBorder, and filter types not listed leave newId at -1, which selectControl records
     * as no control.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Object tag = v.getTag();
        if (tag instanceof Filters.Filter) {
            Filters.Filter model = (Filters.Filter) tag;
            FilterCreater.FilterType type = model.getFilterType();
            int newId = -1;
            switch (type) {
                case ADD_TEXT:
                    selectedFilter = null;
                    newId = R.id.addText;
                    break;
                case FONT:
                    newId = R.id.changeFont;
                    break;
                case COLOR:
                    newId = R.id.changeColor;
                    break;
                case TRANPARENCY:
                    newId = R.id.changeTransparency;
                    break;
                case SHADOW:
                    newId = R.id.changeShadow;
                    break;
                case STROKE:
                    newId = R.id.changeBorder;
                    break;
            }
            selectControl(newId);
        } else {
            int id1 = v.getId();

            switch (id1) {
                case R.id.btnAddText:
                    addText();
                    break;
                case R.id.btnNext:
                    ((EditorFragment) ((LightxActivity) context).getCurrentFragment()).onTickClicked();
                    footerView.setVisibility(View.GONE);
                    if (stickerCanvas != null) {
                        stickerCanvas.deselectSticker();
                    }
                    break;
                case R.id.btnBack:
                    ((EditorFragment) ((LightxActivity) context).getCurrentFragment()).goBack();
                    footerView.setVisibility(View.GONE);
                    break;
            }
        }


    }

    /**
     * Clears both selections so later color callbacks do nothing until a control is chosen again;
     * returning false lets the touch continue to the view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        selectedFilter = null;
        selectedControl = -1;
        return false;
    }

    public TextSticker getCurrentText() {
        return (TextSticker) stickerCanvas.getCurrentSticker();
    }

    public View buildRootView() {
        View view = createLayerPanel(null);
        bindControls(view);
        selectControl(R.id.changeFont);
        return view;
    }

    /**
     * Only removes the highlight; selectedControl is left as it is, so the color callbacks still
     * apply to the last chosen property.
     */
    public void clearSelection() {
        setSelectedControl(-1);
    }

    /**
     * A sticker that already has a font keeps it, set again through setFontName; otherwise it gets
     * the first font in key order. The method expects at least one font, because with an empty map
     * get(0) throws. A null sticker leaves the canvas untouched.
     */
    public void applyDefaultFont(TextSticker textSticker) {

        if (fontMap == null) {
            fontMap = FontManager.mapSystemFonts();
        }
        ArrayList<String> fontNames = new ArrayList<>();
        fontNames.addAll(fontMap.keySet());

        if (textSticker != null) {
            String fontName = textSticker.getFontName();
            if (!TextUtils.isEmpty(fontName)) {
                textSticker.setFontName(fontName);
            } else {
                textSticker.setFontName(fontMap.get(fontNames.get(0)));
            }
            stickerCanvas.refresh();
        }
    }

    @Override
    public void onSliderDragged(Enums.SliderType type, int value, int progress) {

    }

    @Override
    public void onSliderReleased(Enums.SliderType type, int progress) {

    }

    @Override
    public void onSliderValueChanged(Enums.SliderType type, int progress) {

    }

    /**
     * Handles a swatch pick with the same dispatch as onColorChanged; Color.parseColor accepts
     * forms such as "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on an unknown
     * string.
     */
    @Override
    public void onColorSelected(NamedKey swatch) {

        int color = Color.parseColor(swatch.value);

        if (getCurrentText() != null) {
            if (selectedControl != -1) {
                if (selectedControl == R.id.changeColor) {
                    getCurrentText().setTextColor(color);
                    stickerCanvas.invalidate();

                } else if (selectedControl == R.id.changeStroke || selectedControl == R.id.changeBorder) {

                    getCurrentText().setStrokeColor(color);

                    stickerCanvas.invalidate();

                } else if (selectedControl == R.id.changeShadow) {
                    int opacity = (int) getCurrentText().getShadowOpacity();
                    getCurrentText().setShadowColor(color);
                    stickerCanvas.invalidate();

                }
            }
        }
    }
    /**
     * Caches the title, thumbnail and selector views of a filter row so bindViewHolder can update
     * them without repeated lookups.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView thumbnailView;
        private View selectorView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.imgFilter);
            titleView = itemView.findViewById(R.id.titleFilter);
            selectorView = itemView.findViewById(R.id.selectorView);
        }
    }
}
