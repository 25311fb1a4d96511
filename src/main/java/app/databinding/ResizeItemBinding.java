/*
 * Wraps the resize option item layout: a RelativeLayout root holding a container, an icon and two
 * text views, all required. The only inflate overload takes a parent and an attach flag and then
 * calls bind. bind looks up the four children in order and builds the binding only when every one
 * is found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class ResizeItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final ImageView iconResize;

  @NonNull
  public final AppCompatTextView ratioTitle;

  @NonNull
  public final AppCompatTextView title;

  private ResizeItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout containerLayout, @NonNull ImageView iconResize,
      @NonNull AppCompatTextView ratioTitle, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.iconResize = iconResize;
    this.ratioTitle = ratioTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResizeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent is passed so the root's layout params are resolved against it. Attaching is left to
    // the addView below, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.resize_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResizeItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives all four lookups one exit to the error path, with id holding the ID
    // that failed.
    missingId: {
      id = R.id.containerLayout;
      ConstraintLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.iconResize;
      ImageView iconResize = ViewBindings.findChildViewById(rootView, id);
      if (iconResize == null) {
        break missingId;
      }

      id = R.id.ratioTitle;
      AppCompatTextView ratioTitle = ViewBindings.findChildViewById(rootView, id);
      if (ratioTitle == null) {
        break missingId;
      }

      // title is looked up last, so if it is missing, the message names title only after the three
      // earlier lookups have succeeded.
      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root. The children are passed in the constructor's
      // order: container, icon, ratio title, title.
      return new ResizeItemBinding((RelativeLayout) rootView, containerLayout, iconResize,
          ratioTitle, title);
    }
    // Converts the failed ID to its resource name so the exception message identifies the absent
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
