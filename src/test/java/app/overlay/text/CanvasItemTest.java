/*
 * Checks hit testing, centre and bound mapping of a BitmapItem built on a 100x50 ShapeDrawable as
 * its matrix is moved and then scaled, and that setScale ignores non-finite pinch ratios.
 */
package app.overlay.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;
import android.graphics.drawable.ShapeDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CanvasItemTest {

    @Test
    public void hitTestFollowsTranslationAndScale() {
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(100);
        drawable.setIntrinsicHeight(50);
        BitmapItem item = new BitmapItem(drawable);
        // As StickerView places and pinches a sticker: move, then scale 2x about its centre.
        item.getMatrix().postTranslate(200, 100);
        PointF centre = new PointF();
        // The untransformed centre (50, 25) moved by (200, 100) gives (250, 125); the item then
        // spans x 200 to 300, so x 310 lies outside it.
        item.getCenter(centre, new float[2], new float[2]);
        assertEquals(250f, centre.x, 0.001f);
        assertEquals(125f, centre.y, 0.001f);
        assertFalse(item.containsPoint(new float[]{310, 125}));

        // Scaling 2x about (250, 125) doubles the extents to x 150..350 and y 75..175, so the
        // probes just inside and just outside these edges pin both the factor and the pivot.
        item.getMatrix().postScale(2, 2, centre.x, centre.y);
        assertTrue(item.containsPoint(new float[]{310, 125}));
        assertTrue(item.containsPoint(new float[]{151, 76}));
        assertFalse(item.containsPoint(new float[]{149, 125}));
        assertFalse(item.containsPoint(new float[]{250, 176}));

        float[] corners = new float[8];
        float[] mapped = new float[8];
        item.computeBounds(corners);
        item.mapPoints(mapped, corners);
        assertEquals(150f, mapped[0], 0.001f);
        assertEquals(75f, mapped[1], 0.001f);
        assertEquals(350f, mapped[6], 0.001f);
        assertEquals(175f, mapped[7], 0.001f);
    }

    @Test
    public void pinchFromZeroDistanceDoesNotScale() {
        BitmapItem item = new BitmapItem(new ShapeDrawable());
        // 1.5/0 is infinity and 0/0 is NaN, and the scale stays at 1 for both.
        item.setScale(1.5f / 0f);
        assertEquals(1f, item.getScale(), 0f);
        item.setScale(0f / 0f);
        assertEquals(1f, item.getScale(), 0f);
    }
}
