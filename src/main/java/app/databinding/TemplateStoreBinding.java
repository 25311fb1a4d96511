/*
 * Inflates the template store screen and binds eleven child views under its ConstraintLayout root,
 * ten of which are kept as public fields. inflate always ends in bind, which looks the views up by
 * id in a fixed order and throws on the first one missing. A returned binding therefore never
 * holds a null view. The fields cover the action bar controls, an album list, a pager, a progress
 * bar and the no-content error block.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.altarel.photo.filter.editor.R;

public final class TemplateStoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView albumList;

  @NonNull
  public final AppCompatImageView backIcon;

  @NonNull
  public final AppCompatTextView btnAction;

  @NonNull
  public final AppCompatImageView imgErrorIcon;

  /**
   * Bound from the view with id no_content_container; the field name is the camel-case form of
   * that id.
   */
  @NonNull
  public final LinearLayout noContentContainer;

  @NonNull
  public final ViewPager photosListLager;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final AppCompatTextView tvErrorHeader;

  @NonNull
  public final AppCompatTextView tvErrorMessage;

  /**
   * Receives the views in lookup order; the action bar is required by bind but is not exposed as a
   * field.
   */
  private TemplateStoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionbar, @NonNull RecyclerView albumList,
      @NonNull AppCompatImageView backIcon, @NonNull AppCompatTextView btnAction,
      @NonNull AppCompatImageView imgErrorIcon, @NonNull LinearLayout noContentContainer,
      @NonNull ViewPager photosListLager, @NonNull ProgressBar progressBar,
      @NonNull AppCompatTextView title, @NonNull AppCompatTextView tvErrorHeader,
      @NonNull AppCompatTextView tvErrorMessage) {
    this.rootView = rootView;
    this.albumList = albumList;
    this.backIcon = backIcon;
    this.btnAction = btnAction;
    this.imgErrorIcon = imgErrorIcon;
    this.noContentContainer = noContentContainer;
    this.photosListLager = photosListLager;
    this.progressBar = progressBar;
    this.title = title;
    this.tvErrorHeader = tvErrorHeader;
    this.tvErrorMessage = tvErrorMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with attachToRoot false lets the parent supply layout params; the root is then added
   * by hand, which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static TemplateStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_template_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs a ConstraintLayout root: the cast when the binding is built throws ClassCastException
   * for any other root type.
   */
  @NonNull
  public static TemplateStoreBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // Each failed lookup breaks out of this block with id holding that view's id, skipping the
    // remaining lookups and the return.
    missingId: {
      id = R.id.actionbar;
      ConstraintLayout actionbar = ViewBindings.findChildViewById(rootView, id);
      if (actionbar == null) {
        break missingId;
      }

      id = R.id.albumList;
      RecyclerView albumList = ViewBindings.findChildViewById(rootView, id);
      if (albumList == null) {
        break missingId;
      }

      id = R.id.backIcon;
      AppCompatImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.btnAction;
      AppCompatTextView btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.imgErrorIcon;
      AppCompatImageView imgErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgErrorIcon == null) {
        break missingId;
      }

      id = R.id.no_content_container;
      LinearLayout noContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (noContentContainer == null) {
        break missingId;
      }

      id = R.id.photosListLager;
      ViewPager photosListLager = ViewBindings.findChildViewById(rootView, id);
      if (photosListLager == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvErrorHeader;
      AppCompatTextView tvErrorHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorHeader == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      AppCompatTextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      return new TemplateStoreBinding((ConstraintLayout) rootView, actionbar, albumList, backIcon,
          btnAction, imgErrorIcon, noContentContainer, photosListLager, progressBar, title,
          tvErrorHeader, tvErrorMessage);
    }
    // The message carries the full resource name of the first missing id; for example, it ends in
    // id/progressBar when only the progress bar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
