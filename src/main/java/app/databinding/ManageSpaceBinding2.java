/*
 * Pushes six bound variables onto a manage-space screen through data binding. Each setter stores
 * its value, sets a dirty bit under the object lock, notifies observers and requests a rebind.
 * executeBindings later takes and clears the bits and updates only the views whose bits are set.
 * The constructor looks views up once through mapBindings and ends with invalidateAll, which
 * forces the first full bind. Two IndexedClickListener instances, with indices 1 and 2, route
 * clicks back through onIndexClick to the fragment variable.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.ui.click.IndexedClickListener;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.databinding.Bindings;
import com.altarel.photo.filter.editor.fragments.ManageSpaceFragment;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

public class ManageSpaceBinding2 extends ManageSpaceFragmentBinding implements IndexedClickListener.IndexClickCallback {

    /**
     * There are no included layouts, so mapBindings only collects views found by their binding
     * tags and by the ids in sViewIds.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps four view ids to slots 11 to 14 of the array that mapBindings fills. The constructor
     * casts slot 11 to Toolbar and slots 12 to 14 to AppCompatTextView for the superclass.
     */
    private static final SparseIntArray sViewIds = new SparseIntArray();

    static {
        sViewIds.put(R.id.toolbar, 11);
        sViewIds.put(R.id.enable_lib_access, 12);
        sViewIds.put(R.id.require_storage_access, 13);
        sViewIds.put(R.id.usedText, 14);
    }

    /**
     * Dirty bits: 0x1 gates the loading field, 0x2 fragment, 0x4 busy, 0x8 itemCount, 0x10
     * usedSpace, 0x20 empty, and 0x40 forces a full rebind. The starting value of -1 is replaced
     * by 0x40 when the constructor calls invalidateAll. Reads and writes of these bits happen
     * under the object lock.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    private final AppCompatButton mboundView10;
    @NonNull
    private final AppCompatImageView mboundView6;
    @NonNull
    private final AppCompatTextView mboundView8;
    /**
     * Click listeners built in the constructor. Each forwards to onIndexClick with its own index:
     * 2 for this one and 1 for mCallback8.
     */
    private final View.OnClickListener mCallback9;
    private final View.OnClickListener mCallback8;
    @NonNull
    private final AppCompatTextView mboundView9;

    public ManageSpaceBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 15-slot array with the views it finds; the private constructor then
        // reads that array by slot number.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewIds));
    }

    private ManageSpaceBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppCompatTextView) bindings[5]
                , (AppCompatTextView) bindings[12]
                , (LinearLayout) bindings[2]
                , (SwipeRefreshRecyclerView) bindings[1]
                , (AppCompatTextView) bindings[13]
                , (CardView) bindings[7]
                , (CardView) bindings[3]
                , (ProgressBar) bindings[4]
                , (Toolbar) bindings[11]
                , (AppCompatTextView) bindings[14]
        );
        // Clears the binding tags that mapBindings used to locate each view; the root's tag is
        // then handled by setRootTag.
        this.enableLibAccess.setTag(null);
        this.manageSpaceContent.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (AppCompatButton) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView6 = (AppCompatImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView8 = (AppCompatTextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (AppCompatTextView) bindings[9];
        this.mboundView9.setTag(null);
        this.recyclerView.setTag(null);
        this.usedCard.setTag(null);
        this.usedSpace2.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        // listeners
        this.mCallback9 = new IndexedClickListener(this, 2);
        this.mCallback8 = new IndexedClickListener(this, 1);
        // Must come last. It sets the full-rebind bit, so the first executeBindings attaches both
        // listeners and applies every visibility.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment, not OR. Any pending bits are replaced by 0x40, and every mask in
            // executeBindings includes 0x40, so all views are rewritten anyway.
            mDirtyFlags = 0x40L;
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

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Unknown ids leave variableSet false. Each known id casts the value, so a value of the
        // wrong type throws ClassCastException.
        if (10 == variableId) {
            setUsedSpace((Long) variable);
        } else if (12 == variableId) {
            setFragment((ManageSpaceFragment) variable);
        } else if (30 == variableId) {
            setEmpty((Boolean) variable);
        } else if (34 == variableId) {
            setLoading((Boolean) variable);
        } else if (37 == variableId) {
            setItemCount((Integer) variable);
        } else if (43 == variableId) {
            setBusy((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setUsedSpace(@Nullable Long UsedSpace) {
        this.usedSpace = UsedSpace;
        synchronized (this) {
            // Every setter follows the same order: store the value, OR in its bit under the lock,
            // notify observers with its id, then request a rebind that later runs executeBindings.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setFragment(@Nullable ManageSpaceFragment Fragment) {
        this.fragment = Fragment;
        synchronized (this) {
            // No mask in executeBindings reads bit 0x2. The fragment is read only when a click
            // arrives in onIndexClick.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void setEmpty(@Nullable Boolean Empty) {
        this.busy = Empty;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public void setLoading(@Nullable Boolean Loading) {
        this.empty = Loading;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    public void setItemCount(@Nullable Integer ItemCount) {
        this.itemCount = ItemCount;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    public void setBusy(@Nullable Boolean Busy) {
        this.loading = Busy;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(43);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock. A setter running during this pass then sets fresh
            // bits for the next pass instead of having them lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Boolean loading = this.loading;
        Boolean busy = this.busy;
        Integer itemCount = this.itemCount;
        Long usedSpace = this.usedSpace;
        Boolean empty = this.empty;
        // Mask 0x41 covers the loading field and a full rebind. safeUnbox turns null into false,
        // so a null value gives manageSpaceContent GONE and recyclerView VISIBLE.
        long loadingFlags = dirtyFlags & 0x41L;
        int emptyVisibility = 0;
        int contentVisibility;
        int listVisibility;
        if (loadingFlags != 0) {
            boolean loadingValue = ViewDataBinding.safeUnbox(loading);
            if (loadingFlags != 0) {
                if (loadingValue) {
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x800L;
                }
            }
            // Example: loading true gives contentVisibility VISIBLE (0) and listVisibility GONE
            // (8).
            contentVisibility = loadingValue ? View.VISIBLE : View.GONE;
            listVisibility = loadingValue ? View.GONE : View.VISIBLE;
        } else {
            listVisibility = 0;
            contentVisibility = 0;
        }
        long busyFlags = dirtyFlags & 0x44L;
        String usedSpaceText = null;
        Drawable progressDrawable;
        if (busyFlags != 0) {
            boolean busyValue = ViewDataBinding.safeUnbox(busy);
            if (busyFlags != 0) {
                if (busyValue) {
                    dirtyFlags |= 0x10000L;
                } else {
                    dirtyFlags |= 0x8000L;
                }
            }
            // busy true picks the overused progress background; false or null picks the normal
            // rounded one.
            progressDrawable = busyValue
                    ? AppCompatResources.getDrawable(progressBar.getContext(), R.drawable.rounded_bg_progressbar_overused)
                    : AppCompatResources.getDrawable(progressBar.getContext(), R.drawable.rounded_bg_progressbar);
        } else {
            progressDrawable = null;
        }
        long itemCountFlags = dirtyFlags & 0x48L;
        String mediaSelectedText;
        int selectedVisibility;
        int noSelectionVisibility;
        if (itemCountFlags != 0) {
            // A null itemCount unboxes to 0, which counts as no items.
            int itemCountValue = ViewDataBinding.safeUnbox(itemCount);
            mediaSelectedText = mboundView8.getResources().getString(R.string.media_selected, itemCount);
            boolean hasItems = itemCountValue > 0;
            if (itemCountFlags != 0) {
                if (hasItems) {
                    dirtyFlags |= 0x4000L;
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x2000L;
                    dirtyFlags |= 0x20000L;
                }
            }
            // Example: itemCount 3 makes hasItems true, so usedCard is VISIBLE and usedSpace2 is
            // GONE. A value of 0 or null gives the reverse.
            selectedVisibility = hasItems ? View.VISIBLE : View.GONE;
            noSelectionVisibility = hasItems ? View.GONE : View.VISIBLE;
        } else {
            noSelectionVisibility = 0;
            selectedVisibility = 0;
            mediaSelectedText = null;
        }
        // usedSpace is unboxed (null becomes 0), formatted by Bindings.formatFileSize, then placed
        // into the file_size string.
        if ((dirtyFlags & 0x50L) != 0) {
            String formattedSize = Bindings.formatFileSize(ViewDataBinding.safeUnbox(usedSpace));
            usedSpaceText = mboundView9.getResources().getString(R.string.file_size, formattedSize);
        }
        long emptyFlags = dirtyFlags & 0x60L;
        if (emptyFlags != 0) {
            boolean emptyValue = ViewDataBinding.safeUnbox(empty);
            if (emptyFlags != 0) {
                if (emptyValue) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
            // Inverted: empty true hides enableLibAccess and mboundView6, while false or null
            // shows them.
            emptyVisibility = emptyValue ? View.GONE : View.VISIBLE;
        }
        // Listeners are attached only on a full rebind, because 0x40 is the only bit that selects
        // them.
        if ((dirtyFlags & 0x40L) != 0) {
            enableLibAccess.setOnClickListener(mCallback8);
            mboundView10.setOnClickListener(mCallback9);
        }
        // Each block below repeats the mask its value was computed under, so no view receives a
        // default that was never computed.
        if ((dirtyFlags & 0x60L) != 0) {
            enableLibAccess.setVisibility(emptyVisibility);
            mboundView6.setVisibility(emptyVisibility);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            manageSpaceContent.setVisibility(contentVisibility);
            recyclerView.setVisibility(listVisibility);
        }
        if ((dirtyFlags & 0x48L) != 0) {
            TextViewBindingAdapter.setText(mboundView8, mediaSelectedText);
            usedCard.setVisibility(selectedVisibility);
            usedSpace2.setVisibility(noSelectionVisibility);
        }
        if ((dirtyFlags & 0x50L) != 0) {
            TextViewBindingAdapter.setText(mboundView9, usedSpaceText);
        }
        if ((dirtyFlags & 0x44L) != 0) {
            progressBar.setProgressDrawable(progressDrawable);
        }
    }

    @Override
    public final void onIndexClick(int sourceId, View viewObject) {
        boolean fragmentJavaLangObjectNull = false;
        ManageSpaceFragment fragment = this.fragment;


        fragmentJavaLangObjectNull = (fragment) != (null);
        switch (sourceId) {
            case 2: {
                if (fragmentJavaLangObjectNull) {


                    fragment.showDeleteDialog();
                }
                break;
            }
            case 1: {
                if (fragmentJavaLangObjectNull) {


                    fragment.onClick((((viewObject))));
                }
                break;
            }
        }
    }
}
