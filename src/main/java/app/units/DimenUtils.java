/*
 * Static helpers that turn XML attribute strings into numbers, colours and Paint stroke enums.
 */
package app.units;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Reads the attribute values of a vector drawable's XML.
 */
public class DimenUtils {

    /**
     * "24dp", "24.5px" or "24" all give the number; the unit is dropped.
     */
    public static float parseDimension(String value) {
        // Only trailing letters are stripped, so "24dp" becomes "24". Text with no number left
        // throws NumberFormatException.
        String number = value.trim().replaceAll("[a-zA-Z]+$", "");
        return Float.parseFloat(number);
    }

    public static int parseColor(String value) {
        // Colour names or hex codes that Color.parseColor rejects throw IllegalArgumentException.
        return Color.parseColor(value.trim());
    }

    public static Paint.Cap parseLineCap(String value) {
        // Unknown names fall back to BUTT, the same as StrokeStyle's default.
        switch (value) {
            case "round":
                return Paint.Cap.ROUND;
            case "square":
                return Paint.Cap.SQUARE;
            default:
                return Paint.Cap.BUTT;
        }
    }

    public static Paint.Join parseLineJoin(String value) {
        // Unknown names fall back to MITER, the same as StrokeStyle's default.
        switch (value) {
            case "round":
                return Paint.Join.ROUND;
            case "bevel":
                return Paint.Join.BEVEL;
            default:
                return Paint.Join.MITER;
        }
    }
}
