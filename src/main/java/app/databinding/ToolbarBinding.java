/*
 * Binds a toolbar layout to two variables, a title string and a visible flag. Each setter stores
 * its value, sets a dirty bit under the lock, announces the property change and schedules a
 * rebind. executeBindings takes and clears the bits in one synchronized step, then writes the
 * title text and the subtitle visibility only for the bits that were set. setVariable routes ids
 * 39 and 49 to those two setters.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;

import androidx.databinding.adapters.TextViewBindingAdapter;

public class ToolbarBinding extends ActionbarManageSpaceBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;

    private final ConstraintLayout rootView;
    private long dirtyFlags;

    /**
     * Only btnBack is found by id, into slot 3; slots 1 and 2 are filled from the views' binding
     * tags, and slot 0 is the root.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    @Override
    public void setVisible(Boolean bool) {
        this.visible = bool;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Override
    public void setText(String str) {
        this.text = str;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long flags;
        // Copying and clearing under one lock means a setter that runs during the pass sets its
        // bit again for a later pass instead of losing it.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        String str = this.text;
        int visibility = 0;
        Boolean b = this.visible;
        // flag 1: text changed, flag 2: visibility changed, flag 4: full rebind
        long visibleFlags = flags & 6;
        if (visibleFlags != 0) {
            // safeUnbox turns a null visible into false, so the subtitle stays hidden until true
            // is set.
            boolean isVisible = ViewDataBinding.safeUnbox(b);
            if (visibleFlags != 0) {
                flags |= isVisible ? 16L : 8L;
            }
            if (!isVisible) {
                // 8 is View.GONE; otherwise visibility stays 0, which is View.VISIBLE.
                visibility = 8;
            }
        }
        // Example: after setText alone, flags is 1, so 1 & 5 updates the title while 1 & 6 is 0
        // and the subtitle is left alone; after setVisible(false), flags is 2, so only the
        // subtitle changes, to GONE.
        if ((flags & 5) != 0) {
            TextViewBindingAdapter.setText(this.title, str);
        }
        if ((flags & 6) != 0) {
            this.subtitle.setVisibility(visibility);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    public ToolbarBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, includes, viewsWithIds));
    }

    private ToolbarBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0, (TextView) bindings[1], (ImageView) bindings[3], (AppCompatTextView) bindings[2]);
        // invalidateAll below replaces this with 4, so the first pass is a full rebind.
        this.dirtyFlags = -1L;
        this.title.setTag(null);
        this.subtitle.setTag(null);
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
        this.rootView = constraintLayout;
        constraintLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    static {
        viewsWithIds.put(R.id.btnBack, 3);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for any other id, telling the caller this binding has no such variable.
        boolean variableSet = true;
        if (39 == variableId) {
            setVisible((Boolean) variable);
        } else if (49 == variableId) {
            setText((String) variable);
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
