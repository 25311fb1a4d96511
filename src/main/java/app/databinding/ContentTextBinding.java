/*
 * Concrete binding for the four-text layout that pushes the inherited header, body, secondary and
 * footer strings into their text views. The constructor maps the view tree into a six-slot array,
 * hands the views to the base class and calls invalidateAll, which schedules executeBindings. That
 * pass reads and clears the dirty bits under a lock and sets only the texts whose bits are set.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.altarel.photo.filter.editor.R;

public class ContentTextBinding extends ContentTextBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Puts the barrier's id at slot 5 of the array mapBindings fills; slots 0 to 4 hold the root
     * and the four text views.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.contentBarrier, 5);
    }

    /**
     * -1 sets every bit, so a pass before invalidateAll applies all four texts.
     */
    private long mDirtyFlags = -1L;

    private final ConstraintLayout rootLayout;

    @SuppressWarnings("unchecked")
    public ContentTextBinding(DataBindingComponent bindingComponent, View _root) {
        this(bindingComponent, _root, mapBindings(bindingComponent, _root, 6, sIncludes, sViewsWithIds));
    }

    private ContentTextBinding(DataBindingComponent bindingComponent, View _root, Object[] _bindings) {
        // Slot order differs from the super parameter order: slot 4 is the header, 3 the body, 2
        // the secondary and 1 the footer text view.
        super(bindingComponent, _root, 0, (AppCompatTextView) _bindings[4], (AppCompatTextView) _bindings[3], (androidx.constraintlayout.widget.Barrier) _bindings[5], (AppCompatTextView) _bindings[2], (AppCompatTextView) _bindings[1]);
        this.headerView.setTag(null);
        this.bodyView.setTag(null);
        this.secondaryView.setTag(null);
        this.rootLayout = (ConstraintLayout) _bindings[0];
        this.rootLayout.setTag(null);
        this.footerView.setTag(null);
        setRootTag(_root);
        // invalidate
        invalidateAll();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reading and clearing the flags in one locked step means an invalidation that arrives
        // during this pass stays set for the next one.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String headerText = this.headerText;
        String footerText = this.footerText;
        String secondaryText = this.secondaryText;
        String bodyText = this.bodyText;

        // 0x20 is part of every mask, so after invalidateAll all four texts are applied; for
        // example, 0x20 & 0x21 is 0x20, which is non-zero.
        if ((dirtyFlags & 0x21L) != 0L) {
            TextViewBindingAdapter.setText(this.headerView, headerText);
        }
        if ((dirtyFlags & 0x30L) != 0L) {
            TextViewBindingAdapter.setText(this.bodyView, bodyText);
        }
        if ((dirtyFlags & 0x28L) != 0L) {
            TextViewBindingAdapter.setText(this.secondaryView, secondaryText);
        }
        if ((dirtyFlags & 0x22L) != 0L) {
            TextViewBindingAdapter.setText(this.footerView, footerText);
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 0x20L;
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
        // Returns false for every id, so no variable can be set through the generic setter.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
