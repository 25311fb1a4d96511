/*
 * Binds the text-tool popup: a LinearLayout root holding one TextView for the font type. inflate
 * and bind share the same end point, a single ID lookup that either fills tvFontType or throws,
 * naming the missing view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class TextToolPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvFontType;

  /**
   * Private; only bind creates instances, after tvFontType has been found.
   */
  private TextToolPopupBinding(@NonNull LinearLayout rootView, @NonNull TextView tvFontType) {
    this.rootView = rootView;
    this.tvFontType = tvFontType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextToolPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextToolPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds the root by hand when asked, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.view_popup_template_text_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextToolPopupBinding bind(@NonNull View rootView) {
    int id;
    // Only one lookup, so a break always means tv_font_type was absent.
    missingId: {
      id = R.id.tv_font_type;
      TextView tvFontType = ViewBindings.findChildViewById(rootView, id);
      if (tvFontType == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root; any other type throws ClassCastException.
      return new TextToolPopupBinding((LinearLayout) rootView, tvFontType);
    }
    // Converts the ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
