/*
 * Binds the app promotion layout by id lookup. inflate loads R.layout.layout_home_app_promotion
 * and hands its root to bind, which finds nine child views in a fixed order. If one is absent,
 * bind throws a NullPointerException naming the first missing one. The result exposes the
 * ConstraintLayout root through getRoot and four of the text views as final fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.altarel.photo.filter.editor.R;

import androidx.viewbinding.ViewBindings;

public final class HomeAppPromotionBinding implements androidx.viewbinding.ViewBinding {
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  public final TextView tvGetStoryZ;

  public final TextView tvGetVmx;

  public final TextView tvSubTitleStoryZ;

  public final TextView tvSubTitleVmx;

  private HomeAppPromotionBinding(androidx.constraintlayout.widget.ConstraintLayout rootView,
      ImageView imgStoryz, ImageView imgVmx, TextView tvGetStoryZ,
      TextView tvGetVmx, TextView tvSubTitleStoryZ,
      TextView tvSubTitleVmx, androidx.appcompat.widget.AppCompatTextView tvTitle,
      TextView tvTitleStoryZ, TextView tvTitleVmx) {
    this.rootView = rootView;
    this.tvGetStoryZ = tvGetStoryZ;
    this.tvGetVmx = tvGetVmx;
    this.tvSubTitleStoryZ = tvSubTitleStoryZ;
    this.tvSubTitleVmx = tvSubTitleVmx;
  }

  @Override
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  public static HomeAppPromotionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static HomeAppPromotionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view by hand afterwards, because
    // LayoutInflater.inflate with attach true returns the parent rather than the new root, and
    // bind needs the root. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.layout_home_app_promotion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HomeAppPromotionBinding bind(View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path, with id still
    // holding the id that failed; the label and the later String of the same name live in separate
    // Java namespaces.
    missingId: {
      id = R.id.imgStoryz;
      ImageView imgStoryz = ViewBindings.findChildViewById(rootView, id);
      if (imgStoryz == null) {
        break missingId;
      }

      id = R.id.imgVmx;
      ImageView imgVmx = ViewBindings.findChildViewById(rootView, id);
      if (imgVmx == null) {
        break missingId;
      }

      id = R.id.tvGetStoryZ;
      TextView tvGetStoryZ = ViewBindings.findChildViewById(rootView, id);
      if (tvGetStoryZ == null) {
        break missingId;
      }

      id = R.id.tvGetVmx;
      TextView tvGetVmx = ViewBindings.findChildViewById(rootView, id);
      if (tvGetVmx == null) {
        break missingId;
      }

      id = R.id.tvSubTitleStoryZ;
      TextView tvSubTitleStoryZ = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitleStoryZ == null) {
        break missingId;
      }

      id = R.id.tvSubTitleVmx;
      TextView tvSubTitleVmx = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitleVmx == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTitleStoryZ;
      TextView tvTitleStoryZ = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleStoryZ == null) {
        break missingId;
      }

      id = R.id.tvTitleVmx;
      TextView tvTitleVmx = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleVmx == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root of the bound view is not a
      // ConstraintLayout.
      return new HomeAppPromotionBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView,
          imgStoryz, imgVmx, tvGetStoryZ, tvGetVmx, tvSubTitleStoryZ, tvSubTitleVmx, tvTitle,
          tvTitleStoryZ, tvTitleVmx);
    }
    // getResourceName yields the full package:type/entry name, so for example a missing tvGetVmx
    // gives a message ending in :id/tvGetVmx.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
