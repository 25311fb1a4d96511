/*
 * Applies artistic GPU effects to the photo in a GPUImageView: charcoal-style shading, three paint
 * effects and brush-textured blend looks, and builds the matching filter again on save.
 * getPopulatedView inflates the layout and calls loadPageType, which picks the page's filter group
 * and default effect and then applyCurrentType to install a preview filter. Tapping a new item
 * switches selectedType. Tapping the active item again opens a slider panel, whose onSliderDragged
 * writes shared fields (shadeValue, hsvColor, intensityValue, mixingValue, shadeBlendValue,
 * brushHue) and reapplies the effect. finishWithCallback reads the same fields to build a fresh
 * filter for the full-resolution image. setBitmap and setGPUImageView must run before
 * getPopulatedView, because initViews reads previewBitmap and loadPageType passes gpuImageView on
 * and installs filters on it.
 */
package com.altarel.photo.filter.editor.view;

import app.adapter.CountedAdapter;
import app.adapter.FilterListAdapter;
import app.analytics.AnalyticsTracker;
import app.callback.FilterHost;
import app.callback.SaveCallback2;
import app.callback.SliderCallback;
import app.callback.StateCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.ArtisticFilterItemBinding;
import app.editor.options.SliderBoxView;
import app.filter.CartoonShadeFilter;
import app.filter.DistanceFilterGroup;
import app.gpu.blend.ColorBlendFilter;
import app.gpu.blend.BurnBlendFilter;
import app.gpu.blend.DodgeBlendFilter;
import app.gpu.blend.DarkenBlendFilter;
import app.gpu.blend.ExclusionBlendFilter;
import app.gpu.blend.HardLightBlendFilter;
import app.gpu.blend.HueBlendFilter;
import app.gpu.blend.LightenBlendFilter;
import app.gpu.blend.LuminosityBlendFilter;
import app.gpu.blend.MultiplyBlendFilter;
import app.gpu.blend.OverlayBlendFilter;
import app.gpu.blend.ScreenBlendFilter;
import app.gpu.blend.SoftLightBlendFilter;
import app.filter.SubtractSketchFilterGroup;
import app.filter2.BaseBitmapFilter;

import animation.ViewAnimations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.models.MultiFilters;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater.FilterType;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.SliderFactory;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Acts as adapter, thumbnail source, slider listener and list listener at once, so the filter
 * list, slider panels and effect wheel all call back into this one object and its shared fields.
 */
public class ArtisticFilterPage extends BaseToolView2
        implements
        ViewHolderAdapter<FilterViewHolder>,
        FilterHost,
        SliderCallback,
        FilterListView.FilterListListener {
    private FilterListAdapter toolsAdapter;
    private ArrayList<Filters> filtersList;
    /**
     * Page group currently loaded (charcoal, paint or modern); finishWithCallback also branches on
     * it to choose which filter to build for saving.
     */
    private FilterType selectedPage = FilterType.charcoal;
    /**
     * Effect within the page; a tap on an item with this same type opens its slider panel instead
     * of reapplying it.
     */
    private FilterType selectedType = FilterType.ARTISTIC_CHARCOAL_SHADE1;
    private GPUImageView gpuImageView;
    /**
     * Catalog of artistic groups; its list is what the tools adapter shows and what
     * restoreSelectedPage searches.
     */
    private MultiFilters multiFilters;
    private RecyclerView toolsRecycler;
    private FilterListView filterListView;
    /**
     * Group handed to the current FilterListView; its label is sent to analytics when
     * onFilterUpdated switches effects.
     */
    private Filters selectedFilters;
    /**
     * Last filter installed on the view; applyCharcoalFilter compares against it to decide between
     * a render and a reinstall, and onToolOpened puts it back.
     */
    private GPUImageFilter currentFilter;

    //Charcoal effect data
    private CartoonShadeFilter charcoalFilter = null;
    /**
     * Cached effect instances reused while one page stays loaded; resetFilters clears all four
     * when a page loads.
     */
    private GPUImageKuwaharaFilter kuwaharaFilter = null;
    private DistanceFilterGroup waterFilter = null;
    private SubtractSketchFilterGroup cartoonFilter = null;
    /**
     * Chooses the gray multiplier 0.8/(levels-1) instead of 1/(levels-1); only resetFilters
     * assigns it here, always to false.
     */
    private boolean reverseShade = false;
    /**
     * Number of shade levels; every value assigned in this class is 2, 3 or 4, so the divisor
     * levels-1 used with it stays positive.
     */
    private int charcoalLevels = 2;
    private float shadeValue = 0.5f;
    /**
     * RGBA mix colour with channels in 0..1; updateHsvColor rewrites red, green and blue from
     * hsvColor, and alpha keeps 1.
     */
    private float[] rgbColor = {1f, 0f, 0f, 1f};
    private float brightnessValue = 0.5f;
    /**
     * Passed to HSVToColor, but only the red, green and blue channels are read back, so it has no
     * effect on rgbColor.
     */
    private int alphaValue = 255;
    /**
     * Android HSV triple: hue in degrees 0 to 360, saturation and value in 0..1; index 2 is never
     * written, so value stays 0.5.
     */
    private float[] hsvColor = {180, 0.5f, 0.5f};
    /**
     * Full-resolution source; finishWithCallback resets the view to it before setting the save
     * filter.
     */
    private Bitmap originalBitmap;

    /* Paint Effect */
    private float intensityValue = 0.5f;

    /* Modern Effect */
    private TabLayout tabLayout;
    private RecyclerView effectsRecycler;
    /**
     * Blend entries shown in effectsRecycler, indexed by selectedIndex; filled by loadFilterWheel.
     */
    private ArrayList<Filters.Filter> filterList;
    private CountedAdapter filterWheelAdapter;
    /**
     * Opacity given to every blend filter created by createBlendFilter.
     */
    private float mixingValue = 0.5f;
    /**
     * Threshold for the shading stage of the modern look, copied into shadeValue by
     * getArtisticFilter.
     */
    private float shadeBlendValue = 0.5f;
    /**
     * Hue in degrees used as the modern look's mix colour; slider 6 stores its raw value here.
     */
    private float brushHue = 0;
    /**
     * Brush texture decoded for the chosen modern preset and set as the blend filter's bitmap.
     */
    private Bitmap brushBitmap = null;
    private FilterType selectedBlendType = FilterType.BLEND_SCREEN;
    /**
     * Position in filterList that is highlighted in effectsRecycler and whose tab is selected.
     */
    private int selectedIndex = 0;
    /**
     * Downscaled copy produced in setBitmap and given to the tools adapter in initViews.
     */
    private Bitmap previewBitmap;

    private Bitmap scaledBitmap;
    /**
     * Replaced each time a slider panel is built, so it refers to the most recently opened panel.
     */
    private SliderBoxView sliderPopup = null;

    public ArtisticFilterPage(Context context, ToolFragment tfrag) {
        super(context, tfrag);
    }

    /**
     * Re-runs the paint effect for the current type after the intensity slider moves; for charcoal
     * or modern types the switch does nothing.
     */
    private void applyPaintEffect() {
        switch (selectedType) {
            case ARTISTIC_PAINT_WATER:
                applyWaterPaintAsync();
                break;
            case ARTISTIC_PAINT_OIL:
                applyOilPaintAsync();
                break;
            case ARTISTIC_PAINT_CARTOON:
                applyCartoonAsync();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a loading dialog, then builds a new DistanceFilterGroup from intensityValue on a
     * separate thread, installs it and dismisses the dialog from that thread. Each call starts its
     * own thread.
     */
    private void applyWaterPaintAsync() {
        activity.showDefaultLoadingDialog(false);

        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                // A new group is built on each call, so the cached waterFilter is replaced rather
                // than reused.
                waterFilter = new DistanceFilterGroup(intensityValue);
                currentFilter = waterFilter;
                gpuImageView.setFilter(waterFilter);
                activity.dismissLoadingDialog();
            }
        });
        thr.start();
    }

    /**
     * Converts hsvColor to the 0..1 RGB channels of rgbColor. Example: hue 180, saturation 0.5,
     * value 0.5 gives about (0.25, 0.5, 0.5), a muted teal.
     */
    private void updateHsvColor() {
        int color = Color.HSVToColor(alphaValue, hsvColor);

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Dividing by 255 maps Color's 0 to 255 channel ints onto the 0..1 range the shader mix
        // colour takes.
        rgbColor[0] = (float) red / 255.0f;
        rgbColor[1] = (float) green / 255.0f;
        rgbColor[2] = (float) blue / 255.0f;
    }

    /**
     * Builds the blend selector: finds selectedBlendType's position, adds one tab per blend entry,
     * selects that tab, and sizes effectsRecycler to the same list. Tabs are appended, so every
     * caller clears them first with hideTabs to avoid duplicates.
     */
    private void loadFilterWheel() {
        Filters items = FilterCatalog.getBlendFilterList(activity, true);
        if (selectedBlendType != null) selectedIndex = FilterCatalog.indexOfFilterType(items, selectedBlendType);
        filterList = items.getItems();

        for (Filters.Filter f : items.getItems()) {
            // The Filter is stored as the tab tag so that a listener can read the entry back from
            // the tab.
            tabLayout.addTab(tabLayout.newTab().setText(f.getName()).setTag(f));
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Filters.Filter filter = (Filters.Filter) tab.getTag();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        // The tab strip stays hidden; effectsRecycler is the visible selector, and selectedIndex
        // ties the two together.
        tabLayout.setVisibility(View.GONE);

        // Selecting the tab at selectedIndex keeps tab state in step with the highlighted item in
        // effectsRecycler.
        TabLayout.Tab tab = tabLayout.getTabAt(selectedIndex);
        tab.select();
        effectsRecycler.setVisibility(View.VISIBLE);
        // Sets the adapter's item count to the number of blend entries, so bound positions always
        // index into filterList.
        filterWheelAdapter.resetCount(items.getItems().size());
    }

    /**
     * Builds the charcoal panel with sliders 0 to 2, which onSliderDragged maps to shade, hue and
     * saturation. Initial positions come from the current fields: shadeValue 0.5 shows as 50, hue
     * as degrees, saturation 0.5 as 50.
     */
    private View createCharcoalPanel(String name) {
        Resources r = activity.getResources();
        ArrayList<View> subPanels = new ArrayList<>();

        //add slider shade
        subPanels.add(SliderFactory.createSliderByType(activity, Enums.SliderType.NORMAL, 0, this, r.getString(R.string.string_shade), (int) (shadeValue * 100)));

        //add slider hue
        subPanels.add(SliderFactory.createSliderByType(activity, Enums.SliderType.HUE, 1, this, r.getString(R.string.string_hue), (int) hsvColor[0]));

        //add slider saturation
        subPanels.add(SliderFactory.createTwoColorSlider(activity, 2, this, r.getString(R.string.string_saturation), Color.BLACK, Color.RED, (int) (hsvColor[1] * 100)));

        // Reset and release both just close the panel. Values are applied while dragging, so
        // nothing is rolled back.
        sliderPopup = new SliderBoxView(activity, fragment);
        sliderPopup.hideCancelButton();
        sliderPopup.setPaddingBottom(Utils.dpToPixelsApp(6));
        sliderPopup.setPaddingTop(Utils.dpToPixelsApp(14));
        sliderPopup.configure(name, subPanels, new StateCallback() {
            @Override
            public void onReset() {
                closeSliderPanel();
            }

            @Override
            public void onRelease() {
                closeSliderPanel();
            }
        });

        return sliderPopup.getPopulatedView();
    }

    /**
     * Builds the modern panel with sliders 4 to 6 (mixing, shade and brush hue), each starting
     * from its current field; mixingValue 0.5 starts at 50.
     */
    private View createModernPanel(String name) {
        Resources r = activity.getResources();
        ArrayList<View> subPanels = new ArrayList<>();
        subPanels.add(SliderFactory.createSliderByType(activity, Enums.SliderType.NORMAL, 4, this, r.getString(R.string.string_mixing), (int) (mixingValue * 100)));
        subPanels.add(SliderFactory.createSliderByType(activity, Enums.SliderType.NORMAL, 5, this, r.getString(R.string.string_shade), (int) (shadeBlendValue * 100)));
        subPanels.add(SliderFactory.createSliderByType(activity, Enums.SliderType.HUE, 6, this, r.getString(R.string.string_brush_color), (int) brushHue));

        sliderPopup = new SliderBoxView(activity, fragment);
        sliderPopup.hideCancelButton();
        sliderPopup.setPaddingBottom(Utils.dpToPixelsApp(6));
        sliderPopup.setPaddingTop(Utils.dpToPixelsApp(14));
        sliderPopup.configure(name, subPanels, new StateCallback() {
            @Override
            public void onReset() {
                closeSliderPanel();
            }

            @Override
            public void onRelease() {
                closeSliderPanel();
            }
        });

        return sliderPopup.getPopulatedView();
    }

    /**
     * Builds the paint panel with one intensity slider, id 3, shared by the three paint effects;
     * unlike the other panels it keeps the popup's default padding.
     */
    private View createPaintPanel(String name) {
        Resources r = activity.getResources();
        ArrayList<View> subPanels = new ArrayList<>();
        subPanels.add(SliderFactory.createSliderByType(activity, Enums.SliderType.NORMAL_TOUCHUP, 3, this, r.getString(R.string.string_intensity), (int) (intensityValue * 100)));

        sliderPopup = new SliderBoxView(activity, fragment);
        sliderPopup.hideCancelButton();
        sliderPopup.configure(name, subPanels, new StateCallback() {
            @Override
            public void onReset() {
                closeSliderPanel();
            }

            @Override
            public void onRelease() {
                closeSliderPanel();
            }
        });
        return sliderPopup.getPopulatedView();
    }

    /**
     * Maps a blend type to its blend filter class and sets opacity to mixingValue; a mixing slider
     * at 30 gives opacity 0.3. Types not listed fall back to the screen blend.
     */
    private BaseBitmapFilter createBlendFilter(FilterType type) {
        BaseBitmapFilter blendFilter;

        switch (type) {
            case BLEND_SCREEN: {
                ScreenBlendFilter blendScreen = new ScreenBlendFilter();
                blendFilter = blendScreen;
                blendScreen.setOpacity(mixingValue);
                break;
            }
            case BLEND_MULTIPLY: {
                MultiplyBlendFilter blendMulti = new MultiplyBlendFilter();
                blendFilter = blendMulti;
                blendMulti.setOpacity(mixingValue);
                break;
            }
            case BLEND_OVERLAY: {
                OverlayBlendFilter blendOverlay = new OverlayBlendFilter();
                blendFilter = blendOverlay;
                blendOverlay.setOpacity(mixingValue);
                break;
            }
            case BLEND_SOFTLIGHT: {
                SoftLightBlendFilter blendSoftLight = new SoftLightBlendFilter();
                blendFilter = blendSoftLight;
                blendSoftLight.setOpacity(mixingValue);
                break;
            }
            case BLEND_HARDLIGHT: {
                HardLightBlendFilter blendHardLight = new HardLightBlendFilter();
                blendFilter = blendHardLight;
                blendHardLight.setOpacity(mixingValue);
                break;
            }
            case BLEND_EXCLUSION: {
                ExclusionBlendFilter blendExclusion = new ExclusionBlendFilter();
                blendFilter = blendExclusion;
                blendExclusion.setOpacity(mixingValue);
                break;
            }
            case DAILY_DARKEN: {
                DarkenBlendFilter blendDarken = new DarkenBlendFilter();
                blendFilter = blendDarken;
                blendDarken.setOpacity(mixingValue);
                break;
            }
            case BLEND_LIGHTEN: {
                LightenBlendFilter blendLighten = new LightenBlendFilter();
                blendFilter = blendLighten;
                blendLighten.setOpacity(mixingValue);
                break;
            }
            case BLEND_COLOR: {
                ColorBlendFilter blendColor = new ColorBlendFilter();
                blendFilter = blendColor;
                blendColor.setOpacity(mixingValue);
                break;
            }
            case BLEND_HUE: {
                HueBlendFilter blendHue = new HueBlendFilter();
                blendFilter = blendHue;
                blendHue.setOpacity(mixingValue);
                break;
            }
            case BLEND_DODGE: {
                DodgeBlendFilter blendDodge = new DodgeBlendFilter();
                blendFilter = blendDodge;
                blendDodge.setOpacity(mixingValue);
                break;
            }
            case BLEND_BURN: {
                BurnBlendFilter blendBurn = new BurnBlendFilter();
                blendFilter = blendBurn;
                blendBurn.setOpacity(mixingValue);
                break;
            }
            case BLEND_LUMINOSITY: {
                LuminosityBlendFilter blendLuminosity = new LuminosityBlendFilter();
                blendFilter = blendLuminosity;
                blendLuminosity.setOpacity(mixingValue);
                break;
            }
            default: {
                ScreenBlendFilter blendScreen = new ScreenBlendFilter();
                blendFilter = blendScreen;
                blendScreen.setOpacity(mixingValue);
                break;
            }
        }

        return blendFilter;
    }

    private void closeSliderPanel() {
        ViewAnimations.hideBottomPanel(fragment);
    }

    /**
     * Inflates the layout with no parent and wires both recyclers. The effects recycler binds
     * names from filterList, which stays empty until loadFilterWheel runs. The tools recycler
     * receives previewBitmap, so setBitmap has to come first.
     */
    @SuppressLint("WrongConstant")
    private void initViews() {
        contentView = inflater.inflate(R.layout.view_wheel_filter_artistic, null, false);

        toolsRecycler = contentView.findViewById(R.id.tools);
        effectsRecycler = contentView.findViewById(R.id.recyclerEffects);
        tabLayout = contentView.findViewById(R.id.tabLayout);
        FontUtils.applyDefaultFontToViews(activity, tabLayout);

        // Both lists scroll horizontally, one item per filter.
        effectsRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

        filterWheelAdapter = new CountedAdapter();
        multiFilters = FilterCatalog.getArtisticGroup(activity);
        filtersList = multiFilters.getFilters();

        // Single view type; each row shows a blend entry's name and is marked selected when its
        // position equals selectedIndex.
        filterWheelAdapter.setData(0, new ViewHolderAdapter<FilterItemViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public FilterItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
                return new FilterItemViewHolder(ArtisticFilterItemBinding.inflate(LayoutInflater.from(activity)));
            }

            @Override
            public void bindViewHolder(int position, FilterItemViewHolder holder) {
                holder.binding.textView.setText(filterList.get(position).getName());
                // The position is kept as the view tag because the click handler in
                // FilterItemViewHolder casts it back to an int.
                holder.itemView.setTag(position);
                holder.binding.textView.setSelected(position == selectedIndex);
            }
        });
        effectsRecycler.setAdapter(filterWheelAdapter);

        toolsAdapter = new FilterListAdapter(activity, this, previewBitmap, filtersList);

        LinearLayoutManager listLayout = new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false);
        toolsRecycler.setLayoutManager(listLayout);
        toolsRecycler.setAdapter(toolsAdapter);
    }

    /**
     * Installs the preview for selectedType. The three charcoal presets differ only in level count
     * (2, 3, 4) and first reset hue to 180, saturation to 0.5 and shade to 0.5, so picking a
     * preset discards earlier slider edits. Paint types start background threads; modern presets
     * decode their brush texture and rebuild the blend group. Unlisted types do nothing.
     */
    private void applyCurrentType() {
        switch (selectedType) {
            case ARTISTIC_CHARCOAL_SHADE1:
                charcoalLevels = 2;
                hsvColor[0] = 180;
                hsvColor[1] = 0.5f;
                shadeValue = 0.5f;
                applyCharcoalFilter();
                break;
            case ARTISTIC_CHARCOAL_SHADE2:
                charcoalLevels = 3;
                hsvColor[0] = 180;
                hsvColor[1] = 0.5f;
                shadeValue = 0.5f;
                applyCharcoalFilter();
                break;
            case ARTISTIC_CHARCOAL_SHADE3:
                charcoalLevels = 4;
                hsvColor[0] = 180;
                hsvColor[1] = 0.5f;
                shadeValue = 0.5f;
                applyCharcoalFilter();
                break;
            case ARTISTIC_PAINT_WATER:
                applyWaterPaintAsync();
                break;
            case ARTISTIC_PAINT_OIL:
                applyOilPaintAsync();
                break;
            case ARTISTIC_PAINT_CARTOON:
                applyCartoonAsync();
                break;
            case ARTISTIC_MODERN0:
                // The texture is decoded again on every selection; the previous bitmap is just
                // replaced.
                brushBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.modern_artistic_0);
                applyFilterToPreview();
                break;
            case ARTISTIC_MODERN1:
                brushBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.modern_artistic_1);
                applyFilterToPreview();
                break;
            case ARTISTIC_MODERN2:
                brushBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.modern_artistic_2);
                applyFilterToPreview();
                break;
            case ARTISTIC_MODERN3:
                brushBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.modern_artistic_3);
                applyFilterToPreview();
                break;
            case ARTISTIC_MODERN4:
                brushBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.modern_artistic_4);
                applyFilterToPreview();
                break;
            case ARTISTIC_MODERN5:
                brushBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.modern_artistic_5);
                applyFilterToPreview();
                break;
            case ARTISTIC_MODERN6:
                brushBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.modern_artistic_6);
                applyFilterToPreview();
                break;
            case ARTISTIC_MODERN7:
                brushBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.modern_artistic_7);
                applyFilterToPreview();
                break;
            case ARTISTIC_MODERN8:
                brushBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.modern_artistic_8);
                applyFilterToPreview();
                break;
        }
    }

    /**
     * Changing the blend type rebuilds the whole modern filter group through applyFilterToPreview.
     */
    private void selectFilter(Filters.Filter filter) {
        selectedBlendType = filter.getFilterType();
        applyFilterToPreview();
    }

    /**
     * Loads a page: chooses its group and default effect, clears tabs (the modern page then
     * rebuilds the wheel), drops cached filters, builds a new FilterListView and applies the
     * default effect. For any other page type, filters stays null and selectedType keeps its
     * earlier value.
     */
    private void loadPageType(FilterType pageType) {
        Filters filters = null;

        switch (pageType) {
            case charcoal:
                filters = FilterCatalog.getCharcoalFilters(activity);
                selectedType = FilterType.ARTISTIC_CHARCOAL_SHADE1;
                hideTabs();
                break;
            case paint:
                filters = FilterCatalog.getPaintFilters(activity);
                selectedType = FilterType.ARTISTIC_PAINT_WATER;
                hideTabs();
                break;
            case modern:
                filters = FilterCatalog.getModernFilters(activity);
                selectedType = FilterType.ARTISTIC_MODERN0;
                hideTabs();
                // Runs after hideTabs has removed the old tabs, so the wheel starts with no tabs
                // before adding one per entry.
                loadFilterWheel();
                break;
        }

        // Clearing cached instances here makes the applyCurrentType below build fresh filters
        // instead of adjusting ones from the previous page.
        resetFilters();

        selectedFilters = filters;

        // A new list view is created on each load; this page serves as its click listener, item
        // view adapter and thumbnail source.
        filterListView = new FilterListView(activity, fragment);
        filterListView.setFilterList(filters);
        filterListView.setOnClickListener(this);
        filterListView.setIAddListItemView(this);
        filterListView.setHandleSeekBarVisibility(false);
        filterListView.setThumbGenerationLogic(this);
        filterListView.setGPUImageView(gpuImageView);

        applyCurrentType();
    }

    /**
     * tabLayout is null until initViews runs, so the guard makes this a no-op before then. The
     * recycler goes INVISIBLE and keeps its space, while the tabs go GONE.
     */
    private void hideTabs() {
        if (tabLayout != null) {
            tabLayout.removeAllTabs();
            tabLayout.setVisibility(View.GONE);
            effectsRecycler.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Forces the next apply of each effect to create a new instance.
     */
    private void resetFilters() {
        charcoalFilter = null;
        kuwaharaFilter = null;
        cartoonFilter = null;
        waterFilter = null;
        reverseShade = false;
    }

    /**
     * Points selectedFilters at the group whose type equals selectedPage; with no match, or with a
     * null page or list, it is left unchanged.
     */
    private void restoreSelectedPage() {
        if (selectedPage != null && filtersList != null) {
            for (Filters filters : filtersList) {
                if (filters.getFilterType() == selectedPage) {
                    selectedFilters = filters;
                    break;
                }
            }
        }
    }

    private void onPageShown() {
    }

    /**
     * Chooses a slider panel by effect type, puts it in the fragment's panel container and
     * animates the container in. For unlisted types the container is still emptied, but nothing is
     * shown.
     */
    private void showFilterPanel(Filters.Filter filter) {
        fragment.getPanelContainer().removeAllViews();
        View view = null;
        switch (filter.getFilterType()) {
            case ARTISTIC_CHARCOAL_SHADE1:
                view = createCharcoalPanel(filter.getName());
                break;
            case ARTISTIC_CHARCOAL_SHADE2:
                view = createCharcoalPanel(filter.getName());
                break;
            case ARTISTIC_CHARCOAL_SHADE3:
                view = createCharcoalPanel(filter.getName());
                break;
            case ARTISTIC_PAINT_WATER:
                view = createPaintPanel(filter.getName());
                break;
            case ARTISTIC_PAINT_OIL:
                view = createPaintPanel(filter.getName());
                break;
            case ARTISTIC_PAINT_CARTOON:
                view = createPaintPanel(filter.getName());
                break;
            case ARTISTIC_MODERN0:
            case ARTISTIC_MODERN1:
            case ARTISTIC_MODERN2:
            case ARTISTIC_MODERN3:
            case ARTISTIC_MODERN4:
            case ARTISTIC_MODERN5:
            case ARTISTIC_MODERN6:
            case ARTISTIC_MODERN7:
            case ARTISTIC_MODERN8:
                view = createModernPanel(filter.getName());
                break;
            default:
                break;
        }

        if (view != null) {
            fragment.getPanelContainer().removeAllViews();
            fragment.getPanelContainer().addView(view);
            ViewAnimations.showBottomPanel(fragment);
        }
    }

    /**
     * Builds the modern look as a two-stage group: shading with 3 levels, hue brushHue, saturation
     * 0.8 and threshold shadeBlendValue, then the chosen blend with the brush texture at
     * mixingValue opacity. It overwrites charcoalLevels, hsvColor, shadeValue and charcoalFilter,
     * which the charcoal path shares; the charcoal presets reset those fields before use.
     */
    private GPUImageFilter getArtisticFilter() {
        BaseBitmapFilter blendFilter = createBlendFilter(selectedBlendType);
        blendFilter.setBitmap(brushBitmap);

        // Fixed at 3 levels here, whatever charcoal preset was last used.
        charcoalLevels = 3;
        hsvColor[0] = brushHue;
        hsvColor[1] = 0.8f;
        shadeValue = shadeBlendValue;

        charcoalFilter = new CartoonShadeFilter();
        charcoalFilter.setNoOfShade(charcoalLevels);
        charcoalFilter.setThreshold(shadeValue);
        // 0.8 / (3 - 1) gives a gray multiplier of 0.4.
        charcoalFilter.setGrayMultiplier(0.8f / ((float) charcoalLevels - 1.0f));
        updateHsvColor();
        charcoalFilter.setMixColor(rgbColor);
        // Order matters: the shading stage runs first, and the blend stage then mixes the brush
        // texture over its output.
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(charcoalFilter);
        group.addFilter(blendFilter);

        return group;
    }

    /**
     * Returns the group titles in filtersList order, one per group; the array length equals the
     * list size.
     */
    private String[] getFiltersNameForWheel() {
        String[] wheelName = new String[filtersList.size()];

        for (int i = 0; i < filtersList.size(); i++) {
            wheelName[i] = filtersList.get(i).getGroupTitle();
        }

        return wheelName;
    }

    /**
     * Called on every modern slider move, so each move builds and installs a new filter group.
     */
    private void applyFilterToPreview() {
        currentFilter = getArtisticFilter();
        gpuImageView.setFilter(currentFilter);
    }

    /**
     * Same threading as the water effect, with a SubtractSketchFilterGroup built from
     * intensityValue.
     */
    private void applyCartoonAsync() {
        activity.showDefaultLoadingDialog(false);

        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                cartoonFilter = new SubtractSketchFilterGroup(intensityValue);
                currentFilter = cartoonFilter;
                gpuImageView.setFilter(cartoonFilter);
                activity.dismissLoadingDialog();
            }
        });
        thr.start();
    }

    private void applyCharcoalFilter() {
        // The first call builds the filter and installs it in the view. Later calls change the
        // same instance and request a render, reinstalling it if another filter replaced it.
        // resetFilters clears it so the next page starts with a fresh instance.
        if (charcoalFilter == null) {
            charcoalFilter = new CartoonShadeFilter();
            charcoalFilter.setNoOfShade(charcoalLevels);
            charcoalFilter.setThreshold(shadeValue);
            // Example: with 3 levels the multiplier is 1 / 2 = 0.5, or 0.8 / 2 = 0.4 when
            // reverseShade is set.
            if (reverseShade)
                charcoalFilter.setGrayMultiplier(0.8f / ((float) charcoalLevels - 1.0f));
            else
                charcoalFilter.setGrayMultiplier(1.0f / ((float) charcoalLevels - 1.0f));
            updateHsvColor();
            charcoalFilter.setMixColor(rgbColor);

            currentFilter = charcoalFilter;
            gpuImageView.setFilter(charcoalFilter);
        } else {
            charcoalFilter.setNoOfShade(charcoalLevels);
            charcoalFilter.setThreshold(shadeValue);
            if (reverseShade)
                charcoalFilter.setGrayMultiplier(0.8f / ((float) charcoalLevels - 1.0f));
            else
                charcoalFilter.setGrayMultiplier(1.0f / ((float) charcoalLevels - 1.0f));

            updateHsvColor();
            charcoalFilter.setMixColor(rgbColor);
            // Checked before currentFilter is overwritten; if the view already holds this
            // instance, a render shows the changed uniforms without reinstalling it.
            boolean installed = currentFilter == charcoalFilter;
            currentFilter = charcoalFilter;
            if (installed)
                gpuImageView.requestRender();
            else
                gpuImageView.setFilter(charcoalFilter);
        }
    }

    /**
     * Runs on a new thread behind a loading dialog. The Kuwahara radius is (int)(intensity * 4 +
     * 1): 0 gives 1, 0.3 gives 2, 0.5 gives 3 and 1.0 gives 5. The instance is reused while the
     * page stays loaded, but is set on the view again each time.
     */
    private void applyOilPaintAsync() {
        activity.showDefaultLoadingDialog(false);

        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                if (kuwaharaFilter == null) {
                    kuwaharaFilter = new GPUImageKuwaharaFilter();
                    kuwaharaFilter.setRadius((int) (intensityValue * 4.0f + 1.0f));
                } else {
                    kuwaharaFilter.setRadius((int) (intensityValue * 4.0f + 1.0f));
                }

                currentFilter = kuwaharaFilter;
                gpuImageView.setFilter(kuwaharaFilter);
                activity.dismissLoadingDialog();
            }
        });
        thr.start();
    }

    @Override
    public void onSliderValueChanged(Enums.SliderType type, int sliderId) {

    }

    /**
     * Routes panel sliders by id: 0 to 2 change charcoal, 3 changes paint intensity, and 4 to 6
     * change the modern look. Slider values from 0 to 100 are divided by 100, so 35 becomes 0.35,
     * except hue ids 1 and 6, which stay in degrees. Each drag reapplies the effect at once.
     */
    @Override
    public void onSliderDragged(Enums.SliderType type, int sliderId, int value) {
        switch (sliderId) {
            case 0:
                shadeValue = (float) value / 100.0f;
                applyCharcoalFilter();
                break;
            case 1:
                hsvColor[0] = (float) value;
                applyCharcoalFilter();
                break;
            case 2:
                hsvColor[1] = (float) value / 100.0f;
                applyCharcoalFilter();
                break;
            case 3:
                intensityValue = (float) value / 100.0f;
                applyPaintEffect();
                break;
            case 4:
                mixingValue = (float) value / 100.0f;
                applyFilterToPreview();
                break;
            case 5:
                shadeBlendValue = (float) value / 100.0f;
                applyFilterToPreview();
                break;
            case 6:
                // Stored as raw degrees; getArtisticFilter copies it into hsvColor[0].
                brushHue = value;
                applyFilterToPreview();
                break;
        }
    }

    /**
     * Installs a plain GPUImageFilter, which passes the image through unchanged; a null view is
     * ignored.
     */
    @Override
    public void resetFilter(GPUImageView selectedImageView) {
        if (selectedImageView != null) {
            selectedImageView.setFilter(new GPUImageFilter());
        }
    }

    @Override
    public void onSliderReleased(Enums.SliderType type, int sliderId) {
    }

    /**
     * Every call clears the tabs and, for the modern group, rebuilds the wheel. A different item
     * or forceReload switches page and effect, refreshes the list and logs the group label;
     * tapping the active item opens its panel. selectedIndex must be a valid position in
     * filters.getItems().
     */
    @Override
    public void onFilterUpdated(Filters filters, int selectedIndex, boolean forceReload) {
        Filters.Filter filter = filters.getItems().get(selectedIndex);
        hideTabs();
        if (filters.getFilterType() == FilterType.modern) {
            loadFilterWheel();
        }

        if (filter.getFilterType() != selectedType || forceReload) {
            selectedPage = filters.getFilterType();
            selectedType = filter.getFilterType();
            applyCurrentType();
            filterListView.notifyDataChanged();

            AnalyticsTracker.getInstance().logItemWithType(activity.getResources().getString(R.string.ga_photo_editor),
                    selectedFilters.getLabel(),
                    activity.getResources().getString(R.string.ga_photo_editor));
        } else {
            showFilterPanel(filter);
        }
    }

    @Override
    public boolean isFilterEnabled(Filters filters) {
        return true;
    }

    /**
     * Returns false only for the modern group, so every other group counts as visible.
     */
    @Override
    public boolean isFilterVisible(Filters filters) {
        return filters.getFilterType() != FilterType.modern;
    }

    /**
     * Inflates one list item. This page handles its clicks in onClick, which reads the Filter
     * stored in the view tag.
     */
    @Override
    public FilterViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.view_mini_filter_brush, parent, false);
        v.setOnClickListener(this);
        return new FilterViewHolder(activity, v);
    }

    @Override
    public GPUImageFilter createFilter(FilterType type) {
        return generateThumbnail(type);
    }

    /**
     * Lets filterListView bind the item, then highlights its title when the Filter tag it set
     * matches selectedType; untagged items are left as bound.
     */
    @Override
    public void bindViewHolder(int position, FilterViewHolder holder) {
        filterListView.bindViewHolder(position, holder);
        Filters.Filter filter = (Filters.Filter) holder.itemView.getTag();
        if (filter != null) {
            View titleFilter = holder.itemView.findViewById(R.id.titleFilter);
            titleFilter.setSelected(filter.getFilterType() == selectedType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Thumbnail filters use fixed defaults and do not read the slider fields. The charcoal presets
     * use black mix, threshold 0.5 and multiplier 1/(levels-1), which gives 1, 0.5 and 1/3 for 2,
     * 3 and 4 levels. Modern and other types get a pass-through GPUImageFilter.
     */
    @Override
    public GPUImageFilter generateThumbnail(FilterType filterType) {
        GPUImageFilter filter = new GPUImageFilter();

        switch (filterType) {
            case ARTISTIC_CHARCOAL_SHADE1:
                filter = new CartoonShadeFilter();
                ((CartoonShadeFilter) filter).setNoOfShade(2);
                ((CartoonShadeFilter) filter).setGrayMultiplier(1.0f / 1.0f);
                ((CartoonShadeFilter) filter).setThreshold(0.5f);
                ((CartoonShadeFilter) filter).setMixColor(new float[]{0.0f, 0.0f, 0.0f, 1.0f});
                break;
            case ARTISTIC_CHARCOAL_SHADE2:
                filter = new CartoonShadeFilter();
                ((CartoonShadeFilter) filter).setNoOfShade(3);
                ((CartoonShadeFilter) filter).setGrayMultiplier(1.0f / 2.0f);
                ((CartoonShadeFilter) filter).setThreshold(0.5f);
                ((CartoonShadeFilter) filter).setMixColor(new float[]{0.0f, 0.0f, 0.0f, 1.0f});
                break;
            case ARTISTIC_CHARCOAL_SHADE3:
                filter = new CartoonShadeFilter();
                ((CartoonShadeFilter) filter).setNoOfShade(4);
                ((CartoonShadeFilter) filter).setGrayMultiplier(1.0f / 3.0f);
                ((CartoonShadeFilter) filter).setThreshold(0.5f);
                ((CartoonShadeFilter) filter).setMixColor(new float[]{0.0f, 0.0f, 0.0f, 1.0f});
                break;
            case ARTISTIC_PAINT_WATER:
                filter = new DistanceFilterGroup(0.5f);
                break;
            case ARTISTIC_PAINT_OIL:
                filter = new GPUImageKuwaharaFilter();
                ((GPUImageKuwaharaFilter) filter).setRadius(0);
                break;
            case ARTISTIC_PAINT_CARTOON:
                filter = new SubtractSketchFilterGroup(0.5f);
                break;
        }

        return filter;
    }

    /**
     * Keeps the full-size bitmap for saving and derives a pixel-limited copy, then a preview-sized
     * copy used for thumbnails.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        scaledBitmap = BitmapHelper.limitToMegapixel(bitmap);
        previewBitmap = BitmapHelper.scaleToDefaultSize(scaledBitmap);
    }

    /**
     * Matches page names case-insensitively against the three page enums. A non-empty unknown name
     * keeps the current page but still reloads it. A null or empty name leaves everything as it
     * is.
     */
    @Override
    public void setDefaultPage(String page) {
        if (!TextUtils.isEmpty(page)) {
            if (FilterType.charcoal.name().equalsIgnoreCase(page)) {
                selectedPage = FilterType.charcoal;
            } else if (FilterType.paint.name().equalsIgnoreCase(page)) {
                selectedPage = FilterType.paint;
            } else if (FilterType.modern.name().equalsIgnoreCase(page)) {
                selectedPage = FilterType.modern;
            }

            restoreSelectedPage();
            loadPageType(selectedPage);
            filterListView.notifyDataChanged();
        }
    }

    /**
     * When saving, resets the view to the full-resolution bitmap and builds a new filter from the
     * current fields for selectedPage. The locals shadow the cached fields, so the preview
     * instances are left alone. The callback runs whether or not anything was saved.
     */
    @Override
    public void finishWithCallback(boolean doSave, SaveCallback2 callback) {
        if (doSave) {
            gpuImageView.resetImage(originalBitmap);

            if (selectedPage == FilterType.modern) {
                GPUImageFilter blendFilter = getArtisticFilter();
                gpuImageView.updateSaveFilter(blendFilter);
            } else if (selectedPage == FilterType.paint) {
                switch (selectedType) {
                    case ARTISTIC_PAINT_WATER:
                        // Uses the same intensity rule as the preview, so the saved result matches
                        // the water preview's setting.
                        DistanceFilterGroup waterFilter = new DistanceFilterGroup(intensityValue);
                        gpuImageView.updateSaveFilter(waterFilter);
                        break;
                    case ARTISTIC_PAINT_OIL:
                        GPUImageKuwaharaFilter kuwaharaFilter = new GPUImageKuwaharaFilter();
                        // Same radius formula as the oil preview; intensity 0.5 gives radius 3.
                        kuwaharaFilter.setRadius((int) (intensityValue * 4.0f + 1.0f));
                        gpuImageView.updateSaveFilter(kuwaharaFilter);
                        break;
                    case ARTISTIC_PAINT_CARTOON:
                        SubtractSketchFilterGroup cartoonFilter = new SubtractSketchFilterGroup(intensityValue);
                        gpuImageView.updateSaveFilter(cartoonFilter);
                        break;
                }
            } else if (selectedPage == FilterType.charcoal) {
                CartoonShadeFilter charcoalFilter = new CartoonShadeFilter();
                charcoalFilter.setNoOfShade(charcoalLevels);
                charcoalFilter.setThreshold(shadeValue);
                if (reverseShade)
                    charcoalFilter.setGrayMultiplier(0.8f / ((float) charcoalLevels - 1.0f));
                else
                    charcoalFilter.setGrayMultiplier(1.0f / ((float) charcoalLevels - 1.0f));
                updateHsvColor();
                charcoalFilter.setMixColor(rgbColor);
                gpuImageView.updateSaveFilter(charcoalFilter);
            }
        }

        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Order matters: the views must exist before loadPageType fills them and applies the default
     * effect.
     */
    @Override
    public View getPopulatedView() {
        initViews();
        loadPageType(selectedPage);
        onPageShown();
        AnalyticsTracker.getInstance().logItemWithType(activity.getResources().getString(R.string.ga_action_tools_photo),
                activity.getResources().getString(R.string.ga_instant_artistic),
                activity.getResources().getString(R.string.ga_photo_editor));
        return contentView;
    }

    @Override
    public String getScreenName() {
        return activity.getResources().getString(R.string.ga_instant_artistic);
    }

    /**
     * Puts back the last preview filter, if any, when the tool opens again.
     */
    @Override
    public void onToolOpened() {
        if (currentFilter != null && gpuImageView != null) {
            gpuImageView.setFilter(currentFilter);
        }
    }

    /**
     * Handles list item taps whose tag is a Filters.Filter; other tags are ignored. It switches
     * the effect or opens its panel like onFilterUpdated, but leaves selectedPage unchanged and
     * has no force-reload path.
     */
    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        if (obj instanceof Filters.Filter) {
            Filters.Filter filter = (Filters.Filter) obj;

            if (filter.getFilterType() != selectedType) {
                selectedType = filter.getFilterType();
                applyCurrentType();
                filterListView.notifyDataChanged();
                AnalyticsTracker.getInstance().logItemWithType(activity.getResources().getString(R.string.ga_photo_editor),
                        activity.getResources().getString(R.string.ga_instant_filter),
                        activity.getResources().getString(R.string.ga_photo_editor));
            } else {
                showFilterPanel(filter);
            }
        }
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    @Override
    public void onRestore() {
        // The superclass restore runs before the tutorial for this tool opens.
        super.onRestore();

        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.ARTISTIC);
    }

    /**
     * Inner class so its click handler can update selectedIndex and reach filterList and the
     * adapter of the enclosing page.
     */
    public class FilterItemViewHolder extends RecyclerView.ViewHolder {
        ArtisticFilterItemBinding binding;

        public FilterItemViewHolder(ArtisticFilterItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the position stored in bindViewHolder, unboxed back to an int.
                    int index = (int) v.getTag();
                    selectedIndex = index;
                    selectFilter(filterList.get(selectedIndex));
                    // A full refresh rebinds both the previously and newly selected rows so that
                    // their highlight states change.
                    filterWheelAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
