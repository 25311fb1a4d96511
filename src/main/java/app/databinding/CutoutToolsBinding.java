/*
 * Wraps the inflated cutout_tools_layout tree and exposes its two required children as typed
 * fields. Callers either inflate, which creates the tree and optionally attaches it, or call bind
 * on a root they already have; both paths end in bind, which looks up each child by id and fails
 * fast if any is absent.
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
import com.altarel.photo.filter.editor.view.customviews.UiControlButtons;

public final class CutoutToolsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UiControlButtons cutoutOptions;

  @NonNull
  public final LinearLayout optionContainer;

  private CutoutToolsBinding(@NonNull ConstraintLayout rootView,
      @NonNull UiControlButtons cutoutOptions, @NonNull LinearLayout optionContainer) {
    this.rootView = rootView;
    this.cutoutOptions = cutoutOptions;
    this.optionContainer = optionContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CutoutToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never allowed to attach, so the parent only supplies layout params.
    // Attaching happens through addView below, which throws NullPointerException when
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.cutout_tools_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CutoutToolsBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // A failed lookup breaks out of this labeled block and skips the return. Control then reaches
    // the throw with id still naming the view that was not found.
    missingId: {
      id = R.id.cutout_options;
      UiControlButtons cutoutOptions = ViewBindings.findChildViewById(rootView, id);
      if (cutoutOptions == null) {
        break missingId;
      }

      id = R.id.option_container;
      LinearLayout optionContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a ConstraintLayout.
      return new CutoutToolsBinding((ConstraintLayout) rootView, cutoutOptions, optionContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
