/*
 * Binds one collection-item layout that holds a thumbnail and a badge icon, and carries four
 * bindable values. Instances come only from inflate, which always inflates without a parent. The
 * caller must therefore add the root view itself, and it gets no parent-derived layout params.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;

import app.collection.CollectionItem;

public abstract class ItemCollectionBinding extends ViewDataBinding {
  @NonNull
  public final DynamicHeightImageView thumbnail;

  @NonNull
  public final AppCompatImageView badgeIcon;

  /**
   * Holds the item being shown, set through setCollection. The Boolean flags beside it may be
   * null, meaning not set.
   */
  @Bindable
  protected CollectionItem collection;

  @Bindable
  protected Boolean premium;

  @Bindable
  protected Boolean selected;

  @Bindable
  protected Boolean downloaded;

  protected ItemCollectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DynamicHeightImageView thumbnail, AppCompatImageView badgeIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.thumbnail = thumbnail;
    this.badgeIcon = badgeIcon;
  }

  /**
   * Abstract setters; the concrete binding that inflateInternal returns decides how each value
   * affects the thumbnail and badge.
   */
  public abstract void setCollection(@Nullable CollectionItem collection);

  public abstract void setSelected(@Nullable Boolean selected);

  public abstract void setPremium(@Nullable Boolean premium);

  @NonNull
  public static ItemCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Parent is fixed to null with attachToParent false, so the returned root is detached and its
    // XML layout params are dropped.
    return ViewDataBinding.inflateInternal(inflater, R.layout.item_collection, null, false, component);
  }
}
