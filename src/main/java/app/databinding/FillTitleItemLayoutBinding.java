/*
 * Binds the small item layout R.layout.fill_title_item_layout to a typed reference for its album
 * title. Only the three-argument inflate is offered, so callers choose a parent and whether to
 * attach to it. bind requires both album_title and iconPro and throws a NullPointerException
 * naming whichever one it finds missing first.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

/**
 * The root here is a LinearLayout, so getRoot and the cast in bind both use that type.
 */
public final class FillTitleItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView albumTitle;

  private FillTitleItemLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView albumTitle, @NonNull AppCompatImageView iconPro) {
    this.rootView = rootView;
    this.albumTitle = albumTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FillTitleItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params for the root, and the root is added to parent only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fill_title_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FillTitleItemLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // album_title is checked first, so a layout missing both views reports album_title. iconPro
    // must also be present, although no field exposes it.
    missingId: {
      id = R.id.album_title;
      AppCompatTextView albumTitle = ViewBindings.findChildViewById(rootView, id);
      if (albumTitle == null) {
        break missingId;
      }

      id = R.id.iconPro;
      AppCompatImageView iconPro = ViewBindings.findChildViewById(rootView, id);
      if (iconPro == null) {
        break missingId;
      }

      // Reached after both lookups succeed, and the cast fails with a ClassCastException if the
      // top element is not a LinearLayout.
      return new FillTitleItemLayoutBinding((LinearLayout) rootView, albumTitle, iconPro);
    }
    // Builds the exception message from the resource name of the id that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
