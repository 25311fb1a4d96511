/*
 * Binds the trending splash item: a RelativeLayout root with an image, a text label and a
 * background view. The inflate overloads build the tree and hand it to bind. bind checks the three
 * children in order and returns them as public fields, or throws, naming the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class SplashTrendingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final View viewBg;

  /**
   * Private; bind calls it only after all three children have been found.
   */
  private SplashTrendingBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgView,
      @NonNull TextView textView, @NonNull View viewBg) {
    this.rootView = rootView;
    this.imgView = imgView;
    this.textView = textView;
    this.viewBg = viewBg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashTrendingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashTrendingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that bind sees this layout's root; attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_splash_trending, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashTrendingBinding bind(@NonNull View rootView) {
    int id;
    // The checks run imgView, textView, view_bg, and a break leaves id at the failing one.
    missingId: {
      id = R.id.imgView;
      ImageView imgView = ViewBindings.findChildViewById(rootView, id);
      if (imgView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.view_bg;
      View viewBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBg == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; any other root type throws ClassCastException.
      return new SplashTrendingBinding((RelativeLayout) rootView, imgView, textView, viewBg);
    }
    // The message carries the resource name, not the number, of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
