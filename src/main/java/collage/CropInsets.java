/*
 * Holds four float crop insets, top, right, bottom and left, with plain getters and setters and no
 * validation; each starts at 0 until set.
 */
package collage;

public class CropInsets {

    private float top, right, bottom, left;

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }
}
