package blend;

import app.blend.GradientEffectFilter;
import app.model.ShaderLoader;

/** Gradient effect in dodge mode: the blend shader of that mode (DodgeBlendFilter, as MaskBrushView pairs them). */
public class GradientDodgeBlendFilter extends GradientEffectFilter {
    public GradientDodgeBlendFilter() {
        super(ShaderLoader.loadShader(73));
    }
}
