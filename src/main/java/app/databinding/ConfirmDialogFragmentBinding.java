/*
 * Declares the data-binding contract for a confirm or text-input dialog layout: eleven view
 * references and nine bindable values such as title, message, hint and button texts. A caller gets
 * an instance from one of the inflate methods, which hand the layout resource to
 * ViewDataBinding.inflateInternal and get back a concrete subclass. The caller then pushes values
 * through the abstract setters. The getters only read back whatever the protected fields currently
 * hold.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.view.TextInputDialog;

/**
 * Abstract because the setters that turn bindable values into view updates live in a concrete
 * subclass that inflateInternal chooses.
 */
public abstract class ConfirmDialogFragmentBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView headerText;

  @NonNull
  public final AppCompatTextView positiveButton;

  @NonNull
  public final AppCompatTextView negativeButton;

  @NonNull
  public final AppCompatTextView neutralButton;

  @NonNull
  public final AppCompatEditText inputField;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final AppCompatTextView cancelText;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final AppCompatTextView hintText;

  @NonNull
  public final AppCompatTextView footerText;

  /**
   * Bindable values are protected so the concrete subclass can assign them in its setters; until
   * something assigns them they stay null.
   */
  @Bindable
  protected TextInputDialog dialogData;

  @Bindable
  protected Boolean cancelable;

  @Bindable
  protected String subtitle;

  @Bindable
  protected String positiveText;

  @Bindable
  protected String message;

  @Bindable
  protected String negativeText;

  @Bindable
  protected String neutralText;

  @Bindable
  protected String title;

  @Bindable
  protected String hint;

  /**
   * _localFieldCount is passed straight to ViewDataBinding, which sizes its observable-field
   * tracking with it. Each view argument is stored once and the references are final, so they
   * cannot be swapped after construction.
   */
  protected ConfirmDialogFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView headerText, AppCompatTextView positiveButton,
      AppCompatTextView negativeButton, Barrier actionsBarrier, AppCompatTextView neutralButton,
      AppCompatEditText inputField, AppCompatTextView subtitleText, LinearLayout buttonContainer,
      AppCompatTextView cancelText, LinearLayout actionsLayout, AppCompatTextView hintText,
      AppCompatTextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerText = headerText;
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
    this.neutralButton = neutralButton;
    this.inputField = inputField;
    this.subtitleText = subtitleText;
    this.buttonContainer = buttonContainer;
    this.cancelText = cancelText;
    this.actionsLayout = actionsLayout;
    this.hintText = hintText;
    this.footerText = footerText;
  }

  /**
   * The setters are abstract; how and when a value reaches the views is up to the implementing
   * subclass.
   */
  public abstract void setDialogData(@Nullable TextInputDialog dialogData);

  public abstract void setCancelable(@Nullable Boolean cancelable);

  public abstract void setSubtitle(@Nullable String subtitle);

  public abstract void setPositiveText(@Nullable String positiveText);

  public abstract void setMessage(@Nullable String message);

  /**
   * The getters return the stored field directly and do no view lookup, so they reflect the last
   * value assigned, not what the view shows.
   */
  @Nullable
  public String getMessage() {
    return message;
  }

  @Nullable
  public TextInputDialog getDialogData() {
    return dialogData;
  }

  @Nullable
  public Boolean getCancelable() {
    return cancelable;
  }

  @Nullable
  public String getSubtitle() {
    return subtitle;
  }

  @Nullable
  public String getPositiveText() {
    return positiveText;
  }

  @Nullable
  public String getNeutralText() {
    return neutralText;
  }

  @Nullable
  public String getTitle() {
    return title;
  }

  @Nullable
  public String getHint() {
    return hint;
  }

  public abstract void setNegativeText(@Nullable String negativeText);

  public abstract void setNeutralText(@Nullable String neutralText);

  public abstract void setTitle(@Nullable String title);

  public abstract void setHint(@Nullable String hint);

  /**
   * Uses the application's default binding component from DataBindingUtil, which is null unless
   * one has been installed.
   */
  @NonNull
  public static ConfirmDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConfirmDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false and root is non-null, root still supplies layout params for the
    // inflated view without adding it as a child.
    return ViewDataBinding.inflateInternal(inflater, R.layout.confirm_dialog_fragment_layout, root, attachToRoot, component);
  }
}
