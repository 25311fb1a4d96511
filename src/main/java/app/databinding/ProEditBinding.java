/*
 * Holds typed references to the views of the main editing screen layout, among them a
 * GPUImageView, a tools RecyclerView and undo, redo, compare and save buttons. inflate builds the
 * tree and gives its root to bind, which finds twenty-two children by id in a fixed order.
 * Reaching the constructor means every lookup returned a view. The first absent id instead ends in
 * a NullPointerException that names it. The binding exposes twenty public view fields beside the
 * ConstraintLayout root returned by getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The constructor is private, so instances come only from bind, and every field has been checked
 * for null before it is set.
 */
public final class ProEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnHomeCompare;

  @NonNull
  public final AppCompatImageView btnHomeErase;

  @NonNull
  public final AppCompatImageView btnHomeInvert;

  @NonNull
  public final ImageView btnHomePlay;

  @NonNull
  public final ImageView btnHomeRedo;

  @NonNull
  public final ImageView btnHomeUndo;

  @NonNull
  public final View centreView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final GPUImageView gpuimage;

  @NonNull
  public final ImageView imgMaskOnPro;

  @NonNull
  public final ImageView imgMoreOptions;

  @NonNull
  public final ImageView imgSave;

  @NonNull
  public final ImageView imgTutorial;

  @NonNull
  public final LinearLayout layerLayout;

  @NonNull
  public final LinearLayout overlapLayout;

  @NonNull
  public final AppCompatImageView proFeature;

  @NonNull
  public final RecyclerView toolsList;

  @NonNull
  public final LinearLayout tvMaskPro;

  /**
   * The argument order must match the call in bind exactly. Several parameters share a type
   * (ImageView, LinearLayout, AppCompatImageView), so a swapped pair would still compile and wire
   * the wrong view to a field.
   */
  private ProEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionbarContainer, @NonNull LinearLayout bottomLayout,
      @NonNull ImageView btnBack, @NonNull ImageView btnHomeCompare,
      @NonNull AppCompatImageView btnHomeErase, @NonNull AppCompatImageView btnHomeInvert,
      @NonNull ImageView btnHomePlay, @NonNull ImageView btnHomeRedo, @NonNull ImageView btnHomeUndo,
      @NonNull View centreView, @NonNull View dividerView, @NonNull GPUImageView gpuimage,
      @NonNull ImageView imgMaskOnPro, @NonNull ImageView imgMoreOptions,
      @NonNull ImageView imgSave, @NonNull ImageView imgTutorial, @NonNull LinearLayout layerLayout,
      @NonNull LinearLayout overlapLayout, @NonNull AppCompatImageView proFeature,
      @NonNull RecyclerView toolsList, @NonNull Barrier tutorialBarrier,
      @NonNull LinearLayout tvMaskPro) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.btnBack = btnBack;
    this.btnHomeCompare = btnHomeCompare;
    this.btnHomeErase = btnHomeErase;
    this.btnHomeInvert = btnHomeInvert;
    this.btnHomePlay = btnHomePlay;
    this.btnHomeRedo = btnHomeRedo;
    this.btnHomeUndo = btnHomeUndo;
    this.centreView = centreView;
    this.dividerView = dividerView;
    this.gpuimage = gpuimage;
    this.imgMaskOnPro = imgMaskOnPro;
    this.imgMoreOptions = imgMoreOptions;
    this.imgSave = imgSave;
    this.imgTutorial = imgTutorial;
    this.layerLayout = layerLayout;
    this.overlapLayout = overlapLayout;
    this.proFeature = proFeature;
    this.toolsList = toolsList;
    this.tvMaskPro = tvMaskPro;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's layout_ attributes are not applied and nothing is attached; the
    // caller places getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that bind receives the inflated root. When attach is true, inflate
    // would return the parent instead.
    View root = inflater.inflate(R.layout.layout_pro_edit, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, or addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProEditBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup below breaks out on null, skipping the constructor. For example, if gpuimage is
    // missing, id is left as R.id.gpuimage, and the eleven views already found are dropped.
    missingId: {
      // Lookups run in this order, so when several ids are absent the one reported is the earliest
      // in this sequence, starting here.
      id = R.id.actionbarContainer;
      ConstraintLayout actionbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionbarContainer == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnHomeCompare;
      ImageView btnHomeCompare = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeCompare == null) {
        break missingId;
      }

      id = R.id.btnHomeErase;
      AppCompatImageView btnHomeErase = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeErase == null) {
        break missingId;
      }

      id = R.id.btnHomeInvert;
      AppCompatImageView btnHomeInvert = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeInvert == null) {
        break missingId;
      }

      id = R.id.btnHomePlay;
      ImageView btnHomePlay = ViewBindings.findChildViewById(rootView, id);
      if (btnHomePlay == null) {
        break missingId;
      }

      id = R.id.btnHomeRedo;
      ImageView btnHomeRedo = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeRedo == null) {
        break missingId;
      }

      id = R.id.btnHomeUndo;
      ImageView btnHomeUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeUndo == null) {
        break missingId;
      }

      id = R.id.centreView;
      View centreView = ViewBindings.findChildViewById(rootView, id);
      if (centreView == null) {
        break missingId;
      }

      id = R.id.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.gpuimage;
      GPUImageView gpuimage = ViewBindings.findChildViewById(rootView, id);
      if (gpuimage == null) {
        break missingId;
      }

      // These resource ids use snake_case while the variables use camelCase; only the id names
      // have to match the layout.
      id = R.id.img_mask_on_pro;
      ImageView imgMaskOnPro = ViewBindings.findChildViewById(rootView, id);
      if (imgMaskOnPro == null) {
        break missingId;
      }

      id = R.id.img_more_options;
      ImageView imgMoreOptions = ViewBindings.findChildViewById(rootView, id);
      if (imgMoreOptions == null) {
        break missingId;
      }

      id = R.id.img_save;
      ImageView imgSave = ViewBindings.findChildViewById(rootView, id);
      if (imgSave == null) {
        break missingId;
      }

      id = R.id.img_tutorial;
      ImageView imgTutorial = ViewBindings.findChildViewById(rootView, id);
      if (imgTutorial == null) {
        break missingId;
      }

      id = R.id.layerLayout;
      LinearLayout layerLayout = ViewBindings.findChildViewById(rootView, id);
      if (layerLayout == null) {
        break missingId;
      }

      id = R.id.overlapLayout;
      LinearLayout overlapLayout = ViewBindings.findChildViewById(rootView, id);
      if (overlapLayout == null) {
        break missingId;
      }

      id = R.id.pro_feature;
      AppCompatImageView proFeature = ViewBindings.findChildViewById(rootView, id);
      if (proFeature == null) {
        break missingId;
      }

      id = R.id.toolsList;
      RecyclerView toolsList = ViewBindings.findChildViewById(rootView, id);
      if (toolsList == null) {
        break missingId;
      }

      // tutorialBarrier is a ConstraintLayout Barrier, a helper view, but it still has to be
      // present for bind to succeed.
      id = R.id.tutorialBarrier;
      Barrier tutorialBarrier = ViewBindings.findChildViewById(rootView, id);
      if (tutorialBarrier == null) {
        break missingId;
      }

      id = R.id.tv_mask_pro;
      LinearLayout tvMaskPro = ViewBindings.findChildViewById(rootView, id);
      if (tvMaskPro == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ProEditBinding((ConstraintLayout) rootView, actionbarContainer, bottomLayout,
          btnBack, btnHomeCompare, btnHomeErase, btnHomeInvert, btnHomePlay, btnHomeRedo,
          btnHomeUndo, centreView, dividerView, gpuimage, imgMaskOnPro, imgMoreOptions, imgSave,
          imgTutorial, layerLayout, overlapLayout, proFeature, toolsList, tutorialBarrier,
          tvMaskPro);
    }
    // getResourceName turns the int left in id into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
