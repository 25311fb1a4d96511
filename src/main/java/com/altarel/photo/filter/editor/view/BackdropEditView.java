/*
 * Lays a chosen backdrop image behind a brushed selection of the photo and previews the mix on a
 * GPU image view. A backdrop comes from a sticker collection (remote URL or drawable resource) or
 * from a gallery URI. It is tiled or center-cropped into resultBitmap, sized like the scaled
 * working copy originalBitmap2. renderPreview then feeds resultBitmap and the brush mask
 * displayBitmap into a MaskInvertFilter, and invert can flip which side the backdrop fills. On
 * apply, finishWithCallback rebuilds the same filter at the full-resolution size of originalBitmap
 * for saving.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import animation.ViewAnimations;
import app.auth.PurchaseChangeEvent;
import app.callback.BitmapErrorCallback;
import app.callback.EndCallback;
import app.callback.ImageLoadCallback;
import app.callback.SaveCallback2;
import app.callback.StateCallback;
import app.callback.ViewHolderAdapter;
import app.filter2.MaskInvertFilter;
import app.remote.StoreRequests;

import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.activities.ProductActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.MediaImageLoader;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.LightxNotificationReceiver;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.customviews.UiControlButtons;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.Stickers;
import com.altarel.photo.filter.editor.view.svg.SVGImageView;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Brush tool whose mask decides where the backdrop shows; it also serves as the item binder for
 * the sticker strip and receives gallery picks through onUriSaved.
 */
public class BackdropEditView extends BaseBrushView implements StateCallback, ViewHolderAdapter,
    FilterListView.FilterListListener, ImageLoadCallback {

  /**
   * Kept here as well as in the base class because preview, reset and the save filter all go
   * through this reference.
   */
  private GPUImageView gpuImageView2;
  /**
   * Working copy of the photo produced by Utils.scaleToDefaultSize; the brush mask and every
   * generated backdrop use its dimensions.
   */
  private Bitmap originalBitmap2;
  /**
   * The same tool fragment the base class receives; the many EditorFragment casts below assume it
   * is one.
   */
  private ToolFragment fragment3;

  private View menuView;
  private Stickers stickers;
  private Sticker sticker;
  private RecyclerView stickerList;
  private CountedAdapter stickerAdapter;

  /**
   * Adapter position of the highlighted sticker; bindViewHolder compares each position to it and
   * the strip scrolls to it after a rebuild.
   */
  private int selectedPosition = 0;

  /**
   * The context must be an EditorBaseActivity that is also a PhotoEditorBaseActivity, because it
   * is cast to both.
   */
  public BackdropEditView(Context context, AttributeSet set) {
    super(context, ((EditorBaseActivity) context).getToolFragment(), set);
    activity4 = (PhotoEditorBaseActivity) context;
    this.defaultTouchMode = getDefaultBrushMode();
    fragment3 = ((EditorBaseActivity) activity4).getToolFragment();
    LightxNotificationReceiver.recordUsedTool(0);
  }

  /**
   * Turns a loaded backdrop into resultBitmap according to the current sticker's repeat setting,
   * then rebuilds the preview filter; a null bitmap changes nothing.
   */
  private void applyStickerResult(Bitmap resultBitmap) {
    if (resultBitmap != null) {
      if (sticker != null) {
        // Repeat 1 gives a scattered pattern: opacity 80, and the fixed 45 degree rotation and
        // scale 1 are replaced per tile by random values because both random flags are true.
        if (sticker.getRepeat() == 1) {
          tileBitmap(resultBitmap, 80, 45, 1, true, true);
        } else if (sticker.getRepeat() == 2) {
          // Repeat 2 gives an even grid at full opacity with no rotation and the sticker's base
          // size.
          tileBitmap(resultBitmap, 100, 0, 1, false, false);
        } else {
          // Any other repeat value treats the image as one picture that covers the canvas, as
          // gallery images do.
          fitBitmapToCanvas(resultBitmap);
        }
      }
      // A fresh filter is needed because resultBitmap is now a new object.
      renderPreview(true);
    }
  }

  // Repeats the sticker over the whole canvas, spreading the leftover space evenly between the tiles.
  private void tileBitmap(Bitmap bitmap, int opacity, int rotation, float scale, boolean randomRotation,
      boolean randomScale) {
    // The canvas takes the size of originalBitmap2, the scaled working copy, not the
    // full-resolution image.
    resultBitmap = Bitmap.createBitmap(originalBitmap2.getWidth(), originalBitmap2.getHeight(),
        Bitmap.Config.ARGB_8888);
    Paint paint = new Paint();
    // Opacity is a percentage mapped to 0..255, so 80 gives 204 and 100 gives 255.
    paint.setAlpha(255 * opacity / 100);
    // SRC_OUT weights each tile by one minus the alpha already on the canvas beneath it, so
    // overlapping tiles cut into each other instead of stacking.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    bitmap.setHasAlpha(true);

    Canvas canvas = new Canvas(resultBitmap);
    Matrix matrix = new Matrix();

    // Every tile starts from a copy 50 dp wide, with the height keeping the source aspect ratio.
    int size = Utils.dpToPixelsWithContext(activity4, 50);
    Bitmap stickerBitmap = Bitmap.createScaledBitmap(bitmap, size,
            size * bitmap.getHeight() / bitmap.getWidth(), true);
    stickerBitmap.setHasAlpha(true);
    // Each grid cell is sqrt(1.2), about 1.095, times the sticker side, so its area is 1.2 times
    // the sticker. At 150 px the cell is about 164.3 px.
    float stickerWidth = (float) (Math.sqrt(1.2) * stickerBitmap.getWidth());
    float stickerHeight = (float) (Math.sqrt(1.2) * stickerBitmap.getHeight());
    int requestedAreaWidth = resultBitmap.getWidth();
    int requestedAreaHeight = resultBitmap.getHeight();
    // Whole cells that fit across the canvas. For a 1000 px wide canvas and 164.3 px cells that is
    // 6, leaving 14 px spare and a 2 px gap (14 / 6).
    int numXStickers = (int) (requestedAreaWidth / stickerWidth);
    int numYStickers = (int) (requestedAreaHeight / stickerHeight);
    int extraXPadding = (int) (requestedAreaWidth - numXStickers * stickerWidth);
    int extraYPadding = (int) (requestedAreaHeight - numYStickers * stickerHeight);
    int xSpacing = extraXPadding / numXStickers;
    int ySpacing = extraYPadding / numYStickers;

    // Tiles start one gap in from the edge and step by cell plus gap. The last row and column may
    // start inside the canvas and be clipped at its edge.
    for (float x = 0 + xSpacing; x < resultBitmap.getWidth(); x += stickerWidth + xSpacing) {
      for (float y = 0 + ySpacing; y < resultBitmap.getHeight(); y += stickerHeight + ySpacing) {
        float scaleFactor = scale;
        int rotationFactor = rotation;
        // Random scale runs from 0.5 to 1.2 and random rotation from 0 to 360, picked again for
        // each tile.
        if (randomScale) {
          scaleFactor = Utils.randomInRange(50, 120) / 100.0f;
        }
        if (randomRotation) {
          rotationFactor = Utils.randomInRange(0, 360);
        }
        Bitmap scaledStickerBitmap = Bitmap.createScaledBitmap(stickerBitmap,
            (int) (stickerBitmap.getWidth() * scaleFactor), (int) (stickerBitmap.getHeight() * scaleFactor), true);

        scaledStickerBitmap.setHasAlpha(true);
        matrix.reset();

        // Centers the scaled tile in its cell. For a 164 px cell and a 75 px tile the offset is 82
        // - 37 + x.
        int tileOffsetX = (int) (stickerWidth / 2 - scaledStickerBitmap.getWidth() / 2 + x);
        int tileOffsetY = (int) (stickerHeight / 2 - scaledStickerBitmap.getHeight() / 2 + y);

        matrix.setTranslate(tileOffsetX, tileOffsetY);
        // Rotation pivots on the cell center, so a rotated tile stays in its own cell.
        matrix.postRotate(rotationFactor, x + stickerWidth / 2, y + stickerHeight / 2);

        canvas.drawBitmap(scaledStickerBitmap, matrix, paint);
      }
    }
  }

  /**
   * Runs on the main thread after a gallery load. The result is applied only if the backdrop tool
   * is still the open tool, but the loading dialog is dismissed either way.
   */
  private void updateEditedBitmap(Bitmap resultBitmap) {
    if (fragment3 != null && fragment3 instanceof EditorFragment
        && ((EditorFragment) fragment3).getOpenBaseToolView() instanceof BackdropEditView) {
      applyStickerResult(resultBitmap);
      if (stickerAdapter != null) {
        stickerAdapter.notifyDataSetChanged();
      }
    }
    activity4.dismissLoadingDialog();
  }

  /**
   * Runs on the worker thread started by onUriSaved, so decoding stays off the UI thread.
   */
  private void loadBitmapAsync(Uri imagePickedUri) {
    // Targets the photo's size when it is wider than the view, otherwise the view's size. The
    // height follows the same width test, so width and height always come from the same source.
    int requiredWidth =
        imageWidth > gpuImageView2.getWidth() ? imageWidth : gpuImageView2.getWidth();
    int requiredHeight =
        imageWidth > gpuImageView2.getWidth() ? imageHeight : gpuImageView2.getHeight();
    Bitmap result = MediaImageLoader.getInstance()
        .loadScaledBitmap(imagePickedUri, requiredWidth, requiredHeight);
    result = Utils.rotateBitmapByExif(result, imagePickedUri);
    final Bitmap finalResult = result;
    // Hands the bitmap back to the main looper, because views and the GPU filter are touched in
    // updateEditedBitmap.
    new Handler(activity4.getMainLooper()).post(() -> {
      updateEditedBitmap(finalResult);
    });
  }

  private StickerViewHolder headerHolder = null;

  private UiControlButtons controlButtons;

  /**
   * Builds the bottom menu with two tabs, tools and image options, binds the fragment's seek bar
   * and fills the sticker strip. Runs each time getPopulatedView is called.
   */
  private void setupMenuView() {

    menuView = inflater.inflate(R.layout.view_backdrop_overlay_menu, null, false);
    menuView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    menuView.findViewById(R.id.mainContent).setVisibility(View.VISIBLE);
    menuView.findViewById(R.id.controlButtons).setVisibility(View.VISIBLE);

    controlButtons = (UiControlButtons) menuView.findViewById(R.id.controlButtons);
    uiControls = (UiControlTools) menuView.findViewById(R.id.controlTools);

    controlButtons.setOnCheckedChangeListener(// 0 = control tools, 1 = image options
        new UiControlButtons.ButtonCheckListener() {
          @Override
          public void onButtonChecked(int pos) {
            // Tab 0 shows the brush tools and the seek bar unless zooming; tab 1 shows the
            // backdrop strip and the fragment's option panel.
            switch (pos) {
              case 0:
                menuView.findViewById(R.id.imageOptions).setVisibility(View.GONE);
                menuView.findViewById(R.id.controlTools).setVisibility(View.VISIBLE);
                ((EditorFragment) fragment3).setOptionsVisible(false);
                ((EditorFragment) fragment3).setSeekbarContainerVisible(getTouchMode() != TouchMode.TOUCH_ZOOM);
                ((EditorFragment) fragment3).setOptionsVisible(false);
                break;
              case 1:
                menuView.findViewById(R.id.imageOptions).setVisibility(View.VISIBLE);
                menuView.findViewById(R.id.controlTools).setVisibility(View.GONE);
                ((EditorFragment) fragment3).setOptionsVisible(false);
                ((EditorFragment) fragment3).setSeekbarContainerVisible(false);
                ((EditorFragment) fragment3).setOptionsVisible(true);
                break;
            }
          }
        });
    // Restricts the tool row to the backdrop set and selects the current touch mode so the row
    // matches the brush state.
    uiControls.setModeOnly("backdrop");
    uiControls.setProCheckEnabled(false);
    uiControls.rebuild();
    uiControls.setListener(this);
    uiControls.selectTouchMode(getTouchMode());

    ((EditorFragment) fragment3).getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((LightxActivity) activity4).setBrushRadius(progress);
        if (seekBar.getProgress() != progress) {
          ((LightxActivity) activity4).showBrushProgress();
        }
        // The same value is the brush radius in every mode. In the manual erase and select modes
        // it is also passed to onOpacityChanged, otherwise to onPageSelected.
        if (defaultTouchMode == TouchMode.MANUAL_ERASE_MODE ||
            defaultTouchMode == TouchMode.MANUAL_SELECT_MODE) {
          onOpacityChanged(progress);
        } else {
          onPageSelected(progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        ((LightxActivity) activity4).setBrushRadius(seekBar.getProgress());
        ((LightxActivity) activity4).showBrushProgress();
        if (defaultTouchMode == TouchMode.MANUAL_ERASE_MODE ||
            defaultTouchMode == TouchMode.MANUAL_SELECT_MODE) {
          onOpacityChanged(seekBar.getProgress());
        } else {
          onPageSelected(seekBar.getProgress());
        }
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        ((LightxActivity) activity4).setBrushRadius(seekBar.getProgress());
        ((LightxActivity) activity4).hideBrushProgress();
        if (defaultTouchMode == TouchMode.MANUAL_ERASE_MODE ||
            defaultTouchMode == TouchMode.MANUAL_SELECT_MODE) {
          onOpacityChanged(seekBar.getProgress());
        } else {
          onPageSelected(seekBar.getProgress());
        }
      }
    });
    // Must run after controlButtons is assigned, because setupStickerStrip reads its selected
    // index; selecting tab 0 afterwards sets the initial visibility.
    setupStickerStrip();
    controlButtons.setSelectedIndex(0);
  }

  private FrameLayout albumFrame;

  /**
   * Reset and release both just slide the fragment's bottom panel away.
   */
  @Override
  public void onReset() {
    ViewAnimations.hideBottomPanel(fragment3);
  }

  /**
   * Shows the menu once editing starts and binds the fragment's invert button, if there is one.
   */
  @Override
  public void onFirstEdit() {
    menuView.setVisibility(View.VISIBLE);
    ((EditorFragment) fragment3).showDefaultToolbars();
    ((EditorFragment) fragment3).setApplyVisible(false);

    // The toggle works on backdropFilter, so a backdrop has to have been rendered with
    // renderPreview(true) before the button is pressed.
    if (((EditorFragment) fragment3).getInvertButton() != null) {
      ((EditorFragment) fragment3).getInvertButton().setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          invertEnabled = !invertEnabled;
          backdropFilter.setInvert(invertEnabled);
          gpuImageView2.requestRender();
        }
      });
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Rebuilds the strip and tool row and reselects the current tab, which reapplies that tab's
   * panel visibility; used after scrolling and after a purchase changes.
   */
  private void refreshMenu() {
    if (menuView != null) {
      setupStickerStrip();
    }
    if (uiControls != null) {
      uiControls.rebuild();
    }
    if (controlButtons != null) {
      controlButtons.setSelectedIndex(controlButtons.getSelectedIndex());
    }
  }

  /**
   * Center-crops the input to exactly the size of originalBitmap2. It first matches the width, and
   * if the height then falls short it matches the height instead.
   */
  private void fitBitmapToCanvas(Bitmap inputBitmap) {
    float ratio = (float) inputBitmap.getWidth() / (float) inputBitmap.getHeight();
    int currentWidth = originalBitmap2.getWidth();
    int currentHeight = (int) (originalBitmap2.getWidth() / ratio);
    float currentRatio = (float) currentWidth / (float) currentHeight;

    // Example: a 400x200 input on a 1000x800 canvas gives 1000x500, which is too short, so it
    // becomes 1600x800 and is cropped from x 300. A 200x400 input gives 1000x2000 and is cropped
    // from y 600.
    if (currentHeight < originalBitmap2.getHeight()) {
      currentHeight = originalBitmap2.getHeight();
      currentWidth = (int) (currentRatio * originalBitmap2.getHeight());
    }
    Bitmap scaledBitmap = Bitmap.createScaledBitmap(inputBitmap, currentWidth, currentHeight, true);

    int leftOffsetX = Math.abs((currentWidth - originalBitmap2.getWidth()) / 2);
    int topOffsetY = Math.abs((currentHeight - originalBitmap2.getHeight()) / 2);
    Bitmap result = Bitmap.createBitmap(scaledBitmap, leftOffsetX, topOffsetY,
        originalBitmap2.getWidth(), originalBitmap2.getHeight());
    resultBitmap = result;
  }

  private void openGallery() {
    ((EditorBaseActivity) activity4).openGallery(this, GalleryActivity.PAGE.GALLERY);
  }

  /**
   * Rebuilds the image-options row from scratch. Clearing it first lets refreshMenu call this
   * again without duplicating the header or the list.
   */
  private void setupStickerStrip() {
    LinearLayout stickerContainer = (LinearLayout) menuView.findViewById(R.id.imageOptions);
    stickerContainer.removeAllViews();
    stickerContainer.setBackgroundColor(ContextCompat.getColor(activity4, R.color.app_default));
    stickerContainer.setGravity(Gravity.CENTER);

    View albumHolder = inflater.inflate(R.layout.view_frame_item, stickerContainer, false);
    albumHolder.setOnClickListener(this);

    // The gallery entry lives in the fragment's own layout, is hidden here and is recognised in
    // onClick by tag -2.
    albumFrame = ((EditorFragment) fragment3).getBackdropProLayout();
    albumFrame.setVisibility(View.GONE);
    albumFrame.setTag(-2);
    albumFrame.setOnClickListener(this);

    // Header cell showing the collection name with a store icon; tag -1 makes onClick open the
    // product store. It reads stickers, so a collection has to be assigned before this runs.
    View headerView = inflater.inflate(R.layout.view_frame_item, stickerContainer, false);
    headerView.setOnClickListener(this);
    headerHolder = new StickerViewHolder(headerView);
    headerHolder.titleView.setText(stickers.getDisplayName());
    headerHolder.titleView.setVisibility(View.VISIBLE);
    headerHolder.imageView.setImageResource(R.drawable.ic_action_store);
    headerHolder.itemView.setTag(-1);
    stickerContainer.addView(headerView);

    // Horizontal list with one item per sticker in the collection, or no items when the collection
    // has no list.
    stickerList = new RecyclerView(activity4);
    int pad = Utils.dpToPixelsWithContext(activity4, 2);
    stickerList.setPadding(pad, pad, pad, pad);
    stickerList.setLayoutManager(new LinearLayoutManager(activity4, LinearLayoutManager.HORIZONTAL,
        false));
    stickerList.setBackgroundColor(ContextCompat.getColor(activity4, R.color.app_default));

    stickerAdapter = new CountedAdapter();
    if (stickers != null && stickers.getStickers() != null) {
      stickerAdapter.setData(stickers.getStickers().size(), this);
    } else {
      stickerAdapter.setData(0, this);
    }
    stickerList.setAdapter(stickerAdapter);
    stickerContainer.addView(stickerList);

    // Brings the highlighted sticker into view after the rebuild.
    stickerList.smoothScrollToPosition(selectedPosition);

    // The fragment's option panel is shown only while the image-options tab is selected.
    if (controlButtons.getSelectedIndex() == 1) {
      ((EditorFragment) fragment3).setOptionsVisible(true);
    } else {
      ((EditorFragment) fragment3).setOptionsVisible(false);
    }
  }

  /**
   * Every list cell uses the same layout and routes its clicks to onClick, which identifies it
   * through the position tag set in bindViewHolder.
   */
  @Override
  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.view_stickers_item, parent, false);
    view.setOnClickListener(this);
    return new StickerViewHolder(view);
  }

  public int getItemViewType(int position) {
    return 0;
  }

  /**
   * Fills a recycled cell for one sticker: thumbnail, selection styling and the position tag.
   */
  @Override
  public void bindViewHolder(int position, RecyclerView.ViewHolder vh) {
    StickerViewHolder holder3 = (StickerViewHolder) vh;
    Sticker sticker = (Sticker) stickers.getStickers()
        .get(position);

    holder3.titleView.setVisibility(View.GONE);

    // The placeholder clears any image left by a previous use of this holder before the new
    // thumbnail arrives.
    Drawable placeholder =
        ContextCompat.getDrawable(activity4, R.drawable.ic_placeholder_lightx);
    holder3.imageView.setImageDrawable(placeholder);

    // Thumbnail source in priority order: remote thumb URL, then the variant resource when it is
    // not -1, then the resource id from getSize().
    if (!TextUtils.isEmpty(sticker.getThumbUrl())) {
      holder3.imageView.loadUrl(sticker.getThumbUrl());
    } else {
      if (sticker.getVariant() != -1) {
        Bitmap sticker_bm = BitmapFactory.decodeResource(getResources(), sticker.getVariant());
        if (sticker_bm != null) {
          holder3.imageView.setImageBitmap(sticker_bm);
        }
      } else {
        holder3.imageView.setImageResource(sticker.getSize());
      }
    }

    // The selected cell gets a rounded selected background and a 3 dp inset; every other cell is
    // reset, because holders are reused.
    if (this.selectedPosition == position) {
      holder3.backgroundView.setBackgroundResource(
          R.drawable.background_rounded_sticker_selected);
      int padding2 = Utils.dpToPixelsApp(3);
      holder3.imageView.setPadding(padding2, padding2, padding2, padding2);
    } else {
      holder3.imageView.setPadding(0, 0, 0, 0);
      holder3.backgroundView.setBackgroundColor(Color.TRANSPARENT);
    }

    holder3.sliderView.setVisibility(View.GONE);

    // onClick reads this tag as the adapter position.
    holder3.itemView.setTag(position);
  }

  /**
   * Same route as updateEditedBitmap, except that a null bitmap leaves the loading dialog showing.
   */
  @Override
  public void onBitmapLoaded(Bitmap loadedBitmap) {
    if (loadedBitmap != null) {
      activity4.dismissLoadingDialog();
      if (fragment3 != null && fragment3 instanceof EditorFragment
          && ((EditorFragment) fragment3).getOpenBaseToolView() instanceof BackdropEditView) {
        applyStickerResult(loadedBitmap);
        if (stickerAdapter != null) {
          stickerAdapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Holds the views of one strip cell; the header cell and the list cells share it.
   */
  public class StickerViewHolder extends RecyclerView.ViewHolder {

    private SVGImageView imageView;
    private TextView titleView;
    private View backgroundView;
    private View transparentBackgroundView;
    private View sliderView;

    public StickerViewHolder(View itemView) {
      super(itemView);
      imageView = itemView.findViewById(R.id.imgFilter);
      titleView = itemView.findViewById(R.id.titleFilter);
      backgroundView = itemView.findViewById(R.id.viewBg);
      transparentBackgroundView = itemView.findViewById(R.id.viewBgTransparent);
      sliderView = itemView.findViewById(R.id.imgSlider);
      FontUtils.applyFont(activity4, FontUtils.Fonts.CUSTOM_FONT_REGULAR,
          titleView);
    }
  }

  /**
   * Fetches the current sticker's full image. A URL is loaded through the activity, and the
   * listener is called from there. A resource is converted on the spot and the listener is called
   * before this method returns.
   */
  public void loadStickerBitmap(BitmapErrorCallback stickerLoadListener) {
    if (!TextUtils.isEmpty(sticker.getImgUrl())) {
      activity4.loadStickerFromUrl(sticker.getImgUrl(), stickerLoadListener);
    } else {
      Drawable drawables = ContextCompat.getDrawable(activity4, sticker.getSize());
      Bitmap bitmapFromDrawable;
      // Bitmap drawables are decoded directly from the resource id; any other drawable is
      // rasterised as a framework VectorDrawable.
      if (drawables instanceof androidx.vectordrawable.graphics.drawable.VectorDrawableCompat ||
          drawables instanceof BitmapDrawable) {
        bitmapFromDrawable = BitmapFactory.decodeResource(activity4.getResources(), sticker.getSize());
      } else {
        bitmapFromDrawable = Utils.vectorToBitmap(
            (VectorDrawable) drawables);
      }
      stickerLoadListener.onBitmapResponse(bitmapFromDrawable);
    }
  }

  /**
   * Makes the given sticker current and loads its image into the preview. Reload swaps in a new
   * adapter for a changed collection; otherwise the existing cells are just rebound so the
   * highlight moves.
   */
  public void selectSticker(int position, Sticker sticker, Stickers stickers, boolean reload) {
    this.selectedPosition = position;
    this.stickers = stickers;
    this.sticker = sticker;
    if (reload && stickerList != null) {
      stickerAdapter = new CountedAdapter();
      stickerAdapter.setData(this.stickers.getStickers().size(), this);
      stickerList.setAdapter(stickerAdapter);
      stickerList.smoothScrollToPosition(selectedPosition);
    } else {
      if (stickerAdapter != null) {
        stickerAdapter.notifyDataSetChanged();
      }
    }
    // On success the backdrop is applied only while this tool is still open; on failure an error
    // is shown and the strip is rebound. The loading dialog is dismissed in both cases.
    BitmapErrorCallback stickerLoadListener = new BitmapErrorCallback() {
      @Override
      public void onBitmapResponse(Bitmap stickerBitmap) {
        activity4.dismissLoadingDialog();
        if (fragment3 != null && fragment3 instanceof EditorFragment
            && ((EditorFragment) fragment3).getOpenBaseToolView() instanceof BackdropEditView) {
          applyStickerResult(stickerBitmap);
          if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
          }
        }
      }

      @Override
      public void onErrorResponse(VolleyError error) {
        activity4.dismissLoadingDialog();
        activity4.showGenericError();
        if (stickerAdapter != null) {
          stickerAdapter.notifyDataSetChanged();
        }
      }
    };
    loadStickerBitmap(stickerLoadListener);
  }

  /**
   * Dispatches clicks by view tag: 0 or above is a strip position, -1 the store header, -2 the
   * gallery entry.
   */
  @Override
  public void onClick(View view) {
    super.onClick(view);
    Object item = view.getTag();
    // A strip pick works only once a sticker is current. Picking the sticker already shown is
    // skipped by the reference comparison, so it is not loaded again.
    if (item instanceof Integer && ((int) item > -1)) {
      if (sticker != null) {
        selectedPosition = (int) item;
        if (stickers.getStickers().get(selectedPosition) != sticker) {
          Sticker stickerImage = (Sticker) stickers.getStickers().get(selectedPosition);
          selectSticker((int) item, stickerImage, stickers, false);
        }
      }
    } else if (item instanceof Integer && (int) item == -1) {
      // Opens the backdrop store through the fragment with request code 1005, so the fragment
      // receives the result.
      Intent sticker_store = new Intent(activity4, ProductActivity.class);
      sticker_store.putExtra("type", UrlTypes.TYPE.backdrop);
      sticker_store.putExtra("drawer_id", R.id.drawer_social_backdrop);
      fragment3.startActivityForResult(sticker_store, 1005);
    } else if (item instanceof Integer && (int) item == -2) {
      // The gallery is open only to buyers; anyone else sees the go-pro dialog.
      if (PurchaseManager.getInstance().hasPurchased()) {
        openGallery();
      } else {
        (new GoProWarningDialog(activity4))
                .showDialog(activity4, GoProWarningDialog.DialogType.REFER,
                        Constants.PurchaseIntentType.BACKDROP_ALBUM, true);
      }
    }
  }

  /**
   * Delivered on the main thread by EventBus, so it can rebuild the menu directly to show the new
   * purchase state.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void purchaseFinished(PurchaseChangeEvent event) {
    refreshMenu();
  }

  /**
   * Loads a gallery or camera URI as the backdrop. When no collection is set yet, the default
   * backdrop collection is installed and its first sticker is made current, so strip clicks work
   * afterwards.
   */
  public void loadBackdrop(Uri uri, boolean reload) {
    if (stickers == null) {
      stickers = StoreRequests.createDefaultStickers(UrlTypes.TYPE.backdrop);
      selectedPosition = 0;
      sticker = (Sticker) stickers.getStickers().get(0);
      if (reload && stickerList != null) {
        stickerAdapter = new CountedAdapter();
        stickerAdapter.setData(stickers.getStickers().size(), this);
        stickerList.setAdapter(stickerAdapter);
        stickerList.smoothScrollToPosition(selectedPosition);
      } else {
        if (stickerAdapter != null) {
          stickerAdapter.notifyDataSetChanged();
        }
      }
    }
    // The type is fixed to image/jpeg; onUriSaved ignores it.
    onUriSaved(uri, "image/jpeg");
  }

  /**
   * Shows the loading dialog and decodes on a new thread; updateEditedBitmap dismisses the dialog
   * when the decode comes back.
   */
  @Override
  public void onUriSaved(Uri uri, String type) {
    activity4.showLoadingDialog(Boolean.TRUE, activity4.getString(R.string.string_loading));
    new Thread(
        () -> {
          loadBitmapAsync(uri);
        }).start();
  }

  /**
   * Keeps the full-size photo for saving and works on a scaled copy. resultBitmap starts blank at
   * the copy's size until a backdrop is chosen.
   */
  @Override
  public void setBitmap(Bitmap bitmap) {
    originalBitmap = bitmap;
    originalBitmap2 = Utils.scaleToDefaultSize(originalBitmap);
    resultBitmap = Bitmap.createBitmap(originalBitmap2.getWidth(), originalBitmap2.getHeight(),
        Utils.getBitmapConfig(originalBitmap2));
    if (gpuImageView2 != null) {
      gpuImageView2.resetImage(originalBitmap2);
      gpuImageView2.requestRender();
    }
    // The base brush starts from the scaled copy, so its mask matches resultBitmap pixel for
    // pixel.
    super.initWithBitmap(originalBitmap2, getDefaultBrushMode());
  }

  /**
   * Backdrop at working size. It is replaced by tileBitmap or fitBitmapToCanvas and read by
   * renderPreview and finishWithCallback.
   */
  private Bitmap resultBitmap;

  /**
   * Puts the full-size photo back in the GPU view. On apply it also builds a save filter at full
   * resolution; the callback runs whether or not anything is applied.
   */
  @Override
  public void finishWithCallback(boolean apply, SaveCallback2 callback) {
    gpuImageView2.resetImage(originalBitmap);
    if (apply) {
      // The mask and the backdrop are both brought up to originalBitmap's size, so the save filter
      // combines full-size layers.
      Bitmap alphaBitmap = createScaledBitmap(originalBitmap.getWidth(), originalBitmap.getHeight());
      Bitmap scaledResult = Bitmap.createScaledBitmap(resultBitmap, originalBitmap.getWidth(), originalBitmap.getHeight(), true);
      MaskInvertFilter maskFilter = new MaskInvertFilter();
      maskFilter.setBitmap(scaledResult);
      maskFilter.setMaskBitmap(alphaBitmap);
      gpuImageView2.updateSaveFilter(maskFilter);
    }
    if (callback != null) {
      callback.onComplete();
    }
  }

  /**
   * Hides the option panel and the seek bar while a stroke is drawn.
   */
  @Override
  public void onStrokeStart() {
    uiControls.updateBottomDots(true);
    ((EditorFragment) fragment3).setOptionsVisible(false);
    ((EditorFragment) fragment3).setSeekbarContainerVisible(false);
  }

  @Override
  public void onScrollEnd() {
    super.onScrollEnd();
    refreshMenu();
  }

  /**
   * The live preview filter. It is created by renderPreview(true), and onToolOpened,
   * renderPreview(false) and the invert button all use it afterwards.
   */
  private MaskInvertFilter backdropFilter;

  /**
   * true builds a new filter around the current resultBitmap; false keeps the filter and only
   * hands it the latest brush mask, as after a stroke.
   */
  @Override
  public void renderPreview(boolean newFilter) {
    if (newFilter) {
      backdropFilter = new MaskInvertFilter();
      backdropFilter.setBitmap(resultBitmap);
      backdropFilter.setMaskBitmap(displayBitmap);
      gpuImageView2.setFilter(backdropFilter);
      // The filter calls back when it applies. The current invert flag is then set again on the UI
      // thread and a new frame is requested, so a new filter keeps the chosen invert state.
      backdropFilter.setCallback(new MaskInvertFilter.Callback() {

        @Override
        public void apply() {
          activity4.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              backdropFilter.setInvert(invertEnabled);
              gpuImageView2.requestRender();
            }
          });
        }
      });
    } else {
      // Requires a filter built by an earlier renderPreview(true).
      backdropFilter.setMaskBitmap(displayBitmap);
      gpuImageView2.requestRender();
    }
  }

  /**
   * Picking from the store may switch collections, so the strip adapter is rebuilt.
   */
  @Override
  public void onStickersChanged(int selectedIndex, Sticker sticker, Stickers stickers) {
    super.onStickersChanged(selectedIndex, sticker, stickers);
    selectSticker(selectedIndex, sticker, stickers, true);
  }

  /**
   * Magic erase is the starting brush; the constructor and setBitmap both use it.
   */
  public TouchMode getDefaultBrushMode() {
    return TouchMode.TOUCH_MAGIC_ERASE;
  }

  /**
   * Whether the mask is inverted, which swaps where the backdrop shows. It survives a new filter
   * through the callback in renderPreview.
   */
  private boolean invertEnabled = false;

  /**
   * Changes only the current touch mode; defaultTouchMode, which picks the seek bar's behaviour,
   * stays as it was.
   */
  public void setToolMode(TouchMode mode) {
    this.touchMode = mode;
  }

  /**
   * The host activity; both the constructor and the callbacks depend on it.
   */
  private PhotoEditorBaseActivity activity4;

  @Override
  public View getPopulatedView() {
    setupMenuView();
    return menuView;
  }

  /**
   * Sets up the slider at the current brush radius, then returns this view so it draws on top of
   * the image.
   */
  @Override
  public View getOverlappingView() {
    ((EditorFragment) fragment3).setupSliderPanel(this, getBrushRadiusProgress(), false, false);
    return this;
  }

  /**
   * Opens the backdrop tutorial each time the tool's state is restored.
   */
  @Override
  public void onRestore() {
    super.onRestore();
    TutorialsManager.getInstance().openTutorial(activity4, TutorialsManager.Type.BACKDROP);
  }

  @Override
  public void onRelease() {
    ViewAnimations.hideBottomPanel(fragment3);
  }

  /**
   * Returns the GPU view from full size to the working copy with the existing filter, and
   * refreshes the mask.
   */
  @Override
  public void onToolOpened() {
    gpuImageView2.resetImage(originalBitmap2);
    gpuImageView2.setFilter(backdropFilter);
    renderPreview(false);
  }

  /**
   * Keeps the view here before passing it to the base class.
   */
  @Override
  public void setGPUImageView(GPUImageView gpuImageView) {
    this.gpuImageView2 = gpuImageView;
    super.setGPUImageView(gpuImageView);
  }

  /**
   * Backdrop thumbnails use a plain pass-through filter whatever the type.
   */
  @Override
  public GPUImageFilter generateThumbnail(FilterCreater.FilterType filterType) {
    return new GPUImageFilter();
  }

  public void setFirstTouchListener(EndCallback endCallback) {

  }

  public void onPathSaved(String newFilePath) {

  }

  /**
   * The screen name comes from a string resource.
   */
  @Override
  public String getScreenName() {
    return activity4.getResources().getString(R.string.ga_social_backdrop);
  }

}
