/*
 * Abstract data-binding base for the portrait tools layout that forwards only the binding
 * component, root view and observed-field count to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PortraitBaseBinding extends ViewDataBinding {

    protected PortraitBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatTextView newBadge, AppCompatTextView portraitTitle, RecyclerView portraitTools) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
