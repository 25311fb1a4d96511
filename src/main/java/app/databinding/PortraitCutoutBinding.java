/*
 * Declares the data-binding type for the portrait cutout screen. It keeps a brush radius view, six
 * image views, two plain views, a GPUImageView, two linear layouts and a UiControlTools panel as
 * final fields. It also holds two protected variables that are set through abstract setters.
 * Instances come from inflating R.layout.activity_layout_portrait_cutout through the data-binding
 * runtime, which builds the concrete subclass that implements those setters.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.portrait.PortraitCutoutActivity;
import com.altarel.photo.filter.editor.view.BrushRadiusProgressView;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public abstract class PortraitCutoutBinding extends androidx.databinding.ViewDataBinding {

          public final BrushRadiusProgressView brushRadiusView;
  
          public final ImageView imgLeft;
  
          public final ImageView imgRight;
  
          public final androidx.appcompat.widget.AppCompatImageView imgCenter;
  
          public final ImageView imgTop;
  
          public final androidx.appcompat.widget.AppCompatImageView imgBottom;
  
          public final androidx.appcompat.widget.AppCompatImageView imgExtra;
  
          public final View viewOne;
  
          public final View viewTwo;
  
          /**
           * GPUImageView renders an image through the GPUImage library's OpenGL filters.
           */
          public final GPUImageView gpuImageView;
  
          public final LinearLayout layoutStart;
  
          public final LinearLayout layoutEnd;
  
          public final UiControlTools uiControlTools;
  
  
            /**
             * Protected and typed like the parameters of setIsFaceDetected and setActivity, so an
             * implementing subclass can hold what those setters receive.
             */
            protected Boolean variable;
                protected PortraitCutoutActivity activity;
  
    protected PortraitCutoutBinding(java.lang.Object _bindingComponent, android.view.View _root, int _localFieldCount
            , BrushRadiusProgressView brushRadiusView
            , ImageView imgLeft
            , ImageView imgRight
            , androidx.appcompat.widget.AppCompatImageView imgCenter
            , ImageView imgTop
            , androidx.appcompat.widget.AppCompatImageView imgBottom
            , androidx.appcompat.widget.AppCompatImageView imgExtra
            , View viewOne
            , View viewTwo
            , GPUImageView gpuImageView
            , android.widget.RelativeLayout relativeLayout2
            , LinearLayout linearLayout10
            , LinearLayout layoutStart
            , androidx.appcompat.widget.AppCompatSeekBar seekBar
            , LinearLayout layoutEnd
            , androidx.appcompat.widget.AppCompatTextView textView
            , androidx.constraintlayout.widget.ConstraintLayout constraintLayout
            , UiControlTools uiControlTools
            ) {
        // Java requires the super call first; _localFieldCount tells ViewDataBinding how many
        // observable local fields it tracks.
        super(_bindingComponent, _root, _localFieldCount);
                    this.brushRadiusView = brushRadiusView;
                    this.imgLeft = imgLeft;
                    this.imgRight = imgRight;
                    this.imgCenter = imgCenter;
                    this.imgTop = imgTop;
                    this.imgBottom = imgBottom;
                    this.imgExtra = imgExtra;
                    this.viewOne = viewOne;
                    this.viewTwo = viewTwo;
                    this.gpuImageView = gpuImageView;
                    this.layoutStart = layoutStart;
                    this.layoutEnd = layoutEnd;
                    this.uiControlTools = uiControlTools;
                }

                            /**
                             * The parameter is a boxed Boolean, so null can be passed; how null is
                             * handled is up to the subclass.
                             */
                            public abstract void setIsFaceDetected(Boolean variable);
        
                    public abstract void setActivity(PortraitCutoutActivity activity);
        
        //noinspection deprecation
            public static PortraitCutoutBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // This calls the deprecated overload below, which is why the inspection is suppressed
        // above. The component passed is the one returned by DataBindingUtil.getDefaultComponent().
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
             }
          /**
           * Callers that need a specific binding component use this overload directly; the others
           * go through the overload above.
           */
          @Deprecated
        public static PortraitCutoutBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, java.lang.Object component) {
        // inflateInternal inflates the layout into root with the attach flag and returns the
        // binding the given component produces; when attachToRoot is true, root must not be null.
        return inflateInternal(inflater, R.layout.activity_layout_portrait_cutout, root, attachToRoot, component);
             }
          }
