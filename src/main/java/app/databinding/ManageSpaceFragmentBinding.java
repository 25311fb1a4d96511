/*
 * Declares the data-binding class for the manage_space_fragment layout. Its static inflate methods
 * go through ViewDataBinding.inflateInternal, which inflates that layout, and the result is cast
 * to this type. The final fields expose eight views from the layout. The six abstract setters are
 * how a caller feeds in the layout's variables. Subclasses implement the setters and the view
 * updates, so this class holds no binding logic of its own.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.ManageSpaceFragment;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

/**
 * Data binding for R.layout.manage_space_fragment. The protected fields hold the layout's
 * variables as boxed values, so each one can be null until its setter is called.
 */
public abstract class ManageSpaceFragmentBinding extends ViewDataBinding {
  protected ManageSpaceFragment fragment;

  protected Boolean empty;

  protected Integer itemCount;

  protected Boolean loading;

  protected Long usedSpace;

  protected Boolean busy;

  @NonNull
  public final AppCompatTextView enableLibAccess;

  @NonNull
  public final LinearLayout manageSpaceContent;

  @NonNull
  public final SwipeRefreshRecyclerView recyclerView;

  @NonNull
  public final CardView usedCard;

  @NonNull
  public final CardView usedSpace2;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatTextView subtitleView;

  protected ManageSpaceFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView enableLibAccess, AppCompatTextView continueBtn,
      LinearLayout manageSpaceContent,
      SwipeRefreshRecyclerView recyclerView, AppCompatTextView usedSpaceView, CardView usedCard,
      CardView usedSpace2, ProgressBar progressBar, Toolbar toolbar, AppCompatTextView subtitleView) {
    // ViewDataBinding sizes its table of observed fields from _localFieldCount.
    super(_bindingComponent, _root, _localFieldCount);
    this.enableLibAccess = enableLibAccess;
    this.manageSpaceContent = manageSpaceContent;
    this.recyclerView = recyclerView;
    this.usedCard = usedCard;
    this.usedSpace2 = usedSpace2;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.subtitleView = subtitleView;
  }

  @NonNull
  public static ManageSpaceFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component, so callers that need no custom component can avoid
    // the deprecated four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ManageSpaceFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal does both the inflating and the attaching. The cast holds only if the
    // binding it creates for this layout id is a subclass of this type.
    return (ManageSpaceFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.manage_space_fragment, root, attachToRoot, component);
  }

  /**
   * Every setter accepts null. A variable that is never set leaves its matching protected field
   * null.
   */
  public abstract void setUsedSpace(@Nullable Long cleanupSize);

  public abstract void setFragment(@Nullable ManageSpaceFragment fragment);

  public abstract void setEmpty(@Nullable Boolean isEmpty);

  public abstract void setLoading(@Nullable Boolean isLoading);

  public abstract void setItemCount(@Nullable Integer selectedCount);

  public abstract void setBusy(@Nullable Boolean selectionMode);
}
