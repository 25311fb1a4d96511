/*
 * Binds the pro_export_bottom_sheet tree, whose root must be a ConstraintLayout, to a holder with
 * 26 public view fields. The inflate overloads create the tree and hand its root to bind. bind
 * looks up 32 child ids in a fixed order and stops at the first one not found, throwing with that
 * id's resource name; otherwise it passes all 32 views to the constructor. Any view without a
 * field can be reached only by looking it up from getRoot().
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.protools.view.LockedSeekBarPro;

public final class ProExportBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bottombar comes from a child lookup, while the root comes from bind's argument; both are
   * ConstraintLayout but they are different views.
   */
  @NonNull
  public final ConstraintLayout bottombar;

  /**
   * Typed as plain View, so only base View methods are available without a cast; dummyView below
   * is the same.
   */
  @NonNull
  public final View centerViewExport;

  @NonNull
  public final View dummyView;

  /**
   * etHeightExport and etWidthExport share the EditText type, so the compiler cannot catch them
   * being swapped in the constructor call; only argument position keeps them apart.
   */
  @NonNull
  public final EditText etHeightExport;

  @NonNull
  public final EditText etWidthExport;

  @NonNull
  public final ImageView gpuimageExport;

  @NonNull
  public final ImageView imgDisableTick;

  @NonNull
  public final ImageView imgDownArrow;

  /**
   * imgJpegExport and imgPngExport follow the same rule: both are AppCompatImageView and each is
   * matched to its field purely by constructor position.
   */
  @NonNull
  public final AppCompatImageView imgJpegExport;

  @NonNull
  public final AppCompatImageView imgPngExport;

  /**
   * imgProExport and imgProExportCancel are both ImageView and sit next to each other in the
   * parameter list, another pair that only position distinguishes.
   */
  @NonNull
  public final ImageView imgProExport;

  @NonNull
  public final ImageView imgProExportCancel;

  @NonNull
  public final ImageView imgUpArrow;

  @NonNull
  public final TextView maxLimitMessage;

  @NonNull
  public final LinearLayout overlapFrame;

  /**
   * Exposed bare; nothing in this binding sets an adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView recyExport;

  /**
   * The declared type is LockedSeekBarPro rather than a framework SeekBar, so the layout must
   * declare that exact class for the assignment in bind to hold.
   */
  @NonNull
  public final LockedSeekBarPro resolutionSeekBar;

  /**
   * Field and id keep the spelling scrollVIew; it is a different view from the scroll_view_export
   * ConstraintLayout checked in bind.
   */
  @NonNull
  public final ScrollView scrollVIew;

  @NonNull
  public final TextView tvCustomWHExport;

  @NonNull
  public final AppCompatTextView tvJpegExport;

  @NonNull
  public final LinearLayout tvJpegExportContainer;

  @NonNull
  public final AppCompatTextView tvPngExport;

  @NonNull
  public final LinearLayout tvPngExportContainer;

  @NonNull
  public final TextView tvResolutionExport;

  @NonNull
  public final TextView tvSaveExport;

  @NonNull
  public final TextView tvShareExport;

  /**
   * Parameters follow bind's lookup order, 32 views after the root. actionBarExport,
   * clCustomWidthHeight, scrollViewExport, tvExportFormat, tvPxExport and tvProPx are accepted but
   * have no matching field.
   */
  private ProExportBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionBarExport, @NonNull ConstraintLayout bottombar,
      @NonNull View centerViewExport, @NonNull ConstraintLayout clCustomWidthHeight,
      @NonNull View dummyView, @NonNull EditText etHeightExport,
      @NonNull EditText etWidthExport, @NonNull ImageView gpuimageExport,
      @NonNull ImageView imgDisableTick, @NonNull ImageView imgDownArrow,
      @NonNull AppCompatImageView imgJpegExport, @NonNull AppCompatImageView imgPngExport,
      @NonNull ImageView imgProExport, @NonNull ImageView imgProExportCancel,
      @NonNull ImageView imgUpArrow, @NonNull TextView maxLimitMessage,
      @NonNull LinearLayout overlapFrame, @NonNull RecyclerView recyExport,
      @NonNull LockedSeekBarPro resolutionSeekBar, @NonNull ScrollView scrollVIew,
      @NonNull ConstraintLayout scrollViewExport, @NonNull TextView tvCustomWHExport,
      @NonNull TextView tvExportFormat, @NonNull AppCompatTextView tvJpegExport,
      @NonNull LinearLayout tvJpegExportContainer, @NonNull AppCompatTextView tvPngExport,
      @NonNull LinearLayout tvPngExportContainer, @NonNull TextView tvPxExport,
      @NonNull TextView tvProPx, @NonNull TextView tvResolutionExport,
      @NonNull TextView tvSaveExport, @NonNull TextView tvShareExport) {
    // Every stored field is final and set once here. The binding never re-queries the tree, so a
    // view replaced in the hierarchy later is not reflected.
    this.rootView = rootView;
    this.bottombar = bottombar;
    this.centerViewExport = centerViewExport;
    this.dummyView = dummyView;
    this.etHeightExport = etHeightExport;
    this.etWidthExport = etWidthExport;
    this.gpuimageExport = gpuimageExport;
    this.imgDisableTick = imgDisableTick;
    this.imgDownArrow = imgDownArrow;
    this.imgJpegExport = imgJpegExport;
    this.imgPngExport = imgPngExport;
    this.imgProExport = imgProExport;
    this.imgProExportCancel = imgProExportCancel;
    this.imgUpArrow = imgUpArrow;
    this.maxLimitMessage = maxLimitMessage;
    this.overlapFrame = overlapFrame;
    this.recyExport = recyExport;
    this.resolutionSeekBar = resolutionSeekBar;
    this.scrollVIew = scrollVIew;
    this.tvCustomWHExport = tvCustomWHExport;
    this.tvJpegExport = tvJpegExport;
    this.tvJpegExportContainer = tvJpegExportContainer;
    this.tvPngExport = tvPngExport;
    this.tvPngExportContainer = tvPngExportContainer;
    this.tvResolutionExport = tvResolutionExport;
    this.tvSaveExport = tvSaveExport;
    this.tvShareExport = tvShareExport;
  }

  /**
   * Returns the view passed to bind, already cast. When inflate ran with attachToParent false,
   * this root is not yet in any hierarchy.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProExportBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProExportBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching. Attaching happens only through addView below, where
    // a null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.pro_export_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProExportBottomSheetBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // Each id is assigned before its lookup, so when a lookup returns null the break leaves id
    // naming exactly that view. The remaining lookups are skipped.
    missingId: {
      // This is the first required id; if it and later ids are all absent, the error reports only
      // this one.
      id = R.id.action_bar_export;
      ConstraintLayout actionBarExport = ViewBindings.findChildViewById(rootView, id);
      if (actionBarExport == null) {
        break missingId;
      }

      id = R.id.bottombar;
      ConstraintLayout bottombar = ViewBindings.findChildViewById(rootView, id);
      if (bottombar == null) {
        break missingId;
      }

      id = R.id.center_view_export;
      View centerViewExport = ViewBindings.findChildViewById(rootView, id);
      if (centerViewExport == null) {
        break missingId;
      }

      id = R.id.cl_custom_width_height;
      ConstraintLayout clCustomWidthHeight = ViewBindings.findChildViewById(rootView, id);
      if (clCustomWidthHeight == null) {
        break missingId;
      }

      id = R.id.dummyView;
      View dummyView = ViewBindings.findChildViewById(rootView, id);
      if (dummyView == null) {
        break missingId;
      }

      id = R.id.et_height_export;
      EditText etHeightExport = ViewBindings.findChildViewById(rootView, id);
      if (etHeightExport == null) {
        break missingId;
      }

      id = R.id.et_width_export;
      EditText etWidthExport = ViewBindings.findChildViewById(rootView, id);
      if (etWidthExport == null) {
        break missingId;
      }

      id = R.id.gpuimage_export;
      ImageView gpuimageExport = ViewBindings.findChildViewById(rootView, id);
      if (gpuimageExport == null) {
        break missingId;
      }

      id = R.id.img_disable_tick;
      ImageView imgDisableTick = ViewBindings.findChildViewById(rootView, id);
      if (imgDisableTick == null) {
        break missingId;
      }

      id = R.id.img_down_arrow;
      ImageView imgDownArrow = ViewBindings.findChildViewById(rootView, id);
      if (imgDownArrow == null) {
        break missingId;
      }

      id = R.id.img_jpeg_export;
      AppCompatImageView imgJpegExport = ViewBindings.findChildViewById(rootView, id);
      if (imgJpegExport == null) {
        break missingId;
      }

      id = R.id.img_png_export;
      AppCompatImageView imgPngExport = ViewBindings.findChildViewById(rootView, id);
      if (imgPngExport == null) {
        break missingId;
      }

      id = R.id.img_pro_export;
      ImageView imgProExport = ViewBindings.findChildViewById(rootView, id);
      if (imgProExport == null) {
        break missingId;
      }

      id = R.id.img_pro_export_cancel;
      ImageView imgProExportCancel = ViewBindings.findChildViewById(rootView, id);
      if (imgProExportCancel == null) {
        break missingId;
      }

      id = R.id.img_up_arrow;
      ImageView imgUpArrow = ViewBindings.findChildViewById(rootView, id);
      if (imgUpArrow == null) {
        break missingId;
      }

      id = R.id.maxLimitMessage;
      TextView maxLimitMessage = ViewBindings.findChildViewById(rootView, id);
      if (maxLimitMessage == null) {
        break missingId;
      }

      id = R.id.overlap_frame;
      LinearLayout overlapFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlapFrame == null) {
        break missingId;
      }

      id = R.id.recy_export;
      RecyclerView recyExport = ViewBindings.findChildViewById(rootView, id);
      if (recyExport == null) {
        break missingId;
      }

      // The declared type forces a checked cast on assignment. A view with this id but of another
      // class throws ClassCastException instead of taking the missing-id path.
      id = R.id.resolutionSeekBar;
      LockedSeekBarPro resolutionSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (resolutionSeekBar == null) {
        break missingId;
      }

      id = R.id.scrollVIew;
      ScrollView scrollVIew = ViewBindings.findChildViewById(rootView, id);
      if (scrollVIew == null) {
        break missingId;
      }

      id = R.id.scroll_view_export;
      ConstraintLayout scrollViewExport = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewExport == null) {
        break missingId;
      }

      id = R.id.tv_custom_w_h_export;
      TextView tvCustomWHExport = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomWHExport == null) {
        break missingId;
      }

      // tv_export_format is required here, like tv_px_export and tv_px_pro below, though the
      // binding keeps no field for it.
      id = R.id.tv_export_format;
      TextView tvExportFormat = ViewBindings.findChildViewById(rootView, id);
      if (tvExportFormat == null) {
        break missingId;
      }

      id = R.id.tv_jpeg_export;
      AppCompatTextView tvJpegExport = ViewBindings.findChildViewById(rootView, id);
      if (tvJpegExport == null) {
        break missingId;
      }

      id = R.id.tv_jpeg_export_container;
      LinearLayout tvJpegExportContainer = ViewBindings.findChildViewById(rootView, id);
      if (tvJpegExportContainer == null) {
        break missingId;
      }

      id = R.id.tv_png_export;
      AppCompatTextView tvPngExport = ViewBindings.findChildViewById(rootView, id);
      if (tvPngExport == null) {
        break missingId;
      }

      id = R.id.tv_png_export_container;
      LinearLayout tvPngExportContainer = ViewBindings.findChildViewById(rootView, id);
      if (tvPngExportContainer == null) {
        break missingId;
      }

      id = R.id.tv_px_export;
      TextView tvPxExport = ViewBindings.findChildViewById(rootView, id);
      if (tvPxExport == null) {
        break missingId;
      }

      id = R.id.tv_px_pro;
      TextView tvProPx = ViewBindings.findChildViewById(rootView, id);
      if (tvProPx == null) {
        break missingId;
      }

      id = R.id.tv_resolution_export;
      TextView tvResolutionExport = ViewBindings.findChildViewById(rootView, id);
      if (tvResolutionExport == null) {
        break missingId;
      }

      id = R.id.tv_save_export;
      TextView tvSaveExport = ViewBindings.findChildViewById(rootView, id);
      if (tvSaveExport == null) {
        break missingId;
      }

      id = R.id.tv_share_export;
      TextView tvShareExport = ViewBindings.findChildViewById(rootView, id);
      if (tvShareExport == null) {
        break missingId;
      }

      // Arguments are positional and several neighbours share a type, so this list must stay in
      // the constructor's parameter order. The root cast throws ClassCastException if the root is
      // not a ConstraintLayout.
      return new ProExportBottomSheetBinding((ConstraintLayout) rootView, actionBarExport,
          bottombar, centerViewExport, clCustomWidthHeight, dummyView, etHeightExport, etWidthExport,
          gpuimageExport, imgDisableTick, imgDownArrow, imgJpegExport, imgPngExport, imgProExport,
          imgProExportCancel, imgUpArrow, maxLimitMessage, overlapFrame, recyExport,
          resolutionSeekBar, scrollVIew, scrollViewExport, tvCustomWHExport, tvExportFormat,
          tvJpegExport, tvJpegExportContainer, tvPngExport, tvPngExportContainer, tvPxExport,
          tvProPx, tvResolutionExport, tvSaveExport, tvShareExport);
    }
    // Reached only through a break; getResourceName turns the numeric id into a package:type/entry
    // string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
