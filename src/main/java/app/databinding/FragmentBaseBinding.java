/*
 * Abstract data-binding base holding the apply and cancel buttons and a container from a layout,
 * plus a selected position and an options view for subclasses to set.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.view.FolderPickerSheet;

public abstract class FragmentBaseBinding extends ViewDataBinding {

    protected Integer selectedPosition;
    protected FolderPickerSheet optionsView;
    public final AppCompatImageView applyButton;
    public final AppCompatImageView cancelButton;
    public final FrameLayout container;

    /**
     * The RecyclerView and LinearLayout arguments are accepted but no field holds them; only the
     * three views are kept.
     */
    protected FragmentBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatImageView applyButton,
                               AppCompatImageView cancelButton, RecyclerView recyclerView, FrameLayout container, LinearLayout linearLayout) {
        super(_bindingComponent, _root, _localFieldCount);

        this.applyButton = applyButton;
        this.cancelButton = cancelButton;
        this.container = container;
    }

    /**
     * Returns null until something assigns selectedPosition.
     */
    public Integer getSelectedPosition() {
        return selectedPosition;
    }
}
