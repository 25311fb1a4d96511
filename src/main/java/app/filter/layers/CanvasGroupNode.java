/*
 * Builds and drives the layer for one canvas entry: the constructor turns each of the model's
 * shape objects into a sticker shape child, or adds a single shape-less child scaled to the canvas
 * aspect when there are none, so the node always holds at least one child. Size, ratio, opacity,
 * selection callbacks, aspect and rotation locks are then answered by that first child unless it
 * is locked, falling back to the model's own width and aspect. Outline alpha, thickness and the
 * child-selected flag come from the first shape object only. Placement and shadow are pushed to
 * every child, and drawing simply draws the children in list order.
 */
package app.filter.layers;

import android.graphics.Canvas;

import app.editor.options2.TemplateOptionsController;
import com.altarel.photo.filter.editor.template.models.GlobalCanvas;
import com.altarel.photo.filter.editor.template.models.IntPair;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.models.Shape;
import com.altarel.photo.filter.editor.template.models.TransformedPair;
import com.altarel.photo.filter.editor.template.project.TemplateProject;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.util.List;
import java.util.Map;

public class CanvasGroupNode extends TemplateLayer {

    public CanvasGroupNode(final GlobalCanvas model, final TransformedPair params, int shadowAlpha) {
        super(model, params);

        if (model.getShapeObjects() != null && model.getShapeObjects().size() > 0) {
            for (Shape shape : model.getShapeObjects()) {
                children.add(TemplateProject.createStickerShapeLayer(shape, params, shadowAlpha));
            }
        } else {
            // scaleY is set on the result of params.copy() rather than on params, which the caller
            // may pass on to other layers as well.
            final TransformedPair updatedParams = params.copy();
            updatedParams.scaleY = model.getAspect();

            children.add(TemplateProject.createStickerShapeLayer(null, updatedParams,  shadowAlpha));
        }

        // a single locked child locks the whole node
        if (children.size() == 1 && children.get(0).isLocked()) {
            locked = true;
        }
    }

    @Override
    public float getRatio() {
        // A locked first child is not asked; the height is then the pixel width times the model
        // aspect, e.g. 200 px at aspect 0.5 gives 100.
        if (getFirstChild() != null && !getFirstChild().isLocked())
            return getFirstChild().getRatio();

        return getWidthPx() * getModel().getAspect();
    }

    @Override
    public GlobalCanvas getModel() {
        return (GlobalCanvas) super.getModel();
    }

    @Override
    public float getWidth() {
        if (getFirstChild() != null && !getFirstChild().isLocked())
            return getFirstChild().getWidth();
        else {
            return getWidthPx();
        }
    }

    /**
     * Returns null only for an empty child list, which the constructor never leaves.
     */
    public BaseShapeItem getFirstChild() {
        if (children.size() > 0)
            return (BaseShapeItem) children.get(0);

        return null;
    }

    @Override
    public float getOpacity() {
        // Relies on the constructor having added at least one child; an empty list would throw
        // here.
        return children.get(0).getOpacity();
    }

    @Override
    protected int getOutlineAlpha() {
        // The loop returns on its first pass, so only the first shape's effective opacity counts,
        // scaled to a percent (0.6 gives 60).
        if (getModel().getShapeObjects() != null && getModel().getShapeObjects().size() > 0) {
            for (Shape shape : getModel().getShapeObjects()) {
                return (int) (shape.getMetaData().getEffectiveOpacity() * 100.0);
            }
        }

        return super.getOutlineAlpha();
    }

    @Override
    protected int getThickness() {
        if (getModel().getShapeObjects() != null && getModel().getShapeObjects().size() > 0) {
            for (Shape shape : getModel().getShapeObjects()) {
                // SVG-filled shapes report their stroke in tenths, others in steps; the unit
                // passed on depends on that flag.
                if (shape.getMetaData().isSvgFill()) {
                    return shape.getMetaData().getOutlineStrokeTenths();
                } else {
                    return shape.getMetaData().getStrokeSteps();
                }
            }
        }

        return super.getThickness();
    }

    @Override
    public void setShadowAll(final int shadow) {
        for (BaseLayer node : children) {
            node.setShadowAll(shadow);
        }
    }

    @Override
    public void setPlacement(IntPair tuple) {
        this.placement = tuple;

        // Every child gets the same placement before the matrix is rebuilt from it.
        for (BaseLayer node : children) {
            node.setPlacement(tuple);
        }

        updateMatrix();
    }

    @Override
    public boolean containsPoint(float touchX, float touchY) {
        if (locked)
            return false;

        return super.containsPoint(touchX, touchY);
    }

    @Override
    public void draw(Canvas c) {
        for (BaseLayer child : children) {
            child.draw(c);
        }
    }

    /**
     * @return false if the first shape is hidden
     */
    @Override
    public boolean isChildSelected() {
        if (getModel().getShapeObjects() != null && getModel().getShapeObjects().size() > 0) {
            for (Shape shape : getModel().getShapeObjects()) {
                // Returns on the first shape, so its hide-outline flag alone decides.
                return !shape.getMetaData().isHideOutline();
            }
        }

        return super.isChildSelected();
    }

    @Override
    public void fillDecorations(final List<NamedKey> decorations) {
        super.fillDecorations(decorations);

        final GlobalCanvas canvasItem = getModel();
        if (canvasItem.getShapeObjects() != null && canvasItem.getShapeObjects().size() > 0) {
            for (Shape shape : canvasItem.getShapeObjects()) {
                // Attribute maps supply every key/value pair as a colour option; without one, the
                // extra attributes are consulted for an override of the original colour, else the
                // current colour is paired with the original.
                if (shape.getMetaData().getAttributes() != null) {
                    Map<String, String> colors = shape.getMetaData().getAttributes();
                    if (colors != null) {
                        for (final String key : colors.keySet()) {
                            decorations.add(TemplateOptionsController.createColorItem(key, colors.get(key)));
                        }
                    }
                } else {
                    Map<String, String> colors = shape.getMetaData().getExtraAttributes();
                    if (colors != null && colors.containsKey(shape.getMetaData().getOriginalColor())){
                        decorations.add(TemplateOptionsController.createColorItem(shape.getMetaData().getOriginalColor(), colors.get(shape.getMetaData().getOriginalColor())));
                    } else {
                        decorations.add(TemplateOptionsController.createColorItem(shape.getMetaData().getOriginalColor(), shape.getMetaData().getColor()));
                    }
                }
            }
        }
    }

    @Override
    public void fillBorders(final List<NamedKey> decorations) {
        super.fillBorders(decorations);

        final GlobalCanvas canvasItem = getModel();
        if (canvasItem.getShapeObjects() != null && canvasItem.getShapeObjects().size() > 0) {
            for (Shape shape : canvasItem.getShapeObjects()) {
                decorations.add(TemplateOptionsController.createColorItem(shape.getMetaData().getOriginalColor(), shape.getMetaData().getColor()));
            }
        }
    }

    @Override
    public void onSelected() {
        // Only the first child is told of selection changes; the cast assumes it is a
        // BaseShapeItem.
        if (children.size() > 0)
            ((BaseShapeItem) children.get(0)).onSelected();
    }

    @Override
    public void onDeselected() {
        if (children.size() > 0)
            ((BaseShapeItem) children.get(0)).onDeselected();
    }

    @Override
    public boolean keepsAspectRatio() {
        if (children.size() > 0)
            return ((BaseShapeItem) children.get(0)).keepsAspectRatio();
        return super.keepsAspectRatio();
    }

    @Override
    public boolean isRotationLocked() {
        if (children.size() > 0)
            return ((BaseShapeItem) children.get(0)).isRotationLocked();
        return super.isRotationLocked();
    }

    /**
     * The selected child, held in selectedChild, answers first; otherwise the first child alone decides.
     */
    @Override
    public boolean supportsOption(FilterCreater.OptionType type) {
        if (selectedChild != null) {
            return selectedChild.supportsOption(type);
        }

        // The loop returns on its first child, so only children.get(0) is consulted when nothing
        // is selected.
        for (BaseLayer child : children) {
            return child.supportsOption(type);
        }

        return super.supportsOption(type);
    }

    @Override
    public float getAspectRatio() {
        // Same fallback as getRatio: locked or absent first child means width times model aspect.
        if (getFirstChild() != null  && !getFirstChild().isLocked())
            return getFirstChild().getAspectRatio();

        return getWidthPx() * getModel().getAspect();
    }
}
