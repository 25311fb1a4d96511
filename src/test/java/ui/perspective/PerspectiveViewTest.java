package ui.perspective;

import static com.altarel.photo.filter.editor.activities.EditorHost.image;
import static com.altarel.photo.filter.editor.activities.EditorHost.waitUntil;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** The perspective tool of the editor, on PerspectiveTransform. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PerspectiveViewTest {
    private static final int BLUE = 0xFF3366CC;

    @Test
    public void downwardFlickMovesTheTopCornersInByItsShift() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, BLUE));
        PerspectiveView view = (PerspectiveView) host.openTool(R.id.drawer_shape_perspective);

        // A flick 150 px down: a tenth of a pixel of shift per pixel of drag, so 15 px.
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0);
        MotionEvent lift = MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 100, 250, 0);
        view.dispatchTouchEvent(press);
        view.dispatchTouchEvent(lift);
        // The warp runs on its own thread and writes the rows top down: the last pixel is the last written.
        waitUntil("the warp is shown", () -> blue(host.shown().getPixel(199, 199))
                && host.shown().getPixel(2, 0) == Color.BLACK);

        Bitmap warped = host.shown();
        assertEquals(15, firstBlue(warped, 0), 1);
        assertEquals(199 - 15, lastBlue(warped, 0), 1);
        // The bottom corners stay where they were.
        assertEquals(0, firstBlue(warped, 199), 1);
        assertEquals(199, lastBlue(warped, 199), 1);
    }

    private static boolean blue(int color) {
        return Math.abs(Color.red(color) - 0x33) < 12 && Math.abs(Color.green(color) - 0x66) < 12
                && Math.abs(Color.blue(color) - 0xCC) < 12;
    }

    private static int firstBlue(Bitmap bitmap, int y) {
        int x = 0;
        while (!blue(bitmap.getPixel(x, y))) {
            x++;
        }
        return x;
    }

    private static int lastBlue(Bitmap bitmap, int y) {
        int x = bitmap.getWidth() - 1;
        while (!blue(bitmap.getPixel(x, y))) {
            x--;
        }
        return x;
    }
}
