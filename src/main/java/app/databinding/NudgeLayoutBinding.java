/*
 * Wraps the nudge template layout: a LinearLayout root with four required arrow images, one per
 * direction. inflate builds the tree, and bind finds each image in the order bottom, left, right,
 * top. A binding is returned only if all four are present; otherwise a NullPointerException names
 * the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class NudgeLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgNudgeBottom;

  @NonNull
  public final ImageView imgNudgeLeft;

  @NonNull
  public final ImageView imgNudgeRight;

  @NonNull
  public final ImageView imgNudgeTop;

  /**
   * All four image parameters share the type ImageView, so swapping two arguments would still
   * compile but point the fields at the wrong arrows. bind must pass them as bottom, left, right,
   * top.
   */
  private NudgeLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgNudgeBottom,
      @NonNull ImageView imgNudgeLeft, @NonNull ImageView imgNudgeRight,
      @NonNull ImageView imgNudgeTop) {
    this.rootView = rootView;
    this.imgNudgeBottom = imgNudgeBottom;
    this.imgNudgeLeft = imgNudgeLeft;
    this.imgNudgeRight = imgNudgeRight;
    this.imgNudgeTop = imgNudgeTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NudgeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NudgeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the attach in the addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.template_nudge_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NudgeLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id on the image that was not found. For
    // example, a missing imgNudgeRight stops the search before imgNudgeTop is looked up.
    missingId: {
      id = R.id.imgNudgeBottom;
      ImageView imgNudgeBottom = ViewBindings.findChildViewById(rootView, id);
      if (imgNudgeBottom == null) {
        break missingId;
      }

      id = R.id.imgNudgeLeft;
      ImageView imgNudgeLeft = ViewBindings.findChildViewById(rootView, id);
      if (imgNudgeLeft == null) {
        break missingId;
      }

      id = R.id.imgNudgeRight;
      ImageView imgNudgeRight = ViewBindings.findChildViewById(rootView, id);
      if (imgNudgeRight == null) {
        break missingId;
      }

      id = R.id.imgNudgeTop;
      ImageView imgNudgeTop = ViewBindings.findChildViewById(rootView, id);
      if (imgNudgeTop == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, or a ClassCastException is thrown.
      return new NudgeLayoutBinding((LinearLayout) rootView, imgNudgeBottom, imgNudgeLeft,
          imgNudgeRight, imgNudgeTop);
    }
    // Turns the failed ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
