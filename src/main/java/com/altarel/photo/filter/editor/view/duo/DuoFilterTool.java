/*
 * Implements the duo editing tool, which draws a two-color shaped mask over a GPU-rendered photo
 * and lets the user pick the mask shape, the two colors, a blend filter and its transparency. The
 * host must call setBitmap and setGPUImageView first, then getOverlappingView, which creates the
 * DuoOverlayView, and then getPopulatedView, which builds the menus and reads that overlay. Menu
 * tabs, the shape listener, the color picker and the blend list all write into the overlay. The
 * shared seek bar is read by onProgressChanged. onSaveComplete toggles eraserMode, which changes
 * what the seek bar and the invert button control. setResultListener renders the overlay's save
 * filter onto the full-size bitmap.
 */
package com.altarel.photo.filter.editor.view.duo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import animation.ViewAnimations;

import app.auth.PremiumGate;
import app.callback.BitmapCallback;
import app.callback.ColorIndexListener;
import app.callback.GestureListener;
import app.callback.GoProDialogListener;
import app.callback.ProgressCallback;
import app.callback.ViewHolderAdapter;
import app.gpu.effect.FilterRenderer;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.enums.TouchMode;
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
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.FillColorPicker;
import com.altarel.photo.filter.editor.view.FilterListView;
import com.altarel.photo.filter.editor.view.FilterViewHolder;
import com.altarel.photo.filter.editor.view.GoProWarningDialog;
import com.altarel.photo.filter.editor.view.customviews.UiControlButtons;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Acts as its own seek bar listener and as the click listener for blend-list items. Mask shapes
 * are handled by maskModeListener, colors by showColorPicker and blends by onClick. Each of them
 * pushes its result into overlayView.
 */
public class DuoFilterTool extends BaseToolView2
        implements ProgressCallback, GestureListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Holds the live mask state: shape, start and end colors, blend mode, transparency, brush
     * radius, inversion and undo/redo. Most methods below dereference it directly.
     */
    protected DuoOverlayView overlayView;
    protected GPUImageView gpuImageView;
    /**
     * Full-size source image. It is handed to the overlay in getOverlappingView and rendered at
     * full size in setResultListener.
     */
    protected Bitmap bitmap;
    private UiControlButtons controlButtons;
    private UiControlTools maskModeControls;
    private LinearLayout optionsContainer;
    private LinearLayout optionsPanel;
    /**
     * The last shape picked in the mask menu, set even when the premium check refuses the pick.
     * canClose reads it, and addMaskMenu reselects it when the mask tab is rebuilt.
     */
    private TouchMode touchMode = TouchMode.TOUCH_MASKMODE_LENS;

    /**
     * Passed to the overlay as its blur mode when the overlay is created.
     */
    private boolean maskInverted = false;

    /**
     * Index of the checked control button: 0 is MASK, 1 is COLOR, 2 is BLEND. isOverlayTab tests
     * for 0, and the seek bar container is shown only for 2.
     */
    private int selectedTab = 0;
    /**
     * Records which color button last opened the picker. onColorChanged writes the start color
     * when this equals R.id.firstColor and the end color otherwise, so a color arriving before any
     * button is clicked goes to the start color.
     */
    private int selectedColorViewId = R.id.firstColor;
    /**
     * The blend type last clicked in onClick. blendFilterType is what the overlay and the list
     * highlight actually use.
     */
    private FilterCreater.FilterType selectedFilterType = FilterCreater.FilterType.COLORMIX;
    /**
     * The shape sent to overlayView.switchMode. It is also set in the refused premium branches.
     */
    private DuoOverlayView.DuoMode selectedDuoMode = DuoOverlayView.DuoMode.DUO_CIRCLE;
    /**
     * Updated only in the branches that accept the chosen shape.
     */
    private DuoOverlayView.DuoMode currentDuoMode = DuoOverlayView.DuoMode.DUO_CIRCLE;
    private UiControlTools filterControls;
    /**
     * Both are derived in setBitmap: scaledBitmap from the source, previewBitmap from
     * scaledBitmap. previewBitmap feeds the blend-list thumbnails.
     */
    private Bitmap previewBitmap, scaledBitmap;
    private boolean showingGoPro;
    private View colorSelectView;
    /**
     * Flipped only by onSaveComplete. While true, the seek bar sets the brush radius, the invert
     * button inverts the mask and the filter controls panel is shown.
     */
    private boolean eraserMode;
    /**
     * The last tab index chosen. onSaveComplete checks for 2 to show the transparency seek bar
     * again when it leaves eraser mode.
     */
    private int menuIndex;
    /**
     * Starts as null and is assigned only in the branches that accept a shape.
     */
    private TouchMode lastMaskMode = null; // last allowed mask mode
    private FilterListView filterListAdapter = null;
    /**
     * Starts as BLEND_OVERLAY. It is passed to the overlay on creation and compared in
     * bindViewHolder to highlight the active list item.
     */
    private FilterCreater.FilterType blendFilterType = FilterCreater.FilterType.BLEND_OVERLAY;
    /**
     * Maps the mask menu's TouchMode to an overlay DuoMode: LENS gives DUO_CIRCLE, LINEAR gives
     * DUO_LINEAR, RADIAL gives DUO_ELLIPSE, and RECTANGLE and MIRROR give their same-named modes.
     * RADIAL, RECTANGLE and MIRROR also go through PremiumGate. When the user is not premium,
     * those branches show the upgrade dialog and reselect lastMaskMode on filterControls, leaving
     * lastMaskMode and currentDuoMode unchanged. In every branch the code after the switch still
     * stores the mode and switches the overlay to selectedDuoMode.
     */
    private UiControlTools.OnTouchModeListener maskModeListener =
            new UiControlTools.OnTouchModeListener() {
                @Override
                public void onTouchModeChanged(final TouchMode mode, boolean dotHidden) {
                    // Preset to the circle, so a mode that reaches the default branch switches the
                    // overlay to DUO_CIRCLE.
                    selectedDuoMode = DuoOverlayView.DuoMode.DUO_CIRCLE;
                    switch (mode) {
                        case TOUCH_MASKMODE_LENS:
                            selectedDuoMode = DuoOverlayView.DuoMode.DUO_CIRCLE;
                            lastMaskMode = mode;

                            currentDuoMode = selectedDuoMode;
                            break;
                        case TOUCH_MASKMODE_LINEAR:
                            selectedDuoMode = DuoOverlayView.DuoMode.DUO_LINEAR;
                            lastMaskMode = mode;

                            currentDuoMode = selectedDuoMode;
                            break;
                        case TOUCH_MASKMODE_RADIAL:
                            // Only these three shapes are checked here. canClose uses
                            // PurchaseManager for the same set of shapes.
                            if (!PremiumGate.isPremium()) {
                                selectedDuoMode = DuoOverlayView.DuoMode.DUO_ELLIPSE;
                                showingGoPro = true;
                                if (filterControls != null) {
                                    // Reselects the previous allowed mode on the shared
                                    // filterControls, not on maskModeControls, which still shows
                                    // the new pick.
                                    filterControls.selectTouchMode(lastMaskMode);
                                }
                                // Opened with the REFER dialog type and the DUO_MASK purchase
                                // intent. Neither listener callback changes any state here.
                                GoProWarningDialog warningDialog = new GoProWarningDialog(activity);
                                warningDialog
                                        .setOnGoProListener(
                                                new GoProDialogListener() {

                                                    @Override
                                                    public void onCancelled() {

                                                    }

                                                    @Override
                                                    public void onGoProClicked() {

                                                    }
                                                })
                                        .showDialog(
                                                activity,
                                                GoProWarningDialog.DialogType.REFER,
                                                Constants.PurchaseIntentType.DUO_MASK,
                                                true);
                            } else {
                                selectedDuoMode = DuoOverlayView.DuoMode.DUO_ELLIPSE;
                                lastMaskMode = mode;
                                currentDuoMode = selectedDuoMode;
                            }

                            break;
                        case TOUCH_MASKMODE_RECTANGLE:
                            if (!PremiumGate.isPremium()) {
                                selectedDuoMode = DuoOverlayView.DuoMode.DUO_RECTANGLE;
                                showingGoPro = true;
                                if (filterControls != null) {
                                    filterControls.selectTouchMode(lastMaskMode);
                                }
                                GoProWarningDialog warningDialog = new GoProWarningDialog(activity);
                                warningDialog
                                        .setOnGoProListener(
                                                new GoProDialogListener() {

                                                    @Override
                                                    public void onCancelled() {

                                                    }

                                                    @Override
                                                    public void onGoProClicked() {

                                                    }
                                                })
                                        .showDialog(
                                                activity,
                                                GoProWarningDialog.DialogType.REFER,
                                                Constants.PurchaseIntentType.DUO_MASK,
                                                true);
                            } else {
                                selectedDuoMode = DuoOverlayView.DuoMode.DUO_RECTANGLE;
                                lastMaskMode = mode;
                                currentDuoMode = selectedDuoMode;
                            }

                            break;
                        case TOUCH_MASKMODE_MIRROR:
                            if (!PremiumGate.isPremium()) {
                                selectedDuoMode = DuoOverlayView.DuoMode.DUO_MIRROR;
                                showingGoPro = true;
                                if (filterControls != null) {
                                    filterControls.selectTouchMode(lastMaskMode);
                                }
                                GoProWarningDialog warningDialog = new GoProWarningDialog(activity);
                                warningDialog
                                        .setOnGoProListener(
                                                new GoProDialogListener() {

                                                    @Override
                                                    public void onCancelled() {

                                                    }

                                                    @Override
                                                    public void onGoProClicked() {

                                                    }
                                                })
                                        .showDialog(
                                                activity,
                                                GoProWarningDialog.DialogType.REFER,
                                                Constants.PurchaseIntentType.DUO_MASK,
                                                true);
                            } else {
                                selectedDuoMode = DuoOverlayView.DuoMode.DUO_MIRROR;
                                lastMaskMode = mode;
                                currentDuoMode = selectedDuoMode;
                            }

                            break;
                        default:
                            break;
                    }
                    // The order matters: touchMode is stored first, then the overlay switches
                    // shape, then the fragment refreshes its UI.
                    touchMode = mode;
                    overlayView.switchMode(selectedDuoMode);
                    updateFragmentUi();
                }
            };

    public DuoFilterTool(Context context, ToolFragment fragment) {
        super(context, fragment);
    }

    /**
     * Rebuilds the BLEND tab each time the tab is selected, with a new FilterListView over the
     * basic blend filters. Its seek bar starts at transparencyProgress and reports to this class.
     * Item clicks reach onClick, and thumbnails are made from previewBitmap, so setBitmap must
     * already have run.
     */
    private void setupBlendList() {
        if (optionsContainer != null) {
            optionsContainer.removeAllViews();
            filterListAdapter = new FilterListView(activity, fragment);
            filterListAdapter.setHandleSeekBarVisibility(true);
            filterListAdapter.setSeekBarProgress(transparencyProgress);
            filterListAdapter.setOnSeekBarChangedListener(this);
            filterListAdapter.setFilterList(FilterCatalog.getBasicBlendFilters(activity));
            filterListAdapter.setGPUImageView(gpuImageView);
            filterListAdapter.setOnClickListener(this);
            // Provides one view type and custom item views. bindViewHolder lets the list bind its
            // own data first, then marks the item whose filter type equals blendFilterType. For
            // example, when blendFilterType is BLEND_OVERLAY, only the overlay item shows its
            // alpha view and gets the accent title background.
            filterListAdapter.setIAddListItemView(
                    new ViewHolderAdapter<FilterViewHolder>() {
                        @Override
                        public int getItemViewType(int position) {
                            return 0;
                        }

                        @Override
                        public void bindViewHolder(int position, FilterViewHolder holder) {
                            if (filterListAdapter != null) {
                                filterListAdapter.bindViewHolder(position, holder);
                            }
                            // The tag can be absent; a null model counts as not selected.
                            Filters.Filter model = (Filters.Filter) holder.itemView.getTag();
                            holder.alphaView.setVisibility(
                                    model != null && model.getFilterType() == blendFilterType
                                            ? View.VISIBLE
                                            : View.GONE);
                            holder.titleView.setBackgroundResource(
                                    model != null && model.getFilterType() == blendFilterType
                                            ? R.color.colorAccent
                                            : R.color.color_bg_selected);
                        }

                        @Override
                        public FilterViewHolder createViewHolder(ViewGroup parent, int viewType) {
                            View view =
                                    LayoutInflater.from(activity)
                                            .inflate(R.layout.blend_item_layout, null, false);
                            // Routes item clicks to this class's onClick, which acts only when the
                            // view's tag is a Filters.Filter.
                            view.setOnClickListener(DuoFilterTool.this);
                            return new FilterViewHolder(activity, view);
                        }
                    });

            View view = filterListAdapter.createFilterView(previewBitmap);
            optionsContainer.addView(view);

        }
    }

    // Hide options panel
    private void hideOptionsPanel() {
        // Fragment state is applied in onAnimationEnd, so the panel stays visible while it slides.
        // The controls are set from eraserMode as it is when the animation ends. Coming from
        // onSaveComplete that value is false, which shows invert on the MASK tab and disables undo
        // and the toolbars.
        ViewAnimations.slideOutWithListener(
                optionsPanel,
                false,
                0,
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Marked GONE only after the slide finishes; doing it earlier would cut
                        // the animation short.
                        optionsPanel.setVisibility(View.GONE);
                        ((EditorFragment) fragment).updateEraserIcon(eraserMode, true);
                        ((EditorFragment) fragment).updateEditIcon(eraserMode);
                        ((EditorFragment) fragment).setOptionsVisible(false);

                        ((EditorFragment) fragment).setInvertVisible(isOverlayTab() && !eraserMode);
                        ((EditorFragment) fragment).setInvertMaskVisible(eraserMode);
                        ((EditorFragment) fragment).setUndoControlsEnabled(eraserMode);
                        ((EditorFragment) fragment).setToolbarsEnabled(eraserMode);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
    }

    // Show color select panel, creating it on first use
    private void showColorSelect() {
        // The panel is inflated once and reused. A reused view still attached to a parent is
        // detached first, because Android throws IllegalStateException when a view that already
        // has a parent is added again.
        if (colorSelectView == null) {
            colorSelectView = inflater.inflate(R.layout.view_duo_color_select, null);
            colorSelectView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            activity.getResources().getDimensionPixelSize(R.dimen.dimen_95dp)));

            // Each button opens the picker seeded with its current overlay color: the start color
            // for the first button, the end color for the second.
            final TextView firstColor = (TextView) colorSelectView.findViewById(R.id.firstColor);
            firstColor.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Remembers which button opened the picker, so onColorChanged knows
                            // whether to write the start color or the end color.
                            selectedColorViewId = view.getId();
                            showColorPicker(overlayView.getStartColor(), view, getResources().getString(R.string.color_1));
                        }
                    });
            final TextView secondColor = (TextView) colorSelectView.findViewById(R.id.secondColor);
            secondColor.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectedColorViewId = view.getId();
                            showColorPicker(overlayView.getEndColor(), view, getResources().getString(R.string.color_2));
                        }
                    });

            FontUtils.applyFont(
                    activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, firstColor, secondColor);

            // The initial button colors come from the overlay. The first button is rounded on the
            // left and the second on the right, so together they read as one pill.
            setColorButtonBackground(firstColor, overlayView.getStartColor(), true);
            setColorButtonBackground(secondColor, overlayView.getEndColor(), false);
        } else if (colorSelectView.getParent() != null) {
            ((ViewGroup) colorSelectView.getParent()).removeView(colorSelectView);
        }
        // Replaces whatever the previous tab placed in the container, such as the mask menu or the
        // blend list.
        if (optionsContainer != null) {
            optionsContainer.removeAllViews();
            optionsContainer.addView(colorSelectView);
        }
    }

    private boolean isOverlayTab() {
        return selectedTab == 0;
    }

    private boolean isEraserActive() {
        return eraserMode;
    }

    /**
     * Does nothing, including leaving blendFilterType unchanged, when the overlay has not been
     * created yet.
     */
    private void applyBlendFilter(Filters.Filter item) {
        if (overlayView != null) {
            // Stored so the list's bindViewHolder highlights this item after notifyDataChanged.
            blendFilterType = item.getFilterType();
            overlayView.setBlendMode(item.getFilterType());
            ((EditorFragment) fragment).setSeekbarContainerVisible(true);
        }
    }

    /**
     * The corner radii array holds x/y pairs in the order top-left, top-right, bottom-right,
     * bottom-left. With a radius r, the start button gets {r,r,0,0,0,0,r,r}, rounding only its
     * left corners.
     */
    private void setColorButtonBackground(final TextView view, int color, boolean isStart) {
        final GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setColor(color);
        final float rad = Utils.dpToPixelsApp(8);
        if (isStart) {
            colorDrawable.setCornerRadii(
                    new float[]{rad, rad, 0, 0, 0, 0, rad, rad}); // Rounded on left side
        } else {
            colorDrawable.setCornerRadii(
                    new float[]{0, 0, rad, rad, rad, rad, 0, 0}); // Rounded on right side
        }
        // View.setBackground exists only from API 16 (JELLY_BEAN); older devices need the
        // deprecated setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            view.setBackgroundDrawable(colorDrawable);
        } else {
            view.setBackground(colorDrawable);
        }
    }

    // Show the color picker dialog for the given color
    private void showColorPicker(int initialColor, final View anchor, String title) {
        FillColorPicker colorPicker = new FillColorPicker(activity);
        UniqueColorList colorList = new UniqueColorList();
        colorPicker.setScrollerVisible(false);
        colorPicker.setTemplates(colorList, new ArrayList<>());
        colorPicker.setContainer(((LightxActivity) activity).getFrameLayoutContainer());
        colorPicker.setLeadingItemsHidden(true);
        colorPicker.setDialogTitle(title);
        colorPicker.setDismissListener(
                new ColorIndexListener() {
                    @Override
                    public void onColorPicked(int color) {
                        onSingleColorChanged(color);
                        ViewAnimations.slideOut(
                                ((LightxActivity) activity).getFrameLayoutContainer());
                        anchor.setBackgroundColor(color);
                        // Uses the anchor's id to choose the left- or right-rounded shape, so the
                        // button keeps its pill half.
                        setColorButtonBackground(
                                (TextView) anchor, color, anchor.getId() == R.id.firstColor);
                    }
                });
        colorPicker.showColorDialog(
                true,
                colorPicker.bind(
                        new FillColorPicker.ColorSelectListener() {
                            @Override
                            public void onColorSelected(NamedKey key) {
                                // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a
                                // color name, and throws IllegalArgumentException on anything
                                // else.
                                int color = Color.parseColor(key.value);
                                onSingleColorChanged(color);
                                anchor.setBackgroundColor(color);
                                setColorButtonBackground(
                                        (TextView) anchor, color, anchor.getId() == R.id.firstColor);
                            }
                        },
                        initialColor));
        ViewAnimations.slideIn(((LightxActivity) activity).getFrameLayoutContainer());
    }

    private void notifyColorChanged() {

    }

    private void refreshEraserUi() {
        ((EditorFragment) fragment).updateEditIcon(eraserMode);
    }

    @Override
    public boolean onBackPressed2() {
        // In eraser mode, back leaves that mode through onSaveComplete and consumes the event
        // instead of closing the tool.
        if (eraserMode) {
            onSaveComplete();
            return true;
        }
        return super.onBackPressed2();
    }

    @Override
    public void resetFilter(GPUImageView targetView) {
        // A plain GPUImageFilter passes the image through unchanged, which removes the duo effect
        // from the target view.
        targetView.setFilter(new GPUImageFilter());
        if (overlayView != null) {
            overlayView.hideGuide();
        }
    }

    @Override
    public boolean canApply() {
        return true;
    }

    @Override
    public void onApply() {
        // Leaves eraser mode first so the panels and seek bar are restored before the base class
        // applies.
        if (eraserMode) {
            onSaveComplete();
        }
        super.onApply();
    }

    @Override
    public void onRedo() {
        if (overlayView != null) {
            overlayView.redoMask();
        }
    }

    @Override
    public void onSingleColorChanged(int color) {
        onColorChanged(color);
    }

    /**
     * Inflates the tab menu, takes the shared control tools and options panel from the activity,
     * wires the fragment's seek bar and invert button to this class, and installs the tab
     * listener. It reads overlayView through getTouchMode and the icon updates, so
     * getOverlappingView must run before getPopulatedView.
     */
    protected void createMenuView() {

        contentView = inflater.inflate(R.layout.view_duo_filter_menu, null);
        contentView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Setup main menu
        controlButtons = (UiControlButtons) contentView.findViewById(R.id.controlButtons);
        LightxActivity lxa = ((LightxActivity) activity);

        filterControls = lxa.getControlTools();
        filterControls.selectTouchMode(getTouchMode());
        filterControls.setZoomButtonVisible(true);
        // Switches the shared tools into the mode string "eraser", which they use while eraser
        // mode is on.
        filterControls.setMode("eraser");

        optionsPanel = lxa.getControlToolsContainer();

        LinearLayout.LayoutParams mTextLayoutParams =
                (LinearLayout.LayoutParams) filterControls.getLayoutParams();
        // Sets the shared controls' height to 135dp, converted to pixels.
        mTextLayoutParams.height = Utils.dpToPixelsApp(135);
        ((EditorFragment) fragment).getSeekBar().setOnSeekBarChangeListener(this);
        ((EditorFragment) fragment)
                .getSeekBar()
                .setProgress(transparencyProgress);

        ((EditorFragment) fragment).getInvertButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // applyOverlayChange decides from the current mode whether the mask or the effect
                // is inverted.
                applyOverlayChange();
            }
        });

        ((EditorFragment) fragment).getInvertButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyOverlayChange();
            }
        });
        if (overlayView != null) {
            // Gives the overlay the shared tools so it can read and update them.
            overlayView.setUiControlTools(filterControls);
        }
        // Setup options menu
        optionsContainer = (LinearLayout) contentView.findViewById(R.id.imageOptions);
        // Shows the mask-shape menu as the container's initial content.
        addMaskMenu(optionsContainer);

        // Each tab shows the options container and hides the shared filter controls before filling
        // the container. MASK also resets the overlay's zoom. After the switch, selectedTab and
        // the fragment's invert, invert-mask and seek bar visibility are synced for every index.
        controlButtons.setOnCheckedChangeListener(
                new UiControlButtons.ButtonCheckListener() {
                    @Override
                    public void onButtonChecked(int index) {
                        switch (index) {
                            case 0: // MASK
                                menuIndex = 0;
                                overlayView.resetZoom();
                                optionsContainer.setVisibility(View.VISIBLE);
                                filterControls.setVisibility(View.GONE);

                                addMaskMenu(optionsContainer);
                                break;
                            case 1: // COLOR
                                menuIndex = 1;
                                optionsContainer.setVisibility(View.VISIBLE);
                                filterControls.setVisibility(View.GONE);

                                showColorSelect();
                                break;
                            case 2: // BLEND
                                menuIndex = 2;
                                optionsContainer.setVisibility(View.VISIBLE);
                                filterControls.setVisibility(View.GONE);

                                setupBlendList();
                                break;
                            default:
                                break;
                        }
                        // Assigned for any index, including ones handled by the default branch.
                        // Any index other than 0 makes isOverlayTab false.
                        selectedTab = index;
                        // Pushes the current eraserMode to the overlay on every tab change.
                        overlayView.setEraserMode(eraserMode);
                        ((EditorFragment) fragment).setInvertVisible(
                                isOverlayTab() && !eraserMode); // Visible only if overlay and not drawing

                        ((EditorFragment) fragment).setInvertMaskVisible(eraserMode); // Visible only if drawing
                        ((EditorFragment) fragment)
                                .setSeekbarContainerVisible(selectedTab == 2); // Visible only if in BLEND tab
                    }
                });
        controlButtons.setSelectedIndex(selectedTab);

        // Touch-mode changes on the shared tools go straight to the overlay. Only maskModeControls
        // go through maskModeListener and its premium check.
        filterControls.setListener(overlayView);
        filterControls.selectTouchMode(getTouchMode());


        ((EditorFragment) fragment).updateInvertMaskIcon(overlayView.isInverted(), true);
        ((EditorFragment) fragment).updateEraserIcon(overlayView.isInvertEffect(), true);

        ((EditorFragment) fragment).setInvertVisible(isOverlayTab() && !eraserMode);
        ((EditorFragment) fragment).setInvertMaskVisible(eraserMode);
        ((EditorFragment) fragment).setSeekbarContainerVisible(selectedTab == 2);
        ((EditorFragment) fragment).setOptionsVisible(true);
    }

    @Override
    public void onColorChanged(int progress) {
        // The parameter holds a color int, not a progress value.
        int color = progress;
        if (selectedColorViewId == R.id.firstColor) {
            overlayView.setStartColor(color);
        } else {
            overlayView.setEndColor(color);
        }
        notifyColorChanged();
    }

    @Override
    public void toggleZoom() {
        // The base class flips the zoom flag first; the overlay then switches to zoom touches or
        // restores its last touch mode.
        super.toggleZoom();
        if (getIsZoom()) {
            overlayView.setTouchMode(TouchMode.TOUCH_ZOOM);
        } else {
            overlayView.setTouchMode(overlayView.getLastTouchMode());
        }
    }

    @Override
    public void onTouchUp() {
        if (overlayView != null) {
            overlayView.undoMask();
        }
    }

    /**
     * Inflates a new shape menu on each call. Passing targetView as parent while not attaching
     * lets the inflater build matching layout params. The menu preselects touchMode so the chosen
     * shape carries across tab switches. If targetView is null, the menu is built but never shown.
     */
    protected void addMaskMenu(ViewGroup targetView) {
        View view =
                inflater.inflate(R.layout.view_duomode_filter_menu, targetView, false);
        maskModeControls = (UiControlTools) view.findViewById(R.id.maskmodeControls);
        maskModeControls.setMode("duomode");

        // selectTouchMode returns the controls, so the listener is attached in the same chain
        // after the selection is made.
        maskModeControls.selectTouchMode(touchMode).setListener(maskModeListener);

        if (targetView != null) {
            targetView.removeAllViews();
            targetView.addView(view);
        }
    }


    /**
     * In eraser mode the invert button flips the mask; on the MASK tab outside eraser mode it
     * flips the effect; on other tabs it does nothing. requestRender redraws the GPU view with the
     * flipped state, and the matching icon is updated to the overlay's new value.
     */
    public void applyOverlayChange() {
        if (overlayView != null && gpuImageView != null) {
            if (isEraserActive()) {
                overlayView.toggleInvertMask();
                gpuImageView.requestRender();
                ((EditorFragment) fragment).updateInvertMaskIcon(overlayView.isInverted(), true);
            } else if (isOverlayTab()) {
                overlayView.toggleInvertEffect();
                gpuImageView.requestRender();
                ((EditorFragment) fragment).updateEraserIcon(overlayView.isInvertEffect(), true);
            }
        }
    }

    public void setBrushRadius(int radius) {
        if (overlayView != null) {
            overlayView.setBrushRadius(radius);
        }
    }


    @Override
    public void onScrollEnd() {
        // Both control rows are rebuilt once scrolling ends. The shape menu may not exist yet,
        // hence the null check.
        super.onScrollEnd();
        if (maskModeControls != null) {
            maskModeControls.rebuild();
        }
        if (filterControls != null) {
            filterControls.rebuild();
        }
    }

    public float getBlendMode() {
        if (overlayView != null) {
            return overlayView.getBlendMode();
        }
        // Zero stands in for the blend mode until the overlay exists.
        return 0;
    }

    public ToolFragment getFragment() {
        return fragment;
    }


    /**
     * Creates the overlay on each call, configures it with the GPU view, bitmap and
     * blendFilterType set earlier, adds it as a child of this tool and returns the tool itself.
     * setGPUImageView and setBitmap must be called before this.
     */
    @Override
    public View getOverlappingView() {

        // This overlay is the one every later method uses without a null check, including
        // getTouchMode, onColorChanged and onSaveComplete.
        overlayView = new DuoOverlayView(activity, fragment, null);

        overlayView.setGPUImageView(gpuImageView);
        overlayView.setBlurMode(maskInverted);
        overlayView.setBitmap(bitmap);
        overlayView.setBlendMode(blendFilterType);
        addView(overlayView);


        return this;
    }

    @Override
    public View getPopulatedView() {
        // Rebuilds contentView on each call rather than caching it.
        createMenuView();
        return contentView;
    }

    @Override
    public String getScreenName() {
        return (activity.getResources().getString(R.string.ga_duo));
    }

    @Override
    public TouchMode getTouchMode() {
        // Reads the overlay's current touch mode, not the touchMode field that holds the mask
        // menu's last pick.
        return overlayView.getTouchMode();
    }

    public float getTransparency() {
        if (overlayView != null) {
            return overlayView.getTransparency();
        }
        return 0f;
    }

    @Override
    public void onToolOpened() {
        overlayView.refreshFilter();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        final Object tag = view.getTag();
        if (tag == null) {
            return;
        }
        if (tag instanceof Filters.Filter) {
            Filters.Filter item = (Filters.Filter) tag;
            // Both branches reapply the filter and refresh the list. Clicking the current item
            // reapplies it, while a new item first updates selectedFilterType.
            if (selectedFilterType == item.getFilterType()) { // Click current, apply again
                applyBlendFilter(item);
                if (filterListAdapter != null) {
                    filterListAdapter.notifyDataChanged();
                }
            } else { // Click new, select and apply
                selectedFilterType = item.getFilterType();
                applyBlendFilter(item);
                if (filterListAdapter != null) {
                    filterListAdapter.notifyDataChanged();
                }
            }
        }
    }

    /**
     * Seek bar value for transparency, shared by the fragment's seek bar and the blend list. The
     * initial 70 corresponds to an overlay transparency of 0.7.
     */
    private int transparencyProgress = 70;
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (eraserMode) {
            ((LightxActivity) activity).setBrushRadius(progress);
            setBrushRadius(progress < 20 ? 4 : progress * 20 / 100);
        } else {
            if (overlayView != null) {
                transparencyProgress = progress;
                overlayView.setTransparency(progress / 100f);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Shows the brush indicator only in eraser mode; onStopTrackingTouch hides it in either
        // mode.
        if (eraserMode) {
            ((LightxActivity) activity).setBrushRadius(seekBar.getProgress());
            ((LightxActivity) activity).showBrushProgress();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ((LightxActivity) activity).hideBrushProgress();
    }

    /**
     * Toggles eraser mode and rearranges the UI to match. On entry it hides the bottom dots, shows
     * the seek bar unless zoomed, slides in the options panel and shows the filter controls. On
     * exit it shows the seek bar again if BLEND was the last tab, resets zoom and hides the panel
     * with an animation. The seek bar is reset for the new mode. The radius formula (100*r)/20
     * inverts onProgressChanged: radius 10 gives 50, which maps back to 10, and radius 4 gives 20,
     * which maps back to 4. SeekBar reports a changed value to onProgressChanged, which already
     * sees the flipped eraserMode.
     */
    @Override
    public void onSaveComplete() {
        super.onSaveComplete();
        // Flipped before everything else so the overlay, icons and seek bar all read the new mode.
        eraserMode = !eraserMode;
        overlayView.setEraserMode(eraserMode);
        ((EditorFragment) fragment).hideOptionsBar();
        ViewAnimations.hideLeftPanel(fragment);

        if (eraserMode) {
            filterControls.updateBottomDots(false);

            ((EditorFragment) fragment).setSeekbarContainerVisible(getTouchMode() != TouchMode.TOUCH_ZOOM);
        } else {

            if (menuIndex == 2) {
                ((EditorFragment) fragment).setSeekbarContainerVisible(true);
            }
            overlayView.resetZoom();
        }
        refreshEraserUi();
        ((EditorFragment) fragment).updateEraserIcon(eraserMode, true);

        ((EditorFragment) fragment).setInvertVisible(isOverlayTab() && !eraserMode);
        ((EditorFragment) fragment).setInvertMaskVisible(eraserMode);

        ((EditorFragment) fragment)
                .getSeekBar()
                .setProgress(
                        eraserMode
                                ? (100 * overlayView.getmBrushRadius()) / 20
                                : transparencyProgress);

        ((LightxActivity) activity).hideBrushProgress();
        if (!eraserMode) {
            hideOptionsPanel();
        } else {


            ViewAnimations.slideIn(optionsPanel);
            filterControls.setVisibility(View.VISIBLE);


            ((EditorFragment) fragment).setSeekbarContainerVisible(eraserMode);

            ((EditorFragment) fragment).setOptionsVisible(false);

        }
        ((EditorFragment) fragment).refreshToolbars();
    }

    @Override
    public boolean hasChanges() {
        boolean result = false;
        // Reports changes only while eraser mode is on.
        if (eraserMode) {
            result = true;
        }

        return result;
    }

    @Override
    public boolean canClose() {
        boolean result = false;
        // The tool may close if the user has purchased, or if the shape is LENS or LINEAR. RADIAL,
        // RECTANGLE and MIRROR need a purchase.
        if (PurchaseManager.getInstance().hasPurchased()
                || touchMode == TouchMode.TOUCH_MASKMODE_LENS
                || touchMode == TouchMode.TOUCH_MASKMODE_LINEAR) {
            result = true;
        }
        return result;
    }

    @Override
    public void setResultListener(BitmapCallback listener) {
        // Renders straight away: the overlay's save filter is applied to the full-size bitmap
        // through the shared FilterRenderer. The result goes to the listener only when one is
        // given, but rendering happens even without one.
        GPUImageFilter filter = overlayView.getAppliedSaveFilter();

        Bitmap filteredBitmap = FilterRenderer.getInstance().renderBitmap(filter, bitmap);
        if (listener != null) {
            listener.onBitmapReady(filteredBitmap);
        }
    }


    @Override
    public void onGradientChanged(int startColor, int endColor, float startStop, float endStop, float angle) {

    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The bitmap must be non-null, since its width is read next. Later steps scale it twice,
        // and previewBitmap is what the blend list draws.
        this.bitmap = bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();


        scaledBitmap = Utils.scaleToDefaultSize(bitmap);
        previewBitmap = BitmapHelper.scaleToDefaultSize(scaledBitmap);
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    @Override
    public void onRestore() {
        super.onRestore();
        // Opens the duo tutorial after the base class restores its state.
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.DUO);
    }
}
