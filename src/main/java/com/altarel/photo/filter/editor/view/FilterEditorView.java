/*
 * Runs the instant-filter tool: a horizontal wheel of filter groups, a GPU preview and, for
 * vintage and grunge groups, a draggable circle overlay. setBitmap, setGPUImageView and
 * getOverlappingView prepare the bitmaps, the GPU view and the overlay. getPopulatedView then
 * builds the wheel and applies the first filter. After that, item taps, slider drags and overlay
 * moves all go through refreshFilter into createFilter. The current group, the chosen item, the
 * strengths array and three cached texture filters are state that createFilter both reads and
 * mutates. Full rebuilds run on a background thread via FilterTask and are applied on the main
 * thread, and saving goes through ImageResetTask.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FilterListAdapter;
import app.analytics.AnalyticsTracker;
import app.callback.FilterCallback;
import app.callback.FilterHost;
import app.callback.PointCallback;
import app.callback.SaveCallback2;
import app.callback.SliderCallback;
import app.callback.StateCallback;
import app.callback.ViewHolderAdapter;
import app.editor.options.SliderBoxView;
import app.gpu.effect.BitmapOverlayFilter;
import app.gpu.effect.BleachFilter;
import app.gpu.effect.ClarityFilter;
import app.gpu.effect.ColdFilter;
import app.gpu.effect.DreamyFilter;
import app.gpu.effect.DualTextureGroup;
import app.gpu.effect.LomoFilter;
import effect.MemoryFilter;
import app.gpu.effect.MorningFilter;
import app.gpu.effect.OpacityOverlayGroup;
import app.gpu.effect.PostcardFilter;
import app.gpu.effect.TintVignetteFilterGroup;

import animation.ViewAnimations;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.customfilter.BnwFilter;
import com.altarel.photo.filter.editor.customfilter.DailyKelvinFilter;
import com.altarel.photo.filter.editor.customfilter.DramaFilter;
import com.altarel.photo.filter.editor.customfilter.GlowFilter;
import com.altarel.photo.filter.editor.customfilter.LightAdjusmentFilter;
import com.altarel.photo.filter.editor.customfilter.VintageFilter;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.models.MultiFilters;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.SliderFactory;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.ArrayList;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Serves as the wheel adapter's delegate, the listener for group changes, the factory for
 * thumbnail filters, the receiver of slider drags and the listener for the overlay's point moves.
 */
public class FilterEditorView extends BaseToolView2 implements ViewHolderAdapter, FilterListView.FilterListListener, FilterHost, SliderCallback, PointCallback {

    /**
     * Currently shown filter group; it decides which sliders showSliders builds and whether
     * bindViewHolder shows the slider badge.
     */
    private FilterCreater.FilterType filterType = FilterCreater.FilterType.daily;
    /**
     * Last filter handed to gpuView; onToolOpened reapplies it.
     */
    private GPUImageFilter currentFilter;
    /**
     * Item selected inside the group; tapping the same item again opens its sliders instead of
     * rebuilding the filter.
     */
    FilterCreater.FilterType selectedFilterType = FilterCreater.FilterType.DAILY_CLARITY;
    private ArrayList<Filters> filterList;
    private FilterListAdapter filterAdapter;
    /**
     * Shared GPU preview set by setGPUImageView; package-private so SaveCallbackRunnable can reset
     * its image and save filter.
     */
    GPUImageView gpuView;
    /**
     * Cached full-size paper texture group, built lazily by createFilter and mutated in place on
     * later refreshes. refreshFilter(true, …) nulls it so the next selection loads new textures.
     * Whether it is non-null also decides if refreshFilter and resetFilter show or hide the
     * overlay.
     */
    TintVignetteFilterGroup paperTextureFilter;
    /**
     * Cached retro light-leak group, with the same lifecycle as paperTextureFilter.
     */
    DualTextureGroup lightLeakFilter;
    /**
     * Cached vintage filter that createVintageFilter reuses for full-size renders; thumbnails get
     * a separate instance.
     */
    private VintageFilter vintageFilter;
    /**
     * Unscaled input; SaveCallbackRunnable resets the GPU view to it before installing the save
     * filter.
     */
    Bitmap originalBitmap;
    private RecyclerView filterRecycler;
    /**
     * Megapixel-limited copy used for live filtering and as the overlay's image.
     */
    private Bitmap previewBitmap;
    /**
     * Further scaled copy handed to the wheel adapter for item previews.
     */
    private Bitmap thumbnailBitmap;
    private Filters selectedFilters;
    private MultiFilters multiFilters;
    private ArrayList<View> sliderViews;
    // 0 -grunge 0,1,2
    // 1 -vintage 0,1
    // 2 -retro 0,1,2,3
    private float[] strengths = new float[4];
    /**
     * Width over height of the original bitmap; it stays 0 until setBitmap runs, and while it is 0
     * onMeasure uses default measuring.
     */
    private float aspectRatio = 0;
    /**
     * Circle overlay whose normalized center and radii drive the vignette of paper texture filters
     * and the focus of vintage filters; it is created in getOverlappingView.
     */
    private CircleCropView brushOverlay;
    private SliderBoxView sliderPanel = null;
    /**
     * While true, slider drags only store their value without rebuilding the filter; it starts
     * true and is lowered after each slider panel is built.
     */
    private boolean suppressUpdate = true;

    public FilterEditorView(Context context, ToolFragment frag) {
        super(context, frag);
    }

    private void closeSliderPanel() {
        ViewAnimations.hideBottomPanel(fragment);
    }

    /**
     * Inflates the wheel layout into contentView and binds a horizontal adapter over the instant
     * filter groups. The filterList set here is what syncSelectedFilters and
     * getFiltersNameForWheel search, and thumbnailBitmap must already be set by setBitmap.
     */
    private void setupFilterWheel() {
        contentView = inflater.inflate(R.layout.view_wheel_filter, null, false);
        filterRecycler = contentView.findViewById(R.id.tools);
        multiFilters = FilterCatalog.getInstantFilterGroup(activity);
        filterList = multiFilters.getFilters();
        filterAdapter = new FilterListAdapter(activity, this, thumbnailBitmap, filterList);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterRecycler.setLayoutManager(llm);
        filterRecycler.setAdapter(filterAdapter);
    }

    private void clearState() {
    }

    /**
     * Groups whose items open a slider panel on a second tap; the same test also controls the
     * slider badge in bindViewHolder and the result of isFilterEnabled.
     */
    private boolean hasSlider(FilterCreater.FilterType type) {
        return (type == FilterCreater.FilterType.grunge
                || type == FilterCreater.FilterType.vintage
                || type == FilterCreater.FilterType.glow
                || type == FilterCreater.FilterType.drama
                || type == FilterCreater.FilterType.retro);
    }

    /**
     * True for every group except grunge and retro; isFilterVisible returns it.
     */
    private boolean allowsBrush(FilterCreater.FilterType type) {
        return (type != FilterCreater.FilterType.grunge &&
                type != FilterCreater.FilterType.retro
        );
    }

    /**
     * Rebuilds in one of three ways. With shouldRecreate, all cached texture filters are dropped
     * and the selected filter is built off the main thread. With sliderUpdate, the filter is also
     * built off-thread but the caches are kept. Otherwise it is built synchronously on the
     * caller's thread. Grunge's strength slider (id 10) takes the second path; the other sliders
     * and overlay moves take the third.
     */
    private void refreshFilter(boolean shouldRecreate, boolean sliderUpdate) {
        if (shouldRecreate) {
            // Clearing the caches makes createFilter load textures for the new preset instead of
            // mutating the previous preset's filter.
            lightLeakFilter = null;
            paperTextureFilter = null;
            vintageFilter = null;

            createFilterAsync(selectedFilterType, false, new FilterCallback() {
                @Override
                public void onFilterApplied(GPUImageFilter filter) {
                    // These fields were nulled above, so one is non-null here only if the new
                    // preset's createFilter built it; only then does the brush circle appear.
                    if (paperTextureFilter != null || vintageFilter != null) {
                        brushOverlay.showOverlay();
                    }
                    currentFilter = filter;
                    gpuView.setFilter(currentFilter);
                }
            });
        } else if (sliderUpdate) {
            createFilterAsync(selectedFilterType, false, new FilterCallback() {
                @Override
                public void onFilterApplied(GPUImageFilter filter) {
                    currentFilter = filter;
                    // When a cached filter exists, createFilter mutated the instance already set
                    // on the view, so a re-render is enough; other filters are new objects and
                    // must be set.
                    if (lightLeakFilter != null || paperTextureFilter != null || vintageFilter != null) {
                        gpuView.requestRender();
                        brushOverlay.showOverlay();
                    } else {
                        gpuView.setFilter(currentFilter);
                    }
                }
            });
        } else {
            // Builds on the calling thread, with no loading dialog.
            currentFilter = createFilter(selectedFilterType, false);
            if (lightLeakFilter != null || paperTextureFilter != null || vintageFilter != null) {
                gpuView.requestRender();
                brushOverlay.showOverlay();
            } else {
                gpuView.setFilter(currentFilter);
            }
        }
    }

    /**
     * Switches to a group: it clears the child views, loads the group's items, picks the group's
     * default item and seeds group-specific strengths. Only vintage and grunge add the brush
     * overlay back, so in the other groups there is no circle to drag. Any type not listed here
     * leaves selectedFilters null.
     */
    private void loadFilterSet(FilterCreater.FilterType filterType) {
        removeAllViews();
        Filters selectedSet = null;
        switch (filterType) {
            case daily:
                selectedSet = FilterCatalog.getDailyFilters(activity);
                this.filterType = FilterCreater.FilterType.daily;
                selectedFilterType = FilterCreater.FilterType.DAILY_CLARITY;
                break;
            case vintage:
                // set defaults
                strengths[0] = 0.5f;
                strengths[1] = 0.5f;

                selectedSet = FilterCatalog.getVintageFilters(activity);
                this.filterType = FilterCreater.FilterType.vintage;
                selectedFilterType = FilterCreater.FilterType.VINTAGE1;
                addView(brushOverlay);
                break;
            case grunge:
                // set defaults
                strengths[0] = 0.7f;
                strengths[1] = 0.4f;
                strengths[2] = 0.25f;
                strengths[3] = 0.25f;

                selectedSet = FilterCatalog.getGrungeFilters(activity);
                this.filterType = FilterCreater.FilterType.grunge;
                selectedFilterType = FilterCreater.FilterType.PAPER_TEXTURE1;
                addView(brushOverlay);
                break;
            case retro:
                // set defaults
                strengths[0] = 0.6f;
                strengths[1] = 0.3f;
                strengths[2] = 0.6f;
                strengths[3] = 0.4f;

                selectedSet = FilterCatalog.getRetroFilters(activity);
                this.filterType = FilterCreater.FilterType.retro;
                selectedFilterType = FilterCreater.FilterType.RETRO1;
                break;
            case glow:
                selectedSet = FilterCatalog.getGlowFilters(activity);
                this.filterType = FilterCreater.FilterType.glow;
                selectedFilterType = FilterCreater.FilterType.GLOW_GLAMOUR;
                break;
            case drama:
                selectedSet = FilterCatalog.getDramaFilters(activity);
                this.filterType = FilterCreater.FilterType.drama;
                selectedFilterType = FilterCreater.FilterType.DRAMA_NORMAL;
                break;
            case insta:
                selectedSet = FilterCatalog.getInstaFilters(activity);
                this.filterType = FilterCreater.FilterType.insta;
                selectedFilterType = FilterCreater.FilterType.INSTA_NORMAL;
                break;
            case bnw:
                selectedSet = FilterCatalog.getBnwFilters(activity);
                this.filterType = FilterCreater.FilterType.bnw;
                selectedFilterType = FilterCreater.FilterType.BNW_NORMAL;
                break;
        }
        selectedFilters = selectedSet;
    }

    /**
     * Points selectedFilters at the first group in filterList whose type equals filterType; if
     * there is no match or no list, it keeps its previous value.
     */
    private void syncSelectedFilters() {
        if (filterType != null) {
            if (filterList != null) {
                for (Filters f : filterList) {
                    if (f.getFilterType() == filterType) {
                        selectedFilters = f;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns one group title per filterList entry, in list order; setupFilterWheel must have run
     * first.
     */
    private String[] getFiltersNameForWheel() {
        String[] filterName = new String[filterList.size()];
        for (int i = 0; i < filterList.size(); i++) {
            filterName[i] = filterList.get(i).getGroupTitle();
        }
        return filterName;
    }

    /**
     * Builds a fresh paper texture group for a PAPER_TEXTURE preset, with strengths[0] as its
     * starting opacity. Only presets 1 to 9 map to a drawable; any other type keeps resource 0. It
     * is package-private so ImageResetTask can rebuild the group before saving.
     */
    final void loadPaperTexture(FilterCreater.FilterType type) {

        int res = 0;
        switch (type) {

            case PAPER_TEXTURE1:
                res = R.drawable.old_001;
                break;
            case PAPER_TEXTURE2:
                res = R.drawable.old_002;
                break;
            case PAPER_TEXTURE3:
                res = R.drawable.old_003;
                break;
            case PAPER_TEXTURE4:
                res = R.drawable.old_004;
                break;
            case PAPER_TEXTURE5:
                res = R.drawable.old_005;
                break;
            case PAPER_TEXTURE6:
                res = R.drawable.old_006;
                break;
            case PAPER_TEXTURE7:
                res = R.drawable.old_007;
                break;
            case PAPER_TEXTURE8:
                res = R.drawable.old_008;
                break;
            case PAPER_TEXTURE9:
                res = R.drawable.old_009;
                break;
        }
        paperTextureFilter = new TintVignetteFilterGroup(activity, res, strengths[0]);
    }

    /**
     * Builds the light-leak group for a RETRO preset from a leak texture, a scratch texture and a
     * tint color; package-private for ImageResetTask.
     */
    final void loadLightLeak(FilterCreater.FilterType type) {

        int leakRes = 0;
        int scrRes = 0;

        // HSV color of the light leak; the hue is set per preset
        float[] colors = new float[]{0, 0.6f, 1.0f};
        // Scratch used when a preset does not pick its own, as with RETRO4 and RETRO8; unlisted
        // types reset both resources to 0.
        scrRes = R.drawable.scratch5;

        switch (type) {
            case RETRO1:
                // Hues step by 50 degrees, from 50 for RETRO1 to 350 for RETRO7; RETRO8 and
                // RETRO10 repeat 50 and 150.
                colors[0] = 10 + 40;
                leakRes = R.drawable.lightleak_001;
                scrRes = R.drawable.scratch2;
                break;
            case RETRO2:
                colors[0] = 10 + 90;
                leakRes = R.drawable.lightleak_002;
                scrRes = R.drawable.scratch3;
                break;
            case RETRO3:
                colors[0] = 10 + 140;
                leakRes = R.drawable.lightleak_003;
                scrRes = R.drawable.scratch4;
                break;
            case RETRO4:
                colors[0] = 10 + 190;
                leakRes = R.drawable.lightleak_004;
                break;

            case RETRO5:
                colors[0] = 10 + 240;
                leakRes = R.drawable.lightleak_005;
                scrRes = R.drawable.scratch2;
                break;
            case RETRO6:
                colors[0] = 10 + 290;
                leakRes = R.drawable.lightleak_006;
                scrRes = R.drawable.scratch3;
                break;
            case RETRO7:
                colors[0] = 10 + 340;
                leakRes = R.drawable.lightleak_007;
                scrRes = R.drawable.scratch4;
                break;
            case RETRO8:
                colors[0] = 10 + 40;
                leakRes = R.drawable.lightleak_008;
                break;
            case RETRO10:
                colors[0] = 10 + 140;
                leakRes = R.drawable.lightleak_010;
                scrRes = R.drawable.scratch3;
                break;
            default:
                leakRes = 0;
                scrRes = 0;
                break;
        }

        // HSVToColor takes hue in degrees and saturation and value in 0..1. For RETRO1, hue 50
        // with saturation 0.6 and value 1 gives red 255, blue 102 and green near 230.
        int color = Color.HSVToColor(255, colors);

        // Rescales each channel to 0..1 for the shader and fixes alpha at 1, so RETRO1 becomes
        // about (1.0, 0.9, 0.4, 1).
        float[] glColor = new float[]{
                Color.red(color) / 255f,
                Color.green(color) / 255f,
                Color.blue(color) / 255f,
                1f};
        lightLeakFilter = new DualTextureGroup(activity, leakRes, scrRes, glColor);
    }

    private void createVintage(VintageFilter.Mode mode) {
        vintageFilter = new VintageFilter(activity, mode);
    }

    /**
     * Thumbnails get a separate instance at curve strength 0.5, so they never change the cached
     * filter. Full renders reuse or create the cached filter, refresh its curves from
     * strengths[0], and refresh its focus from the overlay geometry with strengths[1] as the
     * vignette amount. brushOverlay is read without a null check here, so getOverlappingView must
     * have run first.
     */
    private GPUImageFilter createVintageFilter(boolean isThumb, VintageFilter.Mode mode) {
        if (isThumb) {
            VintageFilter vintageFilter = new VintageFilter(activity, mode);
            vintageFilter.updateCurves(0.5f);
            return vintageFilter;
        }
        if (vintageFilter == null) {
            createVintage(mode);
        }

        vintageFilter.updateCurves(strengths[0]);
        vintageFilter.updateFocus(
                brushOverlay.getNormalizedCenterPoint(),
                brushOverlay.getExcludeCircleRadius(),
                brushOverlay.getBaseCircleRadius(),
                strengths[1]);
        return vintageFilter;
    }

    /**
     * Builds the current group's slider panel in the fragment's options container and slides it
     * up. Each slider's id is what onSliderDragged receives, and its starting value is the stored
     * strength times 100, so 0.7 shows as 70. Grunge's strength slider uses id 10 so its drags
     * rebuild off-thread. Daily, insta and bnw reach the default branch and return before the
     * container is touched.
     */
    private void showSliders(String filterName) {

        Resources res = this.activity.getResources();
        sliderViews = new ArrayList<>();

        switch (filterType) {
            case grunge:
                activity.getString(R.string.string_grunge);
                sliderViews.add(SliderFactory.createSliderByType(
                        activity,
                        Enums.SliderType.NORMAL_TOUCHUP,
                        10,
                        this,
                        res.getString(R.string.string_strength),
                        (int) (strengths[0] * 100)
                ));

                sliderViews.add(SliderFactory.createSliderByType(
                        activity,
                        Enums.SliderType.NORMAL,
                        1,
                        this,
                        res.getString(R.string.string_style),
                        (int) (strengths[1] * 100)
                ));
                sliderViews.add(SliderFactory.createSliderByType(
                        activity,
                        Enums.SliderType.NORMAL,
                        2,
                        this,
                        res.getString(R.string.string_grunge),
                        (int) (strengths[2] * 100)
                ));
                break;
            case vintage:
                activity.getString(R.string.string_filter_vintage);

                sliderViews.add(SliderFactory.createSliderByType(
                        activity,
                        Enums.SliderType.NORMAL,
                        0,
                        this,
                        res.getString(R.string.string_strength),
                        (int) (strengths[0] * 100)
                ));

                sliderViews.add(SliderFactory.createSliderByType(
                        activity,
                        Enums.SliderType.NORMAL,
                        1,
                        this,
                        res.getString(R.string.string_vignette),
                        (int) (strengths[1] * 100)
                ));
                break;
            case retro:
                activity.getString(R.string.ga_filter_retro);
                sliderViews.add(SliderFactory.createSliderByType(
                        activity,
                        Enums.SliderType.NORMAL,
                        0,
                        this,
                        res.getString(R.string.string_strength),
                        (int) (strengths[0] * 100)
                ));

                sliderViews.add(SliderFactory.createSliderByType(
                        activity,
                        Enums.SliderType.NORMAL,
                        1,
                        this,
                        res.getString(R.string.string_wash),
                        (int) (strengths[1] * 100)
                ));
                sliderViews.add(SliderFactory.createSliderByType(
                        activity,
                        Enums.SliderType.NORMAL,
                        2,
                        this,
                        res.getString(R.string.string_leak),
                        (int) (strengths[2] * 100)
                ));
                sliderViews.add(SliderFactory.createSliderByType(
                        activity,
                        Enums.SliderType.NORMAL,
                        3,
                        this,
                        res.getString(R.string.string_scratch),
                        (int) (strengths[3] * 100)
                ));
                break;
            case glow:
                activity.getString(R.string.string_filter_glow);
                sliderViews.add(SliderFactory.createSliderByType(
                        activity,
                        Enums.SliderType.NORMAL_TOUCHUP,
                        0,
                        this,
                        res.getString(R.string.string_strength),
                        (int) (strengths[0] * 100)
                ));
                break;
            case drama:
                activity.getString(R.string.string_filter_drama);
                sliderViews.add(SliderFactory.createSliderByType(
                        activity,
                        Enums.SliderType.NORMAL_TOUCHUP,
                        0,
                        this,
                        res.getString(R.string.string_strength),
                        (int) (strengths[0] * 100)
                ));
                break;
            default:
                sliderViews = null;
                break;
        }
        if (sliderViews == null) return;
        fragment.getOptionsContainer().removeAllViews();

        sliderPanel = new SliderBoxView(activity, fragment);
        sliderPanel.hideCancelButton();
        sliderPanel.setPadding(Utils.dpToPixelsApp(8));
        // Reset and release both just hide the bottom panel; slider values already written to
        // strengths stay in effect.
        sliderPanel.configure(filterName, sliderViews, new StateCallback() {
            @Override
            public void onReset() {
                closeSliderPanel();
            }

            @Override
            public void onRelease() {
                closeSliderPanel();
            }
        });
        View sliderPanelView = sliderPanel.getPopulatedView();
        // The panel is attached and animated in only when it produced a view.
        if (null != sliderPanelView) {
            fragment.getOptionsContainer().removeAllViews();
            fragment.getOptionsContainer().addView(sliderPanelView);
            ViewAnimations.showBottomPanel(fragment);
        }
    }

    @Override
    public void onSliderValueChanged(Enums.SliderType type, int value) {
    }

    /**
     * Maps a slider id to a strengths slot as value / 100, so 45 becomes 0.45. Ids 10 and 0 both
     * write strengths[0]. Unknown ids store nothing but still trigger a synchronous refresh.
     */
    @Override
    public void onSliderDragged(Enums.SliderType type, int id, int value) {
        // only the touch-up strength slider (id 10) rebuilds the filter asynchronously
        boolean sliderUpdate = true;
        switch (id) {
            case 10:
                strengths[0] = value / 100f;
                break;
            case 0:
                strengths[0] = value / 100f;
                sliderUpdate = false;
                break;
            case 1:
                strengths[1] = value / 100f;
                sliderUpdate = false;
                break;
            case 2:
                strengths[2] = value / 100f;
                sliderUpdate = false;
                break;
            case 3:
                strengths[3] = value / 100f;
                sliderUpdate = false;
                break;
            default:
                sliderUpdate = false;
                break;
        }

        // Skipped while showSliders is building the panel, so reports that arrive during
        // construction only store their values.
        if (!suppressUpdate) {
            refreshFilter(false, sliderUpdate);
        }
    }

    @Override
    public void onSliderReleased(Enums.SliderType type, int id) {

    }

    /**
     * Shows the unfiltered image by applying a pass-through GPUImageFilter, and hides the circle
     * when a paper texture or vintage filter is cached; the caches and strengths are kept.
     */
    @Override
    public void resetFilter(GPUImageView gpuView) {
        gpuView.setFilter(new GPUImageFilter());
        if (paperTextureFilter != null || vintageFilter != null) {
            brushOverlay.hideOverlay();
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.view_mini_filter_brush, parent, false);
        itemView.setOnClickListener(this);
        return new FilterViewHolder(activity, itemView);
    }

    @Override
    public void bindViewHolder(int index, RecyclerView.ViewHolder h) {
        Filters.Filter f = (Filters.Filter) h.itemView.getTag();
        if (f != null && f.getFilterType() != selectedFilterType) {
            h.itemView.findViewById(R.id.viewBg).setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
        } else {
            h.itemView.findViewById(R.id.viewBg).setBackgroundColor(this.getResources().getColor(R.color.colorAccent));
        }

        if (hasSlider(filterType) && selectedFilterType == f.getFilterType()) {
            h.itemView.findViewById(R.id.imgSlider).setVisibility(View.VISIBLE);
            h.itemView.findViewById(R.id.viewBgTransparent).setBackgroundColor(activity.getResources().getColor(R.color.black_alpha_50));
        } else {
            h.itemView.findViewById(R.id.viewBgTransparent).setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            h.itemView.findViewById(R.id.imgSlider).setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onFilterUpdated(Filters filters, int pos, boolean resetParams) {

        Filters.Filter selectedFilter = filters.getItems().get(pos);
        // The group is taken from the tapped item's set, so it updates even without resetParams.
        filterType = filters.getFilterType();

        if (resetParams) {
            // reset to default parameters
            strengths[0] = 0.60f;
            strengths[1] = 0.60f;
            strengths[2] = 0.60f;
            strengths[3] = 0.60f;
            loadFilterSet(filters.getFilterType());
        }

        // Tapping the already selected item of a slider group opens its sliders; suppressUpdate
        // stops panel construction from rebuilding the filter.
        if ((selectedFilter.getFilterType() == selectedFilterType && !resetParams && hasSlider(this.filterType))) {
            suppressUpdate = true;
            showSliders(selectedFilter.getName());
            suppressUpdate = false;
        } else if (selectedFilter.getFilterType() != selectedFilterType || resetParams) {
            selectedFilterType = selectedFilter.getFilterType();
            refreshFilter(true, false);
        }
        fragment.refreshToolbars();
    }

    @Override
    public void onUndo() {
        refreshFilter(true, false);
    }

    /**
     * Shows a loading dialog, then builds the filter on a new thread. FilterTask posts the result
     * to the main looper, where the dialog is dismissed and the callback runs, so the callback
     * never runs before this method returns.
     */
    public void createFilterAsync(FilterCreater.FilterType type, boolean isThumb, FilterCallback callback) {
        activity.showDefaultLoadingDialog(false);
        new Thread(new FilterTask(this, type, isThumb, callback)).start();
    }

    /**
     * Both interface entry points build thumbnail-sized filters.
     */
    @Override
    public GPUImageFilter createFilter(FilterCreater.FilterType type) {
        return createFilter(type, true);
    }

    @Override
    public GPUImageFilter generateThumbnail(FilterCreater.FilterType type) {
        return createFilter(type, true);
    }

    /**
     * Builds the GPU filter for a preset from previewBitmap or, for thumbnails, from a copy 60dp
     * wide. Texture and brush presets return cached instances updated from strengths, so repeated
     * calls mutate shared state, and they may run on the FilterTask thread.
     */
    public GPUImageFilter createFilter(FilterCreater.FilterType type, boolean isThumb) {
        GPUImageFilter selectedIgFilter;
        Bitmap bmp = previewBitmap;

        if (isThumb) {
            // Thumbnail height follows the preview's aspect ratio, and both sides are made even.
            // If the dp conversion yields 180 px and the aspect is 0.8, the height is 225, trimmed
            // to 224.
            float aspectRatio = (float) previewBitmap.getWidth() / previewBitmap.getHeight();
            int width = Utils.dpToPixelsWithContext(activity, 60);
            int height = (int) (width / aspectRatio);

            if (width % 2 != 0) width--;
            if (height % 2 != 0) height--;

            bmp = Bitmap.createScaledBitmap(previewBitmap, width, height, true);
        }

        switch (type) {
            case DAILY_CLARITY:
                selectedIgFilter = new ClarityFilter(bmp);
                break;
            case DAILY_DARKEN:
                selectedIgFilter = new LightAdjusmentFilter(LightAdjusmentFilter.Mode.DARKEN);
                break;
            case DAILY_LIGHT:
                selectedIgFilter = new LightAdjusmentFilter(LightAdjusmentFilter.Mode.LIGHTEN);
                break;
            case DAILY_GRUNGE:
                BitmapOverlayFilter grunge = new BitmapOverlayFilter();
                grunge.setOpacity(0.75f);
                grunge.setBitmap(bmp);
                selectedIgFilter = grunge;
                break;
            case DAILY_XPRO:
                GPUImageToneCurveFilter tone = new GPUImageToneCurveFilter();
                tone.setBlueControlPoints(new PointF[]{new PointF(0.0f, 0.15f), new PointF(1.0f, 0.85f)});
                tone.setRedControlPoints(new PointF[]{new PointF(0.0f, 0.0f), new PointF(0.2f, 0.1f), new PointF(0.65f, 0.75f), new PointF(1.0f, 1.0f)});
                tone.setRgbCompositeControlPoints(new PointF[]{new PointF(0.0f, 0.0f), new PointF(0.2f, 0.15f), new PointF(0.65f, 0.7f), new PointF(1.0f, 1.0f)});
                selectedIgFilter = tone;
                break;
            case DAILY_LOMO:
                selectedIgFilter = new LomoFilter();
                break;
            case DAILY_MARS:
                selectedIgFilter = new DailyKelvinFilter(DailyKelvinFilter.Mode.WARM);
                break;
            case DAILY_PLUTO:
                selectedIgFilter = new DailyKelvinFilter(DailyKelvinFilter.Mode.COLD);
                break;
            case DAILY_MORNING:
                selectedIgFilter = new MorningFilter(bmp);
                break;
            case DAILY_DREAMY:
                selectedIgFilter = new DreamyFilter(bmp);
                break;
            case DAILY_MEMORY:
                selectedIgFilter = new MemoryFilter(bmp);
                break;
            case DAILY_POSTCARD:
                selectedIgFilter = new PostcardFilter(bmp);
                break;
            case DAILY_BLEACH:
                selectedIgFilter = new BleachFilter();
                break;
            case DAILY_COLD:
                selectedIgFilter = new ColdFilter(bmp);
                break;
            case PAPER_RANDOM:
                // Uses one fixed texture whatever the preset, at opacity strengths[0].
                selectedIgFilter = new OpacityOverlayGroup(activity, R.drawable.old_003, strengths[0]);
                break;
            case PAPER_TEXTURE1:
            case PAPER_TEXTURE2:
            case PAPER_TEXTURE3:
            case PAPER_TEXTURE4:
            case PAPER_TEXTURE5:
            case PAPER_TEXTURE6:
            case PAPER_TEXTURE7:
            case PAPER_TEXTURE8:
            case PAPER_TEXTURE9:
            case PAPER_TEXTURE10:
            case PAPER_TEXTURE11:
            case PAPER_TEXTURE12:
            case PAPER_TEXTURE13:
                // Thumbnails get a pass-through filter instead of a texture group.
                if (isThumb) {
                    selectedIgFilter = new GPUImageFilter();
                } else {
                    // On the first build after a recreate, the tint hue slot gets a random value
                    // from 0.1 to 1.0 in steps of 0.1.
                    if (paperTextureFilter == null) {
                        loadPaperTexture(type);
                        int rand = new Random().nextInt(10) + 1;
                        strengths[1] = rand / 10f;
                    }
                    paperTextureFilter.setOpacity(strengths[0]);
                    CircleCropView overlay = brushOverlay;
                    if (overlay != null) {
                        paperTextureFilter.updateVignette(
                                overlay.getNormalizedCenterPoint(),
                                overlay.getExcludeCircleRadius(),
                                overlay.getBaseCircleRadius()
                        );
                    }
                    // The hue is the 0..1 strength scaled to degrees, so 0.4 gives 144;
                    // strengths[2] is passed as the second tint parameter.
                    paperTextureFilter.setTint(strengths[1] * 360f, strengths[2]);
                    selectedIgFilter = paperTextureFilter;
                }
                break;
            case RETRO1:
            case RETRO2:
            case RETRO3:
            case RETRO4:
            case RETRO5:
            case RETRO6:
            case RETRO7:
            case RETRO8:
            case RETRO10:
                // Light-leak presets also render pass-through as thumbnails; full renders reuse
                // the cached group and push all four strengths into it.
                if (isThumb) {
                    selectedIgFilter = new GPUImageFilter();
                } else {
                    if (lightLeakFilter == null) {
                        loadLightLeak(type);
                    }
                    lightLeakFilter.setParameters(strengths[0], strengths[1], strengths[2], strengths[3]);
                    selectedIgFilter = lightLeakFilter;
                }
                break;
            case VINTAGE1:
                selectedIgFilter = createVintageFilter(isThumb, VintageFilter.Mode.VINTAGE1);
                break;
            case VINTAGE2:
                selectedIgFilter = createVintageFilter(isThumb, VintageFilter.Mode.VINTAGE2);
                break;
            case VINTAGE3:
                selectedIgFilter = createVintageFilter(isThumb, VintageFilter.Mode.VINTAGE3);
                break;
            case VINTAGE4:
                selectedIgFilter = createVintageFilter(isThumb, VintageFilter.Mode.VINTAGE4);
                break;
            case VINTAGE5:
                selectedIgFilter = createVintageFilter(isThumb, VintageFilter.Mode.VINTAGE5);
                break;
            case VINTAGE6:
                selectedIgFilter = createVintageFilter(isThumb, VintageFilter.Mode.VINTAGE6);
                break;
            case VINTAGE7:
                selectedIgFilter = createVintageFilter(isThumb, VintageFilter.Mode.VINTAGE7);
                break;
            case BNW_NORMAL:
                selectedIgFilter = new BnwFilter(BnwFilter.Mode.NORMAL);
                break;
            case BNW_DRAMA:
                selectedIgFilter = new BnwFilter(BnwFilter.Mode.DRAMA);
                break;
            case BNW_NOIR:
                selectedIgFilter = new BnwFilter(BnwFilter.Mode.NOIR);
                break;
            case BNW_VINTAGE:
                selectedIgFilter = new BnwFilter(BnwFilter.Mode.VINTAGE);
                break;
            case BNW_WASH:
                selectedIgFilter = new BnwFilter(BnwFilter.Mode.WASH);
                break;
            case BNW_VENUS:
                selectedIgFilter = new BnwFilter(BnwFilter.Mode.VENUS);
                break;
            case BNW_MARS:
                selectedIgFilter = new BnwFilter(BnwFilter.Mode.MARS);
                break;
            case BNW_POP:
                selectedIgFilter = new BnwFilter(BnwFilter.Mode.POP);
                break;
            case GLOW_GLAMOUR:
                // Glow and drama filters are created anew on each call with strengths[0], so their
                // slider drags rely on no cache.
                selectedIgFilter = new GlowFilter(GlowFilter.Mode.GLAMOUR, strengths[0]);
                break;
            case GLOW_HOT:
                selectedIgFilter = new GlowFilter(GlowFilter.Mode.HOT, strengths[0]);
                break;
            case GLOW_COLD:
                selectedIgFilter = new GlowFilter(GlowFilter.Mode.COLD, strengths[0]);
                break;
            case DRAMA_NORMAL:
                selectedIgFilter = new DramaFilter(DramaFilter.Mode.NORMAL, strengths[0]);
                break;
            case DRAMA_BRIGHT:
                selectedIgFilter = new DramaFilter(DramaFilter.Mode.BRIGHT, strengths[0]);
                break;
            case DRAMA_DARK:
                selectedIgFilter = new DramaFilter(DramaFilter.Mode.DARK, strengths[0]);
                break;
            // Any preset not listed here, such as INSTA_NORMAL, falls back to a pass-through
            // filter.
            default:
                selectedIgFilter = new GPUImageFilter();
                break;
        }

        return selectedIgFilter;
    }

    @Override
    public View getOverlappingView() {
        brushOverlay = new CircleCropView(activity, null);
        brushOverlay.setBitmap(previewBitmap);
        brushOverlay.setOverlayChangeListener(this);

        return this;
    }

    @Override
    public View getPopulatedView() {

        setupFilterWheel();
        loadFilterSet(FilterCreater.FilterType.daily);
        clearState();
        refreshFilter(true, false);
        return contentView;
    }

    @Override
    public void onPointMoved(PointF point, float vignetteRadius, float bokehRadius) {

        if (paperTextureFilter != null) {
            paperTextureFilter.updateVignette(
                    brushOverlay.getNormalizedCenterPoint(),
                    brushOverlay.getExcludeCircleRadius(),
                    brushOverlay.getBaseCircleRadius()
            );
            refreshFilter(false, false);
        } else if (vintageFilter != null) {
            vintageFilter.updateFocus(
                    brushOverlay.getNormalizedCenterPoint(),
                    brushOverlay.getExcludeCircleRadius(),
                    brushOverlay.getBaseCircleRadius(),
                    strengths[1]);
            refreshFilter(false, false);
        }
    }

    @Override
    public void finishWithCallback(boolean force, SaveCallback2 callback) {
        executor.submit(new ImageResetTask(this, force, callback));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio != 0) {
            int previewWidth = MeasureSpec.getSize(widthMeasureSpec);
            int previewHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (previewWidth / aspectRatio < previewHeight) {
                previewHeight = Math.round(previewWidth / aspectRatio);
            } else {
                previewWidth = Math.round(previewHeight * aspectRatio);
            }
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public String getScreenName() {
        return activity.getResources().getString(R.string.ga_instant_filter);
    }

    @Override
    public void onToolOpened() {
        super.onToolOpened();
        gpuView.setFilter(currentFilter);
    }

    @Override
    public boolean isFilterEnabled(Filters f) {
        return hasSlider(f.getFilterType());
    }

    @Override
    public boolean isFilterVisible(Filters f) {
        return allowsBrush(f.getFilterType());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Object tag = v.getTag();
        if (tag instanceof Filters.Filter) {
            Filters.Filter filter = (Filters.Filter) tag;

            if (filter.getFilterType() == selectedFilterType && hasSlider(filterType)) {
                suppressUpdate = true;
                showSliders(filter.getName());
                suppressUpdate = false;
            } else {
                selectedFilterType = filter.getFilterType();
                refreshFilter(true, false);
                AnalyticsTracker.getInstance().logSimpleItem(
                        activity.getResources().getString(R.string.ga_instant_filter),
                        activity.getResources().getString(R.string.ga_photo_editor)
                );
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        previewBitmap = BitmapHelper.limitToMegapixel(bitmap);
        thumbnailBitmap = BitmapHelper.scaleToDefaultSize(previewBitmap);
        aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
    }

    @Override
    public void setGPUImageView(GPUImageView gpu) {
        gpuView = gpu;
    }

    @Override
    public void setDefaultPage(String defaultKey) {
        if (!TextUtils.isEmpty(defaultKey)) {

            if (FilterCreater.FilterType.daily.name().equalsIgnoreCase(defaultKey)) {
                filterType = FilterCreater.FilterType.daily;
            } else if (FilterCreater.FilterType.insta.name().equalsIgnoreCase(defaultKey)) {
                filterType = FilterCreater.FilterType.insta;
            } else if (FilterCreater.FilterType.grunge.name().equalsIgnoreCase(defaultKey)) {
                filterType = FilterCreater.FilterType.grunge;
            } else if (FilterCreater.FilterType.vintage.name().equalsIgnoreCase(defaultKey)) {
                filterType = FilterCreater.FilterType.vintage;
            } else if (FilterCreater.FilterType.retro.name().equalsIgnoreCase(defaultKey)) {
                filterType = FilterCreater.FilterType.retro;
            } else if (FilterCreater.FilterType.glow.name().equalsIgnoreCase(defaultKey)) {
                filterType = FilterCreater.FilterType.glow;
            } else if (FilterCreater.FilterType.drama.name().equalsIgnoreCase(defaultKey)) {
                filterType = FilterCreater.FilterType.drama;
            } else if (FilterCreater.FilterType.bnw.name().equalsIgnoreCase(defaultKey)) {
                filterType = FilterCreater.FilterType.bnw;
            }

            // Needs filterList from setupFilterWheel; without a matching group the next line reads
            // whatever selectedFilters held before.
            syncSelectedFilters();
            selectedFilterType = selectedFilters.getItems().get(0).getFilterType();

            strengths[0] = 0.60f;
            strengths[1] = 0.60f;
            strengths[2] = 0.60f;
            strengths[3] = 0.60f;

            loadFilterSet(filterType);
            refreshFilter(true, false);
        }
    }

    @Override
    public void onRestore() {
        super.onRestore();
        TutorialsManager.getInstance().openTutorial(this.activity, TutorialsManager.Type.FILTER);
    }
}
