/*
 * Binds a homepage tile for a portrait tool. A LinearLayout root holds the tool icon, a name
 * label, a nested LinearLayout, a separator, an update image and a ScalableVideoView. Both inflate
 * overloads feed bind, which finds all six children by ID and throws, naming the first one it
 * cannot find. The fields are public final, so callers read the views directly instead of
 * searching the tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.scalablevideo.ScalableVideoView;

public final class PortraitHomepageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgPortraitTool;

  @NonNull
  public final LinearLayout llParent;

  @NonNull
  public final ImageView portraitUpdateImage;

  @NonNull
  public final ScalableVideoView portraitUpdateVideo;

  @NonNull
  public final View separatorView;

  @NonNull
  public final TextView tvPortraitToolName;

  /**
   * Private; bind is its only caller, and only after every child has been checked as non-null.
   */
  private PortraitHomepageBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgPortraitTool, @NonNull LinearLayout llParent,
      @NonNull ImageView portraitUpdateImage,
      @NonNull ScalableVideoView portraitUpdateVideo, @NonNull View separatorView,
      @NonNull TextView tvPortraitToolName) {
    this.rootView = rootView;
    this.imgPortraitTool = imgPortraitTool;
    this.llParent = llParent;
    this.portraitUpdateImage = portraitUpdateImage;
    this.portraitUpdateVideo = portraitUpdateVideo;
    this.separatorView = separatorView;
    this.tvPortraitToolName = tvPortraitToolName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PortraitHomepageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the tile root takes no container layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PortraitHomepageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. The root is attached by hand below, so bind gets the
    // tile root rather than the parent, and a null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.view_portrait_homepage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PortraitHomepageBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break carries the ID of the view that was missing
    // to the error below.
    missingId: {
      id = R.id.img_portrait_tool;
      ImageView imgPortraitTool = ViewBindings.findChildViewById(rootView, id);
      if (imgPortraitTool == null) {
        break missingId;
      }

      id = R.id.llParent;
      LinearLayout llParent = ViewBindings.findChildViewById(rootView, id);
      if (llParent == null) {
        break missingId;
      }

      id = R.id.portrait_update_image;
      ImageView portraitUpdateImage = ViewBindings.findChildViewById(rootView, id);
      if (portraitUpdateImage == null) {
        break missingId;
      }

      // The video view is a custom class. If the layout declares a different type at this ID, the
      // assignment throws ClassCastException instead of breaking out.
      id = R.id.portrait_update_video;
      ScalableVideoView portraitUpdateVideo = ViewBindings.findChildViewById(rootView, id);
      if (portraitUpdateVideo == null) {
        break missingId;
      }

      id = R.id.separatorView;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = R.id.tv_portrait_tool_name;
      TextView tvPortraitToolName = ViewBindings.findChildViewById(rootView, id);
      if (tvPortraitToolName == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a LinearLayout.
      return new PortraitHomepageBinding((LinearLayout) rootView, imgPortraitTool, llParent,
          portraitUpdateImage, portraitUpdateVideo, separatorView, tvPortraitToolName);
    }
    // Turns the failing ID into its resource name so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
