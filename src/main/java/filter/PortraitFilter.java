/*
 * Base for filters placed by a four-corner quadrilateral in normalised 0..1 coordinates. The
 * corners start as the unit square and change through rotate, scale and corner-drag gestures when
 * flip is true. applyCorners serializes them into the model's base transform and loadCorners
 * restores them from it. The option, preview and value hooks are empty defaults for subclasses to
 * override.
 */
package filter;

import com.altarel.photo.filter.editor.portrait.models.PortraitMask;
import com.altarel.photo.filter.editor.util.FilterCreater;

import org.opencv.core.Point;

import app.editor.tools.BaseEditor;
import app.model.Quadrilateral;

/**
 * base class for rotatable filters such as blur, silhoutte and overlays
 */
public abstract class PortraitFilter extends BaseEditor {

    private Quadrilateral corners;

    public PortraitFilter(){
        resetCorners();
    }

    /**
     * Throws ClassCastException if the subclass model is not a PortraitMask.
     */
    private PortraitMask getMask() {
        return (PortraitMask) getModel();
    }

    public void resetCorners() {
        corners = new Quadrilateral();
        corners.setTopLeft(new Point(0.0, 0.0));
        corners.setTopRight(new Point(1.0, 0.0));
        corners.setBottomRight(new Point(1.0, 1.0));
        corners.setBottomLeft(new Point(0.0, 1.0));

    }
    /**
     * Builds a centred rectangle whose proportions match the layer and that covers the whole area:
     * one axis spans exactly 0..1 and the other spans at least that. Example: width 1000, height
     * 500, layer 500×500 gives fitWidth 0.5, fitHeight 1.0, renderFactor max(1.0, 2.0) = 2.0, so x
     * spans 0..1 and y spans -0.5..1.5. A zero size gives infinite or NaN coordinates instead of
     * an exception.
     */
    protected Quadrilateral computeCrop(int width, int height,int layerWidth, int layerHeight,boolean isLoadingMask) {
        float fitWidth  = (float)layerWidth/width ;
        float fitHeight = (float)layerHeight/height;
        float scaleFactor = (float) height/layerHeight;
        float currentFactor = (float) width/layerWidth;
        float renderFactor = scaleFactor>currentFactor? scaleFactor:currentFactor;
        float fitWidthFactor = fitWidth*renderFactor;
        float fitHeightFactor = fitHeight*renderFactor;
        Quadrilateral quad= new Quadrilateral();
        Point topLeft = new Point(0.5 - (fitWidthFactor / 2.0), 0.5 - (fitHeightFactor / 2.0));
        Point topRight = new Point(0.5 + (fitWidthFactor / 2.0), topLeft.y);
        Point bottomRight = new Point(topRight.x, 0.5 + (fitHeightFactor / 2.0));
        Point bottomLeft = new Point(topLeft.x, bottomRight.y);
        quad.setTopLeft(topLeft);
        quad.setTopRight(topRight);
        quad.setBottomRight(bottomRight);
        quad.setBottomLeft(bottomLeft);
        // Stores the current corners, not the quad returned here; the caller decides what to do
        // with the quad.
        applyCorners();
        return quad;
    }
    public Quadrilateral getCorners() {
        return corners;
    }

    public void onTransform(boolean flip, float angle, float scaleX, float scaleY) {
        if(flip) {
            corners.transform(angle, scaleX, scaleY);

        }
    }

    public void onMoveCorner(boolean flip, float offsetX, float offsetY) {
        if(flip) {
            corners.moveCorner(offsetX,offsetY,-1);
        }

    }

    public void applyCorners() {
        if (corners != null) {
            getMask().setBaseTransform(corners.serialize());

        }
    }

    public void loadCorners() {
        corners.deserialize(getMask().getBaseTransform());
    }

    public void onIntOptionPreview(FilterCreater.OptionType type,int selection) {

    }

    public boolean isOverlay() {
        return false;
    }

    public boolean allowsCornerDrag() {
        return true;
    }

    public abstract void parseModel(String json);

    public void onIntOptionChanged(FilterCreater.OptionType type,int selection) {

    }

    public void onStringOptionChanged(FilterCreater.OptionType type,String selection) {

    }

    public void setThreeValues(boolean reset, float left, float center, float right) {

    }

    public void setTwoValues(boolean reset, float left, float right) {

    }
}
