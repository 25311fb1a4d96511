/*
 * Keeps four corner points in fixed slots (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right)
 * and edits them in place. Corners can be dragged one at a time or all together, rotated and
 * scaled about their centroid, and written to or read from a comma-separated text form. The
 * selection index, shape type and scale are stored alongside, but none of these operations use
 * them.
 */
package app.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.opencv.core.Point;

public class Quadrilateral {


    ArrayList<Point> corners = new ArrayList<>();
    private int selectedIndex;
    private int shapeType;

    private float scale = 1.0f;

    /**
     * Starts with four corners at the origin so that every slot getter and setter has an element
     * to address.
     */
    public Quadrilateral() {
        corners.add(new Point(0, 0));
        corners.add(new Point(0, 0));
        corners.add(new Point(0, 0));
        corners.add(new Point(0, 0));
    }

    public double distanceToLine(double px, double py, double x1, double y1, double x2, double y2) {
        // Perpendicular distance from (px, py) to the line through (x1, y1) and (x2, y2)
        double A = y1 - y2;
        double B = x2 - x1;

        return Math.abs((px - x1) * A + (py - y1) * B) / Math.sqrt(A * A + B * B);
    }

    public Point getTopLeft() {
        return corners.get(0);
    }

    public Point getBottomRight() {
        return corners.get(3);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getShapeType() {
        return shapeType;
    }

    public ArrayList<Point> getCorners() {
        return corners;
    }



    public Point getTopRight() {
        return corners.get(1);
    }

    public Point getBottomLeft() {
        return corners.get(2);
    }

    /**
     * Writes x then y for slots 0 to 3, so corners (1,2), (3,4), (5,6), (7,8) become
     * 1.0,2.0,3.0,4.0,5.0,6.0,7.0,8.0.
     */
    public String serialize() {
        String str = "";
        for (Point point : corners) {

            if (!TextUtils.isEmpty(str)) {
                str += ",";
            }

            str += point.x + "," + point.y;
        }

        return str;

    }

    public float getScale() {
        return scale;
    }

    /**
     * Restores corners only from exactly eight numbers in the order serialize writes. An empty
     * string or any other count leaves the corners unchanged, and a non-numeric part throws
     * NumberFormatException.
     */
    public void deserialize(String str) {
        if (!TextUtils.isEmpty(str)) {
            String[] points = str.split(",");
            if (points.length == 8) {
                setTopLeft(new Point(Double.parseDouble(points[0]), Double.parseDouble(points[1])));
                setTopRight(new Point(Double.parseDouble(points[2]), Double.parseDouble(points[3])));
                setBottomLeft(new Point(Double.parseDouble(points[4]), Double.parseDouble(points[5])));
                setBottomRight(new Point(Double.parseDouble(points[6]), Double.parseDouble(points[7])));
            }
        }
    }

    public void setTopLeft(Point topLeft) {
        corners.set(0, topLeft);
    }

    public void setBottomRight(Point bottomRight) {
        corners.set(3, bottomRight);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    /**
     * Rotates each corner by rotate radians about the mean of the four corners and scales its
     * distance from that centre. skewX multiplies the x part of the rotation and divides the y
     * part, so a skewX of 1 gives a plain rotation. With rotate 0 and scale 2, every corner ends
     * up twice as far from the centre.
     */
    public void transform(float rotate, float scale, float skewX) {

        float centerX = (float) ((corners.get(0).x + corners.get(1).x + corners.get(2).x + corners.get(3).x) / 4);
        float centerY = (float) ((corners.get(0).y + corners.get(1).y + corners.get(2).y + corners.get(3).y) / 4);
        for (int i = 0; i < 4; i++) {
            float x = (float) corners.get(i).x;
            float y = (float) corners.get(i).y;
            float x1 = x - centerX;
            float y1 = y - centerY;
            float x2 = ((float) Math.cos(rotate)) * x1 - ((float) Math.sin(rotate)) * y1 * skewX;
            float y2 = ((float) Math.sin(rotate)) * x1 / skewX + ((float) Math.cos(rotate)) * y1;

            Point point = new Point(centerX + scale * x2, centerY + scale * y2);
            corners.set(i, point);
        }

    }

    public void setTopRight(Point topRight) {
        corners.set(1, topRight);
    }

    public void setBottomLeft(Point bottomLeft) {
        corners.set(2, bottomLeft);
    }

    /**
     * An index of -1 shifts all four corners. Otherwise only the chosen corner moves, and only if
     * its new position stays more than 0.07 from the line through its two neighbours.
     */
    public void moveCorner(float offsetX, float offsetY, int index) {


        // The Point objects are changed in place, so a caller holding one from getCorners sees the
        // shift.
        if (index == -1) {
            for (int i = 0; i < corners.size(); i++) {
                Point point = corners.get(i);
                point.x += offsetX;
                point.y += offsetY;

                corners.set(i, point);
            }

        } else {

            Point p = corners.get(index);

            Point lineS = null;
            Point lineE = null;

            // The corner is tested against the line through its two neighbours in the edge walk
            // 0, 1, 3, 2.
            if (index == 0) {
                lineS = corners.get(2);
                lineE = corners.get(1);
            } else if (index == 1) {
                lineS = corners.get(0);
                lineE = corners.get(3);
            } else if (index == 2) {
                lineS = corners.get(0);
                lineE = corners.get(3);
            } else if (index == 3) {
                lineS = corners.get(2);
                lineE = corners.get(1);
            }

            double px = p.x + offsetX;
            double py = p.y + offsetY;

            // For the unit square (0,0), (1,0), (0,1), (1,1), dragging corner 0 to (0.5,0.5) puts
            // it on the line x+y=1 through corners 2 and 1. The distance is 0, so the move is
            // refused. Coinciding neighbours make the distance NaN, which also fails the test.
            double distance = distanceToLine(px, py, lineS.x, lineS.y, lineE.x, lineE.y);


            if (distance > 0.07) {
                p.x += offsetX;
                p.y += offsetY;
                corners.set(index, p);
            }
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
