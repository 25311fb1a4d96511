/*
 * Binds a text-input dialog layout. Nine setters each store a value, set one bit of dirtyFlags and
 * request a rebind. executeBindings then copies and clears the bits and updates only the views
 * tied to the bits that were set. A full rebind (bit 0x200, set by invalidateAll) also attaches
 * six IndexedClickListener instances, each carrying a fixed index. onIndexClick maps those indexes
 * to confirm, cancel or dismiss calls on whatever dialogData holds at click time. The cancelable
 * flag decides whether the input field or the hint text is visible.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.click.IndexedClickListener;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.view.TextInputDialog;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class ControlPanelBinding extends ConfirmDialogFragmentBinding implements IndexedClickListener.IndexClickCallback {

    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    /**
     * Maps the barrier and the two button containers, which are found by view id rather than by
     * binding tag, to slots 10 to 12 of the bindings array.
     */
    private static final SparseIntArray VIEWS_WITH_IDS;

    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.contentBarrier, 10);
        VIEWS_WITH_IDS.put(R.id.threeButtonContainer, 11);
        VIEWS_WITH_IDS.put(R.id.singleButtonContainer, 12);
    }

    /**
     * Starts with every bit set, so the binding reports pending work until the constructor's
     * invalidateAll narrows it to the full-rebind bit.
     */
    private long dirtyFlags = -1;

    private final ConstraintLayout rootLayout;

    private final View.OnClickListener clickListener6;
    private final View.OnClickListener clickListener4;
    private final View.OnClickListener clickListener2;
    private final View.OnClickListener clickListener5;
    private final View.OnClickListener clickListener3;
    private final View.OnClickListener clickListener1;

    public ControlPanelBinding(DataBindingComponent bindingComponent, View view) {
        // Thirteen slots: 0 is the root layout, 1 to 9 are tagged views, and 10 to 12 come from
        // VIEWS_WITH_IDS.
        this(bindingComponent, view, ViewDataBinding.mapBindings(
                bindingComponent,
                view,
                13,
                INCLUDES,
                VIEWS_WITH_IDS));

    }

    private ControlPanelBinding(
            DataBindingComponent bindingComponent,
            View view,
            Object[] bindings) {

        // The slots are passed in the superclass constructor's parameter order, not in index
        // order, so any change to the layout's views must update both this list and the slot count
        // above.
        super(bindingComponent,
                view,
                0,
                (AppCompatTextView) bindings[9],
                (AppCompatTextView) bindings[8],
                (AppCompatTextView) bindings[6],
                (Barrier) bindings[10],
                (AppCompatTextView) bindings[5],
                (AppCompatEditText) bindings[3],
                (AppCompatTextView) bindings[7],
                (LinearLayout) bindings[12],
                (AppCompatTextView) bindings[4],
                (LinearLayout) bindings[11],
                (AppCompatTextView) bindings[2],
                (AppCompatTextView) bindings[1]);

        // Clears the binding markers that mapBindings used to find these views.
        this.headerText.setTag(null);
        this.positiveButton.setTag(null);
        this.negativeButton.setTag(null);
        this.neutralButton.setTag(null);
        this.inputField.setTag(null);

        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        this.subtitleText.setTag(null);
        this.cancelText.setTag(null);
        this.hintText.setTag(null);
        this.footerText.setTag(null);

        setRootTag(view);

        // Each listener is built with this binding as its callback and a fixed index that
        // onIndexClick switches on; executeBindings decides which view gets which index.
        this.clickListener6 = new IndexedClickListener(this, 6);
        this.clickListener4 = new IndexedClickListener(this, 4);
        this.clickListener2 = new IndexedClickListener(this, 2);
        this.clickListener5 = new IndexedClickListener(this, 5);
        this.clickListener3 = new IndexedClickListener(this, 3);
        this.clickListener1 = new IndexedClickListener(this, 1);

        // Comes after the listeners are created, because the full rebind it schedules is the pass
        // that attaches them.
        invalidateAll();
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        synchronized (this) {
            // Bit 0x8; executeBindings writes the title into hintText.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(6);

        super.requestRebind();
    }

    @Override
    public void setDialogData(TextInputDialog dialogData) {
        // Bit 0x2 is in none of the masks in executeBindings. The value is used only when
        // onIndexClick reads it at click time.
        this.dialogData = dialogData;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(12);

        super.requestRebind();
    }

    @Override
    public void setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
        synchronized (this) {

            // Bit 0x4 selects which of inputField and hintText is shown.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(18);

        super.requestRebind();
    }

    @Override
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        synchronized (this) {
            // Bit 0x100; executeBindings writes the subtitle into positiveButton.
            dirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(29);

        super.requestRebind();
    }

    @Override
    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        synchronized (this) {
            // Bit 0x20; executeBindings writes this text into headerText.
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(32);

        super.requestRebind();
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
        synchronized (this) {
            // Bit 0x10; executeBindings writes the message into the editable inputField.
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(33);

        super.requestRebind();
    }

    @Override
    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        synchronized (this) {
            // Bit 0x1; executeBindings writes this text into subtitleText.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }

    @Override
    public void setNeutralText(String neutralText) {
        this.neutralText = neutralText;
        synchronized (this) {
            // Bit 0x80; executeBindings writes this text into footerText.
            dirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    @Override
    public void setHint(String hint) {
        this.hint = hint;
        synchronized (this) {
            // Bit 0x40; executeBindings applies it as inputField's hint.
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x200 alone matches every mask in executeBindings, so all texts and visibilities are
            // refreshed and the click listeners are attached.
            dirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    public final void onIndexClick(int index, View bindingView) {
        TextInputDialog dialog;
        boolean valid;
        switch (index) {
            case 1: {
                dialog = dialogData;
                valid = (dialog != null);
                if (valid) {
                    dialog.confirm();
                }
                break;
            }
            case 2: {
                dialog = dialogData;
                valid = (dialog != null);
                if (valid) {
                    dialog.onCancel();
                }
                break;
            }
            case 3: {
                dialog = dialogData;
                valid = (dialog != null);
                if (valid) {
                    dialog.dismissDialog();
                }
                break;
            }
            case 4: {
                dialog = dialogData;
                valid = (dialog != null);
                if (valid) {
                    dialog.onCancel();
                }
                break;
            }
            case 5: {
                dialog = dialogData;
                valid = (dialog != null);
                if (valid) {
                    dialog.onCancel();
                }
                break;
            }
            case 6: {
                dialog = dialogData;
                valid = (dialog != null);
                if (valid) {
                    dialog.confirm();
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long mDirtyFlags;
        String negativeText;
        Boolean cancelable;
        String title;
        String message;
        String positiveText;
        String hint;
        String subtitle;
        String neutralText;

        int subtitleVisibility = 0;
        int hintVisibility = 0;
        // The flags are copied and cleared under the lock, so bits that setters set during this
        // pass survive for the next one.
        synchronized (this) {
            mDirtyFlags = dirtyFlags;
            dirtyFlags = 0;
        }

        negativeText = this.negativeText;
        cancelable = this.cancelable;
        title = this.title;
        message = this.message;
        positiveText = this.positiveText;
        hint = this.hint;
        neutralText = this.neutralText;
        subtitle = this.subtitle;

        // A null cancelable unboxes to false, which shows the hint text and hides the input field.
        // Example: setCancelable(TRUE) leaves the flags at 0x4, 0x4 & 0x204 is nonzero, so
        // hintVisibility becomes 8 and subtitleVisibility 0.
        if ((mDirtyFlags & 0x204L) != 0) {
            boolean cancelFlag = ViewDataBinding.safeUnbox(cancelable);
            if ((mDirtyFlags & 0x204L) != 0)
                if (cancelFlag)
                    mDirtyFlags |= 0x800L | 0x2000L;
                else
                    mDirtyFlags |= 0x400L | 0x1000L;

            // the input field and the hint text are shown alternately
            hintVisibility = cancelFlag ? 8 : 0;
            // The two values always differ, so each cancelable change leaves exactly one of the
            // two views showing.
            subtitleVisibility = cancelFlag ? 0 : 8;
        }

        // Each local masks one setter's bit together with 0x200. The local names do not match the
        // bit they test: title2 tests 0x10, the message bit, and cancelable2 tests 0x8, the title
        // bit.
        long cancelable2 = mDirtyFlags & 0x208L;
        long title2 = mDirtyFlags & 0x210L;
        long message2 = mDirtyFlags & 0x220L;
        long front2 = mDirtyFlags & 0x240L;
        long front3 = mDirtyFlags & 0x280L;
        long back = mDirtyFlags & 0x300L;
        long back2 = mDirtyFlags & 0x200L;
        // the click listeners are only attached on a full rebind
        if (back2 != 0) {
            // Index pairing: header 6 (confirm), positive 5 (cancel), negative 3 (dismiss),
            // neutral 2 (cancel), subtitle 4 (cancel), cancel text 1 (confirm).
            this.headerText.setOnClickListener(this.clickListener6);
            this.positiveButton.setOnClickListener(this.clickListener5);
            this.negativeButton.setOnClickListener(this.clickListener3);
            this.neutralButton.setOnClickListener(this.clickListener2);
            this.subtitleText.setOnClickListener(this.clickListener4);
            this.cancelText.setOnClickListener(this.clickListener1);
        }

        // Example: setPositiveText leaves the flags at 0x20, so message2 = 0x20 & 0x220 = 0x20 and
        // only the header text changes in that pass.
        if (message2 != 0) TextViewBindingAdapter.setText(this.headerText, positiveText);

        if (back != 0) TextViewBindingAdapter.setText(this.positiveButton, subtitle);

        if (front2 != 0) this.inputField.setHint(hint);

        // Runs on message changes and full rebinds, and writes the message into the field the user
        // types in.
        if (title2 != 0) TextViewBindingAdapter.setText(this.inputField, message);

        if ((mDirtyFlags & 0x204L) != 0) {
            this.inputField.setVisibility(subtitleVisibility);
            this.hintText.setVisibility(hintVisibility);
        }

        // 0x201 is the negativeText bit plus the full-rebind bit.
        if ((mDirtyFlags & 0x201L) != 0) TextViewBindingAdapter.setText(this.subtitleText, negativeText);

        if (cancelable2 != 0) TextViewBindingAdapter.setText(this.hintText, title);

        if (front3 != 0) TextViewBindingAdapter.setText(this.footerText, neutralText);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (6 == variableId) {
            setTitle((String) variable);
        } else if (12 == variableId) {
            setDialogData((TextInputDialog) variable);
        } else if (18 == variableId) {
            setCancelable((Boolean) variable);
        } else if (29 == variableId) {
            setSubtitle((String) variable);
        } else if (32 == variableId) {
            setPositiveText((String) variable);
        } else if (33 == variableId) {
            setMessage((String) variable);
        } else if (47 == variableId) {
            setNegativeText((String) variable);
        } else if (49 == variableId) {
            setNeutralText((String) variable);
        } else if (50 == variableId) {
            setHint((String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass was given zero local observable fields, so no field change needs
        // handling.
        return false;
    }
}
