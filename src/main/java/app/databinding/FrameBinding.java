/*
 * Abstract data-binding holder that keeps only the frame view. The constructor accepts five other
 * views of the layout but stores none of them, and the class declares no inflate method or
 * bindable values.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FrameBinding extends ViewDataBinding {
  public final FrameLayout frame;

  protected FrameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView dimension, AppCompatTextView name, LinearLayout nameIcon,
      FrameLayout frame, RecyclerView frameRatio, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frame = frame;
  }
}
