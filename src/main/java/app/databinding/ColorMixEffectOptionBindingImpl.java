/*
 * Turns the two variables selectedIndex and visible into visibility changes on six views of the
 * color mix option layout. Each setter records which variable changed in a bit mask, notifies
 * observers and asks for a rebind. executeBindings later swaps the mask out under the lock and
 * updates only the views whose inputs changed. Index 0 shows the icon image, -1 shows the
 * selection frame and -2 shows the content view. The arrow icon follows visible alone, and the
 * check icon needs index 0 together with visible true.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.view.colormixing.ColorMixingViewIconic;

public class ColorMixEffectOptionBindingImpl extends ColorMixEffectOptionBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Lists the one view that mapBindings finds by its id rather than by a binding tag, and places
   * it in slot 6 of the bindings array.
   */
  private static final SparseIntArray sViewsWithIds;

  // 0x1: selectedIndex changed, 0x2: visible changed, 0x4: full rebind
  private long dirtyFlags = -1;

  private final FrameLayout rootFrame;

  private final FrameLayout selectionFrame;

  private final AppCompatImageView arrowIcon;

  private final ImageView checkIcon;

  public ColorMixEffectOptionBindingImpl(@Nullable final DataBindingComponent bindingComponent,
      @NonNull final View root) {
    // mapBindings fills an array of 7 slots. Slots 3, 4 and 6 go to the base class fields, and
    // slots 0, 1, 2 and 5 are kept in this class.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private ColorMixEffectOptionBindingImpl(final DataBindingComponent bindingComponent, final View root,
      final Object[] bindings) {
    super(bindingComponent, root, 0, (AppCompatImageView) bindings[4], (ColorMixingViewIconic) bindings[6], (View) bindings[3]);
    // Clears the binding tags mapBindings used to find these views, once the views are held in
    // fields.
    this.iconImage.setTag(null);
    this.contentView.setTag(null);
    this.rootFrame = (FrameLayout) bindings[0];
    this.rootFrame.setTag(null);
    this.selectionFrame = (FrameLayout) bindings[1];
    this.selectionFrame.setTag(null);
    this.arrowIcon = (AppCompatImageView) bindings[2];
    this.arrowIcon.setTag(null);
    this.checkIcon = (ImageView) bindings[5];
    this.checkIcon.setTag(null);
    setRootTag(root);
    // Starts a full rebind, so the first executeBindings sets every view even if no setter is ever
    // called.
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
      // Assigns rather than ORs. Every mask test in executeBindings includes bit 0x4, so this bit
      // alone makes every view update run.
      dirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // The field starts at -1, so a binding is pending from construction until the first
      // executeBindings clears it.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void setVisible(@Nullable final Boolean visible) {
    this.visible = visible;
    synchronized(this) {
      // Bit 0x2 limits the next pass to the arrow icon and the check icon.
      dirtyFlags |= 0x2L;
    }
    // Uses the same variable id that setVariable routes to setVisible.
    notifyPropertyChanged(36);
    super.requestRebind();
  }

  @Override
  public void setSelectedIndex(@Nullable final Integer selectedIndex) {
    this.selectedIndex = selectedIndex;
    synchronized(this) {
      // Bit 0x1 marks the three index-driven views and the check icon for the next pass.
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(52);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Reads and clears the mask in one locked step. A setter that runs during this pass sets a
      // fresh bit and schedules another rebind.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    Integer selectedIndex = this.selectedIndex;
    int androidxDatabindingViewDataBindingSafeUnboxSelectedIndex = 0;
    boolean androidxDatabindingViewDataBindingSafeUnboxVisible = false;
    Boolean visible = this.visible;
    int androidxDatabindingViewDataBindingSafeUnboxSelectedIndexNoneView1VISINVISIBLEVisible = 0;
    int androidxDatabindingViewDataBindingSafeUnboxVisibleIntViewVISIBLEIntViewGONE = 0;
    int androidxDatabindingViewDataBindingSafeUnboxSelectedIndexNoneView1VISIBLEIntViewINVISIBLE = 0;
    boolean androidxDatabindingViewDataBindingSafeUnboxSelectedIndexNoneView1 = false;
    int androidxDatabindingViewDataBindingSafeUnboxSelectedIndexNoneIntViewVISIBLEIntViewGONE = 0;
    int androidxDatabindingViewDataBindingSafeUnboxVisibleIntViewGONEIntViewVISIBLE = 0;
    boolean androidxDatabindingViewDataBindingSafeUnboxSelectedIndexMinusTwo = false;
    boolean androidxDatabindingViewDataBindingSafeUnboxSelectedIndexMinusOne = false;
    if ((dirtyFlags & 0x7L) != 0) {
      // safeUnbox turns a null index into 0. An unset index therefore shows the icon image, and
      // the check icon then depends on visible.
      androidxDatabindingViewDataBindingSafeUnboxSelectedIndex = ViewDataBinding.safeUnbox(selectedIndex);
      androidxDatabindingViewDataBindingSafeUnboxSelectedIndexNoneView1 = androidxDatabindingViewDataBindingSafeUnboxSelectedIndex == 0;
      if ((dirtyFlags & 0x5L) != 0) {
        if (androidxDatabindingViewDataBindingSafeUnboxSelectedIndexNoneView1) {
          dirtyFlags |= 0x10L;
        }
        else {
          dirtyFlags |= 0x8L;
        }
      }
      if ((dirtyFlags & 0x7L) != 0) {
        // Bit 0x40 is set whenever the index is 0. The block at the visible re-read tests this bit
        // to force visible to be read even when only the index changed.
        if (androidxDatabindingViewDataBindingSafeUnboxSelectedIndexNoneView1) {
          dirtyFlags |= 0x40L;
        }
        else {
          dirtyFlags |= 0x20L;
        }
      }
      if ((dirtyFlags & 0x5L) != 0) {
        // Example: index -1 gives icon image GONE, content view GONE and selection frame VISIBLE.
        // Any index other than 0, -1 or -2 hides all three.
        androidxDatabindingViewDataBindingSafeUnboxSelectedIndexNoneIntViewVISIBLEIntViewGONE = androidxDatabindingViewDataBindingSafeUnboxSelectedIndexNoneView1 ? View.VISIBLE : View.GONE;
        androidxDatabindingViewDataBindingSafeUnboxSelectedIndexMinusTwo = androidxDatabindingViewDataBindingSafeUnboxSelectedIndex == -2;
        androidxDatabindingViewDataBindingSafeUnboxSelectedIndexMinusOne = androidxDatabindingViewDataBindingSafeUnboxSelectedIndex == -1;
        if ((dirtyFlags & 0x5L) != 0) {
          if (androidxDatabindingViewDataBindingSafeUnboxSelectedIndexMinusTwo) {
            dirtyFlags |= 0x400L;
          }
          else {
            dirtyFlags |= 0x200L;
          }
        }
        if ((dirtyFlags & 0x5L) != 0) {
          if (androidxDatabindingViewDataBindingSafeUnboxSelectedIndexMinusOne) {
            dirtyFlags |= 0x100L;
          }
          else {
            dirtyFlags |= 0x80L;
          }
        }
        androidxDatabindingViewDataBindingSafeUnboxSelectedIndexNoneView1VISINVISIBLEVisible = androidxDatabindingViewDataBindingSafeUnboxSelectedIndexMinusTwo ? View.VISIBLE : View.GONE;
        androidxDatabindingViewDataBindingSafeUnboxSelectedIndexNoneView1VISIBLEIntViewINVISIBLE = androidxDatabindingViewDataBindingSafeUnboxSelectedIndexMinusOne ? View.VISIBLE : View.GONE;
      }
    }
    if ((dirtyFlags & 0x6L) != 0) {
      // A null visible unboxes to false, which hides the arrow icon.
      androidxDatabindingViewDataBindingSafeUnboxVisible = ViewDataBinding.safeUnbox(visible);
      if ((dirtyFlags & 0x6L) != 0) {
        if (androidxDatabindingViewDataBindingSafeUnboxVisible) {
          dirtyFlags |= 0x1000L;
        }
        else {
          dirtyFlags |= 0x800L;
        }
      }
      androidxDatabindingViewDataBindingSafeUnboxVisibleIntViewVISIBLEIntViewGONE = androidxDatabindingViewDataBindingSafeUnboxVisible ? View.VISIBLE : View.GONE;
    }
    // Needed when only bit 0x1 is set and the block above was skipped. Without this read, index 0
    // would give the check icon false even while visible is true.
    if ((dirtyFlags & 0x40L) != 0) {
      androidxDatabindingViewDataBindingSafeUnboxVisible = ViewDataBinding.safeUnbox(visible);
      if ((dirtyFlags & 0x6L) != 0) {
        if (androidxDatabindingViewDataBindingSafeUnboxVisible) {
          dirtyFlags |= 0x1000L;
        }
        else {
          dirtyFlags |= 0x800L;
        }
      }
    }
    if ((dirtyFlags & 0x7L) != 0) {
      // The check icon shows only for index 0 while visible.
      if (!androidxDatabindingViewDataBindingSafeUnboxSelectedIndexNoneView1) {
        androidxDatabindingViewDataBindingSafeUnboxVisible = false;
      }
      if ((dirtyFlags & 0x7L) != 0) {
        if (androidxDatabindingViewDataBindingSafeUnboxVisible) {
          dirtyFlags |= 0x4000L;
        }
        else {
          dirtyFlags |= 0x2000L;
        }
      }
      // Example: index 0 with visible true gives VISIBLE. Index 0 with visible false, or index 3
      // with visible true, gives GONE.
      androidxDatabindingViewDataBindingSafeUnboxVisibleIntViewGONEIntViewVISIBLE = androidxDatabindingViewDataBindingSafeUnboxVisible ? View.VISIBLE : View.GONE;
    }
    if ((dirtyFlags & 0x5L) != 0) {
      // Runs only for an index change or a full rebind, so a change to visible alone leaves these
      // three views as they were.
      this.iconImage.setVisibility(androidxDatabindingViewDataBindingSafeUnboxSelectedIndexNoneIntViewVISIBLEIntViewGONE);
      this.contentView.setVisibility(androidxDatabindingViewDataBindingSafeUnboxSelectedIndexNoneView1VISINVISIBLEVisible);
      this.selectionFrame.setVisibility(androidxDatabindingViewDataBindingSafeUnboxSelectedIndexNoneView1VISIBLEIntViewINVISIBLE);
    }
    if ((dirtyFlags & 0x6L) != 0) {
      this.arrowIcon.setVisibility(androidxDatabindingViewDataBindingSafeUnboxVisibleIntViewVISIBLEIntViewGONE);
    }
    if ((dirtyFlags & 0x7L) != 0) {
      this.checkIcon.setVisibility(androidxDatabindingViewDataBindingSafeUnboxVisibleIntViewGONEIntViewVISIBLE);
    }
  }

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.colorselectionView, 6);
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Returns false for an id this layout does not declare. A value of the wrong type throws
    // ClassCastException at the cast.
    if (36 == variableId) {
      setVisible((Boolean) variable);
    } else if (52 == variableId) {
      setSelectedIndex((Integer) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The constructor declares a local field count of 0, so no observable fields are watched and
    // there is no field change to handle.
    return false;
  }
}
