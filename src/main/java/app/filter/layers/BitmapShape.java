package app.filter.layers;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.altarel.photo.filter.editor.template.models.BaseModel;
import com.altarel.photo.filter.editor.template.models.TransformedPair;

/**
 * A shape drawn from a bitmap (shape metadata types 1 and 2), sized from the bitmap's proportions
 * and placed at the layer's position.
 */
public class BitmapShape extends BaseShapeItem {
    /** Drawn size in pixels. */
    protected float width;
    protected float height;
    private final ScaleInfo scaleInfo = new ScaleInfo();

    /** Screen density and the layer's scale, used to turn dp paddings into pixels. */
    public static class ScaleInfo {
        public float density = Resources.getSystem().getDisplayMetrics().density;
        public float scale = 1f;
    }

    /** alpha is a percentage, 0 to 100. */
    public BitmapShape(BaseModel model, TransformedPair placement, int alpha) {
        super(model, placement);
        if (getShape() != null && getShape().getMetaData() != null) {
            bitmap = loadBitmap(getShape().getMetaData().getName());
        }
        setAlpha2(alpha);
        updateSizeFromBitmap(bitmap != null ? (float) bitmap.getHeight() / bitmap.getWidth() : 1f);
        updateBounds();
    }

    public ScaleInfo getScaleInfo() {
        scaleInfo.scale = scale;
        return scaleInfo;
    }

    public float getHeightPx() {
        return getAspectRatio();
    }

    /** Position of the drawn bitmap relative to the layer's corner. */
    protected PointF computeOffset() {
        return new PointF();
    }

    /** scale is the height over width ratio of the bitmap. */
    protected void updateSizeFromBitmap(float scale) {
        width = getWidthPx();
        height = width * scale;
    }

    public void updateBounds() {
        updateCorners(width, height, getLeftPx(), getTopPx());
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public void draw(Canvas onCanvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // The owning layer has moved the canvas to its corner, so only the offset applies here.
            PointF offset = computeOffset();
            float left = offset.x;
            float top = offset.y;
            onCanvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), getPaint());
        }
    }
}
