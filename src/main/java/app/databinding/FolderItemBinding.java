/*
 * Abstract data-binding base for folder_item_layout. It holds the four views that the generated
 * subclass resolves, plus the selected and count variables it stores. Callers go through inflate,
 * which uses the default binding component and returns whatever binding the library creates for
 * that layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.models.Folder;

public abstract class FolderItemBinding extends ViewDataBinding {

    public final androidx.appcompat.widget.AppCompatImageView icon;

    public final androidx.appcompat.widget.AppCompatImageView moreOptions;

    public final androidx.appcompat.widget.AppCompatImageView checkIcon;

    public final androidx.appcompat.widget.AppCompatTextView title;

    /**
     * Nullable selection flag; the subclass treats null as false when it computes visibilities.
     */
    protected Boolean mSelected;

    /**
     * Nullable item count; null unboxes to 0.
     */
    protected Integer mCount;

    protected FolderItemBinding(Object component, View view, int localFieldCount,
            androidx.appcompat.widget.AppCompatImageView icon, androidx.appcompat.widget.AppCompatImageView moreOptions,
            androidx.appcompat.widget.AppCompatImageView checkIcon,
            androidx.appcompat.widget.AppCompatTextView title) {
        super(component, view, localFieldCount);
        this.icon = icon;
        this.moreOptions = moreOptions;
        this.checkIcon = checkIcon;
        this.title = title;
    }

    public abstract void setFolder(@Nullable Folder folder);

    public abstract void setCount(@Nullable Integer count);

    public abstract void setSelected(@Nullable Boolean selected);

    @NonNull
    public static FolderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup,
            boolean attachToParent) {
        // Delegates to the four-argument form with the library's default component, so both paths
        // share one inflation route.
        return inflate(inflater, viewGroup, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FolderItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup viewGroup, boolean attachToParent, @Nullable Object component) {
        // The cast assumes the binding created for folder_item_layout is a FolderItemBinding, and
        // it throws ClassCastException otherwise.
        return (FolderItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.folder_item_layout, viewGroup,
                attachToParent, component);
    }
}
