/*
 * Abstract data-binding base for layout_gallery_fragment. It holds left and right icon-and-title
 * pairs, a gallery list, a bottom bar and a pager, plus one nullable enabled variable that the
 * generated subclass binds. Inflation always goes through the data binding library with no parent
 * and no attaching, so the caller adds the returned root to a container.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;

public abstract class GalleryFragmentBinding extends ViewDataBinding {

    public final androidx.appcompat.widget.AppCompatImageView leftIcon;

    public final androidx.appcompat.widget.AppCompatImageView rightIcon;

    public final androidx.appcompat.widget.AppCompatTextView leftTitle;

    public final androidx.appcompat.widget.AppCompatTextView rightTitle;

    public final androidx.recyclerview.widget.RecyclerView galleryList;

    public final android.widget.LinearLayout bottomBar;

    public final androidx.viewpager.widget.ViewPager pager;

    /**
     * Nullable enabled flag that setEnabled writes.
     */
    protected Boolean mEnabled;

    protected GalleryFragmentBinding(Object component, View view, int localFieldCount,
            androidx.appcompat.widget.AppCompatImageView leftIcon,
            androidx.appcompat.widget.AppCompatImageView rightIcon,
            androidx.appcompat.widget.AppCompatTextView leftTitle,
            androidx.appcompat.widget.AppCompatTextView rightTitle,
            androidx.recyclerview.widget.RecyclerView galleryList,
            android.widget.LinearLayout bottomBar, androidx.viewpager.widget.ViewPager pager,
            androidx.constraintlayout.widget.ConstraintLayout rootContainer) {
        // The views are set once here and stay final, so every later access reads the same
        // instances that the subclass resolved.
        super(component, view, localFieldCount);
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.leftTitle = leftTitle;
        this.rightTitle = rightTitle;
        this.galleryList = galleryList;
        this.bottomBar = bottomBar;
        this.pager = pager;
    }

    public abstract void setEnabled(@Nullable Boolean enabled);

    @NonNull
    public static GalleryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with the library's default component, so both overloads share one inflation
        // route.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static GalleryFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Passes a null parent and false, so the returned binding's root is detached; the cast
        // throws ClassCastException if the created binding is not a GalleryFragmentBinding.
        return (GalleryFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_gallery_fragment,
                null, false, component);
    }
}
