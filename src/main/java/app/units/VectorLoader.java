/*
 * Parses XML vector resources into VectorGroup objects cached by resource id, and turns their
 * paths into Android Path objects sized for a target. getPath and getFirstPath first call
 * loadVector, which parses the resource again and overwrites its map entry, then read the group
 * back through getGroup. Each path is mapped from viewport units into the requested size by a
 * fit-center or stretch Matrix. The groups map and the antiAlias flag are the shared state; the
 * flag is copied into every parsed path. The static helpers linePath and smoothCurvePath build
 * Paths from point lists and do not use the cache.
 */
package app.units;

import android.graphics.Matrix;
import android.graphics.Path;

import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.models.Point;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VectorLoader {

    /**
     * Shared instance, created by the first getInstance call and held in this static field.
     */
    private static VectorLoader instance;
    /**
     * Parsed groups keyed by resource id. A successful parse overwrites the entry, and a failed
     * parse leaves any earlier entry in place.
     */
    private Map<Integer, VectorGroup> groups = new HashMap<Integer, VectorGroup>();
    /**
     * Copied into every parsed path; nothing shown here changes it from true.
     */
    private boolean antiAlias = true;

    private void loadVector(int resourceId) {
        // -1 means no resource: nothing is parsed and the map is left unchanged.
        if (resourceId == -1) {
            return;
        }
        XmlPullParser parser = PhotoApplication.getInstance().getResources().getXml(resourceId);
        VectorGroup vector = new VectorGroup();

        try {
            int eventType = parser.getEventType();

            // Only START_TAG events for vector and path do any work. Other tags, such as groups,
            // are passed over, but paths nested inside them are still collected.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equals("vector")) {
                            int idx = findAttribute(parser, "viewportWidth");
                            // Float.parseFloat throws NumberFormatException on a non-numeric
                            // value, and the catch below does not handle it, so the exception
                            // leaves this method.
                            vector.setViewportWidth(idx != -1 ? Float.parseFloat(parser.getAttributeValue(idx)) : 0);
                            idx = findAttribute(parser, "viewportHeight");
                            vector.setViewportHeight(idx != -1 ? Float.parseFloat(parser.getAttributeValue(idx)) : 0);
                            idx = findAttribute(parser, "alpha");
                            vector.setAlpha(idx != -1 ? Float.parseFloat(parser.getAttributeValue(idx)) : 1);
                            idx = findAttribute(parser, "name");
                            vector.setName(idx != -1 ? parser.getAttributeValue(idx) : null);
                            idx = findAttribute(parser, "width");
                            vector.setWidth(idx != -1 ? DimenUtils.parseDimension(parser.getAttributeValue(idx)) : 0);
                            idx = findAttribute(parser, "height");
                            vector.setHeight(idx != -1 ? DimenUtils.parseDimension(parser.getAttributeValue(idx)) : 0);
                        } else if (name.equals("path")) {
                            // Absent stroke attributes take defaults: alpha 1, color 0, miter
                            // limit 4, width 0, trim end 1, trim start and offset 0.
                            VectorPath vectorPath = new VectorPath();
                            int idx2 = findAttribute(parser, "name");
                            vectorPath.setName(idx2 != -1 ? parser.getAttributeValue(idx2) : null);
                            idx2 = findAttribute(parser, "pathData");
                            vectorPath.setPathData(idx2 != -1 ? parser.getAttributeValue(idx2) : null);
                            idx2 = findAttribute(parser, "strokeAlpha");
                            vectorPath.setStrokeAlpha(idx2 != -1 ? Float.parseFloat(parser.getAttributeValue(idx2)) : 1f);
                            idx2 = findAttribute(parser, "strokeColor");
                            vectorPath.setStrokeColor(idx2 != -1 ? DimenUtils.parseColor(parser.getAttributeValue(idx2)) : 0);
                            idx2 = findAttribute(parser, "strokeLineCap");
                            vectorPath.setStrokeLineCap(idx2 != -1 ? DimenUtils.parseLineCap(parser.getAttributeValue(idx2)) : StrokeStyle.DEFAULT_LINE_CAP);
                            idx2 = findAttribute(parser, "strokeLineJoin");
                            vectorPath.setStrokeLineJoin(idx2 != -1 ? DimenUtils.parseLineJoin(parser.getAttributeValue(idx2)) : StrokeStyle.DEFAULT_LINE_JOIN);
                            idx2 = findAttribute(parser, "strokeMiterLimit");
                            vectorPath.setStrokeMiterLimit(idx2 != -1 ? Float.parseFloat(parser.getAttributeValue(idx2)) : 4f);
                            idx2 = findAttribute(parser, "strokeWidth");
                            vectorPath.setStrokeWidth(idx2 != -1 ? Float.parseFloat(parser.getAttributeValue(idx2)) : 0);
                            idx2 = findAttribute(parser, "trimPathEnd");
                            vectorPath.setTrimPathEnd(idx2 != -1 ? Float.parseFloat(parser.getAttributeValue(idx2)) : 1);
                            idx2 = findAttribute(parser, "trimPathOffset");
                            vectorPath.setTrimPathOffset(idx2 != -1 ? Float.parseFloat(parser.getAttributeValue(idx2)) : 0);
                            idx2 = findAttribute(parser, "trimPathStart");
                            vectorPath.setTrimPathStart(idx2 != -1 ? Float.parseFloat(parser.getAttributeValue(idx2)) : 0);
                            vectorPath.setAntiAlias(antiAlias);
                            // Paths are appended in document order, which is the order
                            // getFirstPath relies on.
                            vector.addPath(vectorPath);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equals("path")) {
                        }
                        break;
                }

                // Advancing at the end of every pass is what moves the loop forward; without it
                // the same event would repeat forever.
                eventType = parser.next();
            }
            // Stored only once the whole document has parsed. A parser or IO exception skips this
            // step and prints the stack trace instead of rethrowing.
            groups.put(resourceId, vector);

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the first point, then draws a straight segment to each following point in order; an
     * empty list gives an empty Path.
     */
    public static Path linePath(ArrayList<Point> ps) {
        Path pPath = new Path();

        for (int i = 0; i < ps.size(); i++) {
            Point p0 = ps.get(i);

            if (i == 0) {
                pPath.moveTo(p0.x, p0.y);
            } else {
                pPath.lineTo(p0.x, p0.y);
            }
        }
        return pPath;
    }

    /**
     * Draws one cubic segment between each pair of neighbouring points, with control points a
     * third of a tangent away from each end. The tangent at an inner point is half the span from
     * its previous point to its next one; at the first and last points it is half the adjacent
     * segment. Fewer than two points give an empty Path.
     */
    public static Path smoothCurvePath(ArrayList<Point> ps) {
        Path pPath = new Path();

        int i0;
        int i1;
        int i2;
        int i3;

        int count = ps.size();

        for (int i = 0; i < ps.size() - 1; i++) {
            Point p1 = ps.get(i);
            Point p2;
            if (i == 0) {
                pPath.moveTo(ps.get(0).x, ps.get(0).y);
            }
            i1 = (i + 1) % count;
            // The wrapped index at i == 0 is never read, because the first segment uses the
            // one-sided tangent below; the same holds for i3 on the last segment.
            i0 = (i - 1 < 0) ? count - 1 : i - 1;
            Point p0 = ps.get(i0);

            Point p3 = ps.get(i1);
            i3 = (i + 2) % count;
            i2 = i;

            float dx, dy;

            //calc CP1
            if (i > 0) {
                dx = (float) ((p3.x - p1.x) * 0.5 + (p1.x - p0.x) * 0.5);
                dy = (float) ((p3.y - p1.y) * 0.5 + (p1.y - p0.y) * 0.5);
            } else {
                dx = (float) ((p3.x - p1.x) * 0.5);
                dy = (float) ((p3.y - p1.y) * 0.5);
            }
            // Example for (0,0), (10,0), (20,10) at i = 0: dx = 5 and dy = 0, so ctrlPt1 = (1.67,
            // 0).
            Point ctrlPt1 = new Point(p1.x + dx / 3.0f, p1.y + dy / 3.0f);

            //calc CP2
            p3 = ps.get(i1);
            p1 = ps.get(i2);
            p2 = ps.get(i3);
            // True for every segment except the last, which has no point after its end.
            if (i < count - 1 - 1) {
                dx = (float) ((p2.x - p3.x) * 0.5 + (p3.x - p1.x) * 0.5);
                dy = (float) ((p2.y - p3.y) * 0.5 + (p3.y - p1.y) * 0.5);
            } else {
                dx = (float) ((p3.x - p1.x) * 0.5);
                dy = (float) ((p3.y - p1.y) * 0.5);
            }
            // Same example: dx = 10 and dy = 5 around (10,0), so ctrlPt2 = (6.67, -1.67), and the
            // segment ends at (10,0).
            Point ctrlPt2 = new Point(p3.x - dx / 3.0f, p3.y - dy / 3.0f);

            pPath.cubicTo(ctrlPt1.x, ctrlPt1.y, ctrlPt2.x, ctrlPt2.y, p3.x, p3.y);
        }


        return pPath;
    }

    /**
     * Creates the shared instance on first use and returns that same one afterwards.
     */
    public static VectorLoader getInstance() {
        if (instance == null) {
            instance = new VectorLoader();
        }
        return instance;

    }

    /**
     * Moves the image centre onto the target centre, then scales both axes by the smaller ratio
     * about that centre so the whole image fits. Example: a 24x24 image in a 100x50 target is
     * translated by (38, 13) and scaled by min(4.17, 2.08) = 2.08, ending up at x 25 to 75 and y 0
     * to 50. targetWidth / 2 is integer division, so an odd size such as 101 gives a centre of 50.
     */
    Matrix fitCenterMatrix(float imageWidth, float imageHeight, int targetWidth, int targetHeight) {
        Matrix mat = new Matrix();
        mat.postTranslate(targetWidth / 2 - imageWidth / 2.0f,
                targetHeight / 2 - imageHeight / 2.0f);

        float scale = Math.min(targetWidth / imageWidth,
                targetHeight / imageHeight);
        mat.postScale(scale, scale,
                targetWidth / 2, targetHeight / 2);

        return mat;
    }

    /**
     * Centres the image the same way as fitCenterMatrix but scales x and y separately, so the
     * image fills the target exactly; 24x24 into 100x50 gives scales of 4.17 and 2.08.
     */
    Matrix stretchMatrix(float imageWidth, float imageHeight, int targetWidth, int targetHeight) {
        Matrix mat = new Matrix();
        float dx = 0;
        float dy = 0;
        float length = targetWidth - targetHeight;
        if (length < 0) {
            dy = Math.abs(length / 2.0f);
        } else {
            dx = Math.abs(length / 2.0f);
        }
        mat.postTranslate(targetWidth / 2 - imageWidth / 2.0f,
                targetHeight / 2 - imageHeight / 2.0f);
        float scaleX = targetWidth / imageWidth;
        float scaleY = targetHeight / imageHeight;
        mat.postScale(scaleX, scaleY,
                targetWidth / 2, targetHeight / 2);

        return mat;
    }

    /**
     * Returns the index of the first attribute whose name matches exactly, or -1 when none does;
     * callers test for -1 to pick their default.
     */
    int findAttribute(XmlPullParser parser, String name) {
        int value = -1;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attr = parser.getAttributeName(i);
            if (attr.equals(name)) {
                value = i;
                break;
            }
        }
        return value;
    }


    /**
     * Parses the resource again, maps every path from viewport units into the resource size with
     * the stretch or fit-center matrix, and merges the results into one new Path. Returns null
     * when no group is stored for the id.
     */
    public Path getPath(int resourceId, int resourceWidth, int resourceHeight, int targetWidth, int targetHeight, boolean isStretch) {
        loadVector(resourceId);
        VectorGroup vector = getGroup(resourceId);

        if (vector == null) {
            return null;
        }
        ArrayList<VectorPath> vectorPaths = vector.getPaths();
        if (vectorPaths != null) {
            Path pPath = new Path();
            float dx = 0;
            float dy = 0;
            // Half the difference between resource width and height goes to the longer side:
            // 200x100 gives dx = 50 and dy = 0.
            float length = resourceWidth - resourceHeight;
            if (length < 0) {
                dy = Math.abs(length / 2.0f);
            } else {
                dx = Math.abs(length / 2.0f);
            }
            for (VectorPath vp : vectorPaths) {
                Matrix matrix;
                if (isStretch) {
                    // Viewport sizes are cut to whole units before use, so 24.5 becomes 24.
                    matrix = stretchMatrix((int)vector.getViewportWidth(), (int)vector.getViewportHeight(), resourceWidth, resourceHeight);
                } else {
                    matrix = fitCenterMatrix((int)vector.getViewportWidth(), (int)vector.getViewportHeight(), resourceWidth, resourceHeight);
                }
                vp.transform(matrix);
                Path vpPath = vp.getPath();
                // Each transformed path is shifted by the target size minus that half difference;
                // with a target of (300, 400) and the 200x100 example, the shift is (250, 400).
                vpPath.offset(targetWidth - dx, targetHeight - dy);
                pPath.addPath(vpPath);
            }
            return pPath;
        }

        return null;
    }

    /**
     * Works like getPath but only on the first path. That path is always fit-centered into the
     * resource size and returned with no offset. Returns null when no group is stored or the group
     * has no paths.
     */
    public Path getFirstPath(int resourceId, int resourceWidth, int resourceHeight) {

        loadVector(resourceId);
        VectorGroup vector = getGroup(resourceId);

        if (vector == null) {
            return null;
        }
        VectorPath vp = vector.getFirstPath();
        if (vp != null) {

            Matrix matrix = fitCenterMatrix((int) vector.getViewportWidth(), (int) vector.getViewportHeight(), resourceWidth, resourceHeight);
            vp.transform(matrix);

            return vp.getPath();
        }
        return null;
    }

    /**
     * Reads the cache only; returns null for an id that was never parsed successfully.
     */
    public VectorGroup getGroup(int resourceId) {
        return groups.get(resourceId);
    }

}
