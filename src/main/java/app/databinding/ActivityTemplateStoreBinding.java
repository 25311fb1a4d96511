/*
 * Gives typed access to the four required views of the activity_template_store layout under a
 * ConstraintLayout root. inflate builds the tree and passes its root to bind, which checks the IDs
 * in order and throws naming the first one with no matching descendant.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.view.CustomTabLayout;

public final class ActivityTemplateStoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from the btnDelete ID; the field name does not match the resource name.
   */
  @NonNull
  public final AppCompatButton deleteButton;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LinearLayout deleteContainer;

  /**
   * Filled from the sliding_tabs ID and typed as the app's CustomTabLayout, so the layout must use
   * that class there.
   */
  @NonNull
  public final CustomTabLayout slidingTabs;

  private ActivityTemplateStoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton deleteButton, @NonNull FrameLayout container,
      @NonNull LinearLayout deleteContainer, @NonNull CustomTabLayout slidingTabs) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.container = container;
    this.deleteContainer = deleteContainer;
    this.slidingTabs = slidingTabs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTemplateStoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplateStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the new root rather than the parent, while the parent still
    // supplies layout params; attachment happens on the next lines.
    View root = inflater.inflate(R.layout.activity_template_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemplateStoreBinding bind(@NonNull View rootView) {
    // The first ID without a matching view is reported in the exception below.
    int id;
    // A break leaves id set to the ID just searched; for example, if deleteContainer is absent,
    // btnDelete and container succeed and the exception names deleteContainer.
    missingId: {
      id = R.id.btnDelete;
      AppCompatButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.deleteContainer;
      LinearLayout deleteContainer = ViewBindings.findChildViewById(rootView, id);
      if (deleteContainer == null) {
        break missingId;
      }

      id = R.id.sliding_tabs;
      CustomTabLayout slidingTabs = ViewBindings.findChildViewById(rootView, id);
      if (slidingTabs == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws.
      return new ActivityTemplateStoreBinding((ConstraintLayout) rootView, deleteButton, container,
          deleteContainer, slidingTabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
