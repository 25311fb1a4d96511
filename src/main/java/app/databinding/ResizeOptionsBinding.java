/*
 * Binds the resize options layout, exposing the category and sub-category recycler lists and a
 * single image view. bind checks four ids under the root in order. The id_resize text view is one
 * of them, so it must be present for binding to succeed, though no field keeps it. Any absent id
 * ends binding with a NullPointerException that names that id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class ResizeOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView resizeCategories;

  @NonNull
  public final RecyclerView resizeSubCategories;

  @NonNull
  public final ImageView singleDrawer;

  private ResizeOptionsBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final TextView idResize, @NonNull final RecyclerView resizeCategories,
      @NonNull final RecyclerView resizeSubCategories, @NonNull final ImageView singleDrawer) {
    this.rootView = rootView;
    this.resizeCategories = resizeCategories;
    this.resizeSubCategories = resizeSubCategories;
    this.singleDrawer = singleDrawer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResizeOptionsBinding inflate(@NonNull final LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): returns a detached root with no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResizeOptionsBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent only supplies layout params here. attachToParent true with a null parent throws
    // NullPointerException at addView.
    final View root = inflater.inflate(R.layout.template_resize_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResizeOptionsBinding bind(@NonNull final View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.id_resize;
      final TextView idResize = ViewBindings.findChildViewById(rootView, id);
      if (idResize == null) {
        break missingId;
      }

      // If resizeCategories is missing, the two later lookups never run, and the message names
      // resizeCategories even if those views are missing too.
      id = R.id.resizeCategories;
      final RecyclerView resizeCategories = ViewBindings.findChildViewById(rootView, id);
      if (resizeCategories == null) {
        break missingId;
      }

      id = R.id.resizeSubCategories;
      final RecyclerView resizeSubCategories = ViewBindings.findChildViewById(rootView, id);
      if (resizeSubCategories == null) {
        break missingId;
      }

      id = R.id.singleDrawer;
      final ImageView singleDrawer = ViewBindings.findChildViewById(rootView, id);
      if (singleDrawer == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view is not a ConstraintLayout.
      return new ResizeOptionsBinding((ConstraintLayout) rootView, idResize, resizeCategories,
          resizeSubCategories, singleDrawer);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
