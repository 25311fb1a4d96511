/*
 * Binds R.layout.template_color_tabs, exposing two divider views, a CardView and an ImageView as
 * typed fields. inflate inflates the layout and passes the root to bind, and bind can be called on
 * an existing tree. bind requires all four ids and throws a NullPointerException naming the first
 * one it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

/**
 * Fields are final and set only by a successful bind, so none is null.
 */
public final class TemplateColorTabsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dividerView1;

  /**
   * A CardView, whatever the name suggests, because bind looks it up with that type.
   */
  @NonNull
  public final CardView imgOptions;

  @NonNull
  public final ImageView imgText;

  @NonNull
  public final View separatorView;

  /**
   * Receives the four views in the order bind found them.
   */
  private TemplateColorTabsBinding(@NonNull ConstraintLayout rootView, @NonNull View dividerView1,
      @NonNull CardView imgOptions, @NonNull ImageView imgText, @NonNull View separatorView) {
    this.rootView = rootView;
    this.dividerView1 = dividerView1;
    this.imgOptions = imgOptions;
    this.imgText = imgText;
    this.separatorView = separatorView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateColorTabsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateColorTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build layout params for the root, and attaching it is done separately
    // below.
    View root = inflater.inflate(R.layout.template_color_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateColorTabsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Checks run in order and stop at the first miss. A missing imgText stops at the third check,
    // and separatorView is never searched for.
    missingId: {
      id = R.id.dividerView1;
      View dividerView1 = ViewBindings.findChildViewById(rootView, id);
      if (dividerView1 == null) {
        break missingId;
      }

      id = R.id.imgOptions;
      CardView imgOptions = ViewBindings.findChildViewById(rootView, id);
      if (imgOptions == null) {
        break missingId;
      }

      id = R.id.imgText;
      ImageView imgText = ViewBindings.findChildViewById(rootView, id);
      if (imgText == null) {
        break missingId;
      }

      id = R.id.separatorView;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      // Reached once all four lookups succeed. The cast needs a ConstraintLayout at the top of the
      // layout.
      return new TemplateColorTabsBinding((ConstraintLayout) rootView, dividerView1, imgOptions,
          imgText, separatorView);
    }
    // Gives the exception the resource name of the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
