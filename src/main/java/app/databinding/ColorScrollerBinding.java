/*
 * Binds the color-scroller template: a ConstraintLayout root holding a placeholder View and two
 * RecyclerViews, one for color tabs and one for the main list. The inflate overloads build the
 * view tree and pass it to bind. bind resolves the three children by ID and fails fast with the
 * missing view's resource name.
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

public final class ColorScrollerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dummyView;

  @NonNull
  public final RecyclerView llColorTabs;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Stores views that bind has already checked as non-null; the constructor is private, so every
   * instance comes from bind.
   */
  private ColorScrollerBinding(@NonNull ConstraintLayout rootView, @NonNull View dummyView,
      @NonNull RecyclerView llColorTabs, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.dummyView = dummyView;
    this.llColorTabs = llColorTabs;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorScrollerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorScrollerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching happens below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.template_color_scroller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorScrollerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run dummyView, then llColorTabs, then recyclerView, so if two are missing the error
    // names the earlier one.
    missingId: {
      id = R.id.dummyView;
      View dummyView = ViewBindings.findChildViewById(rootView, id);
      if (dummyView == null) {
        break missingId;
      }

      id = R.id.llColorTabs;
      RecyclerView llColorTabs = ViewBindings.findChildViewById(rootView, id);
      if (llColorTabs == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ConstraintLayout; otherwise it throws
      // ClassCastException instead of the missing-view error.
      return new ColorScrollerBinding((ConstraintLayout) rootView, dummyView, llColorTabs,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
