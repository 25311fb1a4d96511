/*
 * Binds the portrait-edit layout. inflate builds its view tree, optionally attaches it to a
 * parent, and passes the root to bind. bind resolves twenty-one ids in a fixed order and fails
 * fast on the first one it cannot find. The resolved views, including a GPUImageView, go into
 * final public fields. Nothing else is cached, so each call to bind does a fresh lookup and
 * returns a new object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.altarel.photo.filter.editor.R;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PortraitEditBinding implements ViewBinding {
    /**
     * Returned by getRoot; it comes from the view given to bind, which is cast to
     * ConstraintLayout.
     */
    private final ConstraintLayout rootView;
    
    /**
     * Filled from the view with id bottomDivider; it is typed as a plain View, so any view class
     * is accepted for it.
     */
    public final View divider;
    
    public final LinearLayout bottomLayout;
    
    public final ImageView btnBack;
    
    /**
     * bind casts the views behind every AppCompatImageView field to that class, so a view of
     * another class with the same id fails with ClassCastException.
     */
    public final AppCompatImageView btnHomeAdjust;
    
    /**
     * Filled from the id btnHomeBG, whose spelling differs from this field's.
     */
    public final AppCompatImageView btnHomeBg;
    
    public final AppCompatImageView btnHomeClip;
    
    public final ImageView btnHomeCompare;
    
    public final AppCompatImageView btnHomeErase;
    
    public final AppCompatImageView btnHomeMove;
    
    public final AppCompatImageView btnHomePlay;
    
    public final ImageView btnHomeRedo;
    
    public final ImageView btnHomeUndo;
    
    /**
     * A plain View like divider, so bind applies no cast to it.
     */
    public final View centreView;
    
    /**
     * GPUImageView comes from the GPUImage library and draws its image through OpenGL ES with a
     * filter applied; it is bound from the id gpuimage.
     */
    public final GPUImageView gpuImage;
    
    public final ImageView imgSave;
    
    public final LinearLayout overlapFrame;
    
    public final AppCompatImageView proFeature;
    
    public final AppCompatImageView tickDone;
    
    public final TextView tvBottomTitle;
    
    public final TextView tvPinchToAdjust;

    /**
     * Private, with bind as its only caller. The parameters are positional and several share a
     * type, so their order must match the call in bind exactly, or views land in the wrong fields
     * without a compile error.
     */
    private PortraitEditBinding(ConstraintLayout rootView, 
            ConstraintLayout actionbarContainer, View divider,
            LinearLayout bottomLayout, ImageView btnBack,
            AppCompatImageView btnHomeAdjust, AppCompatImageView btnHomeBg,
            AppCompatImageView btnHomeClip, ImageView btnHomeCompare,
            AppCompatImageView btnHomeErase, AppCompatImageView btnHomeMove,
            AppCompatImageView btnHomePlay, ImageView btnHomeRedo,
            ImageView btnHomeUndo, View centreView,
            GPUImageView gpuImage, ImageView imgSave, LinearLayout overlapFrame,
            AppCompatImageView proFeature, AppCompatImageView tickDone,
            TextView tvBottomTitle, TextView tvPinchToAdjust) {
        this.rootView = rootView;
        this.divider = divider;
        this.bottomLayout = bottomLayout;
        this.btnBack = btnBack;
        this.btnHomeAdjust = btnHomeAdjust;
        this.btnHomeBg = btnHomeBg;
        this.btnHomeClip = btnHomeClip;
        this.btnHomeCompare = btnHomeCompare;
        this.btnHomeErase = btnHomeErase;
        this.btnHomeMove = btnHomeMove;
        this.btnHomePlay = btnHomePlay;
        this.btnHomeRedo = btnHomeRedo;
        this.btnHomeUndo = btnHomeUndo;
        this.centreView = centreView;
        this.gpuImage = gpuImage;
        this.imgSave = imgSave;
        this.overlapFrame = overlapFrame;
        this.proFeature = proFeature;
        this.tickDone = tickDone;
        this.tvBottomTitle = tvBottomTitle;
        this.tvPinchToAdjust = tvPinchToAdjust;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Short form: with a null parent and no attach, the root has no layout parameters from a
     * parent until a caller adds it to one.
     */
    public static PortraitEditBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PortraitEditBinding inflate(LayoutInflater inflater, 
            ViewGroup parent, boolean attachToParent) {
        // Attach is always false here; when attachToParent is true the view is added afterwards,
        // so bind still receives the inflated root and the parent must not be null.
        View root = inflater.inflate(R.layout.layout_protrait_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PortraitEditBinding bind(View rootView) {
        // Keeps the last id tried, so after a break it identifies the missing view for the
        // message.
        int id;
        // Any failed lookup breaks to the code after this block; if every lookup succeeds, control
        // reaches the return inside it.
        missingId: {
            id = R.id.actionbarContainer;
            // findChildViewById returns null if no view under the root carries the id; the cast
            // throws ClassCastException if one does but has another class.
            ConstraintLayout actionbarContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (actionbarContainer == null) {
                break missingId;
            }
            id = R.id.bottomDivider;
            // No cast here: the divider and the centre view are accepted as any View subclass.
            View bottomDivider = ViewBindings.findChildViewById(rootView, id);
            if (bottomDivider == null) {
                break missingId;
            }
            id = R.id.bottomLayout;
            LinearLayout bottomLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }
            id = R.id.btnBack;
            ImageView btnBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }
            id = R.id.btnHomeAdjust;
            AppCompatImageView btnHomeAdjust = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (btnHomeAdjust == null) {
                break missingId;
            }
            id = R.id.btnHomeBG;
            AppCompatImageView btnHomeBG = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (btnHomeBG == null) {
                break missingId;
            }
            id = R.id.btnHomeClip;
            AppCompatImageView btnHomeClip = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (btnHomeClip == null) {
                break missingId;
            }
            id = R.id.btnHomeCompare;
            ImageView btnHomeCompare = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (btnHomeCompare == null) {
                break missingId;
            }
            id = R.id.btnHomeErase;
            AppCompatImageView btnHomeErase = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (btnHomeErase == null) {
                break missingId;
            }
            id = R.id.btnHomeMove;
            AppCompatImageView btnHomeMove = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (btnHomeMove == null) {
                break missingId;
            }
            id = R.id.btnHomePlay;
            AppCompatImageView btnHomePlay = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (btnHomePlay == null) {
                break missingId;
            }
            id = R.id.btnHomeRedo;
            ImageView btnHomeRedo = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (btnHomeRedo == null) {
                break missingId;
            }
            id = R.id.btnHomeUndo;
            ImageView btnHomeUndo = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (btnHomeUndo == null) {
                break missingId;
            }
            id = R.id.centreView;
            View centreView = ViewBindings.findChildViewById(rootView, id);
            if (centreView == null) {
                break missingId;
            }
            id = R.id.gpuimage;
            // The cast requires a GPUImageView or a subclass under the id gpuimage.
            GPUImageView gpuimage = (GPUImageView) ViewBindings.findChildViewById(rootView, id);
            if (gpuimage == null) {
                break missingId;
            }
            id = R.id.img_save;
            ImageView imgSave = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imgSave == null) {
                break missingId;
            }
            id = R.id.overlap_frame;
            LinearLayout overlapFrame = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (overlapFrame == null) {
                break missingId;
            }
            id = R.id.pro_feature;
            AppCompatImageView proFeature = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (proFeature == null) {
                break missingId;
            }
            id = R.id.tickDone;
            AppCompatImageView tickDone = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (tickDone == null) {
                break missingId;
            }
            id = R.id.tvBottomTitle;
            TextView tvBottomTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvBottomTitle == null) {
                break missingId;
            }
            id = R.id.tv_pinch_to_adjust;
            TextView tvPinchToAdjust = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvPinchToAdjust == null) {
                break missingId;
            }

            // The arguments follow the constructor's order: bottomDivider goes to divider,
            // btnHomeBG to btnHomeBg and gpuimage to gpuImage.
            return new PortraitEditBinding((ConstraintLayout) rootView, actionbarContainer, 
                    bottomDivider, bottomLayout, btnBack, btnHomeAdjust, btnHomeBG, btnHomeClip, 
                    btnHomeCompare, btnHomeErase, btnHomeMove, btnHomePlay, btnHomeRedo, 
                    btnHomeUndo, centreView, gpuimage, imgSave, overlapFrame, proFeature, tickDone, 
                    tvBottomTitle, tvPinchToAdjust);
        }
        // Example: if tickDone and tvBottomTitle are both absent, the checks stop at tickDone
        // because it comes first, so only its resource name, in package:type/entry form, appears
        // in the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as an unchecked exception at inflate or bind time, so callers are not forced to
        // catch it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
