/*
 * Draws the square for one hue, and setHue redraws it for a new one. The fill is a horizontal
 * white-to-hue gradient multiplied by a vertical white-to-black gradient.
 */
package com.altarel.photo.filter.editor.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The saturation/value square of a hue: saturation grows to the right, value grows upwards. The
 * hosts read touches on it themselves.
 */
public class SatPickerSquareUiRevmp extends View {
    private final Paint paint = new Paint();
    private float hue;

    public SatPickerSquareUiRevmp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Full saturation and value, so only the hue decides the colour at the right edge.
        int hueColor = Color.HSVToColor(new float[]{hue, 1f, 1f});
        Shader value = new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(0, 0, w, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        // With MULTIPLY, top-left stays white and top-right is the pure hue (white times hue). The
        // whole bottom row is black, since anything times black is black.
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0, 0, w, h, paint);
    }
}
