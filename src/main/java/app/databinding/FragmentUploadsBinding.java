package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

import app.design.DesignUtilsKt;
import app.ui.click.IndexedClickListener;
import com.altarel.photo.filter.editor.fragments.GalleryUploadFragment;

/**
 * Binding for the uploads screen. Each variable owns one bit of dirtyFlags: hasItems 0x1,
 * callbacks 0x2, isBusy 0x4, selectedCount 0x8, fileSize 0x20 and hasUploads 0x40. Bit 0x80 means
 * rebind everything, which is why every mask in executeBindings includes it.
 */
public class FragmentUploadsBinding extends GalleryUploadFragmentBinding implements IndexedClickListener.IndexClickCallback {

    private static final ViewDataBinding.IncludedLayouts includes;

    private static final SparseIntArray sparseViewIds;

    /**
     * Starts with every bit set. The constructor then replaces this with the full-rebind bit 0x80.
     */
    private long dirtyFlags = -1;

    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    private final AppCompatTextView selectedCountText;

    private final AppCompatTextView fileSizeText;

    private final AppCompatButton actionButton;

    private final AppCompatImageView thumbnailImage;

    private final View.OnClickListener firstClickListener;

    private final View.OnClickListener secondClickListener;

    private final View.OnClickListener thirdClickListener;

    /**
     * Maps the views of the given root and initializes field references.
     *
     * @param root The DataBindingComponent
     * @param rootView The root view of the inflated layout hierarchy
     */
    public FragmentUploadsBinding(DataBindingComponent root, View rootView) {
        // Fourteen slots, matching bindings[0] to bindings[13] read by the private constructor.
        this(root, rootView,
             ViewDataBinding.mapBindings(root, rootView, 14, includes, sparseViewIds)
        );
    }

    static {
        // This layout has no included layouts.
        includes = null;

        sparseViewIds = new SparseIntArray();
        // The toolbar is found by its id and stored in slot 13, the last of the 14 slots.
        sparseViewIds.put(
                com.altarel.photo.filter.editor.R.id.toolbar,
                13
        );
    }

    /**
     * Sets the <code>Long</code> variable of this binding and schedules a rebind.
     *
     * @param id The value to set for the variable
     */
    @Override
    public void setItemId(@Nullable Long id) {
        // Set variable value on fileSize
        this.itemId = id;
        // The bit is set under the same lock that executeBindings uses to take and clear the
        // flags. An update made during a pass is therefore kept for the next pass.
        synchronized (this) {
            this.dirtyFlags |= 0x20L;
        }
        // Notify observers of the variable update.
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    /**
     * Sets the <code>GalleryUploadFragment</code> variable of this binding and schedules a rebind.
     *
     * @param value The value to set for the variable
     */
    @Override
    public void setFragment(@Nullable GalleryUploadFragment value) {
        // Set variable value on callbacks
        this.fragment = value;
        synchronized (this) {
            // No mask in executeBindings includes 0x2. Clicks read callbacks when they happen, so
            // no view needs rebinding.
            this.dirtyFlags |= 0x2L;
        }
        // Notify observers of the variable update.
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    /**
     * Sets the <code>Boolean</code> variable <code>isBusy</code> of this binding and schedules a rebind.
     *
     * @param b The value to set for the variable
     */
    @Override
    public void setEnabled(@Nullable Boolean b) {
        // Set variable value on isBusy
        this.enabled = b;
        synchronized (this) {
            this.dirtyFlags |= 0x4L;
        }
        // Notify observers of the variable update.
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    /**
     * Sets the <code>Boolean</code> variable <code>hasUploads</code> of this binding and schedules a rebind.
     *
     * @param b The value to set for the variable
     */
    @Override
    public void setVisible(@Nullable Boolean b) {
        // Set variable value on hasUploads
        this.visible = b;
        synchronized (this) {
            // Bit 0x40 feeds masks 0xc0 and 0xc1: the empty-state texts and image, and the
            // container visibility.
            this.dirtyFlags |= 0x40L;
        }
        // Notify observers of the variable update.
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    /**
     * Sets the <code>Integer</code> variable <code>selectedCount</code> of this binding and schedules a rebind.
     *
     * @param i The value to set for the variable
     */
    @Override
    public void setPosition(@Nullable Integer i) {
        // Set variable value on selectedCount
        this.position = i;
        synchronized (this) {
            // Bit 0x8 feeds mask 0x88: the selection label and the card visibility.
            this.dirtyFlags |= 0x8L;
        }
        // Notify observers of the variable update.
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    /**
     * Sets the <code>Boolean</code> variable <code>hasItems</code> of this binding and schedules a rebind.
     *
     * @param b The value to set for the variable
     */
    @Override
    public void setChecked(@Nullable Boolean b) {
        // Set variable value on hasItems
        this.checked = b;
        synchronized (this) {
            // Bit 0x1 feeds masks 0x81 and 0xc1: the list and subtitle visibility, and the
            // container.
            this.dirtyFlags |= 0x1L;
        }
        // Notify observers of the variable update.
        notifyPropertyChanged(43);
        super.requestRebind();
    }

    /**
     * Not used by this layout; the value is ignored.
     *
     * @param b The value to set for the variable
     */
    @Override
    public void setLoading(@Nullable Boolean b) {
    }

    /**
     * Marks all bindings dirty and requests a rebind.
     */
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. Bit 0x80 alone makes every block in executeBindings run, so
            // no pending bit is lost.
            dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * Dispatches a click from one of the indexed listeners to the fragment, if one is set.
     *
     * @param id the index of the listener that was clicked.
     * @param view the clicked view.
     */
    @Override
    public final void onIndexClick(int id, View view) {
        // Indexes 1, 2 and 3 belong to the subtitle, footer and action button listeners attached
        // in executeBindings. A click with no callbacks set, or with any other index, does
        // nothing.
        switch (id) {
            case 1:
                {
                    // Read once into a local so the null check and the call see the same object.
                    final GalleryUploadFragment callbackObject = this.fragment;
                    final boolean hasCallbackValue = (callbackObject != null);
                    if (hasCallbackValue) {
                        callbackObject.showDeleteDialog();
                    }
                    break;
                }
            case 2:
                {
                    final GalleryUploadFragment callbackObject = this.fragment;
                    final boolean hasCallbackValue = (callbackObject != null);
                    if (hasCallbackValue) {
                        callbackObject.onClick(view);
                    }
                    break;
                }
            case 3:
                {
                    final GalleryUploadFragment callbackObject = this.fragment;
                    final boolean hasCallbackValue = (callbackObject != null);
                    if (hasCallbackValue) {
                        callbackObject.showUploadOptions();
                    }
                    break;
                }
        }
    }

    /**
     * Applies the dirty variables to the views.
     */
    @Override
    protected void executeBindings() {
        long currentDirtyFlags = 0;
        // Take and clear the flags in one locked step. A setter that runs after this sets fresh
        // bits, and its value is bound on the next pass.
        synchronized (this) {
            currentDirtyFlags = dirtyFlags;
            dirtyFlags = 0;
        }
        // The variables are read after the flags are cleared, so any later change is flagged again
        // rather than lost.
        final Boolean hasItems = this.checked;
        final Boolean isBusy = this.enabled;
        final Integer selectedCount = this.position;
        final Long fileSize = this.itemId;
        final Boolean hasUploads = this.visible;
        boolean hasItemsValue;
        int itemsVisibilityTarget;
        int uploadButtonVisibility;
        String selectedCountLabel;
        int uploadOverlayVisibility;
        String fileSizeLabel;
        String headerLabel;
        String uploadButtonLabel;
        String footerLabel;
        Drawable thumbnailDrawable;
        boolean noUploads;
        int containerVisibility;

        // hasItems hides the media list and the subtitle.
        if ((currentDirtyFlags & 0x81L) != 0) {
            // safeUnbox turns null into false, so an unset hasItems leaves the list and subtitle
            // visible.
            hasItemsValue = ViewDataBinding.safeUnbox(hasItems);
            if ((currentDirtyFlags & 0x81L) != 0) {
                if (hasItemsValue) {
                    currentDirtyFlags |= 0x200000L;
                } else {
                    currentDirtyFlags |= 0x100000L;
                }
            }
            itemsVisibilityTarget = hasItemsValue ? View.GONE : View.VISIBLE;
        } else {
            // Placeholder for definite assignment. The write below uses the same mask 0x81, so
            // this value is never applied.
            itemsVisibilityTarget = 0;
            hasItemsValue = false;
        }

        // isBusy shows the title.
        if ((currentDirtyFlags & 0x84L) != 0) {
            // Null counts as false, so the title stays hidden until isBusy is true.
            final boolean busy = ViewDataBinding.safeUnbox(isBusy);
            if ((currentDirtyFlags & 0x84L) != 0) {
                currentDirtyFlags |= busy ? 0x80000L : 0x40000L;
            }
            uploadButtonVisibility = busy ? View.VISIBLE : View.GONE;
        } else {
            uploadButtonVisibility = 0;
        }

        // selectedCount sets the selection label and shows the card while something is selected.
        if ((currentDirtyFlags & 0x88L) != 0) {
            // Null counts as 0. A count of zero or less hides the card; for example 3 shows it.
            final boolean hasSelection = ViewDataBinding.safeUnbox(selectedCount) > 0;

            selectedCountLabel = selectedCountText.getResources().getString(
                    com.altarel.photo.filter.editor.R.string.photo_selected,
                    selectedCount
            );
            if ((currentDirtyFlags & 0x88L) != 0) {
                if (hasSelection) {
                    currentDirtyFlags |= 0x800L;
                } else {
                    currentDirtyFlags |= 0x400L;
                }
            }

            uploadOverlayVisibility = hasSelection ? View.VISIBLE : View.GONE;
        } else {
            uploadOverlayVisibility = 0;
            selectedCountLabel = null;
        }

        // fileSize sets the file size label.
        if ((currentDirtyFlags & 0xa0L) != 0) {
            // A null fileSize is formatted as 0.
            final String formattedFileSize = DesignUtilsKt.formatFileSize(
                    ViewDataBinding.safeUnbox(fileSize));

            fileSizeLabel = fileSizeText.getResources().getString(
                    com.altarel.photo.filter.editor.R.string.file_size,
                    formattedFileSize
            );
        } else {
            fileSizeLabel = null;
        }

        // hasUploads chooses the texts and the image of the empty state.
        if ((currentDirtyFlags & 0xc1L) != 0) {
            final boolean hasUploadsValue = ViewDataBinding.safeUnbox(hasUploads);

            // The texts and image depend only on hasUploads (0x40) or a full rebind (0x80). A
            // change to hasItems alone skips them, and the views keep their earlier values.
            if ((currentDirtyFlags & 0xc0L) != 0) {
                if (hasUploadsValue) {
                    currentDirtyFlags |= 0x200L;
                    currentDirtyFlags |= 0x8000L;
                    currentDirtyFlags |= 0x800000L;
                    currentDirtyFlags |= 0x2000000L;
                } else {
                    currentDirtyFlags |= 0x100L;
                    currentDirtyFlags |= 0x4000L;
                    currentDirtyFlags |= 0x400000L;
                    currentDirtyFlags |= 0x1000000L;
                }
            }
            if ((currentDirtyFlags & 0xc0L) != 0) {
                headerLabel = hasUploadsValue
                        ? headerText.getResources().getString(com.altarel.photo.filter.editor.R.string.no_current_uploads)
                        : headerText.getResources().getString(com.altarel.photo.filter.editor.R.string.login_to_view_uploaded);
                uploadButtonLabel = uploadButtonText.getResources().getString(hasUploadsValue
                        ? com.altarel.photo.filter.editor.R.string.it_feels_so_light
                        : com.altarel.photo.filter.editor.R.string.upload_hidden);
                footerLabel = footerText.getResources().getString(hasUploadsValue
                        ? com.altarel.photo.filter.editor.R.string.upload_media
                        : com.altarel.photo.filter.editor.R.string.login_now);
                thumbnailDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(thumbnailImage.getContext(), hasUploadsValue
                        ? com.altarel.photo.filter.editor.R.drawable.ic_no_uploaded_assets
                        : com.altarel.photo.filter.editor.R.drawable.ic_upload_hidden);
            } else {
                headerLabel = null;
                uploadButtonLabel = null;
                footerLabel = null;
                thumbnailDrawable = null;
            }
            // The container rule below needs this even when only hasItems changed.
            noUploads = !hasUploadsValue;
            if ((currentDirtyFlags & 0xc1L) != 0) {
                if (noUploads) {
                    // Bit 0x1000 records that uploads exist, and the next block tests it.
                    currentDirtyFlags |= 0x2000L;
                } else {
                    currentDirtyFlags |= 0x1000L;
                }
            }
        } else {
            headerLabel = null;
            uploadButtonLabel = null;
            footerLabel = null;
            thumbnailDrawable = null;
            noUploads = false;
        }

        // hasItems is needed for the container when there are uploads.
        if ((currentDirtyFlags & 0x1000L) != 0) {
            hasItemsValue = ViewDataBinding.safeUnbox(hasItems);

            if ((currentDirtyFlags & 0x81L) != 0) {
                if (hasItemsValue) {
                    currentDirtyFlags |= 0x200000L;
                } else {
                    currentDirtyFlags |= 0x100000L;
                }
            }
        }

        // The container shows when there are no uploads, or else when there are items.
        if ((currentDirtyFlags & 0xc1L) != 0) {
            // hasUploads false or null shows the container. hasUploads true shows it only if
            // hasItems is true, and hides it for false or null.
            boolean showContainer = true;
            if (!noUploads) {
                showContainer = hasItemsValue;
            }

            if ((currentDirtyFlags & 0xc1L) != 0) {
                if (showContainer) {
                    currentDirtyFlags |= 0x20000L;
                } else {
                    currentDirtyFlags |= 0x10000L;
                }
            }

            containerVisibility = showContainer ? View.VISIBLE : View.GONE;
        } else {
            containerVisibility = 0;
        }

        // Each view write uses the same mask as the value it applies, so the placeholders above
        // are never written.
        if ((currentDirtyFlags & 0xc0L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(uploadButtonText, uploadButtonLabel);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(footerText, footerLabel);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(thumbnailImage, thumbnailDrawable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(headerText, headerLabel);
        }
        if ((currentDirtyFlags & 0xc1L) != 0) {
            uploadButtonContainer.setVisibility(containerVisibility);
        }
        // Listeners are attached only on a full rebind, which the constructor triggers once.
        if ((currentDirtyFlags & 0x80L) != 0) {
            footerText.setOnClickListener(secondClickListener);
            actionButton.setOnClickListener(thirdClickListener);
            subtitleView.setOnClickListener(firstClickListener);
        }
        if ((currentDirtyFlags & 0x88L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(selectedCountText, selectedCountLabel);
            cardView.setVisibility(uploadOverlayVisibility);
        }
        if ((currentDirtyFlags & 0xa0L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(fileSizeText, fileSizeLabel);
        }
        if ((currentDirtyFlags & 0x81L) != 0) {
            mediaRecyclerView.setVisibility(itemsVisibilityTarget);
            subtitleView.setVisibility(itemsVisibilityTarget);
        }
        if ((currentDirtyFlags & 0x84L) != 0) {
            titleView.setVisibility(uploadButtonVisibility);
        }
    }

    /**
     * Check synchronized threads for dirty state.
     *
     * @return <code>true</code> if any member field has been changed.
     */
    @Override
    public boolean hasPendingBindings() {
        // Any bit counts, including 0x2, which no block in executeBindings reads.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Slot numbers must match those filled by mapBindings: 0 is the root, 1 to 12 are the bound
     * views and 13 is the toolbar.
     */
    private FragmentUploadsBinding(
            DataBindingComponent root,
            View rootView,
            Object[] bindings) {

        super(root, rootView, 0
               ,(AppCompatTextView) bindings[6] /* uploadButtonText */ ,(LinearLayout) bindings[4] /* uploadButtonContainer */ ,(AppCompatTextView) bindings[8] /* footerText */ ,(SwipeRefreshRecyclerView) bindings[3] /* mediaRecyclerView */ ,(AppCompatTextView) bindings[7] /* headerText */ ,(CardView) bindings[9] /* cardView */ ,(Toolbar) bindings[13] /* toolbar */ ,(AppCompatTextView) bindings[2] /* titleView */ ,(AppCompatTextView) bindings[1] /* subtitleView */);

        // Clears the tags the layout used to locate views during mapping.
        this.uploadButtonText.setTag(null);
        this.uploadButtonContainer.setTag(null);
        this.footerText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.selectedCountText = (AppCompatTextView) bindings[10];
        this.selectedCountText.setTag(null);
        this.fileSizeText = (AppCompatTextView) bindings[11];
        this.fileSizeText.setTag(null);
        this.actionButton = (AppCompatButton) bindings[12];
        this.actionButton.setTag(null);
        this.thumbnailImage = (AppCompatImageView) bindings[5];
        this.thumbnailImage.setTag(null);
        this.mediaRecyclerView.setTag(null);
        this.headerText.setTag(null);
        this.cardView.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        // Associates this binding with the root view so it can be looked up from that view later.
        setRootTag(rootView);
        // Initialize click callbacks.
        this.firstClickListener = new IndexedClickListener(this, 1);
        this.secondClickListener = new IndexedClickListener(this, 2);
        this.thirdClickListener = new IndexedClickListener(this, 3);
        // Mark everything dirty for the first binding pass.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (10 == variableId) {
            setItemId((Long) variable);
        } else if (12 == variableId) {
            setFragment((GalleryUploadFragment) variable);
        } else if (26 == variableId) {
            setEnabled((Boolean) variable);
        } else if (28 == variableId) {
            setVisible((Boolean) variable);
        } else if (37 == variableId) {
            setPosition((Integer) variable);
        } else if (43 == variableId) {
            setChecked((Boolean) variable);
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
