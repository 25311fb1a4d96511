/*
 * Binds one layer option row. It inflates the row layout, finds an image, a show/hide image and a
 * selection view by id, and keeps them as fields next to the LinearLayout root. Both inflate
 * overloads end in bind, which is the one place where lookups happen and where a missing view
 * becomes an exception.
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

public final class LayerOptionItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView layerImage;

  @NonNull
  public final ImageView layerShowHide;

  @NonNull
  public final View selectionView;

  private LayerOptionItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView layerImage,
      @NonNull ImageView layerShowHide, @NonNull View selectionView) {
    this.rootView = rootView;
    this.layerImage = layerImage;
    this.layerShowHide = layerShowHide;
    this.selectionView = selectionView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayerOptionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayerOptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when the caller asked to attach. That way root is the
    // new row itself rather than the parent, while the parent still supplies layout params.
    // Attaching afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.template_layer_option_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayerOptionItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Labeled block. Each failed lookup breaks out with id still set to that view. The lookup
    // order therefore decides which id is reported when several are absent.
    missingId: {
      id = R.id.layer_option_image;
      ImageView layerImage = ViewBindings.findChildViewById(rootView, id);
      if (layerImage == null) {
        break missingId;
      }

      id = R.id.layer_option_show_hide;
      ImageView layerShowHide = ViewBindings.findChildViewById(rootView, id);
      if (layerShowHide == null) {
        break missingId;
      }

      id = R.id.viewSelection;
      View selectionView = ViewBindings.findChildViewById(rootView, id);
      if (selectionView == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new LayerOptionItemBinding((LinearLayout) rootView, layerImage, layerShowHide,
          selectionView);
    }
    // id still holds the lookup that failed, so the message names it. For example, a missing
    // show/hide image reports the full resource name of layer_option_show_hide.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
