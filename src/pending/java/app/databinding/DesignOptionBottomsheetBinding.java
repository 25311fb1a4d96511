package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;

/**
 * Data-binding base for the design option bottom sheet. The generated subclass implements the
 * setters and decides which views to refresh.
 */
public abstract class DesignOptionBottomsheetBinding extends ViewDataBinding {
  public final AppCompatImageView icon;

  public final CardView card;

  public final LinearLayout layoutY;

  public final LinearLayout layoutZ;

  public final AppCompatImageView imageA;

  public final AppCompatImageView imageB;

  public final LinearLayout layoutC;

  protected String text;

  protected Boolean visibleY;

  protected View.OnClickListener clickListener;

  protected Boolean visibleZ;

  protected Boolean visibleC;

  protected DesignOptionBottomsheetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView icon, CardView card, LinearLayout layoutY, LinearLayout layoutZ,
      AppCompatImageView imageA, AppCompatImageView imageB, LinearLayout layoutC,
      TextView tvDelete, TextView tvRename) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.card = card;
    this.layoutY = layoutY;
    this.layoutZ = layoutZ;
    this.imageA = imageA;
    this.imageB = imageB;
    this.layoutC = layoutC;
  }

  /**
   * The setters are abstract so that each change can mark its own dirty bit in the subclass before
   * the views are updated.
   */
  public abstract void setText(String text);

  public abstract void setVisibleY(Boolean visibleY);

  public abstract void setClickListener(View.OnClickListener clickListener);

  public abstract void setVisibleZ(Boolean visibleZ);

  public abstract void setVisibleC(Boolean visibleC);

  /**
   * Overload that uses the default binding component.
   */
  public static DesignOptionBottomsheetBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DesignOptionBottomsheetBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The cast assumes this layout inflates to a DesignOptionBottomsheetBinding. Any other binding
    // class fails here with a ClassCastException.
    return (DesignOptionBottomsheetBinding)ViewDataBinding.inflateInternal(inflater, R.layout.design_option_bottomsheet, root, attachToRoot, component);
  }
}
