/*
 * Binds the see-all item layout: a RelativeLayout root that holds a next icon and a title text.
 * bind requires both views but keeps only the title as a field. inflate builds the row and can add
 * it to a parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class SeeAllItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView textTitle;

  private SeeAllItemBinding(@NonNull final RelativeLayout rootView,
      @NonNull final AppCompatImageView nextIcon, @NonNull final AppCompatTextView textTitle) {
    this.rootView = rootView;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeeAllItemBinding inflate(@NonNull final LayoutInflater inflater) {
    // Passes no parent, so the row is returned detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SeeAllItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Attaching happens only at addView below. attachToParent true with a null parent throws
    // NullPointerException there.
    final View root = inflater.inflate(R.layout.see_all_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeeAllItemBinding bind(@NonNull final View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // nextIcon is checked first, so when both views are absent the error names nextIcon.
      id = R.id.nextIcon;
      final AppCompatImageView nextIcon = ViewBindings.findChildViewById(rootView, id);
      if (nextIcon == null) {
        break missingId;
      }

      id = R.id.textTitle;
      final AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view is not a RelativeLayout.
      return new SeeAllItemBinding((RelativeLayout) rootView, nextIcon, textTitle);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
