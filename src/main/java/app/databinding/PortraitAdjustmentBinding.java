/*
 * Holds typed references to the eight slider rows of a portrait adjustment layout whose root is a
 * LinearLayout. inflate creates the view tree and hands it to bind. bind finds each row by id and
 * wraps it in its own SliderItemBinding before it builds the holder. A missing row stops binding
 * with a NullPointerException whose message names that row's id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.altarel.photo.filter.editor.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PortraitAdjustmentBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final SliderItemBinding brightnessItem;

    public final SliderItemBinding contrastItem;

    public final SliderItemBinding exposureItem;

    public final SliderItemBinding gammaItem;

    public final SliderItemBinding highlightItem;

    public final SliderItemBinding shadowItem;

    public final SliderItemBinding tintItem;

    public final SliderItemBinding warmthItem;

    /**
     * Only bind calls this constructor, and only after all eight row views were found.
     */
    private PortraitAdjustmentBinding(LinearLayout rootView
            , SliderItemBinding brightnessItem
            , SliderItemBinding contrastItem
            , SliderItemBinding exposureItem
            , SliderItemBinding gammaItem
            , SliderItemBinding highlightItem
            , SliderItemBinding shadowItem
            , SliderItemBinding tintItem
            , SliderItemBinding warmthItem) {
        this.rootView = rootView;
        this.brightnessItem = brightnessItem;
        this.contrastItem = contrastItem;
        this.exposureItem = exposureItem;
        this.gammaItem = gammaItem;
        this.highlightItem = highlightItem;
        this.shadowItem = shadowItem;
        this.tintItem = tintItem;
        this.warmthItem = warmthItem;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static PortraitAdjustmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the parent still supplies layout params, then added
        // by hand if requested; passing true with a null parent throws from addView.
        View root = inflater.inflate(R.layout.portrait_layout_adjustment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PortraitAdjustmentBinding bind(View rootView) {
        // id always holds the last id tried, so after a break it names the view that was missing.
        int id;
        // The labeled block lets any failed lookup jump straight to the error path below; only a
        // complete set of rows reaches the return.
        missingId:
        {
            id = R.id.layoutBrightness;
            View layoutBrightness = ViewBindings.findChildViewById(rootView, id);
            if (layoutBrightness == null) {
                break missingId;
            }
            // Each row is bound as a nested layout as soon as it is found, so rows found before a
            // missing one are already bound when the exception is thrown.
            SliderItemBinding brightnessItem = SliderItemBinding.bind(layoutBrightness);

            id = R.id.layoutContrast;
            View layoutContrast = ViewBindings.findChildViewById(rootView, id);
            if (layoutContrast == null) {
                break missingId;
            }
            SliderItemBinding contrastItem = SliderItemBinding.bind(layoutContrast);

            id = R.id.layoutExposure;
            View layoutExposure = ViewBindings.findChildViewById(rootView, id);
            if (layoutExposure == null) {
                break missingId;
            }
            SliderItemBinding exposureItem = SliderItemBinding.bind(layoutExposure);

            // Example: if layoutGamma is absent, brightness, contrast and exposure are already
            // bound, id stays R.id.layoutGamma, and the message ends with that id's resource name.
            id = R.id.layoutGamma;
            View layoutGamma = ViewBindings.findChildViewById(rootView, id);
            if (layoutGamma == null) {
                break missingId;
            }
            SliderItemBinding gammaItem = SliderItemBinding.bind(layoutGamma);

            id = R.id.layoutHighlight;
            View layoutHighlight = ViewBindings.findChildViewById(rootView, id);
            if (layoutHighlight == null) {
                break missingId;
            }
            SliderItemBinding highlightItem = SliderItemBinding.bind(layoutHighlight);

            id = R.id.layoutShadow;
            View layoutShadow = ViewBindings.findChildViewById(rootView, id);
            if (layoutShadow == null) {
                break missingId;
            }
            SliderItemBinding shadowItem = SliderItemBinding.bind(layoutShadow);

            id = R.id.layoutTint;
            View layoutTint = ViewBindings.findChildViewById(rootView, id);
            if (layoutTint == null) {
                break missingId;
            }
            SliderItemBinding tintItem = SliderItemBinding.bind(layoutTint);

            id = R.id.layoutWarmth;
            View layoutWarmth = ViewBindings.findChildViewById(rootView, id);
            if (layoutWarmth == null) {
                break missingId;
            }
            SliderItemBinding warmthItem = SliderItemBinding.bind(layoutWarmth);

            // The cast assumes the inflated root is a LinearLayout; any other root type throws
            // ClassCastException.
            return new PortraitAdjustmentBinding((LinearLayout) rootView
                    , brightnessItem
                    , contrastItem
                    , exposureItem
                    , gammaItem
                    , highlightItem
                    , shadowItem
                    , tintItem
                    , warmthItem);
        }
        // getResourceName gives the package:type/entry form of the id, which is used only to build
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
