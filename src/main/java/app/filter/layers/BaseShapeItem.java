package app.filter.layers;

import com.altarel.photo.filter.editor.template.models.BaseModel;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.models.Shape;
import com.altarel.photo.filter.editor.template.models.TransformedPair;

/**
 * A layer drawn from one template Shape (or a canvas of them) and placed by a TransformedPair:
 * the common base of shape, bitmap and text layers and of the glyph shapes inside text lines.
 */
public abstract class BaseShapeItem extends TemplateLayer {

    public BaseShapeItem(BaseModel model, TransformedPair placement) {
        super(model, placement);
    }

    /** The shape model, or null when the layer is built from another model. */
    public Shape getShape() {
        return getModel() instanceof Shape ? (Shape) getModel() : null;
    }

    /** Stores the flip signs set by the owning group in the shape's metadata. */
    public void writeBackToModel() {
        if (getShape() != null && getShape().getMetaData() != null) {
            getShape().getMetaData().setFlipHorizontal(flipX);
            getShape().getMetaData().setFlipVertical(flipY);
        }
    }

    /** Recolours the shape where its colour attributes hold the key's name. */
    public void applyStyleChange(NamedKey named) {
        if (getShape() != null && getShape().getMetaData() != null && getShape().getMetaData().getAttributes() != null
                && getShape().getMetaData().getAttributes().containsKey(named.name)) {
            getShape().getMetaData().getAttributes().put(named.name, named.value);
        }
    }

    /** value is a percentage, 0 to 100. */
    public void setAlpha2(int value) {
        getPaint().setAlpha(toAlpha(value / 100f));
    }

    /** Colour (setItemColor) and Opacity (setItemOpacity, in percent) end at the shape they walk down to. */
    @Override
    public void setDecorationAll(NamedKey key) {
        applyStyleChange(key);
    }

    @Override
    public void setShadowAll(int opacity) {
        setAlpha2(opacity);
    }

    @Override
    public boolean keepsAspectRatio() {
        return getShape() == null || getShape().getMetaData() == null || getShape().getMetaData().isSvgMaintainAspect();
    }
}
