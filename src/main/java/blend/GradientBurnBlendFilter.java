package blend;

import app.blend.GradientEffectFilter;
import app.model.ShaderLoader;

/** Gradient effect in burn mode: the blend shader of that mode (BurnBlendFilter, as MaskBrushView pairs them). */
public class GradientBurnBlendFilter extends GradientEffectFilter {
    public GradientBurnBlendFilter() {
        super(ShaderLoader.loadShader(71));
    }
}
