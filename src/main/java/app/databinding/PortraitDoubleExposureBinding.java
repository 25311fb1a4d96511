/*
 * Wraps the portrait double exposure layout in a typed view binding. It exposes an included slider
 * layout, a seek bar row, a progress bar, two recycler lists and a title text. inflate creates the
 * root, detached or attached to a parent, and bind looks up each required view in a fixed order.
 * bind throws on the first missing view, so a returned binding never holds a null view.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class PortraitDoubleExposureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding built from the included slider root, not a view. The slider's own views are
   * reached through it.
   */
  @NonNull
  public final TemplateSliderBinding sliderLayout;

  @NonNull
  public final LinearLayout seekBarContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView overlayItemsList;

  @NonNull
  public final RecyclerView overlayTitleList;

  @NonNull
  public final TextView overlayTitle;

  private PortraitDoubleExposureBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final TemplateSliderBinding sliderLayout, @NonNull final LinearLayout seekBarContainer,
      @NonNull final ProgressBar progressBar, @NonNull final RecyclerView overlayItemsList,
      @NonNull final RecyclerView overlayTitleList, @NonNull final TextView overlayTitle) {
    this.rootView = rootView;
    this.sliderLayout = sliderLayout;
    this.seekBarContainer = seekBarContainer;
    this.progressBar = progressBar;
    this.overlayItemsList = overlayItemsList;
    this.overlayTitleList = overlayTitleList;
    this.overlayTitle = overlayTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PortraitDoubleExposureBinding inflate(@NonNull final LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PortraitDoubleExposureBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent, if any, only supplies layout params here. attachToParent true with a null parent
    // throws NullPointerException at addView.
    final View root = inflater.inflate(R.layout.layout_portrait_double_exposure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PortraitDoubleExposureBinding bind(@NonNull final View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.layoutSlider;
      final View layoutSlider = ViewBindings.findChildViewById(rootView, id);
      if (layoutSlider == null) {
        break missingId;
      }
      // The included layout is bound before the remaining lookups run. Anything
      // TemplateSliderBinding.bind throws leaves this method directly, without the missing-id
      // message.
      final TemplateSliderBinding sliderLayout = TemplateSliderBinding.bind(layoutSlider);

      // Field names differ from layout ids: llSeekBar feeds seekBarContainer, progressBar_de feeds
      // progressBar, recy_overlay_items and recy_overlay_title feed the two lists, and tv_overlay
      // feeds overlayTitle.
      id = R.id.llSeekBar;
      final LinearLayout seekBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (seekBarContainer == null) {
        break missingId;
      }

      id = R.id.progressBar_de;
      final ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // If recy_overlay_items is missing, the two later lookups never run, and the message names
      // recy_overlay_items even if those views are missing too.
      id = R.id.recy_overlay_items;
      final RecyclerView overlayItemsList = ViewBindings.findChildViewById(rootView, id);
      if (overlayItemsList == null) {
        break missingId;
      }

      id = R.id.recy_overlay_title;
      final RecyclerView overlayTitleList = ViewBindings.findChildViewById(rootView, id);
      if (overlayTitleList == null) {
        break missingId;
      }

      id = R.id.tv_overlay;
      final TextView overlayTitle = ViewBindings.findChildViewById(rootView, id);
      if (overlayTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view is not a ConstraintLayout.
      return new PortraitDoubleExposureBinding((ConstraintLayout) rootView, sliderLayout,
          seekBarContainer, progressBar, overlayItemsList, overlayTitleList, overlayTitle);
    }
    // id still holds the lookup that failed. A missing tv_overlay, for example, is reported by its
    // resource name rather than by its number.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
