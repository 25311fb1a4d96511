package blend;

import app.blend.GradientEffectFilter;
import app.model.ShaderLoader;

/** Gradient effect in lighten mode: the blend shader of that mode (LightenBlendFilter, as MaskBrushView pairs them). */
public class GradientLightenBlendFilter extends GradientEffectFilter {
    public GradientLightenBlendFilter() {
        super(ShaderLoader.loadShader(20));
    }
}
