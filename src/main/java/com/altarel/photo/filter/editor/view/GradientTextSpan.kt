/*
 * Draws a run of text in layered passes: a plain pass, an optional doubled shadow, an optional
 * stroke and an optional gradient fill. The gradient is placed relative to a bounding rectangle.
 * That rectangle comes from the text model whenever neither line nor word edit is active;
 * otherwise the constructor's value is kept. The rectangle, the text layout size and the gradient
 * settings together decide where the colour change falls and around which point it turns. getSize
 * reports the plain text width, so the span takes the same room as unstyled text.
 */
package com.altarel.photo.filter.editor.view

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Shader
import android.text.StaticLayout
import android.text.style.ReplacementSpan
import app.text.RenderUtils
import com.altarel.photo.filter.editor.application.PhotoApplication
import com.altarel.photo.filter.editor.text.textmodel.ExtendedTextModel
import com.altarel.photo.filter.editor.text.textmodel.TextGradient
import com.altarel.photo.filter.editor.text.textmodel.TextShadow

class GradientTextSpan(extendedTextModel: ExtendedTextModel, private val strokeColor: Int, private val strokeWidth: Float, textColor: Int, val gradient: TextGradient?, val shadow: TextShadow?, bounds: Rect?) : ReplacementSpan() {
  private val textModel = extendedTextModel
  var bounds: Rect? = null
    private set
    init {
      this.bounds = bounds
    }

  override fun draw(
    canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint
  ) {
    // While line or word editing is active, the bounds given at construction are kept; otherwise
    // they follow the model on every draw.
    if (!textModel.isLineEditActive() && !textModel.isWordEditActive()) {
      // use the model's current text bounds
      bounds = textModel.boundingRect
    }
    // The paint is shared, so a shadow left from an earlier draw would otherwise show under the
    // base pass.
    paint.clearShadowLayer() // clear before use

    val baselineY = y.toFloat()

    // base draw
    canvas.drawText(text, start, end, x, baselineY, paint)

    //shadow drawing
    val shadowScale = RenderUtils.spToPx(PhotoApplication.getInstance2(),15.0f)
    shadow?.let {
      // Offsets are fractions scaled by 100, so an xOffsetPercent of 0.05 shifts the shadow 5 px.
      val dx = it.xOffsetPercent * 100f
      val dy = it.yOffsetPercent * 100f
      paint?.clearShadowLayer()
      paint?.setShader(null)
      // The blur radius is 15 sp converted to pixels, then scaled by spreadFactor.
      val blur = shadowScale * it.spreadFactor
      paint?.setShadowLayer(blur, dx, dy, it.shadowColor)
      canvas.drawText(text, start, end, x, baselineY, paint)
      // Drawing twice lays the shadow down twice.
      canvas.drawText(text, start, end, x, baselineY, paint)
    }
    //stroke
    if (strokeWidth > 0f) {
      paint?.setShader(null)
      paint?.setColor(strokeColor)
      paint?.setStyle(Paint.Style.STROKE)
      paint?.setStrokeWidth(strokeWidth)
      paint?.clearShadowLayer()
      canvas.drawText(text, start, end, x, baselineY, paint)
    }

    //gradient
    val layout = textModel.layout
    val layouts: List<StaticLayout> = textModel.lineLayouts

    var txtWidth = layout.width
    var txtHeight = layout.height

    // In size-sync or line-edit mode the size comes from the per-line layouts: the first line's
    // width and the sum of all heights, so three 40 px lines give 120.
    if(textModel.isSizeSyncEnabled() || textModel.isLineEditMode()){
      txtWidth=layouts[0]!!.width
      txtHeight=0
      for(layout in layouts){
        txtHeight+=layout!!.height
      }
    }

    // where the text starts when centered inside the bounds
    val startOffsetX = bounds!!.left + (bounds!!.width() - txtWidth)/2
    val startOffsetY = bounds!!.top + (bounds!!.height() - txtHeight)/2

    gradient?.let{
      paint?.setStyle(Paint.Style.FILL)
      val center = Point((bounds!!.left+bounds!!.width()/2), (bounds!!.top+bounds!!.height()/2))

      val bwidth = bounds!!.right- bounds!!.left
      val startPoint = Point(0, 0)
      // The gradient runs horizontally across the bounds width, starting at the shader origin.
      val endPoint = Point(bwidth, 0)

      paint?.clearShadowLayer()
      val offset = it.lineOrientation
      val colors = intArrayOf(it.startColor, it.startColor, it.endColor, it.endColor)
      // The start colour holds until a quarter before lineOrientation, and the end colour takes
      // over a quarter after it; an orientation of 0.5 gives stops 0, 0.25, 0.75 and 1.
      val offsets = floatArrayOf(0f, offset - 0.25f, offset + 0.25f, 1f)
      val shader = LinearGradient(
        startPoint.x.toFloat(),  startPoint.y.toFloat(),
        endPoint.x.toFloat(),  endPoint.y.toFloat(),
        colors, offsets, Shader.TileMode.CLAMP)

      paint?.setShader(shader)
      val matrix = android.graphics.Matrix()
      // Turns by lineDirection degrees around the bounds centre, measured from the centred text
      // start; in the example above the pivot x is 300 − 200 = 100.
      matrix.setRotate(it.lineDirection.toFloat(), center.x.toFloat() - startOffsetX, center.y.toFloat() - startOffsetY) // Rotate around the center of the bounds, relative to the text start
      shader.setLocalMatrix(matrix)

      canvas.drawText(text, start, end, x, baselineY, paint)
    }
  }

  /**
   * Copies the paint's font metrics so the line keeps normal text height. It returns the measured
   * width from start until end, truncated to whole pixels.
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
