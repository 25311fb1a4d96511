/*
 * Data binding for one asset row. It keeps four variables (asset, selected, visible, enabled) and,
 * on rebind, writes values derived from them into the row's views. Each setter stores its value,
 * sets a dirty bit under the object lock, notifies the property id and requests a rebind.
 * executeBindings later reads and clears the bits in one locked step, then updates only the views
 * whose inputs changed. The asset drives the size text and the thumbnail load, selected picks the
 * check box drawable, visible shows or hides the selection layout, and enabled shows or hides the
 * icon.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.design.DesignUtilsKt;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.ManageSpaceFragment;
import com.altarel.photo.filter.editor.models.AssetMetadata;
import com.altarel.photo.filter.editor.models.ProjectAsset;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;

/**
 * titleText, thumbnail, iconView and the four variables come from the superclass; this class adds
 * the two layouts and the dirty flags.
 */
public class ProjectAssetItemBinding extends ManageAssetItemBinding {
    /**
     * Both are null, so mapBindings is given no included layouts and no extra views mapped by id.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = null;
    private final LinearLayout rootLayout;
    private final LinearLayout selectionLayout;
    /**
     * Starts with every bit set, so the binding counts as pending from construction. invalidateAll
     * in the constructor then replaces this with 0x10. Bits are 0x1 enabled, 0x2 visible, 0x4
     * asset, 0x8 selected and 0x10 everything.
     */
    private long dirtyFlags = -1;

    public ProjectAssetItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a five-slot array with the layout's bound views, and the private
        // constructor reads slots 0 to 4 from it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
    }

    private ProjectAssetItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 4, 1 and 2 go to the superclass as the title text, thumbnail and icon views.
        // localFieldCount 0 means no observable fields are tracked, which matches onFieldChange
        // returning false.
        super(bindingComponent, root, 0
                , (AppCompatTextView) bindings[4]
                , (DynamicHeightImageView) bindings[1]
                , (AppCompatImageView) bindings[2]
        );
        // Tags are cleared once the views are mapped, so the markers used while mapping do not
        // stay on the views.
        this.titleText.setTag(null);
        this.thumbnail.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.selectionLayout = (LinearLayout) bindings[3];
        this.selectionLayout.setTag(null);
        this.iconView.setTag(null);
        // Tags the root with this binding, so DataBindingUtil.getBinding can find the binding from
        // the root view.
        setRootTag(root);
        // Forces the first executeBindings to write every view, because 0x10 matches each of the
        // masks tested there.
        invalidateAll();
    }

    @Override
    public void setAsset(@Nullable ProjectAsset Asset) {
        this.asset = Asset;
        // The bit is set under the lock so it is not lost when executeBindings reads and clears
        // the flags at the same moment.
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        // 2 is asset's property id; setVariable maps the same number back to this setter, as it
        // does 36, 41 and 45 for the other three.
        notifyPropertyChanged(2);
        // requestRebind schedules executeBindings for later, so several setters called in a row
        // are applied in one pass.
        super.requestRebind();
    }

    @Override
    public void setSelected(@Nullable Boolean Selected) {
        this.selected = Selected;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    @Override
    public void setVisible(@Nullable Boolean Visible) {
        this.visible = Visible;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    public void setEnabled(@Nullable Boolean Enabled) {
        this.enabled = Enabled;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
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

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copying the flags and zeroing them under the lock means a setter called during the rest
        // of this method sets a fresh bit and causes another pass, instead of being wiped.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The variables are read once, after the flags, so one pass works from a single set of
        // values.
        java.lang.Boolean enabled = this.enabled;
        java.lang.Boolean visible = this.visible;
        ProjectAsset asset = this.asset;
        java.lang.Boolean selected = this.selected;
        boolean androidxDatabindingViewDataBindingSafeUnboxEnabled = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxSelected = false;
        Drawable selectedViewSelectedIconViewAndroidDrawableIcCheckBoxUnCheckSelectedViewSelectedIconViewAndroidDrawableIcCheckBoxSelected = null;
        java.lang.String assetMetadataFormattedSize = null;
        int enabledBooleanViewVISIBLEViewGONE = 0;
        int visibleBooleanViewGONEViewVISIBLE = 0;
        java.lang.String assetMetadataContentUrl = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxVisible = false;
        AssetMetadata assetMetadata = null;
        long assetUpdatedDate = 0;
        java.lang.String assetThumbUrl = null;
        int assetSize = 0;

        // Mask 0x11 is enabled's bit 0x1 or the full-invalidate bit 0x10; 0x12 does the same for
        // visible, 0x14 for asset and 0x18 for selected. For example, after only setEnabled,
        // dirtyFlags is 0x1, so 0x1 & 0x11 is nonzero while the other three masks give 0, and only
        // the icon visibility is recomputed.
        if ((dirtyFlags & 0x11L) != 0) {
            // safeUnbox maps null to false, so a null enabled gives View.GONE and hides the icon.
            androidxDatabindingViewDataBindingSafeUnboxEnabled = ViewDataBinding.safeUnbox(enabled);
            if ((dirtyFlags & 0x11L) != 0) {
                if (androidxDatabindingViewDataBindingSafeUnboxEnabled) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
            enabledBooleanViewVISIBLEViewGONE = (androidxDatabindingViewDataBindingSafeUnboxEnabled) ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x12L) != 0) {
            // A null visible also unboxes to false, hiding the selection layout.
            androidxDatabindingViewDataBindingSafeUnboxVisible = ViewDataBinding.safeUnbox(visible);
            if ((dirtyFlags & 0x12L) != 0) {
                if (androidxDatabindingViewDataBindingSafeUnboxVisible) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
            visibleBooleanViewGONEViewVISIBLE = (androidxDatabindingViewDataBindingSafeUnboxVisible) ? View.VISIBLE : View.GONE;
        }

        if ((dirtyFlags & 0x14L) != 0) {
            // With a null asset the locals keep their defaults. Size 0 is still formatted for the
            // title, and null URLs and date 0 are passed to loadThumbnail.
            if (asset != null) {
                assetMetadata = asset.getMetadata();
                assetThumbUrl = asset.getThumbUrl();
                assetSize = asset.getSize();
                assetUpdatedDate = asset.getUpdatedDate();
            }

            assetMetadataFormattedSize = DesignUtilsKt.formatFileSize(assetSize);
            // The content URL stays null when the asset has no metadata.
            if (assetMetadata != null) {
                assetMetadataContentUrl = assetMetadata.getContentUrl();
            }
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // A null selected counts as false and shows the unchecked check box drawable.
            androidxDatabindingViewDataBindingSafeUnboxSelected = ViewDataBinding.safeUnbox(selected);

            if ((dirtyFlags & 0x18L) != 0) {
                if (androidxDatabindingViewDataBindingSafeUnboxSelected) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            selectedViewSelectedIconViewAndroidDrawableIcCheckBoxUnCheckSelectedViewSelectedIconViewAndroidDrawableIcCheckBoxSelected = (androidxDatabindingViewDataBindingSafeUnboxSelected ? AppCompatResources.getDrawable(this.iconView.getContext(), R.drawable.ic_check_box_selected) : AppCompatResources.getDrawable(this.iconView.getContext(), R.drawable.ic_check_box_un_check));
        }
        // View writes come after all values are computed, each guarded by the same mask as the
        // computation that produced its value.
        if ((dirtyFlags & 0x14L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, assetMetadataFormattedSize);
            ManageSpaceFragment.loadThumbnail(this.thumbnail, assetThumbUrl, assetMetadataContentUrl, assetUpdatedDate);
        }

        if ((dirtyFlags & 0x12L) != 0) {
            this.selectionLayout.setVisibility(visibleBooleanViewGONEViewVISIBLE);
        }

        if ((dirtyFlags & 0x18L) != 0) {
            // The drawable is fetched with the icon view's own context, so it resolves against
            // that view's theme.
            ImageViewBindingAdapter.setImageDrawable(this.iconView, selectedViewSelectedIconViewAndroidDrawableIcCheckBoxUnCheckSelectedViewSelectedIconViewAndroidDrawableIcCheckBoxSelected);
        }

        if ((dirtyFlags & 0x11L) != 0) {
            this.iconView.setVisibility(enabledBooleanViewVISIBLEViewGONE);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for any id this binding does not own, so the caller knows the value was
        // ignored. The casts throw ClassCastException if a value has the wrong type for its id.
        boolean variableSet = true;
        if (2 == variableId) {
            setAsset((ProjectAsset) variable);
        } else if (36 == variableId) {
            setSelected((Boolean) variable);
        } else if (41 == variableId) {
            setVisible((Boolean) variable);
        } else if (45 == variableId) {
            setEnabled((Boolean) variable);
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
