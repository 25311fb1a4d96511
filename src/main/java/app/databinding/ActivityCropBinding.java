/*
 * Binds the crop screen layout, R.layout.activity_crop, to typed view references, so callers reach
 * its image, action icons, overlap frame, list, size label and TwoWaySlider without repeated
 * lookups. Callers either use inflate, which inflates the layout and hands the root to bind, or
 * call bind directly on a tree that was inflated elsewhere. bind looks up every required id in a
 * fixed order and builds the instance only when all of them are found. The first absent id ends
 * the search with a NullPointerException that names it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.protools.view.TwoWaySlider;

/**
 * Holds final references into one inflated tree, and the private constructor is reached only from
 * bind, so every public field points at a view that bind found there.
 */
public final class ActivityCropBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives to ConstraintLayout, so a layout whose
   * top element is another type fails with a ClassCastException once every lookup has passed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView gpuimage;

  @NonNull
  public final ImageView imgCancelCropExport;

  @NonNull
  public final ImageView imgResetCropExport;

  @NonNull
  public final ImageView imgSaveCropExport;

  @NonNull
  public final LinearLayout overlapFrame;

  @NonNull
  public final RecyclerView recyCropExport;

  @NonNull
  public final TextView tvCropSize;

  @NonNull
  public final TwoWaySlider twoWaySliderCropExport;

  /**
   * The arguments come in the same order that bind looks the views up, and none is null because
   * bind returns early on any miss.
   */
  private ActivityCropBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clActionBar, @NonNull ConstraintLayout clBottomBar,
      @NonNull RelativeLayout cropItemLayout, @NonNull ImageView gpuimage,
      @NonNull ImageView imgCancelCropExport, @NonNull ImageView imgResetCropExport,
      @NonNull ImageView imgSaveCropExport, @NonNull LinearLayout overlapFrame,
      @NonNull RecyclerView recyCropExport, @NonNull TextView tvCropSize,
      @NonNull TwoWaySlider twoWaySliderCropExport) {
    this.rootView = rootView;
    this.gpuimage = gpuimage;
    this.imgCancelCropExport = imgCancelCropExport;
    this.imgResetCropExport = imgResetCropExport;
    this.imgSaveCropExport = imgSaveCropExport;
    this.overlapFrame = overlapFrame;
    this.recyCropExport = recyCropExport;
    this.tvCropSize = tvCropSize;
    this.twoWaySliderCropExport = twoWaySliderCropExport;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCropBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // parent without adding it, and the next step does the add only when attachToParent asks for
    // it.
    View root = inflater.inflate(R.layout.activity_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Running bind on the fresh root means a layout lacking any required id fails right here, just
    // after inflation.
    return bind(root);
  }

  @NonNull
  public static ActivityCropBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id in id before searching, so a break leaves id holding the view that
    // was missing. For example, if gpuimage is absent, the search stops at the fourth of eleven
    // checks and the message names gpuimage, even if later views are also missing.
    missingId: {
      id = R.id.cl_actionBar;
      // findChildViewById searches the views under rootView, not rootView itself. The three
      // containers checked first must be present for bind to succeed, although no public field
      // exposes them.
      ConstraintLayout clActionBar = ViewBindings.findChildViewById(rootView, id);
      if (clActionBar == null) {
        break missingId;
      }

      id = R.id.cl_BottomBar;
      ConstraintLayout clBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (clBottomBar == null) {
        break missingId;
      }

      id = R.id.crop_item_layout;
      RelativeLayout cropItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (cropItemLayout == null) {
        break missingId;
      }

      id = R.id.gpuimage;
      ImageView gpuimage = ViewBindings.findChildViewById(rootView, id);
      if (gpuimage == null) {
        break missingId;
      }

      id = R.id.img_cancel_crop_export;
      ImageView imgCancelCropExport = ViewBindings.findChildViewById(rootView, id);
      if (imgCancelCropExport == null) {
        break missingId;
      }

      id = R.id.img_reset_crop_export;
      ImageView imgResetCropExport = ViewBindings.findChildViewById(rootView, id);
      if (imgResetCropExport == null) {
        break missingId;
      }

      id = R.id.img_save_crop_export;
      ImageView imgSaveCropExport = ViewBindings.findChildViewById(rootView, id);
      if (imgSaveCropExport == null) {
        break missingId;
      }

      id = R.id.overlap_frame;
      LinearLayout overlapFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlapFrame == null) {
        break missingId;
      }

      id = R.id.recy_crop_export;
      RecyclerView recyCropExport = ViewBindings.findChildViewById(rootView, id);
      if (recyCropExport == null) {
        break missingId;
      }

      id = R.id.tvCropSize;
      TextView tvCropSize = ViewBindings.findChildViewById(rootView, id);
      if (tvCropSize == null) {
        break missingId;
      }

      id = R.id.twoWaySlider_crop_export;
      TwoWaySlider twoWaySliderCropExport = ViewBindings.findChildViewById(rootView, id);
      if (twoWaySliderCropExport == null) {
        break missingId;
      }

      // Reached only when all eleven lookups have succeeded.
      return new ActivityCropBinding((ConstraintLayout) rootView, clActionBar, clBottomBar,
          cropItemLayout, gpuimage, imgCancelCropExport, imgResetCropExport, imgSaveCropExport,
          overlapFrame, recyCropExport, tvCropSize, twoWaySliderCropExport);
    }
    // getResourceName turns the numeric id into its full resource name for the message, looked up
    // through the resources of rootView's context.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
