/*
 * Data binding for this layout that extends SyncDesignBinding and drives two of its views from one
 * Boolean. setEnabled, or setVariable with id 43, stores the value, marks it dirty and requests a
 * rebind. executeBindings later takes the dirty bits under the lock; when the enabled bit or the
 * full-rebind bit is set, it shows the container and hides the recycler view, or the reverse. No
 * observable fields are tracked, so only explicit setter calls cause updates.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

public class StorageSettingsBinding extends SyncDesignBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewsWithIds;

    // views
    @NonNull
    private final ConstraintLayout mboundView0;
    // dirtyFlags
    private long mDirtyFlags = -1L;

    static {
        includes = null;
        // Maps the five views found by id to their slots in the bindings array. Slots 0 to 2,
        // which hold the root, recycler view and container, are filled by mapBindings from layout
        // tags instead.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.toolbar, 3);
        viewsWithIds.put(R.id.enable_lib_access, 4);
        viewsWithIds.put(R.id.require_storage_access, 5);
        viewsWithIds.put(R.id.storageProgress, 6);
        viewsWithIds.put(R.id.usedText, 7);
    }

    public StorageSettingsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the slot count, indices 0 to 7, matching the casts in the private constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, includes, viewsWithIds));
    }

    private StorageSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                              , (AppCompatTextView) bindings[4]
                              , (LinearLayout) bindings[2]
                              , (SwipeRefreshRecyclerView) bindings[1]
                              , (AppCompatTextView) bindings[5]
                              , (ProgressBar) bindings[6]
                              , (Toolbar) bindings[3]
                              , (AppCompatTextView) bindings[7]
                              );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the tags mapBindings used to find slots 0 to 2, leaving those views untagged.
        this.mboundView0.setTag(null);
        this.container.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-rebind bit. Plain assignment replaces the initial -1 instead of
                // ORing into it.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setEnabled(@Nullable Boolean Enabled) {
        this.enabled = Enabled;
        synchronized(this) {
            // 0x1 marks enabled as changed. The OR keeps any bit already pending, such as 0x4
            // before the first binding runs.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(43);
        super.requestRebind();
    }

    @Override
    public void setListener(@Nullable com.altarel.photo.filter.editor.fragments.AssetListFragment Listener) {
        // Not bound in this layout.
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then zeroing under the lock means a setter running during binding sets
            // fresh bits that the next pass will see.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Boolean enabled = this.enabled;
        int enabledViewVISIBLEViewGONE = 0;
        int enabledViewGONEViewVISIBLE = 0;
        boolean enabledBool = false;

        // 0x5 covers the enabled bit 0x1 and the full-rebind bit 0x4. For example, right after
        // construction the flags are 0x4, so this runs with enabled still null. safeUnbox gives
        // false, so the container becomes GONE and the recycler view VISIBLE.
        if ((dirtyFlags & 0x5L) != 0) {
            enabledBool = ViewDataBinding.safeUnbox(enabled);
            if ((dirtyFlags & 0x5L) != 0) {
                if (enabledBool) {
                    dirtyFlags |= 0x10L | 0x40L;
                } else {
                    dirtyFlags |= 0x8L | 0x20L;
                }
            }
            // The container shows while enabled, the list otherwise.
            enabledViewVISIBLEViewGONE = enabledBool ? View.VISIBLE : View.GONE;
            enabledViewGONEViewVISIBLE = enabledBool ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.container.setVisibility(enabledViewVISIBLEViewGONE);
            this.recyclerView.setVisibility(enabledViewGONEViewVISIBLE);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (43 == variableId) {
            setEnabled((Boolean) variable);
        } else {
            // Unknown ids return false so the caller can tell the variable is not handled here;
            // setListener cannot be reached through this method.
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since the local field count passed to the base is 0 and no observable
        // fields are registered.
        return false;
    }
}
