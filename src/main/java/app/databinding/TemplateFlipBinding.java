/*
 * Binds a small LinearLayout holding two image views, imgHFlip and imgVFlip, and exposes both as
 * final fields. inflate loads R.layout.template_flip_layout and delegates to bind, which throws a
 * NullPointerException naming the first of the two that is missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altarel.photo.filter.editor.R;

import androidx.viewbinding.ViewBindings;

public final class TemplateFlipBinding implements androidx.viewbinding.ViewBinding {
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
    // Attach is false, so the returned view is the new root; the manual addView needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.template_flip_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TemplateFlipBinding bind(View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // imgHFlip is checked first, so if both views are missing the message names imgHFlip.
    missingId: {
      id = R.id.imgHFlip;
      ImageView imgHFlip = ViewBindings.findChildViewById(rootView, id);
      if (imgHFlip == null) {
        break missingId;
      }

      id = R.id.imgVFlip;
      ImageView imgVFlip = ViewBindings.findChildViewById(rootView, id);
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
