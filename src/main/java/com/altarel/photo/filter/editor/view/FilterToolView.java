/*
 * Offers a horizontal strip of look filters for a photo and previews the chosen one on a
 * GPUImageView. setBitmap and setGPUImageView must both run before getPopulatedView. setBitmap
 * prepares a preview copy, an RGB OpenCV matrix of the size-limited copy and empty output bitmaps.
 * getPopulatedView inflates the list, starts a background smoothing pass and attaches the adapter.
 * When smoothing ends, the smoothed image is shown at full size and, if an end callback is set,
 * the selection resets to SELFIE_VIVID. A tap on an item changes selectedFilterType, rebuilds the
 * GPU filter through buildFilter and refreshes the list, and buildFilter also makes the thumbnail
 * filters from a 60dp copy of the source.
 */
package com.altarel.photo.filter.editor.view;

import app.adapter.CountedAdapter;

import app.analytics.AnalyticsTracker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.EndCallback;
import app.callback.ViewHolderAdapter;

import com.lightx.jni.SmoothAndSharpFilter;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.customfilter.BnwFilter;
import com.altarel.photo.filter.editor.customfilter.GlowFilter;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.FilterThumbnailCache;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;

import app.gpu.effect.MorningFilter;
import effect.NostalgiaFilter;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Instant Selfie tool component for quick portrait filter application
 * Features: Applies pre-configured selfie filters to images
 */
public class FilterToolView extends BaseToolView2
        implements ViewHolderAdapter<FilterViewHolder>, FilterListView.FilterListListener {

    /**
     * Optional. When it is set, the smoothing pass ends by calling onEnd on the main thread and
     * reapplying SELFIE_VIVID.
     */
    protected EndCallback touchListener;
    private CountedAdapter filterAdapter;
    /**
     * Three-channel copy of the size-limited bitmap. It is the smoothing source and also the size
     * and type template for the output matrix.
     */
    private Mat rgbMat;
    private FilterThumbnailCache thumbnailGenerator;
    private Filters filterList;
    private FilterListView filterWheelView;
    private FilterCreater.FilterType selectedFilterType = FilterCreater.FilterType.SELFIE_VIVID;
    /**
     * Set to 3 in setBitmap and passed to the smoothing filter's apply.
     */
    private int smoothLevel;
    private SmoothAndSharpFilter smoothFilter;
    private GPUImageFilter currentFilter;
    private GPUImageView gpuImageView;
    private RecyclerView filterRecycler;
    /**
     * sourceBitmap is the full image and previewBitmap the copy that thumbnails render from.
     * processedBitmap has the limited size and receives the smoothed pixels. filteredBitmap is the
     * smoothed result scaled back to the source size and shown in the GPU view.
     */
    private Bitmap sourceBitmap;
    private Bitmap previewBitmap;
    private Bitmap processedBitmap;
    private Bitmap filteredBitmap;

    public FilterToolView(Context context, ToolFragment toolFragment) {
        super(context, toolFragment);
    }

    /**
     * Smoothing runs on the executor. A loading dialog is shown first and dismissed once the new
     * image is set.
     */
    private void applySmoothFilterAsync() {
        activity.showDefaultLoadingDialog(false);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Mat matWithSelectedFrequency = new Mat();
                // The output matrix copies rgbMat's rows, columns and type, so it has the same
                // three-channel layout as the source.
                matWithSelectedFrequency.create(FilterToolView.this.rgbMat.rows(), FilterToolView.this.rgbMat.cols(), FilterToolView.this.rgbMat.type());
                FilterToolView.this.smoothFilter.apply(matWithSelectedFrequency, FilterToolView.this.smoothLevel);
                Mat matRGBA = new Mat();
                // Alpha is added back before the pixels go into processedBitmap. Both
                // processedBitmap and this matrix come from the limited copy, so their sizes
                // match, as matToBitmap requires.
                matRGBA.create(matWithSelectedFrequency.rows(), matWithSelectedFrequency.cols(), CvType.CV_8UC4);
                Imgproc.cvtColor(matWithSelectedFrequency, matRGBA, Imgproc.COLOR_RGB2RGBA);
                Utils.matToBitmap(matRGBA, FilterToolView.this.processedBitmap);
                // Scaled back to the source dimensions, replacing the blank bitmap made in
                // setBitmap.
                FilterToolView.this.filteredBitmap = Bitmap.createScaledBitmap(FilterToolView.this.processedBitmap, FilterToolView.this.sourceBitmap.getWidth(), FilterToolView.this.sourceBitmap.getHeight(), true);
                FilterToolView.this.gpuImageView.resetImage(FilterToolView.this.filteredBitmap);
                FilterToolView.this.activity.dismissLoadingDialog();
                EndCallback endCallback = FilterToolView.this.touchListener;
                if (endCallback != null) {
                    // The reset to SELFIE_VIVID and the filter rebuild are posted to mainHandler,
                    // so they run on the main thread after the new image has been set.
                    FilterToolView.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            FilterToolView.this.touchListener.onEnd();
                            FilterToolView.this.selectedFilterType = FilterCreater.FilterType.SELFIE_VIVID;
                            FilterToolView.this.applySelectedFilter(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * The flag does not change the result: the full-size filter for the current type is built
     * either way and set on the GPU view.
     */
    private void applySelectedFilter(boolean z) {
        if (z) {
            this.currentFilter = buildFilter(this.selectedFilterType, false);
            this.gpuImageView.setFilter(this.currentFilter);
            return;
        }
        this.currentFilter = buildFilter(this.selectedFilterType, false);
        this.gpuImageView.setFilter(this.currentFilter);
    }

    private void setupFilterAdapter() {
        // The cache and adapter are created once. A later call keeps the item count taken from
        // filterList the first time and sets the same adapter on the newly inflated list.
        if (this.thumbnailGenerator == null) {
            this.thumbnailGenerator = new FilterThumbnailCache();
            this.thumbnailGenerator.initCache();
        }
        if (this.filterAdapter == null) {
            this.filterAdapter = new CountedAdapter();
            // The item count is fixed to the filter list's size at this point. Binding goes to
            // filterWheelView first, and the selection marks and thumbnail are added on top of it.
            this.filterAdapter.setData(this.filterList.getItems().size(), new ViewHolderAdapter<FilterViewHolder>() {
                @Override
                public FilterViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    View v = FilterToolView.this.inflater.inflate(R.layout.view_mini_filter_brush, parent, false);
                    return new FilterViewHolder(FilterToolView.this.activity, v);
                }

                @Override
                public void bindViewHolder(int i, FilterViewHolder holder) {
                    FilterToolView.this.filterWheelView.bindViewHolder(i, holder);
                    final Filters.Filter filter = (Filters.Filter) holder.itemView.getTag();
                    if (filter != null) {
                        // Both the title and the background overlay mark the selected item,
                        // compared by filter type.
                        holder.itemView.findViewById(R.id.titleFilter).setSelected(filter.getFilterType() == FilterToolView.this.selectedFilterType);
                        holder.itemView.findViewById(R.id.viewBgTransparent).setSelected(filter.getFilterType() == FilterToolView.this.selectedFilterType);
                    }
                    holder.itemView.findViewById(R.id.imgSlider).setVisibility(View.GONE);
                    // Items with index -1 get a thumbnail rendered through the cache, and any
                    // other index is used as a drawable resource id.
                    if (filter == null || filter.getIndex() == -1) {
                        FilterToolView.this.thumbnailGenerator.loadThumbnail(filter, new FilterThumbnailCache.ThumbnailCallback() {
                            @Override
                            public void onThumbnailReady(FilterCreater.FilterType filterType, Bitmap bitmap) {
                                // The holder may have been recycled for another filter while the
                                // thumbnail was made, so the bitmap is shown only if the holder's
                                // current tag has the same type.
                                if (filterType == ((Filters.Filter) holder.itemView.getTag()).getFilterType()) {
                                    holder.imageView.setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public Bitmap createThumbnail() {
                                GPUImage gpuImage = new GPUImage(FilterToolView.this.activity);
                                gpuImage.setImage(FilterToolView.this.previewBitmap);
                                gpuImage.setFilter(FilterToolView.this.generateThumbnail(filter.getFilterType()));
                                Bitmap bit = null;
                                try {
                                    bit = gpuImage.getBitmapWithFilterApplied();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return bit;
                            }
                        });
                    } else {
                        holder.imageView.setImageDrawable(ContextCompat.getDrawable(FilterToolView.this.activity, filter.getIndex()));
                    }
                    // Acts only when a different type is tapped. After reapplying the filter it
                    // refreshes both the wheel and this adapter so the selection marks move, and
                    // it logs an analytics event.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Object tag = v.getTag();
                            if (tag instanceof Filters.Filter) {
                                Filters.Filter filter = (Filters.Filter) tag;
                                if (filter.getFilterType() != FilterToolView.this.selectedFilterType) {
                                    FilterToolView.this.selectedFilterType = filter.getFilterType();
                                    FilterToolView.this.applySelectedFilter(true);
                                    FilterToolView.this.filterWheelView.notifyDataChanged();
                                    AnalyticsTracker.getInstance().logItemWithType(FilterToolView.this.activity.getResources().getString(R.string.ga_action_tools_photo), FilterToolView.this.activity.getResources().getString(R.string.ga_instant_selfie), FilterToolView.this.activity.getResources().getString(R.string.ga_photo_editor));
                                    FilterToolView.this.filterAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }

                @Override
                public int getItemViewType(int i) {
                    return 0;
                }
            });
        }
        this.filterRecycler.setAdapter(this.filterAdapter);
    }

    private void setupViews() {
        // A fresh layout is inflated on every call, so the recycler, filter list and wheel are all
        // replaced each time getPopulatedView runs.
        this.contentView = this.inflater.inflate(R.layout.view_wheel_filter, (ViewGroup) null, false);
        this.filterRecycler = (RecyclerView) this.contentView.findViewById(R.id.tools);
        this.filterRecycler.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        // Clears this tool's own children. The inflated layout is not added here; it is returned
        // as contentView.
        removeAllViews();
        this.filterList = FilterCatalog.getSelfieLookFilters(this.activity);
        this.filterWheelView = new FilterListView(this.activity, this.fragment);
        this.filterWheelView.setFilterList(this.filterList);
        this.filterWheelView.setOnClickListener(this);
        this.filterWheelView.setIAddListItemView(this);
        this.filterWheelView.setHandleSeekBarVisibility(false);
        // This tool supplies the item views and thumbnail filters to the wheel and passes on the
        // GPU view, which must already be set.
        this.filterWheelView.setThumbGenerationLogic(this);
        this.filterWheelView.setGPUImageView(this.gpuImageView);
        // Smoothing starts before the adapter is attached and finishes later on the executor. It
        // needs setBitmap to have filled rgbMat and the bitmaps.
        applySmoothFilterAsync();
        setupFilterAdapter();
    }

    /**
     * Binding for the ViewHolderAdapter role. An item with no tag, or with the selected type, gets
     * the accent background, and the others get a transparent one.
     */
    @Override
    public void bindViewHolder(int i, FilterViewHolder holder) {
        this.filterWheelView.bindViewHolder(i, holder);
        Filters.Filter filter = ((Filters.Filter) holder.itemView.getTag());
        if (filter == null || filter.getFilterType() == this.selectedFilterType) {
            holder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(R.color.colorAccent));
        } else {
            holder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        holder.itemView.findViewById(R.id.imgSlider).setVisibility(View.GONE);
    }

    /**
     * Thumbnail filters are built from a 60dp copy of the source, and for SELFIE_GLOW they are a
     * plain pass-through filter.
     */
    @Override
    public GPUImageFilter generateThumbnail(FilterCreater.FilterType filterType) {
        return buildFilter(filterType, true);
    }

    @Override
    public View getPopulatedView() {
        setupViews();
        return this.contentView;
    }

    /**
     * Shows the smoothed image again and reapplies the current selection. Before smoothing
     * finishes, filteredBitmap is still the blank bitmap from setBitmap.
     */
    @Override
    public void onToolOpened() {
        this.gpuImageView.resetImage(this.filteredBitmap);
        applySelectedFilter(true);
    }

    /**
     * Same selection logic as the adapter's item listener, reached from views whose click listener
     * is this tool, such as the items from createViewHolder. Unlike that listener, it does not
     * notify filterAdapter.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        Object tag = view.getTag();
        if (tag instanceof Filters.Filter) {
            Filters.Filter filterItem = (Filters.Filter) tag;
            if (filterItem.getFilterType() != this.selectedFilterType) {
                this.selectedFilterType = filterItem.getFilterType();
                applySelectedFilter(true);
                this.filterWheelView.notifyDataChanged();
                AnalyticsTracker.getInstance().logItemWithType(this.activity.getResources().getString(R.string.ga_action_tools_photo), this.activity.getResources().getString(R.string.ga_instant_selfie), this.activity.getResources().getString(R.string.ga_photo_editor));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        this.previewBitmap = BitmapHelper.scaleToDefaultSize(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        this.smoothLevel = 3;
        // Starts blank at the source size and is replaced when smoothing finishes.
        this.filteredBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), com.altarel.photo.filter.editor.util.Utils.getBitmapConfig(this.sourceBitmap));
        Bitmap scaledBitmap = BitmapHelper.limitToMegapixel(bitmap);
        // Sized like the limited copy so the smoothed matrix can later be written into it
        // directly.
        this.processedBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), com.altarel.photo.filter.editor.util.Utils.getBitmapConfig(scaledBitmap));
        this.smoothFilter = new SmoothAndSharpFilter();
        Mat matRGB = new Mat();
        // bitmapToMat gives four channels; COLOR_RGBA2RGB drops alpha so rgbMat has three.
        Utils.bitmapToMat(scaledBitmap, matRGB);
        this.rgbMat = new Mat();
        Imgproc.cvtColor(matRGB, this.rgbMat, Imgproc.COLOR_RGBA2RGB);
        // The four-channel matrix is released right away, and only the three-channel rgbMat is
        // kept as the smoothing source.
        matRGB.release();
        this.smoothFilter.setSource(this.rgbMat);
    }

    public void setFirstTouchListener(EndCallback callback) {
        this.touchListener = callback;
    }

    @Override
    public void setGPUImageView(GPUImageView view) {
        this.gpuImageView = view;
    }

    /**
     * Builds a new full-size filter for the current selection rather than reusing currentFilter,
     * and hands it to the GPU view's save path.
     */
    public void applySaveFilter() {
        GPUImageFilter filter = buildFilter(this.selectedFilterType, false);
        this.gpuImageView.updateSaveFilter(filter);
    }

    /**
     * Item views click back to this tool's onClick, which reads the Filters.Filter tag the item
     * carries.
     */
    @Override
    public FilterViewHolder createViewHolder(final ViewGroup parent, final int index) {
        final View v = this.inflater.inflate(R.layout.view_mini_filter_brush, parent, false);
        v.setOnClickListener(this);
        return new FilterViewHolder(this.activity, v);
    }

    /**
     * A single view type is used for every item.
     */
    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    /**
     * Maps a filter type to a newly built GPUImage filter. With isThumbnail the source is first
     * scaled to a 60x60 dp square, and only MorningFilter and NostalgiaFilter receive that bitmap.
     */
    public GPUImageFilter buildFilter(final FilterCreater.FilterType filterType, final boolean isThumbnail) {
        final Bitmap bitmap = isThumbnail
                ? Bitmap.createScaledBitmap(this.sourceBitmap, com.altarel.photo.filter.editor.util.Utils.dpToPixelsWithContext(this.activity, 60), com.altarel.photo.filter.editor.util.Utils.dpToPixelsWithContext(this.activity, 60), true)
                : this.sourceBitmap;
        GPUImageFilter filter = null;
        switch (filterType) {
            case SELFIE_VIVID:
                GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup();
                gpuImageFilterGroup.enableRescale();
                GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
                // Group members run in the order they were added, here contrast 1.2 and then
                // saturation 1.15.
                contrastFilter.setContrast(1.2f);
                GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
                saturationFilter.setSaturation(1.15f);
                GPUImageLevelsFilter levelsFilter = new GPUImageLevelsFilter();
                levelsFilter.setMin(0.0f, 1.1f, 1.0f);
                gpuImageFilterGroup.addFilter(contrastFilter);
                gpuImageFilterGroup.addFilter(saturationFilter);
                filter = gpuImageFilterGroup;
                break;
            case SELFIE_LIGHT:
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                // The arguments are the input black point, the midtone value and the input white
                // point. A white point of 0.9 maps input 0.9 to full brightness.
                levels.setMin(0.0f, 1.2f, 0.9f);
                filter = levels;
                break;
            case SELFIE_GLOW:
                // The thumbnail uses a plain GPUImageFilter, so the glow item shows the image
                // without a glow.
                filter = (GPUImageFilter) (isThumbnail ? new GPUImageFilter() : new GlowFilter(GlowFilter.Mode.GLAMOUR, 0.4f));
                break;
            case SELFIE_CREMA:
                GPUImageFilterGroup cremaGroup = new MorningFilter(bitmap);
                cremaGroup.enableRescale();
                filter = cremaGroup;
                break;
            case SELFIE_VINCI:
                GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
                // Curve points are (input, output) pairs in 0..1. Blue is lifted to 0.15 at the
                // bottom and capped at 0.85 at the top. The red and composite curves dip below the
                // diagonal near 0.2 and rise above it near 0.65.
                curve.setBlueControlPoints(new PointF[]{new PointF(0.0f, 0.15f), new PointF(1.0f, 0.85f)});
                curve.setRedControlPoints(new PointF[]{new PointF(0.0f, 0.0f), new PointF(0.2f, 0.1f), new PointF(0.65f, 0.75f),
                        new PointF(1.0f, 1.0f)});
                curve.setRgbCompositeControlPoints(new PointF[]{new PointF(0.0f, 0.0f), new PointF(0.2f, 0.15f),
                        new PointF(0.65f, 0.7f), new PointF(1.0f, 1.0f)});
                filter = curve;
                break;
            case SELFIE_NOSTALGIA:
                GPUImageFilterGroup nostalgiaGroup = new NostalgiaFilter(bitmap);
                nostalgiaGroup.enableRescale();
                filter = nostalgiaGroup;
                break;
            case SELFIE_CLASSIC:
                GPUImageFilterGroup classicGroup = new BnwFilter(BnwFilter.Mode.MARS);
                classicGroup.enableRescale();
                filter = classicGroup;
                break;
            case SELFIE_DARK:
                GPUImageFilterGroup darkGroup = new GPUImageFilterGroup();
                darkGroup.enableRescale();
                GPUImageLevelsFilter darkLevels = new GPUImageLevelsFilter();
                darkLevels.setMin(0.0f, 0.8f, 1.0f);
                GPUImageHighlightShadowFilter shadowFilter = new GPUImageHighlightShadowFilter();
                shadowFilter.setHighlights(0.75f);
                darkGroup.addFilter(darkLevels);
                darkGroup.addFilter(shadowFilter);
                filter = darkGroup;
                break;
            case SELFIE_SUNLIT:
                GPUImageFilterGroup sunGroup = new GPUImageFilterGroup();
                sunGroup.enableRescale();
                GPUImageWhiteBalanceFilter temp = new GPUImageWhiteBalanceFilter();
                // Same structure as SELFIE_AZURE below, which uses a temperature of 4300 and a
                // middle levels value of 0.8 instead of 6400 and 1.2.
                temp.setTemperature(6400.0f);
                GPUImageLevelsFilter sunLevels = new GPUImageLevelsFilter();
                sunLevels.setMin(0.0f, 1.2f, 1.0f);
                sunGroup.addFilter(temp);
                sunGroup.addFilter(sunLevels);
                filter = sunGroup;
                break;
            case SELFIE_AZURE:
                GPUImageFilterGroup azureGroup = new GPUImageFilterGroup();
                azureGroup.enableRescale();
                GPUImageWhiteBalanceFilter azureTemp = new GPUImageWhiteBalanceFilter();
                azureTemp.setTemperature(4300.0f);
                GPUImageLevelsFilter azureLevels = new GPUImageLevelsFilter();
                azureLevels.setMin(0.0f, 0.8f, 1.0f);
                azureGroup.addFilter(azureTemp);
                azureGroup.addFilter(azureLevels);
                filter = azureGroup;
                break;
            case SELFIE_NATURE:
                GPUImageLevelsFilter natureLevels = new GPUImageLevelsFilter();
                // Only the red and green middle values change, so blue keeps its default levels.
                // SELFIE_PEACH does the same with green and blue.
                natureLevels.setRedMin(0.0f, 0.85f, 1.0f);
                natureLevels.setGreenMin(0.0f, 1.15f, 1.0f);
                filter = natureLevels;
                break;
            case SELFIE_PEACH:
                GPUImageLevelsFilter peachLevels = new GPUImageLevelsFilter();
                peachLevels.setGreenMin(0.0f, 0.85f, 1.0f);
                peachLevels.setBlueMin(0.0f, 1.15f, 1.0f);
                filter = peachLevels;
                break;
        }
        // null when the type matched none of the cases.
        return filter;
    }
}
