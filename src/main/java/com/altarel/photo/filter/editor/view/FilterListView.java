/*
 * Shows a horizontal strip of filter previews inside an editor tool panel and applies the tapped
 * filter to a shared GPUImageView. Callers set the filter list, and optionally a row provider and
 * thumbnail logic, before createFilterView or createFilterViewWithProgress. Those methods scale
 * the source image to a thumbnail and build the adapter. Each row is bound either to a bundled
 * drawable or to a preview that FilterThumbnailCache renders from that thumbnail. A tap records
 * the selected type and passes the new filter through updateFilter, which wraps it for seek bar
 * adjustment and requires setGPUImageView to have been called first.
 */
package com.altarel.photo.filter.editor.view;

import app.adapter.CountedAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ViewHolderAdapter;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.blend.BlendLayerManager;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.AdjustTool;
import com.altarel.photo.filter.editor.managers.AdjustTool.SharpnessWrapper;
import com.altarel.photo.filter.editor.managers.FilterThumbnailCache;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.util.FilterCreater;

import app.layer.Layer;

import java.util.Objects;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Acts as the row creator and binder for CountedAdapter unless another ViewHolderAdapter is
 * supplied. It is also a seek bar listener that forwards progress to the current filter's
 * adjustment handle.
 */
public class FilterListView extends BaseToolView2 implements ViewHolderAdapter<FilterViewHolder>,
        SeekBar.OnSeekBarChangeListener{
    private RecyclerView recyclerView;
    private final TextView titleView;
    private View rootView;
    private LayoutInflater layoutInflater;
    private GPUImageFilter filter;
    private Context context;
    private Bitmap thumbnailBitmap;
    private Filters filters;
    private CountedAdapter adapter;
    private FilterCreater.FilterType selectedFilterType;
    private SeekBar seekBar;
    /**
     * When false, updateFilter leaves the seek bar's visibility alone.
     */
    private boolean handleSeekBarVisible = true;
    /**
     * Optional replacement row provider; when set, setupRecyclerView gives it to the adapter
     * instead of this view.
     */
    private ViewHolderAdapter addListItemView;
    private FilterThumbnailCache thumbnailManager;
    private int thumbSize;
    /**
     * Type of the filter now on the GPUImageView; updateFilter compares against it so the same
     * type is not applied twice.
     */
    private FilterCreater.FilterType currentFilterType;
    /**
     * Null until the first updateFilter, so progress changes before then only request a redraw.
     */
    private SharpnessWrapper blendHandle;
    private GPUImageView gpuImageView;
    private ThumbGenerationLogic thumbGenerationLogic;
    public FilterListView(Context context, ToolFragment toolFragment) {
        this(context, toolFragment,null);
    }

    public FilterListView(Context context, ToolFragment toolFragment, AttributeSet attrs) {
        this(context, toolFragment,attrs, 0);
    }

    /**
     * Takes the seek bar from the owning fragment, which must be an EditorFragment or the casts
     * throw ClassCastException. The thumbnail cache is initialised here, before any row can be
     * bound.
     */
    public FilterListView(Context context, ToolFragment toolFragment, AttributeSet attrs, int defStyle) {
        super(context, toolFragment,attrs, defStyle);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(R.layout.tool_gpu_filter, this);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        titleView = rootView.findViewById(R.id.title);
        titleView.setOnClickListener(this);
        seekBar = ((EditorFragment) fragment).getSeekBar();
        ((EditorFragment) fragment).setSeekbarContainerVisible(true);
        thumbSize = getResources().getDimensionPixelSize(R.dimen.filter_thumb_size);
        thumbnailManager = new FilterThumbnailCache();
        thumbnailManager.initCache();
    }

    /**
     * Creates a fresh adapter sized to the current filter count, so it sees whatever list
     * setFilterList last stored.
     */
    private void setupRecyclerView() {
        adapter = new CountedAdapter();
        if(addListItemView == null) {
            adapter.setData(filters.getItems().size(), this);
        } else {
            adapter.setData(filters.getItems().size(),addListItemView);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        recyclerView.setAdapter(adapter);
    }
    private void setThumbnail(ImageView imageView, Bitmap bitmap){
        imageView.setImageBitmap(bitmap);
    }

    public FilterCreater.FilterType getSelectedFilterType(){
        return selectedFilterType;
    }

    @Override
    public FilterViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.view_mini_filter,parent,false);
        v.setOnClickListener(onFilterClickListener);
        return new FilterViewHolder(context,v);
    }

    @Override
    public View getPopulatedView() {
        return null;
    }

    public View createFilterView(Bitmap image) {
        return createFilterViewWithProgress(image, null);
    }

    /**
     * Scales the source image to thumbSize wide while keeping its aspect ratio. For example, a
     * 4000x2000 image gives a ratio of 2.0, so a thumbSize of 120 yields a 120x60 thumbnail.
     */
    public View createFilterViewWithProgress(Bitmap image, Layer layer) {
        Objects.requireNonNull(filters,"Filters can not be empty");
        float aspectRatio = (float) image.getWidth() / (float) image.getHeight();
        int thumbHeight = (int) (thumbSize / aspectRatio);
        thumbnailBitmap = ThumbnailUtils.extractThumbnail(image, thumbSize, thumbHeight);
        // Only when a layer is given, the seek bar starts at that layer's opacity and its listener
        // is replaced. Drags then set the layer's opacity through BlendLayerManager, bracketed by
        // captureOption and commitCapturedOption.
        if(seekBar != null && layer != null ){
            seekBar.setProgress((int) layer.getOpacity());
            ((EditorFragment) fragment).getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    BlendLayerManager.getInstance().setLayerOpacity(layer,progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    BlendLayerManager.getInstance().captureOption(FilterCreater.OptionType.OPACITY);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    BlendLayerManager.getInstance().commitCapturedOption(FilterCreater.OptionType.OPACITY);
                }
            });

        }
        // Runs last so that rows bound by the new adapter render from the thumbnailBitmap
        // extracted above.
        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(blendHandle != null){
            blendHandle.adjust(progress);
        }
        if(gpuImageView != null){
            gpuImageView.requestRender();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void bindViewHolder(int index, FilterViewHolder viewHolder) {
        Filters.Filter filter = filters.getItems().get(index);
        if (!TextUtils.isEmpty(filter.getName())) {
            viewHolder.titleView.setText(filter.getName());
            viewHolder.titleView.setVisibility(VISIBLE);
        } else {
            viewHolder.titleView.setVisibility(GONE);
        }
        viewHolder.itemView.setTag(filter);
        try {
            if (filter.getFilterType() != selectedFilterType) {
                viewHolder.alphaView.setVisibility(View.GONE);
            } else {
                viewHolder.alphaView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
        // A value of -1 means the preview is rendered through the cache; any other value is used
        // directly as a drawable resource id.
        if (filter.getIndex() != -1) {
            android.graphics.drawable.Drawable drawable = ContextCompat.getDrawable(context, filter.getIndex());
            viewHolder.imageView.setImageDrawable(drawable);
        } else {
            thumbnailManager.loadThumbnail(filter, new FilterThumbnailCache.ThumbnailCallback() {
                @Override
                public Bitmap createThumbnail() {
                    GPUImage gpuImage = new GPUImage(context);
                    gpuImage.setImage(thumbnailBitmap);
                    // A supplied ThumbGenerationLogic chooses the preview filter; otherwise the
                    // same AdjustTool factory used by applyFilter builds it.
                    gpuImage.setFilter(
                            thumbGenerationLogic != null ?
                            thumbGenerationLogic.generateThumbnail(filter.getFilterType()) :
                            AdjustTool.createFilter(context, filter.getFilterType()));
                    Bitmap retBitmap = null;
                    try {
                        // If rendering throws, null is handed back to the cache instead of a
                        // bitmap.
                        retBitmap = gpuImage.getBitmapWithFilterApplied();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return retBitmap;
                }

                @Override
                public void onThumbnailReady(FilterCreater.FilterType filterType, Bitmap bitmap) {
                    // The holder may have been rebound to another filter meanwhile
                    if (filterType == ((Filters.Filter) viewHolder.itemView.getTag()).getFilterType()) {
                        setThumbnail(viewHolder.imageView, bitmap);
                    }
                }
            });
        }
    }

    /**
     * Needs setGPUImageView first, because gpuImageView is used both here and inside updateFilter.
     */
    public void applyFilter(Filters.Filter filter) {
        updateFilter(AdjustTool.createFilter(context, filter.getFilterType()), filter.getFilterType());
        gpuImageView.requestRender();
    }

    public void setFilterList(Filters filters) {
        this.filters = filters;
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public void setHandleSeekBarVisibility(boolean visibility) {
        this.handleSeekBarVisible = visibility;
        if(!visibility) {
            ((EditorFragment) fragment).setSeekbarContainerVisible(false);
        }
    }

    public void setIAddListItemView(ViewHolderAdapter addListItemView) {
        this.addListItemView = addListItemView;
    }

    /**
     * Replaces any listener the seek bar already has, including one that
     * createFilterViewWithProgress installed for a layer.
     */
    public void setOnSeekBarChangedListener(SeekBar.OnSeekBarChangeListener onSeekBarChangedListener) {
        if(seekBar != null){
            seekBar.setOnSeekBarChangeListener(onSeekBarChangedListener);
        }
    }
    public void setOnThumbGenerationListener(FilterThumbnailCache.ThumbnailCallback callback){
    }

    public void setSeekBarProgress(int progress) {
        if(seekBar != null){
            seekBar.setProgress(progress);
        }
    }

    /**
     * A null filter is ignored and the previous selection stays; otherwise all rows are rebound so
     * the marker moves.
     */
    public void setSelectedFilter(Filters.Filter filter) {
        if (filter == null) {
            return;
        }
        this.selectedFilterType = filter.getFilterType();
        notifyDataChanged();
    }

    /**
     * Unlike setSelectedFilter, this stores null as given, which leaves no row marked.
     */
    public void setSelectedFilterType(FilterCreater.FilterType filterType){
        this.selectedFilterType = filterType;
        notifyDataChanged();
    }

    public void setThumbGenerationLogic(ThumbGenerationLogic thumbGenerationLogic){
        this.thumbGenerationLogic = thumbGenerationLogic;
    }

    /**
     * Showing the title hides the fragment's seek bar container, and hiding it shows the container
     * again. The tinted background applies only while the title is visible.
     */
    public void setTitleVisible(boolean visibility) {
        titleView.setVisibility(visibility ? VISIBLE : GONE);
        titleView.setBackgroundColor(
                visibility ? getResources().getColor(R.color.app_default_85) : Color.TRANSPARENT);
        ((EditorFragment) fragment).setSeekbarContainerVisible(!visibility);
    }

    /**
     * Swaps the filter only when none is set yet, or when a non-null filter of a different type
     * arrives. Tapping the row already applied is therefore a no-op that keeps the existing
     * wrapper and its adjustment. Tapping another row builds a new SharpnessWrapper, and the seek
     * bar is shown only if that wrapper reports support.
     */
    public void updateFilter(GPUImageFilter filter, FilterCreater.FilterType filterType) {
        if (this.filter == null ||
                (filter != null && currentFilterType != filterType)) {
            this.filter = filter;
            currentFilterType = filterType;
            gpuImageView.setFilter(filter);
            blendHandle = new SharpnessWrapper(this.filter);
            if (handleSeekBarVisible) {
                seekBar.setVisibility(blendHandle.isSupported() ?
                        View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Reads the Filter that bindViewHolder stored as the row's tag, records it as selected and
     * applies it. It then rebinds the rows so the selection marker follows.
     */
    private OnClickListener onFilterClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Filters.Filter filter = (Filters.Filter)v.getTag();
            selectedFilterType = filter.getFilterType();
            applyFilter(filter);
            notifyDataChanged();
        }
    };
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Supplies the filter used to render a type's preview, so previews can differ from the filter
     * that applyFilter puts on the image.
     */
    public interface ThumbGenerationLogic {
        GPUImageFilter generateThumbnail(FilterCreater.FilterType filterType);
    }

    /** A tool view that lists filters; it renders the thumbnail of each filter type. */
    public interface FilterListListener extends ThumbGenerationLogic {
    }
}
