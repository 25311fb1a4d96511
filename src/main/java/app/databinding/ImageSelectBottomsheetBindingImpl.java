/*
 * Connects taps on the rename and delete rows of the image select bottom sheet to a click listener
 * supplied by the caller. Each row gets an IndexedClickListener with its own index, and that
 * listener calls back into onIndexClick. onIndexClick reads the current listener at tap time. The
 * row listeners are therefore set once on a full rebind, and a later setClickListener only has to
 * store the new listener.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.click.IndexedClickListener;

import com.altarel.photo.filter.editor.R;

public class ImageSelectBottomsheetBindingImpl extends ImageSelectBottomsheetBinding implements IndexedClickListener.IndexClickCallback {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Places the two text views, found by id, in slots 3 and 4 of the bindings array.
   */
  private static final SparseIntArray sViewsWithIds;

  // 0x1: clickListener changed, 0x2: full rebind
  private long dirtyFlags = -1;

  private final View.OnClickListener renameClickListener;

  private final View.OnClickListener deleteClickListener;

  public ImageSelectBottomsheetBindingImpl(@Nullable final DataBindingComponent bindingComponent,
      @NonNull final View root) {
    // Uses five slots: 0 holds the card, 1 the rename row, 2 the delete row, 3 the rename text and
    // 4 the delete text.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ImageSelectBottomsheetBindingImpl(final DataBindingComponent bindingComponent, final View root,
      final Object[] bindings) {
    super(bindingComponent, root, 0, (CardView) bindings[0], (LinearLayout) bindings[2], (LinearLayout) bindings[1], (TextView) bindings[4], (TextView) bindings[3]);
    this.cardView.setTag(null);
    this.deleteContainer.setTag(null);
    this.renameContainer.setTag(null);
    setRootTag(root);
    // Indexes 1 and 2 are the case labels onIndexClick switches on: 1 marks the rename row and 2
    // the delete row.
    renameClickListener = new IndexedClickListener(this, 1);
    deleteClickListener = new IndexedClickListener(this, 2);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
      // Bit 0x2 is the only bit executeBindings tests, so only this path installs the row
      // listeners.
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void setClickListener(@Nullable final View.OnClickListener clickListener) {
    this.clickListener = clickListener;
    synchronized(this) {
      // Bit 0x1 starts a pass that changes no views. The new listener still takes effect because
      // onIndexClick reads the field on every tap.
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(27);
    super.requestRebind();
  }

  @Override
  public final void onIndexClick(final int indexed, final View indexedContent) {
    // Any index other than 1 or 2 is ignored. Both cases forward the view passed to this callback
    // to the caller's listener.
    switch(indexed) {
      case 1: {
        View.OnClickListener androidxDatabindingViewDataBindingSafeUnboxClickListener = this.clickListener;
        boolean androidxDatabindingViewDataBindingSafeUnboxClickListenerIntViewNULLIntViewClickListenerOnClickIndexedContent = false;
        androidxDatabindingViewDataBindingSafeUnboxClickListenerIntViewNULLIntViewClickListenerOnClickIndexedContent = (androidxDatabindingViewDataBindingSafeUnboxClickListener != null);
        // A null listener turns the tap into a no-op instead of throwing.
        if (androidxDatabindingViewDataBindingSafeUnboxClickListenerIntViewNULLIntViewClickListenerOnClickIndexedContent) {
          androidxDatabindingViewDataBindingSafeUnboxClickListener.onClick(indexedContent);
        }
        break;
      }
      case 2: {
        View.OnClickListener androidxDatabindingViewDataBindingSafeUnboxClickListener = this.clickListener;
        boolean androidxDatabindingViewDataBindingSafeUnboxClickListenerIntViewNULLIntViewClickListenerOnClickIndexedContent = false;
        androidxDatabindingViewDataBindingSafeUnboxClickListenerIntViewNULLIntViewClickListenerOnClickIndexedContent = (androidxDatabindingViewDataBindingSafeUnboxClickListener != null);
        if (androidxDatabindingViewDataBindingSafeUnboxClickListenerIntViewNULLIntViewClickListenerOnClickIndexedContent) {
          androidxDatabindingViewDataBindingSafeUnboxClickListener.onClick(indexedContent);
        }
        break;
      }
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // Skipped when only the listener changed, because the row listeners are fixed once the binding
    // is constructed.
    if ((dirtyFlags & 0x2L) != 0) {
      this.deleteContainer.setOnClickListener(deleteClickListener);
      this.renameContainer.setOnClickListener(renameClickListener);
    }
  }

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tvRename, 3);
    sViewsWithIds.put(R.id.tvDelete, 4);
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Only this one variable id is accepted. Any other id returns false, and a value of the wrong
    // type throws ClassCastException.
    if (27 == variableId) {
      setClickListener((View.OnClickListener) variable);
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
