package app.filter.layers;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.altarel.photo.filter.editor.template.models.BaseModel;
import com.altarel.photo.filter.editor.template.models.TransformedPair;
import com.caverock.androidsvg.SVG;

import ralnonix.AnchoredTemplateLayer;

/**
 * An SVG shape placed like AnchoredTemplateLayer: at one of nine anchor points, sized as ratios of
 * the canvas.
 */
public class AnchoredSvgShape extends AnchoredTemplateLayer {
    private final SVG svg;

    /** alpha is a percentage, 0 to 100. */
    public AnchoredSvgShape(BaseModel model, TransformedPair placement, int alpha) {
        super(model, placement, alpha);
        svg = SvgShape.parse(getShape());
    }

    @Override
    public void draw(Canvas onCanvas) {
        // The owning layer has moved the canvas to its corner, so only the anchor offset applies.
        PointF offset = computeOffset();
        SvgShape.drawSvg(onCanvas, svg, new RectF(offset.x, offset.y, offset.x + width, offset.y + height), getPaint().getAlpha());
    }
}
