/*
 * Data binding for a three-option menu card: it keeps a selected flag and a click handler, shows
 * or hides the top option, and wires all three options to numbered click listeners. Setters set
 * bits in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits
 * under the same lock and touches only the views whose inputs changed. Clicks come back through
 * onIndexClick, which forwards each one to whatever clickHandler is set at that moment.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;

public class ItemMenuBinding extends FolderOptionBottomSheetBinding implements app.ui.click.IndexedClickListener.IndexClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps views with no binding expression to slots 4 to 6 of the array that mapBindings fills.
     * Slots 0 to 3 hold the card and the three options, which this class binds directly.
     */
    private static final SparseIntArray sViewsWithIds;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Starts with every bit set, and the constructor's invalidateAll then narrows it to the
     * all-bindings bit.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvRename, 4);
        sViewsWithIds.put(R.id.tvDelete, 5);
        sViewsWithIds.put(R.id.tvCancel, 6);
    }

    public ItemMenuBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots cover the four tagged views and the three IDs in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ItemMenuBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.cardview.widget.CardView) bindings[0]
                , (android.widget.LinearLayout) bindings[3]
                , (android.widget.LinearLayout) bindings[2]
                , (android.widget.LinearLayout) bindings[1]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[4]
        );
        // Clears the tags that marked these views for mapBindings.
        this.cardView.setTag(null);
        this.middleOption.setTag(null);
        this.bottomOption.setTag(null);
        this.topOption.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new app.ui.click.IndexedClickListener(this, 3);
        mCallback1 = new app.ui.click.IndexedClickListener(this, 1);
        mCallback2 = new app.ui.click.IndexedClickListener(this, 2);
        // Sets the all-bindings bit, so the first executeBindings attaches the click listeners and
        // applies the visibility.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because the all-bindings bit alone already passes every
            // mask that executeBindings checks.
            mDirtyFlags = 4L;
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
    public void setClickHandler(@Nullable android.view.View.OnClickListener ClickHandler) {
        this.clickListener = ClickHandler;
        synchronized (this) {
            // No branch of executeBindings checks bit 0x2. The listeners read clickListener at
            // click time, so a new handler takes effect without rebinding any view.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    public void setSelected(@Nullable java.lang.Boolean Selected) {
        this.selected = Selected;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean selected = this.selected;
        int selectedViewVISIBLEViewGONE = 0;

        // Mask 0x5 is the selected bit plus the all-bindings bit. For example, after
        // setSelected(false) alone the flags are 0x1, so only visibility is recomputed and the
        // listeners are not reattached. safeUnbox treats a null selected as false, which hides
        // topOption.
        if ((dirtyFlags & 0x5L) != 0) {

            // read selected ? View.VISIBLE : View.GONE
            selectedViewVISIBLEViewGONE = ViewDataBinding.safeUnbox(selected) ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        if ((dirtyFlags & 0x5L) != 0) {

            this.topOption.setVisibility(selectedViewVISIBLEViewGONE);
        }
        // The listener objects never change, so they are attached only on a full rebind: index 1
        // on topOption, 2 on middleOption and 3 on bottomOption.
        if ((dirtyFlags & 0x4L) != 0) {

            this.bottomOption.setOnClickListener(mCallback3);
            this.topOption.setOnClickListener(mCallback1);
            this.middleOption.setOnClickListener(mCallback2);
        }
    }

    @Override
    public final void onIndexClick(int id, android.view.View callbackArg) {

        boolean boolean1 = false;

        // All three indices forward the click, with its view, to clickListener. When no handler is
        // set, the click is ignored.
        switch (id) {
            case 1: {
                // provided by caller
                boolean1 = clickListener != null;
                if (boolean1) {
                    clickListener.onClick(callbackArg);
                }
                break;
            }
            case 2: {
                // provided by caller
                boolean1 = clickListener != null;
                if (boolean1) {
                    clickListener.onClick(callbackArg);
                }
                break;
            }
            case 3: {
                // provided by caller
                boolean1 = clickListener != null;
                if (boolean1) {
                    clickListener.onClick(callbackArg);
                }
                break;
            }
        }
    }

    /* flag mapping
        flag 0 (0x1L): selected
        flag 1 (0x2L): clickHandler
        flag 2 (0x4L): all bindings
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Returns false for any other ID, so the caller learns that this binding has no such
        // variable.
        if (27 == variableId) {
            setClickHandler((android.view.View.OnClickListener) variable);
        } else if (35 == variableId) {
            setSelected((java.lang.Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound (the local field count is 0), so a field change never
        // needs a rebind.
        return false;
    }
}
