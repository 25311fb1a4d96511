/*
 * Sizes a bitmap layer and places it against one of nine anchor positions on the canvas.
 * updateSizeFromBitmap sets width and height first, then adds padding. computeOffset turns the
 * anchor and the shape's relative offsets into a pivot. getLeftPx and getTopPx add that pivot to
 * the base position, and updateBounds passes both, with the size, to updateCorners. The pivot
 * depends on width and height, so positions are only meaningful after the size has been updated.
 */
package ralnonix;

import android.graphics.PointF;

import app.filter.layers.BitmapShape;
import com.altarel.photo.filter.editor.template.models.BaseModel;
import com.altarel.photo.filter.editor.template.models.TransformedPair;

public class AnchoredTemplateLayer extends BitmapShape  {

    public AnchoredTemplateLayer(BaseModel model, TransformedPair transformedPair, int type) {
        super(model, transformedPair, type);
    }

    // Position of the layer for its anchor (0-8), shifted by the shape's relative offset.
    @Override
    protected PointF computeOffset() {
        // Padding counts both sides (times 2) and is scaled by density and scale. The vertical
        // padding is also divided by the aspect. This is the same formula used in
        // updateSizeFromBitmap, so subtracting it recovers the unpadded size.
        float paddingX = (float) (this.getShape().getMetaData().getHorizontalPadding() * 2.0 * this.getScaleInfo().density * this.getScaleInfo().scale);
        float paddingY = (float) (this.getShape().getMetaData().getVerticalPadding() * 2.0 * this.getScaleInfo().density / this.getShape().getAspect() * this.getScaleInfo().scale);

        // Offsets are fractions of the unpadded size. For example, xOffset 0.1 with width 500 and
        // paddingX 100 gives deltaX 0.1 × 400 = 40.
        float deltaX = (float) (this.getShape().getXOffset() * (this.width - paddingX));
        float deltaY = (float) (this.getShape().getYOffset() * (this.height - paddingY));

        PointF pivot = new PointF();

        // x is -width/2 for left anchors (0, 3, 7), widthPx - width/2 for right anchors (1, 2, 5)
        // and (widthPx - width)/2 for centred ones (4, 6, 8). y follows the same pattern: top for
        // 0, 1, 4, bottom for 2, 3, 6 and middle for 5, 7, 8. With widthPx 1000 and width 200, x
        // is -100, 900 or 400. Any other anchor value leaves the pivot at (0, 0).
        switch (this.getShape().getAnchorPoint()) {
            case 0:
                pivot.x = -this.width / 2;
                pivot.y = -this.height / 2;
                break;
            case 1:
                pivot.x = this.getWidthPx() - this.width / 2;
                pivot.y = -this.height / 2;
                break;
            case 2:
                pivot.x = this.getWidthPx() - this.width / 2;
                pivot.y = this.getHeightPx() - this.height / 2;
                break;
            case 3:
                pivot.x = -this.width / 2;
                pivot.y = this.getHeightPx() - this.height / 2;
                break;
            case 4:
                pivot.x = (this.getWidthPx() - this.width) / 2;
                pivot.y = -this.height / 2;
                break;
            case 5:
                pivot.x = this.getWidthPx() - this.width / 2;
                pivot.y = (this.getHeightPx() - this.height) / 2;
                break;
            case 6:
                pivot.x = (this.getWidthPx() - this.width) / 2;
                pivot.y = this.getHeightPx() - this.height / 2;
                break;
            case 7:
                pivot.x = -this.width / 2;
                pivot.y = (this.getHeightPx() - this.height) / 2;
                break;
            case 8:
                pivot.x = (this.getWidthPx() - this.width) / 2;
                pivot.y = (this.getHeightPx() - this.height) / 2;
                break;
        }

        pivot.x += deltaX;
        // The y offset is subtracted, so a positive yOffset lowers the top and moves the layer up
        // in screen coordinates.
        pivot.y -= deltaY;

        return pivot;
    }

    @Override
    protected void updateSizeFromBitmap(float scale) {
        // -1.0 marks an unlinked width. Otherwise width is a fraction of widthPx, so wLinked 0.5
        // with widthPx 800 gives 400.
        if (this.getShape().getWLinked() != -1.0) {
            this.width = (float) (this.getShape().getWLinked() * this.getWidthPx());
        } else {
            this.width = (float) (this.getWidthPx() * this.getShape().getScale());
        }

        if (this.getShape().getHLinked() != -1.0) {
            this.height = (float) (this.getShape().getHLinked() * this.getHeightPx());
        } else {
            // Without a linked height, height follows width through the aspect.
            this.height = this.width * this.getShape().getAspect();
        }

        // The larger side is kept and the other is derived from the scale argument, used as the
        // height/width ratio. For example, width 300, height 200 and scale 0.5 give height 150.
        if (this.getShape().getMetaData().isSvgMaintainAspect()) {
            if (this.height > this.width) {
                this.width = this.height / scale;
            } else {
                this.height = this.width * scale;
            }
        }

        // Padding is added after the aspect handling, so the forced ratio covers only the unpadded
        // content.
        float paddingX = (float) (this.getShape().getMetaData().getHorizontalPadding() * 2.0 * this.getScaleInfo().density * this.getScaleInfo().scale);
        float paddingY = (float) (this.getShape().getMetaData().getVerticalPadding() * 2.0 * this.getScaleInfo().density / this.getShape().getAspect() * this.getScaleInfo().scale);

        this.width += paddingX;
        this.height += paddingY;
    }


    @Override
    public void updateBounds() {
        // Uses the overridden getLeftPx and getTopPx, so the corners include the anchor pivot.
        super.updateCorners(width, height, getLeftPx(), getTopPx());
    }

    @Override
    public float getLeftPx() {
        // The pivot is recomputed on every call from the current size and shape data.
        PointF pivot = computeOffset();
        return super.getLeftPx() + pivot.x;
    }

    @Override
    public float getTopPx() {
        PointF pivot = computeOffset();
        return super.getTopPx() + pivot.y;
    }
}
