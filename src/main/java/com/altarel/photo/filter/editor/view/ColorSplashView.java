/*
 * Paints a brush filter onto the masked part of an image by building a GPUImage filter group in
 * which the filter chosen by brushType runs first and a BackgroundMaskFilter, given originalBitmap
 * and the inherited previewBitmap as its mask, runs second. The menu is built lazily:
 * getPopulatedView calls initFilters, which calls initMenuView, which calls loadFilterList.
 * Tapping a category or a filter item changes brushType and rebuilds the group, while tapping the
 * active item opens its adjust panel instead. maskEnabled switches between the filter strip and
 * the control tools, and the fragment's seek bar feeds brush settings according to the touch mode.
 * setBitmap and setGPUImageView must run before the menu is built or the image is refreshed.
 */
package com.altarel.photo.filter.editor.view;

import com.altarel.photo.filter.editor.util.Utils;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animation.ViewAnimations;

import app.adapter.FilterListAdapter;
import app.callback.FilterHost;
import app.callback.StateCallback;
import app.callback.ViewHolderAdapter;
import app.filter2.BackgroundMaskFilter;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.models.MultiFilters;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FilterUtils;
import com.altarel.photo.filter.editor.view.customviews.UiControlButtons;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ColorSplashView extends CutoutTouchView implements StateCallback, View.OnClickListener, ViewHolderAdapter<FilterViewHolder>, FilterListView.FilterListListener, FilterUtils.FilterListener, FilterHost, SeekBar.OnSeekBarChangeListener {
    /**
     * Stays false until the first onTouchStart, and only later touches update the bottom dots.
     */
    private boolean initialized = false;
    private View menuView;
    private Filters currentFilters;
    private RecyclerView imageOptionsRecycler;
    /**
     * Category whose list loadFilterList last built; starts at ADJUST.
     */
    private FilterCreater.FilterType filterType = FilterCreater.FilterType.ADJUST;
    /**
     * Filter type applied through the mask; loadFilterList resets it to the category default, and
     * item taps replace it.
     */
    private FilterCreater.FilterType brushType = FilterCreater.FilterType.BRUSH_LIGHT;
    private LinearLayout optionsContainer;
    private AppCompatTextView suggestionText;
    private ArrayList<Filters> filterList;
    private MultiFilters multiFilters;
    /**
     * Written by item taps, by onFilterUpdated and by bindViewHolder for each unhighlighted item
     * it binds; onCleanup reselects it in the list view.
     */
    private Filters.Filter selectedFilter;
    /**
     * Full-size input passed to every BackgroundMaskFilter built here as its base bitmap.
     */
    private Bitmap originalBitmap;
    /**
     * Scaled copy handed to the thumbnail adapter when the menu is built.
     */
    private Bitmap thumbnailBitmap;
    /**
     * Second stage of filterGroup; refreshImage(false) reuses it, so refreshImage(true) or
     * setGroupFilter must have created it first.
     */
    private BackgroundMaskFilter blendFilter;
    private GPUImageFilterGroup filterGroup;
    private GPUImageFilter gpuFilter;
    private Context context;
    /**
     * Flipped only by toggleMask; true selects tab 1 and shows the seek bar container.
     */
    private Boolean maskEnabled = false;
    private FilterListAdapter imageOptionsAdapter;
    private FilterListView filterListView;
    private ToolFragment fragment;
    /**
     * Builds the filter for the live image and the save group and opens its adjust panel.
     */
    private FilterUtils filterUtils;
    /**
     * Serves generateThumbnail and createFilter, keeping thumbnail requests apart from
     * filterUtils.
     */
    private FilterUtils secondFilterUtils;

    /**
     * The context must be a LightxActivity whose tool fragment already exists, because it is cast
     * and captured here and passed to both FilterUtils.
     */
    public ColorSplashView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        fragment = ((LightxActivity) context).getToolFragment();
        filterUtils = FilterUtils.create(this.context, fragment, this, this);
        secondFilterUtils = FilterUtils.create(this.context, fragment, this, this);
    }

    /**
     * Maps a category to its catalog list and default brush, e.g. SHADES gives the shades filters
     * and GRAY. Any other type leaves the list null and brushType unchanged. Each call makes a new
     * FilterListView wired to this view for clicks, item views and thumbnails; it does not redraw,
     * so callers follow it with refreshImage.
     */
    private void loadFilterList(FilterCreater.FilterType type) {
        Filters filters;
        filterType = type;
        switch (type) {
            case ADJUST:
                filters = FilterCatalog.getBrushAdjustFilters(this.context);
                brushType = FilterCreater.FilterType.BRUSH_LIGHT;
                break;
            case paint:
                filters = FilterCatalog.getPaintStyleFilters(this.context);
                brushType = FilterCreater.FilterType.SLATE;
                break;
            case SHADES:
                filters = FilterCatalog.getShadesFilters(this.context);
                brushType = FilterCreater.FilterType.GRAY;
                break;
            case EFFECT:
                filters = FilterCatalog.getEffectFilters(this.context);
                brushType = FilterCreater.FilterType.drama;
                break;
            default:
                filters = null;
                break;
        }
        filterListView = new FilterListView(this.context, fragment);
        filterListView.setFilterList(filters);
        filterListView.setOnClickListener(this);
        filterListView.setIAddListItemView(this);
        filterListView.setHandleSeekBarVisibility(false);
        filterListView.setThumbGenerationLogic(this);
        filterListView.setGPUImageView(imageView);
    }

    /**
     * The fragment must be an EditorFragment. The layout is inflated with no parent, so its params
     * are set here: MATCH_PARENT width and WRAP_CONTENT height.
     */
    private void initMenuView() {
        this.menuView = layoutInflater.inflate(R.layout.view_color_splash_filter_menu, null);
        this.menuView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((EditorFragment) fragment).getSeekBar().setOnSeekBarChangeListener(this);
        UiControlButtons uiControlButtons = (UiControlButtons) this.menuView.findViewById(R.id.controlButtons);
        controlTools = ((LightxActivity) this.context).getControlTools();
        ((LinearLayout.LayoutParams) controlTools.getLayoutParams()).height = Utils.dpToPixelsApp(95);
        controlTools.selectTouchMode(getTouchMode());
        controlTools.setMode("creative");
        containerLayout = (RelativeLayout) this.menuView.findViewById(R.id.imageOptionsContainer);
        suggestionText = (AppCompatTextView) this.menuView.findViewById(R.id.suggestionText);
        optionsContainer = ((LightxActivity) this.context).getControlToolsContainer();
        // Tab index 0 or 1 from the buttons goes to showTabContent.
        uiControlButtons.setOnCheckedChangeListener(new UiControlButtons.ButtonCheckListener() {
            @Override
            public void onButtonChecked(int i) {
                ColorSplashView.this.showTabContent(i);
            }
        });
        uiControlButtons.setSelectedIndex(0);
        // Until onSplashToggled runs, only the hint text shows and the options and tools stay
        // hidden.
        suggestionText.setVisibility(VISIBLE);
        containerLayout.setVisibility(GONE);
        controlTools.setVisibility(GONE);
        controlTools.setListener(this);
        controlTools.selectTouchMode(getTouchMode());
        loadFilterList(filterType);
        // The strip lists the artistic groups from initFilters, not the category list, with
        // thumbnails made from thumbnailBitmap.
        imageOptionsRecycler = (RecyclerView) this.menuView.findViewById(R.id.imageOptions);
        imageOptionsAdapter = new FilterListAdapter(this.context, this, thumbnailBitmap, filterList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false);
        imageOptionsRecycler.setLayoutManager(linearLayoutManager);
        imageOptionsRecycler.setAdapter(imageOptionsAdapter);
    }

    /**
     * Index 0 shows the filter strip and tools; index 1 slides the options container in, shows the
     * tools and hides the strip; any other index changes nothing.
     */
    private void showTabContent(int i) {
        if (i != 0) {
            if (i == 1) {
                ViewAnimations.slideIn(optionsContainer);
                controlTools.setVisibility(VISIBLE);
                menuView.findViewById(R.id.imageOptions).setVisibility(GONE);
            }
        } else {
            menuView.findViewById(R.id.imageOptions).setVisibility(VISIBLE);
            controlTools.setVisibility(VISIBLE);
        }
    }

    /**
     * Fragment options and the seek bar container follow maskEnabled, then updateSeekBarProgress
     * decides the container for the current touch mode.
     */
    private void updateSliders() {
        ((EditorFragment) fragment).setOptionsVisible(maskEnabled);
        ((EditorFragment) fragment).setSeekbarContainerVisible(maskEnabled);
        ((EditorFragment) fragment).setSeekbarContainerVisible(maskEnabled);
        updateSeekBarProgress();
    }

    /**
     * Only the two manual and the two magic modes show the seek bar; every other mode hides it.
     * The progress is reloaded from the mode's current value, so switching modes shows that mode's
     * setting.
     */
    private void updateSeekBarProgress() {
        if (touchMode == TouchMode.MANUAL_ERASE_MODE || touchMode == TouchMode.MANUAL_SELECT_MODE || touchMode == TouchMode.TOUCH_MAGIC_BRUSH || touchMode == TouchMode.TOUCH_MAGIC_ERASE) {
            ((EditorFragment) fragment).setSeekbarContainerVisible(maskEnabled);
            // Manual modes adjust the brush radius, magic modes the edge strength
            ((EditorFragment) fragment).getSeekBar().setProgress(touchMode == TouchMode.MANUAL_ERASE_MODE || this.touchMode == TouchMode.MANUAL_SELECT_MODE ? getBrushRadiusProgress() : getEdgeStrengthProgress());
            return;
        }
        ((EditorFragment) fragment).setSeekbarContainerVisible(false);
    }

    /**
     * One group title per filterList entry, in list order; needs initFilters to have run.
     */
    private String[] getFiltersNameForWheel() {
        String[] names = new String[filterList.size()];
        for (int i = 0; i < filterList.size(); i++) {
            names[i] = filterList.get(i).getGroupTitle();
        }
        return names;
    }

    /**
     * Takes the first group and its first item as the initial selection, then builds the menu; an
     * empty group list or empty first group throws IndexOutOfBoundsException from get(0).
     */
    private void initFilters() {
        multiFilters = FilterCatalog.getArtisticEffectGroup(context);
        filterList = multiFilters.getFilters();
        currentFilters = filterList.get(0);
        selectedFilter = (Filters.Filter) currentFilters.getItems().get(0);
        initMenuView();
    }

    /**
     * The container is hidden and the fragment controls updated only when the slide-out animation
     * ends.
     */
    private void hideOptionsAnimated() {
        ViewAnimations.slideOutWithListener(optionsContainer, false, 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                optionsContainer.setVisibility(GONE);
                ((EditorFragment) fragment).setAllControlsEnabled(maskEnabled);
                ((EditorFragment) fragment).setOptionsVisible(maskEnabled);
                ((EditorFragment) fragment).setOptionsVisible(false);
            }
        });
    }

    /**
     * Redraws with the current group after the adjust panel changes filter parameters.
     */
    @Override
    public void onFilterUpdated() {
        imageView.requestRender();
    }

    /**
     * Thumbnails use secondFilterUtils, never the live filterUtils.
     */
    @Override
    public GPUImageFilter generateThumbnail(FilterCreater.FilterType type) {
        return secondFilterUtils.getFilter(type);
    }

    /**
     * A new touch mode may need the seek bar shown, hidden or reloaded.
     */
    @Override
    public void onTouchModeChanged(TouchMode touchMode, boolean z) {
        super.onTouchModeChanged(touchMode, z);
        updateSeekBarProgress();
    }

    @Override
    public void onSegmentationReady() {
    }

    /**
     * Every touch hides the seek bar container.
     */
    @Override
    public void onTouchStart() {
        if (!initialized) {
            initialized = true;
        } else {
            controlTools.updateBottomDots(true);
        }
        ((EditorFragment) fragment).setSeekbarContainerVisible(false);
    }

    /**
     * Rebuilds the group so the mask filter gets the current previewBitmap after the superclass
     * cleanup.
     */
    @Override
    public void onCleanup() {
        super.onCleanup();
        filterListView.setSelectedFilter(selectedFilter);
        refreshImage(true);
    }

    public View getOverlappingView() {
        return this;
    }

    @Override
    public void onReset() {
        ViewAnimations.hideBottomPanel(fragment);
    }

    @Override
    public void onRelease() {
        ViewAnimations.hideBottomPanel(fragment);
    }

    @Override
    public void onSliderReleased(Enums.SliderType sliderType, int i) {
    }

    @Override
    public void onSliderValueChanged(Enums.SliderType sliderType, int i) {
    }

    /**
     * Reveals the options and enables apply; the first time it turns the mask on through
     * toggleMask, which also updates the sliders, otherwise it only updates the sliders.
     */
    public void onSplashToggled() {
        suggestionText.setVisibility(GONE);
        containerLayout.setVisibility(VISIBLE);
        ((EditorFragment) fragment).setApplyEnabled(true);
        if (!maskEnabled) {
            toggleMask();
        } else {
            updateSliders();
        }
    }

    /**
     * Builds a separate group with fresh filter and mask instances for saving, without rescale,
     * leaving the live group alone; false does nothing.
     */
    public void applySaveFilter(boolean apply) {
        if (apply) {
            GPUImageFilter filter = filterUtils.getFilter(brushType);
            GPUImageFilterGroup saveGroup = new GPUImageFilterGroup();
            BackgroundMaskFilter saveMask = new BackgroundMaskFilter();
            saveMask.setBitmap(this.originalBitmap);
            saveMask.setMaskBitmap(previewBitmap);
            saveGroup.addFilter(filter);
            saveGroup.addFilter(saveMask);
            imageView.updateSaveFilter(saveGroup);
        }
    }

    public void hideTools() {
        if (controlTools != null) {
            controlTools.rebuild();
        }
    }

    @Override
    public void updateUi() {
    }

    /**
     * Selects item i of the given list; a new type switches brushType and rebuilds, while the
     * active type disables apply and opens its adjust panel.
     */
    @Override
    public void onFilterUpdated(Filters filters, int i, boolean z) {
        selectedFilter = (Filters.Filter) filters.getItems().get(i);
        if (selectedFilter.getFilterType() != brushType) {
            brushType = selectedFilter.getFilterType();
            filterListView.setSelectedFilter(selectedFilter);
            refreshImage(true);
        } else {
            ((EditorFragment) fragment).setApplyEnabled(false);
            filterUtils.showPanel(brushType, true, true);
        }
    }

    /**
     * Same path as thumbnails, through secondFilterUtils.
     */
    @Override
    public GPUImageFilter createFilter(FilterCreater.FilterType type) {
        return generateThumbnail(type);
    }

    /**
     * Every group is shown.
     */
    @Override
    public boolean isFilterVisible(Filters filters) {
        return true;
    }

    /**
     * Every group is enabled.
     */
    @Override
    public boolean isFilterEnabled(Filters filters) {
        return true;
    }

    /**
     * The seek bar sets the brush radius in the manual modes and the edge strength in the magic
     * modes, as updateSeekBarProgress shows it.
     */
    private void applySliderProgress(int progress) {
        // Any mode other than the two manual ones takes the else branch, including modes with the
        // seek bar hidden.
        if (touchMode == TouchMode.MANUAL_ERASE_MODE || touchMode == TouchMode.MANUAL_SELECT_MODE) {
            onOpacityChanged(progress);
        } else {
            onPageSelected(progress);
        }
    }

    /**
     * The value goes to the activity as brush radius and then to the mode setting; the progress
     * indicator shows when the reported value differs from the bar's own progress.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        ((LightxActivity) this.context).setBrushRadius(i);
        applySliderProgress(i);
        if (seekBar.getProgress() != i) {
            ((LightxActivity) this.context).showBrushProgress();
        }
    }

    /**
     * Applies the current value at drag start and shows the indicator.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ((LightxActivity) this.context).setBrushRadius(seekBar.getProgress());
        applySliderProgress(seekBar.getProgress());
        ((LightxActivity) this.context).showBrushProgress();
    }

    /**
     * Applies the final value and hides the indicator.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        applySliderProgress(seekBar.getProgress());
        ((LightxActivity) this.context).hideBrushProgress();
    }

    /**
     * The view tag decides the action: a Filters tag switches category and rebuilds; a
     * Filters.Filter tag follows the same rule as onFilterUpdated, but opens the panel with its
     * last flag false; untagged views are ignored.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag != null) {
            if (tag instanceof Filters) {
                loadFilterList(((Filters) tag).getFilterType());
                refreshImage(true);
            } else if (tag instanceof Filters.Filter) {
                Filters.Filter filter = (Filters.Filter) tag;
                selectedFilter = filter;
                if (selectedFilter.getFilterType() != brushType) {
                    brushType = filter.getFilterType();
                    filterListView.setSelectedFilter(selectedFilter);
                    refreshImage(true);
                    return;
                }
                filterUtils.showPanel(brushType, true, false);
            }
        }
    }

    /**
     * true builds a new group of brush filter then mask and sets it on the image; false keeps the
     * group, swaps in the current previewBitmap as mask and only re-renders, so blendFilter must
     * already exist.
     */
    @Override
    public void refreshImage(boolean rebuildFilter) {
        if (rebuildFilter) {
            // Brush filter first, then the mask that limits it to the painted area
            gpuFilter = filterUtils.getFilter(brushType);
            filterGroup = new GPUImageFilterGroup();
            filterGroup.enableRescale();
            blendFilter = new BackgroundMaskFilter();
            blendFilter.setBitmap(originalBitmap);
            blendFilter.setMaskBitmap(previewBitmap);
            filterGroup.addFilter(gpuFilter);
            filterGroup.addFilter(blendFilter);
            imageView.setFilter(filterGroup);
            return;
        }
        blendFilter.resetMask();
        blendFilter.setMaskBitmap(previewBitmap);
        imageView.requestRender();
    }

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
    }

    /**
     * Reattaches the stored group and refreshes its mask, so a group must have been built first.
     */
    public void restoreFilterGroup() {
        imageView.setFilter(filterGroup);
        refreshImage(false);
    }

    public boolean isMaskDisabled() {
        return !maskEnabled;
    }

    /**
     * Each item view gets this view as click listener, so a tap reaches onClick with that view's
     * tag.
     */
    @Override
    public FilterViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_mini_filter_brush, viewGroup, false);
        inflate.setOnClickListener(this);
        return new FilterViewHolder(context, inflate);
    }

    /**
     * After FilterListView binds the item, its tag decides the look: a null tag or the active
     * brush type gets the accent background and slider icon, any other item is cleared.
     */
    @Override
    public void bindViewHolder(int i, FilterViewHolder filterViewHolder) {
        filterListView.bindViewHolder(i, filterViewHolder);
        Filters.Filter filter = (Filters.Filter) filterViewHolder.itemView.getTag();
        // Highlight the item of the active brush filter
        if (filter == null || filter.getFilterType() == brushType) {
            filterViewHolder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(R.color.colorAccent));
            filterViewHolder.itemView.findViewById(R.id.imgSlider).setVisibility(VISIBLE);
            filterViewHolder.itemView.findViewById(R.id.viewBgTransparent).setBackgroundColor(context.getResources().getColor(R.color.black_alpha_50));
            return;
        }
        filterViewHolder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        filterViewHolder.itemView.findViewById(R.id.imgSlider).setVisibility(GONE);
        filterViewHolder.itemView.findViewById(R.id.viewBgTransparent).setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        selectedFilter = filter;
    }

    /**
     * Must run before the menu is built, since the thumbnail adapter takes thumbnailBitmap at that
     * point.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        thumbnailBitmap = BitmapHelper.scaleToDefaultSize(bitmap);
        bitmap.getWidth();
        bitmap.getHeight();
        super.setBitmap(bitmap);
    }

    /**
     * Must be set before any refresh, apply or restore call, all of which use imageView.
     */
    public void setGPUImageView(GPUImageView gpuImageView) {
        imageView = gpuImageView;
    }

    /**
     * Same build as refreshImage(true), but with the supplied filter instead of one made from
     * brushType.
     */
    @Override
    public void setGroupFilter(GPUImageFilter groupFilter) {
        gpuFilter = groupFilter;
        filterGroup = new GPUImageFilterGroup();
        filterGroup.enableRescale();
        blendFilter = new BackgroundMaskFilter();
        blendFilter.setBitmap(originalBitmap);
        blendFilter.setMaskBitmap(previewBitmap);
        filterGroup.addFilter(gpuFilter);
        filterGroup.addFilter(blendFilter);
        imageView.setFilter(filterGroup);
    }

    /**
     * Turning on selects tab 1, turning off selects tab 0 and also slides the options out; both
     * update the edit icon and sliders and hide the left panel.
     */
    public void toggleMask() {
        maskEnabled = !maskEnabled;
        ((EditorFragment) fragment).setOptionsVisible(false);
        showTabContent(maskEnabled ? 1 : 0);
        ((EditorFragment) fragment).updateEditIcon(maskEnabled);
        updateSliders();
        ViewAnimations.hideLeftPanel(fragment);
        if (!maskEnabled) {
            hideOptionsAnimated();
        }
        ((EditorFragment) fragment).refreshToolbars();
    }

    public boolean isMaskEnabled() {
        return maskEnabled;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    /**
     * Turns the mask off when it is on; otherwise nothing happens.
     */
    public void disableMaskIfEnabled() {
        if (maskEnabled) {
            toggleMask();
        }
    }

    /**
     * Turns the mask off when it is on, exactly as disableMaskIfEnabled does.
     */
    public void resetMaskIfEnabled() {
        if (maskEnabled) {
            toggleMask();
        }
    }

    /**
     * The menu is built once; later calls return the same view.
     */
    public View getPopulatedView() {
        if (menuView == null) {
            initFilters();
            menuView.setVisibility(VISIBLE);
        }
        return menuView;
    }
}
