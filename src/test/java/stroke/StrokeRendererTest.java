package stroke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Path;
import android.graphics.PathMeasure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrokeRendererTest {

    private static PathPoint p(float x, float y) {
        return new PathPoint().set(x, y);
    }

    @Test
    public void pathRunsThroughTheSegmentsInOrder() {
        StrokeRenderer renderer = new StrokeRenderer();
        BezierCurve curve = new BezierCurve();
        // AddDoodleView reuses one curve and its points, so the renderer must copy them.
        renderer.append(curve.set(p(0, 0), p(10, 0), p(20, 0), p(30, 0)), 5f);
        renderer.append(curve.set(p(30, 0), p(30, 10), p(30, 20), p(30, 30)), 5f);

        PathMeasure measure = new PathMeasure(renderer.getPath(), false);
        assertEquals(60f, measure.getLength(), 0.5f);
        float[] pos = new float[2];
        measure.getPosTan(0, pos, null);
        assertEquals(0f, pos[0], 0.01f);
        assertEquals(0f, pos[1], 0.01f);
        measure.getPosTan(30, pos, null);
        assertEquals(30f, pos[0], 0.5f);
        assertEquals(0f, pos[1], 0.5f);
        measure.getPosTan(measure.getLength(), pos, null);
        assertEquals(30f, pos[0], 0.01f);
        assertEquals(30f, pos[1], 0.01f);
        assertEquals(30f, curve.length(), 0.01f);

        renderer.clear();
        assertTrue(renderer.getPath().isEmpty());
    }
}
