/*
 * A corner handle: a BitmapItem that also keeps a centre point and a fixed radius. It draws a
 * circle at that point before its drawable and forwards down, move and up touches to an optional
 * IconEvent. With no event set, touches do nothing.
 */
package app.overlay.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/** A handle drawn at a corner of the selected sticker; type is the corner (0, 1, 2 or 3). */
public class StickerIcon extends BitmapItem {
    private static final float RADIUS = 30f;

    private final int type;
    private float x;
    private float y;
    private IconEvent event;

    public StickerIcon(Drawable drawable, int type) {
        super(drawable);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setEvent(IconEvent event) {
        this.event = event;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getCenterX() {
        return x;
    }

    public float getCenterY() {
        return y;
    }

    public float getRadius() {
        return RADIUS;
    }

    /**
     * The circle is drawn at (x, y) in view coordinates, but draw(canvas) places the drawable
     * through the item's own matrix. The two line up only while that matrix is kept in step with
     * the centre.
     */
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawCircle(x, y, RADIUS, paint);
        draw(canvas);
    }

    public void onActionDown(StickerView view, MotionEvent motionEvent) {
        if (event != null) {
            event.onActionDown(view, motionEvent);
        }
    }

    public void onActionMove(StickerView view, MotionEvent motionEvent) {
        if (event != null) {
            event.onActionMove(view, motionEvent);
        }
    }

    public void onActionUp(StickerView view, MotionEvent motionEvent) {
        if (event != null) {
            event.onActionUp(view, motionEvent);
        }
    }
}
