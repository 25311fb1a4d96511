/*
 * Lays out and renders one design item as two layer lists: childNodes, built from the canvas's
 * shapes sorted by z-order, and children, one layer per global canvas, stacked vertically by a
 * running offset. Whether the item counts as a group or as interactive follows the canvas type,
 * and that choice picks the kind of child layer built, how bounds are measured and which gestures
 * are allowed. Width edits go through layoutItems, which re-stacks children, keeps the horizontal
 * centre fixed and stores the new width, x position and aspect back into the model; placement
 * changes go through refreshLayout, which re-derives render parameters from the model.
 * updateMatrix then recomputes the bounding box (pivot size and origin) that draw uses as its
 * rotation and scale centre. Transform, shadow and style changes are mirrored onto the child lists
 * and into the model.
 */
package app.filter.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import app.editor.options2.TemplateOptionsController;
import app.manager.TemplateEditor;
import com.altarel.photo.filter.editor.template.models.CanvasItem;
import com.altarel.photo.filter.editor.template.models.DesignItem;
import com.altarel.photo.filter.editor.template.models.GlobalCanvas;
import com.altarel.photo.filter.editor.template.models.IntPair;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.models.Shape;
import com.altarel.photo.filter.editor.template.models.TransformedPair;
import com.altarel.photo.filter.editor.template.project.TemplateProject;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class DesignGroupNode extends BaseLayer {
    /**
     * pivotX/pivotY hold the width and height of the box computed in updateMatrix; draw rotates
     * and scales around its centre.
     */
    private float pivotX;
    private float pivotY;
    /**
     * originX/originY are the top-left corner of that same box.
     */
    private float originX;
    private float originY;
    /**
     * baseWidth/baseHeight are the laid-out size before any oversized child widens it;
     * updateMatrix centres larger content on this box.
     */
    private float baseWidth;
    private float baseHeight;
    private List<BaseLayer> childNodes;
    /**
     * Largest getExtraWidth seen among children; setPositionAll will not shrink the width below it
     * in pixels.
     */
    private float maxChildExtent = 0;
    private boolean singleCanvasLayer = false;

    public DesignGroupNode(final DesignItem model, final IntPair placement) {
        super(model, placement);
        initChildren(model);
    }

    /**
     * Re-stacks children at a new normalised width while keeping the current horizontal centre,
     * then writes width, x position and aspect to the model; with moveItem set it also re-centres
     * vertically and moves every layer to the new position.
     */
    private void layoutItems(final float newWidth, final boolean moveItem) {
        final PointF center = computeCenter(baseWidth, baseHeight, getLeftPx(), getTopPx());
        float totalHeight = 0;
        float currentOffset = 0;

        for (BaseLayer node : children) {
            node.onRotationChanged(newWidth);
            node.setOffset(currentOffset);
            // Offsets accumulate each child's aspect ratio, so each child starts where the
            // previous one ends.
            currentOffset += node.getAspectRatio();
            totalHeight += node.getRatio();

            if (maxChildExtent < node.getExtraWidth()) {
                maxChildExtent = node.getExtraWidth();
            }
        }

        // Keeps the centre fixed: with placement width 1000, centre x 500 and newWidth 0.4, x
        // becomes (500 - 200) / 1000 = 0.3 of the placement width.
        float newXPos = ((center.x - ((getPlacement().first * newWidth) / 2)) / getPlacement().first);

        getModel().setWidth(newWidth);
        getModel().setXPos(newXPos);

        baseWidth = getWidthPx();
        // Falling back to getAspectRatio when no child reports height avoids dividing by zero in
        // the aspect below.
        baseHeight = totalHeight != 0 ? totalHeight : getAspectRatio();

        final float newAspect = baseWidth / baseHeight;
        getModel().setAspect(newAspect);

        // Shape nodes are rescaled to the new aspect after the model is updated, so they follow
        // the re-stacked children.
        for (BaseLayer child : childNodes) {
            child.onScaleChanged(newAspect);
            child.onRotationChanged(newWidth);
        }

        if (moveItem) {
            // Vertical centre is kept the same way as x, using the summed child height.
            float newYPos = (((center.y - (totalHeight) / 2)) / getPlacement().second);
            getModel().setYPos(newYPos);

            for (BaseLayer child : children) {
                child.onMoved(newXPos, newYPos);
            }

            for (BaseLayer child : childNodes) {
                child.onMoved(newXPos, newYPos);
            }
        }

        updateMatrix();
    }

    /**
     * Re-derives render parameters from the model and pushes them to every layer, then re-stacks
     * children; called after the placement changes.
     */
    private void refreshLayout() {
        TransformedPair params = createRenderState();
        baseWidth = getWidthPx();
        // Groups start from zero height and grow to the stacked child height below; other items
        // keep their aspect-derived height.
        baseHeight = isGroup() ? 0 : getAspectRatio();
        maxChildExtent = 0;

        for (BaseLayer child : childNodes) {
            child.setPlacement(params);
        }

        float totalHeight = 0;
        float currentOffset = 0;

        for (BaseLayer node : children) {
            // Interactive children inside a group get their own scale factor as scaleY on a copy
            // of the shared parameters.
            if (isGroup() && node.isInteractive()) {
                TransformedPair updatedParams = params.copy();
                updatedParams.scaleY = node.getScaleFactor();
                node.setPlacement(updatedParams);
            } else {
                node.setPlacement(params);
            }

            if (node.isGroup() && maxChildExtent < node.getExtraWidth()) {
                maxChildExtent = node.getExtraWidth();
            }

            node.setOffset(currentOffset);
            currentOffset += node.getAspectRatio();
            totalHeight += node.getRatio();
        }

        if (isGroup()) {
            baseHeight = Math.max(baseHeight, totalHeight);
        }

        updateMatrix();
    }

    /**
     * Packs the placement size, canvas width and shape colours, and the model's width, aspect,
     * rotation and position into one parameter object for child construction.
     */
    private TransformedPair createRenderState() {
        TransformedPair result = new TransformedPair(placement.first,
                placement.second);

        final CanvasItem canvasModel = getModel().getCanvas();
        result.tag = (int)canvasModel.getCanvasWidth();
        result.extras = canvasModel.getShapeColors();
        result.scaleX = getModel().getWidth();
        result.scaleY = getModel().getAspect();
        result.rotation = getModel().getRotation();
        result.offsetX = getModel().getXPos();
        result.offsetY = getModel().getYPos();

        return result;
    }

    /**
     * Must run from the constructor: it sets base size and scale, creates childNodes and fills
     * children, then applies alpha and rebuilds the matrix, and later layout methods rely on all
     * of these.
     */
    private void initChildren(final DesignItem model) {
        baseWidth = getWidthPx();
        baseHeight = getAspectRatio();
        scale = model.getInputScale();

        final TransformedPair params = createRenderState();

        final CanvasItem canvasModel = model.getCanvas();
        childNodes = new ArrayList<>();

        int flipX = model.isHFlipped() ? -1 : 1;
        int flipY = model.isVFlipped() ? -1 : 1;

        if (canvasModel.getShapes() != null && canvasModel.getShapes().size() > 0) {
            // Sorting by ascending z-order makes childNodes, drawn in list order, paint lower
            // shapes first.
            Collections.sort(canvasModel.getShapes(), new Comparator<Shape>() {
                @Override
                public int compare(Shape o1, Shape o2) {
                    return ((o1.getZOrder() - o2.getZOrder()));
                }
            });

            singleCanvasLayer = false;

            // load shapes from child list
            for (Shape shape : canvasModel.getShapes()) {
                // Shapes are flagged with the group state before their layers are built.
                shape.setTextBG(isGroup());

                params.extras = canvasModel.getShapeColors();
                final BaseLayer shapeNode = TemplateProject.createShapeLayer(shape, params, getModel().getCanvasAlpha());
                shapeNode.applyScale(scale);
                childNodes.add(shapeNode);
            }
        }

        final List<GlobalCanvas> children = canvasModel.getGlobalCanvases();
        if (children != null) {
            float currentOffset = 0;

            // Only refined when already true; singleCanvasLayer was set false just above when
            // shapes exist.
            if (singleCanvasLayer) singleCanvasLayer = isGroup() && children.size() == 1;

            // load items from design node
            for (GlobalCanvas canvas : children) {

                TemplateLayer layerNode;

                // Group items turn type-zero canvases with shapes into a single shape layer with
                // scaleY 1/aspect, type-zero canvases without shapes into a CanvasGroupNode, and
                // other canvases into a GroupLayer; non-group items always get a CanvasGroupNode.
                if (isGroup()) {
                    if (canvas.isCanvasTypeZero()) {
                        final TransformedPair updatedParams = params.copy();
                        updatedParams.scaleY = (1 / canvas.getAspect());

                        if (canvas.getShapeObjects().size() > 0) {
                            Shape shapeModel = canvas.getShapeObjects().get(0);
                            layerNode = TemplateProject.createShapeLayer(shapeModel, updatedParams, getModel().getCanvasAlpha());
                            layerNode.flipX = flipX;
                            layerNode.flipY = flipY;
                        } else {
                            final CanvasGroupNode groupNode = new CanvasGroupNode(canvas, params, getModel().getCanvasAlpha());
                            // getFirstChild is non-null here because the CanvasGroupNode
                            // constructor always adds a child.
                            groupNode.getFirstChild().flipX = flipX;
                            groupNode.getFirstChild().flipY = flipY;
                            layerNode = groupNode;
                        }
                    } else {
                        params.extras = canvas.getShapeColorDict();
                        final GroupLayer groupNode = new GroupLayer(canvas, params);
                        groupNode.flipX = flipX;
                        groupNode.flipY = flipY;
                        layerNode = groupNode;

                        if (maxChildExtent < groupNode.getExtraWidth()) {
                            maxChildExtent = groupNode.getExtraWidth();
                        }
                    }
                } else {
                    final CanvasGroupNode groupNode = new CanvasGroupNode(canvas, params, getModel().getCanvasAlpha());
                    groupNode.getFirstChild().flipX = flipX;
                    groupNode.getFirstChild().flipY = flipY;
                    // Non-group items write the flipped state of the first child back into its
                    // model.
                    groupNode.getFirstChild().writeBackToModel();

                    layerNode = groupNode;
                }

                layerNode.setOffset(currentOffset);
                layerNode.applyScale(scale);

                this.children.add(layerNode);
                currentOffset += layerNode.getAspectRatio();
            }
        }

        // Canvas alpha is a fraction turned into a percent, e.g. 0.8 becomes 80.
        setShadowAll((int)(canvasModel.getAlpha() * 100.0));

        // Item type 0 keeps the canvas's background-shape alpha; every other type uses full
        // strength, 100.
        if (canvasModel.getItemType() == 0) {
            setBgShapeAlphaAll(canvasModel.getBgShapeAlpha());
        } else {
            setBgShapeAlphaAll(100);
        }
        updateMatrix();

    }

    @Override
    public void applyTransformDelta(final float dx, final float dy, final float dr) {
        // After the base update, rotation and scale are copied to every shape node, and the scale
        // is stored as the model's input scale, which initChildren reads on construction.
        super.applyTransformDelta(dx, dy, dr);

        for (BaseLayer child : childNodes) {
            child.setRotationAll(getRotation());
            child.setScaleAll(scale);
        }
        getModel().setInputScale(scale);
    }

    @Override
    public void moveBy(final float x, final float y) {
        super.moveBy(x, y);
        for (BaseLayer child : childNodes) {
            child.moveBy(x, y);
        }
    }

    @Override
    public void setWidthTo(final float scale) {
        super.setWidthTo(scale);

        for (BaseLayer child : childNodes) {
            child.setScaleAll(this.scale);
        }
        getModel().setInputScale(this.scale);
    }

    @Override
    public float getOpacity() {
        return super.getOpacity();
    }

    /**
     * Maps the canvas item type to the option panel shown first: 0 text, 1 shape, 2 sticker, 3
     * illustrations; other values defer to the base class.
     */
    @Override
    public FilterCreater.OptionType getDefaultOption() {
        switch (getModel().getCanvas().getItemType()) {
            case 3:
                return FilterCreater.OptionType.TEMPLATE_ILLUSTRATIONS;
            case 1:
                return FilterCreater.OptionType.TEMPLATE_SHAPE;
            case 2:
                return FilterCreater.OptionType.TEMPLATE_STICKER;
            case 0:
                return FilterCreater.OptionType.TEMPLATE_TEXT;
        }
        return super.getDefaultOption();
    }

    @Override
    public void onActivate() {
        getModel().toggleVisible();
    }

    @Override
    public void setDecorationAll(final NamedKey dx) {
        super.setDecorationAll(dx);

        if (childNodes != null) {
            for (BaseLayer node : childNodes) {
                // With the flag set, only group layers among the shape nodes receive the
                // decoration; without it every shape node does.
                if (!dx.flag) {
                    node.setDecorationAll(dx);
                } else if (node.isGroup()) {
                    node.setDecorationAll(dx);
                }
            }
        }
    }

    @Override
    public void setAlignmentAll(int alignment) {
        super.setAlignmentAll(alignment);
    }

    /**
     * Text, font size, stroke, spacing and font changes can alter child sizes, so each one re-stacks at
     * the current width without moving y.
     */
    @Override
    public void setFontAll(String name, String fontName) {
        // Each style change is followed by relayout, which re-stacks at the current width without
        // moving y.
        super.setFontAll(name, fontName);
        relayout();
    }

    @Override
    public void setFontSizeAll(final int size) {
        super.setFontSizeAll(size);
        relayout();
    }

    @Override
    public void setStrokeAll(final float stroke) {
        super.setStrokeAll(stroke);
        relayout();
    }

    @Override
    public void setLineSpacingAll(float spacing) {
        super.setLineSpacingAll(spacing);
        relayout();
    }

    /**
     * The selectedChild field holds the child picked by selectChildAt, not an enclosing layer.
     */
    @Override
    public BaseLayer getSelectedChild() {
        return selectedChild;
    }

    @Override
    public void setShadowAll(int shadow) {
        ((DesignItem) model).setCanvasAlpha(shadow);

        shadow = ((DesignItem) model).getCanvasAlpha();
        int bgShapeShadow = ((DesignItem) model).getCanvasBgShapeAlpha();

        for (BaseLayer child : childNodes) {
            // Shape nodes get the shadow scaled by the background-shape percent using integer
            // maths, e.g. 80 * 50 / 100 = 40; canvas layers get the unscaled value.
            child.setShadowAll(shadow * bgShapeShadow / 100);
        }

        for (BaseLayer child : children) {
            child.setShadowAll(shadow);
        }
    }

    @Override
    public int getMaxAlpha() {
        return super.getMaxAlpha();
    }

    @Override
    public Bitmap getBitmap() {
        // Builds a padded preview once and caches it in the field until it is recycled; inside
        // this block, bitmap names the local render and this.bitmap the cache.
        if (bitmap == null || bitmap.isRecycled()) {
            // Bitmap.createBitmap needs a positive width and height, so getWidth and getRatio must
            // both be at least 1 here.
            final Bitmap bitmap = Bitmap.createBitmap((int) getWidth(), (int) getRatio(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);

            // Shape nodes are drawn before canvas layers, matching the order used by draw.
            for (final BaseLayer child : childNodes) {
                child.draw(canvas);
            }

            for (final BaseLayer child : children) {
                child.draw(canvas);
            }

            // Adds a border of one fifth of each side on both sides, e.g. a 100 x 50 render
            // becomes 140 x 70.
            final int borderX = (int) (bitmap.getWidth() / 5.0f);
            final int borderY = (int) (bitmap.getHeight() / 5.0f);

            int width = bitmap.getWidth() + (borderX * 2);
            int height = bitmap.getHeight() + (borderY * 2);

            // pad width or height to a fixed aspect ratio
            if (height >= width) {
                width = (int) (height / 0.795082f);
            } else {
                height = (int) (width * 0.795082f);
            }

            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // Centres the render in the padded bitmap; the temporary bitmap is recycled once
            // copied.
            final float left = (width - bitmap.getWidth()) / 2.0f;
            final float top = (height - bitmap.getHeight()) / 2.0f;

            final Canvas c = new Canvas(this.bitmap);
            c.drawBitmap(bitmap, left, top, null);
            bitmap.recycle();
        }

        return this.bitmap;
    }

    @Override
    public void setPlacement(IntPair tuple) {
        // Placement must be stored before refreshLayout, which reads it through createRenderState.
        this.placement = tuple;
        refreshLayout();
    }

    @Override
    public void updateMatrix() {
        float left = 0;
        float top = 0;
        float right = 0;
        float bottom = 0;

        // Groups take their bounds as the union of own position, every shape node, each group
        // child's first text child and its shape children, and every non-group child; right and
        // bottom start at 0.
        if (isGroup()) {
            left = getLeftPx();
            top = getTopPx();
            if (childNodes != null) {
                for (BaseLayer child : childNodes) {
                    if (left > child.getLeftPx()) {
                        left = child.getLeftPx();
                    }

                    if (top > child.getTopPx()) {
                        top = child.getTopPx();
                    }

                    if (right < child.getLeftPx() + child.getWidth()) {
                        right = child.getLeftPx() + child.getWidth();
                    }

                    if (bottom < child.getTopPx() + child.getRatio()) {
                        bottom = child.getTopPx() + child.getRatio();
                    }
                }
            }

            if (children != null) {
                for (BaseLayer node : children) {
                    if (node.isGroup()) {
                        final GroupLayer groupNode = (GroupLayer) node;
                        TextShape textObject = groupNode.getFirstChild();

                        final List<BaseShapeItem> childList = textObject.getShapeChildren();
                        if (childList != null) {
                            for (BaseShapeItem childNode : childList) {
                                if (left > childNode.getLeftPx()) {
                                    left = childNode.getLeftPx();
                                }

                                if (top > childNode.getTopPx()) {
                                    top = childNode.getTopPx();
                                }

                                if (right < childNode.getLeftPx() + childNode.getWidth()) {
                                    right = childNode.getLeftPx() + childNode.getWidth();
                                }

                                if (bottom < childNode.getTopPx() + childNode.getRatio()) {
                                    bottom = childNode.getTopPx() + childNode.getRatio();
                                }
                            }
                        }

                        // The group's text child replaces the group itself for the width and
                        // height checks below.
                        node = textObject;
                    }

                    // for texts, lets use the text width
                    if (left > node.getLeftPx()) {
                        left = node.getLeftPx();
                    }

                    if (top > node.getTopPx()) {
                        top = node.getTopPx();
                    }

                    if (right < node.getLeftPx() + node.getWidthPx()) {
                        right = node.getLeftPx() + node.getWidthPx();
                    }

                    if (bottom < node.getTopPx() + node.getAspectRatio()) {
                        bottom = node.getTopPx() + node.getAspectRatio();
                    }
                }
            }

            pivotX = right - left; // width
            pivotY = bottom - top; // height
            originX = left;
            originY = top;

            super.updateCorners(pivotX, pivotY, left, top);
        } else {
            // Non-group items take size from the first CanvasGroupNode's first child, or from the
            // first shape node when that gives no height; locked nodes are skipped and leave the
            // size at 0.
            float width = 0;
            float height = 0;

            if (children.size() > 0) {
                // In non-group mode initChildren only adds CanvasGroupNode children, so this cast
                // holds.
                CanvasGroupNode groupNode = (CanvasGroupNode) children.get(0);
                BaseLayer gNode = groupNode.getFirstChild();
                if (gNode != null && !gNode.isLocked()) {
                    width = gNode.getWidth();
                    height = gNode.getRatio();
                }
            }

            if (height == 0 && childNodes.size() > 0) {
                BaseLayer shapeNode = childNodes.get(0);
                if (shapeNode != null && !shapeNode.isLocked()) {
                    width = shapeNode.getWidth();
                    height = shapeNode.getRatio();
                }
            }

            float x = getLeftPx();
            float y = getTopPx();
            PointF vector = computeCenter(baseWidth, baseHeight, getLeftPx(), getTopPx());
            // Larger content is centred on the base box: base height 100, content 140 and centre y
            // 300 give y = 230.
            if (height > baseHeight) {
                y = vector.y - (height / 2);
            }

            if (width > baseWidth) {
                x = vector.x - (width / 2);
            }

            pivotX = baseWidth;
            pivotY = baseHeight;
            originX = getLeftPx();
            originY = getTopPx();

            super.updateCorners(Math.max(width, baseWidth), Math.max(height, baseHeight), x, y);
        }
    }

    @Override
    public void setBgShapeAlphaAll(int alpha) {
        // Stores the new background-shape alpha, then reapplies the combined alpha to shape nodes
        // only.
        super.setBgShapeAlphaAll(alpha);

        ((DesignItem) model).setCanvasBgShapeAlpha(alpha);
        int shadow = ((DesignItem) model).getCanvasAlpha();
        int bgShapeShadow = ((DesignItem) model).getCanvasBgShapeAlpha();

        for (BaseLayer child : childNodes) {
            child.setShadowAll(shadow * bgShapeShadow / 100);
        }
    }

    @Override
    public void setTextAll(final String text) {
        super.setTextAll(text);
        relayout();
    }

    @Override
    public void setPositionAll(float dx, float dy, int flag) {
        float width;

        // Flag 0 widens by dx and any other flag narrows; dx is in pixels and is converted to a
        // fraction of the placement width.
        width = getModel().getWidth() + ((flag == 0 ? dx : - dx) / getPlacement().first);

        // Shrinking is refused once the pixel width would fall below the widest child; growing is
        // always accepted.
        if ((width * getPlacement().first) >= maxChildExtent ||  width > getModel().getWidth()) {
            layoutItems(width, true);
        }
    }

    @Override
    public void draw(Canvas c) {
        final float left = getLeftPx();
        final float top = getTopPx();

        // The box from updateMatrix gives the pivot; rotation is stored in radians and converted
        // to degrees for Canvas.rotate.
        final PointF vector = computeCenter(pivotX, pivotY, originX, originY);

        c.save();
        c.rotate((float)(getRotation() * 180.0 / Math.PI), vector.x, vector.y);
        c.scale(scale, scale, vector.x, vector.y);
        c.translate(left, top + (singleCanvasLayer ? (getAspectRatio() - pivotY) / 2 : 0) );

        // Shape nodes are drawn under the canvas layers; save and restore keep the transform from
        // leaking to later layers.
        for (BaseLayer node : childNodes) {
            node.draw(c);
        }

        for (BaseLayer node : children) {
            node.draw(c);
        }


        c.restore();
    }

    @Override
    public boolean supportsRotate() {
        // Group children are counted only when there are at least two, so one GroupLayer plus one
        // shape gives 0 + 1 and no rotation.
        int emoticons = 0;

        if (isGroup()) {
            if (children != null && children.size() > 1) {
                for (BaseLayer child : children) {
                    if (child.isGroup()) {
                        emoticons++;
                    }
                }
            }

            return emoticons + childNodes.size() > 1;
        }

        return super.supportsRotate();
    }

    @Override
    public boolean supportsScale() {
        if (isGroup()) {
            // Groups can scale only when they have at least one shape node.
            return childNodes.size() > 0;
        }

        return super.supportsScale();
    }

    @Override
    public void fillDecorations(final List<NamedKey> decorations) {
        super.fillDecorations(decorations);

        // Interactive items list every extra-attribute colour of every shape, then the selected
        // child adds its own.
        if (isInteractive()) {
            final AtomicReference<CanvasItem> canvasRef = new AtomicReference<>(getModel().getCanvas());
            if (canvasRef.get().getShapes() != null && canvasRef.get().getShapes().size() > 0) {
                for (Shape shape : canvasRef.get().getShapes()) {
                    if (shape.getMetaData().getExtraAttributes() != null) {
                        for (final String key : shape.getMetaData().getExtraAttributes().keySet()) {
                            decorations.add(TemplateOptionsController.createColorItem(key, shape.getMetaData().getExtraAttributes().get(key)));
                        }
                    }
                }

            }
        }

        if (selectedChild != null) {
            selectedChild.fillDecorations(decorations);
        }
    }

    @Override
    public boolean supportsFlip() {
        // Groups can flip only with more than one group child.
        if (isGroup()) {
            int emoticons = 0;
            if (children != null && children.size() > 1) {
                for (BaseLayer child : children) {
                    if (child.isGroup()) {
                        emoticons++;
                    }
                }
            }

            return emoticons > 1;
        }

        return super.supportsFlip();
    }

    public void relayout() {
        // Re-stacks at the stored width with moveItem false, so y stays put.
        layoutItems(getModel().getWidth(), false);
    }
    @Override
    public void fillBorders(final List<NamedKey> decorations) {
        super.fillBorders(decorations);

        final AtomicReference<CanvasItem> canvasRef = new AtomicReference<>(getModel().getCanvas());
        // Each shape contributes its original and current colour as a border option.
        if (canvasRef.get().getShapes() != null && canvasRef.get().getShapes().size() > 0) {
            for (Shape shape : canvasRef.get().getShapes()) {
                decorations.add(TemplateOptionsController.createColorItem(shape.getMetaData().getOriginalColor(), shape.getMetaData().getColor()));
            }
        }

        if (selectedChild != null) {
            selectedChild.fillBorders(decorations);
        }
    }

    @Override
    public void fillShadows(final List<NamedKey> decorations) {
        super.fillShadows(decorations);

        final AtomicReference<CanvasItem> canvasRef = new AtomicReference<>(getModel().getCanvas());
        if (canvasRef.get().getShapes() != null && canvasRef.get().getShapes().size() > 0) {
            for (Shape shape : canvasRef.get().getShapes()) {
                final Map<String, String> colors = shape.getMetaData().getExtraAttributes();
                // When the extra attributes map the current colour, that mapped value is offered;
                // otherwise the original colour is paired with the current one; both carry the
                // flag true.
                if (colors != null && colors.containsKey(shape.getMetaData().getColor())) {
                    decorations.add(TemplateOptionsController.createColorItemWithFlag(shape.getMetaData().getColor(), colors.get(shape.getMetaData().getColor()), true));
                } else {
                    decorations.add(TemplateOptionsController.createColorItemWithFlag(shape.getMetaData().getOriginalColor(), shape.getMetaData().getColor(), true));
                }
            }
        }

        if (selectedChild != null) {
            selectedChild.fillShadows(decorations);
        }
    }

    @Override
    public DesignItem getModel() {
        return ((DesignItem) super.getModel());
    }

    public List<BaseLayer> getChildNodes() {
        return childNodes;
    }

    @Override
    public boolean isVisible() {
        // Interactive items answer from the first shape's SVG-fill flag, or else from the first
        // shape found in the global canvases; canvases with empty shape lists are passed over.
        if (isInteractive()) {
            final CanvasItem canvasItem = this.getModel().getCanvas();
            if (canvasItem.getShapes() != null && canvasItem.getShapes().size() > 0) {
                for (Shape shape : canvasItem.getShapes()) {
                    return shape.getMetaData().isSvgFill();
                }
            }

            final List<GlobalCanvas> children = canvasItem.getGlobalCanvases();
            if (children != null) {
                for (GlobalCanvas child : children) {
                    if (child.getShapeObjects() != null) {
                        for (Shape shape : child.getShapeObjects()) {
                            return shape.getMetaData().isSvgFill();
                        }
                    }
                }
            }
        }


        return super.isVisible();
    }

    @Override
    protected boolean isInteractive() {
        return getModel().getCanvas().isTypeOne();
    }

    @Override
    public boolean isGroup() {
        return getModel().getCanvas().isTypeZero();
    }

    @Override
    public boolean isMovable() {
        return this.getModel().isVisible();
    }

    @Override
    public void resetMatrix() {
        super.resetMatrix();
        for (BaseLayer node : childNodes) {
            node.resetMatrix();
        }
    }

    @Override
    public void selectChildAt(final float touchX, final float touchY) {
        final BaseLayer existingChild = selectedChild;

        // loop through nodes and figure out the item that is touched
        if (children != null) {
            for (BaseLayer node : children) {
                if (isGroup() && node.isInteractive() || (!node.containsPoint(touchX, touchY))) {
                    continue;
                }

                selectedChild = node;
            }
        }

        // selectedChild is not cleared first, so a touch that hits nothing keeps the earlier pick,
        // and only a null pick falls back to the first child.
        if (selectedChild == null && children.size() > 0) {
            selectedChild = children.get(0);
        }

        // A null or locked pick falls back to the first shape node when there is one.
        if (selectedChild == null || selectedChild.isLocked()) {
            if (childNodes.size() > 0) {
                selectedChild = childNodes.get(0);
            }
        }

        boolean selected = false;
        // Counts as selected only when this layer is the editor's selected item and the pick
        // changed to a non-null child.
        if (TemplateEditor.getInstance().getSelectedItem().get() == this) {
            selected = (existingChild != selectedChild) && selectedChild != null;
        }

        setSelected(selected);
    }

    @Override
    public void setRotation(double rotation) {
        // Shape nodes follow the new rotation; canvas layers are not updated here.
        super.setRotation(rotation);

        for (BaseLayer child : childNodes) {
            child.setRotationAll(rotation);
        }
    }
}
