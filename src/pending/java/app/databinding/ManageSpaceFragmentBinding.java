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
 * Data binding for R.layout.manage_space_fragment. The m-prefixed fields hold the layout's
 * variables as boxed values, so each one can be null until its setter is called.
 */
public abstract class ManageSpaceFragmentBinding extends ViewDataBinding {
  protected ManageSpaceFragment mFragment;

  protected Boolean mIsEmpty;

  protected Integer mSelectedCount;

  protected Boolean mIsLoading;

  protected Long mCleanupSize;

  protected Boolean mSelectionMode;

  @NonNull
  public final AppCompatTextView cleanupSizeView;

  @NonNull
  public final LinearLayout noPhotosLayout;

  @NonNull
  public final SwipeRefreshRecyclerView recyclerView;

  @NonNull
  public final CardView usedCard;

  @NonNull
  public final CardView freeCard;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatTextView usedLabel;

  /**
   * continueBtn and usedSpaceView are accepted but not stored, so they cannot be reached through
   * this class.
   */
  protected ManageSpaceFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView cleanupSizeView, AppCompatTextView continueBtn,
      LinearLayout noPhotosLayout,
      SwipeRefreshRecyclerView recyclerView, AppCompatTextView usedSpaceView, CardView usedCard,
      CardView freeCard, ProgressBar progressBar, Toolbar toolbar, AppCompatTextView usedLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cleanupSizeView = cleanupSizeView;
    this.noPhotosLayout = noPhotosLayout;
    this.recyclerView = recyclerView;
    this.usedCard = usedCard;
    this.freeCard = freeCard;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.usedLabel = usedLabel;
  }

  @NonNull
  public static ManageSpaceFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component registered with DataBindingUtil, which is null when none was
    // set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ManageSpaceFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds only if inflateInternal returns a ManageSpaceFragmentBinding subclass for
    // this layout. Otherwise it throws ClassCastException.
    return (ManageSpaceFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.manage_space_fragment, root, attachToRoot, component);
  }

  /**
   * Each setter accepts null for its variable.
   */
  public abstract void setCleanupSize(@Nullable Long cleanupSize);

  public abstract void setFragment(@Nullable ManageSpaceFragment fragment);

  public abstract void setIsEmpty(@Nullable Boolean isEmpty);

  public abstract void setIsLoading(@Nullable Boolean isLoading);

  public abstract void setSelectedCount(@Nullable Integer selectedCount);

  public abstract void setSelectionMode(@Nullable Boolean selectionMode);
}
