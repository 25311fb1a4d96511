/*
 * Runs a freestyle collage tool: a sticker canvas the size of the GPU image view, where the user
 * adds gallery images, text and store stickers and picks a background color or image.
 * setGPUImageView must run before getOverlappingView, because getOverlappingView reads that view's
 * size to create and size the canvas. getPopulatedView comes after that, since it reads the
 * canvas's sticker count. The control strip reports mode taps to onTouchModeChanged, which sends
 * them to the color panel, the gallery, the text adder or the sticker store. All of these write
 * into the shared stickerCanvas, and the result is that canvas flattened by createStickerBitmap.
 */
package collage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.callback.BitmapCallback;
import app.callback.BitmapErrorCallback;
import app.callback.ImageLoadCallback;

import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.ProductActivity;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.MediaImageLoader;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.utils.UniqueColorList;
import com.altarel.photo.filter.editor.template.view.TemplateColorDialog;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.FillColorPicker;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.Stickers;
import com.altarel.photo.filter.editor.view.svg.SVGImageView;

import app.editor.ui.TextActionBar;
import app.overlay.text.BitmapItem;
import app.overlay.text.CanvasItem2;
import app.overlay.text.PictureItem;
import app.overlay.text.StickerView;
import app.overlay.text.TextSticker;
import app.remote.ImageCache;
import animation.ViewAnimations;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Listens for three things: the canvas's edit-option and order changes, color picks from the
 * background panel, and mode changes from the control strip.
 */
public class FreestyleView extends BaseToolView2 implements
        StickerView.OnEditOptionListener, FillColorPicker.ColorSelectListener,
        UiControlTools.OnTouchModeListener {
    /**
     * Null until getOverlappingView creates it, so every adder, arrange method and
     * getPopulatedView depends on that call having run first.
     */
    private StickerView stickerCanvas;

    /**
     * Assigned in getPopulatedView; onOptionVisibilityChanged checks it for null because canvas
     * callbacks can arrive before the strip is inflated.
     */
    private LinearLayout optionLayout;
    private UiControlTools controlTools;
    /**
     * Used only for its width and height when sizing the canvas; setGPUImageView makes it fully
     * transparent.
     */
    private GPUImageView gpuImageView;

    public FreestyleView(Context context, ToolFragment fragment) {
        super(context, fragment);

    }

    /**
     * Builds a color picker inside the quaternary toolbar and slides it in; each pick goes to
     * onColorSelected, and the picker opens on the canvas's current solid color.
     */
    private void showBackgroundColorPanel() {
        View view = LayoutInflater.from(activity).inflate(R.layout.freehand_custom_view, null);
        LinearLayout controlOptionsLayout = view.findViewById(R.id.controlOptions);
        FillColorPicker colorPickerLayout = new FillColorPicker(activity, fragment);
        UniqueColorList templates = new UniqueColorList();
        colorPickerLayout.setScrollerVisible(false);
        // The picker's own menu container is hidden but still handed to the picker as its
        // container on the following lines.
        view.findViewById(R.id.optionToolbarMenuColor).setVisibility(View.GONE);
        colorPickerLayout.setTemplates(templates, new ArrayList<>());
        colorPickerLayout.setContainer((ViewGroup) view.findViewById(R.id.optionToolbarMenuColor));
        colorPickerLayout.setDialogType(TemplateColorDialog.DialogType.FreeHand);
        colorPickerLayout.setColorListener(this);
        controlOptionsLayout.addView(colorPickerLayout.bind(FreestyleView.this, stickerCanvas.getSolidColor()));


        // The action bar takes the COLOR mode name as its label, and its Next button only slides
        // the panel away, so the chosen color stays.
        LinearLayout actionBar = new TextActionBar(activity, Utils.ModesType.COLOR.name(), null);
        Toolbar toolbar = view.findViewById(R.id.actionBar);
        toolbar.setVisibility(VISIBLE);

        View next = actionBar.findViewById(R.id.btnNext);
        next.setOnClickListener(v -> ViewAnimations.slideOut(((EditorBaseActivity) activity).getToolbarQuaternary()));

        // Clearing first keeps repeated openings from stacking several action bars in the toolbar.
        toolbar.removeAllViews();
        toolbar.addView(actionBar);
        colorPickerLayout.setDialogTitle(getResources().getString(R.string.string_freestyle));

        ((EditorBaseActivity) activity).getToolbarQuaternary().removeAllViews();
        ((EditorBaseActivity) activity).getToolbarQuaternary().addView(view);
        // The quaternary toolbar is emptied and refilled first, so only the newest panel is shown.
        ViewAnimations.slideIn(((EditorBaseActivity) activity).getToolbarQuaternary());
    }

    // Center-crops the bitmap to the canvas aspect ratio and uses it as the canvas background.
    private void setBackgroundBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // Both ratios are width over height. The canvas must already be laid out, because its
            // size sets the crop.
            float templateRatio = (float) stickerCanvas.getWidth() / (float) stickerCanvas.getHeight();
            float bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            // Landscape and square bitmaps are cropped from left and right; portrait ones from top
            // and bottom.
            if (bitmap.getWidth() >= bitmap.getHeight()) {
                // Example: canvas 1000x500 (ratio 2.0) and bitmap 2000x600 give currentWidth 1200
                // and startX 400, so the crop is x 400 to 1600 at full height, which is 1200x600.
                int currentWidth = ((int) (templateRatio * bitmap.getHeight()));
                int startX = (int) ((bitmap.getWidth() - currentWidth) / 2.0f);
                // When the canvas is relatively wider than the bitmap, startX comes out negative.
                // The bitmap is then upscaled to currentWidth wide, keeping its own ratio, and
                // cropped from x 0.
                if (startX < 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, currentWidth, (int) (currentWidth / bitmapRatio), true);
                    startX = 0;
                }
                // Keeps the crop rectangle inside the bitmap, since Bitmap.createBitmap throws
                // IllegalArgumentException when x plus width exceeds the source width.
                if (startX + currentWidth <= bitmap.getWidth()) {
                    bitmap = Bitmap.createBitmap(bitmap, startX, 0, currentWidth, bitmap.getHeight());
                }
            } else {
                // Mirror of the landscape branch. Example: canvas 500x1000 (ratio 0.5) and bitmap
                // 600x2000 give currentHeight 1200 and startY 400, a 600x1200 crop.
                int currentHeight = (int) (bitmap.getWidth() / templateRatio);
                int startY = (int) ((bitmap.getHeight() - currentHeight) / 2.0f);
                if (startY < 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmapRatio * currentHeight), currentHeight, true);
                    startY = 0;
                }
                if (((startY + currentHeight) <= bitmap.getHeight())) {
                    bitmap = Bitmap.createBitmap(bitmap, 0, startY, bitmap.getWidth(), currentHeight);
                }
            }
            // Replaces whatever background was set before, including a color chosen in the panel.
            stickerCanvas.setBackground(new BitmapDrawable(bitmap));
        }
    }

    /**
     * Loads the picked image scaled to the canvas size and undoes its EXIF rotation, then sends it
     * through the same center-crop as a bitmap returned directly.
     */
    private void setBackgroundImage(Uri path) {
        Bitmap bitmap = MediaImageLoader.getInstance().loadScaledBitmap(path, stickerCanvas.getWidth(), stickerCanvas.getHeight());
        bitmap = Utils.rotateBitmapByExif(bitmap, path);
        setBackgroundBitmap(bitmap);
    }

    private void addBitmapSticker(Bitmap bitmap) {
        // Scaled to fit inside the canvas. After adding, the selection is cleared, unlike the text
        // and store-sticker paths, which select the new item.
        Bitmap newBitmap = BitmapHelper.scaleToFit(bitmap, stickerCanvas.getWidth(), stickerCanvas.getHeight());
        final BitmapItem canvasItem = new BitmapItem(new BitmapDrawable(newBitmap));
        stickerCanvas.addSticker(canvasItem);
        stickerCanvas.deselectSticker();
    }

    /**
     * Loads the image from a URI at canvas size and applies EXIF rotation. It adds a sticker only
     * when a bitmap came back, and leaves the selection as the canvas sets it.
     */
    private void addImageSticker(Uri path) {
        Bitmap bitmap = MediaImageLoader.getInstance().loadScaledBitmap(path, stickerCanvas.getWidth(), stickerCanvas.getHeight());
        bitmap = Utils.rotateBitmapByExif(bitmap, path);
        if (bitmap != null) {
            final BitmapItem canvasItem = new BitmapItem(new BitmapDrawable(getResources(), bitmap));
            stickerCanvas.addSticker(canvasItem);
        }
    }

    /**
     * An empty thumb URL means a bundled sticker whose resource id is read from getSize. Otherwise
     * the sticker is fetched by URL, and it arrives either as a raster bitmap or as a Picture.
     */
    private void addSvgSticker(Sticker sticker, Stickers stickers) {
        final SVGImageView svgImageView = new SVGImageView(activity);
        if (TextUtils.isEmpty(sticker.getThumbUrl())) {
            svgImageView.setImageResource(sticker.getSize());
            final CanvasItem2 canvasItem = new BitmapItem(svgImageView.getDrawable());

            canvasItem.setStoreSticker(true);
            stickerCanvas.addSticker(canvasItem);
            stickerCanvas.onStickerSelected(canvasItem);

        } else {

            // A raster result becomes a non-vector BitmapItem; a Picture result, handled in the
            // second callback, becomes a vector PictureItem bound to the same SVGImageView.
            svgImageView.loadWithListener(sticker.getThumbUrl(), new BitmapErrorCallback() {
                @Override
                public void onBitmapResponse(Bitmap bitmap) {
                    activity.dismissLoadingDialog();
                    final CanvasItem2 canvasItem = new BitmapItem(new BitmapDrawable(bitmap));
                    canvasItem.setVector(false);
                    canvasItem.setStoreSticker(true);
                    stickerCanvas.addSticker(canvasItem);
                    stickerCanvas.onStickerSelected(canvasItem);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    activity.dismissLoadingDialog();
                    // Any Volley error is shown as a connection message; no sticker is added.
                    showMessageDialog(activity.getResources().getString(R.string.check_internet_connection));
                }
            }, new ImageCache.ImageCallback() {
                @Override
                public void onPictureReady(Picture picture, String url) {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
                            | Paint.DITHER_FLAG);
                    // The whole canvas is switched to a software layer before a Picture-based item
                    // is added, and this setting stays for every later item too.
                    stickerCanvas.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);

                    final CanvasItem2 canvasItem = new PictureItem(new PictureDrawable(picture), svgImageView);
                    canvasItem.setVector(true);
                    canvasItem.setStoreSticker(true);
                    stickerCanvas.addSticker(canvasItem);
                    stickerCanvas.onStickerSelected(canvasItem);

                }
            });
        }
    }

    /**
     * Adds white, centered placeholder text, sizing it after the text and alignment are set. The
     * new sticker is then selected.
     */
    private void addTextSticker() {
        final TextSticker textSticker = new TextSticker(activity);

        textSticker.setText(activity.getString(R.string.enter_text_here));
        textSticker.setTextColor(Color.WHITE);
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.resizeText();

        stickerCanvas.addSticker(textSticker);
        stickerCanvas.onStickerSelected(textSticker);
    }



    public void setIntermediateExport(boolean isSet) {

    }

    /**
     * Moves the selected sticker one step in z-order; onStickerOrderChanged refreshes the arrange
     * buttons.
     */
    public void bringStickerForward() {
        stickerCanvas.bringStickerForward();
    }

    public void sendStickerBackward() {
        stickerCanvas.sendStickerBackward();
    }

    /**
     * The tick closes the innermost open panel first: tertiary toolbar, then quaternary toolbar.
     * Only when both are hidden does it apply the collage and leave the tool.
     */
    public void closeOpenPanel() {
        if (((EditorBaseActivity) activity).getToolbarTertiary().getVisibility() == View.VISIBLE) {
            ViewAnimations.slideOut(((EditorBaseActivity) activity).getToolbarTertiary());
        } else if (((EditorBaseActivity) activity).getToolbarQuaternary().getVisibility() == View.VISIBLE) {
            ViewAnimations.slideOut(((EditorBaseActivity) activity).getToolbarQuaternary());
        } else {
            ((EditorFragment) fragment).applyAndReset();
        }
    }

    @Override
    public void onShow() {
        if (stickerCanvas != null) {
            stickerCanvas.refresh();
        }
    }

    @Override
    public void onTouchModeChanged(TouchMode mode, boolean b) {
        switch (mode) {
            case TOUCH_FREESTYLE_BG_COLOR:
                showBackgroundColorPanel();
                break;
            case TOUCH_FREESTYLE_BG_IMAGE:
                ((EditorBaseActivity) activity).openGallery(new ImageLoadCallback() {
                    @Override
                    public void onPathSaved(String imagePath) {

                    }

                    @Override
                    public void onBitmapLoaded(Bitmap croppedBitmap) {
                        setBackgroundBitmap(croppedBitmap);
                    }

                    @Override
                    public void onUriSaved(Uri uri, String imagePath) {
                        setBackgroundImage(uri);
                    }
                }, GalleryActivity.PAGE.GALLERY);
                break;
            case TOUCH_FREESTYLE_ADD_IMAGE:
                ((EditorBaseActivity) activity).openGallery(new ImageLoadCallback() {
                    @Override
                    public void onPathSaved(String imagePath) {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap loadedBitmap) {
                        addBitmapSticker(loadedBitmap);
                    }

                    @Override
                    public void onUriSaved(Uri savedUri, String imagePath) {
                        addImageSticker(savedUri);
                    }
                }, GalleryActivity.PAGE.GALLERY);
                break;
            case TOUCH_FREESTYLE_ADD_TEXT:
                addTextSticker();
                break;
            case TOUCH_FREESTYLE_ADD_STICKER:
                // Opens the store on its sticker page; the result comes back to the fragment under
                // request code 1005.
                Intent intent = new Intent(activity, ProductActivity.class);
                intent.putExtra("type", UrlTypes.TYPE.sticker);
                intent.putExtra("drawer_id", R.id.drawer_social_freehand);
                fragment.startActivityForResult(intent, 1005);
                break;
        }
    }

    @Override
    public void onOptionVisibilityChanged(boolean visible) {
        if (optionLayout != null) {
            optionLayout.removeAllViews();
            ((EditorFragment) fragment).setOptionsVisible(visible && (stickerCanvas.getCurrentSticker() != null && stickerCanvas.getCurrentSticker() instanceof TextSticker));
        }
        ((EditorFragment) ((LightxActivity) activity).getCurrentFragment()).setApplyEnabled(false);
    }

    @Override
    public void onColorSelected(NamedKey namedKey) {
        int color = Color.parseColor(namedKey.value);
        stickerCanvas.setBackgroundColor(color);
    }


    @Override
    public Bitmap getCombinedBitmap() {
        return stickerCanvas.createStickerBitmap();
    }

    @Override
    public View getOverlappingView() {
        stickerCanvas = new StickerView(activity);
        stickerCanvas.setOnEditOptionChanged(this);
        stickerCanvas.setBackgroundColor(getResources().getColor(R.color.lighter_gray));
        fragment.getOptionsContainer().removeAllViews();
        fragment.getOptionsContainer().setBackgroundColor(activity.getResources().getColor(R.color.black_alpha_50));
        fragment.getOptionsContainer().setVisibility(GONE);
        stickerCanvas.setOptionLayout(fragment.getOptionsContainer());
        // Needs setGPUImageView to have run already; the canvas copies that view's current size.
        int height = gpuImageView.getHeight();
        int width = gpuImageView.getWidth();
        // Adding or removing a sticker updates the arrange buttons with the new count and the
        // selected position.
        stickerCanvas.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(CanvasItem2 bitmapSticker) {
                ((EditorFragment) fragment).updateStickerArrangeOptions(true, stickerCanvas.getStickerCount(), stickerCanvas.getStickerPos());
            }

            @Override
            public void onStickerZoomFinished(CanvasItem2 bitmapSticker) {

            }

            @Override
            public void onStickerTapped(CanvasItem2 bitmapSticker) {
            }

            @Override
            public void onStickerClicked(CanvasItem2 bitmapSticker) {

            }

            @Override
            public void onStickerRemoved(CanvasItem2 bitmapSticker) {
                ((EditorFragment) fragment).updateStickerArrangeOptions(true, stickerCanvas.getStickerCount(), stickerCanvas.getStickerPos());
            }

        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        stickerCanvas.setLayoutParams(layoutParams);
        ((EditorFragment) fragment).setZoomButtonVisible(false);
        ((EditorFragment) fragment).setCompareControlsVisible(false);
        addView(stickerCanvas);

        // getWidth and getHeight return 0 until a view is laid out, and addBitmapSticker scales to
        // them. Posting 100 ms later gives the new canvas time to lay out before the editor's
        // current bitmap is seeded as the first sticker.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addBitmapSticker(application.getCurrentBitmap());
            }
        },100);

        // The tool view itself hosts the canvas, so it is returned as the overlapping view.
        return this;
    }

    @Override
    public View getPopulatedView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_freehand_collage, null);
        optionLayout = view.findViewById(R.id.optionLayout);
        controlTools = view.findViewById(R.id.controlTools);
        controlTools.setMode("freestyle");
        controlTools.setListener(this);
        ((EditorFragment)fragment).updateStickerArrangeOptions(true, stickerCanvas.getStickerCount(), stickerCanvas.getStickerPos());
        ((EditorFragment) ((LightxActivity) activity).getCurrentFragment()).setApplyEnabled(false);
        ((EditorFragment)fragment).setResetButtonVisible(false);
        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR,view);
        return view;
    }

    @Override
    public String getScreenName() {
        return activity.getResources().getString(R.string.ga_freehand_collage);
    }

    @Override
    public void onStickersChanged(int position, Sticker sticker, Stickers stickers) {
        super.onStickersChanged(position, sticker, stickers);
        addSvgSticker(sticker, stickers);
    }

    @Override
    public void setResultListener(final BitmapCallback resultListener) {
        if (resultListener != null) {
            resultListener.onBitmapReady(getCombinedBitmap());
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        bitmap.getHeight();
        bitmap.getWidth();

    }


    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
        gpuImageView.setAlpha(0.0f);

    }

    @Override
    public void onStickerOrderChanged() {
        ((EditorFragment) fragment).updateStickerArrangeOptions(true, stickerCanvas.getStickerCount(), stickerCanvas.getStickerPos());
        ((EditorFragment) ((LightxActivity) activity).getCurrentFragment()).setApplyEnabled(false);
    }

    @Override
    public boolean isEdited() {
        if (((EditorBaseActivity) activity).getToolbarTertiary().getVisibility() == View.VISIBLE) {
            ViewAnimations.slideOut(((EditorBaseActivity) activity).getToolbarTertiary());
        } else if (((EditorBaseActivity) activity).getToolbarQuaternary().getVisibility() == View.VISIBLE) {
            ViewAnimations.slideOut(((EditorBaseActivity) activity).getToolbarQuaternary());
        } else {
            ((EditorFragment) fragment).goBack();
        }
        return true;
    }


    @Override
    public void onRestore() {
        super.onRestore();
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.FREESTYLE);
    }


    @Override
    public boolean canApply() {
        return true;
    }
}
