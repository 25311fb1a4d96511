/*
 * Takes a layer's geometry from a TransformedPair placement instead of from the model: offsetX and
 * offsetY give the position, scaleX the width, scaleY the divisor for the height, and rotation the
 * angle. The change hooks write into that placement, and onMoved then rebuilds the outline; the
 * border padding is zero.
 */
package app.filter.layers;

import com.altarel.photo.filter.editor.template.models.BaseModel;
import com.altarel.photo.filter.editor.template.models.IntPair;
import com.altarel.photo.filter.editor.template.models.TransformedPair;

public abstract class TemplateLayer extends LayerBase {

    public TemplateLayer(BaseModel model, IntPair placement) {
        super(model, placement);
    }

    @Override
    public TransformedPair getPlacement() {
        return (TransformedPair) super.getPlacement();
    }

    @Override
    protected void onScaleChanged(float scaleX) {
        super.onScaleChanged(scaleX);
        getPlacement().scaleY = scaleX;
    }

    @Override
    public float getWidthPx(){
            return scaleByRatio(getPlacement().scaleX);
    }

    @Override
    public float getLeftPx() {
            return scaleByX(getPlacement().offsetX);
    }

    @Override
    public float getTopPx() {
            return scaleByY(getPlacement().offsetY);
    }

    @Override
    protected void onRotationChanged(float centerX) {
        super.onRotationChanged(centerX);
        getPlacement().scaleX = centerX;
    }

    @Override
    protected void onMoved(float x, float y) {
        super.onMoved(x, y);
        getPlacement().offsetX = x;
        getPlacement().offsetY = y;
        updateMatrix();
    }

    @Override
    public double getRotation() {
        return getPlacement().rotation;
    }

    @Override
    public float getScaleFactor() {
        return getPlacement().scaleY;
    }

    @Override
    public float getAspectRatio() {
        return getWidthPx() / getPlacement().scaleY;
    }

    @Override
    protected float getBorderWidth() {
        return 0f;
    }
}
