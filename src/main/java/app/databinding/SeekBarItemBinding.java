package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.protools.view.LockedSeekBarPro;

/**
 * Has no inflate method, so callers pass a view they have already inflated. The fields
 * progressText and titleText hold the views with IDs tvProgress and tvTitle.
 */
public final class SeekBarItemBinding implements ViewBinding {
  /**
   * The root view of this view binding.
   * It's guaranteed to be an instance of {@link View}.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /** The view with ID seekBar. */
  @NonNull
  public final LockedSeekBarPro seekBar;

  /** The view with ID tvProgress. */
  @NonNull
  public final TextView progressText;

  /** The view with ID tvTitle. */
  @NonNull
  public final TextView titleText;

  private SeekBarItemBinding(@NonNull ConstraintLayout rootView, @NonNull LockedSeekBarPro seekBar,
      @NonNull TextView tvProgress, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.seekBar = seekBar;
    this.progressText = tvProgress;
    this.titleText = tvTitle;
  }

  /**
   * This method always returns the root of the ViewBinding, i.e. an instance of {@link View}.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Binds all resource IDs of the given root view into corresponding fields of a new instance of
   * SeekBarItemBinding.
   */
  @NonNull
  public static SeekBarItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups run in the order seekBar, tvProgress, tvTitle, and the first one missing is
      // the one reported.
      id = R.id.seekBar;
      LockedSeekBarPro seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new SeekBarItemBinding((ConstraintLayout) rootView, seekBar, tvProgress, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
