/*
 * Provides the editing panel for the sticker currently selected in a StickerView. That sticker is
 * read as a BitmapItem, and the panel edits its shape, border width, opacity, colour and stacking
 * order. createImageOptionsView builds the shared views (rootView, optionsContainer, colorPanel)
 * that onClick and showOptionPanel later fill, so it must run before either of them. Each tool
 * button id is routed to a panel that replaces the contents of optionsContainer. Each change
 * writes to the sticker and then calls the StickerView's refresh so the canvas redraws.
 * createOpacityPanel builds a separate standalone panel, and it also takes over rootView.
 */
package app.remote;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animation.ViewAnimations;

import app.adapter.CountedAdapter;
import app.callback.ColorIndexListener;
import app.callback.LayerFilterCallback;
import app.callback.SliderCallback;
import app.callback.ViewHolderAdapter;
import app.editor.ui.BottomViewController;
import app.editor.ui.TextActionBar;
import app.overlay.text.BitmapItem;
import app.overlay.text.StickerView;
import app.ui.OkCancelActionBar;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.colorpicker.BaseSeekBar;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.models.InstaModes;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.utils.UniqueColorList;
import com.altarel.photo.filter.editor.template.view.TemplateColorDialog;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.SliderFactory;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.FillColorPicker;

import java.util.ArrayList;

/**
 * Acts as the click handler for every tool button, the colour listener of the picker and the
 * picker's dismiss listener, so all three callbacks share the fields below.
 */
public class ImageOptionsMenu implements View.OnClickListener, FillColorPicker.ColorSelectListener, ColorIndexListener {

    private final Context context;
    /**
     * Set only by createOpacityPanel; the done bar slides this view out, and does nothing while it
     * is still null.
     */
    View freehandView;
    private final StickerView listener;
    private LinearLayout optionsContainer;
    /**
     * Id of the tool button currently drawn as selected, or -1 before any has been highlighted.
     */
    private int selectedId = -1;
    private FillColorPicker colorPanel;
    private FrameLayout colorMenuContainer;
    private ViewGroup parentView;
    /**
     * Last filter type chosen in the bottom controller; a callback for the same type is ignored,
     * and TEXT_EDIT is never stored here.
     */
    private Enum selectedType = LayerEnums.FilterType.SHAPE_MENU_COLOR;
    private View rootView;
    private LinearLayout controlsContainer;
    /**
     * Created by createFreehandPanel and read right after by addFreestyleSection to reach its
     * bottom action bar.
     */
    private BottomViewController toolPanel;

    public ImageOptionsMenu(Context context, StickerView stickerView) {
        this.context = context;
        this.listener = stickerView;
    }

    /**
     * Rebuilds the shape area by discarding whatever optionsContainer holds and adding a fresh
     * shape list, so the list's highlight reflects the sticker's current shape.
     */
    private void rebuildShapeOptions() {
        TypedArray resArray = context.getResources().obtainTypedArray(R.array.shape_options);
        int length = resArray.length();
        int[] resArrayInt = new int[length];

        for (int i = 0; i < length; i++)
            resArrayInt[i] = resArray.getResourceId(i, -1);

        optionsContainer.removeAllViews();
        optionsContainer.addView(createShapeList());
    }

    /**
     * Moves the selected state from the previous tool button to the one with this id; both are
     * looked up in rootView, so rootView must already be inflated and contain the id.
     */
    private void setSelectedTool(int id) {
        if (selectedId != -1)
            rootView.findViewById(selectedId).setSelected(false);
        rootView.findViewById(id).setSelected(true);
        selectedId = id;
    }

    /**
     * Assigned in createShapeList and used later by the adapter's createViewHolder, which
     * therefore only runs after that assignment.
     */
    private LayoutInflater inflater;
    /**
     * Shape modes are loaded once and reused by every later rebuild of the list; positions,
     * separators and the scroll title all index into this list.
     */
    private ArrayList<InstaModes.InstaMode> modes;
    /**
     * Header above the shape row; it starts as a fixed label and is then replaced by the category
     * of the first visible shape while scrolling.
     */
    private TextView titleView;

    /**
     * Builds a vertical block holding a title and a horizontal RecyclerView of shape modes, one
     * item per mode. It then scrolls to the sticker's stored shape index when that index is zero
     * or more.
     */
    private View createShapeList() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(0, 0, 0, 0);
        linearLayout.setGravity(Gravity.CENTER);

        titleView = new TextView(context);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView.setPadding(40, 20, 10, 10);
        titleView.setText("Solid");
        titleView.setTextColor(context.getResources().getColor(R.color.svg_icon_color));

        linearLayout.addView(titleView);

        RecyclerView mRecyclerView = new RecyclerView(context);
        if (modes == null) {
            modes = FilterCatalog.getBackgroundShapeModes(context, true).getModes();
        }
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayout.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        final CountedAdapter adapter = new CountedAdapter();

        // The scroll-state override only defers to the superclass; the title update happens in
        // onScrolled.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastIndex = modes.size();
                final int pos = layoutManager.findFirstVisibleItemPosition();
                // findFirstVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) when nothing
                // is laid out, so the bounds check keeps modes.get from throwing.
                if (pos > -1 && pos < lastIndex) {
                    // Title shows the category of the first visible shape
                    String type = modes.get(pos).getVectorType().toString();
                    titleView.setText(type);
                }
            }
        });

        // All items share view type 0, so every row inflates the same text-shape layout.
        adapter.setData(modes.size(), new ViewHolderAdapter() {
            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
                View itemView;

                itemView = inflater.inflate(R.layout.view_item_textshape, parent, false);

                return new ToolViewHolder(context, itemView);
            }

            @Override
            public void bindViewHolder(final int position, final RecyclerView.ViewHolder rawHolder) {

                final ToolViewHolder holder = (ToolViewHolder) rawHolder;
                // Item spacing: the first item gets 10dp on the left and 1dp on the right, the
                // last item mirrors that, and every other item has 1dp on both sides, so the row
                // has wider outer edges.
                final int leftPadding = Utils.dpToPixelsWithContext(context, 10);
                final int midPadding = Utils.dpToPixelsWithContext(context, 1);

                if (position == 0) {
                    holder.itemView.setPadding(leftPadding, 0, midPadding, 0);
                } else if (position == (modes.size() - 1)) {
                    holder.itemView.setPadding(midPadding, 0, leftPadding, 0);
                } else {
                    holder.itemView.setPadding(midPadding, 0, midPadding, 0);
                }

                final InstaModes.InstaMode obj = modes.get(position);
                String title = obj.getLabel();
                holder.titleView.setText(title);
                holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, obj.getPosition()));
                holder.itemView.setTag(obj);

                // Accent colours apply only when the selected filter name equals this mode's enum
                // name; otherwise the default text and icon tints are used.
                if (getSelectedFilterName() != null && getSelectedFilterName().equals(obj.getMode().name())) {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                } else {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.generic_text_color));
                    holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.svg_icon_color), PorterDuff.Mode.SRC_IN);
                }
                // getPosition is the same value passed to getDrawable above, and it is what gets
                // stored as the sticker's shape id; a match marks this item as the sticker's
                // current shape.
                int filterSelectionPosition = modes.get(position).getPosition();

                if (getSelectedSticker() != null && filterSelectionPosition == getSelectedSticker().getShapeId()) {
                    holder.iconView.setBackgroundResource(R.drawable.background_rounded_font_selected);
                } else {
                    holder.iconView.setBackgroundResource(R.drawable.background_rounded_font);
                }
                // The "None" item is matched by its label rather than by id, because a sticker
                // without a shape holds the id -1.
                if (getSelectedSticker() != null && obj.getLabel().equals("None") && (-1 == getSelectedSticker().getShapeId())) {
                    holder.iconView.setBackgroundResource(R.drawable.background_rounded_font_selected);
                }

                FrameLayout frameLayout = (FrameLayout) holder.itemView.findViewById(R.id.container);
                View separater = frameLayout.findViewById(R.id.separaterView);

                // A separator marks where the next shape belongs to another category
                if (modes.size() > (position + 1)) {
                    // Example: when item 4 is in one category and item 5 in another, the separator
                    // on item 4 is shown; the last item never shows one because it has no next
                    // item.
                    if (!modes.get(position).getVectorType().toString().equals(modes.get(position + 1).getVectorType().toString()))
                        separater.setVisibility(View.VISIBLE);
                    else
                        separater.setVisibility(View.GONE);
                } else {
                    separater.setVisibility(View.GONE);
                }

                // Clicking writes both the shape id and the shape's index in modes to the sticker.
                // It then redraws the canvas and rebinds every row so the selected background
                // moves.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getSelectedSticker() != null) {
                            InstaModes.InstaMode m = (InstaModes.InstaMode) view.getTag();
                            // "None" clears the shape by storing -1; any other mode stores its
                            // drawable id as the shape id.
                            if (m.getLabel().equals("None")) {
                                getSelectedSticker().setShapeId(-1);
                            } else {
                                getSelectedSticker().setShapeId(m.getPosition());
                            }
                            // The index is looked up from the tagged mode rather than the bound
                            // position, so it stays correct after rows are recycled;
                            // getSelectedIndex later uses it to scroll back here.
                            int position = modes.indexOf(m);
                            getSelectedSticker().setShapeIndex(position);
                        }
                        // The refresh and rebind run even without a selected sticker, in which
                        // case nothing on the sticker has changed.
                        listener.refresh();
                        adapter.notifyDataSetChanged();
                    }

                });
            }
        });

        mRecyclerView.setAdapter(adapter); // set the Adapter to RecyclerView

        linearLayout.addView(mRecyclerView);

        // -1 means there is no sticker or it has no shape, and then the list stays at its start.
        int count = getSelectedIndex();

        if (count >= 0)
            mRecyclerView.getLayoutManager().scrollToPosition(count);

        return linearLayout;
    }


    /**
     * Creates the bottom controller for freehand image options. Its filter-type callback is turned
     * into a tool button id and handed to showOptionPanel.
     */
    private View createFreehandPanel(ViewGroup listener) {

        toolPanel = new BottomViewController(context, LayerEnums.FilterType.FREEHAND_IMAGE_OPTIONS, new LayerFilterCallback() {
            @Override
            public void onFilterTypeChanged(LayerEnums.FilterType type) {
                // Type-to-panel mapping: TEXT_TRANSPARENCY gives the opacity slider, TEXT_SHAPE
                // gives the shape list, TEXT_OUTLINE gives the thickness slider plus colours, and
                // every other type, including TEXT_EDIT, falls back to the colour picker.
                if (selectedType != type) {
                    int position = R.id.changeColor;

                    if (type == LayerEnums.FilterType.TEXT_TRANSPARENCY)
                        position = R.id.changeTransparency;

                    else if (type == LayerEnums.FilterType.TEXT_SHAPE)
                        position = R.id.changeShape;

                    else if (type == LayerEnums.FilterType.TEXT_OUTLINE)
                        position = R.id.changeStroke;

                    showOptionPanel(position);
                    // Because TEXT_EDIT is not recorded, picking it again still passes the
                    // inequality check and re-shows the panel.
                    if (type != LayerEnums.FilterType.TEXT_EDIT) {
                        selectedType = type;
                    }
                }
            }
        });

        // The controller keeps itself in toolPanel, so later calls can reach its bottom action
        // bar.
        return toolPanel.createShapeMenuView(listener);
    }

    /**
     * Creates a centred, full-width SeekBar with 5dp margins on every side, ranging 0 to maxValue,
     * for the sliders that onClick builds.
     */
    private SeekBar createSeekBar(int maxValue) {
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(maxValue);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;

        int padding = Utils.dpToPixelsWithContext(context, 5);

        param.setMargins(padding, padding, padding, padding);
        seekBar.setLayoutParams(param);
        seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.rounded_bg_seekbar_twoway_slider_color));
        return seekBar;
    }

    /**
     * Replaces the controls area with the freehand panel and puts a text action bar in the
     * controller's bottom bar, whose next and back buttons route to onClick.
     */
    private void addFreestyleSection(LinearLayout impactLayout) {
        impactLayout.removeAllViews();
        // Must run first: it creates toolPanel, which the null check below dereferences.
        View view = createFreehandView();

        LinearLayout actionBar = new TextActionBar(context, LayerEnums.FilterType.FREESTYLE.name(), this);

        if (toolPanel.getBottomActionBar() != null) {
            toolPanel.getBottomActionBar().setVisibility(View.VISIBLE);
            toolPanel.getBottomActionBar().removeAllViews();
            toolPanel.getBottomActionBar().addView(actionBar);
        }

        // btnNext slides out the parent view and deselects the sticker in onClick; btnBack reaches
        // onClick with no matching case, so only the tool highlight changes.
        actionBar.findViewById(R.id.btnNext).setOnClickListener(this);
        actionBar.findViewById(R.id.btnBack).setOnClickListener(this);

        impactLayout.addView(view);
    }

    /**
     * Colour.parseColor throws IllegalArgumentException when namedKey.value is not a colour string
     * it can parse, so picker entries must hold parseable colour text.
     */
    @Override
    public void onColorSelected(NamedKey namedKey) {
        int color = Color.parseColor(namedKey.value);
        if (getSelectedSticker() != null) {
            getSelectedSticker().setColor(color);
            listener.refresh();
        }
    }

    /**
     * Called when the picker is dismissed; it only hides the colour menu container, if one has
     * been set.
     */
    @Override
    public void onColorPicked(int type) {
        if (colorMenuContainer != null)
            colorMenuContainer.setVisibility(View.GONE);
    }

    /**
     * Returns the stored shape index only when the sticker has a shape; otherwise it returns -1,
     * which createShapeList treats as "do not scroll".
     */
    public int getSelectedIndex() {
        int selectedIndex = -1;

        if (getSelectedSticker() != null && getSelectedSticker().getShape() != null)
            selectedIndex = getSelectedSticker().getShapeIndex();

        return selectedIndex;
    }

    /**
     * Builds the freehand controller without a parent group, as a side effect also replacing
     * toolPanel.
     */
    public View createFreehandView() {
        return createFreehandPanel(null);
    }

    /**
     * Holds one shape item's views; backgroundView and alphaView are looked up but not read by
     * this adapter.
     */
    public class ToolViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView titleView;
        public View backgroundView;
        public View alphaView;

        public ToolViewHolder(Context context, View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.toolImage);
            ImageView imgShuffle = itemView.findViewById(R.id.imgShuffle);
            titleView = itemView.findViewById(R.id.toolTitle);
            this.backgroundView = itemView.findViewById(R.id.viewBg);
            this.alphaView = itemView.findViewById(R.id.alphaView);

            // Only the title is null-checked, because the custom font is applied only when the
            // layout has a title view.
            if (titleView != null) {
                FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleView);
            }
        }
    }

    /**
     * Routes a clicked tool button to the panel it shows in optionsContainer, then highlights that
     * button. The highlight runs for every id, including those with no case here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changeBorder:
                SeekBar seekBar = createSeekBar(100);
                // Border width is shown on the slider at five times its value
                if (getSelectedSticker() != null)
                    seekBar.setProgress((int) (getSelectedSticker().getBorderWidth() * 5F));
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (getSelectedSticker() != null) {
                            // The slider holds the width times five: width 4.0 shows as progress
                            // 20, and moving it to 37 sets a width of 7.4, so the 0–100 range
                            // covers widths 0 to 20.
                            getSelectedSticker().setBorderWidth(progress / 5F);
                            listener.refresh();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                optionsContainer.removeAllViews();
                optionsContainer.addView(seekBar);
                break;
            // Finishes editing by sliding the whole panel out and clearing the sticker selection.
            case R.id.btnNext:
                if (parentView != null)
                    ViewAnimations.slideOut(parentView);
                if (listener != null)
                    listener.deselectSticker();
                break;
            // Reordering shows no sub-panel, so the option area is emptied.
            case R.id.bringFront:
                if (listener != null) {
                    listener.bringStickerForward();
                    optionsContainer.removeAllViews();
                }
                break;
            case R.id.sendToBack:
                if (listener != null) {
                    listener.sendStickerBackward();
                    optionsContainer.removeAllViews();
                }
                break;
            // Close is handed to the StickerView, which owns the panel's visibility.
            case R.id.closeButton:
                listener.hideOptionPanel();
                break;
            case R.id.changeTransparency:
                // Opacity uses the 0–255 range and is written to the sticker unchanged.
                SeekBar seekBar1 = createSeekBar(255);
                if (getSelectedSticker() != null)
                    seekBar1.setProgress(getSelectedSticker().getOpacity());

                seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (getSelectedSticker() != null) {
                            getSelectedSticker().setOpacity(progress);
                            listener.refresh();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                optionsContainer.removeAllViews();
                optionsContainer.addView(seekBar1);
                break;

            // Binding the picker with the sticker's current colour lets it show that colour;
            // picked colours come back through onColorSelected.
            case R.id.changeColor:
                optionsContainer.removeAllViews();
                optionsContainer.addView(colorPanel.bind(this, getSelectedSticker().getColor()));
                break;
            case R.id.changeShape:
                rebuildShapeOptions();
                break;
            default:
                break;
        }
        // Runs after the switch, so the panel is built before the button highlight moves.
        setSelectedTool(v.getId());
    }

    /**
     * Inflates the options layout, wires every tool button to onClick, and opens with the shape
     * list and the shape button selected. The returned view is the one onClick and showOptionPanel
     * later fill.
     */
    public View createImageOptionsView(ViewGroup listener) {

        parentView = listener;

        // Inflated without a parent, so the caller attaches the returned view; rootView must be
        // set before setSelectedTool runs below.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_image_options, null);

        optionsContainer = (LinearLayout) rootView.findViewById(R.id.llMoreOptions);

        rootView.findViewById(R.id.closeButton).setOnClickListener(this);

        colorMenuContainer = (FrameLayout) rootView.findViewById(R.id.optionToolbarMenuColor);

        // The picker starts with an empty unique colour list and an empty template list, with its
        // scroller hidden, and reports both picks and dismissal back to this object.
        colorPanel = new FillColorPicker(context);
        UniqueColorList mList = new UniqueColorList();
        colorPanel.setScrollerVisible(false);
        colorPanel.setTemplates(mList, new ArrayList<>());
        colorPanel.setContainer(colorMenuContainer);
        colorPanel.setDialogType(TemplateColorDialog.DialogType.FreeHand);
        colorPanel.setColorListener(this);
        colorPanel.setDismissListener(this);

        TextView borderButton = (TextView) rootView.findViewById(R.id.changeBorder);
        TextView transparencyButton = (TextView) rootView.findViewById(R.id.changeTransparency);
        TextView colorButton = (TextView) rootView.findViewById(R.id.changeColor);
        TextView shapeButton = (TextView) rootView.findViewById(R.id.changeShape);
        TextView sendBackButton = (TextView) rootView.findViewById(R.id.sendToBack);
        TextView bringFrontButton = (TextView) rootView.findViewById(R.id.bringFront);
        controlsContainer = (LinearLayout) rootView.findViewById(R.id.controlsOptionContainer);

        FontUtils.applyFontToViews(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, rootView);

        // Builds the freehand controller and action bar before the tool buttons are wired.
        addFreestyleSection(controlsContainer);

        borderButton.setOnClickListener(this);
        transparencyButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        sendBackButton.setOnClickListener(this);
        bringFrontButton.setOnClickListener(this);

        // Shapes are the default panel, and the shape button is highlighted to match.
        rebuildShapeOptions();
        setSelectedTool(R.id.changeShape);

        return rootView;
    }

    /**
     * The StickerView's current sticker is cast to BitmapItem; callers here guard against null
     * before using it, and a sticker of another class would throw ClassCastException.
     */
    public BitmapItem getSelectedSticker() {
        return (BitmapItem) listener.getCurrentSticker();
    }

    /**
     * Builds a standalone opacity panel: a 214dp column holding a labelled 0–255 slider and a done
     * bar. It also makes this column the new rootView.
     */
    public View createOpacityPanel(ViewGroup parent) {

        freehandView = parent;
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        int panelHeight = Utils.dpToPixelsWithContext(context, 214);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));

        // The factory slider is created at 0 with empty callbacks; opacity is driven by the seek
        // bar listener set below, and the real starting value is applied after the range is set.
        View view = SliderFactory.createSlider(context, Enums.SliderType.NORMAL, 0, new SliderCallback() {
            @Override
            public void onSliderDragged(Enums.SliderType sliderType, int min, int max) {

            }

            @Override
            public void onSliderValueChanged(Enums.SliderType sliderType, int value) {

            }

            @Override
            public void onSliderReleased(Enums.SliderType sliderType, int max) {

            }
        }, context.getResources().getString(R.string.string_opacity));
        // The range is widened to 255 before the progress is set, so an opacity above the default
        // maximum is not clamped.
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.normalSlider);
        seekBar.setMax(255);
        container.addView(view);

        // The slider view is given 40dp top padding and a 158dp height, leaving the rest of the
        // 214dp column for the done bar.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view.getLayoutParams();
        view.setPadding(0, Utils.dpToPixelsApp(40), 0, 0);
        param.height = Utils.dpToPixelsApp(158);
        if (getSelectedSticker() != null)
            seekBar.setProgress(getSelectedSticker().getOpacity());

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        layoutParams.height = Utils.dpToPixelsApp(214);

        // Each move writes the progress straight to the sticker's opacity and redraws the canvas.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (getSelectedSticker() != null) {
                    getSelectedSticker().setOpacity(progress);
                    listener.refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The done bar is added last, so it sits under the slider.
        container.addView(createDoneBar());

        // rootView now points at this column, so a later setSelectedTool searches here for button
        // ids.
        rootView = container;

        container.setBackgroundColor(context.getResources().getColor(R.color.app_default));

        return rootView;
    }

    /**
     * Shows the panel for a tool id chosen by the bottom controller, without touching the tool
     * highlight. The changeStroke and changeColor cases read the current sticker right away.
     */
    public void showOptionPanel(int id) {
        switch (id) {
            case R.id.changeStroke:
                // Thickness uses the same ×5 scale as the border slider in onClick: a width of 2.5
                // opens at 25.
                View sliderView = SliderFactory.createSlider(context, Enums.SliderType.NORMAL, (int) (getSelectedSticker().getBorderWidth() * 5F), new SliderCallback() {
                    @Override
                    public void onSliderDragged(Enums.SliderType sliderType, int min, int max) {
                        if (getSelectedSticker() != null) {
                            // Example: a dragged value of 60 sets a border width of 12.0.
                            getSelectedSticker().setBorderWidth(max / 5F);
                            listener.refresh();
                        }
                    }

                    @Override
                    public void onSliderValueChanged(Enums.SliderType sliderType, int value) {

                    }

                    @Override
                    public void onSliderReleased(Enums.SliderType sliderType, int max) {

                    }
                }, context.getResources().getString(R.string.string_thickness));

                ((BaseSeekBar) sliderView.findViewById(R.id.normalSlider)).setMax(100);
                ((BaseSeekBar) sliderView.findViewById(R.id.normalSlider)).setProgress((int) (getSelectedSticker().getBorderWidth() * 5F));

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.CENTER;

                int padding = Utils.dpToPixelsWithContext(context, 5);

                param.setMargins(padding, padding, padding, Utils.dpToPixelsApp(16));
                sliderView.setLayoutParams(param);

                optionsContainer.removeAllViews();
                optionsContainer.addView(sliderView);

                // The stroke panel stacks the thickness slider and the colour picker, so an
                // outline can be sized and coloured together.
                optionsContainer.addView(colorPanel.bind(this, getSelectedSticker().getColor()));
                break;
            case R.id.bringFront:
                if (listener != null) {
                    listener.bringStickerForward();
                    optionsContainer.removeAllViews();
                }
                break;
            case R.id.changeColor:
                optionsContainer.removeAllViews();
                optionsContainer.addView(colorPanel.bind(this, getSelectedSticker().getColor()));
                break;
            case R.id.changeShape:
                rebuildShapeOptions();
                break;
            case R.id.sendToBack:
                if (listener != null) {
                    listener.sendStickerBackward();
                    optionsContainer.removeAllViews();
                }
                break;
            case R.id.closeButton:
                listener.hideOptionPanel();
                break;
            case R.id.changeTransparency:
                // Without a selected sticker the slider opens at full opacity, 255.
                int progress = 255;
                if (getSelectedSticker() != null)
                    progress = getSelectedSticker().getOpacity();

                // The slider has no label, and dragging writes the value straight to the sticker's
                // opacity.
                View opacitySlider = SliderFactory.createSlider(context, Enums.SliderType.NORMAL, progress, new SliderCallback() {
                    @Override
                    public void onSliderDragged(Enums.SliderType sliderType, int min, int max) {
                        if (getSelectedSticker() != null) {
                            getSelectedSticker().setOpacity(max);
                            listener.refresh();
                        }
                    }

                    @Override
                    public void onSliderValueChanged(Enums.SliderType sliderType, int value) {

                    }

                    @Override
                    public void onSliderReleased(Enums.SliderType sliderType, int max) {

                    }
                }, "");

                ((BaseSeekBar) opacitySlider.findViewById(R.id.normalSlider)).setMax(255);
                ((BaseSeekBar) opacitySlider.findViewById(R.id.normalSlider)).setProgress(progress);

                LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                param1.gravity = Gravity.CENTER;

                // Zero margins let this slider use the full width, unlike the 5dp margins of the
                // stroke slider.
                int margins = Utils.dpToPixelsWithContext(context, 0);

                param1.setMargins(margins, margins, margins, margins);
                opacitySlider.setLayoutParams(param1);

                optionsContainer.removeAllViews();
                optionsContainer.addView(opacitySlider);
                break;
            default:
                break;
        }
    }


    /**
     * Creates an OK-only action bar for the freehand collage panel, with the cancel, compare and
     * tutorial controls hidden and double-tick mode on. Its OK button slides out freehandView.
     */
    public LinearLayout createDoneBar() {
        LinearLayout i = new OkCancelActionBar(this.context, context.getResources().getString(R.string.string_freehand_collage), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (freehandView != null)
                    ViewAnimations.slideOut(freehandView);
            }
        });
        ((OkCancelActionBar) i).setTutorialsVisibility(View.GONE);
        ((OkCancelActionBar) i).setCancelVisibility(false);
        ((OkCancelActionBar) i).setDoubleTickEnable(true);
        ((OkCancelActionBar) i).setCompareVisibility(false);
        ((OkCancelActionBar) i).updateTickButtons();
        // updateTickButtons is called after the flags are set, so the tick buttons are drawn with
        // these settings.
        return i;
    }


    /**
     * Returned to the shape adapter, which compares it with each mode's enum name to decide the
     * accent colouring.
     */
    public String getSelectedFilterName() {
        return "";
    }


}
