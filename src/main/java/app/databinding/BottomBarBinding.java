/*
 * Inflates the main bottom bar layout and binds it in one pass: inflate builds the view tree, and
 * bind resolves fifteen child views by id in a fixed order. All fifteen must exist, but only
 * addIcon, addText and the four tappable areas addView, backgroundView, editVideoView and
 * resizeView become public fields. The first lookup that returns null stops the chain and becomes
 * an exception naming that id. A returned binding therefore never holds a null view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class BottomBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addIcon;

  @NonNull
  public final TextView addText;

  /**
   * addView, backgroundView, editVideoView and resizeView are typed as plain View, so callers get
   * only the methods that View itself offers.
   */
  @NonNull
  public final View addView;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final View editVideoView;

  @NonNull
  public final View resizeView;

  /**
   * Receives all fifteen views from bind in lookup order and keeps the root plus the six that
   * callers reach as fields.
   */
  private BottomBarBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline Guideline1,
      @NonNull Guideline Guideline2, @NonNull Guideline Guideline3, @NonNull ImageView addIcon,
      @NonNull TextView addText, @NonNull View addView, @NonNull ImageView backgroundIcon,
      @NonNull TextView backgroundText, @NonNull View backgroundView,
      @NonNull ImageView editVideoImg, @NonNull TextView editVideoText,
      @NonNull View editVideoView, @NonNull ImageView resizeIcon, @NonNull TextView resizeText,
      @NonNull View resizeView) {
    this.rootView = rootView;
    this.addIcon = addIcon;
    this.addText = addText;
    this.addView = addView;
    this.backgroundView = backgroundView;
    this.editVideoView = editVideoView;
    this.resizeView = resizeView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false so the parent only supplies layout params, then adds the root
   * by hand; when attachToParent is true, parent must be non-null.
   */
  @NonNull
  public static BottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.template_main_bottombar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires a ConstraintLayout root; the cast when the binding is built throws ClassCastException
   * for any other root type.
   */
  @NonNull
  public static BottomBarBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // The labeled block lets every failed lookup jump to the shared error path below with id still
    // holding the failing id; only a pass with no missing view reaches the return.
    missingId: {
      // The three guidelines are looked up and required even though no field exposes them, so
      // removing one from the layout makes bind throw.
      id = R.id.Guideline1;
      Guideline Guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (Guideline1 == null) {
        break missingId;
      }

      id = R.id.Guideline2;
      Guideline Guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (Guideline2 == null) {
        break missingId;
      }

      id = R.id.Guideline3;
      Guideline Guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (Guideline3 == null) {
        break missingId;
      }

      id = R.id.addIcon;
      ImageView addIcon = ViewBindings.findChildViewById(rootView, id);
      if (addIcon == null) {
        break missingId;
      }

      id = R.id.addText;
      TextView addText = ViewBindings.findChildViewById(rootView, id);
      if (addText == null) {
        break missingId;
      }

      id = R.id.addView;
      View addView = ViewBindings.findChildViewById(rootView, id);
      if (addView == null) {
        break missingId;
      }

      id = R.id.backgroundIcon;
      ImageView backgroundIcon = ViewBindings.findChildViewById(rootView, id);
      if (backgroundIcon == null) {
        break missingId;
      }

      id = R.id.backgroundText;
      TextView backgroundText = ViewBindings.findChildViewById(rootView, id);
      if (backgroundText == null) {
        break missingId;
      }

      id = R.id.backgroundView;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.editVideoImg;
      ImageView editVideoImg = ViewBindings.findChildViewById(rootView, id);
      if (editVideoImg == null) {
        break missingId;
      }

      id = R.id.editVideoText;
      TextView editVideoText = ViewBindings.findChildViewById(rootView, id);
      if (editVideoText == null) {
        break missingId;
      }

      id = R.id.editVideoView;
      View editVideoView = ViewBindings.findChildViewById(rootView, id);
      if (editVideoView == null) {
        break missingId;
      }

      id = R.id.resizeIcon;
      ImageView resizeIcon = ViewBindings.findChildViewById(rootView, id);
      if (resizeIcon == null) {
        break missingId;
      }

      id = R.id.resizeText;
      TextView resizeText = ViewBindings.findChildViewById(rootView, id);
      if (resizeText == null) {
        break missingId;
      }

      id = R.id.resizeView;
      View resizeView = ViewBindings.findChildViewById(rootView, id);
      if (resizeView == null) {
        break missingId;
      }

      return new BottomBarBinding((ConstraintLayout) rootView, Guideline1, Guideline2, Guideline3,
          addIcon, addText, addView, backgroundIcon, backgroundText, backgroundView, editVideoImg,
          editVideoText, editVideoView, resizeIcon, resizeText, resizeView);
    }
    // getResourceName gives the full resource name of the failing id; for example, a missing
    // addText yields a message ending in id/addText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
