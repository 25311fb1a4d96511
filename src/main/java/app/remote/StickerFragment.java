/*
 * Lets the user place sticker images over the photo being edited, swap and restyle them, and then
 * flatten them into the current bitmap. setSelectedSticker must run first, because
 * getOverlappingView and getPopulatedView read selectedSticker and stickers. getOverlappingView
 * builds the sticker layer and the tag map, and getPopulatedView builds the thumbnail strip;
 * onStickersChanged and onClick need both to exist. Each placed sticker gets a unique integer tag,
 * and stickersByTag maps that tag to its Sticker so a tapped sticker can be selected again. The
 * color, opacity and thumbnail handlers all act on the shared selectedView and selectedSticker
 * pair, and setResultListener draws the layer scaled onto a copy of the current bitmap.
 */
package app.remote;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.adapter.CountedAdapter;
import app.callback.BitmapCallback;
import app.callback.BitmapErrorCallback;
import app.callback.GestureListener;
import app.callback.ViewHolderAdapter;

import animation.ViewAnimations;

import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.ProductActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.LightxNotificationReceiver;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.LightxStickerView;
import com.altarel.photo.filter.editor.view.ScalingFrameLayout;
import com.altarel.photo.filter.editor.view.colormixing.SingleColorSelectionView;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.Stickers;
import com.altarel.photo.filter.editor.view.svg.SVGImageView;

/**
 * Listens for touches on the sticker layer and serves as the ViewHolderAdapter that CountedAdapter
 * calls to create and bind thumbnail rows.
 */
public class StickerFragment extends BaseToolView2 implements View.OnTouchListener, ViewHolderAdapter {

    /**
     * Sticker set shown in the strip. It stays null until setSelectedSticker or onStickersChanged
     * supplies it.
     */
    private Stickers stickers;
    /**
     * Strip position that is highlighted in bindViewHolder and used as the scroll target.
     */
    private int selectedIndex = 0;
    /**
     * Sticker shown by selectedView. It is cleared together with selectedView when a sticker is
     * deleted or the empty layer is touched.
     */
    private Sticker selectedSticker;
    private ScalingFrameLayout stickerLayer;
    private LightxStickerView selectedView;
    /**
     * Incremented after each sticker view is created and never reused, so tags stay unique even
     * after views are removed.
     */
    private int nextTag;
    /**
     * Entries are not removed when a sticker is deleted, so every loop over the keys looks up the
     * view with findViewWithTag and skips nulls.
     */
    private SparseArray<Sticker> stickersByTag;
    private RecyclerView optionsRecycler;
    private CountedAdapter optionsAdapter;

    public StickerFragment(Context activity, ToolFragment fragment) {
        super(activity, fragment);

		LightxNotificationReceiver.recordUsedTool(4);

    }

    /**
     * Returns 255 (fully opaque) below API 19, where Drawable.getAlpha is unavailable, and also
     * when there is no drawable.
     */
    private int getDrawableAlpha(Drawable drawable) {
        if (!Utils.isApi19OrAbove()) {
            return 0xff;
        }

        if (drawable != null)
            return drawable.getAlpha();

        return 0xff;
    }

    /**
     * Builds the bottom panel with color, blend and opacity controls for the selected sticker.
     * selectedView is read directly further down, so this must only run while a sticker is
     * selected.
     */
    private void showColorOptions() {

        final View view = inflater.inflate(R.layout.view_sticker_options, null);
        final SingleColorSelectionView colorView = (SingleColorSelectionView) view.findViewById(R.id.colorselectionView);
        final LinearLayout blendLayout = (LinearLayout) view.findViewById(R.id.llBlendLayout);

        colorView.setColorChangeListener(new GestureListener() {

            @Override
            public void onGradientChanged(int startColor, int endColor, float startStop, float endStop, float angle) {

            }

            @Override
            public void onSingleColorChanged(int index) {
                // The selection can be cleared while the panel is open, so each change checks it
                // again.
                if (selectedView != null) {
                    ImageView imageView = (ImageView) selectedView.findViewById(R.id.imgView);
                    // There are three cases: a sticker with no image URL is resource-based, a
                    // raster URL tints the current drawable, and anything else is treated as SVG
                    // and colored through the SVG view.
                    if (TextUtils.isEmpty(selectedSticker.getImgUrl())) {
                        // When getSize() is not -1, a fresh vector drawable is created from that
                        // resource, so the tint is applied to a new mutated copy instead of
                        // stacking on the previous tint.
                        Drawable drawable = DrawableCompat.wrap(selectedSticker.getSize() == -1 ? DrawableCompat.wrap(imageView.getDrawable()) : VectorDrawableCompat.create(PhotoApplication.getInstance2().getResources(), selectedSticker.getSize(), null)).mutate();
                        // MULTIPLY scales each pixel by the tint color, so white areas take the
                        // chosen color and black areas stay black.
                        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.MULTIPLY);
                        DrawableCompat.setTint(drawable, index);
                        imageView.setImageDrawable(drawable);
                    } else {
                        if (selectedSticker.getImgUrl().endsWith(".jpg") || selectedSticker.getImgUrl().endsWith(".png") || selectedSticker.getImgUrl().endsWith(".jpeg")) {
                            Drawable drawable = DrawableCompat.wrap(imageView.getDrawable());
                            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.MULTIPLY);
                            DrawableCompat.setTint(drawable, index);
                            imageView.setImageDrawable(drawable);
                        } else {
                            ((SVGImageView) imageView).setSvgColor(index);
                        }
                    }
                }

            }

        });

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ViewAnimations.hideBottomPanel(fragment);

            }
        });

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.llStickerRadioGroup);
        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, radioGroup);

        final SeekBar seekBarOpacity = (SeekBar) view.findViewById(R.id.opacitySeekBar);
        ImageView img = (ImageView) selectedView.findViewById(R.id.imgView);
        // Sets the slider to the current alpha. For example, alpha 128 with max 100 gives
        // (128/255)*100 = 50.19, which truncates to 50.
        seekBarOpacity.setProgress((int) ((getDrawableAlpha(img.getDrawable()) / 255f) * seekBarOpacity.getMax()));

        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedView != null) {
                    ImageView imageView = (ImageView) selectedView.findViewById(R.id.imgView);
                    if (TextUtils.isEmpty(selectedSticker.getImgUrl())) {
                        Drawable drawable = imageView.getDrawable();
                        // Multiplying before dividing keeps integer precision. For example,
                        // progress 50 with max 100 gives 12750/100 = 127.
                        drawable.setAlpha((progress * 255) / seekBarOpacity.getMax());
                        imageView.setImageDrawable(drawable);
                    } else {
                        if (selectedSticker.getImgUrl().endsWith(".jpg") || selectedSticker.getImgUrl().endsWith(".png") || selectedSticker.getImgUrl().endsWith(".jpeg")) {
                            Drawable drawable = imageView.getDrawable();
                            drawable.setAlpha((progress * 255) / seekBarOpacity.getMax());
                            imageView.setImageDrawable(drawable);
                        } else {
                            ((SVGImageView) imageView).setSvgAlpha((progress * 255) / seekBarOpacity.getMax());
                        }
                    }
                }

            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both sections are hidden first, so only the checked tab shows, and any other id
                // leaves both hidden.
                colorView.setVisibility(View.GONE);
                blendLayout.setVisibility(View.GONE);
                switch (checkedId) {
                    case R.id.blend:
                        blendLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.color:
                        colorView.setVisibility(View.VISIBLE);
                        break;
                }

            }
        });

        // Replaces whatever panel was shown before with this one.
        fragment.getOptionsContainer().removeAllViews();
        fragment.getOptionsContainer().addView(view);
        ViewAnimations.showBottomPanel(fragment);
    }

    /**
     * Inflates one sticker, picks its image source, wires the delete and color buttons, makes it
     * the selected view, and registers it in stickersByTag under a new tag.
     */
    private View createStickerView(final Sticker sticker) {

        final View root = LayoutInflater.from(activity).inflate(R.layout.lightx_imageview, null);
        final LightxStickerView imageView = (LightxStickerView) root.findViewById(R.id.singleFingerView);
        imageView.setOnClickListener(this);
        final SVGImageView svgImageView = (SVGImageView) root.findViewById(R.id.imgView);
        if (!TextUtils.isEmpty(sticker.getThumbUrl())) {
            // The whole sticker view is drawn with a software layer and a paint with anti-alias,
            // bitmap filtering and dither flags.
            root.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
            if (!TextUtils.isEmpty(sticker.getImgUrl())) {
                // The sticker stays hidden until an image or picture arrives, so no empty frame
                // appears. If the load fails, it stays hidden.
                root.setVisibility(View.GONE);
                // One callback receives raster bitmaps and the other receives parsed SVG pictures.
                // The error path refreshes the strip adapter if it exists.
                svgImageView.loadWithListener(selectedSticker.getImgUrl(), new BitmapErrorCallback() {

                    @Override
                    public void onBitmapResponse(Bitmap response) {
                        activity.onBeforeLocaleChange();
                        if (response != null && svgImageView != null) {
                            root.setVisibility(View.VISIBLE);
                            svgImageView.setImageBitmap(response);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        activity.onBeforeLocaleChange();

                        activity.showGenericError();
                        if (optionsAdapter != null)
                            optionsAdapter.notifyDataSetChanged();


                    }
                }, new ImageCache.ImageCallback() {
                    @Override
                    public void onPictureReady(Picture bitmap, String id) {
                        activity.onBeforeLocaleChange();
                        if (bitmap != null) {

                            root.setVisibility(View.VISIBLE);
                            PictureDrawable dr = new PictureDrawable(bitmap);

                            svgImageView.setImageDrawable(dr);
                        }

                    }
                });

            } else {
                // With a thumbnail URL but no image URL, the thumbnail itself becomes the sticker
                // image.
                svgImageView.setImageURI(sticker.getThumbUrl());
            }
        }
        else {
            // With no thumbnail URL, the value from getSize() is used as a drawable resource id.
            svgImageView.setImageResource(sticker.getSize());
        }


        svgImageView.setVisibility(View.VISIBLE);
        View imgCancel = root.findViewById(R.id.imgCancel);
        imgCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the view is removed. Its tag stays in stickersByTag, and the tag loops skip
                // it because findViewWithTag returns null.
                stickerLayer.removeView(root);
                selectedView = null;
                selectedSticker = null;

            }
        });
        View imgColor = root.findViewById(R.id.imgColor);
        imgColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showColorOptions();

            }
        });
        // The tag goes on the inner sticker view, not the root. Later lookups use findViewWithTag
        // and then findViewById on that same view, which returns the view itself because its id
        // matches.
        selectedView = imageView;
        selectedView.setTag(Integer.valueOf(nextTag));
        stickersByTag.put(nextTag, sticker);
        nextTag++;
        return root;

    }

    /**
     * Builds a horizontal row with a fixed store button followed by the scrolling thumbnail strip.
     */
    private View createOptionsView() {
        LinearLayout ll = new LinearLayout(activity);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(p);
        ll.setBackgroundColor(ContextCompat.getColor(activity, R.color.content_background));

        View item = LayoutInflater.from(activity).inflate(R.layout.view_frame_item, ll, false);
        item.setOnClickListener(this);
        StickerViewHolder holder = new StickerViewHolder(item);

        holder.titleView.setText(stickers.getDisplayName());
        holder.titleView.setVisibility(View.GONE);
        holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.ic_action_arrow_up));
        holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.content_background));
        // Tag -1 marks the button that opens the sticker store
        holder.itemView.setTag(-1);

        ll.addView(item);

        optionsRecycler = new RecyclerView(activity);
        // 1 dp of padding on every side, converted to pixels for this screen.
        int padding = Utils.dpToPixelsWithContext(activity, 1);
        optionsRecycler.setPadding(padding, padding, padding, padding);
        optionsRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        optionsRecycler.setBackgroundColor(ContextCompat.getColor(activity, R.color.sticker_light_bg));
        optionsAdapter = new CountedAdapter();
        // CountedAdapter gets only the item count plus this object, and it calls back into
        // createViewHolder, bindViewHolder and getItemViewType.
        optionsAdapter.setData(stickers.getStickers().size(), this);
        optionsRecycler.setAdapter(optionsAdapter);
        ll.addView(optionsRecycler);
        optionsRecycler.smoothScrollToPosition(selectedIndex);

        return ll;

    }

    /**
     * Only stores the values. The views that use them are built later, in getOverlappingView and
     * getPopulatedView.
     */
    public void setSelectedSticker(int index, Sticker selectedSticker, Stickers stickers) {
        this.selectedIndex = index;
        this.stickers = stickers;
        this.selectedSticker = selectedSticker;

    }


    /**
     * The placeholder is set first so a recycled row never shows the previous thumbnail while a
     * URL loads. The image source order is thumbnail URL, then getVariant() unless it is -1, then
     * getSize().
     */
    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {

        StickerViewHolder h = (StickerViewHolder) holder;
        Sticker sticker = stickers.getStickers().get(position);
        h.titleView.setVisibility(View.GONE);
        Drawable placeholder = ContextCompat.getDrawable(activity, R.drawable.ic_placeholder_lightx);
        h.thumbnail.setImageDrawable(placeholder);
        if (!TextUtils.isEmpty(sticker.getThumbUrl())) {
            h.thumbnail.setImageURI(sticker.getThumbUrl());
        } else {
            if (sticker.getVariant() != -1)
                h.thumbnail.setImageResource(sticker.getVariant());
            else
                h.thumbnail.setImageResource(sticker.getSize());
        }
        // The selected row gets the accent background plus a dimming overlay, and every other row
        // is reset to transparent because rows are recycled.
        if (selectedIndex == position) {
            h.backgroundView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            h.dimView.setBackgroundColor(getResources().getColor(R.color.black_alpha_50));
        } else {
            h.backgroundView.setBackgroundColor(Color.TRANSPARENT);
            h.dimView.setBackgroundColor(Color.TRANSPARENT);
        }
        h.sliderView.setVisibility(View.GONE);
        // onClick reads this tag as the strip index. Tags 0 and above mean thumbnails, while -1 is
        // reserved for the store button.
        h.itemView.setTag(Integer.valueOf(position));

    }

    /**
     * Every row is inflated from the same layout because getItemViewType always returns 0.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(activity).inflate(R.layout.view_stickers_item, parent, false);
        item.setOnClickListener(this);
        return new StickerViewHolder(item);
    }


    /**
     * Creates a new tag map and a new layer each time it is called, so stickers placed earlier are
     * no longer tracked. The layer matches the preview view's size, and setResultListener later
     * scales it to the bitmap.
     */
    @Override
    public View getOverlappingView() {
        stickersByTag = new SparseArray<Sticker>();
        stickerLayer = new ScalingFrameLayout(activity);

        stickerLayer.setOnTouchListener(this);
        int height = PhotoApplication.getInstance2().getGpuImageView().getHeight();
        int width = PhotoApplication.getInstance2().getGpuImageView().getWidth();
        android.widget.FrameLayout.LayoutParams p = new android.widget.FrameLayout.LayoutParams(width, height);
        stickerLayer.setLayoutParams(p);
        stickerLayer.addView(createStickerView(selectedSticker));
        return stickerLayer;
    }

    @Override
    public View getPopulatedView() {
        return createOptionsView();
    }

    @Override
    public String getScreenName() {
        return activity.getResources().getString(R.string.ga_stickers);
    }

    /**
     * Adds another sticker instead of replacing the selected one, then rebuilds the adapter
     * because the new set may have a different count. stickerLayer and optionsRecycler must
     * already exist.
     */
    @Override
    public void onStickersChanged(int index, Sticker selectedSticker, Stickers stickers) {
        super.onStickersChanged(index, selectedSticker, stickers);
        this.selectedSticker = selectedSticker;
        this.stickers = stickers;
        this.selectedIndex = index;
        stickerLayer.addView(createStickerView(selectedSticker));

        optionsAdapter = new CountedAdapter();
        optionsAdapter.setData(this.stickers.getStickers().size(), this);
        optionsRecycler.setAdapter(optionsAdapter);
        optionsRecycler.smoothScrollToPosition(selectedIndex);

    }


    /**
     * Handles three kinds of click. A strip thumbnail has a tag of 0 or more, the store button has
     * tag -1, and a placed sticker has id singleFingerView.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.singleFingerView) {
            Object tag = v.getTag();
            boolean isInteger = tag instanceof Integer;
            // With a sticker selected, a thumbnail tap swaps that sticker's image in place. With
            // none selected, it adds a new sticker through onStickersChanged.
            if (isInteger && (Integer) tag > -1) {
                int index = (Integer) tag;
                selectedIndex = index;
                if (selectedView != null) {
                    // This compares references, so tapping the thumbnail already shown changes
                    // nothing except selectedIndex.
                    if (stickers.getStickers().get(index) != selectedSticker) {
                        selectedSticker = stickers.getStickers().get(index);
                        // Repoints the view's tag to the new sticker so that selecting it again
                        // later restores the right Sticker.
                        stickersByTag.put((int) selectedView.getTag(), selectedSticker);
                        final ImageView imageView = (ImageView) selectedView.findViewById(R.id.imgView);
                        if (!TextUtils.isEmpty(selectedSticker.getImgUrl())) {
                            ((SVGImageView) imageView).loadAsync(selectedSticker.getImgUrl(), new BitmapErrorCallback() {

                                @Override
                                public void onBitmapResponse(Bitmap response) {
                                    activity.onBeforeLocaleChange();
                                    if (response != null && imageView != null) {
                                        imageView.setImageBitmap(response);
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    activity.onBeforeLocaleChange();
                                    activity.showErrorMessage(activity.getResources().getString(R.string.check_internet_connection));
                                    if (optionsAdapter != null)
                                        optionsAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            imageView.setImageResource(selectedSticker.getSize());
                        }
                        optionsAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                // Guards against a null set or an index past the end of the list before adding a
                // sticker.
                if (stickers != null && stickers.getStickers() != null && stickers.getStickers().size() > index) {
                    onStickersChanged(index, stickers.getStickers().get(index), stickers);
                }
                return;
            }
            if (isInteger && (Integer) tag == -1) {
                Intent storeIntent = new Intent(activity, ProductActivity.class);
                storeIntent.putExtra("type", UrlTypes.TYPE.sticker);
                // Opens the sticker store with request code 1005, which the fragment uses to
                // recognize the result.
                fragment.startActivityForResult(storeIntent, 1005);
            }

            return;
        }
        // Tapping an unselected sticker selects it, shows its controls and hides every other
        // sticker's controls. Tapping the selected one again opens the color options.
        if (v != selectedView) {
            selectedView = (LightxStickerView) v;
            selectedView.setControlsVisibility(View.VISIBLE);
            selectedSticker = stickersByTag.get((int) selectedView.getTag());
            for (int i = 0; i < stickersByTag.size(); i++) {
                int key = stickersByTag.keyAt(i);
                View view = stickerLayer.findViewWithTag(key);
                if (view != null) {
                    LightxStickerView stickerView = (LightxStickerView) view.findViewById(R.id.singleFingerView);
                    if (selectedView != stickerView)
                        stickerView.setControlsVisibility(View.INVISIBLE);
                }
            }
        } else {
            showColorOptions();

        }

    }


    /**
     * A press on the layer itself hides every sticker's controls, closes the panel and clears the
     * selection. It returns false, so the event is not consumed here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < stickersByTag.size(); i++) {
                int key = stickersByTag.keyAt(i);
                View stickerView = stickerLayer.findViewWithTag(key);
                if (stickerView != null) {
                    LightxStickerView list = (LightxStickerView) stickerView.findViewById(R.id.singleFingerView);
                    list.setControlsVisibility(View.INVISIBLE);
                }
            }
            ViewAnimations.hideBottomPanel(fragment);
            selectedView = null;
            selectedSticker = null;

        }
        return false;
    }



    /**
     * Flattens the stickers into the image. scale is the bitmap width divided by the preview
     * width, so a 2000 px bitmap shown 1000 px wide gives 2.0.
     */
    @Override
    public void setResultListener(final BitmapCallback callback) {

        final Bitmap b = PhotoApplication.getInstance2().getCurrentBitmap();
        final float scale = (float) b.getWidth() / (float) PhotoApplication.getInstance2().getGpuImageView().getWidth();
        for (int i = 0; i < stickersByTag.size(); i++) {
            int key = stickersByTag.keyAt(i);
            View stickerView = stickerLayer.findViewWithTag(key);
            if (stickerView != null) {
                LightxStickerView list = (LightxStickerView) stickerView.findViewById(R.id.singleFingerView);
                // Each live sticker is finished and invalidated before drawing, and the 100 ms
                // post below leaves time for that to take effect.
                list.finishSticker();
                list.invalidate();
            }
        }

        // The Handler is bound to the looper of the thread calling this method, so the drawing
        // runs on that thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                stickerLayer.setScale(scale);

                stickerLayer.invalidate();
                // The new bitmap has the same size and config as the current bitmap.
                Bitmap result = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Utils.getBitmapConfig(b));
                Canvas canvas = new Canvas(result);
                Matrix m = new Matrix();
                // An identity matrix draws the photo at the origin, unscaled.
                canvas.drawBitmap(b, m, null);
                // The layer is drawn after the photo so that the stickers end up on top.
                stickerLayer.draw(canvas);
                // The result is stored as the current bitmap before the callback, which may be
                // null, is told.
                PhotoApplication.getInstance2().setCurrentBitmap(result);
                if (callback != null)
                    callback.onBitmapReady(result);

            }


        }, 100);



    }

    @Override
    public void onRestore() {
        super.onRestore();
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.STICKERS);

    }

    /**
     * Always reports that redo is possible.
     */
    @Override
    public boolean canRedo() {
        return true;
    }

    @Override
    public int getItemViewType(int pos) {
        return 0;
    }

    /**
     * Caches the child views of a row. It is also used for the store button, whose code touches
     * only titleView and thumbnail.
     */
    public class StickerViewHolder extends RecyclerView.ViewHolder {
        private SVGImageView thumbnail;
        private TextView titleView;
        private View sliderView;
        private View backgroundView;
        private View dimView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            thumbnail = (SVGImageView) itemView.findViewById(R.id.imgFilter);
            titleView = (TextView) itemView.findViewById(R.id.titleFilter);
            backgroundView = itemView.findViewById(R.id.viewBg);
            dimView = itemView.findViewById(R.id.viewBgTransparent);
            sliderView = itemView.findViewById(R.id.imgSlider);
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleView);
        }
    }

}
