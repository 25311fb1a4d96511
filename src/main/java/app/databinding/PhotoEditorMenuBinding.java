/*
 * Data-binding subclass of SquareOptionsBinding for a layout whose two labels are shown only when
 * the inherited mText equals "en" ignoring case. The constructor maps the inflated tree into a
 * 12-slot array, passes the views up, clears their binding tags and marks everything dirty;
 * executeBindings then reads and clears the dirty flags under a lock and applies the visibility.
 * It declares no bindable variables of its own, so setVariable and onFieldChange report nothing
 * handled.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.portrait.SquareConstraintlayout;

public class PhotoEditorMenuBinding extends SquareOptionsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps IDs of views without binding expressions to array slots 3 through 11; slots 0 to 2 are
     * filled by mapBindings from binding tags instead.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tv_photo_editor, 3);
        sViewsWithIds.put(R.id.cl_dark_room, 4);
        sViewsWithIds.put(R.id.img_bg_dark_room, 5);
        sViewsWithIds.put(R.id.img_dark_room, 6);
        sViewsWithIds.put(R.id.tv_lantaNia, 7);
        sViewsWithIds.put(R.id.cl_portrait, 8);
        sViewsWithIds.put(R.id.img_bg_portrait, 9);
        sViewsWithIds.put(R.id.img_portrait, 10);
        sViewsWithIds.put(R.id.tv_portrait, 11);
    }
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Bit 0x2 marks a full rebind; starting at -1 sets every bit, and the constructor replaces it
     * through invalidateAll.
     */
    private long dirtyFlags = -1;

    public PhotoEditorMenuBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private PhotoEditorMenuBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (SquareConstraintlayout) bindings[4]
                , (SquareConstraintlayout) bindings[8]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[1]
                , (android.widget.ImageView) bindings[5]
                , (android.widget.ImageView) bindings[9]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.ImageView) bindings[10]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[11]
        );
        this.labelTop.setTag(null);
        this.labelBottom.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Tags are cleared after mapping so the layout's binding tags do not stay on the views.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Forces the first executeBindings to apply visibility even though nothing has changed
        // yet.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x2 falls inside the 0x3 mask that executeBindings tests, so the next pass
            // recomputes the label visibility.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Non-zero means an invalidation has not been applied yet; executeBindings resets it
            // to 0.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock keeps a concurrent invalidateAll from being lost:
        // its bit lands after the reset and triggers another pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String valueGet = mText;
        int valueViewVISIBLEViewGONE = 0;
        boolean valueEquals = false;

        if ((dirtyFlags & 0x3L) != 0) {


            if (valueGet != null) {
                // Null mText leaves valueEquals false, so the labels become GONE; for example,
                // "EN" gives true and VISIBLE, while "fr" gives GONE.
                valueEquals = valueGet.equalsIgnoreCase("en");
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (valueEquals) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }


            // Both labels are shown only for English.
            valueViewVISIBLEViewGONE = (valueEquals) ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.labelTop.setVisibility(valueViewVISIBLEViewGONE);
            this.labelBottom.setVisibility(valueViewVISIBLEViewGONE);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable IDs are accepted, so every call reports the variable as unhandled.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
