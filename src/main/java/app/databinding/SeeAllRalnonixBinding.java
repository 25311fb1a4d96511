/*
 * Implements TemplateHomeItemBinding for its layout. Setting selected marks a dirty bit and
 * requests a rebind. executeBindings later reads that bit to show or hide the right icon and the
 * subtitle. mDirtyFlags is guarded by this object's lock, so a setter and a pending rebind can
 * interleave without losing an update.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.store.view.RalnonixRecyclerView;

public class SeeAllRalnonixBinding extends TemplateHomeItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bit 1 marks a change to selected, and bit 2 marks a full invalidation. executeBindings acts
     * when either is set.
     */
    private long mDirtyFlags;

    public SeeAllRalnonixBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a seven-slot array. Slots 3 to 6 come from the id table below, and the
        // others come from the root and the tagged views of the layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.seeallPgBar, 3);
        sViewsWithIds.put(R.id.header_text, 4);
        sViewsWithIds.put(R.id.ic_new, 5);
        sViewsWithIds.put(R.id.horizontal_list_view, 6);
    }

    @Override
    public void setSelected(Boolean selected) {
        this.mSelected = selected;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Reading and clearing happen in one locked step. A setSelected that lands during
            // binding sets its bit again and triggers another pass.
            this.mDirtyFlags = 0;
        }
        Boolean selected = this.mSelected;
        // Masking with 3 covers both a selected change and invalidateAll, so the first binding
        // after construction also applies visibility.
        long selectedDirty = dirtyFlags & 3;
        int rightIconVisibility = 0;
        int subtitleTextVisibility;
        if (selectedDirty != 0) {
            boolean safeUnbox = ViewDataBinding.safeUnbox(selected);
            if (selectedDirty != 0) {
                if (safeUnbox)
                    dirtyFlags |= 8 | 32;
                else
                    dirtyFlags |= 4 | 16;
            }
            // 8 is View.GONE: the icon hides when selected, the subtitle shows
            rightIconVisibility = safeUnbox ? 8 : 0;
            // A null selected unboxes to false, giving an icon at 0 (visible) and a subtitle at 8.
            // true gives the reverse.
            subtitleTextVisibility = safeUnbox ? 0 : 8;
        } else {
            subtitleTextVisibility = 0;
        }
        if ((dirtyFlags & 3) != 0) {
            this.rightIcon.setVisibility(rightIconVisibility);
            this.subtitleText.setVisibility(subtitleTextVisibility);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }

    }

    private SeeAllRalnonixBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[4], (RalnonixRecyclerView) bindings[6], (ImageView) bindings[5], (ImageView) bindings[2], (RelativeLayout) bindings[0], (ProgressBar) bindings[3], (TextView) bindings[1]);
        // invalidateAll replaces this value with 2 and schedules the first rebind.
        this.mDirtyFlags = -1;
        this.rightIcon.setTag(null);
        this.contentLayout.setTag(null);
        this.subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (14 == variableId) {
            // 14 is the same id that setSelected reports through notifyPropertyChanged. Any other
            // id returns false, which tells the caller this layout has no such variable.
            setSelected((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
