/*
 * Abstract data-binding type for the move-to-folder dialog layout, exposing its two icons, divider
 * and folder list. It declares the folder, folderId and checked variables, and a subclass
 * implements their setters. Callers create it through inflate, which passes the default binding
 * component to inflateWithComponent; that method inflates the layout through ViewDataBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.FolderDialogFragment;

public abstract class MoveToFolderDialogBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView leftIcon;
    @NonNull
    public final AppCompatImageView rightIcon;
    @NonNull
    public final View divider;
    @NonNull
    public final RecyclerView folderList;
    // variables;
    protected FolderDialogFragment folder;
    protected Integer folderId;
    protected Boolean checked;

    protected MoveToFolderDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatImageView leftIcon, AppCompatImageView rightIcon, View divider, RecyclerView folderList, LinearLayout moveContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.divider = divider;
        this.folderList = folderList;
    }

    @Deprecated
    @NonNull
    public static MoveToFolderDialogBinding inflateWithComponent(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast assumes the layout resolves to a subclass of this type; any other binding class
        // would throw ClassCastException.
        return (MoveToFolderDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.move_to_folder_dialog_fragment, root, attachToRoot, component);
    }

    @NonNull
    public static MoveToFolderDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The setters are abstract, so the concrete binding decides how the values reach the views.
     */
    public abstract void setFolder(@Nullable FolderDialogFragment folder);

    @Nullable
    public Integer getFolderId() {
        // Returns the stored field as is; it can be null, as the annotation states.
        return folderId;
    }

    public abstract void setFolderId(@Nullable Integer folderId);

    public abstract void setChecked(@Nullable Boolean checked);
}
