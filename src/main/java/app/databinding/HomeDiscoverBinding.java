/*
 * Gives typed access to the views of layout_home_discover_revamp. inflate builds the view tree and
 * passes its root to bind, which looks up the background image and three text views by id and
 * fails fast if any is absent. The root must be a LinearLayout, because bind casts it to that
 * type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class HomeDiscoverBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bgDiscoverImg;

  @NonNull
  public final TextView featureText;

  @NonNull
  public final TextView readMoreText;

  @NonNull
  public final TextView tryNowText;

  private HomeDiscoverBinding(@NonNull LinearLayout rootView, @NonNull ImageView bgDiscoverImg,
      @NonNull TextView featureText, @NonNull TextView readMoreText,
      @NonNull TextView tryNowText) {
    this.rootView = rootView;
    this.bgDiscoverImg = bgDiscoverImg;
    this.featureText = featureText;
    this.readMoreText = readMoreText;
    this.tryNowText = tryNowText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeDiscoverBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflater has no container to resolve the XML root's layout params
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the new root, which bind needs, rather
    // than the parent. A parent passed in still shapes the layout params.
    View root = inflater.inflate(R.layout.layout_home_discover_revamp, parent, false);
    // Attaching is done by hand here, so passing attachToParent true with a null parent fails at
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeDiscoverBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.img_bg_discover;
      ImageView bgDiscoverImg = ViewBindings.findChildViewById(rootView, id);
      if (bgDiscoverImg == null) {
        break missingId;
      }

      id = R.id.tv_feature;
      TextView featureText = ViewBindings.findChildViewById(rootView, id);
      if (featureText == null) {
        break missingId;
      }

      id = R.id.tv_read_more;
      TextView readMoreText = ViewBindings.findChildViewById(rootView, id);
      if (readMoreText == null) {
        break missingId;
      }

      id = R.id.tv_try_now;
      TextView tryNowText = ViewBindings.findChildViewById(rootView, id);
      if (tryNowText == null) {
        break missingId;
      }

      return new HomeDiscoverBinding((LinearLayout) rootView, bgDiscoverImg, featureText,
          readMoreText, tryNowText);
    }
    // getResourceName expands the failed id to its full name, e.g. <package>:id/tv_try_now when
    // that text view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
