/*
 * Wraps the views of a popup text-tool layout so callers reach the font-type list, the tick icon
 * and the inner popup frame without lookups. inflate creates the view tree and hands it to bind.
 * bind finds every required child by ID, and throws naming the first missing one, before it builds
 * the immutable holder.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class PopUpTemplateTextToolBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout popupRoot;

  @NonNull
  public final RecyclerView recyFontType;

  @NonNull
  public final AppCompatImageView tick;

  /**
   * Only reachable from bind, which has already checked that every argument is non-null.
   */
  private PopUpTemplateTextToolBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout linearContainer, @NonNull FrameLayout popupRoot,
      @NonNull RecyclerView recyFontType, @NonNull AppCompatImageView tick) {
    this.rootView = rootView;
    this.popupRoot = popupRoot;
    this.recyFontType = recyFontType;
    this.tick = tick;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopUpTemplateTextToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout params; the view is attached
    // separately below. When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.pop_up_template_text_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopUpTemplateTextToolBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // The labeled block acts as a forward goto: each failed lookup breaks out with id still
    // holding the ID that was not found.
    missingId: {
      id = R.id.linearContainer;
      LinearLayout linearContainer = ViewBindings.findChildViewById(rootView, id);
      if (linearContainer == null) {
        break missingId;
      }

      id = R.id.popupRoot;
      FrameLayout popupRoot = ViewBindings.findChildViewById(rootView, id);
      if (popupRoot == null) {
        break missingId;
      }

      id = R.id.recy_font_type;
      RecyclerView recyFontType = ViewBindings.findChildViewById(rootView, id);
      if (recyFontType == null) {
        break missingId;
      }

      id = R.id.tick;
      AppCompatImageView tick = ViewBindings.findChildViewById(rootView, id);
      if (tick == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new PopUpTemplateTextToolBinding((FrameLayout) rootView, linearContainer, popupRoot,
          recyFontType, tick);
    }
    // getResourceName turns the numeric ID into its resource name so the exception message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
