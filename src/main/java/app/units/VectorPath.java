/*
 * setPathData parses the path string into source and resets path to an untouched copy of it.
 * transform replaces path with a trimmed copy of source, mapped by the matrix. getPath returns
 * whichever was built last. The other setters only store stroke attributes.
 */
package app.units;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import androidx.core.graphics.PathParser;

/**
 * One <path> of a vector resource: its path data and stroke attributes. transform builds a fresh
 * copy of the parsed path each time, so repeated fits do not accumulate.
 */
public class VectorPath {
    private String name;
    private Path source = new Path();
    private Path path = new Path();
    private float strokeAlpha = 1f;
    private int strokeColor;
    private Paint.Cap strokeLineCap = StrokeStyle.DEFAULT_LINE_CAP;
    private Paint.Join strokeLineJoin = StrokeStyle.DEFAULT_LINE_JOIN;
    private float strokeMiterLimit = 4f;
    private float strokeWidth;
    private float trimPathStart;
    private float trimPathEnd = 1f;
    private float trimPathOffset;
    private boolean antiAlias;

    public void setName(String name) {
        this.name = name;
    }

    public void setPathData(String pathData) {
        // A null string gives an empty path. path is reset so that getPath before any transform
        // returns the parsed shape.
        source = pathData != null ? PathParser.createPathFromPathData(pathData) : new Path();
        path = new Path(source);
    }

    public void setStrokeAlpha(float strokeAlpha) {
        this.strokeAlpha = strokeAlpha;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeLineCap(Paint.Cap strokeLineCap) {
        this.strokeLineCap = strokeLineCap;
    }

    public void setStrokeLineJoin(Paint.Join strokeLineJoin) {
        this.strokeLineJoin = strokeLineJoin;
    }

    public void setStrokeMiterLimit(float strokeMiterLimit) {
        this.strokeMiterLimit = strokeMiterLimit;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setTrimPathStart(float trimPathStart) {
        this.trimPathStart = trimPathStart;
    }

    public void setTrimPathEnd(float trimPathEnd) {
        this.trimPathEnd = trimPathEnd;
    }

    public void setTrimPathOffset(float trimPathOffset) {
        this.trimPathOffset = trimPathOffset;
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }

    /** Rebuilds the path from the parsed data, trimmed as a vector drawable trims it, then mapped by matrix. */
    public void transform(Matrix matrix) {
        path = trimmed();
        path.transform(matrix);
    }

    public Path getPath() {
        return path;
    }

    private Path trimmed() {
        // The default trims keep the whole path, but a copy is still returned so the matrix never
        // alters source.
        if (trimPathStart == 0f && trimPathEnd == 1f) {
            return new Path(source);
        }
        PathMeasure measure = new PathMeasure(source, false);
        float length = 0;
        // do-while because PathMeasure starts on the first contour. The lengths of all contours
        // are added up.
        do {
            length += measure.getLength();
        } while (measure.nextContour());
        // Worked example: with start 0.2, end 1 and offset 0, end becomes 0 and start becomes
        // 0.2·L. Since start > end, the path wraps, giving the pieces 0.2·L to L and 0 to 0.
        float start = ((trimPathStart + trimPathOffset) % 1f) * length;
        float end = ((trimPathEnd + trimPathOffset) % 1f) * length;
        Path result = new Path();
        if (start > end) {
            segment(start, length, length, result);
            segment(0, end, length, result);
        } else {
            segment(start, end, length, result);
        }
        return result;
    }

    private void segment(float start, float end, float length, Path result) {
        PathMeasure measure = new PathMeasure(source, false);
        float offset = 0;
        do {
            float contour = measure.getLength();
            if (end > offset && start < offset + contour) {
                // Example with contours of length 10 and 20, start 5 and end 15: the first contour
                // yields 5 to 10 and the second 0 to 5. Each piece starts its own subpath.
                measure.getSegment(Math.max(start - offset, 0), Math.min(end - offset, contour), result, true);
            }
            offset += contour;
        } while (measure.nextContour() && offset < length);
    }
}
