/*
 * Draws text with a stroke and a fill, plus an optional shape layer sized to the text run. The
 * shape is painted behind the text when its zOrder is 0 and in front when zOrder is above 0; a
 * negative zOrder draws no shape. Each shape pass builds its layer from parentParams.copy(),
 * rescaled to the run's width and font height. getSize reports the plain text width.
 */
package com.altarel.photo.filter.editor.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.style.ReplacementSpan
import com.altarel.photo.filter.editor.template.models.Shape
import com.altarel.photo.filter.editor.template.models.TransformedPair
import com.altarel.photo.filter.editor.template.project.TemplateProject
import com.altarel.photo.filter.editor.text.textmodel.TextShadow

class ShapeTextSpan(
  val shape: Shape?, val parentParams: TransformedPair, private val strokeColor: Int, private val strokeWidth: Float, private val fillColor: Int, shadow: TextShadow?, bounds: Rect?, extras: Int
) : ReplacementSpan() {

  override fun draw(
    canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint
  ) {

    val cts = shape
    if(cts != null){
      if(cts.zOrder == 0){
        val fm = paint.fontMetrics
        val dstHeight = fm.descent - fm.ascent // font height from ascent to descent
        val dstWidth = paint.measureText(text, start, end).toInt()

        val copy = parentParams.copy()
        // scaleX maps copy.first onto the run width, so 120 px over 60 gives 2. scaleY divides the
        // width by the font height, so 120 / 30 gives 4.
        copy.scaleX = dstWidth.toFloat()/copy.first
        copy.scaleY = dstWidth.toFloat()/dstHeight

        // The shape's metadata attributes fill extras only when the copied params carry none.
        if(copy.extras == null) {
          copy.extras = shape!!.metaData.attributes
        }

        val shape = TemplateProject.createShapeLayer(shape!!, copy, paint.alpha)

        // Height minus descent equals minus ascent, so the origin moves to the top of the glyphs:
        // a baseline of 100 with ascent −24 lands at 76.
        canvas.translate(x, y.toFloat() - (dstHeight - paint.fontMetrics.descent))

        shape!!.draw(canvas)

        // Reversing the translation puts the canvas back for the text passes that follow.
        canvas.translate(-x, -(y.toFloat() - (dstHeight - paint.fontMetrics.descent)))
      }
    }

    // fill
    val fillColor = fillColor
    val baselineY = y.toFloat()

    // stroke
    if (strokeWidth > 0f && strokeColor != -1) {
      paint?.setShader(null)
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


    val cts1 = shape
    if(cts1 != null){
      // Uses the same sizing and placement as the behind pass, but runs after the fill so the
      // shape covers the text.
      if(cts1.zOrder > 0){
        val fm = paint.fontMetrics
        val dstHeight = fm.descent - fm.ascent // font height from ascent to descent
        val dstWidth = paint.measureText(text, start, end).toInt()

        val copy = parentParams.copy()
        copy.scaleX = dstWidth.toFloat()/copy.first
        copy.scaleY = dstWidth.toFloat()/dstHeight

        if(copy.extras == null) {
          copy.extras = shape!!.metaData.attributes
        }

        val shape = TemplateProject.createShapeLayer(shape!!, copy, paint.alpha)

        canvas.translate(x,
          y.toFloat() - (dstHeight - paint.fontMetrics.descent))

        shape!!.draw(canvas)

        canvas.translate(-x,
          -(y.toFloat() - (dstHeight - paint.fontMetrics.descent)))
      }
    }

  }

  /**
   * Copies metrics and measures width the same way GradientTextSpan does, so the replaced run
   * takes normal text space.
   */
  override fun getSize(
    paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?
  ): Int {
    if (fm != null && paint.fontMetricsInt != null) {
      val pfm = paint.fontMetricsInt!!
      fm.bottom = pfm.bottom
      fm.top = pfm.top
      fm.ascent = pfm.ascent
      fm.descent = pfm.descent
      fm.leading = pfm.leading
    }
    return paint.measureText(text.toString().substring(start..<end))
      .toInt()
  }
}
