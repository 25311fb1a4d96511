/*
 * Binds R.layout.fill_fragment_layout, exposing its back button, album list and ViewPager as typed
 * fields. inflate inflates the layout and hands the root to bind, or a caller can pass an existing
 * tree to bind. bind requires five ids, including the title and top bar, and throws a
 * NullPointerException naming the first one it cannot find.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.altarel.photo.filter.editor.R;

/**
 * Every instance comes from bind, so each public field holds a view that was found in the tree
 * returned by getRoot.
 */
public final class FillFragmentLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView actionBarBack;

  @NonNull
  public final RecyclerView albumList;

  @NonNull
  public final ViewPager fillListPager;

  /**
   * Receives all five views in bind's lookup order, none of them null.
   */
  private FillFragmentLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView actionBarBack, @NonNull AppCompatTextView actionBarTitle,
      @NonNull RecyclerView albumList, @NonNull ViewPager fillListPager,
      @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.actionBarBack = actionBarBack;
    this.albumList = albumList;
    this.fillListPager = fillListPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FillFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FillFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView separately keeps the returned
    // root pointing at the inflated layout rather than at parent.
    View root = inflater.inflate(R.layout.fill_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FillFragmentLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Checks run in order and stop at the first miss. If albumList is absent, the third check
    // breaks, id still holds its id, and the later checks for fillListPager and topBar never run.
    missingId: {
      id = R.id.actionBarBack;
      // actionBarTitle and topBar are required below, even though the binding exposes neither of
      // them.
      AppCompatImageView actionBarBack = ViewBindings.findChildViewById(rootView, id);
      if (actionBarBack == null) {
        break missingId;
      }

      id = R.id.actionBarTitle;
      AppCompatTextView actionBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionBarTitle == null) {
        break missingId;
      }

      id = R.id.albumList;
      RecyclerView albumList = ViewBindings.findChildViewById(rootView, id);
      if (albumList == null) {
        break missingId;
      }

      id = R.id.fillListPager;
      ViewPager fillListPager = ViewBindings.findChildViewById(rootView, id);
      if (fillListPager == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ConstraintLayout.
      return new FillFragmentLayoutBinding((ConstraintLayout) rootView, actionBarBack,
          actionBarTitle, albumList, fillListPager, topBar);
    }
    // The failing id is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
