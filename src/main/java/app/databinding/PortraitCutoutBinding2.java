/*
 * Data binding for the portrait cutout screen: it holds the hosting activity and a face-detected
 * flag, hides imgExtra when a face is detected, and wires five image buttons to numbered click
 * listeners. Setters set bits in mDirtyFlags and request a rebind. executeBindings takes and
 * clears those bits under the lock and updates only what the set bits cover. Clicks return through
 * onIndexClick, which reads the activity at click time and calls either its onClick or its
 * initPreview.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;

public class PortraitCutoutBinding2 extends PortraitCutoutBinding implements app.ui.click.IndexedClickListener.IndexClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps thirteen views with no binding expression to slots 6 to 18 of the array that
     * mapBindings fills. Slots 0 to 5 hold the root and the five image buttons bound directly.
     */
    private static final SparseIntArray sViewsWithIds;
    private final android.view.View.OnClickListener mCallback7;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Starts with every bit set, and invalidateAll in the constructor narrows it to the
     * all-bindings bit 0x4.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolBar, 6);
        sViewsWithIds.put(R.id.dividerView, 7);
        sViewsWithIds.put(R.id.btnCompare, 8);
        sViewsWithIds.put(R.id.optionLayout, 9);
        sViewsWithIds.put(R.id.uiControlTools, 10);
        sViewsWithIds.put(R.id.mainUILayout, 11);
        sViewsWithIds.put(R.id.gpuimage, 12);
        sViewsWithIds.put(R.id.overlap_frame, 13);
        sViewsWithIds.put(R.id.seekbarContainer, 14);
        sViewsWithIds.put(R.id.seekbarTitle, 15);
        sViewsWithIds.put(R.id.seekBar, 16);
        sViewsWithIds.put(R.id.compare_identifier, 17);
        sViewsWithIds.put(R.id.brushProgress, 18);
    }

    public PortraitCutoutBinding2(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nineteen slots: the root and the five buttons in 0 to 5, plus the thirteen IDs from
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }

    private PortraitCutoutBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.altarel.photo.filter.editor.view.BrushRadiusProgressView) bindings[18]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.ImageView) bindings[8]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
                , (android.widget.ImageView) bindings[4]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
                , (android.view.View) bindings[17]
                , (android.view.View) bindings[7]
                , (jp.co.cyberagent.android.gpuimage.GPUImageView) bindings[12]
                , (android.widget.RelativeLayout) bindings[11]
                , (android.widget.LinearLayout) bindings[9]
                , (android.widget.LinearLayout) bindings[13]
                , (androidx.appcompat.widget.AppCompatSeekBar) bindings[16]
                , (android.widget.LinearLayout) bindings[14]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
                , (com.altarel.photo.filter.editor.view.customviews.UiControlTools) bindings[10]
        );
        // Clears the tags that marked these views for mapBindings.
        this.imgBottom.setTag(null);
        this.imgLeft.setTag(null);
        this.imgExtra.setTag(null);
        this.imgCenter.setTag(null);
        this.imgTop.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new app.ui.click.IndexedClickListener(this, 5);
        mCallback5 = new app.ui.click.IndexedClickListener(this, 3);
        mCallback3 = new app.ui.click.IndexedClickListener(this, 1);
        mCallback4 = new app.ui.click.IndexedClickListener(this, 4);
        mCallback2 = new app.ui.click.IndexedClickListener(this, 2);
        // Leaves only the all-bindings bit, so the first executeBindings attaches every listener
        // and sets the visibility of imgExtra.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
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
    public void setActivity(@Nullable com.altarel.photo.filter.editor.portrait.PortraitCutoutActivity Activity) {
        // Needs no rebind of views: onIndexClick reads this.activity when the click happens, so the
        // listeners already attached see the new activity.
        this.activity = Activity;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setIsFaceDetected(@Nullable java.lang.Boolean IsFaceDetected) {
        // The face flag is stored in the inherited field named variable, which executeBindings
        // reads back.
        this.variable = IsFaceDetected;
        synchronized (this) {
            // Bit 0x1 plus the all-bindings bit make up mask 0x5, the only mask that recomputes
            // the visibility of imgExtra.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean isFaceDetected = this.variable;
        int isFaceDetectedViewGONEViewVISIBLE = 0;

        // safeUnbox makes a null flag count as false, so imgExtra stays visible until a face is
        // reported. For example, setIsFaceDetected(true) leaves the flags at 0x1, which passes
        // this mask and sets GONE, while the listener branch below is skipped.
        if ((dirtyFlags & 0x5L) != 0) {

            // read isFaceDetected ? View.GONE : View.VISIBLE
            isFaceDetectedViewGONEViewVISIBLE = ViewDataBinding.safeUnbox(isFaceDetected) ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        if ((dirtyFlags & 0x5L) != 0) {

            this.imgExtra.setVisibility(isFaceDetectedViewGONEViewVISIBLE);
        }
        // Listener indices: imgTop 4, imgBottom 2, imgLeft 1, imgCenter 3, imgExtra 5. They are
        // attached only on a full rebind because the listener objects never change.
        if ((dirtyFlags & 0x4L) != 0) {

            this.imgBottom.setOnClickListener(mCallback2);
            this.imgLeft.setOnClickListener(mCallback3);
            this.imgExtra.setOnClickListener(mCallback7);
            this.imgCenter.setOnClickListener(mCallback5);
            this.imgTop.setOnClickListener(mCallback4);
        }
    }

    @Override
    public final void onIndexClick(int id, android.view.View callbackArg) {

        boolean boolean1 = false;

        // Indices 1 to 4 all pass the clicked view to the activity's onClick, which must tell the
        // buttons apart by that view. A null activity turns any click into a no-op.
        switch (id) {
            case 1: {
                boolean1 = this.activity != null;
                if (boolean1) {
                    this.activity.onClick(callbackArg);
                }
                break;
            }
            case 2: {
                boolean1 = this.activity != null;
                if (boolean1) {
                    this.activity.onClick(callbackArg);
                }
                break;
            }
            case 3: {
                boolean1 = this.activity != null;
                if (boolean1) {
                    this.activity.onClick(callbackArg);
                }
                break;
            }
            case 4: {
                boolean1 = this.activity != null;
                if (boolean1) {
                    this.activity.onClick(callbackArg);
                }
                break;
            }
            case 5: {
                // the imgExtra click toggles the mask preview
                boolean1 = this.activity != null;
                if (boolean1) {
                    this.activity.initPreview();
                }
                break;
            }
        }
    }

    /* flag mapping
        flag 0 (0x1L): isFaceDetected
        flag 1 (0x2L): activity
        flag 2 (0x4L): all bindings
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable ID 1 sets the activity and 17 sets the face flag, matching the IDs each setter
        // notifies. Any other ID returns false.
        if (1 == variableId) {
            setActivity((com.altarel.photo.filter.editor.portrait.PortraitCutoutActivity) variable);
        } else if (17 == variableId) {
            setIsFaceDetected((java.lang.Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are observed, so a field change never triggers a rebind.
        return false;
    }
}
