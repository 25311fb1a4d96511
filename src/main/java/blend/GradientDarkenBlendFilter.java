package blend;

import app.blend.GradientEffectFilter;
import app.model.ShaderLoader;

/** Gradient effect in darken mode: the blend shader of that mode (DarkenBlendFilter, as MaskBrushView pairs them). */
public class GradientDarkenBlendFilter extends GradientEffectFilter {
    public GradientDarkenBlendFilter() {
        super(ShaderLoader.loadShader(43));
    }
}
