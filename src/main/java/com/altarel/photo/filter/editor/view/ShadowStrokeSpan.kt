package com.altarel.photo.filter.editor.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.style.ReplacementSpan
import app.text.RenderUtils
import com.altarel.photo.filter.editor.application.PhotoApplication
import com.altarel.photo.filter.editor.text.textmodel.TextShadow

/**
 * ReplacementSpan that draws text with an optional shadow, an optional stroke and a fill.
 *
 * How it works:
 *  - Paint the shadow when one is set.
 *  - Paint a stroke (STROKE) with the stroke color and stroke width.
 *  - Paint the glyph fill (FILL) with the fill color.
 */
class ShadowStrokeSpan(private val strokeColor: Int, private val strokeWidth: Float, private val fillColor: Int, val shadow: TextShadow?, bounds: Rect?) : ReplacementSpan() {
  override fun draw(
    canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint
  ) {
    // The paint is shared with other draws, so a shadow layer left on it is removed first.
    paint.clearShadowLayer() // clear before use

    val baselineY = y.toFloat()
    //shadow drawing
    val shadowScale = RenderUtils.spToPx(PhotoApplication.getInstance2(),15.0f)
    shadow?.let {
      // Offsets are fractions scaled by 100 px. For example, 0.05 shifts the shadow by 5 px.
      val dx = it.xOffsetPercent * 100f
      val dy = it.yOffsetPercent * 100f
      paint?.clearShadowLayer()
      paint?.setShader(null)
      // Blur radius is 15sp in pixels times spreadFactor. For example, 30 px times 0.5 gives 15
      // px.
      val blur = shadowScale * it.spreadFactor
      paint?.setShadowLayer(blur, dx, dy, it.shadowColor)
      // The shadow pass is drawn twice, stacking its opacity.
      canvas.drawText(text, start, end, x, baselineY, paint)
      canvas.drawText(text, start, end, x, baselineY, paint)
    }
    // stroke
    if (strokeWidth > 0f) {
      paint.setShader(null)
      paint.setColor(strokeColor)
      paint.style = Paint.Style.STROKE
      paint.strokeWidth = strokeWidth
      canvas.drawText(text, start, end, x, baselineY, paint)
    }
    // fill
    paint.setShader(null)
    paint.setColor(fillColor)
    paint.style = Paint.Style.FILL
    canvas.drawText(text, start, end, x, baselineY, paint)
  }

  override fun getSize(
    paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?
  ): Int {
    // Bottom, top, ascent, descent and leading are copied from the paint.
    if (fm != null && paint.fontMetricsInt != null) {
      val pfm = paint.fontMetricsInt!!
      fm.bottom = pfm.bottom
      fm.top = pfm.top
      fm.ascent = pfm.ascent
      fm.descent = pfm.descent
      fm.leading = pfm.leading
    }
    // The width is truncated to whole pixels, and the range excludes end.
    return paint.measureText(text.toString().substring(start..<end))
      .toInt()
  }
}
