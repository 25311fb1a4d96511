/*
 * Declares the typed handle for the color_mix_effect_option layout. It exposes three public views,
 * two nullable variables and static inflate helpers that build the concrete binding through the
 * data-binding library. ColorMixEffectOptionBindingImpl implements the two abstract setters: it
 * stores the value, marks it dirty and turns selectedIndex and visible into view visibilities on
 * the next binding pass.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.view.colormixing.ColorMixingViewIconic;

public abstract class ColorMixEffectOptionBinding extends ViewDataBinding {
  @NonNull
  public final ColorMixingViewIconic colorMixingView;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final View contentView;

  /**
   * Null until set. The binding pass unboxes null to 0, so an unset index selects the same views
   * as index 0.
   */
  protected Integer selectedIndex;

  /**
   * Null until set. It is unboxed to false when bound, so an unset value hides the views it
   * controls.
   */
  protected Boolean visible;

  protected ColorMixEffectOptionBinding(@Nullable final Object _bindingComponent,
      @NonNull final View _root, final int _localFieldCount,
      @NonNull final AppCompatImageView iconImage,
      @NonNull final ColorMixingViewIconic colorMixingView, @NonNull final View contentView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconImage = iconImage;
    this.colorMixingView = colorMixingView;
    this.contentView = contentView;
  }

  public abstract void setSelectedIndex(@Nullable final Integer selectedIndex);

  public abstract void setVisible(@Nullable final Boolean visible);

  @NonNull
  public static ColorMixEffectOptionBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ColorMixEffectOptionBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final Object component) {
    // Passes a null parent and false for attach, so the returned root is detached and has no
    // parent layout params. The caller must add it to a hierarchy itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.color_mix_effect_option, null, false, component);
  }
}
