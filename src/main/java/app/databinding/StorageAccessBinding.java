/*
 * Drives a storage-access screen from four variables: an asset that handles clicks, and three
 * Boolean flags that set the project list, subtitle and info visibility and the progress bar's
 * drawable. Each setter stores its value, sets its own dirty bit (0x1 asset, 0x2 checkVisible, 0x4
 * selected, 0x8 premium), notifies its property id and requests a rebind. executeBindings then
 * takes and clears the flags under the lock and updates only the views whose masks overlap them.
 * Bit 0x10, set by invalidateAll, overlaps every mask, so that pass refreshes all views and
 * attaches the two click listeners, which route through onIndexClick.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;

import app.ui.click.IndexedClickListener;
import ralnonix.CloudFoldersFragment;

public class StorageAccessBinding extends SyncProjectFragmentBinding implements IndexedClickListener.IndexClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final android.view.View.OnClickListener mCallback1;
    @NonNull
    private final android.view.View.OnClickListener mCallback2;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    static {
        // These ids fill indices 7 to 10 of the bindings array; mapBindings locates indices 1 to 6
        // from the layout's binding tags, and index 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imgErrorIcon, 7);
        sViewsWithIds.put(R.id.enable_lib_access, 8);
        sViewsWithIds.put(R.id.require_storage_access, 9);
        sViewsWithIds.put(R.id.usedText, 10);
        sIncludes = null;
    }

    public void invalidateAll() {
        synchronized (this) {
            // This replaces the flags rather than ORing into them: 0x10 alone overlaps every
            // executeBindings mask (0x12, 0x18, 0x1c and 0x10), so the next pass recomputes every
            // view from the current variable values.
            mDirtyFlags = 16L;
        }
        requestRebind();
    }

    public StorageAccessBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // 11 sizes the array for the root plus ten views, matching the highest index, 10, used
        // below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private StorageAccessBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // Each cast takes a fixed slot of the bindings array; a slot holding a view of another
        // type throws ClassCastException here.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.cardview.widget.CardView) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (android.widget.ProgressBar) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            );
        // This resets the tag on each view located through binding tags (slots 0 to 6); the
        // id-located views in slots 7 to 10 are left untouched.
        this.cardView.setTag(null);
        this.projectList.setTag(null);
        this.subtitleText.setTag(null);
        this.statusText.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.infoLayout.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        // The source IDs run opposite to the field names. mCallback1 carries 2 (openManageSpace,
        // on the quota card) and mCallback2 carries 1 (onClick, on the login_now word).
        this.mCallback1 = new IndexedClickListener(this, 2);
        this.mCallback2 = new IndexedClickListener(this, 1);
        // This runs last, so the first executeBindings pass sees both callbacks already built; by
        // this point the field initializer's all-ones value has run and is now replaced by 0x10.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the setup bit left by invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAsset(@Nullable CloudFoldersFragment Asset) {
        // Bit 0x1 is in none of the executeBindings masks. The click callbacks read this.asset when a
        // click happens, so a new asset takes effect without any view update.
        this.asset = Asset;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void setSelected(@Nullable java.lang.Boolean Selected) {
        this.selected = Selected;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    public void setPremium(@Nullable java.lang.Boolean Premium) {
        this.premium = Premium;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    public void setCheckVisible(@Nullable java.lang.Boolean CheckVisible) {
        this.checkVisible = CheckVisible;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each flag is read into a local once, and safeUnbox turns a null Boolean into false, so
        // an unset flag behaves as false throughout the pass.
        java.lang.Boolean checkVisible = this.checkVisible;
        java.lang.Boolean selected = this.selected;
        java.lang.Boolean premium = this.premium;
        android.graphics.drawable.Drawable usedSizeDrawable = null;
        boolean selectedUnboxed = false;
        boolean premiumUnboxed = false;
        int premiumVisibility = 0;
        int premiumHiddenVisibility = 0;
        int selectedAndPremiumVisibility = 0;

        // Mask 0x12 combines checkVisible's bit with the setup bit, so the drawable is reloaded
        // only when that flag changed or everything is refreshed.
        if ((dirtyFlags & 0x12L) != 0) {

                    // read checkVisible ? overused progress drawable : normal progress drawable
            boolean checkVisibleUnboxed = ViewDataBinding.safeUnbox(checkVisible);
            if((dirtyFlags & 0x12L) != 0) {
                if(checkVisibleUnboxed) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            usedSizeDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(progressBar.getContext(), checkVisibleUnboxed ? R.drawable.rounded_bg_progressbar_overused : R.drawable.rounded_bg_progressbar);
        }
        // Mask 0x1c covers selected, premium and the setup bit, because the project list's
        // visibility depends on both flags together.
        if ((dirtyFlags & 0x1cL) != 0) {

                    // read selected
            selectedUnboxed = ViewDataBinding.safeUnbox(selected);
            if((dirtyFlags & 0x1cL) != 0) {
                if(selectedUnboxed) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
        }
        // Mask 0x18 covers premium and the setup bit; the subtitle and info layout get opposite
        // visibilities, so premium true gives subtitle VISIBLE and info GONE, and false or null
        // gives the reverse.
        if ((dirtyFlags & 0x18L) != 0) {

                    // read premium
            premiumUnboxed = ViewDataBinding.safeUnbox(premium);
            if((dirtyFlags & 0x18L) != 0) {
                if(premiumUnboxed) {
                        dirtyFlags |= 0x1000L | 0x4000L;
                }
                else {
                        dirtyFlags |= 0x800L | 0x2000L;
                }
            }

                    // read premium ? View.VISIBLE : View.GONE
            premiumVisibility = premiumUnboxed ? View.VISIBLE : View.GONE;

                    // read premium ? View.GONE : View.VISIBLE
            premiumHiddenVisibility = premiumUnboxed ? View.GONE : View.VISIBLE;
        }
        // Bit 0x400 is set above only when selected is true. If only setSelected ran (dirty 0x4),
        // the 0x18 block was skipped and premiumUnboxed would still be false, so premium is read
        // here to make the combined test below correct. In that case the inner 0x18 check is false
        // and adds nothing.
        if ((dirtyFlags & 0x400L) != 0) {

                    // premium is needed when selected is true
            premiumUnboxed = ViewDataBinding.safeUnbox(premium);
            if((dirtyFlags & 0x18L) != 0) {
                if(premiumUnboxed) {
                        dirtyFlags |= 0x1000L | 0x4000L;
                }
                else {
                        dirtyFlags |= 0x800L | 0x2000L;
                }
            }
        }
        // Example: selected true with premium null gives false, so the list is GONE; only both
        // true gives VISIBLE.
        if ((dirtyFlags & 0x1cL) != 0) {

                    // read selected ? premium : false
            boolean selectedAndPremium = selectedUnboxed ? premiumUnboxed : false;
            if((dirtyFlags & 0x1cL) != 0) {
                if(selectedAndPremium) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }

                    // read (selected ? premium : false) ? View.VISIBLE : View.GONE
            selectedAndPremiumVisibility = selectedAndPremium ? View.VISIBLE : View.GONE;
        }

        // Trace for setSelected(true) alone with premium already true: dirty 0x4 skips the
        // drawable, listener and subtitle updates, reads premium through the 0x400 block, and sets
        // the list VISIBLE.
        if ((dirtyFlags & 0x1cL) != 0) {
            this.projectList.setVisibility(selectedAndPremiumVisibility);
        }
        // Listeners are attached only on the setup pass, after construction or invalidateAll.
        if ((dirtyFlags & 0x10L) != 0) {
            this.cardView.setOnClickListener(mCallback1);
            this.statusText.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            this.subtitleText.setVisibility(premiumVisibility);
            this.infoLayout.setVisibility(premiumHiddenVisibility);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            this.progressBar.setProgressDrawable(usedSizeDrawable);
        }
    }
    // callback impls
    @Override
    public final void onIndexClick(int sourceId , android.view.View callbackArg_0) {
            // sourceId is the number given to each IndexedClickListener in the constructor; both
            // cases read the current asset at click time and ignore the click while it is null.
            switch(sourceId) {
                case 1:
                {
                    CloudFoldersFragment asset = this.asset;
                    final boolean assetJavaLangObjectNull = (asset) != (null);
                    if (assetJavaLangObjectNull) {
                        asset.onClick(callbackArg_0);
                    }
                    break;
                }
                case 2:
                {
                    CloudFoldersFragment asset = this.asset;
                    final boolean assetJavaLangObjectNull = (asset) != (null);
                    if (assetJavaLangObjectNull) {
                        asset.openManageSpace();
                    }
                    break;
                }
            }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // These ids match the ones each setter passes to notifyPropertyChanged; an unknown id
        // returns false, and a value of the wrong type throws ClassCastException from the cast.
        if (12 == variableId) {
            setAsset((CloudFoldersFragment) variable);
        } else if (19 == variableId) {
            setSelected((java.lang.Boolean) variable);
        } else if (24 == variableId) {
            setPremium((java.lang.Boolean) variable);
        } else if (30 == variableId) {
            setCheckVisible((java.lang.Boolean) variable);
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
