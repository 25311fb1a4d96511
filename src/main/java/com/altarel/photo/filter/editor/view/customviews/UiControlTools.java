/*
 * Builds a bar of editing-tool buttons plus an optional zoom button, and keeps one of them marked
 * as selected to match the current touch mode. A mode string picks a fixed list of ToolItem
 * entries. The mode comes from layout attributes at construction or from a later setMode call.
 * buildToolViews then inflates the layout and creates one button per entry, using the entry's list
 * index as the button's view id. Button clicks and applyTouchMode calls store a selectedIndex, and
 * applySelection turns it into listener callbacks, zoom flags on the zoom controller and the
 * buttons' selected states. The builder-style setters change fields only, so they show on screen
 * at the next rebuild or setMode.
 */
package com.altarel.photo.filter.editor.view.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.model.EditorAttrs;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.CutoutOrOriginalActivity;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.portrait.PortraitCutoutActivity;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BottomTextImagePointButton;
import com.altarel.photo.filter.editor.view.EraserToolView;
import com.altarel.photo.filter.editor.view.CutoutToolView;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.CutoutView;
import com.altarel.photo.filter.editor.view.CreativeCutoutView;

import app.filters.PortraitEditFragment;

import java.util.ArrayList;

import app.auth.PremiumGate;

public class UiControlTools extends LinearLayout {
    /**
     * Kept from construction; resolveZoomController checks its type to find the zoom controller,
     * so a view made with any other kind of context gets none.
     */
    private Context context;
    /**
     * Null until setListener is called; while null, applySelection still updates button states but
     * sends no callback and leaves the zoom flags alone.
     */
    private OnTouchModeListener listener;
    /**
     * Replaced as a whole by buildToolItems; a tool's position here is also the view id of its
     * button, so indices and ids must stay in step.
     */
    private ArrayList<ToolItem> items;
    private View rootView = null;
    private LayoutInflater inflater;
    /**
     * Holds only the button most recently created by the build loop.
     */
    private BottomTextImagePointButton currentButton;
    /**
     * Container for the tool buttons; it is emptied on each build so that no buttons from the
     * previous mode remain.
     */
    private LinearLayout panel = null;
    // -1 selects the zoom button, -2 marks pan mode, otherwise an index into items
    private int selectedIndex = -1;
    /**
     * Assigned only when the context is a LightxActivity; when it is an EditorFragment, zoom and
     * pan changes refresh its toolbar.
     */
    private ToolFragment fragment;
    /**
     * Replaced in init by the attribute value, which may be null; a null or unknown mode gives an
     * empty tool list.
     */
    private String mode = "effect";
    /**
     * When false, no tool shows the pro badge, whatever its touch mode.
     */
    private boolean proCheckEnabled = true;
    /**
     * Stays null when the host activity is none of the types checked in resolveZoomController;
     * every zoom action then does nothing.
     */
    private BaseToolView2 zoomController = null;
    public boolean zoomButtonVisible = true;
    private int highlightColorFlag = -1;
    private boolean expanded = false;

    /**
     * Receives TOUCH_ZOOM when the zoom button is chosen, or else the chosen tool's mode; pan mode
     * refreshes the toolbar instead of calling it.
     */
    public interface OnTouchModeListener {
        void onTouchModeChanged(TouchMode touchMode, boolean animate);
    }

    /**
     * Both constructors call init, which builds the whole bar at once, so a view inflated from XML
     * is filled before any setter can run.
     */
    public UiControlTools(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.init(context, attrs);
    }

    public UiControlTools(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Attribute 0 gives zoom visibility (default true) and attribute 1 gives the mode;
        // zoomButtonVisible must be set first because setMode builds the views that read it.
        TypedArray typedArr = this.getContext().obtainStyledAttributes(attrs, EditorAttrs.overlayAttrs, 0, 0);
        this.zoomButtonVisible = typedArr.getBoolean(0, true);
        this.setMode(typedArr.getString(1));
    }

    /**
     * Turns selectedIndex into callbacks and visual state: -1 means zoom, -2 means pan, 0 and up
     * means the tool at that index.
     */
    private void applySelection(boolean isAnimate) {
        // An index past the end, for example after a rebuild into a mode with fewer tools, falls
        // back to zoom.
        if (this.selectedIndex >= this.items.size()) {
            this.selectedIndex = -1;
        }

        if (this.listener != null) {
            // True for zoom (-1) and for any tool index; pan (-2) takes the else branch.
            if (this.selectedIndex > -2) {
                // Choosing zoom or a tool always turns background zoom off first.
                this.disableBgZoom();
                if (this.selectedIndex == -1) {
                    this.listener.onTouchModeChanged(TouchMode.TOUCH_ZOOM, isAnimate);
                    if (this.rootView != null && this.rootView.findViewById(R.id.btnZoom) != null) {
                        this.rootView.findViewById(R.id.btnZoom).setSelected(true);
                    }
                } else {
                    // Choosing a tool also turns plain zoom off on the controller, so zoom stays
                    // active only while the zoom button is selected.
                    this.disableZoom();
                    if (this.items.size() > this.selectedIndex) {
                        this.listener.onTouchModeChanged(this.items.get(this.selectedIndex).touchMode, isAnimate);
                    }

                    if (this.rootView != null && this.rootView.findViewById(R.id.btnZoom) != null) {
                        this.rootView.findViewById(R.id.btnZoom).setSelected(false);
                    }
                }
            } else {
                // Pan selects neither zoom nor any tool and sends no listener callback.
                if (this.rootView != null && this.rootView.findViewById(R.id.btnZoom) != null) {
                    this.rootView.findViewById(R.id.btnZoom).setSelected(false);
                }

                if (this.fragment != null && this.fragment instanceof EditorFragment) {
                    ((EditorFragment)this.fragment).updateToolbarForPage();
                }
            }
        }

        // Runs even without a listener; it looks up each button by its index id, so it needs
        // rootView from a finished build.
        for(int i = 0; i < this.items.size(); ++i) {
            this.rootView.findViewById(i).setSelected(i == this.selectedIndex);
        }
        // Each change of selection clears every bottom dot.
        updateBottomDots(false);
    }

    /**
     * Fills items for the current mode, compared without case; list order is button order. Modes
     * eraser, layers and magiccutout share the last list. Any other unmatched mode, or null,
     * leaves the list empty.
     */
    private void buildToolItems() {
        this.items = new ArrayList();
        if ("effect".equalsIgnoreCase(this.mode)) {
            this.items.add(new ToolItem(this.context.getString(R.string.string_cutout_brush), R.drawable.selector_cutout_select,
                    TouchMode.MANUAL_SELECT_MODE));
            this.items.add(new ToolItem(this.context.getString(R.string.string_cutout_erase), R.drawable.selector_cutout_erase,
                    TouchMode.MANUAL_ERASE_MODE));
            this.items.add(new ToolItem(this.context.getString(R.string.string_magic_brush), R.drawable.selector_cutout_magic_brush,
                    TouchMode.TOUCH_MAGIC_BRUSH));
            this.items.add(new ToolItem(this.context.getString(R.string.string_magic_erase), R.drawable.selector_cutout_magic_erase,
                    TouchMode.TOUCH_MAGIC_ERASE));
        } else if ("freestyle".equalsIgnoreCase(this.mode)) {
            this.items.add(new ToolItem(this.context.getString(R.string.string_blend_add_img), R.drawable.ic_fs_add_image,
                    TouchMode.TOUCH_FREESTYLE_ADD_IMAGE));
            this.items.add(new ToolItem(this.context.getString(R.string.string_social_stickers), R.drawable.sticker_hometool,
                    TouchMode.TOUCH_FREESTYLE_ADD_STICKER));
            this.items.add(new ToolItem(this.context.getString(R.string.add_text), R.drawable.text_hometool,
                    TouchMode.TOUCH_FREESTYLE_ADD_TEXT));
            this.items.add(new ToolItem(this.context.getString(R.string.string_cutout_bgcolor), R.drawable.ic_bg_color,
                    TouchMode.TOUCH_FREESTYLE_BG_COLOR));
            this.items.add(new ToolItem(this.context.getString(R.string.string_cutout_bgimage), R.drawable.ic_fs_bg_image,
                    TouchMode.TOUCH_FREESTYLE_BG_IMAGE));
        } else if ("brushonly".equalsIgnoreCase(this.mode)) {
            this.items.add(new ToolItem(this.context.getString(R.string.string_cutout_erase), R.drawable.selector_cutout_erase,
                    TouchMode.TOUCH_ERASE));
            this.items.add(new ToolItem(this.context.getString(R.string.string_cutout_brush), R.drawable.selector_cutout_select,
                    TouchMode.TOUCH_BRUSH));
        } else if ("smartselect".equalsIgnoreCase(this.mode)) {
            this.items.add(new ToolItem(this.context.getString(R.string.string_cutout_erase), R.drawable.selector_cutout_erase,
                    TouchMode.MANUAL_ERASE_MODE));
            this.items.add(new ToolItem(this.context.getString(R.string.string_cutout_brush), R.drawable.selector_cutout_select,
                    TouchMode.MANUAL_SELECT_MODE));
            this.items.add(new ToolItem(this.context.getString(R.string.tool_smarterase), R.drawable.selector_cutout_smarterase,
                    TouchMode.BG_MODE));
            this.items.add(new ToolItem(this.context.getString(R.string.tool_smartselect), R.drawable.selector_cutout_smartselect,
                    TouchMode.FG_MODE));
        } else if ("creative".equalsIgnoreCase(this.mode)) {
            this.items.add(new ToolItem(this.context.getString(R.string.tool_smartselect), R.drawable.selector_cutout_smartselect,
                    TouchMode.FG_MODE));
            this.items.add(new ToolItem(this.context.getString(R.string.tool_smarterase), R.drawable.selector_cutout_smarterase,
                    TouchMode.BG_MODE));
            this.items.add(new ToolItem(this.context.getString(R.string.string_magic_brush), R.drawable.selector_cutout_magic_brush,
                    TouchMode.TOUCH_MAGIC_BRUSH));
            this.items.add(new ToolItem(this.context.getString(R.string.string_magic_erase), R.drawable.selector_cutout_magic_erase,
                    TouchMode.TOUCH_MAGIC_ERASE));
            this.items.add(new ToolItem(this.context.getString(R.string.string_cutout_brush), R.drawable.selector_cutout_select,
                    TouchMode.MANUAL_SELECT_MODE));
            this.items.add(new ToolItem(this.context.getString(R.string.string_cutout_erase), R.drawable.selector_cutout_erase,
                    TouchMode.MANUAL_ERASE_MODE));
        } else if ("inversecreative".equalsIgnoreCase(this.mode)) {
            // Uses creative's labels in the same order, but each label carries the other mode of
            // its pair: the smart-erase label selects FG_MODE here, where creative gives it
            // BG_MODE.
            this.items.add(new ToolItem(this.context.getString(R.string.tool_smarterase), R.drawable.selector_cutout_smarterase,
                    TouchMode.FG_MODE));
            this.items.add(new ToolItem(this.context.getString(R.string.tool_smartselect), R.drawable.selector_cutout_smartselect,
                    TouchMode.BG_MODE));
            this.items.add(new ToolItem(this.context.getString(R.string.string_magic_erase), R.drawable.selector_cutout_magic_erase,
                    TouchMode.TOUCH_MAGIC_BRUSH));
            this.items.add(new ToolItem(this.context.getString(R.string.string_magic_brush), R.drawable.selector_cutout_magic_brush,
                    TouchMode.TOUCH_MAGIC_ERASE));
            this.items.add(new ToolItem(this.context.getString(R.string.string_cutout_erase), R.drawable.selector_cutout_erase,
                    TouchMode.MANUAL_SELECT_MODE));
            this.items.add(new ToolItem(this.context.getString(R.string.string_cutout_brush), R.drawable.selector_cutout_select,
                    TouchMode.MANUAL_ERASE_MODE));
        } else if (!"eraser".equalsIgnoreCase(this.mode) && !"layers".equalsIgnoreCase(this.mode) && !"magiccutout".equalsIgnoreCase(this.mode)) {
            if ("backdrop".equalsIgnoreCase(this.mode)) {
                // As in inversecreative, each label gets the other mode of its pair, so the
                // magic-brush label selects TOUCH_MAGIC_ERASE.
                this.items.add(new ToolItem(this.context.getString(R.string.string_magic_brush), R.drawable.selector_cutout_magic_brush,
                        TouchMode.TOUCH_MAGIC_ERASE));
                this.items.add(new ToolItem(this.context.getString(R.string.string_magic_erase), R.drawable.selector_cutout_magic_erase,
                        TouchMode.TOUCH_MAGIC_BRUSH));
                this.items.add(new ToolItem(this.context.getString(R.string.string_cutout_brush), R.drawable.selector_cutout_select,
                        TouchMode.MANUAL_ERASE_MODE));
                this.items.add(new ToolItem(this.context.getString(R.string.string_cutout_erase), R.drawable.selector_cutout_erase,
                        TouchMode.MANUAL_SELECT_MODE));
            } else if ("maskmode".equalsIgnoreCase(this.mode)) {
                this.items.add(new ToolItem(this.context.getString(R.string.color_fill), R.drawable.selector_mask_none,
                        TouchMode.TOUCH_MASKMODE_FILL));
                this.items.add(new ToolItem(this.context.getString(R.string.foreground_mask), R.drawable.selector_mask_foreground,
                        TouchMode.TOUCH_MASKMODE_FOREGROUND));
                this.items.add(new ToolItem(this.context.getString(R.string.string_focus_circle), R.drawable.selector_mask_lens,
                        TouchMode.TOUCH_MASKMODE_LENS));
                this.items.add(new ToolItem(this.context.getString(R.string.string_linear), R.drawable.selector_mask_linear,
                        TouchMode.TOUCH_MASKMODE_LINEAR));
                this.items.add(new ToolItem(this.context.getString(R.string.string_radial), R.drawable.selector_mask_radial,
                        TouchMode.TOUCH_MASKMODE_RADIAL));
                this.items.add(new ToolItem(this.context.getString(R.string.string_mirror), R.drawable.selector_mask_mirror,
                        TouchMode.TOUCH_MASKMODE_MIRROR));
                this.items.add(new ToolItem(this.context.getString(R.string.string_doodle_rectangle), R.drawable.selector_mask_rectangle,
                        TouchMode.TOUCH_MASKMODE_RECTANGLE));
            } else if ("duomode".equalsIgnoreCase(this.mode)) {
                // duomode is the maskmode list without the fill and foreground tools.
                this.items.add(new ToolItem(this.context.getString(R.string.string_focus_circle), R.drawable.selector_mask_lens,
                        TouchMode.TOUCH_MASKMODE_LENS));
                this.items.add(new ToolItem(this.context.getString(R.string.string_linear), R.drawable.selector_mask_linear,
                        TouchMode.TOUCH_MASKMODE_LINEAR));
                this.items.add(new ToolItem(this.context.getString(R.string.string_radial), R.drawable.selector_mask_radial,
                        TouchMode.TOUCH_MASKMODE_RADIAL));
                this.items.add(new ToolItem(this.context.getString(R.string.string_mirror), R.drawable.selector_mask_mirror,
                        TouchMode.TOUCH_MASKMODE_MIRROR));
                this.items.add(new ToolItem(this.context.getString(R.string.string_doodle_rectangle), R.drawable.selector_mask_rectangle,
                        TouchMode.TOUCH_MASKMODE_RECTANGLE));
            }
        } else {
            // Shared list for the eraser, layers and magiccutout modes.
            this.items.add(new ToolItem(this.context.getString(R.string.string_magic_erase), R.drawable.selector_cutout_magic_erase,
                    TouchMode.TOUCH_MAGIC_ERASE));
            this.items.add(new ToolItem(this.context.getString(R.string.string_magic_brush), R.drawable.selector_cutout_magic_brush,
                    TouchMode.TOUCH_MAGIC_BRUSH));
            this.items.add(new ToolItem(this.context.getString(R.string.string_cutout_erase), R.drawable.selector_cutout_erase,
                    TouchMode.MANUAL_ERASE_MODE));
            this.items.add(new ToolItem(this.context.getString(R.string.string_cutout_brush), R.drawable.selector_cutout_select,
                    TouchMode.MANUAL_SELECT_MODE));
        }

    }

    /**
     * Rebuilds the whole view tree from items, then applies the stored selection. Needs
     * buildToolItems to have run first.
     */
    private void buildToolViews() {
        int bottomButtonWidth = Utils.dpToPixelsApp(100);

        // Counts how many 100 dp slots fit across the screen; with a 1080 px screen and 100 dp at
        // 300 px, this gives 3.
        int itemCount = Utils.getScreenWidth(this.context) / bottomButtonWidth;
        int padding = Utils.dpToPixelsWithContext(this.context, 8);
        int allButtonWidth = this.context.getResources().getDimensionPixelSize(R.dimen.ui_control_width);
        if (allButtonWidth >= bottomButtonWidth) {
            allButtonWidth = this.context.getResources().getDimensionPixelSize(R.dimen.ui_control_width);
        }

        // A single LayoutParams object is shared by every tool button, so all of them get the same
        // width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Expanded, tools that all fit on the screen share the width beside the zoom button.
        int slots = this.items.size() + (this.zoomButtonVisible ? 1 : 0);
        // Example with 95 dp at 285 px: brushonly's 2 tools plus zoom make 3 slots, which is at
        // most 3, so each tool is (1080 - 285) / 2 = 397 px wide. effect's 4 tools make 5 slots,
        // so those buttons keep wrap_content.
        if (this.expanded && this.items.size() > 0 && slots <= itemCount) {
            // 95 dp matches the fixed zoom-button width that setZoomView sets.
            int zoomWidth = this.zoomButtonVisible ? Utils.dpToPixelsWithContext(this.context, 95) : 0;
            layoutParams.width = (Utils.getScreenWidth(this.context) - zoomWidth) / this.items.size();
        }
        // Clearing first makes a rebuild replace the inflated layout instead of adding a second
        // copy.
        this.removeAllViews();
        // With attachToRoot set to true, inflate returns the parent, so rootView is this view
        // itself, and its lookups reach the zoom button and every tool button.
        this.rootView = this.inflater.inflate(R.layout.view_horizontal_scroll, this, true);

        if(highlightColorFlag != -1) {
            this.rootView.findViewById(R.id.llLayout).setBackgroundColor(this.getResources().getColor(R.color.app_default));
        }

        this.panel = (LinearLayout)this.rootView.findViewById(R.id.parentPanel);

        this.panel.removeAllViews();
        // A hidden zoom button stays in the layout as GONE, so btnZoom lookups still find it; only
        // a visible one gets its click handler.
        if (this.zoomButtonVisible) {
            this.rootView.findViewById(R.id.btnZoom).setVisibility(View.VISIBLE);
            this.setZoomView(this.rootView.findViewById(R.id.btnZoom));
        } else {
            this.rootView.findViewById(R.id.btnZoom).setVisibility(View.GONE);
        }

        // Premium status is read once per build, so a change shows only after the next rebuild or
        // setMode.
        boolean isPremium = PremiumGate.isPremium();

        for(int i = 0; i < this.items.size(); ++i) {
            this.currentButton = new BottomTextImagePointButton(this.context);
            layoutParams.setMargins(0, 0, 0, 0);
            this.currentButton.setLayoutParams(layoutParams);
            this.currentButton.setText((this.items.get(i)).title);
            this.currentButton.setImageResource((this.items.get(i)).imageRes);
            // Without premium, a badge appears only when the pro check is on, the tool has one of
            // the six listed modes, and the mode is not magiccutout.
            if (isPremium) {
                this.currentButton.setProEnable(false);
            } else if (this.proCheckEnabled && ((this.items.get(i)).touchMode == TouchMode.TOUCH_MAGIC_BRUSH || (this.items.get(i)).touchMode == TouchMode.TOUCH_MAGIC_ERASE || (this.items.get(i)).touchMode == TouchMode.TOUCH_MASKMODE_RADIAL || (this.items.get(i)).touchMode == TouchMode.TOUCH_MASKMODE_MIRROR || (this.items.get(i)).touchMode == TouchMode.TOUCH_MASKMODE_FOREGROUND || (this.items.get(i)).touchMode == TouchMode.TOUCH_MASKMODE_RECTANGLE)) {
                if ("magiccutout".equals(this.mode)) {
                    this.currentButton.setProEnable(false);
                } else {
                    this.currentButton.setProEnable(true);
                }
            } else {
                this.currentButton.setProEnable(false);
            }

            // the button id is its index in items
            this.currentButton.setId(i);
            // The handler reads the index back from the clicked view's id, so one listener shape
            // serves every button.
            this.currentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = view.getId();
                    applySelection(true);
                }
            });
            this.panel.addView(this.currentButton);
        }

        // Applies the current selectedIndex to the new buttons without animation; if a listener is
        // set, it is told the mode again on each build.
        this.applySelection(false);
    }

    /**
     * Only called with selectedIndex equal to a valid button index, so the get calls cannot fail;
     * zoom, FG_MODE and BG_MODE tools never show a dot.
     */
    private boolean canShowBottomDot() {
        return this.items.size() <= this.selectedIndex || this.items.get(this.selectedIndex).touchMode != TouchMode.TOUCH_ZOOM && this.items.get(this.selectedIndex).touchMode != TouchMode.FG_MODE && this.items.get(this.selectedIndex).touchMode != TouchMode.BG_MODE;
    }

    /**
     * Only setMode calls this, so rebuild keeps the earlier controller; if no context type
     * matches, fragment and zoomController keep their previous values.
     */
    private void resolveZoomController() {
        if (this.context instanceof LightxActivity) {
            this.fragment = ((LightxActivity)this.context).getToolFragment();
            if (this.fragment != null && this.fragment instanceof EditorFragment) {
                this.zoomController = ((EditorFragment)this.fragment).getOpenBaseToolView();
            } else if (this.fragment != null && this.fragment instanceof PortraitEditFragment) {
                this.zoomController = ((PortraitEditFragment)this.fragment).getPortraitTool();
            }
        } else if (this.context instanceof CutoutOrOriginalActivity) {
            this.zoomController = ((CutoutOrOriginalActivity)this.context).getCutoutEditor();
        } else if (this.context instanceof PortraitCutoutActivity) {
            this.zoomController = ((PortraitCutoutActivity)this.context).getToolView();
        }

    }

    /**
     * Sets up the zoom button's look and click behaviour. Its 95 dp width is the same value
     * buildToolViews subtracts when it spreads the tools across the screen.
     */
    private void setZoomView(View zoomView) {
        ToolItem toolItem = new ToolItem(this.context.getString(R.string.string_cutout_zoom), R.drawable.selector_zoom_pan, TouchMode.TOUCH_ZOOM);
        int itemWidth = Utils.dpToPixelsWithContext(this.context, 95);
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        zoomView.setLayoutParams(layoutParams);
        // setElevation exists only from API 21, so older devices skip the shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float elevation = (float)Utils.dpToPixelsWithContext(this.context, 24);
            zoomView.setElevation(elevation);
        }

        TextView textView = (TextView)zoomView.findViewById(R.id.toolTitle);
        ImageView imageView = (ImageView)zoomView.findViewById(R.id.toolImage);
        textView.setText(toolItem.title);
        textView.setTextColor(ContextCompat.getColorStateList(this.context, R.color.selector_primary_text));
        imageView.setImageDrawable(ContextCompat.getDrawable(this.context, toolItem.imageRes));
        FontUtils.applyFontToViews(this.context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textView);
        // Toggles zoom, refreshes the controller by its concrete type (only the first matching
        // branch runs), then resyncs the bar. selectTouchMode with the controller's new mode
        // selects zoom, a matching tool, or pan.
        zoomView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (zoomController != null) {
                    zoomController.toggleZoom();
                    if (zoomController instanceof CreativeCutoutView) {
                        ((CreativeCutoutView)zoomController).resetTools();
                    } else if (zoomController instanceof CutoutView) {
                        ((CutoutView)zoomController).updateCutoutView();
                    } else if (zoomController instanceof CutoutToolView) {
                        ((CutoutToolView)zoomController).refreshCutout();
                    } else if (zoomController instanceof EraserToolView) {
                        ((EraserToolView)zoomController).resetBrush();
                    }

                    selectTouchMode(zoomController.getTouchMode());
                }

            }
        });
    }

    /**
     * Changes visuals only: selectedIndex is kept, so restoreSelection can show it again, and the
     * listener is not told; the loop needs rootView to exist.
     */
    public void clearSelection() {
        if (this.rootView != null && this.rootView.findViewById(R.id.btnZoom) != null) {
            this.rootView.findViewById(R.id.btnZoom).setSelected(false);
        }

        for(int i = 0; i < this.items.size(); ++i) {
            this.rootView.findViewById(i).setSelected(false);
        }

    }

    /**
     * A zoom selection (-1) comes back as the first tool, index 0, not as zoom; pan (-2) leaves
     * every button unselected; the listener is not told; with an empty list nothing is selected.
     */
    public void restoreSelection() {
        if (this.rootView != null && this.rootView.findViewById(R.id.btnZoom) != null) {
            if (this.selectedIndex == -1) {
                this.selectedIndex = 0;
            }

            this.rootView.findViewById(R.id.btnZoom).setSelected(false);

            for(int i = 0; i < this.items.size(); ++i) {
                this.rootView.findViewById(i).setSelected(i == this.selectedIndex);
            }
        }

    }

    /**
     * The order is needed because buildToolViews creates buttons from the items that
     * buildToolItems has just filled; the controller is looked up again as well.
     */
    public void setMode(String modeString) {
        this.mode = modeString;
        this.resolveZoomController();
        this.buildToolItems();
        this.buildToolViews();
    }

    /**
     * Read only while building, so it takes effect at the next rebuild or setMode.
     */
    public UiControlTools setProCheckEnabled(boolean enabled) {
        this.proCheckEnabled = enabled;
        return this;
    }

    /**
     * Rebuilds items and views for the stored mode but keeps the current zoom controller; use it
     * after setModeOnly or the other setters.
     */
    public UiControlTools rebuild() {
        this.buildToolItems();
        this.buildToolViews();
        return this;
    }

    /**
     * Also refreshes the EditorFragment toolbar, because applySelection calls this on every zoom
     * or tool selection.
     */
    public void disableBgZoom() {
        if (this.zoomController != null) {
            this.zoomController.setIsBgZoom(false);
        }

        if (this.fragment != null && this.fragment instanceof EditorFragment) {
            ((EditorFragment)this.fragment).updateToolbarForPage();
        }

    }

    /**
     * Called when a tool is chosen, so that the controller leaves plain zoom.
     */
    public void disableZoom() {
        if (this.zoomController != null) {
            this.zoomController.setIsZoom(false);
        }

    }

    /**
     * Read only while building, so the button appears or disappears at the next rebuild or
     * setMode.
     */
    public UiControlTools setZoomButtonVisible(boolean visible) {
        this.zoomButtonVisible = visible;
        return this;
    }

    /**
     * Like setZoomButtonVisible, this is read only in buildToolViews: when expanded, tools that
     * all fit on the screen are spread over its width instead of keeping their own width.
     */
    public UiControlTools setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    /**
     * Stores the mode without rebuilding; the old buttons stay on screen until rebuild is called.
     */
    public UiControlTools setModeOnly(String mode) {
        this.mode = mode;
        return this;
    }

    public UiControlTools setListener(OnTouchModeListener modeListener) {
        this.listener = modeListener;
        return this;
    }

    /**
     * Same as applyTouchMode without animation; the zoom button's click handler uses it to follow
     * the controller's mode.
     */
    public UiControlTools selectTouchMode(TouchMode touchMode) {
        return this.applyTouchMode(touchMode, false);
    }

    /**
     * The first tool whose mode matches wins. In brushonly, TOUCH_BRUSH selects index 1. A mode
     * with no tool, TOUCH_ZOOM included, selects zoom, so the listener gets TOUCH_ZOOM, not the
     * mode that was passed.
     */
    public UiControlTools applyTouchMode(TouchMode touchMode, boolean ani) {
        if (touchMode != TouchMode.TOUCH_PAN) {
            this.selectedIndex = -1;

            for(int i = 0; i < this.items.size(); ++i) {
                if (touchMode == (this.items.get(i)).touchMode) {
                    this.selectedIndex = i;
                    break;
                }
            }
        } else {
            this.selectedIndex = -2;
        }

        this.applySelection(ani);

        return this;
    }

    /**
     * The selected button receives dotEnabled as its dot state when canShowBottomDot allows it; every
     * other button is switched off.
     */
    public void updateBottomDots(boolean dotEnabled) {
        // Each id from 0 to size - 1 must belong to a BottomTextImagePointButton for the casts
        // below, which buildToolViews provides.
        for(int i = 0; i < this.items.size(); ++i) {
            if (i == this.selectedIndex && this.canShowBottomDot()) {
                ((BottomTextImagePointButton)this.rootView.findViewById(i)).setBottomdotEnable(dotEnabled);
            } else {
                ((BottomTextImagePointButton)this.rootView.findViewById(i)).setBottomdotEnable(false);
            }
        }

    }

    /**
     * One tool entry: label, icon resource and the touch mode it selects; the outer class reads
     * the private touchMode field directly.
     */
    public static class ToolItem {
        public String title;
        public int imageRes;
        private TouchMode touchMode;

        public ToolItem(String text, int resId, TouchMode touchMode) {
            this.title = text;
            this.imageRes = resId;
            this.touchMode = touchMode;
        }
    }
}
