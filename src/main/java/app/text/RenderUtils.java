/*
 * Converts sp to pixels and moves Paint and Rect values to and from JSONObject under fixed keys,
 * so a saved paint or rectangle can be rebuilt by jsonToPaint and jsonToRect.
 */
package app.text;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

import com.altarel.photo.filter.editor.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RenderUtils {

    /**
     * Scales by the display's scaledDensity; for example 14 sp at a scaled density of 2.0 gives 28
     * px.
     */
    public static float spToPx(Context ctx, float sp) {
        return sp * ctx.getResources().getDisplayMetrics().scaledDensity;
    }

    public static JSONObject paintToJson(Paint paint) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("alias_flag", paint.getFlags());
            jsonObject.put("paint_color", paint.getColor());
            jsonObject.put("paint_style", paint.getStyle().name());
            jsonObject.put("paint_stroke_width", paint.getStrokeWidth());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A null rect gives an empty object, which jsonToRect reads back as all zeros.
     */
    public static JSONObject rectToJson(Rect rect) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (rect != null) {
                jsonObject.put("left", rect.left);
                jsonObject.put("right", rect.right);
                jsonObject.put("bottom", rect.bottom);
                jsonObject.put("top", rect.top);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Stored flags are applied through the Paint(int) constructor before other fields, so color,
     * style and width go onto that new paint. A missing color or null metadata gives accentColor.
     * The 3 dp stroke fallback applies only when the key exists but holds no number, since has is
     * checked first; Paint.Style.valueOf throws for an unknown style name.
     */
    public static Paint jsonToPaint(JSONObject metadata, int accentColor) {
        Paint paint = new Paint();
        if (metadata != null) {
            if (metadata.has("alias_flag")) {
                paint = new Paint(metadata.optInt("alias_flag"));
            }
            paint.setColor(metadata.optInt("paint_color", accentColor));
            if (metadata.has("paint_style")) {
                paint.setStyle(Paint.Style.valueOf(metadata.optString("paint_style")));
            }
            if (metadata.has("paint_stroke_width")) {
                paint.setStrokeWidth((float) metadata.optDouble("paint_stroke_width",
                        Utils.dpToPixelsApp(3)));
            }
        } else {
            paint.setColor(accentColor);
        }
        return paint;
    }

    /**
     * Null metadata gives an all-zero rectangle, and any missing key reads as 0 through optInt.
     */
    public static Rect jsonToRect(JSONObject metadata) {
        if (metadata == null) {
            return new Rect(0, 0, 0, 0);
        }
        return new Rect(metadata.optInt("left"),
                metadata.optInt("top"),
                metadata.optInt("right"),
                metadata.optInt("bottom"));
    }
}
