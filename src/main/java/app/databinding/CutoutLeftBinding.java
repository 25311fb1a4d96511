/*
 * Declares the data-binding holder for the cutout screen layout. Final fields expose its views,
 * and protected Boolean fields, together with the activity reference, hold the variables the
 * layout reads. Instances come from the static inflate methods, which defer to
 * ViewDataBinding.inflateInternal with this layout id. Each variable's setter is abstract, so a
 * subclass supplies the code that stores the value. Until a setter is called, the Boolean fields
 * are null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.CutoutOrOriginalActivity;
import com.altarel.photo.filter.editor.view.BrushRadiusProgressView;
import com.altarel.photo.filter.editor.view.SwipeableButton;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Abstract, so inflateInternal returns an instance of a concrete subclass, which is then cast to
 * this type.
 */
public abstract class CutoutLeftBinding extends ViewDataBinding
{

    public final AppCompatImageView backButton;
    public final ConstraintLayout bottomPanel;
    public final GPUImageView gpuImageView;
    public final BrushRadiusProgressView brushRadiusView;
    public final AppCompatImageView closeIcon;
    public final ConstraintLayout contentLayout;
    public final UiControlTools controlTools;
    public final LinearLayout footerLayout;
    public final LinearLayout leftPanel;
    public final ImageView previewImage;
    public final AppCompatTextView subtitleText;
    public final AppCompatSeekBar sizeSeekBar;
    public final AppCompatTextView titleText;
    public final Toolbar toolbar;
    public final LinearLayout actionsLayout;
    public final SwipeableButton swipeButton;
    /**
     * Layout variables; they start as null and are meant to be set through the abstract setters
     * below.
     */
    protected CutoutOrOriginalActivity activity;
    protected Boolean cutoutEnabled;
    protected Boolean showOriginal;
    protected Boolean showProgress;
    protected Boolean showCutout;
    protected Boolean showSeekbar;
    protected Boolean showTools;
    public final LinearLayout toolsLayout;

    /**
     * The binding component, the root view and i are handed unchanged to the ViewDataBinding
     * constructor; the remaining arguments are views stored in the public fields.
     */
    protected CutoutLeftBinding(Object obj, View view, int i, Barrier barrier, AppCompatImageView appcompatimageview, ConstraintLayout constraintlayout, BrushRadiusProgressView brushradiusprogressview, ConstraintLayout constraintlayout1, 
            UiControlTools uicontroltools, LinearLayout linearlayout, AppCompatImageView appcompatimageview1, GPUImageView gpuimageview, ConstraintLayout constraintlayout2, ImageView imageview, LinearLayout linearlayout1, 
            LinearLayout linearlayout2, AppCompatSeekBar appcompatseekbar, LinearLayout linearlayout3, AppCompatTextView appcompattextview, SwipeableButton swipeablebutton, AppCompatTextView appcompattextview1, Toolbar toolbar, 
            AppCompatTextView appcompattextview2)
    {
        super(obj, view, i);
        backButton = appcompatimageview;
        bottomPanel = constraintlayout;
        brushRadiusView = brushradiusprogressview;
        controlTools = uicontroltools;
        leftPanel = linearlayout;
        closeIcon = appcompatimageview1;
        gpuImageView = gpuimageview;
        contentLayout = constraintlayout2;
        previewImage = imageview;
        toolsLayout = linearlayout1;
        actionsLayout = linearlayout2;
        sizeSeekBar = appcompatseekbar;
        footerLayout = linearlayout3;
        swipeButton = swipeablebutton;
        titleText = appcompattextview1;
        this.toolbar = toolbar;
        subtitleText = appcompattextview2;
    }

    /**
     * Uses the default component registered with DataBindingUtil, which is null when none has been
     * set.
     */
    public static CutoutLeftBinding inflate(LayoutInflater layoutinflater, ViewGroup viewgroup, boolean flag)
    {
        return inflate(layoutinflater, viewgroup, flag, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates R.layout.activity_cutout_left and creates the binding in one call; when flag is
     * true the root is attached to viewgroup during inflation.
     */
    @Deprecated
    public static CutoutLeftBinding inflate(LayoutInflater layoutinflater, ViewGroup viewgroup, boolean flag, Object obj)
    {
        return (CutoutLeftBinding)ViewDataBinding.inflateInternal(layoutinflater, R.layout.activity_cutout_left, viewgroup, flag, obj);
    }

    /**
     * Returns the boxed value as stored, so callers must handle null until setCutoutEnabled has
     * been called.
     */
    public Boolean getCutoutEnabled()
    {
        return cutoutEnabled;
    }

    /**
     * The setters for the layout variables have no body here; a subclass must implement each one.
     */
    public abstract void setActivity(CutoutOrOriginalActivity cutoutororiginalactivity);

    public abstract void setCutoutEnabled(Boolean value);

    public abstract void setShowOriginal(Boolean value);

    public abstract void setShowProgress(Boolean value);

    public abstract void setShowCutout(Boolean value);

    public abstract void setShowSeekbar(Boolean value);

    public abstract void setShowTools(Boolean value);
}
