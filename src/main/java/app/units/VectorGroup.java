/*
 * Holds what is kept from one parsed vector resource: its viewport width and height, and its paths
 * in the order they were added. The setters for alpha, width, height and name accept a value
 * without storing it.
 */
package app.units;

import java.util.ArrayList;

class VectorGroup {
    private float viewportWidth;
    private float viewportHeight;
    /**
     * getPaths returns this same list, so anything added through it changes the group.
     */
    private ArrayList<VectorPath> paths = new ArrayList<VectorPath>();


    public void addPath(VectorPath path) {
        paths.add(path);
    }

    // Only the viewport size and the paths are kept; the other attributes are ignored.
    public void setAlpha(float value) {
    }

    public void setViewportHeight(float value) {
        viewportHeight = value;
    }

    public void setViewportWidth(float value) {
        viewportWidth = value;
    }

    public void setWidth(float value) {
    }

    public void setHeight(float value) {
    }

    public void setName(String value) {
    }
    /**
     * Returns null when no path has been added.
     */
    public VectorPath getFirstPath() {
        if (paths.size()>0){
            return paths.get(0);
        } else {
            return null;
        }
    }

    public ArrayList<VectorPath> getPaths() {
        return paths;
    }

    public float getViewportHeight() {
        return viewportHeight;
    }

    public float getViewportWidth() {
        return viewportWidth;
    }
}
