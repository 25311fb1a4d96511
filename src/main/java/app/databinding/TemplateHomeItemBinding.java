/*
 * Abstract data binding base for the template home item layout. It exposes the layout's two text
 * views, template recycler, two icons and content container as public fields, and holds a selected
 * flag that a subclass sets through setSelected. The static inflate methods build the layout
 * through the data binding library, with no parent, and return the binding it produces.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;

public abstract class TemplateHomeItemBinding extends ViewDataBinding {

    public final TextView titleText;

    public final com.altarel.photo.filter.editor.store.view.RalnonixRecyclerView templateRecycler;

    public final ImageView leftIcon;

    public final ImageView rightIcon;

    public final RelativeLayout contentLayout;

    protected Boolean mSelected;

    public final TextView subtitleText;

    protected TemplateHomeItemBinding(
            Object _bindingComponent, View _root, int _localFieldCount, TextView tvHeader,
            com.altarel.photo.filter.editor.store.view.RalnonixRecyclerView rvTemplates,
            ImageView ivCenter, ImageView ivLeft,
            RelativeLayout contentLayout,
            ProgressBar loader, TextView tvTitle) {
        // The component and the local field count go to ViewDataBinding. Each view is then stored
        // in its field, with ivCenter landing in leftIcon and ivLeft in rightIcon.
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = tvHeader;
        this.templateRecycler = rvTemplates;
        this.leftIcon = ivCenter;
        this.rightIcon = ivLeft;
        this.contentLayout = contentLayout;
        this.subtitleText = tvTitle;
    }

    public static TemplateHomeItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the app-wide default binding component, which is null when none has been set.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TemplateHomeItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // No parent and no attaching, so the root gets no layout params from a container.
        return ViewDataBinding.inflateInternal(inflater, R.layout.template_home_item_layout, null, false, bindingComponent);
    }

    public abstract void setSelected(@Nullable Boolean b);

}
