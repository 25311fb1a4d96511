package blend;

import app.blend.GradientEffectFilter;
import app.model.ShaderLoader;

/** Gradient effect in exclusion mode: the blend shader of that mode (ExclusionBlendFilter, as MaskBrushView pairs them). */
public class GradientExclusionBlendFilter extends GradientEffectFilter {
    public GradientExclusionBlendFilter() {
        super(ShaderLoader.loadShader(32));
    }
}
