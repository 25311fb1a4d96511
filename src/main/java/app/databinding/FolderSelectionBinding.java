/*
 * Binds a folder-selection dialog layout to three variables (checked, folder, folderId) and sends
 * clicks on two icons and a button to the folder fragment. Each setter stores its value, ORs a
 * dirty bit under the object's lock and requests a rebind. executeBindings later takes and clears
 * those bits, recomputes the button's tint and enabled state, and attaches the click listeners
 * only on a full invalidation. The three listeners share one callback, onIndexClick, and tell the
 * source apart by the index each IndexedClickListener was built with.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.FolderDialogFragment;

import app.ui.click.IndexedClickListener;

public class FolderSelectionBinding extends MoveToFolderDialogBinding implements IndexedClickListener.IndexClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps the IDs of views that carry no binding expressions to slots 4 to 6 of the array filled
     * by mapBindings. Slots 0 to 3 hold the root, the left icon, the right icon and the button.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.topLayout, 4);
        sViewsWithIds.put(R.id.folderList, 5);
        sViewsWithIds.put(R.id.dummyView, 6);
    }

    // views
    private final ConstraintLayout mBoundView0;
    private final AppCompatButton mBoundView3;
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;
    /**
     * Bit layout: 0x1 folder, 0x2 folderId, 0x4 checked, 0x8 full invalidation. The value starts
     * as all ones until the constructor's invalidateAll replaces it with 0x8.
     */
    private long mDirtyFlags = -1L;

    public FolderSelectionBinding(DataBindingComponent bindingComponent, View root) {
        // 7 is the length of the slot array, one slot per mapped view, indices 0 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private FolderSelectionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (AppCompatImageView) bindings[1], (AppCompatImageView) bindings[2],
                (View) bindings[6], (RecyclerView) bindings[5], (LinearLayout) bindings[4]);

        // Clears the tags that were used to locate these views during mapping, so those views
        // carry no tag afterward.
        this.leftIcon.setTag(null);
        this.rightIcon.setTag(null);
        this.mBoundView0 = (ConstraintLayout) bindings[0];
        this.mBoundView0.setTag(null);
        this.mBoundView3 = (AppCompatButton) bindings[3];
        this.mBoundView3.setTag(null);

        setRootTag(root);
        // listeners
        mCallback3 = new IndexedClickListener(this, 3);
        mCallback2 = new IndexedClickListener(this, 2);
        mCallback1 = new IndexedClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs the bit. 0x8 lies inside the 0xe mask used by
            // executeBindings, so one pass both recomputes the button state and attaches the
            // listeners.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setChecked(@Nullable Boolean Checked) {
        this.checked = Checked;
        synchronized (this) {
            // Bit 0x4 falls inside the 0xe mask, so toggling checked recomputes the button. The
            // property id 4 matches the one setVariable accepts.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setFolder(@Nullable FolderDialogFragment Folder) {
        this.folder = Folder;
        synchronized (this) {
            // Bit 0x1 is outside the 0xe mask, so changing only the folder does not redraw the
            // button. The new fragment is read at click time in onIndexClick.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void setFolderId(@Nullable Integer FolderId) {
        this.folderId = FolderId;
        synchronized (this) {
            // Bit 0x2 marks folderId. Property id 38 pairs with the branch in setVariable.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are copied and reset under the lock. A setter that runs during this pass
            // therefore sets fresh bits and requests another rebind, and its change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Integer folderId = this.folderId;
        Boolean checked = this.checked;
        boolean enabled = false;
        // safeUnbox turns null into 0 or false, so a null folderId counts as no folder and a null
        // checked counts as not checked.
        boolean hasFolder = (ViewDataBinding.safeUnbox(folderId) > 0);
        int checkedInt = 0;
        boolean checkedValue = ViewDataBinding.safeUnbox(checked);
        if ((dirtyFlags & 0xeL) != 0) {
            checkedInt = checkedValue ? 1 : 0;
        }
        boolean highlight = false;
        // notChecked is true when checkedInt is 0. checkedInt is only derived from checked when a
        // bit in 0xe is set, and only in that case are the results below used.
        boolean notChecked = (checkedInt ^ 1) != 0;

        if ((dirtyFlags & 0xeL) != 0) {
            if ((dirtyFlags & 0xeL) != 0) {
                if (hasFolder) {
                    dirtyFlags |= 512;
                } else {
                    dirtyFlags |= 256;
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {
                if (notChecked) {
                    dirtyFlags |= 32;
                } else {
                    dirtyFlags |= 16;
                }
            }
        }

        // the button is highlighted and enabled only for a positive folder id while not checked
        if ((dirtyFlags & 0xeL) != 0) {
            // Example: folderId 5 and checked false give hasFolder true and notChecked true, so
            // highlight and enabled are both true. With checked true, both become false. With
            // folderId 0 or null, both are false.
            highlight = (notChecked) ? hasFolder : false;
            enabled = (hasFolder) ? notChecked : false;
        }

        int bg = 0;
        if ((dirtyFlags & 0xeL) != 0) {

            if ((dirtyFlags & 0xeL) != 0) {
                if (highlight) {
                    dirtyFlags |= 128;
                } else {
                    dirtyFlags |= 64;
                }
            }

            // A highlighted button uses colorAccent and any other state uses color_bg_selected.
            // The color is resolved through mBoundView3's resources.
            final int colorKey = highlight ? R.color.colorAccent : R.color.color_bg_selected;
            bg = getColorFromResource(mBoundView3, colorKey);

        }
        // The listeners are set only on a full invalidation, since the callback objects are final
        // and never change after construction.
        if ((dirtyFlags & 0x8L) != 0) {

            this.leftIcon.setOnClickListener(mCallback1);
            this.rightIcon.setOnClickListener(mCallback2);
            this.mBoundView3.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // setBackgroundTintList is available on View only from API 21. Below that the tint is
            // skipped, but the enabled state is still applied.
            if (getBuildSdkInt() >= 21) {
                this.mBoundView3.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(bg));
            }
            this.mBoundView3.setEnabled(enabled);
        }
    }

    @Override
    public final void onIndexClick(int source, View view) {
        // localize variables for thread safety
        FolderDialogFragment Folder = folder;
        boolean hasFolder = (Folder != null);

        final int sourceCopy = source;
        switch (sourceCopy) {
            // Sources 1 and 2 are the left and right icons, and both forward the clicked view to
            // Folder.onClick. Source 3 is the button and calls confirmSelection. With no folder
            // set, every click does nothing.
            case 1: {
                if (hasFolder) {
                    Folder.onClick(view);
                }
                break;
            }
            case 3: {
                if (hasFolder) {
                    Folder.confirmSelection();
                }
                break;
            }
            case 2: {
                if (hasFolder) {
                    Folder.onClick(view);
                }
                break;
            }
            default: {
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 4, 12 and 38 match those passed to notifyPropertyChanged in the setters. Any other
        // id returns false. A value of the wrong type throws ClassCastException at the cast.
        boolean variableSet = true;
        if (4 == variableId) {
            setChecked((Boolean) variable);
        } else if (12 == variableId) {
            setFolder((FolderDialogFragment) variable);
        } else if (38 == variableId) {
            setFolderId((Integer) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass was given a local field count of 0, so no observable fields are
        // registered and none can trigger a rebind here.
        return false;
    }
}
