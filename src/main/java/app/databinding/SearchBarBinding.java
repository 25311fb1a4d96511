/*
 * Data binding for a layout with a search bar that shows or hides four views from one Boolean
 * variable, isLoading. setLoading stores the value, sets bit 1 in mDirtyFlags and requests a
 * rebind. executeBindings later takes and clears the flags under the object's lock and applies
 * visibilities only when bit 1 or the full-refresh bit 2 is set. The view fields live in the
 * SearchPhotoFragmentBinding superclass and are filled from the array that mapBindings builds.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;

public class SearchBarBinding extends SearchPhotoFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to fixed slots 7 to 19 of the bindings array; views not listed here take slots
     * 0 to 6 from the layout's binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ConstraintLayout root;
    /**
     * Bit 1 marks a changed isLoading and bit 2 a full rebind; every read and write happens inside
     * synchronized(this).
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_search_bar, 7);
        sViewsWithIds.put(R.id.searchLayout, 8);
        sViewsWithIds.put(R.id.searchImage, 9);
        sViewsWithIds.put(R.id.searchView, 10);
        sViewsWithIds.put(R.id.crossButton, 11);
        sViewsWithIds.put(R.id.cl_select_photo_video, 12);
        sViewsWithIds.put(R.id.img_photo_video, 13);
        sViewsWithIds.put(R.id.img_drop_up_down, 14);
        sViewsWithIds.put(R.id.photosList, 15);
        sViewsWithIds.put(R.id.progressBar, 16);
        sViewsWithIds.put(R.id.noContentTextView, 17);
        sViewsWithIds.put(R.id.pixabayLogo, 18);
        sViewsWithIds.put(R.id.topBar, 19);
    }

    public SearchBarBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 is the array size: the root in slot 0, six tagged views in slots 1 to 6, and the
        // thirteen ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    private SearchBarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (AppCompatImageView) bindings[3], (AppCompatImageView) bindings[4], (AppCompatTextView) bindings[6], (AppCompatTextView) bindings[5], (ConstraintLayout) bindings[7], (ConstraintLayout) bindings[12], (ImageView) bindings[11], (LinearLayout) bindings[1], (ImageView) bindings[14], (ImageView) bindings[13], (TextView) bindings[17], (LinearLayout) bindings[2], (RecyclerView) bindings[15], (AppCompatImageView) bindings[18], (ProgressBar) bindings[16], (AppCompatImageView) bindings[9], (ConstraintLayout) bindings[8], (AppCompatEditText) bindings[10], (ConstraintLayout) bindings[19]);
        this.mDirtyFlags = -1L;
        this.backButton.setTag(null);
        this.clearButton.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.resultsLayout.setTag(null);
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.loadingLayout.setTag(null);
        // Clearing the tags above removes the markers mapBindings used; setRootTag then links the
        // root view to this binding.
        setRootTag(root);
        // Overwrites the -1 with 2, so the first executeBindings applies every visibility.
        invalidateAll();
    }

    @Override
    public void setLoading(@Nullable Boolean isLoading) {
        this.isLoading = isLoading;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment, not OR, so any pending bit 1 is folded into the full rebind.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Flags are cleared before any view is touched, so a setter called during this pass
            // sets its bit again and gets another pass.
            this.mDirtyFlags = 0L;
        }
        Boolean isLoading = this.isLoading;
        boolean loading;
        long loadingDirty = dirtyFlags & 3L;

        int shownWhenLoading = 0;
        int hiddenWhenLoading = 0;
        if (loadingDirty != 0) {
            // safeUnbox maps a null isLoading to false, so an unset value counts as not loading.
            loading = safeUnbox(isLoading);
            if (loadingDirty != 0) {
                if (loading) {
                    dirtyFlags |= 8L;
                    dirtyFlags |= 32L;
                } else {
                    dirtyFlags |= 4L;
                    dirtyFlags |= 16L;
                }
            }
            // 0 is View.VISIBLE and 8 is View.GONE. isLoading true shows clearButton and titleText
            // and hides backButton and subtitleText; false reverses all four.
            shownWhenLoading = loading ? 0 : 8;
            hiddenWhenLoading = loading ? 8 : 0;
        }
        if ((dirtyFlags & 3L) != 0L) {
            this.backButton.setVisibility(hiddenWhenLoading);
            this.clearButton.setVisibility(shownWhenLoading);
            this.titleText.setVisibility(shownWhenLoading);
            this.subtitleText.setVisibility(hiddenWhenLoading);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Any other id returns false to tell the caller this binding has no such variable; a
        // non-Boolean value for 13 throws ClassCastException.
        if (13 == variableId) {
            setLoading((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never trigger a rebind here.
        return false;
    }
}
