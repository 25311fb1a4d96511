/*
 * Binds the template_layer_option_layout tree, exposing a seek bar with its progress text, a view,
 * a RecyclerView and an image under a ConstraintLayout root. bind looks up seven IDs in order and
 * throws naming the first missing one; id_layer and text_order must exist but are not kept as
 * fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

public final class TemplateLayerOptionLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from the layer_seekBar ID.
   */
  @NonNull
  public final SeekBar layerSeekBar;

  /**
   * Filled from the layer_tv_progress ID.
   */
  @NonNull
  public final TextView layerProgressText;

  /**
   * Typed as plain View, so any view class at layer_view passes the lookup.
   */
  @NonNull
  public final View layerView;

  /**
   * Filled from the recy_layer_option ID.
   */
  @NonNull
  public final RecyclerView layerOptionList;

  /**
   * Filled from the singleDrawer ID.
   */
  @NonNull
  public final ImageView drawerIcon;

  /**
   * Gets idLayer and textOrder from bind alongside the kept views; neither is stored.
   */
  private TemplateLayerOptionLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView idLayer, @NonNull SeekBar layerSeekBar,
      @NonNull TextView layerProgressText, @NonNull View layerView,
      @NonNull RecyclerView layerOptionList, @NonNull ImageView drawerIcon,
      @NonNull TextView textOrder) {
    this.rootView = rootView;
    this.layerSeekBar = layerSeekBar;
    this.layerProgressText = layerProgressText;
    this.layerView = layerView;
    this.layerOptionList = layerOptionList;
    this.drawerIcon = drawerIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateLayerOptionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateLayerOptionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself for bind, with the parent used
    // only for layout params.
    View root = inflater.inflate(R.layout.template_layer_option_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateLayerOptionLayoutBinding bind(@NonNull View rootView) {
    // The first ID without a matching view is reported in the exception below.
    int id;
    // Each lookup sets id first, so a break carries the failing ID; for example, if
    // recy_layer_option is missing after four successful lookups, the message names it.
    missingId: {
      id = R.id.id_layer;
      TextView idLayer = ViewBindings.findChildViewById(rootView, id);
      if (idLayer == null) {
        break missingId;
      }

      id = R.id.layer_seekBar;
      SeekBar layerSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (layerSeekBar == null) {
        break missingId;
      }

      id = R.id.layer_tv_progress;
      TextView layerProgressText = ViewBindings.findChildViewById(rootView, id);
      if (layerProgressText == null) {
        break missingId;
      }

      id = R.id.layer_view;
      View layerView = ViewBindings.findChildViewById(rootView, id);
      if (layerView == null) {
        break missingId;
      }

      id = R.id.recy_layer_option;
      RecyclerView layerOptionList = ViewBindings.findChildViewById(rootView, id);
      if (layerOptionList == null) {
        break missingId;
      }

      id = R.id.singleDrawer;
      ImageView drawerIcon = ViewBindings.findChildViewById(rootView, id);
      if (drawerIcon == null) {
        break missingId;
      }

      id = R.id.text_order;
      TextView textOrder = ViewBindings.findChildViewById(rootView, id);
      if (textOrder == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, so bind fails with ClassCastException on any other
      // root type.
      return new TemplateLayerOptionLayoutBinding((ConstraintLayout) rootView, idLayer, layerSeekBar,
          layerProgressText, layerView, layerOptionList, drawerIcon, textOrder);
    }
    // getResourceName turns the stored ID into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
