/*
 * Binds R.layout.layout_font_listing_fragment, exposing its two add-font buttons, font list,
 * empty-state container and progress bar. inflate inflates the layout and passes the root to bind,
 * and bind may also be called on a tree inflated elsewhere. bind checks eight ids in a fixed order
 * and builds the binding only when every one is found. Otherwise it throws a NullPointerException
 * naming the first missing id.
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

import com.altarel.photo.filter.editor.R;

/**
 * Each field is final and set once from a successful bind, so a caller that holds an instance
 * never sees a null view.
 */
public final class LayoutFontListingFragmentBinding implements ViewBinding {
  /**
   * bind casts its argument to ConstraintLayout, so the layout's top element has to be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView addFontBtn;

  @NonNull
  public final AppCompatTextView addFontBtnMain;

  @NonNull
  public final RecyclerView fontList;

  @NonNull
  public final LinearLayout noFontsContainer;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Takes all eight views bind located, in its lookup order, including three that the binding does
   * not expose.
   */
  private LayoutFontListingFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView addFontBtn, @NonNull AppCompatTextView addFontBtnMain,
      @NonNull AppCompatTextView enableLibAccess, @NonNull RecyclerView fontList,
      @NonNull AppCompatImageView icon, @NonNull LinearLayout noFontsContainer,
      @NonNull ProgressBar progressBar, @NonNull AppCompatTextView requireStorageAccess) {
    this.rootView = rootView;
    this.addFontBtn = addFontBtn;
    this.addFontBtnMain = addFontBtnMain;
    this.fontList = fontList;
    this.noFontsContainer = noFontsContainer;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFontListingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFontListingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's layout params during inflation, and the actual add happens
    // just below when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_font_listing_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs immediately, so a layout missing a required id fails at inflation time.
    return bind(root);
  }

  @NonNull
  public static LayoutFontListingFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step sets id before the lookup, so the id in hand at a break is the one that failed. If
    // icon is missing, the fifth check breaks and the message names icon, not any of the three
    // later ids.
    missingId: {
      id = R.id.add_font_btn;
      AppCompatTextView addFontBtn = ViewBindings.findChildViewById(rootView, id);
      if (addFontBtn == null) {
        break missingId;
      }

      id = R.id.add_font_btn_main;
      AppCompatTextView addFontBtnMain = ViewBindings.findChildViewById(rootView, id);
      if (addFontBtnMain == null) {
        break missingId;
      }

      // enable_lib_access, icon and require_storage_access must be present for bind to succeed,
      // although they are passed only to the constructor.
      id = R.id.enable_lib_access;
      AppCompatTextView enableLibAccess = ViewBindings.findChildViewById(rootView, id);
      if (enableLibAccess == null) {
        break missingId;
      }

      id = R.id.fontList;
      // findChildViewById looks among the views beneath rootView and does not match rootView
      // itself.
      RecyclerView fontList = ViewBindings.findChildViewById(rootView, id);
      if (fontList == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.no_fontsContainer;
      LinearLayout noFontsContainer = ViewBindings.findChildViewById(rootView, id);
      if (noFontsContainer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.require_storage_access;
      AppCompatTextView requireStorageAccess = ViewBindings.findChildViewById(rootView, id);
      if (requireStorageAccess == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null.
      return new LayoutFontListingFragmentBinding((ConstraintLayout) rootView, addFontBtn,
          addFontBtnMain, enableLibAccess, fontList, icon, noFontsContainer, progressBar,
          requireStorageAccess);
    }
    // The resource name gives a readable form of the numeric id for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
