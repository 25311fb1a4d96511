package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.blend.view.ImageTextButtonBlend;

/**
 * View binding for the blend transform row. All three buttons must exist in the layout.
 */
public final class TransformBlendBinding implements androidx.viewbinding.ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageTextButtonBlend imgDistort;

  public final ImageTextButtonBlend imgHFlip;

  public final ImageTextButtonBlend imgVFlip;

  private TransformBlendBinding(ConstraintLayout rootView,
      ImageTextButtonBlend imgDistort, ImageTextButtonBlend imgHFlip,
      ImageTextButtonBlend imgVFlip) {
    this.rootView = rootView;
    this.imgDistort = imgDistort;
    this.imgHFlip = imgHFlip;
    this.imgVFlip = imgVFlip;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TransformBlendBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TransformBlendBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added afterwards. Inflating attached would return the
    // parent, but bind needs the layout's own root. When attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.layout_blend_transform, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TransformBlendBinding bind(View rootView) {
    int id;
    // The first missing view ends the block. id still holds that view's ID, which the error
    // message then names.
    missingId: {
      id = R.id.img_distort;
      ImageTextButtonBlend imgDistort = (ImageTextButtonBlend) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imgDistort == null) {
        break missingId;
      }

      id = R.id.img_h_flip;
      ImageTextButtonBlend imgHFlip = (ImageTextButtonBlend) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imgHFlip == null) {
        break missingId;
      }

      id = R.id.img_v_flip;
      ImageTextButtonBlend imgVFlip = (ImageTextButtonBlend) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imgVFlip == null) {
        break missingId;
      }

      // If the layout's root is not a ConstraintLayout, this cast throws a ClassCastException.
      return new TransformBlendBinding((ConstraintLayout) rootView, imgDistort, imgHFlip,
          imgVFlip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
