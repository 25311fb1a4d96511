/*
 * Inflates layout_lantania_homepage, and bind looks up img_lantaNia_banner and tv_dark_room before
 * it wraps the ConstraintLayout root. A missing child makes bind throw a NullPointerException that
 * names its resource.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.altarel.photo.filter.editor.R;

/**
 * View binding for the lantania home card. Only the root is kept, but the banner and the label
 * must both exist.
 */
public final class LantaniaHomepageBinding implements androidx.viewbinding.ViewBinding {
  private final ConstraintLayout rootView;

  private LantaniaHomepageBinding(ConstraintLayout rootView, ImageView imgLantaNiaBanner, TextView tvLantaNia) {
    this.rootView = rootView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static LantaniaHomepageBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LantaniaHomepageBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the returned view is the layout's root; a non-null parent still
    // supplies layout parameters.
    View root = inflater.inflate(R.layout.layout_lantania_homepage, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static LantaniaHomepageBinding bind(View rootView) {
    int id;
    // On a failed lookup, id still holds the missing ID, which the error message reports.
    missingId: {
      id = R.id.img_lantaNia_banner;
      ImageView imgLantaNiaBanner = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imgLantaNiaBanner == null) {
        break missingId;
      }

      id = R.id.tv_dark_room;
      TextView tvLantaNia = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tvLantaNia == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout; any other root type throws ClassCastException.
      return new LantaniaHomepageBinding((ConstraintLayout) rootView, imgLantaNiaBanner,
          tvLantaNia);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
