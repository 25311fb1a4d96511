/*
 * Static helpers that box each primitive into a new wrapper instance through its constructor and
 * return it as Object. Each result is one of the wrapper types that BindableQuery's argument
 * binder accepts.
 */
package app.boxing;

public final class PrimitiveBoxing {
    public static Object boxBoolean(boolean value) {
        return new Boolean(value);
    }

    public static Object boxByte(byte value) {
        return new Byte(value);
    }

    public static Object boxDouble(double value) {
        return new Double(value);
    }

    public static Object boxFloat(float value) {
        return new Float(value);
    }

    public static Object boxInt(int value) {
        return new Integer(value);
    }

    public static Object boxLong(long value) {
        return new Long(value);
    }

    public static Object boxShort(short value) {
        return new Short(value);
    }
}
