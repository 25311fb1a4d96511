/*
 * Holds the shared logic of an abstract editor layer: it turns a model's stored position and width
 * into pixels, builds a rotated and scaled outline for them, and relays edits through a tree of
 * child layers. Pixel geometry comes from multiplying model values by the placement pair.
 * updateMatrix feeds those numbers to updateCorners, which fills matrix, center and the corners
 * array that hit-testing and the outline getters read. Until updateCorners has run, center is null
 * and getLeft and getTop fall back to unscaled model positions. Most set*All methods and many
 * getters go to selectedChild when one is set and otherwise to the children, so the last
 * selectChildAt decides which branch an edit reaches.
 */
package app.filter.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import app.manager.TemplateEditor;

import com.altarel.photo.filter.editor.template.models.BaseModel;
import com.altarel.photo.filter.editor.template.models.DesignItem;
import com.altarel.photo.filter.editor.template.models.GlobalCanvas;
import com.altarel.photo.filter.editor.template.models.IntPair;
import com.altarel.photo.filter.editor.template.models.LineStyle;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.models.Shape;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.models.WordStyle;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseLayer {

    /**
     * Rotation followed by scale about the center; updateCorners resets and rebuilds it on every
     * call.
     */
    protected Matrix matrix;
    /**
     * Four outline edges stored as consecutive start and end points, 16 floats in all; each corner
     * appears twice so that the last edge closes back on the first corner.
     */
    protected float[] corners;
    /**
     * Output of mapPoints, holding the four mapped corners in top-left, top-right, bottom-right,
     * bottom-left order; it is reused on each update.
     */
    protected float[] cornerBuffer;

    // === Constructor ===
    public BaseLayer(BaseModel model, IntPair placement) {
        matrix = new Matrix();
        corners = new float[16];
        cornerBuffer = new float[8];

        this.model = model;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // initPlacement is what creates the children list, so forwarding methods and any subclass
        // constructor that adds children depend on this call running first.
        this.initPlacement(placement);
    }

    /** Sets the selected flag on this layer and on every descendant. */
    public void setSelectedAll(boolean selected) {
        setSelected(selected);
        for (BaseLayer child : children) {
            child.setSelectedAll(selected);
        }
    }

    /**
     * Besides storing the placement, this starts a new empty children list, so a later call drops
     * every existing child while selectedChild keeps pointing at the old one.
     */
    public void initPlacement(IntPair placement) {
        this.placement = placement;
        children = new ArrayList<>();
    }

    // === Selection & State ===
    protected boolean selected;
    protected boolean locked = false;
    protected boolean flipped = false;


    // === Transform & Geometry ===
    protected float scale = 1.0f;
    /**
     * Six dp converted to pixels; getBorderWidth returns it, and updateCorners pushes each outline
     * edge outward by this amount.
     */
    protected float padding = Utils.dpToPixelsApp(6);
    protected float offset = 0f;
    /**
     * first multiplies horizontal values and widths, second multiplies vertical values; moveBy
     * divides by the same pair to go back to model units.
     */
    protected IntPair placement;
    private PointF center;
    /**
     * When non-null, this replaces the computed midpoint as the rotation and scale center; a
     * parent sets it through setPivotAll.
     */
    protected PointF pivot;
    public boolean isSelected(){
        return selected;
    }
    public boolean isLocked() {
        return locked;
    }

    public boolean isFlipped() {
        return flipped;
    }
    /**
     * selectedChild holds the child picked by selectChildAt, so a selection is followed first. Without
     * one, only the first child is asked. With no children the answer is false.
     */
    public boolean isChildSelected() {
        if (selectedChild != null) {
            return selectedChild.isChildSelected();
        }
        Iterator<BaseLayer> iterator = children.iterator();
        if (iterator.hasNext()) {
            return iterator.next().isChildSelected();
        }
        return false;
    }
    public boolean isGroup() {
        return false;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public BaseLayer getSelectedChild(){
        return selectedChild;
    }

    /**
     * Width divided by this value gives height, for example a 200 px width with aspect 2 gives 100
     * px; with no model the factor is 1.
     */
    public float getScaleFactor(){
        return getModel() != null ? getModel().getAspect(): 1f;
    }

    public float getAspectRatio(){
        return getWidthPx() / getScaleFactor();
    }

    /** Height in pixels, the name most callers use for getAspectRatio. */
    public float getRatio() {
        return getAspectRatio();
    }
    /**
     * Model positions are multiplied by the placement, for example yPos 0.5 with placement.second
     * 600 gives 300 px; with no model the result is 0.
     */
    public float getTopPx(){
        return getModel() != null ? scaleByY(getModel().getYPos()): 0f;
    }

    public float getLeftPx(){
        return getModel() != null ? scaleByX(getModel().getXPos()): 0f;
    }

    /**
     * Widths scale by placement.first, so heights derived from them through the aspect are in
     * horizontal units as well, for example width 0.5 with first 800 gives 400 px.
     */
    public float getWidthPx(){
        return getModel() != null ? scaleByRatio(getModel().getWidth()): 0f;
    }

    public float getScaledWidth() {
        return getWidthPx() * scale;
    }

    public float getScaledHeight() {
        return getAspectRatio() * scale;
    }

    /**
     * After updateCorners, the left edge comes from the scaled box around the center, for example
     * center.x 60, width 100 and scale 2 give -40; before that it is the unscaled model left, and
     * the border padding is never included.
     */
    public float getLeft() {
        return getCenter() != null
                ? getCenter().x - getScaledWidth() / 2f
                : getLeftPx();
    }


    public float getTop() {
        return getCenter() != null
                ? getCenter().y - getScaledHeight() / 2f
                : getTopPx();
    }
    public float getWidth(){
        return getWidthPx();
    }

    public float getHeight() {
        return getAspectRatio();
    }

    /**
     * Unlike scaleByX, this has no model check and reads placement directly, so placement must be
     * set.
     */
    protected float scaleByRatio(float val){
        return val * getPlacement().first;
    }
    protected float scaleByX(float x) {
        return getModel() != null ? x * getPlacement().first : 0f;
    }
    protected float scaleByY(float y) {
        return getModel() != null ? y * getPlacement().second : 0f;
    }


    // === Rotation & Scaling ===

    public void setRotation(double angle){
        // Only DesignItem models store the angle; for any other model the call does nothing, and
        // it does not reach the children either.
        if(getModel() instanceof DesignItem){
            final DesignItem item = (DesignItem) getModel();
            item.setAngle(angle);
            updateMatrix();
            for (BaseLayer child : children) {
                // Children get the angle through setRotationAll, and only TemplateLayer
                // descendants store it, in their placement.
                child.setRotationAll(angle);
            }
        }
    }
    /**
     * The angle is in radians, since updateCorners and getOptionValue both convert it with 180/PI.
     */
    public double getRotation(){
        return getModel() != null ? getModel().getRotation(): 0d;
    }

    protected void onRotationChanged(float centerX){
    }

    protected void onScaleChanged(float scaleX){
    }

    /**
     * moveBy passes each child the parent's new absolute model position, not the drag delta.
     */
    protected void onMoved(float x, float y){
    }



    /**
     * Sets scale across the whole subtree without calling updateMatrix, so corners stay as they
     * were until the next update.
     */
    protected void applyScale(float factor){
        scale = factor;
        for (BaseLayer child : children) {
            child.applyScale(factor);
        }
    }

    /**
     * A GlobalCanvas reads letter spacing from its word style when it is type three, or else from
     * its line style when it is type two; a canvas of neither type returns 1 without asking
     * children. Other layers defer to selectedChild and return 1 when none is selected.
     */
    public double getCanvasScaleX(){
        if(getModel() instanceof GlobalCanvas){
            final GlobalCanvas canvas = (GlobalCanvas) getModel();
            if(canvas.isCanvasTypeThree()){
                return canvas.getWordStyle().getLetterSpacing();
            }
            if(canvas.isCanvasTypeTwo()){
                return canvas.getLineStyle().getLetterSpacing();
            }
        }else if(selectedChild != null){
            return selectedChild.getCanvasScaleX();
        }
        return 1d;
    }
    /**
     * Same routing as getCanvasScaleX, but reads line spacing.
     */
    public double getCanvasScaleY(){
        if(getModel() instanceof GlobalCanvas){
            final GlobalCanvas canvas = (GlobalCanvas) getModel();
            if(canvas.isCanvasTypeThree()){
                return canvas.getWordStyle().getLineSpacing();
            }
            if(canvas.isCanvasTypeTwo()){
                return canvas.getLineStyle().getLineSpacing();
            }
        }else if(selectedChild != null){
            return selectedChild.getCanvasScaleY();
        }
        return 1d;
    }


    public PointF getCenter() {
        return center;
    }

    /**
     * Indices 6-7 and 10-11 are edge end points that hold the bottom-right and bottom-left
     * corners.
     */
    private boolean hitTestCorners(float touchX, float touchY) {
        // Builds the quad from the outline corners and tests the touch point against it
        PointF topLeft = new PointF(corners[0], corners[1]);
        PointF topRight = new PointF(corners[2], corners[3]);
        PointF bottomRight = new PointF(corners[6], corners[7]);
        PointF bottomLeft = new PointF(corners[10], corners[11]);
        PointF touchPoint = new PointF(touchX, touchY);

        return isPointInQuad(topLeft, topRight, bottomRight, bottomLeft, touchPoint);
    }

    /**
     * Triangles a-b-c and d-a-c split the quad along the a-c diagonal, and the other two split it
     * along b-d, so a point counts as inside when any one of the four contains it.
     */
    public static boolean isPointInQuad(
            PointF a, PointF b, PointF c, PointF d, PointF p) {
        return isPointInTriangle(p, a, b, c) ||
                isPointInTriangle(p, d, b, c) ||
                isPointInTriangle(p, d, a, c) ||
                isPointInTriangle(p, d, b, a);
    }
    /**
     * A point is inside when it lies on the same side of all three edges, whichever the winding.
     * For a=(0,0), b=(4,0), c=(0,4) and p=(1,1) the signs are 4, 8 and 4, so p is inside; for
     * p=(5,5) they are 20 and -24, so it is outside. A zero counts as non-negative.
     */
    public static boolean isPointInTriangle(PointF p, PointF a, PointF b, PointF c) {
        boolean neg1 = crossSign(p, a, b) < 0;
        boolean neg2 = crossSign(p, b, c) < 0;
        boolean neg3 = crossSign(p, c, a) < 0;

        return neg1 == neg2 && neg2 == neg3;
    }

    /**
     * Twice the signed area of p1-p2-p3; its sign tells which side of the line through p3 and p2
     * the point p1 falls on.
     */
    public static float crossSign(PointF p1, PointF p2, PointF p3) {
        return (p1.x - p3.x) * (p2.y - p3.y) - (p2.x - p3.x) * (p1.y - p3.y);
    }

    /**
     * w and h are the unscaled pixel size and x and y the top-left. With w=100, h=50, x=10, y=20,
     * padding 6, no rotation and scale 2, the center is (60,45), the top-left corner (4,14) maps
     * to (-52,-17) and the bottom-right corner (116,76) maps to (172,107).
     */
    public void updateCorners(float w, float h, float x, float y) {
        float sh = getBorderWidth();
        matrix.reset();

        center = computeCenter(w, h , x, y);
        // When a pivot is set, center becomes that same PointF object rather than a copy.
        if(pivot != null){
            center = pivot;
        }
        // The radians are turned into degrees, and the scale is applied after the rotation about
        // the same center, so scaling leaves the center in place.
        matrix.setRotate((float) (getRotation()*180/Math.PI), center.x, center.y);
        matrix.postScale(scale, scale, center.x, center.y);
        matrix.mapPoints(cornerBuffer, new float[] {
                x - sh, y - sh, x + w + sh, y - sh,
                x + w + sh, y + h + sh, x - sh, y+h+sh,
        });
        // The outline is stored as four edges, each as a start and end point
        corners[0] = cornerBuffer[0];
        corners[1] = cornerBuffer[1];

        corners[2] = cornerBuffer[2];
        corners[3] = cornerBuffer[3];

        // Every corner after the first is written twice, as the end of one edge and the start of
        // the next.
        corners[4] = cornerBuffer[2];
        corners[5] = cornerBuffer[3];

        corners[6] = cornerBuffer[4];
        corners[7] = cornerBuffer[5];

        corners[8] = cornerBuffer[4];
        corners[9] = cornerBuffer[5];

        corners[10] = cornerBuffer[6];
        corners[11] = cornerBuffer[7];

        corners[12] = cornerBuffer[6];
        corners[13] = cornerBuffer[7];

        corners[14] = cornerBuffer[0];
        corners[15] = cornerBuffer[1];
        // TemplateLayer parents leave their children's centers alone; any other layer hands its
        // center to every child, whose setPivotAll reruns updateMatrix down the subtree around the
        // same PointF.
        if(!(this instanceof TemplateLayer)) {
            for (BaseLayer child : children) {
                child.setPivotAll(center);
            }
        }
    }


    /**
     * This is the midpoint of the unscaled box, for example (60,45) for a 100 by 50 box at
     * (10,20); the padding grows the box evenly on all sides, so it does not move this point.
     */
    protected PointF computeCenter(float w, float h, float x, float y){
        RectF bound = computeRect(w, h , x, y);
        float cx = (bound.left + bound.right) / 2;
        float cy = (bound.top + bound.bottom) / 2;
        return new PointF(cx, cy);
    }

    protected RectF computeRect(float w, float h, float x, float y){
        return new RectF(x, y, x+w, y+h);
    }

    /**
     * Returns the live array, which every updateCorners overwrites, so callers that keep it see
     * later changes.
     */
    public float[] getCorners() {
        return corners;
    }

    /**
     * Only selectChildAt sets this, and nothing in this class clears it; while it is set,
     * forwarding methods reach only this child.
     */
    protected BaseLayer selectedChild;
    protected List<BaseLayer> children;

    public List<BaseLayer> getChildren() {
        return children;
    }




    // === Model ===
    protected BaseModel model;
    public BaseModel getModel() {
        return model;
    }
    public BaseModel getBaseModel() {
        return model;
    }
    public void setPlacement(IntPair placement) {
        this.placement = placement;
    }

    public IntPair getPlacement() {
        return placement;
    }




    /**
     * Fetches through the TemplateEditor singleton and does not store the result in the bitmap
     * field.
     */
    public Bitmap loadBitmap(String location) {
        return TemplateEditor.getInstance().getBitmap(location);
    }

    /**
     * The field is nulled after recycling, so a second call does nothing.
     */
    public void recycleBitmap() {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    // === State & Flags ===
    public boolean isEditable() {
        return (getModel() instanceof DesignItem) && ((DesignItem) getModel()).isLocked();
    }
    /**
     * Only DesignItem layers tell the editor singleton about a change; other layers change without
     * notice.
     */
    public void notifyItemChanged() {
        if (getModel() instanceof DesignItem) {
            TemplateEditor.getInstance().notifyChanged();
        }
    }
    public boolean isVisible() {
        return true;
    }

    /** Only the background has no DesignItem model; callers cast the model of every other layer. */
    public boolean supportsEdit() {
        return !(getModel() instanceof DesignItem);
    }
    protected boolean isInteractive() {
        return false;
    }
    // === Controls & Features ===
    public boolean isDrawable() {
        return false;
    }
    public boolean isMovable() {
        return true;
    }
    public boolean supportsScale() {
        return false;
    }
    public boolean supportsRotate() {
        return false;
    }
    /**
     * TemplateLayer overrides this with 0, so its outline sits exactly on its box.
     */
    protected float getBorderWidth() {
        return padding;
    }

    protected float getExtraWidth(){
        return 0f;
    }
    // === Active State Hooks ===
    public void onActivate() {
    }

    public void onDeactivate() {
    }


    /**
     * Resets only the matrices in the subtree; corners and center keep their last values until
     * updateMatrix runs again.
     */
    public void resetMatrix(){
        matrix.reset();
        for (BaseLayer child : children) {
            child.resetMatrix();
        }
    }

    public boolean supportsOption(FilterCreater.OptionType option){
        return false;
    }

    public boolean canShowVertical(){
        return false;
    }
    /**
     * Maps 0..1 to 0..255 by truncation, for example 0.5 gives 127; inputs above 1 go past 255
     * because there is no clamp.
     */
    public int toAlpha(float value){
        return (int) (value * 255);
    }

    public void onLoaded(Template model) {
    }

    // === Draw Trigger ===
    public abstract void draw(Canvas onCanvas);

    protected Paint paint;
    public Paint getPaint(){
        return paint;
    }
    protected Bitmap bitmap;
    public Bitmap getBitmap() {
        return bitmap;
    }


    /**
     * Layers without a DesignItem model report 100.
     */
    protected int getMaxAlpha() {
        if(model != null && model instanceof DesignItem) {
            return ((DesignItem) model).getCanvasBgShapeAlpha();
        }
        return 100;
    }

    /**
     * Layers without a DesignItem model report 0, so their OPACITY option reads 0.
     */
    public float getOpacity() {
        if(model != null && model instanceof DesignItem) {
            return ((DesignItem) model).getCanvasAlpha();
        }
        return 0f;
    }


    /**
     * Only flips the flag; the outline is not recomputed.
     */
    public void toggleFlipped(){
        flipped = !flipped;
    }
    public boolean supportsFlip(){
        return false;
    }

    public FilterCreater.OptionType getDefaultOption(){
        return FilterCreater.OptionType.TRANSFORM;
    }

    /**
     * Each case turns a model or style value into whole slider units; options not listed report 0.
     */
    public int getOptionValue(FilterCreater.OptionType type) {
        switch (type) {
            case ROTATE:
                // Radians are turned into whole degrees, truncated toward zero, and folded into
                // -179..180. For example, 7 rad gives 401 and then 41; -1 rad gives -57, then 303,
                // then -57; and 270 degrees gives -90.
                final int angle = (int) (getModel().getRotation() * 180 / Math.PI);
                int angle1 = Math.abs(angle) > 360 ? (angle % 360) : (angle);
                if (angle1 < 0) angle1 += 360;
                if (angle1 > 180) angle1 -= 360;
                return angle1;

            case SCALE:
                // For example, width 0.5 with scale 2 gives 100 - 5 = 95; applyTransformDelta uses
                // this value to limit growth.
                return (int) (getModel().getWidth() * scale * 100) - 5;

            case OPACITY:
                return (int) (getOpacity() * 100);

            case THICKNESS:
                return getThickness();

            case BORDER_THICKNESS:
                return getBorderThickness();

            case OUTLINE_OPACITY:
                return getOutlineAlpha();

            case FONT_SIZE:
                return getFontSize();
        }
        return 0;
    }
    /**
     * Stores the offset and then rebuilds the outline; GroupLayer sends this to its first child
     * instead.
     */
    protected void setOffset(float originX) {
        offset = originX;
        updateMatrix();
    }
    /**
     * Uses the selected child if there is one; otherwise the loop reads only the first child and
     * breaks, and with no children the value is 1.
     */
    public float getFirstScaleX(){
        float val = 1f;
        if(selectedChild != null){
            val = selectedChild.getFirstScaleX();
        } else if(children != null) {
            for (BaseLayer child : children){
                val = child.getFirstScaleX();
                break;
            }
        }
        return val;
    }
    public float getFirstScaleY(){
        float val = 1f;
        if(selectedChild != null){
            val = selectedChild.getFirstScaleY();
        } else if(children != null) {
            for (BaseLayer child : children){
                val = child.getFirstScaleY();
                break;
            }
        }
        return val;
    }

    public int getOptionDefault(FilterCreater.OptionType type) {
        return 0;
    }

    public void fillLabels(List<NamedKey> keys){
    }

    public void fillShadows(List<NamedKey> keys){
    }

    public void fillBorders(List<NamedKey> keys){
    }

    public void fillDecorations(List<NamedKey> keys){
    }


    /**
     * Tests against corners from the last updateCorners, so the touch point must be in the same
     * pixel space as that outline.
     */
    public boolean containsPoint(float x, float y) {
        return hitTestCorners(x, y);
    }

    /**
     * Pixel deltas become model units by division, so with placement.first 800 an 80 px drag adds
     * 0.1 to xPos. Children are told the new absolute position before this layer's own
     * updateMatrix, which for layers other than TemplateLayer then re-pivots the children.
     */
    public void moveBy(float x, float y){
        if(getModel() != null) {
            getModel().setXPos(getModel().getXPos() + (x / getPlacement().first));
            getModel().setYPos(getModel().getYPos() + (y / getPlacement().second));
            for (BaseLayer child : children) {
                child.onMoved(getModel().getXPos(), getModel().getYPos());
            }
            updateMatrix();
        }
    }

    /**
     * x is added to the rotation in radians for any model; y multiplies the scale, and only for
     * DesignItem models.
     */
    public void applyTransformDelta(float x, float y, float z){
        if(getModel() != null) {
            getModel().setAngle(getRotation() + x);
            updateMatrix();
            for (BaseLayer child : children) {
                child.setRotationAll(getRotation());
            }
            if(getModel() instanceof DesignItem){
                final float ss = scale * y;
                // Growth is accepted only while the SCALE value is at most 195, and shrinking is
                // always accepted. For example, width 0.5 at scale 4 gives 195, so y=1.1 raises
                // the scale to 4.4; at 4.4 the value is 215, so another 1.1 is refused while 0.9
                // still lowers it to 3.96.
                if(getOptionValue(FilterCreater.OptionType.SCALE) <= 195f || ss < scale) {
                    scale = ss;
                }
                // Runs even when the new scale was refused, so the outline is still rebuilt.
                updateMatrix();
                for (BaseLayer child : children) {
                    // Children get the absolute scale, not the factor.
                    child.setScaleAll(scale);
                }
            }
        }
    }
    /**
     * Every child is tested and the last hit wins, so where outlines overlap the later child in
     * the list is chosen; a miss leaves the previous selectedChild in place.
     */
    public void selectChildAt(float x, float y){
        if (children != null) {
            for (BaseLayer child : children){
                if (child.containsPoint(x, y)) {
                    selectedChild = child;
                }
            }
        }
    }

    /**
     * Forwards to the selected child alone when there is one, else to every child; this class
     * applies nothing to the layer itself, and an empty children list ends the recursion.
     */
    public void setPositionAll(float x, float y, int index) {
        if(selectedChild != null){
            selectedChild.setPositionAll(x, y, index);
        }else if(children != null) {
            for (BaseLayer child : children){
                child.setPositionAll(x, y, index);
            }
        }
    }

    public void setFontAll(String name, String fontName) {
        if(selectedChild != null){
            selectedChild.setFontAll(name, fontName);
        }else if(children != null) {
            for (BaseLayer child : children){
                child.setFontAll(name, fontName);
            }
        }
    }

    /**
     * A TemplateLayer stores the angle in its placement and rebuilds its outline; other layers
     * only pass it on. The recursion always reaches every child, whatever selectedChild is.
     */
    public void setRotationAll(double rot) {
        if(this instanceof TemplateLayer) {
                final TemplateLayer layer = (TemplateLayer) this;
                layer.getPlacement().rotation = rot;
                updateMatrix();
        }
            for (BaseLayer child : children){
                child.setRotationAll(rot);
            }
    }

    /**
     * Only TemplateLayer nodes take the scale and rebuild their outline; other layers keep their
     * own scale and just pass it down.
     */
    public void setScaleAll(float scale) {
        if(this instanceof TemplateLayer) {
                this.scale = scale;
                updateMatrix();
        }
            for (BaseLayer child : children) {
                child.setScaleAll(scale);
            }

    }



    /**
     * The width is in model units, so a target of 0.6 on a model width of 0.3 gives scale 2; a
     * model width of 0 gives an infinite scale.
     */
    public void setWidthTo(float width){
        if(getModel() instanceof DesignItem){
            scale = width / getModel().getWidth();
            updateMatrix();
            for (BaseLayer child : children) {
                child.setScaleAll(scale);
            }
        }
    }



    /**
     * A DesignGroupNode stops the propagation, so its subtree never receives the alpha from this
     * path.
     */
    public void setBgShapeAlphaAll(int alpha) {
        if(!(this instanceof DesignGroupNode)){
            if(selectedChild != null){
                selectedChild.setBgShapeAlphaAll(alpha);
            }else if(children != null) {
                for (BaseLayer child : children){
                    child.setBgShapeAlphaAll(alpha);
                }
            }
        }
    }

    /**
     * Every node in the subtree gets the same PointF object, and each one's updateMatrix rebuilds
     * its own outline around it.
     */
    protected void setPivotAll(PointF pivot){
        this.pivot = pivot;
        updateMatrix();
        for (BaseLayer child : children) {
                child.setPivotAll(pivot);
        }
    }

    public void setTextAll(String text) {
        if(selectedChild != null){
            selectedChild.setTextAll(text);
        }else if(children != null) {
            for (BaseLayer child : children){
                child.setTextAll(text);
            }
        }
    }

    public void setVisibleAll(boolean visible) {
        if(selectedChild != null){
            selectedChild.setVisibleAll(visible);
        }else if(children != null) {
            for (BaseLayer child : children){
                child.setVisibleAll(visible);
            }
        }
    }

    public void setFontSizeAll(int size) {
        if(selectedChild != null){
            selectedChild.setFontSizeAll(size);
        }else if(children != null) {
            for (BaseLayer child : children){
                child.setFontSizeAll(size);
            }
        }
    }
    public void setBlendAll(int mode) {
        if(selectedChild != null){
            selectedChild.setBlendAll(mode);
        }else if(children != null) {
            for (BaseLayer child : children){
                child.setBlendAll(mode);
            }
        }
    }

    public void setAlignmentAll(int alignment) {
        if(selectedChild != null){
            selectedChild.setAlignmentAll(alignment);
        }else if(children != null) {
            for (BaseLayer child : children){
                child.setAlignmentAll(alignment);
            }
        }
    }

    public void setOutlineAll(float outline) {
        if(selectedChild != null){
            selectedChild.setOutlineAll(outline);
        }else if(children != null) {
            for (BaseLayer child : children){
                child.setOutlineAll(outline);
            }
        }
    }

    public void setLineSpacingAll(float spacing) {
        if(selectedChild != null){
            selectedChild.setLineSpacingAll(spacing);
        }else if(children != null) {
            for (BaseLayer child : children){
                child.setLineSpacingAll(spacing);
            }
        }
    }

    public void setStrokeAll(float stroke) {
        if(selectedChild != null){
            selectedChild.setStrokeAll(stroke);
        }else if(children != null) {
            for (BaseLayer child : children){
                child.setStrokeAll(stroke);
            }
        }
    }

    /**
     * Unlike the other setters, this ignores selectedChild and always goes to every child.
     */
    public void setShadowAll(int shadow) {
        if(children != null) {
            for (BaseLayer child : children){
                child.setShadowAll(shadow);
            }
        }
    }



    public void setOutlineThicknessAll(int thickness) {
        if(selectedChild != null){
            selectedChild.setOutlineThicknessAll(thickness);
        }else if(children != null) {
            for (BaseLayer child : children){
                child.setOutlineThicknessAll(thickness);
            }
        }
        // Rebuilds this layer's outline after the children are updated, even when every change
        // happened below it.
        updateMatrix();
    }


    public void setBorderAll(NamedKey shapeKey) {
        if(selectedChild != null){
            selectedChild.setBorderAll(shapeKey);
        }else if(children != null) {
            for (BaseLayer child : children){
                child.setBorderAll(shapeKey);
            }
        }
    }
    public void setDecorationAll(NamedKey shapeKey) {
        if(selectedChild != null){
            selectedChild.setDecorationAll(shapeKey);
        }else if(children != null) {
            for (BaseLayer child : children){
                child.setDecorationAll(shapeKey);
            }
        }
    }

    /**
     * The selected child answers first. A GlobalCanvas parses its style's thickness text with
     * Integer.parseInt, which throws NumberFormatException on non-integer text, while null or
     * empty text falls through to 0. A Shape turns its effective stroke into hundredths, so 0.035
     * gives 3.
     */
    protected int getThickness() {
        if (selectedChild != null) {
            return selectedChild.getThickness();
        }
        if (getModel() instanceof GlobalCanvas) {
            final GlobalCanvas canvas = (GlobalCanvas) getModel();
            if (canvas.isCanvasTypeThree()) {
                final WordStyle style = canvas.getWordStyle();
                if (!TextUtils.isEmpty(style.getOutlineThickness())) {
                    return Integer.parseInt(style.getOutlineThickness());
                }
            } else if (canvas.isCanvasTypeTwo()) {
                final LineStyle style = canvas.getLineStyle();
                if (!TextUtils.isEmpty(style.getOutlineThickness())) {
                    return Integer.parseInt(style.getOutlineThickness());
                }
            }
        } else if (getModel() instanceof Shape) {
            return (int) (((Shape) getModel()).getMetaData().getEffectiveStroke() * 100.0);
        }
        return 0;
    }

    protected int getBorderThickness() {
        return 0;
    }

    /**
     * Same routing as getThickness, but without the Shape case, so shapes report 0.
     */
    protected int getOutlineAlpha() {
        if (selectedChild != null) {
            return selectedChild.getOutlineAlpha();
        }
        if (getModel() instanceof GlobalCanvas) {
            final GlobalCanvas canvas = (GlobalCanvas) getModel();
            if (canvas.isCanvasTypeThree()) {
                final WordStyle style = canvas.getWordStyle();
                if (!TextUtils.isEmpty(style.getOutlineOpacity())) {
                    return Integer.parseInt(style.getOutlineOpacity());
                }
            } else if (canvas.isCanvasTypeTwo()) {
                final LineStyle style = canvas.getLineStyle();
                if (!TextUtils.isEmpty(style.getOutlineOpacity())) {
                    return Integer.parseInt(style.getOutlineOpacity());
                }
            }
        }
        return 0;
    }

    /**
     * Here the GlobalCanvas check comes before selectedChild, the reverse of getThickness. The
     * normalized size is multiplied by 100 and truncated, so 0.5 gives 50, and a canvas of neither
     * type gives 0.
     */
    public int getFontSize() {
        if (getModel() instanceof GlobalCanvas) {
            final GlobalCanvas canvas = (GlobalCanvas) getModel();
            double size;
            if (canvas.isCanvasTypeThree()) {
                size = canvas.getWordStyle().getFontSizeNormalized();
            } else {
                if (!canvas.isCanvasTypeTwo()) {
                    return 0;
                }
                size = canvas.getLineStyle().getFontSizeNormalized();
            }
            return (int) (size * 100.0);
        }
        if (selectedChild != null) {
            return selectedChild.getFontSize();
        }
        return 0;
    }

    public String getFontName() {
        if (getModel() instanceof GlobalCanvas) {
            final GlobalCanvas canvas = (GlobalCanvas) getModel();
            if (canvas.isCanvasTypeThree()) {
                return canvas.getWordStyle().getFontName();
            }
            if (canvas.isCanvasTypeTwo()) {
                return canvas.getLineStyle().getFontName();
            }
        } else if (selectedChild != null) {
            return selectedChild.getFontName();
        }
        return "";
    }

    public float getAlpha() {
        if (getModel() instanceof GlobalCanvas) {
            final GlobalCanvas canvas = (GlobalCanvas) getModel();
            if (canvas.isCanvasTypeThree()) {
                return canvas.getWordStyle().getAlpha();
            }
            if (canvas.isCanvasTypeTwo()) {
                return canvas.getLineStyle().getAlpha();
            }
        } else if (selectedChild != null) {
            return selectedChild.getAlpha();
        }
        return 1;
    }

    /**
     * The height passed on is width divided by the scale factor, so subclasses that override
     * getWidthPx or getScaleFactor change the box given to updateCorners.
     */
    public void updateMatrix() {
        if(getModel() != null) {
            updateCorners(getWidthPx(), getWidthPx() / getScaleFactor(), getLeftPx(), getTopPx());
        }
    }

    /**
     * Both canvas types return the same trimmed text; other layers ask the selected child and
     * otherwise return an empty string.
     */
    public String getTextContent() {
        if (getModel() instanceof GlobalCanvas) {
            final GlobalCanvas canvas = (GlobalCanvas) getModel();
            if (canvas.isCanvasTypeThree()) {
                return canvas.getTrimmedText();
            }
            if (canvas.isCanvasTypeTwo()) {
                return canvas.getTrimmedText();
            }
        } else if (selectedChild != null) {
            return selectedChild.getTextContent();
        }
        return "";
    }


    public String getFontFamily() {
        if (getModel() instanceof GlobalCanvas) {
            final GlobalCanvas canvas = (GlobalCanvas) getModel();
            if (canvas.isCanvasTypeThree()) {
                return canvas.getWordStyle().getFontFamilyName();
            }
            if (canvas.isCanvasTypeTwo()) {
                return canvas.getLineStyle().getFontFamilyName();
            }
        } else if (selectedChild != null) {
            return selectedChild.getFontFamily();
        }
        return "";
    }
}
