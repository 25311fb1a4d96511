/*
 * Runs the frame tool of a photo editor. It shows a horizontal panel with a store tile followed by
 * frame thumbnails, and lays the chosen frame bitmap over the photo in an edit view. A thumbnail
 * click or onStickersChanged calls loadSticker, which records the selection and calls
 * loadFrameBitmap. That method fetches the frame from a URL or a drawable resource and hands it to
 * applyBitmap, which swaps the fragment's edit view. setBitmap must run before a frame is applied,
 * since the edit view takes that photo as its base, and getCombinedBitmap reads back from the edit
 * view applyBitmap created.
 */
package app.frame;

import app.adapter.CountedAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.BitmapCallback;
import app.callback.BitmapErrorCallback;
import app.callback.ViewHolderAdapter;

import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.ProductActivity;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.ExportManager;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.LightxNotificationReceiver;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.stickers.LightxImageView;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.Stickers;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FramePage extends BaseToolView2 implements ViewHolderAdapter {

    /**
     * Edit view that holds the photo plus the current frame; null until the first applyBitmap,
     * then replaced on every frame load.
     */
    private StickerEditView frameFilter;
    /**
     * Latest frame bitmap; the export size provider reads it at call time, so the reported size
     * follows whichever frame was loaded last.
     */
    private Bitmap previewBitmap;
    private Sticker sticker;
    private Stickers stickers;
    /**
     * Index into stickers.getStickers() of the highlighted frame; written by loadSticker, onClick
     * and onStickersChanged, and read by bindViewHolder and onDestroyTool.
     */
    private int selectedIndex = 0;
    private RecyclerView recyclerView;
    private CountedAdapter adapter;
    /**
     * Holder for the store tile, created once and kept across panel rebuilds so onStickersChanged
     * can update its title.
     */
    private FrameViewHolder viewHolder = null;

    public FramePage(Context context, ToolFragment fragment) {
        super(context, fragment);
        LightxNotificationReceiver.recordUsedTool(5);
    }

    @Override
    public boolean canApply() {
        return true;
    }

    private void applyBitmap(Bitmap bitmap) {
        // When an earlier edit view exists, the fragment's edit view is removed first so a new one
        // can be added in its place; on the first call nothing is removed.
        if (frameFilter != null) {
            fragment.removeEditView();
        }
        previewBitmap = bitmap;
        // The provider reads previewBitmap on each call rather than copying its size now, so it
        // needs no re-registering when another frame is applied.
        ExportManager.getInstance().setSizeProvider(new ExportManager.SizeProvider() {
            @Override
            public int getWidth() {
                return previewBitmap.getWidth();
            }

            @Override
            public int getHeight() {
                return previewBitmap.getHeight();
            }
        });
        frameFilter = new StickerEditView(activity, null);
        // this.bitmap is the photo from setBitmap; the frame goes on top of it as the sticker.
        frameFilter.setFirstBitmap(this.bitmap);
        frameFilter.setSticker(previewBitmap, sticker);
        fragment.addEditView(frameFilter);
    }

    private View buildPanelView() {
        LinearLayout rootLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.app_default));

        /**
         * Store Icon
         */
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View storeView = layoutInflater.inflate(R.layout.view_frame_item, rootLayout, false);
        storeView.setOnClickListener(this);
        if (viewHolder == null)
            viewHolder = new FrameViewHolder(storeView);
        viewHolder.titleView.setText(stickers.getDisplayName());
        viewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_store));
        viewHolder.itemView.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_bg_white_alpha30));
        // Tag -1 marks the store tile; onClick sends -1 to the store and any non-negative tag to
        // frame selection.
        viewHolder.itemView.setTag(-1);
        rootLayout.addView(storeView);

        recyclerView = new RecyclerView(activity);
        Utils.dpToPixelsWithContext(activity, 2);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setBackgroundColor(ContextCompat.getColor(activity, R.color.app_default));
        adapter = new CountedAdapter();
        // The adapter gets the frame count and this page as its ViewHolderAdapter, which supplies
        // the holders and binding below.
        adapter.setData(stickers.getStickers().size(), this);
        recyclerView.setAdapter(adapter);
        rootLayout.addView(recyclerView);
        // Scrolls so the selected frame is in view after the panel is rebuilt.
        recyclerView.smoothScrollToPosition(selectedIndex);
        return rootLayout;
    }

    private void createPanelView() {
        contentView = buildPanelView();
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        FrameViewHolder viewHolder = (FrameViewHolder) holder;
        Sticker sticker = stickers.getStickers().get(position);
        viewHolder.titleView.setVisibility(View.GONE);
        // A recycled holder is cleared and given the placeholder first, so an old thumbnail never
        // shows while a URL thumbnail loads.
        viewHolder.imageView.setImageDrawable(null);
        viewHolder.imageView.setImageResource(R.drawable.ic_placeholder_lightx);
        if (!TextUtils.isEmpty(sticker.getThumbUrl())) {
            ((LightxImageView)viewHolder.imageView).loadUrl(sticker.getThumbUrl());
        } else {
            // Without a thumbnail URL, the variant resource is used unless it is -1; otherwise
            // getSize is used as the drawable id, as in loadFrameBitmap. A sticker with an empty
            // URL and variant -1 therefore shows its getSize resource.
            if (sticker.getVariant() != -1)
                viewHolder.imageView.setImageResource(sticker.getVariant());
            else
                viewHolder.imageView.setImageResource(sticker.getSize());
        }
        if (selectedIndex == position) {
            viewHolder.background.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_color_bg_selected_stroke_2dp));
            viewHolder.transparentBackground.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_bg_blue_alpha_70_7dp));
        } else {
            viewHolder.background.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_bg_white_alpha30));
            viewHolder.transparentBackground.setBackgroundColor(Color.TRANSPARENT);
        }
        viewHolder.slider.setVisibility(View.GONE);
        // The position tag is how onClick maps a tapped item back to its sticker.
        viewHolder.itemView.setTag(position);
    }

    @Override
    public void onDestroyTool() {
        super.onDestroyTool();
        // After base teardown, when a frame has been chosen, the frame at selectedIndex is fetched
        // again and passed through loadSticker. Its callback only applies the frame while a
        // FramePage is still the editor's open tool.
        if (sticker != null) {
            sticker = stickers.getStickers().get(selectedIndex);
            loadSticker(selectedIndex, sticker, stickers);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Frame items reuse a shared mini layout; bindViewHolder hides its title and slider.
        View view = inflater.inflate(R.layout.view_mini_filter_brush_77dp, parent, false);
        view.setOnClickListener(this);
        return new FrameViewHolder(view);
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView titleView;
        private View transparentBackground, background, slider;

        public FrameViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.imgFilter);
            titleView = (TextView) v.findViewById(R.id.titleFilter);
            background = v.findViewById(R.id.viewBg);
            transparentBackground = v.findViewById(R.id.viewBgTransparent);
            slider = v.findViewById(R.id.imgSlider);
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleView);
        }
    }

    @Override
    public Bitmap getCombinedBitmap() {
        // Valid only after applyBitmap has created frameFilter.
        return frameFilter.getProcessedBitmap();
    }

    @Override
    public View getPopulatedView() {
        // The panel is rebuilt on every call, while the store tile's holder is kept.
        createPanelView();
        return contentView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public String getScreenName() {
        return activity.getString(R.string.ga_frames);
    }

    @Override
    public void onStickersChanged(int position, Sticker sticker, Stickers stickers) {
        super.onStickersChanged(position, sticker, stickers);
        this.sticker = sticker;
        this.stickers = stickers;
        selectedIndex = position;
        loadSticker(position, sticker, stickers);
        if(viewHolder != null)
            viewHolder.titleView.setText(this.stickers.getDisplayName());
        adapter = new CountedAdapter();
        adapter.setData(this.stickers.getStickers().size(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.smoothScrollToPosition(selectedIndex);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Object o = v.getTag();
        // Example: a tag of 3 selects position 3, and a tag of -1 opens the store. Frame taps are
        // ignored until some sticker has been loaded.
        if (o instanceof Integer && ((Integer) o).intValue() > -1) {
            if (sticker == null)
                return;
            int position = ((Integer) o).intValue();
            selectedIndex = position;
            // Compares by reference, so tapping the current frame updates selectedIndex without
            // reloading it.
            if (stickers.getStickers().get(position) != sticker) {
                sticker = stickers.getStickers().get(position);
                loadSticker(position, sticker, stickers);
            }
            return;
        } else if (o instanceof Integer && ((Integer) o).intValue() == -1) {
            //store clicked
            Intent intent = new Intent(activity, ProductActivity.class);
            intent.putExtra("type", UrlTypes.TYPE.frame);
            intent.putExtra("drawer_id", R.id.drawer_social_frame);
            // The product screen opens for the frame type, with the fragment receiving its result.
            fragment.startActivityForResult(intent, 1005);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setResultListener(BitmapCallback callback) {
        // Delivers the combined bitmap synchronously on the calling thread.
        if (callback != null)
            callback.onBitmapReady(getCombinedBitmap());
    }

    private Bitmap bitmap;

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.bitmap.getWidth();
        this.bitmap.getHeight();
    }

    private GPUImageView gpuImageView;

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
        // Alpha 0 makes the GPU image view fully transparent.
        this.gpuImageView.setAlpha(0f);
    }

    public void loadSticker(final int position, final Sticker sticker, final Stickers Stickers) {
        // Selection state is set before the load starts, so it already points at the new frame
        // while a URL load is pending.
        selectedIndex = position;
        this.stickers = Stickers;
        this.sticker = sticker;
        loadFrameBitmap(new BitmapErrorCallback() {
            @Override
            public void onBitmapResponse(Bitmap bitmap) {
                activity.dismissLoadingDialog();
                // A result that arrives after the editor's open tool is no longer a FramePage is
                // dropped and not applied.
                if (fragment != null && fragment instanceof EditorFragment && ((EditorFragment) fragment).getOpenBaseToolView() instanceof FramePage) {
                    FramePage.this.applyBitmap(bitmap);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                activity.dismissLoadingDialog();
                activity.showGenericError();
                // The list is still refreshed on failure because selectedIndex already moved to
                // the requested frame.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRestore() {
        super.onRestore();
        // Opens the frames tutorial each time the tool is restored.
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.FRAMES);
    }

    public void loadFrameBitmap(final BitmapErrorCallback callback) {
        // URL frames load asynchronously through the activity. Resource frames are decoded here
        // and the callback runs before this method returns.
        if (!TextUtils.isEmpty(sticker.getImgUrl())) {
            activity.loadStickerFromUrl(sticker.getImgUrl(), callback);
        } else {
            Drawable drawable = ContextCompat.getDrawable(activity, sticker.getSize());
            // VectorDrawableCompat and BitmapDrawable resources are decoded by resource id; any
            // other drawable is cast to a framework VectorDrawable and converted.
            if (drawable instanceof androidx.vectordrawable.graphics.drawable.VectorDrawableCompat || drawable instanceof BitmapDrawable)
                previewBitmap = BitmapFactory.decodeResource(activity.getResources(), sticker.getSize());
            else
                previewBitmap = Utils.vectorToBitmap((VectorDrawable)drawable);
            callback.onBitmapResponse(previewBitmap);
        }
    }
}
