/*
 * Binds R.layout.activity_crop_bottom to typed references for its image, cancel and save icons,
 * divider, overlap frame, list and size label. inflate inflates the layout and passes the root to
 * bind, and bind can also be called on a tree inflated elsewhere. bind checks ten ids in a fixed
 * order, and the first one that is missing stops it with a NullPointerException naming that id.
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

/**
 * An instance exists only after bind has found every required view, so each public field refers to
 * a view in the same tree as getRoot.
 */
public final class ActivityCropBottomBinding implements ViewBinding {
  /**
   * bind casts its argument to ConstraintLayout, so this layout's top element must be of that
   * type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, because bind searches for it as a View and only its id is checked.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final ImageView gpuimage;

  @NonNull
  public final ImageView imgCancelCropExport;

  @NonNull
  public final ImageView imgSaveCropExport;

  @NonNull
  public final LinearLayout overlapFrame;

  @NonNull
  public final RecyclerView recyCropExport;

  @NonNull
  public final TextView tvCropSize;

  /**
   * Called from bind alone, with arguments in bind's lookup order, after every lookup has returned
   * non-null.
   */
  private ActivityCropBottomBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clActionBar, @NonNull ConstraintLayout clBottomBar,
      @NonNull RelativeLayout cropItemLayout, @NonNull View dividerView,
      @NonNull ImageView gpuimage, @NonNull ImageView imgCancelCropExport,
      @NonNull ImageView imgSaveCropExport, @NonNull LinearLayout overlapFrame,
      @NonNull RecyclerView recyCropExport, @NonNull TextView tvCropSize) {
    this.rootView = rootView;
    this.dividerView = dividerView;
    this.gpuimage = gpuimage;
    this.imgCancelCropExport = imgCancelCropExport;
    this.imgSaveCropExport = imgSaveCropExport;
    this.overlapFrame = overlapFrame;
    this.recyCropExport = recyCropExport;
    this.tvCropSize = tvCropSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCropBottomBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCropBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only to build the root's layout params here, and adding the root to
    // parent is left to the next step.
    View root = inflater.inflate(R.layout.activity_crop_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A layout missing any required id fails in bind, right after inflation.
    return bind(root);
  }

  @NonNull
  public static ActivityCropBottomBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The id variable is set before each search, so when a break leaves the block it holds the id
    // that failed. For example, if dividerView is absent, the fourth of ten checks breaks and the
    // message names dividerView.
    missingId: {
      id = R.id.cl_actionBar;
      // Lookups search the views under rootView rather than rootView itself. cl_actionBar,
      // cl_BottomBar and crop_item_layout must exist, although no field exposes them.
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

      id = R.id.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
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

      // Only reached when all ten views were found.
      return new ActivityCropBottomBinding((ConstraintLayout) rootView, clActionBar, clBottomBar,
          cropItemLayout, dividerView, gpuimage, imgCancelCropExport, imgSaveCropExport,
          overlapFrame, recyCropExport, tvCropSize);
    }
    // Converts the failing numeric id into its resource name so that the exception text is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
