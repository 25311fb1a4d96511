/*
 * Selective brush tool: the user paints a mask on the image, and a chosen adjustment filter shows
 * only where the mask allows. Preview rendering uses a GPUImageFilterGroup made of that filter
 * followed by a BackgroundMaskFilter that takes the scaled input image and the base view's
 * displayBitmap as its mask. Saving builds a second group from the full-size source and a mask
 * scaled to the source's size. onSaveComplete toggles brushActive between painting mode and the
 * filter options menu and updates the fragment's bars and panels to match. setGPUImageView and
 * setBitmap must run before rendering, and getPopulatedView builds the menu views that the later
 * callbacks use.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import animation.ViewAnimations;

import app.callback.SaveCallback2;
import app.callback.StateCallback;
import app.callback.ViewHolderAdapter;
import app.filter2.BackgroundMaskFilter;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FilterUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.customviews.UiControlButtons;
import com.altarel.photo.filter.editor.managers.BitmapHelper;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * 视图-画笔滤镜处理
 */

public class BrushFilterView extends BaseBrushView implements StateCallback, ViewHolderAdapter<FilterViewHolder>, FilterListView.FilterListListener, FilterUtils.FilterListener {

    // 滤镜列表
    private FilterListView filterListView;

    // 当前选中的Filter类型
    private FilterCreater.FilterType currentFilterType = FilterCreater.FilterType.BRUSH_LIGHT;
    /**
     * Set by clicks and by any bound row that matches currentFilterType; onDestroyTool selects it
     * again in the list.
     */
    private Filters.Filter selectedFilter;

    // 上下文
    private Context context;
    /**
     * The activity's tool fragment, cast to EditorFragment wherever panels or the seek bar are
     * changed.
     */
    private ToolFragment fragment7;

    /**
     * 0 shows the image options and 1 shows the brush touch controls; onSaveComplete flips it and
     * setMenuMode applies it.
     */
    private int menuMode;

    /**
     * True while painting; hasChanges reports this flag directly.
     */
    private boolean brushActive;
    /**
     * Stays false until the first onStrokeStart, and until then onBackPressed2 leaves the back
     * press unhandled.
     */
    private boolean touchReady = false;

    private GPUImageView gpuImageView4;

    /**
     * The scaled working copy that the preview filters and mask use; thumbnailBitmap is scaled
     * again from it for the list thumbnails.
     */
    private Bitmap filterInputBitmap;
    private Bitmap thumbnailBitmap;

    protected Bitmap sourceBitmap3;// 原始图片
    /**
     * The preview group and its mask filter; both are replaced by renderPreview(true) and by
     * setGroupFilter.
     */
    private GPUImageFilterGroup filterGroup;
    private BackgroundMaskFilter maskFilter3;

    private AppCompatTextView suggestionText;
    /**
     * filterUtils builds thumbnail filters, while previewFilterUtils builds the preview and save
     * filters and opens the adjustment panel, so thumbnails and preview do not share filter
     * instances.
     */
    private FilterUtils filterUtils;

    private FilterUtils previewFilterUtils;

    private LinearLayout optionsLayout;

    // The seek bar's span: BaseBrushView takes brush radius and edge strength as 0-100 progress.
    private final ProgressRange progressRange = new ProgressRange(0, 100);

    private static class ProgressRange {
        private final int min, max;

        ProgressRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        int getMin() {
            return min;
        }

        int getMax() {
            return max;
        }
    }

    public BrushFilterView(Context context, AttributeSet attrs) {
        // The context must be an EditorBaseActivity; its tool fragment goes to the base view.
        super(context, ((EditorBaseActivity) context).getToolFragment(), attrs);

        this.context = context;
        EditorBaseActivity activity = (EditorBaseActivity) context;
        fragment7 = activity.getToolFragment();

        // Both helpers get this view as both of their listener arguments.
        previewFilterUtils = FilterUtils.create(this.context, fragment7, this, this);
        filterUtils = FilterUtils.create(this.context, fragment7, this, this);
    }

    private void showOptionsAnimated() {
        // Only onSaveComplete calls this, and only after brushActive becomes false, so when the
        // slide-out ends the five panels are all hidden.
        ViewAnimations.slideOutWithListener(optionsLayout, false, 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                optionsLayout.setVisibility(View.GONE);
                ((EditorFragment) fragment7).setHeaderVisible(brushActive);
                ((EditorFragment) fragment7).setToolbarVisible(brushActive);
                ((EditorFragment) fragment7).setBottomBarVisible(brushActive);
                ((EditorFragment) fragment7).setRightPanelVisible(brushActive);
                ((EditorFragment) fragment7).setLeftPanelVisible(brushActive);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void showMainMenu() {

        // contentView is rebuilt on each call, and its main content stays hidden until onFirstEdit
        // reveals it.
        createMenuView();
        suggestionText.setVisibility(VISIBLE);
        contentView.findViewById(R.id.mainContent).setVisibility(GONE);

        ((EditorFragment) fragment7).setSeekbarContainerVisible(false);

    }

    private void createMenuView() {

        contentView = inflater.inflate(R.layout.view_brush_filter_menu, null, false);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        UiControlButtons controlButtons = contentView.findViewById(R.id.controlButtons);

        // The context must be a LightxActivity, which owns the options container and touch
        // controls.
        optionsLayout = ((LightxActivity) context).getControlToolsContainer();
        uiControls = ((LightxActivity) context).getControlTools();
        suggestionText = contentView.findViewById(R.id.suggestionText);
        suggestionText.setText(getResources().getString(R.string.brush_help_text));
        uiControls.selectTouchMode(getTouchMode());
        uiControls.setMode("effect");

        LinearLayout.LayoutParams controlsParams = (LinearLayout.LayoutParams) uiControls.getLayoutParams();
        // Sets the controls' height to 95dp.
        controlsParams.height = Utils.dpToPixelsApp(95);

        uiControls.setListener(this);

        LinearLayout imageOptions = contentView.findViewById(R.id.imageOptions);
        controlButtons.setOnCheckedChangeListener(new UiControlButtons.ButtonCheckListener() {
            @Override
            public void onButtonChecked(int position) {
                // Position 0 shows the image options and hides the control tools, position 1 does
                // the reverse, and any other position only passes through setMenuMode.
                setMenuMode(position);
                switch (position) {
                    case 0: {
                        contentView.findViewById(R.id.imageOptions).setVisibility(View.VISIBLE);
                        contentView.findViewById(R.id.controlTools).setVisibility(View.GONE);
                        break;
                    }
                    case 1: {
                        contentView.findViewById(R.id.imageOptions).setVisibility(View.GONE);
                        contentView.findViewById(R.id.controlTools).setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        });

        uiControls.setListener(this);
        this.uiControls.selectTouchMode(getTouchMode());

        // this view supplies the thumbnail filters, handles row clicks and creates and binds the
        // rows for the brush adjustment list.
        filterListView = new FilterListView(context, fragment7);
        filterListView.setHandleSeekBarVisibility(false);
        filterListView.setFilterList(FilterCatalog.getBrushAdjustFilters(context));
        filterListView.setGPUImageView(gpuImageView4);
        filterListView.setThumbGenerationLogic(this);
        filterListView.setOnClickListener(this);
        filterListView.setIAddListItemView(this);

        // The thumbnails use thumbnailBitmap, so setBitmap must have run first.
        View filterView = filterListView.createFilterView(thumbnailBitmap);
        imageOptions.addView(filterView);

    }


    private void setMenuMode(int mode) {

        // Any mode other than 0 or 1 changes no views but is still stored.
        switch (mode) {
            case 0: {
                contentView.findViewById(R.id.imageOptions).setVisibility(View.VISIBLE);
                this.uiControls.setVisibility(View.GONE);
                break;
            }
            case 1: {
                ViewAnimations.slideIn(optionsLayout);
                this.uiControls.setVisibility(View.VISIBLE);
                break;
            }
        }

        menuMode = mode;
        ((EditorFragment) fragment7).setHeaderVisible(brushActive);

    }


    private void updateFragmentControls() {
        ((EditorFragment) fragment7).setSeekbarContainerVisible(brushActive);
        ((EditorFragment) fragment7).setProgressMin(progressRange.getMin());
        ((EditorFragment) fragment7).setProgressMax(progressRange.getMax());

        ((EditorFragment) fragment7).setRightPanelVisible(brushActive);
        ((EditorFragment) fragment7).setLeftPanelVisible(brushActive);

        if (brushActive) {
            // In painting mode the seek bar shows brush radius for the manual modes and edge
            // strength for the magic modes; other touch modes keep the visibility set above.
            if (touchMode == TouchMode.MANUAL_SELECT_MODE || touchMode == TouchMode.MANUAL_ERASE_MODE) {
                ((EditorFragment) fragment7).getSeekBar().setProgress(getBrushRadiusProgress());
                ((EditorFragment) fragment7).setSeekbarContainerVisible(true);
            } else if (touchMode == TouchMode.TOUCH_MAGIC_BRUSH || touchMode == TouchMode.TOUCH_MAGIC_ERASE) {
                ((EditorFragment) fragment7).getSeekBar().setProgress(getEdgeStrengthProgress());
                ((EditorFragment) fragment7).setSeekbarContainerVisible(true);
            }
        }
    }

    @Override
    public boolean onBackPressed2() {
        // Before the first stroke, back is left to the caller.
        if (!touchReady) {
            return false;
        }

        if (brushActive) {
            // In painting mode, back leaves that mode and counts as handled.
            onSaveComplete();
            return true;
        }

        return super.onBackPressed2();
    }

    @Override
    public FilterViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_mini_filter_brush, parent, false);
        view.setOnClickListener(this);
        return new FilterViewHolder(context, view);
    }

    @Override
    public void onReset() {
        // Hides the fragment's bottom panel.
        ViewAnimations.hideBottomPanel(fragment7);
    }

    @Override
    public void onFilterUpdated() {
        gpuImageView4.requestRender();
    }

    @Override
    public void onFirstEdit() {
        if (fragment7 != null) {

            // On the first edit the fragment container is cleared and hidden, and the brush menu's
            // main content appears.
            fragment7.getContainer().removeAllViews();
            fragment7.getContainer().setVisibility(View.GONE);

            suggestionText.setVisibility(View.GONE);
            contentView.findViewById(R.id.mainContent).setVisibility(View.VISIBLE);

            ((EditorFragment) fragment7).setAllControlsEnabled(true);
            ((EditorFragment) fragment7).showDefaultToolbars();
            ((EditorFragment) fragment7).setHeaderVisible(false);

            if (((EditorFragment) fragment7).getGenericButton() != null) {
                ((EditorFragment) fragment7).getGenericButton().setVisibility(View.VISIBLE);
                ((EditorFragment) fragment7).getGenericButton().setOnClickListener(new View.OnClickListener() {

                    // Each onFirstEdit installs a new listener, so this toggle starts at false
                    // again; each click resets the mask and flips the invert icon.
                    boolean selected = false;

                    @Override
                    public void onClick(View view) {
                        resetMask();
                        selected = !selected;
                        ((EditorFragment) fragment7).updateInvertMaskIcon(selected, true);
                    }

                });
            }

            // If painting mode is not on yet, onSaveComplete turns it on.
            if (!brushActive) {
                onSaveComplete();
            }
        }

    }

    /**
     * Returns true only when neither painting mode nor an open bottom panel took the back press,
     * the opposite of onBackPressed2's return value.
     */
    public boolean handleBackPressed() {
        if (brushActive) {
            onSaveComplete();
            return false;
        }

        if (fragment7.getContainer().getVisibility() == View.VISIBLE) {
            ViewAnimations.hideBottomPanel(fragment7);
            return false;
        }

        return true;
    }

    /**
     * The tag set by filterListView.bindViewHolder identifies the row's filter. The row matching
     * currentFilterType is highlighted and also becomes selectedFilter, so binding alone can
     * update selectedFilter.
     */
    @Override
    public void bindViewHolder(int position, FilterViewHolder holder) {

        filterListView.bindViewHolder(position, holder);

        Filters.Filter filter = (Filters.Filter) holder.itemView.getTag();

        // A row with no filter tag is never marked selected.
        boolean selected = filter != null && (filter.getFilterType() == currentFilterType);

        holder.titleView.setSelected(selected);
        holder.itemView.findViewById(R.id.viewBgTransparent).setSelected(selected);

        if (selected) {
            holder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(R.color.colorAccent));
            holder.itemView.findViewById(R.id.imgSlider).setVisibility(View.VISIBLE);
            selectedFilter = filter;
        } else {
            holder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(android.R.color.transparent));
            holder.itemView.findViewById(R.id.imgSlider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onApply() {
        super.onApply();
        if (brushActive) {
            onSaveComplete();
        }
    }

    @Override
    public void onDestroyTool() {
        super.onDestroyTool();
        // Selects the stored filter again and rebuilds the preview group for currentFilterType.
        filterListView.setSelectedFilter(selectedFilter);
        renderPreview(true);
    }

    @Override
    public GPUImageFilter generateThumbnail(FilterCreater.FilterType filterType) {
        return filterUtils.getFilter(filterType);
    }

    @Override
    public void finishWithCallback(boolean save, SaveCallback2 callback) {
        // The view goes back to the full-size source whether or not the edit is saved.
        gpuImageView4.resetImage(sourceBitmap3);

        if (save) {
            GPUImageFilter filter = previewFilterUtils.getFilter(currentFilterType);

            applyEdgeMask();
            // applyEdgeMask runs first, then the mask is scaled to the source's size, e.g.
            // 4000x3000 for a 4000x3000 source, while the preview uses the smaller
            // filterInputBitmap.
            Bitmap bitmap = createScaledBitmap(sourceBitmap3.getWidth(), sourceBitmap3.getHeight());

            // 原图加遮罩，生成保存用的滤镜组
            GPUImageFilterGroup filterGroup2 = new GPUImageFilterGroup();
            BackgroundMaskFilter maskFilter2 = new BackgroundMaskFilter();
            maskFilter2.setBitmap(sourceBitmap3);
            maskFilter2.setMaskBitmap(bitmap);

            filterGroup2.addFilter(filter);
            filterGroup2.addFilter(maskFilter2);

            gpuImageView4.updateSaveFilter(filterGroup2);
        }

        // The callback is optional and is called after any save filter has been set.
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public void onStrokeStart() {
        // The first stroke only sets touchReady; later strokes in painting mode update the control
        // dots and hide the seek bar.
        if (touchReady && uiControls != null && brushActive) {
            uiControls.updateBottomDots(true);
            ((EditorFragment) fragment7).setSeekbarContainerVisible(false);
        }
        touchReady = true;
    }

    @Override
    public void onScrollEnd() {
        super.onScrollEnd();
        if (uiControls != null) {
            uiControls.rebuild();
        }
    }

    @Override
    public View getOverlappingView() {
        ((EditorFragment) fragment7).setupSliderPanel(this, getBrushRadiusProgress(), true, false);
        ((EditorFragment) fragment7).setHeaderVisible(true);

        return this;
    }

    @Override
    public View getPopulatedView() {
        showMainMenu();
        return contentView;
    }

    @Override
    public String getScreenName() {
        return context.getResources().getString(R.string.ga_selective_brush);
    }

    @Override
    public void onToolOpened() {
        // Needs filterGroup and maskFilter3 from an earlier setGroupFilter or renderPreview(true),
        // because renderPreview(false) only swaps the mask.
        gpuImageView4.setFilter(filterGroup);
        renderPreview(false);
    }

    @Override
    public void onClick(View v) {
        Filters.Filter filter = (Filters.Filter) v.getTag();
        if (filter == null) {
            return;
        }

        boolean reload = false;
        selectedFilter = filter;

        //如果是切换Filter则重新加载，否则不重新加载
        reload = filter.getFilterType() != currentFilterType;
        currentFilterType = filter.getFilterType();

        if (reload) {
            filterListView.setSelectedFilter(filter);
            renderPreview(true);
        } else {
            ((EditorFragment) fragment7).setAllControlsEnabled(false);
            previewFilterUtils.showPanel(currentFilterType, true, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSaveComplete() {
        // Each call flips painting mode, e.g. false to true with menuMode 0 to 1 shows the brush
        // controls, and true to false with 1 to 0 shows the options; any other menuMode becomes 0.
        super.onSaveComplete();

        // 切换画笔模式
        brushActive = !brushActive;
        ((EditorFragment) fragment7).setToolbarVisible(brushActive);

        menuMode = menuMode != 0 ? 0 : 1;

        ((EditorFragment) fragment7).hideOptionsBar();
        ((EditorFragment) fragment7).hideToolControls();

        ViewAnimations.hideLeftPanel(fragment7);

        ((EditorFragment) fragment7).setBottomBarVisible(brushActive);

        setMenuMode(menuMode);

        if (brushActive) {
            // When painting starts, the bottom dots are reset to their inactive state.
            uiControls.updateBottomDots(false);
        }

        updateFragmentControls();

        if (!brushActive) {
            showOptionsAnimated();
        }

        ((EditorFragment) fragment7).onDataChanged();
    }

    @Override
    public boolean hasChanges() {
        // Reports painting mode, not whether any mask was drawn.
        return brushActive;
    }

    // 载入图片后执行的操作
    @Override
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap3 = bitmap;
        // The source is kept at full size for saving and scaled twice for preview and thumbnails.
        this.filterInputBitmap = Utils.scaleToDefaultSize(bitmap);
        this.thumbnailBitmap = BitmapHelper.scaleToDefaultSize(this.filterInputBitmap);

        int width = filterInputBitmap.getWidth();
        int height = filterInputBitmap.getHeight();

        if (gpuImageView4 != null) {
            gpuImageView4.resetImage(filterInputBitmap);
            gpuImageView4.requestRender();
        }

        //默认手动画线
        this.defaultTouchMode = TouchMode.MANUAL_SELECT_MODE;
        super.initWithBitmap(filterInputBitmap, defaultTouchMode);
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        // Stored before the base call so the field is already set for any later rendering.
        this.gpuImageView4 = gpuImageView;
        super.setGPUImageView(gpuImageView);
    }

    @Override
    public void setGroupFilter(GPUImageFilter filter) {
        // Builds the same filter-plus-mask group as renderPreview(true), but with the caller's
        // filter instead of the current type.
        filterGroup = new GPUImageFilterGroup();
        filterGroup.enableRescale();

        maskFilter3 = new BackgroundMaskFilter();
        maskFilter3.setBitmap(filterInputBitmap);
        maskFilter3.setMaskBitmap(displayBitmap);

        filterGroup.addFilter(filter);
        filterGroup.addFilter(maskFilter3);
        gpuImageView4.setFilter(filterGroup);
    }

    public void setSuggestionTextMessage(boolean isShow) {
        // The text changes only while the hint is visible, so a hidden hint keeps its earlier
        // message.
        if (suggestionText.getVisibility() == VISIBLE) {
            if (isShow)
                suggestionText.setText(getResources().getString(R.string.brush_deSelect_text));
            else
                suggestionText.setText(getResources().getString(R.string.brush_help_text));
        }
    }


    @Override
    public void onRestore() {
        super.onRestore();
        // Opens the brush tutorial after the base restore.
        TutorialsManager.getInstance().openTutorial(context, TutorialsManager.Type.BRUSH);
    }

    @Override
    public void renderPreview(boolean createNew) {
        if (createNew) {
            // createNew builds a new group for currentFilterType; otherwise the existing mask
            // filter gets the latest displayBitmap and the view re-renders.
            GPUImageFilter filter = previewFilterUtils.getFilter(currentFilterType);
            //创建新的Filter
            filterGroup = new GPUImageFilterGroup();
            filterGroup.enableRescale();

            maskFilter3 = new BackgroundMaskFilter();
            maskFilter3.setBitmap(filterInputBitmap);
            maskFilter3.setMaskBitmap(displayBitmap);

            filterGroup.addFilter(filter);
            filterGroup.addFilter(maskFilter3);
            gpuImageView4.setFilter(filterGroup);
        } else {
            maskFilter3.setMaskBitmap(displayBitmap);
            gpuImageView4.requestRender();
        }

    }

    @Override
    public void onRelease() {
        // Hides the fragment's bottom panel.
        ViewAnimations.hideBottomPanel(fragment7);
    }

    @Override
    public int getItemViewType(int position) {
        // The filter rows share one layout, so one view type is enough.
        return 0;
    }

}
