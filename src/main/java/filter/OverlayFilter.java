/*
 * Adds an overlay quadrilateral on top of the base corners kept by PortraitFilter. Gestures with
 * flip false move this overlay quad when corner dragging is allowed, and the parent applies flip
 * true gestures to the base corners. applyCorners serializes both quads into the model and
 * loadCorners reads both back, so the subclass model must be an Overlay that can also be cast to
 * PortraitMask.
 */
package filter;

import com.altarel.photo.filter.editor.portrait.models.Overlay;
import com.altarel.photo.filter.editor.util.FilterCreater;

import app.model.Quadrilateral;

public abstract class OverlayFilter extends PortraitFilter {

    private Quadrilateral transform ;


    public OverlayFilter(){

        transform = new Quadrilateral();

    }

    public void setBlendMode(FilterCreater.BlendModes mode) {
        getModel().setBlendModeType(mode);
    }

    public void applyStyle(String blend, String opacity, String filterId, boolean isPro, boolean isNew) {
        getModel().setPro(isPro);
        getModel().setBlendName(blend);
        getModel().setOpacityName(opacity);
        getModel().setFilterId(filterId);
        getModel().setIsNew(isNew);
    }

    @Override
    public void onTransform(boolean flip, float angle, float scaleX, float scaleY) {
        super.onTransform(flip, angle, scaleX, scaleY);
        // super runs first and handles only the flip case on the base corners, so the two quads
        // are never changed by the same gesture.
        if(!flip && allowsCornerDrag()) {
            transform.transform(angle, scaleX, scaleY);
        }
    }

    @Override
    public void onMoveCorner(boolean flip, float offsetX, float offsetY) {
        super.onMoveCorner(flip, offsetX, offsetY);
        if(!flip && allowsCornerDrag()) {
            transform.moveCorner(offsetX,offsetY,-1);
        }
    }

    @Override
    public void applyCorners() {
        super.applyCorners();
        if (transform != null) {
            getModel().setOverlayTransform(transform.serialize());
        }
    }

    @Override
    public void onIntOptionChanged(FilterCreater.OptionType option,int value) {
        super.onIntOptionChanged(option, value);
        switch (option) {
            case OPACITY:
                getModel().setOpacity(value);
                break;
        }
    }

    @Override
    public void loadCorners() {
        super.loadCorners();
        transform.deserialize(getModel().getOverlayTransform());
    }

    public void setTransformRect(int width, int height, int layerWidth, int layerHeight, boolean isLoadingMask) {
        // computeCrop calls applyCorners, which stores the old overlay transform before this
        // assignment replaces it. When loading a mask, loadCorners then overwrites the fresh crop
        // with the transform stored in the model.
        transform = computeCrop(width, height, layerWidth, layerHeight, isLoadingMask);
        if (isLoadingMask) {
            loadCorners();
        }
    }

    public Quadrilateral getTransform() {
        return transform;
    }

    @Override
    public boolean isOverlay() {
        return true;
    }

    @Override
    public abstract Overlay getModel();
}
