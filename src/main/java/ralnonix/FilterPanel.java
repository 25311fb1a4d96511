/*
 * Builds a horizontal strip of filter choices for the layer currently selected in the template
 * editor, each row showing a preview of that layer with the filter applied. createView reads the
 * selected layer, prepares a shared source bitmap and wires a CountedAdapter whose binder fills
 * rows from OptionFactory's filter list. A preview comes from the thumbnails map when present;
 * otherwise a ThumbnailLoader renders it on the single-thread executor and posts it back through
 * handler, which also caches it. A row click stores the chosen type on the layer, notifies the
 * editor and rebinds every row so the highlight moves.
 */
package ralnonix;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.ViewHolderAdapter;
import app.databinding.FilterMenuBinding;
import app.databinding.TemplateFilterBinding;
import app.editor.options2.FilterOption;
import app.editor.options2.OptionFactory;
import app.filter.layers.LayerBase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.MultiTransformation;
import app.manager.TemplateEditor;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class FilterPanel implements View.OnClickListener
{
    private final Context context;
    private FilterMenuBinding binding;
    private List<FilterOption> filters;
    private LayerBase layer;
    private FilterCreater.OptionType selectedType;
    private CountedAdapter adapter;
    private ExecutorService executor;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the panel; ThumbnailLoader relies on it to get back to that thread.
     */
    Handler handler;
    /**
     * Set in createView and read on the executor thread by ThumbnailLoader as the input of every
     * render.
     */
    Bitmap sourceBitmap;
    /**
     * Finished previews keyed by filter type; ThumbnailLoader writes to it only inside handler
     * posts, and binding reads it.
     */
    Map<FilterCreater.OptionType, Bitmap> thumbnails;

    public FilterPanel(Context context)
    {
        this.context = context;

        thumbnails = new HashMap<>();
        // One worker, so renders run one at a time in submission order.
        executor = ExecutorFactory.newSingleThreadExecutor();
        handler = new Handler();
    }

    /**
     * Package-private so ThumbnailLoader can call it after rendering; Glide center-crops the
     * bitmap, rounds its corners by the half horizontal margin dimension and cross-fades it in.
     */
    final void showThumbnail(ImageView imgOptions, Bitmap bitmap)
    {
        Glide.with(context)
                .load(bitmap)
                .apply(new RequestOptions()
                    .transform(new MultiTransformation<>(new CenterCrop(),new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half)))))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imgOptions);
    }

    /**
     * Each call queues a separate render, so binding the same uncached type again before its
     * result is cached queues it again.
     */
    private void loadThumbnail(ImageView imgOptions, FilterCreater.OptionType type)
    {
        executor.submit(new ThumbnailLoader(this, type, imgOptions));
    }

    /**
     * Must run before any bind or click. It sets the layer, selectedType and sourceBitmap that
     * the adapter, onClick and loaders read.
     */
    public View createView()
    {
        layer = (LayerBase) TemplateEditor.getInstance().getSelectedItem().get();
        selectedType = layer.getFilterType();
        sourceBitmap = BitmapHelper.resizeToPixels(layer.getBitmap(), 40000);
        // Warm and azure are seeded with the unfiltered source, so their rows show it directly and
        // never go through ThumbnailLoader.
        thumbnails.put(FilterCreater.OptionType.FILTER_WARM, sourceBitmap);
        thumbnails.put(FilterCreater.OptionType.FILTER_AZURE, sourceBitmap);

        binding = FilterMenuBinding.inflate(LayoutInflater.from(context));

        filters = OptionFactory.getFilterOptions();
        adapter = new CountedAdapter();
        // The row count is fixed at the list size here; rows index into filters by position.
        adapter.setData(filters.size(), new ViewHolderAdapter()
        {
            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType)
            {
                RecyclerView.ViewHolder vh = new FilterViewHolder(TemplateFilterBinding.inflate(LayoutInflater.from(context)));
                // The panel itself is the listener for every row; onClick finds the row's type
                // through the view tag set in bindViewHolder.
                vh.itemView.setOnClickListener(FilterPanel.this);

                return vh;
            }

            @Override
            public int getItemViewType(int position)
            {
                return 0;
            }

            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder holder)
            {
                FilterViewHolder vh = (FilterViewHolder) holder;
                FilterOption filter = filters.get(position);

                vh.binding.txtOptions.setText(filter.name);
                vh.binding.txtOptions.setBackground(null);

                // A cached preview is shown at once; a missing one starts an async render that
                // fills the cache when it finishes.
                if(thumbnails.get(filter.getType()) != null)
                {
                    showThumbnail(vh.binding.imgOptions, thumbnails.get(filter.getType()));
                }
                else
                {
                    loadThumbnail(vh.binding.imgOptions, filter.getType());
                }

                // The NONE option shows its own placeholder instead of an image, and the
                // placeholder is marked selected only when NONE is the current type.
                vh.binding.noneOption.setVisibility(filter.getType() == FilterCreater.OptionType.NONE ? View.VISIBLE : View.GONE);
                vh.binding.noneOption.setSelected(filter.getType() == FilterCreater.OptionType.NONE && filter.getType() == selectedType);
                vh.binding.imgOptions.setVisibility(filter.getType() == FilterCreater.OptionType.NONE ? View.INVISIBLE : View.VISIBLE);
                vh.binding.viewSelection.setVisibility(selectedType == filter.getType() ? View.GONE : View.GONE);
                vh.itemView.setSelected(filter.getType() == selectedType);

                // Both branches set background and font, because recycled holders keep the styling
                // of the row they showed before.
                if(filter.getType() == selectedType)
                {
                    vh.binding.txtOptions.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
                    FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, vh.binding.txtOptions);
                }
                else
                {
                    vh.binding.txtOptions.setBackgroundColor(context.getResources().getColor(R.color.color_bg_selected));
                    FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, vh.binding.txtOptions);
                }

                // Position 0 never shows the transparency overlay; later rows show it only when
                // their type is selected.
                if(position == 0)
                {
                    vh.binding.sliderBlur.setVisibility(View.GONE);
                    vh.binding.txtOptionsViewBg.setVisibility(View.GONE);
                    vh.binding.txtOptionsViewBg.setImageResource(R.drawable.rounded_corner_dark);
                    vh.binding.viewTransparency.setVisibility(View.GONE);
                }
                else
                {
                    vh.binding.sliderBlur.setVisibility(View.GONE);
                    vh.binding.viewTransparency.setVisibility(filter.getType() == selectedType ? View.VISIBLE : View.GONE);
                    vh.binding.txtOptionsViewBg.setImageResource(R.drawable.ic_bg_filter_gradient);
                    vh.binding.txtOptionsViewBg.setVisibility(View.GONE);
                }

                // Read back and cast in onClick, so it must hold an OptionType.
                vh.itemView.setTag(filter.type);
            }
        });

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        binding.recyclerView.setAdapter(adapter);

        return binding.getRoot();
    }

    @Override
    public void onClick(View view)
    {
		// Example: tapping the row tagged with type T makes T the selected type and writes it to
		// the layer; the rebind below then highlights T's row and clears the old one.
		selectedType = (FilterCreater.OptionType)view.getTag();
        layer.setFilterType(selectedType);
        TemplateEditor.getInstance().notifyChanged();
        // Rebinding reuses cached previews, so only types still missing from the cache are
        // rendered again.
        adapter.notifyDataSetChanged();
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder
    {
        private TemplateFilterBinding binding;

        public FilterViewHolder(TemplateFilterBinding binding)
        {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
