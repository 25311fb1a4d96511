/*
 * Binds the fragment_splash_home layout to typed fields for its cards, images, texts and a
 * fragment container under a ConstraintLayout root. inflate builds the tree from that layout and
 * hands the root to bind, which searches for 13 IDs in a fixed order and throws naming the first
 * one missing. bottomLayout and top_layout are required by bind but not kept as fields, so they
 * can be reached only through getRoot or findViewById.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class FragmentSplashHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any view class at the cardEdit ID satisfies bind.
   */
  @NonNull
  public final View cardEdit;

  @NonNull
  public final View cardTemplate;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ImageView imgEdit;

  @NonNull
  public final ImageView imgLeftMenu;

  /**
   * Filled from the img_my_projects ID; the field uses camel case where the resource uses
   * underscores.
   */
  @NonNull
  public final ImageView imgMyProjects;

  /**
   * imgPro and imgSearch are typed as AppCompatImageView, narrower than the other images, so those
   * two IDs must hold that class.
   */
  @NonNull
  public final AppCompatImageView imgPro;

  @NonNull
  public final AppCompatImageView imgSearch;

  @NonNull
  public final ImageView imgTemplate;

  @NonNull
  public final TextView txtEdit;

  @NonNull
  public final TextView txtTemplate;

  /**
   * Receives bottomLayout and topLayout from bind along with the kept views; those two are not
   * stored.
   */
  private FragmentSplashHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomLayout, @NonNull View cardEdit, @NonNull View cardTemplate,
      @NonNull FrameLayout fragmentContainer, @NonNull ImageView imgEdit,
      @NonNull ImageView imgLeftMenu, @NonNull ImageView imgMyProjects,
      @NonNull AppCompatImageView imgPro, @NonNull AppCompatImageView imgSearch,
      @NonNull ImageView imgTemplate, @NonNull ConstraintLayout topLayout, @NonNull TextView txtEdit,
      @NonNull TextView txtTemplate) {
    this.rootView = rootView;
    this.cardEdit = cardEdit;
    this.cardTemplate = cardTemplate;
    this.fragmentContainer = fragmentContainer;
    this.imgEdit = imgEdit;
    this.imgLeftMenu = imgLeftMenu;
    this.imgMyProjects = imgMyProjects;
    this.imgPro = imgPro;
    this.imgSearch = imgSearch;
    this.imgTemplate = imgTemplate;
    this.txtEdit = txtEdit;
    this.txtTemplate = txtTemplate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view bind received, which inflate sets to the new layout root.
    return rootView;
  }

  @NonNull
  public static FragmentSplashHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSplashHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root itself, which is what bind expects; the
    // parent only lends layout params.
    View root = inflater.inflate(R.layout.fragment_splash_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSplashHomeBinding bind(@NonNull View rootView) {
    // The first ID without a matching view is reported in the exception below.
    int id;
    // Each step records its ID before looking it up, so a break leaves id on the first missing
    // view; for example, with cardTemplate absent, bottomLayout and cardEdit pass and the error
    // names cardTemplate.
    missingId: {
      id = R.id.bottomLayout;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.cardEdit;
      View cardEdit = ViewBindings.findChildViewById(rootView, id);
      if (cardEdit == null) {
        break missingId;
      }

      id = R.id.cardTemplate;
      View cardTemplate = ViewBindings.findChildViewById(rootView, id);
      if (cardTemplate == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.imgEdit;
      ImageView imgEdit = ViewBindings.findChildViewById(rootView, id);
      if (imgEdit == null) {
        break missingId;
      }

      id = R.id.imgLeftMenu;
      ImageView imgLeftMenu = ViewBindings.findChildViewById(rootView, id);
      if (imgLeftMenu == null) {
        break missingId;
      }

      id = R.id.img_my_projects;
      ImageView imgMyProjects = ViewBindings.findChildViewById(rootView, id);
      if (imgMyProjects == null) {
        break missingId;
      }

      id = R.id.imgPro;
      AppCompatImageView imgPro = ViewBindings.findChildViewById(rootView, id);
      if (imgPro == null) {
        break missingId;
      }

      id = R.id.imgSearch;
      AppCompatImageView imgSearch = ViewBindings.findChildViewById(rootView, id);
      if (imgSearch == null) {
        break missingId;
      }

      id = R.id.imgTemplate;
      ImageView imgTemplate = ViewBindings.findChildViewById(rootView, id);
      if (imgTemplate == null) {
        break missingId;
      }

      id = R.id.top_layout;
      // top_layout is required here though no field keeps it.
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.txtEdit;
      TextView txtEdit = ViewBindings.findChildViewById(rootView, id);
      if (txtEdit == null) {
        break missingId;
      }

      id = R.id.txtTemplate;
      TextView txtTemplate = ViewBindings.findChildViewById(rootView, id);
      if (txtTemplate == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ConstraintLayout.
      return new FragmentSplashHomeBinding((ConstraintLayout) rootView, bottomLayout, cardEdit,
          cardTemplate, fragmentContainer, imgEdit, imgLeftMenu, imgMyProjects, imgPro, imgSearch,
          imgTemplate, topLayout, txtEdit, txtTemplate);
    }
    // getResourceName formats the failed ID as its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
