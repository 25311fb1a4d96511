/*
 * Binds template_popup_dialog_fragment: a RelativeLayout root holding a cancelPro image,
 * proTemplate and upgradeToPro text views, and a templateThumb DynamicHeightImageView. bind checks
 * the four children in that order and throws with the name of the first one it cannot find. The
 * inflate overloads create the tree first and then call bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;

public final class TemplatePopupDialogBinding implements ViewBinding {

    @NonNull
    public final AppCompatImageView cancelPro;
    @NonNull
    public final AppCompatTextView proTemplate;
    /**
     * Typed as the custom DynamicHeightImageView; the generic lookup in bind casts to it, so
     * another view class under templateThumb throws ClassCastException.
     */
    @NonNull
    public final DynamicHeightImageView templateThumb;
    @NonNull
    public final AppCompatTextView upgradeToPro;
    @NonNull
    private final RelativeLayout root;

    private TemplatePopupDialogBinding(@NonNull RelativeLayout root, @NonNull AppCompatImageView cancelPro, @NonNull AppCompatTextView proTemplate, @NonNull DynamicHeightImageView templateThumb, @NonNull AppCompatTextView upgradeToPro) {
        this.root = root;
        this.cancelPro = cancelPro;
        this.proTemplate = proTemplate;
        this.templateThumb = templateThumb;
        this.upgradeToPro = upgradeToPro;
    }

    @NonNull
    public static TemplatePopupDialogBinding bind(@NonNull View rootView) {
        // id is set before each of the four lookups, so if proTemplate is absent, for example, the
        // chain stops there and the message names proTemplate.
        int id = R.id.cancelPro;
        AppCompatImageView cancelPro = ViewBindings.findChildViewById(rootView, id);
        if (cancelPro != null) {
            id = R.id.proTemplate;
            AppCompatTextView proTemplate = ViewBindings.findChildViewById(rootView, id);
            if (proTemplate != null) {
                id = R.id.templateThumb;
                DynamicHeightImageView templateThumb = ViewBindings.findChildViewById(rootView, id);
                if (templateThumb != null) {
                    id = R.id.upgradeToPro;
                    AppCompatTextView upgradeToPro = ViewBindings.findChildViewById(rootView, id);
                    if (upgradeToPro != null) {
                        // Reached only when all four views exist; the root must be a
                        // RelativeLayout or the cast fails.
                        return new TemplatePopupDialogBinding((RelativeLayout) rootView, cancelPro, proTemplate, templateThumb, upgradeToPro);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TemplatePopupDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attaching, so the caller decides where the returned
        // root goes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TemplatePopupDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach set to false and attaches separately, so bind always receives the
        // inflated root itself.
        View root = inflater.inflate(R.layout.template_popup_dialog_fragment, parent, false);
        // A true attachToParent with a null parent throws NullPointerException on addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.root;
    }

}
