/*
 * Declares the typed handle for the image_select_bottomsheet layout. It exposes the card, the
 * rename row, the delete row and one click listener variable. The inflate helpers build the
 * concrete binding through the data-binding library, and ImageSelectBottomsheetBindingImpl routes
 * taps on either row to that listener.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;

public abstract class ImageSelectBottomsheetBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayout deleteContainer;

  @NonNull
  public final LinearLayout renameContainer;

  /**
   * Null until set. While it is null, taps on the rows do nothing.
   */
  protected View.OnClickListener clickListener;

  protected ImageSelectBottomsheetBinding(@Nullable final Object _bindingComponent,
      @NonNull final View _root, final int _localFieldCount, @NonNull final CardView cardView,
      @NonNull final LinearLayout deleteContainer, @NonNull final LinearLayout renameContainer,
      @NonNull final TextView tvDelete, @NonNull final TextView tvRename) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.deleteContainer = deleteContainer;
    this.renameContainer = renameContainer;
  }

  public abstract void setClickListener(@Nullable final View.OnClickListener clickListener);

  @NonNull
  public static ImageSelectBottomsheetBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ImageSelectBottomsheetBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final Object component) {
    // The caller chooses the parent and whether to attach. With attachToRoot true, the inflater
    // adds the root to the given parent.
    return ViewDataBinding.inflateInternal(inflater, R.layout.image_select_bottomsheet, root, attachToRoot, component);
  }
}
