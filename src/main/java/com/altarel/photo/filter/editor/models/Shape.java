/*
 * Serializable, cloneable geometry for a drawn shape: a size, a position stored as x and y, a
 * scale and a list of Points. The copy methods deep-copy the points from another shape, optionally
 * multiplying every size, position and point coordinate by one factor. getPosition and setPosition
 * pass the position in and out as a Point.
 */
package com.altarel.photo.filter.editor.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Shape implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    private ArrayList<Point> points = new ArrayList<>();
    private int width, height;
    private double x = 0, y = 0;
    private float scale = 1.0f;

    public Shape(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Width and height are truncated to int after scaling; for example, 101 at 0.5 becomes 50. The
     * scale field itself is not copied, and if the source has no points this shape keeps its
     * current list.
     */
    public void copyScaledFrom(Shape source, float scale) {
        if (source != null) {
            this.width = (int) (source.width * scale);
            this.height = (int) (source.height * scale);
            this.x = source.x * scale;
            this.y = source.y * scale;
            ArrayList<Point> pointList = source.getPoints();
            if (pointList != null && pointList.size() > 0) {
                this.points = new ArrayList<>();
                for (Point point : pointList) {
                    Point np = new Point();
                    np.x = point.x * scale;
                    np.y = point.y * scale;
                    this.points.add(np);
                }
            }
        }
    }

    public void copyFrom(Shape source) {
        if (source != null) {
            this.width = source.width;
            this.height = source.height;
            this.x = source.x;
            this.y = source.y;
            ArrayList<Point> pointList = source.getPoints();
            if (pointList != null && pointList.size() > 0) {
                this.points = new ArrayList<>();
                for (Point point : pointList) {
                    Point np = new Point();
                    np.x = point.x;
                    np.y = point.y;
                    this.points.add(np);
                }
            }
        }
    }

    /**
     * Builds a new Point, so changing the returned object does not move the shape.
     */
    public Point getPosition() {
        return new Point(x, y);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return this;
    }

    public float getScale() {
        return scale;
    }

    public ArrayList<Point> getPoints() {
        return points;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setPosition(Point position) {
        this.x = position.x;
        this.y = position.y;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Copies the list itself but not the Points inside it; passing null throws a
     * NullPointerException from addAll.
     */
    public void setPoints(ArrayList<Point> points) {
        this.points = new ArrayList<>();
        this.points.addAll(points);
    }
}
