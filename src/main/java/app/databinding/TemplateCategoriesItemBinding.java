/*
 * Binds one template-category item: a ConstraintLayout root with a circular thumbnail and a title.
 * inflate builds the view tree and passes it to bind. bind looks up both children and returns them
 * as public final fields, or throws, naming the missing one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.view.CircleImageView;

public final class TemplateCategoriesItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView thumbnail;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Private constructor, reached only from bind after both lookups succeed.
   */
  private TemplateCategoriesItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView thumbnail, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.thumbnail = thumbnail;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateCategoriesItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateCategoriesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching and added below if requested, so bind always receives the item
    // root; a null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.template_categories_item_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateCategoriesItemBinding bind(@NonNull View rootView) {
    int id;
    // thumbnail is checked before title, so if both are absent the error names thumbnail.
    missingId: {
      id = R.id.thumbnail;
      CircleImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new TemplateCategoriesItemBinding((ConstraintLayout) rootView, thumbnail, title);
    }
    // Reports the resource name of the first ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
