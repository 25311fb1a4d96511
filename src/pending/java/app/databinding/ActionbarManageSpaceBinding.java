package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;

/**
 * Data-binding base for the manage-space action bar. It exposes the title, the icon and the
 * subtitle.
 */
public abstract class ActionbarManageSpaceBinding extends ViewDataBinding {
  public final TextView title;

  public final ImageView icon;

  public final AppCompatTextView subtitle;

  protected Boolean visible;

  protected String text;

  protected ActionbarManageSpaceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView title, ImageView icon, AppCompatTextView subtitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
    this.icon = icon;
    this.subtitle = subtitle;
  }

  /**
   * The setters are abstract and are applied by the generated subclass.
   */
  public abstract void setVisible(Boolean visible);

  public abstract void setText(String text);

  public static ActionbarManageSpaceBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Overload that uses the default binding component.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActionbarManageSpaceBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The cast assumes this layout inflates to an ActionbarManageSpaceBinding. Otherwise it throws
    // a ClassCastException.
    return (ActionbarManageSpaceBinding)ViewDataBinding.inflateInternal(inflater, R.layout.actionbar_manage_space, root, attachToRoot, component);
  }
}
