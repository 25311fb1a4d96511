/*
 * Declares the binding contract for a portrait homepage layout that exposes an image, a tools list
 * and a title, driven by one bindable Boolean. PortraitHomepageBindingImpl provides the concrete
 * setter. The inflate methods always create a detached root with no parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;

public abstract class PortraitHomepageBinding2 extends ViewDataBinding {
  @NonNull
  public final ImageView portraitImage;

  @NonNull
  public final RecyclerView toolsRecycler;

  @NonNull
  public final TextView titleText;

  /**
   * The single bindable value; PortraitHomepageBindingImpl reads it when it rebinds to switch the
   * image and title visibility.
   */
  @Bindable
  protected Boolean editing;

  /**
   * Only the image, the tools list and the title are kept as fields.
   */
  protected PortraitHomepageBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView portraitImage, RecyclerView toolsRecycler, TextView portraitEditing,
      TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.portraitImage = portraitImage;
    this.toolsRecycler = toolsRecycler;
    this.titleText = titleText;
  }

  /**
   * Abstract so the concrete binding can record a dirty flag and schedule a rebind when the value
   * changes.
   */
  public abstract void setEditing(@Nullable Boolean editing);

  @NonNull
  public static PortraitHomepageBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Parent is null and not attached, so the caller adds the returned root to its container.
   */
  @NonNull
  @Deprecated
  public static PortraitHomepageBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.layout_portrait_homepage, null, false, component);
  }
}
