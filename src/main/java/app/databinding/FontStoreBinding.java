/*
 * View binding for layout_template_font_store, whose root is a ConstraintLayout. The inflate
 * overloads funnel into bind, which looks up a RecyclerView and a ViewPager by id and throws if
 * either is absent. The resulting binding keeps the root and both views for direct access.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.altarel.photo.filter.editor.R;

public final class FontStoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView fontList;

  @NonNull
  public final ViewPager fontListPager;

  private FontStoreBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView fontList,
      @NonNull ViewPager fontListPager) {
    this.rootView = rootView;
    this.fontList = fontList;
    this.fontListPager = fontListPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FontStoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FontStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that bind receives the layout's own root; attaching by hand
    // afterwards gives the same result.
    View root = inflater.inflate(R.layout.layout_template_font_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // With attachToParent true and a null parent, addView has already thrown NullPointerException
    // before this point.
    return bind(root);
  }

  @NonNull
  public static FontStoreBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the throw, with id still naming
    // the view that was missing.
    missingId: {
      id = R.id.fontList;
      RecyclerView fontList = ViewBindings.findChildViewById(rootView, id);
      if (fontList == null) {
        break missingId;
      }

      id = R.id.fontListPager;
      ViewPager fontListPager = ViewBindings.findChildViewById(rootView, id);
      if (fontListPager == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new FontStoreBinding((ConstraintLayout) rootView, fontList, fontListPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives the full resource name of the missing id for the exception message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
