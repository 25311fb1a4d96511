/*
 * Abstract data-binding base for a sync project layout. It holds ten typed views passed in by an
 * implementing subclass and declares four bindable variables whose setters that subclass provides.
 * The static inflate methods delegate to ViewDataBinding.inflateInternal with the
 * sync_project_fragment layout. inflateInternal builds the tree and returns the binding mapped to
 * that layout, cast to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;

import ralnonix.CloudFoldersFragment;

/**
 * Holds the layout and view data binding info
 */
public abstract class SyncProjectFragmentBinding extends ViewDataBinding {
  
  public final AppCompatTextView titleText;

  public final RecyclerView projectList;

  public final AppCompatImageView syncIcon;

  public final AppCompatTextView statusText;

  public final AppCompatTextView subtitleText;

  public final CardView cardView;

  public final LinearLayout infoLayout;

  public final AppCompatTextView countText;

  public final ProgressBar progressBar;

  public final AppCompatTextView footerText;
  
  /**
   * Protected so the implementing subclass can store these values in its setters and read them
   * when it rebinds; asset is typed as a CloudFoldersFragment.
   */
  protected Boolean premium;
  protected CloudFoldersFragment asset;
  protected Boolean checkVisible;
  protected Boolean selected;
  
  /**
   * The views arrive already found, and this constructor stores them after forwarding component,
   * root and field count to ViewDataBinding.
   */
  protected SyncProjectFragmentBinding(Object bindingComponent, View root, int localFieldCount,
      AppCompatTextView titleText, RecyclerView projectList, AppCompatImageView syncIcon,
      AppCompatTextView statusText, AppCompatTextView subtitleText, CardView cardView,
      LinearLayout infoLayout, AppCompatTextView countText, ProgressBar progressBar,
      AppCompatTextView footerText) {
    super(bindingComponent, root, localFieldCount);
    this.titleText = titleText;
    this.projectList = projectList;
    this.syncIcon = syncIcon;
    this.statusText = statusText;
    this.subtitleText = subtitleText;
    this.cardView = cardView;
    this.infoLayout = infoLayout;
    this.countText = countText;
    this.progressBar = progressBar;
    this.footerText = footerText;
  }
  
  public abstract void setPremium(@Nullable Boolean Premium);

  public abstract void setAsset(@Nullable CloudFoldersFragment Asset);

  public abstract void setCheckVisible(@Nullable Boolean CheckVisible);

  public abstract void setSelected(@Nullable Boolean Selected);

  @NonNull
  public static SyncProjectFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component set on DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SyncProjectFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // attachToRoot goes straight to the library here, unlike the ViewBinding classes, which
    // inflate detached and add the root themselves. The cast holds only if the layout's binding
    // class extends this one.
    return (SyncProjectFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.sync_project_fragment, root, attachToRoot, bindingComponent);
  }
}
