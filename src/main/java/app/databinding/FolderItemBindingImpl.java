/*
 * Generated data binding for a folder list item. It shows a single-selection icon or a check icon,
 * depending on whether the item is selected and how many items are counted. setCount and
 * setSelected each set a dirty bit and request a rebind; executeBindings then derives the two
 * visibilities from count and selected and writes them only when one of those bits, or the
 * full-invalidation bit, is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;

public class FolderItemBindingImpl extends FolderItemBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Id-only views take slots 3 to 5; slot 0 is the root, slot 1 mboundView1 and slot 2
        // checkIcon, all found through their binding tags.
        sViewsWithIds.put(R.id.icon, 3);
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.moreOptions, 5);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.appcompat.widget.AppCompatImageView mboundView1;

    public FolderItemBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The six slots run from index 0 to 5, matching the indexes used in the constructor below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FolderItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the binding tags left by mapBindings once each view has been captured.
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.appcompat.widget.AppCompatImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.checkIcon.setTag(null);
        setRootTag(root);
        // Sets bit 0x10, which matches mask 0x1a, so the first pass writes both visibilities.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
                return mDirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs, since 0x10 alone satisfies every mask that writes to a
                // view.
                mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public void setFolder(@Nullable com.altarel.photo.filter.editor.models.Folder Folder) {
    }
    @Override
    public void setCount(@Nullable Integer Count) {
        this.mCount = Count;
        synchronized(this) {
            // Bit 0x2 is part of mask 0x1a, so a change in count alone updates both icons.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    @Override
    public void setSelected(@Nullable Boolean Selected) {
        this.mSelected = Selected;
        synchronized(this) {
            // Bit 0x8 is also part of mask 0x1a; selection and count are always recomputed
            // together.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        // Takes and clears the pending bits in one locked step.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer count = mCount;
        java.lang.Boolean selected = mSelected;
        int mboundView1Visibility = 0;
        boolean selectedValue = false;
        int checkIconVisibility = View.GONE;
        int multipleVisibility = 0;
        int singleVisibility = 0;

        if ((dirtyFlags & 0x1aL) != 0) {
            selectedValue = ViewDataBinding.safeUnbox(selected);
            // Selected sets 0x400 and 0x1000, which request the single and multiple counts below;
            // not selected skips the count entirely.
            if (selectedValue) {
                dirtyFlags |= 0x400L;
                dirtyFlags |= 0x1000L;
            } else {
                dirtyFlags |= 0x200L;
                dirtyFlags |= 0x800L;
            }
        }
        if ((dirtyFlags & 0x1400L) != 0) {
            // A null count unboxes to 0, so neither icon can be VISIBLE.
            int countValue = ViewDataBinding.safeUnbox(count);
            if ((dirtyFlags & 0x1000L) != 0) {
                boolean countAboveOne = countValue > 1;
                if (countAboveOne) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
                multipleVisibility = countAboveOne ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x400L) != 0) {
                boolean countIsOne = countValue == 1;
                if (countIsOne) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
                singleVisibility = countIsOne ? View.VISIBLE : View.GONE;
            }
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // selected: single icon for one item, check icon for several
            mboundView1Visibility = selectedValue ? singleVisibility : View.GONE;
            if (selectedValue) {
                checkIconVisibility = multipleVisibility;
            }
        } else {
            checkIconVisibility = 0;
        }
        // Trace: selected true with count 1 gives mboundView1 VISIBLE and checkIcon GONE; with
        // count 3, the reverse; with count 0, selected false or selected null, both are GONE.
        if ((dirtyFlags & 0x1aL) != 0) {
            this.mboundView1.setVisibility(mboundView1Visibility);
            this.checkIcon.setVisibility(checkIconVisibility);
        }
    }
    /**
     * Starts as all ones until the constructor's invalidateAll sets 0x10. Bits: 0x2 count, 0x8
     * selected, 0x10 full invalidation.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for any variable id other than 31 (count) and 44 (selected).
        boolean variableSet = true;
        if (31 == variableId) {
            setCount((Integer) variable);
        } else if (44 == variableId) {
            setSelected((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never trigger a rebind.
        return false;
    }
}
