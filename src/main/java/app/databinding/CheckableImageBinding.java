/*
 * Binds a collection item row: a thumbnail loaded from the item's image URL, a check-box badge
 * whose drawable follows a boolean, a badge visibility driven by a premium flag, and a right-hand
 * container whose visibility follows the selected field. Each setter stores its value, sets one
 * bit in dirtyFlags and requests a rebind. executeBindings later copies and clears those bits and
 * touches only the views whose bits were set. Bit 0x1 is premium, 0x2 the selected field, 0x4 the
 * collection, 0x8 the value passed to setSelected, and 0x10 a full rebind that every test in
 * executeBindings includes.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.TemplateStoreCollectionFragment;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import app.collection.CollectionItem;

public class CheckableImageBinding extends ItemCollectionBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    private static final SparseIntArray VIEWS_WITH_IDS = null;
    /**
     * Starts with every bit set, so hasPendingBindings reports work before the constructor's
     * invalidateAll replaces the value with 0x10.
     */
    private long dirtyFlags = -1;
    private final LinearLayout containerLeft;
    private final LinearLayout containerRight;

    public CheckableImageBinding(DataBindingComponent bindingComponent, View view) {
        // mapBindings fills a four-slot array that the private constructor reads by index: 1 is
        // the thumbnail, 2 the badge, and 0 and 3 the two containers.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, INCLUDES, VIEWS_WITH_IDS));
    }

    private CheckableImageBinding(
            DataBindingComponent bindingComponent,
            View view,
            Object[] bindings) {
        super(bindingComponent, view, 0, (DynamicHeightImageView) bindings[1], (AppCompatImageView) bindings[2]);
        // Each view's tag is cleared after lookup, which removes the binding markers that
        // mapBindings matched on.
        this.thumbnail.setTag(null);
        this.containerLeft = (LinearLayout) bindings[0];
        this.containerLeft.setTag(null);
        this.containerRight = (LinearLayout) bindings[3];
        this.containerRight.setTag(null);
        this.badgeIcon.setTag(null);
        setRootTag(view);
        // Must run last: it sets the full-rebind bit, so the first pass fills every view from
        // whatever the fields hold by then.
        invalidateAll();
    }

    @Override
    public void setCollection(CollectionItem collection) {
        // The field is written before its bit is set; notifyPropertyChanged then uses id 2, the
        // same id that setVariable routes to this setter.
        this.collection = collection;
        synchronized (this) {
            this.dirtyFlags |= 4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setSelected(Boolean selected) {
        // The value goes into downloaded, which executeBindings reads for the check-box drawable
        // under bit 0x8; the selected field, read under bit 0x2, is not written here.
        this.downloaded = selected;
        synchronized (this) {
            this.dirtyFlags |= 8L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    @Override
    public void setPremium(Boolean premium) {
        this.premium = premium;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x10 on its own already matches every mask tested
            // in executeBindings.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        Boolean premium;
        Boolean containerVisible;
        CollectionItem collection;
        String url = null;

        int containerVisibility = 0;
        int cardVisibility = 0;
        Drawable checkBox = null;
        Boolean selected;
        // The flags are copied and zeroed under the lock, so a setter that runs during the pass
        // leaves its bit set for the next pass instead of losing it.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        premium = this.premium;
        containerVisible = this.selected;
        collection = this.collection;
        selected = downloaded;

        // Example: after setPremium(TRUE) the flags are 0x1, and 0x1 & 0x11 is nonzero, so
        // safeUnbox yields true and the badge gets visibility 0 while the other masks skip. A null
        // premium unboxes to false and gives 8, which is gone.
        if ((dirtyFlags & 0x11) != 0) {
            boolean isPremium = ViewDataBinding.safeUnbox(premium);
            if ((dirtyFlags & 0x11) != 0)
                if (isPremium)
                    dirtyFlags |= 1024;
                else
                    dirtyFlags |= 512;

            if (isPremium)
                containerVisibility = 0;
            else
                containerVisibility = 8;
        }
        if ((dirtyFlags & 0x12) != 0) {
            boolean isVisible = ViewDataBinding.safeUnbox(containerVisible);
            if ((dirtyFlags & 0x12) != 0)
                if (isVisible)
                    dirtyFlags |= 64;
                else
                    dirtyFlags |= 32;

            cardVisibility = isVisible ? 0 : 8;
        }
        // When there is no collection the URL stays null, and loadImage below is still called with
        // null.
        if ((dirtyFlags & 0x14) !=0 && collection != null) url = collection.getImageUrl();

        if ((dirtyFlags & 0x18) != 0) {
            boolean isSelected = ViewDataBinding.safeUnbox(selected);
            if ((dirtyFlags & 0x18) != 0)
                if (isSelected)
                    dirtyFlags |= 256;
                else
                    dirtyFlags |= 128;

            // A null value unboxes to false and selects the unchecked drawable.
            checkBox = AppCompatResources.getDrawable(badgeIcon.getContext(), isSelected ? R.drawable.ic_check_box_selected : R.drawable.ic_check_box_un_check);
        }

        if ((dirtyFlags & 0x14)!=0) TemplateStoreCollectionFragment.loadImage(thumbnail, url, url);

        if ((dirtyFlags & 0x12) != 0) containerRight.setVisibility(cardVisibility);

        if ((dirtyFlags & 0x18) != 0) ImageViewBindingAdapter.setImageDrawable(badgeIcon, checkBox);

        if ((dirtyFlags & 0x11) != 0) badgeIcon.setVisibility(containerVisibility);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the initial all-ones value.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Unknown ids return false, so the caller can tell the variable does not belong to this
        // layout. A value of the wrong type throws ClassCastException at the cast.
        boolean variableSet = true;
        if (2 == variableId) {
            setCollection((CollectionItem) variable);
        } else if (36 == variableId) {
            setSelected((Boolean) variable);
        } else if (45 == variableId) {
            setPremium((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass was given zero local observable fields, so there are no field changes to
        // react to.
        return false;
    }
}
