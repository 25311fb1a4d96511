/*
 * Binds the HSL adjustment panel: seven image views, a separator, and three nested slider bindings
 * for hue, luminance and saturation. bind resolves each id in order under the panel root. For the
 * three slider entries it finds the included root view and delegates to SliderItemBinding.bind;
 * nothing here catches what that call throws, so its exceptions pass straight out. inflate builds
 * the layout, optionally adds it to a parent, and ends in bind. getRoot returns the LinearLayout
 * root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altarel.photo.filter.editor.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Final fields set once; the nested slider bindings are built while this binding's own bind runs.
 */
public final class HslOptionsBinding implements ViewBinding
{

    private final LinearLayout rootView;
    public final ImageView blueImage;
    public final ImageView greenImage;
    /**
     * Nested binding for an included slider layout, so that layout's own views are reached through
     * this field.
     */
    public final SliderItemBinding hueLayout;
    public final SliderItemBinding luminanceLayout;
    public final ImageView magentaImage;
    public final ImageView orangeImage;
    public final ImageView redImage;
    public final ImageView resetImage;
    public final SliderItemBinding saturationLayout;
    public final View separator;
    public final ImageView yellowImage;

    private HslOptionsBinding(LinearLayout linearlayout, ImageView imageview, ImageView imageview1, ImageView imageview2, ImageView imageview3, ImageView imageview4, 
            ImageView imageview5, ImageView imageview6, SliderItemBinding slideritembinding, SliderItemBinding slideritembinding1, SliderItemBinding slideritembinding2, View view)
    {
        rootView = linearlayout;
        blueImage = imageview;
        greenImage = imageview1;
        magentaImage = imageview2;
        orangeImage = imageview3;
        redImage = imageview4;
        resetImage = imageview5;
        yellowImage = imageview6;
        hueLayout = slideritembinding;
        luminanceLayout = slideritembinding1;
        saturationLayout = slideritembinding2;
        separator = view;
    }

    /**
     * Eleven ids are checked in order: seven image views, then three slider roots, then the
     * separator. Each check gates the next lookup.
     */
    public static HslOptionsBinding bind(View view)
    {
        // id of the view being looked up, reported when it is missing
        int i = R.id.imgBlue;
        ImageView blueimageview = (ImageView)ViewBindings.findChildViewById(view, R.id.imgBlue);
        if(blueimageview != null)
        {
            i = R.id.imgGreen;
            ImageView imageview = (ImageView)ViewBindings.findChildViewById(view, R.id.imgGreen);
            if(imageview != null)
            {
                i = R.id.imgMagenta;
                ImageView imageview1 = (ImageView)ViewBindings.findChildViewById(view, R.id.imgMagenta);
                if(imageview1 != null)
                {
                    i = R.id.imgOrange;
                    ImageView imageview2 = (ImageView)ViewBindings.findChildViewById(view, R.id.imgOrange);
                    if(imageview2 != null)
                    {
                        i = R.id.imgRed;
                        ImageView imageview3 = (ImageView)ViewBindings.findChildViewById(view, R.id.imgRed);
                        if(imageview3 != null)
                        {
                            i = R.id.imgReset;
                            ImageView imageview4 = (ImageView)ViewBindings.findChildViewById(view, R.id.imgReset);
                            if(imageview4 != null)
                            {
                                i = R.id.imgYellow;
                                ImageView imageview5 = (ImageView)ViewBindings.findChildViewById(view, R.id.imgYellow);
                                if(imageview5 != null)
                                {
                                    i = R.id.layoutHue;
                                    // Looked up as a plain View because only the included root is
                                    // needed here; its children are resolved by
                                    // SliderItemBinding.bind.
                                    View hueview = ViewBindings.findChildViewById(view, R.id.layoutHue);
                                    if(hueview != null)
                                    {
                                        // Bound immediately, before the luminance id is searched,
                                        // so the hue slider's binding already exists when a later
                                        // lookup fails.
                                        SliderItemBinding slideritembinding = SliderItemBinding.bind(hueview);
                                        i = R.id.layoutLuminance;
                                        View view1 = ViewBindings.findChildViewById(view, R.id.layoutLuminance);
                                        if(view1 != null)
                                        {
                                            SliderItemBinding slideritembinding1 = SliderItemBinding.bind(view1);
                                            i = R.id.layoutSaturation;
                                            View view2 = ViewBindings.findChildViewById(view, R.id.layoutSaturation);
                                            if(view2 != null)
                                            {
                                                SliderItemBinding slideritembinding2 = SliderItemBinding.bind(view2);
                                                i = R.id.separatorView;
                                                View view3 = ViewBindings.findChildViewById(view, R.id.separatorView);
                                                // The constructor is reached only when all eleven
                                                // lookups have found a view; the root is cast to
                                                // LinearLayout there.
                                                if(view3 != null)
                                                    return new HslOptionsBinding((LinearLayout)view, blueimageview, imageview, imageview1, imageview2, imageview3, imageview4, imageview5, slideritembinding, slideritembinding1, slideritembinding2, view3);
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
        // i holds the id that was searched last. Example: with imgBlue through imgYellow found and
        // layoutHue absent, the message names layoutHue.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * No parent is given, so the root is left detached and gets no container layout params.
     */
    public static HslOptionsBinding inflate(LayoutInflater layoutinflater)
    {
        return inflate(layoutinflater, null, false);
    }

    /**
     * Inflates with attachToRoot false, adds the root explicitly when flag is true (viewgroup must
     * then be non-null), and binds the result.
     */
    public static HslOptionsBinding inflate(LayoutInflater layoutinflater, ViewGroup viewgroup, boolean flag)
    {
        View view = layoutinflater.inflate(R.layout.pro_layout_hsl_options, viewgroup, false);
        if(flag)
            viewgroup.addView(view);
        return bind(view);
    }

    /**
     * Typed as LinearLayout, matching the cast done in bind.
     */
    @Override
    public LinearLayout getRoot()
    {
        return rootView;
    }
}
