/*
 * Concrete data binding for the photo album screen, which toggles four views from one enabled
 * flag. The constructor maps nine views from the root, passes them to the GalleryFragmentBinding
 * constructor, then invalidates so that a first bind is pending. setEnabled, or setVariable with
 * id 13, marks bit 0x1 dirty and requests a rebind. executeBindings later takes and clears the
 * flags under the lock, and if bit 0x1 or 0x2 is set it shows one pair of views and hides the
 * other.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;

public class PhotoAlbumBinding extends GalleryFragmentBinding  {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        // Views that have ids but no binding expression take slots 5 to 8 of the nine-slot
        // bindings array; slots 0 to 4 hold the root and the four views whose tags are cleared in
        // the constructor.
        viewsWithIds.put(R.id.albumList, 5);
        viewsWithIds.put(R.id.photosListLager, 6);
        viewsWithIds.put(R.id.no_permission_layout, 7);
        viewsWithIds.put(R.id.topBar, 8);
    }
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;
    /**
     * Starts with every bit set, so hasPendingBindings reports true before the first
     * executeBindings.
     */
    private long dirtyFlags = -1L;

    @Override
    public void setEnabled(Boolean en) {
        this.mEnabled = en;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs; 0x2 still falls inside the 0x3 mask, so the next
            // executeBindings recomputes everything.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlagsLocal = 0;
        synchronized (this) {
            // Copies and clears the flags under the lock, so a setEnabled that races with this
            // pass sets its bit for the next pass instead of losing it.
            dirtyFlagsLocal = dirtyFlags;
            dirtyFlags = 0;
        }
        int visibleWhenDisabled = 0;
        int visibleWhenEnabled = 0;
        Boolean enabled = this.mEnabled;
        // Are any expressions dirty
        if ((dirtyFlagsLocal & 0x3L) != 0) {
            // safeUnbox turns a null Boolean into false, so a null flag is treated as disabled.
            boolean isEnabled = androidx.databinding.ViewDataBinding.safeUnbox(enabled);
            // records which branch of the visibility expressions was taken
            if (isEnabled) {
                dirtyFlagsLocal |= 0x8L | 0x20L;
            } else {
                dirtyFlagsLocal |= 0x4L | 0x10L;
            }
            visibleWhenEnabled = isEnabled ? View.VISIBLE : View.GONE;
            visibleWhenDisabled = isEnabled ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlagsLocal & 0x3L) != 0) {
            // Example: with enabled true, rightIcon and leftTitle are shown and leftIcon and
            // rightTitle are hidden; false or null does the reverse.
            this.leftIcon.setVisibility(visibleWhenDisabled);
            this.rightIcon.setVisibility(visibleWhenEnabled);
            this.leftTitle.setVisibility(visibleWhenEnabled);
            this.rightTitle.setVisibility(visibleWhenDisabled);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }
    public PhotoAlbumBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, includes, viewsWithIds));
    }

    private PhotoAlbumBinding(androidx.databinding.DataBindingComponent bindingComponent
            , View root, Object[] bindings) {
            super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.LinearLayout) bindings[7]
            , (androidx.viewpager.widget.ViewPager) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            );
        // These views were already located by mapBindings, so their tags are cleared here.
        this.leftIcon.setTag(null);
        this.rightIcon.setTag(null);
        this.leftTitle.setTag(null);
        this.rightTitle.setTag(null);
        this.rootView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (13 == variableId) {
            setEnabled((Boolean) variable);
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
