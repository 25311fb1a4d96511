package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altarel.photo.filter.editor.R;

import q0.b_2;

/**
 * View binding for template_flip_layout. It has a LinearLayout root, and imgHFlip and imgVFlip are
 * both required.
 */
public final class TemplateFlipBinding implements q0.a_2 {
  private final LinearLayout rootView;

  public final ImageView imgHFlip;

  public final ImageView imgVFlip;

  private TemplateFlipBinding(LinearLayout rootView, ImageView imgHFlip,
      ImageView imgVFlip) {
    this.rootView = rootView;
    this.imgHFlip = imgHFlip;
    this.imgVFlip = imgVFlip;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static TemplateFlipBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TemplateFlipBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the layout root is what gets bound. Attaching afterwards needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.template_flip_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TemplateFlipBinding bind(View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.imgHFlip;
      ImageView imgHFlip = b_2.a(rootView, id);
      if (imgHFlip == null) {
        break missingId;
      }

      id = R.id.imgVFlip;
      ImageView imgVFlip = b_2.a(rootView, id);
      if (imgVFlip == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new TemplateFlipBinding((LinearLayout) rootView, imgHFlip, imgVFlip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
