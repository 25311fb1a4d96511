/*
 * Wraps the home screen's recent-photos layout, a ConstraintLayout root with six required
 * children. bind looks the children up one by one in a fixed order and throws on the first that is
 * missing. The binding stores the root, the enableLibAccess container and the tvAllPhotos text
 * view in its fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class LayoutHomeRecentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout enableLibAccess;

  @NonNull
  public final AppCompatTextView tvAllPhotos;

  /**
   * Receives every view that bind located. The root, enableLibAccess and tvAllPhotos are the ones
   * assigned to fields.
   */
  private LayoutHomeRecentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout enableLibAccess, @NonNull AppCompatTextView enableLibAccessText,
      @NonNull RecyclerView photoRecyclerView, @NonNull AppCompatTextView requireStorageAccess,
      @NonNull AppCompatTextView tvAllPhotos, @NonNull AppCompatTextView tvRecentPhotos) {
    this.rootView = rootView;
    this.enableLibAccess = enableLibAccess;
    this.tvAllPhotos = tvAllPhotos;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHomeRecentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root has no container layout params until
    // a caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHomeRecentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Resolves layout params against parent without attaching. Attaching happens through the
    // addView below, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_home_recent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHomeRecentBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that the throw names the first missing view. For
    // example, if photoRecyclerView is absent, the lookups for require_storage_access, tvAllPhotos
    // and tvRecentPhotos never run and the message names photoRecyclerView.
    missingId: {
      id = R.id.enableLibAccess;
      LinearLayout enableLibAccess = ViewBindings.findChildViewById(rootView, id);
      if (enableLibAccess == null) {
        break missingId;
      }

      id = R.id.enableLibAccessText;
      AppCompatTextView enableLibAccessText = ViewBindings.findChildViewById(rootView, id);
      if (enableLibAccessText == null) {
        break missingId;
      }

      id = R.id.photoRecyclerView;
      RecyclerView photoRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (photoRecyclerView == null) {
        break missingId;
      }

      id = R.id.require_storage_access;
      AppCompatTextView requireStorageAccess = ViewBindings.findChildViewById(rootView, id);
      if (requireStorageAccess == null) {
        break missingId;
      }

      id = R.id.tvAllPhotos;
      AppCompatTextView tvAllPhotos = ViewBindings.findChildViewById(rootView, id);
      if (tvAllPhotos == null) {
        break missingId;
      }

      id = R.id.tvRecentPhotos;
      AppCompatTextView tvRecentPhotos = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentPhotos == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout, or a ClassCastException is
      // thrown.
      return new LayoutHomeRecentBinding((ConstraintLayout) rootView, enableLibAccess,
          enableLibAccessText, photoRecyclerView, requireStorageAccess, tvAllPhotos, tvRecentPhotos);
    }
    // getResourceName turns the integer ID into the readable name placed in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
