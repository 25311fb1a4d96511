/*
 * Converts a hex colour string, with or without a leading "#", into an Android colour int, falling
 * back to Color.BLACK.
 */
package app.design;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {

    /**
     * Null, empty, or unparseable input, and lengths 5 or 6 after adding "#", all return
     * Color.BLACK, because exceptions are caught.
     */
    public static int parseColorString(String color) {
        int parsedColor = Color.BLACK;
        try {
            if (!TextUtils.isEmpty(color)) {
                String newColor = color.startsWith("#") ? color : "#" + color;
                if(newColor.length() == 7){
                    parsedColor = Color.parseColor(newColor);
                } else if(newColor.length() > 7) {
                    // Characters beyond six hex digits are dropped, so "#11223344" becomes
                    // "#112233".
                    String finalK = newColor.substring(0, 7);
                    parsedColor = Color.parseColor(finalK);
                } else if(newColor.length() == 4){
                    // Three digits are repeated as a block, so "#abc" becomes "#abcabc".
                    String finalK = new StringBuilder().append(newColor.substring(1, 4))
                            .append(newColor.substring(1, 4)).toString();
                    String finalColor = "#".concat(finalK);
                    parsedColor = Color.parseColor(finalColor);
                } else if(newColor.length() == 3){
                    // Two digits are repeated three times, so "#ab" becomes "#ababab".
                    String finalK = new StringBuilder().append(newColor.substring(1, 3))
                            .append(newColor.substring(1, 3))
                            .append(newColor.substring(1, 3)).toString();
                    String finalColor = "#".concat(finalK);
                    parsedColor = Color.parseColor(finalColor);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsedColor;
    }
}
