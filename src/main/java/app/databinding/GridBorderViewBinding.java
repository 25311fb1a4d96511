/*
 * Binds the grid border view layout: bind finds the center border view and the radius and
 * thickness icon and text views beneath a ConstraintLayout root, then hands them to the private
 * constructor. Both inflate overloads end in bind. Lookups run in a fixed order and stop at the
 * first absent id, which is reported by resource name in a NullPointerException.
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

import com.altarel.photo.filter.editor.R;

public final class GridBorderViewBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View centerBorderView;

  @NonNull
  public final ImageView radiusIcon;

  @NonNull
  public final ImageView thicknessIcon;

  @NonNull
  public final TextView radiusText;

  @NonNull
  public final TextView thicknessText;

  private GridBorderViewBinding(@NonNull ConstraintLayout rootView, @NonNull View centerBorderView,
      @NonNull ImageView radiusIcon, @NonNull ImageView thicknessIcon, @NonNull TextView radiusText,
      @NonNull TextView thicknessText) {
    this.rootView = rootView;
    this.centerBorderView = centerBorderView;
    this.radiusIcon = radiusIcon;
    this.thicknessIcon = thicknessIcon;
    this.radiusText = radiusText;
    this.thicknessText = thicknessText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridBorderViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the root gets no layout params from a container, and the
    // caller adds it wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridBorderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view the layout root, so bind receives
    // the ConstraintLayout rather than the parent.
    View root = inflater.inflate(R.layout.grid_border_view, parent, false);
    // A true flag with a null parent fails at addView, so callers that attach must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridBorderViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.center_view_border;
      // centerBorderView is taken as a plain View with no cast, so a view of any type with this id
      // is accepted.
      View centerBorderView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (centerBorderView == null) {
        break missingId;
      }

      id = R.id.img_radious;
      ImageView radiusIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (radiusIcon == null) {
        break missingId;
      }

      id = R.id.img_thickness;
      ImageView thicknessIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (thicknessIcon == null) {
        break missingId;
      }

      id = R.id.tv_radious_border;
      TextView radiusText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (radiusText == null) {
        break missingId;
      }

      id = R.id.tv_thickness_border;
      TextView thicknessText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (thicknessText == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view given to bind is not a
      // ConstraintLayout, even when every child id was found.
      return new GridBorderViewBinding((ConstraintLayout) rootView, centerBorderView, radiusIcon,
          thicknessIcon, radiusText, thicknessText);
    }
    // getResourceName gives the full package:type/entry name of the id that failed, which becomes
    // the end of the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
