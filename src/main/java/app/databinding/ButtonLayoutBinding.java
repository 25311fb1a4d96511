/*
 * Abstract data-binding base for a layout with a button. Its constructor only forwards the binding
 * component, root view and local field count to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the layout and view data binding info
 */
public abstract class ButtonLayoutBinding extends ViewDataBinding {
  
  protected ButtonLayoutBinding(Object bindingComponent, View root, int localFieldCount,
      AppCompatButton btnLayout) {
    super(bindingComponent, root, localFieldCount);
  }
}
