/*
 * Abstract data-binding base for a sync screen layout. It keeps the container, the swipe-refresh
 * list and the toolbar as fields, holds an enabled flag for subclasses to bind, and declares
 * setters for a listener and that flag. The static inflate methods create the layout through the
 * data-binding runtime and return it as this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.AssetListFragment;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

public abstract class SyncDesignBinding extends ViewDataBinding {

    public final LinearLayout container;

    public final SwipeRefreshRecyclerView recyclerView;

    public final Toolbar toolbar;

    protected Boolean enabled;

    /**
     * localFieldCount is handed straight to ViewDataBinding; the other views passed in are not
     * stored by this class.
     */
    protected SyncDesignBinding(Object bindingComponent, View root, int localFieldCount, AppCompatTextView emptyMessage, LinearLayout container, SwipeRefreshRecyclerView recyclerView, AppCompatTextView statusText, ProgressBar syncProgress, Toolbar toolbar, AppCompatTextView toolbarTitle) {
        super(bindingComponent, root, localFieldCount);

        this.container = container;

        this.recyclerView = recyclerView;

        this.toolbar = toolbar;
    }

    public abstract void setListener(AssetListFragment listener);

    public abstract void setEnabled(Boolean enabled);

    public static SyncDesignBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component registered with DataBindingUtil, which may be null
        // when none was set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SyncDesignBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // The cast holds only if the binding class built for this layout extends this type.
        return (SyncDesignBinding) ViewDataBinding.inflateInternal(inflater, R.layout.sync_design_fragment, root, attachToRoot, bindingComponent);
    }
}
