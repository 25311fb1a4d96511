/*
 * Binds the cutout-or-original screen's views to seven variables: six nullable Booleans and the
 * activity that receives clicks. Each setter stores its value, sets one bit in mDirtyFlags under
 * the object's lock and asks for a rebind. executeBindings later takes and clears those bits,
 * derives visibilities and a subtitle string, and writes only to the views whose input bits are
 * set. Bit 0x80 comes from invalidateAll; it forces every view update and attaches the four click
 * listeners. Clicks go through IndexedClickListener to onIndexClick, which dispatches on the
 * source id to whatever activity is set at that moment.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.altarel.photo.filter.editor.R;

import app.ui.click.IndexedClickListener;

public class CutoutOrOriginalBinding extends CutoutLeftBinding implements IndexedClickListener.IndexClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have ids but no expressions fill slots 11–19 of the bindings array. Slots 0–10 and 20 (the overlay content area)
     * are the expression-bound views found by their binding tags.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.gpuimage, 11);
        sViewsWithIds.put(R.id.overlap_frame, 12);
        sViewsWithIds.put(R.id.cl_actionBar, 13);
        sViewsWithIds.put(R.id.toast_message, 14);
        sViewsWithIds.put(R.id.seekbarTitle, 15);
        sViewsWithIds.put(R.id.seekBar, 16);
        sViewsWithIds.put(R.id.barrier, 17);
        sViewsWithIds.put(R.id.start, 18);
        sViewsWithIds.put(R.id.brushProgress, 19);
    }
    // click listeners, each forwarding its source id to onIndexClick
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback3;

    /**
     * Public entry point: mapBindings walks root once and fills the bindings array by binding tag
     * or by id, and the private constructor then unpacks that array.
     */
    public CutoutOrOriginalBinding(@androidx.annotation.NonNull DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // 21 is the total slot count, indexes 0 through 20.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private CutoutOrOriginalBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 as the local field count because no observable fields are tracked, then hands
        // the views to the superclass in the order its constructor declares; a cast throws
        // ClassCastException if the inflated layout holds a different view type in that slot.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[17]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (com.altarel.photo.filter.editor.view.BrushRadiusProgressView) bindings[19]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (com.altarel.photo.filter.editor.view.customviews.UiControlTools) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (jp.co.cyberagent.android.gpuimage.GPUImageView) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[20]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[12]
            , (androidx.appcompat.widget.AppCompatSeekBar) bindings[16]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            , (com.altarel.photo.filter.editor.view.SwipeableButton) bindings[18]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (androidx.appcompat.widget.Toolbar) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            );
        // Clears the binding tags that mapBindings used to find these expression-bound views;
        // setRootTag then links root back to this binding.
        this.closeIcon.setTag(null);
        this.bottomPanel.setTag(null);
        this.controlTools.setTag(null);
        this.leftPanel.setTag(null);
        this.previewImage.setTag(null);
        this.contentLayout.setTag(null);
        this.backButton.setTag(null);
        this.footerLayout.setTag(null);
        this.toolsLayout.setTag(null);
        this.toolbar.setTag(null);
        this.subtitleText.setTag(null);
        setRootTag(root);
        // Source ids pair with views in executeBindings: 3 is the preview image, 1 the back
        // button, 2 the footer, 4 the close icon; onIndexClick maps each id to one activity
        // method.
        this.mCallback1 = new IndexedClickListener(this, 3);
        this.mCallback2 = new IndexedClickListener(this, 1);
        this.mCallback4 = new IndexedClickListener(this, 4);
        this.mCallback3 = new IndexedClickListener(this, 2);
        // Marks everything dirty, so the first executeBindings applies every expression and
        // attaches the listeners.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock the setters write under, so a bit set on another thread is
        // seen.
        synchronized(this) {
                return mDirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than ORing them, because 0x80 alone satisfies every
                // mask executeBindings tests (0x81, 0x87, 0x90, 0xa0, 0xc0 and 0x80).
                mDirtyFlags = 128L;
        }
        requestRebind();
    }

    @Override
    public void setActivity(@androidx.annotation.Nullable com.altarel.photo.filter.editor.activities.CutoutOrOriginalActivity Activity) {
        // Bit 0x8 is in no mask executeBindings tests, so changing the activity updates no view.
        // Clicks read this.activity at click time instead.
        this.activity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        // The id passed here is the same variable id that setVariable routes to this setter; the
        // other setters follow the same pattern with their own ids.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setCutoutEnabled(@androidx.annotation.Nullable Boolean CutoutEnabled) {
        // cutoutEnabled reaches only the footer visibility, through mask 0x87.
        this.cutoutEnabled = CutoutEnabled;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setShowOriginal(@androidx.annotation.Nullable Boolean ShowOriginal) {
        // One showOriginal change updates five views at once, through mask 0x90.
        this.showOriginal = ShowOriginal;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setShowProgress(@androidx.annotation.Nullable Boolean ShowProgress) {
        // showProgress also feeds the footer visibility through mask 0x87.
        this.showProgress = ShowProgress;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    @Override
    public void setShowCutout(@androidx.annotation.Nullable Boolean ShowCutout) {
        // showCutout only selects the subtitle string, through mask 0xa0.
        this.showCutout = ShowCutout;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    @Override
    public void setShowSeekbar(@androidx.annotation.Nullable Boolean ShowSeekbar) {
        // showSeekbar drives both the back button (mask 0x81) and the footer (mask 0x87).
        this.showSeekbar = ShowSeekbar;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    @Override
    public void setShowTools(@androidx.annotation.Nullable Boolean ShowTools) {
        // showTools only controls the preview image visibility, through mask 0xc0.
        this.showTools = ShowTools;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        // Takes the pending bits and zeroes them in one locked step; a setter that runs after this
        // leaves its bit for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each variable is read into a local once, so one pass works from a single consistent set
        // of values.
        java.lang.Boolean showSeekbar = this.showSeekbar;
        java.lang.Boolean cutoutEnabled = this.cutoutEnabled;
        java.lang.Boolean showProgress = this.showProgress;
        java.lang.Boolean showOriginal = this.showOriginal;
        java.lang.Boolean showCutout = this.showCutout;
        java.lang.Boolean showTools = this.showTools;
        // The defaults of 0 equal View.VISIBLE, but each value is written to a view only under the
        // same mask test that computes it.
        int backButtonVisibility = 0;
        boolean notShowProgress = false;
        int originalHiddenVisibility = 0;
        int originalShownVisibility = 0;
        java.lang.String toggleText = null;
        int previewButtonVisibility = 0;
        boolean enabledAndIdle = false;
        boolean saveButtonShown = false;
        int saveButtonVisibility = 0;

        if ((dirtyFlags & 0x81L) != 0) {
            // safeUnbox turns null into false, so a null showSeekbar leaves the back button
            // VISIBLE.
            boolean showSeekbarValue = ViewDataBinding.safeUnbox(showSeekbar);
            if (showSeekbarValue) {
                dirtyFlags |= 0x80000L;
            } else {
                dirtyFlags |= 0x40000L;
            }
            backButtonVisibility = showSeekbarValue ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x87L) != 0) {
            // Null showProgress also unboxes to false, which counts as progress hidden.
            notShowProgress = !ViewDataBinding.safeUnbox(showProgress);
            if (notShowProgress) {
                dirtyFlags |= 0x200L;
            } else {
                dirtyFlags |= 0x100L;
            }
        }
        if ((dirtyFlags & 0x90L) != 0) {
            boolean showOriginalValue = ViewDataBinding.safeUnbox(showOriginal);
            if (showOriginalValue) {
                dirtyFlags |= 0x20000L;
                dirtyFlags |= 0x200000L;
            } else {
                dirtyFlags |= 0x10000L;
                dirtyFlags |= 0x100000L;
            }
            // The two values are always opposites: showOriginal true gives the bottom panel GONE
            // and the toolbar, tools and side panels VISIBLE; false gives the reverse.
            originalHiddenVisibility = showOriginalValue ? View.GONE : View.VISIBLE;
            originalShownVisibility = showOriginalValue ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0xa0L) != 0) {
            boolean showCutoutValue = ViewDataBinding.safeUnbox(showCutout);
            if (showCutoutValue) {
                dirtyFlags |= 0x8000L;
            } else {
                dirtyFlags |= 0x4000L;
            }
            // Looks up the string through the subtitle view's own resources; true selects
            // use_cutout and false or null selects use_original.
            toggleText = subtitleText.getResources()
                    .getString(showCutoutValue ? R.string.use_cutout : R.string.use_original);
        }
        if ((dirtyFlags & 0xc0L) != 0) {
            boolean showToolsValue = ViewDataBinding.safeUnbox(showTools);
            if (showToolsValue) {
                dirtyFlags |= 0x800000L;
            } else {
                dirtyFlags |= 0x400000L;
            }
            previewButtonVisibility = showToolsValue ? View.VISIBLE : View.GONE;
        }
        // Bit 0x200 was set just above only when progress is hidden, so cutoutEnabled is read only
        // in that case.
        if ((dirtyFlags & 0x200L) != 0) {
            enabledAndIdle = ViewDataBinding.safeUnbox(cutoutEnabled);
        }
        if ((dirtyFlags & 0x87L) != 0) {
            // cutout enabled and no progress shown
            if (!notShowProgress) {
                enabledAndIdle = false;
            }
            if (enabledAndIdle) {
                dirtyFlags |= 0x2000L;
            } else {
                dirtyFlags |= 0x1000L;
            }
        } else {
            // Without a mask hit the value is never written to a view, so false here is only a
            // placeholder.
            enabledAndIdle = false;
        }
        // Bit 0x2000 means the cutout is enabled and idle; only then does the seekbar state decide
        // the footer.
        if ((dirtyFlags & 0x2000L) != 0) {
            boolean showSeekbarValue = ViewDataBinding.safeUnbox(showSeekbar);
            if ((dirtyFlags & 0x81L) != 0) {
                if (showSeekbarValue) {
                    dirtyFlags |= 0x80000L;
                } else {
                    dirtyFlags |= 0x40000L;
                }
            }
            saveButtonShown = !showSeekbarValue;
        }
        if ((dirtyFlags & 0x87L) != 0) {
            if (!enabledAndIdle) {
                saveButtonShown = false;
            }
            if (saveButtonShown) {
                dirtyFlags |= 0x800L;
            } else {
                dirtyFlags |= 0x400L;
            }
            // Trace: cutoutEnabled true, showProgress null, showSeekbar false gives
            // notShowProgress true, enabledAndIdle true, saveButtonShown true, so the footer is
            // VISIBLE; any of cutoutEnabled false, showProgress true or showSeekbar true gives
            // GONE.
            saveButtonVisibility = saveButtonShown ? View.VISIBLE : View.GONE;
        }
        // Listeners are attached only on a full invalidation; later passes keep the same listener
        // objects in place.
        if ((dirtyFlags & 0x80L) != 0) {
            this.closeIcon.setOnClickListener(mCallback4);
            this.previewImage.setOnClickListener(mCallback1);
            this.backButton.setOnClickListener(mCallback2);
            this.footerLayout.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x90L) != 0) {
            this.bottomPanel.setVisibility(originalHiddenVisibility);
            this.controlTools.setVisibility(originalShownVisibility);
            this.leftPanel.setVisibility(originalShownVisibility);
            this.toolsLayout.setVisibility(originalShownVisibility);
            this.toolbar.setVisibility(originalShownVisibility);
        }
        if ((dirtyFlags & 0xc0L) != 0) {
            this.previewImage.setVisibility(previewButtonVisibility);
        }
        if ((dirtyFlags & 0x81L) != 0) {
            this.backButton.setVisibility(backButtonVisibility);
        }
        if ((dirtyFlags & 0x87L) != 0) {
            this.footerLayout.setVisibility(saveButtonVisibility);
        }
        if ((dirtyFlags & 0xa0L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, toggleText);
        }
    }

    @Override
    public final void onIndexClick(int sourceId , android.view.View callbackArg_0) {
        // The activity is read when the click happens; if it is null, the click is dropped, and a
        // source id outside 1 to 4 does nothing.
        com.altarel.photo.filter.editor.activities.CutoutOrOriginalActivity activity = this.activity;
        boolean activityJavaLangObjectNull = (activity) != (null);
        switch (sourceId) {
            case 1:
                if (activityJavaLangObjectNull) {
                    activity.onBackPressed();
                }
                break;
            case 2:
                if (activityJavaLangObjectNull) {
                    activity.saveCutoutAndFinish();
                }
                break;
            case 3:
                if (activityJavaLangObjectNull) {
                    activity.showMaskPreview();
                }
                break;
            case 4:
                if (activityJavaLangObjectNull) {
                    activity.resetCutout();
                }
                break;
        }
    }
    /**
     * Starts as all ones, but the constructor's invalidateAll runs after this initializer and sets
     * it to 0x80. Bits: 0x1 showSeekbar, 0x2 cutoutEnabled, 0x4 showProgress, 0x8 activity, 0x10
     * showOriginal, 0x20 showCutout, 0x40 showTools, 0x80 full invalidation.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for an id this layout does not declare; a value of the wrong type throws
        // ClassCastException at the cast.
        boolean variableSet = true;
        if (1 == variableId) {
            setActivity((com.altarel.photo.filter.editor.activities.CutoutOrOriginalActivity) variable);
        } else if (5 == variableId) {
            setCutoutEnabled((Boolean) variable);
        } else if (9 == variableId) {
            setShowOriginal((Boolean) variable);
        } else if (16 == variableId) {
            setShowProgress((Boolean) variable);
        } else if (21 == variableId) {
            setShowCutout((Boolean) variable);
        } else if (22 == variableId) {
            setShowSeekbar((Boolean) variable);
        } else if (40 == variableId) {
            setShowTools((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a field change to react to.
        return false;
    }
}
