/*
 * Draws a range of text with a drop shadow built from a TextShadow, replacing the range's normal
 * drawing. When the shadow is null, draw paints nothing for the range. getSize copies the paint's
 * font metrics and returns the measured width, so line layout keeps the same space as unstyled
 * text.
 */
package com.altarel.photo.filter.editor.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.text.style.ReplacementSpan
import app.text.RenderUtils
import com.altarel.photo.filter.editor.application.PhotoApplication
import com.altarel.photo.filter.editor.text.textmodel.TextShadow

class ShadowTextSpan(val shadow: TextShadow?, rect: Rect?) : ReplacementSpan() {

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // The base radius is 15sp in pixels, scaled by the spread factor; a spread of 0.5 gives a
        // blur of 7.5sp.
        val shadowRadius: Float =
            RenderUtils.spToPx(PhotoApplication.getInstance2(), 15f)
        if (shadow != null) {
            // The offsets are fractions scaled by 100 into pixels, so 0.05 moves the shadow 5 px.
            val dx: Float = shadow.getXOffsetPercent() * 100f
            val dy: Float = shadow.getYOffsetPercent() * 100f
            paint.clearShadowLayer()
            // The shader is removed so the glyphs draw in the paint's plain color under the new
            // shadow layer.
            paint.setShader(null)
            paint.setShadowLayer(
                shadowRadius * shadow.getSpreadFactor(),
                dx,
                dy,
                shadow.getShadowColor()
            )
            canvas.drawText(text, start, end, x, y.toFloat(), paint)
            canvas.drawText(text, start, end, x, y.toFloat(), paint)
        }
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fmi: Paint.FontMetricsInt?): Int {
        if (fmi != null) {
            // Copying the paint's metrics keeps the line height unchanged by this span.
            if (paint.getFontMetricsInt() != null) {
                fmi.bottom = paint.getFontMetricsInt().bottom
                fmi.top = paint.getFontMetricsInt().top
                fmi.ascent = paint.getFontMetricsInt().ascent
                fmi.descent = paint.getFontMetricsInt().descent
                fmi.leading = paint.getFontMetricsInt().leading
            }
        }
        // The end index is exclusive, so start 2 and end 5 measure three characters.
        return paint.measureText(text.toString().substring(start until end)).toInt()
    }

    override fun updateDrawState(paint: TextPaint) {
        super.updateDrawState(paint)
    }
}
