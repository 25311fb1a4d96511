/*
 * Binds the splash edit fragment layout, holding its ConstraintLayout root, a premium LinearLayout
 * and a SwipeRefreshRecyclerView. Both inflate overloads go through bind, which checks the two
 * views in order and throws, naming the first one it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

public final class SplashEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout premiumLayout;

  @NonNull
  public final SwipeRefreshRecyclerView recyclerView;

  private SplashEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout premiumLayout,
      @NonNull SwipeRefreshRecyclerView recyclerView) {
    this.rootView = rootView;
    this.premiumLayout = premiumLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as the inflated layout instead of the parent, so bind searches the
    // right tree. If attachToParent is true and the parent is null, the call fails at addView.
    View root = inflater.inflate(R.layout.fragment_splash_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashEditBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Labeled block: each failed lookup breaks out with id left at that view. If both llPremium
    // and recyclerView are absent, the error names llPremium, the first one checked.
    missingId: {
      id = R.id.llPremium;
      LinearLayout premiumLayout = ViewBindings.findChildViewById(rootView, id);
      if (premiumLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      SwipeRefreshRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the root must be a ConstraintLayout for the cast.
      return new SplashEditBinding((ConstraintLayout) rootView, premiumLayout, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
