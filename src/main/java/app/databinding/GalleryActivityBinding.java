/*
 * Binds the gallery screen layout: five BottomTextImageButton views (camera, fill, gallery, stock
 * and upload) and a content frame, exposed as final fields. inflate builds the layout and hands it
 * to bind. bind resolves the required ids in order, fails on the first one that is missing, and
 * then stores the views it found. getRoot returns the RelativeLayout root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.view.BottomTextImageButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * All fields are final and assigned once, so each inflated layout needs its own binding.
 */
public final class GalleryActivityBinding implements ViewBinding
{

    private final RelativeLayout rootView;
    public final BottomTextImageButton cameraButton;
    public final FrameLayout contentFrame;
    public final BottomTextImageButton fillButton;
    public final BottomTextImageButton galleryButton;
    public final BottomTextImageButton stockButton;
    public final BottomTextImageButton uploadButton;

    /**
     * Private; reached only from bind, with every argument already checked to be non-null.
     */
    private GalleryActivityBinding(RelativeLayout rootview, LinearLayout linearlayout, BottomTextImageButton buttonBar, BottomTextImageButton buttonBar1, BottomTextImageButton buttonBar2, BottomTextImageButton buttonBar3, 
            BottomTextImageButton bottomtextimagebutton, FrameLayout framelayout)
    {
        rootView = rootview;
        cameraButton = buttonBar;
        fillButton = buttonBar1;
        galleryButton = buttonBar2;
        stockButton = buttonBar3;
        uploadButton = bottomtextimagebutton;
        contentFrame = framelayout;
    }

    /**
     * Seven ids are required and checked in a fixed order. Each nested branch runs only when the
     * previous view was found, and the casts assume the layout declares views of these classes.
     */
    public static GalleryActivityBinding bind(View view)
    {
        // id of the view being looked up, reported when it is missing
        int i = R.id.bottomButtonContainer;
        // If the container is missing, the walk stops at once, before any button is searched for.
        LinearLayout linearlayout = (LinearLayout)ViewBindings.findChildViewById(view, R.id.bottomButtonContainer);
        if(linearlayout != null)
        {
            i = R.id.btnCamera;
            BottomTextImageButton buttonbar = (BottomTextImageButton)ViewBindings.findChildViewById(view, R.id.btnCamera);
            if(buttonbar != null)
            {
                i = R.id.btnFill;
                BottomTextImageButton buttonbar1 = (BottomTextImageButton)ViewBindings.findChildViewById(view, R.id.btnFill);
                if(buttonbar1 != null)
                {
                    i = R.id.btnGallery;
                    BottomTextImageButton buttonbar2 = (BottomTextImageButton)ViewBindings.findChildViewById(view, R.id.btnGallery);
                    if(buttonbar2 != null)
                    {
                        i = R.id.btnStock;
                        BottomTextImageButton buttonbar3 = (BottomTextImageButton)ViewBindings.findChildViewById(view, R.id.btnStock);
                        if(buttonbar3 != null)
                        {
                            i = R.id.btnUpload;
                            BottomTextImageButton bottomtextimagebutton = (BottomTextImageButton)ViewBindings.findChildViewById(view, R.id.btnUpload);
                            if(bottomtextimagebutton != null)
                            {
                                i = R.id.contenFrame;
                                FrameLayout framelayout = (FrameLayout)ViewBindings.findChildViewById(view, R.id.contenFrame);
                                // The constructor is reached only with all seven views found. The
                                // root is cast to RelativeLayout, so a root of another class
                                // throws ClassCastException.
                                if(framelayout != null)
                                    return new GalleryActivityBinding((RelativeLayout)view, linearlayout, buttonbar, buttonbar1, buttonbar2, buttonbar3, bottomtextimagebutton, framelayout);
                            }
                        }
                    }
                }
            }
        }
        // i names the id whose lookup failed. Example: with btnCamera through btnStock found but
        // btnUpload absent, i is R.id.btnUpload when the message is built.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * No parent is given, so the root gets no layout params from a container and is left
     * unattached.
     */
    public static GalleryActivityBinding inflate(LayoutInflater layoutinflater)
    {
        return inflate(layoutinflater, null, false);
    }

    /**
     * Attaching is done by addView rather than by the inflater; passing flag as true requires a
     * non-null viewgroup.
     */
    public static GalleryActivityBinding inflate(LayoutInflater layoutinflater, ViewGroup viewgroup, boolean flag)
    {
        View view = layoutinflater.inflate(R.layout.layout_gallery_activity, viewgroup, false);
        if(flag)
            viewgroup.addView(view);
        // bind runs after the optional addView and reads the same view in both cases.
        return bind(view);
    }

    @Override
    public RelativeLayout getRoot()
    {
        return rootView;
    }
}
