/*
 * Binds the list item layout R.layout.view_svg_mask_option_item, exposing an SVGImageView, a plain
 * ImageView and a background view. inflate inflates the layout and hands the root to bind, or bind
 * is called on a tree inflated elsewhere. bind requires all three ids and throws a
 * NullPointerException naming the first missing one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.view.svg.SVGImageView;

/**
 * The root is a RelativeLayout, so both getRoot and the cast in bind use that type.
 */
public final class ViewSvgMaskOptionItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SVGImageView imgFilter;

  @NonNull
  public final ImageView none;

  @NonNull
  public final View viewBg;

  /**
   * Receives the three views from bind in its lookup order, each of them non-null.
   */
  private ViewSvgMaskOptionItemBinding(@NonNull RelativeLayout rootView,
      @NonNull SVGImageView imgFilter, @NonNull ImageView none, @NonNull View viewBg) {
    this.rootView = rootView;
    this.imgFilter = imgFilter;
    this.none = none;
    this.viewBg = viewBg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSvgMaskOptionItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSvgMaskOptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only parent's layout params shape the root here, and the add to parent follows when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.view_svg_mask_option_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSvgMaskOptionItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // imgFilter is checked first, so a layout lacking it reports imgFilter no matter what else is
    // missing.
    missingId: {
      id = R.id.imgFilter;
      SVGImageView imgFilter = ViewBindings.findChildViewById(rootView, id);
      if (imgFilter == null) {
        break missingId;
      }

      id = R.id.none;
      ImageView none = ViewBindings.findChildViewById(rootView, id);
      if (none == null) {
        break missingId;
      }

      id = R.id.viewBg;
      View viewBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBg == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the layout's top element is not a RelativeLayout.
      return new ViewSvgMaskOptionItemBinding((RelativeLayout) rootView, imgFilter, none, viewBg);
    }
    // Turns the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
