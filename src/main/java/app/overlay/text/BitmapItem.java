/*
 * A canvas item backed by a drawable, whose size is the drawable's intrinsic size. drawContent
 * paints the drawable at that size with the stored opacity, then adds an optional stroked border
 * rectangle. Shape id and index default to -1, which means no frame shape, and they are only
 * stored here.
 */
package app.overlay.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/** An image on the sticker canvas, with the opacity, border and frame shape the options menu sets. */
public class BitmapItem extends CanvasItem2 {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable;
    private int shapeId = -1;
    private int shapeIndex = -1;
    private int color = 0xFFFFFFFF;
    private float borderWidth;
    private int opacity = 100;

    public BitmapItem(Drawable drawable) {
        this.drawable = drawable;
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        drawable.setBounds(0, 0, getWidth(), getHeight());
        // Opacity is a 0 to 100 percentage scaled to a 0 to 255 alpha with integer math, so 50
        // gives 50*255/100 = 127.
        drawable.setAlpha(opacity * 255 / 100);
        drawable.draw(canvas);
        // A border width of zero or less skips the border. Otherwise the stroke is centred on the
        // item's edge and drawn in the stored colour.
        if (borderWidth > 0) {
            borderPaint.setColor(color);
            borderPaint.setStrokeWidth(borderWidth);
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
        }
    }

    /** The frame shape's resource id, or null with no frame. */
    public Integer getShape() {
        return shapeId == -1 ? null : shapeId;
    }

    public int getShapeId() {
        return shapeId;
    }

    public void setShapeId(int shapeId) {
        this.shapeId = shapeId;
    }

    public int getShapeIndex() {
        return shapeIndex;
    }

    public void setShapeIndex(int shapeIndex) {
        this.shapeIndex = shapeIndex;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    /** Opacity in percent, 0 to 100. */
    public Integer getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    @Override
    public void release() {
        // After release, getWidth, getHeight and drawContent would dereference a null drawable, so
        // the item must not be measured or drawn again.
        drawable = null;
    }
}
