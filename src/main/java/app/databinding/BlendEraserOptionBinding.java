/*
 * Wraps the blend eraser option layout, whose root must be a ConstraintLayout, and exposes its
 * seek bar container and UiControlTools child as fields. Callers either inflate the layout, which
 * then calls bind, or pass an existing root view to bind. bind looks up each required child by id
 * and throws if any is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

public final class BlendEraserOptionBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout seekBarContainer;

  @NonNull
  public final UiControlTools uiControlTools;

  private BlendEraserOptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout seekBarContainer, @NonNull LinearLayout optionLayout,
      @NonNull UiControlTools uiControlTools) {
    this.rootView = rootView;
    this.seekBarContainer = seekBarContainer;
    this.uiControlTools = uiControlTools;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlendEraserOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout root rather than the
    // parent, which is what bind expects; passing parent still lets it supply layout params.
    View root = inflater.inflate(R.layout.blend_eraser_option_layout, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlendEraserOptionBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so when a break leaves the block, id names the
    // first missing view for the exception message.
    missingId: {
      id = R.id.llSeekBar;
      LinearLayout seekBarContainer = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (seekBarContainer == null) {
        break missingId;
      }

      id = R.id.optionLayout;
      LinearLayout optionLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (optionLayout == null) {
        break missingId;
      }

      id = R.id.uiControlTools;
      UiControlTools uiControlTools = (UiControlTools) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (uiControlTools == null) {
        break missingId;
      }

      return new BlendEraserOptionBinding((ConstraintLayout) rootView, seekBarContainer,
          optionLayout, uiControlTools);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
