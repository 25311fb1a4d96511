/*
 * Binds the portrait blend layout, whose LinearLayout root holds a color row, a slider include, a
 * seek bar row, a progress bar, two recycler views and an overlay text view. bind resolves the
 * children in declaration order, wraps the slider view in its own NormalSliderBinding and passes
 * everything to the private constructor. Any absent id ends the search and raises a
 * NullPointerException naming it. The single-argument inflate creates a detached root, while the
 * three-argument form can add it to a parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;

public final class PortraitBlendBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout colorLayout;

  @NonNull
  public final NormalSliderBinding sliderLayout;

  @NonNull
  public final LinearLayout seekBarLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView itemsRecycler;

  @NonNull
  public final RecyclerView titlesRecycler;

  @NonNull
  public final TextView overlayText;

  private PortraitBlendBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout colorLayout,
      @NonNull NormalSliderBinding sliderLayout, @NonNull LinearLayout seekBarLayout,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView itemsRecycler,
      @NonNull RecyclerView titlesRecycler, @NonNull TextView overlayText) {
    this.rootView = rootView;
    this.colorLayout = colorLayout;
    this.sliderLayout = sliderLayout;
    this.seekBarLayout = seekBarLayout;
    this.progressBar = progressBar;
    this.itemsRecycler = itemsRecycler;
    this.titlesRecycler = titlesRecycler;
    this.overlayText = overlayText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PortraitBlendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PortraitBlendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_portrait_blend, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PortraitBlendBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.colorLayout;
      LinearLayout colorLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (colorLayout == null) {
        break missingId;
      }

      id = R.id.layoutSlider;
      // The slider is looked up as a plain View and null-checked here, so a missing layoutSlider
      // id is reported by this binding before NormalSliderBinding.bind is called on it.
      View layoutSlider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (layoutSlider == null) {
        break missingId;
      }
      // sliderLayout holds the result of NormalSliderBinding.bind rather than the raw view.
      NormalSliderBinding sliderLayout = NormalSliderBinding.bind(layoutSlider);

      id = R.id.llSeekBar;
      LinearLayout seekBarLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (seekBarLayout == null) {
        break missingId;
      }

      // Resource ids keep their layout names, such as progressBar_blend and recy_blend_items,
      // while the fields use the shorter names progressBar and itemsRecycler.
      id = R.id.progressBar_blend;
      ProgressBar progressBar = (ProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recy_blend_items;
      RecyclerView itemsRecycler = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (itemsRecycler == null) {
        break missingId;
      }

      id = R.id.recy_blend_title;
      RecyclerView titlesRecycler = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titlesRecycler == null) {
        break missingId;
      }

      id = R.id.tv_overlay;
      TextView overlayText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (overlayText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a root of another type throws ClassCastException after
      // all children were found.
      return new PortraitBlendBinding((LinearLayout) rootView, colorLayout, sliderLayout,
          seekBarLayout, progressBar, itemsRecycler, titlesRecycler, overlayText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
