package blend;

import app.blend.GradientEffectFilter;
import app.model.ShaderLoader;

/** Gradient effect in normal mode: the blend shader of that mode (RotationFilter, as MaskBrushView pairs them). */
public class GradientNormalBlendFilter extends GradientEffectFilter {
    public GradientNormalBlendFilter() {
        super(ShaderLoader.loadShader(3));
    }
}
