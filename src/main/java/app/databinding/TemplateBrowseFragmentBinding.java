/*
 * Binds the template browsing screen layout. It exposes a RecyclerView, a ViewPager, a
 * ProgressBar, a LinearLayout container and several text and image views as public fields. bind
 * looks up fourteen required ids in a fixed order and throws with the name of the first one
 * missing; only when all are found does the constructor store the exposed views. inflate creates
 * the layout, optionally adds it to a parent, and calls bind. getRoot returns the ConstraintLayout
 * root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.altarel.photo.filter.editor.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Immutable once built; each inflated layout needs its own instance.
 */
public final class TemplateBrowseFragmentBinding implements ViewBinding
{

    private final ConstraintLayout rootView;
    public final RecyclerView albumList;
    public final AppCompatTextView btnAction;
    public final AppCompatImageView imgErrorIcon;
    public final LinearLayout noContentContainer;
    public final ViewPager photosListLager;
    public final ProgressBar progressBar;
    public final AppCompatTextView tvErrorHeader;
    public final AppCompatTextView tvErrorMessage;

    /**
     * Private; called only from bind after every lookup has returned non-null.
     */
    private TemplateBrowseFragmentBinding(ConstraintLayout constraintlayout, RecyclerView recyclerview, AppCompatTextView appcompattextview, CardView cardview, LinearLayout linearlayout, ImageView imageview, 
            AppCompatImageView appcompatimageview, ImageView imageview1, LinearLayout linearlayout1, ViewPager viewpager, ProgressBar progressbar, TextView textview, 
            Toolbar apptoolbar, AppCompatTextView appcompattextview1, AppCompatTextView appcompattextview2)
    {
        rootView = constraintlayout;
        albumList = recyclerview;
        btnAction = appcompattextview;
        imgErrorIcon = appcompatimageview;
        noContentContainer = linearlayout1;
        photosListLager = viewpager;
        progressBar = progressbar;
        tvErrorHeader = appcompattextview1;
        tvErrorMessage = appcompattextview2;
    }

    /**
     * Fourteen ids are required, and each check gates the next lookup. The casts require the
     * layout to use these view classes, so a child of another class throws ClassCastException
     * instead of the message below.
     */
    public static TemplateBrowseFragmentBinding bind(View view)
    {
        // id of the view being looked up, reported when it is missing
        int i = R.id.albumList;
        RecyclerView recyclerview = (RecyclerView)ViewBindings.findChildViewById(view, R.id.albumList);
        if(recyclerview != null)
        {
            i = R.id.btnAction;
            AppCompatTextView appcompattextview = (AppCompatTextView)ViewBindings.findChildViewById(view, R.id.btnAction);
            if(appcompattextview != null)
            {
                i = R.id.changeCutoutCard;
                // The first of the views that are looked up and required but not stored in a
                // field; if it is absent, bind still fails.
                CardView cardview = (CardView)ViewBindings.findChildViewById(view, R.id.changeCutoutCard);
                if(cardview != null)
                {
                    i = R.id.changeCutoutLayout;
                    LinearLayout linearlayout = (LinearLayout)ViewBindings.findChildViewById(view, R.id.changeCutoutLayout);
                    if(linearlayout != null)
                    {
                        i = R.id.imgAdd;
                        ImageView imageview = (ImageView)ViewBindings.findChildViewById(view, R.id.imgAdd);
                        if(imageview != null)
                        {
                            i = R.id.imgErrorIcon;
                            AppCompatImageView appcompatimageview = (AppCompatImageView)ViewBindings.findChildViewById(view, R.id.imgErrorIcon);
                            if(appcompatimageview != null)
                            {
                                i = R.id.imgView;
                                ImageView imageview1 = (ImageView)ViewBindings.findChildViewById(view, R.id.imgView);
                                if(imageview1 != null)
                                {
                                    i = R.id.no_content_container;
                                    LinearLayout linearlayout1 = (LinearLayout)ViewBindings.findChildViewById(view, R.id.no_content_container);
                                    if(linearlayout1 != null)
                                    {
                                        i = R.id.photosListLager;
                                        ViewPager viewpager = (ViewPager)ViewBindings.findChildViewById(view, R.id.photosListLager);
                                        if(viewpager != null)
                                        {
                                            i = R.id.progressBar;
                                            ProgressBar progressbar = (ProgressBar)ViewBindings.findChildViewById(view, R.id.progressBar);
                                            if(progressbar != null)
                                            {
                                                i = R.id.textCutout;
                                                TextView textview = (TextView)ViewBindings.findChildViewById(view, R.id.textCutout);
                                                if(textview != null)
                                                {
                                                    i = R.id.toolbar;
                                                    // Cast to the appcompat Toolbar, so the layout must
                                                    // declare that class rather than the framework
                                                    // toolbar.
                                                    Toolbar apptoolbar = (Toolbar)ViewBindings.findChildViewById(view, R.id.toolbar);
                                                    if(apptoolbar != null)
                                                    {
                                                        i = R.id.tvErrorHeader;
                                                        AppCompatTextView appcompattextview1 = (AppCompatTextView)ViewBindings.findChildViewById(view, R.id.tvErrorHeader);
                                                        if(appcompattextview1 != null)
                                                        {
                                                            i = R.id.tvErrorMessage;
                                                            AppCompatTextView appcompattextview2 = (AppCompatTextView)ViewBindings.findChildViewById(view, R.id.tvErrorMessage);
                                                            // The binding is created only after all fourteen
                                                            // lookups succeed, with the root cast to
                                                            // ConstraintLayout.
                                                            if(appcompattextview2 != null)
                                                                return new TemplateBrowseFragmentBinding((ConstraintLayout)view, recyclerview, appcompattextview, cardview, linearlayout, imageview, appcompatimageview, imageview1, linearlayout1, viewpager, progressbar, textview, apptoolbar, appcompattextview1, appcompattextview2);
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
            }
        }
        // Example: albumList through photosListLager are found but progressBar is missing, so i
        // was last set to R.id.progressBar and getResourceName reports that id in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Passes no parent, so the root is neither attached nor given layout params from a container.
     */
    public static TemplateBrowseFragmentBinding inflate(LayoutInflater layoutinflater)
    {
        return inflate(layoutinflater, null, false);
    }

    /**
     * The inflater uses viewgroup only for layout params. addView runs only when flag is true and
     * needs a non-null viewgroup; bind then resolves the ids.
     */
    public static TemplateBrowseFragmentBinding inflate(LayoutInflater layoutinflater, ViewGroup viewgroup, boolean flag)
    {
        View view = layoutinflater.inflate(R.layout.layout_template_browse_fragment, viewgroup, false);
        if(flag)
            viewgroup.addView(view);
        return bind(view);
    }

    /**
     * Returns the ConstraintLayout stored by the constructor.
     */
    @Override
    public ConstraintLayout getRoot()
    {
        return rootView;
    }
}
