/*
 * View binding for pro_layout_level_options, whose root is a LinearLayout. It holds a
 * HistogramLevelView, five image buttons and a separator view. inflate always inflates unattached
 * and then calls bind, which resolves each required child in a fixed order. bind stops at the
 * first one it cannot find and throws with that view's resource name, so a layout missing several
 * views reports only the earliest in the lookup order.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.protools.view.HistogramLevelView;

public final class LevelOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Histogram view of the custom HistogramLevelView type; the lookup is typed through the generic
   * findChildViewById.
   */
  @NonNull
  public final HistogramLevelView histogram;

  @NonNull
  public final ImageView imgB;

  @NonNull
  public final ImageView imgG;

  @NonNull
  public final ImageView imgR;

  @NonNull
  public final ImageView imgRGB;

  @NonNull
  public final ImageView imgReset;

  @NonNull
  public final View separatorView;

  private LevelOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull HistogramLevelView histogram, @NonNull ImageView imgB, @NonNull ImageView imgG,
      @NonNull ImageView imgR, @NonNull ImageView imgRGB, @NonNull ImageView imgReset,
      @NonNull LinearLayout llCurve, @NonNull View separatorView) {
    // The fields are final and assigned once, so the binding always refers to the views found at
    // bind time.
    this.rootView = rootView;
    this.histogram = histogram;
    this.imgB = imgB;
    this.imgG = imgG;
    this.imgR = imgR;
    this.imgRGB = imgRGB;
    this.imgReset = imgReset;
    this.separatorView = separatorView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LevelOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LevelOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the returned view is the layout root, which bind needs;
    // attaching by hand afterwards keeps that root.
    View root = inflater.inflate(R.layout.pro_layout_level_options, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LevelOptionsBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes id before testing the result, so the throw below always names the view
    // whose lookup failed.
    missingId: {
      id = R.id.histogram;
      // findChildViewById searches the descendants of rootView for this id and returns null when
      // none matches.
      HistogramLevelView histogram = ViewBindings.findChildViewById(rootView, id);
      if (histogram == null) {
        break missingId;
      }

      id = R.id.imgB;
      ImageView imgB = ViewBindings.findChildViewById(rootView, id);
      if (imgB == null) {
        break missingId;
      }

      id = R.id.imgG;
      ImageView imgG = ViewBindings.findChildViewById(rootView, id);
      if (imgG == null) {
        break missingId;
      }

      id = R.id.imgR;
      ImageView imgR = ViewBindings.findChildViewById(rootView, id);
      if (imgR == null) {
        break missingId;
      }

      id = R.id.imgRGB;
      ImageView imgRGB = ViewBindings.findChildViewById(rootView, id);
      if (imgRGB == null) {
        break missingId;
      }

      id = R.id.imgReset;
      ImageView imgReset = ViewBindings.findChildViewById(rootView, id);
      if (imgReset == null) {
        break missingId;
      }

      // llCurve must also be present for bind to succeed, even though it comes after the image
      // buttons in the lookup order.
      id = R.id.llCurve;
      LinearLayout llCurve = ViewBindings.findChildViewById(rootView, id);
      if (llCurve == null) {
        break missingId;
      }

      id = R.id.separatorView;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new LevelOptionsBinding((LinearLayout) rootView, histogram, imgB, imgG, imgR, imgRGB,
          imgReset, llCurve, separatorView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, since a successful lookup of every view returns inside the
    // labeled block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
