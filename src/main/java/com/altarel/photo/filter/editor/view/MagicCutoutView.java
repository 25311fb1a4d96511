/*
 * Runs the magic cutout tool over a working copy of the photo that setBitmap reduces to about
 * maxPixelCount pixels. The person and object buttons post a request for an automatic foreground
 * mask of that copy, and MagicCutoutResultCallback hands the result back to setInitialMaskBitmap.
 * OpenCV turns the mask into an entry of the inherited maskFilter history and into displayBitmap,
 * which GPUImage filters composite in the GPUImageView. Eraser mode swaps those buttons for brush
 * controls that refine the mask by hand, with undo and redo on the same history. setGPUImageView
 * must precede setBitmap, and renderPreview(true) must build the filter group before any mask
 * update reuses it.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

import app.callback.ActionCallback;
import app.callback.EndCallback;
import app.callback.RefreshCallback;
import app.callback.SaveCallback2;
import app.callback.SliderCallback;
import app.callback.VisibilityCallback;
import app.filter2.BackgroundMaskFilter;
import app.filter2.BaseBitmapFilter;
import app.filter2.MaskFilter2;

import animation.ViewAnimations;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.protools.view.ToastHelper;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.core.CvType;
import org.opencv.imgproc.Imgproc;

/**
 * As a SliderCallback, only onSliderDragged does anything, and only for index 0, where it sets the
 * lasso brush size.
 */
public class MagicCutoutView extends BaseBrushView implements SliderCallback {
   /**
    * Set in setBitmap. Each side is divided by the same factor, so the area stays at or under
    * maxPixelCount, and both sides are even when the photo was reduced. It is the image the filter
    * group masks and the bitmap sent for automatic cutout.
    */
   private Bitmap scaledBitmap;
   /**
    * An empty bitmap sized to the GPU view. restoreImage(false) uses it as the mask in place of
    * displayBitmap.
    */
   protected Bitmap alternateBitmap;
   /**
    * A checkerboard sized to the GPU view, drawn under the mask by applyMaskFilter while maskShown
    * is true.
    */
   protected Bitmap previewBitmap;
   protected LinearLayout optionsLayout;

   PhotoEditorBaseActivity activity6;
   private ToolFragment fragment5;
   private Paint brushPaint;
   private Paint whitePaint;
   private Paint pointPaint;
   private GPUImageToneCurveFilter toneCurveFilter;
   private ActionCallback blackListener;
   private ArrayList<VisibilityCallback> backListeners;
   /**
    * The mask stage of filterGroup. Only updateFilterGroup with createNew true creates it, and
    * every later non-create update dereferences it.
    */
   private BackgroundMaskFilter maskFilter2;
   private GPUImageFilterGroup filterGroup;
   /**
    * Value that toggleMaskView restores into maskShown when it is called without toggling while
    * the mask view is hidden.
    */
   private boolean previousMaskShown;
   /**
    * True while the GPU view shows the checkerboard preview from applyMaskFilter rather than the
    * filter group.
    */
   private boolean maskShown = false;
   /**
    * Flipped by each onGpuViewReady. While true, mask updates show the MaskFilter2 view.
    * toggleMaskView clears it.
    */
   private boolean reversed = false;
   private boolean cutoutSelected;
   /**
    * Brush size in dp. The lasso slider stores twice this value, so a radius of 30 appears as
    * progress 60.
    */
   private int brushRadius2 = 30;
   /**
    * Pixel budget for the working copy: 1024 × 675 = 691,200 pixels.
    */
   private int maxPixelCount = 1024 * 675;

   private UiControlTools controlTools = null;
   private AppCompatTextView suggestionTextView;
   private boolean eraserMode = false;
   private LinearLayout cutoutOptions;
   private View toolView;

   /**
    * Always toggles, so a shown mask view is hidden and a hidden one is shown, without forcing a
    * restore.
    */
   public void updateMaskView(GPUImageView view, boolean toggle) {
      toggleMaskView(view, toggle, false);
   }

   /**
    * The stroke width of the red brush and the white paint comes from brushRadius2 converted from
    * dp to pixels. onSliderDragged later resets only the red brush's width.
    */
   private void initPaints() {
      float brushSizePx = Utils.dpToPixelsWithContext(this.activity6, this.brushRadius2);
      (this.brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setColor(Color.argb(255, 255, 0, 0));
      this.brushPaint.setStyle(Paint.Style.STROKE);
      this.brushPaint.setStrokeWidth(brushSizePx);
      this.brushPaint.setStrokeCap(Paint.Cap.ROUND);
      this.pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.pointPaint.setStrokeWidth(2.0F);
      this.pointPaint.setColor(Color.RED);
      this.pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      this.pointPaint.setAntiAlias(true);
      this.pointPaint.setStrokeCap(Paint.Cap.ROUND);
      (this.whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setColor(Color.argb(255, 255, 255, 255));
      this.whitePaint.setStyle(Paint.Style.STROKE);
      this.whitePaint.setStrokeWidth(brushSizePx);
      new ArrayList<>();
      new ArrayList<>();
      new Path();
   }

   /**
    * The context must be both a LightxActivity and a PhotoEditorBaseActivity, or the casts throw.
    * The tool fragment is read from the activity at construction time.
    */
   public MagicCutoutView(Context mActivity6, AttributeSet attrs) {
      super(mActivity6, ((LightxActivity) mActivity6).getToolFragment(), attrs);
      new Handler(Looper.getMainLooper());
      this.backListeners = new ArrayList();
      this.activity6 = (PhotoEditorBaseActivity) mActivity6;
      this.fragment5 = ((LightxActivity) mActivity6).getToolFragment();
      // Without this, a ViewGroup skips onDraw.
      this.setWillNotDraw(false);
      this.setOnTouchListener(this);
      this.initPaints();
   }

   /**
    * Success path of a cutout request. The mask becomes a new history entry, and the toolbar tick
    * and compare controls are turned on so the result can be accepted or compared.
    */
   public void setInitialMaskBitmap(Bitmap maskBitmap) {
      this.loadMaskFromBitmap(maskBitmap);
      this.invalidate();
      this.setAlpha(1.0F);

      ((EditorFragment) this.fragment5).setToolbarTickEnabled(true);
      ((EditorFragment) this.fragment5).setBlackCompareVisible(true);
      ((EditorFragment) this.fragment5).setCompareControlsVisible(true);

      // updateMaskView flips maskShown, so it is only called from the hidden state, where it
      // switches the checkerboard preview on.
      if (!maskShown) {
         updateMaskView(this.gpuImageView, true);
      }
   }

   public void setCutoutListener(RefreshCallback callback) {
   }

   public void setBlackListener(ActionCallback callback) {
      this.blackListener = callback;
   }

   public void setFirstTouchListener(EndCallback listener) {
   }

   /**
    * Each call appends, so registering the same listener twice keeps both entries.
    */
   public void setBackListener(VisibilityCallback listener) {
      this.backListeners.add(listener);
   }

   public boolean isCutoutSelected() {
      return this.cutoutSelected;
   }

   @Override
   public void onToolClosed() {
   }

   /**
    * Changes only the current mode. defaultTouchMode, which toggleEraserMode returns to, is left
    * as it was.
    */
   public void setToolMode(TouchMode mode) {
      this.touchMode = mode;
   }

   /**
    * Builds the cutout panel once, since getPopulatedView only calls it while toolView is null. It
    * ends in LASSO_MODE with the person and object buttons visible and the brush control tools
    * hidden.
    */
   protected void createOptionsView() {
      this.toolView = this.inflater.inflate(R.layout.view_creative_filter_menu, null, false);
      this.optionsLayout = ((LightxActivity) this.activity6).getControlToolsContainer();
      this.controlTools = ((LightxActivity) this.activity6).getControlTools();
      this.suggestionTextView = this.toolView.findViewById(R.id.suggestionText);
      this.controlTools.getLayoutParams().height = Utils.dpToPixelsApp(135);
      this.cutoutOptions = this.toolView.findViewById(R.id.magic_cutout_options);
      this.cutoutOptions.setVisibility(View.VISIBLE);
      this.suggestionTextView.setVisibility(View.GONE);
      this.controlTools.setMode("magiccutout");
      this.controlTools.setListener(this);
      ((EditorFragment)this.fragment5).setToolbarTickEnabled(true);
      ((EditorFragment)this.fragment5).setSeekbarContainerVisible(false);

      // One handler serves both buttons. Each click refreshes the toolbars, marks exactly one of
      // the two buttons as selected, shows the loading dialog and posts a cutout request.
      // MagicCutoutResultCallback closes the dialog when the request ends.
      android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
         @Override
         public void onClick(View clickedView) {
            // Remaining free cutouts for today
            int currentCount = PrefsHelper.getDailyCount(activity6, "PREFERENCE_MAGIC_CUTOUT_USED_NEW");
            // If the stored daily count exceeds Constants.versionCode, the difference is negative
            // and is clamped to zero. For example, a limit of 5 with 2 used leaves 3.
            int remaining = Constants.versionCode - currentCount;
            if (remaining < 0) remaining = 0;

            ((EditorFragment)fragment5).refreshToolbars();

            int clickedId = clickedView.getId();
            // Object requests pass false to postRefresh and person requests pass true. Any other
            // view id changes only the toolbars.
            if (clickedId == R.id.object) {
               cutoutSelected = true;
               activity6.showDefaultLoadingDialog(false);
               cutoutOptions.findViewById(R.id.person).setSelected(false);
               cutoutOptions.findViewById(R.id.object).setSelected(true);
               postRefresh(false, remaining);
               return;
            }

            if (clickedId == R.id.person) {
               cutoutSelected = true;
               activity6.showDefaultLoadingDialog(false);
               cutoutOptions.findViewById(R.id.person).setSelected(true);
               cutoutOptions.findViewById(R.id.object).setSelected(false);
               postRefresh(true, remaining);
            }
         }
      };

      this.cutoutOptions.findViewById(R.id.person).setOnClickListener(clickListener);
      this.cutoutOptions.findViewById(R.id.object).setOnClickListener(clickListener);

      ((EditorFragment)this.fragment5).refreshToolbars();

      // The halving in onSliderDragged undoes this doubling, so a radius of 30 becomes progress 60
      // and then 30 again.
      if (this.touchMode == TouchMode.LASSO_MODE) {
         ((EditorFragment)this.fragment5).getSeekBar().setProgress(this.brushRadius2 * 2);
      }

      ((EditorFragment)this.fragment5).getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
            if (touchMode == TouchMode.LASSO_MODE) {
               onSliderDragged(Enums.SliderType.NORMAL, 0, seekBar.getProgress());
            }
            else {
               ((LightxActivity)activity6).setBrushRadius(seekBar.getProgress());
               if (touchMode == TouchMode.TOUCH_MAGIC_ERASE || touchMode == TouchMode.TOUCH_MAGIC_BRUSH) {
                  onPageSelected(seekBar.getProgress());
               }
               else {
                  onOpacityChanged(seekBar.getProgress());
               }
               ((LightxActivity)activity6).showBrushProgress();
            }
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
            // The stop handler does not set the activity's brush radius. It re-sends the final
            // value and hides the brush-size indicator.
            if (touchMode == TouchMode.LASSO_MODE) {
               onSliderDragged(Enums.SliderType.NORMAL, 0, seekBar.getProgress());
            }
            else {
               if (touchMode == TouchMode.TOUCH_MAGIC_ERASE || touchMode == TouchMode.TOUCH_MAGIC_BRUSH) {
                  onPageSelected(seekBar.getProgress());
               }
               else {
                  onOpacityChanged(seekBar.getProgress());
               }
               ((LightxActivity)activity6).hideBrushProgress();
            }
         }

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (touchMode == TouchMode.LASSO_MODE) {
               onSliderDragged(Enums.SliderType.NORMAL, 0, progress);
            }
            else {
               ((LightxActivity)activity6).setBrushRadius(progress);

               if (touchMode == TouchMode.TOUCH_MAGIC_ERASE || touchMode == TouchMode.TOUCH_MAGIC_BRUSH) {
                  onPageSelected(progress);
               }
               else {
                  onOpacityChanged(progress);
               }

               if (seekBar.getProgress() != progress && fromUser) {
                  ((LightxActivity)activity6).showBrushProgress();
               }
            }
         }
      });

      // The height matches the 135 dp given to the control tools.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPixelsApp(135));
      this.toolView.setLayoutParams(params);

      this.suggestionTextView.setText(this.activity6.getString(R.string.cutout_help_text));

      this.controlTools.setListener(this);

      this.controlTools.setVisibility(View.GONE);
      this.cutoutOptions.setVisibility(View.VISIBLE);
      this.suggestionTextView.setVisibility(View.GONE);
      // LASSO_MODE makes onTouch consume every touch, so nothing is drawn on the mask until eraser
      // mode picks another mode.
      this.touchMode = TouchMode.LASSO_MODE;
   }

   @Override
   public View getOverlappingView() {
      return this;
   }

   /**
    * A new BackgroundMaskFilter is built on each call, pairing the checkerboard with the current
    * displayBitmap, so it always shows the latest mask.
    */
   private void applyMaskFilter() {
      BackgroundMaskFilter filter = new BackgroundMaskFilter();
      filter.setBitmap(this.previewBitmap);
      filter.setMaskBitmap(this.displayBitmap);
      this.gpuImageView.setFilter(filter);
   }

   /**
    * With createNew true, this builds a rescaling group: a red tone curve followed by a mask over
    * scaledBitmap. Otherwise it reuses maskFilter2, swaps its mask to displayBitmap or
    * alternateBitmap and re-renders. It then replaces the group with the checkerboard view when
    * maskShown is set, or with the MaskFilter2 view when reversed is set, so those views survive
    * mask updates.
    */
   protected void updateFilterGroup(boolean createNew, boolean useDisplayMask) {
      if (createNew) {
         this.filterGroup = new GPUImageFilterGroup();
         this.filterGroup.enableRescale();
         this.toneCurveFilter = new GPUImageToneCurveFilter();
         // The curve raises the lower half of the red channel, for example mapping an input of
         // 0.29 to 0.71, while 0 and 1 stay fixed.
         this.toneCurveFilter.setRedControlPoints(new PointF[] {new PointF(0.0F, 0.0F), new PointF(0.29F, 0.71000004F), new PointF(1.0F, 1.0F)});
         this.maskFilter2 = new BackgroundMaskFilter();
         this.maskFilter2.setBitmap(this.scaledBitmap);
         this.maskFilter2.setMaskBitmap(this.displayBitmap);
         this.filterGroup.addFilter(this.toneCurveFilter);
         this.filterGroup.addFilter(this.maskFilter2);
         this.gpuImageView.setFilter(this.filterGroup);
      } else {
         this.maskFilter2.resetMask();
         if (useDisplayMask) {
            this.maskFilter2.setMaskBitmap(this.displayBitmap);
         } else {
            this.maskFilter2.setMaskBitmap(this.alternateBitmap);
         }

         this.gpuImageView.requestRender();
         if (this.maskShown) {
            this.applyMaskFilter();
         } else if (this.reversed) {
            this.applyOriginalFilter();
         }
      }

   }

   /**
    * There are three cases. With toggle true, maskShown flips, previousMaskShown ends equal to the
    * new value and blackListener is told. With toggle false while the mask view is shown, it hides
    * the view and remembers that it was shown. With toggle false while hidden, maskShown returns
    * to previousMaskShown. For example, a hidden view with toggle true shows the checkerboard, and
    * a later call with toggle false hides it, then restores with alternateBitmap as the mask.
    */
   public void toggleMaskView(GPUImageView view, boolean toggle, boolean forceRestore) {
      if (toggle) {
         this.previousMaskShown = this.maskShown;
         boolean wasShown = this.maskShown;
         this.maskShown = !wasShown;
         this.previousMaskShown = this.maskShown;
         if (this.blackListener != null) {
            this.blackListener.onAction();
         }
      } else if (this.maskShown) {
         this.previousMaskShown = this.maskShown;
         this.maskShown = !this.maskShown;
      } else {
         this.maskShown = this.previousMaskShown;
         // forceRestore makes the restore below use displayBitmap instead of alternateBitmap as
         // the mask.
         if (forceRestore) {
            toggle = true;
         }
      }

      // Any mask view change leaves the reversed view, so the next onGpuViewReady flips back into
      // it.
      this.reversed = false;
      if (this.maskShown) {
         this.applyMaskFilter();
      } else {
         this.restoreImage(toggle);
      }
   }

   /**
    * Uses displayBitmap, the current mask, as the filter's bitmap, replacing whatever filter was
    * set before.
    */
   public void applyOriginalFilter() {
      BaseBitmapFilter filter = new MaskFilter2();
      filter.setBitmap(this.displayBitmap);
      this.gpuImageView.setFilter(filter);
   }

   @Override
   public View getPopulatedView() {
      // The panel is built once, but the quota message is shown each time the panel is requested.
      if (this.toolView == null) {
         this.createOptionsView();
      }
      updateCutoutQuota();
      return this.toolView;
   }

   @Override
   public void onTouchModeChanged(TouchMode mode, boolean isDot) {
      // The brush modes set both the current and default mode and put the brush radius on the
      // slider. The magic modes put the edge strength on the slider. Zoom hides the slider and
      // leaves defaultTouchMode unchanged, so a later return from lasso restores the last drawing
      // mode. All other modes are ignored.
      switch (mode) {
         case MANUAL_ERASE_MODE -> {
            defaultTouchMode = touchMode = TouchMode.MANUAL_ERASE_MODE;
            ((EditorFragment)fragment5).getSeekBar().setProgress(this.getBrushRadiusProgress());
            ((EditorFragment)fragment5).setSeekbarContainerVisible(true);
         }
         case MANUAL_SELECT_MODE -> {
            defaultTouchMode = touchMode = TouchMode.MANUAL_SELECT_MODE;
            ((EditorFragment)fragment5).getSeekBar().setProgress(this.getBrushRadiusProgress());
            ((EditorFragment)fragment5).setSeekbarContainerVisible(true);
         }
         case TOUCH_MAGIC_ERASE, TOUCH_MAGIC_BRUSH -> {
            defaultTouchMode = touchMode = mode;
            ((EditorFragment)fragment5).getSeekBar().setProgress(this.getEdgeStrengthProgress());
            ((EditorFragment)fragment5).setSeekbarContainerVisible(true);
         }
         case TOUCH_ZOOM -> {
            ((EditorFragment)fragment5).setSeekbarContainerVisible(false);
            touchMode = mode;
         }
         default -> {
         }
      }
   }

   private void updateCutoutQuota() {
      // Purchasers see no message. Others see the remaining count as a plural string, or the
      // exhausted text when it is zero. A zero count gets the blue background, and any positive
      // count gets the grey one.
      if (!PurchaseManager.getInstance().hasPurchased()) {
         int daily = PrefsHelper.getDailyCount(this.activity6, "PREFERENCE_MAGIC_CUTOUT_USED_NEW");
         int remaining = Math.max(0, Constants.versionCode - daily);

         Resources res = this.getResources();
         String msg;
         if (remaining == 0) {
            msg = res.getString(R.string.daily_quota_exhausted);
         } else {
            msg = res.getQuantityString(R.plurals.cutout_left, remaining, remaining);
         }
         this.showToast(msg, remaining > 0);
      }
   }

   private void showToast(String message, boolean isInfo) {
      int bgRes = isInfo ? R.drawable.rounded_bg_grey_13dp : R.drawable.rounded_bg_blue_13dp;
      View toastView = ToastHelper.createToastView(message, R.layout.toast_layout_tools_open, bgRes);
      // Each call adds the created view as another child of this view.
      this.addView(toastView);
   }

   /**
    * Entering eraser mode from lasso switches to defaultTouchMode, which is MANUAL_ERASE_MODE
    * after setBitmap. Leaving saves the current mode as the default and returns to lasso. Entering
    * with any other current mode keeps that mode.
    */
   public void toggleEraserMode() {
      eraserMode = !eraserMode;
      if (eraserMode && this.touchMode == TouchMode.LASSO_MODE) {
         this.controlTools.applyTouchMode(this.defaultTouchMode, true);
      }
      else if (!eraserMode) {
         this.defaultTouchMode = this.touchMode;
         this.controlTools.applyTouchMode(TouchMode.LASSO_MODE, true);
         this.touchMode = TouchMode.LASSO_MODE;
      }

      ((EditorFragment)this.fragment5).hideOptionsBar();
      ViewAnimations.hideLeftPanel(this.fragment5);

      if (this.eraserMode) {
         this.controlTools.updateBottomDots(false);
      }

      ((EditorFragment)this.fragment5).updateEditIcon(this.eraserMode);

      ((EditorFragment)this.fragment5).updateEraserIcon(eraserMode, true);
      ((EditorFragment)this.fragment5).updateEraserIcon(eraserMode, true);

      ((EditorFragment)this.fragment5).getSeekBar().setProgress(this.getBrushRadiusProgress());
      ((LightxActivity)this.activity6).hideBrushProgress();

      // Leaving animates the options out, and the animation's end resets the panels and the eraser
      // state. Entering slides the options in, shows the brush tools instead of the cutout buttons
      // and turns on undo, redo and eraser controls.
      if (!this.eraserMode) {
         this.hideOptionsWithAnimation();
      }
      else {
         ViewAnimations.slideIn(optionsLayout);
         this.controlTools.setVisibility(View.VISIBLE);
         this.cutoutOptions.setVisibility(View.GONE);
         // The slider stays hidden in zoom mode, since zoom has no brush size to adjust.
         if (this.eraserMode && this.touchMode == TouchMode.TOUCH_ZOOM) {
            ((EditorFragment)this.fragment5).setSeekbarContainerVisible(false);
         }
         else {
            ((EditorFragment)this.fragment5).setSeekbarContainerVisible(eraserMode);
         }

         ((EditorFragment)this.fragment5).setToolbarTickEnabled(true);
         ((EditorFragment)this.fragment5).setOptionsVisible(!eraserMode);
         ((EditorFragment)this.fragment5).setHeaderVisible(false);
         ((EditorFragment)this.fragment5).updateUndoIcon(canUndo());
         ((EditorFragment)this.fragment5).setRedoState(canRedo2());
         ((EditorFragment)this.fragment5).setEraserButtonVisible(eraserMode);
         ((EditorFragment)this.fragment5).setUndoControlsEnabled(eraserMode);
      }

      ((EditorFragment)this.fragment5).refreshToolbars();
   }

   private void syncFragmentState() {
      ((EditorFragment)this.fragment5).updateEditIcon(this.isEraserMode());
      ((EditorFragment)this.fragment5).setSeekbarContainerVisible(this.isEraserMode());

   }

   /**
    * Renders the cutout at full resolution. The GPU view is reset to originalBitmap, the inherited
    * edge mask is applied, and a single BackgroundMaskFilter over an empty bitmap uses
    * displayBitmap as its mask for the save pass. The captured frame becomes the application's
    * working bitmap.
    */
   public void applyAndSave(SaveCallback2 callback) {
      this.gpuImageView.resetImage(this.originalBitmap);
      (new GPUImageToneCurveFilter()).setRedControlPoints(new PointF[] {new PointF(0.0F, 0.0F), new PointF(0.29F, 0.71000004F), new PointF(1.0F, 1.0F)});
      this.applyEdgeMask();

      // This call and the two above go to inherited members. This one is given the original
      // bitmap's full width and height.
      this.createScaledBitmap(this.originalBitmap.getWidth(), this.originalBitmap.getHeight());
      GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
      BackgroundMaskFilter maskFilter = new BackgroundMaskFilter();
      maskFilter.setBitmap(BitmapHelper.createEmptyBitmap(this.scaledBitmap, this.gpuImageView.getWidth(), this.gpuImageView.getHeight()));
      maskFilter.setMaskBitmap(this.displayBitmap);
      filterGroup.addFilter(maskFilter);
      this.gpuImageView.updateSaveFilter(filterGroup);

      Bitmap finalBitmap;
      // If capture is interrupted, the working bitmap is left unchanged, but the callback below
      // still runs.
      try {
         finalBitmap = this.gpuImageView.capture();
         PhotoApplication.getInstance2().setWorkingBitmap(finalBitmap);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      if (callback != null) {
         callback.onComplete();
      }

   }

   /**
    * Refreshes the undo and redo states from the mask history and shows the brush-size slider at
    * the current radius, whether the mode is being turned on or off.
    */
   public void setEraserMode(boolean enabled) {
      this.eraserMode = enabled;
      ((EditorFragment)this.fragment5).updateUndoIcon(canUndo());
      ((EditorFragment)this.fragment5).setRedoState(canRedo2());
      ((EditorFragment)this.fragment5).setEraserButtonVisible(eraserMode);
      ((EditorFragment)this.fragment5).setUndoControlsEnabled(eraserMode);
      ((EditorFragment)this.fragment5).showOpacitySlider(this, this.getBrushRadiusProgress(), true);
      this.invalidate();
   }

   public void hideOptionsWithAnimation() {
      // At the end of the slide-out, the panel returns to the cutout-button state and eraser mode
      // is turned off.
      ViewAnimations.slideOutWithListener(this.optionsLayout, false, 0, new Animation.AnimationListener() {
         @Override
         public void onAnimationEnd(Animation animation) {
            optionsLayout.setVisibility(View.GONE);
            cutoutOptions.setVisibility(View.VISIBLE);
            suggestionTextView.setVisibility(View.GONE);
            controlTools.setVisibility(View.GONE);
            setEraserMode(false);
            ((EditorFragment)fragment5).updateEraserIcon(isEraserMode(), true);
            setEraserMode(isEraserMode());
            syncFragmentState();
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationStart(Animation animation) {
         }
      });
   }

   @Override
   public boolean hasChanges() {
      // Changes are judged by eraserMode alone, not by the mask history.
      return this.eraserMode;
   }

   public boolean isEraserMode() {
      return this.eraserMode;
   }

   public boolean isMaskShown() {
      return this.maskShown;
   }

   @Override
   public TouchMode getTouchMode() {
      return this.touchMode;
   }

   public boolean canUndo() {
      // maskFilter is the inherited mask history shared with loadMaskFromBitmap, onTouchUp and
      // onRedo.
      return this.maskFilter.canUndo();
   }

   public boolean canRedo2() {
      return this.maskFilter.canRedo();
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      canvas.getWidth();
      canvas.getHeight();
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   /**
    * The dp value is converted with the activity's display metrics. This is the width the lasso
    * brush paint uses.
    */
   public float getStrokeWidthInPixels() {
      return Utils.dpToPixelsWithContext(this.activity6, this.brushRadius2);
   }

   public int getStrokeWidth() {
      return brushRadius2;
   }

   @Override
   public void setGPUImageView(GPUImageView view) {
      this.gpuImageView = view;
   }

   /**
    * Always returns true. It disables the toolbar tick and keeps compare controls visible.
    */
   public boolean finishCutout() {
      this.invalidate();
      this.setAlpha(1.0F);
      ((EditorFragment)this.fragment5).setToolbarTickEnabled(false);
      ((EditorFragment)this.fragment5).setCompareControlsVisible(true);
      return true;
   }

   @Override
   public void setBitmap(Bitmap bitmap) {
      this.originalBitmap = bitmap;
      // The scale is the square root of area over budget, so both sides shrink by the same factor.
      // For example, 3000×2000 gives sqrt(6,000,000 / 691,200) ≈ 2.946, which yields 1018×678.
      // Photos within the budget keep their size.
      double scale = Math.sqrt((float)(bitmap.getWidth() * bitmap.getHeight()) / (float)this.maxPixelCount);
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      if (scale > 1.0D) {
         width = (int)((double)bitmap.getWidth() / scale);
         height = (int)((double)bitmap.getHeight() / scale);
         // Keep both dimensions even
         if (width % 2 == 1) {
            --width;
         }

         if (height % 2 == 1) {
            --height;
         }
      }

      this.scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
      this.scaledBitmap.getWidth();
      this.scaledBitmap.getHeight();
      // The checkerboard and empty bitmaps need the GPU view's size, so without a GPU view they
      // stay unset and later mask views have no bitmaps.
      if (this.gpuImageView != null) {
         this.previewBitmap = BitmapHelper.createCheckerboard(this.scaledBitmap, this.gpuImageView.getWidth(), this.gpuImageView.getHeight());
         this.alternateBitmap = BitmapHelper.createEmptyBitmap(this.scaledBitmap, this.gpuImageView.getWidth(), this.gpuImageView.getHeight());
         this.gpuImageView.resetImage(this.scaledBitmap);
         this.gpuImageView.requestRender();
      }

      this.defaultTouchMode = TouchMode.MANUAL_ERASE_MODE;
      // The base view is initialised with the reduced copy, not the original, and starts in manual
      // erase mode.
      super.initWithBitmap(this.scaledBitmap, TouchMode.MANUAL_ERASE_MODE);
   }

   @Override
   public void onStrokeStart() {
      // While a stroke is drawn, the slider is hidden and the control tools' dots are updated.
      if (controlTools != null) {
         controlTools.updateBottomDots(true);
      }
      ((EditorFragment)this.fragment5).setSeekbarContainerVisible(false);
   }

   /**
    * Puts the reduced copy and the existing group back into the GPU view before updating its mask,
    * so a view replaced by applyMaskFilter or applyOriginalFilter is undone.
    */
   public void restoreImage(boolean useDisplayMask) {
      this.gpuImageView.resetImage(this.scaledBitmap);
      this.gpuImageView.setFilter(this.filterGroup);
      this.updateFilterGroup(false, useDisplayMask);
   }

   @Override
   public void renderPreview(boolean animate) {
      // The animate flag is passed as createNew, so only renderPreview(true) rebuilds the group.
      // False reuses maskFilter2.
      this.updateFilterGroup(animate, true);
   }

   public void loadMaskFromBitmap(Bitmap bitmap) {
      // The RGBA mask is turned into one grey channel, stored as a new history entry, read back
      // from the history and copied into displayBitmap. matToBitmap needs displayBitmap to match
      // the Mat's size.
      org.opencv.core.Mat tempMat = new org.opencv.core.Mat();
      org.opencv.android.Utils.bitmapToMat(bitmap, tempMat);
      org.opencv.imgproc.Imgproc.cvtColor(tempMat, this.workMat, org.opencv.imgproc.Imgproc.COLOR_RGBA2GRAY);
      this.maskFilter.pushMask(this.workMat);
      this.maskFilter.getMask(this.workMat);
      org.opencv.android.Utils.matToBitmap(this.workMat, this.displayBitmap);
      // Reuses the existing filter group, which must already have been built.
      this.renderPreview(false);
      this.hideProgress();
   }

   void hideProgress() {
      this.activity6.dismissLoadingDialog();
   }

   public void showControlTools() {
      this.controlTools.setVisibility(View.VISIBLE);
      this.suggestionTextView.setVisibility(View.GONE);
      this.cutoutOptions.setVisibility(View.GONE);
      ((EditorFragment)this.fragment5).setSeekbarContainerVisible(false);

      // Selecting the current touch mode keeps the control tools' highlighted mode in step with
      // touchMode.
      if (this.controlTools != null) {
         this.controlTools.selectTouchMode(this.getTouchMode());
      }

   }

   public void postRefresh(boolean isPerson, int remaining) {
      // The task is created at click time, so the result callback checks the remaining count as it
      // was when the button was pressed.
      final MagicCutoutTask task = new MagicCutoutTask(this, remaining);
      // scaledBitmap is read when the runnable runs, 100 ms after posting, not when the request is
      // posted.
      this.postDelayed(new Runnable() {
         @Override
         public void run() {
            // The automatic foreground mask of the working copy; MagicCutoutResultCallback applies it.
            activity6.requestForegroundBitmap(scaledBitmap, new MagicCutoutResultCallback(task), false);
         }
      }, 100L);
   }

   @Override
   public void onScrollEnd() {
      if (this.controlTools != null) {
         this.controlTools.rebuild();
      }

   }

   @Override
   public void onFirstEdit() {
      ((EditorFragment)this.fragment5).setSeekbarContainerVisible(true);
      ((EditorFragment)this.fragment5).updateUndoIcon(canUndo());
   }

   @Override
   public void onTouchUp() {
      // Steps the mask history back one entry when it can and updates the save and history
      // controls. If this leaves no earlier entry while the checkerboard is shown, the mask view
      // is hidden.
      if (this.maskFilter.canUndo()) {
         this.maskFilter.undo();
         this.postSaveEnabled(this.maskFilter.canUndo());
         this.postHistoryEnabled(this.maskFilter.canRedo());
         if (!this.maskFilter.canUndo() && this.maskShown) {
            this.toggleMaskView(this.gpuImageView, false, false);
         }
      }

      // The current mask is always re-read into displayBitmap and re-rendered, even when there was
      // nothing to step back.
      this.maskFilter.getMask(this.workMat);
      this.rgbaMat.create(this.workMat.rows(), this.workMat.cols(), CvType.CV_8UC4);
      Imgproc.cvtColor(this.workMat, this.rgbaMat, Imgproc.COLOR_GRAY2RGBA);
      org.opencv.android.Utils.matToBitmap(this.workMat, this.displayBitmap);
      this.renderPreview(false);
      if (this.blackListener != null) {
         this.blackListener.onAction();
      }

   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      // In lasso mode the event is consumed here, so the base brush handling never sees it.
      if (this.touchMode == TouchMode.LASSO_MODE) {
         return true;
      }

      return super.onTouch(view, event);
   }

   @Override
   public void onSliderReleased(Enums.SliderType type, int value) {
   }

   @Override
   public void onSliderValueChanged(Enums.SliderType type, int value) {
   }

   @Override
   public void onSliderDragged(Enums.SliderType type, int index, int value) {
      if (index == 0) {
         // Integer halving drops odd values, so 61 gives a radius of 30.
         this.brushRadius2 = value / 2;
         this.brushPaint.setStrokeWidth(this.getStrokeWidthInPixels());
      }

   }

   @Override
   public boolean canClose() {
      int used = PrefsHelper.getDailyCount(this.activity6, "PREFERENCE_MAGIC_CUTOUT_USED_NEW");
      int limit = Constants.versionCode;
      // True only while today's count is below Constants.versionCode. Using the whole quota, or
      // more, gives zero and blocks closing.
      return (used > limit ? 0 : limit - used) > 0;
   }

   @Override
   public void onGpuViewReady(GPUImageView gpuImageView) {
      // Each call flips between the MaskFilter2 view of the mask and the filter group with
      // displayBitmap as its mask. The checkerboard view is always dropped.
      this.reversed = !this.reversed;

      this.maskShown = false;
      if (this.reversed) {
         this.applyOriginalFilter();
      } else {
         this.restoreImage(true);
      }

      if (this.blackListener != null) {
         this.blackListener.onAction();
      }
   }

   @Override
   public void onRedo() {
         // Reapplies one history entry when possible. If the remembered and current mask-view
         // states differ, the view is toggled back toward the remembered one.
         if (this.maskFilter.canRedo()) {
            this.maskFilter.redo();
            this.postSaveEnabled(this.maskFilter.canUndo());
            this.postHistoryEnabled(this.maskFilter.canRedo());
            if (this.previousMaskShown != this.maskShown) {
               this.toggleMaskView(this.gpuImageView, false, false);
            }
         }

         this.maskFilter.getMask(this.workMat);
         this.rgbaMat.create(this.workMat.rows(), this.workMat.cols(), CvType.CV_8UC4);
         Imgproc.cvtColor(this.workMat, this.rgbaMat, Imgproc.COLOR_GRAY2RGBA);
         org.opencv.android.Utils.matToBitmap(this.workMat, this.displayBitmap);
         // When the mask view is hidden, this restores maskShown from previousMaskShown and
         // re-renders with displayBitmap or alternateBitmap as the mask, before the preview update
         // below.
         if (!this.maskShown) {
            this.toggleMaskView(this.gpuImageView, false, false);
         }

         this.renderPreview(false);
      if (this.blackListener != null) {
         this.blackListener.onAction();
      }
   }
}
