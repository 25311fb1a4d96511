/*
 * Binds the export screen. It maps fifteen view slots from the inflated tree and passes them to
 * ExportLayoutBindingBase. It keeps one bound expression: imgClose is hidden or shown from the
 * nullable Boolean visible. Changes flow through mDirtyFlags: setVisible or invalidateAll sets a
 * bit and requests a rebind, and executeBindings later takes and clears the flags under the lock
 * and applies the visibility. setVariable accepts only variable ID 20, and onFieldChange tracks no
 * observable fields.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;

public class ExportBinding extends ExportLayoutBindingBase {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view IDs to slots 2 through 14 of the bindings array. Slot 0 is the root, and slot 1 is
   * filled by mapBindings without an entry here.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.export_actionBar, 2);
    sViewsWithIds.put(R.id.exportFormt, 3);
    sViewsWithIds.put(R.id.imgCancel, 4);
    sViewsWithIds.put(R.id.resolution, 5);
    sViewsWithIds.put(R.id.perfectBalance, 6);
    sViewsWithIds.put(R.id.bottombar, 7);
    sViewsWithIds.put(R.id.tv_save_export, 8);
    sViewsWithIds.put(R.id.tv_share_export, 9);
    sViewsWithIds.put(R.id.resolutionSeekBar, 10);
    sViewsWithIds.put(R.id.llLayout, 11);
    sViewsWithIds.put(R.id.soundContainer, 12);
    sViewsWithIds.put(R.id.switchText, 13);
    sViewsWithIds.put(R.id.switchSound, 14);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  /**
   * Bit 0x1 marks that visible changed and bit 0x2 marks a full invalidation. The starting -1L is
   * replaced by 0x2 when the constructor calls invalidateAll.
   */
  private long mDirtyFlags = -1L;
  public ExportBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 15 is the slot count, one more than the highest index, 14, in sViewsWithIds.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }
  private ExportBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
      , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
      , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
      , (android.widget.TextView) bindings[3]
      , (android.widget.ImageView) bindings[4]
      , (android.widget.LinearLayout) bindings[11]
      , (android.widget.TextView) bindings[6]
      , (android.widget.ImageView) bindings[1]
      , (android.widget.TextView) bindings[5]
      , (com.altarel.photo.filter.editor.protools.view.VideoLockedSeekBar) bindings[10]
      , (android.widget.LinearLayout) bindings[12]
      , (android.widget.Switch) bindings[14]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
      , (android.widget.TextView) bindings[8]
      , (android.widget.TextView) bindings[9]
      );
    this.imgClose.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Schedules a first binding pass, so imgClose's visibility is set from visible even if
    // setVisible is never called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // Assigns rather than ORs, replacing any pending 0x1 bit. 0x2 on its own still passes the 0x3
    // mask in executeBindings, so visible is reapplied anyway.
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Any nonzero flag means executeBindings has not yet consumed a change.
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 20 is the binding id of the "visible" variable
    if (20 == variableId) {
      // A non-Boolean value throws ClassCastException here; null is accepted and later treated as
      // false.
      setVisible((Boolean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setVisible(@Nullable Boolean Visible) {
    // Stores the value first, then marks bit 0x1 under the lock, notifies listeners of property 20
    // and asks for a rebind.
    this.visible = Visible;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(20);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so this path never reports a change and never triggers
    // a rebind.
    switch (localFieldId) {
        }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copies and clears the flags in one locked step, so a setVisible call arriving during the
    // pass sets a fresh bit and gets its own pass.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    Boolean visible = this.visible;
    if ((dirtyFlags & 0x3L) != 0) {

        boolean visibleGetValue = false;
        int visibleImgLockedResolutionAndroidVisibleViewGONEAndroidVisibleViewVISIBLE = 0;

        // safeUnbox maps null to false, so a null visible leaves imgClose VISIBLE.
        visibleGetValue = androidx.databinding.ViewDataBinding.safeUnbox(visible);
        if((dirtyFlags & 0x3L) != 0) {
            if(visibleGetValue) {
                    // Bits 0x4 and 0x8 record which branch was taken, and they are set only in the
                    // local copy.
                    dirtyFlags |= 0x8L;
            }
            else {
                    dirtyFlags |= 0x4L;
            }
        }


        // read visible ? View.GONE : View.VISIBLE
        visibleImgLockedResolutionAndroidVisibleViewGONEAndroidVisibleViewVISIBLE = ((visibleGetValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));

        if ((dirtyFlags & 0x3L) != 0) {

            // Example: setVisible(true) leaves the flags at 0x1; 0x1 & 0x3 is nonzero and
            // visibleGetValue is true, so imgClose becomes GONE. setVisible(false) makes it
            // VISIBLE.
            this.imgClose.setVisibility(visibleImgLockedResolutionAndroidVisibleViewGONEAndroidVisibleViewVISIBLE);
        }
    }
  }
  /* flag mapping
      flag 0 (0x1L): visible
      flag 1 (0x2L): null
      flag 2 (0x4L): visible ? View.GONE : View.VISIBLE
      flag 3 (0x8L): visible ? View.GONE : View.VISIBLE
    flag mapping end*/
}
