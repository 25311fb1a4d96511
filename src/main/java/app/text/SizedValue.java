/*
 * Holds a width as a float; of is a static shortcut for the constructor.
 */
package app.text;

public class SizedValue {

    public float width;

    public SizedValue(int width, int height) {
        this.width = width;
    }

    public static SizedValue of(int width, int height) {
        return new SizedValue(width, height);
    }
}
