/*
 * View binding for the pro_layout_curve_options layout, whose root must be a LinearLayout. inflate
 * builds the view tree and passes it to bind. bind looks up seven required children by ID in a
 * fixed order and stores them in final fields. If any child is absent, bind throws before a
 * binding exists, so every field of a returned instance is non-null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altarel.photo.filter.editor.R;

public final class CurveOptionsBinding implements androidx.viewbinding.ViewBinding {
  private final LinearLayout rootView;

  public final ImageView imageB;

  public final ImageView imageG;

  public final ImageView imageR;

  public final ImageView imageRgb;

  public final ImageView imageReset;

  public final LinearLayout curveLayout;

  public final View separatorView;

  private CurveOptionsBinding(LinearLayout rootView, ImageView imageB,
      ImageView imageG, ImageView imageR, ImageView imageRgb,
      ImageView imageReset, LinearLayout curveLayout,
      View separatorView) {
    this.rootView = rootView;
    this.imageB = imageB;
    this.imageG = imageG;
    this.imageR = imageR;
    this.imageRgb = imageRgb;
    this.imageReset = imageReset;
    this.curveLayout = curveLayout;
    this.separatorView = separatorView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static CurveOptionsBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so no parent layout parameters are applied to the
    // root.
    return inflate(inflater, null, false);
  }

  public static CurveOptionsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent; attaching is done by addView below.
    View root = inflater.inflate(R.layout.pro_layout_curve_options, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static CurveOptionsBinding bind(View rootView) {
    int id;
    // The labeled block lets every failed lookup jump to one error path while id still holds the
    // ID that failed. For example, if imgR is missing, id equals R.id.imgR when the block exits.
    missingId: {
      id = R.id.imgB;
      ImageView imageB = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imageB == null) {
        break missingId;
      }

      id = R.id.imgG;
      ImageView imageG = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imageG == null) {
        break missingId;
      }

      id = R.id.imgR;
      ImageView imageR = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imageR == null) {
        break missingId;
      }

      id = R.id.imgRGB;
      ImageView imageRgb = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imageRgb == null) {
        break missingId;
      }

      id = R.id.imgReset;
      ImageView imageReset = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imageReset == null) {
        break missingId;
      }

      id = R.id.llCurve;
      LinearLayout curveLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (curveLayout == null) {
        break missingId;
      }

      id = R.id.separatorView;
      // Looked up as a plain View, so a view of any type with this ID is accepted.
      View separatorView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the given root is not a LinearLayout, even when
      // all children are found.
      return new CurveOptionsBinding((LinearLayout) rootView, imageB, imageG, imageR, imageRgb,
          imageReset, curveLayout, separatorView);
    }
    // getResourceName turns the numeric ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
