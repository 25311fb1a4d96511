/*
 * Binds the template options item, a ConstraintLayout root with one icon and one label that bind
 * finds under the ids imgOptions and txtOptions. Both inflate overloads create the root detached
 * and then call bind, which throws a NullPointerException naming the first id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.altarel.photo.filter.editor.R;

public final class TemplateOptionsBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView optionIcon;

  @NonNull
  public final TextView optionText;

  private TemplateOptionsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView optionIcon,
      @NonNull TextView optionText) {
    this.rootView = rootView;
    this.optionIcon = optionIcon;
    this.optionText = optionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a standalone root: no parent, nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.template_options, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateOptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The icon is checked before the label, so when both are absent the message names
      // imgOptions.
      id = R.id.imgOptions;
      ImageView optionIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (optionIcon == null) {
        break missingId;
      }

      id = R.id.txtOptions;
      TextView optionText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (optionText == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; another root type fails here with
      // ClassCastException.
      return new TemplateOptionsBinding((ConstraintLayout) rootView, optionIcon, optionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
