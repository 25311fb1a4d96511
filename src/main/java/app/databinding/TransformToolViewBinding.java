/*
 * Wraps a layout whose ConstraintLayout root holds one RecyclerView of transform tools. Only the
 * three-argument inflate exists, so callers must state the parent and the attachment. It inflates
 * detached, adds the root to the parent if asked, and hands it to bind. bind throws with the id's
 * resource name if the list is missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class TransformToolViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView transformTools;

  private TransformToolViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView transformTools) {
    this.rootView = rootView;
    this.transformTools = transformTools;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransformToolViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; attaching is done below, so bind gets the inflated
    // root rather than the parent.
    View root = inflater.inflate(R.layout.transform_tool_view, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent; a null parent throws NullPointerException
      // on addView.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransformToolViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The resource id is transform_tools while the field is transformTools; only the id has to
      // match the layout.
      id = R.id.transform_tools;
      RecyclerView transformTools = ViewBindings.findChildViewById(rootView, id);
      if (transformTools == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout.
      return new TransformToolViewBinding((ConstraintLayout) rootView, transformTools);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
