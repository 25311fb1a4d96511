/*
 * Binds a collection-options layout that has no data variables. The constructor maps the root
 * FrameLayout and six child views found by id into slots and hands the children to the superclass.
 * Every binding pass only clears the dirty state. invalidateAll sets the single flag and schedules
 * a rebind, executeBindings resets it to zero, and hasPendingBindings reports whether it is
 * non-zero.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;

public class CollectionOptionsBinding extends FrameBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;

    private final FrameLayout container;
    private long dirtyFlags;

    /**
     * Maps each child view id to its slot in the array built by mapBindings; slot 0 is the root,
     * so the ids use slots 1 through 6 and the array size passed is 7.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    public CollectionOptionsBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 7, includes, viewsWithIds));
    }

    private CollectionOptionsBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slots go to the superclass in the order its constructor expects, not in index order:
        // slot 3 (addCollection) comes first, then slot 2 (addImage), then slot 1 (addLayout),
        // then 4, 5 and 6.
        super(bindingComponent, view, 0, (AppCompatTextView) bindings[3], (AppCompatTextView) bindings[2], (LinearLayout) bindings[1], (FrameLayout) bindings[4], (RecyclerView) bindings[5], (TextView) bindings[6]);
        // invalidateAll below replaces the -1, so a binding pass is still pending after construction.
        this.dirtyFlags = -1L;
        FrameLayout frameLayout = (FrameLayout) bindings[0];
        this.container = frameLayout;
        // Clearing the root's tag removes the binding tag the layout carried, and setRootTag then
        // ties this binding to the view passed in.
        frameLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    static {
        viewsWithIds.put(R.id.addLayout, 1);
        viewsWithIds.put(R.id.addImage, 2);
        viewsWithIds.put(R.id.addCollection, 3);
        viewsWithIds.put(R.id.optionLayout, 4);
        viewsWithIds.put(R.id.optionList, 5);
        viewsWithIds.put(R.id.titleView, 6);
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
