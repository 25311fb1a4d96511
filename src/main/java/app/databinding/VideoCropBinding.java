/*
 * Inflates the video crop screen and binds nine child views beneath its ConstraintLayout root. Six
 * of them are exposed as fields: the preview image, the cancel and save icons, an overlay frame,
 * the crop list and the crop size text. Both inflate overloads end in bind, which resolves the
 * views by id in order and throws on the first one missing.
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

public final class VideoCropBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView gpuimage;

  @NonNull
  public final ImageView imgCancelCropExport;

  @NonNull
  public final ImageView imgSaveCropExport;

  @NonNull
  public final LinearLayout overlapFrame;

  @NonNull
  public final RecyclerView recyVideoCrop;

  @NonNull
  public final TextView tvCropSize;

  /**
   * The two bar layouts and the crop item layout arrive from bind but are not kept; bind still
   * requires them to be present.
   */
  private VideoCropBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clActionBar, @NonNull ConstraintLayout clBottomBar,
      @NonNull RelativeLayout relCropItemLayout, @NonNull ImageView gpuimage,
      @NonNull ImageView imgCancelCropExport, @NonNull ImageView imgSaveCropExport,
      @NonNull LinearLayout overlapFrame, @NonNull RecyclerView recyVideoCrop,
      @NonNull TextView tvCropSize) {
    this.rootView = rootView;
    this.gpuimage = gpuimage;
    this.imgCancelCropExport = imgCancelCropExport;
    this.imgSaveCropExport = imgSaveCropExport;
    this.overlapFrame = overlapFrame;
    this.recyVideoCrop = recyVideoCrop;
    this.tvCropSize = tvCropSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoCropBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the root takes no layout params from a parent and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_video_crop, parent, false);
    // parent must be non-null here, because the root is added to it only after inflation with
    // attachToRoot false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A root that is not a ConstraintLayout passes the lookups but fails the cast when the binding
   * is built.
   */
  @NonNull
  public static VideoCropBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    missingId: {
      // Ids use snake case in the layout and camel case in the fields; for example, cl_actionBar
      // becomes clActionBar and img_save_crop_export becomes imgSaveCropExport.
      id = R.id.cl_actionBar;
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
      RelativeLayout relCropItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (relCropItemLayout == null) {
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

      id = R.id.recy_video_crop;
      RecyclerView recyVideoCrop = ViewBindings.findChildViewById(rootView, id);
      if (recyVideoCrop == null) {
        break missingId;
      }

      id = R.id.tvCropSize;
      TextView tvCropSize = ViewBindings.findChildViewById(rootView, id);
      if (tvCropSize == null) {
        break missingId;
      }

      return new VideoCropBinding((ConstraintLayout) rootView, clActionBar, clBottomBar,
          relCropItemLayout, gpuimage, imgCancelCropExport, imgSaveCropExport, overlapFrame,
          recyVideoCrop, tvCropSize);
    }
    // id still holds the failed lookup's id here, so the message names the first view missing in
    // lookup order, for example ending in id/gpuimage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
