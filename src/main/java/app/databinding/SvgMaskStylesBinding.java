/*
 * Binds a layout that is a ConstraintLayout wrapping one RecyclerView, used to list mask style
 * options. Both inflate overloads end in bind. bind returns a holder with the root and the list,
 * or throws naming the missing ID.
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

public final class SvgMaskStylesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recycleOptions;

  private SvgMaskStylesBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recycleOptions) {
    this.rootView = rootView;
    this.recycleOptions = recycleOptions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflating with a null parent and no attachment; the caller adds the view later.
   */
  @NonNull
  public static SvgMaskStylesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvgMaskStylesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so parent only supplies layout params. addView below needs parent to be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.svg_mask_styles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvgMaskStylesBinding bind(@NonNull View rootView) {
    // Look up the required child; if it is missing, report its ID.
    int id;
    // The labeled block keeps the single failure path below: breaking out leaves id on the lookup
    // that returned null.
    missingId: {
      id = R.id.recycleOptions;
      RecyclerView recycleOptions = ViewBindings.findChildViewById(rootView, id);
      if (recycleOptions == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a ConstraintLayout.
      return new SvgMaskStylesBinding((ConstraintLayout) rootView, recycleOptions);
    }
    // The resource name, not the raw int, goes into the message, so a missing view is easy to spot
    // in a crash log.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
