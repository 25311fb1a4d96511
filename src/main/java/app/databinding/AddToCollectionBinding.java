/*
 * Wraps the add-to-collection button layout so callers can reach its one button without their own
 * lookups. inflate builds the view tree and hands it to bind. bind creates a binding only when the
 * savetocollection child is found, and it casts the root to ConstraintLayout, so the layout's root
 * must be of that type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class AddToCollectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton savetocollection;

  private AddToCollectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton savetocollection) {
    this.rootView = rootView;
    this.savetocollection = savetocollection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddToCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root's layout params be resolved against it. Passing false leaves
    // the attach to the explicit addView below, which dereferences parent, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.add_to_collection_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddToCollectionBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends a failed lookup to a single error path, with id still holding the ID
    // that was not found.
    missingId: {
      id = R.id.savetocollection;
      AppCompatButton savetocollection = ViewBindings.findChildViewById(rootView, id);
      if (savetocollection == null) {
        break missingId;
      }

      return new AddToCollectionBinding((ConstraintLayout) rootView, savetocollection);
    }
    // The message ends with the resource name of the missing view, for example the
    // savetocollection ID, rather than its raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
