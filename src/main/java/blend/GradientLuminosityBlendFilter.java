package blend;

import app.blend.GradientEffectFilter;
import app.model.ShaderLoader;

/** Gradient effect in luminosity mode: the blend shader of that mode (LuminosityBlendFilter, as MaskBrushView pairs them). */
public class GradientLuminosityBlendFilter extends GradientEffectFilter {
    public GradientLuminosityBlendFilter() {
        super(ShaderLoader.loadShader(31));
    }
}
