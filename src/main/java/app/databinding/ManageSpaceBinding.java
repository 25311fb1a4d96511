package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.altarel.photo.filter.editor.R;

/**
 * A view binding class for the view layout/activity_manage_space.
 */
public final class ManageSpaceBinding implements ViewBinding {
  /**
   * The root view of this view binding.
   * It's guaranteed to be an instance of {@link View}.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Keeps only the root. No child views are bound.
   */
  private ManageSpaceBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  /**
   * This method always returns the root of the ViewBinding, i.e. an instance of {@link View}.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added by hand. attachToParent set to true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_manage_space, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds all resource IDs of the given root view into corresponding fields of a new instance of
   * ManageSpaceBinding.
   */
  @NonNull
  public static ManageSpaceBinding bind(@NonNull View rootView) {
    // Fails with a named NullPointerException before the cast. A root that is not a
    // ConstraintLayout throws ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ManageSpaceBinding((ConstraintLayout) rootView);
  }
}
