/*
 * Abstract data-binding base for a square options layout, with variable handling left to
 * subclasses. Its constructor accepts many views but keeps only the two labels as public fields.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.portrait.SquareConstraintlayout;

public abstract class SquareOptionsBinding extends ViewDataBinding {
  /**
   * Text variable left for a subclass to set and bind; nothing here reads it.
   */
  protected String mText;
  public final TextView labelBottom;
  public final TextView labelTop;

  protected SquareOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SquareConstraintlayout circleView, SquareConstraintlayout colorTransparent,
      TextView labelBottom, TextView labelTop, ImageView square23, ImageView square34,
      ImageView square45, ImageView square916, TextView text23, TextView text34, TextView text45) {
    super(_bindingComponent, _root, _localFieldCount);
    this.labelBottom = labelBottom;
    this.labelTop = labelTop;
  }
}
