package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.scalablevideo.ScalableVideoView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for a video card with title, subtitle, tutorial text, close image and free icon.
 */
public final class VideoItemBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final View appImage;

    public final TextView appInfoText;

    public final FrameLayout cardContainer;

    public final ImageView closeImage;

    public final ImageView freeIcon;

    public final TextView subtitleText;

    public final TextView titleText;

    public final TextView watchTutorialText;

    private VideoItemBinding(ConstraintLayout rootView
            , View appImage
            , TextView appInfoText
            , ScalableVideoView bgVideoView
            , CardView bgVideoViewContainer
            , FrameLayout cardContainer
            , ImageView closeImage
            , ImageView imageView
            , RelativeLayout parentContainer
            , TextView subtitleText
            , LinearLayout topContainer
            , TextView titleText
            , TextView watchTutorialText
            , ImageView freeIcon) {
        this.rootView = rootView;
        this.appImage = appImage;
        this.appInfoText = appInfoText;
        this.cardContainer = cardContainer;
        this.closeImage = closeImage;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.watchTutorialText = watchTutorialText;
        this.freeIcon = freeIcon;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static VideoItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static VideoItemBinding inflate(LayoutInflater inflater,
                                           ViewGroup parent,
                                           boolean attachToParent) {
        // The layout is given by numeric resource id. It must name a layout that contains every id
        // checked in bind.
        View root = inflater.inflate(2131558503, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VideoItemBinding bind(View rootView) {
        // id always holds the last id looked up, so the exception names the first missing view in
        // this lookup order.
        int id;
        missingId:
        {
            id = R.id.appImage;
            View appImage = ViewBindings.findChildViewById(rootView, id);
            if (appImage == null) {
                break missingId;
            }

            id = R.id.appInfoText;
            TextView appInfoText = ViewBindings.findChildViewById(rootView, id);
            if (appInfoText == null) {
                break missingId;
            }

            // bgVideoView, bgVideoViewContainer, imageView, parentContainer and topContainer are
            // still required here. A layout without any of them fails bind even though no field
            // keeps them.
            id = R.id.bgVideoView;
            ScalableVideoView bgVideoView = ViewBindings.findChildViewById(rootView, id);
            if (bgVideoView == null) {
                break missingId;
            }

            id = R.id.bgVideoViewContainer;
            CardView bgVideoViewContainer = ViewBindings.findChildViewById(rootView, id);
            if (bgVideoViewContainer == null) {
                break missingId;
            }

            id = R.id.cardContainer;
            FrameLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
            if (cardContainer == null) {
                break missingId;
            }

            id = R.id.closeImg;
            ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
            if (closeImage == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.parentContainer;
            RelativeLayout parentContainer = ViewBindings.findChildViewById(rootView, id);
            if (parentContainer == null) {
                break missingId;
            }

            id = R.id.subtxtTitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.topContainer;
            LinearLayout topContainer = ViewBindings.findChildViewById(rootView, id);
            if (topContainer == null) {
                break missingId;
            }

            id = R.id.txtTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.txtWatchTutorial;
            TextView watchTutorialText = ViewBindings.findChildViewById(rootView, id);
            if (watchTutorialText == null) {
                break missingId;
            }

            id = R.id.vmxFreeIcon;
            ImageView freeIcon = ViewBindings.findChildViewById(rootView, id);
            if (freeIcon == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws. Arguments follow the
            // constructor's order, with freeIcon last.
            return new VideoItemBinding((ConstraintLayout) rootView
                    , appImage
                    , appInfoText
                    , bgVideoView
                    , bgVideoViewContainer
                    , cardContainer
                    , closeImage
                    , imageView
                    , parentContainer
                    , subtitleText
                    , topContainer
                    , titleText
                    , watchTutorialText
                    , freeIcon);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
