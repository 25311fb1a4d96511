/*
 * Binds the portrait tools layout, which has no variables, so binding only maps the views and
 * keeps a dirty flag. The constructor maps four slots and calls invalidateAll. executeBindings
 * just clears the flag, so hasPendingBindings turns false after the first pass.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;

public class PortraitToolsBinding extends PortraitBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Slot 1 is the title, 2 the badge and 3 the tool list; the constructor passes them in the
        // order 2, 1, 3 to match the base parameter order of badge, title, tools.
        sViewsWithIds.put(R.id.portrait_title, 1);
        sViewsWithIds.put(R.id.new_badge, 2);
        sViewsWithIds.put(R.id.portrait_tools, 3);
    }

    /**
     * -1 marks everything stale until invalidateAll runs.
     */
    private long mDirtyFlags = -1L;

    private final ConstraintLayout rootLayout;

    @SuppressWarnings("unchecked")
    public PortraitToolsBinding(DataBindingComponent bindingComponent, View _root) {
        this(bindingComponent, _root, mapBindings(bindingComponent, _root, 4, sIncludes, sViewsWithIds));
    }

    private PortraitToolsBinding(DataBindingComponent bindingComponent, View _root, Object[] _bindings) {
        super(bindingComponent, _root, 0, (AppCompatTextView) _bindings[2], (AppCompatTextView) _bindings[1], (RecyclerView) _bindings[3]);
        this.rootLayout = (ConstraintLayout) _bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(_root);
        // invalidate
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // There is nothing to apply, so clearing the flag under the lock is the whole pass.
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Any non-zero value makes hasPendingBindings true; 0x1 is the only bit this class
            // sets here.
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return (this.mDirtyFlags != 0);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
