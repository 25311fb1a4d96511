/*
 * Data binding for an item layout with a name, a check icon, a move icon, an icon and a folder
 * icon, driven by four variables: itemCount, selected, enabled and itemName. Each setter stores
 * its value, sets its own bit in mDirtyFlags (1, 2, 4 or 8) and requests a rebind, and
 * invalidateAll uses bit 16 to force everything. executeBindings takes and clears the bits under
 * lock, then updates only the views whose inputs are marked dirty. Most view references come from
 * the MoveToFolderItemBinding superclass, while icon is kept here.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.altarel.photo.filter.editor.R;

public class ToolItemBinding extends MoveToFolderItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final RelativeLayout root;
    @NonNull
    private final AppCompatImageView icon;
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.background, 6);
    }

    public ToolItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 array slots: the root in slot 0, tagged views in slots 1 to 5, and background, the
        // only view found by id, in slot 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ToolItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RelativeLayout) bindings[6], (AppCompatImageView) bindings[1], (AppCompatImageView) bindings[4], (AppCompatImageView) bindings[5], (AppCompatTextView) bindings[2]);
        this.mDirtyFlags = -1L;
        this.checkIcon.setTag(null);
        this.moveIcon.setTag(null);
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.icon = (AppCompatImageView) bindings[3];
        this.icon.setTag(null);
        this.folderIcon.setTag(null);
        this.nameText.setTag(null);
        setRootTag(root);
        // Overwrites the -1 set above with 16, so the first pass computes and applies every value.
        invalidateAll();
    }

    @Override
    public void setItemCount(@Nullable Integer itemCount) {
        this.itemCount = itemCount;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    public void setSelected(@Nullable Boolean selected) {
        this.selected = selected;
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }

    @Override
    public void setEnabled(@Nullable Boolean enabled) {
        this.enabled = enabled;
        synchronized (this) {
            this.mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }

    @Override
    public void setItemName(@Nullable String itemName) {
        this.itemName = itemName;
        synchronized (this) {
            this.mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment, so pending variable bits are replaced by the full-rebind bit.
            this.mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Cleared before any view work, so a setter called during this pass sets its bit again
            // and gets another pass.
            this.mDirtyFlags = 0L;
        }
        Integer itemCount = this.itemCount;
        Boolean selected = this.selected;
        Boolean enabled = this.enabled;
        String itemName = this.itemName;
        // item count, selection or a full rebind change the icon visibilities
        long selectedDirty = dirtyFlags & 0x13L;
        boolean isSelected = selectedDirty != 0 ? safeUnbox(selected) : false;
        if (selectedDirty != 0) {
            if (isSelected) {
                // Bits 1024 and 4096 are set only for a selected item and later gate the two
                // itemCount checks.
                dirtyFlags |= 1024L;
                dirtyFlags |= 4096L;
            } else {
                dirtyFlags |= 512L;
                dirtyFlags |= 2048L;
            }
        }
        // 0x14 combines bit 4 (enabled) and bit 16.
        long enabledDirty = dirtyFlags & 0x14L;
        boolean isEnabled = enabledDirty != 0 ? safeUnbox(enabled) : false;
        int moveIconVisibility = 0;
        int checkIconTint = 0;
        if (enabledDirty != 0) {
            if (isEnabled) {
                dirtyFlags |= 256L;
                dirtyFlags |= 16384L;
            } else {
                dirtyFlags |= 128L;
                dirtyFlags |= 8192L;
            }
            // 0 is View.VISIBLE and 8 is View.GONE, so enabled shows the move icon. Enabled tints
            // the check icon with color_inactive, and disabled tints it with color_bg_selected.
            moveIconVisibility = isEnabled ? 0 : 8;
            checkIconTint = isEnabled ? getColorFromResource(this.checkIcon, R.color.color_inactive) : getColorFromResource(this.checkIcon, R.color.color_bg_selected);
        }
        int folderIconCountVisibility = 0;
        int iconCountVisibility = 0;
        // the item count is only read when the item is selected
        if ((dirtyFlags & 0x1400L) != 0L) {
            // safeUnbox maps a null itemCount to 0.
            int count = safeUnbox(itemCount);
            if ((dirtyFlags & 0x400L) != 0L) {
                // For example, a count of 3 shows the folder icon, while 1 or 0 hides it.
                boolean hasMultiple = count > 1;
                dirtyFlags |= hasMultiple ? 64L : 32L;
                folderIconCountVisibility = hasMultiple ? 0 : 8;
            }
            if ((dirtyFlags & 0x1000L) != 0L) {
                // Only an exact 0 shows the icon; a count of 2 hides it.
                boolean isEmpty = count == 0;
                dirtyFlags |= isEmpty ? 65536L : 32768L;
                iconCountVisibility = isEmpty ? 0 : 8;
            }
        }
        int iconVisibility = 0;
        int folderIconVisibility = 0;
        long visibilityDirty = dirtyFlags & 0x13L;
        if (visibilityDirty != 0) {
            // An unselected item hides both icons; a selected one with count 0 shows icon only,
            // count 5 shows folder icon only, and count 1 hides both.
            iconVisibility = isSelected ? iconCountVisibility : 8;
            folderIconVisibility = isSelected ? folderIconCountVisibility : 8;
        }
        if ((dirtyFlags & 0x14L) != 0L) {
            // setBackgroundTintList needs API 21, so older devices skip only the tint while the
            // move icon visibility below still applies.
            if (getBuildSdkInt() >= 21) {
                ColorStateList colorStateList = Converters.convertColorToColorStateList(checkIconTint);
                this.checkIcon.setBackgroundTintList(colorStateList);
            }
            this.moveIcon.setVisibility(moveIconVisibility);
        }
        if (visibilityDirty != 0) {
            this.icon.setVisibility(iconVisibility);
            this.folderIcon.setVisibility(folderIconVisibility);
        }
        // 0x18 combines bit 8 (itemName) and bit 16, so the text changes only on a new name or a
        // full rebind.
        if ((dirtyFlags & 0x18L) != 0L) TextViewBindingAdapter.setText(nameText, itemName);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Values are cast to the setter's type, so a wrong type throws ClassCastException; unknown
        // ids return false.
        if (31 == variableId) {
            setItemCount((Integer) variable);
        } else if (44 == variableId) {
            setSelected((Boolean) variable);
        } else if (46 == variableId) {
            setEnabled((Boolean) variable);
        } else if (49 == variableId) {
            setItemName((String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never cause a rebind.
        return false;
    }
}
