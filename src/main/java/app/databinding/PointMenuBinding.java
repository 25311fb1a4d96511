/*
 * Holds the views of the point menu layout through a typed view binding. inflate creates the
 * layout, and bind looks up the image option row and the radio group under the root. bind either
 * returns a binding with both views set or throws, so no field is ever null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class PointMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout imageOption;

  @NonNull
  public final RadioGroup radioGroup;

  private PointMenuBinding(@NonNull final LinearLayout rootView,
      @NonNull final LinearLayout imageOption, @NonNull final RadioGroup radioGroup) {
    this.rootView = rootView;
    this.imageOption = imageOption;
    this.radioGroup = radioGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PointMenuBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflates with attach set to false, so the parent only supplies layout params. Attaching
    // happens at addView below, where attachToParent true with a null parent throws
    // NullPointerException.
    final View root = inflater.inflate(R.layout.point_menu_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointMenuBinding bind(@NonNull final View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.image_option;
      final LinearLayout imageOption = ViewBindings.findChildViewById(rootView, id);
      if (imageOption == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      final RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the given view is not a LinearLayout.
      return new PointMenuBinding((LinearLayout) rootView, imageOption, radioGroup);
    }
    // id still holds the lookup that failed, so the message names that view by resource name
    // rather than by number.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
