package blend;

import app.blend.GradientEffectFilter;
import app.model.ShaderLoader;

/** Gradient effect in multiply mode: the blend shader of that mode (MultiplyBlendFilter, as MaskBrushView pairs them). */
public class GradientMultiplyBlendFilter extends GradientEffectFilter {
    public GradientMultiplyBlendFilter() {
        super(ShaderLoader.loadShader(9));
    }
}
