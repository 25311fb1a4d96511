/*
 * Wraps the fragment_photo_portrait layout in a typed holder. inflate creates the view tree and
 * passes the root to bind. bind looks up each required child by id in a fixed order, stops at the
 * first absent one and throws with that id's resource name. Otherwise it builds the binding
 * through the private constructor, which copies the views into public final fields. The view set
 * is therefore fixed for the life of the binding. bind also requires some views that get no field,
 * so deleting them from the layout makes bind fail.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.scalablevideo.ScalableVideoView;

public final class PhotoPortraitBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. bind casts the supplied root to RelativeLayout, so
   * the layout's root must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backgroundBlurFirstImg;

  @NonNull
  public final ImageView backgroundBlurSecondImg;

  @NonNull
  public final ImageView blendFirstImg;

  @NonNull
  public final ImageView blendSecondImg;

  @NonNull
  public final ImageView changeBgFirstImg;

  @NonNull
  public final ImageView changeBgSecondImg;

  @NonNull
  public final CardView clBackgroundBlur;

  @NonNull
  public final CardView clBlend;

  @NonNull
  public final CardView clChangeBg;

  @NonNull
  public final CardView clDoubleExposure;

  /**
   * Typed as ConstraintLayout, unlike the other cl_ containers, which are CardViews. bind's lookup
   * for this id uses the same type.
   */
  @NonNull
  public final ConstraintLayout clGetMore;

  @NonNull
  public final CardView clSilhouette;

  @NonNull
  public final CardView clVideoBackground;

  @NonNull
  public final ImageView doubleExposureFirstImg;

  @NonNull
  public final ImageView doubleExposureSecondImg;

  @NonNull
  public final ImageView imgBackPortrait;

  @NonNull
  public final ImageView imgProjectsPortrait;

  /**
   * The separator fields are typed as plain View, so any view class under those ids satisfies
   * bind.
   */
  @NonNull
  public final View separatorViewBlend;

  @NonNull
  public final View separatorViewBlur;

  @NonNull
  public final View separatorViewChangeBg;

  @NonNull
  public final View separatorViewDe;

  @NonNull
  public final View separatorViewSil;

  @NonNull
  public final View separatorViewVideoBackground;

  @NonNull
  public final ImageView silhouetteFirstImg;

  @NonNull
  public final ImageView silhouetteSecondImg;

  @NonNull
  public final TextView tvCutoutLeft;

  @NonNull
  public final TextView tvFreePlan;

  @NonNull
  public final ImageView videoBackgroundFirstImg;

  /**
   * Despite the Img suffix, this is a ScalableVideoView. bind assigns the lookup to this type, so
   * a different view class under that id fails with ClassCastException rather than with the
   * missing-view error.
   */
  @NonNull
  public final ScalableVideoView videoBackgroundSecondImg;

  /**
   * Private, so only bind creates instances. It receives every looked-up view, in the order bind
   * passes them, including some it keeps no field for.
   */
  private PhotoPortraitBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backgroundBlurFirstImg, @NonNull ImageView backgroundBlurSecondImg,
      @NonNull ImageView blendFirstImg, @NonNull ImageView blendSecondImg,
      @NonNull ImageView changeBgFirstImg, @NonNull ImageView changeBgSecondImg,
      @NonNull CardView clBackgroundBlur, @NonNull CardView clBlend, @NonNull CardView clChangeBg,
      @NonNull CardView clDoubleExposure, @NonNull ConstraintLayout clGetMore,
      @NonNull CardView clSilhouette, @NonNull ConstraintLayout clTopLayout,
      @NonNull CardView clVideoBackground, @NonNull ImageView doubleExposureFirstImg,
      @NonNull ImageView doubleExposureSecondImg, @NonNull ImageView imgBackPortrait,
      @NonNull ImageView imgProjectsPortrait, @NonNull ScrollView scrollView,
      @NonNull View separatorViewBlend, @NonNull View separatorViewBlur,
      @NonNull View separatorViewChangeBg, @NonNull View separatorViewDe,
      @NonNull View separatorViewSil, @NonNull View separatorViewVideoBackground,
      @NonNull ImageView silhouetteFirstImg, @NonNull ImageView silhouetteSecondImg,
      @NonNull TextView tvBackgroundBlur, @NonNull TextView tvBlend, @NonNull TextView tvChangeBg,
      @NonNull TextView tvCutoutLeft, @NonNull TextView tvDoubleExposure,
      @NonNull TextView tvFeatured, @NonNull TextView tvFreePlan, @NonNull TextView tvGetMore,
      @NonNull TextView tvQuickArts, @NonNull TextView tvSilhouette,
      @NonNull TextView tvVideoBackground, @NonNull ImageView videoBackgroundFirstImg,
      @NonNull ScalableVideoView videoBackgroundSecondImg) {
    // Fields are set straight from the arguments with no checks. The non-null guarantee comes
    // entirely from bind.
    this.rootView = rootView;
    this.backgroundBlurFirstImg = backgroundBlurFirstImg;
    this.backgroundBlurSecondImg = backgroundBlurSecondImg;
    this.blendFirstImg = blendFirstImg;
    this.blendSecondImg = blendSecondImg;
    this.changeBgFirstImg = changeBgFirstImg;
    this.changeBgSecondImg = changeBgSecondImg;
    this.clBackgroundBlur = clBackgroundBlur;
    this.clBlend = clBlend;
    this.clChangeBg = clChangeBg;
    this.clDoubleExposure = clDoubleExposure;
    this.clGetMore = clGetMore;
    this.clSilhouette = clSilhouette;
    this.clVideoBackground = clVideoBackground;
    this.doubleExposureFirstImg = doubleExposureFirstImg;
    this.doubleExposureSecondImg = doubleExposureSecondImg;
    this.imgBackPortrait = imgBackPortrait;
    this.imgProjectsPortrait = imgProjectsPortrait;
    this.separatorViewBlend = separatorViewBlend;
    this.separatorViewBlur = separatorViewBlur;
    this.separatorViewChangeBg = separatorViewChangeBg;
    this.separatorViewDe = separatorViewDe;
    this.separatorViewSil = separatorViewSil;
    this.separatorViewVideoBackground = separatorViewVideoBackground;
    this.silhouetteFirstImg = silhouetteFirstImg;
    this.silhouetteSecondImg = silhouetteSecondImg;
    this.tvCutoutLeft = tvCutoutLeft;
    this.tvFreePlan = tvFreePlan;
    this.videoBackgroundFirstImg = videoBackgroundFirstImg;
    this.videoBackgroundSecondImg = videoBackgroundSecondImg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same view bind received, already cast to RelativeLayout. Nothing is inflated
    // here.
    return rootView;
  }

  @NonNull
  public static PhotoPortraitBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the XML root's layout attributes have no container to produce layout
    // params until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoPortraitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflater returns the new root, which bind needs,
    // instead of the parent. A parent, when given, still shapes the layout params.
    View root = inflater.inflate(R.layout.fragment_photo_portrait, parent, false);
    // Attaching is done by hand after inflating, so passing attachToParent true with a null parent
    // throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind checks the freshly inflated tree, so a layout missing a required view fails here,
    // before the caller holds a binding.
    return bind(root);
  }

  @NonNull
  public static PhotoPortraitBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    // Every successful path returns inside this block. Control falls out of it only through break,
    // with id holding the lookup that failed.
    missingId: {
      // findChildViewById searches the children of rootView and their descendants, but not
      // rootView itself. If rootView is not a ViewGroup it returns null, so bind fails on this
      // first id.
      id = R.id.background_blur_first_img;
      // The result type is inferred from the local variable. If the layout puts a different view
      // class under this id, the assignment throws ClassCastException.
      ImageView backgroundBlurFirstImg = ViewBindings.findChildViewById(rootView, id);
      if (backgroundBlurFirstImg == null) {
        break missingId;
      }

      id = R.id.background_blur_second_img;
      ImageView backgroundBlurSecondImg = ViewBindings.findChildViewById(rootView, id);
      if (backgroundBlurSecondImg == null) {
        break missingId;
      }

      id = R.id.blend_first_img;
      ImageView blendFirstImg = ViewBindings.findChildViewById(rootView, id);
      if (blendFirstImg == null) {
        break missingId;
      }

      id = R.id.blend_second_img;
      ImageView blendSecondImg = ViewBindings.findChildViewById(rootView, id);
      if (blendSecondImg == null) {
        break missingId;
      }

      id = R.id.change_bg_first_img;
      ImageView changeBgFirstImg = ViewBindings.findChildViewById(rootView, id);
      if (changeBgFirstImg == null) {
        break missingId;
      }

      id = R.id.change_bg_second_img;
      ImageView changeBgSecondImg = ViewBindings.findChildViewById(rootView, id);
      if (changeBgSecondImg == null) {
        break missingId;
      }

      id = R.id.cl_background_blur;
      CardView clBackgroundBlur = ViewBindings.findChildViewById(rootView, id);
      if (clBackgroundBlur == null) {
        break missingId;
      }

      id = R.id.cl_blend;
      CardView clBlend = ViewBindings.findChildViewById(rootView, id);
      if (clBlend == null) {
        break missingId;
      }

      id = R.id.cl_change_bg;
      CardView clChangeBg = ViewBindings.findChildViewById(rootView, id);
      if (clChangeBg == null) {
        break missingId;
      }

      id = R.id.cl_double_exposure;
      CardView clDoubleExposure = ViewBindings.findChildViewById(rootView, id);
      if (clDoubleExposure == null) {
        break missingId;
      }

      id = R.id.cl_get_more;
      ConstraintLayout clGetMore = ViewBindings.findChildViewById(rootView, id);
      if (clGetMore == null) {
        break missingId;
      }

      id = R.id.cl_silhouette;
      CardView clSilhouette = ViewBindings.findChildViewById(rootView, id);
      if (clSilhouette == null) {
        break missingId;
      }

      // cl_topLayout is required even though the binding exposes no field for it. The mixed-case
      // id must match the R field name exactly.
      id = R.id.cl_topLayout;
      ConstraintLayout clTopLayout = ViewBindings.findChildViewById(rootView, id);
      if (clTopLayout == null) {
        break missingId;
      }

      id = R.id.cl_video_background;
      CardView clVideoBackground = ViewBindings.findChildViewById(rootView, id);
      if (clVideoBackground == null) {
        break missingId;
      }

      id = R.id.double_exposure_first_img;
      ImageView doubleExposureFirstImg = ViewBindings.findChildViewById(rootView, id);
      if (doubleExposureFirstImg == null) {
        break missingId;
      }

      id = R.id.double_exposure_second_img;
      ImageView doubleExposureSecondImg = ViewBindings.findChildViewById(rootView, id);
      if (doubleExposureSecondImg == null) {
        break missingId;
      }

      // The lookups run in alphabetical id order. With several views missing, the message names
      // whichever comes first in that order, e.g. img_back_portrait before tv_free_plan.
      id = R.id.img_back_portrait;
      ImageView imgBackPortrait = ViewBindings.findChildViewById(rootView, id);
      if (imgBackPortrait == null) {
        break missingId;
      }

      id = R.id.img_projects_portrait;
      ImageView imgProjectsPortrait = ViewBindings.findChildViewById(rootView, id);
      if (imgProjectsPortrait == null) {
        break missingId;
      }

      // scroll_view is also required but not exposed, so the layout must keep a view with this id.
      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.separatorViewBlend;
      View separatorViewBlend = ViewBindings.findChildViewById(rootView, id);
      if (separatorViewBlend == null) {
        break missingId;
      }

      id = R.id.separatorViewBlur;
      View separatorViewBlur = ViewBindings.findChildViewById(rootView, id);
      if (separatorViewBlur == null) {
        break missingId;
      }

      // The id and the local use ChangeBG, while the field is separatorViewChangeBg. The
      // constructor links them by position, not by name.
      id = R.id.separatorViewChangeBG;
      View separatorViewChangeBG = ViewBindings.findChildViewById(rootView, id);
      if (separatorViewChangeBG == null) {
        break missingId;
      }

      // Same pattern: separatorViewDE here becomes the separatorViewDe field.
      id = R.id.separatorViewDE;
      View separatorViewDE = ViewBindings.findChildViewById(rootView, id);
      if (separatorViewDE == null) {
        break missingId;
      }

      id = R.id.separatorViewSil;
      View separatorViewSil = ViewBindings.findChildViewById(rootView, id);
      if (separatorViewSil == null) {
        break missingId;
      }

      id = R.id.separatorViewVideoBackground;
      View separatorViewVideoBackground = ViewBindings.findChildViewById(rootView, id);
      if (separatorViewVideoBackground == null) {
        break missingId;
      }

      id = R.id.silhouette_first_img;
      ImageView silhouetteFirstImg = ViewBindings.findChildViewById(rootView, id);
      if (silhouetteFirstImg == null) {
        break missingId;
      }

      id = R.id.silhouette_second_img;
      ImageView silhouetteSecondImg = ViewBindings.findChildViewById(rootView, id);
      if (silhouetteSecondImg == null) {
        break missingId;
      }

      // Several of the tv_ lookups from here on are for text views the binding does not expose.
      // Each must still be present, or bind throws.
      id = R.id.tv_background_blur;
      TextView tvBackgroundBlur = ViewBindings.findChildViewById(rootView, id);
      if (tvBackgroundBlur == null) {
        break missingId;
      }

      id = R.id.tv_blend;
      TextView tvBlend = ViewBindings.findChildViewById(rootView, id);
      if (tvBlend == null) {
        break missingId;
      }

      id = R.id.tv_change_bg;
      TextView tvChangeBg = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeBg == null) {
        break missingId;
      }

      id = R.id.tv_cutout_left;
      TextView tvCutoutLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvCutoutLeft == null) {
        break missingId;
      }

      id = R.id.tv_double_exposure;
      TextView tvDoubleExposure = ViewBindings.findChildViewById(rootView, id);
      if (tvDoubleExposure == null) {
        break missingId;
      }

      id = R.id.tv_featured;
      TextView tvFeatured = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatured == null) {
        break missingId;
      }

      id = R.id.tv_free_plan;
      TextView tvFreePlan = ViewBindings.findChildViewById(rootView, id);
      if (tvFreePlan == null) {
        break missingId;
      }

      id = R.id.tv_get_more;
      TextView tvGetMore = ViewBindings.findChildViewById(rootView, id);
      if (tvGetMore == null) {
        break missingId;
      }

      id = R.id.tv_quick_arts;
      TextView tvQuickArts = ViewBindings.findChildViewById(rootView, id);
      if (tvQuickArts == null) {
        break missingId;
      }

      id = R.id.tv_silhouette;
      TextView tvSilhouette = ViewBindings.findChildViewById(rootView, id);
      if (tvSilhouette == null) {
        break missingId;
      }

      id = R.id.tv_video_background;
      TextView tvVideoBackground = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoBackground == null) {
        break missingId;
      }

      id = R.id.video_background_first_img;
      ImageView videoBackgroundFirstImg = ViewBindings.findChildViewById(rootView, id);
      if (videoBackgroundFirstImg == null) {
        break missingId;
      }

      // This is the last lookup. Control reaches the constructor call below only when it succeeds.
      id = R.id.video_background_second_img;
      ScalableVideoView videoBackgroundSecondImg = ViewBindings.findChildViewById(rootView, id);
      if (videoBackgroundSecondImg == null) {
        break missingId;
      }

      // Arguments are positional and many share a type (ImageView, TextView, View). Reordering
      // them still compiles but stores the wrong view in a field, so keep this list in constructor
      // parameter order.
      return new PhotoPortraitBinding((RelativeLayout) rootView, backgroundBlurFirstImg,
          backgroundBlurSecondImg, blendFirstImg, blendSecondImg, changeBgFirstImg,
          changeBgSecondImg, clBackgroundBlur, clBlend, clChangeBg, clDoubleExposure, clGetMore,
          clSilhouette, clTopLayout, clVideoBackground, doubleExposureFirstImg, doubleExposureSecondImg,
          imgBackPortrait, imgProjectsPortrait, scrollView, separatorViewBlend, separatorViewBlur,
          separatorViewChangeBG, separatorViewDE, separatorViewSil, separatorViewVideoBackground,
          silhouetteFirstImg, silhouetteSecondImg, tvBackgroundBlur, tvBlend, tvChangeBg, tvCutoutLeft,
          tvDoubleExposure, tvFeatured, tvFreePlan, tvGetMore, tvQuickArts, tvSilhouette,
          tvVideoBackground, videoBackgroundFirstImg, videoBackgroundSecondImg);
    }
    // id still holds the lookup that failed, e.g. <package>:id/tv_free_plan when that text view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is created on this path, because the constructor has not run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
