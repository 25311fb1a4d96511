/*
 * Edits a multi-layer blend project. A horizontal option menu picks a mode, and selectOption
 * either swaps the panel shown in optionContainer (blend filter list, adjustment, transform) or
 * runs an action (crop editor, eraser, duplicate, delete), then installs a fresh
 * OkCancelActionBar. hasChanges is true only in eraser mode (currentOption == BLEND_ERASER), and
 * most touch, seek bar and undo/redo handlers branch on it, using either the base class eraser or
 * the layer manager. New images arrive through onUriSaved, may pass through a cutout activity, and
 * are decoded on a worker thread in loadLayerImage. Layer manager changes reach the GPU view
 * through the property callbacks registered in initPaints, and merges go through MaskCallback and
 * CropRunnable.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.databinding.Observable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.analytics.AnalyticsTracker;
import app.callback.BitmapCallback;
import app.callback.ClearCallback;
import app.callback.ImageLoadCallback;
import app.callback.SaveCallback2;
import app.callback.ShowHideCallback;
import app.callback.StateCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.DividerViewBinding;
import app.editor.options2.FilterOption;
import app.editor.ui.ToolItemView;
import app.filter.ui.AdjustPanel;
import app.filter.ui.TransformPanel;
import app.ui.OkCancelActionBar;
import animation.ViewAnimations;
import app.layer.Layer;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.blend.BaseBlendTool;
import com.altarel.photo.filter.editor.blend.BlendMaskEditor;
import com.altarel.photo.filter.editor.blend.BlendMenuItems;
import com.altarel.photo.filter.editor.blend.PictureSaveTask;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.models.TrimInfo;
import com.altarel.photo.filter.editor.protools.models.Crop;
import com.altarel.photo.filter.editor.protools.view.CropView;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class BlendToolView extends BaseBlendTool implements StateCallback, ImageLoadCallback,
                                                            ViewHolderAdapter<FilterViewHolder> {
    /**
     * Created afresh each time BLEND is selected and null until then; bindViewHolder checks for
     * null before delegating, and the item click listener in createViewHolder calls
     * notifyDataChanged on it to refresh the highlight.
     */
    private FilterListView blendView = null;
    private OkCancelActionBar bottomBar;

    private LinearLayout menuLayout;
    /**
     * The menu mode now open. hasChanges is true only while this equals BLEND_ERASER, and that
     * test decides most touch, seek bar, undo and redo branches; onApply, closeEditMode and the
     * double tick set it back to NONE.
     */
    private FilterCreater.OptionType currentOption = FilterCreater.OptionType.NONE;
    /**
     * Set by addLayer and read by onUriSaved, which resets it to false after loading a collection
     * image without the cutout step.
     */
    protected boolean collectionMode = false;
    /**
     * Entries of the option menu; a tool item's position, stored as its view tag, indexes this
     * list when the item is clicked.
     */
    private List<FilterOption> filterItems;
    private AdjustPanel adjustmentView;
    private TransformPanel transformView;
    private LinearLayout optionContainer;
    private LinearLayout sliderContainer = null;
    /**
     * Assigned in setupEraserPanel. onScrollEnd tests it for null, while onSaveComplete and
     * onTouchEditStart use it directly in eraser mode, so setupOptionsView must have run first.
     */
    private UiControlTools eraserControls = null;
    /**
     * Starts true and is set back to true when refreshOptionsPanel finishes its slide-out.
     * Together with eraser mode it decides layerManager.setHighlight, and it picks between the
     * "multiLayerOff" and "multiLayerOn" icons.
     */
    private boolean layeredEraser = true;

    public BlendToolView(Context context, ToolFragment fragment) {
        super(context, fragment);
    }

    /**
     * Shows a loading dialog, then decodes and writes files on a new thread; this method does not
     * dismiss the dialog, which onLayerChanged does on the main thread. The final
     * layerManager.addLayer call is made from that worker thread.
     */
    private void loadLayerImage(Uri sourceUri, final String sourcePath) {
        activity.showLoadingDialog(true, activity.getString(R.string.string_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The project's maximum size bounds the decode, so a large picked image is scaled
                // down to fit it.
                int w = layerManager.getProject().getMaxWidth();
                int h = layerManager.getProject().getMaxHeight();

                Bitmap sourceBitmap = PictureSaveTask.decodeScaled(sourceUri, w, h, false);

                Bitmap backupMask;
                Uri maskUri;
                // A mask left in the application-wide processed bitmap, if present and not
                // recycled, becomes the new layer's mask; otherwise the layer gets no mask file
                // and a null backup mask.
                Bitmap lastMask = PhotoApplication.getInstance2().getProcessedBitmap();

                if (lastMask == null || lastMask.isRecycled()) {
                    backupMask = null;
                    maskUri = null;
                } else {
                    // The mask is inverted to gray and written to a new project layer file at the
                    // decoded source's size, so mask and layer pixels line up.
                    File cutoutMask = layerManager.getProject().createLayerFile();
                    Bitmap invertedMask = BlendMaskEditor.invertToGray(lastMask);
                    PictureSaveTask.saveBitmap(cutoutMask, invertedMask, true, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    // Both bitmaps are recycled and the holder is cleared so the next load does
                    // not pick up the same mask; the backup copy is decoded again from the file at
                    // the source size.
                    lastMask.recycle();
                    if (!invertedMask.isRecycled()) {
                        invertedMask.recycle();
                    }
                    PhotoApplication.getInstance2().setProcessedBitmap(null);
                    maskUri = Uri.fromFile(cutoutMask);
                    backupMask = PictureSaveTask.decodeScaled(maskUri, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                }

                // Ratio of source pixels to a display width of scaledWidth / 1.5. Example: a 3000
                // px wide source with scaledWidth 1000 gives 3000 / 666.7 = 4.5. It is set on the
                // project as well as passed to the new layer, so each added image resets the
                // project ratio.
                float ratio = (float) sourceBitmap.getWidth() / (scaledWidth / 1.5f);
                layerManager.setProjectRatio(ratio);
                layerManager.addLayer(sourceUri, sourceBitmap, maskUri, backupMask, ratio);
            }
        }).start();
    }


    /**
     * Maps a menu mode to its analytics label; modes without a case, such as DUPLICATE or NONE,
     * fall back to the screen name.
     */
    private String getAnalyticsName(FilterCreater.OptionType type) {
        switch (type) {
            case BLEND:
                return activity.getString(R.string.ga_blend);
            case BLEND_ERASER:
                return activity.getString(R.string.ga_creative_eraser);
            case BLEND_CROP:
                return activity.getString(R.string.ga_transform_crop);
            case ADJUSTMENT:
                return activity.getString(R.string.ga_adjustment);
            case TRANSFORM:
                return activity.getString(R.string.ga_transform);
            case DELETE_LAYER:
                return activity.getString(R.string.string_add);
        }
        return getScreenName();
    }

    /**
     * Title for the bottom bar built in selectOption, with the same fallback to the screen name
     * for modes without a case.
     */
    private String getToolLabel(FilterCreater.OptionType type) {
        switch (type) {
            case BLEND:
                return activity.getString(R.string.string_blend);
            case BLEND_ERASER:
                return activity.getString(R.string.string_creative_eraser);
            case BLEND_CROP:
                return activity.getString(R.string.string_crop);
            case ADJUSTMENT:
                return activity.getString(R.string.string_adjustment);
            case TRANSFORM:
                return activity.getString(R.string.string_tools_transform);
            case DELETE_LAYER:
                return activity.getString(R.string.string_add);
        }
        return getScreenName();
    }

    /**
     * Inflate the item list recycler view
     */
    private void setupOptionList() {
        // The adapter uses two view types from getItemViewType below: 1 for DIVIDER_VIEW entries,
        // built as AddViewHolder, and 2 for every other entry, built as a ToolItemView inside
        // ColorViewHolder.
        RecyclerView recyclerView = contentView.findViewById(R.id.optionList);
        CountedAdapter countedAdapter = new CountedAdapter();

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(countedAdapter);

        filterItems = BlendMenuItems.getMainMenuItems();
        // The item count is fixed here; filterItems is not reloaded afterwards.
        final int itemsLen = filterItems.size();
        countedAdapter.setData(itemsLen, new ViewHolderAdapter() {

            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                // Divider holders get no binding. The position is stored as the tag because
                // ColorViewHolder's click listener reads it back to find the menu entry.
                if (viewHolder instanceof ColorViewHolder) {
                    ((ColorViewHolder) viewHolder).itemView.setTitle(filterItems.get(position).getName());
                    ((ColorViewHolder) viewHolder).itemView.setImageResource(filterItems.get(position).getValue());
                    ((ColorViewHolder) viewHolder).itemView.setTag(position);
                }
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int type) {
                if (type == 1) {
                    return new AddViewHolder(DividerViewBinding.inflate(LayoutInflater.from(activity)));
                }

                ToolItemView view = new ToolItemView(activity) {
                    @Override
                    public int getLayoutResourceId() {
                        return R.layout.view_blend_transform;
                    }
                };

                // Screen width minus one action-bar height, split four ways. Example: a 1080 px
                // screen with a 132 px action bar height gives (1080 - 132) / 4 = 237 px per item.
                int optimalWidth = (Utils.getScreenWidth(activity) - activity.getResources().getDimensionPixelSize(R.dimen.actionbar_height_44dp)) / 4;
                view.setMinimumWidth(optimalWidth);
                return new ColorViewHolder(view);
            }

            @Override
            public int getItemViewType(int position) {
                FilterCreater.OptionType optionType = filterItems.get(position).type;
                if (optionType == FilterCreater.OptionType.DIVIDER_VIEW)
                    return 1;
                return 2;
            }
        });

        // Both buttons go through addLayer; the flag chooses the collection picker (true) or the
        // gallery (false).
        contentView.findViewById(R.id.addImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLayer(false);
            }
        });

        contentView.findViewById(R.id.addCollection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addLayer(true);
            }
        });
    }

    private void setupEraserPanel() {
        // Casts the activity to LightxActivity and the controls' layout params to
        // LinearLayout.LayoutParams, so both must hold. The panel opens in the current touch mode
        // with this view registered as its listener.
        eraserControls = ((LightxActivity) activity).getControlTools();
        ((LinearLayout.LayoutParams) eraserControls.getLayoutParams()).height = activity.getResources().getDimensionPixelSize(R.dimen.dimen_90dp);
        eraserControls.selectTouchMode(getTouchMode());
        eraserControls.setProCheckEnabled(false);
        eraserControls.setMode("eraser");
        eraserControls.setListener(this);
    }

    /**
     * True when there is one layer or the current layer is the last item of the layer list.
     * Example: with three layers, index 2 is top and index 1 is not; a current layer missing from
     * the list gives index -1, so it counts as top only when the project has a single layer.
     */
    private boolean isTopLayer() {
        int layerCount = layerManager.getProject().getLayers().getItems().size();
        Layer currentLayer = layerManager.getCurrentLayer();

        boolean top = layerCount == 1;
        if (!top) {
            int currentIndex = layerManager.getProject().getLayers().getItems().indexOf(currentLayer);
            top = currentIndex == layerCount - 1;
        }
        return top;
    }

    private boolean isLayeredEraser() {
        return (layeredEraser);
    }

    /**
     * Updates the active menu
     */
    private void selectOption(FilterCreater.OptionType selectedType) {
        // Logs the choice before any state changes.
        AnalyticsTracker.getInstance().logItemWithType(activity.getResources().getString(R.string.ga_blend_tool_category)
                , getAnalyticsName(selectedType), activity.getResources().getString(R.string.ga_blend));

        // Set before the switch so hasChanges already reflects the new mode when the cases below
        // call onSaveComplete.
        currentOption = selectedType;
        layerManager.clearPendingAction();

        switch (selectedType) {
            case BLEND:
                // The hint title is shown when there is only one layer ("it takes two layers") or
                // the current layer sits at index 0 ("drag layer up"); otherwise it is hidden.
                // Example: three layers with the current one at index 2 shows no title.
                Layer currentLayer = layerManager.getCurrentLayer();
                blendView = new FilterListView(activity, fragment);
                blendView.setHandleSeekBarVisibility(true);
                blendView.setFilterList(FilterCatalog.getBlendFilters(activity));
                blendView.setGPUImageView(gpuImageView);
                blendView.setIAddListItemView(this);

                int layerCount = layerManager.getProject().getLayers().getItems().size();
                blendView.setTitle(activity.getString(layerCount == 1 ? R.string.it_take_two_layer_to_blend : R.string.drag_layer_up_to_apply_blend));
                boolean titleVisible = layerCount == 1;
                if (!titleVisible) {
                    int currentIndex = layerManager.getProject().getLayers().getItems().indexOf(currentLayer);
                    titleVisible = currentIndex == 0;
                }

                blendView.setTitleVisible(titleVisible);
                // Each panel case clears optionContainer first, so only the newest panel is shown.
                optionContainer.removeAllViews();
                View actionBar = blendView.createFilterViewWithProgress(currentLayer.getPreviewBitmap(), getCurrentLayer());
                optionContainer.addView(actionBar);
                optionContainer.setVisibility(View.VISIBLE);
                setMenuVisible(true);
                break;

            case BLEND_ERASER:
                // currentOption is already BLEND_ERASER here, so onSaveComplete takes its eraser
                // branch: eraser prepared, slider shown and layer panel hidden.
                setMenuVisible(false);
                updateLayerLabel();
                ((EditorFragment) fragment).setMultiLayerVisible(true);
                onSaveComplete();
                break;

            case ADJUSTMENT:
                // Captures layer state for the adjustment option; the double tick in onClick later
                // passes currentOption to commitCapturedOption.
                layerManager.captureOption(FilterCreater.OptionType.ADJUSTMENT);
                adjustmentView = new AdjustPanel(activity, fragment);
                optionContainer.removeAllViews();
                optionContainer.addView(adjustmentView.createView(getCurrentLayer()));
                optionContainer.setVisibility(View.VISIBLE);
                setMenuVisible(true);
                break;

            case BLEND_CROP:
                // The source bitmap is recycled once a crop result arrives, whether or not a crop
                // came back; a null crop leaves the layer unchanged.
                final Bitmap cropSource = getCurrentLayer().getSourceBitmap();
                ((EditorBaseActivity) activity).openCropEditor(cropSource, getCurrentLayer().getCrop(), new CropView.CropCallback() {
                    @Override
                    public void onCropApplied(Crop crop, Bitmap result, TrimInfo trimInfo) {
                        if (!cropSource.isRecycled())
                            cropSource.recycle();

                        if (crop != null) {
                            layerManager.applyCrop(crop);
                        }
                    }
                }, true);
                break;

            case TRANSFORM:
                transformView = new TransformPanel(activity, fragment, this);
                optionContainer.removeAllViews();
                optionContainer.addView(transformView.createTransformView(getCurrentLayer()));
                optionContainer.setVisibility(View.VISIBLE);
                setMenuVisible(true);
                break;

            // Duplicate and delete open no panel, but the bottom bar below is still rebuilt for
            // them, as for every option.
            case DUPLICATE:
                duplicateLayer();
                break;

            case DELETE_LAYER:
                deleteLayer();
                break;
        }

        // A new bar replaces the previous one on every selection. Cancel and compare are hidden
        // and the double tick is enabled, which onClick handles by closing the mode and committing
        // the captured option.
        bottomBar = new OkCancelActionBar(activity, getToolLabel(selectedType), this);
        bottomBar.setTutorialsVisibility(View.GONE);
        bottomBar.setCancelVisibility(false);
        bottomBar.setCompareListener(new ShowHideCallback() {
            @Override
            public void onShow() {
                onToolOpened();
            }

            @Override
            public void onHide() {
                resetFilter(gpuImageView);
            }
        });
        bottomBar.setCompareVisibility(false);
        bottomBar.setDoubleTickEnable(true);
        bottomBar.updateTickButtons();
        fragment.setBlendOptionContent(bottomBar);
    }

    /**
     * The shared seek bar is hidden in TOUCH_ZOOM. Manual erase/select modes show the brush radius
     * on it and magic erase/brush modes show the edge strength; onProgressChanged reads it back
     * with the same split.
     */
    private void updateSliderValue() {
        ((EditorFragment) fragment).setSeekbarContainerVisible(touchMode != TouchMode.TOUCH_ZOOM);
        if (getTouchMode() == TouchMode.MANUAL_ERASE_MODE || getTouchMode() == TouchMode.MANUAL_SELECT_MODE) {
            ((EditorFragment) fragment).getSeekBar().setProgress(getBrushRadiusProgress());
        } else if (getTouchMode() == TouchMode.TOUCH_MAGIC_ERASE || getTouchMode() == TouchMode.TOUCH_MAGIC_BRUSH) {
            ((EditorFragment) fragment).getSeekBar().setProgress(getEdgeStrengthProgress());
        }
    }

    /**
     * Back is handled in order: leave eraser mode or let the overlay handle it, then hide the
     * menu, then ask the fragment to go back. It returns true on every path.
     */
    @Override
    public boolean onBackPressed2() {
        if (closeEditMode()) {
            return true;
        }

        if (isMenuVisible()) {
            setMenuVisible(false);
            return true;
        }

        ((EditorFragment) fragment).goBack();
        return true;
    }

    @Override
    public void onReset() {
        ViewAnimations.hideBottomPanel(fragment);
    }

    @Override
    public void onShow() {
        super.onShow();
        // The layer manager is released after the base class shows the view.
        layerManager.release();
    }

    @Override
    public void onBitmapLoaded(Bitmap result) {
        if (result != null) {
            onLayerChanged();
        }
    }

    @Override
    public boolean canRedo() {
        return true;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    public boolean isSingleLayer() {
        return false;
    }

    /**
     * With currentOption NONE, onSaveComplete takes its layer branch, resetting zoom and saving
     * the eraser mask.
     */
    @Override
    public void onApply() {
        currentOption = FilterCreater.OptionType.NONE;
        onSaveComplete();
    }

    @Override
    public void onPathSaved(String path) {
    }

    @Override
    protected void onLayerChanged() {
        // Posted to the main looper because callers run on worker threads, for example
        // CropRunnable after a merge.
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateToolbarState();

                setMenuVisible(false);
                // Both zoom flags are cleared along with hiding the menu.
                isZoom = isBgZoom = false;
                activity.dismissLoadingDialog();
                if (overlay != null) {
                    overlay.dismissPopup();
                }
            }
        });
    }

    @Override
    public void onRedo() {
        // In eraser mode the base class handles the step; otherwise, if the layer manager has
        // history, layerManager.undo runs behind a loading dialog that its callback dismisses. If
        // neither holds, nothing happens.
        if (hasChanges()) {
            super.onRedo();
        } else if (layerManager.canUndo()) {
            activity.showDefaultLoadingDialog(true);
            layerManager.undo(new ClearCallback() {
                @Override
                public void onClear() {
                    activity.dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * The blend filter list uses a single view type.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onTouchModeChanged(TouchMode touchMode, boolean shouldApply) {
        // Each non-zoom mode is also stored as the default touch mode returned by
        // getDefaultTouchMode; TOUCH_ZOOM changes only the current mode, so the default keeps the
        // last drawing mode. shouldApply opens the matching slider: brush radius for manual modes,
        // edge strength for magic modes.
        switch (touchMode) {
            case MANUAL_ERASE_MODE:
                this.touchMode = defaultTouchMode = TouchMode.MANUAL_ERASE_MODE;
                if (shouldApply) {
                    ((EditorFragment) fragment).showOpacitySlider(this, getBrushRadiusProgress(), true);
                }
                break;

            case MANUAL_SELECT_MODE:
                this.touchMode = defaultTouchMode = TouchMode.MANUAL_SELECT_MODE;
                if (shouldApply) {
                    ((EditorFragment) fragment).showOpacitySlider(this, getBrushRadiusProgress(), true);
                }
                break;

            case TOUCH_MAGIC_ERASE:
                this.touchMode = defaultTouchMode = TouchMode.TOUCH_MAGIC_ERASE;
                if (shouldApply) {
                    ((EditorFragment) fragment).setupPageSlider(this, getEdgeStrengthProgress(), true);
                }
                break;

            case TOUCH_MAGIC_BRUSH:
                this.touchMode = defaultTouchMode = TouchMode.TOUCH_MAGIC_BRUSH;
                if (shouldApply) {
                    ((EditorFragment) fragment).setupPageSlider(this, getEdgeStrengthProgress(), true);
                }
                break;

            case TOUCH_ZOOM:
                this.touchMode = TouchMode.TOUCH_ZOOM;
                break;
        }

        // The seek bar value is refreshed only in eraser mode.
        if (hasChanges()) {
            updateSliderValue();
        }
    }

    @Override
    public FilterViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // The click handler reads the filter from the item's tag; an untagged item or the filter
        // the current layer already uses changes nothing, otherwise the layer's filter is set and
        // the list refreshed.
        View view = inflater.inflate(R.layout.blend_item_layout, parent, false);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Filters.Filter filter = (Filters.Filter) view.getTag();

                if (filter != null && filter.getFilterType() != getCurrentLayer().getFilterType()) {
                    layerManager.setLayerFilter(getCurrentLayer(), filter.getFilterType());
                    blendView.notifyDataChanged();
                }
            }
        });
        return new FilterViewHolder(activity, view);
    }


    @Override
    public void onViewAttached() {
        // Marks the layer manager not ready; mergeLayers returns early until it is ready again.
        super.onViewAttached();
        if (layerManager != null) {
            layerManager.setReady(false);
        }
    }

    /**
     * In eraser mode it leaves the mode and returns true. Otherwise the result comes from the
     * overlay's back handling, or false when there is no overlay.
     */
    public boolean closeEditMode() {
        if (hasChanges()) {
            currentOption = FilterCreater.OptionType.NONE;
            onSaveComplete();
            return true;
        }

        return overlay != null && overlay.handleBackPressed();
    }

    @Override
    public void bindViewHolder(int position, FilterViewHolder holder) {
        // Delegates binding to blendView first, then reads the item's filter from its tag and
        // highlights it when it matches the current layer's filter: alpha view visible and accent
        // title background; other items get GONE and the default background.
        if (blendView != null) {
            blendView.bindViewHolder(position, holder);
        }

        Filters.Filter filter = (Filters.Filter) holder.itemView.getTag();
        holder.alphaView.setVisibility((filter != null && filter.getFilterType() == getCurrentLayer().getFilterType()) ? View.VISIBLE : View.GONE);
        holder.titleView.setBackgroundResource((filter != null && filter.getFilterType() == getCurrentLayer().getFilterType()) ? R.color.colorAccent : R.color.color_bg_selected);
    }

    @Override
    public void onShowPopulated() {
        super.onShowPopulated();
        // When the current layer is not on top, layeredEraser is flipped from its current value;
        // from the initial true it becomes false, which updateLayerLabel shows as "multiLayerOn".
        if (!isTopLayer()) {
            setLayeredEraserMode(!layeredEraser);
            updateLayerLabel();
        }
    }

    @Override
    public void toggleBgZoom() {
        super.toggleBgZoom();
        ((EditorFragment) fragment).updatePanIcon();
        invalidate();
    }

    /**
     * Hiding also hides the fragment's options and seek bar container; showing leaves them as they
     * are.
     */
    public void setMenuVisible(boolean visible) {
        if (visible) {
            ViewAnimations.slideIn(menuLayout);
        } else {
            ViewAnimations.slideOut(menuLayout);
        }

        ((LightxActivity) activity).getBlendOptionToolbar().setVisibility(visible ? View.VISIBLE : View.GONE);

        if (!visible) {
            ((EditorFragment) fragment).setOptionsVisible(false);
            ((EditorFragment) fragment).setSeekbarContainerVisible(false);
        }
    }

    public boolean isMenuVisible() {
        return menuLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onTouchUp() {
        // Mirrors onRedo: eraser mode uses the base class, otherwise layerManager.redo runs behind
        // a loading dialog when the manager can redo.
        if (hasChanges()) {
            super.onTouchUp();
        } else if (layerManager.canRedo()) {
            activity.showDefaultLoadingDialog(true);
            layerManager.redo(new ClearCallback() {
                @Override
                public void onClear() {
                    activity.dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Three icon states: disabled when the current layer is on top, "multiLayerOff" when
     * layeredEraser is true, "multiLayerOn" when it is false.
     */
    public void updateLayerLabel() {
        if (isTopLayer()) {
            ((EditorFragment) fragment).setMultiLayerIcon("multiLayerDisabled");
        } else {
            ((EditorFragment) fragment).setMultiLayerIcon(layeredEraser ? "multiLayerOff" : "multiLayerOn");
        }
    }

    @Override
    public void duplicateLayer() {
        super.duplicateLayer();
    }

    @Override
    public void addLayer(boolean collection) {
        // Remembered so onUriSaved can skip the cutout step for collection images.
        collectionMode = collection;
        if (collection) {
            AnalyticsTracker.getInstance().logItemWithType(activity.getResources().getString(R.string.ga_blend_tool_category)
                    , activity.getResources().getString(R.string.ga_add_collection), activity.getResources().getString(R.string.ga_blend));
            ((EditorBaseActivity) activity).openSocialBackdrop(BlendToolView.this);
        } else {
            AnalyticsTracker.getInstance().logItemWithType(activity.getResources().getString(R.string.ga_blend_tool_category)
                    , activity.getResources().getString(R.string.ga_blend_add_img), activity.getResources().getString(R.string.ga_blend));
            ((EditorBaseActivity) activity).openGallery(this, GalleryActivity.PAGE.GALLERY);
        }
    }

    @Override
    public void finishWithCallback(boolean apply, SaveCallback2 callback) {
        // Completes at once whatever apply is; a null callback is skipped.
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    protected void onTouchEditStart() {
        // While a stroke starts in eraser mode the bottom dots are updated and the seek bar
        // container hidden.
        if (hasChanges()) {
            eraserControls.updateBottomDots(true);
            ((EditorFragment) fragment).setSeekbarContainerVisible(false);
        }
    }


    @Override
    public void onScrollEnd() {
        super.onScrollEnd();
        // Eraser controls are rebuilt only in eraser mode and after setup; the overlay's add
        // button is refreshed in any mode.
        if (eraserControls != null && hasChanges()) {
            eraserControls.rebuild();
        }

        if (overlay != null) {
            overlay.updateAddButton();
        }
    }

    @Override
    public TouchMode getDefaultTouchMode() {
        return defaultTouchMode;
    }

    @Override
    public View getOverlappingView() {
        return this;
    }

    @Override
    public View getPopulatedView() {
        // The overlay is initialised before the base class builds the populated view.
        initOverlay();
        return super.getPopulatedView();
    }

    @Override
    public String getScreenName() {
        return activity.getResources().getString(R.string.ga_creative_blend);
    }

    @Override
    public TouchMode getTouchMode() {
        return touchMode;
    }

    @Override
    public void deleteLayer() {
        super.deleteLayer();
    }

    @Override
    public void mergeLayers(int adjIndex, int curIndex) {
        // Skipped while the layer manager is not ready, as after onViewAttached. The picture is
        // exported at the view's size and handed to MaskCallback, which crops and merges on
        // another thread; CropRunnable then dismisses the dialog.
        if (!layerManager.isReady()) {
            return;
        }

        activity.showDefaultLoadingDialog(false);
        layerManager.exportPicture(adjIndex, curIndex, viewWidth, viewHeight, new MaskCallback(this, adjIndex, curIndex));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Both buttons leave edit mode and hide the menu. The double tick also leaves background
        // zoom and commits currentOption; closeEditMode sets it to NONE in eraser mode, so the
        // commit then receives NONE, while after ADJUSTMENT it receives ADJUSTMENT.
        switch (view.getId()) {
            case R.id.btnCancel:
                closeEditMode();
                setMenuVisible(false);
                break;
            case R.id.btnDoubleTick:
                closeEditMode();
                setMenuVisible(false);
                if (getIsBgZoom()) {
                    toggleBgZoom();
                }
                layerManager.commitCapturedOption(currentOption);
                currentOption = FilterCreater.OptionType.NONE;
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Only eraser mode reacts. The value is shown as the brush radius; manual erase/select
        // modes apply it as opacity and every other mode passes it to onPageSelected.
        if (hasChanges()) {
            ((LightxActivity) activity).setBrushRadius(i);
            if (seekBar.getProgress() != i && fromUser) {
                ((LightxActivity) activity).showBrushProgress();
            }

            if (touchMode == TouchMode.MANUAL_ERASE_MODE || touchMode == TouchMode.MANUAL_SELECT_MODE) {
                onOpacityChanged(i);
            } else {
                onPageSelected(i);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Shows the brush preview at the current value when a drag starts in eraser mode.
        if (hasChanges()) {
            ((LightxActivity) activity).setBrushRadius(seekBar.getProgress());
            ((LightxActivity) activity).showBrushProgress();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The brush preview is hidden in every mode, but the final value is applied only in eraser
        // mode, with the same split as onProgressChanged.
        int i = seekBar.getProgress();
        ((LightxActivity) activity).hideBrushProgress();
        if (hasChanges()) {
            if (touchMode == TouchMode.MANUAL_ERASE_MODE || touchMode == TouchMode.MANUAL_SELECT_MODE) {
                onOpacityChanged(i);
            } else {
                onPageSelected(i);
            }
        }
    }

    @Override
    public void onSaveComplete() {
        ((EditorFragment) fragment).setOverlayVisibility(false, false);
        ViewAnimations.hideLeftPanel(fragment);
        ((EditorFragment) fragment).updateEraserIcon(hasChanges(), true);
        ((LightxActivity) activity).hideBrushProgress();

        if (hasChanges()) {
            getCurrentLayer().prepareEraser();
            getEraser().setBrushSize(brushRadius, scaleUtils.getCurrentScale());
            getEraser().setBrushMode(edgeStrength, scaleUtils.getCurrentScale());
            if (getIsBgZoom()) {
                toggleBgZoom();
            }

            eraserControls.updateBottomDots(false);
            ViewAnimations.slideIn(sliderContainer);
            eraserControls.setVisibility(View.VISIBLE);
            ((EditorFragment) fragment).getSeekBar().setOnSeekBarChangeListener(this);
            updateSliderValue();
            ((EditorFragment) fragment).slideLayerPanel(false, true);
            ((EditorFragment) fragment).setLayerButtonVisible(false);
            ((EditorFragment) fragment).updateUndoIcon(getEraser().canUndo());
            ((EditorFragment) fragment).setRedoState(getEraser().canRedo());
        } else {
            // Leaving the eraser resets zoom to 1 and the pan, pushes that to the GPU view, saves
            // the eraser mask and slides the options panel out; undo/redo icons then follow the
            // layer manager.
            zoom = 1f;
            scaleUtils.reset();
            gpuImageView.setImageScaleAndTranslation(zoom, scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
            layerManager.saveEraserMask();
            refreshOptionsPanel();
            ((EditorFragment) fragment).slideLayerPanel(true, true);
            ((EditorFragment) fragment).setLayerButtonVisible(true);
            ((EditorFragment) fragment).setSeekbarContainerVisible(false);
            ((EditorFragment) fragment).setRedoState(layerManager.canUndo());
            ((EditorFragment) fragment).updateUndoIcon(layerManager.canRedo());
        }

        // The layer highlight is on only in eraser mode with layeredEraser true.
        layerManager.setHighlight((hasChanges() && isLayeredEraser()));

        fragment.updateToolbar();
        invalidate();
    }

    @Override
    public boolean hasChanges() {
        // Eraser mode is the only state counted as having changes.
        return currentOption == FilterCreater.OptionType.BLEND_ERASER;
    }


    @Override
    public void onUriSaved(final Uri uri, final String path) {
        // A null uri is ignored. Collection picks and URIs containing the colors folder segment
        // load directly; other images go through the cutout activity first.
        if (uri == null) {
            return;
        }

        boolean isColor = uri.toString().contains("/.images/colors/");
        if (collectionMode || isColor) {
            loadLayerImage(uri, path);
            collectionMode = false;
        } else {
            ((EditorBaseActivity) activity).startCutoutActivity(new ImageLoadCallback() {
                @Override
                public void onUriSaved(Uri resultUri, String path) {
                    // Loads the originally picked uri, not resultUri; loadLayerImage takes any
                    // mask from the application-wide processed bitmap.
                    loadLayerImage(uri, path);
                }

                @Override
                public void onBitmapLoaded(Bitmap result) {

                }

                @Override
                public void onPathSaved(String path) {
                }
            }, uri.getPath(), false, null, false, true);
        }
    }

    @Override
    public void setResultListener(BitmapCallback listener) {
        // Exports a preview at the project's full width and height to the listener.
        layerManager.exportPreview(layerManager.getProject().getWidth(), layerManager.getProject().getHeight(), listener);
    }

    @Override
    public void refreshOptionsPanel() {
        // After the slide-out ends, the container is hidden, the eraser icon updated,
        // layeredEraser reset to true and the multi-layer toggle hidden.
        ViewAnimations.slideOutWithListener(sliderContainer, false, 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sliderContainer.setVisibility(View.GONE);
                ((EditorFragment) fragment).updateEraserIcon(hasChanges(), true);
                layeredEraser = true;
                ((EditorFragment) fragment).setMultiLayerVisible(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public void setLayeredEraserMode(boolean flag) {
        // The highlight is recomputed at once so it follows the new flag in eraser mode.
        layeredEraser = flag;
        layerManager.setHighlight((hasChanges() && isLayeredEraser()));
    }

    @Override
    protected void initPaints() {
        // Posted to the UI thread; a blank ARGB_8888 bitmap at project size sizes the GPU view
        // before the layer renderer is set as its filter and the current layer is resized.
        post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(layerManager.getProject().getWidth(), layerManager.getProject().getHeight(),
                        Bitmap.Config.ARGB_8888);
                gpuImageView.resetImage(bitmap);
                gpuImageView.setFilter(layerManager.getRenderer());

                layerManager.resizeLayer(layerManager.getCurrentLayer());
            }
        });

        // Each revision change asks the GPU view to render again; each edit count change refreshes
        // the undo/redo icons and redraws. Each call to initPaints adds another pair of these
        // callbacks.
        layerManager.getRevision().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                gpuImageView.requestRender();
            }
        });

        layerManager.getEditCount().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                ((EditorFragment) fragment).updateUndoIcon(layerManager.canRedo());
                ((EditorFragment) fragment).setRedoState(layerManager.canUndo());
                invalidate();
            }
        });
        super.initPaints();
    }

    @Override
    public boolean isLoading() {
        // True whenever the project has at least one layer.
        return layerManager.getLayerCount() > 0;
    }

    @Override
    public void onRestore() {
        // Opens the blend tutorial after the base restore.
        super.onRestore();
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.BLEND);
    }

    @Override
    public void setupOptionsView() {
        // The activity's containers are fetched before setupOptionList and setupEraserPanel use
        // them, and menuLayout must be set before setMenuVisible or isMenuVisible runs. The
        // fragment's seek bar is then hooked to this view.
        contentView = inflater.inflate(R.layout.view_blend_filter_menu, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        sliderContainer = ((LightxActivity) activity).getControlToolsContainer();
        menuLayout = ((LightxActivity) activity).getBlendOptionMainContainer();
        optionContainer = ((LightxActivity) activity).getBlendOptionContainer();
        setupOptionList();
        setupEraserPanel();

        ((EditorFragment) fragment).getSeekBar().setOnSeekBarChangeListener(this);
    }

    @Override
    public void onRelease() {
        ViewAnimations.hideBottomPanel(fragment);
    }

    /**
     * ViewHolder for an item of the blend option menu
     */
    private class ColorViewHolder extends RecyclerView.ViewHolder {
        ToolItemView itemView;

        public ColorViewHolder(ToolItemView view) {
            super(view);
            itemView = view;
            // Clicking a tool item reads the position stored as its tag by bindViewHolder and
            // opens that entry's option.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    selectOption(filterItems.get(position).getType());
                }
            });
        }
    }

    /**
     * ViewHolder for a divider of the blend option menu
     */
    private class AddViewHolder extends RecyclerView.ViewHolder {
        public AddViewHolder(DividerViewBinding mBinding) {
            super(mBinding.getRoot());
            // Divider item wraps its width and has a fixed 50dp height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, activity.getResources().getDimensionPixelSize(R.dimen.dimen_50dp));
            mBinding.getRoot().setLayoutParams(layoutParams);
        }
    }
}
