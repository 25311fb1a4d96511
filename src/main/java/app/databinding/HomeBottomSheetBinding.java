/*
 * Gives typed access to the views of the home bottom-sheet layout by looking each one up under the
 * root once. inflate builds the view tree, optionally attaches it, and then delegates to bind.
 * bind checks thirteen ids in a fixed order and, on the first one it cannot find, stops and throws
 * with that id's resource name. Only when all thirteen are present does it build the object, whose
 * fields stay fixed from then on.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.altarel.photo.filter.editor.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class HomeBottomSheetBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the view it is given to ConstraintLayout, so any other root
     * type fails there with ClassCastException.
     */
    private final ConstraintLayout rootView;
    
    public final ImageView imgIllustrations;
    
    public final ImageView imgImage;
    
    public final ImageView imgShape;
    
    public final ImageView imgSticker;
    
    public final ImageView imgText;
    
    public final ImageView singleDrawer;
    
    public final TextView txtIllustration;
    
    public final TextView txtImage;
    
    public final TextView txtShape;
    
    public final TextView txtSticker;
    
    public final TextView txtText;

    /**
     * Private, so bind is the only caller; arguments must arrive in exactly the order bind passes
     * them, because several share a type and a swap would compile without error.
     */
    private HomeBottomSheetBinding(ConstraintLayout rootView, 
            ImageView imgIllustrations, ImageView imgImage,
            ImageView imgShape, ImageView imgSticker,
            ImageView imgText, ConstraintLayout options,
            ImageView singleDrawer, TextView title,
            TextView txtIllustration, TextView txtImage, TextView txtShape,
            TextView txtSticker, TextView txtText) {
        this.rootView = rootView;
        this.imgIllustrations = imgIllustrations;
        this.imgImage = imgImage;
        this.imgShape = imgShape;
        this.imgSticker = imgSticker;
        this.imgText = imgText;
        this.singleDrawer = singleDrawer;
        this.txtIllustration = txtIllustration;
        this.txtImage = txtImage;
        this.txtShape = txtShape;
        this.txtSticker = txtSticker;
        this.txtText = txtText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static HomeBottomSheetBinding inflate(LayoutInflater inflater, 
            ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach false and adds the view itself below, so bind receives the
        // inflated root rather than the parent; when attachToParent is true, a null parent throws
        // NullPointerException at addView.
        View root = inflater.inflate(R.layout.design_template_home_bottomsheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static HomeBottomSheetBinding bind(View rootView) {
        // Keeps the id currently being looked up, so after a break it names the view that was
        // missing.
        int id;
        // Labeled block: each failed lookup breaks out to the throw below and skips the remaining
        // checks.
        missingId: {
            id = R.id.imgIllustrations;
            // findChildViewById returns null when no view under the root has this id; the cast
            // throws ClassCastException if the view exists but has another class.
            ImageView imgIllustrations = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imgIllustrations == null) {
                break missingId;
            }
            id = R.id.imgImage;
            ImageView imgImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imgImage == null) {
                break missingId;
            }
            id = R.id.imgShape;
            ImageView imgShape = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imgShape == null) {
                break missingId;
            }
            id = R.id.imgSticker;
            ImageView imgSticker = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imgSticker == null) {
                break missingId;
            }
            id = R.id.imgText;
            ImageView imgText = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imgText == null) {
                break missingId;
            }
            // options and title are required like the rest, so a layout without them fails at this
            // point.
            id = R.id.options;
            ConstraintLayout options = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (options == null) {
                break missingId;
            }
            id = R.id.single_drawer;
            ImageView singleDrawer = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (singleDrawer == null) {
                break missingId;
            }
            id = R.id.title;
            TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }
            id = R.id.txtIllustration;
            TextView txtIllustration = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtIllustration == null) {
                break missingId;
            }
            id = R.id.txtImage;
            TextView txtImage = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtImage == null) {
                break missingId;
            }
            id = R.id.txtShape;
            TextView txtShape = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtShape == null) {
                break missingId;
            }
            id = R.id.txtSticker;
            TextView txtSticker = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtSticker == null) {
                break missingId;
            }
            id = R.id.txtText;
            TextView txtText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtText == null) {
                break missingId;
            }

            return new HomeBottomSheetBinding((ConstraintLayout) rootView, imgIllustrations, 
                    imgImage, imgShape, imgSticker, imgText, options, singleDrawer, title, 
                    txtIllustration, txtImage, txtShape, txtSticker, txtText);
        }
        // Example: if imgShape is absent, id still holds R.id.imgShape at the break, so the
        // message ends with that id's full resource name in package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
