package blend;

import app.blend.GradientEffectFilter;
import app.model.ShaderLoader;

/** Gradient effect in hue mode: the blend shader of that mode (HueBlendFilter, as MaskBrushView pairs them). */
public class GradientHueBlendFilter extends GradientEffectFilter {
    public GradientHueBlendFilter() {
        super(ShaderLoader.loadShader(60));
    }
}
