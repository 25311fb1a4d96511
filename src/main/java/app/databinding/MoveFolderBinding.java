/*
 * Binds the move-to-folder sheet layout: it wires three click targets to a folder picker and
 * enables and tints the action button from the selected position. The constructor maps seven
 * views, creates three indexed listeners and calls invalidateAll. executeBindings then attaches
 * the listeners on a full invalidation and recomputes the button state from selectedPosition.
 * Clicks come back through onIndexClick, which dispatches on the listener's index to the
 * optionsView held by the base class.
 */
package app.databinding;

import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.click.IndexedClickListener;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.view.FolderPickerSheet;

public class MoveFolderBinding extends FragmentBaseBinding implements IndexedClickListener.IndexClickCallback
{
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

	static
	{
		// Slots 4 to 6 come from these ids; slots 0 to 3 are the scroll root, the two image views
		// passed to the base class and the action button.
		sViewsWithIds.put(R.id.topLayout, 4);
		sViewsWithIds.put(R.id.folderList, 5);
		sViewsWithIds.put(R.id.moveContainer, 6);
	}

	/**
	 * -1 sets every bit, so anything that runs before invalidateAll treats all bindings as stale.
	 */
	private long mDirtyFlags = -1L;

	private final AppCompatButton actionButton;
	private final ScrollView scrollRoot;
	private final View.OnClickListener secondClickListener;
	private final View.OnClickListener thirdClickListener;
	private final View.OnClickListener firstClickListener;

	@SuppressWarnings("unchecked")
	public MoveFolderBinding(DataBindingComponent bindingComponent, View _root)
	{
		this(bindingComponent, _root, mapBindings(bindingComponent, _root, 7, sIncludes, sViewsWithIds));
	}

	private MoveFolderBinding(DataBindingComponent bindingComponent, View _root, Object[] _bindings)
	{
		super(bindingComponent, _root, 0, (AppCompatImageView) _bindings[1], (AppCompatImageView) _bindings[2], (RecyclerView) _bindings[5], (android.widget.FrameLayout) _bindings[6], (android.widget.LinearLayout) _bindings[4]);
		this.applyButton.setTag(null);
		this.cancelButton.setTag(null);
		this.scrollRoot = (ScrollView) _bindings[0];
		this.scrollRoot.setTag(null);
		this.actionButton = (AppCompatButton) _bindings[3];
		this.actionButton.setTag(null);
		setRootTag(_root);
		// listeners
		this.secondClickListener = new IndexedClickListener(this, 2);
		this.thirdClickListener = new IndexedClickListener(this, 3);
		this.firstClickListener = new IndexedClickListener(this, 1);
		// invalidate
		invalidateAll();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void executeBindings()
	{
		long dirtyFlags;
		synchronized (this)
		{
			dirtyFlags = this.mDirtyFlags;
			this.mDirtyFlags = 0;
		}
		Integer selectedPosition = this.selectedPosition;

		int colorAccentColorBgSelected = 0;
		boolean selectedPositionGreaterThanZero1 = false;

		// 0x6 is 0x4, set by invalidateAll, together with 0x2.
		if ((dirtyFlags & 0x6L) != 0L)
		{
			// safeUnbox turns a null selectedPosition into 0, so null and 0 both leave the button
			// disabled with the color_bg_selected tint; for example, 3 gives true, the accent tint
			// and an enabled button.
			selectedPositionGreaterThanZero1 = (safeUnbox(selectedPosition)) > (0);
			if ((dirtyFlags & 0x6L) != 0L)
			{
				if (selectedPositionGreaterThanZero1)
				{
					dirtyFlags |= 0x10L;
				} else
				{
					dirtyFlags |= 0x8L;
				}
			}
			colorAccentColorBgSelected = selectedPositionGreaterThanZero1 ? getColorFromResource(this.actionButton, R.color.colorAccent)
					: getColorFromResource(this.actionButton, R.color.color_bg_selected);
		}

		// Listeners are attached only on the bit that invalidateAll sets, so a change to
		// selectedPosition alone does not attach them again.
		if ((dirtyFlags & 0x4L) != 0L)
		{
			this.applyButton.setOnClickListener(this.firstClickListener);
			this.cancelButton.setOnClickListener(this.secondClickListener);
			this.actionButton.setOnClickListener(this.thirdClickListener);
		}
		if ((dirtyFlags & 0x6L) != 0L)
		{
			// setBackgroundTintList exists from API 21 on, so older builds keep the default
			// background and get only the enabled state.
			if (getBuildSdkInt() >= 21)
			{
				this.actionButton.setBackgroundTintList(Converters.convertColorToColorStateList(colorAccentColorBgSelected));
			}
			this.actionButton.setEnabled(selectedPositionGreaterThanZero1);
		}
	}

	public void invalidateAll()
	{
		synchronized (this)
		{
			this.mDirtyFlags = 0x4L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings()
	{
		synchronized (this)
		{
			return (this.mDirtyFlags != 0);
		}
	}

	@Override
	public final void onIndexClick(int sourceIndex, android.view.View callbackArg_0)
	{
		switch (sourceIndex)
		{
		// Indices 1 and 2 hand the clicked view to optionsView.onClick, and index 3 calls
		// notifyFolderSelected; a null optionsView or any other index does nothing.
		case (2):
		{
			FolderPickerSheet optionsViewIt2 = this.optionsView;
			boolean optionsViewIt = optionsViewIt2 != null;
			if (optionsViewIt)
			{
				optionsViewIt2.onClick(callbackArg_0);
			}
			return;
		}
		case (3):
		{
			FolderPickerSheet optionsViewIt1 = this.optionsView;
			boolean optionsViewIt = optionsViewIt1 != null;
			if (optionsViewIt)
			{
				optionsViewIt1.notifyFolderSelected();
			}
			return;
		}
		case (1):
		{
			FolderPickerSheet optionsViewIt3 = this.optionsView;
			boolean optionsViewIt = optionsViewIt3 != null;
			if (optionsViewIt)
			{
				optionsViewIt3.onClick(callbackArg_0);
			}
			return;
		}
		}
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}
}
