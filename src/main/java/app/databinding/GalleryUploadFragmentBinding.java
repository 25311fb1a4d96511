/*
 * Declares the data-binding base for the gallery upload fragment layout. It holds nine view
 * references and seven protected variables whose setters are abstract and left to a concrete
 * subclass. Callers obtain an instance through inflate. inflate passes the layout resource to
 * ViewDataBinding.inflateInternal, which returns the concrete binding for that layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.GalleryUploadFragment;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

public abstract class GalleryUploadFragmentBinding extends ViewDataBinding {
  /**
   * The variables are protected so subclasses can assign and read them. Each stays null until its
   * setter runs.
   */
  protected GalleryUploadFragment fragment;

  protected Boolean checked;

  protected Integer position;

  protected Boolean enabled;

  protected Long itemId;

  protected Boolean loading;

  protected Boolean visible;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final AppCompatTextView footerText;

  @NonNull
  public final AppCompatTextView headerText;

  @NonNull
  public final SwipeRefreshRecyclerView mediaRecyclerView;

  @NonNull
  public final AppCompatTextView subtitleView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatTextView titleView;

  @NonNull
  public final LinearLayout uploadButtonContainer;

  @NonNull
  public final AppCompatTextView uploadButtonText;

  /**
   * The views arrive already located by the subclass, and the base only stores them. Several
   * arguments share the type AppCompatTextView, so a subclass must pass them in exactly this
   * parameter order or fields would point at the wrong views.
   */
  protected GalleryUploadFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView footerText, LinearLayout uploadButtonContainer,
      AppCompatTextView headerText, SwipeRefreshRecyclerView mediaRecyclerView,
      AppCompatTextView subtitleView, CardView cardView, Toolbar toolbar,
      AppCompatTextView titleView, AppCompatTextView uploadButtonText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.footerText = footerText;
    this.uploadButtonContainer = uploadButtonContainer;
    this.headerText = headerText;
    this.mediaRecyclerView = mediaRecyclerView;
    this.subtitleView = subtitleView;
    this.cardView = cardView;
    this.toolbar = toolbar;
    this.titleView = titleView;
    this.uploadButtonText = uploadButtonText;
  }

  /**
   * All setters accept null, as the annotations allow, so a subclass must handle null values when
   * it binds.
   */
  public abstract void setChecked(@Nullable Boolean checked);

  public abstract void setEnabled(@Nullable Boolean enabled);

  public abstract void setFragment(@Nullable GalleryUploadFragment fragment);

  public abstract void setItemId(@Nullable Long itemId);

  public abstract void setLoading(@Nullable Boolean loading);

  public abstract void setPosition(@Nullable Integer position);

  public abstract void setVisible(@Nullable Boolean visible);

  @NonNull
  public static GalleryUploadFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the default DataBindingComponent registered through DataBindingUtil, so callers need
    // not supply one.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static GalleryUploadFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal is generic and infers this method's return type. When attachToParent is
    // true, the root is added to parent.
    return ViewDataBinding.inflateInternal(inflater, R.layout.gallery_upload_fragment, parent, attachToParent, component);
  }
}
