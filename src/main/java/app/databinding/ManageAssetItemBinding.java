/*
 * Declares the base for the data binding of item_manage_asset. It holds three child views as final
 * fields and four bindable values that a concrete subclass stores through the abstract setters and
 * applies to those views. Inflation goes through ViewDataBinding.inflateInternal, which returns
 * the binding created for the layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.models.ProjectAsset;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;

public abstract class ManageAssetItemBinding extends ViewDataBinding {
  /**
   * The bindable values stay null until their setters run. They are protected so the subclass can
   * read them when binding.
   */
  protected Boolean visible;

  protected Boolean enabled;

  protected ProjectAsset asset;

  protected Boolean selected;

  public final AppCompatTextView titleText;

  public final DynamicHeightImageView thumbnail;

  public final AppCompatImageView iconView;

  protected ManageAssetItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView titleText, DynamicHeightImageView thumbnail, AppCompatImageView iconView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.thumbnail = thumbnail;
    this.iconView = iconView;
  }

  public abstract void setVisible(Boolean visible);

  public abstract void setEnabled(Boolean enabled);

  public abstract void setAsset(ProjectAsset asset);

  public abstract void setSelected(Boolean selected);

  /**
   * Uses the default component from DataBindingUtil, so it behaves like the four-argument overload
   * given that component.
   */
  public static ManageAssetItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ManageAssetItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    return ViewDataBinding.<ManageAssetItemBinding>inflateInternal(inflater, R.layout.item_manage_asset, root, attachToRoot, component);
  }
}
