package app.overlay.text;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * An item that StickerView places, moves, scales and rotates with its matrix. In move-shape mode
 * (isFlipped) gestures go to a second matrix that moves the content inside the item's frame.
 */
public abstract class CanvasItem2 {
    private final Matrix matrix = new Matrix();
    private final Matrix flipMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private boolean flipped;
    private float scale = 1f;
    private boolean storeSticker;
    private boolean vector;

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the content in item coordinates, from (0,0) to (getWidth(), getHeight()). */
    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped) {
            canvas.clipRect(0, 0, getWidth(), getHeight());
            matrix.invert(inverse);
            canvas.concat(inverse);
            canvas.concat(flipMatrix);
        }
        drawContent(canvas);
        canvas.restore();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    public Matrix getOriginalMatrix() {
        return flipMatrix;
    }

    public void setFlipMatrix(Matrix matrix) {
        flipMatrix.set(matrix);
    }

    public boolean isFlipped() {
        return flipped;
    }

    /** Entering move-shape mode starts the content where the frame is. */
    public void setFlipped(boolean flipped) {
        if (flipped && !this.flipped) {
            flipMatrix.set(matrix);
        }
        this.flipped = flipped;
    }

    public float getScale() {
        return scale;
    }

    /** A factor from a zero start distance (infinite or NaN) counts as no scaling. */
    public void setScale(float scale) {
        this.scale = Float.isNaN(scale) || Float.isInfinite(scale) ? 1f : scale;
    }

    public void finishZoom() {
    }

    public boolean hasSimpleOptions() {
        return vector;
    }

    public void setStoreSticker(boolean storeSticker) {
        this.storeSticker = storeSticker;
    }

    public void setVector(boolean vector) {
        this.vector = vector;
    }

    public String getText() {
        return null;
    }

    public void setText(String text) {
    }

    public int getTextLength() {
        String text = getText();
        return text == null ? 0 : text.length();
    }

    /** Corners in item coordinates: top-left, top-right, bottom-left, bottom-right (x, y pairs). */
    public void computeBounds(float[] dst) {
        float w = getWidth();
        float h = getHeight();
        dst[0] = 0;
        dst[1] = 0;
        dst[2] = w;
        dst[3] = 0;
        dst[4] = 0;
        dst[5] = h;
        dst[6] = w;
        dst[7] = h;
    }

    public void mapPoints(float[] dst, float[] src) {
        matrix.mapPoints(dst, src);
    }

    /** Writes the item's centre in view coordinates to dst; mapped and src are scratch arrays of two. */
    public void getCenter(PointF dst, float[] mapped, float[] src) {
        src[0] = getWidth() / 2f;
        src[1] = getHeight() / 2f;
        matrix.mapPoints(mapped, src);
        dst.set(mapped[0], mapped[1]);
    }

    /** True when the view point (point[0], point[1]) falls inside the transformed item. */
    public boolean containsPoint(float[] point) {
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] local = new float[2];
        inverse.mapPoints(local, point);
        return local[0] >= 0 && local[0] <= getWidth() && local[1] >= 0 && local[1] <= getHeight();
    }

    public void release() {
    }
}
