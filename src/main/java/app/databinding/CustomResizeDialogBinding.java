/*
 * Binds the views of the resize dialog layout to typed fields, so callers reach the done button,
 * cancel icon, width and height inputs and their labels without repeated lookups. Callers either
 * inflate the layout with one of the inflate methods, which end in bind, or call bind on a root
 * that is already inflated. bind looks up each required child id in a fixed order and builds the
 * holder only when every lookup succeeds. Otherwise it throws, naming the first missing id.
 * getRoot hands back the root layout that bind received.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.altarel.photo.filter.editor.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Instances are immutable holders: every field is final and set once in the private constructor,
 * so each inflated hierarchy needs its own binding.
 */
public final class CustomResizeDialogBinding implements ViewBinding
{

    /**
     * Root of the bound hierarchy, returned by getRoot; bind casts the passed view to
     * RelativeLayout, so the layout's root must be one.
     */
    private final RelativeLayout rootView;
    public final ImageView cancelIcon;
    public final AppCompatImageView directionalIcon;
    public final AppCompatButton doneButton;
    public final AppCompatEditText heightEditText;
    public final AppCompatTextView heightTitle;
    public final AppCompatTextView inputFormat;
    public final FrameLayout frameLayout;
    public final View formatView;
    public final AppCompatEditText widthEditText;
    public final AppCompatTextView widthTitle;

    /**
     * Private so instances come only from bind, which passes views it has already checked to be
     * non-null.
     */
    private CustomResizeDialogBinding(RelativeLayout relativelayout, AppCompatButton appcompatbutton, ImageView imageview, AppCompatTextView appcompattextview, AppCompatImageView appcompatimageview, FrameLayout framelayout, 
            AppCompatEditText appcompatedittext, AppCompatTextView appcompattextview1, AppCompatTextView appcompattextview2, ConstraintLayout constraintlayout, View view, AppCompatEditText appcompatedittext1, 
            AppCompatTextView appcompattextview3)
    {
        rootView = relativelayout;
        doneButton = appcompatbutton;
        cancelIcon = imageview;
        directionalIcon = appcompatimageview;
        frameLayout = framelayout;
        heightEditText = appcompatedittext;
        heightTitle = appcompattextview1;
        inputFormat = appcompattextview2;
        formatView = view;
        widthEditText = appcompatedittext1;
        widthTitle = appcompattextview3;
    }

    /**
     * Walks the required ids one by one. Each nested check guards the next lookup and keeps i
     * pointing at the id being sought. The casts must match the layout's view classes; a child of
     * another class throws ClassCastException rather than the NullPointerException below.
     */
    public static CustomResizeDialogBinding bind(View view)
    {
        // id of the view being looked up, reported when it is missing
        int i = R.id.btnDoneResize;
        // The lookup searches below the root rather than matching the root itself; a null result
        // means the id is absent from this hierarchy.
        AppCompatButton appcompatbutton = (AppCompatButton)ViewBindings.findChildViewById(view, R.id.btnDoneResize);
        if(appcompatbutton != null)
        {
            i = R.id.cancelIcon;
            ImageView imageview = (ImageView)ViewBindings.findChildViewById(view, R.id.cancelIcon);
            if(imageview != null)
            {
                i = R.id.customLayout;
                AppCompatTextView customtextview = (AppCompatTextView)ViewBindings.findChildViewById(view, R.id.customLayout);
                if(customtextview != null)
                {
                    i = R.id.directional;
                    AppCompatImageView appcompatimageview = (AppCompatImageView)ViewBindings.findChildViewById(view, R.id.directional);
                    if(appcompatimageview != null)
                    {
                        i = R.id.frameLayout;
                        FrameLayout framelayout = (FrameLayout)ViewBindings.findChildViewById(view, R.id.frameLayout);
                        if(framelayout != null)
                        {
                            i = R.id.heightEditText;
                            AppCompatEditText heightedittext = (AppCompatEditText)ViewBindings.findChildViewById(view, R.id.heightEditText);
                            if(heightedittext != null)
                            {
                                i = R.id.heightTitle;
                                AppCompatTextView appcompattextview = (AppCompatTextView)ViewBindings.findChildViewById(view, R.id.heightTitle);
                                if(appcompattextview != null)
                                {
                                    i = R.id.inputFormat;
                                    AppCompatTextView appcompattextview1 = (AppCompatTextView)ViewBindings.findChildViewById(view, R.id.inputFormat);
                                    if(appcompattextview1 != null)
                                    {
                                        i = R.id.itemContainer;
                                        ConstraintLayout constraintlayout = (ConstraintLayout)ViewBindings.findChildViewById(view, R.id.itemContainer);
                                        if(constraintlayout != null)
                                        {
                                            i = R.id.viewFormat;
                                            View view1 = ViewBindings.findChildViewById(view, R.id.viewFormat);
                                            if(view1 != null)
                                            {
                                                i = R.id.widthEditText;
                                                AppCompatEditText appcompatedittext = (AppCompatEditText)ViewBindings.findChildViewById(view, R.id.widthEditText);
                                                if(appcompatedittext != null)
                                                {
                                                    i = R.id.widthTitle;
                                                    AppCompatTextView widthtextview = (AppCompatTextView)ViewBindings.findChildViewById(view, R.id.widthTitle);
                                                    // Control reaches the constructor only when all
                                                    // twelve lookups have found a view; the root itself
                                                    // is cast to RelativeLayout there.
                                                    if(widthtextview != null)
                                                        return new CustomResizeDialogBinding((RelativeLayout)view, appcompatbutton, imageview, customtextview, appcompatimageview, framelayout, heightedittext, appcompattextview, appcompattextview1, constraintlayout, view1, appcompatedittext, widthtextview);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returned null, with i still holding that id. Example: if
        // btnDoneResize and cancelIcon are found but customLayout is not, i was last set to
        // R.id.customLayout, and getResourceName turns it into the full resource name shown in the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and stays
     * detached until the caller adds it.
     */
    public static CustomResizeDialogBinding inflate(LayoutInflater layoutinflater)
    {
        return inflate(layoutinflater, null, false);
    }

    /**
     * The parent is passed with attachToRoot false, so the inflater can build layout params from
     * it without attaching. Attaching is done explicitly only when flag is true, which then
     * requires a non-null viewgroup.
     */
    public static CustomResizeDialogBinding inflate(LayoutInflater layoutinflater, ViewGroup viewgroup, boolean flag)
    {
        View view = layoutinflater.inflate(R.layout.template_custom_resize_dialog_fragment, viewgroup, false);
        if(flag)
            viewgroup.addView(view);
        // bind runs after any addView, so the same view is bound whether or not it was attached.
        return bind(view);
    }

    /**
     * Returns the root stored at construction, typed as RelativeLayout rather than plain View.
     */
    @Override
    public RelativeLayout getRoot()
    {
        return rootView;
    }
}
