/*
 * Float versions of Math's ceiling, cosine, sine and square root, each casting the double result
 * back to float.
 */
package app.manager;

public class FloatMath {

    public static float ceilingOf(float f) {
        return (float) Math.ceil(f);
    }

    public static float cosineOf(float f) {
        return (float) Math.cos(f);
    }

    public static float sineOf(float f) {
        return (float) Math.sin(f);
    }

    public static float squareRootOf(float f) {
        return (float) Math.sqrt(f);
    }

}
