package app.auth;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Sizes (in dp) and paints shared by the crop overlays.
 */
public class CropStyles {

    public static float baseHandleSize() {
        return 8f;
    }

    public static float handleInset() {
        return 2f;
    }

    /**
     * Translucent black over the image outside the crop rectangle.
     */
    public static Paint createOutlinePaint() {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#B0000000"));
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public static Paint createGridPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#AAFFFFFF"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        return paint;
    }

    /**
     * The corner and edge handles: thick white lines.
     */
    public static Paint createCornerPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(context, baseHandleSize() / 2));
        return paint;
    }

    /**
     * The frame drawn on the crop rectangle.
     */
    public static Paint createDimPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(context, 1));
        return paint;
    }

    private static float dp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
