package app.filter.layers;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;

import com.altarel.photo.filter.editor.template.models.BaseModel;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.models.Shape;
import com.altarel.photo.filter.editor.template.models.TransformedPair;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.util.Map;

/**
 * A shape drawn from the SVG document in its metadata (the altered one when set), fitted into the
 * layer's box.
 */
public class SvgShape extends BaseShapeItem {
    private SVG svg;

    /** alpha is a percentage, 0 to 100. */
    public SvgShape(BaseModel model, TransformedPair placement, int alpha) {
        super(model, placement);
        svg = parse(getShape());
        setAlpha2(alpha);
        updateMatrix();
    }

    /** The shape's SVG, or null when it has none or it doesn't parse. */
    static SVG parse(Shape shape) {
        if (shape == null || shape.getMetaData() == null) {
            return null;
        }
        String source = shape.getMetaData().getSvgStringAltered();
        if (TextUtils.isEmpty(source)) {
            source = shape.getMetaData().getSvgString();
        }
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        try {
            return SVG.getFromString(source);
        } catch (SVGParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A colour picked in Colour: the SVG with each of its colours (the attributes' keys) in its chosen value becomes the altered SVG. */
    @Override
    public void applyStyleChange(NamedKey named) {
        super.applyStyleChange(named);
        String source = getShape().getMetaData().getSvgString();
        if (source != null && getShape().getMetaData().getAttributes() != null) {
            for (Map.Entry<String, String> colour : getShape().getMetaData().getAttributes().entrySet()) {
                source = source.replace(colour.getKey(), colour.getValue());
            }
            getShape().getMetaData().setSvgStringAltered(source);
            svg = parse(getShape());
        }
    }

    /** Renders svg into box at the paint's alpha. */
    static void drawSvg(Canvas canvas, SVG svg, RectF box, int alpha) {
        if (svg == null) {
            return;
        }
        canvas.saveLayerAlpha(box, alpha);
        svg.renderToCanvas(canvas, box);
        canvas.restore();
    }

    @Override
    public void draw(Canvas onCanvas) {
        // The owning layer has moved the canvas to its corner.
        drawSvg(onCanvas, svg, new RectF(0, 0, getWidth(), getHeight()), getPaint().getAlpha());
    }
}
