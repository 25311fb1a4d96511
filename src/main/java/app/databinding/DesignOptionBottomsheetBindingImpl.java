/*
 * Concrete binding for design_option_bottomsheet that turns five stored values into view state.
 * Each setter stores its value, ORs its bit into dirtyFlags under the object's lock, notifies
 * observers and requests a rebind. executeBindings later takes and clears the flags and updates
 * only the views whose bits are set. Five click listeners, each carrying an index, route clicks
 * through onIndexClick to whatever clickListener holds at click time. The constructor maps the
 * layout's views into the fields and calls invalidateAll, so the first pass applies everything.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.altarel.photo.filter.editor.R;

import app.ui.click.IndexedClickListener;

public class DesignOptionBottomsheetBindingImpl extends DesignOptionBottomsheetBinding implements IndexedClickListener.IndexClickCallback {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps the three views found by ID to slots 7 to 9 of the array that mapBindings fills.
     */
    private static final SparseIntArray viewsWithIds;
    private final AppCompatTextView titleView;
    private final View.OnClickListener clickListenerY;
    private final View.OnClickListener clickListenerC;
    private final View.OnClickListener clickListenerA;
    private final View.OnClickListener clickListenerZ;
    private final View.OnClickListener clickListenerIcon;
    /**
     * Bit layout: 1 clickListener, 2 visibleC, 4 visibleZ, 8 text, 16 visibleY, 32 full refresh
     * set by invalidateAll.
     */
    private long dirtyFlags;

    public DesignOptionBottomsheetBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Ten slots, indexes 0 to 9, which the private constructor casts to the view types it
        // needs.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, includedLayouts, viewsWithIds));
    }

    @Override
    public void setText(String text) {
        this.text = text;
        synchronized(this) {
            this.dirtyFlags |= 8L;
        }

        this.notifyPropertyChanged(7);
        this.requestRebind();
    }

    @Override
    public void setVisibleY(Boolean visibleY) {
        this.visibleY = visibleY;
        synchronized(this) {
            this.dirtyFlags |= 16L;
        }

        this.notifyPropertyChanged(23);
        this.requestRebind();
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(this) {
            // No mask in executeBindings tests bit 1 alone. The listener still takes effect
            // because onIndexClick reads the field at the moment a click happens.
            this.dirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(27);
        this.requestRebind();
    }

    @Override
    public void setVisibleZ(Boolean visibleZ) {
        this.visibleZ = visibleZ;
        synchronized(this) {
            this.dirtyFlags |= 4L;
        }

        this.notifyPropertyChanged(42);
        this.requestRebind();
    }

    @Override
    public void setVisibleC(Boolean visibleC) {
        this.visibleC = visibleC;
        synchronized(this) {
            this.dirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(48);
        this.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Reading and clearing in one locked step means a setter that runs during this pass
            // marks its bit for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        Boolean visibleC = this.visibleC;
        Boolean visibleZ = this.visibleZ;
        String textIcon = this.text;
        Boolean visibleY = this.visibleY;
        int layoutYVisibility = 0;
        int layoutZVisibility = 0;
        int layoutCVisibility = 0;
        // 34 is bit 2 (visibleC) plus bit 32 (full refresh). The masks 36, 40 and 48 pair bit 32
        // the same way with visibleZ, text and visibleY.
        if ((dirtyFlags & 34L) != 0L) {
            // safeUnbox maps null to false, so a null visibleC leaves layoutC GONE.
            boolean showC = ViewDataBinding.safeUnbox(visibleC);
            if ((dirtyFlags & 34L) != 0L) {
                if (showC) {
                    dirtyFlags |= 512L;
                } else {
                    dirtyFlags |= 256L;
                }
            }

            layoutCVisibility = showC ? View.VISIBLE : View.GONE;
        }

        if ((dirtyFlags & 36L) != 0L) {
            boolean showZ = ViewDataBinding.safeUnbox(visibleZ);
            if ((dirtyFlags & 36L) != 0L) {
                if (showZ) {
                    dirtyFlags |= 128L;
                } else {
                    dirtyFlags |= 64L;
                }
            }

            layoutZVisibility = showZ ? View.VISIBLE : View.GONE;
        }

        if ((dirtyFlags & 48L) != 0L) {
            // A null visibleY unboxes to false, which leaves layoutY VISIBLE, the opposite of
            // layoutC and layoutZ.
            boolean flagY = ViewDataBinding.safeUnbox(visibleY);
            if ((dirtyFlags & 48L) != 0L) {
                if (flagY) {
                    dirtyFlags |= 2048L;
                } else {
                    dirtyFlags |= 1024L;
                }
            }

            // layoutY is hidden while this flag is set
            layoutYVisibility = flagY ? View.GONE : View.VISIBLE;
        }

        // Listeners are attached only on a full refresh, since the listener fields are final and
        // never change.
        if ((dirtyFlags & 32L) != 0L) {
            this.imageA.setOnClickListener(this.clickListenerA);
            this.layoutC.setOnClickListener(this.clickListenerC);
            this.icon.setOnClickListener(this.clickListenerIcon);
            this.layoutY.setOnClickListener(this.clickListenerY);
            this.layoutZ.setOnClickListener(this.clickListenerZ);
        }

        if ((dirtyFlags & 40L) != 0L) {
            // titleView is held only in this class; the base type has no field for it.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, textIcon);
        }

        if ((dirtyFlags & 48L) != 0L) {
            this.layoutY.setVisibility(layoutYVisibility);
        }

        if ((dirtyFlags & 36L) != 0L) {
            this.layoutZ.setVisibility(layoutZVisibility);
        }

        if ((dirtyFlags & 34L) != 0L) {
            this.layoutC.setVisibility(layoutCVisibility);
        }

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, including right after construction.
            return this.dirtyFlags != 0L;
        }
    }

    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, which replaces any pending single-field bits. Nothing is
            // lost because every mask in executeBindings includes 32.
            this.dirtyFlags = 32L;
        }

        this.requestRebind();
    }

    @Override
    public final void onIndexClick(int index, View view) {
        View.OnClickListener listener;
        boolean hasListener;
        switch(index) {
            case 1:
                listener = this.clickListener;
                hasListener = listener != null;
                if (hasListener) {
                    listener.onClick(view);
                }
                break;
            case 2:
                listener = this.clickListener;
                hasListener = listener != null;
                if (hasListener) {
                    listener.onClick(view);
                }
                break;
            case 3:
                listener = this.clickListener;
                hasListener = listener != null;
                if (hasListener) {
                    listener.onClick(view);
                }
                break;
            case 4:
                listener = this.clickListener;
                hasListener = listener != null;
                if (hasListener) {
                    listener.onClick(view);
                }
                break;
            case 5:
                listener = this.clickListener;
                hasListener = listener != null;
                if (hasListener) {
                    listener.onClick(view);
                }
        }

    }

    static {
        viewsWithIds = new SparseIntArray();
        // syncIcon's slot 7 is what the constructor passes to the base class as imageB.
        viewsWithIds.put(R.id.syncIcon, 7);
        viewsWithIds.put(R.id.tvRename, 8);
        viewsWithIds.put(R.id.tvDelete, 9);
    }

    private DesignOptionBottomsheetBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (AppCompatImageView)bindings[3], (CardView)bindings[0], (LinearLayout)bindings[6], (LinearLayout)bindings[5], (AppCompatImageView)bindings[2], (AppCompatImageView)bindings[7], (LinearLayout)bindings[4], (TextView)bindings[9], (TextView)bindings[8]);
        // Every bit is set until invalidateAll narrows the flags to 32 at the end of this
        // constructor.
        this.dirtyFlags = -1L;
        // Clearing the tags removes the binding markers that mapBindings read from the layout.
        this.icon.setTag(null);
        this.card.setTag(null);
        this.titleView = (AppCompatTextView)bindings[1];
        this.titleView.setTag(null);
        this.layoutY.setTag(null);
        this.layoutZ.setTag(null);
        this.imageA.setTag(null);
        this.layoutC.setTag(null);
        // Tags the root so the runtime can find this binding from the view.
        this.setRootTag(root);
        this.clickListenerY = new IndexedClickListener(this, 5);
        this.clickListenerC = new IndexedClickListener(this, 3);
        this.clickListenerA = new IndexedClickListener(this, 1);
        this.clickListenerZ = new IndexedClickListener(this, 4);
        this.clickListenerIcon = new IndexedClickListener(this, 2);
        this.invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (7 == variableId) {
            setText((String) variable);
        } else if (23 == variableId) {
            setVisibleY((Boolean) variable);
        } else if (27 == variableId) {
            setClickListener((View.OnClickListener) variable);
        } else if (42 == variableId) {
            setVisibleZ((Boolean) variable);
        } else if (48 == variableId) {
            setVisibleC((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (the local field count is 0), so field changes never
        // request a rebind.
        return false;
    }
}
