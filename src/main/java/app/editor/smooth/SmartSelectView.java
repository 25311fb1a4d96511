/*
 * Lets the user select a region of a photo and tint only that region with a colour filter chosen
 * from a list, rendered through a GPUImage view. setBitmap keeps the full image and a scaled
 * thumbnail. getPopulatedView builds the tool menu with a suggestion message, and onEnd swaps that
 * message for the filter list. Each filter choice rebuilds a GPUImageFilterGroup that runs the
 * colour filter and then a BackgroundMaskFilter fed with sourceBitmap4 and the selection mask in
 * previewBitmap. refreshImage either rebuilds that chain or only swaps in a new mask, and
 * applySaveFilter builds the same chain for saving.
 */
package app.editor.smooth;

import com.altarel.photo.filter.editor.util.Utils;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.callback.EndCallback;
import app.callback.StateCallback;
import app.callback.ViewHolderAdapter;

import animation.ViewAnimations;
import app.filter2.BackgroundMaskFilter;
import app.filter2.ColorOverlayFilter;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FilterUtils;
import com.altarel.photo.filter.editor.view.CutoutTouchView;
import com.altarel.photo.filter.editor.view.FilterListView;
import com.altarel.photo.filter.editor.view.FilterViewHolder;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class SmartSelectView extends CutoutTouchView
        implements
        EndCallback,
        View.OnClickListener,
        ViewHolderAdapter<FilterViewHolder>,
        StateCallback,
        FilterListView.FilterListListener,
        FilterUtils.FilterListener {

    /**
     * Passed as the tab index when toggleFilterMenu opens the menu.
     */
    private static final int MENU_INDEX = 0;
    private FilterListView filterPanel;

    private ToolFragment editorFragment;
    private Context context;
    /**
     * Full-size image from setBitmap, handed as the bitmap to every BackgroundMaskFilter built
     * here, with previewBitmap as that filter's mask.
     */
    private Bitmap sourceBitmap4;
    /**
     * Scaled copy made in setBitmap and used for the list thumbnails, so setBitmap has to run
     * before setupFilterMenu.
     */
    private Bitmap thumbBitmap;
    /**
     * Feeds the live image, the save chain and the adjustment panel.
     */
    private FilterUtils filterUtils;
    /**
     * Created the same way as filterUtils but read only by generateThumbnail, so thumbnails come
     * from a different helper than the live image.
     */
    private FilterUtils altFilterUtils;
    /**
     * Compared against each item's tag in bindViewHolder and onClick, and it starts on
     * HAIR_SHADES.
     */
    private FilterCreater.FilterType selectedFilterType = FilterCreater.FilterType.HAIR_SHADES;
    private LinearLayout menuLayout;
    /**
     * Flipped by toggleFilterMenu and by onReset, and read by every visibility call on the editor
     * fragment.
     */
    private boolean filterMenuShown;
    private View menuView;
    private GPUImageFilterGroup filterGroup;
    /**
     * Set only by refreshImage(true), and it is the fallback colour filter when setGroupFilter
     * gets null.
     */
    private ColorOverlayFilter baseFilter;
    private BackgroundMaskFilter overlayFilter;
    /**
     * True from construction until onEnd runs.
     */
    private boolean suggestionActive = true;
    /**
     * Set when an already selected filter is tapped again and the panel opens; cleared by
     * onRelease, clearFilterApplied and onReset while the menu is closed.
     */
    private boolean filterApplied = false;

    public SmartSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The constructor casts the context to EditorBaseActivity, and later code casts it to
        // LightxActivity, so the view only works inside such an activity.
        this.editorFragment = ((EditorBaseActivity) context).getToolFragment();
        // This view is passed in two listener roles, so filter updates call back into
        // onFilterUpdated and the slider methods.
        filterUtils = FilterUtils.create(this.context, editorFragment, this, this);
        altFilterUtils = FilterUtils.create(this.context, editorFragment, this, this);
        setFirstTouchListener(this);
    }

    /**
     * Builds a fresh menu in the suggestion state: the message is shown and the filter options
     * stay hidden until onEnd.
     */
    private void showSuggestion() {
        setupFilterMenu();
        menuView.findViewById(R.id.suggestionText).setVisibility(View.VISIBLE);
        menuView.findViewById(R.id.imageOptionsContainer).setVisibility(View.GONE);
    }

    private void setupFilterMenu() {
        // Inflates a new menu on every call with a null root, which is why layout params are set
        // by hand just after.
        menuView = layoutInflater.inflate(R.layout.view_smartselect_filter_menu, null, false);
        menuView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The same container is slid in and out by openFilterMenu and hideFilterMenu.
        menuLayout = ((LightxActivity) context).getControlToolsContainer();

        controlTools = ((LightxActivity) context).getControlTools();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) controlTools.getLayoutParams();

        // Converts 95 dp to pixels and writes it into the control tools' existing params object.
        layoutParams.height = Utils.dpToPixelsApp(95);
        controlTools.selectTouchMode(getTouchMode());
        controlTools.setMode("creative");
        controlTools.setListener(this);
        controlTools.selectTouchMode(getTouchMode());

        ((EditorFragment) editorFragment).getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Outside magic erase and magic brush the slider drives edge strength; inside
                // those modes it drives smoothness. Either way the brush radius follows, so
                // progress 40 in a manual mode sets edge strength 40 and brush radius 40.
                if (touchMode != TouchMode.TOUCH_MAGIC_ERASE && touchMode != TouchMode.TOUCH_MAGIC_BRUSH) {
                    setEdgeStrength(seekBar.getProgress());
                    ((LightxActivity) context).setBrushRadius(seekBar.getProgress());
                    if (seekBar.getProgress() != progress && fromUser) {
                        ((LightxActivity) context).showBrushProgress();
                    }
                } else {
                    ((LightxActivity) context).setBrushRadius(progress);
                    setSmoothnessRadius(seekBar.getProgress());
                    if (seekBar.getProgress() != progress && fromUser) {
                        ((LightxActivity) context).showBrushProgress();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A drag start shows the brush-size preview in both branches, and a drag stop
                // hides it.
                if (touchMode != TouchMode.TOUCH_MAGIC_ERASE && touchMode != TouchMode.TOUCH_MAGIC_BRUSH) {
                    setEdgeStrength(seekBar.getProgress());
                    ((LightxActivity) context).setBrushRadius(seekBar.getProgress());
                    ((LightxActivity) context).showBrushProgress();
                } else {
                    ((LightxActivity) context).setBrushRadius(seekBar.getProgress());
                    setSmoothnessRadius(seekBar.getProgress());
                    ((LightxActivity) context).showBrushProgress();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (touchMode != TouchMode.TOUCH_MAGIC_ERASE && touchMode != TouchMode.TOUCH_MAGIC_BRUSH) {
                    setEdgeStrength(seekBar.getProgress());
                    ((LightxActivity) context).setBrushRadius(seekBar.getProgress());
                    ((LightxActivity) context).hideBrushProgress();
                } else {
                    // In the magic modes a drag stop updates only smoothness and leaves the brush
                    // radius untouched.
                    setSmoothnessRadius(seekBar.getProgress());
                    ((LightxActivity) context).hideBrushProgress();
                }
            }
        });

        LinearLayout imageOptions = menuView.findViewById(R.id.imageOptions);
        // The list reads its rows from the brush filter catalog, and it is wired so that
        // thumbnails come from generateThumbnail, taps go to onClick, and rows are made by
        // createViewHolder and bindViewHolder.
        filterPanel = new FilterListView(context, editorFragment);

        filterPanel.setHandleSeekBarVisibility(false);
        filterPanel.setFilterList(FilterCatalog.getBrushFilters(context));
        filterPanel.setGPUImageView(imageView);
        filterPanel.setThumbGenerationLogic(this);
        filterPanel.setOnClickListener(this);
        filterPanel.setIAddListItemView(this);
        // Thumbnails are rendered from thumbBitmap, so it must be set by this point.
        imageOptions.addView(filterPanel.createFilterView(thumbBitmap));
    }

    private void openFilterMenu(int tabIndex) {
        // Called only from toggleFilterMenu after the flag is set true, so the fragment options,
        // header, toolbar and bottom bar are all made visible here.
        ViewAnimations.slideIn(menuLayout);
        controlTools.setVisibility(View.VISIBLE);
        ((EditorFragment) editorFragment).setOptionsVisible(isFilterMenuShown());
        ((EditorFragment) editorFragment).setHeaderVisible(isFilterMenuShown());
        // Undo and redo buttons take their state from grabCutFilter's history.
        notifyUndoState(grabCutFilter.canUndo());
        notifyRedoState(grabCutFilter.canRedo());
        ((EditorFragment) editorFragment).setToolbarVisible(isFilterMenuShown());
        ((EditorFragment) editorFragment).setBottomBarVisible(isFilterMenuShown());
    }


    public boolean isFilterApplied() {
        return filterApplied;
    }

    @Override
    public void onReset() {
        // With the menu open, the reset only closes it and hides the left panel; with it closed,
        // it drops the applied flag, hides the bottom panel and makes the canvas touchable again.
        if (isFilterMenuShown()) {
            filterMenuShown = !filterMenuShown;
            ViewAnimations.hideLeftPanelFromFragment(editorFragment);
            ((EditorFragment) editorFragment).setHeaderVisible(isFilterMenuShown());

        } else {
            filterApplied = false;
            ViewAnimations.hideBottomPanel(editorFragment);
            ((EditorFragment) editorFragment).setCanvasTouchable(true);
        }
    }

    @Override
    public void updateUi() {

    }


    public boolean isFilterMenuShown() {
        return filterMenuShown;
    }

    @Override
    public void onSliderValueChanged(Enums.SliderType sliderType, int value) {

    }

    @Override
    public void onFilterUpdated() {
        // Asks the GPU view to redraw so a changed filter parameter shows up.
        imageView.requestRender();
    }


    @Override
    public int getItemViewType(int position) {
        // All list rows share one layout, so there is a single view type.
        return 0;
    }

    public boolean isSuggestionActive() {
        return suggestionActive;
    }

    @Override
    public void onEnd() {
        // Ends the suggestion phase: the message goes away, the filter options appear, and the
        // default slider is shown.
        suggestionActive = false;
        menuView.findViewById(R.id.suggestionText).setVisibility(View.GONE);
        menuView.findViewById(R.id.imageOptionsContainer).setVisibility(View.VISIBLE);
        ((EditorFragment) editorFragment).setCanvasTouchable(true);
        ((EditorFragment) editorFragment).showDefaultSlider(this, false, false);
        ((EditorFragment) editorFragment).setToolbarVisible(isFilterMenuShown());
        ((EditorFragment) editorFragment).setBottomBarVisible(isFilterMenuShown());

    }

    @Override
    public void bindViewHolder(final int position, FilterViewHolder holder) {
        // The panel binds the row first, and only then is the tag read to apply the selection
        // highlight.
        filterPanel.bindViewHolder(position, holder);
        Filters.Filter filter = (Filters.Filter) holder.itemView.getTag();

        // Items without a filter tag are shown as selected
        if (filter != null) {
            // Only the row whose type matches selectedFilterType gets the accent background, the
            // slider icon and the selected state.
            if (filter.getFilterType() == selectedFilterType) {
                holder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(R.color.colorAccent));
                holder.itemView.findViewById(R.id.imgSlider).setVisibility(View.VISIBLE);
                {
                    holder.titleView.setSelected(true);
                    holder.itemView.findViewById(R.id.viewBgTransparent).setSelected(true);
                }
            } else {
                holder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                holder.itemView.findViewById(R.id.imgSlider).setVisibility(View.GONE);
                {
                    holder.titleView.setSelected(false);
                    holder.itemView.findViewById(R.id.viewBgTransparent).setSelected(false);
                }
            }
        } else {
            holder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(R.color.colorAccent));
            holder.itemView.findViewById(R.id.imgSlider).setVisibility(View.VISIBLE);
            {
                holder.titleView.setSelected(true);
                holder.itemView.findViewById(R.id.viewBgTransparent).setSelected(true);
            }
        }
    }

    @Override
    public void onSliderReleased(Enums.SliderType sliderType, int value) {
        ((LightxActivity) context).hideBrushProgress();
    }

    public void hideControls() {
        if (controlTools != null) {
            controlTools.rebuild();
        }
    }

    @Override
    public void onTouchStart() {
        controlTools.updateBottomDots(true);
        ((EditorFragment) editorFragment).setZoomButtonVisible(false);
    }


    @Override
    public GPUImageFilter generateThumbnail(FilterCreater.FilterType filterType) {
        // Hair shades previews are drawn through the selection mask
        if (filterType == FilterCreater.FilterType.HAIR_SHADES) {
            // The colour filter is added before the mask filter, matching the order in the live
            // chain.
            GPUImageFilterGroup fl = new GPUImageFilterGroup();
            BackgroundMaskFilter maskFilter = new BackgroundMaskFilter();
            maskFilter.setBitmap(sourceBitmap4);
            maskFilter.setMaskBitmap(previewBitmap);
            fl.addFilter(altFilterUtils.getFilter(filterType));
            fl.addFilter(maskFilter);
            return fl;
        } else {
            // Other types are previewed as a bare filter over the whole thumbnail, with no mask.
            return altFilterUtils.getFilter(filterType);
        }
    }

    public View getPopulatedView() {
        showSuggestion();
        return menuView;
    }

    /**
     * The tool's row lies in the activity's tool row container, which the tool shows while it is
     * open, as openFilterMenu does, and puts away as it closes, as hideFilterMenu does.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        menuLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        menuLayout.setVisibility(View.GONE);
    }

    /**
     * rebuildFilter true builds a new group (colour filter, then mask filter) and installs it. False
     * only swaps in the current previewBitmap as the mask, so the true branch must have run at
     * least once; until then overlayFilter is null.
     */
    @Override
    protected void refreshImage(boolean rebuildFilter) {
        if (rebuildFilter) {
            filterGroup = new GPUImageFilterGroup();
            filterGroup.enableRescale();
            // The cast assumes that HAIR_SHADES yields a ColorOverlayFilter.
            baseFilter = (ColorOverlayFilter) filterUtils.getFilter(FilterCreater.FilterType.HAIR_SHADES);

            overlayFilter = new BackgroundMaskFilter();
            overlayFilter.setBitmap(sourceBitmap4);
            overlayFilter.setMaskBitmap(previewBitmap);
            filterGroup.addFilter(baseFilter);
            filterGroup.addFilter(overlayFilter);
            imageView.setFilter(filterGroup);
        } else {
            // Clears the old mask before the new selection is set, and then redraws without
            // rebuilding the group.
            overlayFilter.resetMask();
            overlayFilter.setMaskBitmap(previewBitmap);
            imageView.requestRender();
        }
    }

    @Override
    public void onSegmentationReady() {
        ((EditorFragment) editorFragment).setToolbarVisible(isFilterMenuShown());
        ((EditorFragment) editorFragment).setBottomBarVisible(isFilterMenuShown());
    }

    @Override
    public void onClick(View v) {
        // Taps on a view without a Filter tag are ignored.
        Filters.Filter filter = (Filters.Filter) v.getTag();
        if (filter != null) {
            // With HAIR_SHADES selected, a first tap on another filter selects it and rebuilds the
            // chain; a second tap on that same filter opens its adjustment panel and locks the
            // canvas.
            if (filter.getFilterType() != selectedFilterType) {
                selectedFilterType = filter.getFilterType();
                filterPanel.setSelectedFilter(filter);
                setGroupFilter(filterUtils.getFilter(selectedFilterType));

            } else {
                ((EditorFragment) editorFragment).setCanvasTouchable(false);
                filterApplied = true;
                filterUtils.showPanel(selectedFilterType, true, false);
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Kept before super.setBitmap runs, together with the thumbnail derived from it.
        sourceBitmap4 = bitmap;
        thumbBitmap = BitmapHelper.scaleToDefaultSize(sourceBitmap4);
        super.setBitmap(bitmap);
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        imageView = gpuImageView;
    }

    @Override
    public void setGroupFilter(GPUImageFilter filter) {
        // Always builds a new group and a new mask filter from the current previewBitmap, then
        // installs them on the view.
        filterGroup = new GPUImageFilterGroup();
        filterGroup.enableRescale();
        overlayFilter = new BackgroundMaskFilter();
        overlayFilter.setBitmap(sourceBitmap4);
        overlayFilter.setMaskBitmap(previewBitmap);

        if (filter != null) {
            filterGroup.addFilter(filter);
        } else {
            // A null filter falls back to baseFilter, which stays null until refreshImage(true)
            // has run.
            filterGroup.addFilter(baseFilter);
        }
        filterGroup.addFilter(overlayFilter);
        imageView.setFilter(filterGroup);
    }

    public void restoreGroupFilter() {
        // Does nothing until a group exists; otherwise it reinstalls the group and reapplies the
        // current mask.
        if (imageView != null && filterGroup != null) {
            imageView.setFilter(filterGroup);
            refreshImage(false);
        }
    }

    public void clearFilterApplied() {
        filterApplied = false;
    }

    public void applySaveFilter() {
        // Builds new filter objects in the same order as the live chain, with the colour filter
        // first and the mask last, and passes them to the view's save path instead of the display.
        GPUImageFilterGroup fl = new GPUImageFilterGroup();
        BackgroundMaskFilter maskFilter = new BackgroundMaskFilter();
        maskFilter.setBitmap(sourceBitmap4);
        maskFilter.setMaskBitmap(previewBitmap);
        GPUImageFilter filterImage = filterUtils.getFilter(selectedFilterType);
        if (filterImage != null) {
            fl.addFilter(filterImage);
        } else {
            // When no filter exists for the selected type, HAIR_SHADES is used instead.
            fl.addFilter((ColorOverlayFilter) filterUtils.getFilter(FilterCreater.FilterType.HAIR_SHADES));
        }

        fl.addFilter(maskFilter);
        imageView.updateSaveFilter(fl);
    }

    @Override
    public FilterViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_mini_filter_brush, parent, false);
        // Each row sends its taps to onClick, which reads the row's tag.
        view.setOnClickListener(this);
        return new FilterViewHolder(context, view);
    }

    @Override
    public void onRelease() {
        filterApplied = false;
        ViewAnimations.hideBottomPanel(editorFragment);
        ((EditorFragment) editorFragment).setCanvasTouchable(true);
    }

    public void toggleFilterMenu() {
        // The flag flips first, because openFilterMenu, hideFilterMenu and the visibility calls
        // all read it.
        filterMenuShown = !filterMenuShown;
        ((EditorFragment) editorFragment).hideOptionsBar();

        if (isFilterMenuShown()) {
            // The zoom button appears only in the magic erase, magic brush, manual select and
            // manual erase modes.
            controlTools.updateBottomDots(false);
            ((EditorFragment) editorFragment).setZoomButtonVisible(touchMode == TouchMode.TOUCH_MAGIC_ERASE || touchMode == TouchMode.TOUCH_MAGIC_BRUSH ||
                    touchMode == TouchMode.MANUAL_SELECT_MODE || touchMode == TouchMode.MANUAL_ERASE_MODE);
            openFilterMenu(MENU_INDEX);

        } else {
            // Closing hides the zoom button at once, while the other widgets wait for the
            // slide-out to finish.
            hideFilterMenu();
            ((EditorFragment) editorFragment).setZoomButtonVisible(false);
        }

        ((EditorFragment) editorFragment).refreshToolbars();
    }

    public void hideFilterMenu() {
        ViewAnimations.slideOutWithListener(menuLayout, false, 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The container is hidden and the fragment widgets are synced with the flag only
                // after the slide-out animation ends.
                menuLayout.setVisibility(View.GONE);
                ((EditorFragment) editorFragment).setOptionsVisible(isFilterMenuShown());
                ((EditorFragment) editorFragment).setHeaderVisible(isFilterMenuShown());
                ((EditorFragment) editorFragment).setToolbarVisible(isFilterMenuShown());
                ((EditorFragment) editorFragment).setBottomBarVisible(isFilterMenuShown());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


}
