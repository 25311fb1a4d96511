/*
 * Binds four views of a premium home layout, whose root is a LinearLayout, to typed fields.
 * inflate builds the tree from the layout resource and hands its root to bind. bind looks up
 * imgCross, llLayout, subtext and text in that order. It either returns a binding holding all four
 * views or throws, naming the first one it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class PremiumHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView imgCross;

  @NonNull
  public final LinearLayout llLayout;

  @NonNull
  public final TextView subtext;

  @NonNull
  public final TextView text;

  private PremiumHomeBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView imgCross,
      @NonNull LinearLayout llLayout, @NonNull TextView subtext, @NonNull TextView text) {
    this.rootView = rootView;
    this.imgCross = imgCross;
    this.llLayout = llLayout;
    this.subtext = subtext;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root's layout_ attributes are not applied
    // and the caller must add getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that bind gets the layout's own root; parent, when given, only shapes
    // the layout params.
    View root = inflater.inflate(R.layout.layout_premium_home, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumHomeBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id at the lookup that failed; for example, a missing subtext leaves
    // R.id.subtext, which the code after the block turns into a name.
    missingId: {
      id = R.id.imgCross;
      AppCompatImageView imgCross = ViewBindings.findChildViewById(rootView, id);
      if (imgCross == null) {
        break missingId;
      }

      id = R.id.llLayout;
      LinearLayout llLayout = ViewBindings.findChildViewById(rootView, id);
      if (llLayout == null) {
        break missingId;
      }

      id = R.id.subtext;
      TextView subtext = ViewBindings.findChildViewById(rootView, id);
      if (subtext == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Casting to LinearLayout assumes the layout root has that type; any other root throws
      // ClassCastException.
      return new PremiumHomeBinding((LinearLayout) rootView, imgCross, llLayout, subtext, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries the resource name, so the message says which id the layout
    // lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
