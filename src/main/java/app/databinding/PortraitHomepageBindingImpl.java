/*
 * Implements PortraitHomepageBinding2 by mapping the inflated views into an index array and
 * tracking pending work in a bit mask. Setting editing marks bit 0x1; invalidateAll marks 0x2.
 * executeBindings snapshots and clears the mask under the object's lock, then shows either the
 * portrait image or the title depending on the unboxed editing value. setVariable lets generic
 * binding code set editing by variable ID.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;

public class PortraitHomepageBindingImpl extends PortraitHomepageBinding2 {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view IDs without binding expressions to fixed slots in the bindings array: 3 for the
   * editing text and 4 for the tools list. Slots 0 to 2 are filled by mapBindings from the
   * layout's binding tags.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds  = new SparseIntArray();
    sViewsWithIds.put(R.id.tv_portrait_editing, 3);
    sViewsWithIds.put(R.id.recy_portrait_tools, 4);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLatestBinding;

  // status bit map fields
  private long dirtyFlags = -1;
  /**
   * mapBindings walks root and fills an array of 5 slots, one for each indexed view, which the
   * private constructor then casts into fields.
   */
  public PortraitHomepageBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  /**
   * Slot order matters: 2 is the image, 4 the tools list, 3 the editing text and 1 the title.
   * Clearing the tags afterwards removes the markers mapBindings used. setRootTag links root back
   * to this binding.
   */
  private PortraitHomepageBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[2]
        , (RecyclerView) bindings[4]
        , (TextView) bindings[3]
        , (TextView) bindings[1]
        );
    this.portraitImage.setTag(null);
    this.rootLatestBinding = (ConstraintLayout) bindings[0];
    this.rootLatestBinding.setTag(null);
    this.titleText.setTag(null);
    setRootTag(root);
    // Schedules the first bind so the views match the current editing value, null at first, before
    // anything calls setEditing.
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
      // Assigns 0x2 rather than ORing it in, because the all-invalid bit alone is enough to make
      // executeBindings rebind every expression.
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return dirtyFlags != 0;
    }
  }

  /**
   * Stores the value, marks bit 0x1 under the lock, notifies observers of variable ID 14 and
   * schedules a rebind; the views change only on the next executeBindings.
   */
  @Override
  public void setEditing(@Nullable Boolean Editing) {
    this.editing = Editing;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(14);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    // Copying and zeroing the mask in one synchronized step means a setEditing call that runs
    // during this bind sets its bit again and triggers a new rebind rather than being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    Boolean editing = this.editing;
    int editingViewVISIBLEViewGONE = 0;
    int editingViewGONEViewVISIBLE = 0;

    // Mask 0x3 covers both the editing bit and the invalidate-all bit, so either one recomputes
    // the visibilities.
    if ((dirtyFlags & 0x3L) != 0) {
        // safeUnbox maps null to false, so an unset editing value behaves like false.
        boolean safeUnboxEditing = ViewDataBinding.safeUnbox(editing);
        if ((dirtyFlags & 0x3L) != 0) {
            if (safeUnboxEditing) {
                dirtyFlags |= 0x8L;
                dirtyFlags |= 0x20L;
            } else {
                dirtyFlags |= 0x4L;
                dirtyFlags |= 0x10L;
            }
        }

        // 8 is View.GONE and 0 is View.VISIBLE. With editing true the image becomes GONE and the
        // title VISIBLE; with false or null it is the other way round.
        editingViewGONEViewVISIBLE = ((safeUnboxEditing) ? (8) : (0));
        editingViewVISIBLEViewGONE = ((safeUnboxEditing) ? (0) : (8));
    }
    if ((dirtyFlags & 0x3L) != 0) {
      this.portraitImage.setVisibility(editingViewGONEViewVISIBLE);
      this.titleText.setVisibility(editingViewVISIBLEViewGONE);
    }
  }

  /**
   * Returns true only for variable ID 14, the same ID setEditing notifies; any other ID is ignored
   * and reports false.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    if (14 == variableId) {
      setEditing((Boolean) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * With a local field count of 0 there are no observed fields, so no field change can call for a
   * rebind.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
