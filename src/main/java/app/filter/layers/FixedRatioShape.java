package app.filter.layers;

import android.graphics.Canvas;

import com.altarel.photo.filter.editor.template.models.BaseModel;
import com.altarel.photo.filter.editor.template.models.TransformedPair;

/**
 * Placeholder layer for a missing shape: keeps its place and width to height ratio, draws nothing.
 */
public class FixedRatioShape extends BaseShapeItem {

    public FixedRatioShape(BaseModel model, TransformedPair placement) {
        super(model, placement);
    }

    @Override
    public boolean keepsAspectRatio() {
        return true;
    }

    @Override
    public void draw(Canvas onCanvas) {
    }
}
