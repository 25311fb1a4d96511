package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;

/**
 * Data-binding base for move_to_folder_item. The view fields are fixed at construction, and
 * variables change only through the abstract setters.
 */
public abstract class MoveToFolderItemBinding extends ViewDataBinding {

    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final AppCompatImageView checkIcon;

    @NonNull
    public final AppCompatImageView moveIcon;

    @NonNull
    public final AppCompatImageView folderIcon;

    @NonNull
    public final AppCompatTextView nameText;

    /**
     * Each variable stays null until its setter runs.
     */
    protected Integer itemCount;

    protected String itemName;

    protected Boolean selected;

    /**
     * Returns the boxed value as stored, so this is null until setSelected has been called.
     * Callers must handle that.
     */
    public Boolean isSelected() {
        return this.selected;
    }

    protected Boolean enabled;

    /**
     * Sets the <code>Integer</code> variable of this binding.
     *
     * @param value The value to set for the variable.
     */
    public abstract void setItemCount(@Nullable Integer value);
    /**
     * Sets a <code>Boolean</code> variable of this binding.
     *
     * @param value The value to set for the variable.
     */
    public abstract void setSelected(@Nullable Boolean value);

    /**
     * Sets a <code>Boolean</code> variable of this binding.
     *
     * @param value The value to set for the variable.
     */
    public abstract void setEnabled(@Nullable Boolean value);

    /**
     * Sets the <code>String</code> variable of this binding.
     *
     * @param value The value to set for the variable.
     */
    public abstract void setItemName(@Nullable String value);

    /**
     * bindingComponent and bindingsSyncIndex go straight to ViewDataBinding. The views are
     * positional, and three share the type AppCompatImageView, so a swapped order still compiles.
     */
    protected MoveToFolderItemBinding(Object bindingComponent,
                                        View element,
                                        int bindingsSyncIndex,
                                        RelativeLayout rootLayout, AppCompatImageView checkIcon, AppCompatImageView moveIcon, AppCompatImageView folderIcon, AppCompatTextView nameText) {
        super(bindingComponent, element, bindingsSyncIndex);
        this.rootLayout = rootLayout;
        this.checkIcon = checkIcon;
        this.moveIcon = moveIcon;
        this.folderIcon = folderIcon;
        this.nameText = nameText;
    }

    /**
     * Inflates <code>layout/move_to_folder_item</code> with the default binding component.
     *
     * @param inflater LayoutInflater for the inflated layout.
     * @param viewGroup   The parent of the inflated layout.
     * @param attachToRoot  Whether the inflated layout is attached to the parent.
     * @return the MoveToFolderItemBinding.
     */
    @NonNull
    public static MoveToFolderItemBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup viewGroup,
                                              boolean attachToRoot) {
        // Uses the default component from DataBindingUtil.
        return inflate(
                inflater,
                viewGroup,
                attachToRoot,
                DataBindingUtil.getDefaultComponent()
        );
    }

    /**
     * Inflates <code>layout/move_to_folder_item</code> with the given binding component.
     *
     * @param inflater LayoutInflater for the inflated layout.
     * @param parent The parent of the inflated layout.
     * @param attachToRoot   Whether the inflated layout is attached to the parent.
     * @param component The data binding component.
     * @return the MoveToFolderItemBinding.
     */
    @NonNull
    @Deprecated
    public static MoveToFolderItemBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent,
                                                   boolean attachToRoot,
                                                   @Nullable Object component) {
        // The cast depends on move_to_folder_item producing this binding type. When a parent is
        // given, it supplies layout params even if attachToRoot is false.
        return (MoveToFolderItemBinding) ViewDataBinding.inflateInternal(
                inflater,
                R.layout.move_to_folder_item,
                parent,
                attachToRoot,
                component);
    }

}
